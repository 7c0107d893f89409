package norratix;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import standin.AppletHost;
import standin.ServerStandIn;

/**
 * Test helper: the server stand-in on norraTix's port with a script, the applet in its host
 * stand-in, and ways to find and wait for what they show.
 */
class StandIn implements AutoCloseable
{
	/** The stand-in's image folder, which tests fill as they need. */
	static final File IMAGES = new File("target/test-images");

	/**
	 * close copes with either field being null, so a test that fails while starting still cleans
	 * up.
	 */
	ServerStandIn server;
	AppletHost host;

	/**
	 * Starts the stand-in for user java with the script lines (when given), then the applet logged
	 * on at once as java.
	 */
	static StandIn logOn(String... script) throws Exception
	{
		// Returns only once the applet's logon message has reached the server, or fails after ten
		// seconds.
		StandIn s = new StandIn();
		s.server = new ServerStandIn(Arrays.asList(script), IMAGES, "java");
		// Every test uses port 55638, so tests must run one at a time.
		s.server.start(55638);
		s.host = AppletHost.open(new String[] {"web/", "Server=localhost", "User=java", "AutoLogin=yes"});
		s.message(":8:java:");
		return s;
	}

	/**
	 * The client message starting with prefix, waited for.
	 */
	String message(String prefix) throws Exception
	{
		String m = server.awaitMessage(prefix, 10000);
		// null means ten seconds passed without the message; the failure lists all that was
		// received.
		if (m == null) fail("no message " + prefix + " in " + server.received);
		return m;
	}

	public void close() throws Exception
	{
		if (host != null) SwingUtilities.invokeAndWait(() -> host.frame.dispose());
		if (server != null) server.stop();
		// Disposes every window left, including dialogs and popups, so none carries into the next
		// test.
		for (Window w : Window.getWindows()) SwingUtilities.invokeAndWait(() -> w.dispose());
	}

	/**
	 * Waits up to ten seconds for the call to give a non-null value, asking on the event thread.
	 */
	static <T> T await(Callable<T> call) throws Exception
	{
		// 100 tries with 100 ms pauses give the ten seconds.
		for (int j = 0; j < 100; j++)
		{
			Object[] got = new Object[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					// An exception counts as not ready yet, for example when a component does not
					// exist yet.
					got[0] = call.call();
				} catch (Exception e) {
				}
			});
			// Boolean.FALSE counts as not ready, so boolean conditions can be awaited.
			if (got[0] != null && !Boolean.FALSE.equals(got[0])) return (T)got[0];
			Thread.sleep(100);
		}
		fail("waited in vain");
		// Never reached, because fail throws.
		return null;
	}

	/**
	 * The showing components of that class within the container, in tree order.
	 */
	static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && child.isShowing()) found.add(type.cast(child));
			// Matches are searched too, so nested matches follow their container in the list.
			if (child instanceof Container) found.addAll(all((Container)child, type));
		}
		return found;
	}

	static <T> T first(Container c, Class<T> type)
	{
		List<T> found = all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The first showing component of that class in any window, waited for.
	 */
	static <T> T find(Class<T> type) throws Exception
	{
		return await(() -> {
			for (Window w : Window.getWindows())
			{
				// Windows that are not showing are skipped.
				T found = (w.isShowing() ? first(w, type) : null);
				if (found != null) return found;
			}
			return null;
		});
	}

	/**
	 * The colour on screen at that point of the component, as the user sees it.
	 */
	static Color screenColour(Component c, int x, int y) throws Exception
	{
		Point at = c.getLocationOnScreen();
		return new Robot().getPixelColor(at.x + x, at.y + y);
	}

	/**
	 * Clicks the showing button with that text, on the event thread without waiting for it.
	 */
	static void click(String text) throws Exception
	{
		javax.swing.AbstractButton button = await(() -> {
			for (Window w : Window.getWindows())
				for (javax.swing.AbstractButton b : all(w, javax.swing.AbstractButton.class))
					if (text.equals(b.getText())) return b;
			return null;
		});
		// invokeLater keeps a click that opens a modal dialog from blocking the test thread.
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/**
	 * The message box with that title, waited for.
	 */
	static JOptionPane optionPane(String title) throws Exception
	{
		return await(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
					return first((JDialog)w, JOptionPane.class);
			return null;
		});
	}
}
