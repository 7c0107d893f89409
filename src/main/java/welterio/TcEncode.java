/*
 * Packs a byte array into a length-prefixed bit stream and unpacks it again. Compress finds the
 * largest byte after the first two and picks a width of 3 to 8 bits that holds it. It writes a
 * 2-byte length, or 4 bytes with the top bit set above 32767, then a 3-bit width code, the first
 * two bytes at 8 bits each and every later byte at the chosen width. DataLength, HeaderSize and
 * ExpandLength read that prefix, and Expand rebuilds the original bytes into an array the caller
 * supplies.
 */
package welterio;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class TcEncode
{
    // Find out how long the header is
    static int HeaderSize(byte[] buf)
    {
        // The top bit of the first byte marks the 4-byte length form. The size counts the
        // following byte that starts with the width code, giving 3 or 5.
        if ((buf[0] & 0x80) != 0)
            return(5);
        return(3);
    }
    
    // Returns the value of a byte from 0 to 255.
    static int  UnsignedValue(byte value)
    {
        // Same as value & 0xff: -1 gives 255 and -128 gives 128.
        if (value < 0)
            return(256 + value);
        
        return(value);
    }
    
    // Get the length field out of a buffer
    public static int   DataLength(byte[] data)
    {
        int len;
        
        // The long form masks off the marker and reads 31 bits. In the short form that bit is
        // clear, so the first byte is 0 to 127 and the length is at most 32767.
        if ((data[0] & 0x80) != 0)
        {
            len = data[0] & 0x7f;
            len = (len << 8) + UnsignedValue(data[1]);
            len = (len << 8) + UnsignedValue(data[2]);
            len = (len << 8) + UnsignedValue(data[3]);
        }
        else
        {
            len = data[0];
            len = (len << 8) + UnsignedValue(data[1]);
        }
        
        return(len);
    }

    // Figure out what the length would be after expansion
    public static int ExpandLength(byte[] from)
    {
        int     fromLength;
        int     md;
        int     len;
        int     bits;
        int     total_bits;        

        if ((from[0] & 0x80) != 0)
        {
            fromLength = from[0] & 0x7f;
            fromLength = (fromLength << 8) + UnsignedValue(from[1]);
            fromLength = (fromLength << 8) + UnsignedValue(from[2]);
            fromLength = (fromLength << 8) + UnsignedValue(from[3]);
            md = UnsignedValue(from[4]);
            
        }
        else
        {
            fromLength = from[0];
            fromLength = (fromLength << 8) + UnsignedValue(from[1]);
            md = UnsignedValue(from[2]);
        }

        // Code 0 means full bytes; codes 1 to 5 mean widths 3 to 7.
        md = md >> 5;        
        if (md == 0)
            bits = 8;
        else
            bits = 2 + md;
        
        // Gives the size of the packed body after the length field: 19 bits for the code and first
        // two bytes, plus the width for each later byte, rounded up. For example, 4 bytes at width
        // 3 give 25 bits, so 4.
        total_bits = 19 + ((fromLength - 2) * bits);
        len = total_bits / 8;
        if ((total_bits & 0x07) != 0)
            len++;

        return(len);        
    }
    
    public static void Expand(byte[] to, byte[] from)
    {
        int     toIndex;
        int     md;
        int     mask;
        int     bits;
        int     fromLength;
        int     fromIndex;
        int     fbit;
        int     fbyte;

        toIndex = 0;
        
        fromLength = DataLength(from);
        // The encoding bits share the last header byte with the first data bits
        fromIndex = HeaderSize(from) - 1;
        
        // The width code is the top three bits of that byte.
        md = UnsignedValue(from[fromIndex]) >> 5;
        if (md == 0)
        {
            bits = 8;
            mask = 0xff;
        }
        else
        {
            bits = 2 + md;
            mask = (1 << bits) - 1;
        }
        
        fbyte = UnsignedValue(from[fromIndex++]);
        fbyte = (fbyte << 8) + UnsignedValue(from[fromIndex++]);
        fbyte = (fbyte << 8) + ((fromLength > 1) ? UnsignedValue(from[fromIndex++]) : 0);
        
        // Of the 24 bits loaded, the top 3 are the code. The remaining 21 yield two whole bytes,
        // leaving 5 bits pending.
        fbit = 21;
        while (fbit >= 8)
        {
            fbit -= 8;
            to[toIndex++] = (byte)((fbyte >> fbit) & 0xff);
        }
        
       if (fromLength > 2)
       {
           fromLength -= 2;
           while (fromLength > 0)
           {
               // A byte is read only when the pending bits hold no whole value
               if (fbit < bits)
               {
                   fbit+=8;
                   fbyte <<= 8;
                   fbyte += UnsignedValue(from[fromIndex++]);
               }
               
               while (fbit >= bits && fromLength > 0)
               {
                   // fromLength now counts the values still owed, so zero padding after the last
                   // value is never emitted.
                   fromLength--;
                   fbit -= bits;
                   to[toIndex++] = (byte)((fbyte >> fbit) & mask);
               }
           }
       }
    }
    
    public static byte[]   Compress(String s)
    {
        byte[] data = null;
        Charset utf8;
        ByteBuffer bb;

        utf8 = Charset.forName("UTF-8");
        bb = utf8.encode(s);
		// Charset.encode may return a backing array that is longer than the data. The array is
		// used directly only when it holds exactly the encoded bytes; otherwise those bytes are
		// copied out.
		if (bb.hasArray() && bb.arrayOffset() == 0 && bb.array().length == bb.limit()) {
        	data = bb.array();
		}
		else {
			data = new byte[bb.limit()];
			bb.get(data);
		}
        return(Compress(data));
    }
    
    public static byte[]   Compress(byte[] from)
    {
        int     toLength;
        int     md;
        int     bits;
        int     total_bits;
        byte[]  to;
        int     toIndex;
        int     index;
        int     fromLength;
        int     fromIndex;
        int     fbit;
        int     fbyte;
        int     byte2bitsKeyLen = 8 + 8 + 3;
        
        fromLength = from.length;
        index = fromLength;
        
        fromIndex = 0;
        int max = 0;
        // Only bytes from index 2 on set the width, since the first two always take 8 bits. With
        // two bytes or fewer, max stays 0 and the width is 3.
        if (index > 2) {
            index -= 2;
            fromIndex += 2;
            while (index-- > 0) {
                if (UnsignedValue(from[fromIndex]) > max) {
                    max = UnsignedValue(from[fromIndex]);
                }
                fromIndex++;
            }
        }
        
        if (max < 8) {
            md = 1;
            bits = 3;
        }
        else if (max < 16) {
            md = 2;
            bits = 4;
        }
        else if (max < 32) {
            md = 3;
            bits = 5;
        }
        else if (max < 64) {
            md = 4;
            bits = 6;
        }
        else if (max < 128) {
            md = 5;
            bits = 7;
        }
        else {
            md = 0;
            bits = 8;
        }

        fromIndex = 0;
        toIndex = 0;
        fbyte = 0;
       
        // Above 32767 the 4-byte form is needed, because the short form's top bit must stay clear.
        if (fromLength > 32767)
            total_bits = ((4 * 8) + byte2bitsKeyLen);
        else
            total_bits = ((2 * 8) + byte2bitsKeyLen);
        // A body of one byte or none still fills the 19 leading bits, its missing bytes being zero.
        total_bits += (bits * Math.max(fromLength - 2, 0));
        
        // For the hex input 41 42 03 05 the width is 3 and the total is 16 + 19 + 6 = 41 bits.
        // That rounds up to 6 bytes, packed as 00 04 28 28 4E 80.
        toLength = total_bits / 8;
        if ((total_bits & 0x07) != 0)
            toLength++;
        
        to = new byte[toLength];
        index = fromLength;
        
        fromIndex = 0;
        // Data starts after the length field, which is filled in at the end
        toIndex = (fromLength > 32767) ? 4 : 2;
        
        fbyte = md;
        fbyte = (fbyte << 8) + ((fromLength > 0) ? UnsignedValue(from[fromIndex++]) : 0);
        fbyte = (fbyte << 8) + ((fromLength > 1) ? UnsignedValue(from[fromIndex++]) : 0);
       
        // The code and two bytes make 19 bits; emitting two whole bytes leaves 3 pending.
        fbit = 19;
        while (fbit >= 8)
        {
            fbit -= 8;
            to[toIndex++] = (byte)((fbyte >> fbit));
        }
       
        index -= 2;
        
        while (index > 0)
        {
            // fbit is below 8 before each step and the width is at most 8, so each value yields at
            // most one output byte. Bits pushed out of the int's top are never needed again.
            fbyte <<= bits;
            fbyte += UnsignedValue(from[fromIndex++]);
            
            fbit += bits;
            if (fbit >= 8)
            {
                fbit -= 8;
                to[toIndex++] = (byte)((fbyte >> fbit));
            }
            
            index--;
        }
        
        // The last partial byte is left-aligned with zero padding.
        if (fbit > 0)
        {
            fbyte <<= (8 - fbit);
            to[toIndex++] = (byte)(fbyte);
        }
        if (toIndex != toLength)
            Log.println("*** Compress length calculation incorrect ***");
        
        toIndex = 0;
        
        // The length goes into the bytes skipped at the start.
        if (fromLength > 32767)
        {
            to[toIndex++] = (byte)((fromLength >> 24) | 0x80);
            to[toIndex++] = (byte)(fromLength >> 16);
        }
        to[toIndex++] = (byte)(fromLength >> 8);
        to[toIndex++] = (byte)(fromLength);
        
        return(to);
    }
}
