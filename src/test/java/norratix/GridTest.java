package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welterio.WCGrid;

public class GridTest
{
	/**
	 * The control line for the grid, id 7 in dialog 100; the quoted class string is passed as it
	 * stands.
	 */
	static final String GRID = "22 100 7 13 10 50 280 150 0x50010000 0 \"{29F538C7-43EA-11D1-AB39-0020AF71E433}\" \"\"";

	@Test
	public void dataSortEditAndPushButton() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(GRID, "75 1 100 7",
			"81 1 \"Columns\" \"3\"", "81 1 \"Data\" \"b\\t10\\ra\\t9\\rc\\t100\"",
			"52 100 7 5 0", "sleep 300", "16 100 99", "wait WS:",
			"80 1 \"Rows\" 61", "86 1 0 85 1 \"2N\" 62", "86 1 0 41 3 \"PushButton\" \"3\" \"1\" 60",
			"wait WE:", "80 1 \"Data\" 63")))
		{
			// Rows counts the three return-separated rows.
			assertEquals("RP:61:3", s.message("RP:61:"));
			// The sort by column 2 replies 0 with empty text.
			assertEquals("RP:62:0:", s.message("RP:62:"));
			// Waits for the push-button reply before editing, so the cell type is already set.
			s.message("RP:60:");
			WCGrid grid = StandIn.find(WCGrid.class);
			// Swing components are touched only on the event thread, and invokeAndWait lets the
			// test wait for the edits.
			SwingUtilities.invokeAndWait(() -> {
				// After the numeric sort the rows are a 9, b 10, c 100, so row 1 is b; sorted as
				// text the values would run 10, 100, 9.
				grid.getTable().editCellAt(1, 2);
				((JTextField)grid.getTable().getEditorComponent()).setText("42");
				grid.getTable().getCellEditor().stopCellEditing();
				// Starting an edit on the push-button cell in row 0, column 3 counts as pressing
				// it, and the event reports 1 and 3.
				grid.getTable().editCellAt(0, 3);
			});
			assertTrue(s.message("WE:").endsWith(":100:7:5:1:3"));
			String data = s.message("RP:63:");
			// b's value is now 42, and the row order from the sort still holds.
			assertTrue(data, data.startsWith("RP:63:a\t9\t") && data.contains("\rb\t42\t") && data.contains("\rc\t100"));
		}
	}

	@Test
	public void sortRowsByTextAndNumberKeys() throws Exception
	{
		WCGrid grid = new WCGrid(null, 1, true);
		grid.setProperty(grid.getPropertyId("Data"), "x\t10\ry\t9\rx\t2");
		// With the keys 1C and 2ND the x rows come before y, and among the x rows 10 comes before
		// 2.
		assertEquals(0, grid.invoke(85, new String[] {"1C,2ND", ""}));
		assertEquals("x\t10\rx\t2\ry\t9", grid.getProperty(grid.getPropertyId("Data")));
	}

	@Test
	public void colWidthsApplyToEveryColumnGiven() throws Exception
	{
		WCGrid grid = new WCGrid(null, 1, true);
		grid.setProperty(grid.getPropertyId("ColWidths"), "40,50");
		// Column 2 takes the second width given.
		assertEquals(50, grid.getColumn(2).getPreferredWidth());
		grid.setProperty(grid.getPropertyId("Columns"), "4");
		grid.setProperty(grid.getPropertyId("ColWidths"), "33");
		// After growing to 4 columns, the single width given reaches column 4.
		assertEquals(33, grid.getColumn(4).getPreferredWidth());
	}

	@Test
	public void controlTypeKeepsPlainText() throws Exception
	{
		WCGrid grid = new WCGrid(null, 1, true);
		grid.setProperty(grid.getPropertyId("Data"), "keep");
		grid.invoke(41, new String[] {"PushButton", "1", "1", ""});
		// Setting a push-button type on cell 1,1 leaves the text that was there.
		assertEquals("keep", grid.getValueAt(0, 1).toString());
	}
}
