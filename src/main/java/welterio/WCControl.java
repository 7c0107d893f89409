package welterio;

/**
 * Contract between a dialog and each control. The msg numbers are control-specific, and every
 * Result variant is expected to answer through replyId.
 */
public interface WCControl
{
    public boolean isSetFocusEvent(int eventId);

	/**
	 * argCount says how many arguments the control should send when it raises this event.
	 */
	public void setEvent(int eventId,int argCount);
	
	public void sendMessage(int msg,long wparam,int lparam);
	public void sendMessage(int msg,long wparam,String lparam);
	public void sendMessageResult(int msg,long wparam,int lparam,int replyId);
	public void sendMessageResult(int msg,long wparam,String lparam,int replyId);
	public void sendMessagePintResult(int msg,int wparam,int lparam,int replyId);
	
	public void sendMessage(int msg,String args[]);
	public void sendMessageResult(int msg,String args[],int replyId);
	public void sendMessageStructResult(int msg,long wparam,byte dataStruct[],String args,int replyId);
	public void sendMessageStructUpdate(int msg,long wparam,byte dataStruct[],String args,int resultSize,int replyId);

	public void modifyStyle(int remove,int add,int flags);
	public boolean isTabStop();

	// Get the control type number

	public int getControlType();

	// Get/Set the Web Style object associated with this control and
	// the name of that style.

	public void setWebStyle(WebStyle controlStyle);
	public void setWebStyleName(String name);
	public String getWebStyleName();

    // Called when the dialog box has been closed.

	public void dialogHasBeenClosed();
}
