/*
 * Drives a sorted, editable combo box through a scripted session. Items added out of order must
 * come back in order, a user selection must be reported as an event, and the text, item list,
 * 1-based selection and typed text must be read back.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

import welterio.WCComboBox;

public class ComboBoxTest
{
	@Test
	public void itemsSelectionAndTypedText() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			// CBS_DROPDOWN | CBS_SORT: typed into, kept sorted
			"22 100 3 6 10 50 100 60 0x50010102 0 \"\" \"\"",
			"26 100 3 323 u0 \"pear\"", "26 100 3 323 u0 \"apple\"", "26 100 3 323 u0 \"fig\"",
			"52 100 3 1 0", "sleep 300", "16 100 99", "wait WE:",
			"27 100 3 6 u0 0 61", "27 100 3 2 u0 0 62", "27 100 3 4 u0 0 63", "sleep 2000", "27 100 3 0 u0 0 64")))
		{
			WCComboBox combo = StandIn.find(WCComboBox.class);
			// apple comes first although it was added second, because the box keeps its items
			// sorted.
			assertEquals("apple", combo.getItemAt(0));
			SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(1));
			assertTrue(s.message("WE:").matches("WE:\\d+:100:3:1"));
			assertEquals("RP:61:fig", s.message("RP:61:"));
			assertEquals("RP:62:apple\rfig\rpear", s.message("RP:62:"));
			// Index 1 is fig, which the box reports 1-based as 2.
			assertEquals("RP:63:2", s.message("RP:63:"));
			// After typing, the text read must be the editor's, not the selected item's.
			SwingUtilities.invokeAndWait(() -> combo.getEditor().setItem("kiwi"));
			assertEquals("RP:64:kiwi", s.message("RP:64:"));
		}
	}
}
