/*
 * Abstract base for a client link to the server; subclasses supply the transport through the
 * abstract close, start, send and license methods. The base keeps the processor for incoming
 * commands and an escaper for binary payloads. It also keeps a synchronized table mapping numeric
 * ids to ReplyHandlers until each is removed by id.
 */
package welterio;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Provides base communications functionality
 */

public abstract class ClientConnection {
    private Hashtable replyHandlers = new Hashtable(17);
    private int nextReplyId = 0;
    protected ServerCommandProcessor commandProcessor = null;

    protected static final int SERVER_PROG_ID = 1;
    protected static final int METHOD2_ENCRYPT_VERSION = 2;
    protected static final int SSL_ENCRYPT_VERSION = 3;

    public void setCommandProcessor(ServerCommandProcessor cp) {
	commandProcessor = cp;
    }

    public ServerCommandProcessor getCommandProcessor() {
	return commandProcessor;
    }

    public abstract void Close();

    public abstract void start();

    public abstract void sendCommand(String command, String text)
	    throws IOException;

    public abstract void sendCommand(String command, StringBuffer text)
	    throws IOException;

    public abstract void sendCommand(String command, int value)
	    throws IOException;

    public abstract void sendCommand(String command, String name,
	    byte[] data, String style) throws IOException;

    public abstract byte[] getLicenseID(int ver, int id);

    protected char[] encodeData(byte[] data) {
	// Output starts at one char per byte and grows by one for each byte that becomes a two-char
	// escape; e.g. bytes 'a', 0, -1 give length 4: 'a', '@', 'z', char 255.
	int encodedLen = data.length;

	// count nulls, escapes, colons and @'s
	for (int j = 0; j < data.length; j++) {
	    switch (data[j]) {
	    case 0:
	    case 27:
	    case ':':
	    case '@':
		encodedLen++;
		break;
	    default:
		break;
	    }
	}

	// Create and initialize output buffer with encoded bytes
	int offset = 0;
	char[] encodedData = new char[encodedLen];

	for (int j = 0; j < data.length; j++) {
	    switch (data[j]) {
	    case 0:
		encodedData[offset++] = '@';
		encodedData[offset++] = 'z';
		break;
	    case 27:
		encodedData[offset++] = '@';
		encodedData[offset++] = 'e';
		break;
	    case ':':
		encodedData[offset++] = '@';
		encodedData[offset++] = 'c';
		break;
	    case '@':
		encodedData[offset++] = '@';
		encodedData[offset++] = 'a';
		break;
	    default:
		// Other bytes keep their unsigned value 0 to 255, so -1 becomes char 255.
		encodedData[offset++] = (char) (data[j] < 0 ? 256 + data[j]
			: data[j]);
		break;
	    }

	}
	return encodedData;
    }

    /*
     * Register a reply handler and return the id it was stored under
     */

    public synchronized int setReplyHandler(ReplyHandler handler) {
	// Ids restart from 1 whenever no handlers are pending, so an id can be reused later: register
	// two (1, 2), remove both, and the next one gets 1 again.
	if (replyHandlers.isEmpty()) {
	    nextReplyId = 0;
	}

	int replyId = ++nextReplyId;
	replyHandlers.put(new Integer(replyId), handler);
	return replyId;
    }

    /*
     * Remove and return the reply handler registered under the given id
     */

    public synchronized ReplyHandler removeReplyHandler(int replyId) {
	// Returns null when nothing is stored under the id, including when it was already removed.
	return (ReplyHandler) replyHandlers.remove(new Integer(replyId));
    }
}
