/*
 * Checks OfficeUtils by converting Word, Excel and PowerPoint samples and reading the text back
 * with PDFBox's PDFTextStripper. The other tests cover detection of the Office applications,
 * failure and unknown inputs, and the extension test.
 */
package pellavel.pdf.office;

import static org.junit.Assert.*;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * Runs through stubs/wscript, which the build puts first on the tests' PATH.
 */
public class OfficeUtilsTest {

    private static File resource(String name) throws Exception {
        // getResource resolves the name next to this class's package and gives null for a missing
        // resource, so a missing sample fails here with an exception.
        return new File(OfficeUtilsTest.class.getResource(name).toURI());
    }

    private static String pdfText(File pdf) throws Exception {
        // try-with-resources closes the loaded document even when text extraction throws.
        try (PDDocument doc = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    @Test
    public void wordDocumentBecomesPdf() throws Exception {
        File pdf = OfficeUtils.convertToPdf(resource("letter.docx"));
        assertTrue(pdfText(pdf).contains("The quick brown fox signs the contract."));
    }

    @Test
    public void excelAndPowerPointBecomePdf() throws Exception {
        assertTrue(pdfText(OfficeUtils.convertToPdf(resource("sheet.xlsx"))).contains("Quarterly total"));
        assertTrue(pdfText(OfficeUtils.convertToPdf(resource("slides.pptx"))).contains("Slides for the board"));
    }

    @Test
    public void applicationsAreDetected() {
        assertTrue(OfficeUtils.isWordInstalled());
        assertTrue(OfficeUtils.isExcelInstalled());
        assertTrue(OfficeUtils.isPowerPointInstalled());
    }

    @Test
    public void failedOrUnknownSourcesAreReported() throws Exception {
        // A missing source gives null, while an extension that is not an Office one gives an
        // existing file of zero bytes rather than null.
        assertNull(OfficeUtils.convertToPdf(new File("missing.docx")));
        File other = OfficeUtils.convertToPdf(new File("notes.txt"));
        assertTrue(other.exists());
        assertEquals(0, other.length());
    }

    @Test
    public void pdfExtensions() throws Exception {
        assertTrue(OfficeUtils.isPDFExtension("a.pdf"));
        // Matching ignores case, and Office extensions such as docx count as convertible to PDF.
        assertTrue(OfficeUtils.isPDFExtension("B.DOCX"));
        assertFalse(OfficeUtils.isPDFExtension("c.txt"));
    }
}
