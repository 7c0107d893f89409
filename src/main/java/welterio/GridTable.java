/*
 * Provides a Swing table on top of JPVTable in which a cell may hold a GridCell that picks its own
 * renderer and editor by control type: text, push button, check box or drop list. Range methods
 * take 1-based rows and 0-based columns and clamp both to the model's bounds. They read and write
 * text as rows separated by '\r' and columns separated by '\t'. The push-button and check-box
 * renderers and editors are created on first use and shared by every such cell. Each editor
 * remembers the GridCell it opened on, writes the edited text back into that object, and hands the
 * same object back to the model, so type and style survive an edit.
 */
package welterio;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import pv.jfcx.JPVTable;
import pv.jfcx.PVTableEditor;
import pv.jfcx.PVTableModel;
import pv.jfcx.PVTableRenderer;

/**
 * Renderer and editor are chosen per position from the value stored there, not per column, so one
 * column can mix plain text, buttons, check boxes and drop lists.
 */
public class GridTable extends JPVTable {

    // Lazily created renderers and editors
    protected PushButtonRenderer pushButtonRenderer = null;
    /**
     * Shared by every push-button cell and created on the first getCellEditor call that meets one.
     */
    protected PVTableEditor pushButtonEditor = null;
    protected CheckBoxRenderer checkBoxRenderer = null;
    /**
     * Shared by every check-box cell, so it must not keep anything from one edit that a later edit
     * needs.
     */
    protected GridCellCheckBoxEditor checkBoxEditor = null;

	// Constants
	final static int CONTROL_INVALID = -1;
	/**
	 * getControlTypeFromName maps names to these values, getControlNames maps them back, and
	 * setControlType chooses the cell subclass from them; CONTROL_INVALID is only returned for a
	 * name that matches none.
	 */
	final static int CONTROL_TEXT = 0;
	final static int CONTROL_PUSHBUTTON = 1;
	final static int CONTROL_CHECKBOX = 2;
	final static int CONTROL_DROPLIST = 3;

    // Cached class object for GridCell, looked up by name
    static Class gridCellClass = null;

    /**
     * The model starts with zero rows and zero columns; callers size it afterwards.
     */
    public GridTable() {
        super(new GridTableModel());
	// The GridCell class is looked up once and cached in a static field shared by all tables; a
	// lookup failure becomes a NoClassDefFoundError.
	if (gridCellClass == null) {
	    try {
		gridCellClass = Class.forName("welterio.GridCell");
            } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
            }
	}
        setDefaultRenderer(gridCellClass, new GridCellRenderer());
	if (gridCellClass == null) {
	    try {
		gridCellClass = Class.forName("welterio.GridCell");
            } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
            }
	}
        // Registered for the GridCell class, so GridCell values with no special case in
        // getCellEditor can reach this editor through the base table.
        setDefaultEditor(gridCellClass, new GridCellEditor(this, 1));
    }

    // Overrides
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        Object obj = getValueAt(row, column);
	GridCell cell = (obj instanceof GridCell) ? (GridCell) obj : null;

        if (cell != null) {
            switch (cell.getControlType()) {
		case CONTROL_PUSHBUTTON:
		    if (pushButtonEditor == null) {
			pushButtonEditor = new PVTableEditor(27);
		    }
		    return (pushButtonEditor);
		case CONTROL_CHECKBOX:
		    if (checkBoxEditor == null) {
			checkBoxEditor = new GridCellCheckBoxEditor(this);
		    }
		    return (checkBoxEditor);
                case CONTROL_DROPLIST:
		    // A drop list whose setList has not run has a null editor and falls through to the
		    // default editor.
		    GridCellDropList dropcell = (GridCellDropList) cell;
		    if (dropcell.getEditor() != null) {
			return(dropcell.getEditor());
		    }
                    break;
                default:
                    break;
            }
        }
        return(super.getCellEditor(row, column));
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        Object obj = getValueAt(row, column);
	GridCell cell = (obj instanceof GridCell) ? (GridCell) obj : null;

        if (cell != null) {
            switch (cell.getControlType()) {
		case CONTROL_PUSHBUTTON:
		    if (pushButtonRenderer == null) {
			pushButtonRenderer = new PushButtonRenderer(this);
		    }
		    return(pushButtonRenderer);
		case CONTROL_CHECKBOX:
		    if (checkBoxRenderer == null) {
			checkBoxRenderer = new CheckBoxRenderer(this);
		    }
		    return(checkBoxRenderer);
                default:
                    break;
            }
        }
        return(super.getCellRenderer(row, column));
    }

    // Takes a text value and puts it in a cell, object or not
    public void setCellText(int row, int column, String value) {
        // Row comes in 1-based, not 0-based
        Object obj = getValueAt(row - 1, column);
        GridCell cell = (obj instanceof GridCell) ? (GridCell) obj : null;

        if (cell == null) {
            setValueAt(value, row - 1, column);
        } else {
            // The cell is changed in place behind the model's back, so the update event on the
            // next line is what makes the table repaint.
            cell.setValue(value);
            ((PVTableModel) getModel()).fireTableCellUpdated(row - 1, column);
        }
    }

    // Gets the data in a cell
    public String getCellText(int row, int column) {
        Object obj = getValueAt(row - 1, column);
        if (obj == null) {
            return ("");
        } else {
            return (obj.toString());
        }
    }

    // Gets the data in the focus cell
    public String getFocusCellText() {
        // Any exception raised while reading the focus position is swallowed and reported as an
        // empty string.
        try {
            Object obj = getValueAt(getFocusRow(), getFocusColumn());
            if (obj == null) {
                return ("");
            } else {
                return (obj.toString());
            }
        } catch (Exception e) {
            return ("");
        }
    }

    // Sets the data in the focus cell
    public void setFocusCellText(String value) {
        try {
            // The focus row is 0-based, while setCellText expects a 1-based row, hence the +1;
            // failures are ignored.
            setCellText(getFocusRow() + 1, getFocusColumn(), value);
        } catch (Exception e) {
        }
    }

    // Sets the contents of a range of cells
    void setRangeText(int srow, int scol, int erow, int ecol, String buffer) {
        PVTableModel gm = (PVTableModel) getModel();
	TableCellEditor editor = null;
        ValueParser rowparse = new ValueParser(buffer, '\r');
        int row;
        int col;
        int lastrow;
        int lastcol;

        // Row indices come in 1-based, Java's are 0-based
        if (--srow < 0) {
            srow = 0;
        }
        if (--erow >= gm.getRowCount()) {
            erow = gm.getRowCount() - 1;
        }
        if (scol < 0) {
            scol = 0;
        }
        if (ecol >= gm.getColumnCount()) {
            ecol = gm.getColumnCount() - 1;
        }
        // lastrow is the last row that has a line in the buffer. With srow 0 and two lines it is
        // 1, and any rows after it get an empty line.
        lastrow = srow + rowparse.countTokens() - 1;
        if (lastrow > erow) {
            lastrow = erow;
        }
        // Process the range; cells without a value are blanked
        for (row = srow; row <= erow; row++) {
            // Tokens are consumed in order, so rows must be visited top to bottom for each line to
            // land on its own row.
            String sline = (row <= lastrow) ? rowparse.nextToken() : "";
            ValueParser colparse = new ValueParser(sline, '\t');

            // Same rule for columns: with scol 0 and one token, lastcol is 0 and the remaining
            // columns are blanked.
            lastcol = scol + colparse.countTokens() - 1;
            for (col = scol; col <= ecol; col++) {
                String val = (col <= lastcol) ? colparse.nextToken() : "";
                Object obj = gm.getValueAt(row, col);

                // GridCells are updated in place to keep their type and style; plain positions get
                // the string.
                if (obj instanceof GridCell) {
                    GridCell cell = (GridCell) obj;
                    cell.setValue(val);
                    gm.fireTableCellUpdated(row, col);
                } else {
                    setValueAt(val, row, col);
                }
            }
        }
    }

    // Gets the contents of a range of cells
    String getRangeText(int srow, int scol, int erow, int ecol) {
        // Produces the layout setRangeText reads: a 2x2 range holding a, b, c and d gives
        // "a\tb\rc\td". An inverted or fully clamped-away range gives "".
        StringBuffer buffer = new StringBuffer(1024);
        PVTableModel gm = (PVTableModel) getModel();
        int row;
        int col;

        // Row indices come in 1-based, Java's are 0-based
        if (--srow < 0) {
            srow = 0;
        }
        if (--erow >= gm.getRowCount()) {
            erow = gm.getRowCount() - 1;
        }
        if (scol < 0) {
            scol = 0;
        }
        if (ecol >= gm.getColumnCount()) {
            ecol = gm.getColumnCount() - 1;
        }
        for (row = srow; row <= erow; row++) {
            // Separators go only between rows and between columns, never after the last one.
            if (row > srow) {
                buffer.append('\r');
            }
            for (col = scol; col <= ecol; col++) {
                if (col > scol) {
                    buffer.append('\t');
                }
                Object obj = getValueAt(row, col);
                buffer.append((obj == null) ? "" : obj.toString());
            }
        }
        return (buffer.toString());
    }
    
    // Fills a range of cells
    void fillRangeText(int srow, int scol, int erow, int ecol, String val) {
        // Writes the same string into every position of the clamped range, updating GridCells in
        // place as setRangeText does.
        PVTableModel gm = (PVTableModel) getModel();
        int row;
        int col;

        // Row indices come in 1-based, Java's are 0-based
        if (--srow < 0) {
            srow = 0;
        }
        if (--erow >= gm.getRowCount()) {
            erow = gm.getRowCount() - 1;
        }
        if (scol < 0) {
            scol = 0;
        }
        if (ecol >= gm.getColumnCount()) {
            ecol = gm.getColumnCount() - 1;
        }
        for (row = srow; row <= erow; row++) {
            for (col = scol; col <= ecol; col++) {
                Object obj = gm.getValueAt(row, col);

                if (obj instanceof GridCell) {
                    GridCell cell = (GridCell) obj;
                    cell.setValue(val);
                    gm.fireTableCellUpdated(row, col);
                } else {
                    setValueAt(val, row, col);
                }
            }
        }
    }

    // Clears a range of cells
    void clearRange(int srow, int scol, int erow, int ecol) {
        // Unlike the fill and set methods, this passes "" straight to the model's setValueAt for
        // every position, GridCell or not, rather than changing a cell's value.
        PVTableModel gm = (PVTableModel) getModel();
	String blank = "";
        int row;
        int col;

        // Row indices come in 1-based, Java's are 0-based
        if (--srow < 0) {
            srow = 0;
        }
        if (--erow >= gm.getRowCount()) {
            erow = gm.getRowCount() - 1;
        }
        if (scol < 0) {
            scol = 0;
        }
        if (ecol >= gm.getColumnCount()) {
            ecol = gm.getColumnCount() - 1;
        }
        for (row = srow; row <= erow; row++) {
            for (col = scol; col <= ecol; col++) {
                gm.setValueAt(blank, row, col);
            }
        }
    }

    // Translates a control name to the internal no.
    static int getControlTypeFromName(String name) {
        // Matching ignores case, so "checkbox" and "CheckBox" both give CONTROL_CHECKBOX; name
        // must be non-null, since equalsIgnoreCase is called on it.
        int control = CONTROL_INVALID;

        if (name.equalsIgnoreCase("Text")) {
            control = CONTROL_TEXT;
        } else if (name.equalsIgnoreCase("PushButton")) {
            control = CONTROL_PUSHBUTTON;
        } else if (name.equalsIgnoreCase("CheckBox")) {
            control = CONTROL_CHECKBOX;
        } else if (name.equalsIgnoreCase("DropList")) {
            control = CONTROL_DROPLIST;
        }
        return (control);
    }

    // Sets control types over a range
    void setControlType(int srow, int scol, int erow, int ecol, int control) {
        PVTableModel gm = (PVTableModel) getModel();
        int row;
        int col;

        // Row indices come in 1-based, Java's are 0-based
        if (--srow < 0) {
            srow = 0;
        }
        if (--erow >= gm.getRowCount()) {
            erow = gm.getRowCount() - 1;
        }
        if (scol < 0) {
            scol = 0;
        }
        if (ecol >= gm.getColumnCount()) {
            ecol = gm.getColumnCount() - 1;
        }
        for (row = srow; row <= erow; row++) {
            for (col = scol; col <= ecol; col++) {
                Object obj = gm.getValueAt(row, col);
                // Starting values used when the position is empty: the new cell gets an empty
                // value and no style.
                String val = "";
                GridStyle style = null;
                boolean changeCell = true;

                if (obj instanceof GridCell) {
                    GridCell cell = (GridCell) obj;
                    if (cell.getControlType() == control) {
                        changeCell = false; // no need
                    } else {
                        // Only value and style move to the new cell; a caption or drop-list editor
                        // set through setList does not, so setList must run again after a type
                        // change.
                        val = cell.getValue();
                        style = cell.getStyle();
                    }
                } else if (obj != null) {
                    // A plain value keeps its text in the new cell
                    val = obj.toString();
                }
                // Change the cell type
                if (changeCell) {
                    // For an unknown control none of the cases match, so obj stays as read and is
                    // written back unchanged.
                    switch (control) {
                        case CONTROL_TEXT:
                            obj = new GridCell(val, style);
                            break;
                        case CONTROL_PUSHBUTTON:
                            obj = new GridCellPushButton(val, style);
                            break;
                        case CONTROL_CHECKBOX:
                            obj = new GridCellCheckBox(val, style);
                            break;
                        case CONTROL_DROPLIST:
                            obj = new GridCellDropList(val, style);
                            break;
                        default:
                        break;
                    }
                    gm.setValueAt(obj, row, col);
                }
            }
        }
    }

    // Gets the names of the control types in a range
    String getControlNames(int srow, int scol, int erow, int ecol) {
        // Uses the same '\r' and '\t' layout as getRangeText. Plain values, empty positions and
        // unknown types all report "Text", so a 1x2 range with a check box and a plain string
        // gives "CheckBox\tText".
        StringBuffer buffer = new StringBuffer(1024);
        PVTableModel gm = (PVTableModel) getModel();
        int row;
        int col;

        // Row indices come in 1-based, Java's are 0-based
        if (--srow < 0) {
            srow = 0;
        }
        if (--erow >= gm.getRowCount()) {
            erow = gm.getRowCount() - 1;
        }
        if (scol < 0) {
            scol = 0;
        }
        if (ecol >= gm.getColumnCount()) {
            ecol = gm.getColumnCount() - 1;
        }
        for (row = srow; row <= erow; row++) {
            if (row > srow) {
                buffer.append('\r');
            }
            for (col = scol; col <= ecol; col++) {
                if (col > scol) {
                    buffer.append('\t');
                }
                Object obj = gm.getValueAt(row, col);
                String name = "";
                GridStyle style = null;
                boolean changeCell = true;

                if (obj instanceof GridCell) {
                    GridCell cell = (GridCell) obj;
                    switch (cell.getControlType()) {
                        case CONTROL_TEXT:
                            name = "Text";
                            break;
                        case CONTROL_PUSHBUTTON:
                            name = "PushButton";
                            break;
                        case CONTROL_CHECKBOX:
                            name = "CheckBox";
                            break;
                        case CONTROL_DROPLIST:
                            name = "DropList";
                            break;
                        default:
				name = "Text";
                            break;
                    }
		} else {
		    name = "Text";
		}
		buffer.append(name);
            }
        }
        return (buffer.toString());
    }

    // Sets the list in a range
    void setList(int srow, int scol, int erow, int ecol, String list) {
        PVTableModel gm = (PVTableModel) getModel();
	TableCellEditor editor = null;
        int row;
        int col;

        // Row indices come in 1-based, Java's are 0-based
        if (--srow < 0) {
            srow = 0;
        }
        if (--erow >= gm.getRowCount()) {
            erow = gm.getRowCount() - 1;
        }
        if (scol < 0) {
            scol = 0;
        }
        if (ecol >= gm.getColumnCount()) {
            ecol = gm.getColumnCount() - 1;
        }
        for (row = srow; row <= erow; row++) {
            for (col = scol; col <= ecol; col++) {
                Object obj = gm.getValueAt(row, col);

		// Set the list; drop lists in the range share one editor
                if (obj instanceof GridCell) {
                    GridCell cell = (GridCell) obj;
		    if (cell instanceof GridCellDropList) {
			GridCellDropList dcell = (GridCellDropList) cell;
			// The editor is taken from the first drop list only after setList has built it, so it
			// already holds the new items when it is shared.
			if (editor == null) {
			    cell.setList(list);
			    editor = dcell.getEditor();
			} else {
			    dcell.setEditor((GridCellDropListEditor) editor);
			}
		    } else {
			cell.setList(list);
			gm.fireTableCellUpdated(row, col);
		    }
		}
            }
        }
    }

    // Gets the lists of the controls in a range
    String getList(int srow, int scol, int erow, int ecol) {
        PVTableModel gm = (PVTableModel) getModel();
        StringBuffer list = new StringBuffer(1024);
        int row;
        int col;

        // Row indices come in 1-based, Java's are 0-based
        if (--srow < 0) {
            srow = 0;
        }
        if (--erow >= gm.getRowCount()) {
            erow = gm.getRowCount() - 1;
        }
        if (scol < 0) {
            scol = 0;
        }
        if (ecol >= gm.getColumnCount()) {
            ecol = gm.getColumnCount() - 1;
        }
        for (row = srow; row <= erow; row++) {
            if (row > srow) {
                list.append('\r');
            }
            for (col = scol; col <= ecol; col++) {
                if (col > scol) {
                    list.append('\t');
                }
                Object obj = gm.getValueAt(row, col);
                if (obj instanceof GridCell) {
                    GridCell cell = (GridCell) obj;
                    list.append(cell.getList());
                }
            }
        }
        return (list.toString());
    }

    /**
     * Passes the 0-based column straight to the model, which ignores out-of-range or non-positive
     * requests.
     */
    void insertColumns(int col, int numCol) {
	GridTableModel gm = (GridTableModel) getModel();
	gm.insertColumns(col, numCol);
        return;
    }

    // A check box cell
    protected class GridCellCheckBox extends GridCell {

        protected String caption;

        public GridCellCheckBox(String value, GridStyle style) {
            super(value, style);
        }

        public void setList(String list) {
            caption = list;
        }

        public String getList() {
            return (caption);
        }

        public int getControlType() {
            return (CONTROL_CHECKBOX);
        }
    }

    // A push-button cell
    protected class GridCellPushButton extends GridCell {

        protected String caption;

	public GridCellPushButton(String value, GridStyle style) {
            super(value, style);
        }

        public void setList(String list) {
            caption = list;
        }

        public String getList() {
            return (caption);
        }

        public int getControlType() {
            return (CONTROL_PUSHBUTTON);
        }
    }

    // A drop-down list cell
    protected class GridCellDropList extends GridCell {

        protected GridCellDropListEditor editor = null;

        public GridCellDropList(String value, GridStyle style) {
            super(value, style);
        }

        /**
         * Each call builds a fresh editor over a new combo box. This cuts the cell off from any
         * editor it shared through GridTable.setList, while other cells keep the old one. Example:
         * "Red\rGreen" gives a box with two items, Red and Green.
         */
        public void setList(String list) {
            ValueParser parser = new ValueParser(list, '\r');
            int i;
            int maxstr;

            maxstr = parser.countTokens();
            String[] items = new String[maxstr];
            for (i = 0; i < maxstr; i++) {
                items[i] = parser.nextToken();
            }
            editor = new GridCellDropListEditor(GridTable.this, new JComboBox<>(items));
        }

        public String getList() {
            if (editor == null) {
                return ("");
            }
            // The combo box is taken from the editor itself, so drop lists sharing an editor
            // report the same items.
            // The cell in edit is kept, as asking for the component resets it
            GridCell inEdit = editor.cellInEdit;
            // Passing a null table and value gives back the editor's component without tying it to
            // any position.
            JComboBox comboBox = (JComboBox) editor.getTableCellEditorComponent(null, null, false, 0, 0);
            editor.cellInEdit = inEdit;
            // A JComboBox built from an array, as setList does, uses a DefaultComboBoxModel, which
            // this cast relies on.
            DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
            StringBuffer sb = new StringBuffer(2048);
            int maxel;
            int i;

            // List out all the choices in a single CR-delimited string
            maxel = model.getSize();
            // Items are joined with '\r' and have no trailing separator, so the result can be fed
            // back into setList.
            for (i = 0; i < maxel; i++) {
                if (sb.length() != 0) {
                    sb.append('\r');
                }
                sb.append((String) model.getElementAt(i));
            }
            return (sb.toString());
        }

        public int getControlType() {
            return (CONTROL_DROPLIST);
        }

        GridCellDropListEditor getEditor() {
            return (editor);
        }

        /**
         * Lets GridTable.setList point several drop lists at one editor.
         */
        void setEditor(GridCellDropListEditor ed) {
            editor = ed;
        }
    }

    // A renderer class to handle all values
    protected class GridCellRenderer implements TableCellRenderer {

        public JLabel textComponent;
        protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        public GridCellRenderer() {
            textComponent = new JLabel();
            textComponent.setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
	    JComponent comp = textComponent;
            GridStyle style = null;

            // Default foreground and background colors
            textComponent.setText((value == null) ? "" : value.toString());
            if (value instanceof GridCell) {
                style = ((GridCell) value).getStyle();
            }
            // Selection colors override the style. When a cell is not selected, each style color
            // is used only if it is set, and the table's color is used otherwise.
            if (isSelected) {
                comp.setForeground(table.getSelectionForeground());
                comp.setBackground(table.getSelectionBackground());
            } else {
                comp.setForeground((style == null || style.getForeground() == null) ? table.getForeground() : style.getForeground());
                comp.setBackground((style == null || style.getBackground() == null) ? table.getBackground() : style.getBackground());
            }
            // Default font
            comp.setFont((style == null || style.getFont() == null) ? table.getFont() : style.getFont());

            // Default alignment
            if (style != null) {
                // 'C' centres the text and 'R' puts it on the right; any other justify value, or
                // no style, puts it on the left.
                switch (style.getJustify()) {
                    case 'C':
                        textComponent.setHorizontalAlignment(SwingConstants.CENTER);
                        break;
                    case 'R':
                        textComponent.setHorizontalAlignment(SwingConstants.RIGHT);
                        break;
                    default:
                        textComponent.setHorizontalAlignment(SwingConstants.LEFT);
                        break;
                }
            } else {
                textComponent.setHorizontalAlignment(SwingConstants.LEFT);
            }

            // Special handling for focus cell
            if (cellHasFocus) {
                comp.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    comp.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    comp.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                comp.setBorder(noFocusBorder);
            }
            return (comp);
        }
    }

    // An editor class that works with any cell
    protected static class GridCellEditor extends PVTableEditor {

        GridCell cellInEdit;
        final GridTable gridTable; // outer class

        public GridCellEditor(GridTable table, int justify) {
            super(justify);
            gridTable = table;
            cellInEdit = null;
        }

        @Override
        public Object getCellEditorValue() {
            Object retValue = super.getCellEditorValue();

            // Preserve the generic value when possible
            if (cellInEdit != null && retValue instanceof String) {
                cellInEdit.setValue((String) retValue);
                retValue = cellInEdit;
            }
            return (retValue);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            String strVal = null;

            if (value != null) {
                strVal = value.toString();
            }
            // Reset on every call, so a plain value edited after a GridCell cannot write into the
            // earlier cell.
            cellInEdit = (value instanceof GridCell) ? (GridCell) value : null;
            return (super.getTableCellEditorComponent(table, strVal, isSelected, row, column));
        }
    }

    // A renderer class for pushbuttons
    protected static class PushButtonRenderer extends PVTableRenderer {

        final GridTable gridTable; // outer class

        public PushButtonRenderer(GridTable table) {
            super(27);
            gridTable = table;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
            GridStyle style = null;
            String strVal;

            // The button caption comes from the cell's list
            if (value instanceof GridCell) {
                style = ((GridCell) value).getStyle();
                strVal = ((GridCell) value).getList();
            } else {
                strVal = value.toString();
            }
            setFont((style == null || style.getFont() == null) ? table.getFont() : style.getFont());
            return (super.getTableCellRendererComponent(table, strVal, isSelected, cellHasFocus, row, column));
        }
    }

    // A renderer class for check boxes
    protected static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

        final GridTable gridTable; // outer class

        public CheckBoxRenderer(GridTable table) {
            gridTable = table;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
            GridStyle style = null;

            // Caption, then foreground and background colors
            if (value instanceof GridCell) {
                style = ((GridCell) value).getStyle();
                setText(((GridCell) value).getList());
            } else {
                setText(value.toString());
            }
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground((style == null || style.getForeground() == null) ? table.getForeground() : style.getForeground());
                setBackground((style == null || style.getBackground() == null) ? table.getBackground() : style.getBackground());
            }
            // Default font
            setFont((style == null || style.getFont() == null) ? table.getFont() : style.getFont());

            // Default alignment
            if (style != null) {
                switch (style.getJustify()) {
                    case 'C':
                        setHorizontalAlignment(SwingConstants.CENTER);
                        break;
                    case 'R':
                        setHorizontalAlignment(SwingConstants.RIGHT);
                        break;
                default:
                    setHorizontalAlignment(SwingConstants.LEFT);
                    break;
                }
            } else {
                setHorizontalAlignment(SwingConstants.LEFT);
            }

            // The checked state comes from the value text read as an integer: "1" or "5" is
            // checked, while "0", non-numeric text or null is unchecked.
            int nTrueFalse = 0;
            try {
                nTrueFalse = (value == null) ? 0 : 
                    Integer.parseInt(value.toString());
            } catch(NumberFormatException e) {
                ;
            }

            this.setSelected((nTrueFalse == 0) ? false : true);

            return (this);
        }
    }

    // A cell editor for check boxes
    protected static class GridCellCheckBoxEditor extends PVTableEditor {

        GridCell cellInEdit;
        final GridTable gridTable; // outer class

        public GridCellCheckBoxEditor(GridTable table) {
            super(21);
            gridTable = table;
            cellInEdit = null;
        }

        @Override
        public Object getCellEditorValue() {
            Object retValue = super.getCellEditorValue();

            // Preserve the generic value when possible
            if (cellInEdit != null && retValue instanceof Boolean) {
                cellInEdit.setValue(((Boolean) retValue).booleanValue() ? "1" : "0");
                retValue = cellInEdit;
            }
            return (retValue);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Boolean boolVal = Boolean.FALSE;

            // Uses the same rule as CheckBoxRenderer, nonzero meaning checked, so the editor opens
            // in the state that was drawn.
            if (value != null) {
                try {
                    if (Integer.parseInt(value.toString()) != 0) {
                        boolVal = Boolean.TRUE;
                    }
		} catch (NumberFormatException e) {
		    boolVal = Boolean.FALSE;
                }
            }
            cellInEdit = (value instanceof GridCell) ? (GridCell) value : null;
            return (super.getTableCellEditorComponent(table, boolVal, isSelected, row, column));
        }
    }

    // A cell editor for drop lists
    protected static class GridCellDropListEditor extends PVTableEditor {

	GridCell cellInEdit;
        final GridTable gridTable; // outer class

        public GridCellDropListEditor(GridTable table, JComboBox comboBox) {
            super(comboBox, 26);
	    gridTable = table;
            cellInEdit = null;
        }

        @Override
        public Object getCellEditorValue() {
            Object retValue = super.getCellEditorValue();

	    // Preserve the generic value when possible
            if (cellInEdit != null && retValue instanceof String) {
                cellInEdit.setValue((String) retValue);
                retValue = cellInEdit;
            }
            return (retValue);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            String strval = null;

            if (value != null) {
                strval = value.toString();
            }
	    cellInEdit = (value instanceof GridCell) ? (GridCell) value : null;
            return (super.getTableCellEditorComponent(table, strval, isSelected, row, column));
        }
    }

    // A data model for the grid table
    public static class GridTableModel extends PVTableModel {

        public GridTableModel() {
            super(0, 0);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            Object obj = getCell(rowIndex, columnIndex);
            GridCell cell = (obj instanceof GridCell) ? (GridCell) obj : null;
            boolean retval = true;

            // Read-only styles block editing
            if (cell != null) {
                GridStyle style = cell.getStyle();

                if (style != null) {
                    retval = !style.isReadOnly();
                }
            }
            if (retval && super.isCellEditable(rowIndex, columnIndex)) {
                return (true);
            }
            return (false);
        }

	// Special routine to handle column insertion
	void insertColumns(int atColumn, int numNewCols) {
	    if (numNewCols <= 0 || atColumn < 1 || atColumn > getColumnCount()) {
		return;
	    }
	    // Collections.nCopies gives one unmodifiable list of "" entries; addAll copies these
	    // entries into each row, so no row shares the list itself.
	    List list = Collections.nCopies(numNewCols, "");
	    int i;

	    // Widen the model, then shift existing row data right
	    setColumnCount(getColumnCount() + numNewCols);
	    for (i = 0; i < dataVector.size(); i++) {
		if (dataVector.get(i) != null) {
		    Vector v = (Vector) dataVector.get(i);
		    // Rows too short to reach atColumn are not shifted.
		    if (v.size() > atColumn) {
			v.addAll(atColumn, list);
		    }
		}
	    }
	    // Every row may have changed, so the whole table is signalled rather than single cells.
	    fireTableDataChanged();
	}
    }
}
