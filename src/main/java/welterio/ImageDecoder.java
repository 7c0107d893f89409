package welterio;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
* Decodes a Windows bitmap from an input stream
* Only a small subset of the Windows Bitmap format is supported
* It can also load a 32x32x1bpp or 32x32x8bpp icon, and convert to a Bitmap
*/
public class ImageDecoder
{
  /**
   * Carries the decoder that raised the failure along with the reason.
   */
  public static class DecodeException extends Exception
    {
    final ImageDecoder decoder;
    public DecodeException(ImageDecoder decoder, String reason)
      {
      super(reason);
      this.decoder = decoder;
      }
    }
    private int width,height,bitsPerPixel;
    private ColorModel colorModel;
    private int[]intData;
    private byte[]byteData;
    public int getWidth()
      {
      return width;
      }
    public int getHeight()
      {
      return height;
      }
    public ColorModel getColorModel()
      {
      return colorModel;
      }
    /**
     * 24 and 32 bpp decode to ARGB ints, lower depths to palette index bytes.
     */
    public boolean hasIntPixels()
      {
      if(bitsPerPixel>=24)
      return true;
      else
      return false;
      }
    public int[]getIntPixels()
      {
      return intData;
      }
    public byte[]getBytePixels()
      {
      return byteData;
      }
      
      
      
    

    /**
    * Decode a Windows bitmap from an array of bytes.
    * Throws a DecodeException if decoding failed.
	* Only uncompressed bit depths 32,24,8,4,1 are supported.
	* One of these look up tables is available, depending on the bit depth:
	* getBytePixels()
	* getIntPixels()
     */
    public void DecodeBMP(byte[] data) throws DecodeException
    {
      try
      {
      // An IOException here means the array ended early, and it is reported as a DecodeException.
      DecodeBMP(new LittleEndianInputStream(new ByteArrayInputStream(data)));
      }
      catch(IOException e)
      {
      throw new DecodeException(this, "Byte array invalid or too short");
      }
    }
    /**
    * Decode a Windows bitmap from an input stream.
    * Throws a DecodeException if decoding failed.
	* Only uncompressed bit depths 32,24,8,4,1 are supported.
	* Bit depths up to 8 use an IndexColorModel, higher ones the default RGB color model.
	* One of these look up tables is available, depending on the bit depth:
	* getBytePixels()
	* getIntPixels()
     */
    public void DecodeBMP(LittleEndianInputStream lis)  throws DecodeException, IOException
    {
      // Both arrays are cleared so a failed decode does not leave pixels from an earlier image.
      intData = null;
      byteData = null;
      
      // "BM" read as a little-endian short gives 0x4D42.
      short magic = lis.readShort();
      if(magic != 0x4D42)
      {
        throw new DecodeException(this, "Magic number invalid");
      }
      
      lis.readInt(); // file size
      lis.readShort(); // reserved
      lis.readShort(); // reserved
      int bitmapOffset = lis.readInt();
      int infoSize = lis.readInt(); // info header size
      width = lis.readInt();
      height = lis.readInt();
      lis.readShort(); // number of planes
      bitsPerPixel = lis.readShort();
      int compression = lis.readInt();
      int sizeOfBitmap = lis.readInt();
      lis.readInt(); // hres
      lis.readInt(); // vres
      int colorsUsed = lis.readInt();
      lis.readInt(); // colors important
      // The checks use long so that width*height and the padded row size are known to fit in int
      // before later int arithmetic uses them.
      if(width<=0 || height<=0 || (long)width*height > Integer.MAX_VALUE
         || ((long)width*bitsPerPixel+31)/32*4 > Integer.MAX_VALUE)
      {
        throw new DecodeException(this, "Image dimensions invalid");
      }
      // 14 file-header bytes plus the 40 info-header bytes have been consumed at this point.
      int pos = 54;  // 4 + 9*4 + 2*2
      // A larger (V4/V5) info header holds more fields before the palette
      if(infoSize > 40)
        {
        lis.skipBytes(infoSize-40);
        pos += infoSize-40;
        }
      int numPixels = width*height;
      // Rows are padded to a multiple of 4 bytes: width 10 at 24 bpp is 240 bits, (240+31)/32=8,
      // so 32 bytes per row, 2 of them padding.
      int scanLineSize = ((width*bitsPerPixel+31)/32)*4;
      if(sizeOfBitmap==0)
         sizeOfBitmap = scanLineSize*height;

	  // Zero means a full palette for paletted depths, e.g. 8 bpp gives 256 entries; 16 bpp and up
	  // get none.
	  if(colorsUsed == 0)
	  {
		if(bitsPerPixel < 16)
			colorsUsed = 1<<bitsPerPixel;
		else
		colorsUsed = 0;
	  }
	  // the palette is held in an 8 bit IndexColorModel
	  if(colorsUsed < 0 || colorsUsed > 256)
	  {
		throw new DecodeException(this, "Palette size invalid");
	  }
          
         
	  
	  if(compression != 0)
        {
         throw new DecodeException(this, "Compression not supported");
        }

      if(colorsUsed>0)
        {
		byte[]red = new byte[colorsUsed];
		byte[]green = new byte[colorsUsed];
		byte[]blue = new byte[colorsUsed];
        for(int j=0;j<colorsUsed;j++)
            {
			  // Each palette entry is stored as blue, green, red and one reserved byte.
			  blue[j] = lis.readByte();
	          green[j] = lis.readByte();
 		      red[j] = lis.readByte();
	          lis.skipBytes(1);
            }
        pos += colorsUsed*4;
		colorModel = new IndexColorModel( 8,  colorsUsed,  red,  green,  blue);
        }
      else
        {
          colorModel = ColorModel.getRGBdefault();
        }

      // Skip any gap between the header/palette and the pixel data
      if(bitmapOffset>pos)
       {
         lis.skipBytes(bitmapOffset-pos);
       }
      // Depths other than 1, 4, 8, 24 and 32 leave the array null and fall through to the
      // exception.
      if(bitsPerPixel>8)
       {
	   intData = null;
	   switch(bitsPerPixel)
		{
		case 24:
			intData = unpack24bpp(lis, scanLineSize);
			break;
		case 32:
			intData = unpack32bpp(lis, scanLineSize);
			break;
	   }
	   if(intData==null)
		{
            throw new DecodeException(this, "unsupported bit depth "+ String.valueOf(bitsPerPixel));
        }
	  }
      else
       {
	   byteData = null;
    	switch(bitsPerPixel)
		{
		case 1:
			byteData = unpack1bpp(lis, scanLineSize);
			break;
		case 4:
			byteData = unpack4bpp(lis, scanLineSize);
			break;
		case 8:
			byteData = unpack8bpp(lis, scanLineSize);
			break;
		}
		if(byteData==null)
		{
             throw new DecodeException(this, "unsupported bit depth "+ String.valueOf(bitsPerPixel));
    	}
	   }
    }
    	private int[]unpack24bpp(LittleEndianInputStream lis, int scanLineSize) throws IOException
	    {
	    	int []intData = new int[width*height];
	      	int endOfRowSkip = scanLineSize - width*3;
	    	// Rows are stored bottom-up, so the first row read fills the last output row.
	    	int to = width*(height-1);
	    	for(int row=0;row<height;row++)
				{
				for(int col=0;col<width;col++)
					{
					  // Bytes arrive as blue, green, red and are packed into an opaque ARGB int.
					  intData[to++] = 0xFF000000
						   | (lis.read()&0xFF)
						   | (((lis.read()&0xFF)<<8)
						   | ((lis.read()&0xFF)<<16));
					}
                // Writing the row moved 'to' forward by width, so two widths back reaches the
                // start of the row above.
                to -= width;
                to -= width;
                lis.skipBytes(endOfRowSkip);
             }
        return intData;
      }
     private int[]unpack32bpp(LittleEndianInputStream lis, int scanLineSize) throws IOException
                {
	    	int []intData = new int[width*height];
	    	int to = width*(height-1);
	    	for(int row=0;row<height;row++)
				{
				for(int col=0;col<width;col++)
					{
					  intData[to++] = 0xFF000000
						   | (lis.read()&0xFF)
						   | (((lis.read()&0xFF)<<8)
						   | ((lis.read()&0xFF)<<16));
					  // The fourth byte is dropped and alpha is forced opaque; 4-byte pixels never
					  // need row padding.
					  lis.skipBytes(1);
					}
               to -= width;
               to -= width;

             }
        return intData;
      }   
      private byte[]unpack1bpp(LittleEndianInputStream lis, int scanLineSize) throws IOException
    	{
        byte[]byteData = new byte[width*height];
        int to = width*(height-1);
        // Width 10 at 1 bpp uses 2 data bytes of a 4-byte row, so 2 bytes are skipped.
        int endOfRowSkip = scanLineSize - ((width+7)/8);
	    byte newByte = 0;
    	for(int row=0;row<height;row++)
        	{
            for(int col=0;col<width;col++)
            	{
				// A new byte is read every 8 pixels.
				if((col&7)==0)
					newByte = lis.readByte();
				// the most significant bit is the leftmost pixel
				byteData[to++] = (byte)((newByte>>7)&1);
				// Shifting brings the next pixel into bit 7.
				newByte <<= 1;
                }
                lis.skipBytes(endOfRowSkip);
                to -= width;
                to -= width;
            }
        return byteData;
       }
       private byte[]unpack4bpp(LittleEndianInputStream lis, int scanLineSize) throws IOException
       {
        byte[]byteData = new byte[width*height];
        int to = width*(height-1);
        int endOfRowSkip = scanLineSize - ((width+1)/2);
   	    byte newByte = 0;
    	for(int row=0;row<height;row++)
        	{
	        for(int col=0;col<width;col++)
        		{
				// The high nibble holds the left pixel of each pair.
				if((col&1)==0)
					{
					newByte = lis.readByte();
					byteData[to++] = (byte)((newByte&0xF0)>>4);
					}
				else
					{
					byteData[to++] = (byte)(newByte&0xF);
                    }
                }
                lis.skipBytes(endOfRowSkip);
                to -= width;
                to -= width;
            }
        return byteData;
       }
       private byte[]unpack8bpp(LittleEndianInputStream lis, int scanLineSize) throws IOException
       	{
        byte[]byteData = new byte[width*height];
        int to = width*(height-1);
        int endOfRowSkip = scanLineSize - width;
    	for(int row=0;row<height;row++)
        		{
				lis.read(byteData, to, width);
				// Skipping happens only when the row has padding bytes.
				if(endOfRowSkip>0)
					lis.skipBytes(endOfRowSkip);
				to -= width;
                } 
			return byteData;
    	}

    
    
    /**
    * Decode a Windows icon from an array of bytes.
    * Throws a DecodeException if decoding failed.
	* Bit depths 8,4,1 use an IndexColorModel with a transparent index,
	* 32bpp is read as such, other higher depths as 24bpp, with the default RGB color model.
	* One of these look up tables is available, depending on the bit depth:
	* getBytePixels()
	* getIntPixels()
     */
    public void DecodeIcon(byte[] data) throws DecodeException
    {
      try
      {
      DecodeIcon(new LittleEndianInputStream(new ByteArrayInputStream(data)));
      }
      catch(IOException e)
      {
      throw new DecodeException(this, "Byte array invalid or too short");
      }
    }
    /**
    * Decode a Windows icon from an input stream.
    * Throws a DecodeException if decoding failed.
	* Bit depths 8,4,1 use an IndexColorModel with a transparent index,
	* 32bpp is read as such, other higher depths as 24bpp, with the default RGB color model.
	* One of these look up tables is available, depending on the bit depth:
	* getBytePixels()
	* getIntPixels()
     */
    public void DecodeIcon(LittleEndianInputStream lis)  throws DecodeException, IOException
    {
      // Both arrays are cleared so a failed decode does not leave pixels from an earlier image.
      intData = null;
      byteData = null;
      
      // The directory header is reserved, type (1 means icon) and image count; only the first
      // entry is read.
      lis.skipBytes(2); // reserved
      short resType = lis.readShort();
      if(resType != 1)
      {
        throw new DecodeException(this, "Not an icon stream");
      }
      lis.readShort(); // number of images
      // The bitmap header's height covers both image and mask, so width and height are taken from
      // the directory entry.
      width = lis.readUnsignedByte(); // Could be >127
      height = lis.readUnsignedByte(); // Could be >127
      lis.readUnsignedByte(); // number of colors
      lis.skipBytes(5); // reserved, planes and bit count; the bit count is taken from the bitmap header
      int sizeOfBitmap = (int)lis.readUnsignedInt();
      // Bytes read so far total 22 (6-byte directory header plus 16-byte entry), which the offset
      // skip below depends on.
      int bitmapOffset = (int)lis.readUnsignedInt();
      
      //Skip to the bitmap data
      if(bitmapOffset > 22)
          lis.skipBytes(bitmapOffset-22);
      // We can now read as if it was a .BMP file, without the magic numbers
      lis.readInt(); // info header size
      // Four bytes for width, four for height and two for planes.
      lis.skipBytes(10);  // width, height and number of planes
      
      bitsPerPixel = lis.readShort();  //TODO - support icons with more than 1 images
      lis.skipBytes(4); // compression
      lis.readInt(); // size of bitmap
      lis.skipBytes(8); // hres, vres
      int colorsUsed = lis.readInt();
      lis.skipBytes(4); // colors important
      int scanLineSize = ((width*bitsPerPixel+31)/32)*4;
	  if(colorsUsed == 0)
         {
	     if(bitsPerPixel < 16)
		   colorsUsed = 1<<bitsPerPixel;
	     else
		   colorsUsed = 0;
	     }
	  // the palette is held in an 8 bit IndexColorModel
	  if(colorsUsed < 0 || colorsUsed > 256)
	     {
	     throw new DecodeException(this, "Palette size invalid");
	     }
        
        // The palette is read right after the 40 header bytes consumed above.
        if(bitsPerPixel <= 8)
            {
		
		byte[]red = new byte[colorsUsed];
		byte[]green = new byte[colorsUsed];
		byte[]blue = new byte[colorsUsed];
        for(int j=0;j<colorsUsed;j++)
            {
			  blue[j] = lis.readByte();
	          green[j] = lis.readByte();
 		      red[j] = lis.readByte();
	          lis.skipBytes(1);
            }
        byteData = null;
        switch(bitsPerPixel)
            {
		    case 1:
			byteData = unpack1bpp(lis, scanLineSize);
			break;
		    case 4:
			byteData = unpack4bpp(lis, scanLineSize);
			break;
		    case 8:
			byteData = unpack8bpp(lis, scanLineSize);
			break;
		     }
            if(byteData==null)
		    {
             throw new DecodeException(this, "unsupported bit depth "+ String.valueOf(bitsPerPixel));
    	     }
        // The array is sized for every index the pixel depth can produce, even when the palette is
        // shorter.
        boolean[]colourIsUsed = new boolean[Math.max(colorsUsed, 1<<bitsPerPixel)];
        int dataSize = width*height;
        for(int k=0;k<dataSize;k++)
            colourIsUsed[byteData[k] & 0xFF] = true;
        // The first palette entry that no pixel uses becomes the transparent index.
        int transparentIndex = -1;
        for(int j=0;j<colorsUsed && transparentIndex == -1;j++)
            if(!colourIsUsed[j])
                transparentIndex = j;
        int bitsToUse = bitsPerPixel;
        // When every entry is used and the palette has fewer than 256 entries, the index just past
        // the palette is used instead.
        if(transparentIndex == -1 && colorsUsed < 256)
            {
            if(colorsUsed >= (1<<bitsPerPixel))
                bitsToUse++;
            transparentIndex = colorsUsed; // first index past the palette
            }
        // A full 256-entry palette with every index in use leaves no index for transparency.
        if(transparentIndex == -1)
            {
            colorModel = new IndexColorModel( 8,  colorsUsed,
                                              red,  green,  blue);
			return;
            }
        else
            {
            colorModel = new IndexColorModel( 8,  colorsUsed,
                                              red,  green,  blue, transparentIndex);
            
            // Apply mask
            byte andByte = 0; 
            byte replaceIndex = (byte)transparentIndex;
            // The AND mask follows the pixels at 1 bpp, also bottom-up, so filling starts on the
            // last row; a set bit marks a transparent pixel.
            int repPos = dataSize-width;
            for(int y=0;y<height;y++)
                {
                for(int x=0;x<width;x++)
                    {
                    if((x&7)==0)
                        andByte = lis.readByte();
                    if((andByte & 0x80) != 0) // apply mask
                        byteData[repPos] = replaceIndex;
                    andByte <<= 1;
                    repPos++;
                    }
                    // Mask rows are padded to 4 bytes
                    lis.skipBytes(((width+31)/32)*4 - (width+7)/8);
                    // Back up two rows: one for the row just written and one to reach the row
                    // above.
                    repPos -= width*2;
                }
            return;
            }
    	} // ----------------------------- end bit depth <= 8
        
    	// 24bpp or 32bpp icon
        intData = null;
        // Only 32 is read as 32 bpp; any other depth above 8 is read as 24 bpp.
        if(bitsPerPixel == 32)
            intData = unpack32bpp(lis, scanLineSize);
        else
            intData = unpack24bpp(lis, scanLineSize);
        colorModel = ColorModel.getRGBdefault();
    }   
}
