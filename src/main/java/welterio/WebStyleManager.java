/*
 * Parses style text of the form name { keyword: value; ... } into definitions keyed by lower-cased
 * name, then merges them into styles for the whole application, for control types, for named
 * dialogs and for menus. LoadStyles drives getNextToken, which returns one token at a time and
 * leaves the character that ended it in lastChar; the parser reads that character to know where it
 * is in the grammar. The setters and getters resolve names against styleTable when they run, so
 * styles must be loaded before setGlobalStyle, setControlStyle or setMenuStyle can find them.
 * createStyle and getDialogStyle clone a stored definition before filling gaps, so loaded
 * definitions are never changed by merging.
 */
package welterio;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.Arrays;
import java.util.Hashtable;

public class WebStyleManager {
    /**
     * Terminator left by the latest getNextToken call: '{' after a style name, ':' after a
     * keyword, ',' between font families, ';' after a setting and '}' at the end of a style; it is
     * reset to zero before each read.
     */
    private char	lastChar;

    /**
     * Keys are always lower-cased, both when LoadStyles stores and when any method looks up, so
     * style names match regardless of case.
     */
    private Hashtable	styleTable = new Hashtable();
    private Font	defaultFont = null;
    private WebStyle	globalStyle = null;
    private WebStyle	menuStyle = null;
    /**
     * Indexed by control type minus one, so type 1 lives in slot 0; the array is created only when
     * the first known style is assigned.
     */
    private WebStyleDefinition[]    controlStyleDefs = null;
    /**
     * Becomes true on any setGlobalStyle call, even one with an unknown name; createStyle checks
     * it before falling back to the global style.
     */
    private boolean	globalStyleSet = false;

    private static final String endChars = ",;:{}";
    /**
     * Parallel to colourValues by index; parseColour consults these names only after numeric
     * decoding fails.
     */
    private static final String[] colourNames =
    {
        "white", "black"
    };

    private static final Color[] colourValues =
    {
        Color.white, Color.black
    };

    public WebStyleManager() {
    }

    public void setDefaultFont(Font font) {
        defaultFont = font;
    }

    public WebStyle getGlobalStyle() {
        // Built lazily from the default font only when no global style exists, so an unknown name
        // passed to setGlobalStyle leaves null here and a later call rebuilds from defaultFont.
        if (globalStyle == null && defaultFont != null) {
            globalStyle = new WebStyle(defaultFont);
        }
        return globalStyle;
    }

    public void setGlobalStyle(String styleName) {
        // The name is resolved now, so a style loaded after this call has no effect until this is
        // called again.
        WebStyleDefinition dsd =
                (WebStyleDefinition) styleTable.get(styleName.toLowerCase());
        if (dsd == null) {
            globalStyle = null;
        }
        else {
            globalStyle = new WebStyle(dsd);
            //
            // If the main definition doesn't specify a font, it should be
            // set using the application font.
            //
            if (globalStyle.getFont() == null) {
                globalStyle.setFont(defaultFont);
            }
        }
        // Set even when the lookup failed, which tells createStyle to return the global style
        // rather than null when no definition matches.
        globalStyleSet = true;
    }

    public boolean isGlobalStyleSet() {
        return globalStyleSet;
    }

    public void setControlStyle(int ctrlType, String styleName) {
        WebStyleDefinition dsd =
                (WebStyleDefinition) styleTable.get(styleName.toLowerCase());
        if (dsd == null) {
            // An unknown name clears the slot only if the array already reaches that type;
            // otherwise there is nothing to clear.
            if (controlStyleDefs != null && controlStyleDefs.length >= ctrlType) {
                controlStyleDefs[ctrlType-1] = null;
            }
        }
        else {
            if (controlStyleDefs == null) {
                // The first array holds at least 26 slots; for example, a first call with type 30
                // allocates 31 slots and fills slot 29.
                controlStyleDefs = new WebStyleDefinition[Math.max(ctrlType+1, 26)];
            }
            else if (ctrlType > controlStyleDefs.length) {
                // Grows to exactly ctrlType+1 slots, copying the existing definitions into the
                // same indexes.
                WebStyleDefinition[] newDefs = new WebStyleDefinition[ctrlType+1];
                for (int j = 0; j < controlStyleDefs.length; j++) {
                    newDefs[j] = controlStyleDefs[j];
                }
                controlStyleDefs = newDefs;
            }
            controlStyleDefs[ctrlType-1] = dsd;
        }
    }

    public WebStyleDefinition getControlStyleDefinition(int controlType) {
        WebStyleDefinition  dsd = null;
        // Types below 1 or beyond the array, and calls made before any control style was set, all
        // give null.
        if (controlStyleDefs != null && controlType >= 1 && controlType <= controlStyleDefs.length) {
            dsd = controlStyleDefs[controlType-1];
        }
        return dsd;
    }

    /**
     * Get a style to be used to decorate a particular control-type.
     *
     * The control-type style takes precedence over the style named by
     * <code>dialogStyleName</code>.
     */
    public WebStyle getControlStyle(int ctrlType, String dialogStyleName) {
        // Index 0 has the highest precedence, matching the order createStyle expects.
        WebStyleDefinition[]	styleDefs = new WebStyleDefinition[2];

        styleDefs[0] = getControlStyleDefinition(ctrlType);
        if (dialogStyleName == null) {
            styleDefs[1] = null;
        } else {
            styleDefs[1] = (WebStyleDefinition)
                                            styleTable.get(dialogStyleName.toLowerCase());
        }

        return createStyle(styleDefs);
    }

    /**
     * Get a style to be used to decorate a particular control.  The named
     * style takes precedence over the control-type specific style, which
     * takes precedence over the dialog style.  Missing font values are
     * taken from the global style.
     */
    public WebStyle getControlStyle(String styleName, int ctrlType, String dialogStyleName) {
        WebStyleDefinition[]	styleDefs = new WebStyleDefinition[3];

        if (styleName == null) {
            styleDefs[0] = null;
        } else {
            styleDefs[0] = (WebStyleDefinition)
                                            styleTable.get(styleName.toLowerCase());
        }

        styleDefs[1] = getControlStyleDefinition(ctrlType);
        if (dialogStyleName == null) {
            styleDefs[2] = null;
        } else {
            styleDefs[2] = (WebStyleDefinition)
                                            styleTable.get(dialogStyleName.toLowerCase());
        }

        return createStyle(styleDefs);
    }

    /**
     * Create a style from a number of style definitions.  The definitions
     * must be of decreasing importance.
     */
    public WebStyle createStyle(WebStyleDefinition[] styleDefs) {
        WebStyleDefinition	dsd = null;
        WebStyle		dialogStyle = null;
        int			styleIndex;

        // Empty-bodied loop that stops at the first non-null definition, or at the array length if
        // every entry is null.
        for (styleIndex = 0; styleIndex < styleDefs.length && styleDefs[styleIndex] == null; styleIndex++);

        if (styleIndex != styleDefs.length) {
            //
            // We found a definition - clone it to avoid it being contaminated.
            //
            dsd = (WebStyleDefinition) styleDefs[styleIndex].clone();
            // Moves past the chosen definition so only lower-precedence entries are merged into
            // the clone.
            styleIndex++;

            //
            // Work through the remainder of the style definitions, adding
            // in any non-overriding styles for the new dialog.
            //
            while (styleIndex < styleDefs.length) {
                if (styleDefs[styleIndex] != null) {
                    // Entries are merged in array order, so a value already present from a
                    // higher-precedence definition stays in place.
                    dsd.addMissing(styleDefs[styleIndex]);
                }
                styleIndex++;
            }

            //
            // Fill in any missing font values from the global style.
            //
            WebStyle	gs = getGlobalStyle();
            // Only the four font attributes come from the global style here; colours and images do
            // not, unlike getDialogStyle.
            Font	gsFont = gs.getFont();
            if (gsFont != null) {
                if (! dsd.hasFontName())
                    dsd.setFontName(gsFont.getFontName());
                if (! dsd.hasFontSize())
                    dsd.setFontSize(gsFont.getSize());
                // Masking with Font.ITALIC keeps only the italic bit, since boldness is handled by
                // the weight check below; a global font with style BOLD|ITALIC (3) gives 3 & 2 =
                // 2.
                if (! dsd.hasFontStyle())
                    dsd.setFontStyle(gsFont.getStyle() & Font.ITALIC);
                // Weight is copied only when the global font is bold, so a plain global font
                // leaves the weight unset.
                if (! dsd.hasFontWeight() && gsFont.isBold())
                    dsd.setFontBold();
            }
            dialogStyle = new WebStyle(dsd);
        }
        else if (globalStyleSet) {
            //
            // We didn't find a definition at all.  Use the style
            // as defined in the global settings.
            //
            dialogStyle = getGlobalStyle();
        }
        // Null when every definition was null and setGlobalStyle was never called.
        return dialogStyle;
    }

    /**
     * Get the style for a dialog of a particular name.  If not specified,
     * use the global style.
     */
    WebStyle getDialogStyle(String styleName) {
        // The clone below keeps the stored definition untouched while gaps are filled from the
        // global style.
        WebStyleDefinition	dsd = (WebStyleDefinition) styleTable.get(styleName.toLowerCase());
        WebStyle		gs = getGlobalStyle();

        // An unknown dialog name yields the global style itself, not a copy.
        if (dsd == null)
            return gs;
        dsd = (WebStyleDefinition) dsd.clone();

        Font	gsFont = gs.getFont();
        if (gsFont != null) {
            if (! dsd.hasFontName())
                dsd.setFontName(gsFont.getFontName());
            if (! dsd.hasFontSize())
                dsd.setFontSize(gsFont.getSize());
            if (! dsd.hasFontStyle())
                dsd.setFontStyle(gsFont.getStyle() & Font.ITALIC);
            if (! dsd.hasFontWeight() && gsFont.isBold())
                dsd.setFontBold();
        }
        // Unlike createStyle, this also inherits foreground, background and background image from
        // the global style when the dialog leaves them unset.
        if (! dsd.hasForeground() && gs.getForeground() != null)
            dsd.setForeground(gs.getForeground());
        if (! dsd.hasBackground() && gs.getBackground() != null)
            dsd.setBackground(gs.getBackground());
        if (! dsd.hasBackImage() && gs.getBackImage() != null)
            dsd.setBackImage(gs.getBackImage());

        return new WebStyle(dsd);
    }

    /**
     * Read style definitions of the form <code>name { keyword: value; ... }</code>
     * and store those that have settings, keyed by lower-cased name.
     */
    public int LoadStyles(Reader reader, Applet applet, URL imageBaseURL) throws IOException {
        int stylesRead = 0;
        String[] fontFamilyNames = null;
        Collator collator = null;

        // Each pass of the outer loop starts with token holding a style name; the loop ends when
        // getNextToken reports end of input with null.
        String token = getNextToken(reader);
        while (token != null) {
            String styleName = token;
            Log.println("Found style " + styleName);

            WebStyleDefinition newStyle = new WebStyleDefinition();

            //
            // If the token we've got terminates correctly, read
            // in a sequence of key/value pairs.
            //
            if (lastChar == '{') {
                // First keyword of the body; with an empty body such as "a { }" this is an empty
                // token ended by '}', so the keyword loop does not run.
                token = getNextToken(reader);
                // A keyword token ended by '}' means the body is over, so that token is not
                // processed as a setting.
                while (token != null && lastChar != '}') {
                    String keyword = token;

                    // A keyword not followed by ':' sets nothing and falls through to the skip
                    // loop below.
                    if (lastChar == ':') {
                        if (keyword.equalsIgnoreCase("COLOR")) {
                            token = getNextToken(reader);
                            Color colour = parseColour(token);
                            if (colour != null)
                                newStyle.setForeground(colour);
                        }
                        else if (keyword.equalsIgnoreCase("BACKGROUND-COLOR")) {
                            token = getNextToken(reader);
                            Color colour = parseColour(token);
                            if (colour != null)
                                newStyle.setBackground(colour);
                        }
                        else if (keyword.equalsIgnoreCase("FONT-FAMILY")) {
                            //
                            // Take the first listed family that is installed,
                            // otherwise the last one listed.
                            //
                            boolean validFont = false;
                            String fontFamily = null;

                            // The installed family list is fetched and sorted once per LoadStyles
                            // call; binarySearch must use the same collator that sorted the array,
                            // or its results are unreliable.
                            if (fontFamilyNames == null) {
                                fontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
                                collator = Collator.getInstance();
                                collator.setStrength(Collator.TERTIARY);
                                Arrays.sort(fontFamilyNames, collator);
                            }

                            // Families are read one by one until one is installed or the list ends
                            // at ';' or '}'. For example, "Foo, Arial;" picks Arial if it is
                            // installed and Foo is not. If none are installed, the last family read
                            // is used.
                            while (token != null &&
                                lastChar != ';' && lastChar != '}' && ! validFont) {
                                token = getNextToken(reader);
                                if (token != null) {
                                    Log.println("Font found " + token);
                                    fontFamily = token;

                                    // With tertiary strength the collator distinguishes case, so a
                                    // family matches only as spelled in the installed list.
                                    if (Arrays.binarySearch(fontFamilyNames, fontFamily, collator) >= 0) {
                                        validFont = true;
                                    }
                                }
                            }
                            Log.println("Font chosen " + fontFamily +
                                "(valid = " + String.valueOf(validFont) + ")");
                            newStyle.setFontName(fontFamily);
                        }
                        else if (keyword.equalsIgnoreCase("FONT-SIZE")) {
                            // A value token is read only after the keyword; the skip loop below
                            // then consumes anything left before ';' or '}'.
                            token = getNextToken(reader);
                            if (token != null) {
                                // A trailing "pt" is stripped, so "12pt" becomes "12" and sets
                                // size 12; any other unit stays attached and fails to parse.
                                if (token.endsWith("pt")) {
                                    token = token.substring(0, token.length() - 2);
                                }
                                // A value that is not an integer leaves the font size unset.
                                try {
                                    newStyle.setFontSize(Integer.parseInt(token));
                                } catch (NumberFormatException e) {
                                }
                            }
                        }
                        else if (keyword.equalsIgnoreCase("FONT-STYLE")) {
                            token = getNextToken(reader);
                            if (token != null) {
                                // Values other than italic or normal are ignored, leaving the font
                                // style as it was.
                                if (token.equalsIgnoreCase("italic")) {
                                    newStyle.setFontItalic();
                                }
                                else if (token.equalsIgnoreCase("normal")) {
                                    newStyle.setFontNormalStyle();
                                }
                            }
                        }
                        else if (keyword.equalsIgnoreCase("FONT-WEIGHT")) {
                            token = getNextToken(reader);
                            if (token != null) {
                                // Only bold and normal are recognised; any other weight value
                                // leaves the weight unset.
                                if (token.equalsIgnoreCase("bold")) {
                                    newStyle.setFontBold();
                                }
                                else if (token.equalsIgnoreCase("normal")) {
                                    newStyle.setFontNormalWeight();
                                }
                            }
                        }
                        else if (keyword.equalsIgnoreCase("BACKGROUND-IMAGE")) {
                            token = getNextToken(reader);
                            if (token != null) {
                                // The value none sets the background image to null explicitly
                                // instead of leaving it unset.
                                if (token.equalsIgnoreCase("none")) {
                                    newStyle.setBackImage(null);
                                }
                                else {
                                    try {
                                        // Relative values are resolved against imageBaseURL, so
                                        // "bg.gif" with a base of a folder URL names a file inside
                                        // that folder.
                                        URL imageURL = new URL(imageBaseURL, token);
                                        Image image = applet.getImage(imageURL);
                                        if (image != null) {
                                            newStyle.setBackImage(image);
                                        }
                                    } catch (MalformedURLException e) {
                                        //
                                        // An invalid image URL is ignored.
                                        //
                                    }
                                }
                            }
                        }
                    }

                    //
                    // We've either completed this, ignored it or we failed for
                    // some reason.  Fast-forward until we hit a semi-colon or
                    // end-brace.  We assume when processing the main loop that
                    // semi-colons can be ignored.
                    //

                    while (token != null && lastChar != ';' && lastChar != '}') {
                        // Extra tokens in a setting, such as a second value, are read and
                        // discarded here.
                        token = getNextToken(reader);
                        Log.println(token);
                    }

                    //
                    // If we didn't hit an end-brace, skip over the semi-colon.
                    //
                    if (token != null && lastChar != '}') {
                        // Reads the token after ';', which is the next keyword or an empty token
                        // ended by '}' when ';' was the last thing in the body.
                        token = getNextToken(reader);
                    }
                }
                //
                // Zoom past the last close brace.
                //
                if (token != null) {
                    // The token ended by '}' was already read, so this reads the next style's name
                    // for the outer loop, or null at end of input.
                    token = getNextToken(reader);
                }
            }
            else {
                // A name not followed by '{' defines nothing; the next token is treated as a new
                // style name.
                token = getNextToken(reader);
            }
            Log.println(newStyle.toString());
            // Styles that set nothing are dropped; a repeated name replaces the earlier definition
            // but still adds one to the returned count.
            if (newStyle.hasSettings()) {
                styleTable.put(styleName.toLowerCase(), newStyle);
                stylesRead++;
            }
        }

        return stylesRead;
    }

    /**
     * Read the next token, either quoted or terminated by one of
     * <code>endChars</code>, leaving the terminating character in
     * <code>lastChar</code>.  Returns null at end of input.
     */
    private String getNextToken(Reader reader) throws IOException {
        int             readInt = -1;
        StringBuffer    sb = new StringBuffer(32);
        boolean         searching = true, prevWhitespace;
        char            qt;

        // Cleared so that, at end of input with nothing read, callers see zero rather than a stale
        // terminator.
        lastChar = (char) 0;

        // Skips leading whitespace; lastChar ends on the first non-blank character, or on the last
        // blank read if input runs out.
        while (searching) {
            readInt = reader.read();
            if (readInt == -1) {
                searching = false;
            }
            else {
                lastChar = (char) readInt;
                searching = Character.isWhitespace(lastChar);
            }
        }
        if (readInt != -1) {
            searching = true;
            // Quoted text is copied literally up to the matching quote, with no escape handling,
            // so terminators and spaces inside quotes are kept.
            if (lastChar == '"' || lastChar == '\'') {
                qt = lastChar;
                while (searching) {
                    readInt = reader.read();
                    if (readInt == -1) {
                        searching = false;
                    }
                    else {
                        lastChar = (char) readInt;
                        if (lastChar == qt) {
                            searching = false;
                        }
                        else {
                            sb.append(lastChar);
                        }
                    }
                }
                //
                // Skip over the closing quote.
                //
                if (lastChar == qt) {
                    // The character after the closing quote is read so lastChar holds the
                    // terminator, as it does for unquoted tokens; in "'Foo'," it becomes ','.
                    readInt = reader.read();
                    if (readInt != -1) {
                        lastChar = (char) readInt;
                    }
                }
            }
            else if (endChars.indexOf(lastChar) != -1) {
                // A terminator with no token before it, such as the '}' after a rule's last ';',
                // ends an empty token.
            }
            else {
                sb.append(lastChar);
                // Inner runs of whitespace collapse to one space and trailing blanks are dropped:
                // "Times   New Roman ," gives "Times New Roman" with lastChar ','.
                prevWhitespace = false;

                while (searching) {
                    readInt = reader.read();
                    if (readInt == -1) {
                        searching = false;
                    }
                    else {
                        lastChar = (char) readInt;
                        if (Character.isWhitespace(lastChar)) {
                            prevWhitespace = true;
                        }
                        else {
                            if (endChars.indexOf(lastChar) != -1) {
                                searching = false;
                            }
                            else {
                                if (prevWhitespace) {
                                    sb.append(' ');
                                    prevWhitespace = false;
                                }
                                sb.append(lastChar);
                            }
                        }
                    }
                }
            }

            // Only reached when the token was followed by blanks, mainly after a closing quote;
            // these are skipped so lastChar lands on the real terminator.
            if (readInt != -1 && Character.isWhitespace(lastChar)) {
                searching = true;
                while (searching) {
                    readInt = reader.read();
                    if (readInt == -1) {
                        searching = false;
                    }
                    else {
                        lastChar = (char) readInt;
                        searching = Character.isWhitespace(lastChar);
                    }
                }

                // Anything other than a terminator after the blanks is only logged; that character
                // has already been consumed from the reader.
                if (endChars.indexOf(lastChar) == -1) {
                    Log.println("Unexpected last character " + String.valueOf(lastChar));
                }
            }
        }

        // Null only at end of input with an empty buffer; a lone terminator gives an empty string,
        // and text cut off by end of input is still returned.
        return (readInt == -1 && sb.length() == 0) ? null : sb.toString();
    }

    private Color parseColour(String token) {
        Color   colour = null;

        if (token != null) {
            try {
                // Color.decode accepts numeric forms such as "#FF0000" or "0xFF0000"; names fall
                // through to the table below and unknown values give null.
                colour = Color.decode(token);
            } catch(NumberFormatException e) {
                // Not a numeric colour; try the known colour names.
                String findString = token.toLowerCase();
                for (int j = 0; j < colourNames.length; j++) {
                    if (findString.equals(colourNames[j])) {
                        colour = colourValues[j];
                        break;
                    }
                }
            }
        }
        return colour;
    }

    public void setMenuStyle(String styleName) {
        WebStyleDefinition dsd =
                (WebStyleDefinition) styleTable.get(styleName.toLowerCase());
        if (dsd == null) {
            menuStyle = null;
        }
        else {
            // Unlike setGlobalStyle, the menu style gets no font from defaultFont when its
            // definition lacks one.
            menuStyle = new WebStyle(dsd);
        }
    }

    public WebStyle getMenuStyle() {
        return menuStyle;
    }
}
