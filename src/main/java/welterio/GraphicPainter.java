/*
 * A dialog control that paints one image in one of three ways: stretched to its inner area, drawn
 * at natural size from the top-left, or tiled. The image is either passed in ready-made or fetched
 * from the dialog's ImageManager by file name, and that name becomes the control's text. AWT
 * images may load in the background, so imageUpdate waits for the complete image before sizing the
 * enclosing scroll pane's viewport and repainting. setupScrollBars acts only when the style flags
 * marked the control scrollable.
 */
package welterio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.ImageProducer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class handles image painting for a dialog.
 *
 */
class GraphicPainter extends JPanel {

    private DialogDefinition dialogDefinition;
    private int id;
    private String text;
    /**
     * Null until an image is set; the size getters, painting and setupScrollBars all check for
     * null.
     */
    Image image = null;

    //graphic display type
    int display;
    boolean scrollable;
    /**
     * setDisplay accepts only these three values; a new control starts stretched.
     */
    static final int GD_STRETCH = 0; // paint stretched to fill client area
    static final int GD_CLIP = 1; // paint clipped if larger than client area
    static final int GD_TILE = 2; // paint tiled if smaller than client area

    /**
     * Create a graphic display control
     *
     * @param dd DialogDefinition object.
     * @param id The Control id.
     * @param filename The name of the image file.
     */
    public GraphicPainter(DialogDefinition dd, int id, String filename, int styleFlags) {
        this.id = id;
        this.dialogDefinition = dd;
        this.display = GD_STRETCH;
        // Either of the two style bits marks the control as scrollable; setupScrollBars then casts
        // the viewport's parent to JScrollPane, so a scrollable control must be placed in one.
        this.scrollable = ((styleFlags & 0x300000) != 0);
        // With an empty name, no image is loaded and text stays null rather than empty.
        if (filename.length() != 0) {
            setImage(filename);
        }
    }

    public GraphicPainter(DialogDefinition dd, int id, Image img, String name, int styleFlags) {
        this.id = id;
        this.dialogDefinition = dd;
        this.display = GD_STRETCH;
        this.scrollable = ((styleFlags & 0x300000) != 0);
        setImage(img, name);
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    Image getImage() {
        return image;
    }

    /**
     * Returns 0 with no image, and -1 while AWT does not yet know the width.
     */
    public int getImageWidth() {
        int width = 0;
        if (image != null) {
            width = image.getWidth(this);
        }
        return width;
    }

    public int getImageHeight() {
        int height = 0;
        if (image != null) {
            height = image.getHeight(this);
        }
        return height;
    }

    // public scroll functions
    public void setDisplay(int type) {
        // Out-of-range values and the current mode are ignored without a repaint. Only switching
        // to clip mode resizes the viewport.
        if (type >= GD_STRETCH && type <= GD_TILE && type != display) {
            display = type;
            if (type == GD_CLIP) {
                setupScrollBars();
            }
            repaint();
        }
    }

    public int getDisplay() {
        return display;
    }

    // protected functions
    protected void setImage(String filename) {
        // Cleared first, so a missing manager or an unknown file leaves no old image behind; text
        // is reset to empty the same way.
        image = null;

        ImageManager im = dialogDefinition.getImageManager();
        text = "";
        if (im != null) {
            ImageProducer ip = im.getImageProducer(filename);
            if (ip != null) {
                image = createImage(ip);
            }
            setImage(image, filename);
        }
    }

    protected void setImage(Image newImage, String filename) {
        image = newImage;
        // A null image only clears image and leaves text as it was.
        if (image != null) {
            text = filename;

            // If visible, repaint done here, otherwise done when set visible
            if (isVisible()) {
                setupScrollBars();
                repaint();
            }
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Insets insets = getInsets();
        // Space inside the border; it is the stretch target and the tiling limit.
        int boxWidth = getWidth() - insets.left - insets.right;   // box width
        int boxHeight = getHeight() - insets.top - insets.bottom; // box height

        if (image != null) {
            switch (display) {
                case GD_STRETCH:
                    g.drawImage(image,
                            insets.left,
                            insets.top,
                            boxWidth,
                            boxHeight, this);
                    break;
                case GD_CLIP:
                    g.drawImage(image, insets.left, insets.top, this);
                    break;
                case GD_TILE: {
                    // Both are -1 until loading reports the size. Tiling waits for that, and
                    // imageUpdate repaints once the image is complete.
                    int imgWidth = image.getWidth(this);    // width of image
                    int imgHeight = image.getHeight(this);  // height of image
                    if (imgWidth != -1 && imgHeight != -1) {
                        Rectangle clip = new Rectangle();
                        // Tiles beyond the clip would be cut away, so the far edges shrink to the
                        // clip. Tiling still starts at the box's top-left.
                        if (g.getClipBounds(clip) != null) {
                            if (boxWidth > clip.x + clip.width) {
                                boxWidth = clip.x + clip.width;
                            }
                            if (boxHeight > clip.y + clip.height) {
                                boxHeight = clip.y + clip.height;
                            }
                        }

                        int x, y;
                        // Example: a 100 by 50 box with a 30 by 20 image places tiles at x
                        // 0,30,60,90 and y 0,20,40.
                        for (y = 0; y < boxHeight; y += imgHeight) {
                            for (x = 0; x < boxWidth; x += imgWidth) {
                                g.drawImage(image,
                                        x + insets.left,
                                        y + insets.top, this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Partial updates are ignored. Returning false once ALLBITS arrives ends notifications for
     * this image.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        boolean more = true;

        if ((infoflags & ALLBITS) != 0) {
            more = false;
            setupScrollBars();
            repaint();
        }
        return more;
    }

    void setupScrollBars() {
        if (scrollable && image != null) {
            int imgWidth = image.getWidth(this);
            int imgHeight = image.getHeight(this);
            if (imgWidth != -1 && imgHeight != -1) {
                // Assumes the panel sits in a JViewport inside a JScrollPane; the viewport extent
                // becomes the image size.
                JScrollPane sp = (JScrollPane) getParent().getParent();
                sp.getViewport().setExtentSize(new Dimension(imgWidth, imgHeight));
            }
        }
    }
}
