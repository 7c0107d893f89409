/*
 * Implements a push-button dialog control that keeps two captions: the one from the dialog
 * definition and the current one, which a set-text message may replace. A caption is shown with
 * its mnemonic marker removed, and the marked character becomes the button's mnemonic. Once event
 * 0 is registered, clicks are reported to the DialogDefinition with the control id. Closing the
 * dialog puts the definition caption back.
 */
package welterio;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class WCButton extends JButton implements WCControl
{
    private DialogDefinition    dialogDefinition; 
    private int                 id;
    private String              origText;
    private boolean             tabStop;
    private String 				webStyleName;
    private boolean             eventSet = false;
    private String              definitionText = null;
    
    
	public WCButton(DialogDefinition dd, int controlId, String caption, boolean aTabStop)
	{
		super(DialogDefinition.stripWindowsMnemonic(caption));
		setMnemonic(DialogDefinition.findWindowsMnemonic(caption));
		origText = caption;
		definitionText = caption;
		id = controlId;
		dialogDefinition = dd;
		tabStop = aTabStop;
        Insets insets = getMargin();
        // When either side margin exceeds 1, both are set to 1, while top and bottom keep their
        // values.
        if (insets.left > 1 || insets.right > 1)
        {
            // Limit the left and right margins to 1
            insets.left = 1;
            insets.right = 1;
            setMargin(insets);
        }
	}

	public boolean isTabStop()
	{
		return tabStop;
	}

	public boolean isSetFocusEvent(int eventId)
	{
		return false;
	}

	public void setEvent(int eventId, int argCount)
	{
		// The flag is set before the switch, so only the first call counts, even when its eventId
		// is not 0. A second registration never adds a second listener.
		if (eventSet)
			return;
		eventSet = true;
        switch (eventId)
        {
            case 0: // Action
                this.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e) 
                    {
                        dialogDefinition.sendControlEvent(id, 0);
                    };
                });
                break;
        }
	}

	public void sendMessage(int msg, long wparam, int lparam)
	{	
	}
	
	public void sendMessage(int msg, long wparam, String value)
	{
		switch(msg)
		{
			case 0x0c: // WM_SETTEXT
                
				setText(DialogDefinition.stripWindowsMnemonic(value));
				setMnemonic(DialogDefinition.findWindowsMnemonic(value));
				// origText keeps the marker. definitionText is left unchanged so
				// dialogHasBeenClosed can restore it.
				origText = value;
				break;
		} // switch
	}

	public void sendMessageResult(int msg, long wparam, int lparam, int replyId)
	{
		String result;
		switch(msg)
		{
			// Message 0 returns the current caption with its marker. Any other message still
			// answers the reply id, with an empty string.
			case 0:
				result = origText;
				break;
			default:
				result = new String();
		}
		dialogDefinition.sendResult(replyId, result);
	}

	public void sendMessagePintResult(int msg, int wparam, int lparam, int replyId)
	{
	}

	public void sendMessage(int msg, String[] args)
	{
	}

	public void sendMessageResult(int msg, String[] args, int replyId)
	{
	}

	public void sendMessageResult(int msg, long wparam, String value, int replyId)
	{
	} 

	public void sendMessageStructResult(int msg, long wparam, byte[] dataStruct, String text, int replyId)
	{
	}

	public void sendMessageStructUpdate(int msg, long wparam, byte[] dataStruct, String text, int textSize, int replyId)
	{
	}

    // No styles apply
	public void modifyStyle(int remove, int add, int flags)
	{
	}
    
    /**
     * Changes nothing unless a set-text message replaced the caption since construction or the
     * last restore.
     */
    public void dialogHasBeenClosed()
    {
        // Restore the caption from the dialog definition
        if (!definitionText.equals(origText))
        {
            setText(DialogDefinition.stripWindowsMnemonic(definitionText));
            setMnemonic(DialogDefinition.findWindowsMnemonic(definitionText));
            origText = definitionText;
        }
    }
    
    public int getControlType()
    {
        return DialogDefinition.DCTRL_BUTTON;
    }
    
    public void setWebStyle(WebStyle controlStyle)
    {
        controlStyle.applyTo(this);
    }
    
    // Find out what the style name for this item is
    public String getWebStyleName()
    {
    	return(webStyleName);
    }
    
    public void setWebStyleName(String name)
    {
    	webStyleName = name;
    }
}
