/*
 * Bundles a grid cell's colours, font, justification and read-only flag, where null and 'X' mean
 * unset. merge lays another style over this one field by field, and equals compares every field,
 * with two nulls counted as equal.
 */
package welterio;

import java.awt.Color;
import java.awt.Font;

public class GridStyle {
    private Color foreground = null;
    private Color background = null;
    private Font font = null;
    /**
     * Any char may be used; 'X' means unset, and merge then keeps the other style's value.
     */
    private char justify;
    /**
     * Only 'Y' reads as read-only; 'N', 'X' and any other value read as editable.
     */
    private char readOnly;

    public GridStyle() {

        // set up some defaults
        justify = 'X';
        readOnly = 'X';
    }

    public GridStyle(Color foreground, Color background, Font font, char justify, char readOnly) {
        this.foreground = foreground;
        this.background = background;
        this.font = font;
        this.justify = justify;
        this.readOnly = readOnly;
    }

    public GridStyle(Color foreground, Color background) {
        this.foreground = foreground;
        this.background = background;

        // set up some defaults
        justify = 'X';
        readOnly = 'X';
    }

    public GridStyle(Font font) {
        this.font = font;

        // set up some defaults
        justify = 'X';
        readOnly = 'X';
    }

    /**
     * Single-attribute constructors leave every other field unset, so merging one over a base
     * style changes only that attribute.
     */
    public GridStyle(char justify) {
        // set up some defaults
        this.justify = justify;
        readOnly = 'X';
    }

    public GridStyle(boolean readOnly) {
        // set up some defaults
        justify = 'X';
        this.readOnly = readOnly ? 'Y' : 'N';
    }

    // merge some of the attrinutes of another grid style
    GridStyle merge(GridStyle cs) {
        // Example: merging new GridStyle('R') over a style with a red foreground and justify 'L'
        // keeps red, takes 'R', and keeps the base readOnly.
        GridStyle os = new GridStyle();

        os.foreground = (cs.foreground != null ? cs.foreground : foreground);
        os.background = (cs.background != null ? cs.background : background);
        os.font = (cs.font != null ? cs.font : font);
        os.justify = (cs.justify != 'X' ? cs.justify : justify);
        os.readOnly = (cs.readOnly != 'X' ? cs.readOnly : readOnly);
        return os;
    }

    /**
     * An overload, not an override of Object.equals, so equals(Object) still compares identity. cs
     * must not be null.
     */
    boolean equals(GridStyle cs) {
        // An object field differs only when the two are neither the same reference nor equal by
        // equals.
        if ((foreground != cs.foreground &&
                (foreground == null || !foreground.equals(cs.foreground)))
                || (background != cs.background &&
                (background == null || !background.equals(cs.background)))
                || (font != cs.font &&
                (font == null || !font.equals(cs.font)))
                || justify != cs.justify
                || readOnly != cs.readOnly) {
            return false;
        }
        return true;
    }

    public Color getBackground() {
        return background;
    }

    public Font getFont() {
        return font;
    }

    public Color getForeground() {
        return foreground;
    }

    public char getJustify() {
        return justify;
    }

    public boolean isReadOnly() {
        if (readOnly == 'Y') {
            return true;
        }
        return false;
    }
}
