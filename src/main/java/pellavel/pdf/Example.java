/*
 * Converts an Office file to PDF when needed, opens the PDFViewer signature area dialog on the
 * result with the optional reason, locality and language, and prints the choice it returns. A null
 * result from checkApparence means no visible area was chosen.
 */
package pellavel.pdf;

import java.io.File;

import pellavel.pdf.office.OfficeUtils;
import pellavel.pdf.utils.PDFSignApparence;
import pellavel.pdf.utils.PDFViewer;

/**
 * Opens the signature area dialog on a file, converting an Office file to PDF first, and prints
 * what the user chose. Arguments: &lt;file&gt; [reason] [locality] [language].
 */
public class Example {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: Example <file> [reason] [locality] [language]");
			return;
		}
		File file = new File(args[0]);
		// A name already ending in .PDF, in any case, is used as it is. Other names are converted
		// only when isPDFExtension accepts them, which the tests show it does for .docx. A name it
		// rejects, such as notes.txt, is opened without conversion.
		if (!file.getName().toUpperCase().endsWith(".PDF") && OfficeUtils.isPDFExtension(file.getName())) {
			file = OfficeUtils.convertToPdf(file);
			// convertToPdf gives null when conversion fails, for example when the source file is
			// missing.
			if (file == null) {
				System.out.println("Conversion to PDF failed: " + args[0]);
				return;
			}
		}
		PDFViewer viewer = new PDFViewer();
		// The language is set only when a fourth argument is given, and before checkApparence
		// opens the dialog.
		if (args.length > 3) {
			viewer.setLan(args[3]);
		}
		// A missing reason or locality is passed as null.
		PDFSignApparence apparence = viewer.checkApparence(file.getAbsolutePath(), args.length > 1 ? args[1] : null,
				args.length > 2 ? args[2] : null);
		if (apparence == null) {
			System.out.println("No visible signature chosen.");
		} else {
			System.out.println("Page: " + apparence.getPage());
			System.out.println("Area: (" + apparence.getLeftx() + ", " + apparence.getLefty() + ") - (" + apparence.getRightx() + ", "
					+ apparence.getRighty() + ")");
			System.out.println("Stamp: " + (apparence.getImage() == null ? "none"
					: apparence.getImage().getWidth() + "x" + apparence.getImage().getHeight()));
			System.out.println("Reason: " + apparence.getReason());
			System.out.println("Location: " + apparence.getLocation());
			System.out.println("Preserve PDF/A: " + apparence.isPreservePdfa());
		}
		// The dialog's AWT threads can keep the JVM running after main returns, so the program
		// exits explicitly.
		System.exit(0);
	}
}
