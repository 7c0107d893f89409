/*
 * Runs the applet host and drives its LoginPanel through four cases: showing the given parameters,
 * a logon served by a ServerStandIn, a refused logon followed by another, and a logon with no
 * server at all. pressLogon() waits for the panel and clicks its button on the event thread
 * without waiting for the click to finish. The test can then go on to the boxes and status texts
 * that the logon brings.
 */
package norratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.AppletHost;
import standin.ServerStandIn;
import welterio.LoginPanel;
import welterio.LogonMonitorMessage;

public class LogonTest
{
	@Test
	public void hostShowsLoginPanelWithParameters() throws Exception
	{
		// Parameters are name=value strings.
		AppletHost host = AppletHost.open(new String[] {"Server=127.0.0.1", "User=anna"});
		try (StandIn s = new StandIn())
		{
			s.host = host;
			// The frame is searched again until the panel appears in it.
			LoginPanel panel = StandIn.await(() -> StandIn.first(host.frame, LoginPanel.class));
			assertEquals("127.0.0.1", panel.getServer());
			assertEquals("anna", panel.getUserName());
			assertTrue(panel.getLogonButton().isEnabled());
		}
	}

	@Test
	public void logonFromPanelRunsScript() throws Exception
	{
		try (StandIn s = new StandIn())
		{
			s.server = new ServerStandIn(java.util.Arrays.asList("8 \"Ready\""), null, "java");
			s.server.start(55638);
			s.host = AppletHost.open(new String[] {});
			LoginPanel panel = StandIn.await(() -> StandIn.first(s.host.frame, LoginPanel.class));
			SwingUtilities.invokeAndWait(() -> panel.setPassword("secret"));
			pressLogon(s.host);
			String logon = s.message(":8:java:");
			// the password goes out encrypted
			assertTrue(logon, logon.split(":")[3].length() > 0 && !logon.contains("secret"));
			StandIn.await(() -> "Ready".equals(s.host.status.getText()));
		}
	}

	@Test
	public void refusedLogonShowsReasonAndPanelForTheNext() throws Exception
	{
		try (StandIn s = new StandIn())
		{
			s.server = new ServerStandIn(java.util.Arrays.asList("8 \"Served\""), null, "java");
			s.server.start(55638);
			s.host = AppletHost.open(new String[] {"User=nobody"});
			pressLogon(s.host);
			JOptionPane box = StandIn.optionPane("Logon failed");
			assertEquals(LogonMonitorMessage.getLogonFailedText(2), box.getMessage());
			// Setting the value closes the box, as pressing OK does.
			SwingUtilities.invokeAndWait(() -> box.setValue(JOptionPane.OK_OPTION));
			// typed into once the connection's thread has laid it out, as a user does
			LoginPanel panel = StandIn.await(() -> s.host.applet.isValid() ? StandIn.first(s.host.frame, LoginPanel.class) : null);
			// the refused connection is gone, so the stand-in serves the next logon
			SwingUtilities.invokeAndWait(() -> panel.setUserName("java"));
			pressLogon(s.host);
			s.message(":8:java:");
			StandIn.await(() -> "Served".equals(s.host.status.getText()));
		}
	}

	@Test
	public void connectionFailureShowsBoxAndPanel() throws Exception
	{
		try (StandIn s = new StandIn())
		{
			// No server is started, so the logon cannot connect.
			s.host = AppletHost.open(new String[] {});
			pressLogon(s.host);
			JOptionPane box = StandIn.optionPane("Connection failure during Logon");
			SwingUtilities.invokeAndWait(() -> box.setValue(JOptionPane.OK_OPTION));
			StandIn.await(() -> StandIn.first(s.host.frame, LoginPanel.class));
		}
	}

	static void pressLogon(AppletHost host) throws Exception
	{
		LoginPanel panel = StandIn.await(() -> StandIn.first(host.frame, LoginPanel.class));
		// invokeLater returns at once, so the test thread is free to look for any box the click
		// brings up.
		SwingUtilities.invokeLater(() -> panel.getLogonButton().doClick());
	}
}
