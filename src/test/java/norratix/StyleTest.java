/*
 * Style sheet rules are checked as they reach controls. The first test writes a sheet file into a
 * web folder, runs a dialog script and reads the colours and fonts of the controls it creates. The
 * other two load sheet text straight into a WebStyleManager through load, assign a named style to
 * a control type number and read that style back.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.AppletHost;
import standin.ServerStandIn;
import welterio.WCButton;
import welterio.WCTextField;

public class StyleTest
{
	@Test
	public void sheetRulesApplyByMixedCaseNames() throws Exception
	{
		File web = FilesTest.folder("test-web");
		Files.write(new File(web, "styles.css").toPath(), (
			"MyDialog { background-color: #102030; }\n"
			+ "MyControl { color: #FF0000; background-color: #00FF00; font-family: Serif; font-size: 20pt; font-weight: bold; }\n"
			+ "EditType { color: #0000FF; }\n").getBytes());
		try (StandIn s = new StandIn())
		{
			s.server = new ServerStandIn(java.util.Arrays.asList(DialogTest.script("348 100 \"MyDialog\"",
				"347 2 \"EditType\"", "22 100 3 2 10 50 120 12 0x50810000 0 \"\" \"\"",
				"46 100 1 10 \"MyControl\"", "sleep 300", "16 100 99")), null, "java");
			s.server.start(55638);
			// The StyleSheet parameter names the file written above, and the web folder path is
			// passed as the first argument.
			s.host = AppletHost.open(new String[] {web.getPath(), "User=java", "Server=localhost", "AutoLogin=yes", "StyleSheet=styles.css"});
			WCButton button = StandIn.find(WCButton.class);
			// The foreground is polled because the style may be applied only after the button
			// first shows.
			StandIn.await(() -> Color.RED.equals(button.getForeground()));
			assertEquals(Color.GREEN, button.getBackground());
			assertEquals("Serif", button.getFont().getFamily());
			assertTrue(button.getFont().isBold());
			// The button's parent is the dialog panel, which gets the MyDialog background rule.
			assertEquals(new Color(0x102030), ((javax.swing.JComponent)button.getParent()).getBackground());
			// the control type's rule goes to an edit field made after it, not to the one before
			WCTextField[] edits = StandIn.all(button.getParent(), WCTextField.class).toArray(new WCTextField[0]);
			assertEquals(2, edits.length);
			// Exactly one of the two edit fields must be blue, and either order is accepted, so
			// the check does not depend on the order of fields in the list.
			assertTrue(!Color.BLUE.equals(edits[0].getForeground()) && Color.BLUE.equals(edits[1].getForeground())
				|| Color.BLUE.equals(edits[0].getForeground()) && !Color.BLUE.equals(edits[1].getForeground()));
		}
	}

	/**
	 * A style manager with the sheet loaded, as the applet loads its StyleSheet.
	 */
	static welterio.WebStyleManager load(String sheet) throws Exception
	{
		welterio.WebStyleManager manager = new welterio.WebStyleManager();
		manager.setDefaultFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		// The default font is set before loading, because the sheet's font rules are built from
		// it.
		manager.LoadStyles(new java.io.StringReader(sheet), null, null);
		return manager;
	}

	@Test
	public void fontFamilyListEndsAtTheBrace() throws Exception
	{
		// The family value has no closing semicolon and ends at "}", so this checks that the Red
		// rule after it is still read.
		welterio.WebStyleManager manager = load("Odd { font-family: NoSuchFamily }\nRed { color: #FF0000; }");
		manager.setControlStyle(1, "Red");
		assertEquals(Color.RED, manager.getControlStyle(1, null).getForeground());
	}

	@Test
	public void lastControlTypeStyleCanBeCleared() throws Exception
	{
		welterio.WebStyleManager manager = load("Blue { color: #0000FF; }");
		// The name is given in upper case while the rule is written "Blue", so the lookup is
		// expected to ignore case.
		manager.setControlStyle(1, "BLUE");
		manager.setControlStyle(26, "BLUE");
		assertEquals(Color.BLUE, manager.getControlStyle(26, null).getForeground());
		manager.setControlStyle(26, "none");
		welterio.WebStyle cleared = manager.getControlStyle(26, null);
		// After "none", either no style or a style that is not blue is accepted.
		assertTrue(cleared == null || !Color.BLUE.equals(cleared.getForeground()));
	}
}
