/*
 * Holds one grid cell's text and a style, either of which may be null.
 */
package welterio;

public class GridCell {
    private String value;
    private GridStyle style;

    public GridCell(String value, GridStyle style) {
        this.value = value;
        this.style = style;
    }

    public GridCell(String value) {
        this.value = value;
        style = null;
    }

    public GridCell(GridStyle style) {
        // Style-only cells start with empty text, so toString and getValue return "" for them.
        value = "";
        this.style = style;
    }

    /**
     * Returns the value itself, which is null if the cell was built with a null value.
     */
    public String toString()
    {
        return value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String string) {
        value = string;
    }

    public GridStyle getStyle() {
        return style;
    }

    public void setStyle(GridStyle style) {
        this.style = style;
    }

    /**
     * Plain cells report CONTROL_TEXT. The list methods hold no data here.
     */
    public int getControlType() {
        return GridTable.CONTROL_TEXT;
    }

    public void setList(String list) {
    }

    public String getList() {
        return "";
    }

}
