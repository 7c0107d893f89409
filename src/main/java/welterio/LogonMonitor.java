package welterio;

/**
 * Simple callback interface which is called when the logon completes.
 */
public interface LogonMonitor {

  /**
	 * Logon succeeded.
	 */
  public void logonSucceeded();

  /**
	 * Logon failed because connection could not be made.
	 */
  public void logonConnectFailed( int errorCode, String errorMsg );

  /**
	 * Logon failed because the user entered incorrect
	 * credentials, lacked permissions etc.
	 */
  public void logonFailed( int errorCode );

}
