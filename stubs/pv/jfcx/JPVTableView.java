/*
 * Stand-in for the third-party pv.jfcx JPVTableView, which no registry serves: a scroll pane
 * around a JPVTable that passes the calls WCGrid makes on to the table, with header double-click
 * sorting.
 */
package pv.jfcx;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class JPVTableView extends JScrollPane
{
	private JPVTable table;
	private boolean enableSortData = true;
	private int sortedColumn = -1;
	private boolean sortAscending;

	public JPVTableView(JPVTable table)
	{
		this.table = table;
		setViewportView(table);
		table.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (enableSortData && e.getClickCount() == 2 && getModel() instanceof PVTableModel)
				{
					int col = getTable().columnAtPoint(e.getPoint());
					if (col < 0) return;
					sortAscending = (col != sortedColumn || !sortAscending);
					sortedColumn = col;
					((PVTableModel)getModel()).sort(col, sortAscending, 0, -1, true, 0, -1, true, 0);
				}
			}
		});
	}

	public JPVTable getTable()
	{
		return table;
	}

	public TableModel getModel()
	{
		return table.getModel();
	}

	public Object getValueAt(int row, int column)
	{
		return table.getValueAt(row, column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		table.setValueAt(value, row, column);
	}

	public TableColumn getColumn(int index)
	{
		return table.getColumnModel().getColumn(index);
	}

	public void setFirstColumnStyle(int style)
	{
		table.firstColumnStyle = style;
		table.repaint();
	}

	public void setEnableSortData(boolean enable)
	{
		enableSortData = enable;
	}

	public boolean getEnableSortData()
	{
		return enableSortData;
	}

	public void addEditorListener(PVTableEditorListener listener)
	{
		table.addEditorListener(listener);
	}

	public void setShowVerticalLines(boolean show)
	{
		table.setShowVerticalLines(show);
	}

	public void setShowHorizontalLines(boolean show)
	{
		table.setShowHorizontalLines(show);
	}

	public void setGridColor(Color color)
	{
		if (color != null) table.setGridColor(color);
	}

	public int getRowHeight()
	{
		return table.getRowHeight();
	}

	public void setRowHeight(int height)
	{
		table.setRowHeight(height);
	}

	public Color getTableBackground()
	{
		return table.getBackground();
	}

	public Color getTableForeground()
	{
		return table.getForeground();
	}

	public Font getTableFont()
	{
		return table.getFont();
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		if (table != null) table.setFont(font);
	}

	public void setForeground(Color fg)
	{
		super.setForeground(fg);
		if (table != null) table.setForeground(fg);
	}

	public void setBackground(Color bg)
	{
		super.setBackground(bg);
		if (table != null) table.setBackground(bg);
	}
}
