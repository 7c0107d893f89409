/*
 * Checks a calculator control two ways. In a scripted dialog session, button clicks and a key
 * release must reach the server. Created directly, typed keys and numbered actions must give the
 * expected values.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

import pv.jfcx.JPVCalculator;
import welterio.WCCalculator;

public class CalculatorTest
{
	@Test
	public void buttonsCalculateAndServerReadsValue() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 9 13 10 50 100 80 0x50010000 0 \"{93803A99-B987-44A5-8651-4EC1691031F8}\" \"\"",
			"75 2 100 9", "81 2 \"Value\" \"12\"", "52 100 9 1 0", "52 100 9 -604 2", "sleep 300", "16 100 99",
			"wait WE:", "80 2 \"Value\" 70", "80 2 \"Colour\" 71")))
		{
			JPVCalculator.Display display = StandIn.find(JPVCalculator.Display.class);
			StandIn.await(() -> "12".equals(display.getText()));
			// Clicking + 3 0 = after the script's "12" must give 42, which the server's later read
			// gets back as RP:70:42.
			for (String key : new String[] {"+", "3", "0", "="}) StandIn.click(key);
			assertTrue(s.message("WE:").endsWith(":100:9:1"));
			assertEquals("RP:70:42", s.message("RP:70:"));
			assertEquals("RP:71:", s.message("RP:71:"));
			// A shift+A key release on the display must reach the server as a message ending in
			// 65, the value of VK_A.
			SwingUtilities.invokeAndWait(() -> display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_RELEASED,
				System.currentTimeMillis(), KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'A')));
			StandIn.await(() -> s.server.received.toString().contains(":100:9:-604:1:65"));
		}
	}

	@Test
	public void keysChainOperationsLeftToRight() throws Exception
	{
		WCCalculator calc = new WCCalculator(null, 1, true);
		// Operations chain from left to right, not by precedence: 2+3 gives 5, then *4 gives 20,
		// where precedence would give 14.
		for (char c : "2+3*4=".toCharArray())
			calc.keyTyped(new KeyEvent(calc, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		assertEquals("20", calc.getText());
	}

	@Test
	public void divisionKeepsDecimalPlaces() throws Exception
	{
		WCCalculator calc = new WCCalculator(null, 1, true);
		calc.setProperty(calc.getPropertyId("DecimalPlaces"), "2");
		calc.setText("10");
		calc.action(15);
		calc.action(3);
		calc.action(27);
		// Ten divided by three, kept to two places, reads 3.33, and the place count itself must be
		// unchanged afterwards.
		assertEquals("3.33", calc.getProperty(calc.getPropertyId("Value")));
		assertEquals("2", calc.getProperty(calc.getPropertyId("DecimalPlaces")));
	}
}
