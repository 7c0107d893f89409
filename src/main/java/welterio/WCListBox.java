/*
 * Presents a Swing list inside a scroll pane as a list-box control that a DialogDefinition drives
 * by numeric message codes. The sendMessage overloads change the list and reply with nothing. The
 * sendMessageResult overloads reply by handing a string to dialogDefinition.sendResult under the
 * caller's replyId. Items are ListItem objects in a DefaultListModel, each holding display text
 * and an integer data value. Many messages take 1-based positions and subtract one, while a few
 * pass wparam through as given. setEvent wires Swing listeners that report back through
 * sendControlEvent, and setTabStops configures the optional tab-aware renderer.
 */
package welterio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * The null checks in setFont, setForeground and setBackground cover calls that arrive before the
 * constructor assigns listBox, such as calls made while the superclass constructor runs.
 */
public class WCListBox extends JScrollPane implements WCControl {
    protected DialogDefinition dialogDefinition;
    int id;
    protected JList listBox = null;
    private TabCellRenderer tabCellRenderer = null;
    private boolean tabStop;
    private String webStyleName;

    protected boolean sortContents = false;
    /**
     * One flag per event id 1..5, read at eventId - 1, so each of those events gets its listener
     * at most once however often setEvent is called.
     */
    private boolean[] eventsSet = new boolean[5];

    public WCListBox(DialogDefinition dd, int controlId, int style) {
        dialogDefinition = dd;
        id = controlId;

        listBox = new JList(new DefaultListModel());

        // Style bit 2 turns on sorted mode, which only addLine and the bulk replace (message 1)
        // honour; insertLine places items exactly where asked.
        sortContents = ((style & 2) != 0);
        // Without this bit tabCellRenderer stays null, and setTabStops then does nothing.
        if ((style & 0x80/*LBS_USETABSTOPS*/) != 0) {
            tabCellRenderer = new TabCellRenderer(this);
            tabCellRenderer.setEditable(false);
            listBox.setCellRenderer(tabCellRenderer);
        }
        tabStop = ((style & DialogDefinition.WS_TABSTOP) != 0);

        getViewport().setView(listBox);
    }

    public boolean isTabStop() {
        return tabStop;
    }

    /**
     * Only event id 4 counts as a focus event for the caller.
     */
    public boolean isSetFocusEvent(int eventId) {
        if (eventId == 4/*LBN_SETFOCUS*/) return true;
        return false;
    }

    /**
     * The prototype value makes JList fix its cell height from the current font, and that setting
     * stays in effect afterwards. The height is then snapped down to whole rows plus borders, with
     * at least one row: height 100, borders 4, cell 16 gives 96/16 = 6 rows, so 6*16+4 = 100;
     * height 90 gives 86/16 = 5 rows, so 84.
     */
    public int getRoundedHeight(int height) {
        listBox.setPrototypeCellValue(new ListItem("W"));
        Insets insets = this.getInsets();
        int borderY = insets.top + insets.bottom;
        insets = listBox.getInsets();
        borderY += insets.top + insets.bottom;

        height -= borderY;
        int rows = height / listBox.getFixedCellHeight();
        if (rows < 1) rows = 1;
        return rows * listBox.getFixedCellHeight() + borderY;
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (listBox != null)
            listBox.setFont(font);
    }

    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (listBox != null)
            listBox.setForeground(fg);
    }

    public void setBackground(Color bg) {
        super.setBackground(bg);
        if (listBox != null)
            listBox.setBackground(bg);
    }

    /**
     * Clearing the selection before emptying the model means no stale selected index outlives the
     * items.
     */
    public void sendMessage(int msg, String[] args) {
        switch (msg) {
            case 388/*LB_RESETCONTENT*/:
                listBox.clearSelection();
                ((DefaultListModel) listBox.getModel()).removeAllElements();
                break;
        }
    }

    public void sendMessage(int msg, long wparam, int lparam) {

        switch (msg) {
            // Message 7 drops the selection and keeps the items.
            case 7:
                listBox.clearSelection();
                break;

        }
    }

    public void sendMessage(int msg, long wparam, String value) {

        switch (msg) {
            // Replaces the whole contents with pieces split on carriage returns. StringTokenizer
            // skips empty pieces, so "a\r\rb" yields two items and a trailing \r adds none. In
            // sorted mode Arrays.sort uses case-sensitive string order, so uppercase entries come
            // before lowercase ones.
            case 1:
                {
                    DefaultListModel model = (DefaultListModel) listBox.getModel();
                    StringTokenizer tok = new StringTokenizer(value, "\r");
                    model.removeAllElements();
                    if (sortContents) {
                        int totalTokens = tok.countTokens();
                        String[] sortStr = new String[totalTokens];
                        for (int j = 0; j < totalTokens; ++j) {
                            sortStr[j] = tok.nextToken();
                        }
                        Arrays.sort(sortStr);
                        for (int j = 0; j < totalTokens; ++j) {
                            model.addElement(new ListItem(sortStr[j]));
                        }
                    } else {
                        while (tok.hasMoreTokens()) {
                            model.addElement(new ListItem(tok.nextToken()));
                        }
                    }
                    break;
                }
            case 3:
                try {
                    // value is a 1-based position: "3" selects model index 2. Out-of-range or
                    // non-numeric input changes nothing.
                    int idx = Integer.parseInt(value) - 1;
                    if (idx >= 0 && idx < ((DefaultListModel) listBox.getModel()).size())
                        listBox.setSelectedIndex(idx);
                } catch (Exception e) {
                }
                break;
            case 5:
                {
                    // Selects the first whole-text, case-insensitive match scanning from the top,
                    // and leaves the selection alone when nothing matches.
                    int idx = findExact(0, value);
                    if (idx != -1) {
                        listBox.setSelectedIndex(idx);
                    }
                    break;
                }
            case 384/*LB_ADDSTRING*/:
                {
                    // The 1-based position that addLine returns is discarded because this path
                    // sends no reply.
                    addLine(value);
                    break;
                }
            case 385/*LB_INSERTSTRING*/:
                // wparam is used as the model index unchanged, so 0 inserts at the top.
                insertLine((int) wparam, value);
                break;
            case 386/*LB_DELETESTRING*/:
                // wparam is 1-based here and turned into a model index.
                deleteLine((int) wparam - 1);
                break;
            case 396/*LB_SELECTSTRING*/:
                {
                    // wparam + 1 becomes the 0-based start index of the prefix search.
                    selectString((int) wparam + 1, value);
                    break;
                }
            case 407/*LB_SETTOPINDEX*/:
                try {
                    // value is a 0-based index scrolled into view; non-numeric input is ignored.
                    int idx = Integer.parseInt(value);
                    listBox.ensureIndexIsVisible(idx);
                } catch (NumberFormatException e) {
                }
                break;
            case 1024:
                setTabStops(value);
                break;
        }

    }

    public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId) {
    }

    /**
     * Every branch assigns result, so exactly one reply goes out per call; unknown messages reply
     * with an empty string.
     */
    public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
        String result;

        switch (msg) {
            // Joins all item texts with \r, the same form message 1 splits, so its output can be
            // fed back to rebuild the list.
            case 2:
                {
                    DefaultListModel model = (DefaultListModel) listBox.getModel();
                    StringBuffer sb = new StringBuffer(2048);
                    for (Enumeration elements = model.elements(); elements.hasMoreElements();) {
                        if (sb.length() != 0) sb.append('\r');
                        sb.append(elements.nextElement().toString());
                    }
                    result = sb.toString();
                    break;
                }
            case 4:
                // getSelectedIndex returns -1 when nothing is selected, so the reply is "0" then
                // and a 1-based position otherwise.
                result = String.valueOf(listBox.getSelectedIndex() + 1);
                break;
            case 6:
                if (listBox.getSelectedValue() != null)
                    result = listBox.getSelectedValue().toString();
                else
                    result = "";
                break;
            case 9:
                // wparam is a 0-based index; out-of-range values reply with an empty string.
                if (wparam >= 0 && wparam < listBox.getModel().getSize())
                    result = listBox.getModel().getElementAt((int) wparam).toString();
                else
                    result = new String();
                break;
            case 398/*LB_GETTOPINDEX*/:
                result = String.valueOf(listBox.getFirstVisibleIndex());
                break;
            case 411/*LB_SELITEMRANGE*/:
                {
                    // lparam packs the first index in its low 16 bits and the last in its high
                    // bits, so 0x00050002 gives first 2 and last 5. Non-zero wparam selects that
                    // range and zero deselects it.
                    int first = lparam & 0xFFFF;
                    int last = lparam >> 16;
                    try {
                        if (wparam != 0) {
                            listBox.setSelectionInterval(first, last);
                        } else {
                            listBox.removeSelectionInterval(first, last);
                        }
                        result = "1"; // Success
                    }
                    catch (IndexOutOfBoundsException e) {
                        result = "0"; // Failure
                    }
                    break;
                }
            default:
                result = new String();
        }
        dialogDefinition.sendResult(replyId, result);
    }

    /**
     * Arguments arrive as strings. Parse or index failures are caught per message and turned into
     * that message's failure reply.
     */
    public void sendMessageResult(int msg, String[] args, int replyId) {
        DefaultListModel listModel = (DefaultListModel) listBox.getModel();
        String result;

        switch (msg) {
            case 384/*LB_ADDSTRING*/:
                // Replies with the 1-based position where the line landed, which in sorted mode
                // may differ from the end.
                result = String.valueOf(addLine(args[0]));
                break;
            case 385/*LB_INSERTSTRING*/:
                try {
                    // args[1] is a 1-based position and is echoed back on success. A bad number or
                    // a position past the end gives "0".
                    insertLine(Integer.parseInt(args[1]) - 1, args[0]);
                    result = args[1];
                } catch (Exception e) {
                    result = "0";
                }
                break;
            case 386/*LB_DELETESTRING*/:
                try {
                    deleteLine(Integer.parseInt(args[0]) - 1);
                    // Replies with the item count left after the removal.
                    result = String.valueOf(listModel.getSize());
                } catch (Exception e) {
                    result = "-1";
                }
                break;
            case 389/*LB_SETSEL*/:
                try {
                    // args[0] chooses select (non-zero) or deselect, and args[1] is 1-based, so
                    // "0" becomes -1 and means every item. For example sel 1 with index "0"
                    // selects 0..size-1, and sel 0 with "0" clears everything.
                    int sel = Integer.parseInt(args[0]);
                    int index = Integer.parseInt(args[1]) - 1;
                    if (sel != 0) {
                        if (index == -1) {
                            if (!listModel.isEmpty()) {
                                listBox.setSelectionInterval(0, listModel.getSize() - 1);
                            }
                        } else {
                            // addSelectionInterval keeps what is already selected under JList's
                            // default multiple-interval mode.
                            listBox.addSelectionInterval(index, index);
                        }
                    } else {
                        if (index == -1) {
                            listBox.clearSelection();
                        } else {
                            listBox.removeSelectionInterval(index, index);
                        }
                    }
                    result = "0";
                } catch (Exception e) {
                    result = "-1";
                }
                break;
            case 391/*LB_GETSEL*/:
                try {
                    int index = Integer.parseInt(args[0]) - 1;
                    // isSelectedIndex is false for indices outside the list, so invalid positions
                    // reply "0" as if unselected.
                    if (listBox.isSelectedIndex(index)) {
                        result = "1";
                    } else {
                        result = "0";
                    }
                } catch (Exception e) {
                    result = "0";
                }
                break;
            case 395/*LB_GETCOUNT*/:
                result = String.valueOf(listModel.getSize());
                break;
            case 396/*LB_SELECTSTRING*/:
                try {
                    // args[0] is the 0-based start index. The reply is the 1-based match, or "0"
                    // when nothing matched.
                    int found = selectString(Integer.parseInt(args[0]), args[1]);
                    result = String.valueOf(found + 1);
                } catch (Exception e) {
                    result = "0";
                }
                break;
            case 399/*LB_FINDSTRING*/:
                try {
                    // Uses the same case-insensitive prefix search as selectString but does not
                    // change the selection. It scans from startAt to the end and then wraps over
                    // 0..startAt-1. With items "apple", "Banana", "berry", searching "a" from 1
                    // fails on 1 and 2, wraps, and finds index 0, so the reply is "1".
                    int found = -1, idx = 0;
                    int startAt = Integer.parseInt(args[0]);
                    String searchFor = args[1];

                    int j, numElements = listModel.getSize();
                    for (j = startAt; j < numElements && found == -1; j++) {
                        String check = listModel.getElementAt(j).toString();
                        if (check.length() >= searchFor.length() && check.substring(0, searchFor.length()).compareToIgnoreCase(searchFor) == 0)
                            found = j;
                    }
                    if (found == -1 && startAt > 0) {
                        for (j = 0; j < startAt && found == -1; j++) {
                            String check = listModel.getElementAt(j).toString();
                            if (check.length() >= searchFor.length() && check.substring(0, searchFor.length()).compareToIgnoreCase(searchFor) == 0)
                                found = j;
                        }
                    }
                    result = String.valueOf(found + 1);
                } catch (Exception e) {
                    result = "0";
                }
                break;
            case 400/*LB_GETSELCOUNT*/:
                result = String.valueOf(listBox.getSelectedIndices().length);
                break;
            case 409/*LB_GETITEMDATA*/:
                try {
                    int index = Integer.parseInt(args[0]) - 1;
                    // The data value lives on the ListItem; any bad position replies "-1".
                    result = String.valueOf(((ListItem) listModel.getElementAt(index)).getValue());
                }
                catch(Exception e) {
                    result = "-1";
                }
                break;
            case 410/*LB_SETITEMDATA*/:
                try {
                    // args[0] is the new data value and args[1] the 1-based item position.
                    int value = Integer.parseInt(args[0]);
                    int index = Integer.parseInt(args[1]) - 1;
                    ((ListItem) listModel.getElementAt(index)).setValue(value);
                    result = "0";
                }
                catch(Exception e) {
                    result = "-1";
                }
                break;
            case 418/*LB_FINDSTRINGEXACT*/:
                try {
                    // The reply is 1-based, so "0" means no exact match.
                    int found = findExact(Integer.parseInt(args[0]), args[1]);
                    result = String.valueOf(found + 1);
                } catch (Exception e) {
                    result = "0";
                }
                break;
            case 424/*LB_INITSTORAGE*/:
                try {
                    int numItems = Integer.parseInt(args[0]);
                    // Reserves room for the given number of items and replies with the model's
                    // resulting capacity.
                    listModel.ensureCapacity(numItems);
                    result = String.valueOf(listModel.capacity());
                }
                catch(Exception e) {
                    result = "-1";
                }
                break;
            case 425/*LB_ITEMFROMPOINT*/:
                try {
                    int val = Integer.parseInt(args[0]);
                    // args[0] packs x in the low 16 bits and y in the high bits. The reply is the
                    // raw 0-based index from locationToIndex, which is not incremented like the
                    // other results.
                    Point loc = new Point(val & 0xffff, val >> 16);
                    result = String.valueOf(listBox.locationToIndex(loc));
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
     * Returns the 1-based position of the new item. In sorted mode it scans for the first existing
     * item that compares greater (case-sensitive) and inserts in front of it, so equal texts go
     * after earlier duplicates. Adding "b" to "a","c" skips "a", stops at "c", inserts at 1 and
     * returns 2.
     */
    protected int addLine(String line) {
        DefaultListModel listModel = (DefaultListModel) listBox.getModel();
        int where = -1;

        if (sortContents) {
            // Find the place where to insert the line
            Enumeration e = listModel.elements();
            int insertAt = 0;
            boolean searching = true;
            while (e.hasMoreElements() && searching) {
                if (line.compareTo(e.nextElement().toString()) < 0) {
                    searching = false;
                } else {
                    insertAt++;
                }
            }
            if (searching) {
                listModel.addElement(new ListItem(line));
                where = listModel.getSize();
            } else {
                listModel.add(insertAt, new ListItem(line));
                // When a row is inserted at a selected index, the selection model carries the
                // selected state onto the new row, so the new item is deselected here.
                if (listBox.isSelectedIndex(insertAt)) {
                    listBox.removeSelectionInterval(insertAt, insertAt);
                }
                where = insertAt + 1;
            }
        } else {
            listModel.addElement(new ListItem(line));
            where = listModel.getSize();
        }
        return where;
    }

    /**
     * index is 0-based. An out-of-range index throws, and the string-argument caller turns that
     * into "-1".
     */
    protected void deleteLine(int index) {
        DefaultListModel listModel = (DefaultListModel) listBox.getModel();
        listModel.removeElementAt(index);
    }

    /**
     * indexBefore may equal the item count to append. Sorting is not applied here even in sorted
     * mode.
     */
    protected void insertLine(int indexBefore, String line) {
        DefaultListModel listModel = (DefaultListModel) listBox.getModel();

        listModel.insertElementAt(new ListItem(line), indexBefore);
    }

    /**
     * Finds the first item whose text starts with searchFor, ignoring case. It scans from startAt
     * to the end, then wraps over 0..startAt-1, and selects the match. It returns the 0-based
     * index or -1. An empty searchFor matches the first item scanned.
     */
    protected int selectString(int startAt, String searchFor) {
        DefaultListModel listModel = (DefaultListModel) listBox.getModel();
        int found = -1, idx = 0;

        int j, numElements = listModel.getSize();
        for (j = startAt; j < numElements && found == -1; j++) {
            String check = listModel.getElementAt(j).toString();
            if (check.length() >= searchFor.length() && check.substring(0, searchFor.length()).compareToIgnoreCase(searchFor) == 0)
                found = j;
        }
        if (found == -1 && startAt > 0) {
            for (j = 0; j < startAt && found == -1; j++) {
                String check = listModel.getElementAt(j).toString();
                if (check.length() >= searchFor.length() && check.substring(0, searchFor.length()).compareToIgnoreCase(searchFor) == 0)
                    found = j;
            }
        }
        if (found >= 0) {
            listBox.setSelectedIndex(found);
        }
        return found;
    }

    /**
     * Parses stops separated by spaces or commas, each a number in dialog units with an optional R
     * or C suffix for right or centre alignment. "20, 40R" yields a left stop at
     * pixelFromDialogUnitX(20) and a right stop at pixelFromDialogUnitX(40).
     */
    void setTabStops(String value) {
        if (tabCellRenderer != null) {

            // 0 is TabStop.LEAD_NONE, so no stop draws leader characters.
            int leader = 0;
            List list = new ArrayList();

            int j = 0, len = value.length();

            while (j < len) {
                // Skip spaces
                for (; j < len && value.charAt(j) == ' '; j++) ;
                if (j < len && value.charAt(j) == ',') {
                    for (j++; j < len && value.charAt(j) == ' '; j++) ;
                }
                // Take next number
                if (j < len) {
                    int pos = 0;
                    for (; j < len && Character.isDigit(value.charAt(j)); j++) {
                        pos = pos * 10 + Character.digit(value.charAt(j), 10);
                    }

                    int align = 0;
                    // The character after each number is always consumed. This is how a comma
                    // directly after digits, as in "20,40", gets skipped; only R or C change the
                    // alignment.
                    if (j < len) {
                        switch (value.charAt(j)) {
                            case 'R':
                            case 'r':
                                align = TabStop.ALIGN_RIGHT;
                                break;
                            case 'C':
                            case 'c':
                                align = TabStop.ALIGN_CENTER;
                                break;
                        }
                        j++;
                    }
                    pos = dialogDefinition.pixelFromDialogUnitX(pos);

                    TabStop tstop = new TabStop(pos, align, leader);
                    list.add(tstop);
                }
            }

            TabStop[] tstops = (TabStop[]) list.toArray(new TabStop[0]);
            TabSet tabs = new TabSet(tstops);

            // The tab set is stored on the one shared renderer's logical style, so every row uses
            // the same stops.
            Style style = tabCellRenderer.getLogicalStyle();

            StyleConstants.setTabSet(style, tabs);
            tabCellRenderer.setLogicalStyle(style);

        }
    }

    /**
     * Ids 1..5 are latched so listeners are not stacked. Id 3 is latched but has no listener, and
     * ids outside that range skip the latch and match no case.
     */
    public void setEvent(int eventId, int argCount) {
        if (eventId > 0 && eventId <= eventsSet.length) {
            if (eventsSet[eventId - 1]) return;
            eventsSet[eventId - 1] = true;
        }

        switch (eventId) {
            case 1:// LBN_SELCHANGE:
                // valueChanged also fires while a selection is still adjusting, so one click may
                // send the event more than once.
                listBox.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        dialogDefinition.sendControlEvent(id, 1);
                    }
                });
                break;
            case 2:// LBN_DBLCLK:
                listBox.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // locationToIndex returns the nearest row, so a double click below the
                        // last item still reports when the list has items; only an empty list
                        // gives -1.
                        if (e.getClickCount() == 2) {
                            int index = listBox.locationToIndex(e.getPoint());
                            if (index != -1) {
                                dialogDefinition.sendControlEvent(id, 2);  // Send the event
                            }
                        }
                    }
                });
                break;
            case 4:// LBN_SETFOCUS:
                this.listBox.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        dialogDefinition.sendControlEvent(id, 4);
                    }
                });
                break;
            case 5:// LBN_KILLFOCUS:
                listBox.addFocusListener(new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        dialogDefinition.sendControlEvent(id, 5);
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
    	// The style is applied to the scroll pane itself; the inner list's font and colours follow
    	// through the overridden setters.
    	controlStyle.applyTo(this);
    }

    public void dialogHasBeenClosed() {
        // Emptying the list on close means a reopened dialog starts with no items or selection.
        listBox.clearSelection();
        ((DefaultListModel) listBox.getModel()).removeAllElements();
    }

    /**
     * A single JTextPane renders every cell, so the text pane's tab set lays out tab characters in
     * item text. Colours follow the row's selection state and the list's own colours.
     */
    static class TabCellRenderer extends JTextPane implements ListCellRenderer {
        final WCListBox owner;

        TabCellRenderer(WCListBox box) {
            owner = box;
        }

        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {   // cellHasFocus is ignored
            String s = value.toString();
            setText(s);
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setOpaque(true);
            return this;
        }
    }

    public String getWebStyleName() {
        return webStyleName;
    }

    public void setWebStyleName(String string) {
        webStyleName = string;
    }

    public int getControlType() {
    	return DialogDefinition.DCTRL_LISTBOX;
    }

    /**
     * Whole-text, case-insensitive search with the same wrap-around order as selectString. It does
     * not touch the selection and returns the 0-based index or -1.
     */
    protected int findExact(int startAt, String searchFor) {
        int found = -1, idx = 0;
        DefaultListModel listModel = (DefaultListModel) listBox.getModel();
        int j, numElements = listModel.getSize();
        for (j = startAt; j < numElements && found == -1; j++) {
            String check = listModel.getElementAt(j).toString();
            if (check.equalsIgnoreCase(searchFor))
                found = j;
        }
        if (found == -1 && startAt > 0) {
            for (j = 0; j < startAt && found == -1; j++) {
                String check = listModel.getElementAt(j).toString();
                if (check.equalsIgnoreCase(searchFor))
                    found = j;
            }
        }
        return found;        
    }

    /**
     * toString supplies the text the list displays and searches. value holds the per-item data
     * used by the item-data messages, and compareTo orders by text case-sensitively.
     */
    protected class ListItem implements Comparable {
        private String text;
        private int value = 0;

        public ListItem(String text) {
            this.text = text;
        }

        public ListItem(String text, int value) {
            this.text = text;
            this.value = value;
        }

        public String toString() {
            return text;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int newValue) {
            value = newValue;
        }

        public int compareTo(Object o) {
            return text.compareTo(((ListItem)o).text);
        }
    }
}
