/*
 * Stand-in for the third-party pv.jfcx JPVTime, which no registry serves: a text field that shows
 * and parses a time of day, 12 or 24 hours, with or without seconds and leading zero.
 */
package pv.jfcx;

import java.awt.event.TextListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

public class JPVTime extends JTextField
{
	private boolean twelveHours;
	private boolean leadingZero;
	private boolean allowNull;
	private String separator = ":";
	private boolean showSeconds = true;

	public void setTwelveHours(boolean twelveHours)
	{
		this.twelveHours = twelveHours;
	}

	public void setLeadingZero(boolean leadingZero)
	{
		this.leadingZero = leadingZero;
	}

	public void setAllowNull(boolean allowNull)
	{
		this.allowNull = allowNull;
	}

	public boolean isNull()
	{
		return getText().trim().length() == 0;
	}

	public void setTime(Date time)
	{
		String text = (time == null ? "" : getFormat().format(time));
		if (!text.equals(getText())) setText(text);
	}

	/**
	 * The time typed (its date part is of no use), or null when empty or unparseable.
	 */
	public Date getTime()
	{
		return JPVDate.parse(this, getFormat());
	}

	public void setSeparator(String separator)
	{
		this.separator = separator;
	}

	public void setShowSeconds(boolean showSeconds)
	{
		this.showSeconds = showSeconds;
	}

	public void addTextListener(TextListener listener)
	{
		JPVDate.addTextListener(this, listener);
	}

	SimpleDateFormat getFormat()
	{
		String sep = "'" + separator.replace("'", "''") + "'";
		String hour = (twelveHours ? "h" : "H");
		String pattern = (leadingZero ? hour + hour : hour) + sep + "mm" + (showSeconds ? sep + "ss" : "") + (twelveHours ? " a" : "");
		return new SimpleDateFormat(pattern);
	}
}
