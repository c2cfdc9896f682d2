/*
 * Swing file chooser filter that accepts every directory and any file whose name ends in a dot
 * plus the given extension, comparing both in lower case.
 */
package pellavel.pdf.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one extension, in any case.
 */
public class MyFileFilter extends FileFilter {

	private String extension;
	private String description;

	public MyFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		// With extension "pdf", both "A.PDF" and "a.pdf" pass, while "mypdf" fails because the dot
		// is part of the match.
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return description;
	}
}
