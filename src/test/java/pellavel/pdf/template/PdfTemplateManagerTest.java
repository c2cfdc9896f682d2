/*
 * Builds a small AcroForm template with PDFBox in a temporary folder, then drives
 * PdfTemplateManager.savePdf and compose with maps of PdfTemplateBean values. The loaded results
 * are checked for text and check box values, removed fields, read-only flags, embedded fonts and
 * replaced pictures. The templates and pictures live in dir/app, while savePdf writes its output
 * to dir itself.
 */
package pellavel.pdf.template;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfTemplateManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private File app;
	private PdfTemplateManager manager;

	/**
	 * Writes dir/app/form.pdf: text fields name_1, name_2 and gone, check boxes ok and no (no
	 * starts checked), and the picture dir/app/logo.png drawn on the page.
	 */
	@Before
	public void makeTemplate() throws Exception {
		dir = tmp.getRoot();
		app = tmp.newFolder("app");
		// over 50x50 pixels, so that LosslessFactory writes it, as the new picture, with a predictor
		BufferedImage logo = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 60; y++) {
				// Channel values stay within 0 to 255: x*2 reaches 238 and y*4 reaches 236, giving
				// a gradient that is unlike the plain red replacement.
				logo.setRGB(x, y, new Color(x * 2, y * 4, 90).getRGB());
			}
		}
		ImageIO.write(logo, "png", new File(app, "logo.png"));
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
			form.setDefaultResources(resources);
			// Font size 0 in a default appearance string means auto size in PDF.
			form.setDefaultAppearance("/Helv 0 Tf 0 g");
			// Each field moves 40 units down: the text fields sit at y 660, 620 and 580, and the
			// check boxes at 540 and 500.
			int y = 700;
			for (String name : new String[] { "name_1", "name_2", "gone" }) {
				PDTextField text = new PDTextField(form);
				text.setPartialName(name);
				addWidget(page, text, y -= 40);
				form.getFields().add(text);
			}
			for (String name : new String[] { "ok", "no" }) {
				PDCheckBox box = new PDCheckBox(form);
				box.setPartialName(name);
				PDAnnotationWidget widget = addWidget(page, box, y -= 40);
				COSDictionary states = new COSDictionary();
				states.setItem("X", new PDAppearanceStream(doc));
				states.setItem("Off", new PDAppearanceStream(doc));
				PDAppearanceDictionary appearance = new PDAppearanceDictionary();
				appearance.getCOSObject().setItem(COSName.N, states);
				widget.setAppearance(appearance);
				widget.setAppearanceState("Off");
				form.getFields().add(box);
			}
			((PDCheckBox) form.getField("no")).check();
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				content.drawImage(LosslessFactory.createFromImage(doc, logo), 100, 100);
			}
			doc.save(new File(app, "form.pdf"));
		}
		// Both the root folder and the "app" subfolder name are passed: templates and pictures are
		// read from dir/app.
		manager = new PdfTemplateManager(dir.getAbsolutePath(), "app");
	}

	/**
	 * Uses the field's single widget, 200 by 20 units, and links it to the page both ways so that
	 * it shows up in the page's annotations.
	 */
	private static PDAnnotationWidget addWidget(PDPage page, PDTerminalField field, int y) throws Exception {
		PDAnnotationWidget widget = field.getWidgets().get(0);
		widget.setRectangle(new PDRectangle(50, y, 200, 20));
		widget.setPage(page);
		page.getAnnotations().add(widget);
		return widget;
	}

	@Test
	public void savePdfFillsTheTemplate() throws Exception {
		File picture = tmp.newFile("picture.png");
		BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				red.setRGB(x, y, Color.RED.getRGB());
			}
		}
		ImageIO.write(red, "png", picture);
		Map<String, PdfTemplateBean> map = new HashMap<>();
		// The assertions below expect "name" to fill every field named name_ plus a number, in
		// upper case, and expect "gone" to be removed.
		map.put("name", PdfTemplateBean.createPdfTemplateBeanText("name", "Anna", true, false));
		map.put("gone", PdfTemplateBean.createPdfTemplateBeanText("gone", null, false, true));
		map.put("ok", PdfTemplateBean.createPdfTemplateBeanCheckBox("ok", true));
		map.put("no", PdfTemplateBean.createPdfTemplateBeanCheckBox("no", false));
		map.put("logo", PdfTemplateBean.createPdfTemplateBeanImage("logo", "logo.png", picture));

		// The returned bytes must match out.pdf written in dir. The final true is what the
		// read-only checks below depend on, and compose with false leaves fields editable.
		byte[] bytes = manager.savePdf("out.pdf", "form.pdf", map, true);

		assertArrayEquals(bytes, Files.readAllBytes(Paths.get(dir.getAbsolutePath(), "out.pdf")));
		try (PDDocument doc = PDDocument.load(bytes)) {
			PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
			assertEquals("ANNA", form.getField("name_1").getValueAsString());
			assertEquals("ANNA", form.getField("name_2").getValueAsString());
			assertNull(form.getField("gone"));
			// Five widgets were added and one belonged to "gone", so four remain.
			assertEquals(4, doc.getPage(0).getAnnotations().size());
			assertTrue(((PDCheckBox) form.getField("ok")).isChecked());
			assertFalse(((PDCheckBox) form.getField("no")).isChecked());
			for (PDField field : form.getFields()) {
				assertTrue(field.isReadOnly());
			}
			PDResources resources = doc.getPage(0).getResources();
			// The page draws only one picture, so its first XObject is the replaced logo.
			COSName name = resources.getXObjectNames().iterator().next();
			BufferedImage shown = ((PDImageXObject) resources.getXObject(name)).getImage();
			// The replacement keeps the template picture's 120x60 size.
			assertEquals(120, shown.getWidth());
			// 10x10 fitted into 120x60 is 60x60, drawn from x = 30 to 89
			assertEquals(Color.WHITE.getRGB(), shown.getRGB(15, 30));
			assertEquals(Color.RED.getRGB(), shown.getRGB(60, 30));
			assertEquals(Color.WHITE.getRGB(), shown.getRGB(105, 30));
		}
	}

	@Test
	public void fontFileIsEmbeddedForTextFields() throws Exception {
		// Needs DejaVuSans at this system path; the test fails where that font is not installed.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), new File(app, "DejaVuSans.ttf").toPath());
		Map<String, PdfTemplateBean> map = new HashMap<>();
		map.put("name", PdfTemplateBean.createPdfTemplateBeanText("name", "Zo\u00eb", false, false));
		// This compose overload also takes a font file name, resolved in the app folder.
		try (PDDocument doc = PDDocument.load(manager.compose("form.pdf", map, false, "DejaVuSans.ttf"))) {
			PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
			PDTextField field = (PDTextField) form.getField("name_1");
			assertEquals("Zo\u00eb", field.getValueAsString());
			assertFalse(field.isReadOnly());
			// The default appearance string starts with "/Name size Tf", so the first token
			// without its slash is the font's resource name.
			String fontName = field.getDefaultAppearance().split(" ")[0].substring(1);
			assertTrue(form.getDefaultResources().getFont(COSName.getPDFName(fontName)).getName().contains("DejaVuSans"));
			// the form still lists its five fields once each
			assertEquals(5, form.getFields().size());
		}
	}

	/**
	 * Two pictures with transparency on a page: the one that matches the template image is
	 * replaced, not the first one.
	 */
	@Test
	public void templateImageWithAlphaIsFoundByItsPixels() throws Exception {
		BufferedImage[] pictures = new BufferedImage[2];
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			doc.getDocumentCatalog().setAcroForm(new PDAcroForm(doc));
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				for (int i = 0; i < 2; i++) {
					// Columns 0 to 19 stay zero, which is fully transparent in ARGB. The two
					// pictures differ only in green, 0 against 200, so only pixel values tell them
					// apart.
					pictures[i] = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
					for (int x = 20; x < 60; x++) {
						for (int y = 0; y < 60; y++) {
							pictures[i].setRGB(x, y, new Color(x * 4, i * 200, y * 4).getRGB());
						}
					}
					// The first picture is drawn at y 100 and the second at y 200.
					content.drawImage(LosslessFactory.createFromImage(doc, pictures[i]), 100, 100 + i * 100);
				}
			}
			doc.save(new File(app, "alpha.pdf"));
		}
		// The template picture mark.png holds the second picture's pixels, so that is the one to
		// be found.
		ImageIO.write(pictures[1], "png", new File(app, "mark.png"));
		Map<String, PdfTemplateBean> map = new HashMap<>();
		// The map key and template picture name are "mark", and logo.png from setup is the
		// replacement.
		map.put("mark", PdfTemplateBean.createPdfTemplateBeanImage("mark", "mark.png", new File(app, "logo.png")));

		try (PDDocument doc = PDDocument.load(manager.compose("alpha.pdf", map, false))) {
			PDResources resources = doc.getPage(0).getResources();
			// The assertions take the XObject names in the order the pictures were drawn.
			Iterator<COSName> names = resources.getXObjectNames().iterator();
			BufferedImage first = ((PDImageXObject) resources.getXObject(names.next())).getImage();
			BufferedImage second = ((PDImageXObject) resources.getXObject(names.next())).getImage();
			// A pixel in the opaque part is kept in the first picture and changed in the second.
			assertEquals(pictures[0].getRGB(40, 30), first.getRGB(40, 30));
			assertNotEquals(pictures[1].getRGB(40, 30), second.getRGB(40, 30));
		}
	}

	/**
	 * compose throws when the named template picture does not exist in the app folder.
	 */
	@Test(expected = Exception.class)
	public void missingTemplateImageFails() throws Exception {
		Map<String, PdfTemplateBean> map = new HashMap<>();
		map.put("logo", PdfTemplateBean.createPdfTemplateBeanImage("logo", "missing.png", tmp.newFile("picture.png")));
		manager.compose("form.pdf", map, false);
	}
}
