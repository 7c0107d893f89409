package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welterio.DialogDefinition;
import welterio.WCTextField;

public class DialogTest
{
	/**
	 * Lines every dialog script starts with; the later lines of each test refer to dialog 100 and
	 * to the button text "Press" set up here.
	 */
	static final String[] DIALOG = {
		"18 99 0 0 10 10",
		"18 100 20 20 200 80",
		"19 100 \"Demo\"",
		"22 100 1 1 10 10 60 14 0x50010000 0 \"\" \"Press\"",
		"22 100 2 2 10 30 120 12 0x50810000 0 \"\" \"\"",
		"52 100 1 0 0",
	};

	static String[] script(String... lines)
	{
		// DIALOG comes first and the test's lines after it, so script("a", "b") gives 8 entries
		// with "a" at index 6.
		String[] all = new String[DIALOG.length + lines.length];
		System.arraycopy(DIALOG, 0, all, 0, DIALOG.length);
		System.arraycopy(lines, 0, all, DIALOG.length, lines.length);
		return all;
	}

	@Test
	public void dialogShownSendsEventsAndEnds() throws Exception
	{
		try (StandIn s = StandIn.logOn(script("sleep 300", "15 100 99", "wait WE:", "270 100 3", "271 100 71", "56 100 0 5")))
		{
			// Reading WI: first holds the click back until that message has come in.
			s.message("WI:");
			StandIn.click("Press");
			// The number after WE: varies from run to run, so only its digits are matched, while
			// the fields after it must be exactly 100, 1 and 0.
			assertTrue(s.message("WE:").matches("WE:\\d+:100:1:0"));
			assertEquals("RP:71:3", s.message("RP:71:"));
			assertEquals("WC:5:100", s.message("WC:"));
		}
	}

	@Test
	public void closeBoxSendsCloseEvent() throws Exception
	{
		try (StandIn s = StandIn.logOn(script("sleep 300", "16 100 99")))
		{
			s.message("WS:100");
			// The dialog window is reached through the text field it holds, since the test keeps
			// no reference to the window.
			java.awt.Window dialog = SwingUtilities.getWindowAncestor(StandIn.find(WCTextField.class));
			// Posts a closing event on the event thread, as the window's close box does, rather
			// than disposing of the window.
			SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			assertTrue(s.message("WE:").endsWith(":100:2:0"));
		}
	}

	@Test
	public void resizeWithoutMoveChangesSize() throws Exception
	{
		try (StandIn s = StandIn.logOn(script("sleep 300", "16 100 99", "wait WS:",
			"47 100 2 2 80", "266 100 2 2 0 0 1 77 1 33 0", "47 100 2 4 81", "47 100 2 5 82", "47 100 2 2 83",
			"54 555 84")))
		{
			// a dialog that is not there has the default base units
			assertEquals("RP:84:4,8", s.message("RP:84:"));
			assertEquals("RP:81:77", s.message("RP:81:"));
			assertEquals("RP:82:33", s.message("RP:82:"));
			// Both replies are compared past their 6-character prefixes, "RP:80:" and "RP:83:", so
			// the size read before the changes must equal the size read after the last one.
			assertEquals(s.message("RP:80:").substring(6), s.message("RP:83:").substring(6));
		}
	}

	@Test
	public void messageBoxReturnsButtonPressed() throws Exception
	{
		try (StandIn s = StandIn.logOn("3 \"Save changes?\" \"Question\" 3 1 0 56"))
		{
			StandIn.optionPane("Question");
			StandIn.click("No");
			assertEquals("SM:56:7", s.message("SM:"));
		}
	}

	@Test
	public void fileChooserReturnsFile() throws Exception
	{
		try (StandIn s = StandIn.logOn("143 \"Open\" \"\" 0 \"Text|*.txt\" \"txt\" 57"))
		{
			JFileChooser chooser = StandIn.find(JFileChooser.class);
			// the filter keeps the dot of *.txt
			assertTrue(chooser.getFileFilter().accept(new File("notes.txt")));
			assertTrue(!chooser.getFileFilter().accept(new File("notxt")));
			File file = new File("pom.xml").getAbsoluteFile();
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
			assertEquals("SR:57:" + file.getPath(), s.message("SR:"));
		}
	}

	/**
	 * The reply to a command sent now, with the reply id given.
	 */
	static String ask(StandIn s, String command, int replyId) throws Exception
	{
		// The reply id goes last on the line, so ask(s, "277 100 0", 80) sends "277 100 0 80", and
		// a reply of "RP:80:5" yields "5".
		s.server.send(command + " " + replyId);
		return s.message("RP:" + replyId + ":").substring(("RP:" + replyId + ":").length());
	}

	@Test
	public void handlesStayInTheirBlock() throws Exception
	{
		// A second dialog, 101, with its own two controls, is defined before dialog 100 is shown,
		// so both dialogs exist when their handles are compared.
		String[] second = DialogTest.script("18 101 20 20 200 80", "22 101 1 1 10 10 60 14 0x50010000 0 \"\" \"Other\"",
			"22 101 2 2 10 30 120 12 0x50810000 0 \"\" \"\"", "sleep 300", "16 100 99");
		try (StandIn s = StandIn.logOn(second))
		{
			s.message("WS:100");
			int dialog = Integer.parseInt(ask(s, "277 100 0", 80));
			// The handle reported for control 2 lies 3 past the dialog's own handle; asking back
			// with that handle gives control id 2, and the handle one further gives 0.
			assertEquals(String.valueOf(dialog + 3), ask(s, "277 100 2", 81));
			assertEquals("2", ask(s, "278 100 " + (dialog + 3), 82));
			assertEquals("0", ask(s, "278 100 " + (dialog + 4), 83));
			// a dialog ended and shown again gets handles that no other dialog holds
			s.server.send("56 100 0 1");
			s.message("WC:");
			s.server.send("16 101 99");
			s.message("WS:101");
			String other = ask(s, "277 101 0", 84);
			s.server.send("16 100 99");
			// Waiting until WS:100 has arrived twice makes sure the second showing of dialog 100
			// is done before its handle is asked for.
			StandIn.await(() -> s.server.received.stream().filter(m -> m.equals("WS:100")).count() == 2);
			assertTrue(!other.equals(ask(s, "277 100 0", 85)));
		}
	}

	@Test
	public void fontPropertyTakesWhatItReports()
	{
		Font font = DialogDefinition.decodeFont("Dialog Input,14,23");
		// The name may contain a space; the numbers after the first comma set the size and style,
		// and here the style comes out both bold and italic.
		assertEquals("Dialog Input", font.getName());
		assertTrue(font.isBold() && font.isItalic());
		Font serif = new Font("Serif", Font.PLAIN, 12);
		// The string that getWintString makes from a font decodes back to the same font name.
		assertEquals(serif.getFontName(), DialogDefinition.decodeFont(DialogDefinition.getWintString(serif)).getFontName());
	}
}
