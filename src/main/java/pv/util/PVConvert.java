/*
 * Static helpers that turn loose text into typed values and back. convert parses by a small type
 * code, and number strips a numeric string down to digits and separators. toVector splits
 * separator-delimited rows, converting each column to a number, boolean or date, and toString
 * joins them again. Date parsing and formatting without a pattern use the shared static m_locale,
 * so changing it affects every caller.
 */
package pv.util;

import java.sql.Types;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class PVConvert
{
	public static final int STRING = 1;
	public static final int STRING_CASE_OFF = 2;
	public static final int NUMBER = 3;
	public static final int NUMBER_ANY = 4;
	public static final int DATE = 6;
	public static final int BOOLEAN = 7;
	/**
	 * INTEGER and LONG share values with STRING_CASE_OFF and NUMBER_ANY, so convert handles them
	 * the same way.
	 */
	public static final int INTEGER = 2;
	public static final int LONG = 4;

	public static Locale m_locale = Locale.getDefault();

	// converts 0,1,2,.. to A,B,C...AA,AB,...
	public static final String letters(int no)
	{
		String res = "";
		// Bijective base 26: 0 gives A, 25 gives Z, and 26 gives AA (26 % 26 yields A, then 26 /
		// 26 - 1 = 0 yields another A); 27 gives AB. A negative input gives an empty string.
		while (no >= 0)
		{
			res = "" + ((char)((no % 26) + 'A')) + res;
			no = no / 26 - 1;
		}
		return res;
	}

	// keeps digits, '.' and ','; a single '-' or '(' makes the result negative
	public static final String number(String num)
	{
		int sign = 0;
		int len, k = -1, n = 0;
		len = num.length();
		char[] ret = num.toCharArray();
		char ch;
		while (++k < len)
		{
			ch = num.charAt(k);
			if ((ch >= '0' && ch <= '9')
				|| ch == '.' || ch == ',')
				ret[n++] = ch;
			else if (ch == '-' || ch == '(') sign++;
		}
		String res = new String(ret, 0, n);
		// Only exactly one sign character makes the result negative. For example, "(1,234.50)"
		// gives "-1,234.50" because ')' is dropped, while "-5-" counts two signs and gives "5".
		if (sign == 1) res = "-" + res;

		return res;
	}

	public static final Object convert(Object value,int type)
	{
		if (value == null)  return null;
		switch (type)
		{
			case PVConvert.STRING_CASE_OFF:
				return value.toString().toLowerCase();
			case PVConvert.STRING:
			default:
				return value.toString();
			case PVConvert.DATE:
				if (value instanceof Date) break;
				// Any non-Date value is parsed as a short date in m_locale, and this block always
				// returns, so control never falls into the number case.
				if (true)
				{
					try {return DateFormat.getDateInstance(DateFormat.SHORT, m_locale).parse(value.toString());}
					catch(Exception e) {return null;}
				}
			case PVConvert.NUMBER_ANY:
				if (value instanceof Number) break;
				// Stray text is stripped first, so "$1,200" becomes "1,200" before parsing;
				// NumberFormat yields a Long or a Double.
				value = number(value.toString());
				try {value = NumberFormat.getInstance(m_locale).parse(value.toString());}
				catch(Exception e) {return null;}
				break;
			case PVConvert.BOOLEAN:
			{
				if (value instanceof Boolean) break;
				String val = value.toString();
				// Only "true" or "false" in any case is accepted; anything else yields null.
				if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false"))
					value = new Boolean(val);
				else return null;
				break;
			}
			case PVConvert.NUMBER:
				if (value instanceof Number) break;
				// Parses the raw string. NumberFormat stops at the first character it cannot use,
				// so "12abc" gives 12, while "$12" fails and yields null.
				try {value = NumberFormat.getInstance(m_locale).parse(value.toString());}
				catch(Exception e) {return null;}
		}
		return value;
	}

	public static final Vector toVector(String value, Object types, String dateFormat, char separator, char rowChar)
	{
		if (separator == 0) separator = (char)7;
		Vector vv;
		Vector vr = new Vector();
		if (value == null) return vr;
		int st = 0, pos = 0, sp;
		int len = value.length();
		int t;

		int num[] = null;
		// Column types come either as java.sql.Types codes or as one letter per column. Letters
		// other than d, D, s, i, l, f and b leave 0, which keeps that column a string.
		if (types instanceof int[]) num = (int[])types;
		if (types instanceof String)
		{
			num = new int[(sp = ((String)types).length())];
			while (--sp >= 0)
			{
				switch (((String)types).charAt(sp))
				{
					case 'd': num[sp] = Types.DOUBLE; break;
					case 'D': num[sp] =  Types.DATE; break;
					case 's': num[sp] =  Types.SMALLINT; break;
					case 'i': num[sp] =  Types.INTEGER; break;
					case 'l': num[sp] =  Types.BIGINT; break;
					case 'f': num[sp] =  Types.FLOAT; break;
					case 'b': num[sp] =  Types.BIT; break;
				}
			}
		}
		if (num == null) num = new int[] {};
		do
		{
			pos = st; sp = 0;
			// With rowChar 0 the whole input is one row; otherwise each row ends at the next
			// rowChar or at the end of the input.
			sp = (rowChar == 0 ? len : value.indexOf(rowChar, st));
			if (sp < 0) sp = len;
			pos--;
			vv = new Vector();
			while (++pos < sp)
			{
				t = value.indexOf(separator, pos);
				// Fields never cross the row end. For example, "a,,b" gives a, "" and b, while a
				// trailing separator as in "a," adds no empty field.
				if (t < 0 || t > sp) t = sp;
				String v = value.substring(pos, t);
				Object o = v;
				// Columns beyond the type list stay strings, and a failed conversion keeps the raw
				// string. For example, "1,234" in a BIGINT column stays a string because number
				// keeps the comma and new Long rejects it.
				if (num.length > vv.size()) try
				{
					int tt = num[vv.size()];
					if (tt == Types.BIGINT || (tt >= Types.NUMERIC && tt <= 9)) // numeric
					{
						String ss = number(v);
						switch (tt)
						{
							case Types.BIGINT: o = new Long(ss); break;
							case Types.INTEGER: o = new Integer(ss); break;
							case Types.SMALLINT: o = new Short(ss); break;
							case Types.FLOAT: o = new Float(ss); break;
							default: o = new Double(ss);
						}
					}
					else if (tt == Types.BIT) o = convert(o, BOOLEAN);
					else if (tt >= Types.DATE && tt <= Types.TIMESTAMP) o = toDate(v, dateFormat);
				}
				catch(Exception e) {};
				vv.add(o);
				pos = t;
			}
			// Skips past the row character, so a trailing rowChar adds no empty row; an empty
			// input with a rowChar still yields one empty row.
			st = sp + 1;

			// Without rowChar, the single row vector itself is returned rather than a vector
			// holding it.
			if (rowChar != 0) vr.add(vv);
			else vr = vv;
		} // until all data collected
		while (st < len);

		return vr;
	}

	public static final String toString(Vector rows, String dateFormat, char separator, char rowChar)
	{
		if (separator == 0) separator = (char)7;
		String res = "";
		boolean mul = (rowChar != 0);
		int len, cnt;
		int k = 0;
		if (rows != null) do
		{
			len = rows.size();
			// With a rowChar each element of rows is one row; without one, rows itself is the
			// single row. Joining stops at the first element that is not a Vector.
			Object o = (mul && len > 0 ? rows.elementAt(k) : rows);
			if (!(o instanceof Vector)) break;
			Vector v = (Vector)o;

			int t = -1;
			cnt = v.size();
			while (++t < cnt)
			{
				try
				{
					o = v.elementAt(t);
					// Null cells write nothing but still get their separator, so later columns
					// keep their positions.
					if (o != null)
					{
						if (o instanceof Date) o = toString((Date)o, dateFormat);
						res += o.toString();
					}
				}
				catch(Exception e) {}
				if (t + 1 < cnt) res += separator;
			}
			if (rowChar != 0 && ++k < len) res += rowChar;
		}
		while (mul = (rowChar != 0 && k < len));
		return res;
	}

	public static final String toString(Date dto, String dateFormat)
	{
		String val = "";
		if (dto != null) try
		{
			// Without a pattern, a short date in m_locale is used; with one, SimpleDateFormat in
			// the default time zone. A bad pattern or formatting error gives an empty string.
			DateFormat dd = (dateFormat == null ? DateFormat.getDateInstance(DateFormat.SHORT, m_locale) : new SimpleDateFormat(dateFormat));
			if (dateFormat != null) dd.setTimeZone(TimeZone.getDefault());
			val = dd.format(dto);
		}
		catch (Exception e) {}
		return val;
	}

	public static final Date toDate(String value, String dateFormat)
	{
		Date res = null;
		// Values shorter than two characters and any parse failure give null.
		if (value != null && value.length() > 1) try
		{
			if (dateFormat == null)
			{
				res = (Date)convert(value, DATE);
			}
			else
			{
				DateFormat dd = new SimpleDateFormat(dateFormat);
				dd.setTimeZone(TimeZone.getDefault());
				res = dd.parse(value);
			}
		}
		catch(Exception e) {} // ignores bad data
		return res;
	}
}
