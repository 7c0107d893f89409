/*
 * Stand-in for the third-party pv.jfcx PVTableModel, which no registry serves: a
 * DefaultTableModel that sorts its rows by up to three keys of pv.util.PVConvert types.
 */
package pv.jfcx;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import pv.util.PVConvert;

public class PVTableModel extends DefaultTableModel
{
	public PVTableModel(int rowCount, int columnCount)
	{
		super(rowCount, columnCount);
	}

	public Object getCell(int row, int column)
	{
		return getValueAt(row, column);
	}

	/**
	 * Sorts the whole rows; a key whose column is -1 is unused. Values that do not convert to the
	 * key's type sort after the others.
	 */
	public void sort(int col1, boolean asc1, int type1, int col2, boolean asc2, int type2,
		int col3, boolean asc3, int type3)
	{
		final int[] cols = {col1, col2, col3};
		final boolean[] ascs = {asc1, asc2, asc3};
		final int[] types = {type1, type2, type3};
		Collections.sort((Vector<Vector>)(Vector)dataVector, new Comparator<Vector>()
		{
			public int compare(Vector a, Vector b)
			{
				for (int k = 0; k < 3; k++)
				{
					if (cols[k] < 0) continue;
					int c = compareValues(PVConvert.convert(a.get(cols[k]), types[k]),
						PVConvert.convert(b.get(cols[k]), types[k]));
					if (c != 0) return ascs[k] ? c : -c;
				}
				return 0;
			}
		});
		fireTableDataChanged();
	}

	static int compareValues(Object a, Object b)
	{
		if (a == null || b == null) return (a == null ? (b == null ? 0 : 1) : -1);
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
		if (a instanceof Date && b instanceof Date)
			return ((Date)a).compareTo((Date)b);
		return a.toString().compareTo(b.toString());
	}
}
