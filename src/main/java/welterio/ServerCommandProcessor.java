package welterio;

/**
 * Receives parsed server traffic and connection events. The error constants below have distinct
 * values, 1 to 6; keep new ones distinct.
 */
public interface ServerCommandProcessor
{
	// codes
	public static final int	UNKNOWN_HOST = 1;
	public static final int	CONNECT_FAILED = 2;
	public static final int	IOERROR = 3;
	public static final int	BAD_PACKET = 4;
	public static final int	SEND_FAILED = 5;
	public static final int	CONNECT_SECURITY = 6;

	public void	processCommand(RxCommand rxCommand);

	public void	processConnect();

	/**
	* process Error is received before disconnection and this method only
	* dispatched if socket is open to the server
	*/
	public void	processError(int errorCode, String errorText);

	// Image fetching
	/**
	* fetch the image associated with the ImageDescription block. This call is
	* dispatched asynchronously and should not block the caller. It will be
	* called on the parser thread so dispatch the call to another thread.
	*/
	public void	startImageFetch(ServerImageSource imageSource);

	/**
	* the dialog handler may really be interested in this object but it
	* might do its own thing e.g. do the work asynchronously, do it in
	* the case of a command file, disconnect after a LogoutCommand etc.
	* it may return null in which case the DialogDescription is not changed
	*/
	public DialogHandler getDialogHandler();
}
