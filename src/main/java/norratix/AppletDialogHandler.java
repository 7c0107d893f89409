/*
 * Shows server-defined dialogs in a Swing applet in one of three ways: as panels stacked in the
 * applet's content pane, as separate JDialog windows, or as internal frames nested inside a parent
 * dialog. Dialogs are looked up by id in the inherited dialogTable. The showing vector is a stack
 * of embedded panels whose top is the one on display, and noDialogComponent is displayed when that
 * stack is empty. Each display is a two-step exchange: a show method builds the component,
 * registers a reply handler and sends WI with the reply id, and the handler's OnReply makes the
 * component visible and, for non-modal shows, sends WS. Ending, hiding, focus tracking and
 * activate events keep the stack, the visible component and keyboard focus consistent.
 */
package norratix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import welterio.AppletDialogStyle;
import welterio.ClientConnection;
import welterio.DialogDefinition;
import welterio.FocusScrollPane;
import welterio.Log;
import welterio.ReplyHandler;
import welterio.RxCommand;
import welterio.SwingDialogHandler;
import welterio.WCControl;

public class AppletDialogHandler extends SwingDialogHandler {

    /**
     * Applet whose content pane hosts embedded dialogs; its parent chain also supplies the owner
     * Frame for JDialogs.
     */
    private JApplet dialogApplet;
    /**
     * Placeholder displayed only while no embedded dialog is on the showing stack; may be null,
     * and every use checks for that.
     */
    private Component noDialogComponent;
    /**
     * Stack of embedded DialogDefinitions, oldest first, with lastElement on top. Only panels are
     * pushed here, by showInApplet and by setState re-showing a hidden dialog, never JDialogs or
     * child windows.
     */
    private Vector showing = new Vector();
    /**
     * Created on the first hide through setState. Dialogs here still have their panel in the
     * content pane and are moved back onto showing when shown again.
     */
    private Vector hidden = null;
    /**
     * When true, showInApplet adds a caption bar above each embedded dialog.
     */
    private boolean showCaption = true;
    private AppletDialogStyle appletDialogStyle = new AppletDialogStyle();
    /**
     * Set once by fakeActivateEvents; a non-null value means the global focus listener is
     * installed, so it is never added twice.
     */
    private PropertyChangeListener focusListener = null;
    /**
     * Embedded dialog that last received a simulated activate event; cleared on every deactivate.
     */
    private DialogDefinition activeDialog = null;

    public AppletDialogHandler(ClientConnection cc, JApplet da) {
        super(cc);
        dialogApplet = da;
        noDialogComponent = null;
    }

    /**
     * JDialogs are not parented to this directly; they look up an enclosing Frame from the applet
     * instead.
     */
    public Component getDialogParent() {
        return dialogApplet;
    }

    void setShowCaption(boolean show) {
        showCaption = show;
    }

    /**
     * Removes the old placeholder from the content pane and adds the new one, visible only when no
     * embedded dialog is showing, then revalidates. Passing the current object does nothing, and
     * passing null only removes the existing placeholder.
     */
    public void setNoDialogComponent(Component ndc) {
        if (noDialogComponent != ndc) {
            if (noDialogComponent != null)
                dialogApplet.getContentPane().remove(noDialogComponent);
            noDialogComponent = ndc;
            if (noDialogComponent != null) {
                if (showing.size() > 0)
                    noDialogComponent.setVisible(false);
                else
                    noDialogComponent.setVisible(true);
                dialogApplet.getContentPane().add(noDialogComponent);
            }
            dialogApplet.getContentPane().validate();
            dialogApplet.getContentPane().repaint();
        }
    }

    /**
     * True while at least one embedded dialog covers the applet's normal contents, including
     * stacked panels that are currently invisible.
     */
    public boolean isScreenReplaced() {
        if (showing.size() > 0)
            return true;
        return false;
    }

    // ****************************************************************************
    // Dialog Commands

    /**
     * get_state command processing.
     * The state is worked out from the frame visibility.
     */
    public void getState(int dlgId, int replyId) {
        // 0x03 marks a frame that exists but is not visible. It is cleared again when the dialog
        // is still on the showing stack, because a covered panel is invisible but not hidden.
        int state = 0;
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null && dd.getShow() != null) {
            if (!((Component)dd.getShow()).isVisible())
                state = 0x03;
        }
        if (state == 0x03 && showing.contains(dd))
            state = 0;
        try {
            // The reply is "replyId:state", for example reply 12 for a hidden frame sends "12:3".
            // An unknown dialog or one with no component reports 0. Any exception from sending is
            // swallowed.
            clientConnection.sendCommand("RP", "" + replyId + ":" + state);
        }
        catch (Exception e) {
        }
    }

    /**
     * set_state command processing.
     *
     * @param dlgId Id of dialog to process.
     * @param option Set option:
     *      0, 2 - Show dialog
     *      1, 3 - Hide dialog
     *      Dialog windows and child windows only react to 0 (show) and 3 (hide).
     */
    public void setState(int dlgId, int option) {
        // An unknown id, or a dialog that has not been shown yet, makes the whole call a no-op.
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        Component comp = null;
        if (dd != null && dd.getShow() != null)
            comp = (Component) dd.getShow();
        if (comp != null) {
            // Embedded panels are managed through the showing stack. JDialogs and child internal
            // frames are simply toggled visible.
            if (!(comp instanceof JDialog) && !dd.isChildWindow()) {
                switch (option) {
                    case 0:
                    case 2:
                        // A previously hidden dialog is pushed back on top before the previous top
                        // is hidden, because hidePreviousComponent inspects the entry just below
                        // the top. A dialog already on showing is not pushed again.
                        if (hidden != null && hidden.contains(dd)) {
                            hidden.remove(dd);
                            showing.add(dd);
                        }
                            
                        hidePreviousComponent();
                        showAppletComponent(comp);
                        break;
                        
                    case 1:
                    case 3:
                        // Only a dialog on the stack changes the stack. If it is the top, the
                        // panel below it, or the placeholder when it is the only entry, is shown
                        // first. For example, with showing = [A, B], hiding B shows A and leaves
                        // showing = [A] and hidden = [B].
                        if (showing.contains(dd)) {
                            if (showing.lastElement() == dd) {
                                DialogDefinition prevDD = (showing.size() > 1 ? (DialogDefinition) showing.get(showing.size() - 2) : null);
                                Component showOnTop = (prevDD == null ? noDialogComponent : (Component) prevDD.getShow());
                                
                                if (showOnTop != null)
                                    showAppletComponent(showOnTop);
                            }
                            if (hidden == null)
                                hidden = new Vector();
                            hidden.add(dd);
                            showing.remove(dd);
                        }
                        // The component is hidden even when it was not on the stack.
                        comp.setVisible(false);
                        break;
                }
            } else {
                // Options 1 and 2 have no effect on these windows.
                switch (option) {
                    case 0:
                        if (!comp.isVisible())
                            comp.setVisible(true);
                        break;
                    case 3:
                        if (comp.isVisible())
                            comp.setVisible(false);
                        break;
                }
            }
        }
    }

    /**
     * The teardown runs later on the Swing event thread. An unknown id sends nothing back.
     */
    public void endDialog(int dlgId, int update, int resultId) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        if (dd != null)
            SwingUtilities.invokeLater(new EndDialog(dd, resultId));
    }

    /**
     * Tears down one dialog's component, restores whatever should be visible, then reports
     * completion with WC "resultId:dialogId". For example, result 7 for dialog 3 sends "7:3". The
     * WC report is sent even when the dialog had no component.
     */
    class EndDialog implements Runnable {

        private DialogDefinition dd;
        private int resultId;

        public EndDialog(DialogDefinition dd, int resultId) {
            this.dd = dd;
            this.resultId = resultId;
        }

        public void run() {
            Log.println("Ending dialog");
            Object showObject = dd.getShow();
            if (showObject != null) {
                dd.dialogIsBeingClosed();
                if (showObject instanceof JDialog) {
                    JDialog dlg = (JDialog)showObject;
                    // After the window is hidden, a focus request is queued for the top embedded
                    // panel or the placeholder, so keyboard input returns to the applet.
                    dlg.hide();
                    Component componentForFocus = null;
                    if (showing.size() < 1)
                        componentForFocus = noDialogComponent;
                    else 
                        componentForFocus = (Component)((DialogDefinition)showing.lastElement()).getShow();
                    if (componentForFocus != null)
                        SwingUtilities.invokeLater(new AttemptToGetFocus(componentForFocus));
                } else {
                    // A child internal frame is removed from whichever container holds it, and
                    // that container is laid out again.
                    if (dd.isChildWindow()) {
                        JComponent child = (JComponent)showObject;
                        child.setVisible(false);
                            
                        Container parentContainer = child.getParent();
                        parentContainer.remove(child);
                        parentContainer.validate();
                    } else {
                        Component showOnEnd = null;
                        // A replacement is chosen only for a visible panel. With zero or one
                        // entries on the stack it is the placeholder; otherwise it is the panel
                        // just below, and only when this dialog is the top. A covered or hidden
                        // panel is removed without showing anything else.
                        if (((Component)showObject).isVisible()) {
                            if (showing.size() <= 1) 
                                showOnEnd = noDialogComponent;
                            else if (showing.lastElement() == dd)
                                showOnEnd = (Container)((DialogDefinition)showing.get(showing.size() - 2)).getShow();
                        }
                        dialogApplet.getContentPane().remove((JComponent)showObject);
                        // A dialog not on showing may be in hidden. Dropping it there stops
                        // setState from re-showing a panel that was removed.
                        if (!showing.remove(dd)) {
                            if (hidden != null)
                                hidden.remove(dd);
                        }
                        if (showOnEnd != null)
                            showAppletComponent(showOnEnd);
                    }
                }
                // With show cleared, getState, setState and the reply handlers treat the dialog as
                // not displayed.
                dd.setShow(null);
            }
            Log.println("Dialog ended");
            String cmd = "" + resultId + ":" + String.valueOf(dd.getId());
            try {
                clientConnection.sendCommand("WC", cmd);
            } catch (java.io.IOException ioe) {
            }
        }

    }

    /**
     * The focus request is queued rather than made directly, so it runs after the layout work
     * triggered by validate.
     */
    void showAppletComponent(Component comp) {
        comp.setVisible(true);
        dialogApplet.validate();
        dialogApplet.repaint();
        SwingUtilities.invokeLater(new AttemptToGetFocus(comp));
    }

    /**
     * Hides whatever was displayed beneath the newly pushed top of showing. With zero or one
     * entries, the only thing beneath is the placeholder. Otherwise it takes the entry just under
     * the top; if that entry is already invisible, it searches downward for the nearest visible
     * panel and hides it, or hides the placeholder when none is visible.
     */
    void hidePreviousComponent() {
        if (showing.size() > 1) {
            DialogDefinition lastDD = (DialogDefinition) showing.get(showing.size() - 2);
            Component lastPanel = (Component) lastDD.getShow();
            if (lastPanel != null) {
                if (!lastPanel.isVisible()) {
                    // Example: with showing = [A, B, C], B invisible and A visible, j starts at 0,
                    // finds A visible and A is hidden. With exactly two entries the loop does not
                    // run, so an invisible entry below the top leads to hiding the placeholder.
                    for (int j = showing.size() - 3; j >= 0; j--) {
                        lastDD = (DialogDefinition) showing.get(j);
                        lastPanel = (Component) lastDD.getShow();
                        if (lastPanel.isVisible())
                            break;
                    }
                    if (lastPanel.isVisible())
                        lastPanel.setVisible(false);
                    else {
                        if (noDialogComponent != null) 
                            noDialogComponent.setVisible(false);
                    }
                } else {
                    lastPanel.setVisible(false);
                }
            }
        } else {
            if (noDialogComponent != null)
                noDialogComponent.setVisible(false);
        }
    }
    
    /**
     * An unknown dialog id is answered with WF. With no known parent the dialog is embedded
     * modally in the applet; otherwise it becomes a modal JDialog.
     */
    public void show(int dlgId, int parentId) {       
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        DialogDefinition parent = (DialogDefinition)dialogTable.get(new Integer(parentId));
        if (dd == null) {
            try {
                clientConnection.sendCommand("WF", dlgId);
            } catch (java.io.IOException e) {
            }
        } else if (parent == null)
            showInApplet(dd, true);
        else
            showAsDialog(dd, parent, true);
    }
    

    /**
     * Same dispatch as show, but non-modal. A child window with a known parent is built as an
     * internal frame inside the parent's component.
     */
    public void window(int dlgId, int parentId) {       
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        DialogDefinition parent = (DialogDefinition)dialogTable.get(new Integer(parentId));
        if (dd == null) {
            try {
                clientConnection.sendCommand("WF", dlgId);
            } catch (java.io.IOException e) {
            }
        } else if (dd.isChildWindow() && parent != null) {
            JInternalFrame childFrame = new JInternalFrame();
            ((BasicInternalFrameUI) childFrame.getUI()).setNorthPane(null);
            // The preferred size is set before pack, so the frame is sized to the dialog's pixel
            // dimensions.
            dd.getControlPanel().setPreferredSize(new Dimension(dd.getPixelWidth(), dd.getPixelHeight()));
            childFrame.setContentPane(dd.getControlPanel());
            childFrame.pack();
            int x = dd.getPixelX();
            int y = dd.getPixelY();
            Border border;
            if (dd.isResizable()) {
                border = new LineBorder(Color.darkGray, 3);
                childFrame.setResizable(true);
            } else if (!dd.hasBorder())
                border = null;
            else 
                border = LineBorder.createBlackLineBorder();
            childFrame.setBorder(border);
            if (dd.isLoseFocus())
                childFrame.setFocusable(false);
            // Moves the frame up and left by the border insets so the content area, not the
            // border, lands at the dialog's pixel position. For example, a 3-pixel resizable
            // border at x=50, y=20 puts the frame at 47, 17.
            if (border != null) {
                Insets insets = border.getBorderInsets(childFrame);
                x -= insets.left;
                y -= insets.top;
            }
            JButton defaultButton = dd.getDefaultButton();
            if (defaultButton != null) {
                childFrame.getRootPane().setDefaultButton(defaultButton);
            }
            childFrame.setLocation(x, y);  
            childFrame.setFocusTraversalPolicy(DialogDefinition.getFocusTraversalPolicy());
            dd.setShow(childFrame);
            dd.setParent(parent);
            // Kept invisible until ShowChildReply runs after the reply to WI arrives.
            childFrame.setVisible(false);
            Container parentCont = (Container)parent.getShow();
            // For JInternalFrame and JDialog parents the child goes into their content pane; for
            // an embedded panel it is added to the panel directly.
            if (parentCont instanceof JInternalFrame)
                ((JInternalFrame)parentCont).getContentPane().add(childFrame);
            else if (parentCont instanceof JDialog)
                ((JDialog)parentCont).getContentPane().add(childFrame);
            else
                parentCont.add(childFrame);
            childFrame.pack();
            // The handler is registered before sending so a prompt reply finds it. It is removed
            // if the send fails, so no stale handler is left behind.
            int replyId = clientConnection.setReplyHandler(new ShowChildReply(dd, parent));
            String msg = replyId + ":" + dlgId;
            try {
                clientConnection.sendCommand("WI", msg);
            } catch (java.io.IOException e) {
                clientConnection.removeReplyHandler(replyId);
            }
        } else if (parent == null)
            showInApplet(dd, false);
        else
            showAsDialog(dd, parent, false);
    }

    /**
     * popup_window command processing.
     *
     * @param dlgId Id of popup dialog.
     * @param parentId Id of dialog which includes control aligning popup to.
     * @param alignCtrlId Id of aligning control.
     * @param flags 0 if dialog is aligned to the left of the aligning control,
     *      any other value if dialog is aligned to the right.
     */
    public void popupWindow(int dlgId, int parentId, int alignCtrlId, int flags) {
        DialogDefinition dd = (DialogDefinition)dialogTable.get(new Integer(dlgId));
        DialogDefinition parent = (DialogDefinition)dialogTable.get(new Integer(parentId));
        WCControl wcc = null;
        boolean shownOK = false;

        if ((dd != null) && (parent != null)) {
            wcc = parent.getControlFromId(alignCtrlId);

            // A popup is built only when the dialog is not already shown, its parent is shown, and
            // the alignment control exists. Every other case ends in WF below.
            if ((dd.getShow() == null) && (parent.getShow() != null) && (wcc != null)) {
                JDialog parentDlg = null;

                Component check = (Component)parent.getShow();
                // Walks up from the parent's component to the nearest enclosing JDialog, which
                // then owns the popup. Without one, the owner is the applet's enclosing Frame,
                // which may be null.
                while (check != null && parentDlg == null) {
                    if (check instanceof JDialog)
                        parentDlg = (JDialog)check;
                    else
                        check = check.getParent();
                }

                JDialog dlg;
                if (parentDlg == null) {
                    Frame parentFrame = null;
                    Container parentCont = dialogApplet;
                    while (parentCont != null && parentFrame == null) {
                        if (parentCont instanceof Frame)
                            parentFrame = (Frame)parentCont;
                        parentCont = parentCont.getParent();
                    }
                    dlg = new JDialog(parentFrame, dd.getCaption(), false);
                } else {
                    dlg = new JDialog(parentDlg, dd.getCaption(), false);
                }

                if (dd.isUndecorated())
                    dlg.setUndecorated(true);

                JComponent contents = dd.getControlPanel();
				if (dd.hasScrollBars()) {
					contents = new JScrollPane(contents);
                    dd.updateScrollBars();
                }
                contents.setPreferredSize(new Dimension(dd.getPixelWidth(), dd.getPixelHeight()));
                dlg.setContentPane(contents);
				dlg.pack();

                // Work out sizes
				Insets insets = dlg.getInsets();
				Dimension dm = ((JComponent)wcc).getSize();

				Point loc;
				try {
					// getLocationOnScreen throws when the control is not on screen; the popup then
					// measures from the screen origin.
					loc = ((JComponent)wcc).getLocationOnScreen();
				} catch (IllegalComponentStateException e) {
					loc = new Point(0, 0);
				}

				// The window's outer size is the dialog's content size plus the window insets.
				int width = dd.getPixelWidth() + insets.left + insets.right;
				int height = dd.getPixelHeight() + insets.top + insets.bottom;
				int x = loc.x;
				int y = loc.y;

                // Vertical example: a control at y=700 that is 20 high, with a popup 100 high on a
                // 768-high screen, gives 700+20+100 > 768, so y becomes 600 and the popup opens
                // above the control.
                Dimension screenSize = ((JComponent)wcc).getToolkit().getScreenSize();

                // Calc vertical: below the control when it fits there, otherwise above it
                if ((y + dm.height + height) > screenSize.height)
                    y -= height;
                else
                    y += dm.height;

                // Calc horizontal
                if (flags == 0) {
                    // Left edges stay aligned unless the popup would run past the right screen
                    // edge, in which case its right edge lines up with the control's. For example,
                    // x=900, control width 80 and popup width 200 on a 1024-wide screen gives
                    // x=780.
                    if ((x + width) > screenSize.width)
                        x = x + dm.width - width;
                } else {
                    // Right edges are aligned unless that would push the popup past the left
                    // screen edge, in which case the left edges stay aligned.
                    int rightX = x + dm.width;
                    if ((rightX - width) >= 0)
                        x = rightX - width;
                }

                dlg.setBounds(x, y, width, height);

				// The close button is reported to the server as a control event. Because of
				// DO_NOTHING_ON_CLOSE the window is not closed locally.
				dlg.addWindowListener(new SendCloseEvent(this, dd));
				dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

                if (dd.needsActivateEvent())
                    dlg.addWindowListener(new SendActivateEvent(this, dd));

                JButton defaultButton = dd.getDefaultButton();
                if (defaultButton != null)
                    dlg.getRootPane().setDefaultButton(defaultButton);							   

                dd.setShow(dlg);

                // Popups are always non-modal, so OnReply shows them at once and sends WS.
                int replyId = clientConnection.setReplyHandler(new ShowDialogReply(dd, false));
                String msg = "" + replyId + ":" + String.valueOf(dlgId);
                try {
                    clientConnection.sendCommand("WI", msg);
                    shownOK = true;
                } catch (java.io.IOException e) {
                    clientConnection.removeReplyHandler(replyId);
                }
            }
        }

        // WF is sent when any precondition fails or when sending WI fails.
        if (!shownOK) {
            try {
                clientConnection.sendCommand("WF", dlgId);
            } catch (java.io.IOException e) {
            }
        }
    }

    // ****************************************************************************
    // Processing for display in applet

    protected void showInApplet(DialogDefinition dd, boolean modal) {
        int dlgWidth = dd.getPixelWidth();
        int dlgHeight = dd.getPixelHeight();
        JPanel dlgPane = new JPanel(new BorderLayout());

        // The caption height is added to the pane size so the dialog area keeps its full pixel
        // height.
        int captionHeight = 0;
        if (showCaption) {
            JLabel captionLabel = new JLabel(dd.getCaption());
            captionHeight = captionLabel.getPreferredSize().height;
            captionLabel.setOpaque(true);
            captionLabel.setBackground(new Color(0, 0, 128));
            captionLabel.setForeground(Color.white);
            dlgPane.add(captionLabel, BorderLayout.NORTH);
        }
        dlgPane.setSize(dlgWidth, dlgHeight + captionHeight);

        JPanel cp = dd.getControlPanel();
        dlgPane.setBackground(appletDialogStyle.getBackground());

        // Hook for subclasses; it does nothing here.
        setupPanelForShowInApplet(cp);
        if (dd.hasScrollBars()) {
            JScrollPane sp = new FocusScrollPane(cp);
            dd.updateScrollBars();
            dlgPane.add(sp);
        } else
            dlgPane.add(cp);

        Log.println("in show");
        // The pane stays invisible until SwitchPaneReply runs. The dialog is pushed onto showing
        // now, so it is already the top when the reply arrives and hidePreviousComponent hides the
        // panel beneath it.
        dd.setShow(dlgPane);
        dlgPane.setVisible(false);
        dlgPane.setFocusTraversalPolicy(DialogDefinition.getFocusTraversalPolicy());
        dlgPane.setFocusCycleRoot(true);
        JButton defaultButton = dd.getDefaultButton();
        if (defaultButton != null) {
            // Set on the applet's own root pane, replacing any default button installed by an
            // earlier embedded dialog.
            dialogApplet.getRootPane().setDefaultButton(defaultButton);
        }
        showing.add(dd);
        dialogApplet.getContentPane().add(dlgPane);
        // Embedded panels get no window events, so the global focus listener simulates activate
        // and deactivate for them.
        if (dd.needsActivateEvent())
            fakeActivateEvents();

        // Escape key sends a close event for the dialog
        dlgPane.registerKeyboardAction(new CloseDialogAction(dd), KeyStroke.getKeyStroke('\033', 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // The reply handler is dropped again if sending WI fails, leaving the pane on the stack
        // but invisible.
        int replyId = clientConnection.setReplyHandler(new SwitchPaneReply(dd, modal));
        String msg = "" + replyId + ":" + String.valueOf(dd.getId());
        try {
            clientConnection.sendCommand("WI", msg);
        } catch (java.io.IOException e) {
            clientConnection.removeReplyHandler(replyId);
        }
    }

    /**
     * Runs requestFocus later on the Swing thread, after pending layout has finished.
     */
    class AttemptToGetFocus implements Runnable {

        private Component componentForFocus;

        public AttemptToGetFocus(Component comp) {
            componentForFocus = comp;
        }

        public void run() {
            componentForFocus.requestFocus();
        }

    }

    /**
     * When the server replies, switches the displayed panel on the Swing thread: it hides what
     * lies beneath, shows this pane, moves focus into it and, for non-modal shows, sends WS. If
     * the dialog was ended before the reply arrived, its show is null and nothing is switched.
     */
    public class SwitchPaneReply implements ReplyHandler, Runnable {

        private DialogDefinition dialogDefinition;
        private boolean modal;

        SwitchPaneReply(DialogDefinition dd, boolean m) {
            dialogDefinition = dd;
            modal = m;
        }

        public void OnReply(RxCommand command) {
            SwingUtilities.invokeLater(this);
        }

        public void run() {
            JPanel dlgPane = (JPanel)dialogDefinition.getShow();
            if (dlgPane != null) {
                hidePreviousComponent();
                dlgPane.setVisible(true);
                dlgPane.transferFocus();
                if (!modal) {
                    try {
                        // Modal embedded shows send no WS.
                        dialogDefinition.getClientConnection().sendCommand("WS", dialogDefinition.getId());
                    } catch (java.io.IOException ioe) {
                    }
                }
            }
            Log.println("Pane set");
        }
    }

    /**
     * Escape sends control event 2,0, the same event as a JDialog's close button, so the server
     * decides whether the dialog ends.
     */
    class CloseDialogAction implements ActionListener {

        private DialogDefinition dialogDefinition;

        public CloseDialogAction(DialogDefinition dd) {
            dialogDefinition = dd;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            Log.println("Sending close");
            dialogDefinition.sendControlEvent(2, 0);
        }
    }


    // ****************************************************************************
    // Processing for display as a dialog

    protected void showAsDialog(DialogDefinition dd, DialogDefinition parent, boolean modal) {
        JDialog dlg = null;
        // The new window is owned by the parent's JDialog when the parent is shown as one;
        // otherwise it is owned by the applet's enclosing Frame, which may be null.
        if (parent != null) {
            Object parentShow = parent.getShow();
            if (parentShow != null && parentShow instanceof JDialog)
                dlg = new JDialog((JDialog)parentShow, dd.getCaption(), modal);
        }
        if (dlg == null) {
            Frame parentFrame = null;
            Container parentCont = dialogApplet;
            while (parentCont != null && parentFrame == null) {
                if (parentCont instanceof Frame)
                    parentFrame = (Frame)parentCont;
                parentCont = parentCont.getParent();
            }
            dlg = new JDialog(parentFrame, dd.getCaption(), modal);
        }
        if (dd.isUndecorated())
            dlg.setUndecorated(true);
        dlg.setFocusTraversalPolicy(DialogDefinition.getFocusTraversalPolicy());

        JComponent contents = dd.getControlPanel();
        if (dd.hasScrollBars()) {
            contents = new FocusScrollPane(contents);
            dd.updateScrollBars();
        }
        contents.setPreferredSize(new Dimension(dd.getPixelWidth(), dd.getPixelHeight()));
        dlg.setContentPane(contents);
        dlg.pack();
        // A dialog marked to lose focus never takes keyboard focus as a window.
        if (dd.isLoseFocus()) {
            dlg.setFocusableWindowState(false);
        }

        Point loc;
        // Placed at the applet's screen position plus the dialog's pixel offset. If the applet is
        // not on screen, the applet's own location is used without the offset.
        try {
            loc = dialogApplet.getLocationOnScreen();
            loc.x += dd.getPixelX();
            loc.y += dd.getPixelY();        
        } catch (IllegalComponentStateException e) {
            loc = dialogApplet.getLocation();
        }
        dlg.setLocation(loc);

        dlg.addWindowListener(new SendCloseEvent(this, dd));
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        if (dd.needsActivateEvent())
            dlg.addWindowListener(new SendActivateEvent(this, dd));

        JButton defaultButton = dd.getDefaultButton();
        if (defaultButton != null) {
            dlg.getRootPane().setDefaultButton(defaultButton);	   
        }
        dd.setShow(dlg);
        // For modal dialogs, ShowDialogReply calls the blocking show on a new thread.
        int replyId = clientConnection.setReplyHandler(new ShowDialogReply(dd, modal));
        String msg = replyId + ":" + String.valueOf(dd.getId());
        try {
            clientConnection.sendCommand("WI", msg);
        } catch (java.io.IOException e) {
            clientConnection.removeReplyHandler(replyId);
        }
    }

    /**
     * Turns a window close request into control event 2,0 for the dialog instead of closing the
     * window.
     */
    public static class SendCloseEvent extends WindowAdapter {

        private DialogDefinition dialogDefinition;
        final AppletDialogHandler owner;

        public SendCloseEvent(AppletDialogHandler handler, DialogDefinition dd) {
            owner = handler;
            dialogDefinition = dd;
        }

        public void windowClosing(WindowEvent e) {
            Log.println("Window closing");
            dialogDefinition.sendControlEvent(2, 0);
        }

    }

    /**
     * Forwards real window activation and deactivation to the owner's event senders.
     */
    public static class SendActivateEvent extends WindowAdapter {

        private DialogDefinition dialogDefinition;
        final AppletDialogHandler owner;

        public SendActivateEvent(AppletDialogHandler handler, DialogDefinition dd) {
            owner = handler;
            dialogDefinition = dd;
        }

        public void windowActivated(WindowEvent e) {
            owner.sendActivateEvent(dialogDefinition);
        }

        public void windowDeactivated(WindowEvent e) {
            owner.sendDeactivateEvent(dialogDefinition);
        }

    }

    /**
     * Builds a colon-separated argument list as long as the dialog's arg count, capped at three,
     * ending in 1. Count 0 gives "", 1 gives "1", 2 gives "0:1", and 3 or more gives "0:0:1".
     */
    private void sendActivateEvent(DialogDefinition dialogDefinition) {
        Log.println("Window activated");
        String args = "";
        int argCount = dialogDefinition.getActivateEventArgCount();
        if (argCount > 0)
            args = "1";
        if (argCount > 1)
            args = "0:" + args;
        if (argCount > 2)
            args = "0:" + args;
        dialogDefinition.sendControlEvent(0, 6, args);
    }

    /**
     * Sends only while the dialog is shown and visible, so a hidden or ending dialog produces no
     * deactivate event; the last item is 0, for example count 2 gives "0:0". activeDialog is
     * cleared in every case.
     */
    private void sendDeactivateEvent(DialogDefinition dialogDefinition) {
        if (dialogDefinition.getShow() != null && 
            ((Component) dialogDefinition.getShow()).isVisible()) {
            Log.println("Window deactivated");
            String args = "";
            int argCount = dialogDefinition.getActivateEventArgCount();
            if (argCount > 0)
                args = "0";
            if (argCount > 1)
                args = "0:" + args;
            if (argCount > 2)
                args = "0:" + args;
            dialogDefinition.sendControlEvent(0, 6, args);
        }
        activeDialog = null;
    }

    protected void setupPanelForShowInApplet(JPanel cp) {
        // Do Nothing
    }

    public class ShowDialogReply implements ReplyHandler, Runnable {

        private DialogDefinition dialogDefinition;
        private boolean modal;
        private Thread thread;

        ShowDialogReply(DialogDefinition dd, boolean modal) {
            dialogDefinition = dd;
            this.modal = modal;
        }

        public void OnReply(RxCommand command) {
            if (modal) {
                // Showing a modal dialog blocks, so do it on a separate thread
                thread = new Thread(this);
                thread.start();
            } else {
                // Non-modal dialogs are shown directly on the thread delivering the reply,
                // followed by WS. Modal shows send no WS.
                JDialog dialog = (JDialog) dialogDefinition.getShow();
                if (dialog != null) {
                    dialog.show();
                }
                try {
                    dialogDefinition.getClientConnection().sendCommand("WS", dialogDefinition.getId());
                } catch (java.io.IOException ioe) {
                }
            }
        }

        public void run() {
            JDialog dialog = (JDialog) dialogDefinition.getShow();
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Shows a child internal frame once the server replies to its WI command, then sends WS for
     * the child.
     */
    class ShowChildReply implements ReplyHandler, Runnable {

        private DialogDefinition childDef;
        private DialogDefinition parentDef;

        public ShowChildReply(DialogDefinition child, DialogDefinition parent) {
            childDef = child;
            parentDef = parent;
        }

        public void OnReply(RxCommand command) {
            SwingUtilities.invokeLater(this);
        }

        public void run() {
            Container parentContainer = (Container)parentDef.getShow();
            if (parentContainer != null) {
                JInternalFrame childFrame = (JInternalFrame)childDef.getShow();
                // Walks the parent chain. If any ancestor is an embedded dialog on showing, the
                // child's content pane gets the same subclass hook that embedded panels get.
                DialogDefinition check = parentDef;
                while (check != null) {
                    if (showing.contains(check)) {
                        break;
                    }
                    check = check.getParent();
                }
                if (check != null)
                    setupPanelForShowInApplet((JPanel) childFrame.getContentPane());

                // The child is recorded on its parent before it becomes visible.
                parentDef.addChildWindow(childDef);
                childFrame.setVisible(true);
                parentContainer.validate();
                childFrame.repaint();
                try {
                    childDef.getClientConnection().sendCommand("WS", childDef.getId());
                } catch (java.io.IOException ioe) {
                }
            }
        }

    }

    /**
     * Returns focus to the top embedded panel or to the placeholder. Unlike the ending path, the
     * request is made immediately rather than queued.
     */
    public void loseFocusFromDialog() {
        Component componentForFocus = null;
        if (showing.size() < 1)
            componentForFocus = noDialogComponent;
        else 
            componentForFocus = (Component)((DialogDefinition)showing.lastElement()).getShow();
        if (componentForFocus != null)
            componentForFocus.requestFocus();
    }

    /**
     * Installs one global focus-owner listener that simulates activate and deactivate events for
     * embedded dialogs.
     */
    private void fakeActivateEvents() {
        if (focusListener != null)
            return;
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        focusListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                Component comp = null;
                if (event.getNewValue() instanceof Component)
                    comp = (Component)event.getNewValue();
                if (comp != null) {
                    if (dialogApplet.isAncestorOf(comp)) {
                        // This is one of our components focus gained
                        DialogDefinition found = null;
                        // Searches showing from the oldest entry for the panel that contains the
                        // new focus owner. Focus inside the applet but outside every stacked panel
                        // finds nothing and sends no event.
                        for (int j = 0; j < showing.size() && found == null; j++) {
                            DialogDefinition check = (DialogDefinition)showing.get(j);
                            if (check.getShow() != null) {
                                if (((Container)check.getShow()).isAncestorOf(comp))
                                    found = check;
                            }
                        }

                        // Focus moving within the same dialog sends nothing. Moving to another
                        // dialog first deactivates the old one, then activates the new one.
                        if (found != null && found != activeDialog) {
                            // Found a dialog that has received some focus
                            if (activeDialog != null)
                                // Was an active dialog so fake send deactivate event
                                sendDeactivateEvent(activeDialog);
                            activeDialog = found;
                            sendActivateEvent(found);
                        }
                    } else if (activeDialog != null)
                        // Focus moved to a component outside the applet so fake send deactivate event
                        sendDeactivateEvent(activeDialog);
                } else if (activeDialog != null)
                    // Focus gained in non-component so fake send deactivate event
                    sendDeactivateEvent(activeDialog);
            }
        };
        kfm.addPropertyChangeListener("focusOwner", focusListener);
    }

    /**
     * The teardown is deferred to the Swing event thread.
     */
    public void endAllDialogs() {
        SwingUtilities.invokeLater(new EndAllDialogs());
    }

    /**
     * Hides or removes the component of every shown dialog in dialogTable, clears each show and
     * redisplays the placeholder. Unlike EndDialog, it sends no WC reports and does not call
     * dialogIsBeingClosed.
     */
    public class EndAllDialogs implements Runnable {

        public void run() {
            Enumeration e = dialogTable.elements();
            DialogDefinition dd;
            JComponent child;

            while (e.hasMoreElements()) {
                dd = (DialogDefinition)e.nextElement();
                Object showObject = dd.getShow();
                if (showObject != null) {
                    if (showObject instanceof JDialog) {
                        JDialog dlg = (JDialog)showObject;
                        dlg.hide();
                    } else { 
                        if (dd.isChildWindow()) {
                            child = (JComponent)showObject;
                            child.setVisible(false);

                            Container parentContainer = child.getParent();
                            parentContainer.remove(child);
                            parentContainer.validate();
                        } else {
                            // Embedded panels are taken out of both the content pane and the
                            // showing stack.
                            dialogApplet.getContentPane().remove((JComponent)showObject);
                            showing.remove(dd);
                        }
                    }
                    dd.setShow(null);
                }
            }

            // Revalidation and repaint happen only when there is a placeholder to show.
            if (noDialogComponent != null) {
                noDialogComponent.setVisible(true);
                dialogApplet.validate();
                dialogApplet.repaint();
            }
        }

    }
}
