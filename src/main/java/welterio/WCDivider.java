/*
 * Implements a draggable divider control whose position is the mouse location along one axis of
 * the parent, measured in the parent's coordinates. Properties set through integer-valued strings
 * choose the orientation, the raised border and the clamping range. A mouse press records where
 * inside the divider the grab happened. Every later position subtracts that grab offset and is
 * clamped by getPosition before being reported as control events 1 (drag started), 2 (dragging)
 * and 3 (drag stopped) to the DialogDefinition. Drag and stop events only flow once setEvent has
 * attached their listeners.
 */
package welterio;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleValue;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class WCDivider 
			extends JComponent
			implements WCControl, Dispatch, Accessible
{
	/**
	 * When true, a mouse press sends event 1; events 2 and 3 have no flag because setEvent
	 * attaches their listeners directly.
	 */
	protected boolean dragStartedEventSet = false;
	/**
	 * The press point inside the divider, subtracted in getPosition so that positions refer to the
	 * divider's leading edge rather than to the grab point.
	 */
	protected int mouseOffset = 0;
	/**
	 * The last position sent as a dragging event, used to drop repeats; -1 means none has been
	 * sent since the last press.
	 */
	protected int lastSentPos = -1;
	protected DialogDefinition dialogDefinition;
	protected int id;
	private String webStyleName;

	static final int BORDER_NONE     = 0;
	static final int BORDER_RAISED   = 1;

	boolean horizontal = false;
	int borderStyle = BORDER_RAISED;
	/**
	 * A positive maxPosition is an absolute limit; zero or a negative value is an offset from the
	 * parent's far edge.
	 */
	int minPosition = 0;
	int maxPosition = 0;
	static final int PROPID_BORDER_STYLE=1;
	static final int PROPID_HORIZONTAL=2;
	static final int PROPID_MINIMUM_POSITION=3;
	static final int PROPID_MAXIMUM_POSITION=4;

	
	public WCDivider(
				DialogDefinition		dd,
				int					ctrlId)
	{
		dialogDefinition = dd;
		id = ctrlId;

		// The east-west cursor matches the default vertical orientation (horizontal is false);
		// setProperty swaps it when the orientation changes.
		setCursor (new Cursor(Cursor.E_RESIZE_CURSOR));
		updateBorder();

		addMouseListener(new MouseAdapter()
            {
				public void mousePressed(
							MouseEvent	e)
				{
					// For example, grabbing a vertical divider 3 pixels from its left edge stores
					// 3, so a parent x of 153 later yields position 150.
					if (horizontal)
						mouseOffset = e.getY();
					else
						mouseOffset = e.getX();
					// Resetting here guarantees that the first drag event after each press is
					// sent, even at the same position as the previous drag.
					lastSentPos = -1;
					if (dragStartedEventSet) {
						// event 1: drag started
						dialogDefinition.sendControlEvent (
											id,
											1,
											String.valueOf (getPosition(e)));
					}	
				}
			} );
	}
	
	public boolean isTabStop()
		{ return false; }
	
	public boolean isSetFocusEvent (int eventId)
		{ return false; }
	
	public void dialogHasBeenClosed()
		{}

	public String getDefaultProperty()
		{ return ""; }
	
	public String getDefaultPropertyName()
		{ return ""; }
	
	public String getProperty (int propertyId)
	{	
		// Unknown ids return null; the orientation is reported as "1" or "0".
		String result = null;
		switch(propertyId) {
			case PROPID_BORDER_STYLE:
				result = String.valueOf (borderStyle);
				break;
			case PROPID_HORIZONTAL:
				if (horizontal)
					result = "1";
				else
					result = "0";
				break;
			case PROPID_MINIMUM_POSITION:
				result = String.valueOf (minPosition);
				break;
			case PROPID_MAXIMUM_POSITION:
				result = String.valueOf (maxPosition);
				break;
			default:	
				break;
		}
		return result;
	}
	
	
	public void setProperty (
				int			propertyId, 
				String		value)
	{
		// Every property takes an integer string, so a value that does not parse is ignored for
		// any property id.
		try {
			int newValue = Integer.parseInt (value);
			switch (propertyId)
			{
				case PROPID_BORDER_STYLE:
					if (newValue != borderStyle) {
						borderStyle = newValue;
						updateBorder();
					}
					break;
					
				case PROPID_HORIZONTAL:
					// Any nonzero number selects horizontal, but getProperty reports it back only
					// as "1".
					boolean newHoriz = newValue != 0;
					if (newHoriz != horizontal) {
						horizontal = newHoriz;
						updateBorder();
						if (horizontal)
							setCursor (new Cursor(Cursor.N_RESIZE_CURSOR));
						else
							setCursor (new Cursor(Cursor.E_RESIZE_CURSOR));
					}
					break;
					
				case PROPID_MINIMUM_POSITION:
					// The minimum and maximum are not checked against each other here; they take
					// effect at the next getPosition call.
					minPosition = newValue;
					break;
					
				case PROPID_MAXIMUM_POSITION:
					maxPosition = newValue;
					break;
					
				default:
					break;
			}

		} catch (NumberFormatException e) {}
	}
	
	public void modifyStyle (
				int			removeStyle,
				int			addStyle,
				int			flags)
	{}
	public void sendMessage (
				int			ctlMsgId, 
				String 		args[])
	{}	
	
	public void sendMessage (
				int				ctlMsgId,
				long			info,
				int				arg)
	{}
	
	public void sendMessage (
				int				ctlMsgId,
				long			info, 
				String 			str)
	{}

	public void sendMessagePintResult (
				int			ctlMsgId, 
            	int    		info, 
            	int     	arg,
            	int     	resultId)
	{}
	public void sendMessageResult (
				int			ctlMsgId, 
				String 		args[],
				int			resultId)
	{}
	public void sendMessageResult (
				int				ctlMsgId,
				long			info,
				String 			str,
				int				resultId)
	{}
	
	public void sendMessageResult (
				int				ctlMsgId,
				long			info,
				int				arg,
				int				resultId)
	{}

	public void sendMessageStructResult (
				int				ctlMsgId,
				long			info,
				byte			dataStruct[],
				String			text,
				int				resultId)
	{}

	public void sendMessageStructUpdate (
				int				ctlMsgId,
				long			info,
				byte			dataStruct[],
				String			text,
				int				textSize,
				int				resultId)
	{}
	
	public void setWebStyle (
				WebStyle			controlStyle)
	{
		controlStyle.applyTo (this);
	}
	
	public void setDefaultProperty (
				String		value)
	{}
	
	public void setEvent (
				int		eventId, 
				int		action)
	{
		// events: 1 = drag started, 2 = dragging, 3 = drag stopped
		switch (eventId) {
			case 1:
				dragStartedEventSet = true;
				break;

			case 2:
				// Each setEvent call for events 2 or 3 adds one more listener; event 1 only sets
				// the flag read by the press handler.
				addMouseMotionListener (new MouseMotionAdapter() {
					public void mouseDragged (MouseEvent e)
					{	int pos = getPosition(e);
						// Dragging within the same pixel after clamping produces no further event.
						if (pos != lastSentPos) {	
							lastSentPos = pos;
							dialogDefinition.sendControlEvent (
												id,
												2,
												String.valueOf (pos));
						}
					}
				} );
				break;

			case 3:
				addMouseListener (new MouseAdapter() {
					public void mouseReleased (MouseEvent e)
					{
						dialogDefinition.sendControlEvent (
												id,
												3,
												String.valueOf (getPosition(e)));
					}
				} );
				break;
				
			default:
				break;
		}
	}
	
	protected int getPosition (
				MouseEvent			e)
	{
		// Converting to parent coordinates keeps the value independent of where the divider itself
		// currently sits.
		Point posInParent = SwingUtilities.convertPoint (
												WCDivider.this,
										 		e.getPoint(),
										 		getParent());
		int pos = 0;
		if (horizontal)
			pos = posInParent.y;
		else
			pos = posInParent.x;
		pos -= mouseOffset;
		// The minimum is checked first, so a position below it is returned as minPosition without
		// testing the maximum.
		if (pos < minPosition) {
			pos = minPosition;
		}
		else if (maxPosition > 0) {
			if (pos > maxPosition)
				pos = maxPosition;
		}
		else {
			// a non-positive maximum is an offset from the parent's far edge
			if (horizontal) {
				if (pos >= getParent().getHeight() + maxPosition)
					pos = getParent().getHeight() + maxPosition;
			}
			else {
				if (pos >= getParent().getWidth() + maxPosition)
					pos = getParent().getWidth() + maxPosition;
			}
		}
		
		return pos;
	}
	
	/**
	 * Invalidates and repaints; the border is drawn in paintComponent from borderStyle, so there
	 * is nothing to rebuild here.
	 */
	protected void updateBorder()
	{
		invalidate();
		repaint();
	}

	protected void paintComponent (
				Graphics 			g)
	{
		// Only BORDER_RAISED draws anything; any other style value leaves the component unpainted
		// by this method.
		if (borderStyle == BORDER_RAISED){
			// Setup for border
			Rectangle rect = new Rectangle (
						1, 1,
						getWidth()-2,
						getHeight()-2);
			// The edge flags passed to EdgePainter depend on the orientation.
			int flags;
			if (horizontal)
				flags = 12;
			else
				flags = 3;
			EdgePainter.raiseRectBorder (g, rect, flags);
		}
	}

	public int getPropertyId (
				String			propertyName)
	{	
		int propId = -1;
		// Matching ignores case, and an unknown name gives -1.
		if (propertyName.compareToIgnoreCase ("BorderStyle") == 0)
			propId = PROPID_BORDER_STYLE;
		else if (propertyName.compareToIgnoreCase ("Horizontal") == 0)
			propId = PROPID_HORIZONTAL;
		else if (propertyName.compareToIgnoreCase ("MinimumPosition") == 0)
			propId = PROPID_MINIMUM_POSITION;
		else if (propertyName.compareToIgnoreCase ("MaximumPosition") == 0)
			propId = PROPID_MAXIMUM_POSITION;
			
		return propId;
	}
	
	public String getMethodInfo (
				String				methodName)
	{
		return null;
	}
	
	public String getArgTypes (
				int				methodId)
	{
		return "";
	}
	
	public int invoke (
				int				methodId, 
				String 			args[])
	{
		return 6183;
	}
	
	public String getWebStyleName()
		{ return webStyleName; }

	public void setWebStyleName (String string)
		{ webStyleName = string; }
	
	public int getControlType()
		{ return DialogDefinition.DCTRL_ACTIVEX; }
		  
	public AccessibleContext getAccessibleContext() 
	{
		// The context is created on first request and then reused through the accessibleContext
		// field inherited from Component.
		if (accessibleContext == null) {
			accessibleContext = new AccessibleDivider(this);
		}
		return accessibleContext;
	}
	
	protected class AccessibleDivider
					extends JComponent.AccessibleJComponent
					implements AccessibleValue
	{
		protected AccessibleDivider(WCDivider divider) {
			super();
		}
				
		public String getAccessibleName() {
			return "Divider";
		}

		public AccessibleRole getAccessibleRole() {
			return AccessibleRole.SLIDER;
		}

		public AccessibleValue getAccessibleValue() {
			return this;
		}

		/**
		 * Reports the divider's current top-left corner in the parent along the active axis, not a
		 * mouse position, so it is never clamped.
		 */
		public Number getCurrentAccessibleValue() {
			Point posInParent = SwingUtilities.convertPoint (
													WCDivider.this,
										 			new Point(0, 0),
										 			getParent());
			int pos = 0;
			if (horizontal)
				pos = posInParent.y;
			else
				pos = posInParent.x;
				
			return new Integer(pos);
		}

		public Number getMaximumAccessibleValue() {
			// No maximum is reported when maxPosition is zero or negative, since that limit
			// depends on the parent's size.
			return maxPosition > 0 ? new Integer(maxPosition) : null;
		}

		public Number getMinimumAccessibleValue() {
			return new Integer(minPosition);
		}

		/**
		 * The position cannot be changed through accessibility; every request is refused.
		 */
		public boolean setCurrentAccessibleValue(Number n) {
			return false;
		}
	}
}
