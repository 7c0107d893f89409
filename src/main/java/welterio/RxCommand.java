/*
 * Decodes a received message held in a byte array: the first two bytes carry a little-endian
 * command ID and the rest is a sequence of values, each led by a one-byte type tag. The public
 * readers share one cursor, pos, which starts at 2 and moves past each tag and its payload, so
 * they must be called in the order the values were written. Each reader accepts only the tags in
 * its switch and throws RxCommandException for others. getBuffer exposes the array itself, not a
 * copy.
 */
package welterio;

import java.io.UnsupportedEncodingException;

/**
 * An incoming command buffer used for Client/Server communications.
 *
 *
 */
public class RxCommand {

  // Data types constants
  final static int TCCT_ERROR = 0;
  /**
   * Integer tags carry 1, 2 or 4 payload bytes: CHAR and BYTE are signed and unsigned bytes, SHORT
   * and WORD signed and unsigned 16-bit, INT and DWORD signed and unsigned 32-bit; EMPTYSTRING has
   * no payload; STRING and DATA tags are followed by a 1-, 2- or 4-byte length and then that many
   * bytes.
   */
  final static int TCCT_CHAR = 1;
  final static int TCCT_SHORT = 2;
  final static int TCCT_INT = 3;
  final static int TCCT_BYTE = 4;
  final static int TCCT_WORD = 5;
  final static int TCCT_DWORD = 6;
  final static int TCCT_EMPTYSTRING = 7;
  final static int TCCT_STRING255 = 8;
  final static int TCCT_STRING65535 = 9;
  final static int TCCT_STRING = 10;
  final static int TCCT_DATA255 = 11;
  final static int TCCT_DATA65535 = 12;
  final static int TCCT_DATA = 13;

  /**
	 * The data we are collecting
	 */
  private byte[] buffer;

  /**
	 * The current read position in the data buffer.
	 */
  private int pos;

  /**
	 * Create a buffer of the given size; reading starts after the command ID.
	 */
  public RxCommand(int bufferSize) {
    buffer = new byte[bufferSize];
    pos = 2;
  }

  /**
	 * Return a pointer to the underlying RxCommand data buffer.
	 */
  public byte[] getBuffer() {
    return buffer;
  }

  /**
	 * Return the command ID from the reply.
	 */
  public int getCommandId() {
    // Little-endian: bytes 0x34 then 0x12 give 0x1234, which is 4660.
    return UnsignedValue(buffer[0]) + (UnsignedValue(buffer[1]) << 8);
  }

  /**
	 * Return the next integer in the buffer.
	 */
  public int getInt() throws RxCommandException {
    int value;
    switch (buffer[pos++]) {
      case TCCT_CHAR:
        value = buffer[pos++];
        break;
      case TCCT_SHORT:
        value = getRawShort();
        break;
      case TCCT_INT:
        value = getRawInt();
        break;
      case TCCT_BYTE:
        value = UnsignedValue(buffer[pos++]);
        break;
      case TCCT_WORD:
        value = getRawWORD();
        break;
      case TCCT_DWORD:
        value = getRawInt();
        // A DWORD with its top bit set exceeds int range and comes back negative from getRawInt,
        // so it is rejected here; getDWORD reads such values.
        if (value < 0)
          throw new RxCommandException("Signed/unsigned mismatch");
        break;
      default:
        throw new RxCommandException("Invalid integer");
    }
    return value;
  }

  /**
	 * Return the next DWORD in the buffer.
	 */
  public long getDWORD() throws RxCommandException {
    long value;
    switch (buffer[pos++]) {
      case TCCT_CHAR:
        value = buffer[pos++];
        break;
      case TCCT_SHORT:
        value = getRawShort();
        break;
      case TCCT_INT:
        value = getRawInt();
        break;
      case TCCT_BYTE:
        value = UnsignedValue(buffer[pos++]);
        break;
      case TCCT_WORD:
        value = getRawWORD();
        break;
      case TCCT_DWORD:
        // Unlike getInt, this keeps the full unsigned range up to 4294967295.
        value = getRawDWORD();
        break;
      default:
        throw new RxCommandException("Invalid integer");
    }
    return value;
  }

  /**
	 * Extract a boolean from the buffer
	 */
  public boolean getBool() throws RxCommandException {
    boolean value;
    // Any non-zero payload is true, so the 16-bit tags can share the signed reader since only zero
    // matters.
    switch (buffer[pos++]) {
      case TCCT_CHAR:
      case TCCT_BYTE:
        value = (buffer[pos++] != 0);
        break;

      case TCCT_SHORT:
      case TCCT_WORD:
        value = (getRawShort() != 0);
        break;

      case TCCT_INT:
      case TCCT_DWORD:
        value = (getRawInt() != 0);
        break;

      default:
        throw new RxCommandException("Invalid boolean");
    }

    return value;
  }

  /**
	 * Extract a byte array from the buffer
	 */
  public byte[] getData() throws RxCommandException {
    int length;
    byte[] data;

    switch (buffer[pos++]) {
      case TCCT_EMPTYSTRING:
        length = 0;
        break;
      case TCCT_DATA255:
        length = UnsignedValue(buffer[pos++]);
        break;
      case TCCT_DATA65535:
        length = getRawWORD();
        break;
      case TCCT_DATA:
        length = getRawInt();
        break;
      default:
        throw new RxCommandException("Invalid data type");
    }

    // Checks that the payload fits in the bytes left after pos; a negative 4-byte length is
    // rejected too.
    if (length < 0 || length > buffer.length - pos)
      throw new RxCommandException("Invalid data length");

    // Zero length, from EMPTYSTRING or a zero-length tag, returns null rather than an empty array.
    data = null;
    if (length != 0) {
      data = new byte[length];
      for (int i = 0; i < length; i++)
        data[i] = buffer[pos++];
    }
    return data;
  }

  /**
	 * Extract a String from the buffer
	 */
  public String getString() throws RxCommandException {
    String value;
    int length = 0;

    value = null;
    switch (buffer[pos++]) {
      case TCCT_EMPTYSTRING:
        value = new String();
        break;
      case TCCT_CHAR:
        // Single 8-bit character
        char[] char8bit = new char[1];
        // The single character's code is the unsigned byte value, 0 to 255.
        char8bit[0] = (char) UnsignedValue(buffer[pos++]);
        value = new String(char8bit);
        break;
      case TCCT_WORD:
        value = String.valueOf((char) getRawWORD());
        break;
      case TCCT_STRING255:
        length = UnsignedValue(buffer[pos++]);
        break;
      case TCCT_STRING65535:
        length = getRawWORD();
        break;
      case TCCT_STRING:
        length = getRawInt();
        break;
      default:
        throw new RxCommandException("Invalid string type");
    }

    if (value == null) {
      // Length counts bytes, not characters; a negative 4-byte length passes this check and yields
      // an empty string without moving pos.
      if (length > buffer.length - pos)
        throw new RxCommandException("Invalid string length");
      if (length > 0) {
        try {
          // Decodes the bytes as UTF-8, falling back to the platform default charset in the catch.
          value = new String(buffer, pos, length, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
          value = new String(buffer, pos, length);
        }
        pos += length;
      } else {
        value = new String();
      }
    }
    return value;
  }

  /**
	 * Convert a byte to an unsigned integer.
	 */
  private int UnsignedValue(byte b) {
    // E.g. byte -1 (0xFF) gives 255.
    return (b < 0) ? 256 + b : b;
  }

  /**
	 * Returns a short from the buffer
	 */
  private short getRawShort() {
    int val = UnsignedValue(buffer[pos++]);
    val += UnsignedValue(buffer[pos++]) << 8;
    // Bytes 0xFE then 0xFF combine to 65534, which exceeds 32767 and becomes -2.
    if (val > 32767)
      val -= 65536;
    return (short) val;
  }

  /**
	 * Returns an integer from the buffer
	 */
  private int getRawInt() {
    int val = UnsignedValue(buffer[pos++]);
    val += UnsignedValue(buffer[pos++]) << 8;
    val += UnsignedValue(buffer[pos++]) << 16;
    byte hibyte = buffer[pos++];
    // A negative high byte is taken as unsigned and the sum formed in long, then narrowed: bytes
    // 01 00 00 80 give 2147483649, which becomes -2147483647 as an int.
    if (hibyte < 0) {
      long negVal = (long) val + ((long) UnsignedValue(hibyte) << 24);
      val = (int) negVal;
    } else {
      val += hibyte << 24;
    }
    return val;
  }

  /**
	 * Returns a word from the buffer
	 */
  private int getRawWORD() {
    int val = UnsignedValue(buffer[pos++]);
    val += UnsignedValue(buffer[pos++]) << 8;
    // Unsigned, 0 to 65535; bytes 0xFE then 0xFF give 65534.
    return val;
  }

  /**
	 * Returns a DWORD from the buffer
	 */
  private long getRawDWORD() {
    long val = UnsignedValue(buffer[pos++]);
    val += UnsignedValue(buffer[pos++]) << 8;
    val += UnsignedValue(buffer[pos++]) << 16;
    // The cast to long before shifting matters: as an int, 0xFF << 24 would be -16777216, whereas
    // in long it is 4278190080, keeping the result within 0 to 4294967295.
    val += (long) UnsignedValue(buffer[pos++]) << 24;
    return val;
  }

}
