package welterio;

// Processes attributes, represented as an integer
public class ScreenAttribute
{
    // Attributes are represented as bit masks within an integer, as follows...

	int attribute;

    // Appearance effect bits (bits 0-5). If more than one is set then the
    //              user-defined effect will be used instead of a combination
    //              of the others.

static final int Normal = 0x00;
static final int Dim = 0x01;
static final int Reverse = 0x02;
static final int Flash = 0x04;
static final int Underline = 0x08;
static final int Bold = 0x10;          // Bold font used by 'ForceColour'
static final int Secret = 0x20;
static final int EffectMask = 0x3F;    

    // Logical attribute bits (bits 6-15)

static final int Tagged = 0x40;          // Only valid for live screen
static final int ForceColour = 0x80;
static final int Font0 = 0x000;          // Default font                   
static final int Font1 = 0x100;          // Double width font for Teletext decode
static final int Font2 = 0x200;          // Top half of double-height chars in Font3
static final int Font3 = 0x300;          // All fonts for Teletext screens and Double-height
static final int FontMask = 0x300;
static final int DoubleWide = 0x400;     // Only Font1
static final int Protect = 0x800;
static final int DoubleHighTop = 0x1000; // Only Font3
static final int DoubleHighBot = 0x2000; // Only Font3
/**
 * DoubleWide | DoubleHighTop | DoubleHighBot.
 */
static final int DoubleMask = 0x3400;
static final int CharAttrib = 0x4000;    // EmbeddedAttribute on/off char
static final int StartField = 0x8000;    // 83/85 field attribute tag
static final int ControlMask = 0xC000;

    // Colour and user-defined attribute bits (bits 16-31)

static final int BrightFgdCol = 0x80000; // Selects upper range colours
static final int BrightBgdCol = 0x800000;// Selects upper range colours
static final int FgdColMask = 0xF0000;
static final int BgdColMask = 0xF00000;
/**
 * Used by ScreenMemory.checkEffect to mark a previous or field attribute that is not known yet.
 */
static final int Undefined = 0xF0FFFF;   // where bits undefined -ve check alt values
static final int UserMask = 0xFF000000;  // for range of user-defined appearances
static final int ColourMask = FgdColMask | BgdColMask;
static final int Visual = 0xFF807F;      // Effect, font and colour bits

// Useful pre-defined colours. Use these colour constants instead of the actual
// colours in an actual screen, as the colours these constants correspond to
// may change in future.

static final byte BLACK   = 0;
static final byte BLUE    = 1;
static final byte GREEN   = 2;
static final byte CYAN   = 3;
static final byte RED     = 4;
static final byte MAGENTA = 5;
static final byte YELLOW  = 6;
static final byte WHITE   = 7;
static final byte BRIGHT  = 8;

public ScreenAttribute()
{
    super();
    attribute = 0;
}

public ScreenAttribute(int attr)
{
    super();
    attribute = attr;
}

void setInt(int attr)
{
    attribute  = attr;
}

int getInt()
{
    return attribute;
}

void setForeColour(byte colour)
{
    // Only the low 4 bits of colour are kept, placed in bits 16-19; other bits are untouched. For
    // example, BRIGHT | GREEN = 10 gives 0xA0000.
    attribute = (attribute & ~FgdColMask) | ((colour & 0x0f) << 16);
}
void setBackColour(byte colour)
{
    // Only the low 4 bits of colour are kept, placed in bits 20-23, so BLACK clears the background
    // nibble.
    attribute = (attribute & ~BgdColMask) | ((colour & 0x0f) << 20);
}

byte getEffectIndex()
{
    return (byte)(attribute & EffectMask);
}

byte getForeColourIndex()
{
    // Result is 0-15; values 8-15 have BrightFgdCol set.
    return (byte)((attribute & FgdColMask) >> 16);
}

byte getBackColourIndex()
{
    return (byte)((attribute & BgdColMask) >> 20);
}

public static byte getFontIndex(int attr)
{
    // Result is 0-3, where 3 is Font3 = Font1 | Font2.
    return (byte)((attr & FontMask) >> 8);
}

// In some places we just want a boolean check as to whether the
// appearance has changed.

public static boolean appearanceChanged(int att1, int att2)
{
	// Compare only the appearance bits of the attributes
	// (Effect, Font and colour)
	
	if (((att1 ^ att2) & 0xff837f) != 0) return true;
	// Only differences in mask 0xff837f count: the effect bits, Tagged, the font bits, StartField
	// and both colour nibbles. A change only in Protect, the double-size bits, CharAttrib or bits
	// 24-31 reports no change.
	return false;
}

}
