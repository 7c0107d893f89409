package welterio;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

/**
 * This is a class that represents the GUI style settings of an object in Web level.
 * 
 * It provides the setting of various GUI components such as font name, font style, foreground colors 
 * and background color of an object.
 */

public class WebStyleDefinition implements Cloneable 
{
	private String fontName = null;
	private int fontSize;
	private int fontStyle = Font.PLAIN;
	private Color foreground;
	private Color background;
	private Image backImage;
	/**
	 * Each bit records whether its property was set explicitly, so an unset property can be told
	 * apart from one set to a default.
	 */
	private int setMask = 0x0;
	static final int NOTHING = 0x0;
	static final int FONT_NAME_MASK = 0x1;
	static final int FONT_SIZE_MASK = 0x2;
	static final int FONT_STYLE_MASK = 0x4;
	static final int FONT_WEIGHT_MASK = 0x8;
	static final int FOREGROUND_MASK = 0x10;
	static final int BACKGROUND_MASK = 0x20;
	static final int BACKIMAGE_MASK = 0x40;
	
	boolean hasSettings()
	{
		if (setMask != NOTHING)
			return true;
		else 
			return false;
	}
	
	int getSetMask()
	{
		return setMask;
	}
	
	boolean  hasFontName()
	{
		if ((setMask & FONT_NAME_MASK) != NOTHING)
			return true;
		else 
			return false;
	}
	
	boolean hasFontSize()
	{
		if ((setMask & FONT_SIZE_MASK) != NOTHING)
			return true;
		else 
			return false;
	}
	
	boolean hasFontStyle()
	{
		if ((setMask & FONT_STYLE_MASK) != NOTHING)
			return true;
		else 
			return false;
	}
	
	boolean hasFontWeight()
	{
		if ((setMask & FONT_WEIGHT_MASK) != NOTHING)
			return true;
		else 
			return false;
	}
	
	boolean hasForeground()
	{
		if ((setMask & FOREGROUND_MASK) != NOTHING)
			return true;
		else 
			return false;
	}

	boolean hasBackground()
	{
		if ((setMask &BACKGROUND_MASK) != NOTHING)
			return true;
		else 
			return false;
	}
	
	boolean hasBackImage()
	{
		if ((setMask &BACKIMAGE_MASK) != NOTHING)
			return true;
		else 
			return false;
	}
	
	public Object clone()
	{
		// Colours and the image are shared with the copy rather than duplicated.
		WebStyleDefinition copy = new WebStyleDefinition();
		copy.setMask = this.setMask;
		copy.fontName = this.fontName;
		copy.fontSize = this.fontSize;
		copy.fontStyle = this.fontStyle;
		copy.foreground = this.foreground;
		copy.background =this.background;
		copy.backImage = this.backImage;
		return copy;
	}
	
	
	/**
	 * Only properties this object lacks are inherited, so explicit settings always take priority
	 * over the source.
	 */
	public void addMissing(WebStyleDefinition from)
	{
		if ( !this.hasFontName() && from.hasFontName() )
			setFontName( from.getFontName() );
		if ( !this.hasFontSize() && from.hasFontSize() )
			setFontSize( from.fontSize );
		if ( !this.hasFontWeight() && from.hasFontWeight() )
		{
			// Only the BOLD bit is copied from the source, leaving this object's own italic bit
			// untouched.
			fontStyle |= (from.fontStyle & Font.BOLD);
			setMask |= FONT_WEIGHT_MASK ;
		}
		
		if ( !this.hasFontStyle() && from.hasFontStyle() )				
		{
			// Only the ITALIC bit is copied from the source, leaving this object's own bold bit
			// untouched.
			fontStyle |= (from.fontStyle & Font.ITALIC);
			setMask |= FONT_STYLE_MASK ;
		}
			
		if ( !this.hasForeground() && from.hasForeground() )
			setForeground( from.foreground );
		
		if ( !this.hasBackground() && from.hasBackground() )
			setBackground( from.background );

		if ( !this.hasBackImage() && from.hasBackImage() )
			setBackImage( from.backImage );							
	}

	/**
	 * Set the font name.
	 * 
	 * This method is responsible for setting the name of font.
	 * 
	 */	
	public void setFontName( String fontName)
	{
		this.fontName = fontName;
		setMask |= FONT_NAME_MASK;
	}
	
	/**
	 * Get the font name.
	 * 
	 * This method is responsible for getting the name of font.
	 * 
	 */	
	public String getFontName()
	{
		return fontName;
	}
	
	/**
	 * Set the font size.
	 * 
	 * This method is responsible for setting the size of font.
	 * 
	 */	
	public void setFontSize( int fontSize)
	{
		setMask |= FONT_SIZE_MASK;
		this.fontSize = fontSize;
	}

	/**
	 * Get the font size.
	 * 
	 * This method is responsible for getting the size of font.
	 * 
	 */	
	public int getFontSize()
	{
		if ( (setMask &FONT_SIZE_MASK) != NOTHING)
			return fontSize;
		else 
			return 0;		
	}
	

	/**
	 * Set the font style.
	 * 
	 * This method is responsible for set the style of font.
	 * 
	 */	
	public void setFontStyle( int fontStyle)
	{
		setMask |= FONT_STYLE_MASK;
		// Only the italic part is the style; a bold weight already set is kept.
		this.fontStyle = (this.fontStyle & Font.BOLD) | (fontStyle & Font.ITALIC);
	}
	
	/**
	 * Get the font style.
	 * 
	 * This method is responsible for get the style of font.
	 * 
	 */	
	public int getFontStyle()
	{
		if ( (setMask & FONT_STYLE_MASK) != NOTHING)
			return (fontStyle & Font.ITALIC);
		else 
			return Font.PLAIN;
				
	}
	
	/**
	 * Set the font style to Italic (this gives more control).
	 * 
	 * This method is responsible for set the style of font to Italic.
	 * 
	 */	
	public void setFontItalic( )
	{
		setMask |= FONT_STYLE_MASK;
		// OR is used here so a bold setting already made is not lost.
		fontStyle |= Font.ITALIC;
	}

	/**
	 * Set the font style to Plain (this gives more control).
	 * 
	 * This method is responsible for set the style of font to Plain.
	 * 
	 */		
	public void setFontNormalStyle( )
	{
		setMask |= FONT_STYLE_MASK;
		fontStyle &= ~Font.ITALIC;
	}
	
	/**
	 * Set the font weight to Bold (this gives more control).
	 * 
	 * This method is responsible for set the weight of font to Bold.
	 * 
	 */		
	public void setFontBold( )
	{
		setMask |= FONT_WEIGHT_MASK;	
		fontStyle |= Font.BOLD;		
	}
	
	/**
	 * Set the font weight to Normal (this gives more control).
	 * 
	 * This method is responsible for set the weight of font to Normal.
	 * 
	 */	
	public void setFontNormalWeight( )
	{
		setMask |= FONT_WEIGHT_MASK;	
			
		fontStyle &= ~Font.BOLD;			
	}

	/**
	 * Get the font weight.
	 * 
	 * This method is responsible for get the weight of font.
	 * 
	 */	
	public int getFontWeight( )
	{
		if ( (setMask & FONT_WEIGHT_MASK) != NOTHING)
			return (fontStyle & Font.BOLD);
		else 
			return Font.PLAIN;				
	}
	
	/**
	 * Set the foreground color.
	 * 
	 * This method is responsible for set foreground color.
	 * 
	 */		
	public void setForeground(Color foreground)
	{
		setMask |= FOREGROUND_MASK;
		this.foreground = foreground;
	}
	
	/**
	 * Get the foreground color.
	 * 
	 * This method is responsible for get foreground color.
	 * 
	 */		
	public Color getForeground()
	{
		if ( (setMask & FOREGROUND_MASK) != NOTHING)
			return  foreground;
		else
			return null;
	}
	
	/**
	 * Set the background color.
	 * 
	 * This method is responsible for set the background color.
	 * 
	 */	
	public void setBackground(Color background)
	{
		setMask |= BACKGROUND_MASK;
		this.background = background;
	}
	
	/**
	 * Get the background color.
	 * 
	 * This method is responsible for get the background color.
	 * 
	 */	
	public Color getBackground()
	{
		if ( (setMask & BACKGROUND_MASK) != NOTHING)
			return  background;
		else
			return null;				
	}

	/**
	 * Set the background image.
	 * 
	 * This method is responsible to set the background image.
	 * 
	 */	
	public void setBackImage(Image backImage)
	{
		setMask |= BACKIMAGE_MASK;
		this.backImage = backImage;
	}

	/**
	 * Get the background image.
	 * 
	 * This method is responsible for get the background image.
	 * 
	 */	
	public Image getBackImage()
	{
		if ( (setMask & BACKIMAGE_MASK) != NOTHING)
			return  backImage;
		else
			return null;				
	}
	
	
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer(64);
		
		sb.append("DialogStyle:");
		
		if (fontName != null)
			sb.append( " Font name: "+ fontName);

		if ( (setMask & FONT_SIZE_MASK) != NOTHING )
			sb.append( " Font size: "+ fontSize);						
				
		if ( (setMask & FONT_STYLE_MASK) != NOTHING )
			sb.append(" Font style: " +fontStyle);

		if ( (setMask & FOREGROUND_MASK) != NOTHING)
			sb.append(" Foreground: " +foreground.toString());
		
		if ( (setMask & BACKGROUND_MASK) != NOTHING)			
			sb.append(" Background: " +background.toString());			
		
		return sb.toString();
	}	
}
