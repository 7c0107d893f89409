/*
 * Checks menus built from command lines: the main menu, a popup copy with its open and end
 * notices, and a command bar docked with the menu bar. It then tests DockBarLayout alone with
 * fixed-size panels. MENUS sets up menus 1 and 2 with Open and Exit under File, and concat() joins
 * it with each test's own lines. pick() and StandIn.click act as a user would, and plain() reads
 * the screen to see what a dock still draws.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welterio.DockBarLayout;

public class MenuTest
{
	/**
	 * The texts shown lose the &, as the clicks on "File", "Open" and "Exit" show.
	 */
	static final String[] MENUS = {"123 1", "123 2", "125 2 101 -1 \"&Open\"", "126 2 -1", "125 2 102 -1 \"E&xit\"",
		"124 1 2 -1 \"&File\""};

	@Test
	public void mainMenuItemPickedOnceChecked() throws Exception
	{
		try (StandIn s = StandIn.logOn(concat(new String[] {"4 0"}, MENUS, new String[] {"130 2 0 1", "133 1"})))
		{
			StandIn.click("File");
			pick("Open");
			// Picking Open sends its id, 101.
			assertEquals("MC:101", s.message("MC:"));
			StandIn.click("File");
			StandIn.click("Exit");
			s.message("MC:102");
			// Counted after MC:102 has arrived, so the one pick of Open must have been reported
			// once.
			assertEquals(1, s.server.received.stream().filter(m -> m.equals("MC:101")).count());
		}
	}

	@Test
	public void popupMenuWithOpenAndCloseNotices() throws Exception
	{
		try (StandIn s = StandIn.logOn(concat(new String[] {"4 0"}, MENUS, new String[] {"123 3",
			"125 3 103 -1 \"Deep\"", "124 2 3 -1 \"More\"", "130 2 2 1",
			"286 2 1", "287 2 1", "132 2 5 5 0 0 40", "wait SC:40", "286 2 0", "287 2 0", "132 2 5 5 0 0 41"})))
		{
			assertTrue(s.message("MO:").endsWith(":2"));
			// the copy keeps the submenu's title and the check
			assertEquals("More", StandIn.find(JMenu.class).getText());
			assertTrue(StandIn.find(JCheckBoxMenuItem.class).isSelected());
			pick("Exit");
			assertEquals("MC:102", s.message("MC:"));
			assertEquals("ME:2", s.message("ME:"));
			assertEquals("SC:40", s.message("SC:40"));
			pick("Open");
			assertEquals("SC:41", s.message("SC:41"));
			// after 286/287 off, the second popup sends neither notice
			assertEquals(2, s.server.received.stream().filter(m -> m.startsWith("MO:") || m.startsWith("ME:")).count());
		}
	}

	@Test
	public void commandBarDocksAndReportsPlace() throws Exception
	{
		try (StandIn s = StandIn.logOn(concat(new String[] {"4 0"}, MENUS, new String[] {"133 1", "12", "11 1 600 0",
			"18 200 0 0 120 16", "22 200 1 1 2 2 40 12 0x50010000 0 \"\" \"Go\"",
			"18 201 0 0 120 16", "22 201 1 1 2 2 40 12 0x50010000 0 \"\" \"Gone\"",
			"52 200 1 0 0", "13 200 1 0 0", "13 201 1 300 0", "wait WE:", "292 200 45", "12", "wait WE:", "14 201"})))
		{
			// If the first message does not match, a second message must start with ":1:" and
			// match; the || reads it only in that case.
			assertTrue(s.message(":").matches(":\\d+:200") || s.message(":1:").matches(":\\d+:200"));
			javax.swing.JButton gone = StandIn.await(() -> StandIn.all(s.host.frame, javax.swing.JButton.class).stream()
				.filter(b -> "Gone".equals(b.getText())).findFirst().orElse(null));
			Container parent = gone.getParent();
			while (!(parent.getLayout() instanceof DockBarLayout)) parent = parent.getParent();
			Container dock = parent;
			// the menu bar, moved to the bottom dock, shares it with both bars
			JMenu file = StandIn.await(() -> StandIn.all(dock, JMenu.class).stream().findFirst().orElse(null));
			// Both areas are converted to dock coordinates, because plain() adds them to the
			// dock's position on screen.
			Rectangle goneArea = SwingUtilities.convertRectangle(gone.getParent(), gone.getBounds(), dock);
			Rectangle menuArea = SwingUtilities.convertRectangle(file.getParent(), file.getBounds(), dock);
			StandIn.click("Go");
			assertTrue(s.message("WE:").endsWith(":200:1:0"));
			assertTrue(s.message(":45:").startsWith(":45:1:"));
			// the hidden menu bar, then the hidden bar, is no longer drawn, though their dock keeps its
			// height for the others
			StandIn.await(() -> plain(dock, menuArea));
			StandIn.click("Go");
			StandIn.await(() -> plain(dock, goneArea));
		}
	}

	@Test
	public void movingOneBandLeavesTheOthersWhereTheyFit()
	{
		DockBarLayout layout = new DockBarLayout();
		JPanel bar = new JPanel(layout);
		JPanel a = band(), b = band(), c = band();
		bar.add(a, "20,0");
		bar.add(b, "100,0");
		bar.add(c, "200,0");
		// a, b and c are 50 wide at 20, 100 and 200; c moved to 140 would overlap b (100 to 150),
		// so b goes to 90 and ends where c starts, while a, ending at 70, stays.
		layout.moveLayoutComponent(c, 140, 0);
		layout.layoutContainer(bar);
		assertEquals(20, a.getX());
		assertEquals(90, b.getX());
		assertEquals(140, c.getX());
	}

	@Test
	public void bandsWrapIntoRowsTheyShare()
	{
		DockBarLayout layout = new DockBarLayout();
		JPanel bar = new JPanel(layout);
		JPanel[] bands = {band(), band(), band(), band(), band()};
		for (JPanel b : bands) bar.add(b, "");
		// At 130 wide a row takes two 50-wide bands (100) but not three (150), so five bands fill
		// rows at y 0, 20 and 40.
		bar.setSize(130, 100);
		layout.layoutContainer(bar);
		assertEquals(new Point(50, 0), bands[1].getLocation());
		assertEquals(new Point(0, 20), bands[2].getLocation());
		assertEquals(new Point(50, 20), bands[3].getLocation());
		assertEquals(new Point(0, 40), bands[4].getLocation());
	}

	/**
	 * Whether the screen shows nothing but the dock's background over that area of it.
	 */
	static boolean plain(Container dock, Rectangle area) throws Exception
	{
		// The dock must be on screen, since Robot reads the pixels actually displayed.
		Point at = dock.getLocationOnScreen();
		BufferedImage shot = new Robot().createScreenCapture(new Rectangle(at.x + area.x, at.y + area.y, area.width, area.height));
		for (int x = 0; x < area.width; x++)
			for (int y = 0; y < area.height; y++)
				if (shot.getRGB(x, y) != dock.getBackground().getRGB()) return false;
		return true;
	}

	/**
	 * Picks the menu item as a mouse click does: its action, then the menu closes.
	 */
	static void pick(String text) throws Exception
	{
		StandIn.click(text);
		// Clearing the selected path closes the open menus, as a real click on an item does;
		// invokeLater queues it behind the click's own event work.
		javax.swing.SwingUtilities.invokeLater(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());
	}

	static JPanel band()
	{
		JPanel p = new JPanel();
		// The 50 by 20 size that the layout tests count with.
		p.setPreferredSize(new Dimension(50, 20));
		return p;
	}

	static String[] concat(String[]... parts)
	{
		// Keeps the parts, and their lines, in the order given.
		return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new);
	}
}
