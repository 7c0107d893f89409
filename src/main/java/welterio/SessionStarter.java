/*
 * Runs the logon handshake over a ClientConnection. The constructor makes this object the
 * connection's command processor, startup stores the credentials and starts the connection,
 * processConnect sends the colon-delimited login record once the connection reports it is up, and
 * processCommand handles the server's answer. On success the connection is handed to the
 * CommandHandler, so later commands no longer come here. Send, logon and connection failures go to
 * the LogonMonitor when one was given. startup must run before processConnect, because the login
 * record is built from the stored user name and password.
 */
package welterio;

import java.io.IOException;

public class SessionStarter implements ServerCommandProcessor
{
  private ClientConnection    clientConnection = null;
  private CommandHandler      commandHandler   = null;
  private String              userName         = null;
  private String              password;
  private LogonMonitor        logonMonitor     = null;

  static final String CLIENT_VERSION = "8";

  public SessionStarter( ClientConnection cc, CommandHandler ch, LogonMonitor lm )
  {
    clientConnection = cc;
    commandHandler   = ch;
    logonMonitor     = lm;
    // From here on, connection callbacks (processConnect, processCommand, processError) reach this
    // object until logon succeeds.
    cc.setCommandProcessor( this );
  }

  public void startup( String userName, String password )
  {
    // With no user the connection is never started, so no login record is sent and the monitor is
    // not called.
    if ( userName == null )
    {
      Log.println( "Can't  start up - no user specified" );
      return;
    }

    this.userName = userName;

    // A null password is stored as empty so that passEncryptV2 never calls length() on null.
    if ( password == null )
      this.password = "";
    else
      this.password   = password;

    Log.println( new StringBuffer( "Starting up user " ).append( userName ).toString() );
    clientConnection.start();
    Log.println( "Exiting startup routine" );
  }

  public void processCommand( RxCommand command )
  {
    int commandId  = command.getCommandId();

    Log.print( "Command received = " );
    Log.println( commandId );

    // 190: logon succeeded
    if ( commandId == CommandId.LOGIN_SUCCESS )
    {
      Log.println( "Logon successful" );

      // The processor is switched before the follow-up send, so any reply to it reaches the
      // CommandHandler rather than this class.
      clientConnection.setCommandProcessor( commandHandler );

      try
      {
        clientConnection.sendCommand( "", "" );
        if ( logonMonitor != null )
          logonMonitor.logonSucceeded();
      }
      catch( IOException e )
      {
        if ( logonMonitor != null )
          logonMonitor.logonConnectFailed( SEND_FAILED, null );

        Log.println( "Failed to send start up command to server" );
        return;
      }
    }
    // 189: logon failed
    else if ( commandId == CommandId.LOGIN_ERROR )
    {
      int errorCode;
      try
      {
        // If the error code cannot be read from the command, -1 is reported instead.
        errorCode = command.getInt();
      }
      catch( RxCommandException e )
      {
        errorCode = -1;
      }

      Log.print( "Login failed, error code = " );
      Log.println( errorCode );
      if ( logonMonitor != null )
        logonMonitor.logonFailed( errorCode );
    }
    else
    {
      Log.println( "Unexpected command" );
    }
  }

  public void processConnect()
  {
      Log.println( "Connection established and encryption version negotiated" );
    // Send login information to the server, including version, username, password, workspace
    // and REAL path name

    StringBuffer loginCmnd = new StringBuffer(256);
    // The fields are joined with ':'. The password and home path pass through
    // StringEncoder.encode, which turns ':' into "@c" so they cannot split a field; the user name
    // is appended as it is.
    loginCmnd.append( CLIENT_VERSION );
    loginCmnd.append( ':' );
    loginCmnd.append( userName ); // user
    loginCmnd.append( ':' );
    loginCmnd.append( StringEncoder.encode( passEncryptV2( password ) ));
    loginCmnd.append( ':' );
    loginCmnd.append( "default" ); // workspace
    loginCmnd.append( ':' );

    String userDir;
    try {
      userDir = System.getProperty( "user.home" );
    } catch ( Exception e ) {
      userDir = null;
    }

    // This fallback covers both a missing property and a lookup that throws, for example a
    // SecurityException.
    if ( userDir == null )
      userDir = "c:\\userdir";

    loginCmnd.append( StringEncoder.encode( userDir ));

    byte[] devId = clientConnection.getLicenseID( 0, 0 );
      try
      {
          // The device ID bytes go in the same send as the login record.
          clientConnection.sendCommand( "", loginCmnd.toString(), devId, "JavaApplet" );
      }
      catch( IOException e)
      {
          if (logonMonitor != null)
             logonMonitor.logonConnectFailed( SEND_FAILED, null );

          Log.println( "Send login information failed" );
      }
  }

  public void processError( int errorCode, String msg )
  {
    Log.print( "Error in connection ");
    Log.print( errorCode );
    Log.println( new StringBuffer( ": " ).append( msg ).toString() );
    if ( logonMonitor != null )
      logonMonitor.logonConnectFailed( errorCode, msg );
  }

  /**
   * Image fetches are not handled before logon, so this call is only logged.
   */
  public void startImageFetch( ServerImageSource src )
  {
    Log.println( "Error: Image fetch started during login" );
  }

  /**
  * Encrypt a password for transmission to the server.
  * @param passwd plain text password
  * @return encrypted password
  */
  private String passEncryptV2( String passwd )
  {
    int i;
    char c;

    char[] chipher = { '!', '0', '?', '#', '4', '(', 'A', '+' };
    char[] seed    = { 'n', 'o', 'r', 'r', 'a', 'T', 'i', 'x', 'W', 'q' };

    // Each 8-bit character yields about 6/3 of... capacity is 4/3 of the input length because
    // every 6 bits of input become one output character, so 3 input characters give 4.
    StringBuffer result = new StringBuffer( passwd.length()*4/3+1 );

    if ( passwd.length() == 0 )
      return result.toString();

    int p = 0;        // seed index
    int e = 0;        // encoded seed index
    int b = 0;        // character bit holder
    int n = 0;        // number of bits in b

    for ( i=0; i<passwd.length(); i++ )
    {
      // The seed table is XORed over the password cyclically; p wraps to 0 after its last entry.
      c = (char)(passwd.charAt( i ) ^ seed[ p++ ]);

	  if ( p == seed.length ) p = 0;
	  // b collects the XORed bits and n counts how many are not yet emitted. Trace for 3
	  // characters: n goes 8→2, then 10→4, then 12→6, with one character emitted per step, and the
	  // loop stops at 6 because it requires more than 6.
	  b = (b << 8) + c;
	  n += 8;

	  // emit the collected bits in groups of 6, each offset by the cipher table
	  while( n > 6 )
	  {
		n -= 6;

		// Each 6-bit value (0 to 63) is added to the next cipher-table character, cycling through
		// the table with e.
		char outchar = (char)( ((b >> n) & 0x3f) + chipher[ e ] );
		e++;
		if ( e == chipher.length ) e = 0;
		result.append( outchar );
      }
    }

    // Leftover bits produce one last character from the low 6 bits of b; for 3 input characters
    // these are exactly the 6 bits left over, giving 4 output characters.
    if ( n != 0 )
    {
      result.append( (char)(((int)b & 0x3f) + chipher[ e ]) );
    }

    return result.toString();
	}

  /**
  * No DialogHandler is kept by this SessionStarter.
  * @return always null
  */
  public DialogHandler getDialogHandler()
  {
    return null;
  }
}
