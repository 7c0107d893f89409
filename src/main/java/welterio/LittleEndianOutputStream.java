/*
 * Writes an int as four bytes, lowest first, matching readInt: 0x04030201 becomes 01 02 03 04.
 */
package welterio;

import java.io.IOException;
import java.io.OutputStream;

public class LittleEndianOutputStream {
    OutputStream os;

    public LittleEndianOutputStream(OutputStream outputStream) {
        os = outputStream;
    }

    public void writeInt(int val) throws IOException {
        os.write((byte)(0xFF & (val)));
        os.write((byte)(0xFF & (val >> 8)));
        os.write((byte)(0xFF & (val >> 16)));
        os.write((byte)(0xFF & (val >> 24)));
    }
}
