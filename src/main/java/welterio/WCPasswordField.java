/*
 * Password entry control that a dialog definition drives through numbered messages. The
 * sendMessage overloads change the text, selection, echo character, length limit and read-only
 * state. The sendMessage...Result methods answer queries by passing a string to
 * dialogDefinition.sendResult under the caller's reply id. Edits to the document feed both the
 * undo manager and the modified flag, which later messages undo, read or reset. setEvent attaches
 * listeners on demand that report focus and text changes back through
 * dialogDefinition.sendControlEvent with this control's id. A mouse listener shows the dialog's
 * popup menu after enabling or disabling its items for this field.
 */
package welterio;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 *         Wint Password Field
 */
public class WCPasswordField extends JPasswordField implements WCControl {

    /**
     * Receives every reply and control event; the popup listener also reaches it through its owner
     * field.
     */
    DialogDefinition dialogDefinition;
    /**
     * Id sent with every control event and recorded as the popup source.
     */
    int id;
    /**
     * Collects every undoable edit of the document. Message 772 and the popup's Undo item read it,
     * and it is emptied on close or after a replacement sent with wparam 0.
     */
    protected UndoManager undo = new UndoManager();
    /**
     * Modified flag, kept at 0 or 1: any document change sets it to 1, and only message 185 with a
     * zero value clears it.
     */
    private int docModified = 0;
    private boolean tabStop;
    private String webStyleName;
    /**
     * One slot per event index computed in setEvent, marking events whose listener is already
     * attached.
     */
    private boolean[] eventsSet = new boolean[6];

    public WCPasswordField(DialogDefinition dd, int controlId, boolean aTabStop, Document doc, JPopupMenu ddPopup) {
        // 2048 is the column count; a null initial text leaves the given document's content as it
        // is.
        super(doc, null, 2048);
        dialogDefinition = dd;
        id = controlId;
        tabStop = aTabStop;
        // Registered on the passed document, so every later edit, including ones made through
        // messages, reaches the undo manager and the modified flag.
        doc.addUndoableEditListener(new MyUndoableEditListener());
        doc.addDocumentListener(new MyDocumentListener());
        MouseListener popupListener = new PopupListener(this, ddPopup, dd);
        addMouseListener(popupListener);
        this.addFocusListener(new FocusAdapter() {

            /* (non-Javadoc)
             * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
             */
            @Override
            public void focusGained(FocusEvent e) {
                // Gaining focus selects the whole content, so typing replaces it.
                selectAll();
            }
        }
        );
    }

    public boolean isTabStop() {
        return tabStop;
    }

    /**
     * Answers true only for 256, the id setEvent uses for the focus-gained listener.
     */
    public boolean isSetFocusEvent(int eventId) {
        if (eventId == 256) {
            return true;
        } else {
            return false;
        }
    }

    public void sendMessage(int msg, long wparam, String value) {
        switch (msg) {
            // Replaces the whole text through the document, so the change is recorded for undo and
            // marks the field modified.
            case 12:
                setText(value);
                break;
            case 185:
                // The value must be a decimal number; zero clears the flag and any other number
                // sets it.
                setDocModified(Integer.parseInt(value));
                break;
            case 194:
                replaceSelection(value);
                // With wparam 0 the undo history is dropped, so this replacement and everything
                // before it can no longer be undone.
                if (wparam == 0) {
                    undo.discardAllEdits();
                }
                break;
            case 197:
                // Failures, such as a non-numeric value or a document that is not an
                // EditTextDocument, are ignored and leave the limit unchanged.
                try {
                    EditTextDocument doc = (EditTextDocument) getDocument();
                    int textLimit = Integer.parseInt(value);
                    doc.setMaxLength(textLimit);
                } catch (Exception e) {
                }
                break;
            case 204:
                // The value is parsed as a number and cast to a char, so it carries the character
                // code.
                setEchoChar((char) Integer.parseInt(value));
                break;
            case 207:
                try {
                    int readOnly = Integer.parseInt(value);
                    // Zero makes the field editable and any other number read-only, the same
                    // mapping query 65 reports.
                    if (readOnly == 0) {
                        this.setEditable(true);

                        // When the field already owns focus and its caret is hidden, the caret is
                        // shown so the insertion point appears without another focus change.
                        if (isFocusOwner() &&
                            getCaret() != null &&
                            !getCaret().isVisible()) {
                            getCaret().setVisible(true);
                        }
                    } else {
                        this.setEditable(false);
                    }
                } catch (Exception e) {
                }
                break;

        }
    }

    /**
     * Messages with an int argument are ignored by this control.
     */
    public void sendMessage(int msg, long wparam, int lparam) {
    }

    public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
        String result;
        switch (msg) {
            case 0:
                // Builds a String from the password characters and sends it as the reply.
                result = new String(getPassword());
                break;
            case 65:
                // Replies "0" when editable and "1" when read-only.
                if (this.isEditable()) {
                    result = "0";
                } else {
                    result = "1";
                }
                break;
            case 184:
                result = String.valueOf(getDocModified());
                break;
            case 210:
                // The echo character is reported as its numeric code, the same form message 204
                // accepts.
                result = String.valueOf((int) getEchoChar());
                break;
            case 213: {
                // Reports the limit held by the document, as set by message 197.
                EditTextDocument doc = (EditTextDocument) getDocument();
                result = String.valueOf(doc.getMaxLength());
            }
            break;
            default:
                // Unknown queries still get a reply, an empty string, so each call sends one
                // result.
                result = new String();
                break;
        }
        dialogDefinition.sendResult(replyId, result);
    }

    public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId) {
        // Only query 176 is answered; any other message sends no reply.
        if (msg == 176) {
            int selStart = getSelectionStart();
            int selEnd = getSelectionEnd();
            int hasSel = 0;
            // A selection counts only when its end lies past its start, e.g. selecting from 2 to 5
            // gives "1:2:5" while a bare caret at 3 gives "0:3:3".
            if (selEnd > selStart) {
                hasSel = 1;
            }
            // return hasSel:selStart:selEnd
            String result = new StringBuffer(String.valueOf(String.valueOf(hasSel)))
                .append(":").append(String.valueOf(selStart))
                .append(":").append(String.valueOf(selEnd)).toString();
            dialogDefinition.sendResult(replyId, result);
        }
    }

    public void sendMessage(int msg, String[] args) {
        switch (msg) {
            case 177:
                // Missing or non-numeric arguments throw and are ignored, leaving the selection as
                // it was.
                try {
                    // The start comes from the second argument and the end from the first, so args
                    // {"5","2"} selects from 2 to 5.
                    int start = Integer.parseInt(args[1]);
                    int end = Integer.parseInt(args[0]);
                    // A start of -1 collapses any selection onto its end and leaves the text
                    // unchanged.
                    if (start == -1) {
                        // deselect text
                        if (getSelectionStart() != getSelectionEnd()) {
                            setCaretPosition(getSelectionEnd());
                        }
                    } else if (start == 0 && end == -1) {
                        // Start 0 with end -1 selects everything.
                        selectAll();
                    } else {
                        // Any other pair goes to select, which keeps both indices inside the text.
                        select(start, end);
                    }
                } catch (Exception e) {
                }
                break;
            case 768:
                // JPasswordField's cut and copy do not put the password on the clipboard; they
                // only give error feedback.
                cut();
                break;
            case 769:
                copy();
                break;
            case 770:
                paste();
                break;
            case 771:
                // Deletes the selected text, recorded for undo like any other edit.
                replaceSelection("");
                break;
            case 772:
                try {
                    // With nothing to undo, CannotUndoException is raised and ignored.
                    undo.undo();
                } catch (CannotUndoException e) {
                }
                break;

        }
    }

    public void sendMessageResult(int msg, String[] args, int replyId) {
    }

    public void setEvent(int eventId, int argCount) {
        // The index picks the eventsSet slot; ids that map to no slot are ignored.
        int eventIndex = -1;
        // Mask 61695 leaves only bits 8 to 11, so any multiple of 256 up to 0x500 gets index
        // eventId/256 - 1. For example, 256 gives 0, 512 gives 1, 768 gives 2 and 1024 gives 3.
        // 0x501 gets index 5.
        if (eventId > 0 && (eventId & 61695) == 0 && eventId <= 0x500) {
            eventIndex = (eventId / 256) - 1;
        } else if (eventId == 0x501) {
            eventIndex = 5;
        }
        // Each slot is claimed once, so repeated registrations of one event add no second
        // listener.
        if (eventIndex < 0 || eventsSet[eventIndex]) {
            return;
        }
        // The slot is marked even for an id such as 1280 that has an index but no case below, so
        // such ids attach nothing.
        eventsSet[eventIndex] = true;

        switch (eventId) {
            case 768:
                // Ids 768 and 1024 both report every insertion, removal and attribute change, each
                // under its own id.
                getDocument().addDocumentListener(new DocumentListener() {
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void changedUpdate(DocumentEvent e) {
                        dialogDefinition.sendControlEvent(id, 768);
                    }
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void insertUpdate(DocumentEvent e) {
                        dialogDefinition.sendControlEvent(id, 768);
                    }
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void removeUpdate(DocumentEvent e) {
                        dialogDefinition.sendControlEvent(id, 768);
                    }
                });
                break;
            case 512:
                // Reports focus loss under id 512.
                addFocusListener(new FocusAdapter() {

                    /* (non-Javadoc)
                     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
                     */
                    @Override
                    public void focusLost(FocusEvent e) {
                        dialogDefinition.sendControlEvent(id, 512);
                    }
                }
                );
                break;
            case 1281:
                // Reports 1281 only when an insertion leaves the text exactly at the document's
                // maximum length, e.g. with a limit of 8 the insertion that makes the eighth
                // character fires it; removals never do.
                getDocument().addDocumentListener(new DocumentListener() {
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void changedUpdate(DocumentEvent e) {
                    }
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void insertUpdate(DocumentEvent e) {
                        EditTextDocument doc =
                            (EditTextDocument) e.getDocument();
                        if (doc.getMaxLength() == doc.getLength()) {
                            dialogDefinition.sendControlEvent(id, 1281);
                        }
                    }
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void removeUpdate(DocumentEvent e) {
                    }
                });
                break;
            case 256:
                // Reports focus gain under id 256, alongside the constructor's select-all
                // listener.
                addFocusListener(new FocusAdapter() {

                    /* (non-Javadoc)
                     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
                     */
                    @Override
                    public void focusGained(FocusEvent e) {
                        dialogDefinition.sendControlEvent(id, 256);
                    }
                }
                );
                break;
            case 1024:
                getDocument().addDocumentListener(new DocumentListener() {
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void changedUpdate(DocumentEvent e) {
                        dialogDefinition.sendControlEvent(id, 1024);
                    }
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void insertUpdate(DocumentEvent e) {
                        dialogDefinition.sendControlEvent(id, 1024);
                    }
                    /* (non-Javadoc)
                     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
                     */
                    public void removeUpdate(DocumentEvent e) {
                        dialogDefinition.sendControlEvent(id, 1024);
                    }
                });
                break;
        }
    }

    public void sendMessageResult(int msg, long wparam, String value, int replyId) {
    }

    public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId) {
    }

    public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId) {
    }

    public void modifyStyle(int remove, int add, int flags) {
    }

    public void setWebStyle(WebStyle controlStyle) {
        controlStyle.applyTo(this);
    }

    public void dialogHasBeenClosed() {
        // Clearing the text and then the undo history leaves nothing for the Undo message or menu
        // item to bring back after closing.
        setText("");
        undo.discardAllEdits();
    }

    /*
     * Listener that will catch the undo events for update to manager
     */
    protected class MyUndoableEditListener implements UndoableEditListener {

        /* (non-Javadoc)
         * @see javax.swing.event.UndoableEditListener#undoableEditHappened(javax.swing.event.UndoableEditEvent)
         */
        public void undoableEditHappened(UndoableEditEvent e) {
            // Every document edit is stored, so message 772 and the popup's Undo item can reverse
            // it.
            undo.addEdit(e.getEdit());
        }
    }

    /*
     * this class listens for any changes on the document, so that the
     * appropriate flag may be set
     */
    protected class MyDocumentListener implements DocumentListener {

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e) {
            listenerUpdateMod();
        }

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e) {
            listenerUpdateMod();
        }

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e) {
            listenerUpdateMod();
        }

        private void listenerUpdateMod() {
            // Only a change from 0 writes the flag; once it is 1 it stays until message 185 clears
            // it.
            if (docModified != 1)// if not already modified
            {
                setDocModified(1);
            }
        }
    }

    /*
     * Set the docModified int to 0 or 1 based on modifiedVal
     */
    public void setDocModified(int modifiedVal) {
        // Normalizes the input, e.g. 5 becomes 1 and 0 stays 0.
        if (modifiedVal == 0) {
            docModified = 0;
        } else {
            // any non-zero value counts as modified
            docModified = 1;
        }
    }

    /*
     * return the int value for the docModified member
     */
    public int getDocModified() {
        return docModified;
    }

    static class PopupListener extends MouseAdapter {
        private JPopupMenu popup = null;
        final WCPasswordField owner;

        public PopupListener(WCPasswordField field, JPopupMenu popupMenu, DialogDefinition dd) {
            owner = field;
            popup = popupMenu;
        }

        public void mouseReleased(MouseEvent e) {
            // Only a release that the platform marks as a popup trigger opens the menu.
            if (e.isPopupTrigger()) {
                updateMenuItems();
                // The field's id is recorded on the dialog definition as the popup source before
                // the menu appears.
                owner.dialogDefinition.setPopupSourceID(owner.id);
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        //updates the enabled state of the popup's menu items.
        public void updateMenuItems() {
            // Walks the menu's direct children and updates only the JMenuItem ones; other
            // components are skipped.
            for (int i = 0; i < popup.getComponentCount(); i++) {
                Component myComp = popup.getComponent(i);
                // CHeck if the component is a JMenuItem
                if (myComp instanceof JMenuItem) {
                    updateItem((JMenuItem) myComp);
                }
            }
        }

        /**
         * Sets the enabled state of a menu item.
         *
         */
        public void updateItem(JMenuItem thisItem) {
            String itemLabel = thisItem.getText();
            // Items are matched by exact label text; labels other than these are left untouched.
            if (itemLabel.compareTo("Undo") == 0) {
                // Undo is enabled exactly when the undo manager holds an edit to undo.
                if (owner.undo.canUndo()) {
                    thisItem.setEnabled(true);
                } else {
                    thisItem.setEnabled(false);
                }
            } else if (itemLabel.compareTo("Cut") == 0) {
                // Cut, Copy and Delete are always disabled for this field, while Paste and Select
                // All keep their current state.
                thisItem.setEnabled(false);
            } else if (itemLabel.compareTo("Copy") == 0) {
                thisItem.setEnabled(false);
            } else if (itemLabel.compareTo("Paste") == 0) {
                //paste is left as it is
            } else if (itemLabel.compareTo("Delete") == 0) {
                thisItem.setEnabled(false);
            } else if (itemLabel.compareTo("Select All") == 0) {
                //select all is left as it is
            }
        }// updateItem
    }

    /*
     * return webstyle name
     */
    public String getWebStyleName() {
        return webStyleName;
    }

    /*
     * set webStyleName<br>
     * String style: New webStyleName
     */
    public void setWebStyleName(String string) {
        webStyleName = string;
    }

    public int getControlType() {
        return DialogDefinition.DCTRL_EDIT;
    }

}
