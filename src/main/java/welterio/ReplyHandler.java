package welterio;

/*
 * A simple interface which must be implemented for command replies.
 *
 */

public interface ReplyHandler {

  /**
	 * An OnReply routine to handle the command reply.
	 */
  public void OnReply(RxCommand response);

}
