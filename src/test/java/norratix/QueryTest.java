/*
 * Sends the client single queries and checks each reply, found by its own reply id, against values
 * from this JVM and machine. It then tests property and method calls on a grid control, looked up
 * by name.
 */
package norratix;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;

import org.junit.Test;

public class QueryTest
{
	@Test
	public void queriesAnsweredOnTheirReplyIds() throws Exception
	{
		try (StandIn s = StandIn.logOn("2 0 50", "147 5 51", "306 5 52", "306 2 53", "336 54", "202 2 55",
			"145 0 56", "8 c0xe9"))
		{
			// Reply 50 is the screen width.
			assertEquals("RP:50:" + Toolkit.getDefaultToolkit().getScreenSize().width, s.message("RP:50:"));
			assertEquals("RP:51:0", s.message("RP:51:"));
			assertEquals("RP:52:" + System.getProperty("user.home"), s.message("RP:52:"));
			// This reply is empty.
			assertEquals("RP:53:", s.message("RP:53:"));
			assertEquals("RP:54:Java Applet:" + System.getProperty("java.version") + ":" + System.getProperty("os.name"), s.message("RP:54:"));
			assertEquals("RP:55:" + System.getProperty("user.name"), s.message("RP:55:"));
			// Only the arrival of this reply is checked, not its content.
			s.message("RP:56:");
			// a single 8-bit character, read unsigned
			StandIn.await(() -> "\u00e9".equals(s.host.status.getText()));
		}
	}

	@Test
	public void dispatchPropertiesByNameAndCreateRequests() throws Exception
	{
		try (StandIn s = StandIn.logOn(DialogTest.script(
			"22 100 9 13 10 50 100 80 0x50010000 0 \"{7332FEA0-D305-4F38-949C-454AC3388016}\" \"\"",
			"75 3 100 9", "81 3 \"MaximumPosition\" \"250\"", "80 3 \"maximumposition\" 60",
			"83 3 \"Horizontal\" \"1\"", "82 3 \"Horizontal\" 61", "80 3 \"NoSuchThing\" 62",
			"70 0 \"Some.Object\" 63", "74 0 64", "85 3 \"NoSuchMethod\" 65")))
		{
			assertEquals("RP:60:250", s.message("RP:60:"));
			assertEquals("RP:61:1", s.message("RP:61:"));
			// An unknown property gives an empty reply.
			assertEquals("RP:62:", s.message("RP:62:"));
			assertEquals("RP:63:1", s.message("RP:63:"));
			assertEquals("RP:64:0", s.message("RP:64:"));
			// Only the arrival of this reply is checked.
			s.message("RP:65:");
		}
	}
}
