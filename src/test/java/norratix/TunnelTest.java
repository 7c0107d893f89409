/*
 * Logon and a dialog click are checked through a tunnel on port 18089 that ServerStandIn opens
 * alongside its usual port. The logon line must match exactly, and pressing the button must reach
 * the server as a WE: message.
 */
package norratix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.AppletHost;
import standin.ServerStandIn;

public class TunnelTest
{
	@Test
	public void logOnAndDialogThroughTheWebServer() throws Exception
	{
		try (StandIn s = new StandIn())
		{
			s.server = new ServerStandIn(java.util.Arrays.asList(DialogTest.script("sleep 300", "16 100 99")), null, "java");
			s.server.start(55638);
			s.server.startTunnel(18089);
			s.host = AppletHost.open(new String[] {"http://localhost:18089/", "User=java", "Server=localhost",
				"AutoLogin=yes", "Tunnel=yes"});
			// the tunnel's logon line carries no device id
			assertTrue(s.message(":8:java:").equals(":8:java::default:" + System.getProperty("user.home") + ":JavaApplet"));
			StandIn.click("Press");
			assertTrue(s.message("WE:").endsWith(":100:1:0"));
		}
	}
}
