/*
 * A plain-text Swing document that can cap its length and fold inserted text to upper or lower
 * case. On each insert, it first cuts the incoming text to the room left under the maximum, then
 * converts only the part that is kept. A maximum of zero means no limit, and with no limit and
 * NORMAL conversion the text goes straight to PlainDocument.
 */
package welterio;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Special class of document responsible for providing case conversion and
 * length limitations.
 */
public class EditTextDocument extends PlainDocument
{
	private int convert, maxLength;

	final static int NORMAL = 0;
	final static int UPPERCASE = 1;
	final static int LOWERCASE = 2;

	public EditTextDocument(int textConvert)
	{
		convert = textConvert;
		maxLength = 0;
	}

	public void setMaxLength(int length)
	{
		maxLength = length;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public void insertString(int offs, String text, AttributeSet attr)
					throws BadLocationException
	{
		if (text == null)
			return;
		if (maxLength == 0 && convert == NORMAL)
		{
			super.insertString(offs, text, attr);
		}
		else
		{
			String converted = text;
			int insertAmount = text.length();
			if (maxLength > 0)
			{
				// Room is measured against the whole document, not the offset: with a maximum of
				// 10 and 8 characters present, a 5-character insert is cut to 2, and a full
				// document drops the insert.
				int left = maxLength - getLength();
				if (left <= 0)
					return;
				if (insertAmount > left)
					insertAmount = left;
			}
			switch (convert)
			{
			case NORMAL:
				if (insertAmount < text.length())
					converted = text.substring(0, insertAmount);
				break;
			case UPPERCASE:
				{
					char[] upper = text.toCharArray();
					for (int i = 0; i < insertAmount; i++)
						upper[i] = Character.toUpperCase(upper[i]);
					// Only the first insertAmount characters are kept, so the case loop never
					// touches the cut tail.
					converted = new String(upper, 0, insertAmount);
				}
				break;
			case LOWERCASE:
				{
					char[] lower = text.toCharArray();
					for (int i = 0; i < insertAmount; i++)
						lower[i] = Character.toLowerCase(lower[i]);
					converted = new String(lower, 0, insertAmount);
				}
				break;
			default:
				break;
			}
			super.insertString(offs, converted, attr);
		}
	}
}
