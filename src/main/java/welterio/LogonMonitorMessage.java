/*
 * Maps integer result codes from logon and connection attempts to user-facing text through two
 * independent static switch lookups, one for logon failures and one for connection failures. Codes
 * outside each table, including zero and negatives, fall to a generic "Failure code N" text, and
 * the connection lookup can fold a caller-supplied detail string into its message.
 */
package welterio;

/**
 * Simple class to convert logon return codes into readable messages.
 *
 *
 */
public class LogonMonitorMessage {

  /**
	 * Convert the logon failure code into a human readable message.
	 */
  public static String getLogonFailedText(int errCode) {
    String msg;
    switch (errCode) {
      case 1:
        msg = "The version of the client you are running does not match the version on the server specified.";
        break;
      // Codes 2 and 3 yield the same wording, so the text alone does not tell them apart.
      case 2:
        msg = "Invalid user or password";
        break;
      case 3:
        msg = "Invalid user or password";
        break;
      case 4:
        msg = "Unable to create session/read parameters for this user on the server";
        break;
      case 5:
        msg = "The user does not have appropriate access rights";
        break;
      case 6:
        msg = "Unable to create user settings folders on the server";
        break;
      case 7:
        msg = "Connection to the specified server was refused";
        break;
      case 8:
        msg = "Time out on awaiting connection";
        break;
      case 9:
        msg = "The network is unreachable";
        break;
      case 10:
        msg = "Unable to connect to the server";
        break;

      case 11:
        msg = "Unable to start another session";
        break;
      case 12:
        msg = "The maximum number of sessions for this client are already running";
        break;
      case 13:
        msg = "Connection has been closed by the server as it is unable to allocate enough resources to create a new session.";
        break;
      case 14:
        msg = "Unable to find a valid license file on the Server";
        break;
      case 15:
        msg = "License file version does not match Server version";
        break;
      case 16:
        msg = "Your evaluation period has expired.\nPlease contact your supplier to obtain a full license.";
        break;
      default:
        // Unknown codes keep the number visible, e.g. 42 gives "Failure code 42".
        msg = new StringBuffer("Failure code ").append(String.valueOf(errCode)).toString();
        break;
    }
    return msg;
  }

  /**
	 * Convert the connection failure code into a human readable message.
	 */
  public static String getConnectFailedText(int errCode, String errHost) {
    String msg;
    switch (errCode) {
      case 1:
        msg = "Unknown/Invalid host name";
        break;
      case 2:
        msg = "Unable to connect to server";
        break;
      case 3:
        msg = "Input/output error on connection";
        break;
      case 4:
        // For code 4 a non-null errHost replaces the default wording entirely instead of being
        // appended to it.
        msg = (errHost != null) ? errHost : "Invalid or garbled data from server";
        break;
      case 5:
        msg = "Unable to send data to server";
        break;
      case 6:
        msg = "Java security restrictions prevent access to the wIntegrate server";
        // Code 6 appends the detail after a colon, e.g. errHost "x" gives "... wIntegrate server:
        // x"; null leaves the base text unchanged.
        if (errHost != null) msg += (": " + errHost);
        break;
      default:
        // Same fallback as the logon table, so code 0 gives "Failure code 0".
        msg = new StringBuffer("Failure code ").append(String.valueOf(errCode)).toString();
        break;
    }
    return msg;
  }

}
