package welterio;

// Server text screen memory representation.

public class ScreenMemory
{

    private int width;
    private int depth;
    private int pages;
    private int lines;
    private int firstScreenLine; // scrollback row of top line of screen
    private int startLine;       // Row for scrolling start of screen
    /**
     * screenChar and screenAttr are parallel, width * lines long, and indexed through textPos.
     * Logical row 0 is the store row at startLine, so the rows form a ring.
     */
    private char[] screenChar;
    private int[] screenAttr;

    int defaultAttr; // EBU value - only used for reset & Field/RowAttributeMode
    int eraseAttr;   // erased space char attribute - also used for background
    int currAttr;    // update proceesing - char and other attribute data codes
    int taggedAttr;  // to use instead of Tagged attribute
    int fieldAttrBits; // Which background & font bits are kept in Field Attr Mode.
                     // Foreground is always overwritten with starting character
    int charAttrBits;  // Which field attr bits are loaded to EmbeddedAttr mode text cells
    int rowAttrBits;   // Which fields of row attr are applied in RowAttrib mode
    int displayStartField;

    boolean combineTaggedAttr; // Set if tagged attr is combined with the cell attr.

    int attributeMode;
    static final int DSFM_Normal = 0x00;
    static final int DSFM_Common = 0x01;
    static final int DSFM_Start  = 0x02;
    static final int DSFM_End    = 0x03;
    static final int DSFM_ViewData = 0x04;  // Teletext screens/pages
    static final int ATMD_EMBEDDED_BIT = 0x01;
    static final int ATMD_LINE_BIT     = 0x02;
    static final int ATMD_PAGE_BIT     = 0x04;
    static final int ATMD_WRAP_BIT     = 0x08;

    // The window and display are notified of changes via this interface
    // (if set). Calls are made *after* the text screen store has been
    // adjusted to match.

    private ScreenMemoryObserver watcher = null;

// Codes for WinT and TE compressed text data.

static final byte CHANGE_EFFECTBYTE    = (byte)0x03; 
static final byte CHANGE_COLOURBYTE    = (byte)0x04;
static final byte CHANGE_FONTBYTE      = (byte)0x05;
static final byte CTRL_CHAR            = (byte)0x07; // just mapped to string char
static final byte SPACE_COMPRESS       = (byte)0x08;

/**
 * This also serves as the initial value of decode's charSize. In 16-bit mode, a two-byte char
 * equal to this value switches back to byte chars.
 */
static final char  CHAR7BIT            = (char)0xF609; // Start 7 bit chars as 16 bit

/**
 * This byte switches decode to two-byte, low-byte-first chars until a CHAR7BIT char is read.
 */
static final byte CHAR16BIT            = (byte)0x0A; // 16 bit Unicode char starts

public ScreenMemory()
{
    super();
    width  = 80;
    depth  = 24;     // Default ETerm viewing size
    pages  = 1;
    screenChar   = null;
    screenAttr   = null;
	
	ScreenAttribute defAtt = new ScreenAttribute();  // WinT default screen attributes
	// BRIGHT | GREEN = 10, so defaultAttr is 0xA0000: bright green on black, with no effects.
	defAtt.setForeColour((byte)(ScreenAttribute.BRIGHT | ScreenAttribute.GREEN));
	defAtt.setBackColour(ScreenAttribute.BLACK);
	defaultAttr = defAtt.getInt();
	eraseAttr  = defaultAttr;
	currAttr   = defaultAttr;
	// Tagged cells are shown as the default with Dim toggled.
	taggedAttr = defaultAttr ^ ScreenAttribute.Dim;
    attributeMode = 0;
    displayStartField = 0;
    // 0x3400 is DoubleMask.
    rowAttrBits = 0x00003400;
    // Colour, font and effect bits (0xFF0000 | 0x300 | 0x3F).
    charAttrBits = 0x00FF033F;
    fieldAttrBits = 0;
    combineTaggedAttr = false;
    createMemory();
}

private void createMemory()
{
    lines = depth * pages;
    int size = width * lines;
    startLine = 0;
    // Visible rows are the last depth logical rows. For example, depth 24 and 3 pages gives 72
    // lines and a first screen row of 48.
    firstScreenLine = lines - depth;

    screenChar = new char[size];
    screenAttr = new int[size];

    eraseCells(screenChar, screenAttr, 0, size);
}

// enquiries about screen size and location

public int getWidth()
{
    return width;
}

public int getDepth()
{
    return depth;
}

public int getPages()
{
    return pages;
}

public int getLines()
{
    return lines;
}

public int getFirstScreenLine()
{
    return firstScreenLine;
}

// Notification of window/display to be called on screen change

public void setWatcher(ScreenMemoryObserver smo)
{
    watcher = smo;
}

public void removeWatcher()
{
    watcher = null;
}

// screen editing, enquiry etc. methods.

String getText(int x, int y, int length)
{
    int tp = textPos(x, y);
    // Reads contiguous store cells. A length past the end of the store throws instead of wrapping
    // to row 0.
    return new String(screenChar, tp, length);
}

char getChar(int x, int y)
{
    return screenChar[textPos(x, y)];
}

int getAttribute(int x, int y)
{
    return screenAttr[textPos(x, y)];
}
    
boolean isInFieldAttrMode()
{
    // Any non-zero mode, including one with only the line or wrap bits, counts as field mode.
    if (attributeMode != DSFM_Normal) return true;
    return false;
}
    
boolean isInLineAttrMode()
{
    if ((attributeMode & ATMD_LINE_BIT) != 0) return true;
    return false;
}
    
boolean isInEmbeddedAttrMode()
{
    if ((attributeMode & ATMD_EMBEDDED_BIT) != 0) return true;
    return false;
}
    
boolean getCombineTaggedAttributes()
{
    return combineTaggedAttr;
}
   
int getTaggedAttributes()
{
    return taggedAttr;
}

public void setDefaultAttr(int attr)
{
    defaultAttr = attr;
}

public void setEraseAttr(int attr)
{
    eraseAttr = attr;
}

public void setTaggedAttr(int attr)
{
    taggedAttr = attr;
}
public void setCharAttrBits(int attr)
{
    charAttrBits = attr;
}

public void setFieldAttrBits(int attr)
{
    fieldAttrBits = attr;
}

public void setRowAttrBits(int attr)
{
    rowAttrBits = attr;
}

public void setAttributeMode(int mode)
{
    attributeMode = mode;
}

public void setDisplayStartField(int display)
{
    displayStartField = display;
}

public void setCombineTaggedAttr(boolean combine)
{
    combineTaggedAttr = combine;
}

// Return effect information based on attributes
public int getEffect(int x, int y)
{
    int att = screenAttr[textPos(x, y)];
    if ((att & ScreenAttribute.Tagged) != 0)
    {
        if (combineTaggedAttr)
             att = (att & ~ScreenAttribute.Tagged) | taggedAttr;
        else att = taggedAttr;
    }
    if ((att & ScreenAttribute.StartField) != 0)
    {
        // In embedded mode, a field-start cell has no visible effect.
        if (isInEmbeddedAttrMode()) return 0;
    }
    return att & ScreenAttribute.EffectMask;
}

// Returns position at which attribute for given logical position first differs
// from attribute at [x,y].
// Column position not to be beyond width.

public int getSameEffect(int x, int maxX, int y)
{
    int tp = textPos(x, y); // Get text position in store
    int curAtt = screenAttr[tp];
    // Whole attribute values are compared, not just the effect bits. Returns maxX + 1 when every
    // cell up to the clamp matches.
    if (maxX >= width) maxX = width - 1;
    while ((x <= maxX) && (screenAttr[tp] == curAtt)) {x++; tp++;};
    return x;
}

// Reset all colours in screen memory to the configured default colours.

public void resetColoursToDefault()
{
    int count = lines * width;
    for (int j = 0; j < count; j++)
    {
        screenAttr[j] &= ~ScreenAttribute.ColourMask;
        // Only the colour nibbles are replaced; the effect, font and control bits are kept.
        screenAttr[j] |= ScreenAttribute.ColourMask & defaultAttr;
    }
}

boolean resize(int newWidth, int newDepth, int newPages)
{
    // if any of the dimensions are -1, assume we haven't changedthem

	if (newWidth == -1) newWidth = width;
	if (newDepth == -1) newDepth = depth;
	if (newPages == -1) newPages = pages;
	
    // bug out if we've not resized at all

    if (newWidth == width && newDepth == depth && newPages == pages) return false;

    int nSize = newWidth * newDepth * newPages;
    // The limits cap nSize at 255 * 255 * 1000 = 65,025,000 cells, so the product cannot overflow
    // int.
    if (newWidth < 3 || newWidth > 255 ||
        newDepth < 3 || newDepth > 255 ||
        newPages > 1000)
                return false;
    char[] scnChr = null;
    int[] scnAtt = null;
    try {
        scnChr = new char[nSize];
        scnAtt = new int[nSize];
    }
    catch (Exception e) {
        return false;
    }

    int newLines   = newPages * newDepth;
    int nOldLines  = pages    * depth;
    int nLinesToCopy = Math.min(newLines, nOldLines);
    int nMinWidth  = Math.min(newWidth, width);
    int newPos, j;

    // Rows are copied from the bottom, so shrinking drops the oldest rows. Rows are read through
    // textPos, so the new store is unrotated, and startLine resets to 0 below.
    int iFromLine = nOldLines - 1;
    int iToLine   = newLines  - 1;
    for (j = 0; j < nLinesToCopy; j++)
    {
        newPos = iToLine * newWidth;
        copyCells(scnChr, scnAtt, newPos, 0, iFromLine, nMinWidth);
        if (newWidth > nMinWidth) {eraseCells(scnChr, scnAtt,
             newPos + nMinWidth, newWidth - nMinWidth);}
        iFromLine--;
        iToLine--;
    }
    // When growing, the new rows are the top ones and are filled with eraseAttr blanks.
    if (newLines > nLinesToCopy)
    {
        // clear the new lines above the copied ones
        eraseCells(scnChr, scnAtt, 0, (iToLine + 1) * newWidth);
    }
    screenChar = scnChr;
    screenAttr = scnAtt;
    width = newWidth;
    depth = newDepth;
    pages = newPages;
    lines = depth * pages;
    startLine = 0;
    firstScreenLine = lines - depth;

    if (watcher != null) watcher.screenSizeChanged(this);

    return true;
}

// Internal utility to get position in text storage for logicle screen position
private int textPos(int x, int y)
{
    return x + width * ((y + startLine) % lines);
}

public void lineChanged(int offset, int count, byte[] data)
{
    if (offset < 0 || data == null) return;
    // offset is a logical cell index. For example, offset 170 at width 80 gives x 10, y 2.
    int x = offset % width;
    int y = offset / width;

    decode(x, y, count, data, 0);
    if (watcher != null) watcher.screenChanged(x, y, x+count-1, y);
}

public void blockChanged(int offset, int count, int blockWidth, byte[] data)
{
    if (offset < 0 || blockWidth <= 0 || data == null) return;
    int x = offset % width;
    int y = offset / width;
    // For example, count 10 and blockWidth 4 give y2 = y + 2, which is three rows.
    int y2 = y + (count - 1) / blockWidth;
    int dataOffset = 0;

    for (int i = y; i <= y2 && dataOffset < data.length; i++)
    {
        // Each row continues from where the previous row's data ended. currAttr carries over
        // between rows, but decode restarts in byte-char mode.
        dataOffset = decode(x, i, blockWidth, data, dataOffset);
    }
    if (watcher != null) watcher.screenChanged(x, y, x + blockWidth - 1, y2);
}

//
// Decodes compressed TE text data into the screen store at [x,y].
// The current attribute is kept between calls, so don't export this
// method, or anything else to access the "current" attr.
// Returns the data offset after the decoded cells.
//
private int decode(int x, int y, int count, byte[] data, int offset)
{
    int pos = textPos(x, y);
    // pos wraps at the end of the store, not at the end of the row.
    int lastPos = width * lines;
    int ub1 = 0;
    int ub2 = 0;
    int charSize = CHAR7BIT;

    while (count > 0 && offset < data.length)
    {
        if (charSize == CHAR16BIT)
        {
           // A trailing half pair is left undecoded.
           if (offset + 1 >= data.length) break;
           ub1 = data[offset];
           ub2 = data[offset + 1];
           // Java bytes are signed; adding 256 gives 0-255.
           if (ub1 < 0) ub1 += 256;
           if (ub2 < 0) ub2 += 256;
           // Low byte first. For example, bytes 0x09 0xF6 give 0xF609, which switches back to byte
           // chars.
           char ch = (char)(ub1 | (ub2 << 8));
           offset += 2;
           if (ch == CHAR7BIT)
               charSize = CHAR7BIT;
           else
           {
              screenChar[pos] = ch;
              screenAttr[pos++] = currAttr;
              count--;
              if (pos == lastPos) pos = 0;
           };
        }
        else
        {
           byte code = data[offset];
           // A two-byte code whose argument byte is missing ends decoding.
           if ((code == CTRL_CHAR || code == CHANGE_EFFECTBYTE
                || code == CHANGE_COLOURBYTE || code == CHANGE_FONTBYTE
                || code == SPACE_COMPRESS) && offset + 1 >= data.length) break;
           switch(code)
           {
            case CHAR16BIT:
               charSize = CHAR16BIT;
               offset++;
               break;
            case CTRL_CHAR:
               offset++;
               // The byte after CTRL_CHAR is stored as a char even if it equals one of the codes.
               screenChar[pos] = (char)data[offset++];
               screenAttr[pos++] = currAttr;
               count--;
               if (pos == lastPos) pos = 0;
               break;
            case CHANGE_EFFECTBYTE:
               offset++;
               ub1 = data[offset++];
               if (ub1 < 0) ub1 += 256;
               // Replaces bits 0-7: the effects, Tagged and ForceColour. The low byte is cleared
               // first, so + acts as |.
               currAttr = (currAttr & ~0xFF) + ub1;
               break;
            case CHANGE_COLOURBYTE:
               offset++;
               ub1 = data[offset++];
               if (ub1 < 0) ub1 += 256;
               // The argument holds the background in the high nibble and the foreground in the
               // low nibble. For example, 0x0A gives bright green on black.
               currAttr = (currAttr & ~0xFF0000 ) + (ub1 << 16);
               break;
            case CHANGE_FONTBYTE:
               offset++;
               ub1 = data[offset++];
               if (ub1 < 0) ub1 += 256;
               // Replaces bits 8-15: font, DoubleWide, Protect, the double-height bits, CharAttrib
               // and StartField.
               currAttr = (currAttr & ~0xFF00 ) + (ub1 << 8);
               break;
            case SPACE_COMPRESS:
               offset++;
               int spaceCount = data[offset++];
               if (spaceCount < 0) spaceCount += 256;
               // Spaces beyond count are consumed from the data but not written.
               while ((spaceCount--) > 0)
               {
                 if (count > 0)
                 {
                    screenChar[pos] = ' ';
                    screenAttr[pos++] = currAttr;
                    count--;
                    if (pos == lastPos) pos = 0;
                 };
               };
               break;
            default:
               screenChar[pos] = (char)data[offset++];
               screenAttr[pos++] = currAttr;
               count--;
               if (pos == lastPos) pos = 0;
           };
        };
     };

    return offset;
}

/**
 * Scrolls the screen by the given number of lines, clearing the lines
 * scrolled in.
 */
public void vScroll(int by)
{
    // When by > 0, the cleared rows become the last by logical rows after the rotation. When by <
    // 0, they become the top |by| visible rows. If |by| >= lines, nothing is cleared but the
    // rotation still happens.
    if (by > -lines && by < lines)
    {
    	for (int j = 0; j < Math.abs(by); j++)
    	{
    		// scrolling down brings in the lines just above the top of the screen
    		int pos = textPos(0, by > 0 ? j : lines + firstScreenLine + by + j);
    		
            setChars(pos, ' ', width);
            setAttrs(pos, currAttr, width);
        }
    }
    startLine += by;

    while (startLine < 0) startLine += lines;
    startLine = startLine % lines;

    if (watcher != null) watcher.screenScrolled(by);
}

/**
 * Advances the screen by a page when there is scrollback, letting the
 * watcher know a formfeed event has occurred.
 */
public void formFeed()
{
    if (lines > depth)
        {
            // No rows are cleared. Without scrollback, startLine stays put, but the watcher is
            // still told.
            startLine += depth;
            startLine = startLine % lines;
        }
    if (watcher != null) watcher.screenFormFeeded(depth);
}

//*** Internal access methods

void eraseCells(char[] charDest, int[] attrDest, int offset, int length)
{
    int end = offset + length;
    for (int j = offset; j < end; j++)
    {
        charDest[j] = ' ';
        // Uses eraseAttr as it is at call time.
        attrDest[j] = eraseAttr;
    };
}

void copyCells(char[] charTo, int[] attrTo, int offset, int x, int y, int count)
{
    // Reads contiguous store cells, so count must stay within the row.
    int tp = textPos(x, y);
    for (int j = 0; j < count; j++)
    {
        charTo[offset + j] = screenChar[tp + j];
        attrTo[offset + j] = screenAttr[tp + j];
    };
}

void setChars(int pos, char ch, int cnt)
{
    // pos is a raw store index, not a logical position.
    for (int j = pos; j < pos + cnt; j++) screenChar[j] = ch;
}

void setAttrs(int pos, int attr, int cnt)
{
    for (int j = pos; j < pos + cnt; j++) screenAttr[j] = attr;
}

//
// Following methods and data are for the field/line/page/wrap attribute modes
// which are implemented as I/O format overlays to the plain, continuous-effect
// attribute mode.
//

// checkEffect is called per-character, for redraw, printing etc.
// currAtts holds the previous attribute and the field attribute, and is
// updated with the attributes for this cell.
// Returns true if the appearance differs from the previous attribute.

boolean checkEffect(int[] currAtts, int col, int line)
{
    // currAtts is in and out: [0] is the previous shown attribute and [1] is the field attribute.
    // Undefined in either means not yet known.
    int prevAtt = currAtts[0];
    int fldAtt = currAtts[1];
    int curAtt = screenAttr[textPos(col, line)];
    int tmp; // swap temporary

    if (isInFieldAttrMode())
    {
    	if ((curAtt & ScreenAttribute.StartField) == 0)
    	{
    		// An ordinary cell becomes the field attribute for later field-start cells.
    		fldAtt = curAtt;
    	}
    	else switch (displayStartField)
    	{
    		case DSFM_Normal:
    			curAtt = defaultAttr;
    		break;
    		
            case DSFM_Common:
                if (isInEmbeddedAttrMode())
                {
                    if (fldAtt == ScreenAttribute.Undefined)
                    {
                    	// The field start/fld attr has not been found yet - search back from
                    	// current position. This will only be the case at the start of a
                    	// display/print operation.
                    	if (col > 0) fldAtt = screenAttr[textPos(col - 1, line)];
                    	else fldAtt = getPreviousFieldAttr(col, line);
                    }
                    // With the defaults (fieldAttrBits 0, charAttrBits 0x00FF033F), only the start
                    // cell's colour, font and effect bits survive.
                    fldAtt &= fieldAttrBits; // Default selected fields to reset
                    fldAtt &= curAtt;        // Combine tagged and protected modifier bits
                    fldAtt |= (curAtt & charAttrBits);
                    curAtt &= ~ScreenAttribute.StartField; // Mask out field start bit
                    // Swap: the combined field attribute is shown, and the start cell, minus
                    // StartField, is carried forward as the field attribute.
                    tmp = curAtt;
                    curAtt = fldAtt;
                    fldAtt = tmp;
                }
                else curAtt &= ~ScreenAttribute.StartField;
            break;

            case DSFM_Start:
                curAtt &= ~ScreenAttribute.StartField;
            break;

            case DSFM_End:
                if (fldAtt == ScreenAttribute.Undefined)
                {
                    if (col > 0) fldAtt = screenAttr[textPos(col - 1, line)];
                    else fldAtt = getPreviousFieldAttr(col, line);
                }
                fldAtt &= fieldAttrBits;
                fldAtt |= (curAtt & charAttrBits);
                curAtt &= ~ScreenAttribute.StartField; // Mask out field start bit
                tmp = curAtt;
                curAtt = fldAtt;
                fldAtt = tmp;
            break;

            case DSFM_ViewData:
            {
                if (fldAtt == ScreenAttribute.Undefined)
                {
                    if (col > 0) fldAtt = screenAttr[textPos(col - 1, line)];
                    else fldAtt = getPreviousFieldAttr(col, line);
                }
                // Background from the field start, foreground from the field
                int sFAttr = fldAtt & curAtt;
                sFAttr &= ~ScreenAttribute.ColourMask;
                sFAttr &= fieldAttrBits;
                sFAttr |= ScreenAttribute.BgdColMask & curAtt;
                sFAttr |= ScreenAttribute.FgdColMask & fldAtt;
                sFAttr |= charAttrBits & curAtt;
                fldAtt = curAtt;
                fldAtt &= ~ScreenAttribute.StartField;
                curAtt = sFAttr;
            }
            break;

            default:
            break;
        };
    };
    
    currAtts[0] = curAtt;
    currAtts[1] = fldAtt;
    // An Undefined previous attribute always reports a change, so the first cell is always drawn.
    if ((prevAtt == ScreenAttribute.Undefined)
    		|| ScreenAttribute.appearanceChanged(curAtt, prevAtt))
    	    return true;
    return false;
}

/**
 * Searches backwards from the cell before [x,y] for a cell without CharAttrib. Line mode stops at
 * column 0, and otherwise the search stops at column 0 of firstScreenLine. If no such cell is
 * found, defaultAttr is returned.
 */
int getPreviousFieldAttr( int x, int y)
{
    boolean searching = true;
    boolean found = false;
    int tp = 0; // only set when searching set false after found=true set

    while (searching)
    {
        if (x > 0) x--;
        else if (isInLineAttrMode()) searching = false;
        else if (y == firstScreenLine) searching = false;
        else
        {
            y--;
            x = width-1;
        };
        if (searching)
        {
             tp = textPos(x, y);
             if ((screenAttr[tp] & ScreenAttribute.CharAttrib) == 0)
             {
                 found = true;
                 searching = false;
             };
        };
    };
    if (found) return screenAttr[tp];
    return defaultAttr;
}

} // end of ScreenMemory Class
