package norratix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import welterio.ClientConnection;
import welterio.Log;
import welterio.PacketException;
import welterio.RxCommand;
import welterio.ServerCommandProcessor;
import welterio.TcEncode;

/**
 * This, of course, is the communications line from the applet to the wintServerlet
 * on the server system. This implements a total tunnel, into which everything goes. From this point
 * of view, it does not matter in the least what is in this stream.
 *
 */

public class TunnelConnection extends ClientConnection implements Runnable{
	Thread thread;
	URL servletURL;			// This is the URL of the servlet on the server
	URLConnection connection = null;
	boolean quit = false;		// connection was closed
	/**
	 * The two 0xFF bytes end a batch in both directions: they close the commands sent and end the
	 * reply loop.
	 */
	final byte [] EndOfCommands = {(byte)0xFF, (byte)0xFF};		// This means end of commands has been reached, return remaining commands
	
	/**
	 * Each command is put into a queue item while it is waiting to be processed
	 */
	protected class CommandQueueItem{
		byte[] commandToSend;
		CommandQueueItem nextItem = null;
		
		public CommandQueueItem(byte[] command){
			commandToSend = command;
		}
		public void setNextItem(CommandQueueItem next){
			nextItem = next;
		}
		public CommandQueueItem getNextItem(){
			return nextItem;
		}
		byte[] getCommandToSend(){
			return commandToSend;
		}
	}
	CommandQueueItem firstQueueItem = null;
	CommandQueueItem lastQueueItem = null;
	private final Object queueLock = new Object();	// guards the command queue
	
	/**
	 * Create a new TunnelConnection. The page from which the applet was
	 * loaded is used to build the URL of the servlet.
	 *
	 * @param currentPage The current page from which we got our applet.
	 */
	public TunnelConnection(URL currentPage) throws MalformedURLException{
		String protocol = currentPage.getProtocol();
		String host = currentPage.getHost();
		int port = currentPage.getPort();
		
		// Assume the default.
		String urlSuffix = "/servlet/wintservlet.wIntServlet";
		
		// A port of -1, meaning the page gave none, keeps the protocol's default port in the
		// servlet URL.
		servletURL = new URL(protocol, host, port, urlSuffix);
	}
	
	/**
	 * Close the connection
	 */
	public void Close(){
		// The run loop checks this flag only between round trips, so a request already under way
		// still finishes.
		quit = true;
	}
	
	/**
	 * Send a command to the server. The argument is an integer.
	 *
	 */
	public void sendCommand(String commandId, int value) throws IOException{
		Log.println("Sending command "+commandId);
		byte [] send = TcEncode.Compress(commandId+":"+value);
		addToCommandQueue(send);
	}

	/**
	 * Send a command to the server. The argument is StringBuffer.
	 *
	 */
	public void sendCommand(String commandId, StringBuffer commandData) throws IOException{
		Log.println("Sending command "+commandId);
		byte [] send = TcEncode.Compress(commandId+":"+commandData);
		addToCommandQueue(send);
	}

	/**
	 * Send a command to the server. The argument is a string, separated from the command id by a :
	 *
	 */
	public void sendCommand(String commandId, String commandData) throws IOException{
		Log.println("Sending command "+commandId);
		byte [] send = TcEncode.Compress(commandId+":"+commandData);
		addToCommandQueue(send);
	}

	/**
	 * Send a command to the server. The argument is a byte array that is encoded. Also, a couple
	 * of optional strings. Each argument given is prefixed by a :
	 *
	 */
	public void sendCommand(String commandId, String preArg, byte[] dataArg, String postArg) throws IOException{
		// The buffer size is an estimate only; the encoded data may differ in length from dataArg.
		int sendLength = 3;		// the XX: and a :
		if (preArg != null)
			sendLength += preArg.length()+1;
		if (dataArg != null)
			sendLength += dataArg.length+1;
		if (postArg != null)
			sendLength += postArg.length()+1;
	
		StringBuffer sb = new StringBuffer(sendLength);
		Log.println("Sending command "+commandId);
		sb.append(commandId);
		if (preArg != null){
			sb.append(':');
			sb.append(preArg);
		} 
		if (dataArg != null){
			sb.append(':');
			sb.append(encodeData(dataArg));
		}
		if (postArg != null){
			sb.append(':');
			sb.append(postArg);
		}
		addToCommandQueue(TcEncode.Compress(sb.toString()));
	}
	
	/**
	 * return the licenseID to the calling function. If not used, then returns a null
	 */
    public byte[] getLicenseID(int rnd1, int rnd2){
      return null;
    }
	
	/**
	 * Start the thread associated with this connection.
	 */
	public void start(){
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Send the queued commands to the servlet and process the replies
	 * until the connection is closed.
	 */
	public void run(){
		byte[] commandToSend;
		
		try{
			// Negotiation happens before the processor is told that the connection is up. If it
			// fails, control goes straight to the error handlers and processConnect is not called.
			negotiateEncryptionVersion();
			
			if (commandProcessor != null)	// tell processor that we have connected	
				commandProcessor.processConnect();	
			while (! quit){
				// Send the command to the server
				commandToSend = getCommandFromQueue();
				if (commandToSend == null){
					// With nothing to send, the loop waits half a second and then sends "XX:"
					// anyway, so each round trip is also a poll for server output.
					Thread.sleep(500);		// Sleep a half second to be nice. 
					commandToSend = getCommandFromQueue();
					if (commandToSend == null)
						commandToSend = TcEncode.Compress("XX:");		// Just send something back. Could be aready be another one ahead of us.
				}
				if (commandToSend != null){
					// Each batch uses a new URLConnection: every command queued so far, then the
					// end marker, then one reply stream.
					openConnection();
					while (commandToSend != null){
						write(commandToSend); 
						commandToSend = getCommandFromQueue();
					}
					write(EndOfCommands); // Tell remote end end all commands have been sent (reached end of queue)
					ObjectInputStream in = openReplyStream();
					try {
						byte [] packetReceived = (byte []) in.readObject();
						RxCommand cmnd;

						// A reply shorter than two bytes also ends the batch, as the end marker
						// does.
						while ((packetReceived.length >= 2) && ((packetReceived[0] != EndOfCommands[0]) || (packetReceived[1] != EndOfCommands[1]))){
							cmnd = new RxCommand(TcEncode.DataLength(packetReceived));
							TcEncode.Expand(cmnd.getBuffer(), packetReceived);
							if (commandProcessor != null)
	    						commandProcessor.processCommand(cmnd);
							packetReceived = (byte []) in.readObject();
						}
					}
					catch (ClassNotFoundException e){
						// A reply object whose class cannot be found is reported as a packet
						// error, error code 4. Any other failure is reported as error code 3.
						// Either way the thread ends.
						throw new PacketException("Invalid packet received from server");
					}
				}
			}			
		}
	    catch(PacketException e){
    		Log.println("Packet exception Error during communications");
    		Log.println(e.toString());
    		if (commandProcessor != null)
				commandProcessor.processError(ServerCommandProcessor.BAD_PACKET, e.getMessage());
    	}
    	catch(Exception e){
    		Log.println("Error during communications");
    		Log.println(e.toString());
    		if (commandProcessor != null)
				commandProcessor.processError(ServerCommandProcessor.IOERROR, e.getMessage());
    	}
	}
	
	/**
	 * Negotiate the encryption version with the servlet
	 */
	protected void negotiateEncryptionVersion() throws IOException, PacketException{
		// This asks for program 1, version 1. The reply must be "ER" with program 1 and version 2;
		// version 3 and every other version are rejected.
		String s = "EV:1:1:";		// We are doing the noncrypto interface for now
		openConnection();
		write(s);
		ObjectInputStream in = openReplyStream();
		try{
			s = (String) in.readObject();
		}
		catch(ClassNotFoundException e){
			throw new PacketException("Did not receive string reply to negotiateEncryption version");
		}
		StringTokenizer tok = new StringTokenizer(s, ":");
		// A reply with fewer than three fields throws NoSuchElementException, which run reports as
		// error code 3.
		String command = tok.nextToken();		// Should be ER
		if (!command.equals("ER"))
			throw new PacketException("Invalid startup response");
		try{
			int progId = Integer.valueOf(tok.nextToken()); // Should be a 1 (for server)
			int versionId = Integer.valueOf(tok.nextToken()); // Should be a 2 Means server is doing an unencrypted connection like we wanted.
			
			if (progId != SERVER_PROG_ID)
				throw new PacketException("Invalid server version");
			
			switch (versionId){
				case METHOD2_ENCRYPT_VERSION:		// This is what we wanted
					Log.println("Encryption negotiated correctly");
					break;
				case SSL_ENCRYPT_VERSION:
					throw new PacketException("SSL not implemented yet");
				default:	// Other is error because we negotiated a no-encrypt
					throw new PacketException("Invalid encryption version");
			}
		}
		catch(NumberFormatException e){
			throw new PacketException("Invalid number in startup response");			
		}
	}
	
	/**
	 * Open the reply stream from the servlet. Replies consist only of strings
	 * and byte arrays, so no other classes are resolved.
	 */
	private ObjectInputStream openReplyStream() throws IOException{
		// Only byte arrays are resolved; strings are written without class lookup. Any other class
		// or proxy in a reply is refused before it is built.
		return new ObjectInputStream(connection.getInputStream()){
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
				if (!"[B".equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Unexpected class in server reply");
				return super.resolveClass(desc);
			}
			protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException{
				throw new InvalidClassException("Unexpected proxy class in server reply");
			}
		};
	}
	
	/**
	 * Open and initialize a new URLConnection to the server
	 */
	protected void openConnection() throws IOException{
		connection = servletURL.openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true); 
		connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
	}
	 
	/**
	 * Output the string to the servlet
	 */
	protected void write(String s) throws IOException{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(512);
		ObjectOutputStream out = new ObjectOutputStream(byteStream);
		out.writeObject(s);
		out.flush(); 
		byteStream.writeTo(connection.getOutputStream());
	}
	
	/**
	 * Output the byte array to the servlet
	 */
	protected void write(byte[] byteArray) throws IOException{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(512);
		ObjectOutputStream out = new ObjectOutputStream(byteStream);

		out.writeObject(byteArray);
		out.flush(); 

		byteStream.writeTo(connection.getOutputStream());
	}
	
	/**
	 * Add a command to the queue.
	 */
	protected void addToCommandQueue(byte[] command){
		// The queue is a singly linked FIFO. Callers on any thread may add while the run thread
		// takes, and all of it is guarded by queueLock.
		CommandQueueItem item = new CommandQueueItem(command);
		synchronized(queueLock){
			if (firstQueueItem == null){
				lastQueueItem = item;
				firstQueueItem = item;
			}
			else {
				lastQueueItem.setNextItem(item);
				lastQueueItem = item;
			}
		}
	}
	
	/**
	 * Get a command from the queue. This can return nothing in which case a null is returned. This is not
	 * an error. It is just that no commands are ready to be processed.
	 */
	protected byte[] getCommandFromQueue(){
		byte[] command = null;

		synchronized(queueLock){
			if (firstQueueItem != null){
				CommandQueueItem item = firstQueueItem;
				command = firstQueueItem.getCommandToSend();
				firstQueueItem = firstQueueItem.getNextItem();
				if (firstQueueItem == null)
					lastQueueItem = null;		// if we used the last item on the queue adjust to reflect this
				// The item taken off is unlinked from the rest of the queue.
				item.setNextItem(null);
			}
		}
		return command;
	}
}
