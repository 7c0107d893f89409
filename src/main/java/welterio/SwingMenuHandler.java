/*
 * Builds Swing menus for a remote client from numbered commands, keeping each menu under its
 * integer id in one table. A menu is created, then filled with items, separators and submenus.
 * Later it can be turned into a menu bar, a submenu or a detached copy. Choosing an item sends MC
 * with the item id over the client connection. Popup listeners share one count of open popups: MO
 * is sent when a menu with an open command appears, and ME is sent when the count returns to zero
 * and that menu has a close command. Style changes go into the global UIManager defaults and are
 * then pushed to the menus already built.
 */
package welterio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SwingMenuHandler implements MenuHandler {

    /**
     * Maps Integer menu ids to WMJMenu or menu bar objects. convertToMenu and convertToMenuBar
     * swap an entry between the two forms in place, so the type found under an id depends on the
     * last conversion.
     */
    Hashtable menus = new Hashtable(16);
    protected ClientConnection clientConnection;
    
    // Style information
    private WebStyleManager styleManager = null;

    // Auto popup menus
    private boolean autoPopupMenus = false;

    // Use Mnemonic
    private boolean useMnemonic = true;

    // Count of open menus
    int openCount = 0;

    public SwingMenuHandler(ClientConnection cc) {
        clientConnection = cc;
    }

    /**
     * Set auto popup menus mode.
     * @param on true for auto popup menus mode.
     */
    public void setAutoPopupMenus(boolean on) {
        // Only read when a menu is turned into a menu bar, so this affects bars built after the
        // call, not existing ones.
        autoPopupMenus = on;
    }
    
    /**
     * Get auto popup menus mode.
     * @return true for auto popup menus mode.
     */
    public boolean getAutoPopupMenus() {
        return(autoPopupMenus);
    }

    /**
     * Set Use Mnemonic state
     * @param use true to create mnemonics.
     */
    public void setUseMnemonic(boolean use) {
        // Read as each item or submenu is added; entries already added keep the mnemonic they were
        // given.
        useMnemonic = use;
    }
    
    public void newMenu(int menuId) {
        // Every new menu gets a listener with both commands off, so its popup already takes part
        // in the shared open count.
        WMJMenu menu = new WMJMenu();
        menus.put(new Integer(menuId), menu);
        menu.setOpenAndCloseListener(new OpenAndCloseListener(menuId, false, false));
    }

    public void newMenuItem(int menuId, int id, int pos, String text) {
        // The menu must already be in the table. findWindowsMnemonic supplies the mnemonic only
        // when useMnemonic is set; otherwise '\0' is passed.
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        MenuItemAction action = new MenuItemAction(this, clientConnection, id,
                DialogDefinition.stripWindowsMnemonic(text));
        char mnemonic = (useMnemonic) ? DialogDefinition.findWindowsMnemonic(text) : '\0';
        menu.addMenuItem(action, pos, mnemonic);
    }

    public void newSeparator(int menuId, int pos) {
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        menu.addSeparator(pos);
    }

    public void attachMenu(int menuId, int subMenuId, int pos, String text) {
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        try {
            // A submenu id that currently holds a menu bar is replaced in the table by a WMJMenu
            // built from it before it is attached.
            WMJMenu subMenu = convertToMenu(subMenuId);
            menu.addSubMenu(subMenu, pos, text, useMnemonic);
            // When the submenu has a listener and the parent has none, the parent gets one with
            // both commands off, so opening the parent also counts toward the shared open count.
            if (menu.getOpenAndCloseListener() == null && subMenu.getOpenAndCloseListener() != null) {
                menu.setOpenAndCloseListener(new OpenAndCloseListener(menuId, false, false));
            }
        }
        catch (Exception e) {
            // Failures, including the NullPointerException from an unknown parent id, are logged
            // and not rethrown.
            Log.println("Failed to attach submenu " + String.valueOf(menuId) + " "
                    + String.valueOf(subMenuId) + " " + String.valueOf(pos) + " "
                    + text + ", Exception " + e.toString());
        }
    }

    public void deleteMenu(int menuId) {
        Integer key = new Integer(menuId);
        // Only the table entry is dropped; a parent menu, bar or copy that already holds the Swing
        // component keeps it.
        menus.remove(key);
    }

    public void deleteMenuItem(int menuId) {
    }

    public void detachFromMenu(int menuId, int pos) {
        // An unknown menuId makes the remove call throw inside the try, so it is logged like any
        // other failure.
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        try {
            menu.remove(pos);
        } catch (Exception e) {
            Log.println("Failed to detach menu item, exception = " + e.toString());
        }
    }

    public void removeMenu(int menuId, int pos) {
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        // Unlike detachFromMenu, every attempt is logged before the same removal by position.
        Log.println("Removing menu:" + String.valueOf(menuId) + " " + String.valueOf(pos));
        try {
            menu.remove(pos);
        } catch (Exception e) {
            Log.println("Failed to remove menu, exception = " + e.toString());
        }
    }

    public void checkMenuItem(int menuId, int pos, boolean check) {
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        menu.check(pos, check);
    }

    public void enableMenuItem(int menuId, int pos, boolean enable) {
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        if (menu != null) {
            menu.enable(pos, enable);
        }
    }
    
    /**
     * On first request a stored WMJMenu is wrapped in a WMJMenuBar, which then replaces it, so
     * repeated calls return the same bar. An id with no entry gives null.
     */
    public JMenuBar convertToMenuBar(int menuId) {
        Object obj = menus.get(new Integer(menuId));
        JMenuBar menuBar = null;
        if (obj != null) {
            if (obj instanceof JMenuBar) {
                menuBar = (JMenuBar)obj;
            }
            else {
                WMJMenu menu = (WMJMenu)obj;
                menuBar = new WMJMenuBar(menu, autoPopupMenus);
                menus.put(new Integer(menuId), menuBar);
            }
        }
        return(menuBar);
    }

    /**
     * This is the inverse of convertToMenuBar: a stored WMJMenuBar is rebuilt as a WMJMenu that
     * takes its place. An unknown id gives null.
     */
    public WMJMenu convertToMenu(int menuId) {
        Object obj = menus.get(new Integer(menuId));
        WMJMenu menu = null;
        if (obj != null) {
            if (obj instanceof WMJMenu) {
                menu = (WMJMenu)obj;
            }
            else {
                WMJMenuBar menuBar = (WMJMenuBar)obj;
                menu = new WMJMenu(menuBar);
                menus.put(new Integer(menuId), menu);
            }
        }
        return(menu);
    }

    /**
     * Builds a detached copy without changing the table; null when the id has no entry.
     */
    public JMenu copyMenu(int menuId) {
        JMenu resultMenu = null;
        Object obj = menus.get(new Integer(menuId));
        if (obj != null) {
            if (obj instanceof JMenu) {
                resultMenu = copyMenu((JMenu)obj);
            }
            else {
                resultMenu = copyMenu((JMenuBar)obj);
            }
        }
        return(resultMenu);
    }

    /**
     * The recursive copy shares the source's Actions and listener, so selections and open and
     * close commands from the copy report the same ids as the source.
     */
    public JMenu copyMenu(JMenu sourceMenu) {
        JMenu resultMenu = new JMenu(sourceMenu.getText());
        Component[] comp = sourceMenu.getMenuComponents();
        if (sourceMenu instanceof WMJMenu) {
            OpenAndCloseListener l = ((WMJMenu)sourceMenu).getOpenAndCloseListener();
            if (l != null) {
                // Because the same listener instance is added, later flag changes made through
                // setHasOpenCommand or setHasCloseCommand apply to the copy too.
                resultMenu.getPopupMenu().addPopupMenuListener(l);
            }
        }
        for(int j = 0; j < comp.length; j++) {
            // JMenu is tested before JMenuItem because a JMenu is also a JMenuItem; the other
            // order would flatten submenus into single items.
            if (comp[j] instanceof JMenu) {
                resultMenu.add(copyMenu((JMenu)comp[j]));
            }
            else if (comp[j] instanceof JMenuItem) {
                Action action = ((JMenuItem)comp[j]).getAction();
                // Adding the Action again, rather than the item itself, leaves the original item
                // where it is. A checked item is copied with its check.
                if (comp[j] instanceof JCheckBoxMenuItem)
                    resultMenu.add(new JCheckBoxMenuItem(action)).setSelected(((JMenuItem)comp[j]).isSelected());
                else
                    resultMenu.add(action);
            }
            else if (comp[j] instanceof JSeparator) {
                // Popup separators are JSeparator subclasses and become fresh separators;
                // components of any other kind are left out of the copy.
                resultMenu.addSeparator();
            }
        }
        return(resultMenu);
    }

    public JMenu copyMenu(JMenuBar menuBar) {
        JMenu resultMenu = new JMenu();
        int nmenus = menuBar.getMenuCount();
        for (int j = 0; j < nmenus; j++) {
            resultMenu.add(copyMenu(menuBar.getMenu(j)));
        }
        return(resultMenu);
    }
    
    /**
     * Action for one item, named with the text given. Firing it sends MC with the item id, and a
     * failed send is dropped without logging.
     */
    static class MenuItemAction extends AbstractAction {
        private int id;
        ClientConnection clientConnection;
        final SwingMenuHandler handler;
        
        MenuItemAction(SwingMenuHandler handler, ClientConnection cc, int id, String text) {
            this.handler = handler;
            this.clientConnection = cc;
            this.id = id;
            putValue(NAME, text);
        }
 
        public void actionPerformed(ActionEvent actionEvent){
            try {
                clientConnection.sendCommand("MC", id);
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Turning the command on reuses an existing listener or installs one with only the open flag
     * set. Turning it off never creates a listener.
     */
    public void setHasOpenCommand(int menuId, boolean hasOpen) {
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        OpenAndCloseListener l = menu.getOpenAndCloseListener();
        if (hasOpen) {
            if (l != null) {
                l.setSendOpen(true);
            }
            else {
                menu.setOpenAndCloseListener(new OpenAndCloseListener(menuId, true, false));
            }
        }
        else {
            if (l != null) {
                l.setSendOpen(false);
            }
        }
    }

    /**
     * Mirrors setHasOpenCommand for the close flag and keeps whatever open flag an existing
     * listener has.
     */
    public void setHasCloseCommand(int menuId, boolean hasClose) {
        WMMenu menu = (WMMenu)menus.get(new Integer(menuId));
        OpenAndCloseListener l = menu.getOpenAndCloseListener();
        if (hasClose) {
            if (l != null) {
                l.setSendClose(true);
            }
            else {
                menu.setOpenAndCloseListener(new OpenAndCloseListener(menuId, false, true));
            }
        }
        else {
            if (l != null) {
                l.setSendClose(false);
            }
        }
    }

    /**
     * An inner class, so every instance updates the handler's single openCount and sends through
     * its connection.
     */
    public class OpenAndCloseListener implements PopupMenuListener {
        int menuId;
        boolean sendOpen;
        boolean sendClose;

        public OpenAndCloseListener(int id, boolean open, boolean close) {
            menuId = id;
            sendOpen = open;
            sendClose = close;
        }

        public void setSendOpen(boolean open) {
            sendOpen = open;
        }

        public boolean getSendOpen() {
            return(sendOpen);
        }

        public void setSendClose(boolean close) {
            sendClose = close;
        }

        public boolean getSendClose() {
            return(sendClose);
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
            openCount--;
            // ME goes out only when this popup was the last one open. With a parent and a submenu
            // both counted, closing the submenu takes the count from 2 to 1 and sends nothing.
            if (openCount == 0) {
                if (sendClose) {
                    try {
                        clientConnection.sendCommand("ME", String.valueOf(menuId));
                    }
                    catch (IOException e) {
                    }
                }
            }
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
            // The count rises for every popup shown, wanted command or not, so it stays balanced
            // with the decrements.
            openCount++;
            if (sendOpen) {
                // A reply id is reserved with a handler that ignores the reply. MO carries it as
                // replyId:menuId, e.g. 12:4 for reply 12 and menu 4.
                int replyId = clientConnection.setReplyHandler(new ReplyHandler() {
                    public void OnReply(RxCommand command) {
                    }
                });
                try {
                    clientConnection.sendCommand("MO", String.valueOf(replyId) + ":" + String.valueOf(menuId));
                }
                catch (IOException e) {
                }
            }
        }

        public void popupMenuCanceled(PopupMenuEvent event) {
        }
    }

    /**
     * Set Web Style Manager.
     */
    public void setStyleManager(WebStyleManager styleManager) {
        this.styleManager = styleManager;
    }

    /**
     * Get Web Style Manager.
     */
    public WebStyleManager getStyleManager() {
        return(styleManager);
    }

    /**
     * Set the menu style.
     */
    public void setMenuStyle(String styleName) {
        // Does nothing without a style manager. Font, foreground and background are each applied
        // only when the selected style defines them; a background also turns off border painting.
        if (styleManager != null) {
            styleManager.setMenuStyle(styleName);
            WebStyle menuStyle = styleManager.getMenuStyle();
            if (menuStyle != null) {
                Font menuFont = menuStyle.getFont();
                if (menuFont != null) {
                    // UIManager defaults are global, so these values reach any menu component
                    // whose UI is installed afterwards, not only this handler's menus.
                    UIManager.put("Menu.font", menuFont);
                    UIManager.put("MenuItem.font", menuFont);
                    UIManager.put("CheckBoxMenuItem.font", menuFont);
                    UIManager.put("RadioButtonMenuItem.font", menuFont);
                    UIManager.put("MenuBar.font", menuFont);
                }
                Color menuForeground = menuStyle.getForeground();
                if (menuForeground != null) {
                    UIManager.put("Menu.foreground", menuForeground);
                    UIManager.put("MenuItem.foreground", menuForeground);
                    UIManager.put("CheckBoxMenuItem.foreground", menuForeground);
                    UIManager.put("Separator.foreground", menuForeground);
                }
                Color menuBackground = menuStyle.getBackground();
                if (menuBackground != null) {
                    UIManager.put("MenuBar.background", menuBackground);
                    UIManager.put("Menu.background", menuBackground);
                    UIManager.put("MenuItem.background", menuBackground);
                    UIManager.put("CheckBoxMenuItem.background", menuBackground);
                    UIManager.put("PopupMenu.background", menuBackground);
                    UIManager.put("Separator.background", menuBackground);
                    UIManager.put("Menu.borderPainted", Boolean.FALSE);
                    UIManager.put("MenuItem.borderPainted", Boolean.FALSE);
                    UIManager.put("CheckBoxMenuItem.borderPainted", Boolean.FALSE);
                    UIManager.put("PopupMenu.border", BorderFactory.createEmptyBorder());
                }
                // Refresh the UI of the existing menus and their items
                Enumeration e = menus.elements();
                // Only table entries that are JMenu objects are visited, together with their
                // direct children. Entries stored as menu bars are skipped.
                while (e.hasMoreElements()) {
                    Object obj = e.nextElement();
                    if (obj instanceof JMenu) {
                        JMenu menu = (JMenu)obj;
                        Component[] comps = menu.getMenuComponents();
                        menu.updateUI();
                        for (int j = 0; j < comps.length; j++) {
                            // Child JMenus are excluded here; a submenu that is itself a table
                            // entry is refreshed when the loop reaches it.
                            if (comps[j] instanceof JMenuItem && !(comps[j] instanceof JMenu)) {
                                ((JMenuItem)comps[j]).updateUI();
                            }
                            else if (comps[j] instanceof JSeparator) {
                                ((JSeparator)comps[j]).updateUI();
                            }
                        }
                    }
                }
            }
        }
    }
}
