package welterio;

/**
 * An exception thrown when an error occurs handling a reply from the server.
 *
 *
 */
public class RxCommandException extends Exception {

  /**
   * RxCommand throws this for unknown type tags and out-of-range lengths.
   */
  public RxCommandException() {
    super();
  }

  public RxCommandException(String msg) {
    super(msg);
  }

}
