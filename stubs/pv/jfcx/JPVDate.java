/*
 * Stand-in for the third-party pv.jfcx JPVDate, which no registry serves: a text field that shows
 * and parses a date in the locale's form or in a format built from its setters (field order,
 * separator, leading zeros, century, month names, day of week), with bounds and empty values.
 */
package pv.jfcx;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JPVDate extends JTextField
{
	private boolean allowNull;
	private boolean useLocale;
	private int localeFormat = DateFormat.SHORT;
	private Locale locale = Locale.getDefault();
	private boolean leadingZero;
	private int showDOW;
	private int monthFormat;
	private boolean showCentury;
	private String separator = "/";
	private int order;
	private Date lowerLimit, upperLimit;
	private Date lastDate;

	public JPVDate()
	{
		addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				// An empty field is refilled unless it may stay empty; a date is shown in the format.
				Date d = getDate();
				if (d != null || !allowNull) setDate(d != null ? d : lastDate);
			}
		});
	}

	public void setAllowNull(boolean allowNull)
	{
		this.allowNull = allowNull;
	}

	public boolean isNull()
	{
		return getText().trim().length() == 0;
	}

	public void setDate(Date date)
	{
		if (date != null) lastDate = date;
		String text = (date == null ? "" : getFormat().format(date));
		if (!text.equals(getText())) setText(text);
	}

	/**
	 * The date typed, kept within the limits; null when the field is empty or does not parse.
	 */
	public Date getDate()
	{
		Date date = parse(this, getFormat());
		if (date == null) return null;
		if (lowerLimit != null && date.before(lowerLimit)) date = lowerLimit;
		if (upperLimit != null && date.after(upperLimit)) date = upperLimit;
		lastDate = date;
		return date;
	}

	public void setLocaleFormat(int dateFormatStyle)
	{
		localeFormat = dateFormatStyle;
	}

	public void setUseLocale(boolean useLocale)
	{
		this.useLocale = useLocale;
	}

	public void updateLocale(Locale locale)
	{
		this.locale = locale;
		if (lastDate != null) setDate(lastDate);
	}

	public void setLeadingZero(boolean leadingZero)
	{
		this.leadingZero = leadingZero;
	}

	public void setShowDOW(int dowMode)
	{
		showDOW = dowMode;
	}

	public void setMonthFormat(int monthFormat)
	{
		this.monthFormat = monthFormat;
	}

	public void setShowCentury(boolean showCentury)
	{
		this.showCentury = showCentury;
	}

	public void setSeparator(String separator)
	{
		this.separator = separator;
	}

	public void setFormat(int order)
	{
		this.order = order;
	}

	public void setLowerLimit(Date lower)
	{
		lowerLimit = lower;
	}

	public void setUpperLimit(Date upper)
	{
		upperLimit = upper;
	}

	public void addTextListener(TextListener listener)
	{
		addTextListener(this, listener);
	}

	/**
	 * The field's whole text parsed with the format, or null when it is empty or does not parse.
	 */
	static Date parse(JTextField field, DateFormat format)
	{
		String text = field.getText().trim();
		if (text.length() == 0) return null;
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		return (date == null || pos.getIndex() != text.length() ? null : date);
	}

	/**
	 * Tells the listener of every change of the field's text.
	 */
	static void addTextListener(final JTextField field, final TextListener listener)
	{
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { changed(); }
			public void removeUpdate(DocumentEvent e) { changed(); }
			public void changedUpdate(DocumentEvent e) { changed(); }
			private void changed()
			{
				listener.textValueChanged(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
			}
		});
	}

	/**
	 * The locale's form when useLocale is set, else the fields in the order's sequence.
	 */
	DateFormat getFormat()
	{
		if (useLocale) return DateFormat.getDateInstance(localeFormat, locale);
		String d = (leadingZero ? "dd" : "d");
		String m = (monthFormat == 2 ? "MMMM" : monthFormat == 1 ? "MMM" : leadingZero ? "MM" : "M");
		String y = (showCentury ? "yyyy" : "yy");
		String[][] orders = {{m, d, y}, {d, m, y}, {y, m, d}, {y, d, m}, {m, d}, {d, m}, {m, y}, {y, m}};
		StringBuilder pattern = new StringBuilder();
		for (String field : orders[order < 0 || order >= orders.length ? 0 : order])
		{
			if (pattern.length() != 0) pattern.append('\'').append(separator.replace("'", "''")).append('\'');
			pattern.append(field);
		}
		if (showDOW == 1 || showDOW == 3) pattern.insert(0, (showDOW == 3 ? "EEEE" : "EEE") + " ");
		else if (showDOW == 2 || showDOW == 4) pattern.append(showDOW == 4 ? " EEEE" : " EEE");
		return new SimpleDateFormat(pattern.toString(), locale);
	}
}
