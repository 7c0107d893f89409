/*
 * Prints a text file through the client to a PDF printer and finds the PDF it writes in the PDF
 * folder under the home directory. The file's text and orientation are then checked with the
 * pdftotext and pdfinfo tools. newestPdf() polls for the file, and run() collects a tool's output.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

public class PrintTest
{
	/**
	 * The text of the newest PDF that the PDF printer wrote after since, waited for.
	 */
	static File newestPdf(long since) throws Exception
	{
		File out = new File(System.getProperty("user.home"), "PDF");
		// Up to 300 tries 100 ms apart, about 30 seconds in all.
		for (int j = 0; j < 300; j++)
		{
			File[] pdfs = out.listFiles((d, n) -> n.endsWith(".pdf"));
			// listFiles gives null while the folder is missing, and the loop then just waits.
			for (int k = 0; pdfs != null && k < pdfs.length; k++)
				if (pdfs[k].lastModified() >= since && pdfs[k].length() > 0) return pdfs[k];
			Thread.sleep(100);
		}
		return null;
	}

	static String run(String... command) throws Exception
	{
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Errors are merged into the output, which is read fully before waitFor, so a full pipe
		// cannot stall the tool.
		String text = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return text;
	}

	@Test
	public void textFilePrintedToPdfPrinter() throws Exception
	{
		// The test is skipped, not failed, where no print service exists.
		Assume.assumeTrue("the PDF printer is up", javax.print.PrintServiceLookup.lookupPrintServices(null, null).length > 0);
		File text = new File(FilesTest.folder("test-print"), "report.txt");
		Files.write(text.toPath(), "First line of the report\nSecond line\n".getBytes());
		// Two seconds back, so a file stamped a little before this clock reading still counts.
		long start = System.currentTimeMillis() - 2000;
		try (StandIn s = StandIn.logOn("201 90", "340 \"pdf\" 91", "198 \"PDF\" \"Monospaced,10\" 1 \"" + text + "\""))
		{
			assertTrue(s.message("RP:90:").contains("PDF"));
			assertEquals("RP:91:1", s.message("RP:91:"));
			File pdf = newestPdf(start);
			assertTrue("no PDF printed", pdf != null);
			Thread.sleep(500);
			assertTrue(run("pdftotext", pdf.getPath(), "-").contains("Second line"));
			String info = run("pdfinfo", pdf.getPath());
			java.util.regex.Matcher size = java.util.regex.Pattern.compile("Page size:\\s+([\\d.]+) x ([\\d.]+)").matcher(info);
			assertTrue(info, size.find());
			// landscape: wider than high, whether the page or its rotation says so
			boolean rotated = info.matches("(?s).*Page rot:\\s+(90|270).*");
			// Passes when exactly one of the two holds: for example 842 x 595 with no rotation, or
			// 595 x 842 rotated by 90.
			assertTrue(info, (Double.parseDouble(size.group(1)) > Double.parseDouble(size.group(2))) != rotated);
			// Waits until the printed text file has been removed.
			StandIn.await(() -> !text.exists());
		}
	}
}
