package norratix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import welterio.TcEncode;

public class PacketTest
{
	@Test
	public void bodiesPackedAndUnpacked()
	{
		// the last small value already stands in the bits read with the leading bytes
		byte[] body = {'R', 'P', 5};
		byte[] packed = TcEncode.Compress(body);
		// DataLength reads the unpacked length from the packed bytes, sizing the buffer for
		// Expand.
		byte[] back = new byte[TcEncode.DataLength(packed)];
		TcEncode.Expand(back, packed);
		assertArrayEquals(body, back);
		// an empty body packs to its length alone
		assertEquals(0, TcEncode.DataLength(TcEncode.Compress("")));
	}
}
