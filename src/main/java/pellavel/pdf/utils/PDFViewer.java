/*
 * Entry point for choosing a visible signature's appearance: callers set the language, stamps,
 * icon and logger, then call checkApparence with a PDF path or URL. It shows a FrmViewer, waits
 * while the dialog is modal, and turns the drawn rectangle into corner coordinates that account
 * for page rotation, together with the stamp image, reason, locality and PDF/A flag in a
 * PDFSignApparence. When no area was drawn the result is null.
 */
package pellavel.pdf.utils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.icepdf.core.pobjects.PDimension;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.ri.common.views.annotations.SquareAnnotationComponent;

public class PDFViewer {
	/**
	 * Static and shared: FrmViewer reads every label and message from it; it starts Italian and
	 * setLan replaces it for dialogs built later.
	 */
	public static ResourceBundle dictionary = ResourceBundle.getBundle("pellavel.pdf.Dictionary-IT");
	public static final String IT = "IT";
	public static final String EN = "EN";
	public static final String DE = "DE";
	Image formIcon = null;
	Logger log = null;

	/**
	 * Matches on a case-insensitive prefix, so "en_US" selects the English bundle; any other
	 * prefix throws, and a null argument throws a NullPointerException that the second catch
	 * prints and rethrows.
	 */
	public void setLan(String guiLan) throws Exception {
		try {
			if (guiLan.toUpperCase().startsWith(IT)) {
				dictionary = ResourceBundle.getBundle("pellavel.pdf.Dictionary-IT");
			} else if (guiLan.toUpperCase().startsWith(EN)) {
				dictionary = ResourceBundle.getBundle("pellavel.pdf.Dictionary-EN");
			} else if (guiLan.toUpperCase().startsWith(DE)) {
				dictionary = ResourceBundle.getBundle("pellavel.pdf.Dictionary-DE");
			} else {
				throw new Exception("User language: " + guiLan + " is not supported");
			}
		} catch (MissingResourceException me) {
			me.printStackTrace();
			throw me;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	public void setLastCustomStamp(String lastStampPath) {
		FrmViewer.SetLastStampPath(lastStampPath);
	}

	public void setDefaultStamp(String defaultStamp) {
		FrmViewer.SetDefaultStamp(defaultStamp);
	}

	public void setFormIcon(Image formIcon) {
		this.formIcon = formIcon;
	}

	public void setLogger(Logger log) {
		this.log = log;
	}

	public PDFSignApparence checkApparence(String file) throws IOException {
		return checkApparence(file, null, null);
	}

	public PDFSignApparence checkApparence(URL file) throws IOException {
		return checkApparence(file, null, null);
	}

	/**
	 * With a modeless type setVisible returns at once, so the result reflects only the area
	 * present at that moment, usually none.
	 */
	public PDFSignApparence checkApparence(String file, String reason, String locality, Dialog.ModalityType modality) throws IOException {
		final FrmViewer viewer = new FrmViewer(null, modality, log, formIcon, file, reason, locality);
		return manageApparence(viewer);
	}

	public PDFSignApparence checkApparence(String file, String reason, String locality) throws IOException {
		final FrmViewer viewer = new FrmViewer(null, true, log, formIcon, file, reason, locality);
		return manageApparence(viewer);

	}

	public PDFSignApparence checkApparence(URL file, String reason, String locality) throws IOException {
		final FrmViewer viewer = new FrmViewer(null, true, log, formIcon, file, reason, locality);
		return manageApparence(viewer);
	}

	/**
	 * Blocks in setVisible while the dialog is modal, then reads all values from the viewer before
	 * destroying and disposing it.
	 */
	private PDFSignApparence manageApparence(final FrmViewer viewer) throws IOException {
		PDFSignApparence objReturn = new PDFSignApparence();
		viewer.addWindowListener(new WindowAdapter() {

			// Brings the dialog to the front and keeps it above other windows, since it has no
			// parent frame.
			public void windowOpened(WindowEvent e) {
				viewer.toFront();
				viewer.setAlwaysOnTop(true);
			}
		});
		viewer.setVisible(true);

		if (viewer.getAnnotation().getCurrentAnnotation() != null) {
			PDimension dim = viewer.getAnnotation().getCurrentAnnotation().getDocument()
					.getPageDimension(viewer.getAnnotation().getCurrentAnnotation().getPageIndex(), 0f);
			int leftX = 0, leftY = 0;
			int rightX = 0, rightY = 0;

			if (log != null) {
				log.log(Level.INFO, "PDimension: " + dim);
			}
			// The annotation's page index is zero-based; the result uses one-based page numbers.
			objReturn.setPage(viewer.getAnnotation().getCurrentAnnotation().getPageIndex() + 1);
			// Converts the page's total rotation into the angle used to undo it: a page rotated 90
			// gives 270, and an unrotated page gives 360, which falls to the default case.
			int pageRotation = (int) (360.0f - viewer.getAnnotation().getCurrentAnnotation().getDocument().getPageTree()
					.getPage(viewer.getAnnotation().getCurrentAnnotation().getPageIndex()).getTotalRotation(0.0f));
			PDimension dimension = viewer.getAnnotation().getCurrentAnnotation().getDocument().getPageTree()
					.getPage(viewer.getAnnotation().getCurrentAnnotation().getPageIndex()).getSize(0f);
			// The orientation check only logs a warning when the component's aspect differs from
			// the bounding box's; it does not change the result.
			if (viewer.getAnnotation().getCurrentAnnotation() instanceof SquareAnnotationComponent) {
				SquareAnnotationComponent squareComp = (SquareAnnotationComponent) viewer.getAnnotation().getCurrentAnnotation();
				Annotation curSquareAnnotation = squareComp.getAnnotation();
				Dimension componentSize = squareComp.getSize();
				boolean bWrongOrientation = false;
				if (componentSize.width > componentSize.height) {
					if (curSquareAnnotation.getBbox().getWidth() < curSquareAnnotation.getBbox().getHeight()) {
						bWrongOrientation = true;
					}

				} else {
					if (curSquareAnnotation.getBbox().getWidth() > curSquareAnnotation.getBbox().getHeight()) {
						bWrongOrientation = true;
					}
				}
				if (bWrongOrientation) {
					if (log != null) {
						log.log(Level.WARNING, "l'orientamento della firma non risulta conforme con quello del documento!");
					}
				}
			}

			double x = viewer.getAnnotation().getCurrentAnnotation().getAnnotation().getBbox().getX();
			double y = viewer.getAnnotation().getCurrentAnnotation().getAnnotation().getBbox().getY();
			double boxWidth = viewer.getAnnotation().getCurrentAnnotation().getAnnotation().getBbox().getWidth();
			double boxHeight = viewer.getAnnotation().getCurrentAnnotation().getAnnotation().getBbox().getHeight();

			// Maps the box to lower-left and upper-right corners in unrotated page space. For
			// example, with page height 842 and box x 100, y 50, width 200, height 80, case 90
			// gives (50, 542) to (130, 742), and the default case gives (100, 50) to (300, 130);
			// casts truncate the fractions.
			switch (pageRotation) {
			case 90:
				leftX = (int) y;
				leftY = (int) ((int) dimension.getHeight() - x - boxWidth);
				rightX = (int) ((int) y + boxHeight);
				rightY = (int) ((int) dimension.getHeight() - x);
				break;
			case 180:
				leftX = (int) ((int) dimension.getWidth() - x - boxWidth);
				leftY = (int) ((int) dimension.getHeight() - boxHeight - y);
				rightX = (int) ((int) dimension.getWidth() - x);
				rightY = (int) ((int) dimension.getHeight() - y);
				break;
			case 270:
				leftX = (int) ((int) dimension.getWidth() - y - boxHeight);
				leftY = (int) x;
				rightX = (int) ((int) dimension.getWidth() - y);
				rightY = (int) (x + boxWidth);

				break;
			default:
				leftX = (int) x;
				leftY = (int) y;
				rightX = (int) (x + boxWidth);
				rightY = (int) (y + boxHeight);
			}
			objReturn.setLeftx(leftX);
			objReturn.setLefty(leftY);
			objReturn.setRightx(rightX);
			objReturn.setRighty(rightY);
			String strImage = viewer.getTimbro();
			String strLocality = viewer.getLocality();
			String strReason = viewer.getReason();

			// An empty stamp means no image, the sentinel loads the bundled resource, and anything
			// else is read as a file path; an IOException from that read propagates to the caller.
			if (strImage != null && !strImage.trim().equals("")) {
				if (strImage.equals(FrmViewer.GetDefaultTimbro())) {
					try {
						if (log != null) {
							log.log(Level.INFO, "Use default timbro");
						}
						// A missing resource makes ImageIO.read fail, and that is caught so the
						// result simply has no image.
						BufferedImage defaultStampImage = ImageIO.read(PDFSignApparence.class.getResource("/pellavel/pdf/" + FrmViewer.GetDefaultStamp()));
						objReturn.setImage(defaultStampImage);
					} catch (Exception e) {
						if (log != null) {
							log.log(Level.WARNING, "cannot save default timbro. " + e.getMessage());
						}
						if (log != null) {
							log.log(Level.INFO, "No timbro configured");
						}
						objReturn.setImage(null);
					}
				} else {
					if (log != null) {
						log.log(Level.INFO, "Chosen timbro: " + strImage);
					}
					objReturn.setImage(ImageIO.read(new File(strImage)));

				}

			} else {
				if (log != null) {
					log.log(Level.INFO, "No timbro.");
				}
				objReturn.setImage(null);
			}
			objReturn.setReason(strReason);
			objReturn.setLocation(strLocality);
			objReturn.setPreservePdfa(viewer.IsPreservePdfa());
			// Runs only after every field has been copied into the result.
			viewer.destroy();
			viewer.dispose();
		} else {
			return null;
		}
		return objReturn;
	}

}
