/*
 * Wraps a calculator component as a dialog control. The constructor records the owning
 * DialogDefinition, the control id and the tab-stop flag, and setEvent records which events the
 * dialog wants reported. The overridden action and keyReleased let the superclass run first, and
 * then forward an event through dialogDefinition.sendControlEvent only when the matching flag was
 * already set. Properties are looked up by name through getPropertyId, whose ids drive getProperty
 * and setProperty, while every sendMessage variant has an empty body.
 */
package welterio;

import java.awt.event.KeyEvent;

import pv.jfcx.JPVCalculator;

public class WCCalculator extends JPVCalculator implements WCControl,Dispatch
{
	protected DialogDefinition dialogDefinition;
	protected int id;
	
	/**
	 * Set only by setEvent for id 1; until then action never reports equals presses.
	 */
	protected boolean equalsPressedEvent=false;
	protected boolean keyUpEvent=false;
	/**
	 * Number of arguments the key-up event expects: 0 sends an empty string, 1 the key code, and 2
	 * or more the modifiers followed by the key code.
	 */
	protected int keyUpArgCount;
	private boolean tabStop;
	private String webStyleName;
	/**
	 * Ids returned by getPropertyId and handled by getProperty and setProperty; getPropertyId
	 * returns -1 for an unknown name, which both switches ignore.
	 */
	static final int	PROPID_DECIMAL_PLACES	= 1;
	static final int	PROPID_VALUE	    	= 2;

	public WCCalculator(DialogDefinition dd,int ctrlId,boolean aTabStop) {
		super();
		dialogDefinition=dd;
		id=ctrlId;
		tabStop=aTabStop;

		// Use the plain calculator appearance
		setAppearance(0);
	}
	
	// ------------------------------------------------------------
	// WCControl:  REQUIRED METHODS
	// ------------------------------------------------------------

	public boolean isTabStop() {
		return(tabStop);
	}
	
    public boolean isSetFocusEvent(int eventId)
    {
        return false;
    }
    	
	public void dialogHasBeenClosed()
	{
		super.action(18);
	}
	
	public void modifyStyle(int remove,int add,int flags)
	{
	}

	public void sendMessage(int msg, String args[])
	{
	}

	public void sendMessage(int msg,long wparam,String lparam)
	{
	}

	public void sendMessage(int msg,long wparam,int lparam)
	{
	}

	public void sendMessagePintResult(int msg,int wparam,int lparam,int replyId)
	{
	}

	public void sendMessageResult(int msg,String args[],int replyId)
	{
	}

	public void sendMessageResult(int msg,long wparam,String lparam,int replyId)
	{
	}

	public void sendMessageResult(int msg,long wparam,int lparam,int replyId)
	{
	}

	public void sendMessageStructResult(int msg,long wparam,byte dataStruct[],String args,int replyId)
	{
	}

	public void sendMessageStructUpdate(int msg,long wparam,byte dataStruct[],String args,int resultSize,int replyId)
	{
	}

	public void setWebStyle(WebStyle controlStyle)
	{
        controlStyle.applyTo(this);
	}

	// ------------------------------------------------------------
    // WCControl : Special Override Methods...
    // ------------------------------------------------------------

    public void setEvent(int eventId,int argCount)
    {
	// Only ids -604 and 1 are recorded, and the flags are never cleared, so a repeated key-up
	// registration just overwrites keyUpArgCount.
	switch(eventId)
	{
	    case -604:	// key up
		keyUpEvent=true;
		keyUpArgCount=argCount;
		break;

	    case 1:	// equals pressed
		equalsPressedEvent=true;
		break;
	};
    }

    // -----------------------------------------------------------
    // WCControl : Overriden listeners...
    // -----------------------------------------------------------
    
    public void action(int actionId)
    {
        // The id is tested before super.action runs, but the event is sent only afterwards, so the
        // dialog's handler runs after the superclass has processed the action.
        boolean sendEqualsPressed= actionId==27;
        
        super.action(actionId);

        if(sendEqualsPressed && equalsPressedEvent) {
        	dialogDefinition.sendControlEvent(id,1);
        }
    }
    
    public void keyReleased(KeyEvent e)
    {
		int keyCode=e.getKeyCode();
		int mods=e.getModifiers();
		
	    super.keyReleased(e);

		if(keyUpEvent) {
		// For example, Ctrl+Shift+Enter with keyUpArgCount 2 gives wintMods 3 and args "3:13";
		// with count 1 it gives "13"; with count 0 it gives an empty string.
		String args="";
		
			if(keyUpArgCount>0) {
				if(keyCode==KeyEvent.VK_ENTER) {
					// Windows virtual key code for Enter
					keyCode=13;
				}
				args=String.valueOf(keyCode);
			}
			if(keyUpArgCount>1) {
			// Shift, Ctrl and Alt map to bits 1, 2 and 4, so the flags for several held keys add
			// up.
			int wintMods=0;
				if((mods&KeyEvent.SHIFT_MASK) != 0) {
					wintMods|=1;
				}
				if((mods&KeyEvent.CTRL_MASK) != 0) {
					wintMods|=2;
				}
				if((mods&KeyEvent.ALT_MASK) != 0) {
					wintMods|=4;
				}
				args=String.valueOf(wintMods)+":"+args;
			}
			dialogDefinition.sendControlEvent(id,-604,args);
		}
    }

	// ------------------------------------------------------------
    // WCControl : "Dispatch" Required Methods
    // ------------------------------------------------------------

	public String getDefaultProperty()
	{
		// The default property, named "Value" by getDefaultPropertyName, reads and writes the same
		// text as PROPID_VALUE.
		return(getText());
	}

	public String getDefaultPropertyName()
	{
		return("Value");
	}
	
	public String getMethodInfo(String name)
	{
		return(null);
	}

	public String getProperty(int propertyId)
	{
	String						value=null;
		switch(propertyId)
		{
        case PROPID_DECIMAL_PLACES:
			// Decimal places come from the inherited m_field; an unknown id falls through and
			// returns null.
			return(String.valueOf(m_field.getMaxDecimals()));

		case PROPID_VALUE:
			value=getText();
			break;
		}
		return(value);
	}

	public void setDefaultProperty(String defaultProperty)
	{
		setText(defaultProperty);
	}
	
	public void setProperty(int propertyId,String propertyValue)
	{
		switch(propertyId)
		{
        case PROPID_DECIMAL_PLACES:
        	// A non-numeric value throws before setMaxDecimals is called, so the empty catch
        	// leaves the previous decimal setting in place.
        	try {
	        	m_field.setMaxDecimals(Integer.parseInt(propertyValue));
			} catch(Exception e) {
			}
			break;

		case PROPID_VALUE:
			setText(propertyValue);
			break;

		}
	}
	
	public int getPropertyId(String propertyName)
	{
	int					propId=-1;
	
		// The match ignores case, so "value" and "VALUE" both map to PROPID_VALUE.
		if(propertyName.compareToIgnoreCase("DecimalPlaces")==0) {
			propId=PROPID_DECIMAL_PLACES;
		} else if(propertyName.compareToIgnoreCase("Value")==0) {
			propId=PROPID_VALUE;
		}
		return(propId);
	}

	public String getArgTypes(int methodId)
	{
		return("");
	}

	public int invoke(int methodId,String args[])
	{
		return(6183);	// no methods are supported
	}

	public String getWebStyleName()
	{
		return(webStyleName);
	}
	
	public void setWebStyleName(String name)
	{
		webStyleName=name;
	}
	
	public int getControlType()
	{
		return(DialogDefinition.DCTRL_ACTIVEX);
	}
}
