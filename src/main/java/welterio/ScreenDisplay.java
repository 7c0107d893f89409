/*
 * Displays a terminal's character grid held in a ScreenMemory as a Swing component, and turns that
 * memory's change callbacks into repaint requests. The constructor registers the component as the
 * memory's watcher, so screenChanged, screenScrolled and the other observer methods only mark
 * areas dirty. paintComponent later redraws just the clipped cells: text through paintTerminal,
 * then border styles through paintStyles when they are switched on, then the caret. Cell size
 * comes from the font in setFont, and scaleToFit searches for a font that makes the grid fill the
 * component on each resize. An inner accessible context exposes the whole memory as flat text
 * indexed by line times width plus column.
 */
package welterio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.text.BreakIterator;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleText;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ScreenDisplay extends JComponent implements ScreenMemoryObserver, Accessible {
    /**
     * Cell size in pixels, set by setFont from the advance of 'W' and the font's line height;
     * every conversion between pixels and cells below multiplies or divides by these.
     */
    private int charWidth;
    private int charHeight;
    /**
     * Baseline offset inside a cell, added to the cell's top y when text is drawn.
     */
    private int ascent;
    private ScreenMemory screenMemory;
    /**
     * Caret cell in screen rows, that is relative to the memory's first screen line; moveCaret
     * subtracts that line and the accessible caret methods add it back.
     */
    private int caretX = 0;
    private int caretY = 0;
    private EffectTable effectTable;
    /**
     * Last pointer position from the motion listener, handed out as a copy by getMousePosition.
     */
    private Point mousePos = new Point(0, 0);
    /**
     * Chooses which sizing strategy scaleToFit uses once the point size is settled.
     */
    private boolean macOsX = false;

    public ScreenDisplay() {
        super();
        // The memory must exist before setFont below runs, because setFont multiplies its width
        // and depth into the preferred size.
        screenMemory = new ScreenMemory();
        screenMemory.setWatcher(this);
        this.setFont(new Font("Monospaced", Font.PLAIN, 10));
        // Tab goes to the server as a key, not to the focus manager
        setFocusTraversalKeysEnabled(false);
        // Each of the four per-font buffers holds 256 characters, which bounds how many columns
        // one run in paintTerminal can collect.
        effectTable = new EffectTable();
        for (int j = 0; j < 4; j++) {
            fontChr[j] = new char[256];
        }
        // The caret is shown only while the component has focus; losing focus also stops the blink
        // timer through hideCaret.
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                ScreenDisplay.this.showCaret();
            }

            public void focusLost(FocusEvent e) {
                ScreenDisplay.this.hideCaret();
            }
        });
        // Every resize refits the font, so cell sizes follow the component size rather than the
        // other way round.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                ScreenDisplay.this.scaleToFit();
            }
        });
        addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                ScreenDisplay.this.mousePos = e.getPoint();
            }

            public void mouseMoved(MouseEvent e) {
                ScreenDisplay.this.mousePos = e.getPoint();
            }
        });
        macOsX = System.getProperty("os.name").toLowerCase().startsWith(
                "mac os x");
    }

    /**
     * Recomputes the cell metrics and preferred size for the new font. Example: a 'W' 6 pixels
     * wide and a memory 80 columns wide give a preferred width of 480. scaleToFit ends by calling
     * this, so each refit updates charWidth, charHeight and ascent.
     */
    public void setFont(Font font) {
        super.setFont(font);
        FontMetrics fm = getFontMetrics(font);
        charWidth = fm.charWidth('W');
        charHeight = fm.getHeight();
        ascent = fm.getMaxAscent();
        Log.print("Char Height ");
        Log.print(charHeight);
        Log.print(", ascent ");
        Log.println(ascent);
        Dimension ps = new Dimension(charWidth * screenMemory.getWidth(),
                charHeight * screenMemory.getDepth());
        setPreferredSize(ps);
    }

    /**
     * Finds a font whose line height equals the target cell height: it measures the current size,
     * steps toward the target, bisects, then corrects the width. Example: an 800 by 600 component
     * with an 80 by 25 grid targets cells 10 wide and 24 high. Targets are raised to 1 so later
     * division and comparison never work with zero.
     */
    public void scaleToFit() {
        Dimension size = getSize();
        int newCharWidth = size.width / screenMemory.getWidth();
        int newCharHeight = size.height / screenMemory.getDepth();
        if (newCharWidth < 1)
            newCharWidth = 1;
        if (newCharHeight < 1)
            newCharHeight = 1;
        Font font = getFont();
        // Any transform left from an earlier fit is removed first, so heights are measured on the
        // plain font and scales do not compound across resizes.
        if (font.isTransformed())
            font = font.deriveFont(new AffineTransform());
        // The point size is first tried as equal to the pixel height; lowerSize and higherSize
        // become the bracket for the bisection further down.
        float trySize = newCharHeight;
        float lowerSize = trySize;
        float higherSize = trySize;
        font = font.deriveFont(trySize);
        int check = getFontMetrics(font).getHeight();
        // Too short: extrapolate in proportion, plus one, then climb a point at a time. Example:
        // target 24 with size 24 measuring 20 tries 24*24/20+1 = 29.8 first. lowerSize keeps the
        // last size below the target.
        if (check < newCharHeight) {
            trySize = trySize * newCharHeight / check + 1;
            do {
                font = font.deriveFont(trySize);
                check = getFontMetrics(font).getHeight();
                if (check < newCharHeight) {
                    lowerSize = trySize;
                    trySize++;
                }
            } while (check < newCharHeight);
            higherSize = trySize;
        } else if (check > newCharHeight) {
            trySize = trySize * check / newCharHeight - 1;
            if (trySize < 1) {
                trySize = 1;
            }
            do {
                font = font.deriveFont(trySize);
                check = getFontMetrics(font).getHeight();
                if (check > newCharHeight) {
                    higherSize = trySize;
                    trySize--;
                }
            } while (check > newCharHeight);
            lowerSize = trySize;
        }
        // Integer heights can skip the exact target, so the bisection also stops once a step gives
        // the same height as the step before.
        if (check != newCharHeight) {
            int lastCheck;
            do {
                lastCheck = check;
                trySize = (higherSize + lowerSize) / 2;
                font = font.deriveFont(trySize);
                check = getFontMetrics(font).getHeight();
                if (check > newCharHeight) {
                    higherSize = trySize;
                } else if (check < newCharHeight) {
                    lowerSize = trySize;
                }
            } while (check != newCharHeight && check != lastCheck);
        }
        // A font measuring zero height is nudged up by hundredths of a point until it has some
        // height.
        if (check == 0) {
            while (check == 0) {
                trySize += 0.01;
                font = font.deriveFont(trySize);
                check = getFontMetrics(font).getHeight();
            }
        } else if (macOsX) {
            Font oldFont = font;
            check = getFontMetrics(font).charWidth('W');
            while (check > newCharWidth) {
                trySize -= 0.01;
                font = font.deriveFont(trySize);
                check = getFontMetrics(font).charWidth('W');
            }
            if (getFontMetrics(font).getHeight() < 1)
                font = oldFont;
        } else {
            // Elsewhere the cell is matched by a scale transform. First it squashes vertically in
            // 1% steps while the height is too big, backing off one step if the height reaches
            // zero. Then it stretches or squeezes horizontally in 1% steps.
            double scaleX = 1;
            double scaleY = 1;
            AffineTransform trans = new AffineTransform();
            if (check > newCharHeight) {
                do {
                    scaleY -= 0.01;
                    trans.setToScale(scaleX, scaleY);
                    font = font.deriveFont(trans);
                    check = getFontMetrics(font).getHeight();
                } while (check > newCharHeight);
                if (check < 1) {
                    scaleY += 0.01;
                    trans.setToScale(scaleX, scaleY);
                    font = font.deriveFont(trans);
                }
            }
            check = getFontMetrics(font).charWidth('W');
            if (check != newCharWidth) {
                scaleX = check / newCharWidth;
                // Growing until 'W' is at least the cell width and then shrinking until it is no
                // wider leaves the width at or just under the target.
                while (check < newCharWidth) {
                    scaleX += 0.01;
                    trans.setToScale(scaleX, scaleY);
                    font = font.deriveFont(trans);
                    check = getFontMetrics(font).charWidth('W');
                }
                while (check > newCharWidth) {
                    scaleX -= 0.01;
                    trans.setToScale(scaleX, scaleY);
                    font = font.deriveFont(trans);
                    check = getFontMetrics(font).charWidth('W');
                }
                // A width collapsed below 1 is backed off by one horizontal step.
                if (check < 1) {
                    trans.setToScale(scaleX + 0.01, scaleY);
                    font = font.deriveFont(trans);
                }
            }
        }
        // Applying the font through setFont recomputes the cell metrics used by all painting.
        setFont(font);
    }

    /**
     * Per-font run buffers filled by paintTerminal: fontCnt counts the used slots per font index,
     * fontChr holds the characters, and fontSpc gives each font the filler written into its
     * skipped slots.
     */
    int[] fontCnt = new int[4];
    char[][] fontChr = new char[4][];
    char[] fontSpc = {' ', 128, ' ', ' '};

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Insets insets = getInsets();
        int offsetX = insets.left;
        int offsetY = insets.top;
        Rectangle clip = graphics.getClipBounds();
        int fromCol = clip.x / charWidth;
        int toCol = (clip.x + clip.width) / charWidth;
        int fromLine = (clip.y / charHeight)
                + screenMemory.getFirstScreenLine();
        int toLine = ((clip.y + clip.height) / charHeight)
                + screenMemory.getFirstScreenLine();
        if (fromLine < 0)
            fromLine = 0;
        if (toLine >= screenMemory.getLines())
            toLine = screenMemory.getLines() - 1;
        if (fromCol < 0)
            fromCol = 0;
        if (toCol >= screenMemory.getWidth())
            toCol = screenMemory.getWidth() - 1;
        Color background = getBackground();
        graphics.setColor(background);
        // The whole clip is filled with the component background first, which lets paintTerminal
        // skip filling cells whose background matches it.
        graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
        paintTerminal(graphics, offsetX, offsetY, fromCol, fromLine, toCol,
                toLine);
        // Style borders are drawn after the text so they sit on top of the cell backgrounds.
        if (effectTable.getUseStyle()) {
            paintStyles(graphics, offsetX, offsetY, fromCol, fromLine, toCol,
                    toLine);
        }
        // The caret is drawn in XOR mode as an underline on the cell's bottom pixel row, or as a
        // filled cell box, so it inverts what lies beneath. caretShow is the current blink phase.
        if (hasFocus() && caretShow) {
            graphics.setColor(Color.black);
            graphics.setXORMode(Color.white);
            if (caretLine)
                graphics.drawLine(insets.left + caretX * charWidth,
                        insets.top + (caretY + 1) * charHeight - 1,
                        insets.left + (caretX + 1) * charWidth - 1, insets.top
                                + (caretY + 1) * charHeight - 1);
            else
                graphics.fillRect(insets.left + caretX * charWidth, insets.top
                        + caretY * charHeight, charWidth, charHeight);
        }
    }

    /**
     * Walks each line in runs of cells with the same appearance. For each run it fills the
     * background only when it differs from the component's, then draws the characters in the run's
     * foreground colour.
     */
    protected void paintTerminal(Graphics graphics, int offsetX, int offsetY,
                                 int fromCol, int fromLine, int toCol, int toLine) {
        int y = offsetY + (fromLine - screenMemory.getFirstScreenLine())
                * charHeight;
        // currAtts is passed to screenMemory.checkEffect and read back as the attribute in force;
        // slot 0 carries over from line to line and slot 1 is reset at the start of each line.
        int currAtts[] = new int[2];
        boolean hideFlash = false;
        Color colours[] = new Color[2];
        Color background = getBackground();
        graphics.setColor(getForeground());
        graphics.setFont(getFont());
        currAtts[0] = ScreenAttribute.Undefined;
        for (int line = fromLine; line <= toLine; line++) {
            currAtts[1] = ScreenAttribute.Undefined;
            int col = fromCol;
            while (col <= toCol) {
                // Colours are recomputed only when the cell's attribute differs from the one in
                // force and checkEffect returns true; otherwise the previous run's colours are
                // reused.
                if (currAtts[0] != screenMemory.getAttribute(col, line)
                        && screenMemory.checkEffect(currAtts, col, line)) {
                    int effect = currAtts[0];
                    // The Tagged bit marks a tagged effect. It is either merged with the memory's
                    // tagged attributes or replaced by them, depending on
                    // getCombineTaggedAttributes.
                    if ((effect & ScreenAttribute.Tagged) != 0) {
                        if (screenMemory.getCombineTaggedAttributes()) {
                            effect = (effect & ~ScreenAttribute.Tagged)
                                    | screenMemory.getTaggedAttributes();
                        } else {
                            effect = screenMemory.getTaggedAttributes();
                        }
                    }
                    effectTable.getColoursForEffect(colours, effect, hideFlash);
                }
                fontCnt[0] = 0;
                fontCnt[1] = 0;
                fontCnt[2] = 0;
                fontCnt[3] = 0;
                boolean same = true;
                int startCol = col;
                byte curFont = ScreenAttribute.getFontIndex(currAtts[0]);
                // collect the run of characters sharing the same appearance, split per font
                while (col <= toCol && same) {
                    int checkAttr = screenMemory.getAttribute(col, line);
                    // The first cell of a run is always taken, so each pass advances at least one
                    // column; the run stops at the first later cell whose appearance differs.
                    if (col > startCol
                            && ScreenAttribute.appearanceChanged(currAtts[0],
                            checkAttr)) {
                        same = false;
                    } else {
                        // When the font changes, the new font's buffer is padded with its filler
                        // up to the current offset, so slot j of each buffer stays column
                        // startCol+j. Example: a run over columns 10 to 13 with font 0, 0, 1, 0
                        // leaves font 1 holding filler, filler, then column 12's character.
                        if (curFont != ScreenAttribute.getFontIndex(checkAttr)) {
                            curFont = ScreenAttribute.getFontIndex(checkAttr);
                            for (int j = fontCnt[curFont]; j < col - startCol; j++) {
                                fontChr[curFont][j] = fontSpc[curFont];
                            }
                            fontCnt[curFont] = col - startCol;
                        }
                        fontChr[curFont][fontCnt[curFont]] = screenMemory
                                .getChar(col, line);
                        fontCnt[curFont]++;
                        col++;
                    }
                }
                int x = offsetX + startCol * charWidth;
                // The colours are compared as object references, so the fill is skipped only when
                // the effect table hands back the same Color object as the component background.
                if (background != colours[1]) {
                    graphics.setColor(colours[1]);
                    graphics.fillRect(x, y, (col - startCol) * charWidth,
                            charHeight);
                }
                graphics.setColor(colours[0]);
                // Only font 0 is drawn as text and font 1 through GraphicCharPainter. Characters
                // collected for fonts 2 and 3 are never painted here.
                // Each character is drawn in its own cell, since the glyphs' advance need not be
                // a whole cell.
                for (int j = 0; j < fontCnt[0]; j++)
                    graphics.drawChars(fontChr[0], j, 1, x + j * charWidth, y + ascent);
                // Graphic characters get the run's origin and the cell size, so they are drawn at
                // the same cell positions as the text.
                if (fontCnt[1] > 0)
                    GraphicCharPainter.paint(graphics, fontChr[1], fontCnt[1], x, y, charWidth,
                            charHeight, false);
            }
            // Rows are drawn at fixed steps of one cell height, whatever the font's own spacing
            // is.
            y += charHeight;
        }
    }

    /**
     * For each line, groups columns into spans with the same style and paints each span whose
     * style is above zero once the span ends. Example: styles 0,0,3,3,3,0 paint one span over
     * columns 2 to 4. The -999 values cannot match a real effect or style, so the first cell
     * always starts a span.
     */
    protected void paintStyles(Graphics graphics, int offsetX, int offsetY,
                               int fromCol, int fromLine, int toCol, int toLine) {
        int y = offsetY + (fromLine - screenMemory.getFirstScreenLine()) * charHeight;
        for (int line = fromLine; line <= toLine; line++) {
            int lastEffect = -999;
            int lastStyle = -999;
            int col = fromCol;
            int startCol = fromCol;
            int x = offsetX + col * charWidth;
            while (col <= toCol) {
                int effect = screenMemory.getEffect(col, line);
                if (effect != lastEffect) {
                    lastEffect = effect;
                    int style = getTermStyle(effect);
                    if (style != lastStyle) {
                        if (lastStyle > 0)
                            paintStyle(graphics, x, y, startCol, line, col - startCol, lastStyle);
                        lastStyle = style;
                        x = offsetX + col * charWidth;
                        startCol = col;
                    }
                }
                // getSameEffect moves col forward over cells with the same effect, so the style
                // lookup runs once per change of effect, not once per cell.
                col = screenMemory.getSameEffect(col, toCol, line);
            }
            // The last open span ends at the column where the loop stopped and is painted here.
            if (lastStyle > 0)
                paintStyle(graphics, x, y, startCol, line, col - startCol, lastStyle);
            y += charHeight;
        }
    }

    /**
     * Draws the border for one styled run, turning off the edges that border continuing regions
     * before picking a painter from the style value.
     */
    protected void paintStyle(Graphics graphics, int x, int y, int col, int line,
                              int len, int style) {
        Rectangle rc = new Rectangle(x, y, len * charWidth, charHeight);
        // An edge is dropped where the neighbouring cell continues a bordered region, so adjacent
        // runs join into one box.
        int flags = EdgePainter.BORDER_ALL;
        if (col == 0
                || getTermStyle(screenMemory.getEffect(col - 1, line)) != 0)
            flags &= ~EdgePainter.BORDER_LEFT;
        // The left test above drops the edge for any nonzero style to the left; this right test
        // drops it only when the next cell has this same style, or when col + len reaches width -
        // 1.
        if (col + len >= screenMemory.getWidth() - 1
                || getTermStyle(screenMemory.getEffect(col + len, line)) == style)
            flags &= ~EdgePainter.BORDER_RIGHT;
        // ETS_Join marks a style that also merges vertically. The run is widened to the full
        // extent of that style on this line, and top or bottom edges are dropped if any cell in
        // that span on the line above or below has the same style. The low 5 bits then pick the
        // painter.
        if ((style & EffectTable.Effect.ETS_Join) != 0) {
            // scol and ecol widen the run to the full extent of this style on the line, so the top
            // and bottom checks look at the whole box and not just this run.
            int scol = col;
            int ecol = col + len - 1;
            while (scol > 0
                    && getTermStyle(screenMemory.getEffect(scol - 1, line)) == style)
                scol--;
            while (ecol < screenMemory.getWidth() - 1
                    && getTermStyle(screenMemory.getEffect(ecol + 1, line)) == style)
                ecol++;
            // The line parameter is reused: stepping back one looks at the line above, and the
            // later step forward by two looks at the line below.
            line--;
            if (line < 0)
                flags &= ~EdgePainter.BORDER_TOP;
            else {
                for (int j = scol; j <= ecol && (flags & EdgePainter.BORDER_TOP) != 0; j++)
                    if (getTermStyle(screenMemory.getEffect(j, line)) == style)
                        flags &= ~EdgePainter.BORDER_TOP;
            }
            line += 2;
            if (line >= screenMemory.getLines())
                flags &= ~EdgePainter.BORDER_BOTTOM;
            else {
                for (int j = scol; j <= ecol
                        && (flags & EdgePainter.BORDER_BOTTOM) != 0; j++)
                    if (getTermStyle(screenMemory.getEffect(j, line)) == style)
                        flags &= ~EdgePainter.BORDER_BOTTOM;
            }
            style &= EffectTable.Effect.ETS_Mask;
        }
        // Style values that match none of these cases draw no border.
        switch (style) {
            case EffectTable.Effect.ETS_Raised:
                EdgePainter.raiseRectBorder(graphics, rc, flags);
                break;
            case EffectTable.Effect.ETS_Sunk:
                EdgePainter.sinkRectBorder(graphics, rc, flags);
                break;
            case EffectTable.Effect.ETS_TextBox:
                EdgePainter.sinkTextRectBorder(graphics, rc, flags);
                break;
            case EffectTable.Effect.ETS_Border:
                EdgePainter.blackBorder(graphics, rc, flags);
                break;
            case EffectTable.Effect.ETS_Raised2:
                EdgePainter.raiseRect2Border(graphics, rc, flags);
                break;
            case EffectTable.Effect.ETS_Sunk2:
                EdgePainter.sinkRect2Border(graphics, rc, flags);
                break;
        }
    }

    public ScreenMemory getScreenMemory() {
        return screenMemory;
    }

    // ScreenMemoryObserver interface
    public void screenSizeChanged(ScreenMemory screenMemory) {
        scaleToFit();
        repaint();
    }

    /**
     * paintComponent fills the whole clip itself, so reporting the component as opaque lets Swing
     * skip painting whatever lies behind it.
     */
    public boolean isOpaque() {
        return true;
    }

    /**
     * Converts an inclusive cell range given in memory lines to a pixel rectangle. Example:
     * columns 5 to 9 on the first screen line plus 3, with cells 8 by 16 and no insets, give x 40,
     * y 48, width 40 and height 16. When styles are on, the rectangle grows by 2 pixels on every
     * side.
     */
    public void screenChanged(int fromX, int fromY, int toX, int toY) {
        Insets insets = getInsets();
        fromY -= screenMemory.getFirstScreenLine();
        int x = fromX * charWidth + insets.left;
        int y = fromY * charHeight + insets.top;
        int width = (toX - fromX + 1) * charWidth;
        int height = (toY - fromY + 1) * charHeight;
        if (effectTable.getUseStyle()) {
            x -= 2;
            y -= 2;
            width += 4;
            height += 4;
        }
        repaint(x, y, width, height);
    }

    /**
     * A form feed or scroll moves every visible line, so the whole component is repainted.
     */
    public void screenFormFeeded(int linesPerPage) {
        repaint();
    }

    public void screenScrolled(int by) {
        repaint();
    }

    /**
     * Colours arrive packed with red in the low byte, then green, then blue. Example: 0x0080FF
     * gives red 255, green 128 and blue 0. Passing refresh as false lets a caller change several
     * effects before a single repaint.
     */
    public void effectChanged(int idx, int foreCol, int backCol, int style,
                              int combine, boolean refresh) {
        effectTable.setEffect(idx, new Color(foreCol & 255,
                        (foreCol >> 8) & 255, (foreCol >> 16) & 255),
                new Color(backCol & 255, (backCol >> 8) & 255,
                        (backCol >> 16) & 255), style, combine);
        if (refresh)
            repaint();
    }

    /**
     * The repaint happens only on a real change, because the style setting decides whether borders
     * are drawn.
     */
    public void setUseStyle(boolean useStyle) {
        if (useStyle != effectTable.getUseStyle()) {
            effectTable.setUseStyle(useStyle);
            repaint();
        }
    }

    /**
     * y arrives as a memory line and is stored as a screen row. Both the old cell and the new cell
     * are repainted so no caret image is left behind; an unchanged position does nothing.
     */
    public void moveCaret(int x, int y) {
        y -= screenMemory.getFirstScreenLine();
        if (x != caretX || y != caretY) {
            Insets insets = getInsets();
            int oldX = caretX;
            int oldY = caretY;
            caretX = x;
            caretY = y;
            repaint(oldX * charWidth + insets.left, oldY * charHeight
                    + insets.top, charWidth, charHeight);
            invalidateCaret();
        }
    }

    /**
     * Marks only the caret's cell dirty; paintComponent then draws or leaves out the caret from
     * the current state.
     */
    public void invalidateCaret() {
        Insets insets = getInsets();
        repaint(caretX * charWidth + insets.left, caretY * charHeight
                + insets.top, charWidth, charHeight);
    }

    /**
     * caretBlink enables the timer, caretLine picks an underline over a block, caretVisible is the
     * overall setting, and caretShow is the phase actually drawn.
     */
    private boolean caretBlink = true;
    private boolean caretLine = false;
    private boolean caretVisible = true;
    private boolean caretShow = true;
    /**
     * Null whenever no blink is running; the null check in startCaretBlinkTimer keeps at most one
     * timer alive.
     */
    private Timer caretBlinkTimer = null;

    public void showCaret() {
        if (caretVisible) {
            caretShow = true;
            if (caretBlink)
                startCaretBlinkTimer();
            invalidateCaret();
        }
    }

    public void hideCaret() {
        caretShow = false;
        stopCaretBlinkTimer();
        invalidateCaret();
    }

    /**
     * The blink period is the look and feel's caret rate when it is an Integer, otherwise 500 ms.
     * Each tick flips caretShow, but only repaints while the component has focus.
     */
    void startCaretBlinkTimer() {
        if (caretVisible && caretBlink && caretBlinkTimer == null) {
            int blinkRate = 500;
            Object o = UIManager.get("TextField.caretBlinkRate");
            if ((o != null) && (o instanceof Integer)) {
                Integer rate = (Integer) o;
                blinkRate = rate.intValue();
            }
            this.caretBlinkTimer = new Timer(blinkRate, new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    caretShow = !caretShow;
                    if (hasFocus()) {
                        invalidateCaret();
                    }
                }
            });
            caretBlinkTimer.start();
        }
    }

    void stopCaretBlinkTimer() {
        if (caretBlinkTimer != null) {
            caretBlinkTimer.stop();
            caretBlinkTimer = null;
        }
    }

    /**
     * Switching the blink while focused starts or stops the timer; a caret caught in its hidden
     * phase is forced visible so it does not stay hidden when blinking stops.
     */
    void setCaretBlink(boolean blink) {
        if (blink != caretBlink) {
            caretBlink = blink;
            if (caretVisible && hasFocus()) {
                if (caretBlink)
                    startCaretBlinkTimer();
                else
                    stopCaretBlinkTimer();
                if (!caretShow) {
                    caretShow = true;
                    invalidateCaret();
                }
            }
        }
    }

    /**
     * Without focus this only records the setting and clears caretShow; the next focus gain goes
     * through showCaret, which restores the caret if it is visible.
     */
    void setCaretVisible(boolean visible) {
        if (visible != caretVisible) {
            caretVisible = visible;
            if (hasFocus()) {
                if (caretVisible) {
                    caretShow = true;
                    if (caretBlink)
                        startCaretBlinkTimer();
                    invalidateCaret();
                } else {
                    if (caretBlink)
                        stopCaretBlinkTimer();
                    if (caretShow) {
                        caretShow = false;
                        invalidateCaret();
                    }
                }
            } else
                caretShow = false;
        }
    }

    /**
     * The caret is repainted only if it is currently drawn, because only then does its shape show.
     */
    void setCaretLine(boolean line) {
        if (line != caretLine) {
            caretLine = line;
            if (hasFocus() && caretShow)
                invalidateCaret();
        }
    }

    /**
     * Example: effects -1 through -16 all map to COLOUR_START, and -17 maps to COLOUR_START + 1,
     * so each group of 16 negative codes shares one table entry.
     */
    int getTermStyle(int effect) {
        // negative effects map onto the table entries after the first 64
        if (effect < 0)
            effect = EffectTable.COLOUR_START + ((-1 - effect) >> 4);
        return effectTable.getStyle(effect);
    }

    /**
     * Always reporting focusable lets the terminal take keyboard focus whatever the inherited
     * setting is.
     */
    public boolean isFocusable() {
        super.isFocusable();
        return true;
    }

    public Point getMousePosition() {
        // A copy is returned so callers cannot change the stored position.
        return new Point(mousePos);
    }

    /**
     * Takes a column and gives its left pixel edge including the left inset; rowToY does the same
     * for a screen row, not a memory line.
     */
    public int columnToX(int col) {
        return col * charWidth + getInsets().left;
    }

    public int rowToY(int row) {
        return row * charHeight + getInsets().top;
    }

    //accessibility...
    public AccessibleContext getAccessibleContext() {
        // The context is created once and kept in JComponent's accessibleContext field for later
        // calls.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleScreenDisplay(this);
            accessibleContext.setAccessibleName("Terminal");
            accessibleContext.setAccessibleDescription("Terminal input/display");
            Log.println("*** Access screen disp " + accessibleContext.getAccessibleName());
        }
        return accessibleContext;
    }

    protected static class AccessibleScreenDisplay extends AccessibleJComponent implements AccessibleText {
        final ScreenDisplay owner;

        protected AccessibleScreenDisplay(ScreenDisplay display) {
            display.super();
            owner = display;
        }

        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.TEXT;
        }

        public AccessibleText getAccessibleText() {
            return this;
        }

        /**
         * WORD splits the index's line with a word BreakIterator using a line-relative index;
         * following finds the first boundary after the index, and previous steps back to the
         * boundary at or before it. Example: in "ab cd", index 1 gives "ab". SENTENCE returns the
         * whole line, and any other part returns null.
         */
        public String getAtIndex(int part, int index) {
            if (index < 0 || index >= getCharCount())
                return null;
            String result = null;
            int x = index % owner.screenMemory.getWidth();
            int y = index / owner.screenMemory.getWidth();
            switch (part) {
                case AccessibleText.CHARACTER:
                    result = Character.toString(owner.screenMemory.getChar(x, y));
                    break;
                case AccessibleText.WORD:
                    BreakIterator words = BreakIterator.getWordInstance(getLocale());
                    result = owner.screenMemory.getText(0, y, owner.screenMemory.getWidth());
                    index -= y * owner.screenMemory.getWidth();
                    words.setText(result);
                    int end = words.following(index);
                    result = result.substring(words.previous(), end);
                    break;
                case AccessibleText.SENTENCE:
                    result = owner.screenMemory.getText(0, y, owner.screenMemory.getWidth());
                    break;
            }
            return result;
        }

        /**
         * WORD returns the segment after the one holding the index. Example: in "ab cd", index 0
         * gives " ". It returns null when either boundary is missing or reaches the line's length.
         * SENTENCE returns the line below.
         */
        public String getAfterIndex(int part, int index) {
            String result = null;
            switch (part) {
                case AccessibleText.CHARACTER:
                    result = getAtIndex(part, index + 1);
                    break;
                case AccessibleText.WORD:
                    int x = index % owner.screenMemory.getWidth();
                    int y = index / owner.screenMemory.getWidth();
                    BreakIterator words = BreakIterator.getWordInstance(getLocale());
                    result = owner.screenMemory.getText(0, y, owner.screenMemory.getWidth());
                    index -= y * owner.screenMemory.getWidth();
                    words.setText(result);
                    int start = words.following(index);
                    if (start == BreakIterator.DONE || start >= result.length())
                        return null;
                    int end = words.following(start);
                    if (end == BreakIterator.DONE || end >= result.length())
                        return null;
                    result = result.substring(start, end);
                    break;
                case AccessibleText.SENTENCE:
                    result = getAtIndex(part, index + owner.screenMemory.getWidth());
                    break;
            }
            return result;
        }

        /**
         * WORD steps back two boundaries from the one after the index to get the segment before
         * the index's own. Example: in "ab cd", index 3 gives " ". SENTENCE returns the line
         * above.
         */
        public String getBeforeIndex(int part, int index) {
            String result = null;
            switch (part) {
                case AccessibleText.CHARACTER:
                    result = getAtIndex(part, index - 1);
                    break;
                case AccessibleText.WORD:
                    int x = index % owner.screenMemory.getWidth();
                    int y = index / owner.screenMemory.getWidth();
                    BreakIterator words = BreakIterator.getWordInstance(getLocale());
                    result = owner.screenMemory.getText(0, y, owner.screenMemory.getWidth());
                    index -= y * owner.screenMemory.getWidth();
                    words.setText(result);
                    int end = words.following(index);
                    end = words.previous();
                    int start = words.previous();
                    if (start == BreakIterator.DONE)
                        return null;
                    result = result.substring(start, end);
                    break;
                case AccessibleText.SENTENCE:
                    result = getAtIndex(part, index - owner.screenMemory.getWidth());
                    break;
            }
            return result;
        }

        /**
         * The caret's screen row is turned back into a memory line, so the index matches the
         * character indexes used above.
         */
        public int getCaretPosition() {
            return (owner.screenMemory.getFirstScreenLine() + owner.caretY)
                    * owner.screenMemory.getWidth() + owner.caretX;
        }

        /**
         * Builds the reported attributes for one cell: the accessible context's font, bold from
         * the attribute's Bold bit, underline from the effect table's return value, and the
         * resolved foreground and background colours.
         */
        public AttributeSet getCharacterAttribute(int i) {
            if (i < 0 || i >= getCharCount())
                return null;
            SimpleAttributeSet sas = new SimpleAttributeSet();
            StyleConstants.setFontFamily(sas, getFont().getFamily());
            StyleConstants.setFontSize(sas, getFont().getSize());
            int col = i % owner.screenMemory.getWidth();
            int line = i / owner.screenMemory.getWidth();
            int currAtts[] = new int[2];
            boolean hideFlash = false;
            Color colours[] = new Color[2];
            currAtts[0] = ScreenAttribute.Undefined;
            currAtts[1] = ScreenAttribute.Undefined;
            // The attributes are resolved the same way as in paintTerminal, including the
            // tagged-attribute rule for the Tagged bit, so the reported colours match what is
            // painted.
            owner.screenMemory.checkEffect(currAtts, col, line);
            int effect = currAtts[0];
            if ((effect & ScreenAttribute.Tagged) != 0) {
                if (owner.screenMemory.getCombineTaggedAttributes()) {
                    effect = (effect & ~ScreenAttribute.Tagged)
                            | owner.screenMemory.getTaggedAttributes();
                } else {
                    effect = owner.screenMemory.getTaggedAttributes();
                }
            }
            boolean underline = owner.effectTable.getColoursForEffect(colours, effect, hideFlash);
            if ((effect & ScreenAttribute.Bold) != 0) {
                StyleConstants.setBold(sas, true);
            }
            if (underline) {
                StyleConstants.setUnderline(sas, true);
            }
            StyleConstants.setForeground(sas, colours[0]);
            StyleConstants.setBackground(sas, colours[1]);
            return sas;
        }

        /**
         * Lines above the first screen line have no place in the component and give null; other
         * lines are moved into screen rows before the conversion to pixels.
         */
        public Rectangle getCharacterBounds(int i) {
            if (i < 0 || i > getCharCount())
                return null;
            int x = i % owner.screenMemory.getWidth();
            int y = i / owner.screenMemory.getWidth();
            if (y < owner.screenMemory.getFirstScreenLine())
                return null;
            y -= owner.screenMemory.getFirstScreenLine();
            return new Rectangle(owner.columnToX(x), owner.rowToY(y), owner.charWidth, owner.charHeight);
        }

        /**
         * The text length covers every memory line, not just the visible depth.
         */
        public int getCharCount() {
            return owner.screenMemory.getLines() * owner.screenMemory.getWidth();
        }

        /**
         * Points in the insets, or past the last column or visible row, give -1. Example: with no
         * insets and cells 8 by 16, point (20, 40) is column 2 of screen row 2, that is (first
         * screen line + 2) * width + 2.
         */
        public int getIndexAtPoint(Point p) {
            int x = p.x - owner.getInsets().left;
            int y = p.y - owner.getInsets().top;
            if (x < 0 || y < 0)
                return -1;
            x /= owner.charWidth;
            y /= owner.charHeight;
            if (x >= owner.screenMemory.getWidth())
                return -1;
            if (y >= owner.screenMemory.getDepth())
                return -1;
            return (owner.screenMemory.getFirstScreenLine() + y) * owner.screenMemory.getWidth() + x;
        }

        /**
         * No selection is kept: the start and end below both return the caret's index, so the
         * selection is empty at the caret.
         */
        public String getSelectedText() {
            return null;
        }

        public int getSelectionEnd() {
            return (owner.screenMemory.getFirstScreenLine() + owner.caretY)
                    * owner.screenMemory.getWidth() + owner.caretX;
        }

        public int getSelectionStart() {
            return (owner.screenMemory.getFirstScreenLine() + owner.caretY)
                    * owner.screenMemory.getWidth() + owner.caretX;
        }
    }

    /**
     * Exposes the shared table whose styles and colours are used by all painting above.
     */
    public EffectTable getEffectTable() {
        return effectTable;
    }

}
