/*
 * Presents a Swing check box as a dialog control that answers numbered Windows-style messages. The
 * caption given to the constructor is kept in definitionText, and origText tracks the caption
 * currently shown. A SETTEXT message changes origText, and dialogHasBeenClosed puts the defined
 * caption back when the two differ. Messages 241 and 240 set and read the checked state; replies
 * go through dialogDefinition.sendResult under the caller's replyId. setEvent attaches at most one
 * click listener, which reports event 0.
 */
package welterio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class WCCheckBox extends JCheckBox implements WCControl
{
	private DialogDefinition dialogDefinition;
	private int id;
	private boolean eventSet=false;
	/**
	 * Caption as defined when the control was built, before stripWindowsMnemonic;
	 * dialogHasBeenClosed restores it.
	 */
	private String definitionText=null;
	/**
	 * Caption last set, kept unstripped, so message 0 returns it exactly as it was passed in.
	 */
	private String origText;
	private boolean tabStop;
	private String webStyleName;
	
	public WCCheckBox(DialogDefinition dd,int controlId,String caption,boolean aTabStop)
	{
        // The visible label is the caption run through stripWindowsMnemonic, while the raw caption
        // is what gets stored.
        super(DialogDefinition.stripWindowsMnemonic(caption));
        setMnemonic(DialogDefinition.findWindowsMnemonic(caption));
        definitionText=caption;
    	origText=caption;
       			
		id=controlId;
		dialogDefinition=dd;
		tabStop=aTabStop;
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
    
    public void sendMessage(int msg,String args[])
	{
	}

	public void sendMessage(int msg,long wparam,int lparam)
	{		
		switch(msg) {
			case 241:	// BM_SETCHECK
				// Any nonzero wparam checks the box; only 0 clears it.
				if(wparam!=0) {
					setSelected(true);
				} else {
					setSelected(false);
				}
				break;
		}
	}

	public void sendMessage(int msg,long wparam,String args)
	{
		switch(msg) {
			case 241:	// BM_SETCHECK
				// A non-numeric argument is swallowed and leaves the check state unchanged.
				try {
				int selected=Integer.parseInt(args);

					if(selected!=0) {
						setSelected(true);
					} else {
						setSelected(false);
					}
				} catch(Exception e) {
				}
				break;

			case 12:	// SETTEXT
		        setText(DialogDefinition.stripWindowsMnemonic(args));
		        setMnemonic(DialogDefinition.findWindowsMnemonic(args));
				origText=args;
				break;
		}
	}

	public void sendMessagePintResult(int msg,int wparam,int lparam,int replyId)
	{
	}

	public void sendMessageResult(int msg,String args[],int replyId)
	{
	}

	public void sendMessageResult(int msg,long wparam,int lparam,int replyId)
	{
	String			result;
		
		switch(msg) {
            case 0:  // getText
                result = origText;
                break;
            
            case 240:	// BM_GETCHECK
            	result="0";
	            if(isSelected()) {
	            	result="1";
	            }
	            break;

            default:
                // Unknown messages still reply, with an empty string, so every call to this method
                // sends an answer for its replyId.
                result=new String();
                break;
        }
        dialogDefinition.sendResult(replyId,result);
    }
    
	public void sendMessageResult(int msg,long wparam,String args,int replyId)
	{
	}

	public void setEvent(int eventId,int argCount)
	{
		// Only the first click registration takes effect, so one click listener is added and each
		// click sends one event; other event ids are ignored.
		if (eventId != 0 || eventSet) {
			return;
		}
		eventSet = true;
		switch(eventId) {
			case 0:	// click
				addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e)
					{
						dialogDefinition.sendControlEvent(id,0);
					}
				});
				break;

		}
	}
	
	public void sendMessageStructResult(int msg,long wparam,byte dataStruct[],String args,int replyId)
	{
	}

	public void sendMessageStructUpdate(int msg,long wparam,byte dataStruct[],String args,int resultSize,int replyId)
	{
	}

	public void modifyStyle(int remove,int add,int flags)
	{
	}

	public void setWebStyle(WebStyle controlStyle)
	{
        controlStyle.applyTo(this);
	}

	public void dialogHasBeenClosed()
	{
		// The label and mnemonic are rebuilt only when a SETTEXT has changed the caption, so
		// closing a dialog whose caption was never changed does nothing here.
		if(definitionText.equals(origText)==false) {
	        setText(DialogDefinition.stripWindowsMnemonic(definitionText));
	        setMnemonic(DialogDefinition.findWindowsMnemonic(definitionText));
	        origText = definitionText;
		}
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
		return(DialogDefinition.DCTRL_CHECKBOX);
	}
}
