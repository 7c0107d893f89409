package welterio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Handles drawing of many styles of borders around arbitrary rectangles.
 */
public class EdgePainter
{
	static final int BORDER_LEFT   = 0x0001;
	static final int BORDER_RIGHT  = 0x0002;
	static final int BORDER_TOP    = 0x0004;
	static final int BORDER_BOTTOM = 0x0008;
	static final int BORDER_ALL    = 0x000f;

	/**
	 * Draws a raised border (drop shadow).
	 * 
	 * @param graphics
	 *            the graphics to draw to
	 * @param rc
	 *            the rectangle to draw the border around
	 * @param border
	 *            BORDER_* bitmask of the sides of the square the border should
	 *            be drawn for
	 */
	public static void raiseRectBorder(Graphics graphics, Rectangle rc, int border)
	{
		Color oldCol = graphics.getColor();
		// Works on a clone so the caller's rectangle is not grown by the call.
		rc = (Rectangle) rc.clone();
		int rrx, rby;
		// The border sits one pixel outside the rectangle, so the drawn area is the rectangle
		// grown by one on each side; e.g. x=10,w=20 gives lines at x 9 and 30.
		rc.grow(1, 1);
		rrx = rc.x + rc.width - 1;
		rby = rc.y + rc.height - 1;
		graphics.setColor(Color.darkGray);
		if ((border & BORDER_BOTTOM) != 0)
			graphics.drawLine(rc.x, rby, rrx, rby);
		if ((border & BORDER_RIGHT) != 0)
		{
			// Without a top edge the right line runs one pixel higher, so it meets a neighbouring
			// border drawn above instead of leaving a gap at the corner.
			if ((border & BORDER_TOP) == 0)
				graphics.drawLine(rrx, rby, rrx, rc.y - 1);
			else
				graphics.drawLine(rrx, rby, rrx, rc.y);
		}
		// Dark gray goes on bottom and right, white on top and left, so the box looks lit from the
		// top left; white lines are drawn after and win at shared corner pixels.
		graphics.setColor(Color.white);
		if ((border & BORDER_TOP) != 0)
			graphics.drawLine(rrx, rc.y, rc.x, rc.y);
		// The left line runs one pixel past the bottom, to join a border drawn below.
		if ((border & BORDER_LEFT) != 0)
			graphics.drawLine(rc.x, rc.y, rc.x, rby + 1);
		graphics.setColor(oldCol);
	}

	/**
	 * Draws a sunken border (for boxes).
	 * 
	 * @param graphics
	 *            the graphics to draw to
	 * @param rc
	 *            the rectangle to draw the border around
	 * @param border
	 *            BORDER_* bitmask of the sides of the square the border should
	 *            be drawn for
	 */
	public static void sinkRectBorder(Graphics graphics, Rectangle rc, int border)
	{
		Color oldCol = graphics.getColor();
		rc = (Rectangle) rc.clone();
		int rrx, rby;
		// Same one-pixel outset as the raised border, with the light and dark sides swapped.
		rc.grow(1, 1);
		rrx = rc.x + rc.width - 1;
		rby = rc.y + rc.height - 1;
		graphics.setColor(Color.darkGray);
		if ((border & BORDER_LEFT) != 0)
		{
			// Without a top edge the left line extends one pixel upward to join the border above.
			if ((border & BORDER_TOP) == 0)
				graphics.drawLine(rc.x, rby, rc.x, rc.y - 1);
			else
				graphics.drawLine(rc.x, rby, rc.x, rc.y);
		}
		if ((border & BORDER_TOP) != 0)
			graphics.drawLine(rc.x, rc.y, rrx, rc.y);
		graphics.setColor(Color.white);
		if ((border & BORDER_RIGHT) != 0)
		{
			// Without a bottom edge the right line extends one pixel down to join the border
			// below.
			if ((border & BORDER_BOTTOM) == 0)
				graphics.drawLine(rrx, rc.y, rrx, rby + 1);
			else
				graphics.drawLine(rrx, rc.y, rrx, rby);
		}
		if ((border & BORDER_BOTTOM) != 0)
			graphics.drawLine(rrx, rby, rc.x - 1, rby);
		graphics.setColor(oldCol);
	}

	/**
	 * Draws a sunken border suitable for editable text.
	 * 
	 * @param graphics
	 *            the graphics to draw to
	 * @param rc
	 *            the rectangle to draw the border around
	 * @param border
	 *            BORDER_LEFT, BORDER_TOP, BORDER_RIGHT or BORDER_BOTTOM
	 */
	public static void sinkTextRectBorder(Graphics graphics, Rectangle rc, int border)
	{
		Color oldCol = graphics.getColor();
		rc = (Rectangle) rc.clone();
		int rrx, rby;
		// The text box border is two pixels thick, so the rectangle is grown by two: an outer dark
		// gray/white ring and an inner black/light gray ring.
		rc.grow(2, 2);
		rrx = rc.x + rc.width - 1;
		rby = rc.y + rc.height - 1;
		graphics.setColor(Color.darkGray);
		if ((border & BORDER_LEFT) != 0)
			graphics.drawLine(rc.x, rby - 1, rc.x, rc.y);
		if ((border & BORDER_TOP) != 0)
			graphics.drawLine(rc.x, rc.y, rrx, rc.y);
		graphics.setColor(Color.black);
		// The inner black line is drawn one pixel inside the outer dark gray line and stops short
		// at the corners so it does not cover the outer ring.
		if ((border & BORDER_LEFT) != 0)
		{
			if ((border & BORDER_TOP) != 0)
				graphics.drawLine(rc.x + 1, rby - 2, rc.x + 1, rc.y + 1);
			else
				graphics.drawLine(rc.x + 1, rby - 2, rc.x + 1, rc.y - 1);
		}
		if ((border & BORDER_TOP) != 0)
			graphics.drawLine(rc.x + 1, rc.y + 1, rrx - 1, rc.y + 1);
		// Light gray and white lines are drawn last so they overwrite the bottom-right corner
		// pixels of the dark lines.
		graphics.setColor(Color.lightGray);
		if ((border & BORDER_RIGHT) != 0)
			graphics.drawLine(rrx - 1, rc.y + 1, rrx - 1, rby - 1);
		if ((border & BORDER_BOTTOM) != 0)
			graphics.drawLine(rrx - 1, rby - 1, rc.x, rby - 1);
		graphics.setColor(Color.white);
		if ((border & BORDER_RIGHT) != 0)
			graphics.drawLine(rrx, rc.y, rrx, rby);
		if ((border & BORDER_BOTTOM) != 0)
			graphics.drawLine(rrx, rby, rc.x - 1, rby);
		graphics.setColor(oldCol);
	}

	/**
	 * Draws a black border.
	 * 
	 * @param graphics
	 *            the graphics to draw to
	 * @param rc
	 *            the rectangle to draw the border around
	 * @param border
	 *            BORDER_LEFT, BORDER_TOP, BORDER_RIGHT or BORDER_BOTTOM
	 */
	public static void blackBorder(Graphics graphics, Rectangle rc, int border)
	{
		Color oldCol = graphics.getColor();
		rc = (Rectangle) rc.clone();
		int rrx, rby;
		rc.grow(1, 1);
		rrx = rc.x + rc.width - 1;
		rby = rc.y + rc.height - 1;
		graphics.setColor(Color.black);
		if ((border & BORDER_BOTTOM) != 0)
			graphics.drawLine(rc.x + 1, rby, rrx, rby);
		if ((border & BORDER_RIGHT) != 0)
		{
			if ((border & BORDER_TOP) != 0)
				graphics.drawLine(rrx, rby, rrx, rc.y);
			else
				graphics.drawLine(rrx, rby, rrx, rc.y - 1);
		}
		if ((border & BORDER_TOP) != 0)
			graphics.drawLine(rrx, rc.y, rc.x, rc.y);
		if ((border & BORDER_LEFT) != 0)
			graphics.drawLine(rc.x, rc.y, rc.x, rby + 1);
		graphics.setColor(oldCol);
	}

	/**
	 * Draws a raised border (drop shadow).
	 * 
	 * @param graphics
	 *            the graphics to draw to
	 * @param rc
	 *            the rectangle to draw the border around
	 * @param border
	 *            BORDER_* bitmask of the sides of the square the border should
	 *            be drawn for
	 */
	public static void raiseRect2Border(Graphics graphics, Rectangle rc, int border)
	{
		Color oldCol = graphics.getColor();
		rc = (Rectangle) rc.clone();
		int rrx, rby;
		// Two-pixel outset; each side gets two parallel lines one pixel apart.
		rc.grow(2, 2);
		rrx = rc.x + rc.width - 1;
		rby = rc.y + rc.height - 1;
		graphics.setColor(Color.darkGray);
		if ((border & BORDER_BOTTOM) != 0)
		{
			graphics.drawLine(rc.x + 1, rby, rrx, rby);
			// The inner line is shortened by one at each end so it forms a bevel with the inner
			// right line.
			graphics.drawLine(rc.x + 2, rby - 1, rrx - 1, rby - 1);
		}
		if ((border & BORDER_RIGHT) != 0)
		{
			if ((border & BORDER_TOP) == 0)
				graphics.drawLine(rrx, rby, rrx, rc.y - 1);
			else
				graphics.drawLine(rrx, rby, rrx, rc.y);
			// The inner right line stops at rc.y + 1 when a top edge exists, leaving the inner top
			// corner to the white top lines.
			if ((border & BORDER_TOP) == 0)
				graphics.drawLine(rrx - 1, rby, rrx - 1, rc.y - 1);
			else
				graphics.drawLine(rrx - 1, rby, rrx - 1, rc.y + 1);
		}
		graphics.setColor(Color.white);
		if ((border & BORDER_TOP) != 0)
		{
			graphics.drawLine(rrx, rc.y, rc.x - 1, rc.y);
			graphics.drawLine(rrx - 1, rc.y + 1, rc.x, rc.y + 1);
		}
		if ((border & BORDER_LEFT) != 0)
		{
			graphics.drawLine(rc.x, rc.y, rc.x, rby + 1);
			// Without a bottom edge the inner left line extends one pixel down to join the border
			// below.
			if ((border & BORDER_BOTTOM) == 0)
				graphics.drawLine(rc.x + 1, rc.y, rc.x + 1, rby + 1);
			else
				graphics.drawLine(rc.x + 1, rc.y, rc.x + 1, rby);
		}
		graphics.setColor(oldCol);
	}

	/**
	 * Draws a sunken border.
	 * 
	 * @param graphics
	 *            the graphics to draw to
	 * @param rc
	 *            the rectangle to draw the border around
	 * @param border
	 *            BORDER_LEFT, BORDER_TOP, BORDER_RIGHT or BORDER_BOTTOM
	 */
	public static void sinkRect2Border(Graphics graphics, Rectangle rc, int border)
	{
		Color oldCol = graphics.getColor();
		rc = (Rectangle) rc.clone();
		int rrx, rby;
		// Two-pixel outset, same layout as raiseRect2Border with the colours swapped.
		rc.grow(2, 2);
		rrx = rc.x + rc.width - 1;
		rby = rc.y + rc.height - 1;
		graphics.setColor(Color.darkGray);
		if ((border & BORDER_LEFT) != 0)
		{
			graphics.drawLine(rc.x, rby, rc.x, rc.y - 1);
			if ((border & BORDER_TOP) == 0)
				graphics.drawLine(rc.x + 1, rby, rc.x + 1, rc.y - 1);
			else
				graphics.drawLine(rc.x + 1, rby, rc.x + 1, rc.y + 1);
		}
		if ((border & BORDER_TOP) != 0)
		{
			// The outer top line runs one pixel past the right edge; the white right lines drawn
			// later cover that pixel when a right edge exists.
			graphics.drawLine(rc.x, rc.y, rrx + 1, rc.y);
			graphics.drawLine(rc.x + 1, rc.y + 1, rrx, rc.y + 1);
		}
		graphics.setColor(Color.white);
		if ((border & BORDER_RIGHT) != 0)
		{
			if ((border & BORDER_TOP) == 0)
				graphics.drawLine(rrx, rby, rrx, rc.y - 1);
			else
				graphics.drawLine(rrx, rby, rrx, rc.y);
			if ((border & BORDER_TOP) == 0)
				graphics.drawLine(rrx - 1, rby, rrx - 1, rc.y - 1);
			else
				graphics.drawLine(rrx - 1, rby, rrx - 1, rc.y + 1);
		}
		if ((border & BORDER_BOTTOM) != 0)
		{
			graphics.drawLine(rrx, rby, rc.x, rby);
			graphics.drawLine(rrx, rby - 1, rc.x + 1, rby - 1);
		}
		graphics.setColor(oldCol);
	}
}
