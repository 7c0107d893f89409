/*
 * Stand-in for the third-party pv.jfcx PVTableEditor, which no registry serves: a cell editor of
 * the renderer's types 1 (text), 21 (check box), 26 (drop list) and 27 (push button).
 */
package pv.jfcx;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

public class PVTableEditor extends AbstractCellEditor implements TableCellEditor
{
	private int type;
	private JComponent editor;
	private Object value;

	public PVTableEditor(int type)
	{
		this(null, type);
	}

	public PVTableEditor(JComboBox comboBox, int type)
	{
		this.type = type;
		switch (type)
		{
			case 21:
				JCheckBox check = new JCheckBox();
				check.setHorizontalAlignment(SwingConstants.CENTER);
				editor = check;
				break;
			case 26:
				editor = comboBox;
				break;
			case 27:
				editor = new JButton();
				break;
			default:
				editor = new JTextField();
				((JTextField)editor).setBorder(null);
				break;
		}
		if (editor instanceof JTextField)
			((JTextField)editor).addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { stopCellEditing(); }
			});
		else if (editor != null)
		{
			ActionListener stop = new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { stopCellEditing(); }
			};
			if (editor instanceof JComboBox) ((JComboBox)editor).addActionListener(stop);
			else ((javax.swing.AbstractButton)editor).addActionListener(stop);
		}
	}

	/**
	 * A text cell starts editing on a double click; the other types on a single click.
	 */
	public boolean isCellEditable(EventObject e)
	{
		if (type == 1 && e instanceof MouseEvent) return ((MouseEvent)e).getClickCount() >= 2;
		return true;
	}

	public Object getCellEditorValue()
	{
		switch (type)
		{
			case 21: return Boolean.valueOf(((JCheckBox)editor).isSelected());
			case 26: return ((JComboBox)editor).getSelectedItem();
			case 27: return value;
			default: return ((JTextField)editor).getText();
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
		boolean isSelected, int row, int column)
	{
		this.value = value;
		switch (type)
		{
			case 21:
				((JCheckBox)editor).setSelected(Boolean.TRUE.equals(value));
				break;
			case 26:
				if (value != null) ((JComboBox)editor).setSelectedItem(value);
				break;
			case 27:
				((JButton)editor).setText(value == null ? "" : value.toString());
				break;
			default:
				((JTextField)editor).setText(value == null ? "" : value.toString());
				break;
		}
		if (table != null) editor.setFont(table.getFont());
		return editor;
	}
}
