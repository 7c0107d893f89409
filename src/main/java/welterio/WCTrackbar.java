/*
 * Wraps a Swing slider as a dialog trackbar control that takes numeric message codes from a
 * DialogDefinition. Incoming messages set the value, range and tick spacing. Result messages
 * compute their answers from the slider and always reply through sendResult with the given reply
 * id. Registering event 277 attaches one change listener, which reports every value change to the
 * dialog definition with this control's id.
 */
package welterio;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WCTrackbar extends JSlider implements WCControl{

	private DialogDefinition dialogDefinition;
	private int id;
	private boolean tabStop;
	private String webStyleName;

	// Whether the value-change listener has been registered
	private boolean eventSet = false;
	
	/**
	 * The implicit JSlider constructor starts with range 0 to 100 and value 50; style bit 2
	 * selects vertical, and the WS_TABSTOP bit sets the tab stop.
	 */
	public WCTrackbar(DialogDefinition dd, int controlId, int style) {
		dialogDefinition = dd;
		id = controlId;
		if ((style & 2) != 0) { // Vertical
			setOrientation(JSlider.VERTICAL);
		} else { // Horizontal
			setOrientation(JSlider.HORIZONTAL);
		}
		tabStop = ((style & DialogDefinition.WS_TABSTOP) != 0);
	}

	public boolean isTabStop() {
		return tabStop;
	}

	public boolean isSetFocusEvent(int eventId) {
		return false;
	}

	public void modifyStyle(int remove, int add, int flags) {
	}

	public void sendMessage(int msg, String[] args) {
	}

	public void sendMessage(int msg, long wparam, int lparam) {
	}

	public void sendMessage(int msg, long wparam, String value) {
		switch (msg) {
		case 1029:
			try {
				// Unparsable values are ignored and leave the slider unchanged; the default model
				// clamps any value outside the current range.
				setValue(Integer.parseInt(value));
			}catch (Exception e)
			{			
			}
			break;
		case 1031:
			try {
			setMinimum(Integer.parseInt(value));
			}catch (Exception e)
			{			
			}
			break;
		case 1032:
			try {
			setMaximum(Integer.parseInt(value));
			}catch (Exception e)
			{			
			}
			break;
		case 1044:         
			try {
		      // The spacing also sets the step used by messages 1027 and 1040.
		      setMinorTickSpacing(Integer.parseInt(value));
		      // Use the Java equivalent of TBS_AUTOTICKS which is JSlider.setPaintTicks 
		      setPaintTicks(true);
			}catch (Exception e)
			{			
			}
	      break;
		}
	}

	public void sendMessagePintResult(int msg, int wparam, int lparam,
			int replyId) {
	}

	public void sendMessageResult(int msg, String[] args, int replyId) {
		String result;
		switch (msg) {
		case 1027:
			try {
				// Example: minimum 0, spacing 10 and index 3 give 30; a missing or non-numeric
				// argument gives -1.
				int index = Integer.parseInt(args[0]);
				// Tick position computed from the minimum and the tick spacing
				result = String.valueOf(this.getMinimum()+(index*this.getMinorTickSpacing()));
			}catch (Exception e)
			{			
				result = "-1";
			}
			break;
		case 1040:
			// The tick count includes both ends, e.g. range 0 to 100 with spacing 10 gives 100/10
			// + 1 = 11; spacing 0 reports 1 instead of dividing by zero.
			if (getMinorTickSpacing() != 0)
				result = String.valueOf(((this.getMaximum()-this.getMinimum())/getMinorTickSpacing())+1);
			else
				result = "1";
			break;
		default:
			result = "";
		}
	    dialogDefinition.sendResult( replyId, result);	                
	}

	public void sendMessageResult(int msg, long wparam, String value,
			int replyId) {
	}

	public void sendMessageResult(int msg, long wparam, int lparam, int replyId) {
		String result;
		switch (msg) {
		case 1024:
			result = String.valueOf(this.getValue());
			break;
		case 1025:
			result = String.valueOf(this.getMinimum());
			break;
		case 1026:
			result = String.valueOf(this.getMaximum());
			break;
		// Fixed answers that do not depend on the slider's state.
		case 1041:
		case 1042:
			result = "0"; 
			break;
		case 1046:
		case 1048:
			result = "1";
			break;
		case 1052:
			result = "1";
			break;
		default:
			result = "";
		}
	    dialogDefinition.sendResult( replyId, result);	                
	}

	public void sendMessageStructResult(int msg, long wparam,
			byte[] dataStruct, String text, int replyId) {
	}

	public void sendMessageStructUpdate(int msg, long wparam,
			byte[] dataStruct, String text, int textSize, int replyId) {
	}

	public void setEvent(int eventId, int argCount) {
		if (eventId == 277 )
		{
			// The flag keeps later calls from adding a second listener, which would send each
			// change twice.
			if (!eventSet) // not set yet
		    {
				eventSet = true;
				this.addChangeListener(new ChangeListener() {
					// Fires on every value change, including those made by messages, by
					// dialogHasBeenClosed and during dragging.
					public void stateChanged(ChangeEvent e) {
						WCTrackbar.this.dialogDefinition.sendControlEvent( WCTrackbar.this.id,277);
					}
				});
			}
		}
	}

	public void setWebStyle(WebStyle controlStyle) {
		controlStyle.applyTo( this);
	}

	public void dialogHasBeenClosed() {
		// Resets to 0, clamped into the range if 0 lies outside it; with event 277 registered,
		// this also sends a change event when the value moves.
		setValue(0);
	}

	/**
	 * @return Returns the webStyleName.
	 */
	public String getWebStyleName() {
		return webStyleName;
	}

	/**
	 * @param webStyleName The webStyleName to set.
	 */
	public void setWebStyleName(String webStyleName) {
		this.webStyleName = webStyleName;
	}

	/* (non-Javadoc)
	 * @see welterio.WCControl#getControlType()
	 */
	public int getControlType() {
		return DialogDefinition.DCTRL_TRACKBAR;
	}
}
