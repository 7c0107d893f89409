/*
 * Turns a WebStyleDefinition into a concrete Font, colors and back image once, at construction,
 * and later copies the font and colors onto a Swing component. A null field means the definition
 * did not set that part, and applyTo skips it, so the component keeps its own value.
 */
package welterio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * This is a class that represents the GUI style appearance of a object in the Web level.
 * 
 * It is responsible to apply the setting on to the GUI object.
 */
public class WebStyle 
{
	private Font font = null;
	private Color foreground = null;
	private Color background = null;
	private Image backImage = null;
	
	WebStyle( WebStyleDefinition dsd)
	{
		// A font is built only when both name and size are set. The style starts plain and the
		// weight bits are OR-ed in, so italic (2) with bold weight (1) gives 3, bold italic.
		if ( dsd.hasFontName() && dsd.hasFontSize())
		{
			String fontName = dsd.getFontName();
			int fontSize = dsd.getFontSize();
			int fontStyle = Font.PLAIN;
			if (dsd.hasFontStyle())
				fontStyle = dsd.getFontStyle();

			if (dsd.hasFontWeight())
				fontStyle |= dsd.getFontWeight();

			font = new Font(fontName, fontStyle, fontSize);			
		}
		if ( dsd.hasForeground())
		{
			foreground = dsd.getForeground();										
		}
		if ( dsd.hasBackground())
		{
			background = dsd.getBackground();								
		}
		if ( dsd.hasBackImage())
			backImage = dsd.getBackImage();
		
	}

	WebStyle(Font font)
	{
		this.font = font;
	}
	
	public Color getBackground()
	{
		return background;
	}
	
	public Image getBackImage()
	{
		return backImage;
	}	

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font newFont)
	{
		font = newFont;
	}
	
	public Color getForeground()
	{
		return foreground;
	}
		
	public void applyTo( JComponent comp)
	{
		if ( font != null)
			comp.setFont(font);
		if (foreground != null)
			comp.setForeground(foreground);
		if (background != null)
		{
			// Swing paints a component's background only when it is opaque, so opacity is turned
			// on together with the color.
			comp.setBackground(background);
			comp.setOpaque(true);
		}			
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer(64);
		
		sb.append("DialogStyle:");
		
		if (font != null)
		{
			sb.append( " Font :");
			sb.append( font.toString());			
		}
		if (foreground != null)
		{
			sb.append(" Foreground: ");
			sb.append( foreground.toString());
		}
		if (background != null )			
		{
			sb.append(" Background: ");
			sb.append(background.toString());			
		}					

		return sb.toString();
	}
}
