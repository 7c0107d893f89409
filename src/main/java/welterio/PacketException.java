package welterio;

/**
 * An exception thrown when a message packet is invalid.
 *
 *
 */
public class PacketException extends Exception {

  /**
	 * Create the exception.
	 */
  public PacketException() {
    super();
  }

  /**
	 * Create the exception.
	 */
  public PacketException(String msg) {
    // The message describes why the packet was invalid.
    super(msg);
  }

}
