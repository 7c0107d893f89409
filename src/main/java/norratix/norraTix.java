/*
 * Applet front end for a terminal session. init reads the page parameters, sets up the screen
 * display and style sheet, then either connects at once or shows a login panel whose logon action
 * calls setupClient. setupClient opens a direct or tunnelled connection and wires the screen,
 * dialog, menu, frame, command bar, image and key handlers to one CommandHandler. It hands them to
 * a SessionStarter that gets this applet as its LogonMonitor. Failure paths meet in startUpFailed,
 * which returns to the login panel for another attempt or, once the panel is gone, leaves an error
 * message; stop closes any open connection.
 */
package norratix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import welterio.ClientConnection;
import welterio.CommandHandler;
import welterio.DirectConnection;
import welterio.DockBarLayout;
import welterio.ImageManager;
import welterio.KeyDefinedTable;
import welterio.KeySender;
import welterio.Log;
import welterio.LoginPanel;
import welterio.LogonMonitor;
import welterio.LogonMonitorMessage;
import welterio.MouseSender;
import welterio.ScreenDisplay;
import welterio.SessionStarter;
import welterio.SwingCommandBarHandler;
import welterio.SwingMenuHandler;
import welterio.WebStyleManager;

public class norraTix extends JApplet implements LogonMonitor {
    /**
     * Created with the applet and reused for each connection attempt; setupClient gives its screen
     * memory to each new CommandHandler and adds its key and mouse listeners.
     */
    ScreenDisplay screenDisplay = new ScreenDisplay();
    JPanel screenPanel = new JPanel(new BorderLayout());
    /**
     * Non-null while a session is being started or running; setupClient does nothing while it is
     * set, and startUpFailed clears it when returning to the login panel.
     */
    SessionStarter starter = null;
    ClientConnection clientConnection = null;
    Font guiFont;
    WebStyleManager styleManager = null;
    /**
     * Null when auto-login is used and after logonSucceeded; startUpFailed tests this to choose
     * between showing an error and offering the panel again.
     */
    private LoginPanel loginPanel = null;
    String server;
    String user;
    String password;

    public void init() {
	try {
	    UIManager.setLookAndFeel(
		    UIManager.getCrossPlatformLookAndFeelClassName());
	} catch (Exception ex) {
	}

	String debuggingOn = getParameter("wIntDebug");
	// Logging is on only when wIntDebug is exactly "true"; any other value or a missing parameter
	// turns it off.
	if (debuggingOn != null && debuggingOn.equals("true"))
	    Log.setEnabled(true);
	else
	    Log.setEnabled(false);

	screenDisplay.setBackground(new Color(0xff, 0xff, 0xff));
	screenDisplay.setForeground(new Color(0x00, 0x00, 0x00));
	screenPanel.add(screenDisplay, BorderLayout.CENTER);
	// Focus given to the panel is passed on to the display, which is where the KeySender listens
	// for keys.
	screenPanel.addFocusListener(new FocusAdapter() {
	    public void focusGained(FocusEvent e) {
		screenDisplay.requestFocus();
	    }
	});

	server = getParameter("Server");
	user = getParameter("User");
	password = getParameter("Password");

	// A missing Password parameter becomes an empty string, so the login panel and startup get a
	// non-null value.
	if (password == null)
	    password = "";

	boolean autoLogin = false;
	// Auto-login is decided before the defaults below are applied, so it needs both Server and
	// User given as parameters and AutoLogin equal to yes in any letter case.
	if (server != null && user != null) {
	    String autoLoginStr = getParameter("AutoLogin");
	    if (autoLoginStr != null && autoLoginStr.equalsIgnoreCase("yes")) {
		autoLogin = true;
	    }
	}

	if (server == null)
	    server = "localhost";
	if (user == null)
	    user = "java";

	/* Use a specified Web style if provided */
	styleManager = new WebStyleManager();
	// StyleSheet is a path resolved against the applet's code base; if it cannot be opened or
	// read, the error is logged and the default styles stay in effect.
	String styleSheet = getParameter("StyleSheet");
	if (styleSheet != null) {
	    try {
		// Open the file as a stream
		URL cssURL = new URL(getCodeBase(), styleSheet);

		Reader cssReader = new InputStreamReader(
			new BufferedInputStream(cssURL.openStream()));

		try {
		    styleManager.LoadStyles(cssReader, this, cssURL);
		} finally {
		    // Closed in finally so the stream is released even when loading the styles throws.
		    cssReader.close();
		}

	    } catch (MalformedURLException e) {
		Log.println("Invalid URL for style sheet");
		Log.println(e.getMessage());
	    } catch (IOException e) {
		Log.println("Unable to get/read stylesheet");
		Log.println(e.getMessage());
	    }
	}

	// Becomes the style manager's default font once setupClient runs.
	guiFont = new Font("Verdana", Font.PLAIN, 10);

	if (autoLogin) {
	    getContentPane().add(
		    new JLabel(new StringBuffer(
			    "Connecting to server ").append(server)
			    .append(", please wait...").toString()));

	    // Connecting is queued on the event thread rather than run inside init, so the waiting
	    // label is added first.
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    setupClient(server, user, password);
		}
	    });
	} else {
	    JLabel imageLabel = new JLabel();
	    imageLabel.setIcon(new ImageIcon(getImage(getCodeBase(),
		    "wIntJava.gif")));

	    loginPanel = new LoginPanel(imageLabel);
	    if (user != null)
		loginPanel.setUserName(user);
	    if (password != null)
		loginPanel.setPassword(password);
	    if (server != null)
		loginPanel.setServer(server);
	    // The listener reads the panel's current fields each time logon is requested, so values
	    // typed by the user win over the page parameters.
	    loginPanel.addLogonListener(new LoginListener(loginPanel));
	    showLoginPanel();
	}
    }

    class LoginListener implements ActionListener {
	public LoginListener(LoginPanel panel) {
	    loginPanel = panel;
	}

	public void actionPerformed(ActionEvent e) {
	    setupClient(loginPanel.getServer(), loginPanel.getUserName(),
		    loginPanel.getPassword());
	}
    }

    public void start() {
	super.start();
    }

    public void stop() {
	super.stop();

	// Null until setupClient has created a connection, and again after startUpFailed has gone back
	// to the login panel.
	if (clientConnection != null) {
	    clientConnection.Close();
	}
    }

    void setupClient(String server, String user, String password) {
	// Ignores a second logon request while a session is already being started or running.
	if (starter == null) {
	    showStatus("Setting up client...");
	    // Removes the login panel or waiting label before the session components are built.
	    getContentPane().removeAll();
	    getContentPane().setBackground(Color.white);

	    Dimension dm = getSize();

	    // Dock bars above and below the screen; the command bar handler gets both of them.
	    JPanel dockBar1 = new JPanel(new DockBarLayout());
	    JPanel dockBar2 = new JPanel(new DockBarLayout());
	    screenPanel.add(dockBar1, BorderLayout.NORTH);
	    screenPanel.add(dockBar2, BorderLayout.SOUTH);

	    screenPanel.setSize(dm);
	    screenPanel.validate();
	    try {
		// Server port is fixed at 55638; Tunnel=yes goes through the web server instead.
		if ("yes".equalsIgnoreCase(getParameter("Tunnel")))
		    clientConnection = new TunnelConnection(getDocumentBase());
		else
		    clientConnection = new DirectConnection(server, 55638);

		// One CommandHandler receives every handler built below; the dialog handler is also shared
		// with the frame and command bar handlers.
		CommandHandler commandHandler = new CommandHandler(
			clientConnection);

		commandHandler.setScreenMemory(screenDisplay.getScreenMemory());
		commandHandler.setDisplay(screenDisplay);

		AppletDialogHandler adh = new AppletDialogHandler(
			clientConnection, this);
		adh.setShowCaption(false);
		styleManager.setDefaultFont(guiFont);
		adh.setStyleManager(styleManager);
		commandHandler.setDialogHandler(adh);
		adh.setNoDialogComponent(null);

		SwingMenuHandler smh = new SwingMenuHandler(clientConnection);
		commandHandler.setMenuHandler(smh);
		smh.setAutoPopupMenus(true);
		smh.setUseMnemonic(false);
		smh.setStyleManager(styleManager);

		AppletFrameHandler afh = new AppletFrameHandler(clientConnection,
			this, adh, screenPanel);
		commandHandler.setFrameHandler(afh);

		SwingCommandBarHandler cbh = new SwingCommandBarHandler(
			clientConnection, adh, dockBar1, dockBar2);
		commandHandler.setCommandBarHandler(cbh);
		cbh.setWideMenu(false);

		ImageManager imageManager = new ImageManager(commandHandler);
		commandHandler.setImageManager(imageManager);

		KeyDefinedTable kdt = new KeyDefinedTable();
		KeySender keySender = new KeySender(clientConnection, kdt);
		screenDisplay.addKeyListener(keySender);
		commandHandler.setKeyDefinedTable(kdt);
		commandHandler.setKeySender(keySender);

		MouseSender mouseSender = new MouseSender();
		screenDisplay.addMouseListener(mouseSender);

		// The starter gets this applet as its LogonMonitor, whose callbacks below handle the
		// outcome of the logon.
		starter = new SessionStarter(clientConnection, commandHandler,
			this);
		starter.startup(user, password);
		showStatus("Ready");
	    } catch (Exception e) {
		// Any exception while building the handlers or starting the session lands here and goes
		// through startUpFailed.
		showStatus("Unable to connect to the host");
		Log.println(new StringBuffer("Exception thrown ").append(
			e.toString()).toString());
		startUpFailed("Unable to connect to the host");
	    }
	}
    }

    public void logonSucceeded() {
	// Clearing the panel makes any later startUpFailed show a red message instead of offering the
	// login panel again.
	loginPanel = null;
    }

    /*
     * Display an error dialog and return control to the login panel
     */
    public void logonConnectFailed(int errCode, String moreInfo) {
	String fullMessage = LogonMonitorMessage.getConnectFailedText(errCode,
		moreInfo);
	// The dialog is modal, so startUpFailed runs only after the user dismisses it.
	JOptionPane.showMessageDialog(this, fullMessage,
		"Connection failure during Logon", JOptionPane.ERROR_MESSAGE);

	startUpFailed(new StringBuffer("Connection failure during login\n")
		.append(fullMessage).toString());
    }

    public void logonFailed(int errCode) {
	String fullMessage = LogonMonitorMessage.getLogonFailedText(errCode);
	JOptionPane.showMessageDialog(this, fullMessage, "Logon failed",
		JOptionPane.ERROR_MESSAGE);
	startUpFailed(new StringBuffer("Login failed\n").append(fullMessage)
		.toString());
    }

    ScreenDisplay getScreenDisplay() {
	return screenDisplay;
    }

    /**
     * Newlines in msg become paragraph breaks. Without a login panel the applet ends on this
     * message. Otherwise the connection is closed, and starter and connection cleared, so
     * setupClient can run again from the panel.
     */
    void startUpFailed(String msg) {
	// Example: "Login failed\nBad password" becomes "<html><b>Login failed<p>Bad
	// password</b></html>".
	String htmlMsg = new StringBuffer("<html><b>").append(
		msg.replaceAll("\n", "<p>")).append("</b></html>").toString();
	getContentPane().removeAll();
	if (loginPanel == null) {
	    JLabel cantConnect = new JLabel(htmlMsg);
	    cantConnect.setForeground(Color.red);
	    getContentPane().add(cantConnect);
	} else {
	    starter = null;
	    if (clientConnection != null)
		clientConnection.Close();
	    clientConnection = null;
	    showLoginPanel();
	}
	// Lays out the content pane again after its children were replaced.
	validate();
    }

    void showLoginPanel() {
	JPanel centrePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	centrePanel.add(loginPanel);
	getContentPane().add(centrePanel);

	// Makes Enter in the applet press the panel's logon button.
	getRootPane().setDefaultButton(loginPanel.getLogonButton());
    }
}
