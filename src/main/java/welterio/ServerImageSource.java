package welterio;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* asynchronous producer for server images. Images may arrive from the
* server fragmented over several transmissions.
*/
public class ServerImageSource implements ImageProducer
{
	/**
	 * Holds each consumer once; addConsumer skips duplicates.
	 */
	Vector consumers;
	CommandHandler commandHandler;
	String fileName;
	byte[]	data;
	/**
	 * imageSizeIs must be called before imageBytes, and the fragments together must not exceed the
	 * announced size.
	 */
	int	pos; // append position for data
	boolean	loaded;

	public ServerImageSource(CommandHandler ch, String imageFileName)
	{
		consumers = new Vector();
		data = null;
		pos = 0;
		loaded = false;
		commandHandler = ch;		
		fileName = imageFileName;
	}

	public String	getFileName()
	{
		return fileName;
	}

	/**
	* add any consumer not already registered
	*/
	public void addConsumer(ImageConsumer imageConsumer)
	{
		if (!isConsumer(imageConsumer))
			consumers.add(imageConsumer);
	}

	public boolean isConsumer(ImageConsumer imageConsumer)
	{
		return consumers.contains(imageConsumer);
	}

	public void removeConsumer(ImageConsumer imageConsumer)
	{
		consumers.remove(imageConsumer);
	}

	/**
	* as we have always sent an image completed to all consumers, this
	* call has no work to do as the image can never be partial.
	*/
	public void	requestTopDownLeftRightResend(ImageConsumer imageConsumer)
	{
	}

	public void	startProduction(ImageConsumer imageConsumer)
	{
		addConsumer(imageConsumer);

		// A loaded image is decoded again and sent to every registered consumer, not just the new
		// one. While reception is in progress, the consumer is only registered and is served by
		// imageLoaded.
		if (loaded)
		{
			// re-do the work
			imageLoaded();
		}
		else if (data == null)
		{
			// fetch it now
			data = null;
			// The next fragment is written at the start of the buffer.
			pos = 0;
			commandHandler.startImageFetch(this);
		}
	}

/**
* start image reception. Param is the length of the image.
*/
	public void	imageSizeIs(int size)
	{
		data = new byte [size];
	}

/**
* cumulative reception into the data block associated with this object.
*/
	public void	imageBytes(byte[] newData)
	{
		// Fragments are appended in arrival order. This throws if no buffer exists or the data
		// overruns it.
		System.arraycopy(newData, 0, data, pos, newData.length);
		pos += newData.length;
	}

	// exception for decoding or invalid state
	static class DecodeException extends Exception
	{
		final ServerImageSource imageSource;
		
		public DecodeException(ServerImageSource source, String reason)
		{
			super(reason);
			imageSource = source;
		}
	}
	
/**
* the image has all arrived. We decode it as an icon or bitmap and notify
* all registered consumers.
*/
	public void	imageLoaded()
	{
		try
		{
			ImageDecoder imageDecoder = new ImageDecoder();
			int len = fileName.length();

			// len > 3 keeps substring(len - 4) in range. The match is case-insensitive, and any
			// other name is decoded as BMP.
			if (len > 3 && fileName.substring(len - 4).equalsIgnoreCase(".ico"))
				imageDecoder.DecodeIcon(data);
			else
				imageDecoder.DecodeBMP(data);

			// Set only after decoding succeeds, so a failed decode leaves loaded false and the
			// image can be fetched again.
			loaded = true;
			if (imageDecoder.hasIntPixels())
				notifyConsumers(imageDecoder.getWidth(), imageDecoder.getHeight(),
					imageDecoder.getIntPixels(), imageDecoder.getColorModel());
			else
				notifyConsumers(imageDecoder.getWidth(), imageDecoder.getHeight(),
					imageDecoder.getBytePixels(), imageDecoder.getColorModel());
		}
		catch (Exception e)
		{
			Log.println("Failed to decode loaded image "
				+ fileName);
			Log.println(e.getMessage());
			imageLoadFailed();
		}
	}

	public void imageLoadFailed()
	{
		// The failed data is dropped, so a later consumer fetches the image again and is told
		// how that ends.
		data = null;
		// notify the image is loaded failed
		Vector v = (Vector) consumers.clone();
		
		Enumeration e = v.elements();
		while (e.hasMoreElements())
			((ImageConsumer)e.nextElement()).imageComplete(ImageConsumer.IMAGEERROR);
	}

/**
*	notify all consumers of the completed image. We have to do this
* on each individual produce image call because we do not know
* when new clients arrive, and we always cope with an image being
* fully loaded before one of its consumers arrives.
*/
	private void	notifyConsumers(int width, int height, int[] data,
						ColorModel colorModel)
	{
		Enumeration e;
		ImageConsumer consumer;
		// The whole image is sent in one setPixels call, so these hints always hold.
		int hints = ImageConsumer.TOPDOWNLEFTRIGHT |
			ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEFRAME;

		Vector v = (Vector) consumers.clone();
		e = v.elements();

		Hashtable ht = new Hashtable();

		while (e.hasMoreElements())
		{
			consumer = (ImageConsumer) e.nextElement();

			consumer.setColorModel(colorModel);
			consumer.setDimensions(width, height);
			consumer.setProperties(ht);
			consumer.setHints(hints);
			// Pixels are packed row by row with scansize equal to width.
			consumer.setPixels(0, 0, width, height, colorModel,
				data, 0, width);
			consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		}
	}

	private void	notifyConsumers(int width, int height, byte[] data,
						ColorModel colorModel)
	{
		Enumeration e;
		ImageConsumer consumer;
		int hints = ImageConsumer.TOPDOWNLEFTRIGHT |
			ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEFRAME;

		Vector v = (Vector) consumers.clone();
		e = v.elements();

		Hashtable ht = new Hashtable();

		while (e.hasMoreElements())
		{
			consumer = (ImageConsumer) e.nextElement();

			consumer.setColorModel(colorModel);
			consumer.setDimensions(width, height);
			consumer.setProperties(ht);
			consumer.setHints(hints);
			consumer.setPixels(0, 0, width, height, colorModel,
				data, 0, width);
			consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		}
	}

}
