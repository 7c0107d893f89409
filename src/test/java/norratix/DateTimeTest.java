/*
 * Tests the date and time control in a scripted session and directly through sendMessage. The
 * checks cover setting and reading a date, custom formats in each field order with a twelve-hour
 * time, holding a date to its bounds, empty values, format changes that keep the value, and
 * picking a day in the drop-down calendar. The private getValue and setHelpers are reached by
 * reflection.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import pv.jfcx.JPVDate;
import pv.jfcx.JPVDatePlus;
import welterio.WCDateTime;

public class DateTimeTest
{
	/**
	 * Two fixed dates, always compared through shortDate, so the checks follow whatever short
	 * layout the default locale uses.
	 */
	static final Date XMAS = new GregorianCalendar(2026, Calendar.DECEMBER, 24).getTime();
	static final Date NEW_YEAR = new GregorianCalendar(2027, Calendar.JANUARY, 1).getTime();

	static String shortDate(Date d)
	{
		// The default locale's short style, the same form in which these tests send dates to the
		// control and read them back.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(d);
	}

	@Test
	public void serverSetsDateAndReadsTypedOne() throws Exception
	{
		// the text of the date field when its dialog is shown
		String[] atShow = new String[1];
		// Records the field's text at the moment it becomes showing, so the test can check the
		// value was in place before the dialog appeared.
		AWTEventListener shown = e -> {
			if ((((HierarchyEvent)e).getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && e.getSource() instanceof JPVDate)
				atShow[0] = ((JPVDate)e.getSource()).getText();
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(shown, AWTEvent.HIERARCHY_EVENT_MASK);
		// what the gui thread throws, as the calendar message on a plain date field must not
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		// Exceptions thrown on the event thread are collected here; the finally block sets the
		// handler back to null.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 8 0x16 10 50 80 12 0x50010000 0 \"\" \"\"", "sleep 500",
			"26 100 8 0x32 u1 \"" + shortDate(XMAS) + "\"", "52 100 8 768 0", "16 100 99", "wait WS:",
			"26 100 8 0x32 u10 \"1\"", "27 100 8 51 u1 0 90", "wait WE:", "27 100 8 51 u1 0 91")))
		{
			// the event thread is still busy when the value is sent, and the show waits for it
			SwingUtilities.invokeLater(() -> {
				try {
					// Holds the event thread for 1.5 seconds while the session's messages arrive.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			});
			assertEquals("RP:90:" + shortDate(XMAS), s.message("RP:90:"));
			// An empty list means nothing was thrown on the event thread.
			assertEquals("[]", thrown.toString());
			assertEquals(shortDate(XMAS), atShow[0]);
			JPVDate field = StandIn.find(JPVDate.class);
			SwingUtilities.invokeAndWait(() -> field.setText(shortDate(NEW_YEAR)));
			assertTrue(s.message("WE:").endsWith(":100:8:768"));
			assertEquals("RP:91:" + shortDate(NEW_YEAR), s.message("RP:91:"));
		}
		finally
		{
			Toolkit.getDefaultToolkit().removeAWTEventListener(shown);
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	static void clickOn(Component c) throws Exception
	{
		// A real mouse click at the component's centre through Robot, so this needs a screen.
		// autoDelay spaces the steps, and waitForIdle lets the events be handled before returning.
		Point at = c.getLocationOnScreen();
		Robot robot = new Robot();
		robot.setAutoDelay(100);
		robot.mouseMove(at.x + c.getWidth() / 2, at.y + c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	static String custom(String format, String value)
	{
		// Made with no dialog definition. Message 0x32 carries the format with wparam 7 and the
		// value with wparam 1; the date is then printed in one fixed layout so the checks can
		// compare it.
		WCDateTime dt = new WCDateTime(null, 1, true);
		dt.sendMessage(0x32, 7, format);
		dt.sendMessage(0x32, 1, value);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt.getDate());
	}

	@Test
	public void eachFieldOrderAndTwelveHourTimeRoundTrip()
	{
		assertTrue(custom("dd/MM/yyyy", "24/12/2026").startsWith("2026-12-24"));
		assertTrue(custom("MM-dd-yy", "12-24-26").startsWith("2026-12-24"));
		assertTrue(custom("yyyy.MM.dd", "2026.12.24").startsWith("2026-12-24"));
		assertTrue(custom("yyyy/dd/MM", "2026/24/12").startsWith("2026-12-24"));
		assertTrue(custom("MM/yyyy", "12/2026").startsWith("2026-12"));
		// The locale's own PM marker lets the twelve-hour value parse in any language; 03 with PM
		// must read back as 15.
		String pm = new java.text.DateFormatSymbols().getAmPmStrings()[1];
		assertEquals("2026-12-24 15:04:05", custom("dd/MM/yyyy hh:mm:ss", "24/12/2026 03:04:05 " + pm));
	}

	@Test
	public void dateOutsideBoundsIsHeldToThem()
	{
		WCDateTime dt = new WCDateTime(null, 1, true);
		dt.sendMessage(0x32, 4, shortDate(XMAS));
		dt.sendMessage(0x32, 3, "2");
		// The earlier date sent last must be held to the date set by the first message.
		dt.sendMessage(0x32, 1, shortDate(new GregorianCalendar(2026, Calendar.JANUARY, 5).getTime()));
		assertEquals(shortDate(XMAS), shortDate(dt.getDate()));
	}

	@Test
	public void emptyValueOnlyWhenNullAllowed() throws Exception
	{
		WCDateTime dt = new WCDateTime(null, 1, true);
		dt.sendMessage(0x32, 1, shortDate(XMAS));
		dt.getDate();
		dt.sendMessage(0x32, 1, "");
		dt.sendMessage(0x32, 8, "1");
		dt.sendMessage(0x32, 1, "");
		// An empty value is ignored until empty is allowed. Once it is, the field shows null while
		// getDate still answers the last date.
		assertEquals(shortDate(XMAS), shortDate(dt.getDate()));
		assertTrue(dt.getComponent(0) instanceof JPVDate && ((JPVDate)dt.getComponent(0)).isNull());
		// an empty custom date reads back empty
		dt.sendMessage(0x32, 7, "dd/MM/yyyy");
		dt.sendMessage(0x32, 1, "");
		assertEquals("", value(dt));
		// an empty time has no bound to break when the user leaves it
		WCDateTime time = new WCDateTime(null, 1, true);
		time.sendMessage(0x32, 2, "0");
		time.sendMessage(0x32, 8, "1");
		time.sendMessage(0x32, 3, "1");
		time.sendMessage(0x32, 1, "");
		Component editor = time.getComponent(0);
		// Calls the editor's focus listeners directly, as leaving the field would, without showing
		// a window.
		for (FocusListener l : editor.getFocusListeners())
			l.focusLost(new FocusEvent(editor, FocusEvent.FOCUS_LOST));
		assertEquals("", value(time));
	}

	static String value(WCDateTime dt) throws Exception
	{
		// getValue is private, so it is opened up by reflection.
		java.lang.reflect.Method getValue = WCDateTime.class.getDeclaredMethod("getValue");
		getValue.setAccessible(true);
		return (String)getValue.invoke(dt);
	}

	@Test
	public void formatChangesKeepTheValue() throws Exception
	{
		WCDateTime dt = new WCDateTime(null, 1, true);
		// the same custom format after a short date is custom again
		dt.sendMessage(0x32, 7, "dd/MM/yyyy");
		dt.sendMessage(0x32, 2, "1");
		dt.sendMessage(0x32, 7, "dd/MM/yyyy");
		dt.sendMessage(0x32, 1, "24/12/2026");
		assertEquals(shortDate(XMAS), shortDate(dt.getDate()));
		// the date the user typed stays when the format type changes
		dt.sendMessage(0x32, 2, "1");
		((JPVDate)dt.getComponent(0)).setText(shortDate(NEW_YEAR));
		dt.sendMessage(0x32, 2, "2");
		assertEquals(shortDate(NEW_YEAR), shortDate(dt.getDate()));
	}

	@Test
	public void dayPickedInDropDownCalendar() throws Exception
	{
		WCDateTime dt = new WCDateTime(null, 1, true);
		JFrame frame = new JFrame();
		try
		{
			// The control is shown in a frame and awaited until showing, because the calendar
			// opens and is clicked on screen.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(dt);
				frame.pack();
				frame.setVisible(true);
			});
			StandIn.await(() -> dt.isShowing());
			SwingUtilities.invokeAndWait(() -> {
				dt.sendMessage(0x32, 1, shortDate(XMAS));
			});
			// subclass 9 with the drop-down calendar bit, then message 10 opens it
			java.lang.reflect.Method helpers = WCDateTime.class.getDeclaredMethod("setHelpers", int.class);
			helpers.setAccessible(true);
			SwingUtilities.invokeAndWait(() -> {
				try {
					// Runs on the event thread with 1. The frame is then packed and the value sent
					// again, before message 10 opens the calendar.
					helpers.invoke(dt, 1);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				frame.pack();
				dt.sendMessage(0x32, 1, shortDate(XMAS));
				dt.sendMessage(0x32, 10, "1");
			});
			// After setHelpers, the first child is a JPVDatePlus.
			JPVDatePlus field = (JPVDatePlus)dt.getComponent(0);
			assertTrue(field.isOpened());
			// Clicking the day button labelled 15 must close the calendar and put that day into
			// the field.
			StandIn.click("15");
			StandIn.await(() -> !field.isOpened());
			assertEquals(shortDate(new GregorianCalendar(2026, Calendar.DECEMBER, 15).getTime()), field.getText());
			// the user opens it with the arrow at the field's right, and closes it with a second click
			Component arrow = field.getComponent(0);
			clickOn(arrow);
			StandIn.await(() -> field.isOpened());
			clickOn(arrow);
			StandIn.await(() -> !field.isOpened());
		}
		finally
		{
			// The frame is disposed on the event thread even when a check fails.
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}
}
