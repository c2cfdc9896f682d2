/*
 * Holds the description of one PDF form field to fill: its kind, its name and the data for that
 * kind. The three static factories set the kind from the type constants and fill only the
 * properties that kind uses, leaving the rest at their defaults, while the setters allow any
 * combination.
 */
package pellavel.pdf.template;

import java.io.File;

public class PdfTemplateBean {
    /**
     * Type codes stored in pdFieldType; the default 0 matches none of them, so a bean built
     * without a factory or setPdFieldType has no kind.
     */
    public static final int pdFieldTypeText = 1;
    public static final int pdFieldTypeCheckBox = 2;
    public static final int pdFieldTypeImage = 3;
    
    
    private int pdFieldType = 0;
    private String pdFieldName = null;
    private boolean pdFieldCheck = false;
    private String pdFieldValue = null;
    /**
     * Flags set only by createPdfTemplateBeanText; both stay false for the other kinds.
     */
    private boolean doUpperCase = false;
    private boolean doDelete = false;
    /**
     * Used by image fields only: a template string kept as given and the image file, neither
     * checked here.
     */
    private String pdFieldImageTemplate = null;
    private File pdFieldImage = null;

    
    public int getPdFieldType() {
        return pdFieldType;
    }

    public void setPdFieldType(int pdFieldType) {
        this.pdFieldType = pdFieldType;
    }

    public String getPdFieldName() {
        return pdFieldName;
    }

    public void setPdFieldName(String pdFieldName) {
        this.pdFieldName = pdFieldName;
    }

    public boolean isPdFieldCheck() {
        return pdFieldCheck;
    }

    public void setPdFieldCheck(boolean pdFieldCheck) {
        this.pdFieldCheck = pdFieldCheck;
    }

    public String getPdFieldValue() {
        return pdFieldValue;
    }

    public void setPdFieldValue(String pdFieldValue) {
        this.pdFieldValue = pdFieldValue;
    }

    public boolean isDoUpperCase() {
        return doUpperCase;
    }

    public void setDoUpperCase(boolean doUpperCase) {
        this.doUpperCase = doUpperCase;
    }

    public boolean isDoDelete() {
        return doDelete;
    }

    public void setDoDelete(boolean doDelete) {
        this.doDelete = doDelete;
    }
    
    public String getPdFieldImageTemplate() {
        return pdFieldImageTemplate;
    }

    public void setPdFieldImageTemplate(String pdFieldImageTemplate) {
        this.pdFieldImageTemplate = pdFieldImageTemplate;
    }

    public File getPdFieldImage() {
        return pdFieldImage;
    }

    public void setPdFieldImage(File pdFieldImage) {
        this.pdFieldImage = pdFieldImage;
    }  

    /**
     * Text field: stores the value and the two flags, while the check and image properties stay
     * false and null.
     */
    public static PdfTemplateBean createPdfTemplateBeanText(String pdFieldName, String pdFieldValue, boolean doUpperCase, boolean doDelete) {
        PdfTemplateBean pdfTemplateBean = new PdfTemplateBean();
        pdfTemplateBean.setPdFieldType(PdfTemplateBean.pdFieldTypeText);
        pdfTemplateBean.setPdFieldName(pdFieldName);
        pdfTemplateBean.setPdFieldValue(pdFieldValue);
        pdfTemplateBean.setDoUpperCase(doUpperCase);
        pdfTemplateBean.setDoDelete(doDelete);
        return pdfTemplateBean;
    }

    /**
     * Checkbox field: only the name and checked state are set, so the value and flags keep their
     * defaults.
     */
    public static PdfTemplateBean createPdfTemplateBeanCheckBox(String pdFieldName, boolean pdFieldCheck) {
        PdfTemplateBean pdfTemplateBean = new PdfTemplateBean();
        pdfTemplateBean.setPdFieldType(PdfTemplateBean.pdFieldTypeCheckBox);
        pdfTemplateBean.setPdFieldName(pdFieldName);
        pdfTemplateBean.setPdFieldCheck(pdFieldCheck);
        return pdfTemplateBean;
    }
    
    /**
     * Image field: the file argument becomes pdFieldImage, and the value and flags keep their
     * defaults.
     */
    public static PdfTemplateBean createPdfTemplateBeanImage(String pdFieldName, String pdFieldImageTemplate, File pdFieldFile) {
        PdfTemplateBean pdfTemplateBean = new PdfTemplateBean();
        pdfTemplateBean.setPdFieldType(PdfTemplateBean.pdFieldTypeImage);
        pdfTemplateBean.setPdFieldName(pdFieldName);
        pdfTemplateBean.setPdFieldImageTemplate(pdFieldImageTemplate);
        pdfTemplateBean.setPdFieldImage(pdFieldFile);
        return pdfTemplateBean;
    } 
}
