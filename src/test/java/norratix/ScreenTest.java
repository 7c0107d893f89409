/*
 * Screen display behaviour is checked against a scripted server (ServerStandIn) and the applet in
 * its host. Most tests log on with a script, then wait for the status text that the script sets
 * near its end. They then read screen memory through reflection, paint the display into an
 * offscreen image and look at pixels, dispatch keys on the event thread, or check which messages
 * the server received. The last test swaps System.out for a buffer and restores it in a finally
 * block.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welterio.ScreenMemory;

public class ScreenTest
{
	/**
	 * getChar is looked up with getDeclaredMethod and made accessible before invoke, so it can be
	 * called even if it is not public; the boxed Character it returns is unboxed for the caller.
	 */
	static char charAt(ScreenMemory memory, int x, int y) throws Exception
	{
		Method getChar = ScreenMemory.class.getDeclaredMethod("getChar", int.class, int.class);
		getChar.setAccessible(true);
		return (Character)getChar.invoke(memory, x, y);
	}

	/**
	 * Both events are dispatched inside invokeAndWait, so the component has handled them before
	 * this returns and later assertions see their effect.
	 */
	static void type(Component c, int code, char ch) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch));
			// Keys without a character, such as F2 passed with CHAR_UNDEFINED, get only the
			// KEY_PRESSED event; printable keys also get the KEY_TYPED event that carries the
			// character.
			if (ch != KeyEvent.CHAR_UNDEFINED)
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
		});
	}

	@Test
	public void fontBitsChangeTheAppearance()
	{
		// a run of screen cells is drawn in one font, so a font change ends it
		assertTrue(welterio.ScreenAttribute.appearanceChanged(0x100, 0));
	}

	@Test
	public void colouredTextAndResize() throws Exception
	{
		try (StandIn s = StandIn.logOn("4 0", "134 85 5 d\"\\x04\\x1eHello\"", "94 90 1", "8 \"text\"", "wait KC:", "96 132 24 1", "8 \"wide\""))
		{
			// The status text "text" is polled because the script's lines arrive asynchronously;
			// memory is read only once it shows.
			StandIn.await(() -> "text".equals(s.host.status.getText()));
			ScreenMemory memory = s.host.applet.screenDisplay.getScreenMemory();
			// "Hello" starts at column 5 of row 1, so its five letters fill columns 5 to 9, and
			// 'o' is at 9.
			assertEquals('H', charAt(memory, 5, 1));
			assertEquals('o', charAt(memory, 9, 1));
			// drawn yellow on blue, as the colour byte 0x1e gave
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
			// Painting into an 800x600 image on the event thread makes the colour check
			// independent of what is really on screen.
			SwingUtilities.invokeAndWait(() -> s.host.applet.screenDisplay.paint(image.getGraphics()));
			boolean yellow = false, blue = false;
			// Only the top 100 pixel rows are scanned, which is where row 1 is drawn. The colour
			// thresholds accept any strongly yellow pixel and any strongly blue one.
			for (int x = 0; x < 800; x++)
				for (int y = 0; y < 100; y++)
				{
					java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
					yellow |= c.getRed() > 200 && c.getGreen() > 200 && c.getBlue() < 100;
					blue |= c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() > 100;
				}
			assertTrue(yellow && blue);
			// The script holds at "wait KC:" until the client sends a KC: message, and typing a
			// key produces one; only then does the resize to 132 columns follow.
			type(s.host.applet.screenDisplay, KeyEvent.VK_A, 'a');
			StandIn.await(() -> "wide".equals(s.host.status.getText()));
			assertEquals(132, memory.getWidth());
			// the font now fits 132 columns into the display's width
			StandIn.await(() -> {
				welterio.ScreenDisplay d = s.host.applet.screenDisplay;
				// The width of 'W' stands for one cell. With a 1056-pixel display, for example,
				// each cell may be at most 8 pixels wide (8 * 132 = 1056). The check is polled
				// because the font is refitted after the resize.
				return d.getFontMetrics(d.getFont()).charWidth('W') * 132 <= d.getWidth();
			});
		}
	}

	@Test
	public void scrolledDownAndDrawnInItsCells() throws Exception
	{
		try (StandIn s = StandIn.logOn("4 0", "96 90 20 1", "134 1710 4 d\"\\x04\\x07END*\"",
			"134 90 90 d\"\\x04\\x0e" + " ".repeat(89) + "#\"", "136 -1", "8 \"scrolled\""))
		{
			StandIn.await(() -> "scrolled".equals(s.host.status.getText()));
			ScreenMemory memory = s.host.applet.screenDisplay.getScreenMemory();
			// the old last line does not come back on top
			assertEquals(' ', charAt(memory, 0, 0));
			assertEquals('#', charAt(memory, 89, 2));
			// the # of the last column, at the end of a run, is drawn in the last cell
			welterio.ScreenDisplay d = s.host.applet.screenDisplay;
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(d.getWidth(), d.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
			SwingUtilities.invokeAndWait(() -> d.paint(image.getGraphics()));
			// The cell width is taken as the width of 'W', the same measure the resize test uses.
			int cell = d.getFontMetrics(d.getFont()).charWidth('W');
			int right = 0;
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
				{
					java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
					// This keeps the rightmost x of any pixel with strong red and little blue,
					// which is the right edge of the last coloured text drawn.
					if (c.getRed() > 200 && c.getBlue() < 100) right = x;
				}
			// Column 89 is the 90th cell. With 8-pixel cells, for example, that edge must lie
			// between x = 712 and x = 719.
			assertTrue(right + " of " + cell, right >= 89 * cell && right < 90 * cell);
		}
	}

	@Test
	public void hidingTheSessionTakesItsScreenAway() throws Exception
	{
		try (StandIn s = StandIn.logOn("4 0", "8 \"shown\"", "wait KC:", "4 1", "8 \"hidden\""))
		{
			StandIn.await(() -> "shown".equals(s.host.status.getText()));
			Component applet = s.host.applet;
			// Robot reads the real screen at point (400, 300) of the applet, so this checks what
			// the user sees, not just the component state.
			StandIn.await(() -> java.awt.Color.BLACK.equals(StandIn.screenColour(applet, 400, 300)));
			// The key releases the script's "wait KC:", after which the script sends the lines
			// that hide the session.
			type(s.host.applet.screenDisplay, KeyEvent.VK_A, 'a');
			StandIn.await(() -> "hidden".equals(s.host.status.getText()));
			StandIn.await(() -> !java.awt.Color.BLACK.equals(StandIn.screenColour(applet, 400, 300)));
		}
	}

	@Test
	public void typedAndDefinedKeysAndLock() throws Exception
	{
		try (StandIn s = StandIn.logOn("4 0", "288 369 1", "8 \"keys\"", "wait KC:97", "290 1", "8 \"locked\""))
		{
			StandIn.await(() -> "keys".equals(s.host.status.getText()));
			Component display = s.host.applet.screenDisplay;
			// Tab goes to the server, not to the focus manager
			type(display, KeyEvent.VK_TAB, '\t');
			// Tab arrives as KC:9, its character code, which shows the display consumed it instead
			// of moving focus.
			assertEquals("KC:9", s.message("KC:"));
			type(display, KeyEvent.VK_A, 'a');
			// 'a' is sent as KC:97. Waiting for it also lets the script pass "wait KC:97" and go
			// on to the lock.
			s.message("KC:97");
			StandIn.await(() -> "locked".equals(s.host.status.getText()));
			type(display, KeyEvent.VK_B, 'b');
			type(display, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED);
			// While locked, F2 (key code 113) still reaches the server as a key press, whereas the
			// typed 'b' (code 98) must not be sent.
			assertEquals("KP:113:1", s.message("KP:"));
			assertFalse(s.server.received.contains("KC:98"));
		}
	}

	@Test
	public void urlHandedOnAndExitShowsSessionClosed() throws Exception
	{
		try (StandIn s = StandIn.logOn("4 0", "349 \"http://localhost/help.html\" \"_blank\"", "161"))
		{
			// The host records the last document the applet asked it to show, and this polls until
			// that is set.
			StandIn.await(() -> s.host.lastDocument != null);
			assertEquals("http://localhost/help.html", s.host.lastDocument.toString());
			// Only labels that are showing count, so the closed-session text must actually be on
			// screen in the host frame.
			StandIn.await(() -> StandIn.all(s.host.frame, JLabel.class).stream()
				.anyMatch(l -> "Session has been closed".equals(l.getText())));
		}
	}

	@Test
	public void debugParameterLogsTraffic() throws Exception
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// StandIn is built by hand instead of through logOn so that the wIntDebug parameter can be
		// passed and System.out can be swapped before the applet starts.
		try (StandIn s = new StandIn())
		{
			s.server = new standin.ServerStandIn(java.util.Arrays.asList("8 \"logged\""), null, "java");
			s.server.start(55638);
			// Auto-flush pushes each printed line into the buffer at once, so nothing is lost when
			// output is restored.
			System.setOut(new PrintStream(log, true));
			s.host = standin.AppletHost.open(new String[] {"User=java", "Server=localhost", "AutoLogin=yes", "wIntDebug=true"});
			StandIn.await(() -> "logged".equals(s.host.status.getText()));
		}
		finally
		{
			// The finally block restores output and turns logging off even if the test fails, so
			// later tests neither write into this buffer nor log traffic.
			System.setOut(stdout);
			welterio.Log.setEnabled(false);
		}
		// The buffer is checked only after the session is closed and System.out has been restored.
		assertTrue(log.toString().contains("Command handler, command id = 8"));
	}
}
