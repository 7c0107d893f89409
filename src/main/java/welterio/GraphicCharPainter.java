/*
 * Draws box-drawing, block and shaded characters as vector shapes inside fixed-size character
 * cells rather than as font glyphs. graphicToIndex maps each supported character to a row of
 * graphicDefs. paint walks that row's byte pairs, turns cell-relative codes into pixels through
 * convertGraphicPos, issues AWT line, rectangle and point calls, then moves one cell to the right.
 * Each row works like a small pen program: a move sets the pen, and each later operation draws
 * from the previous pen position to the new one. Characters mixing single and double strokes are
 * drawn with the single-line shapes.
 */
package welterio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class GraphicCharPainter {
    /**
     * Row count of graphicDefs; every index graphicToIndex returns is below it.
     */
    static final int NUM_GRAPHICS = 24;
    /**
     * First double-line row. Rows 13 to 23 keep the order of single rows 0 to 10, so subtracting
     * this value gives the single counterpart, e.g. 23 (double cross) becomes 10 (single cross).
     */
    static final int DOUBLE_START = 13;

    // pairs of (operation | x code, y code), terminated by -1, -1
    static final byte[][] graphicDefs = {
        // single horizontal
        {16, 4, 8, 4, -1, -1},
        // single vertical
        {20, 0, 4, 8, -1, -1},
        // single top left corner
        {20, 8, 4, 4, 8, 4, -1, -1},
        // single top right corner
        {16, 4, 4, 4, 4, 8, -1, -1},
        // single bottom left corner
        {20, 0, 4, 4, 8, 4, -1, -1},
        // single bottom right corner
        {20, 0, 4, 4, 9, 4, 68, 4, -1, -1},
        // single top tee
        {16, 4, 8, 4, 20, 4, 4, 8, -1, -1},
        // single bottom tee
        {16, 4, 8, 4, 20, 4, 4, 9, -1, -1},
        // single left tee
        {20, 0, 4, 8, 20, 4, 8, 4, -1, -1},
        // single right tee
        {20, 0, 4, 8, 16, 4, 4, 4, -1, -1},
        // single cross
        {20, 0, 4, 8, 16, 4, 8, 4, -1, -1},
        // block char
        {16, 0, 40, 8, -1, -1},
        // dither
        {16, 0, 56, 8, -1, -1},
        // double horizontal
        {16, 3, 8, 3, 16, 5, 8, 5, -1, -1},
        // double vertical
        {19, 0, 3, 8, 21, 0, 5, 8, -1, -1},
        // double top left corner
        {21, 8, 5, 5, 8, 5, 19, 8, 3, 3, 8, 3, -1, -1},
        // double top right corner
        {16, 3, 5, 3, 5, 8, 16, 5, 3, 5, 3, 8, -1, -1},
        // double bottom left corner
        {19, 0, 3, 5, 8, 5, 21, 0, 5, 3, 8, 3, -1, -1},
        // double bottom right corner
        {19, 0, 3, 3, 9, 3, 21, 0, 5, 5, 9, 5, 67, 3, 69, 5, -1, -1},
        // double top tee
        {16, 3, 8, 3, 16, 5, 3, 5, 3, 8, 21, 8, 5, 5, 8, 5, -1, -1},
        // double bottom tee
        {16, 5, 8, 5, 16, 3, 3, 3, 3, 9, 21, 0, 5, 3, 8, 3, 67, 3, -1, -1},
        // double left tee
        {19, 0, 3, 8, 21, 0, 5, 3, 8, 3, 24, 5, 5, 5, 5, 8, -1, -1},
        // double right tee
        {21, 0, 5, 8, 19, 0, 3, 3, 9, 3, 16, 5, 3, 5, 3, 8, 67, 3, -1, -1},
        // double cross
        {19, 0, 3, 3, 9, 3, 21, 0, 5, 3, 8, 3, 16, 5, 3, 5, 3, 8,
            21, 8, 5, 5, 8, 5, 67, 3, -1, -1}
    };

    /**
     * Code points matched by graphicToIndex. SS and DD names are plain single and double shapes;
     * SD and DS are the mixed single/double forms, which are drawn with the single rows.
     */
    static final char GRAPHIC_SHORZ = '\u2500';
    static final char GRAPHIC_SVERT = '\u2502';
    static final char GRAPHIC_SSTOPLEFT = '\u250C';
    static final char GRAPHIC_SSTOPRIGHT = '\u2510';
    static final char GRAPHIC_SSBOTLEFT = '\u2514';
    static final char GRAPHIC_SSBOTRIGHT = '\u2518';
    static final char GRAPHIC_SSTOPTEE = '\u252C';
    static final char GRAPHIC_SSBOTTEE = '\u2534';
    static final char GRAPHIC_SSLEFTTEE = '\u251C';
    static final char GRAPHIC_SSRIGHTTEE = '\u2524';
    static final char GRAPHIC_SSCROSS = '\u253C';
    static final char GRAPHIC_DHORZ = '\u2550';
    static final char GRAPHIC_DVERT = '\u2551';
    static final char GRAPHIC_DDTOPLEFT = '\u2554';
    static final char GRAPHIC_DDTOPRIGHT = '\u2557';
    static final char GRAPHIC_DDBOTLEFT = '\u255A';
    static final char GRAPHIC_DDBOTRIGHT = '\u255D';
    static final char GRAPHIC_DDTOPTEE = '\u2566';
    static final char GRAPHIC_DDBOTTEE = '\u2569';
    static final char GRAPHIC_DDLEFTTEE = '\u2560';
    static final char GRAPHIC_DDRIGHTTEE = '\u2563';
    static final char GRAPHIC_DDCROSS = '\u256C';
    static final char GRAPHIC_SDTOPLEFT = '\u2553';
    static final char GRAPHIC_SDTOPRIGHT = '\u2556';
    static final char GRAPHIC_SDBOTLEFT = '\u2559';
    static final char GRAPHIC_SDBOTRIGHT = '\u255C';
    static final char GRAPHIC_SDTOPTEE = '\u2565';
    static final char GRAPHIC_SDBOTTEE = '\u2568';
    static final char GRAPHIC_SDLEFTTEE = '\u255F';
    static final char GRAPHIC_SDRIGHTTEE = '\u2562';
    static final char GRAPHIC_SDCROSS = '\u256B';
    static final char GRAPHIC_DSTOPLEFT = '\u2552';
    static final char GRAPHIC_DSTOPRIGHT = '\u2555';
    static final char GRAPHIC_DSBOTLEFT = '\u2558';
    static final char GRAPHIC_DSBOTRIGHT = '\u255B';
    static final char GRAPHIC_DSTOPTEE = '\u2564';
    static final char GRAPHIC_DSBOTTEE = '\u2567';
    static final char GRAPHIC_DSLEFTTEE = '\u255E';
    static final char GRAPHIC_DSRIGHTTEE = '\u2561';
    static final char GRAPHIC_DSCROSS = '\u256A';
    static final char GRAPHIC_BLOCK = '\u2588';
    static final char GRAPHIC_ALTDOTS = '\u2592';

    /**
     * Draws the first charsLength characters of graphicChars in cells starting at (xPos, yPos),
     * the top-left of the first cell. isUnderlined gives lines and points a two-tone look: dark
     * gray one pixel up and left, with white over it.
     */
    static void paint(Graphics g, char[] graphicChars, int charsLength,
            int xPos, int yPos, int charWidth, int charHeight, boolean isUnderlined) {
        // Pen position, carried between operations. Every row begins with a move, so the starting
        // 0,0 is replaced before anything is drawn.
        int xLast = 0, yLast = 0;

        // Captured before any colour change, so the block and pattern operations can return to it
        // after underlined lines or points switched to white or dark gray.
        Color foreColour = g.getColor();

        for (int j = 0; j < charsLength; ++j) {
            int k;

            k = graphicToIndex(graphicChars[j]);
            if (k >= 0) {
                int i;

                // Underlined strokes are drawn twice, so double shapes drop to their single form.
                // The block (11) and dither (12) rows are below DOUBLE_START and are not changed.
                if (isUnderlined && k >= DOUBLE_START)
                    k -= DOUBLE_START;
                if (k >= DOUBLE_START && charHeight < 4)
                    k -= DOUBLE_START;  // use single lines if no room for double lines
                byte[] def;
                int x = 0, y = 0;

                def = graphicDefs[k];
                // Stops at the -1 marker. def[i] holds the operation in its high nibble and the x
                // code in its low nibble; def[i + 1] is the y code.
                for (i = 0; def[i] != -1; i += 2) {
                    // Example with charWidth 8: byte 20 is 0x14, so the operation is 0x10 and x
                    // code 4 gives xPos + 4. Byte 9 gives x code 9 and so xPos - 1.
                    x = xPos + convertGraphicPos(def[i] & 0x0F, charWidth);
                    y = yPos + convertGraphicPos(def[i + 1], charHeight);

                    // Operation 0x10, which starts every stroke, matches no case and falls to
                    // default, so it only moves the pen to (x, y).
                    switch (def[i] & 0xF0) {
                        case 0x00:     // draw line
                            if (!isUnderlined)
                                g.drawLine(xLast, yLast, x, y);
                            else {
                                g.setColor(Color.darkGray);
                                // Shadow stroke one pixel up and left, then the white stroke at
                                // the true position.
                                g.drawLine(xLast - 1, yLast - 1, x - 1, y - 1);
                                g.setColor(Color.white);
                                g.drawLine(xLast, yLast, x, y);
                            }
                            break;
                        case 0x20:     // draw block
                            if (isUnderlined)
                                g.setColor(foreColour);
                            // Fills from the pen to (x, y) with both end points included. The
                            // block row moves to the top-left and targets code 8,8, so an 8 by 16
                            // cell gets a 9 by 17 fill.
                            g.fillRect(xLast, yLast, x - xLast + 1, y - yLast + 1);
                            break;
                        case 0x30: {    // draw chequerboard pattern
                            if (isUnderlined)
                                g.setColor(foreColour);
                            // Each square is an eighth of the cell, at least one pixel. The
                            // pattern starts at the pen, which the dither row moves to the cell's
                            // top-left, and it does not use (x, y).
                            Rectangle r = new Rectangle(charWidth / 8, charHeight / 8);
                            if (r.width < 1)
                                r.width = 1;
                            if (r.height < 1)
                                r.height = 1;
                            // Rows alternate their first column to form a chequerboard. An 8 by 16
                            // cell gets 1 by 2 squares at x 0,2,4,6 on the first row and 1,3,5,7
                            // on the next, over 8 rows.
                            boolean leftEdge = true;
                            for (; r.y < charHeight; r.y += r.height) {
                                if (leftEdge)
                                    r.x = 0;
                                else
                                    r.x = r.width;
                                leftEdge = !leftEdge;
                                for (; r.x < charWidth; r.x += 2 * r.width) {
                                    g.fillRect(xLast + r.x, yLast + r.y, r.width, r.height);
                                }
                            }
                            break;
                        }
                        case 0x40:     // draw point
                            // Draws the single pixel at (x, y); when underlined, the white pixel
                            // is drawn first, then a dark gray one up and left of it.
                            if (!isUnderlined)
                                g.fillRect(x, y, 1, 1);
                            else {
                                g.setColor(Color.white);
                                g.fillRect(x, y, 1, 1);
                                g.setColor(Color.darkGray);
                                g.fillRect(x - 1, y - 1, 1, 1);
                            }
                            break;
                        default:
                            break;
                    }
                    // Every operation, points included, becomes the start of the next line, so
                    // consecutive line codes form a connected polyline.
                    xLast = x;
                    yLast = y;
                }
            }
            // Advances one cell for every character, drawn or not, so shapes stay aligned with the
            // surrounding text.
            xPos += charWidth;
        }

    }

/* 	On entry,
	*	specifies horizontal position to draw
		0	left
		1	one dot right from left
		3	center - 1
		4	center
		5	center + 1
		7	right - 1
		8	right
		9	one dot left from left
	*	specifies vertical position to draw
		0	top
		1	one dot down from top
		3	center - 1
		4	center
		5	center + 1
		7	bottom - 1
		8 	bottom
		9	one dot up from top
*/

    static int convertGraphicPos(int intIn, int totalSize) {
        int nRet;

        // Codes 2, 6 and any unlisted value fall to default and give 0. With totalSize 16: 3 gives
        // 7, 4 gives 8, 5 gives 9, 7 gives 15, 8 gives 16 and 9 gives -1. Odd sizes round the
        // centre down.
        switch (intIn) {
            default:
            case 0:
                nRet = 0;
                break;
            case 1:
                nRet = 1;
                break;
            case 3:
                nRet = totalSize / 2 - 1;
                break;
            case 4:
                nRet = totalSize / 2;
                break;
            case 5:
                nRet = totalSize / 2 + 1;
                break;
            case 7:
                nRet = totalSize - 1;
                break;
            case 8:
                nRet = totalSize;
                break;
            case 9:
                nRet = -1;
                break;
        }
        return nRet;
    }

    /**
     * Returns the graphicDefs row for ch, or -1 for a character with no shape, which paint leaves
     * blank.
     */
    static int graphicToIndex(char ch) {
        int k;

        switch (ch) {
            case GRAPHIC_SHORZ:     // single horizontal
                k = 0;
                break;
            case GRAPHIC_SVERT:     // single vertical
                k = 1;
                break;
            // Mixed forms share the plain single row, so only pure double characters reach rows 13
            // to 23.
            case GRAPHIC_SSTOPLEFT:     // single top left corner
            case GRAPHIC_DSTOPLEFT:
            case GRAPHIC_SDTOPLEFT:
                k = 2;
                break;
            case GRAPHIC_SSTOPRIGHT:    // single top right corner
            case GRAPHIC_DSTOPRIGHT:
            case GRAPHIC_SDTOPRIGHT:
                k = 3;
                break;
            case GRAPHIC_SSBOTLEFT:     // single bottom left corner
            case GRAPHIC_DSBOTLEFT:
            case GRAPHIC_SDBOTLEFT:
                k = 4;
                break;
            case GRAPHIC_SSBOTRIGHT:    // single bottom right corner
            case GRAPHIC_DSBOTRIGHT:
            case GRAPHIC_SDBOTRIGHT:
                k = 5;
                break;
            case GRAPHIC_SSTOPTEE:      // single top tee
            case GRAPHIC_DSTOPTEE:
            case GRAPHIC_SDTOPTEE:
                k = 6;
                break;
            case GRAPHIC_SSBOTTEE:      // single bottom tee
            case GRAPHIC_DSBOTTEE:
            case GRAPHIC_SDBOTTEE:
                k = 7;
                break;
            case GRAPHIC_SSLEFTTEE:     // single left tee
            case GRAPHIC_DSLEFTTEE:
            case GRAPHIC_SDLEFTTEE:
                k = 8;
                break;
            case GRAPHIC_SSRIGHTTEE:    // single right tee
            case GRAPHIC_DSRIGHTTEE:
            case GRAPHIC_SDRIGHTTEE:
                k = 9;
                break;
            case GRAPHIC_SSCROSS:       // single cross
            case GRAPHIC_DSCROSS:
            case GRAPHIC_SDCROSS:
                k = 10;
                break;
            // Full and shaded blocks sit below DOUBLE_START, so the single fallbacks in paint
            // never change them.
            case GRAPHIC_BLOCK:
                k = 11;
                break;
            case GRAPHIC_ALTDOTS:
                k = 12;
                break;
            case GRAPHIC_DHORZ:
                k = 13;
                break;
            case GRAPHIC_DVERT:
                k = 14;
                break;
            case GRAPHIC_DDTOPLEFT:
                k = 15;
                break;
            case GRAPHIC_DDTOPRIGHT:
                k = 16;
                break;
            case GRAPHIC_DDBOTLEFT:
                k = 17;
                break;
            case GRAPHIC_DDBOTRIGHT:
                k = 18;
                break;
            case GRAPHIC_DDTOPTEE:
                k = 19;
                break;
            case GRAPHIC_DDBOTTEE:
                k = 20;
                break;
            case GRAPHIC_DDLEFTTEE:
                k = 21;
                break;
            case GRAPHIC_DDRIGHTTEE:
                k = 22;
                break;
            case GRAPHIC_DDCROSS:
                k = 23;
                break;
            default:
                k = -1;
                break;
        }
        return k;
    }

}
