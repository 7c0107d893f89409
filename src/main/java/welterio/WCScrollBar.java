/*
 * Drives a Swing scrollbar from numeric messages and sends replies through the dialog definition,
 * keyed by the caller's reply id. SBM-style messages set the position and range or read them back,
 * and event 277 forwards every model change once it has been registered. The nested ScrollInfo
 * parses and writes a seven-field integer record whose mask picks which fields setScrollInfo and
 * getScrollInfo copy. The shared allowScrollEvent flag silences the change listener while the
 * range or page is rewritten, so only position changes reach the dialog as events.
 */
package welterio;

import java.util.StringTokenizer;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WCScrollBar extends JScrollBar implements WCControl
{
	
	private DialogDefinition dialogDefinition;
	private int id;
	private boolean allowScrollEvent = true;
	private boolean tabStop;
    private String webStyleName;

	private boolean eventSet = false;

	public WCScrollBar(DialogDefinition dd, int controlId, int style)
	{
		int orient = JScrollBar.HORIZONTAL;
		// Style bit 1 picks a vertical bar; any style without it gets a horizontal one.
		if((style & 1) != 0) //SBS_VERT
			orient = JScrollBar.VERTICAL;
		setOrientation(orient);
		// A page size can later give the model a nonzero extent through setScrollInfo.
		getModel().setExtent(0);

		id = controlId;
		dialogDefinition = dd;
		tabStop = ((style & DialogDefinition.WS_TABSTOP) != 0);
	}

	//WCControl implementation
	
	public boolean isTabStop()
	{
		return tabStop;
	}

	public boolean isSetFocusEvent(int eventId)
	{
		return false;
	}
	
	public void sendMessage(int msg, String [] args)
	{
	}

	public void sendMessage(int msg, long wparam, int lparam)
	{
		switch(msg)
		{
			case 224: //SBM_SETPOS
				// This is not guarded by allowScrollEvent, so a position set by message raises
				// event 277 if that event is registered.
				setValue((int) wparam);
				break;
			case 230: //SBM_SETRANGEREDRAW
				// Changing min or max can clamp the current value and fire model change events,
				// which must not be reported as user scrolling.
				allowScrollEvent = false;
				setMinimum((int) wparam);
				// With the extent at 0 the value reaches the maximum itself, so the requested upper
				// bound is stored as it is.
				setMaximum(lparam);
				allowScrollEvent = true;
				break;
		}
	}
	
	public void sendMessage(int msg, long wparam, String value)
	{
	}
	
	public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId)
	{
		switch(msg)
		{
			case 227: //SBM_GETRANGE
				// The reply has the form "0:min:max".
				String result = (new StringBuffer("0:")).append(String.valueOf(getMinimum())).append(":").append(String.valueOf(getMaximum())).toString();
				dialogDefinition.sendResult(replyId, result);
				break;
		}
	}

	public void sendMessageResult(int msg, String [] args, int replyId)
	{
	}

	public void sendMessageResult(int msg, long wparam, int lparam, int replyId)
	{
		if (msg == 225) //SBM_GETPOS
		{
			dialogDefinition.sendResult(replyId, String.valueOf(getValue()));
		}
	}
	
	public void sendMessageResult(int msg, long wparam, String value, int replyId)
	{
	}

	public void setEvent(int eventId, int argCount)
	{
		// eventSet keeps repeated registrations from adding a second listener, which would report
		// each change twice.
		if (eventId != 277) return;

		if (!eventSet)
		{
			eventSet = true;
			getModel().addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent ce)
				{
					if (allowScrollEvent)
						dialogDefinition.sendControlEvent(id, 277);
				}
			});
		}
	}

	public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId)
	{
	}

	public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId)
	{
	}

	public void modifyStyle(int remove, int add, int flags)
	{
	}

	public void setWebStyle(WebStyle controlStyle)
	{
		controlStyle.applyTo(this);
	}

	public void dialogHasBeenClosed()
	{
    	// Going through setValue means a minimum above 0 clamps the value to that minimum instead.
    	setValue(0);
	}

    /**
     * Mask bit 1 marks the range, 2 the page, 4 the position and 0x10 the track position.
     */
    public static class ScrollInfo
    {
    	private int size = 0;
    	private int mask = 0;
    	private int min = 0;
    	private int max = 0;
    	private int page = 0;
    	private int pos = 0;
    	private int trackPos = 0;

    	boolean isRangeSet()
    	{
    		if ((mask & 1) != 0) return true; //SIF_RANGE
    		return false;
    	}

    	boolean isPageSet()
    	{
    		if ((mask & 2) != 0) return true; //SIF_PAGE
    		return false;
    	}

    	boolean isPositionSet()
    	{
    		if ((mask & 4) != 0) return true; //SIF_POS
    		return false;
    	}

    	boolean isTrackPosSet()
    	{
    		if ((mask & 0x10) != 0) return true; //SIF_TRACKPOS
    		return false;
    	}

    	void setRange(int newMin, int newMax)
    	{
    		min = newMin;
    		max = newMax;
    	}

    	int getMinimum()
    	{
    		return min;
    	}

    	int getMaximum()
    	{
    		return max;
    	}

    	void setPage(int newPage)
    	{
    		page = newPage;
    	}

    	int getPage()
    	{
    		return page;
    	}

    	void setPosition(int newPos)
    	{
    		pos = newPos;
    	}

    	int getPosition()
    	{
    		return pos;
    	}

    	void setTrackPos(int newTrackPos)
    	{
    		trackPos = newTrackPos;
    	}

        public boolean parse(String input)
        {
        	// Delimiters are returned as tokens so that each "\r" advances the field index, and
        	// empty fields leave earlier values in place. "28\r23\r0\r100\r10\r5\r0" gives size
        	// 28, mask 23 (range, page, pos and trackPos), min 0, max 100, page 10, pos 5,
        	// trackPos 0.
        	StringTokenizer tok = new StringTokenizer(input, "\r", true);
        	int value, fld = 0;
        	String token;
			try
			{
				while(fld < 7 && tok.hasMoreTokens())
				{
					token = tok.nextToken();
					if (token.equals("\r"))
					{
						fld++;
						continue;
					}
					value = Integer.parseInt(token);
					switch(fld)
					{
						case 0:
							size = value;
							break;
						case 1:
							mask = value;
							break;
						case 2:
							min = value;
							break;
						case 3:
							max = value;
							break;
						case 4:
							page = value;
							break;
						case 5:
							pos = value;
							break;
						case 6:
							trackPos = value;
							break;
					}
				}
        	}
        	catch(Exception e){}
        	// Input with no "\r" at all, or with a zero mask, is rejected.
        	if (fld < 1 || mask == 0) return false;
            return true;
        }

        /**
         * The fields are written in the order that parse reads them, so a '\r' delimiter gives
         * text that parses back.
         */
        public String getAsText(char delim)
        {
    		StringBuffer sb = new StringBuffer(40);
    		sb.append(size);
    		sb.append(delim);
    		sb.append(mask);
    		sb.append(delim);
    		sb.append(min);
    		sb.append(delim);
    		sb.append(max);
    		sb.append(delim);
    		sb.append(page);
    		sb.append(delim);
    		sb.append(pos);
    		sb.append(delim);
    		sb.append(trackPos);
    		return sb.toString();
        }
    }

    public void setScrollInfo(ScrollInfo scrollInfo)
    {
    	if (scrollInfo.isRangeSet())
        {
           // The range change is silenced for the same reason as SBM_SETRANGEREDRAW.
           allowScrollEvent = false;
           setMinimum(scrollInfo.getMinimum());
           getModel().setMaximum(scrollInfo.getMaximum());
           allowScrollEvent = true;
        }
        if (scrollInfo.isPageSet())
        {
           allowScrollEvent = false;
           // The value is pulled back so that value plus page does not pass the maximum. With max
           // 100, value 95 and page 10, the value becomes 90 before the extent is applied.
           if (getValue() + scrollInfo.getPage() > getModel().getMaximum())
           {
        	   setValue(getModel().getMaximum() - scrollInfo.getPage());
           }
           getModel().setExtent(scrollInfo.getPage());
           allowScrollEvent = true;
        }
        if (scrollInfo.isPositionSet())
        {
           // Only this step may raise event 277.
           setValue(scrollInfo.getPosition());
        }
    }

    /**
     * Only the fields that the caller's mask requests are filled. The track position is read from
     * the same value as the position.
     */
    public void getScrollInfo(ScrollInfo scrollInfo)
    {
        if (scrollInfo.isRangeSet())
        {
           scrollInfo.setRange(getMinimum(), getModel().getMaximum());
        }
        if (scrollInfo.isPageSet())
        {
           scrollInfo.setPage(getModel().getExtent());
        }
        if (scrollInfo.isPositionSet())
        {
           scrollInfo.setPosition(getValue());
        }
        if (scrollInfo.isTrackPosSet())
        {
           scrollInfo.setTrackPos(getValue());
        }
    }

    public String getWebStyleName()
    {
        return webStyleName;
    }

    public void setWebStyleName(String name)
    {
        webStyleName = name;
    }
    
    public int getControlType()
    {
    	return DialogDefinition.DCTRL_SCROLLBAR;
    }
}
