/*
 * Stand-in for the third-party pv.jfcx JPVTable, which no registry serves: a JTable with the
 * focus-cell, editable flag, scrolling and editor-listener members that the tree calls.
 */
package pv.jfcx;

import java.awt.Color;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class JPVTable extends JTable
{
	// Renderer flags read by PVTableRenderer; nothing sets them.
	int m_0;
	int m_1;

	// 0: column 0 is an ordinary column; 1: a row header showing row numbers; 2: showing its own text.
	int firstColumnStyle;
	private PVTableRenderer rowHeaderRenderer = new PVTableRenderer(27)
	{
		public java.awt.Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col)
		{
			return super.getTableCellRendererComponent(table, firstColumnStyle == 1 ? String.valueOf(row + 1) : value,
				false, false, row, col);
		}
	};
	private boolean editable = true;
	private Vector<PVTableEditorListener> editorListeners = new Vector<PVTableEditorListener>();

	public JPVTable(TableModel model)
	{
		super(model);
		getTableHeader().setReorderingAllowed(false);
	}

	public int getFocusRow()
	{
		return getSelectionModel().getLeadSelectionIndex();
	}

	public int getFocusColumn()
	{
		return getColumnModel().getSelectionModel().getLeadSelectionIndex();
	}

	public void setFocusCell(int row, int column)
	{
		changeSelection(row, column, false, false);
	}

	public boolean getEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isCellEditable(int row, int column)
	{
		return editable && !(column == 0 && firstColumnStyle != 0) && super.isCellEditable(row, column);
	}

	/**
	 * Scrolls the cell into view; with moveFocus the cell also becomes the focus cell.
	 */
	public void scrollTo(int row, int column, boolean moveFocus)
	{
		if (moveFocus) setFocusCell(row, column);
		scrollRectToVisible(getCellRect(row, column, true));
	}

	public Color getFocusCellForeground()
	{
		return UIManager.getColor("Table.focusCellForeground");
	}

	public Color getFocusCellBackground()
	{
		return UIManager.getColor("Table.focusCellBackground");
	}

	public Border getFocusCellBorder()
	{
		return UIManager.getBorder("Table.focusCellHighlightBorder");
	}

	public int getBackground2Delta()
	{
		return 0;
	}

	public Color getBackground2()
	{
		return getBackground();
	}

	void addEditorListener(PVTableEditorListener listener)
	{
		editorListeners.add(listener);
	}

	/**
	 * The editor listeners are told before the edit starts, with the editing cell already set.
	 */
	public boolean editCellAt(int row, int column, EventObject e)
	{
		if (isEditing() && !getCellEditor().stopCellEditing()) return false;
		if (row < 0 || column < 0 || row >= getRowCount() || column >= getColumnCount()) return false;
		setEditingRow(row);
		setEditingColumn(column);
		for (PVTableEditorListener l : new Vector<PVTableEditorListener>(editorListeners))
		{
			if (!l.beforeStart(new ChangeEvent(this)))
			{
				setEditingRow(-1);
				setEditingColumn(-1);
				return false;
			}
		}
		return super.editCellAt(row, column, e);
	}

	// Defaults are looked up by the class of the cell's value, so GridCell renderers and editors apply.
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		if (column == 0 && firstColumnStyle != 0) return rowHeaderRenderer;
		Object value = getValueAt(row, column);
		TableCellRenderer r = (value == null ? null : getDefaultRenderer(value.getClass()));
		return (getColumnModel().getColumn(column).getCellRenderer() == null && r != null ? r : super.getCellRenderer(row, column));
	}

	public TableCellEditor getCellEditor(int row, int column)
	{
		Object value = getValueAt(row, column);
		TableCellEditor ed = (value == null ? null : getDefaultEditor(value.getClass()));
		return (getColumnModel().getColumn(column).getCellEditor() == null && ed != null ? ed : super.getCellEditor(row, column));
	}
}
