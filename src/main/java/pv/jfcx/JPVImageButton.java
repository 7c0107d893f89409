/*
 * Adds only constructors that forward to JPVButton, defaulting to empty text and a square border.
 */
package pv.jfcx;

public class JPVImageButton extends JPVButton
{
	public JPVImageButton(String text, boolean hasSquareBorder)
	{
		super(text, hasSquareBorder);
	}

	public JPVImageButton(String text)
	{
		this(text, true);
	}

	public JPVImageButton()
	{
		this("", true);
	}
}
