/*
 * Reads little-endian values from a wrapped InputStream, building each one from single bytes with
 * the first byte lowest. Every byte-wise read turns end of stream into an EOFException.
 */
package welterio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class LittleEndianInputStream {
	private InputStream is;
	
	public LittleEndianInputStream(InputStream inputStream) {
		is = inputStream;
	}

	int read() throws IOException {
		int val = is.read();
		if (val == -1){ throw new EOFException(); }
		return val;
	}

	/**
	 * Only an immediate end of stream throws; the count actually read is discarded.
	 */
	public void read(byte[] bytes, int off, int len) throws IOException {
		if(is.read(bytes, off, len) == -1) {
			throw new EOFException();
		}
	}

	byte readByte() throws IOException {
		int val = is.read();
		if (val == -1) throw new EOFException();
		return (byte)val;
	}

	int readInt() throws IOException {
		int val = is.read();
		if (val == -1) throw new EOFException();
		
		int b = is.read();
		if (b == -1) throw new EOFException();
		// Bytes 0x01, 0x02, 0x03, 0x04 give 0x04030201.
		val = val | b << 8;
		
		b = is.read();
		if (b == -1) throw new EOFException();
		val = val | b << 16;

		b = is.read();
		if (b == -1) throw new EOFException();
		val = val | b << 24;
		return val;
	}

	short readShort() throws IOException {
		int val = is.read();
		if (val == -1) throw new EOFException();

		int b = is.read();
		if (b == -1) throw new EOFException();
		val = val | b << 8;

		// The cast keeps the low 16 bits as signed, so bytes 0xFF, 0xFF give -1.
		return (short)val;
	}

	/**
	 * Returns 0 to 255, widened to short so the value stays non-negative.
	 */
	short readUnsignedByte() throws IOException {
		int val = is.read();
		if (val == -1) throw new EOFException();
		return (short)val;
	}

	long readUnsignedInt() throws IOException {
		long val = is.read();
		if (val == -1) throw new EOFException();
		
		int b = is.read();
		if (b == -1) throw new EOFException();
		val = val | b << 8;
		
		b = is.read();
		if (b == -1) throw new EOFException();
		val = val | b << 16;

		b = is.read();
		if (b == -1) throw new EOFException();
		// The top byte is widened to long before shifting, so FF FF FF FF gives 4294967295 rather
		// than -1.
		val = val | (long) b << 24;
		return val;
	}

	int skipBytes(int numToSkip) throws IOException {
		return (int)is.skip(numToSkip);
	}

}
