/*
 * Runs scripted dialog sessions built by DialogTest.script and started by StandIn.logOn. Each test
 * checks the controls' state and the session's messages: RP: replies, keyed by the number ending
 * the script line that asked, plus WE: and WS: messages. struct packs ints as script data, key
 * sends a key press on the event thread, and awaitMessage polls the text the server has received.
 * The tests cover edit, check box, list box, up-down, scroll bar, tab, list view, tree and text
 * area controls.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import welterio.WCCheckBox;
import welterio.WCListBox;
import welterio.WCListView;
import welterio.WCScrollBar;
import welterio.WCTabControl;
import welterio.WCTextArea;
import welterio.WCTextField;
import welterio.WCTree;
import welterio.WCUpDown;

public class ControlsTest
{
	/**
	 * A script value of data holding the little-endian ints, as the Win32 structs are.
	 */
	static String struct(int... ints)
	{
		// d" opens the data value, and each int becomes four \xNN escapes, low byte first. For
		// example, struct(6) gives d"\x06\x00\x00\x00", and -1 gives four \xff because of the &
		// 0xFF mask.
		StringBuilder sb = new StringBuilder("d\"");
		for (int v : ints)
			for (int k = 0; k < 4; k++) sb.append(String.format("\\x%02x", (v >> (8 * k)) & 0xFF));
		return sb.append('"').toString();
	}

	static void key(Component c, int code) throws Exception
	{
		// invokeAndWait has the event thread handle the press before the test goes on. The event
		// carries only a key code, no character.
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	static void awaitMessage(StandIn s, String part) throws Exception
	{
		// Matches anywhere in everything received so far, so an earlier message holding the same
		// text also satisfies it.
		StandIn.await(() -> s.server.received.toString().contains(part));
	}

	@Test
	public void editCheckBoxAndListBox() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 3 4 10 50 100 40 0x50010000 0 \"\" \"\"",
			"22 100 4 1 120 50 60 14 0x50010003 0 \"\" \"Check\"",
			"26 100 3 1 u0 \"alpha\\rbeta\\rgamma\"", "26 100 3 5 u0 \"BETA\"",
			"52 100 2 768 0", "52 100 3 1 0", "52 100 4 0 0",
			"26 100 2 12 u0 \"from server\"", "sleep 300", "16 100 99", "wait WS:",
			"27 100 3 6 u0 0 60", "27 100 2 0 u0 0 61", "wait WE:", "wait WE:", "wait WE:",
			"sleep 1000", "27 100 2 0 u0 0 62", "27 100 3 4 u0 0 63", "27 100 4 240 u0 0 64")))
		{
			// The script asked for BETA; the reply of beta shows the list box's match ignores
			// case.
			assertEquals("RP:60:beta", s.message("RP:60:"));
			assertEquals("RP:61:from server", s.message("RP:61:"));
			WCTextField edit = StandIn.find(WCTextField.class);
			WCListBox list = StandIn.find(WCListBox.class);
			// A change made on the event thread, as a user's would be, must be reported to the
			// server.
			SwingUtilities.invokeAndWait(() -> edit.setText("typed"));
			awaitMessage(s, ":100:2:768");
			SwingUtilities.invokeAndWait(() -> StandIn.first(list, JList.class).setSelectedIndex(2));
			awaitMessage(s, ":100:3:1");
			StandIn.click("Check");
			assertEquals("RP:62:typed", s.message("RP:62:"));
			// Index 2 reads back as 3, because the list box's selection answer is 1-based.
			assertEquals("RP:63:3", s.message("RP:63:"));
			assertEquals("RP:64:1", s.message("RP:64:"));
		}
	}

	@Test
	public void clicksAndLimitReportedAfterOtherEvents() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 4 1 120 50 60 14 0x50010003 0 \"\" \"Check\"",
			"22 100 11 7 120 70 60 14 0x50010000 0 \"\" \"Radio\"",
			"52 100 4 256 0", "52 100 4 0 0", "52 100 11 256 0", "52 100 11 0 0",
			"52 100 2 0x600 0", "52 100 2 1281 0", "26 100 2 197 u0 \"3\"", "sleep 300", "16 100 99")))
		{
			// The clicks below happen only once WS:100 has arrived.
			s.message("WS:100");
			StandIn.click("Check");
			awaitMessage(s, ":100:4:0");
			StandIn.click("Radio");
			awaitMessage(s, ":100:11:0");
			WCTextField edit = StandIn.find(WCTextField.class);
			// Text of three characters must bring the :100:2:1281 report that the script asked
			// for.
			SwingUtilities.invokeAndWait(() -> edit.setText("abc"));
			awaitMessage(s, ":100:2:1281");
		}
	}

	@Test
	public void upDownArrowsMoveThePosition() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 12 0xF 120 50 12 24 0x50010000 0 \"\" \"\"", "sleep 300", "16 100 99")))
		{
			s.message("WS:100");
			WCUpDown upDown = StandIn.find(WCUpDown.class);
			BasicArrowButton up = StandIn.first(upDown, BasicArrowButton.class);
			// One click on the up arrow; the server then asks for the position and must get 1.
			SwingUtilities.invokeAndWait(() -> up.doClick());
			s.server.send("27 100 12 1128 u0 0 70");
			assertEquals("RP:70:1", s.message("RP:70:"));
		}
	}

	@Test
	public void scrollBarStopsAtTheRangeSet() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 9 5 10 50 100 10 0x50000000 0 \"\" \"\"", "25 100 9 230 u0 50", "25 100 9 224 u20 0",
			"52 100 9 277 0", "16 100 99", "wait WE:", "29 100 9 227 0 0 71", "27 100 9 225 u0 0 72")))
		{
			WCScrollBar bar = StandIn.find(WCScrollBar.class);
			// the user scrolls as far as the bar goes
			SwingUtilities.invokeAndWait(() -> bar.setValue(bar.getValue() + 100));
			assertEquals("RP:71:0:0:50", s.message("RP:71:"));
			assertEquals("RP:72:50", s.message("RP:72:"));
		}
	}

	@Test
	public void tabControlReportsKeyDown() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 6 0x14 10 50 150 60 0x50010000 0 \"\" \"\"", "26 100 6 38 u0 \"One,Two\"",
			"52 100 6 -550 1", "52 100 6 -551 0", "sleep 300", "16 100 99")))
		{
			WCTabControl tabs = StandIn.find(WCTabControl.class);
			// The comma-separated "One,Two" text made two tabs.
			assertEquals(2, tabs.getTabCount());
			key(tabs, KeyEvent.VK_A);
			// The key press must be reported with its key code, 65 for VK_A.
			assertTrue(s.message("WE:").endsWith(":100:6:-550:65"));
			// a tab that is not there is not deleted, and the user's tab change is still reported
			s.server.send("32 100 6 4872 \"\" \"\" 1 \"5\" \"\" 93");
			assertEquals("RP:93:0", s.message("RP:93:"));
			SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
			awaitMessage(s, ":100:6:-551");
		}
	}

	@Test
	public void listViewColumnsItemsAndSelection() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 7 0x13 10 50 200 80 0x50010001 0 \"\" \"\"",
			"34 100 7 4193 u0 " + struct(6, 0, 80, 0, 9, 0) + " 0 \"Name\" 70",
			"34 100 7 4193 u1 " + struct(6, 0, 80, 0, 9, 1) + " 0 \"Size\" 69",
			"34 100 7 4173 u0 " + struct(1, 0, 0, 0, 0, 0, 0, 0, 0) + " 0 \"first\" 71",
			"34 100 7 4173 u0 " + struct(1, 1, 0, 0, 0, 0, 0, 0, 0) + " 0 \"second\" 72",
			"34 100 7 4173 u0 " + struct(1, 2, 0, 0, 0, 0, 0, 0, 0) + " 0 \"third\" 73",
			"34 100 7 4173 u0 " + struct(1, 3, 0, 0, 0, 0, 0, 0, 0) + " 0 \"4\" 0",
			"34 100 7 4173 u0 " + struct(1, 4, 0, 0, 0, 0, 0, 0, 0) + " 0 \"5\" 0",
			"34 100 7 4173 u0 " + struct(1, 5, 0, 0, 0, 0, 0, 0, 0) + " 0 \"6\" 0",
			"34 100 7 4173 u0 " + struct(1, 6, 0, 0, 0, 0, 0, 0, 0) + " 0 \"7\" 0",
			"34 100 7 4212 u1 " + struct(1, 0, 0, 0, 0, 0, 0, 0, 0) + " 0 \"renamed\" 74",
			"34 100 7 4139 u2 " + struct(8, 2, 0, 2, 2, 0, 0, 0, 0) + " 0 \"\" 76",
			"sleep 300", "16 100 99", "wait WS:", "sleep 500",
			"32 100 7 4108 \"\" \"\" 2 \"2\" \"-1\" \"\" 78",
			"32 100 7 4108 \"\" \"\" 2 \"2\" \"0\" \"\" 79",
			"32 100 7 4108 \"\" \"\" 2 \"2\" \"2\" \"\" 80",
			"32 100 7 4108 \"\" \"\" 2 \"0x502\" \"2\" \"\" 81",
			"31 100 7 4126 \"\" \"\" 2 \"0\" \"123\"", "sleep 300", "32 100 7 4125 \"\" \"\" 1 \"0\" \"\" 77")))
		{
			JTable table = StandIn.first(StandIn.find(WCListView.class), JTable.class);
			// the user adds the first row to the selection the server made; the test's own setting
			// keeps the width set from being spread out again by layout
			SwingUtilities.invokeAndWait(() -> {
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				table.addRowSelectionInterval(0, 0);
			});
			assertEquals("RP:77:123", s.message("RP:77:"));
			// The two column inserts gave two columns.
			assertEquals(2, table.getColumnCount());
			assertEquals("RP:78:0", s.message("RP:78:"));
			assertEquals("RP:79:2", s.message("RP:79:"));
			assertEquals("RP:80:-1", s.message("RP:80:"));
			assertEquals("RP:81:0", s.message("RP:81:"));
			WCListView view = StandIn.find(WCListView.class);
			// Row 1, the second item added, must hold the text sent by the later rename.
			assertEquals("renamed", StandIn.first(view, JTable.class).getValueAt(1, 0).toString());
			// the user can't edit an item in place
			assertFalse(table.isCellEditable(1, 0));
			// a style without type bits keeps the report view; column info replaces the columns
			s.server.send("269 100 7 u0 u4 u0");
			s.server.send("26 100 7 37 u0 \"Name,70L,Size,60L\"");
			s.server.send("32 100 7 4136 \"\" \"\" 0 \"\" 82");
			// substring(6) drops "RP:82:", leaving the count.
			int visible = Integer.parseInt(s.message("RP:82:").substring(6));
			// The answer must be how many whole rows fit the viewport's height, which is fewer
			// than the seven items added.
			assertEquals(view.getViewport().getHeight() / table.getRowHeight(), visible);
			assertTrue(visible < 7);
			// The table must still be the viewport's view, so the report view was kept.
			assertTrue(view.getViewport().getView() == table);
			assertEquals(2, table.getColumnCount());
		}
	}

	@Test
	public void listViewInListModeSendsKeysAndFocus() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 7 0x13 10 50 200 80 0x50010000 0 \"\" \"\"",
			"34 100 7 4173 u0 " + struct(1, 0, 0, 0, 0, 0, 0, 0, 0) + " 0 \"first\" 0",
			"34 100 7 4173 u0 " + struct(1, 1, 0, 0, 0, 0, 0, 0, 0) + " 0 \"second\" 0",
			"34 100 7 4173 u0 " + struct(1, 2, 0, 0, 0, 0, 0, 0, 0) + " 0 \"third\" 0",
			"52 100 7 -155 1", "52 100 7 -4 0", "sleep 300", "16 100 99")))
		{
			JList list = StandIn.first(StandIn.find(WCListView.class), JList.class);
			key(list, KeyEvent.VK_ENTER);
			// Enter must be reported as 10, the value of VK_ENTER.
			awaitMessage(s, ":100:7:-155:10");
			awaitMessage(s, ":100:7:-4");
			// an item's position is the top of its cell: x 0, then y, little-endian, NULs as @z
			s.server.send("36 100 7 4112 u2 " + struct(0, 0) + " 0 \"\" 0 83");
			int y = StandIn.await(() -> list.indexToLocation(2).y);
			// The third cell's top must fall in this band, which depends on the row height.
			assertTrue(y > 27 && y < 58);
			// Four @z stand for x 0, then y's low byte as a char, then three @z for its high
			// bytes, which are zero because y is below 58.
			assertEquals("RP:83:1:@z@z@z@z" + (char)y + "@z@z@z", s.message("RP:83:"));
		}
	}

	@Test
	public void treeRootIsFirstTopLevelItem() throws Exception
	{
		// The same item data goes with each insert; only the label and the reply number differ.
		String item = " " + struct(-0x10000, -0xFFFE, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0) + " 0 ";
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 5 0x10 10 50 150 80 0x50010000 0 \"\" \"\"",
			"34 100 5 4402 u0" + item + "\"top\" 90", "34 100 5 4402 u0" + item + "\"next\" 91",
			"32 100 5 4362 \"\" \"\" 2 \"0\" \"0\" \"\" 92")))
		{
			// The first insert's reply, without "RP:90:", must be non-zero and must match the
			// answer to the later query.
			String top = s.message("RP:90:").substring(6);
			assertTrue(!top.equals("0"));
			assertEquals("RP:92:" + top, s.message("RP:92:"));
		}
	}

	@Test
	public void textAreaLinesWithoutTheirNewline() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 8 2 10 50 100 40 0x50010004 0 \"\" \"\"", "26 100 8 12 u0 \"ab\\r\\n\\r\\ncd\"",
			"sleep 300", "16 100 99", "wait WS:", "27 100 8 48 u0 0 95", "27 100 8 48 u1 0 96",
			"32 100 8 193 \"\" \"\" 1 \"0\" \"\" 97", "32 100 8 193 \"\" \"\" 1 \"4\" \"\" 98")))
		{
			// The first text line reads ab without its \r\n, and the empty line between the two
			// newlines reads empty.
			assertEquals("RP:95:ab", s.message("RP:95:"));
			assertEquals("RP:96:", s.message("RP:96:"));
			assertEquals("RP:97:2", s.message("RP:97:"));
			assertEquals("RP:98:0", s.message("RP:98:"));
		}
	}

	@Test
	public void treeLabelEditedInPlace() throws Exception
	{
		String item = " " + struct(-0x10000, -0xFFFE, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0) + " 0 ";
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 5 0x10 10 50 150 80 0x50010008 0 \"\" \"\"",
			"34 100 5 4402 u0" + item + "\"top\" 90", "sleep 300", "16 100 99")))
		{
			s.message("WS:100");
			JTree tree = StandIn.first(StandIn.find(WCTree.class), JTree.class);
			// Polls until row 0 has a path, since the item arrives through the session.
			TreePath path = StandIn.await(() -> tree.getPathForRow(0));
			SwingUtilities.invokeAndWait(() -> tree.startEditingAtPath(path));
			JTextField editor = StandIn.await(() -> StandIn.first(tree, JTextField.class));
			SwingUtilities.invokeAndWait(() -> {
				editor.setText("edited");
				tree.stopEditing();
			});
			// The node's user object must keep its own type rather than become the typed String;
			// only its text changes.
			Object item0 = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
			assertFalse(item0 instanceof String);
			assertEquals("edited", item0.toString());
		}
	}

	@Test
	public void textAreaScrollsToTop() throws Exception
	{
		StringBuilder lines = new StringBuilder();
		// Sixty lines give the area room to scroll. "\\r\\n" writes escapes into the script text,
		// not real line breaks.
		for (int j = 0; j < 60; j++) lines.append("line ").append(j).append("\\r\\n");
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 8 2 10 50 100 40 0x50010004 0 \"\" \"\"", "26 100 8 12 u0 \"" + lines + "\"",
			"sleep 300", "16 100 99", "wait WS:", "sleep 300", "32 100 8 181 \"\" \"\" 1 \"7\" \"\" 95",
			"sleep 300", "32 100 8 181 \"\" \"\" 1 \"6\" \"\" 96")))
		{
			WCTextArea area = StandIn.find(WCTextArea.class);
			s.message("RP:95:");
			// After RP:95 the bar must sit below the top; after RP:96 it must return to 0.
			int bottom = StandIn.await(() -> area.getVerticalScrollBar().getValue());
			assertTrue(bottom > 0);
			s.message("RP:96:");
			StandIn.await(() -> area.getVerticalScrollBar().getValue() == 0);
		}
	}
}
