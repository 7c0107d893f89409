/*
 * Carries one dialog control's settings in public fields. The empty constructor leaves every int
 * at 0 and both strings null until a caller sets them.
 */
package welterio;

/**
 * Info for each dialog item
 */
public class DialogItemInfo {
    public DialogItemInfo() {}

    public int      id;
    public int      type;
    public int      x;              public int      y;
    public int      width;          public int      height;
    public int      style;          public int      extStyle;
    public String   className;      public String   text;
}
