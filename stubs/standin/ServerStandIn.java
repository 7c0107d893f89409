/*
 * Stand-in for the application server, which can't be had here: it speaks the client's protocol
 * on loopback port 55638, logs on the users named on its command line (it checks no password),
 * sends the commands of a script, answers the client's requests that wait for a REPLY 320 and
 * its image requests, and prints each message the client sends, one a line. Packets are framed
 * with the project's own welterio.TcEncode.
 *
 *   java -cp target/classes standin.ServerStandIn [-port N] [-http N] [-images DIR] SCRIPT USER...
 *
 * With -http it also serves the client's HTTP tunnel (norratix.TunnelConnection) on that loopback
 * port: each POST to the servlet path carries the client's packets and gets back the commands
 * waiting for it.
 *
 * A script line is a command id and its values: 12 or 0x1F an INT, u12 a DWORD, c65 a CHAR,
 * "text" a string, d"bytes" data (with \n \r \t \\ \" \xHH escapes), f"name" the bytes of a file
 * in the image folder. "wait TEXT" waits for a client message that starts with TEXT; "sleep MS"
 * pauses; lines starting with # are comments.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import welterio.TcEncode;

public class ServerStandIn
{
	static final String END = "\u0000end";

	final List<String> script;
	final List<String> users;
	final File imageDir;
	PrintStream out = System.out;
	/** Every message the clients sent, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	ServerSocket serverSocket;
	HttpServer httpServer;
	Session tunnelSession;
	Session current;

	public ServerStandIn(List<String> script, File imageDir, String... users)
	{
		this.script = script;
		this.imageDir = imageDir;
		this.users = Arrays.asList(users);
	}

	public static void main(String[] args) throws Exception
	{
		int port = 55638;
		int httpPort = 0;
		File images = null;
		int a = 0;
		for (; a < args.length && args[a].startsWith("-"); a += 2)
		{
			if (args[a].equals("-port")) port = Integer.parseInt(args[a + 1]);
			else if (args[a].equals("-http")) httpPort = Integer.parseInt(args[a + 1]);
			else if (args[a].equals("-images")) images = new File(args[a + 1]);
		}
		if (args.length - a < 2)
		{
			System.err.println("usage: ServerStandIn [-port N] [-http N] [-images DIR] SCRIPT USER...");
			System.exit(2);
		}
		File scriptFile = new File(args[a]);
		ServerStandIn standIn = new ServerStandIn(Files.readAllLines(scriptFile.toPath()),
			images != null ? images : scriptFile.getAbsoluteFile().getParentFile(),
			Arrays.copyOfRange(args, a + 1, args.length));
		standIn.start(port);
		System.out.println("listening on port " + port);
		if (httpPort != 0)
		{
			standIn.startTunnel(httpPort);
			System.out.println("serving the tunnel on http://localhost:" + httpPort + "/");
		}
	}

	/**
	 * Listens on loopback and serves one session after another until stop.
	 */
	public void start(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread("stand-in")
		{
			public void run()
			{
				while (!serverSocket.isClosed())
				{
					try (Socket socket = serverSocket.accept())
					{
						new Session(socket.getOutputStream()).serve(socket.getInputStream());
					}
					catch (IOException e)
					{
					}
				}
			}
		};
		acceptor.start();
	}

	/**
	 * Serves the client's HTTP tunnel on loopback, relaying to a session as the socket does.
	 */
	public void startTunnel(int port) throws IOException
	{
		httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		httpServer.createContext("/servlet/wintservlet.wIntServlet", this::tunnel);
		httpServer.start();
	}

	/**
	 * One round trip: the version exchange, which starts a session, or a batch of packets ended
	 * by FF FF, answered with the commands waiting for the client and the same end marker.
	 */
	void tunnel(HttpExchange exchange) throws IOException
	{
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		ObjectOutputStream replyObjects = new ObjectOutputStream(reply);
		try (InputStream in = exchange.getRequestBody())
		{
			Object request = new ObjectInputStream(in).readObject();
			if (request instanceof String)
			{
				out.println(request);
				tunnelSession = new Session(null);
				replyObjects.writeObject("ER:1:2:");
			}
			else
			{
				for (byte[] packet = (byte[])request; packet.length >= 2 && (packet[0] != -1 || packet[1] != -1);
					packet = (byte[])new ObjectInputStream(in).readObject())
				{
					String text = readPacket(new DataInputStream(new ByteArrayInputStream(packet)));
					if (!text.equals("XX:")) tunnelSession.message(text);
				}
				synchronized (tunnelSession)
				{
					for (byte[] packet : tunnelSession.outgoing) replyObjects.writeObject(packet);
					tunnelSession.outgoing.clear();
				}
				replyObjects.writeObject(new byte[] {-1, -1});
			}
		}
		catch (ClassNotFoundException e)
		{
			throw new IOException(e);
		}
		replyObjects.flush();
		exchange.sendResponseHeaders(200, reply.size());
		exchange.getResponseBody().write(reply.toByteArray());
		exchange.close();
	}

	public void stop() throws IOException
	{
		serverSocket.close();
		if (httpServer != null) httpServer.stop(0);
	}

	/**
	 * Sends the command of a script line to the session logged on last.
	 */
	public void send(String line) throws IOException
	{
		current.send(command(line));
	}

	/**
	 * Waits up to timeoutMs for a client message that starts with prefix, and returns it (null
	 * when none came).
	 */
	public String awaitMessage(String prefix, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received)
		{
			while (true)
			{
				for (String message : received)
					if (message.startsWith(prefix)) return message;
				long left = end - System.currentTimeMillis();
				if (left <= 0) return null;
				received.wait(left);
			}
		}
	}

	/**
	 * One client's session: its logon, the script, and the answers to its messages. Without a
	 * socket's stream, the packets for the client wait in outgoing for the tunnel's next reply.
	 */
	class Session
	{
		final OutputStream os;
		final List<byte[]> outgoing = new ArrayList<byte[]>();
		final BlockingQueue<String> pending = new LinkedBlockingQueue<String>();
		boolean loggedOn;

		Session(OutputStream os)
		{
			this.os = os;
		}

		void serve(InputStream is) throws IOException
		{
			DataInputStream in = new DataInputStream(is);
			byte[] version = new byte[7];
			in.readFully(version);
			out.println(new String(version, StandardCharsets.US_ASCII));
			os.write("ER:1:2:".getBytes(StandardCharsets.US_ASCII));
			try
			{
				while (true) message(readPacket(in));
			}
			finally
			{
				pending.add(END);
			}
		}

		/**
		 * Takes one message from the client: the logon line first, then whatever the session sends.
		 */
		void message(String text) throws IOException
		{
			out.println(text);
			synchronized (received)
			{
				received.add(text);
				received.notifyAll();
			}
			String[] fields = text.split(":", -1);
			if (!loggedOn)
			{
				loggedOn = (fields.length > 2 && users.contains(fields[2]));
				if (loggedOn)
				{
					current = this;
					send(command("190"));
					Thread scriptThread = new Thread("stand-in script")
					{
						public void run()
						{
							runScript();
						}
					};
					scriptThread.setDaemon(true);
					scriptThread.start();
				}
				else send(command("189 2"));
				return;
			}
			pending.add(text);
			if (fields[0].equals("WI") || fields[0].equals("WE") || fields[0].equals("MO")
				|| (fields[0].isEmpty() && fields.length == 3 && !fields[1].isEmpty()))
				send(command("320 " + fields[1]));
			else if (fields[0].equals("GI") && fields.length == 3)
				sendImage(fields[1], fields[2]);
		}

		void runScript()
		{
			try
			{
				for (String line : script)
				{
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) continue;
					if (line.startsWith("wait "))
					{
						String text;
						do text = pending.take();
						while (text != END && !text.startsWith(line.substring(5)));
						if (text == END) return;
					}
					else if (line.startsWith("sleep ")) Thread.sleep(Long.parseLong(line.substring(6).trim()));
					else send(command(line));
				}
			}
			catch (Exception e)
			{
				out.println("script stopped: " + e);
			}
		}

		/**
		 * Sends the file named in an image request in blocks: 191 with its size, 192 for each
		 * block but the last, 193 with the last; a size of 0 when there is no such file.
		 */
		void sendImage(String key, String name) throws IOException
		{
			File file = findFile(name);
			byte[] data = (file == null ? new byte[0] : Files.readAllBytes(file.toPath()));
			send(encode(191, new Object[] {Integer.valueOf(key), data.length}));
			for (int at = 0; at < data.length; at += 4096)
			{
				byte[] block = Arrays.copyOfRange(data, at, Math.min(at + 4096, data.length));
				send(encode(at + 4096 < data.length ? 192 : 193, new Object[] {Integer.valueOf(key), block}));
			}
		}

		synchronized void send(byte[] body) throws IOException
		{
			if (os == null)
			{
				outgoing.add(TcEncode.Compress(body));
				return;
			}
			os.write(TcEncode.Compress(body));
			os.flush();
		}
	}

	/**
	 * A file of the image folder, whatever the case of its name.
	 */
	File findFile(String name)
	{
		File[] files = (imageDir == null ? null : imageDir.listFiles());
		for (int j = 0; files != null && j < files.length; j++)
			if (files[j].getName().equalsIgnoreCase(new File(name).getName())) return files[j];
		return null;
	}

	/**
	 * Reads one packet and returns its body as text.
	 */
	static String readPacket(DataInputStream in) throws IOException
	{
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		byte[] header = new byte[2];
		in.readFully(header);
		packet.write(header);
		if ((header[0] & 0x80) != 0)
		{
			in.readFully(header);
			packet.write(header);
		}
		int length = TcEncode.DataLength(packet.toByteArray());
		int first = in.readUnsignedByte();
		packet.write(first);
		int bits = ((first >> 5) == 0 ? 8 : (first >> 5) + 2);
		byte[] rest = new byte[(19 + Math.max(length - 2, 0) * bits + 7) / 8 - 1];
		in.readFully(rest);
		packet.write(rest);
		byte[] body = new byte[Math.max(length, 2)];
		TcEncode.Expand(body, packet.toByteArray());
		return new String(body, 0, length, StandardCharsets.UTF_8);
	}

	/**
	 * Turns a script line into a command body.
	 */
	byte[] command(String line) throws IOException
	{
		List<Object> values = new ArrayList<Object>();
		int j = 0;
		while (j < line.length())
		{
			char c = line.charAt(j);
			if (c == ' ' || c == '\t')
			{
				j++;
				continue;
			}
			int start = j;
			boolean quoted = false;
			while (j < line.length() && (quoted || line.charAt(j) != ' ' && line.charAt(j) != '\t'))
			{
				if (line.charAt(j) == '\\' && quoted) j++;
				else if (line.charAt(j) == '"') quoted = !quoted;
				j++;
			}
			values.add(value(line.substring(start, Math.min(j, line.length()))));
		}
		return encode(((Integer)values.remove(0)).intValue(), values.toArray());
	}

	Object value(String token) throws IOException
	{
		char kind = token.charAt(0);
		if (kind == '"') return unescape(token.substring(1, token.length() - 1));
		if ((kind == 'd' || kind == 'f') && token.length() > 1 && token.charAt(1) == '"')
		{
			String text = unescape(token.substring(2, token.length() - 1));
			if (kind == 'f')
			{
				File file = findFile(text);
				if (file == null) throw new IOException("no file " + text);
				return Files.readAllBytes(file.toPath());
			}
			return text.getBytes(StandardCharsets.ISO_8859_1);
		}
		if (kind == 'u') return Long.valueOf(Long.decode(token.substring(1)).longValue() & 0xFFFFFFFFL);
		if (kind == 'c') return Byte.valueOf((byte)Integer.decode(token.substring(1)).intValue());
		return Integer.valueOf((int)Long.decode(token).longValue());
	}

	static String unescape(String text)
	{
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < text.length(); j++)
		{
			char c = text.charAt(j);
			if (c == '\\' && j + 1 < text.length())
			{
				c = text.charAt(++j);
				if (c == 'n') c = '\n';
				else if (c == 'r') c = '\r';
				else if (c == 't') c = '\t';
				else if (c == 'x')
				{
					c = (char)Integer.parseInt(text.substring(j + 1, j + 3), 16);
					j += 2;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * A command body: the id as two bytes low first, then each value with its type tag.
	 */
	static byte[] encode(int commandId, Object[] values)
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(commandId);
		body.write(commandId >> 8);
		for (Object v : values)
		{
			if (v instanceof Integer) littleEndian(body, 3, ((Integer)v).intValue(), 4);
			else if (v instanceof Long) littleEndian(body, 6, ((Long)v).intValue(), 4);
			else if (v instanceof Byte) littleEndian(body, 1, ((Byte)v).intValue(), 1);
			else
			{
				boolean string = (v instanceof String);
				byte[] bytes = (string ? ((String)v).getBytes(StandardCharsets.UTF_8) : (byte[])v);
				if (string && bytes.length == 0) body.write(7);
				else if (bytes.length <= 255) littleEndian(body, string ? 8 : 11, bytes.length, 1);
				else if (bytes.length <= 65535) littleEndian(body, string ? 9 : 12, bytes.length, 2);
				else littleEndian(body, string ? 10 : 13, bytes.length, 4);
				body.write(bytes, 0, bytes.length);
			}
		}
		return body.toByteArray();
	}

	static void littleEndian(ByteArrayOutputStream body, int tag, int value, int size)
	{
		body.write(tag);
		for (int k = 0; k < size; k++) body.write(value >> (8 * k));
	}
}
