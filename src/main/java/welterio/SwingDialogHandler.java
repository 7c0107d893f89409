package welterio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;

/**
 * Swing based DialogHandler.
 */
public abstract class SwingDialogHandler implements DialogHandler {

    /** Dialog table. */
    protected Hashtable dialogTable = new Hashtable(32);

    /** Connection to server, for sending of result messages. */
    protected ClientConnection clientConnection;

    /** Default font. */
    protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 12);

    /** Style manager for dialog styles. */
    protected WebStyleManager styleManager = null;

    /**
     * Parameterized constructor - specifies client connection.
     *
     * @param cc client connection.
     */
    public SwingDialogHandler(ClientConnection cc) {
        clientConnection = cc;
    }

    /**
     * Show dialog.
     *
     * @param dlgId dialog ID.
     * @param parentId parent dialog ID.
     */
    public abstract void show(int dlgId, int parentId);

    /**
     * Change window type.
     *
     * @param dlgId dialog ID.
     * @param parentId parent dialog ID.
     */
    public abstract void window(int dlgId, int parentId);

    /**
     * Popup window display.
     *
     * @param dlgId dialog ID.
     * @param parentId parent dialog ID.
     * @param alignCtrlId control the popup is placed against.
     * @param flags popup flags.
     */
    public abstract void popupWindow(int dlgId, int parentId, int alignCtrlId, int flags);

    /**
     * Set the style manager for dialog styles.
     *
     * @param styleManager the style manager.
     */
    public void setStyleManager(WebStyleManager styleManager) {
        this.styleManager = styleManager;
    }

    /**
     * Get the style manager for dialog styles.
     *
     * @return the style manager.
     */
    public WebStyleManager getStyleManager() {
        return styleManager;
    }

    /**
     * Add the dialog (or popup window) to a given container.
     *
     * @param container the container to add to.
     * @param dlgId dialog ID of dialog or popup window.
     * @return true if the add succeeded.
     */
    public boolean addToContainer(Container container, int dlgId) {
        // The panel gets both bounds and a preferred size from the pixel geometry, so both
        // absolute positioning and layout managers use the same size.
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        boolean addedOK = false;
        if (dd != null) {
            JPanel panel = dd.getControlPanel();
            panel.setBounds(dd.getPixelX(), dd.getPixelY(), dd.getPixelWidth(), dd.getPixelHeight());
            panel.setPreferredSize(new Dimension(dd.getPixelWidth(), dd.getPixelHeight()));
            // Make sure panel is visible!
            panel.setVisible(true);
            container.add(panel);
            // Recording the panel as the shown component makes later calls such as setSize,
            // setTopLeft and setState act on it directly.
            dd.setShow(panel);
            addedOK = true;
        }
        return addedOK;
    }

    /**
     * Remove the dialog (or popup window) from a container.
     *
     * @param container the container to remove from.
     * @param dlgId dialog ID of dialog or popup window.
     */
    public void removeFromContainer(Container container, int dlgId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            container.remove(dd.getControlPanel());
            // Clearing the shown component makes later size and position changes go back to
            // updating the stored definition.
            dd.setShow(null);
        }
    }

    /**
     * New dialog.  Create definition for dialog with given ID, position and
     * size.  Does not display the dialog.
     *
     * @param dlgId dialog ID.
     * @param x X position of window.
     * @param y y position of window.
     * @param width width of window.
     * @param height height of dialog.
     */
    public void newDialog(int dlgId, int x, int y, int width, int height,
                          ImageManager im) {
        DialogDefinition dd =
            new DialogDefinition(clientConnection, dlgId, x, y, width, height, im, styleManager);
        dialogTable.put(new Integer(dlgId), dd);
    }

    /**
     * Delete dialog.
     *
     * @param dlgId dialog ID.
     */
    public void deleteDialog(int dlgId) {
        dialogTable.remove(new Integer(dlgId));
    }

    /**
     * Set the caption.
     *
     * @param dlgId dialog ID.
     * @param caption new caption setting.
     */
    public void setCaption(int dlgId, String caption) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            dd.setCaption(caption);
        }
    }

    /**
     * Add a control.
     *
     * @param dlgId dialog ID.
     * @param dii dialog item information.
     */
    public void addControl(int dlgId, DialogItemInfo dii) {
        // Get parent dialog and check for script correctness.
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            dd.addControl(dii);
        }
    }

    /**
     * Set event handler details.
     *
     * @param dlgId dialog ID.
     * @param controlId control ID or 0 for dialog.
     * @param eventId event ID.
     * @param argCount argument count.
     */
    public void setEvent(int dlgId, int controlId, int eventId, int argCount) {
        // Control ID 0 sets the event on the dialog itself. Any other ID sets it on that control.
        if (controlId == 0) {
            DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
            if (dd != null) {
                dd.setEvent(eventId, argCount);
            }
        }
        else {
            WCControl wcc = getControl(dlgId, controlId);
            if (wcc != null) {
                wcc.setEvent(eventId, argCount);
            }
        }
    }

    /**
     * Get the control item by first looking up dialog with given
     * dialog id and then extracting control with given control ID.
     *
     * @param dlgId dialog id.
     * @param ctrlId control ID.
     * @return Web Control (could be a derived class) or null if given
     *   dialog and control ID combination failed to match anything.
     */
    public WCControl getControl(int dlgId, int ctrlId) {
        WCControl wcc = null;
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            wcc = dd.getControlFromId(ctrlId);
        }
        // Both lookup failures are logged; null is returned in either case.
        if (dd == null) {
            Log.println("Cant find dialog " + dlgId);
        }
        else if (wcc == null) {
            Log.println("Cant find control " + dlgId + ", " + ctrlId);
        }
        return wcc;
    }

    /**
     * Send message to control.  Gets control from dialog and control ID and the
     * calls its sendMessage method.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param wparam WPARAM value.
     * @param lparam LPARAM value.
     */
    public void sendMessage(int dlgId, int ctrlId, int msg, long wparam,
                            int lparam) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessage(msg, wparam, lparam);
        }
    }

    /**
     * Send message to control.  Gets control from dialog and control ID and the
     * calls its sendMessage method.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param wparam WPARAM value.
     * @param value string value.
     */
    public void sendMessage(int dlgId, int ctrlId, int msg, long wparam,
                            String value) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessage(msg, wparam, value);
        }
    }

    /**
     * Send message to control which will cause result.  Gets control from dialog
     * and control ID and the calls its sendMessage method, which will prompt a
     * reply message back.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param wparam WPARAM value.
     * @param lparam LPARAM value.
     * @param replyId reply ID value.
     */
    public void sendMessageResult(int dlgId, int ctrlId, int msg, long wparam,
                                  int lparam, int replyId) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessageResult(msg, wparam, lparam, replyId);
        }
    }

    /**
     * Send message to control which will cause result.  Gets control from dialog
     * and control ID and the calls its sendMessage method, which will prompt a
     * reply message back.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param wparam WPARAM value.
     * @param value string value.
     * @param replyId reply ID value.
     */
    public void sendMessageResult(int dlgId, int ctrlId, int msg, long wparam,
                                  String value, int replyId) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessageResult(msg, wparam, value, replyId);
        }
    }

    /**
     * Send message to control which will cause result PINT return.  Gets control from
     * dialog and control ID and the calls its sendMessage method, which will
     * prompt a reply message back.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param wparam WPARAM value.
     * @param lparam LPARAM value.
     * @param replyId reply ID.
     */
    public void sendMessagePintResult(int dlgId, int ctrlId, int msg,
                                      int wparam, int lparam, int replyId) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessagePintResult(msg, wparam, lparam, replyId);
        }
    }

    /**
     * Send message to control.  Gets control from dialog and control ID and the
     * calls its sendMessage method.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param args message arguments.
     */
    public void sendMessage(int dlgId, int ctrlId, int msg, String[] args) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessage(msg, args);
        }
    }

    /**
     * Send message to control which will cause result.  Gets control from dialog
     * and control ID and the calls its sendMessage method, which will prompt a
     * reply message back.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param args message arguments.
     * @param replyId reply ID value.
     */
    public void sendMessageResult(int dlgId, int ctrlId, int msg, String[] args,
                                  int replyId) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessageResult(msg, args, replyId);
        }
    }

    /**
     * Send message to control which will cause result.  Gets control from dialog
     * and control ID and the calls its sendMessageStruct method, which will
     * prompt a reply message back.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param wparam WPARAM value.
     * @param dataStruct structure data value or null if no structure specified.
     * @param text string value.
     * @param replyId reply ID value.
     */
    public void sendMessageStructResult(int dlgId, int ctrlId, int msg, long wparam,
                                        byte[] dataStruct, String text, int replyId) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessageStructResult(msg, wparam, dataStruct, text, replyId);
        }
    }

    /**
     * Send message to control which will cause async result.  Gets control from dialog
     * and control ID and the calls its sendMessageStructUpdate method, which will
     * prompt a reply message back.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param msg message ID.
     * @param wparam WPARAM value.
     * @param dataStruct structure data value or null if no structure specified.
     * @param text string value.
     * @param textSize string buffer size byte
     * @param replyId reply ID value.
     */
    public void sendMessageStructUpdate(int dlgId, int ctrlId, int msg, long wparam,
                                        byte[] dataStruct, String text, int textSize,
                                        int replyId) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.sendMessageStructUpdate(msg, wparam, dataStruct, text, textSize, replyId);
        }
    }

    /**
     * Implements the SNDMSG script code.  It takes a hwnd, message ID, a
     * WPARAM and a string parameter and returns a message reply which can also
     * affect the script through code {7D}.
     *
     * @param hwnd window hwnd.
     * @param msg message ID.
     * @param wParam WPARAM.
     * @param textParam string parameter to include with message.
     * @param flags script code flags.
     * @return SNDMSG reply string (colon delimited fields).
     */
    public String scriptSendMessage(int hwnd, int msg, long wParam,
                                    String textParam, String flags) {
        String reply = "0:0"; // Standard reply which basically says SNDMSG fails.
        WCControl wcc = null;
        Enumeration e = dialogTable.elements();
        // Get control using hwnd.
        while (e.hasMoreElements() && wcc == null) {
            DialogDefinition dd = (DialogDefinition)e.nextElement();
            if (dd.getHwnd() != 0)
                wcc = dd.getControlFromHwnd(hwnd);
        }
        if (wcc != null) {
            // Deal only with a few messages associated with scrollbars and
            // comboboxes for now.
            if (wcc instanceof WCScrollBar){
                WCScrollBar sb = (WCScrollBar)wcc;
                // The scroll info is parsed and applied only when the flags contain {7D}. Without
                // it the reply stays "0:0".
                if (flags.indexOf("{7D}") != -1) {
                    // Get in the new or modify extra information in the string parameter.
                    WCScrollBar.ScrollInfo scrollInfo = new WCScrollBar.ScrollInfo();
                    if (scrollInfo.parse(textParam)) {
                        switch (msg) {
                            // The cases are matched as plain numbers. Case 234 has no break, so
                            // after adding the reply text it falls into default, which only
                            // breaks. Nothing extra happens as a result.
                            case 233: sb.setScrollInfo(scrollInfo);
                                break;
                            case 234: sb.getScrollInfo(scrollInfo);
                                // Prepare message reply.
                                reply += ":1:" + scrollInfo.getAsText((char)13);
                            default:
                                break;
                        }
                    }
                }
            }
            else if (wcc instanceof WCComboBox) {
                // The height change on sending of CB_SETITEMHEIGHT could be
                // linked to string parameter.
                if (msg == 339) {// CB_SETITEMHEIGHT
                    WCComboBox cb = (WCComboBox)wcc;
                    try {
                        // Non-numeric text leaves the size unchanged, because the
                        // NumberFormatException is caught and ignored.
                        cb.setSize(cb.getWidth(), Integer.parseInt(textParam));
                        Container p = cb.getParent();
                        if (p != null) {
                            p.validate();
                            p.doLayout();
                        }
                    }
                    catch (NumberFormatException nfe) {
                    }
                }
            }
        }
        return reply;
    }

    /**
     * Get radio button selector state.  Use first and last control ID to
     * find which radio button is selected.
     *
     * @param dlgId dialog ID.
     * @param firstId first ID in group.
     * @param lastId last ID in group.
     * @param replyId reply ID byte.
     */
    public void getRadio(int dlgId, int firstId, int lastId, int replyId) {
        // Get DialogDefinition and send nothing if can't find it.
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            String result;
            try {
                int found = -1;
                // Stops at the first selected radio button in the inclusive range firstId..lastId.
                // If none is selected, or an empty range is given (firstId > lastId), found stays
                // -1.
                for (int checkId=firstId; checkId <= lastId && found < 0; ++checkId) {
                    // A control in the range that is not a WCRadioButton causes a
                    // ClassCastException. The catch below turns that into a "-1" reply, so a reply
                    // is still sent.
                    WCRadioButton radio = (WCRadioButton)dd.getControlFromId(checkId);
                    if (radio != null && radio.isSelected()) {
                        found = checkId;
                    }
                }
                result = String.valueOf(found);
            }
            catch (Exception e) {
                result = "-1";
            }
            // Send selected control ID, or -1 if none was found.
            dd.sendResult(replyId, result);
        }
    }

    /**
     * Set radio button selector state.  Selects the radio button with the
     * given control ID.
     *
     * @param dlgId dialog ID.
     * @param firstId first ID in group.
     * @param lastId last ID in group.
     * @param selectedId control ID to set as selected.
     */
    public void setRadio(int dlgId, int firstId, int lastId, int selectedId) {
        // Get control and ignore if can't find it.
        WCRadioButton radio = (WCRadioButton)getControl(dlgId, selectedId);
        if (radio != null) {
            radio.setSelected(true);
        }
    }

    /**
     * Set event reply level.  Sets the event reply byte to define what events
     * must generate a reply.
     *
     * @param dlgId dialog ID.
     * @param reply reply level, as byte value.
     */
    public void setEventReply(int dlgId, int reply) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            dd.setEventReply(reply);
        }
    }

    /**
     * Modify control style.  Removes style bits set in remove parameter and
     * sets style bits given by add parameter.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param remove style flags to remove.
     * @param add style flags to add.
     * @param flags style modification flags.
     */
    public void modifyControlStyle(int dlgId, int ctrlId, int remove, int add, int flags) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            wcc.modifyStyle(remove, add, flags);
        }
    }

    /**
     * Find the control ID given it's hwnd.
     *
     * @param dlgId dialog ID.
     * @param hwnd control hwnd.
     * @param replyId reply ID.
     */
    public void findControlHwnd(int dlgId, int hwnd, int replyId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            dd.sendResult(replyId, String.valueOf(dd.getControlIdFromHwnd(hwnd)));
        }
    }

    /**
     * Get the HWND for a given control ID.  If the control ID is 0 then a
     * block of HWNDs is allocated for the dialog.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @return HWND.
     */
    public int getHwnd(int dlgId, int ctrlId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        int hwnd = 0;
        if (dd != null) {
            // Control ID 0 allocates the dialog's block of hwnds and returns the result. Other IDs
            // look up an existing control hwnd, and 0 is returned for an unknown dialog.
            if (ctrlId == 0) {
                hwnd = dd.allocateHwnds();
            }
            else {
                hwnd = dd.getControlHwnd(ctrlId);
            }

        }
        return hwnd;
    }

    /**
     * Set main property of dialog.
     *
     * @param dlgId dialog ID.
     * @param propId property ID.
     * @param value property value.
     */
    public void setMainProperty(int dlgId, int propId, String value) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            switch (propId) {
                case 1: Component comp = (Component)dd.getShow();
                    if (comp != null) {
                        // Zero or empty means turn off.
                        if (value.equals("") || value.equals("0")) {
                            if (comp.isEnabled()) {
                                dd.disableControls();
                                comp.setEnabled(false);
                            }
                        }
                        else if (!comp.isEnabled()) {
                            dd.reenableControls();
                            comp.setEnabled(true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Set standard property of control.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param propId property ID.
     * @param value property value.
     */
    public void setStandardProperty(int dlgId, int ctrlId, int propId, String value) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            JComponent comp = (JComponent)wcc;
            boolean refreshContainer = false;
            switch (propId) {
                // isZero treats both "" and strings of zeros only, such as "000", as false.
                // Anything else counts as true.
                case 0: comp.setVisible(!isZero(value));
                        break;
                case 1: comp.setEnabled(!isZero(value));
                        break;
                // Position and size values that fail to parse are ignored and leave the control
                // unchanged. Only a successful change asks the parent container to redo its
                // layout.
                case 2: try {
                            comp.setLocation(Integer.parseInt(value), comp.getY());
                            refreshContainer = true;
                        }
                        catch (Exception e) {}
                        break;
                case 3: try {
                            comp.setLocation(comp.getX(), Integer.parseInt(value));
                            refreshContainer = true;
                        }
                        catch (Exception e) {}
                        break;
                case 4: try {
                            comp.setSize(Integer.parseInt(value), comp.getHeight());
                            refreshContainer = true;
                        }
                        catch (Exception e) {}
                        break;
                case 5: try {
                            // Slight complication - for combo box height value is number of
                            // rows!
                            if (comp instanceof JComboBox) {
                                DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
                                // For a combo box the height is turned into a row count by
                                // dividing by the vertical dialog unit and rounding up, e.g. 50
                                // with a unit of 8 gives 6 rows plus one for the remainder, so 7.
                                // A zero unit would throw ArithmeticException, which the
                                // surrounding catch swallows.
                                int rows = (Integer.parseInt(value) / dd.getDialogUnitY());
                                if ((Integer.parseInt(value) % dd.getDialogUnitY()) != 0) {
                                    ++rows;
                                }
                                ((JComboBox)comp).setMaximumRowCount(rows);
                            }
                            else {
                                comp.setSize(comp.getWidth(), Integer.parseInt(value));
                            }
                            // Size change - update the container.
                            refreshContainer = true;
                        }
                        catch (Exception e) {}
                        break;
                case 6: try {
                            comp.setFont(DialogDefinition.decodeFont(value));
                        }
                        catch (Exception e) {}
                        break;
                case 7: try {
                            comp.setForeground(DialogDefinition.decodeColour(value));
                        }
                        catch (Exception e) {}
                        break;
                case 8: try {
                            comp.setBackground(DialogDefinition.decodeColour(value));
                            // Setting a background also makes the control opaque, because
                            // otherwise a non-opaque Swing component would not paint the new
                            // colour.
                            comp.setOpaque(true);
                        }
                        catch (Exception e) {}
                        break;
                case 9: comp.setOpaque(!isZero(value));
                        break;

                case 10:
                        // Store webstyle name in control section.
                        wcc.setWebStyleName(value);
                        // Set the WebStyle controlled by this style name in the Web
                        // style manager.
                        if (styleManager != null) {
                            // The dialog's own style name is passed along with the control style
                            // name, so the style manager can use it when choosing the control's
                            // style. If no style is found, the current web style is kept.
                            DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
                            WebStyle controlStyle = styleManager.getControlStyle(value, wcc.getControlType(),
                                                                                 dd.getWebStyleName());
                            if (controlStyle != null) {
                                wcc.setWebStyle(controlStyle);
                            }
                        }
                        break;
            }
            // Update container visuals.
            if (refreshContainer) {
                Container p = comp.getParent();
                if (p != null) {
                    p.validate();
                    p.doLayout();
                }
            }
        }
    }

    /**
     * Check if supplied text value is zero or not.  This actually
     * may be just an empty string, in which case return true.
     *
     * @param value text value.
     * @return true if no text or all zeros.
     */
    boolean isZero(String value) {
        // An empty string counts as zero. Any character other than '0', including a sign or a
        // space, makes the result false, so "-0" is not zero.
        boolean isZero = true;
        if (value.length() != 0) {
            for (int j=0; j < value.length() && isZero; ++j) {
                if (value.charAt(j) != '0') {
                    isZero = false;
                }
            }
        }
        return isZero;
    }

    /**
     * Get standard property of control.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param propId property ID.
     * @return property value.
     */
    public String getStandardProperty(int dlgId, int ctrlId, int propId) {
        WCControl wcc = null;
        String result = "";
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            wcc = dd.getControlFromId(ctrlId);
        }
        if (wcc != null) {
            JComponent comp = (JComponent)wcc;
            switch (propId) {
                case 0: if (comp.isVisible())
                            result = "1";
                        else
                            result = "0";
                        break;
                case 1: if (comp.isEnabled())
                            result = "1";
                        else
                            result = "0";
                        break;
                case 2: result = String.valueOf(comp.getX());
                        break;
                case 3: result = String.valueOf(comp.getY());
                        break;
                case 4: result = String.valueOf(comp.getWidth());
                        break;
                case 5: result = String.valueOf(comp.getHeight());
                        break;
                case 6: result = DialogDefinition.getWintString(comp.getFont());
                        break;
                case 7: result = String.valueOf(DialogDefinition.getWintColour(comp.getForeground()));
                        break;
                case 8: result = String.valueOf(DialogDefinition.getWintColour(comp.getBackground()));
                        break;
                case 9: if (comp.isOpaque()) {
                            result = "1";
                        }
                        else {
                            result = "0";
                        }
                        break;

                case 10:
                        // Return webstyle name in control section.
                        result = wcc.getWebStyleName();
                        break;

                // Property 11 (redraw) is not tracked and always reports "1". Unknown property IDs
                // return an empty string.
                case 11: // Redraw - just a dummy.
                        result = "1";
                        break;

                default:
                        result = "";
            }
        }
        return result;
    }

    /**
     * Get standard property ID of control from its name.
     *
     * @param name property name.
     * @return property ID or -1 if not found.
     */
    public int getStandardPropertyId(String name) {
        // Matching ignores case. The IDs returned here are the property IDs used by
        // setStandardProperty and getStandardProperty.
        String lowerName = name.toLowerCase();
        int propId = -1;
        if (lowerName.equals("visible"))
            propId = 0;
        else if (lowerName.equals("enabled"))
            propId = 1;
        else if (lowerName.equals("left"))
            propId = 2;
        else if (lowerName.equals("top"))
            propId = 3;
        else if (lowerName.equals("width"))
            propId = 4;
        else if (lowerName.equals("height"))
            propId = 5;
        else if (lowerName.equals("font"))
            propId = 6;
        else if (lowerName.equals("forecolor"))
            propId = 7;
        else if (lowerName.equals("backcolor"))
            propId = 8;
        else if (lowerName.equals("backstyle"))
            propId = 9;
        else if (lowerName.equals("webstyle"))
            propId = 10;
        else if (lowerName.equals("redraw"))
            propId = 11;
        return propId;
    }

    /**
     * Set separate text and background colours.  If either is specified
     * as -1 then the specific element should remain unchanged.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param fore foreground colour to set (Windows style encoding)
     * @param back background colour to set (Windows style encoding)
     */
    public void setControlColours(int dlgId, int ctrlId, int fore, int back){
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            // Decode colours.
            Color foreColour =
                fore == -1 ? null : new Color (((fore & 0x000000FF) << 16) +
                                               (fore & 0x0000FF00) + ((fore & 0x00FF0000) >> 16));
            Color backColour =
                back == -1 ? null : new Color (((back & 0x000000FF) << 16) +
                                               (back & 0x0000FF00) + ((back & 0x00FF0000) >> 16));
            // Set colours
            JComponent comp = (JComponent)wcc;
            if (foreColour != null) {
                comp.setForeground(foreColour);
            }
            if (backColour != null) {
                comp.setBackground(backColour);
                comp.setOpaque(true);
            }
        }
    }

    /**
     * Set font.
     *
     * @param dlgId dialog ID.
     * @param fontName font name.
     * @param pointSize font point size.
     * @param style font style.
     */
    public void setControlFont(int dlgId, int ctrlId, String fontName,
                               int pointSize, int style) {
        WCControl wcc = getControl(dlgId, ctrlId);
        int javaStyle = 0;
        // Only the low nibble of style decides boldness: any weight code above 5 maps to
        // Font.BOLD. Bit 0x10 adds italic. The style is worked out before the null check, but it
        // is only used when the control exists.
        if ((style & 0x000F) > 0x0005)
            javaStyle |= Font.BOLD;
        if ((style & 0x0010)!= 0)
            javaStyle |= Font.ITALIC;
        if (wcc != null) {
            JComponent comp = (JComponent)wcc;
            comp.setFont(new Font(fontName, javaStyle, actualPointSize(pointSize)));
        }
    }

    /**
     * Set style.
     *
     * @param dlgId dialog ID.
     * @param style style flags.
     */
    public void setStyle(int dlgId, int style) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            dd.setStyle(style);
        }
    }

    /**
     * Set size.
     *
     * @param dlgId dialog ID.
     * @param newWidth new width setting.
     * @param newHeight new height setting.
     */
    public void setSize(int dlgId, int newWidth, int newHeight) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            Component showObject = (Component)dd.getShow();
            // Once the dialog is shown, the visible component is resized directly. Before that,
            // only the stored definition is updated, presumably so the new size is used when the
            // dialog is created.
            if (showObject != null) {
                showObject.setSize(newWidth, newHeight);
            }
            else {
                dd.setSize(newWidth, newHeight);
            }
        }
    }

    /**
     * Set top left corner position.
     *
     * @param dlgId dialog ID.
     * @param newX new left position.
     * @param newY new top position.
     */
    public void setTopLeft(int dlgId, int newX, int newY) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            Component showObject = (Component)dd.getShow();
            if (showObject != null) {
                showObject.setLocation(newX, newY);
                // The moved component is invalidated and then every ancestor up to the top is
                // validated, so the layout is redone throughout the whole chain.
                showObject.invalidate();
                for (Container parent = showObject.getParent();
                     parent != null; parent = parent.getParent()) {
                    parent.validate();
                }
            }
            else {
                dd.setTopLeft(newX, newY);
            }
        }
    }

    /**
     * Set scroll bars if present on dialog panel.
     *
     * @param dlgId dialog ID.
     * @param maxSize panel size - used to judge scrolling.
     * @param scrollStep scroll steps in pixels.
     */
    public void setScrollBars(int dlgId, Dimension maxSize, Dimension scrollStep) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            dd.setScrollBars(maxSize, scrollStep);
            dd.updateScrollBars();
        }
    }

    /**
     * Set focus to dialog.
     *
     * @param dlgId dialog ID.
     * @param replyId reply ID.
     */
    public void setFocus(int dlgId, int replyId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            Component comp = (Component)dd.getShow();
            if (comp != null) {
                comp.requestFocus();
            }
            dd.sendResult(replyId, "0");
        }
    }

    /**
     * Set focus to control.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param replyId reply ID.
     */
    public void setFocusToControl(int dlgId, int ctrlId, int replyId) {
        WCControl wcc = null;
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            wcc = dd.getControlFromId(ctrlId);
        }
        if (wcc != null) {
            Log.println("Setting focus to " + dlgId + " " + ctrlId);
            // The dialog's event queue is pushed before focus is requested, and the focus reply is
            // sent later by FocusEventCheck on the event thread. This lets the focus events
            // already queued be handled before the reply goes out.
            dd.PushEventQueue();
            if (wcc instanceof JComboBox) {
                JComboBox myCombo = (JComboBox)wcc;
                // An editable combo box takes focus through its editor text field. This cast
                // throws ClassCastException if the editor component is not a JTextField.
                JTextField editField = (JTextField)(myCombo.getEditor().getEditorComponent());
                editField.requestFocus();
                editField.selectAll();
            }
            else {
                ((Component)wcc).requestFocus();
            }
            if (wcc instanceof JTextField){
                ((JTextField)wcc).selectAll();
                Caret mycaret = ((JTextField)wcc).getCaret();
                // The caret is made visible explicitly so the selection is shown as soon as the
                // field has focus.
                mycaret.setVisible(true);
            }
            if (wcc instanceof JPasswordField){
                ((JPasswordField)wcc).selectAll();
            }
            // Schedule the focus reply check on the Swing event thread.
            SwingUtilities.invokeLater(new FocusEventCheck(dd, replyId));
        }
    }

    /**
     * Implements the check for sending of focus set event.  Basically ensures the
     * event check is done on SwingUtilities thread, thus ensuring correct event
     * queue processing.
     */
    class FocusEventCheck implements Runnable {
        private DialogDefinition dialogDefinition;
        private int replyId;

        /**
         * Constructor.
         *
         * @param dd the dialog definition for dialog we do this for.
         * @param ri reply ID.
         */
        public FocusEventCheck(DialogDefinition dd, int ri) {
            dialogDefinition = dd;
            replyId = ri;
        }

        /**
         * Called by event handling thread to run async code.
         */
        public void run() {
            Log.println("Running Focus reply check");
            // Send focus set event, if needed.
            dialogDefinition.sendFocusReply(replyId);
        }
    }

    /**
     * Get dialog base units.
     *
     * @param dlgId dialog ID.
     * @param replyId reply ID.
     */
    public void getBaseUnits(int dlgId, int replyId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        String result;
        if (dd == null) {
            result = "4,8";
        }
        else {
            result = String.valueOf(dd.getDialogUnitX()) + ',' +
                     String.valueOf(dd.getDialogUnitY());
        }
        // When the dialog is not found, the "4,8" default is sent.
        try {
            clientConnection.sendCommand("RP", String.valueOf(replyId) + ':' + result);
        }
        catch (Exception e) {
        }
    }

    /**
     * Get dialog / control rectangle.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID, or -1 for the dialog.
     * @param option rectangle option.
     * @param replyId reply ID.
     */
    public void getRect(int dlgId, int ctrlId, int option, int replyId) {
        // There is no null check on the dialog, so an unknown dlgId throws NullPointerException.
        // Options 0 and 1 treat ctrlId -1 specially, as the dialog: option 0 gives its screen
        // position, option 1 gives the control panel size.
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        Component comp = null;
        if (ctrlId != -1) {
            comp = (Component)dd.getControlFromId(ctrlId);
        }
        else {
            comp = (Component)dd.getShow();
        }
        Rectangle rect;
        switch (option) {
            case 0: if (ctrlId == -1) {
                        rect = getAbsolutePosition(comp);
                    }
                    else {
                        rect = comp.getBounds();
                    }
                    break;
            case 1: if (ctrlId == -1) {
                        rect = new Rectangle(dd.getControlPanel().getSize());
                    }
                    else {
                        rect = new Rectangle(comp.getSize());
                    }
                    break;
            case 2: rect = getAbsolutePosition(comp);
                    break;
            case 3: rect = comp.getBounds();
                    break;
            case 4: rect = new Rectangle(0, 0, comp.getWidth(), comp.getHeight());
                    break;
            default:
                    // Dummy value for now.
                    rect = new Rectangle(0, 0, 100, 100);
        }
        // Send result rect.
        try {
            // The reply is sent as replyId:left,top,right,bottom. Right and bottom are worked out
            // as x + width and y + height, e.g. x 10, width 30 gives right 40.
            clientConnection.sendCommand("RP",
                                         String.valueOf(replyId) + ":" +
                                         String.valueOf(rect.x) + ',' +
                                         String.valueOf(rect.y) + ',' +
                                         String.valueOf(rect.x + rect.width) + ',' +
                                         String.valueOf(rect.y + rect.height));
        }
        catch (IOException e) {
        }
    }

    /**
     * Get the absolute position on screen of a component.
     *
     * @param comp component.
     * @return absolute position as a rectangle.
     */
    protected Rectangle getAbsolutePosition(Component comp) {
        Rectangle rect = null;
        try {
            rect = new Rectangle(comp.getLocationOnScreen(), comp.getSize());
        }
        // Shouldn't happen!
        catch (IllegalStateException ise) {
            Log.println("Absolute position failed. Illegal state: " + ise.toString());
            // Fallback for a component that is not on screen: its bounds are added to each
            // parent's offset until a showing parent is found. That parent's screen position is
            // then added, and setting parent to null ends the loop.
            rect = comp.getBounds();
            // Fudge in a reasonably good estimate of position.
            Container parent = comp.getParent();
            while (parent != null) {
                // If we hit a showing parent we can actually use its position!
                if (parent.isShowing()) {
                    try {
                        Point pos = parent.getLocationOnScreen();
                        rect.x += pos.x;
                        rect.y += pos.y;
                        // Break out of compensation loop.
                        parent = null;
                    }
                    // Shouldn't happen, since we already checked the parent!
                    catch (IllegalStateException ise2) {
                    }
                }
                // Only if we did not break on showing did we need to do this.
                if (parent != null) {
                    rect.x += parent.getX();
                    rect.y += parent.getY();
                    parent = parent.getParent();
                }
            }
        }
        return rect;
    }

    /**
     * Get visibility state: 0, or 3 when the dialog is hidden.
     *
     * @param dlgId dialog ID.
     * @param replyId reply ID.
     */
    public void getState(int dlgId, int replyId) {
        int state = 0;
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null && dd.getShow() != null && !((Component)dd.getShow()).isVisible()) {
            state = 3;
        }
        try {
            clientConnection.sendCommand("RP",
                                         String.valueOf(replyId) + ':' +
                                         state);
        }
        catch (Exception e) {
        }
    }

    /**
     * Set window state.
     *
     * @param dlgId dialog ID.
     * @param option option, 0 to show or 3 to hide.
     */
    public void setState(int dlgId, int option) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        Component comp = null;
        if (dd != null && dd.getShow() != null) {
            comp = (Component)dd.getShow();
        }
        if (comp != null) {
            switch (option) {
                case 0: if (!comp.isVisible())
                            comp.setVisible(true);
                        break;
                case 3: if (comp.isVisible())
                            comp.setVisible(false);
                        break;
            }
        }
    }

    /**
     * Get template text.  Return text for given template controlID.
     *
     * @param dlgId dialog ID.
     * @param ctrlId contro ID.
     * @param replyId reply ID.
     */
    public void getTemplateText(int dlgId, int ctrlId, int replyId) {
        String text = "";
        WCControl wcc = getControl(dlgId, ctrlId);
        // Only label controls have template text. Any other control, or a missing one, replies
        // with an empty string.
        if (wcc instanceof JLabel) {
            JLabel label = (JLabel)wcc;
            text = label.getText();
        }
        try {
            clientConnection.sendCommand("RP", String.valueOf(replyId) + ':' +
                                         text);
        }
        catch (Exception e) {
        }
    }

    /**
     * Set menu on dialog.  Sets a Swing JMenuBar on a dialog, or adds it to
     * the dialog panel.
     *
     * @param dlgId dialog ID.
     * @param menuHandler menu handler holding the menu.
     * @param menuId menu resource ID.
     */
    public void setMenu(int dlgId, MenuHandler menuHandler, int menuId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        SwingMenuHandler smh = (SwingMenuHandler)menuHandler;
        Component comp = (Component)dd.getShow();
        Log.println("Set menu on dialog " + dlgId + ", menu = " + menuId);
        if (comp != null) {
            if (comp instanceof JDialog) {
                JDialog dialog = (JDialog)comp;
                JMenuBar menuBar = smh.convertToMenuBar(menuId);
                Log.println("Setting menu bar " + menuId);
                if (menuBar != null) {
                    Log.println("Menubar created " + menuBar.toString());
                    dialog.setJMenuBar(menuBar);
                    dialog.validate();
                    dialog.doLayout();
                }
            }
            else {
                // Have to add a menu bar to a panel.
                JMenuBar menuBar = smh.convertToMenuBar(menuId);
                Log.println("Setting menu bar in panel " + menuId);
                if (menuBar != null) {
                    JPanel dlgPanel = (JPanel)dd.getShow();
                    if (dlgPanel != null) {
                        int menuHeight = menuBar.getPreferredSize().height;
                        // Panel layout assumed here: an optional caption JLabel at index 0, then
                        // the control panel, then the menu bar if one is present. With a caption,
                        // a panel with a menu has 3 components; without one it has 2.
                        Component firstComp = dlgPanel.getComponent(0);
                        int countWithMenu = 3, menuIndex = 2, controlPanelIndex = 1;
                        int captionHeight = 0;
                        if (!(firstComp instanceof JLabel)) {
                            // Now set to no caption versions of all the indexes.
                            countWithMenu = 2;
                            menuIndex = 1;
                            controlPanelIndex = 0;
                        }
                        else {
                            captionHeight = firstComp.getHeight();
                        }
                        // Check if menu is already there and if so remove it.
                        if (dlgPanel.getComponentCount() == countWithMenu) {
                            // Here we are changing menu - need to remove old.
                            dlgPanel.remove(menuIndex);
                        }
                        else {
                            // Here we are installing a menu on something
                            // without an existing menu. Include the sizing
                            // of the menu into the panel.
                            dlgPanel.getComponent(controlPanelIndex).setLocation(0, captionHeight + menuHeight);
                        }
                        menuBar.setBounds(0, captionHeight, dlgPanel.getWidth(), menuHeight);
                        // Now add menu bar.
                        dlgPanel.add(menuBar, BorderLayout.NORTH);
                        dlgPanel.validate();
                        dlgPanel.doLayout();
                    }
                }
            }
        }
    }

    /**
     * Set default swing font.
     *
     * @param font new default font.
     */
    public void setDefaultFont(Font font) {
        defaultFont = font;
    }

    /**
     * Set font, using a face name and point size.
     *
     * @param dlgId dialog ID.
     * @param fontName face name.
     * @param pointSize font point size.
     */
    public void setFont(int dlgId, String fontName, int pointSize) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        // When a global web style is set, font changes are ignored. With no style manager there
        // is no global style. There is no null check on the dialog.
        if (styleManager == null || !styleManager.isGlobalStyleSet()) {
            // Scale the point size to the screen resolution.
            Font newFont = new Font(fontName, Font.PLAIN, actualPointSize(pointSize));
            dd.setFont(newFont);
            Log.println("*** Setting dialog font to " + fontName + ", " + pointSize +
                        ", selected " + newFont.getFontName());
            Log.println("Screen resolution " + Toolkit.getDefaultToolkit().getScreenResolution());
        }
    }

    /**
     * Set default background colour.
     *
     * @param dlgId dialog ID.
     * @param background colour to set default background to.
     */
    public void setBackground(int dlgId, int background) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        // Converts a Windows-style 0x00BBGGRR value to Java's 0xRRGGBB by swapping the low and
        // high bytes, e.g. 0x00FF8000 (blue 0xFF, green 0x80, red 0x00) becomes 0x0080FF. The top
        // byte is dropped, so any flag bits there are ignored. There is no null check on the
        // dialog lookup, so an unknown dlgId throws NullPointerException.
        dd.setBackground(new Color(((background & 0x000000FF) << 16) +
                                   (background & 0x0000FF00) +
                                   ((background & 0x00FF0000) >> 16)));
    }

    /**
     * Get actual font size in points based on default screen resolution.
     *
     * @param pointSize 72 dpi point size.
     * @return point size scaled to actual screen resolution.
     */
    public static int actualPointSize(int pointSize) {
        // Scales a 72 dpi point size to the screen resolution using integer arithmetic, e.g. 10
        // points at 96 dpi gives 960 / 72 = 13 after truncation. The multiply happens before the
        // divide so less precision is lost.
        return pointSize * Toolkit.getDefaultToolkit().getScreenResolution() / 72;
    }

    /**
     * Get dialog to use as parent dialog for things like choosers.
     *
     * @return (parent) dialog to use, or one reduced to simple parent.
     *   will return the main object.
     */
    public abstract Component getDialogParent();

    /**
     * Implements MessageBox - display a message box dialog.
     *
     * @param text box text.
     * @param title MessageBox title.
     * @param flags MB flags.
     * @param parentDlgId parent dialog or 0 if none.
     * @return IDYES, IDNO, IDRETRY, etc.
     */
    public int messageBox(String text, String title, int flags, int parentDlgId) {
        Component parent = null;
        if (parentDlgId != 0) {
            DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(parentDlgId));
            if (dd != null) {
                parent = (Component)dd.getShow();
            }
        }
        if (parent == null) {
            parent = getDialogParent();
        }
        // Set message type as on message dialog box.
        int messageType = JOptionPane.PLAIN_MESSAGE;
        // Bits 0x00F0 of flags choose the icon type. Any value not listed here keeps
        // PLAIN_MESSAGE.
        switch (flags & 0x00F0) {
            case 0x0010:    messageType = JOptionPane.ERROR_MESSAGE;
                break;
            case 0x0020:    messageType = JOptionPane.QUESTION_MESSAGE;
                break;
            case 0x0030:    messageType = JOptionPane.WARNING_MESSAGE;
                break;
            case 0x0040:    messageType = JOptionPane.INFORMATION_MESSAGE;
                break;
        }
        // Set option type, use confirm dialog if needed.
        int optType = JOptionPane.OK_OPTION;
        // Bits 0x000F choose the button set. Values not listed keep OK_OPTION, and since they are
        // not 0 they still go through showConfirmDialog.
        int buttonType = (flags & 0x000F);
        switch (buttonType) {
            case 0x0000:    optType = JOptionPane.OK_OPTION;
                break;
            case 0x0001:    optType = JOptionPane.OK_CANCEL_OPTION;
                break;
            case 0x0002:    optType = JOptionPane.YES_NO_CANCEL_OPTION;
                break;
            case 0x0003:    optType = JOptionPane.YES_NO_CANCEL_OPTION;
                break;
            case 0x0004:    optType = JOptionPane.OK_OPTION;
                break;
            case 0x0005:    optType = JOptionPane.OK_CANCEL_OPTION;
                break;
        }
        // Check for cr/lf pairs and replace with just newline.
        if (text.indexOf((char)13) != -1) {
            StringBuffer sb = new StringBuffer(text);
            int idx = 0;
            // The search restarts at the same index after each delete, because removing the CR
            // shifts the LF into that slot. This turns every CR/LF pair into a single LF before
            // lone CRs are handled.
            while ((idx = sb.indexOf("\r\n", idx)) != -1) {
                // Delete the CR.
                sb.deleteCharAt(idx);
            }
            // Now replace any remaining single CR with newline.
            idx = 0;
            // Only CRs that were not part of a pair are left at this point, so each becomes a
            // newline in place. The string length does not change in this pass.
            while ((idx = sb.indexOf("\r", idx)) != -1) {
                // Change CR to newline.
                sb.setCharAt(idx, '\n');
            }
            text = sb.toString();
        }
        int result;
        // Button type 0 has only an OK button, so it uses a message dialog. Every other type uses
        // a confirm dialog with the option set chosen above.
        if (buttonType != 0x0000) {
            result = JOptionPane.showConfirmDialog(parent, text, title, optType, messageType);
        }
        else {
            JOptionPane.showMessageDialog(parent, text, title, messageType);
            // Fudge to fit with match for other flags - need to make item have value 0 for ok.
            result = JOptionPane.YES_OPTION;
        }
        // For a plain OK box the result is forced to YES_OPTION earlier, so it goes through the
        // button-type mapping below in the same way as confirm boxes. CANCEL_OPTION always maps to
        // 2 (IDCANCEL) whatever the button type.
        if (result == JOptionPane.CANCEL_OPTION) {
            result = 2; // IDCANCEL
        }
        else {
            // Fudge result to match proper values.
            switch (buttonType) {
                case 0x0000:
                case 0x0001:    if (result == JOptionPane.YES_OPTION)
                                    result = 1; // IDOK
                                else if (result == JOptionPane.CLOSED_OPTION)
                                    result = 2; // IDCANCEL
                    break;
                case 0x0005:    if (result == JOptionPane.YES_OPTION)
                                    result = 4; // IDRETRY
                                else if (result == JOptionPane.CLOSED_OPTION)
                                    result = 2; // IDCANCEL
                    break;
                // With button type 2, YES maps to 4 (IDRETRY), while NO and a closed dialog both
                // map to 3 (IDABORT). A cancel was already handled above.
                case 0x0002: switch (result) {
                                case JOptionPane.YES_OPTION:     result = 4; // IDRETRY
                                    break;
                                case JOptionPane.CLOSED_OPTION:  // DROP THROUGH!!!
                                case JOptionPane.NO_OPTION:      result = 3; // IDABORT
                                    break;
                             }
                             break;
                // Have to go from our values to true window values.
                case 0x0003:// MB_YESNOCANCEL.
                // Types 3 and 4 share this mapping: YES gives 6 (IDYES), and NO or a closed dialog
                // gives 7 (IDNO).
                case 0x0004: switch (result) {// MB_YESNO.
                                case JOptionPane.YES_OPTION:     result = 6; // IDYES
                                    break;
                                case JOptionPane.CLOSED_OPTION:  // DROP THROUGH!!!
                                case JOptionPane.NO_OPTION:      result = 7; // IDNO
                                    break;
                             }
                             break;
            }
        }
        return result;
    }

    /**
     * Create a dispatch object.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     */
    public Dispatch createDispatch(int dlgId, int ctrlId) {
        Dispatch dispatch = null;
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            try {
                dispatch = (Dispatch)wcc;
            }
            catch (Exception e) {
                // Do nothing.
            }
        }
        return dispatch;
    }

    /**
     * Move control to given position in dialog.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID.
     * @param specifiedCount number of values specified in posSpecified.
     * @param posSpecified flags marking which positions are specified.
     * @param newPos (new) position and size of control (in pixels).
     * @param dialogUnits true if sizes are in dialog units.
     */
    public void moveControl(int dlgId, int ctrlId, int specifiedCount,
                            int[] posSpecified, int[] newPos,
                            boolean dialogUnits) {
        WCControl wcc = null;
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            wcc = dd.getControlFromId(ctrlId);
        }
        if (wcc != null) {
            JComponent comp = (JComponent)wcc;
            // Convert position and size to pixels.
            if (dialogUnits) {
                // Converts all four values to pixels even when only some are marked as given. The
                // values that are not marked are never read afterwards.
                newPos[0] = dd.pixelFromDialogUnitX(newPos[0]);
                newPos[1] = dd.pixelFromDialogUnitY(newPos[1]);
                newPos[2] = dd.pixelFromDialogUnitX(newPos[2]);
                newPos[3] = dd.pixelFromDialogUnitY(newPos[3]);
            }
            // If we don't have all the params we start with current bounds.
            Rectangle newBounds;
            // With fewer than 4 values, the current bounds are kept and only the values flagged in
            // posSpecified are replaced. Index order is x, y, width, height.
            if (specifiedCount < 4) {
                newBounds = comp.getBounds();
                for (int j=0; j < 4; ++j) {
                    // If we have a value of one present we can set correctly
                    if (posSpecified[j] != 0) {
                        switch (j){
                            case 0: newBounds.x = newPos[0];
                                    break;
                            case 1: newBounds.y = newPos[1];
                                    break;
                            case 2: newBounds.width = newPos[2];
                                    break;
                            case 3: newBounds.height = newPos[3];
                                    break;
                        }
                    }
                }
            }
            // Otherwise all values are given.
            else {
                newBounds = new Rectangle(newPos[0], newPos[1], newPos[2], newPos[3]);
            }
            comp.setBounds(newBounds);
            // Ensure dialog layout adjusts.
            comp.getParent().validate();
        }
    }

    /**
     * Subclass a control.  Only implement for custom derived controls for now!
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID to subclass.
     * @param subclassId code ID specifying the class.
     * @param extraData extra variable data.
     */
    public void subclassControl(int dlgId, int ctrlId, int subclassId,
                                int extraData) {
        WCControl wcc = getControl(dlgId, ctrlId);
        if (wcc != null) {
            if (subclassId == SUBCLASS_DATETIME) {
                ((WCDateTime)wcc).setHelpers(extraData & 0x03);
            }
        }
    }

    /**
     * Set flags for given dialog (or control cast to dialog within a container panel).
     *
     * @param dlgId dialog ID.
     * @param flags access flag field.
     */
    public void setFlags(int dlgId, int flags) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            // The same bit 0x0002 drives all three settings, so lose-focus, post-validate and
            // freeze-on-validate are always on or off together.
            dd.setLoseFocus((flags & 0x0002) != 0);
            dd.setPostValidate((flags & 0x0002) != 0);
            dd.setFreezeOnValidate((flags & 0x0002) != 0);
        }
    }

    /**
     * Set keyboard event for subdialog.  Calls a method to set correct key
     * handler on the dialog.
     *
     * @param dlgId dialog ID.
     * @param keyId code ID specifying which key.
     * @param set true to set key, false to unset it.
     */
    public void setKey(int dlgId, int keyId, boolean set) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            dd.setKey(keyId, set);
        }
    }

    /**
     * Set tooltip on control.  Only supported for swing type controls.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control iD.
     * @param text tooltip text.
     */
    public void setTooltip(int dlgId, int ctrlId, String text) {
        JComponent comp = (JComponent)getControl(dlgId, ctrlId);
        if (comp != null) {
            comp.setToolTipText(text);
        }
    }

    /**
     * Popup menu on dialog or control.
     *
     * @param dlgId dialog ID.
     * @param ctrlId control ID or 0 if none.
     * @param menuHandler menu handler holding the menu.
     * @param menuId menu ID.
     * @param x X position or xCoord (depends on positioning flags).
     * @param y Y position or yCoord.
     * @param flags menu flags.
     * @param posFlags positioning flags.
     * @param replyId reply ID.
     */
    public void popupMenu(int dlgId, int ctrlId, MenuHandler menuHandler,
                          int menuId, int x, int y, int flags, int posFlags,
                          int replyId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        JMenu menu = null;
        WCControl wcc = null;
        if (menuHandler instanceof SwingMenuHandler) {
            // The menu is copied before being shown, so the popup does not share components with
            // the menu held by the handler.
            menu = ((SwingMenuHandler)menuHandler).copyMenu(menuId);
        }
        if (dd != null && menu != null) {
            if (ctrlId != 0) {
                wcc = dd.getControlFromId(ctrlId);
            }
            dd.popupMenu(menu, wcc, x, y, flags, posFlags, replyId);
        }
        else {
            try {
                // No menu shown - reply to the server.
                clientConnection.sendCommand("SC", replyId);
            }
            catch (IOException ioe) {
            }
        }
    }

    /**
     * Get the parent component for a dialog.  This can be a Frame containing
     * a panel or a Frame containing panels.
     *
     * @param dlgId dialog ID.
     * @return parent component for dialog or null (i.e. no parent assigned).
     */
    public Component getDialogParent(int dlgId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        Component parent;
        // Get parent as simple parent, try getting the parent dialog but then
        // if that doesn't work this is a dialog without a panel.  I.e. it must
        // have been stored in the parent Frame for all uses, so return that.
        if (dd != null && dd.getShow() != null) {
            parent = (Component)dd.getShow();
        }
        else {
            parent = getDialogParent();
        }
        return parent;
    }

    /**
     * Choose and return a colour.
     *
     * @param dlgId (modal) parent dialog ID.
     * @param defColour default colour to use if cancel is clicked.
     * @return chosen colour in Windows format 0x00BBGGRR.
     */
    public int chooseColour(int dlgId, int defColour) {
        Component parent = getDialogParent(dlgId);
        Color selColour;
        int resultColour = defColour;
        // The default colour is unpacked from 0x00BBGGRR into its red, green and blue parts, e.g.
        // 0x00123456 gives red 0x56, green 0x34 and blue 0x12. The result is packed back into the
        // same order, so a colour that comes back unchanged returns the same int. A null return
        // from the chooser (cancel) leaves resultColour at defColour.
        selColour = JColorChooser.showDialog(parent, "Color",
                                             new Color(defColour & 0x000000FF,
                                                       (defColour >> 8) & 0x000000FF,
                                                       (defColour >> 16) & 0x000000FF));
        if (selColour != null) {
            resultColour = selColour.getRed() |
                           (selColour.getGreen() << 8) |
                           (selColour.getBlue() << 16);
        }
        return resultColour;
    }

    /**
     * Set webstyle associated with a style type to use by default.
     *
     * @param typeId windows type ID to use. 0 is the global style.
     * @param styleName webstyle name.
     */
    public void setWebStyleForType(int typeId, String styleName) {
        // Store webstyle name with control type or as global style.
        if (styleManager != null) {
            // Global style consists of single default style name.
            if (typeId == 0) {
                styleManager.setGlobalStyle(styleName);
            }
            else {
                styleManager.setControlStyle(typeId, styleName);
            }
        }
    }

    /**
     * Set webstyle associated with a type of control to use for a particular
     * dialog.
     *
     * @param dlgId dialog Id to set style name on.
     * @param styleName webstyle name.
     */
    public void setWebStyleForDialog(int dlgId, String styleName) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null) {
            dd.setWebStyleName(styleName);
        }
    }

    /**
     * End dialog message handler.
     *
     * @param dlgId dialog ID.
     * @param update not used.
     * @param resultId reply ID that the end is reported under.
     */
    public abstract void endDialog(int dlgId, int update, int resultId);

    /**
     * Keyword to signal loss of focus from dialog.
     */
    public abstract void loseFocusFromDialog();

}
