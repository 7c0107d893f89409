package welterio;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Movable command bar panel; the left edge is reserved for a gripper that can be dragged to move
 * the band within or between dock bars.
 */
public class Band extends JPanel {
    private SwingCommandBarHandler commandBarHandler;
    private DragListener dragListener = new DragListener(this);

    final static int GRIPPER_SIZE = 11;

    public Band(SwingCommandBarHandler cbh) {
	commandBarHandler = cbh;
	setBorder(BorderFactory.createEtchedBorder());
	addMouseListener(dragListener);
	addMouseMotionListener(dragListener);
	setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    }

    /*
     * Adjust the size of the bars to allow for the gripper strips
     */
    public Insets getInsets() {
	// Widened by GRIPPER_SIZE so that laid-out children never cover the gripper strip.
	Insets insets = super.getInsets();

	insets.left += GRIPPER_SIZE;

	return insets;
    }

    public Insets getInsets(Insets insets) {
	Insets adjInsets = super.getInsets(insets);

	adjInsets.left += GRIPPER_SIZE;

	return adjInsets;
    }

    protected void paintComponent(Graphics g) {
	super.paintComponent(g);
	// 3D effect
	g.setColor(this.getBackground());
	// Size of inside
	Insets insets = super.getInsets();
	int height = this.getHeight();
	//
	// exclude strip for {bottom row}+{border} + {top 2}+{bottom}
	//
	g.fill3DRect(insets.left + 2, insets.top + 2, 3, height
		- (insets.top + insets.bottom + 4), true);
	g.fill3DRect(insets.left + 6, insets.top + 2, 3, height
		- (insets.top + insets.bottom + 4), true);
    }

    static class DragListener extends MouseInputAdapter {
	private boolean dragging;
	private TrackWindow trackWindow;
	final Band band;

	DragListener(Band band) {
	    this.band = band;
	    dragging = false;
	    trackWindow = null;
	}

	public void mouseReleased(MouseEvent e) {
	    if (dragging) {
		JPanel curDockbar = (JPanel) band.getParent();
		JPanel toDockbar = null;

		// Have to hide the track window so that is doesn't get picked up
		// in targeting
		trackWindow.setVisible(false);

		Rectangle rect = trackWindow.getBoundsRelative();
		Rectangle test = SwingUtilities.convertRectangle(band, rect,
			curDockbar);

		// A drop that overlaps the current bar keeps the band there. Otherwise only the next dock
		// bar is tried, and if that also misses the band stays put.
		if (test.intersects(new Rectangle(0, 0, curDockbar.getWidth(),
			curDockbar.getHeight()))) {
		    toDockbar = curDockbar;
		} else {
		    // Need to transfer to another bar if we are to
		    // release this window successfully or otherwise
		    // give up
		    toDockbar = band.commandBarHandler.nextDockBar(curDockbar);
		    test = SwingUtilities.convertRectangle(band, rect, toDockbar);
		    if (!test.intersects(new Rectangle(0, 0, toDockbar
			    .getWidth(), toDockbar.getHeight())))
			toDockbar = null;
		}

		if (toDockbar != null) {
		    band.commandBarHandler.moveBar(band, toDockbar, test.x,
			    test.y);
		}

		// wrap up
		dragging = false;
		trackWindow.dispose();
		trackWindow = null;
	    }
	}

	public void mouseDragged(MouseEvent e) {
	    // The first drag event creates the track window; later events only move it.
	    dragging = true;

	    if (trackWindow == null) {
		Container parent = band.getParent();

		while (parent != null && !(parent instanceof Window))
		    parent = parent.getParent();

		// A band with no Window ancestor cannot be dragged.
		if (parent == null) {
		    dragging = false;
		    return;
		}

		Window frame = (Window) parent;
		trackWindow = new TrackWindow(band, frame);

		// find the region covered by the event
		trackWindow.coverBand(band, e.getX(), e.getY());

		trackWindow.setVisible(true);
	    } else {
		trackWindow.moveRelative(e.getX(), e.getY());
	    }
	}
    }

    /**
     * This floating window gives the effect of pulling the band out of the
     * dockbar
     */

    protected static class TrackWindow extends Window {
	private Dimension offset;
	private Point origin;
	final Band band;

	public TrackWindow(Band band, Window frame) {
	    super(frame);
	    this.band = band;
	    offset = null;
	    setBackground(Color.gray);
	}

	/**
	 * Records the grab point inside the band, so the window keeps the same offset under the
	 * pointer. With a grab at (5,3) and the mouse at (25,13), the window moves by (20,10).
	 */
	public void coverBand(Band band, int x, int y) {
	    // Record an internal offset so we know how much to move things
	    // around
	    offset = new Dimension(x, y);

	    Rectangle bounds = band.getBounds(); // Relative to dockbar
	    origin = band.getLocationOnScreen();
	    bounds.x = origin.x;
	    bounds.y = origin.y;
	    setBounds(bounds);
	    setBackground(band.getBackground());
	}

	public void moveRelative(int x, int y) {
	    Point pos = new Point(origin);
	    pos.x += x - offset.width;
	    pos.y += y - offset.height;
	    setLocation(pos);
	}

	/**
	 * Gives the offset from the band's starting screen position, which is the band's own
	 * coordinate frame for the later convertRectangle.
	 */
	public Rectangle getBoundsRelative() {
	    Rectangle result = getBounds();
	    result.x -= origin.x;
	    result.y -= origin.y;
	    return result;
	}

	public void paint(Graphics g) {
	    super.paint(g);
	    Color oldColour = g.getColor();
	    Dimension size = getSize();
	    g.setColor(Color.black);
	    g.drawRect(0, 0, size.width - 1, size.height - 1);
	    g.setColor(oldColour);
	}
    }
}
