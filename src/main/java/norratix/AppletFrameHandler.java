package norratix;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import welterio.ClientConnection;
import welterio.FrameHandler;
import welterio.Log;
import welterio.MenuHandler;
import welterio.ScreenDisplay;
import welterio.SwingMenuHandler;
import welterio.WMJMenuBar;

public class AppletFrameHandler implements FrameHandler{
	private ClientConnection clientConnection = null;	// Client connection
	private JApplet applet = null;					// the Applet
	private AppletDialogHandler appletDialogHandler = null;	// the dialog handler for the applet
	private JPanel screenPanel;									// The main screen scrolling panel
	private boolean updateStatusBar = true;					// update status bar

	private int hourglassCount = 0;								// turn hourglass
	private Cursor oldCursor;									// and off

	/**
	 * Create the frame handler for the applet.
	 * @param	cc			the clientConnection in use
	 * @param  	app			the applet itself
	 * @param 	adh			the dialog handler for the applet
	 * @param 	sp			the main screen panel
	 */
	public AppletFrameHandler(ClientConnection cc, JApplet app, AppletDialogHandler adh, JPanel sp){
		clientConnection = cc;
		applet = app;
		appletDialogHandler = adh;
		screenPanel = sp;
	}
	
	/**
	 * Show or hide the session
	 */
	public void showSession(int show){
		Log.println("Show session "+String.valueOf(show));

		switch (show){
			case 0:
				// Showing the session re-adds the screen panel only when it is missing, so a
				// second show does nothing. While the dialog handler has replaced the screen, only
				// the no-dialog component is recorded and the content pane is left alone.
				appletDialogHandler.setNoDialogComponent(screenPanel);
				if (! appletDialogHandler.isScreenReplaced()){
					if (!applet.getContentPane().isAncestorOf(screenPanel)){
						applet.getContentPane().add(screenPanel);
						applet.getContentPane().validate();
						applet.getContentPane().doLayout();
					}
				}
				break;
			case 1:			// Minimize and iconize are considered the same thing for applets.	
			case 3:
				// Hiding clears the no-dialog component and takes the panel out of the content
				// pane. Values other than 0, 1 and 3 are ignored.
				appletDialogHandler.setNoDialogComponent(null);
				if (! appletDialogHandler.isScreenReplaced()){
					if (applet.getContentPane().isAncestorOf(screenPanel)){
						applet.getContentPane().remove(screenPanel);
						applet.getContentPane().validate();
						applet.getContentPane().doLayout();
					}
				}
				break;
		}
	}
	
	/**
	 * Set the status bar text
	 */ 
	public void setStatusBarText(String text){
		// The status text goes to the applet context only while the status bar is shown; with it
		// hidden, the text is dropped rather than kept for later.
		if (updateStatusBar)
			applet.getAppletContext().showStatus(text);
	}
	
	/**
	 * Show or hide the status bar
	 */
	public void showStatusBar(boolean show){
		updateStatusBar = show;
	}
	
	/**
	 * Pop up the menu at the specified coordinates.
	 *
	 * If pixelPos is 0 the coordinates are a column and row, otherwise screen pixels.
	 * flags may contain:
	 *		0x0004 = Set cursor over middle of menu
	 * 		0x0008 = Set cursor over right end of menu
	 * replyId is sent back to the server once the menu has gone away.
	 */
	public void popupMenu(MenuHandler menuHandler, int menuId, int x, int y, int flags, int pixelPos, int replyId){
    	// Only Swing menus can be shown here. For any other handler the server is told at once
    	// that the menu is gone, so it never waits on a reply that cannot come.
    	if (menuHandler instanceof SwingMenuHandler){
    		SwingMenuHandler smh = (SwingMenuHandler) menuHandler;
    		// A copy of the menu is shown, so the listener added below is attached to the copy
    		// rather than to the menu bar's own menu.
    		JMenu menu = smh.copyMenu(menuId);
    		JPopupMenu popup = menu.getPopupMenu();
    		ScreenDisplay screenDisplay = ((norraTix)applet).getScreenDisplay();	
			if (pixelPos == 0){
				// Cell coordinates become pixels relative to the screen display, which is what
				// popup.show expects.
				x = screenDisplay.columnToX(x);
				y = screenDisplay.rowToY(y);
			}
			else{
				Point pos = null;
				// Screen pixels are made relative to the display. If the display is not on screen,
				// the coordinates are left as they are.
				try{
					pos = screenDisplay.getLocationOnScreen();
					x -= pos.x;
					y -= pos.y;
				}
				catch(IllegalComponentStateException e){
				}
			}
			// Automatic popups stay off until SendMenuState turns them back on when this menu
			// closes.
			WMJMenuBar.enableAutoPopupMenu(false);
			popup.addPopupMenuListener(new SendMenuState(replyId));
			
			// Figure out where to place the popup menu
			if ((flags & 4) != 0)
				x -= popup.getPreferredSize().width / 2;
			else if ((flags & 8) != 0)
				x -= popup.getPreferredSize().width ;
			
			popup.show(screenDisplay, x, y);
    	} 
    	else {
	     	try{
    			clientConnection.sendCommand("SC", replyId);
    		}
    		catch(IOException e){
    		}
    	}
	}
	
	/**
	 * Simple class used to respond to the popup menu going away, and send a command to the 
	 * server letting it know about this.
	 */
	class SendMenuState implements PopupMenuListener, Runnable{
		int replyId;
		
		/**
		 * Save the response sequence number 
		 */
		public SendMenuState(int repId){
			replyId = repId;
		}
		
		/**
		 * remove the listener, enable the automatic popup menu handling (for other menus), and send
		 * a message to the server letting it know that the menu has gone away.
	     * The message is sent later on the event dispatch thread.
	     * @param evt A PopupMenuEvent
	     */
    	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt){
	      	((JPopupMenu)evt.getSource()).removePopupMenuListener(this);
	      	WMJMenuBar.enableAutoPopupMenu(true);
	      	// The reply is queued on the event dispatch thread, after the popup has finished
	      	// closing.
	      	SwingUtilities.invokeLater(this);
    	}
    	
    	/** 
    	 * Not used.
     	 */
        public void popupMenuCanceled (PopupMenuEvent e){}
        public void popupMenuWillBecomeVisible (PopupMenuEvent e){}
 
        /**
         * Send a message to the server letting it know that the popup menu is not in use anymore
	     */
        public void run(){
    	 	try{
    			clientConnection.sendCommand("SC", replyId);
    		}
    		catch(IOException e){
    		}
    	}
   	}
	/**
	 * Get the names of the available fonts.
	 * which: 0 = all fonts, 1 = only mono-spaced fonts, 2 = only proportional fonts.
	 */
	public String[] getFontNames(int which){
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font fonts[] = ge.getAllFonts();
		Graphics graphics = applet.getGraphics();
		Vector names = new Vector();
		String retval[];
		
		//  The first two selected are the IBSFont and Monospaced.
		if ((which == 0) || (which == 1)){
			names.add("IBSFont");
			names.add("Monospaced");
		}
		//  The next two selected are the Serif and Sans Serif.
		if ((which == 0) || (which == 2)){
			names.add("Serif");
			names.add("SansSerif");
		}
		for (int j=0; j < fonts.length; j++){
			if (which == 0)
				names.add(fonts[j].getName());
			else{
				// A font counts as monospaced only when its widest advance, 'i' and 'W' all have
				// the same width. Any other value of which, such as 3, returns an empty list.
				FontMetrics fm = graphics.getFontMetrics(fonts[j]);
				int i = fm.getMaxAdvance();
				int iWidth = fm.charWidth('i');
				int wWidth = fm.charWidth('W');
				if ((i == iWidth) && (iWidth == wWidth)){
					if (which == 1)
						names.add(fonts[j].getName());
				}
				else{
					if (which == 2)
						names.add(fonts[j].getName());
				}
			}
		}
		retval = new String[names.size()];
		for (int j=0; j < names.size(); j++)
			retval[j] = (String) names.get(j);
		return retval;
	}

	/**
	 * Turn the hourglass on or off.
	 */
	public void Hourglass(int option){
		switch (option) {
			case HOURGLASS_OFF:
				// Calls to turn the hourglass on are counted, so it is removed only when every
				// "on" has had a matching "off". An "off" with the count already at zero is
				// ignored.
				if (hourglassCount > 0){
					hourglassCount--;
					if (hourglassCount == 0){
						applet.getGlassPane().setCursor(oldCursor);
						applet.getGlassPane().setVisible(false);
					}
				}
				break;
			case HOURGLASS_ON:
				hourglassCount++;
				// The cursor is saved only on the first "on", so nested calls do not save the wait
				// cursor as the one to restore.
				if (hourglassCount == 1) 
					oldCursor = applet.getGlassPane().getCursor();
				applet.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				applet.getGlassPane().setVisible(true);
				break;
			case HOURGLASS_SMASH:	// Hourglass reset
				if (hourglassCount > 0){
					// Reset clears any depth at once and restores the cursor saved on the first
					// "on".
					hourglassCount = 0;
					applet.getGlassPane().setCursor(oldCursor);
					applet.getGlassPane().setVisible(false);
				}
				break;
		}
	}
	
	/**
	 * Session has closed. End all open dialogs. Remove the screen and
	 * put up a label saying that the session has terminated.
	 */
	public void exit(){
		JLabel closedMessage = new JLabel("Session has been closed");
		// The closed label becomes the no-dialog component, so it shows once a replacing dialog
		// ends. If no dialog has replaced the screen, it is added straight away.
		appletDialogHandler.setNoDialogComponent(closedMessage);
		if (! appletDialogHandler.isScreenReplaced()){
			if (!applet.getContentPane().isAncestorOf(closedMessage)){
				applet.getContentPane().add(closedMessage);
				applet.getContentPane().validate();
				applet.getContentPane().doLayout();
			}
		}
		appletDialogHandler.endAllDialogs();	// get rid of all open dialogs
	}
	
	/**
	 * Show the specified URL in a frame. If the URL starts with www., then this 
	 * is prefixed with http:// automatically. A malformed URL is ignored.
	 */
	public void showURL(String url, String frame){
		URL theURL;
		
		if (url.toLowerCase().startsWith("www."))
			url = "http://"+url;
		try {
			theURL = new URL(url);
			applet.getAppletContext().showDocument(theURL, frame);
		}
		catch(MalformedURLException e){}
	}
	
	/**
	 * Return the work area. This is the area in which we can display stuff.
	 * Option 0 returns the bounds, option 1 the size.
	 */
	public String getWorkArea(int option){
		StringBuffer sb = new StringBuffer(32);
		Rectangle bounds = applet.getBounds();
		
		switch (option){
			case 0:
				// Option 0 gives left, top, right and bottom edges. For bounds 10,20 with size
				// 300x200 it returns "10,20,310,220". Any option other than 0 or 1 returns an
				// empty string.
				sb.append(bounds.x);
				sb.append(',');
				sb.append(bounds.y);
				sb.append(',');
				sb.append(bounds.x + bounds.width);
				sb.append(',');
				sb.append(bounds.y + bounds.height);
			break;
			case 1:
				sb.append(bounds.width);
				sb.append(',');
				sb.append(bounds.height);
			break;		
		}
		return sb.toString();
	}
}
