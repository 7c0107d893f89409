/*
 * Opens a TCP connection to a server on its own thread, agrees with the server whether to stay
 * plain or switch to TLS, then reads framed packets in a loop and hands each expanded command to
 * the command processor. run() is the thread body started by start(). It sets up the streams and
 * calls negotiateEncryptionVersion(), which may swap socket, is and os for TLS ones. It then loops
 * until Close() clears connected or a read fails. Connect, I/O and framing failures are each
 * reported through processError with their own code. The sendCommand overloads write through the
 * same os, so they need run() to have set it up.
 */
package welterio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class DirectConnection extends ClientConnection implements Runnable {
    private Socket  socket     = null;
    private String  serverName = null;
    private int     portNumber;
    private InputStream  is;
    private OutputStream os;
    private Thread  thread;
    /**
     * The read loop runs while this is true; Close() clears it so the loop ends instead of reading
     * again.
     */
    private boolean connected = false;

    /**
     * Number of bytes read first to learn the full header size, and also the smallest header size
     * accepted.
     */
    static final int  SMALLEST_HEADER = 3;
    /**
     * Size of the reused receive buffer and the largest header allowed; packets that do not fit
     * get a buffer of their own.
     */
    static final int  BUFFER_SIZE     = 2048;

    public
    DirectConnection(String server, int port) {
        serverName = server;
        portNumber = port;
    }

/**
 * Close the currently opened socket
 */
    public synchronized
    void Close() {
        // Connected is cleared before the socket is closed, so the read blocked in run() fails and
        // the SocketException handler sees a closed socket and reports nothing.
        connected = false;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            }
            catch (Exception E) {
            }
        }
    }

    public
    void start() {
        // Each call starts a new thread on the same fields, so call this once per connection.
        thread = new Thread(this);
        thread.start();
    }

/**
 * Connects to the server and runs the read loop
 */

    public
    void run() {
        Log.println("Starting ClientConnection");
        try {
            // The blocking connect happens on the reader thread, so the caller of start() does not
            // wait for it.
            socket = new Socket(serverName, portNumber);
        }
        catch (UnknownHostException e) {
            Log.println("Can't connect to host " + serverName);
            if (commandProcessor != null)
                commandProcessor.processError(ServerCommandProcessor.UNKNOWN_HOST, serverName);
            return;
        }
        catch (IOException e) {
            Log.println("Exception during connect to host " + e.toString());
            if (commandProcessor != null)
                commandProcessor.processError(ServerCommandProcessor.CONNECT_FAILED, e.toString());
            return;
        }
        catch (SecurityException e) {
            Log.println("Security exception during connect to host " + e.toString());
            if (commandProcessor != null)
                commandProcessor.processError(ServerCommandProcessor.CONNECT_SECURITY, serverName);
            return;
        }
        Log.println("Connection established");
        try {
            is = socket.getInputStream();
            os = socket.getOutputStream();

            // Negotiation must finish before any packet is read, because it may replace the socket
            // and both streams.
            negotiateEncryptionVersion();

            if (commandProcessor != null) {
                commandProcessor.processConnect();
            }
            connected = true;

            byte buffer[] = new byte[BUFFER_SIZE];
            // readTo aliases the shared buffer unless a packet needs more room.
            byte readTo[] = buffer;

            while (connected) {
                readBytes(buffer, SMALLEST_HEADER);
                // HeaderSize works out the full header length from the first three bytes.
                int headerSize = TcEncode.HeaderSize(buffer);
                // This bound keeps the header reads inside buffer: at most 2048 bytes.
                if (headerSize < SMALLEST_HEADER || headerSize > BUFFER_SIZE) {
                    throw new PacketException("Invalid packet header size");
                }
                if (headerSize > SMALLEST_HEADER) {
                    // The rest of the header is stored after the three bytes already read.
                    readBytes(buffer, SMALLEST_HEADER, headerSize - SMALLEST_HEADER);
                }
                // bytesToReceive is the number of bytes still to read after the header, and
                // dataLength sizes the command that the frame expands into.
                int bytesToReceive = TcEncode.ExpandLength(buffer) - 1;
                int dataLength = TcEncode.DataLength(buffer);
                if (bytesToReceive < 0 || dataLength < 0
                        || bytesToReceive > Integer.MAX_VALUE - headerSize) {
                    throw new PacketException("Invalid packet length");
                }
                RxCommand cmnd = new RxCommand(dataLength);
                // Use a larger buffer if the packet doesn't fit in the default one
                if (bytesToReceive > BUFFER_SIZE - headerSize) {
                    // Example: with a 5-byte header and 3000 bytes to receive, 3000 > 2043, so
                    // readTo becomes a 3005-byte array for this packet only.
                    readTo = new byte[bytesToReceive + headerSize];
                    // We need to copy the header
                    for (int j=0; j<headerSize; j++) {
                        readTo[j] = buffer[j];
                    }
                }
                else {
                    // Packets that fit go back to the shared buffer.
                    readTo = buffer;
                }
                readBytes(readTo, headerSize, bytesToReceive);

                // The whole frame, header included, is decoded into the command's own buffer.
                TcEncode.Expand(cmnd.getBuffer(), readTo);

                if (commandProcessor != null) {
                    // processCommand runs on this reader thread, so the next packet is not read
                    // until it returns.
                    commandProcessor.processCommand(cmnd);
                }
            }
        }
        catch (SocketException e) {
            // Expected when Close() shuts the socket, so only report if it is still open
            if (!socket.isClosed()) {
                if (commandProcessor != null) {
                    commandProcessor.processError(ServerCommandProcessor.IOERROR, e.getMessage());
                }
            }
        }
        catch (IOException e) {
            if (commandProcessor != null) {
                commandProcessor.processError(ServerCommandProcessor.IOERROR, e.getMessage());
            }
        }
        catch (PacketException e) {
            if (commandProcessor != null) {
                commandProcessor.processError(ServerCommandProcessor.BAD_PACKET, e.getMessage());
            }
        }
        // After any of the handled errors the socket is closed here, if Close() has not already
        // done so.
        if (!socket.isClosed()) {
            try {
                socket.close();
            } catch (Exception e) {}
        }
        socket = null;
        Log.println("Client connection closed");
    }

    public
    void negotiateEncryptionVersion() throws IOException, PacketException {
        // The client offers its program id and version; the reply is read as ER, then the server's
        // program id, then the version it chose.
        String ver = "EV:1:3:";
        os.write(ver.getBytes());
        // Now we should get something like
        // ER:1:3:
        byte buffer[] = new byte[32];
        int  offset   = 0;
        int  len      = 7;
        // Seven bytes, the length of the expected reply, are read in one go before the colons are
        // counted.
        readBytes(buffer, len);

        int ptr    = 0;
        int colons = 0;
        for (ptr=0; ptr<len; ptr++) {
            if (buffer[ptr] == ':') colons++;
        }
        /* Wait for 3 colons */
        while (colons < 3) {
            int rd = is.read(buffer, offset, 1);
            if (rd == -1) {
                throw new PacketException("Didn't get full version reply");
            }
            offset++;
            len++;
            if (buffer[len-1] == ':') {
                colons++;
            }
            else {
                if (len >= 32) {
                    len = 0;
                }
            }
        }

        // The reply is split on ':'; the first token must be ER.
        StringTokenizer tok = new StringTokenizer(new String(buffer), ":");
        String command = tok.nextToken();
        if (!command.equals("ER")) {
            throw new PacketException("Invalid startup response");
        }
        try {
            int progId  = Integer.valueOf(tok.nextToken());
            int version = Integer.valueOf(tok.nextToken());

            if (progId != SERVER_PROG_ID) {
                throw new PacketException("Invalid server version");
            }
            switch (version) {
            case METHOD2_ENCRYPT_VERSION:
                // Non encrypted
                break;
            case SSL_ENCRYPT_VERSION:
                // ssl socket
                try {
                    SSLSocketFactory  sslSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                    // The TLS socket is layered over the already connected socket, and the
                    // autoClose argument true makes closing it close the underlying one as well.
                    SSLSocket         sslSocket        = (SSLSocket)sslSocketFactory.createSocket(socket, serverName, portNumber, true);

                    sslSocket.setUseClientMode(true);
                    // The server's certificate must name the host connected to
                    SSLParameters sslParameters = sslSocket.getSSLParameters();
                    sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                    sslSocket.setSSLParameters(sslParameters);
                    // The handshake runs here so that a failure becomes a PacketException before
                    // processConnect is called.
                    sslSocket.startHandshake();

                    // Replacing socket, is and os makes readBytes, sendCommand and Close() use the
                    // TLS connection from now on.
                    socket = sslSocket;
                    is = socket.getInputStream();
                    os = socket.getOutputStream();
                } catch (Exception e) {
                    throw new PacketException("Failed to create SSL socket "+e.getMessage());
                }

                break;
            default:
                throw new PacketException("Invalid encryption version");
            }
            Log.println("Encryption negotiated correctly");
        } catch (NumberFormatException e) {
            // A non-numeric id or version becomes a PacketException, which run() reports as
            // BAD_PACKET.
            throw new PacketException("Invalid number in startup response");
        }
    }

    public
    void sendCommand(String cmnd, String args) throws IOException {
        Log.println("Sending command " + cmnd);
        // The command and its argument are joined with ':' and compressed into a frame by TcEncode
        // before being written.
        byte  send[] = TcEncode.Compress(cmnd+":"+args);
        os.write(send);
    }

    public
    void sendCommand(String cmnd, StringBuffer args) throws IOException {
        Log.println("Sending command " + cmnd);
        byte  send[] = TcEncode.Compress(cmnd+":"+args);
        os.write(send);
    }

    public
    void sendCommand(String cmnd, int args) throws IOException {
        Log.println("Sending command " + cmnd);
        byte  send[] = TcEncode.Compress(cmnd+":"+args);
        os.write(send);
    }

    public
    void sendCommand(String cmnd, String pre_args, byte data_args[], String post_args) throws IOException {
        // length is only the starting capacity of the StringBuffer: each part that is present adds
        // its length plus one for its ':' separator.
        int  length = 3;  // already got cmnd and seperator
        if (pre_args != null) length += pre_args.length()+1;
        if (data_args != null) length += data_args.length+1;
        if (post_args != null) length += post_args.length()+1;
        StringBuffer sb = new StringBuffer(length);

        Log.println("Sending command " + cmnd);
        sb.append(cmnd);
        // A null part is left out together with its separator, so ("X", null, null, "p") sends
        // "X:p".
        if (pre_args != null) {
            sb.append(':');
            sb.append(pre_args);
        }
        if (data_args != null) {
            sb.append(':');
            // Raw bytes go through encodeData rather than being appended directly.
            sb.append(encodeData(data_args));
        }
        if (post_args != null) {
            sb.append(':');
            sb.append(post_args);
        }
        byte  send[] = TcEncode.Compress(sb.toString());
        os.write(send);
    }

    private
    void readBytes(byte readTo[], int bytesToRead) throws IOException, PacketException {
        int  rd;
        int  offset = 0;

        // read may return fewer bytes than asked, so this loops until the count is filled; end of
        // stream becomes a PacketException.
        while (bytesToRead > 0) {
            rd = is.read(readTo, offset, bytesToRead);
            if (rd == -1) {
                throw new PacketException("Stream closed");
            }
            offset += rd;
            bytesToRead -= rd;
        }
    }

    private
    void readBytes(byte readTo[], int offset, int bytesToRead) throws IOException, PacketException {
        int  rd;

        // Same as the two-argument form, but it fills from the given offset, which lets run()
        // append to the bytes already read.
        while (bytesToRead > 0) {
            rd = is.read(readTo, offset, bytesToRead);
            if (rd == -1) {
                throw new PacketException("Stream closed");
            }
            offset += rd;
            bytesToRead -= rd;
        }
    }

    public
    byte[] getLicenseID(int rnd1, int rnd2) {
        byte devId[] = new byte[60];
        int i;

        for (i=0; i<60; i++) {
            // Every position starts as a space; the fields below overwrite parts of it.
            devId[i] = ' ';
        }
        // Bytes 0 to 9 are left for the checksum text, which is written last.
        int inx = 10;
        devId[inx++] = 0;
        devId[inx++] = '0';
        devId[inx++] = '1';
        devId[inx++] = '0';
        devId[inx++] = '3';
        devId[inx++] = '0';
        devId[inx++] = '5';
        devId[inx++] = '0';
        devId[inx++] = '5';
        devId[inx++] = '0';
        devId[inx++] = '3';
        devId[inx++] = '0';
        devId[inx++] = '1';
        devId[inx++] = 0;
        String userName;
        try {
            userName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            userName = "JAVACLIENT";
        }
        // The host name, or the fallback, is cut to 24 bytes and fills positions 24 to 47.
        if (userName.length() > 24) userName = userName.substring(0, 24);
        for (int j=0; j<userName.length(); j++) {
            devId[inx+j] = (byte)userName.charAt(j);
        }
        devId[inx+userName.length()] = 0;
        // The field always advances by 24, whatever the length of the name.
        inx += 24;
        // The address hash may use the sign bit, so it is written as unsigned
        devId[inx++] = 0;
        int     ipAddress;
        try {
            ipAddress = InetAddress.getLocalHost().hashCode();
        }
        catch (Exception e) {
            ipAddress = 0;
        }
        String strAddr;
        if (ipAddress < 0) {
            // Adding 2^32 reads the hash as unsigned: -1 becomes 4294967295, ten digits, which
            // fits the field that starts at position 49.
            long  posIpAddress = ((long)ipAddress + 0x100000000L);
            strAddr = String.valueOf(posIpAddress);
        } else {
            strAddr = String.valueOf(ipAddress);
        }
        for (i=0; i<strAddr.length(); i++) {
            devId[inx+i] = (byte)strAddr.charAt(i);
        }
        devId[inx+strAddr.length()] = 0;
        inx += 10;
        devId[inx++] = 0;

        // A zero argument is replaced so that it does not cancel half of the checksum terms.
        if (rnd1 == 0) rnd1 = 23;
        if (rnd2 == 0) rnd2 = 43;
        int chksum = 0;
        // This sums bytes 11 to 59: bytes at odd i are weighted by rnd1, the rest by rnd2.
        for (i=0; i<inx-11; i++) {
            chksum += devId[i+11] * (i % 2 == 1 ? rnd1 : rnd2);
        }
        strAddr = String.valueOf(chksum);
        for (i=0; i<strAddr.length(); i++) {
            // The decimal checksum is written from byte 0, followed by a NUL.
            devId[i] = (byte)strAddr.charAt(i);
        }
        devId[strAddr.length()] = 0;

        return devId;
    }
}
