package welterio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Control wrapper for JLabel 
 *
 */
public class WCLabel extends JLabel implements WCControl {
	/**
	 * Stores reference to DialogDefinition 
	 */
	private DialogDefinition dialogDefinition;
	
	/**
	 * Stores the original text of the label
	 */
	private String origText;
	
	/**
	 * The control's style bits.
	 */
	private int style;
	
	private String webStyleName;
	private String definitionText;

	public WCLabel(DialogDefinition dd, String label, int winstyle) {
		super();
		
		dialogDefinition = dd;
		style = winstyle;
		// sunken style
		if ((style & 0x1000) != 0) {
			setBorder( BorderFactory.createLoweredBevelBorder());
		}
		// Rectangle styles never show text, so the label is blanked before it is stored and shown.
		if ( isRect() ) {
			label = "";
			// border depends on the static control type (low 5 bits)
			switch (style & 0x1f) {
				case 4:
				case 7:
					setBorder( BorderFactory.createLoweredBevelBorder() );
					break;
				case 5:
				case 8:
				case 18:
					setBorder( BorderFactory.createEtchedBorder() );
					break;
				case 6:
				case 9:
					setBorder( BorderFactory.createRaisedBevelBorder() );
					break;
				case 16:
					setBorder( new OneSidedEtchedBorder(this, OneSidedEtchedBorder.TOP) );
					break;
				case 17:
					setBorder( new OneSidedEtchedBorder(this, OneSidedEtchedBorder.LEFT) );
			}
		}
		definitionText = label;
		setLabelText(label);
	}
	
	/*
	 * Checks whether the static control is a "label" or "rectangle"
	 */
	boolean isRect() {
		// Low five bits 4 to 9 and 16 to 18 are the rectangle kinds. For example, 0x12 gives 18
		// and counts as a rectangle, while 0x0B gives 11 and does not.
		if (((style & 0x1f) >= 4 &&
			 (style & 0x1f) <= 9) ||
			 ((style & 0x1f) >= 16 &&
			 (style & 0x1f) <= 18))			 
			return true;
		return false;
	}

	
	/**
	 * Returns true if this is a tab stop. Labels can never get the focus
	 */
	public boolean isTabStop() {
		return false;
	}
	
	/**
	 * Returns true if this is a setFocus event; never the case for a label.
	 */
	public boolean isSetFocusEvent(int evt) {
		return false;
	}
	
	protected void paintComponent(Graphics g) {
		// Both the wrap branch and the single-line branch use the inner width with insets removed.
		Rectangle bnds = getBounds();
		Insets insets = getInsets();
		int width = getWidth();
		int h = getHeight();
		width -= insets.left + insets.right;
		h -= insets.top + insets.bottom;
		bnds.width = width;
			
		Color col = g.getColor();
		
		if ( isOpaque() ) {
			g.setColor(getBackground());
			g.fillRect( insets.left, insets.top, width, h );
		}
		
		String str = getText();

		// The same colour pair used for disabled text below is drawn as a shadow one pixel down
		// and right, then the text in the darker colour.
		if (str != null && str.length() > 0 && !str.equals("")) {
			//save the current font and attributes 
			Font curFont = g.getFont();
			boolean ena = isEnabled();
			g.setFont(getFont());
			g.setColor(getForeground());
	
			// get the FontMetrics
			FontMetrics metrics = g.getFontMetrics();
			int height = metrics.getHeight();
	
			// determine the X coordinate for the text
			int x = insets.left;
			// determine the Y coordinate for the text 
			int y = insets.top + metrics.getMaxAscent();

			// Zero means no mnemonic. After wrapping, only the first drawn line gets the
			// underline.
			int mnemonicAt = getDisplayedMnemonic();

			// text too wide for the label is wrapped for alignment styles up to 10
			if (SwingUtilities.computeStringWidth( metrics, str ) >= width && (style & 0xf) <= 10) { //word-wrap
				int remStyle = style & 0xf;

				//get the line to check
				int len = str.length();
				int lastConsumedIdx = 0; //start of the current line
				int i = 0;				//char being checked
				int lastWSpace = -1;
				String s=null;
				while (lastConsumedIdx < len) {
					// At the end of the string, the rest becomes the last candidate line.
					if (i==len) s = str.substring(lastConsumedIdx, i);
					else {
						switch (str.charAt(i)) {
						case '\r':
							// A carriage return at the start of a line only moves down one line.
							// The character is consumed, not drawn.
							if (i==lastConsumedIdx) {
								//draw an empty line
								y += height;
								lastConsumedIdx = i+1;
							} else {
								s = str.substring(lastConsumedIdx, i);
							}
							break;
						case ' ':
							s = str.substring(lastConsumedIdx, i);
							// While the text up to a space still fits, the space is remembered as
							// a break point and the scan goes on.
							boolean tryNext = (SwingUtilities.computeStringWidth( metrics, s )) < bnds.width;
							if (tryNext) {
								lastWSpace = i;
								s=null; //continue
							}
							break;
						}
					}
					if (s==null) {
						++i;
						continue; //continue
					}
					else {
						if (SwingUtilities.computeStringWidth( metrics, s ) > bnds.width) {
							// On overflow, the line breaks at the last fitting space, and the next
							// line starts after it.
							if (lastWSpace >=0) {
								i = lastWSpace+1;
								s = str.substring(lastConsumedIdx, lastWSpace );
							} else {
								// With no space to break at, characters are cut until the line
								// fits, but at least one stays so the loop always moves forward.
								while (i>lastConsumedIdx+1 && SwingUtilities.computeStringWidth( metrics, str.substring(lastConsumedIdx, i) ) > bnds.width) 
									--i;
								s = str.substring(lastConsumedIdx, i);
							}
						} else {
							// Steps over the character that ended a line that fit, such as a
							// carriage return.
							++i;
						}
			
						// Empty pieces, for example from two spaces, use up vertical space but
						// draw nothing.
						if (!s.equals("")) {
							switch (remStyle) {
								case 1: // centered
									x = (bnds.width - (SwingUtilities.computeStringWidth( metrics, s )) ) / 2;
									break;
								case 2: // right aligned
									x = (bnds.width - SwingUtilities.computeStringWidth( metrics, s ));
									break;
								default:
									x = 0;
									break;
							}
							x += insets.left;
			
							if (ena == false) {
								g.setColor(getBackground().brighter());
								if ( mnemonicAt != 0 ) {
									BasicGraphicsUtils.drawString( g, s, mnemonicAt, x+1, y+1 );
								} else {
									g.drawString(s, x+1, y+1 );
								}
								g.setColor(getBackground().darker());
							}
							if ( mnemonicAt != 0 ) {
								BasicGraphicsUtils.drawString( g, s, mnemonicAt, x, y );
								mnemonicAt = 0;
							} else {
								g.drawString(s, x, y);
							}
						}
						
						y += height;
						lastConsumedIdx = i;
						lastWSpace = -1;
						s=null;
					}
				}
			} else {
				switch (style & 0xf) {
				case 1: // centered
					x += (width - (SwingUtilities.computeStringWidth( metrics, str )) ) / 2;
					break;
				case 2: // right aligned
					x += (width - SwingUtilities.computeStringWidth( metrics, str ));
					break;
				}
		
				if (ena == false) {
					g.setColor(getBackground().brighter());
					if ( mnemonicAt != 0 ) {
						BasicGraphicsUtils.drawString( g, str, mnemonicAt, x+1, y+1 );
					} else {
						g.drawString(str, x+1, y+1 );
					}
					g.setColor(getBackground().darker());
				}
				if ( mnemonicAt != 0 ) {
					BasicGraphicsUtils.drawString( g, str, mnemonicAt, x, y );
				} else {
					g.drawString(str, x, y);
				}
			}

			//reset to original font
			g.setFont(curFont);
		}
		
		g.setColor(col);
	}	
	
	// WCControl interface
	public int getControlType() {
		// Rectangles and text labels report different control types.
		return isRect() ? DialogDefinition.DCTRL_RECT : DialogDefinition.DCTRL_TEXT;
	}

	public void setEvent(int ev, int flag) {};

	public void sendMessage(int msg, long wparam, String str) {
		// set text
		if (msg == 12) {
			setLabelText(str);
		}
	}
	
	/*
	 * Helper method
	 */
	protected void setLabelText(String label) {
	    String cleanedLabel;
	    boolean saveOriginal = false;
	    
	    // no-prefix style: the text is shown as is, without mnemonic
	    if ((style & 0x80) != 0) {
		cleanedLabel = label;
		setDisplayedMnemonic(0);
	    }
	    else {
		cleanedLabel = DialogDefinition.stripWindowsMnemonic(label);
		setDisplayedMnemonic(DialogDefinition.findWindowsMnemonic(label));
		// The marked text is kept only when a mnemonic was found, so get text gives back what was
		// set.
		if (getDisplayedMnemonic() != 0) {
		    saveOriginal = true;
		}
	    }
	    if (saveOriginal) {
		origText = label;
	    }
	    else {
		origText = null;
	    }
	    setText(cleanedLabel);
	}
	
	public void sendMessage(int msg, long wparam, int lparam) {}
	
	public void sendMessageResult(int msg, long wparam, int lparam, int retId) {
		String result;
		
		switch (msg) {
		case 0: // get text
		    if (origText == null) {
			result = getText();
		    }
		    else {
			result = origText;
		    }
			break;
		default:
			result = new String();
		}
		dialogDefinition.sendResult(retId, result);
	}
	
	public void sendMessagePintResult(int msg, int param1, int param2, int retId) { }

	public void sendMessageResult(int msg, long wparam, String str, int retId) {}
	
	public void sendMessage(int msg, String [] strings) {};
	public void sendMessageResult(int msg, String [] strings, int retId) {};

	public void sendMessageStructResult(int msg, long wparam, byte[] ba, String str) {}
	public void sendMessageStructUpdate(int msg, long wparam, byte[] ba, String str) {}
	public void sendMessageStructResult(int msg, long wparam, byte[] ba, String str, int retId) {}
	public void sendMessageStructUpdate(int msg, long wparam, byte[] ba, String str, int param, int retId) {}
	
	public void modifyStyle(int remove, int add, int flags) {};

	public void setWebStyle(WebStyle controlStyle) {
        controlStyle.applyTo(this);
    }

	/**
	 * Restores the constructor text, which is blank for rectangles.
	 */
	public void dialogHasBeenClosed() {
		setLabelText(definitionText);
	}

	/**
	 * Used for etched vertical/horizontal borders
	 */
	static class OneSidedEtchedBorder extends AbstractBorder {
		public final static int LEFT = 0;
		public final static int TOP = 1;
		private int side;

		final WCLabel owner;
		OneSidedEtchedBorder( WCLabel owner, int pos ) {
			this.owner = owner;
			side = pos;
		}
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Color hilight = c.getBackground().brighter();
			Color shadow = c.getBackground().darker();
			
		    g.setColor(shadow);
			if (side==LEFT) {
				// A dark line with a light line next to it makes the etched look. Its 2-pixel
				// thickness matches the insets below.
				g.drawLine(x, y, x, y + height-1 );
				g.setColor(hilight);
				g.drawLine(x+1, y, x+1, y + height-1 );
			} else {
				g.drawLine(x, y, x + width-1, y );
				g.setColor(hilight);
				g.drawLine(x, y+1, x + width-1, y+1 );
			}
		}

		public Insets getBorderInsets(Component c, Insets insets) {
			// All four fields are set, because the passed Insets object is reused and may hold old
			// values.
			insets.left = insets.right = insets.top = insets.bottom = 0;
			if (side==LEFT) {
				insets.left = 2;
			} else {
				insets.top = 2;
			}
			return insets;
		}

		public Insets getBorderInsets(Component c) {
			Insets retval;
			if (side==LEFT) {
				retval = new Insets(0, 2, 0, 0);
			} else {
				retval = new Insets(2, 0, 0, 0);
			}
			return retval;
		}
		
		/**
		 * Reports whether this border is opaque, which is here always 
		 * true because draws its entire area.
		 *
		 * @return  boolean True, because this border is always opaque.
		 */
		public boolean isBorderOpaque() { return true; }
	} // OneSidedEtchedBorder

	/*
	 * Required for WebStyle functionality
	 */
	public String getWebStyleName() {
		return webStyleName;
	}

	public void setWebStyleName(String webStyleName) {
		this.webStyleName = webStyleName;
	}
}
