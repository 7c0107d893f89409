package welterio;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JDialog;

/**
 * A class to deal with low-level printing.
 *
 *
 */
public class PrintHandler {

  /**
	 * Print a text file to the specified printer.
	 */
  static void printFile(String printerName, String font, int orientation, String fileName, boolean deleteFile) {

    // Get a java printer job
    PrinterJob job = PrinterJob.getPrinterJob();

    // Create the font for printing
    Font printFont = createFont(font);

    // Set up the printer, fall back on default if necessary
    if (printerName.equals(""))
      printerName = getDefaultPrinter();
    // Names match case-insensitively; null means no printer matched, and the job then keeps its
    // own default service.
    PrintService ps = getPrintService(printerName);

    // Set orientation according to parameter
    PrintRequestAttributeSet attSet = new HashPrintRequestAttributeSet();
    // Zero selects portrait; every other value selects landscape.
    if (orientation == 0)
      attSet.add(OrientationRequested.PORTRAIT);
    else
      attSet.add(OrientationRequested.LANDSCAPE);

    // Set the printer if we have one
    if (ps != null) {
      try {
        job.setPrintService(ps);
      } catch (PrinterException pe) {
        // No printer!
      }
    }

    // Set the object to do the painting then initiate printing
    PrintFilePainter painter = new PrintFilePainter(fileName, printFont);
    job.setPrintable(painter);
    try {
      job.print(attSet);
    } catch (PrinterException pe) {
      // No printer! The file is kept, as nothing was printed.
      Log.println("Print failed: " + pe.getMessage());
      return;
    } finally {
      painter.close();
    }

    if (deleteFile)
      new File(fileName).delete();

  }

  /**
	 * Given a string representing font information, create a font. The string
	 * contains the following comma delimited items:
	 * name, size, style
	 * Examples: Courier,6        or Courier,8,I    or Courier,10,BI
	 */
  static Font createFont(String font) {
    Font printFont;

    // An empty spec gives plain 8-point Courier; e.g. "Courier,10,BI" gives bold italic 10-point.
    if (font.length() == 0) {
      // Default to a small monospaced font
      printFont = new Font("Courier", Font.PLAIN, 8);
    } else {
      String fontName = null;
      int pointSize = 8;
      int style = Font.PLAIN;

      StringTokenizer tok = new StringTokenizer(font, ",");

      // Get name
      if (tok.hasMoreTokens()) {
        fontName = tok.nextToken();
      }
      // An empty name falls back to Courier.
      if (fontName.length() == 0)
        fontName = "Courier";

      // Get size
      if (tok.hasMoreTokens()) {
        // A size that fails to parse keeps 8, and any size below 1 is reset to 8.
        try {
          pointSize = Integer.parseInt(tok.nextToken());
        } catch (NumberFormatException nfe) {
        }
        // Trap silly sizes
        if (pointSize < 1)
          pointSize = 8;
      }

      // Get style (B or I or BI)
      if (tok.hasMoreTokens()) {
        String styleLetters = tok.nextToken();
        // The letters can appear anywhere in the token, in any order.
        if (styleLetters.indexOf('I') != -1)
          style |= Font.ITALIC;
        if (styleLetters.indexOf('B') != -1)
          style |= Font.BOLD;
      }

      printFont = new Font(fontName, style, pointSize);
    }
    return printFont;
  }

  /**
	 * Class to paint print file data to the printer
	 */
  static class PrintFilePainter implements Printable {

    /**
     * Each page reads on from where the previous page stopped in this file.
     */
    private RandomAccessFile raf;
    private String fileName;
    private Font fnt;
    /**
     * PrinterJob may ask for the same page more than once; these fields let a repeat call restart
     * the page at the same file offset with the same carried-over text.
     */
    private int rememberedPageIndex = -1;
    private long rememberedFilePointer = -1;
    private boolean rememberedEOF = false;
    private String pagePrefix = null;
    private String nextPagePrefix = null;

    public PrintFilePainter(String file, Font printFont) {
      fileName = file;
      fnt = printFont;
      try {
        raf = new RandomAccessFile(file, "r");
      } catch (Exception e) {
        // With no file, the first call reports no pages without touching raf.
        rememberedEOF = true;
      }
    }

    void close() {
      try {
        if (raf != null)
          raf.close();
      } catch (Exception e) {
      }
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
      String str, overflow;
      try {
        // If printerJob asks us to re-paint a previous page then
        // backup to that location in the file
        if (pageIndex != rememberedPageIndex) {
          rememberedPageIndex = pageIndex;
          // At EOF there are no more pages unless overflow text remains
          if (rememberedEOF && nextPagePrefix == null)
            return Printable.NO_SUCH_PAGE;
          // This is the start offset of the new page, kept so a repeat request can seek back to
          // it.
          rememberedFilePointer = raf.getFilePointer();
          pagePrefix = nextPagePrefix;
        } else {
          // This repaints the same page: it rewinds the file, and pagePrefix still holds that
          // page's carried-over text.
          raf.seek(rememberedFilePointer);
        }
        g.setColor(Color.black);
        g.setFont(fnt);
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        int x = (int) pf.getImageableX();
        int y = (int) pf.getImageableY() + lineHeight;
        int width = (int) pf.getImageableWidth();
        // Text left over from the previous page, a wrapped tail or form-feed remainder, is printed
        // before any new line is read.
        overflow = pagePrefix;
        // This stops while a full line height still fits above the bottom of the printable area.
        while (y + lineHeight < pf.getImageableY() + pf.getImageableHeight()) {
          if (overflow != null) {
            str = overflow;
            overflow = null;
          } else
            str = raf.readLine();
          if (str == null) {
            rememberedEOF = true;
            break;
          }
          if (fm.stringWidth(str) > width) {
            // Find break point near the middle
            char[] ca = str.toCharArray();
            int len = ca.length;
            int sub = len / 2;
            // The break search starts at the midpoint, then moves a quarter of the length toward
            // the fit boundary; e.g. for 100 chars it tries 50, then 75 if 50 fits.
            if (fm.charsWidth(ca, 0, sub) < width)
              sub += (sub / 2);
            else
              sub -= (sub / 2);
            // Move back to the region
            while (fm.charsWidth(ca, 0, sub) < width)
              sub++;
            // After stepping up past the width, this steps back to the longest prefix that fits.
            while (fm.charsWidth(ca, 0, sub) > width)
              sub--;
            // At the very least print one character
            if (sub == 0)
              sub = 1;
            // Save remainder of string
            overflow = str.substring(sub);
            // The tail is carried into the next loop pass, or to the next page when the page
            // fills.
            str = str.substring(0, sub);
          }
          // A form feed ends the page; the rest goes to the next page
          int ff_pos = str.indexOf(12);
          // Character 12 is a form feed: text after it is put ahead of any wrapped tail and starts
          // the next page.
          if (ff_pos != -1) {
            if (overflow != null)
              overflow = new StringBuffer(str.substring(ff_pos + 1)).append(overflow).toString();
            else
              overflow = str.substring(ff_pos + 1);
            str = str.substring(0, ff_pos);
          }
          g.drawString(str, x, y);
          y += lineHeight;
          if (ff_pos != -1)
            break;
        }
        // Leftover text becomes the next page's prefix, so EOF alone does not end the job while it
        // remains.
        nextPagePrefix = overflow;
      } catch (Exception e) {
        // Any read or drawing error ends the job at this page.
        return Printable.NO_SUCH_PAGE;
      }
      return Printable.PAGE_EXISTS;
    }
  }

  /**
	 * Print a simple text file to the printer specified.
	 */
  static void printFileDirect(String printerName, String printPrefix, String fileName, boolean deleteFile) {

    // Build up the raw byte printing objects
    DocFlavor byteArrayFlavor = new DocFlavor.BYTE_ARRAY("application/octet-stream");
    // Only services that accept raw octet-stream bytes are listed, so the data reaches the printer
    // unconverted.
    PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
    PrintService[] printServices =
        PrintServiceLookup.lookupPrintServices(byteArrayFlavor, aset);
    PrintService service = null;

    File sourceFile = new File(fileName);

    // If used default printer
    if (printerName.equals("")) {
      printerName = getDefaultPrinter();
    }

    // Find the printer
    if (printServices.length != 0) {
      // The first service whose name matches case-insensitively wins.
      for (int i = 0; i < printServices.length && service == null; i++) {
        if (printServices[i].getName().equalsIgnoreCase(printerName))
          service = printServices[i];
      }
    }

    // Print it
    if (service != null && sourceFile.canRead()) {
      try (FileInputStream fis = new FileInputStream(sourceFile)) {
        // Nothing is sent when both the file and the prefix are empty.
        if (fis.available() != 0 || printPrefix.length() != 0) {
          // The layout is prefix bytes first, then the file contents; each prefix char is stored
          // as its low 8 bits.
          byte[] printData = new byte[fis.available() + printPrefix.length()];
          if (printPrefix.length() != 0)
            for (int i = 0; i < printPrefix.length(); i++)
              printData[i] = (byte) printPrefix.charAt(i);
          fis.read(printData, printPrefix.length(), fis.available());
          DocPrintJob pjob = service.createPrintJob();
          SimpleDoc doc = new SimpleDoc(printData, byteArrayFlavor, null);
          pjob.print(doc, aset);
        }
      } catch (Exception e) {
        // The file is kept, as nothing was printed
        Log.println("Print failed: " + e.getMessage());
        return;
      }
    }

    // Also delete print file as it could be big
    if (deleteFile)
      new File(fileName).delete();

  }

  /**
	 * Return the default printer available to the user.
	 */
  static String getDefaultPrinter() {
    String printerName;
    PrintService defPrintService = PrintServiceLookup.lookupDefaultPrintService();

    if (defPrintService != null)
      printerName = defPrintService.getName();
    else
      printerName = "";
    return printerName;
  }

  /**
	 * Return a list of printers available to the user
	 */
  static String getPrinterList() {
    StringBuffer result = new StringBuffer(1024);
    PrintService[] printServices = PrinterJob.lookupPrintServices();
    for (int i = 0; i < printServices.length; i++) {
      // Names are separated by carriage returns with no trailing separator; with no printers the
      // result is empty.
      if (i > 0)
        result.append('\r');
      result.append(printServices[i].getName());
    }
    return result.toString();
  }

  static PrintService getPrintService(String requestedPrinter) {
    PrintService printService = null;
    PrintService[] printServices = PrinterJob.lookupPrintServices();
    for (int i = 0; i < printServices.length && printService == null; i++)
      if (printServices[i].getName().equalsIgnoreCase(requestedPrinter))
        printService = printServices[i];
    return printService;
  }

  /**
	 * Used to check that the printer requested is available.
	 */
  static boolean isValidPrinter(String printerName) {
    PrintService ps = getPrintService(printerName);
    if (ps != null)
      return true;
    return false;
  }

  /**
	 * Shows the printer setup dialog
	 */
  static boolean printerSetup(String printerName) {
    // This returns true only when an admin dialog was actually obtained and shown.
    boolean displayed = false;
    PrintService printService = getPrintService(printerName);
    if (printService != null) {

      ServiceUIFactory factory = printService.getServiceUIFactory();
      if (factory != null) {
        JDialog dlg = (JDialog) factory.getUI(ServiceUIFactory.ADMIN_UIROLE, "javax.swing.JDialog");
        if (dlg != null) {
          dlg.show();
          displayed = true;
        }
      }
    }
    return displayed;
  }

}
