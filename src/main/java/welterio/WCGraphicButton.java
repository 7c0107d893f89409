/*
 * Implements a push button drawn from up to three image files given as one semicolon-separated
 * list: a normal image, a pressed image and a focus image. The images are loaded through the
 * dialog's ImageManager. A style message chooses the border and whether the loaded images get
 * their light grey recoloured to the button background by Map3dColoursFilter. paintComponent picks
 * the image matching the button state and builds a greyed disabled image from the normal one on
 * first need. The recolouring filter is applied only when images are loaded, so the style message
 * must come before the image message to affect them. Click events reach the DialogDefinition once
 * setEvent has been called.
 */
package welterio;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.GrayFilter;
import javax.swing.JButton;

public class WCGraphicButton 	extends JButton
  								implements WCControl {

    private DialogDefinition dialogDefinition;
    private int id;
    /**
     * Records which files actually loaded, joined with ";", and is returned by the get-text
     * message.
     */
    private String text;
    Image normalImage = null;
    Image pressedImage = null;
    Image focusImage = null;
    Image disabledImage = null;
    /**
     * True stretches the image to the area inside the insets; setImage clears it for .ico files,
     * which are drawn at their own size.
     */
    boolean scaleImage = false;
    private boolean tabStop;
    private String webStyleName = null;
	private boolean eventSet = false;
	/**
	 * Null means no recolouring; it stays null until style message 49 arrives, so images loaded by
	 * the constructor are never recoloured.
	 */
	private ImageFilter mapColoursFilter = null;

	static final int GBS_NOBORDER  = 0x0000;
	static final int GBS_RAISED    = 0x0020;
	static final int GBS_FLAT      = 0x0040;
	static final int GBS_NOMAPCOLORS = 0x0080;

	/** Creates new WCGraphicButton */
    public WCGraphicButton(
				DialogDefinition    dd,
				int                 controlId,
				String              imageFileName,
				int                 style)
	{
		id = controlId;
    	dialogDefinition = dd;
		tabStop = (style & DialogDefinition.WS_TABSTOP) != 0;
        setMargin(new Insets(1, 1, 1, 1));
        setImage(imageFileName);
    }

    public boolean isTabStop()
		{ return tabStop; }

	public boolean isSetFocusEvent (int eventId)
		{ return false; }

	public void sendMessage (
				int			msgId,
				String 		args[])
	{}

	public void sendMessage (
				int			msgId,
				long		info,
				int			arg)
	{
		switch (msgId) {
			case 49: // set style
				// The colour flag is stripped so the remaining value can match one border case;
				// for example, 0x00A0 turns recolouring off and selects the raised border.
				if ((arg & GBS_NOMAPCOLORS) != 0) {
					arg &= ~GBS_NOMAPCOLORS;
					mapColoursFilter = null;
				}
				else {
					mapColoursFilter = new Map3dColoursFilter(this);
				}
				// A value matching none of the cases, such as 0x0060, leaves the border as it was,
				// though the filter choice above has still changed.
				switch (arg) {
					case GBS_NOBORDER:
						setBorder(BorderFactory.createEmptyBorder());
						break;
					case GBS_RAISED:
 						setBorder(BorderFactory.createRaisedBevelBorder());
						break;
					case GBS_FLAT:
						setBorder(BorderFactory.createEmptyBorder(4,3,4,3));
						// The etched border takes 2 pixels on each side, so etched plus 2,1,2,1
						// equals the empty 4,3,4,3 border and the image does not shift on hover.
						addMouseListener(new MouseAdapter() {
        					public void mouseEntered(MouseEvent e) {
        						// Only an enabled button gets the hover border; leaving the button
        						// always restores the flat border.
        						if (isEnabled()) {
									setBorder(BorderFactory.createCompoundBorder (
											BorderFactory.createEtchedBorder(),
											BorderFactory.createEmptyBorder(2,1,2,1)));
								}
        					}
        					public void mouseExited(MouseEvent e) {
       							setBorder(BorderFactory.createEmptyBorder(4,3,4,3));
    						}
						} );
						break;
				}
				break;
		}
	}

	public void sendMessage (
				int			msgId,
				long		info,
				String 		str)
	{
		switch (msgId) {
			case 12: // set text: new image(s)
				setImage (str);
				break;
		}
	}

	public void sendMessagePintResult (
				int			msgId,
				int			info,
				int     	arg,
				int     	resultId)
	{}

	public void sendMessageResult (
				int			msgId,
				String 		args[],
				int			resultId)
	{}

	public void sendMessageResult(
				int			msgId,
				long		info,
				int			arg,
				int			resultId)
	{
		String result;
		switch (msgId) {
			case 0 : // get text
				result = text;
				break;

			default:
				result = new String();
				break;
		}
		// sendResult is called for every id, with an empty string for those not handled.
		dialogDefinition.sendResult (resultId, result);
	}

	public void sendMessageResult (
				int			msgId,
				long		info,
				String 		str,
				int			resultId)
	{}

	public void setEvent (
				int			eventId,
				int			action)
	{
		// Only the first setEvent call takes effect, whatever its event id, so a click
		// registration after another id is ignored.
		if (eventSet)
			return;
		eventSet = true;

		switch (eventId) {
			case 0: // click
				addActionListener (new ActionListener() {
					public void actionPerformed
					(ActionEvent e) {
						dialogDefinition.sendControlEvent (
											id,
											0);
					}
				} );
				break;
		}
	}

	protected void setImage (String imageFileName) {
		// we have multiple file: normal, pressed, focus images
		StringTokenizer tok = new StringTokenizer(imageFileName, ";");
		// The disabled image is cleared so paintComponent rebuilds it from the new normal image.
		// The old images and text go, whatever the new file list holds.
		normalImage = null;
		disabledImage = null;
		pressedImage = null;
		focusImage = null;
		text = "";
		scaleImage = true;
		// StringTokenizer merges consecutive semicolons, so "a.bmp;;f.bmp" makes f.bmp the pressed
		// image; an empty list leaves all images null and the text empty.
		if (tok.hasMoreElements()) {
			ImageManager imageManager = dialogDefinition.getImageManager();
			text = "";
			// Without an image manager, no image is loaded and the button paints none.
			if (imageManager != null) {
				String mainImageFile = tok.nextToken();
				// set base directory
				int idx = mainImageFile.lastIndexOf('\\');
				String baseDir;
				if (idx != -1)
					baseDir = mainImageFile.substring(0, idx+1);
				else 
					baseDir = new String("");
				if (mainImageFile.toLowerCase().endsWith(".ico")) {
					scaleImage = false;
				}
				normalImage = getImageFromFile(imageManager, mainImageFile);
				if (normalImage != null) {
					// The text stores the token as written, not the resolved path; a failed load
					// leaves it out, but the separator below is still added.
					text = mainImageFile;
					if (mapColoursFilter != null)
						normalImage = createImage(new FilteredImageSource(normalImage.getSource(), mapColoursFilter));
				}
				Log.println("initial image set");
				pressedImage = null;
				if (tok.hasMoreTokens()) {
					String pressedImageFile = tok.nextToken();
					text += ";";
					if (pressedImageFile.length() > 0) {
						String fullPath = pressedImageFile;
						// A name counts as absolute when its second character is a drive colon or
						// when it starts with a backslash; a one-character name is always resolved
						// against the base directory.
						if (pressedImageFile.length() < 2 ||
							(pressedImageFile.charAt(1) != ':' && !pressedImageFile.startsWith("\\"))) { // no absolute path
							fullPath = new StringBuffer().append(baseDir).append(pressedImageFile).toString();
						}
						pressedImage = getImageFromFile(imageManager, fullPath);
						if (pressedImage != null) {
							text += pressedImageFile;
							if (mapColoursFilter != null)
								pressedImage = createImage(new FilteredImageSource(pressedImage.getSource(), mapColoursFilter));
						}
					}
				}
				focusImage = null;
				if (tok.hasMoreTokens()) {
					String focusImageFile = tok.nextToken();
					text += ";";
					if (focusImageFile.length() > 0) {
						String fullPath = focusImageFile;
						if (focusImageFile.length() < 2 ||
							(focusImageFile.charAt(1) != ':' && !focusImageFile.startsWith("\\"))) { // no absolute path
							fullPath = new StringBuffer().append(baseDir).append(focusImageFile).toString();
						}
						focusImage = getImageFromFile(imageManager, fullPath);
						if (focusImage != null) {
							text += focusImageFile;
							if (mapColoursFilter != null)
								focusImage = createImage(new FilteredImageSource(focusImage.getSource(), mapColoursFilter));
						}
					}
				}
				
			}
		}
	}

	protected Image getImageFromFile (ImageManager imageManager, String fileName) {
		// set image
		ImageProducer producer = imageManager.getImageProducer(fileName);
		Image image = null;
		if (producer != null) {
			image = createImage(producer);
		}
		return image;
	}

    protected void paintComponent (Graphics graphics) {
    	super.paintComponent (graphics);

    	Insets insets = getInsets();
    	int width = getWidth() -  insets.left - insets.right;
    	int height = getHeight() - insets.top - insets.bottom;
		Image image = null;
		// Priority is disabled, then pressed, then focus; whichever state image is null falls back
		// to the normal image below.
		if (!isEnabled()) {
			if (disabledImage == null && normalImage != null) {
				// The disabled image is cached until setImage clears it, so it is built only once
				// per image set.
				disabledImage = createImage(new FilteredImageSource(normalImage.getSource(), new DisabledImageFilter(this)));
			}
			image = disabledImage;
		}
		else if (getModel().isPressed())
			image = pressedImage;
		else if (hasFocus())
			image = focusImage;
		if (image == null)
			image = normalImage;
		if (image != null) {
			if (scaleImage)
        		graphics.drawImage(image, insets.left, insets.top, width, height, this);
        	else {
        		graphics.drawImage(image, insets.left, insets.top, this);
        	}
        }
    }

	/**
	 * Repaints only when ALLBITS reports a complete image and returns false to stop further
	 * updates; partial loads return true so notifications keep coming without repainting.
	 */
	public boolean imageUpdate(Image img, int infoflags,
							   int x, int y, int w, int h) {
		boolean alreadyDone = true;
		if ( (infoflags&ImageObserver.ALLBITS) == 0 ) alreadyDone = false;
		if (alreadyDone) {
			repaint();
			return false;
		}
		return true;
	}

	public void sendMessageStructResult (
				int			msgId,
				long		info,
				byte 		dataStruct[],
				String      dataText,
				int			resultId)
	{}

	public void sendMessageStructUpdate (
				int			msgId,
				long		info,
				byte 		dataStruct[],
				String      dataText,
				int			textSize,
				int			resultId)
	{}

	public void modifyStyle (
				int			remove,
				int			add,
				int			flags)
	{}

	public void setWebStyle (WebStyle s) {}

	public void dialogHasBeenClosed () {
	}

    public String getWebStyleName() { return webStyleName; }

    public void setWebStyleName(String string) { webStyleName = string; }

    public int getControlType() { return DialogDefinition.DCTRL_GBUTTON; }

	//
	// Our filter maps the 3d face grey of the images
    // to the button's background colour
    //
    public static class Map3dColoursFilter extends RGBImageFilter {
    	
    	final WCGraphicButton button;

    	public Map3dColoursFilter(
							WCGraphicButton	button)
    	{
    		this.button = button;
    		// Lets the filter run on the colour table of palette images instead of on every pixel.
    		canFilterIndexColorModel = true;
    	}
    
    	public int filterRGB(
							int	x, 
                    		int	y,
							int	rgbValue)
		{
    		// Only the exact opaque value matches, and the background is read at filter time, so
    		// later background changes affect only images loaded afterwards.
    		if (rgbValue == 0xFFC0C0C0) { // this equals RGB(c0,c0,c0)
    			return button.getBackground().getRGB();
    		}
    		else {
        		return rgbValue;
        	}
    	}
    }

    //
    // our filter is somewhat the same as GrayFilter
    // the difference is that we leave the background color untouched
    //
	public static class DisabledImageFilter extends GrayFilter
	{
		final WCGraphicButton button;

		public DisabledImageFilter(
							WCGraphicButton	button)
		{
			// Produces brightened grey at 50 percent, the same effect GrayFilter gives disabled
			// Swing icons.
			super (true, 50);
			this.button = button;
		}

		public int filterRGB (
							int x, 
                    		int y,
							int rgb)
		{
			// Pixels already equal to the background, including the face grey that
			// Map3dColoursFilter recoloured, are kept so the disabled image blends with the
			// button.
			if (rgb == button.getBackground().getRGB())
				return rgb;
			else
				return super.filterRGB(x, y, rgb);
		}
	}
	
}
