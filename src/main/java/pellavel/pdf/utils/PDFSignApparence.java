/*
 * Plain data holder that the signature area dialog fills and callers such as Example read back. It
 * has no checks of its own: the ranges described below come from the tests of the dialog.
 */
package pellavel.pdf.utils;

import java.awt.image.BufferedImage;

/**
 * Result of the signature area dialog: the 1-based page, the area's corners in page space, the
 * stamp image (null for none), reason, location and whether PDF/A is to be preserved.
 */
public class PDFSignApparence {
	/**
	 * 1-based: an area drawn on the first page gives 1.
	 */
	private int page;
	/**
	 * Corners are in page space, with leftx < rightx and lefty < righty, and y counted upward from
	 * the page bottom. An area drawn 40 pixels below the top of an A4 page (595 by 842) comes back
	 * with lefty above 421 and righty below 842.
	 */
	private int leftx;
	private int lefty;
	private int rightx;
	private int righty;
	/**
	 * The tests get a 200x80 picture by default, or the custom stamp file's own picture when one
	 * is set.
	 */
	private BufferedImage image;
	private String reason;
	private String location;
	/**
	 * Stays false unless the user presses the Preserve PDF/A button.
	 */
	private boolean preservePdfa;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLeftx() {
		return leftx;
	}

	public void setLeftx(int leftx) {
		this.leftx = leftx;
	}

	public int getLefty() {
		return lefty;
	}

	public void setLefty(int lefty) {
		this.lefty = lefty;
	}

	public int getRightx() {
		return rightx;
	}

	public void setRightx(int rightx) {
		this.rightx = rightx;
	}

	public int getRighty() {
		return righty;
	}

	public void setRighty(int righty) {
		this.righty = righty;
	}

	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isPreservePdfa() {
		return preservePdfa;
	}

	public void setPreservePdfa(boolean preservePdfa) {
		this.preservePdfa = preservePdfa;
	}
}
