/*
 * Detects whether Word, Excel and PowerPoint are available and converts their documents to PDF by
 * running bundled VBScript files through wscript, treating a zero exit code as success. Each
 * detection or conversion method goes through runScript, which gets a runnable script path from
 * getScriptFile, copying the script out of the jar into a temporary file when needed. Detection
 * results are cached in static fields, so each detection script runs once per JVM once its check
 * completes without an exception. isPDFExtension combines these checks, or a LibreOffice lookup on
 * Linux, to decide which file suffixes can end up as PDF.
 */
package pellavel.pdf.office;

import com.sun.jna.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OfficeUtils {
    /**
     * Three-state cache: "NO_TEST" until detection finishes, then "V" when the DetectWord script
     * exits with 0 and "F" for any other exit code; the Excel and PowerPoint fields below follow
     * the same scheme.
     */
    private static String word_installed = "NO_TEST";
    private static String excel_installed = "NO_TEST";
    private static String ppt_installed = "NO_TEST";
    
    public static boolean isWordInstalled() {
        // If runScript throws, the field stays "NO_TEST", this call returns false, and the next
        // call runs the script again.
        if (word_installed.equals("NO_TEST"))
            try {
                if (runScript("DetectWord", null, null) == 0)
                    word_installed = "V";
                else
                    word_installed = "F";
            } catch (Exception e) {
            }
        return word_installed == "V";
    }

    public static boolean isExcelInstalled() {
        if (excel_installed.equals("NO_TEST"))
            try {
                if (runScript("DetectExcel", null, null) == 0)
                    excel_installed = "V";
                else
                    excel_installed = "F";
            } catch (Exception e) {

            }
        return excel_installed == "V";
    }

    public static boolean isPowerPointInstalled() {
        if (ppt_installed.equals("NO_TEST"))
            try {
                if (runScript("DetectPowerPoint", null, null) == 0)
                    ppt_installed = "V";
                else
                    ppt_installed = "F";
            } catch (Exception e) {
            }
        return ppt_installed == "V";
    }

    /**
     * Runs the conversion script with the source and target paths and returns true only for a zero
     * exit code; any exception also gives false, so callers cannot tell a script failure from a
     * failure to launch it.
     */
    public static boolean convertWordToPdf(File file_src, File pdf_dst) {
        boolean blnReturn = false;
        try {
            blnReturn = (runScript("ConvertWordToPDF", file_src, pdf_dst) == 0);
        } catch (Exception e) {
        }
        return blnReturn;
    }

    public static boolean convertExcelToPdf(File file_src, File pdf_dst) {
        boolean blnReturn = false;
        try {
            blnReturn = (runScript("ConvertExcelToPDF", file_src, pdf_dst) == 0);
        } catch (Exception e) {
        }
        return blnReturn;
    }

    public static boolean convertPowerPointToPdf(File file_src, File pdf_dst) {
        boolean blnReturn = false;
        try {
            blnReturn = (runScript("ConvertPowerPoint", file_src, pdf_dst) == 0);
        } catch (Exception e) {
        }
        return blnReturn;
    }

    /**
     * Chooses the converter from the uppercased path suffix, matched without a dot, e.g.
     * "plan.xlsx" ends with "XLSX" and goes to Excel. Returns null when the conversion fails or an
     * exception occurs, and returns the temporary file, still empty from creation, when no branch
     * matches.
     */
    public static File convertToPdf(File file_src) {
        File objReturn = null;
        try {
            // The target is created first and marked for deletion at JVM exit, so callers must
            // copy or use the PDF before the process ends.
            objReturn = File.createTempFile("TMP", ".pdf");
            objReturn.deleteOnExit();
            if (file_src.getAbsolutePath().toUpperCase().endsWith("DOC") || file_src.getAbsolutePath().toUpperCase().endsWith("DOCX")) {
                if (!convertWordToPdf(file_src, objReturn))
                    objReturn = null;
            } else if (file_src.getAbsolutePath().toUpperCase().endsWith("XLS") || file_src.getAbsolutePath().toUpperCase().endsWith("XLSX")) {
                if (!convertExcelToPdf(file_src, objReturn))
                    objReturn = null;
            } else if (file_src.getAbsolutePath().toUpperCase().endsWith("PPT") || file_src.getAbsolutePath().toUpperCase().endsWith("PPTX")) {
                if (!convertPowerPointToPdf(file_src, objReturn))
                    objReturn = null;
            }
        } catch (Exception e) {
        }
        return objReturn;
    }

    /**
     * Blocks until wscript exits and returns its exit code. With a source file the script receives
     * source and target paths as two arguments, so pdf_dst must then be non-null; without one only
     * the script path is passed. A null script file from getScriptFile surfaces as an exception
     * here, which each public caller catches.
     */
    private static int runScript(String script_name, File file_src, File pdf_dst) throws IOException, InterruptedException {
        File s_file = getScriptFile(script_name);
        ProcessBuilder procBuilder = null;
        if (file_src != null) {
            procBuilder = new ProcessBuilder("wscript", s_file.getAbsolutePath(), file_src.getAbsolutePath(), pdf_dst.getAbsolutePath());
        } else {
            procBuilder = new ProcessBuilder("wscript", s_file.getAbsolutePath());
        }
        Process p = procBuilder.start();
        return p.waitFor();
    }

    /**
     * Returns a file holding the named .vbs resource, or null if locating or copying it fails;
     * failures are logged at SEVERE instead of being thrown.
     */
    private static File getScriptFile(String script_name) {
        File objReturn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            String resourceName = "/pellavel/officeutils/" + script_name + ".vbs";
            URL url = OfficeUtils.class.getResource(resourceName);
            // Resources on the file system are used in place; decoding through URI turns escapes
            // such as %20 back into characters, with the raw URL path as the fallback.
            if (url.getProtocol().toLowerCase().equals("file")) {
                try {
                    objReturn = new File(new URI(url.toString()));
                } catch (URISyntaxException e) {
                    objReturn = new File(url.getPath());
                }
                if (!objReturn.exists())
                    throw new IOException("File URL " + url + " could not be properly decoded");
            } else {
                // Resource inside a jar: copy it to a temporary file so wscript can run it
                is = OfficeUtils.class.getResourceAsStream(resourceName);
                // Each call creates a new temporary copy, and all copies are removed at JVM exit.
                objReturn = File.createTempFile("VBS", ".vbs");
                objReturn.deleteOnExit();
                fos = new FileOutputStream(objReturn);
                byte[] buf = new byte[1024];
                int count;
                // read returns -1 at end of stream, which ends the loop.
                while ((count = is.read(buf, 0, buf.length)) > 0)
                    fos.write(buf, 0, count);
                is.close();
            }
           
        } catch (Exception ex) {
            Logger.getLogger(OfficeUtils.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closing here covers the error paths; on success the input stream was already closed
            // above.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.getLogger(OfficeUtils.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Logger.getLogger(OfficeUtils.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return objReturn;
    }

    /**
     * Manual check that prints the three detection results and tries one Word conversion with
     * fixed paths.
     */
    public static void main(String[] args) {
        System.out.println("Word installed:" + isWordInstalled());
        System.out.println("Excel installed:" + isExcelInstalled());
        System.out.println("PowerPoint installed:" + isPowerPointInstalled());
        System.out.println("Convert Document:" + convertWordToPdf(new File("C:\\Users\\jdoe\\Desktop\\documenti\\sviluppo\\documenti_di_progetto\\firma remota\\Adeguamento CCEAL4.docx"), new File("C:\\Users\\jdoe\\Desktop\\documenti\\sviluppo\\documenti_di_progetto\\firma remota\\Adeguamento CCEAL4-3.pdf")));
    }
    /**
     * Returns true when the uppercased name ends with ".PDF" or with an Office suffix this machine
     * can convert, e.g. "notes.docx" is true on Windows only if Word is detected. The suffix list
     * is rebuilt on every call, and platforms other than Windows and Linux accept only ".PDF".
     */
    public static boolean isPDFExtension(String filename) throws IOException {
        boolean blnReturn = false;
        List<String> pdfable_format = new ArrayList<>();  
        pdfable_format.add(".PDF");
        if(Platform.isWindows()){
            if (OfficeUtils.isWordInstalled()) {
                pdfable_format.add(".DOC");
                pdfable_format.add(".DOCX");
            }
            if (OfficeUtils.isExcelInstalled()) {
                pdfable_format.add(".XLS");
                pdfable_format.add(".XLSX");
            }
            if (OfficeUtils.isPowerPointInstalled()) {
                pdfable_format.add(".PPT");
                pdfable_format.add(".PPTX");
            }
        } else {
           if(Platform.isLinux()){
               // Su Linux basta controllare se è installato LibreOffice.
               Process proc = null;
               try{
                   // Every Linux call spawns this lookup; any output line not containing "no
                   // libreoffice in" counts as found and adds all six Office suffixes, possibly
                   // more than once, which does not change the match.
                   proc = Runtime.getRuntime().exec("which libreoffice");
                   BufferedReader stdInput = new BufferedReader(new 
                            InputStreamReader(proc.getInputStream()));
                    String s = null;
                    while ((s = stdInput.readLine()) != null) {
                        if(!s.contains("no libreoffice in")){
                              pdfable_format.add(".DOC");
                              pdfable_format.add(".DOCX");
                              pdfable_format.add(".XLS");
                              pdfable_format.add(".XLSX");
                              pdfable_format.add(".PPT");
                              pdfable_format.add(".PPTX");
                        }    
                    }
               }catch(IOException e){
                 // A failure to start the lookup is passed to the caller rather than treated as
                 // LibreOffice being absent.
                 throw e;
               }finally{
                   // destroy also closes the process's streams
                   if(proc != null) proc.destroy();
               }
           }
        }
        // The loop stops at the first match; the order of the list does not affect the result.
        for (String extension : pdfable_format) {
            if (filename.toUpperCase().endsWith(extension)) {
                blnReturn = true;
                break;
            }
        }
        return blnReturn;
    }
}
