/*
 * Implements a spin control whose two arrow buttons step an integer position between a minimum and
 * a maximum, optionally wrapping at the ends. Each step can write the position into a buddy
 * control, and can notify the dialog definition with event 277 once setEvent has enabled it. The
 * dialog sets the range, position and buddy through string messages and reads them back through
 * sendMessageResult replies. An accessible context exposes the position as a spin box value.
 */
package welterio;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleValue;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

public class WCUpDown extends javax.swing.JPanel implements WCControl, Accessible
{
	private DialogDefinition dialogDefinition = null;
	private int id = 0;
	private boolean tabStop = false;
	private String webStyleName = null;
	
	/**
	 * Arrow buttons return the up-down's own accessible context, so assistive tools see one spin
	 * box rather than two separate buttons.
	 */
	static protected class ArrowButton extends BasicArrowButton implements Accessible {
		final WCUpDown upDown;
		
		public ArrowButton(WCUpDown upDown, int direction) {
			super(direction);
			this.upDown = upDown;
		}
		
		public AccessibleContext getAccessibleContext() {
			return upDown.getAccessibleContext();
		}
	}

	final int UDWIDTH = 17;
	int position, minimum, maximum;
	boolean wrap, noThousands;
	BasicArrowButton upButton, downButton;
	WCControl buddy;
	boolean setBuddyInt;
	boolean eventSet;
	/**
	 * Set when the range was given high-to-low; minimum and maximum are then stored swapped so
	 * minimum stays the lower bound.
	 */
	boolean upIncreases;
	int alignStyle;

	public WCUpDown(DialogDefinition dialogDefinition, int id, int style) {
		super();
		this.dialogDefinition = dialogDefinition;
		this.id = id;
		this.tabStop = (style&DialogDefinition.WS_TABSTOP)!=0;

		GridLayout grid = new GridLayout();
		// Style bit 0x40 lays the arrows side by side, pointing left and right; otherwise they are
		// stacked vertically.
		if ((style&0x40)!=0) {
			grid.setColumns(2);
			upButton = new ArrowButton(this,SwingConstants.WEST);
			downButton = new ArrowButton(this,SwingConstants.EAST);
		} else {
			grid.setRows(2);
			upButton = new ArrowButton(this,SwingConstants.NORTH);
			downButton = new ArrowButton(this,SwingConstants.SOUTH);
		}
		setLayout(grid);
		add(upButton);
		add(downButton);

		position = 0;
		minimum = 0;
		maximum = 100;
		upIncreases = false;
		eventSet = false;
		noThousands = (style&0x80)!=0;
		wrap = (style&0x01)!=0;
		setBuddyInt = (style&0x02)!=0;
		buddy = null;
		alignStyle = 0;
		// With bit 0x10 the buddy is the control whose id is one less than this one; id 0 gets
		// none, and the alignment bits are kept only when a buddy was found.
		if ((style&0x10)!=0) {
			if (id > 0)
				buddy = dialogDefinition.getControlFromId(id-1);
			if (buddy != null)
				alignStyle |= (style&0x0c);
		}

		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// When the range was given high-to-low (upIncreases set), the up arrow lowers the
				// stored position so the shown value still rises.
				if (upIncreases)
					decreaseValue();
				else
					increaseValue();
			}
		});
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (upIncreases)
					increaseValue();
				else
					decreaseValue();
			}
		});
}

	public boolean isTabStop() {
		return tabStop;
	}

	public boolean isSetFocusEvent(int eventType) {
		return false;
	}

	/**
	 * Past maximum the position wraps to minimum when wrap is set, else it stays at maximum: with
	 * range 0..100, a step from 100 gives 0 or 100.
	 */
	protected void increaseValue() {
		position++;
		if (position > maximum) {
			if (wrap)
				position = minimum;
			else
				position = maximum;
		}
		if (buddy != null && setBuddyInt) {
			updateBuddy();
		}
		if (eventSet) {
			dialogDefinition.sendControlEvent(id,277);
		}
	}

	protected void decreaseValue() {
		position--;
		if (position < minimum) {
			if (wrap)
				position = maximum;
			else
				position = minimum;
		}
		if (buddy != null && setBuddyInt) {
			updateBuddy();
		}
		if (eventSet) {
			dialogDefinition.sendControlEvent(id,277);
		}
	}

	/**
	 * Sends the position to the buddy as text; unless noThousands is set, a comma goes before each
	 * group of three digits counted from the right.
	 */
	protected void updateBuddy() {
		String buddyText;
		if (!noThousands) {
			StringBuffer sb = new StringBuffer(16);
			sb.append(position);
			// Insertion points move leftward three at a time: 1234567 gets commas at 4 then 1,
			// giving 1,234,567; -1234 gives -1,234, and -123 gets none.
			int ins = sb.length() - 3;
			// Keep a leading minus sign attached to the first group of digits
			int firstDigit = (position < 0) ? 1 : 0;
			while (ins > firstDigit) {
				sb.insert(ins, ',');
				ins -= 3;
			}
			buddyText = sb.toString();
		} else {
			buddyText = String.valueOf(position);
		}
		buddy.sendMessage(12,0,buddyText);
	}

	//----------------------------------------------------------------------
	// WCControl interface
	//----------------------------------------------------------------------
	public void adjustBounds(Rectangle rect) {
		// Forces the width to UDWIDTH; with an alignment bit set, the buddy gives up that width
		// and this control takes its place beside it, with the buddy's top and height.
		rect.width = UDWIDTH;
		if (buddy != null) {
			// 0x04 aligns to the right of the buddy, 0x08 to the left
			if ((alignStyle&(0x04|0x08)) != 0) {
				Rectangle buddyRect = ((Component)buddy).getBounds();
				// With a buddy at x 10, width 100: the buddy shrinks to 83; with 0x04 this control
				// goes to x 93, with 0x08 it goes to x 10 and the buddy moves to x 27. If both
				// bits are set, 0x04 wins.
				if (buddyRect.width > UDWIDTH)
					buddyRect.width -= UDWIDTH;
				if ((alignStyle&0x04) != 0)
					rect.x = buddyRect.x + buddyRect.width;
				else if ((alignStyle&0x08) != 0) {
					rect.x = buddyRect.x;
					buddyRect.x += UDWIDTH;
				}
				rect.y = buddyRect.y;
				rect.height = buddyRect.height;
				((Component)buddy).setBounds(buddyRect);
			}
		}
	}

	public void modifyStyle(int remove, int add, int flags) {
	}

	public void sendMessage(int msg, String args[]) {
	}

	public void sendMessage(int msg, long wparam, int lparam) {
	}

	public void sendMessage(int msg, long wparam, String value) {
		switch (msg) {
			case 1125: // UDM_SETRANGE
				try {
					// The value is "lower,upper"; missing parts default to 0 and 100, and text that
					// fails to parse leaves the range as it was.
					StringTokenizer tok = new StringTokenizer(value,",");
					int lower = 0; int upper = 100;
					if (tok.hasMoreTokens())
						lower = Integer.parseInt(tok.nextToken());
					if (tok.hasMoreTokens())
						upper = Integer.parseInt(tok.nextToken());
					// A range such as "100,0" is stored as minimum 0 and maximum 100 with
					// upIncreases set, which makes the arrow listeners step the other way.
					if (lower > upper) {
						upIncreases = true;
						minimum = upper;
						maximum = lower;
					} else {
						upIncreases = false;
						minimum = lower;
						maximum = upper;
					}
					// The current position is pulled into the new range, without updating the
					// buddy or sending an event.
					if (position < minimum)
						position = minimum;
					else if (position > maximum)
						position = maximum;
				} catch (Exception e) {}
				break;

			case 1127: // UDM_SETPOS
				try {
					setPosition(Integer.parseInt(value));
				} catch (Exception e) {}
				break;

			case 1129: // UDM_SETBUDDY
				try {
					int buddyID = Integer.parseInt(value);
					if (buddyID >= 0)
						buddy = dialogDefinition.getControlFromId(buddyID);
				} catch (Exception e) {}
				break;
		}
	}
	
	/**
	 * Stores the value as given, without clamping it to the range, and updates the buddy only when
	 * the value changes; no 277 event is sent.
	 */
	public void setPosition(int newPos) {
		if (newPos != position) {
			position = newPos;
			if (buddy != null && setBuddyInt) {
				updateBuddy();
			}
		}
	}

	public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId) {
	}

	public void sendMessageResult(int msg, String args[], int replyId) {
	}

	public void sendMessageResult(int msg, long wparam, String value, int replyId) {
	}

	public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
		String rc;
		switch (msg) {
			// Reports the bounds in the order they were set, so "100,0" comes back as "100,0"
			// rather than sorted.
			case 1126: // UDM_GETRANGE
				if (upIncreases)
					rc = String.valueOf(maximum)+','+String.valueOf(minimum);
				else
					rc = String.valueOf(minimum)+','+String.valueOf(maximum);
				break;

			case 1128: // UDM_GETPOS
				rc = String.valueOf(position);
				break;

			case 1130: // UDM_GETBUDDY
				// Without a buddy the reply is "0"; otherwise the dialog definition maps the buddy
				// control to its handle.
				if (buddy == null)
					rc = "0";
				else
					rc = String.valueOf(dialogDefinition.getControlHwnd(buddy));
				break;

			case 1134: // UDM_GETBASE
				rc = "10";
				break;
					
			default:
				rc = "";
		}
		dialogDefinition.sendResult(replyId,rc);
	}

	public void sendMessageStructResult(int msg, long wparam, byte dataStruct[], String text, int replyId) {
	}

	public void sendMessageStructUpdate(int msg, long wparam, byte dataStruct[], String text, int textSize, int replyId) {
	}

	public void setEvent(int notifyCode, int notifyArgs) {
		if (notifyCode == 277)
			eventSet = true;
	}

	public void setWebStyle(WebStyle webStyle) {
		webStyle.applyTo(this);
	}
	
	public void dialogHasBeenClosed() {
		position = 0;
		minimum = 0;
		maximum = 100;
	}

	public String getWebStyleName() {
		return webStyleName;
	}
	
	public void setWebStyleName(String webStyleName) {
		this.webStyleName = webStyleName;
	}
	
	public int getControlType() {
		return DialogDefinition.DCTRL_UPDOWN;
	}
	
	//----------------------------------------------------------------------
	// Accessibility support
	//----------------------------------------------------------------------
	protected static class AccessibleUpDown extends JComponent.AccessibleJComponent implements AccessibleValue {
		final WCUpDown upDown;
		
		protected AccessibleUpDown(WCUpDown upDown) {
			// AccessibleJComponent is an inner class of JComponent, so its constructor needs the
			// enclosing up-down instance given explicitly.
			upDown.super();
			this.upDown = upDown;
		}
		
		public String getAccessibleName() {
			return String.valueOf(upDown.position);
		}
		
		public AccessibleRole getAccessibleRole() {
			return AccessibleRole.SPIN_BOX;
		}
		
		public AccessibleValue getAccessibleValue() {
			return this;
		}
		
		public Number getCurrentAccessibleValue() {
			return new Integer(upDown.position);
		}
		
		public Number getMaximumAccessibleValue() {
			return new Integer(upDown.maximum);
		}
		
		public Number getMinimumAccessibleValue() {
			return new Integer(upDown.minimum);
		}
		
		/**
		 * Goes through setPosition, so the buddy follows; true is returned whatever the value.
		 */
		public boolean setCurrentAccessibleValue(Number n) {
			upDown.setPosition(n.intValue());
			return true;
		}
	}
	
	/**
	 * Created on the first request and cached in the JComponent field, so later calls and both
	 * arrow buttons share it.
	 */
	public AccessibleContext getAccessibleContext() {
		if (accessibleContext == null)
			accessibleContext = new AccessibleUpDown(this);
		return accessibleContext;
	}
}
