/*
 * Wraps a Swing combo box as a dialog control driven by numbered messages. The constructor turns
 * style bits into editable, sorted and tab-stop settings. sendMessage calls change the items or
 * the selection, and the sendMessageResult overloads build a text answer that goes back through
 * dialogDefinition.sendResult under the caller's replyId. setEvent attaches Swing listeners that
 * report user actions through dialogDefinition.sendControlEvent with this control's id.
 * CB_ADDSTRING goes through addLine, which keeps a sorted box in order. selectString and findExact
 * walk the items with wrap-around from a start index.
 */
package welterio;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Combo box control. Its messages follow WCListBox's, with the Win32 combo-box message numbers in
 * place of the list-box ones; positions given as text are 1-based.
 */
public class WCComboBox extends JComboBox<Object> implements WCControl {
    /**
     * Every reply and event goes through this object: the two non-empty sendMessageResult
     * overloads and each listener added by setEvent dereference it.
     */
    protected DialogDefinition dialogDefinition;
    /**
     * Passed as the first argument of each sendControlEvent call made by the listeners.
     */
    int id;
    private boolean tabStop;
    private String webStyleName;

    /**
     * Set from CBS_SORT. It is read when single lines are added (addLine) and when message 1
     * replaces the whole list. CB_INSERTSTRING ignores it and inserts at the given position.
     */
    protected boolean sortContents = false;
    /**
     * One flag per event id 1 to 8, at index eventId - 1. setEvent sets a flag the first time an
     * id is asked for, so a repeated request adds no second listener.
     */
    private boolean[] eventsSet = new boolean[8];

    /**
     * rows caps the drop-down's height in rows. Zero or less keeps JComboBox's own maximum row
     * count.
     */
    public WCComboBox(DialogDefinition dd, int controlId, int style, int rows) {
        dialogDefinition = dd;
        id = controlId;

        // CBS_SIMPLE and CBS_DROPDOWN can be typed into, CBS_DROPDOWNLIST cannot
        setEditable((style & 3) != 3/*CBS_DROPDOWNLIST*/);
        // Only bit 0x100 decides sorting, apart from the low two bits used for editability. For
        // example, style 0x102 gives an editable, sorted box.
        sortContents = ((style & 0x100/*CBS_SORT*/) != 0);
        tabStop = ((style & DialogDefinition.WS_TABSTOP) != 0);
        if (rows > 0)
            setMaximumRowCount(rows);
    }

    public boolean isTabStop() {
        return tabStop;
    }

    /**
     * Only event id 3 is the focus-gained notification; every other id answers false.
     */
    public boolean isSetFocusEvent(int eventId) {
        if (eventId == 3/*CBN_SETFOCUS*/) return true;
        return false;
    }

    /**
     * Only CB_RESETCONTENT acts here; args is not read and other messages do nothing.
     */
    public void sendMessage(int msg, String[] args) {
        switch (msg) {
            case 331/*CB_RESETCONTENT*/:
                removeAllItems();
                break;
        }
    }

    /**
     * Message 7 clears the selection to index -1; wparam and lparam are not read.
     */
    public void sendMessage(int msg, long wparam, int lparam) {
        switch (msg) {
            case 7:
                setSelectedIndex(-1);
                break;
        }
    }

    /**
     * Handles messages whose argument arrives as text; numbers not listed change nothing.
     */
    public void sendMessage(int msg, long wparam, String value) {
        switch (msg) {
            case 12/*WM_SETTEXT*/:
                // An editable box shows the text even if no item matches. A drop-down list can
                // only select an item, so it looks for a case-insensitive exact match from item 0;
                // with none, findExact's -1 clears the selection.
                if (isEditable())
                    getEditor().setItem(value);
                else
                    setSelectedIndex(findExact(0, value));
                break;
            case 1:
                {
                    // The value holds the whole list separated by carriage returns.
                    // StringTokenizer drops empty pieces, so "a\r\rb" gives two items, not three.
                    StringTokenizer tok = new StringTokenizer(value, "\r");
                    String[] items = new String[tok.countTokens()];
                    for (int j = 0; j < items.length; ++j) {
                        items[j] = tok.nextToken();
                    }
                    // Uses String's case-sensitive natural order, the same order addLine compares
                    // with, so "Zebra" sorts before "apple".
                    if (sortContents) {
                        Arrays.sort(items);
                    }
                    // The old items are removed only after the new text is split; the list is
                    // replaced whole, not merged.
                    removeAllItems();
                    for (int j = 0; j < items.length; ++j) {
                        addItem(items[j]);
                    }
                    break;
                }
            case 3:
                // Position in value is 1-based; bad text or an out-of-range number changes nothing.
                try {
                    // For example, "2" selects index 1, the second item, while "0" gives -1 and is
                    // skipped.
                    int idx = Integer.parseInt(value) - 1;
                    if (idx >= 0 && idx < getItemCount())
                        setSelectedIndex(idx);
                } catch (Exception e) {
                }
                break;
            // Unlike WM_SETTEXT on a drop-down list, text with no exact match leaves the current
            // selection alone.
            case 5:
                {
                    int idx = findExact(0, value);
                    if (idx != -1) {
                        setSelectedIndex(idx);
                    }
                    break;
                }
            // Accepted but ignored; no length limit is applied to the editor.
            case 321/*CB_LIMITTEXT*/:
                break;
            case 323/*CB_ADDSTRING*/:
                // The new position that addLine returns is dropped here; the sendMessageResult
                // form of this message answers it.
                addLine(value);
                break;
            case 324/*CB_DELETESTRING*/:
                // wparam is 1-based, as for LB_DELETESTRING
                removeItemAt((int) wparam - 1);
                break;
            case 330/*CB_INSERTSTRING*/:
                // Here wparam is taken as a 0-based index, and the insert does not keep a sorted
                // box in order.
                insertItemAt(value, (int) wparam);
                break;
            case 333/*CB_SELECTSTRING*/:
                // The search starts at wparam + 1 and wraps round. With wparam 0 in a three-item
                // list, items 1, 2 and 0 are checked in that order.
                selectString((int) wparam + 1, value);
                break;
            case 334/*CB_SETCURSEL*/:
                try {
                    // This text is a 0-based index used as is, and "-1" clears the selection.
                    // Non-numeric text, or an index JComboBox rejects as out of range, throws, and
                    // the exception is swallowed, so the selection stays as it was.
                    setSelectedIndex(Integer.parseInt(value));
                } catch (Exception e) {
                }
                break;
            case 335/*CB_SHOWDROPDOWN*/:
                // Any non-zero wparam opens the list; zero closes it.
                setPopupVisible(wparam != 0);
                break;
        }
    }

    public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId) {
    }

    /**
     * Each case sets result and then sends it once. Messages not listed answer an empty string, so
     * the reply under replyId is still sent.
     */
    public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
        String result;

        switch (msg) {
            case 0:
                // Case 0 follows getText, so an editable box answers what is typed, not the
                // selected item.
                result = getText();
                break;
            case 2:
                {
                    // 2048 is only the starting capacity. Items are joined with \r, the separator
                    // message 1 splits on; for example, apple, fig and pear give
                    // "apple\rfig\rpear".
                    StringBuffer sb = new StringBuffer(2048);
                    for (int j = 0; j < getItemCount(); j++) {
                        if (j != 0) sb.append('\r');
                        sb.append(getItemAt(j).toString());
                    }
                    result = sb.toString();
                    break;
                }
            case 4:
                // No selection reports "0"; otherwise the result is 1-based.
                result = String.valueOf(getSelectedIndex() + 1);
                break;
            case 6:
                // Always the selected item's text, even in an editable box, where case 0 would
                // give the editor's text instead.
                result = (getSelectedIndex() >= 0 ? getSelectedItem().toString() : "");
                break;
            case 9:
            case 328/*CB_GETLBTEXT*/:
                // wparam is 0-based; out-of-range values yield an empty string.
                if (wparam >= 0 && wparam < getItemCount())
                    result = getItemAt((int) wparam).toString();
                else
                    result = new String();
                break;
            case 326/*CB_GETCOUNT*/:
                result = String.valueOf(getItemCount());
                break;
            // Unlike message 4, this is the raw 0-based index, -1 when nothing is selected.
            case 327/*CB_GETCURSEL*/:
                result = String.valueOf(getSelectedIndex());
                break;
            case 343/*CB_GETDROPPEDSTATE*/:
                result = (isPopupVisible() ? "1" : "0");
                break;
            default:
                result = new String();
        }
        dialogDefinition.sendResult(replyId, result);
    }

    /**
     * Messages whose arguments come as a text array. A failure maps to a fixed answer ("0" or
     * "-1") instead of throwing, and unknown messages answer "-1".
     */
    public void sendMessageResult(int msg, String[] args, int replyId) {
        String result;

        switch (msg) {
            case 323/*CB_ADDSTRING*/:
                // addLine's answer is already 1-based, so the first item added to an empty box
                // answers "1".
                result = String.valueOf(addLine(args[0]));
                break;
            case 330/*CB_INSERTSTRING*/:
                try {
                    // args[1] is a 1-based position
                    insertItemAt(args[0], Integer.parseInt(args[1]) - 1);
                    // The answer repeats the position text exactly as sent, and text that is not a
                    // number answers "0".
                    result = args[1];
                } catch (Exception e) {
                    result = "0";
                }
                break;
            case 324/*CB_DELETESTRING*/:
                try {
                    // Success answers the count left, and failure answers "-1". For example,
                    // deleting "1" from three items answers "2".
                    removeItemAt(Integer.parseInt(args[0]) - 1);
                    result = String.valueOf(getItemCount());
                } catch (Exception e) {
                    result = "-1";
                }
                break;
            case 326/*CB_GETCOUNT*/:
                result = String.valueOf(getItemCount());
                break;
            case 333/*CB_SELECTSTRING*/:
                try {
                    // args[0] goes straight to selectString as a 0-based start, and the found
                    // index is made 1-based. No match gives -1 + 1, which reads "0", the same
                    // answer as a parse failure.
                    result = String.valueOf(selectString(Integer.parseInt(args[0]), args[1]) + 1);
                } catch (Exception e) {
                    result = "0";
                }
                break;
            case 344/*CB_FINDSTRINGEXACT*/:
                try {
                    // Nothing is selected here; as with CB_SELECTSTRING, no match reads "0".
                    result = String.valueOf(findExact(Integer.parseInt(args[0]), args[1]) + 1);
                } catch (Exception e) {
                    result = "0";
                }
                break;
            default:
                result = "-1";
        }
        dialogDefinition.sendResult(replyId, result);
    }

    public void sendMessageResult(int msg, long wparam, String value, int replyId) {
    }

    /**
     * The editor's text when the box can be typed into, else the selected item's.
     */
    String getText() {
        // A null editor item reads as an empty string rather than "null".
        if (isEditable())
            return getEditor().getItem() == null ? "" : getEditor().getItem().toString();
        return (getSelectedIndex() >= 0 ? getSelectedItem().toString() : "");
    }

    /**
     * Adds the line, in order when the box is sorted, and returns its 1-based position.
     */
    protected int addLine(String line) {
        // Without sorting, the line goes at the end. With sorting, it goes before the first item
        // it compares less than, so an equal line lands after the existing copies. For example,
        // adding "fig" to apple, pear stops at index 1 and returns 2. The scan assumes the
        // existing items are already in order.
        int insertAt = getItemCount();
        if (sortContents) {
            for (insertAt = 0; insertAt < getItemCount(); insertAt++) {
                if (line.compareTo(getItemAt(insertAt).toString()) < 0) break;
            }
        }
        insertItemAt(line, insertAt);
        return insertAt + 1;
    }

    /**
     * Selects the first item from startAt on, wrapping round, whose text begins with searchFor.
     */
    protected int selectString(int startAt, String searchFor) {
        // An empty box skips the loop and returns -1, so the modulo never divides by zero. The
        // test is a case-insensitive prefix match: "AP" finds "apple", and an empty searchFor
        // matches the first item checked.
        int count = getItemCount();
        for (int k = 0; k < count; k++) {
            int j = (startAt + k) % count;
            String check = getItemAt(j).toString();
            if (check.regionMatches(true, 0, searchFor, 0, searchFor.length())) {
                setSelectedIndex(j);
                return j;
            }
        }
        return -1;
    }

    /**
     * Same wrap-round walk as selectString, but the whole text must match, ignoring case, and only
     * the index is returned; nothing is selected.
     */
    protected int findExact(int startAt, String searchFor) {
        int count = getItemCount();
        for (int k = 0; k < count; k++) {
            int j = (startAt + k) % count;
            if (getItemAt(j).toString().equalsIgnoreCase(searchFor))
                return j;
        }
        return -1;
    }

    /**
     * Adds one listener per requested event id; argCount is not read. Ids outside 1..8 skip the
     * once-only check but match no case, so they add nothing.
     */
    public void setEvent(int eventId, int argCount) {
        // Each event listener is registered at most once.
        if (eventId > 0 && eventId <= eventsSet.length) {
            if (eventsSet[eventId - 1]) return;
            eventsSet[eventId - 1] = true;
        }
        // A final copy lets the shared popup listener tell whether it was added for id 7 or id 8.
        final int event = eventId;
        // Chosen when setEvent runs: the editor's component for an editable box, the box itself
        // otherwise. Changing editability later does not move a listener already added.
        Component focusComp = isEditable() ? getEditor().getEditorComponent() : this;

        switch (eventId) {
            case 1:// CBN_SELCHANGE:
                addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // A change fires DESELECTED for the old item and SELECTED for the new one;
                        // only SELECTED reports, so one change sends one event.
                        if (e.getStateChange() == ItemEvent.SELECTED)
                            dialogDefinition.sendControlEvent(id, 1);
                    }
                });
                break;
            case 3:// CBN_SETFOCUS:
                focusComp.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        dialogDefinition.sendControlEvent(id, 3);
                    }
                });
                break;
            case 4:// CBN_KILLFOCUS:
                focusComp.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        dialogDefinition.sendControlEvent(id, 4);
                    }
                });
                break;
            // The cast expects the editor component to be a JTextField. Only inserts and removals
            // report; changedUpdate, which covers attribute changes, sends nothing.
            case 5:// CBN_EDITCHANGE:
                ((JTextField) getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        dialogDefinition.sendControlEvent(id, 5);
                    }
                    public void removeUpdate(DocumentEvent e) {
                        dialogDefinition.sendControlEvent(id, 5);
                    }
                    public void changedUpdate(DocumentEvent e) {
                    }
                });
                break;
            case 7:// CBN_DROPDOWN:
            case 8:// CBN_CLOSEUP:
                // Ids 7 and 8 each add their own listener, and each listener reports only its own
                // id. Asking for both therefore gives one event on opening and one on closing.
                addPopupMenuListener(new PopupMenuListener() {
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        if (event == 7) dialogDefinition.sendControlEvent(id, 7);
                    }
                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                        if (event == 8) dialogDefinition.sendControlEvent(id, 8);
                    }
                    public void popupMenuCanceled(PopupMenuEvent e) {
                    }
                });
                break;
            default:
                break;
        }
    }

    public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId) {
    }

    public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String updatedValue, int updateSize, int replyId) {
    }

    public void modifyStyle(int remove, int add, int flags) {
    }

    public void setWebStyle(WebStyle controlStyle) {
        controlStyle.applyTo(this);
    }

    /**
     * Clears the items and the editor text, including in a box that cannot be typed into.
     */
    public void dialogHasBeenClosed() {
        removeAllItems();
        getEditor().setItem("");
    }

    public String getWebStyleName() {
        return webStyleName;
    }

    public void setWebStyleName(String string) {
        webStyleName = string;
    }

    public int getControlType() {
        return DialogDefinition.DCTRL_COMBOBOX;
    }
}
