/*
 * Fills in a PDF form template and returns the result as bytes, optionally also writing it to a
 * file. compose loads the template from pdfTemplateDir/appname and drops any XFA form. It then
 * applies each map entry by the entry's type: text fields are set or deleted, checkboxes are
 * switched, and a page image is replaced. Finally it can mark the form read-only and serializes
 * the document before closing it. The theFormFontName field carries an embedded font's resource
 * name from compose into every processPDField call for the same document, so compose has to clear
 * it before fields are processed. Template images are located by comparing SHA-512 hashes of JPEG
 * re-encodings against a reference image file.
 */
package pellavel.pdf.template;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance holds only the two path settings, the logger and theFormFontName, so changing the
 * directory or appname through the setters moves where the next compose reads templates, fonts and
 * reference images.
 */
public class PdfTemplateManager {

	/**
	 * Set by the constructor to the logger passed in or, when that is null, to one named after
	 * this class; error paths log through it before rethrowing.
	 */
	private Logger logger = null;

	/**
	 * Root for reads, which always go to pdfTemplateDir/appname/; savePdf also uses it as the
	 * default output directory, but without the appname level.
	 */
	private String pdfTemplateDir;
	private String appname;
	
	public PdfTemplateManager(String pdfTemplateDir, String appname) {
		this(pdfTemplateDir, appname, null);
	}

	public PdfTemplateManager(String pdfTemplateDir, String appname, Logger log) {
		if (log == null) {
			logger = LoggerFactory.getLogger(PdfTemplateManager.class);
		} else {
			logger = log;
		}
		this.pdfTemplateDir = pdfTemplateDir;
		this.appname = appname;
	}	
	
	public String getPdfTemplateDir() {
		return pdfTemplateDir;
	}

	public void setPdfTemplateDir(String pdfTemplateDir) {
		this.pdfTemplateDir = pdfTemplateDir;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public byte[] savePdf(String pdfDocumentName, String pdfTemplateName,
			Map<String, PdfTemplateBean> pdfReplaceMap, boolean readOnly)
			throws Exception {
		return savePdf(null, pdfDocumentName, pdfTemplateName, pdfReplaceMap, readOnly);
	}

	public byte[] savePdf(String pdfDocumentDir, String pdfDocumentName, String pdfTemplateName,
			Map<String, PdfTemplateBean> pdfReplaceMap, boolean readOnly)
			throws Exception {
		return savePdf(pdfDocumentDir, pdfDocumentName, pdfTemplateName, pdfReplaceMap, readOnly, null);
	}

	/**
	 * Composes the document first and writes the file only once the bytes exist, so a failed
	 * composition leaves no file behind. Errors from compose arrive already logged and wrapped, so
	 * they are logged again and wrapped a second time.
	 */
	public byte[] savePdf(String pdfDocumentDir, String pdfDocumentName, String pdfTemplateName,
			Map<String, PdfTemplateBean> pdfReplaceMap, boolean readOnly,
			String pdfTemplateFontFileName) throws Exception {

		byte[] pdfDocumentByteArray = new byte[0];

		try {
			// Only null falls back to the template directory; an empty string yields a path
			// starting at the separator. For example, dir "/out" with name "a.pdf" gives
			// "/out/a.pdf" on Unix.
			if (pdfDocumentDir == null) {
				pdfDocumentDir = pdfTemplateDir;
			}
			String pdfDocumentPath = pdfDocumentDir + File.separator
					+ pdfDocumentName;
			File pdfDocumentFile = new File(pdfDocumentPath);

			pdfDocumentByteArray = compose(pdfTemplateName, pdfReplaceMap, readOnly, pdfTemplateFontFileName);

			// Commons IO creates missing parent directories and overwrites an existing file of the
			// same name.
			FileUtils.writeByteArrayToFile(pdfDocumentFile,
					pdfDocumentByteArray);
		} catch (Exception e) {
			logger.error("Errore durante la generazione del file PDF", e);
			throw new Exception("Errore durante la generazione del file PDF", e);
		}

		return pdfDocumentByteArray;
	}

	public byte[] compose(String pdfTemplateName,
			Map<String, PdfTemplateBean> pdfReplaceMap, boolean readOnly)
			throws Exception {
		return compose(pdfTemplateName, pdfReplaceMap, readOnly, null);
	}

	/**
	 * The document is closed in the finally block, so the bytes must be produced inside the try
	 * while the document is still open.
	 */
	public byte[] compose(String pdfTemplateName,
			Map<String, PdfTemplateBean> pdfReplaceMap, boolean readOnly,
			String pdfTemplateFontFileName) throws Exception {

		byte[] pdfDocumentByteArray = new byte[0];
		PDDocument pdDoc = null;
		// the font resource belongs to a single document
		theFormFontName = null;
		
		try {
			
			// For example, directory "/tpl", appname "app" and name "form.pdf" give
			// "/tpl/app/form.pdf" on Unix.
			String pdfTemplatePath = pdfTemplateDir
					+ File.separator + appname + File.separator + pdfTemplateName;
			String pdfTemplateFontPath = null;
			// A null or empty font name leaves the path null, and processPDField then keeps the
			// template's own field appearances.
			if (pdfTemplateFontFileName != null && !"".equals(pdfTemplateFontFileName)) {
				pdfTemplateFontPath = pdfTemplateDir
						+ File.separator + appname + File.separator + pdfTemplateFontFileName;
			}
			File pdfTemplateFile = new File(pdfTemplatePath);

			pdDoc = PDDocument.load(pdfTemplateFile);
			PDDocumentCatalog pdCatalog = pdDoc.getDocumentCatalog();
			// The template must contain an AcroForm; without one the next line throws, and the
			// failure is reported as a generation error. Removing the XFA data makes viewers show
			// the AcroForm fields set below.
			PDAcroForm pdAcroForm = pdCatalog.getAcroForm();
			pdAcroForm.setXFA(null);

			// Entries are applied in the map's iteration order. A field deleted by one entry
			// cannot be found by a later entry.
			for (String pdFieldName : pdfReplaceMap.keySet()) {
				PdfTemplateBean pdTemplateBean = pdfReplaceMap.get(pdFieldName);
				
				// An entry whose type matches none of the three constants falls through the switch
				// and is ignored.
				switch (pdTemplateBean.getPdFieldType()) {
				case PdfTemplateBean.pdFieldTypeText:
					processPDField(pdDoc, pdFieldName,
							pdTemplateBean.getPdFieldValue(),
							pdTemplateBean.isDoUpperCase(),
							pdTemplateBean.isDoDelete(),
							pdfTemplateFontPath);
					break;
				case PdfTemplateBean.pdFieldTypeCheckBox:
					processPDCheckBox(pdDoc, pdFieldName,
							pdTemplateBean.isPdFieldCheck());
					break;
				case PdfTemplateBean.pdFieldTypeImage:
					processPDImage(pdDoc, pdFieldName, pdTemplateBean.getPdFieldImageTemplate(), pdTemplateBean.getPdFieldImage());
					break;
				}
			}

			// Runs after every value is written so that read-only flags do not depend on the order
			// of the map.
			setReadOnly(pdDoc, readOnly);

			pdfDocumentByteArray = pdDocToByteArray(pdDoc);
		} catch (Exception e) {
			logger.error("Errore durante la generazione del file PDF", e);
			throw new Exception("Errore durante la generazione del file PDF", e);
		} finally {
			// Close errors are swallowed so they cannot replace the returned bytes or the
			// exception already being thrown.
			if (pdDoc != null) {
			    try {
			    	pdDoc.close();
			    } catch (IOException e) { }
			}
		}

		return pdfDocumentByteArray;
	}

	/**
	 * Resource name of the font embedded in the form's default resources for the current document.
	 * Null means no font has been loaded yet, or loading failed.
	 */
	private String theFormFontName = null;

	/**
	 * Only the form's top-level fields are compared. IOExceptions are wrapped with the field name,
	 * and other exceptions pass through unchanged to compose.
	 */
	protected void processPDField(PDDocument pdDoc, String pdFieldName,
			String pdFieldValue, boolean doUpperCase, boolean doDelete, String pdfTemplateFontPath) throws Exception {

		try {
			PDDocumentCatalog pdCatalog = pdDoc.getDocumentCatalog();
			PDAcroForm pdAcroForm = pdCatalog.getAcroForm();

			// A null value with doDelete false makes the call a no-op. A delete proceeds even
			// without a value.
			if (pdFieldName != null && !pdFieldName.isEmpty()
					&& (pdFieldValue != null || doDelete)) {

				List<PDField> pdFields = pdAcroForm.getFields();

				for (PDField pdField : pdFields) {

					String nameCurrentField = pdField.getFullyQualifiedName();
					if (nameCurrentField != null) {
						// Every underscore followed by one digit is stripped, so "name", "name_1"
						// and "name_2" all match the key "name" and each receives the value.
						// Likewise "a_12" becomes "a2".
						nameCurrentField = nameCurrentField.replaceAll("(\\_\\d)", "");
					}

					if (pdFieldName.equals(nameCurrentField)) {
						
						if (doDelete) {
							removeAll(pdAcroForm, pdField);
						} else {

							if (pdfTemplateFontPath != null && !"".equals(pdfTemplateFontPath.trim())) {

								// The font is embedded at most once per document; later fields
								// reuse the stored resource name.
								if (theFormFontName == null) {

									FileInputStream pdfFontInputStream = null;
									try {
										pdfFontInputStream = new FileInputStream(pdfTemplateFontPath);
										// Passing false embeds the whole font rather than a
										// subset.
										PDFont theFormFont = PDType0Font.load(pdDoc, pdfFontInputStream, false);
										PDResources pdResources = pdAcroForm.getDefaultResources();
										if (pdResources == null) {
									        pdResources = new PDResources();
									        pdAcroForm.setDefaultResources(pdResources);
									    }
										// The name returned by add is the key that the default
										// appearance string below must reference.
										theFormFontName = pdResources.add(theFormFont).getName();
									} catch (FileNotFoundException fnfe) {
										logger.error("Font file " + pdfTemplateFontPath + " not found", fnfe);
										fnfe.printStackTrace();
									} catch (Exception e) {
										logger.error("Errore in gestione Font file " + pdfTemplateFontPath, e);
										throw e;
									} finally {
										if (pdfFontInputStream != null) {
											try {
												pdfFontInputStream.close();
											} catch (Exception e) { }
										}
									}

								}

								// A font size of 0 makes the viewer size the text automatically,
								// and "0 g" selects black. For example, a resource named F3 gives
								// "/F3 0 Tf 0 g".
								String defaultAppearanceString = "/" + theFormFontName + " 0 Tf 0 g";

								// Without the font file the field keeps the template's appearance.
								if (theFormFontName != null && pdField instanceof PDTextField) {
									((PDTextField) pdField).setDefaultAppearance(defaultAppearanceString);
								}

							}

							// pdFieldValue cannot be null here, because this branch is reached
							// only when doDelete is false, which required a non-null value.
							// toUpperCase uses the default locale.
							pdField.setValue(doUpperCase ? pdFieldValue.toUpperCase()
									: pdFieldValue);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new Exception("Errore campo " + pdFieldName, e);
		}
	}

	/**
	 * Detaches the field from its parent's kids, or from the root list when it has no parent, and
	 * then strips its widgets from their pages. The widgets are removed even when the field was
	 * not found in either list.
	 */
	protected void removeAll(PDAcroForm acroForm, PDField targetField) throws IOException {

		PDNonTerminalField parentField = targetField.getParent();

		if (parentField != null) {

			List<PDField> childFields = parentField.getChildren();
			boolean removed = false;

			for (PDField field : childFields) {
				// Matching is done on the underlying COS dictionaries, which identify the same
				// field even when the wrapper objects differ.
				if (field.getCOSObject().equals(targetField.getCOSObject())) {
					removed = childFields.remove(field);
					// Stores the shortened list back in the parent. The loop is left straight
					// after the removal so it does not continue over a list it has just changed.
					parentField.setChildren(childFields);
					break;
				}
			}

			if (!removed) {
				logger.warn("Inconsistent form definition: Parent field does not reference the target field.");
			}

		} else {

			List<PDField> rootFields = acroForm.getFields();
			boolean removed = false;

			for (PDField field : rootFields) {
				if (field.getCOSObject().equals(targetField.getCOSObject())) {
					removed = rootFields.remove(field);
					break;
				}
			}

			if (!removed) {
				logger.warn("Inconsistent form definition: Root fields do not include the target field.");
			}
		}

		removeWidgets(targetField);
	}

	/**
	 * Terminal fields lose each widget from its page's annotations. Non-terminal fields recurse
	 * into their children until terminal fields are reached.
	 */
	private void removeWidgets(PDField targetField) throws IOException {

		if (targetField instanceof PDTerminalField) {

			List<PDAnnotationWidget> widgets = ((PDTerminalField) targetField).getWidgets();

			for (PDAnnotationWidget widget : widgets) {

				// A widget without a page reference cannot be located, so it stays in place and
				// only a warning is logged.
				PDPage page = widget.getPage();

				if (page != null) {

					List<PDAnnotation> annotations = page.getAnnotations();
					boolean removed = false;

					for (PDAnnotation annotation : annotations) {
						if (annotation.getCOSObject().equals(widget.getCOSObject())) {
							removed = annotations.remove(annotation);
							break;
						}
					}

					if (!removed) {
						logger.warn("Inconsistent annotation definition: Page annotations do not include the target widget.");
					}

				} else {
					logger.warn("Widget annotation does not have an associated page; cannot remove widget.");
				}
			}

		} else if (targetField instanceof PDNonTerminalField) {

			List<PDField> childFields = ((PDNonTerminalField) targetField).getChildren();

			for (PDField field : childFields) {
				removeWidgets(field); // Ricorsione per i campi figli
			}

		} else {
			logger.warn("Target field is neither terminal nor non-terminal; cannot remove widgets.");
		}
	}
	
	/**
	 * Uses the same name matching as processPDField, so suffixed copies are switched together. The
	 * template's boxes must use X as their on-state name for true to check them.
	 */
	protected void processPDCheckBox(PDDocument pdDoc, String pdFieldName,
			boolean pdFieldValue) throws Exception {

		try {
			PDDocumentCatalog pdCatalog = pdDoc.getDocumentCatalog();
			PDAcroForm pdAcroForm = pdCatalog.getAcroForm();

			if (pdFieldName != null && !pdFieldName.isEmpty()) {

				List<PDField> pdFields = pdAcroForm.getFields();
				for (PDField pdField : pdFields) {

					String nameCurrentField = pdField.getFullyQualifiedName();
					if (nameCurrentField != null) {
						nameCurrentField = nameCurrentField.replaceAll("(\\_\\d)", "");
					}

					if (pdFieldName.equals(nameCurrentField)) {
						if (pdFieldValue) {
							pdField.setValue("X");
						} else {
							pdField.setValue("Off");
						}
					}
				}
			}
		} catch (IOException e) {
			throw new Exception("Errore campo " + pdFieldName, e);
		}
	}

	/**
	 * Replaces every drawing of a template image with a new picture. The new picture is scaled to
	 * fit inside the template image's pixel size without changing its aspect ratio and is centred
	 * on white. pdFieldName only labels errors.
	 */
	protected void processPDImage(PDDocument doc, String pdFieldName, String templateImageName, File newImageFile) throws Exception {

		FileInputStream newImageFIS = null;
		OutputStream os = null;
		InputStream is = null;
		
		BufferedImage bimScaled = null;
		
		try {
			
			newImageFIS = new FileInputStream(newImageFile);
			BufferedImage bim = ImageIO.read(newImageFIS);

			//Creo l'oggetto immagine acquisita
			PDImageXObject newImage = LosslessFactory.createFromImage(doc, bim);
			
			//Recupero proprietà dell'oggetto (immagine) di template dal PDF
			PDImageXObject pdfImage = retrieveTemplateImage(doc, templateImageName);
			
			int wOld = pdfImage.getWidth();
			int hOld = pdfImage.getHeight();
			int wNew = newImage.getWidth();
			int hNew = newImage.getHeight();

			// Worked example: a 200x100 template and a 400x400 picture give scales of 0.5 and
			// 0.25. The smaller one, 0.25, yields 100x100, so wStart = floor(100 - 50) = 50 and
			// hStart = 0. A 50x50 picture would instead be enlarged by a factor of 2.
			double wScale = (double) wOld / wNew;
			double hScale = (double) hOld / hNew;
			
			double fattoreScala = Math.min(wScale, hScale);
			
			int wNewResized = (int) Math.floor(fattoreScala * wNew);
			int hNewResized = (int) Math.floor(fattoreScala * hNew);
			
			//Inserisco l'immagine con fattore di proporzione originale
			int wStart = (int)Math.floor((double) wOld / 2 - (double) wNewResized / 2);		//Centro il disegno rispetto alla larghezza
			int hStart = (int)Math.floor((double) hOld / 2 - (double) hNewResized / 2);		//Centro il disegno rispetto all'altezza
			
			Image newImageScaled = newImage.getImage().getScaledInstance(wNewResized, hNewResized, Image.SCALE_DEFAULT);
			
			// The canvas takes the template's own width and height, and the white fill turns the
			// margins left by the letterbox white rather than transparent.
			bimScaled = new BufferedImage(wOld, hOld, BufferedImage.TYPE_INT_ARGB); 
			Graphics2D bGr = bimScaled.createGraphics();
			
			bGr.setColor(Color.white);
			bGr.fillRect(0, 0, wOld, hOld);
			
			bGr.drawImage(newImageScaled, wStart, hStart, null);
			bGr.dispose();
			
			PDImageXObject newImageResized = LosslessFactory.createFromImage(doc, bimScaled);
			
			// Copies the new image's encoded bytes into the template stream unchanged. The
			// template's stream dictionary is left as it is, so every page that draws it shows the
			// new data.
			os = pdfImage.getCOSStream().createRawOutputStream();
			is = newImageResized.getCOSStream().createRawInputStream();
			IOUtils.copy(is, os);
			
		} catch (Exception e) {
			throw new Exception("Errore campo " + pdFieldName, e);
		} finally {
			IOUtils.closeQuietly(newImageFIS);
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
		
	}

	/**
	 * Returns the first image XObject, in page order, whose hash equals the reference file's hash,
	 * or null if none matches. Only images listed directly in each page's resources are checked,
	 * and each one is decoded until a match is found.
	 */
	private PDImageXObject retrieveTemplateImage(PDDocument document, String templateImageName) throws Exception {
		
		PDImageXObject matchedTemplateImage = null;
		
		try {
			
			RenderedImage templateImage = loadTemplateImage(templateImageName);
			String templateImageHash = getImageHash(templateImage);
			
			PDPageTree pages = document.getPages();
			Iterator<PDPage> pagesIterator = pages.iterator();
			
			while (matchedTemplateImage == null && pagesIterator.hasNext()) {
				
				PDPage page = pagesIterator.next();
				PDResources resources = page.getResources();
				Iterator<COSName> pageImagesIterator = resources.getXObjectNames().iterator();
				
				if (pageImagesIterator != null) {
					
					while (matchedTemplateImage == null && pageImagesIterator.hasNext()) {
					
						COSName key = pageImagesIterator.next();
					    PDXObject xobject = resources.getXObject(key);
					    
					    if (xobject instanceof PDImageXObject) {

					    	PDImageXObject xobjectimage = (PDImageXObject) xobject;
					        BufferedImage currentImage = xobjectimage.getImage();
					        String currentImageHash = getImageHash(currentImage);
					        
					        if (currentImageHash.equals(templateImageHash)) {
					        	matchedTemplateImage = xobjectimage;
					        }
					        
					    }
					    
					}
					
				}
			}
				
		} catch (Exception e) {
			throw new Exception("Errore durante la ricerca nel PDF dell'immagine template: " + e.getMessage(), e);
		}
		
		return matchedTemplateImage;
	}

	/**
	 * The reference image comes from the same pdfTemplateDir/appname folder as the template. A
	 * missing file is an error rather than a null result.
	 */
	private RenderedImage loadTemplateImage(String templateImageName) throws Exception {
		
		RenderedImage templateImage = null;
		
		String templateImagePath = pdfTemplateDir + File.separator + appname + File.separator + templateImageName;
		File templateImageFile = new File(templateImagePath);
		if (templateImageFile.exists()) {
			try {
				templateImage = ImageIO.read(templateImageFile);
			} catch (Exception e) {
				throw new Exception("Errore durante il caricamento del file immagine template: " + e.getMessage(), e);
			}
		} else {
			throw new Exception("Errore durante il caricamento dell'immagine template: NO IMAGE TEMPLATE FOUND (" + templateImagePath + ")");
		}
		
		return templateImage;
	}

	/**
	 * Both the reference image and the PDF images pass through the same JPEG encoder, so identical
	 * pixels give identical bytes. The hash is a 128-character hexadecimal SHA-512 string.
	 */
	private String getImageHash(RenderedImage image) throws Exception {
		
		String imageHash = null;
		ByteArrayOutputStream baos = null;
		
		try {
			
			baos = new ByteArrayOutputStream();
	    	// ImageIO returns false when no JPEG writer accepts the image, typically one with
	    	// alpha. The fallback canvas starts black, so transparent pixels hash as black.
	    	if (!ImageIO.write(image, "jpg", baos)) {
	    		// JPEG has no alpha channel: the image is first drawn on an opaque canvas
	    		BufferedImage opaqueImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
	    		Graphics2D g = opaqueImage.createGraphics();
	    		g.drawRenderedImage(image, new AffineTransform());
	    		g.dispose();
	    		ImageIO.write(opaqueImage, "jpg", baos);
	    	}
	    	baos.flush();

	    	byte[] imageByteArray = baos.toByteArray();
	    	imageHash = DigestUtils.sha512Hex(imageByteArray);
			
		} catch (Exception e) {
			throw new Exception("Errore durante il calcolo dell'HASH dell'immagine", e);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) { }
			}
		}
		
		return imageHash;
	}

	/**
	 * With false, nothing is changed, so flags already read-only in the template stay read-only.
	 * Only top-level fields are flagged directly.
	 */
	protected void setReadOnly(PDDocument pdDoc, boolean setReadOnly)
			throws Exception {

		PDDocumentCatalog pdCatalog = pdDoc.getDocumentCatalog();
		PDAcroForm pdAcroForm = pdCatalog.getAcroForm();

		List<PDField> list = pdAcroForm.getFields();

		for (PDField pdField : list) {
			if (setReadOnly) {
				pdField.setReadOnly(setReadOnly);
			}
		}
	}

	/**
	 * Saves the whole document into memory, so the document must still be open. Save errors are
	 * rethrown as IOException.
	 */
	private byte[] pdDocToByteArray(PDDocument pdDoc) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			pdDoc.save(out);
		} catch (Exception e) {
			throw new IOException("Errore durante il salvataggio del file PDF", e);
		}

		return out.toByteArray();
	}
	
}
