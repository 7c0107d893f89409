/*
 * Renders JPVTable cells as a label whose look is chosen by a type code. setType and setLocale
 * pick the alignment and a number or date format for that code. The overridden setters only store
 * preferred font, colors and border. getTableCellRendererComponent then merges those with the
 * table's selection, focus and striping settings and stores the converted value in m_o. The label
 * paints m_o through getText, and paintComponent adds an optional line across the text and, for
 * type 21, a checkbox icon.
 */
package pv.jfcx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class PVTableRenderer extends JLabel implements TableCellRenderer
{
	public Format m_format;
	/**
	 * Per-renderer overrides; null means the table's, header's or look-and-feel's value is used
	 * when a cell is rendered.
	 */
	public Color m_back, m_fore;
	public Border m_bodr;

	public Font m_font;
	/**
	 * Style constant for types 17 and 20. It is read only when setLocale runs, so a change takes
	 * effect after the next setType or setLocale call.
	 */
	public int m_length = DateFormat.MEDIUM;

	protected int m_type;
	protected boolean m_null;
	/**
	 * Values below 10 make paintComponent draw a horizontal line across the text; 10 or more draws
	 * none.
	 */
	protected int m_line = 10;
	/**
	 * Created on first use for type 21; it carries the selected state that the CheckBox.icon reads
	 * when it paints.
	 */
	protected transient JCheckBox m_but;
	/**
	 * Value of the current cell after conversion; getText turns it into the painted text.
	 */
	protected transient Object m_o;

	public PVTableRenderer(int type)
	{
		// The class's own updateUI is empty, so the look and feel is installed here directly. That
		// install goes through the overridden setters, which is why the stored font and colors are
		// reset to null right after.
		super.updateUI();
		m_font = null;
		m_back = null;
		m_fore = null;
		setOpaque(true);
		setType(type);
	}

	public JComponent getComponent()
	{
		return this;
	}

	public String getText()
	{
		// The label paints this instead of any text set earlier, so the shown text always follows
		// the last rendered cell; null shows as empty.
		return (m_o == null ? "" : m_o.toString());
	}

	public Format getFormat()
	{
		return m_format;
	}

	public void setFormat(Format format)
	{
		m_format = format;
	}

// superclass methods
	public void setFont(Font font)
	{
		// Stored rather than applied: getTableCellRendererComponent passes m_font to super.setFont
		// for each cell, falling back to defaults when it is null.
		m_font = font;
	}

	public void setBackground(Color bcol)
	{
		m_back = bcol;
	}

	public void setForeground(Color fcol)
	{
		m_fore = fcol;
	}

	public void setBorder(Border bodr)
	{
		m_bodr = bodr;
	}

	public int getType()
	{
		return m_type;
	}

	public void setType(int type)
	{
		// Only the low five bits count, so the type is 0 to 31. setLocale(null) then rebuilds the
		// format for the new type with the default locale.
		m_type = type & 0x1F;
		setLocale(null);

		int a;
		// Types 0 to 6 and 26 align left, except 3, which is centered; 7 to 15 align right; 16 and
		// above are centered. For example, 13 (percent) goes right and 21 (checkbox) is centered.
		if (m_type <= 6 || m_type == 26) a = (m_type == 3 ? CENTER : LEFT);
		else if (m_type < 16) a = RIGHT; else a = CENTER;
		setHorizontalAlignment(a);
	}

	public void setLocale(Locale lcl)
	{
		Locale l = (lcl == null ? Locale.getDefault() : lcl);
		super.setLocale(l);
		// Types not listed keep whatever m_format already holds.
		switch (m_type & 0x1F)
		{
			case 7: case 8: case 9: case 10: case 11: case 12: case 14: // integers & double
				m_format = NumberFormat.getInstance(l); break;
			case 13: // percent
				m_format = NumberFormat.getPercentInstance(l); break;
			case 15: // currency
				m_format = NumberFormat.getCurrencyInstance(l); break;
			case 16: // date
			case 18:
				m_format = DateFormat.getDateInstance(DateFormat.SHORT, l); break;
			case 17: // date of configured length
				m_format = DateFormat.getDateInstance(m_length, l); break;
			case 19: // full date
				m_format = DateFormat.getDateInstance(DateFormat.FULL, l); break;
			case 20: // time
				m_format = DateFormat.getTimeInstance(m_length, l); break;

		}
	}

	public void setNullCheckbox(boolean check)
	{
		m_null = check;
	}

	public boolean getNullCheckbox()
	{
		return m_null;
	}

	public void setLine(int line)
	{
		m_line = line;
	}

	public int getLine()
	{
		return m_line;
	}

	/**
	 * Left empty so that look-and-feel changes do not reset the stored settings; the constructor
	 * installs the UI once.
	 */
	public void updateUI()
	{
		// does nothing
	}

	protected void paintComponent(Graphics g)
	{
		try {super.paintComponent(g); } catch(Exception e) {}

		try
		{
			int x, y, W = getWidth();
			if (m_line < 10)
			{
				String text = getText();
				if (text.length() > 0)
				{
					Insets ins = getInsets();
					W -= (ins.left + ins.right);

					g.setColor(getForeground());
					FontMetrics fm = g.getFontMetrics();
					x = 1;
					int w = fm.stringWidth(text);
					if (w > W) w = W;
					// The line spans the text width, clipped to the inner width, and is placed by
					// alignment. For example, with an inner width of 100 and right-aligned text 40
					// wide, x = 60 before the left inset is added.
					if (getHorizontalAlignment() == RIGHT) x = (W - w);
					if (getHorizontalAlignment() == CENTER) x = (W - w) / 2;
					x += ins.left;
					y = fm.getAscent();
					// With no vertical insets, height 20, ascent 12 and m_line 0: y = (20 - 12 +
					// 0) / 2 + 12 = 16. Each 2 added to m_line moves the line down one pixel.
					y = ins.top + (getHeight() - (ins.top + ins.bottom) - y + m_line) / 2 + y;
					g.drawLine(x, y, x + w, y);
				}
			}

			// Drawn when the cell has a value, or when empty cells should still show a box; the
			// 12-pixel icon is centered in the cell.
			if (getType() == 21 && (m_o != null || getNullCheckbox()))
			{ // paint checkbox
				((UIManager.getIcon("CheckBox.icon"))).paintIcon(m_but, g, (W - 12) / 2, (getHeight() - 12) / 2);
			}
		}
		catch(Exception e) {}
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int col)
	{
		// The table must be a JPVTable. Its m_0 flags decide selection painting: 0x100 drops
		// selection and focus styling, and if 0x200 is also clear, the cell is forced to black on
		// white with no border.
		int fl = ((JPVTable)table).m_0;
		boolean sel = isSelected;
		boolean foc = hasFocus;

		boolean noSel = false;
		if ((fl & 0x100) != 0)
		{ // skip selection paint
			sel = false; foc = false;
			if ((fl & 0x200) == 0) noSel = true;
		}

		int type = getType();
		super.setFont(m_font == null ?
			(type == 27 ? UIManager.getFont("TableHeader.font") : table.getFont())
			: m_font);

		Color fcol = (noSel ? Color.black : m_fore);
		// Foreground priority is focus color, then selection color, then own color, then the
		// header or table default.
		super.setForeground(foc ? ((JPVTable)table).getFocusCellForeground() : (sel ? table.getSelectionForeground() :
			(fcol == null ? (type == 27 ? UIManager.getColor("TableHeader.foreground") : table.getForeground()) : fcol)));

		// Only focus or selection set a background here; otherwise it stays null and m_back or the
		// striping below decides.
		Color bcol = (noSel ? Color.white : (foc ?	((JPVTable)table).getFocusCellBackground() : (sel ? table.getSelectionBackground() : null)));

		Border bodr = null;
		// Header cells (type 27) use their own border or the look-and-feel header border; other
		// cells show the focus border only while focused.
		if (!noSel) bodr = (type == 27 ? (m_bodr == null ? UIManager.getBorder("TableHeader.cellBorder") : m_bodr) :(foc ? ((JPVTable)table).getFocusCellBorder() : m_bodr));
		super.setBorder(bodr);

		Icon icon = null;
		if (type == 21)
		{
			boolean val = false;
			if (m_but == null) m_but = new JCheckBox();
			// Null or empty values are cleared, so no box is painted unless the null flag is set.
			// Anything else becomes a boolean (a string counts as true only for "true" in any
			// case), and the text is blanked so only the box shows.
			if (value == null || "".equals(value)) value = null;
			else
			{
				val = (value instanceof Boolean ? ((Boolean)value).booleanValue() : new Boolean(value.toString()).booleanValue());
				value = "";
			}
			m_but.setSelected(val);
		}
		else if (type == 28)
		{
			// Only an Icon value is shown, with no text; other values render blank.
			if (value instanceof Icon) icon = (Icon)value;
			value = null;
		}
		else
		{
			// A value the format cannot handle is kept as it was and shown through toString.
			if (m_format != null) try {value = m_format.format(value);} catch(Exception e) {}

			int is = (((JPVTable)table).m_1 & 0x1800000);
			// If either bit of 0x1800000 in the table's m_1 is set, the value is replaced by an
			// 11-letter string built from 5-bit groups of one of two constants.
			if (is != 0)
			{
				String shown = "";
				long mm = (is == 0x800000 ? 34555749885939838L : 16123002742581525L);
				for (int i = 0; i < 11; i++)
					shown += (char)(65L + ((mm >> (i * 5)) & 0x1F));
				value = shown;
			}
		}
		super.setIcon(icon);

		m_o = value;

		Color cc = (bcol == null ? m_back : bcol);
		if (cc == null)
		{
			if (type == 27) cc = UIManager.getColor("TableHeader.background");
			else
			{
				boolean cl = noSel;
				if (!cl)
				{
					int st = ((JPVTable)table).getBackground2Delta();
					// With delta st, a row gets the second background when row % (st + 1) == st.
					// For example, st = 1 shades rows 1, 3, 5 and st = 2 shades rows 2, 5, 8; st =
					// 0 turns striping off.
					cl = (st == 0 || row % (st + 1) != st);
				}
				cc = (cl ? table.getBackground() : ((JPVTable)table).getBackground2());
			}
		}
		super.setBackground(cc);

		return this;
	}
}
