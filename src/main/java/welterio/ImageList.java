/*
 * Holds an indexed list of image producers, each one a fixed-size frame cut from a decoded bitmap
 * or icon. Either load or create must run first to set the frame size and the backing list. After
 * that, addBitmap and addIcon decode more data and append further frames. Frames share the
 * decoder's pixel array through an offset rather than copying it.
 */
package welterio;

import java.awt.Dimension;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.util.Vector;


public class ImageList
{
	/**
	 * Null until load or create runs; the position of a producer in this list is the image id that
	 * getImageProducer and removeImage take.
	 */
	private Vector imageSources = null;
	private int imageWidth;
	private int imageHeight;


    static final int TYPE_BITMAP = 0;
    
    static final int TYPE_ICON = 1;
	static final int TYPE_CURSOR = 2;
    
    static final int FLAG_MONOCHROME = 1;
    static final int FLAG_MAP_FIRST_PIXEL = 32;
    static final int FLAG_USE_DEFAULT_SIZE = 64;
    static final int FLAG_MAP_BUTTON_EDGES = 4096;
		

	public ImageProducer getImageProducer(int imageId)
	{
		ImageProducer producer = null;
		if (imageSources!=null && imageId>=0 && imageId<imageSources.size())
		{
			producer = (ImageProducer)imageSources.get(imageId);
		}
		return producer;		
	}
    /**
     * Only bitmaps are decoded; any other type returns false. The frame height is the whole bitmap
     * height. For example, a 64-pixel-wide bitmap with width 16 gives 4 frames, and width 100
     * gives 0 frames, so it returns false.
     */
    boolean load(int width, int grow, int maskColor, int type, int flags, byte[] imageData)
    {
        if(type != TYPE_BITMAP)
        {
            return false;
        }
        try
		{
            ImageDecoder imageDecoder = new ImageDecoder();
            imageDecoder.DecodeBMP(imageData);
            imageHeight = imageDecoder.getHeight();
            if(width<=0) // means the default width
    			width = imageDecoder.getWidth();
            imageWidth = width;

			int numImages = imageDecoder.getWidth()/width;
			if(numImages==0)
				return false;
			
			// Each successful load starts a new list, so earlier images are dropped.
			imageSources = new Vector(numImages+grow);
            if(addImages(imageDecoder, maskColor)>=0)
                return true;
        }
        catch(Exception e)
        {
        }
        return false;
    }
    
    boolean create(int width, int height, int colors, int initial, int grow)
    {   
        imageWidth = width;
        imageHeight = height;
        imageSources = new Vector(initial+grow);
        return true;
    }

    /**
     * Returns the index of the first frame added, or -1 if decoding fails.
     */
    int addBitmap(int colorMask, byte[] imageData)
    {
        int index;
        try
		{
            ImageDecoder imageDecoder = new ImageDecoder();
            imageDecoder.DecodeBMP(imageData);
            index = addImages(imageDecoder, colorMask);
        }
        catch(Exception e)
		{
            index = -1;
        }
        return index;
    }
    
    /**
     * The icon is cut using the list's frame size, not the icon's own size.
     */
    int addIcon(byte[] imageData)
    {
        int index;
        try
		{
            ImageDecoder imageDecoder = new ImageDecoder();
            imageDecoder.DecodeIcon(imageData);
            index = addImages(imageDecoder, -1);
        }
        catch(Exception e)
		{
            index = -1;
        }
        return index;
    }

	void removeImage(int idx)
	{
	if(imageSources!=null && idx>=0 && idx<imageSources.size())
		imageSources.removeElementAt(idx);
	}

    int getImageCount()
    {
        return imageSources.size();
    }

    Dimension getImageSize()
    {
        return new Dimension(imageWidth, imageHeight);
    }

    int getBitsPerPixel(int index)
    {
        return 24;
    }

    // Returns the index to the first created image
   // Uses the list's image width and height for each image
    int addImages(ImageDecoder imageDecoder, int maskColor)
    {
        int index, numImages, offset = 0;
        // Each frame uses the full decoded row length as its scan width, so it reads its columns
        // out of the shared strip.
        int scanWidth = imageDecoder.getWidth();
        try
        {
        	index = imageSources.size();
			numImages = imageDecoder.getWidth()/imageWidth;
			// possibly a single 'image'
			if(numImages<1)
				numImages=1;
			for(int j=0;j<numImages;j++)
			    {
				MemoryImageSource source;
				if(imageDecoder.hasIntPixels())
					source = new MemoryImageSource(imageWidth, imageHeight,
					imageDecoder.getColorModel(),
					imageDecoder.getIntPixels(), offset, scanWidth);
				else
					source = new MemoryImageSource(imageWidth, imageHeight,
					imageDecoder.getColorModel(),
					imageDecoder.getBytePixels(), offset, scanWidth);
				  imageSources.add(source);
				  // With frame width 16, the frames start at columns 0, 16, 32 and 48 of the
				  // strip.
				  offset += imageWidth;
			  }
		}
        catch(Exception e)
		{
			index = -1;
        }
        return index;
    }


}
