package welterio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stacks components in rows. comps and rects are parallel: index i in both refers to the same
 * component. Entries run row by row, left to right, so each row is a contiguous run of equal y.
 * height is the bottom of the last rect.
 */
public
class DockBarLayout implements LayoutManager {
    final static int EMPTY_HEIGHT = 1;

    private int  height     = EMPTY_HEIGHT;
    private Vector comps = new Vector(8);  // of Component
    private Vector rects = new Vector(8);  // of Rectangle
    private boolean wrap = false;
    private boolean recalcWrap = false;
    private boolean rebuildLayout = false;

    protected
    Rectangle getRect(int idx) {
        return (Rectangle)rects.get(idx);
    }

    protected
    Component getComponent(int idx) {
        return (Component)comps.get(idx);
    }

    public
    void setWrap(boolean newValue) {
        wrap = newValue;
    }

    public
    boolean getWrap() {
        return wrap;
    }

    public
    void setRebuildLayout(boolean rbl) {
        rebuildLayout = rbl;
    }

    public
    void addLayoutComponent(String str, Component component) {
        int  x, y;
        try {
            StringTokenizer tok = new StringTokenizer(str, ",");
            x = Integer.parseInt(tok.nextToken());
            y = Integer.parseInt(tok.nextToken());
        } catch (Exception e) {
            x = -1;
            y = -1;
        }
        if (x >= 0 && y >= 0) {
            insertBand(component, x, y);
        } else {
            addBand(component);
        }
    }

    public
    void layoutContainer(Container container) {
        int  ncomponents;
        int  j;

        if (rebuildLayout) {
            // Sizes are resynced before wrapping because wrapping depends on widths.
            rebuildRects();
            recalcWrap = true;
        }
        if (recalcWrap) {
            wrapComponents(container);
        }
        ncomponents = comps.size();
        for (j=0; j<ncomponents; j++) {
            getComponent(j).setBounds(getRect(j));
        }
    }

    public
    Dimension minimumLayoutSize(Container container) {
        if (recalcWrap) {
            wrapComponents(container);
        }
        // Width always follows the container; only the height comes from the layout.
        return new Dimension(container.getWidth(), height);
    }

    public
    Dimension preferredLayoutSize(Container container) {
        if (recalcWrap) {
            wrapComponents(container);
        }
        return new Dimension(container.getWidth(), height);
    }

    /**
     * Remove a component from the layout and rearrange the rows below it if necessary
     * @param component The component to remove
     */
    public
    void removeLayoutComponent(Component component) {
        int  rowStart, rowEnd;
        int  idx = comps.indexOf(component);

        if (idx != -1) {
            rowStart = idx - 1;
            rowEnd   = idx + 1;
            int rowY = getRect(idx).y;
            /* Start of row */
            while (rowStart >= 0 && getRect(rowStart).y == rowY) {
                rowStart--;
            }
            rowStart++;
            /* End of row */
            while (rowEnd < rects.size() && getRect(rowEnd).y == rowY) {
                rowEnd++;
            }
            rowEnd--;
            int moveRows;
            if (rowStart != rowEnd) {
                int j;
                int minSize = 0;
                /* Calc new row height */
                for (j=rowStart; j<=rowEnd; j++) {
                    if (j != idx) {
                        int prefSize = getComponent(j).getPreferredSize().height;
                        if (prefSize > minSize) minSize = prefSize;
                    }
                }
                // The change in this row's height, applied to every row below.
                moveRows = minSize - getRect(idx).height;
                if (moveRows != 0) {
                    /* Reset all components in this row to new height */
                    for (j=rowStart; j<=rowEnd; j++) {
                        getRect(j).height = minSize;
                    }
                }
            } else {
                /* Only component in this row, so the whole row goes away */
                moveRows = -getRect(idx).height;
            }

            comps.removeElementAt(idx);
            rects.removeElementAt(idx);
            if (moveRows != 0) {
                /* Move all rows below, up by moveRows amount */
                for (int j=rowEnd; j<rects.size(); j++) {
                    getRect(j).y += moveRows;
                }
                height += moveRows;
            }
            if (comps.size() == 0) {
                height = EMPTY_HEIGHT;
            }
        }
    }

    protected
    class InsertPos {
        public int  index;
        public int  yPos;
    }

protected
    void insertBand(Component component, int x, int y) {
        InsertPos  pos;
        pos = findInsertPosition(x, y);
        Dimension  dim = component.getPreferredSize();
        Rectangle  r;

        // The rect keeps the requested x, and recalcRow then resolves overlaps.
        r = new Rectangle(x,pos.yPos,dim.width,dim.height);
        /* Inserting above the first row - shift everything down */
        if (pos.yPos < 0) {
            // A new top row pushes every existing row down by the new component's height.
            int  shiftDownBy = dim.height;

            for (int j=0; j<rects.size(); j++) {
                getRect(j).y += shiftDownBy;
            }
            r.y = 0;
        }
        comps.add(pos.index, component);
        rects.add(pos.index, r);
        recalcRow(pos.index);
        r = (Rectangle)rects.lastElement();
        height = r.y + r.height;
    }

protected
    void addBand(Component component) {
        Dimension  dim = component.getPreferredSize();
        /* Give zero sized components a minimal size */
        if (dim.width == 0) dim.width = 6;
        if (dim.height == 0) dim.height = 6;
        Rectangle  r = new Rectangle(0,0,dim.width,dim.height);

        if (rects.size() != 0) {
            Rectangle lastRect = (Rectangle)rects.lastElement();
            r.y = lastRect.y;
            r.x = lastRect.x + lastRect.width;
            // The new band is placed past the last one, so wrapping must check whether it still
            // fits.
            recalcWrap = true;
            if (r.height > lastRect.height) {
                height = r.y + r.height;
                /* Need to raise the height of all entries in this row to the new height */
                for (int j=(rects.size()-1); j>=0; j--) {
                    if (getRect(j).y == r.y) getRect(j).height = r.height;
                    else break;
                }
            } else {
                // A shorter component takes its row's height.
                r.height = lastRect.height;
            }
        } else {
            height = r.y + r.height;
        }
        comps.add(component);
        rects.add(r);
    }

protected
    InsertPos findInsertPosition(int x, int y) {
        int ncomponents = comps.size();
        InsertPos  ip = new InsertPos();
        int  insertPos, posY, lastY, j;

        insertPos = -1;
        posY = -1;
        lastY = -1;
        /* Work out where to put Component */
        for (j=0; j<ncomponents; j++) {
            Rectangle r = getRect(j);
            if (r.y != lastY) {
                lastY = r.y;
                if (posY == -1) {
                    if (y < r.y + r.height/2) {
                        posY=r.y;
                        /* Need to catch being 1/2 way above component 1, otherwise
                         * there's no way to insert before component 1
                         */
                        if (j == 0) {
                            if (y < r.y - r.height/2) {
                                posY=-2;
                                insertPos=0;
                            }
                        }
                    }
                }
            }
            if (insertPos < 0) {
                if (posY >= 0) {
                    if (posY == lastY) {
                        /* Within this row */
                        if (x <= r.x) {
                            insertPos = j;
                        } else if (x <= r.x + r.width) {
                            insertPos = j + 1;
                        }
                    } else {
                        // x was past the end of the target row, so insert at the next row's first
                        // index, which is just after the row.
                        insertPos = j;
                        break;
                    }
                }
            }
        }
        if (insertPos == -1) insertPos = ncomponents;
        // No row matched, so the component goes below everything.
        if (posY==-1) {
            // Position below all components
            if (ncomponents != 0) {
                posY = getRect(ncomponents-1).y + getRect(ncomponents-1).height;
            } else {
                posY = 0;
            }
        }
        ip.index = insertPos;
        ip.yPos  = posY;

        return ip;
    }

protected
    void recalcRow(int insertPos) {
        int  posX = getRect(insertPos).x;
        int  posY = getRect(insertPos).y;
        int  rowStart, rowEnd;

        /* Create room to insert the new component, moving components to the left
         * on the same row
         */
        if (insertPos > 0) {
            if (posY == getRect(insertPos-1).y) {
                // For example, a previous rect at x 0 and width 50 with the new one at x 30 gives
                // spaceNeeded 20. The neighbour moves to -20, then the pass below clamps it to 0
                // and pushes the new rect to 50.
                if (posX < getRect(insertPos-1).x + getRect(insertPos-1).width) {
                    int  spaceNeeded = (getRect(insertPos-1).x + getRect(insertPos-1).width) - posX;

                    // Move x pos of components to the left to make room
                    for (int j=insertPos-1; j>=0; j--) {
                        if (getRect(j).y != posY) break;
                        if (spaceNeeded <= 0) break;
                        getRect(j).x -= spaceNeeded;
                        if (j > 0) {
                            // The next neighbour moves only by as much as it now overlaps
                            spaceNeeded = (getRect(j-1).x + getRect(j-1).width) - getRect(j).x;
                        }
                    }
                }
            }
        }
        /* start of row */
        rowStart = insertPos;
        rowEnd   = insertPos;
        while (rowStart >= 0) {
            if (getRect(rowStart).y != posY) break;
            rowStart--;
        }
        rowStart++;
        while (rowEnd < rects.size()) {
            if (getRect(rowEnd).y != posY) break;
            rowEnd++;
        }
        rowEnd--;
        /* Fix x position - has to be sequential from 0 */
        if (getRect(rowStart).x < 0) {
            getRect(rowStart).x = 0;
        }
        for (int j=rowStart; j<rowEnd; j++) {
            if (getRect(j).x + getRect(j).width > getRect(j+1).x) {
                getRect(j+1).x  = getRect(j).x + getRect(j).width;
            }
        }
        /* Reset height of all components in this row to the tallest preferred height
         */
        if (wrap) recalcWrap = true;
        boolean resize = false;
        int  newMinSize = 0;

        // Row height becomes the tallest preferred height in the row.
        for (int j=rowStart; j<=rowEnd; j++) {
            int  prefHeight = getComponent(j).getPreferredSize().height;
            if (prefHeight > newMinSize) newMinSize = prefHeight;
        }
        for (int j=rowStart; j<=rowEnd; j++) {
            if (getRect(j).height != newMinSize) {
                resize = true;
                getRect(j).height  = newMinSize;
            }
        }
        /* If the row changed height, fix all rows below */
        if (resize) {
            int  newY  = getRect(rowEnd).y + getRect(rowEnd).height;
            int  lastY = -1;
            // Each following row is restacked directly under the one before it, keeping the row
            // groupings.
            for (int j=rowEnd+1; j<rects.size(); j++) {
                if (lastY != getRect(j).y) {
                    lastY = getRect(j).y;
                    newY  = getRect(j-1).y + getRect(j-1).height;
                }
                getRect(j).y = newY;
            }
        }
        if (rects.size() > 0) {
            Rectangle r = (Rectangle)rects.lastElement();
            height = r.y + r.height;
        }
    }

protected
    void rebuildRects() {
        int ncomponents = rects.size();

        for (int j=0; j<ncomponents; j++) {
            Rectangle r = getRect(j);
            Dimension size = getComponent(j).getPreferredSize();
            // Only changed entries are recalculated, and each change may move the rows below.
            if (r.width != size.width || r.height != size.height) {
                r.width  = size.width;
                r.height = size.height;
                rects.set(j, r);
                recalcRow(j);
            }
        }
        rebuildLayout = false;
    }

protected
    void wrapComponents(Container container) {
        int  ncomponents = rects.size();
        int  lastY = -1;
        int  lastRight = 0;
        int  j;
        // 6 pixels are kept as a right margin.
        int  wrapWidth = container.getWidth() - 6;
        int  checkRowsFrom = -1;

        for (j=0; j<ncomponents; j++) {
            Rectangle r = getRect(j);

            if (r.y != lastY) {
                lastRight = 0;
                lastY = r.y;
            }
            if (r.x < lastRight) {
                r.x = lastRight;
            }
            lastRight = r.x + r.width;
            // A component wider than the whole width never wraps, so it stays on its row instead
            // of being moved again.
            if (lastRight >= wrapWidth && r.width < wrapWidth) {
                if (checkRowsFrom == -1) checkRowsFrom = j-1;
                /* Wrap - move all remaining components in this row to next row */
                for (int k=j+1; k<ncomponents; k++) {
                    if (getRect(k).y == r.y) {
                        // Moved components may now share y with the next existing row. The second
                        // pass regroups the rows by their old y.
                        getRect(k).y = r.y + r.height;
                        getRect(k).x = 0;
                    } else {
                        break;
                    }
                }
                r.x = 0;
                r.y += r.height;
                /* The next components of the new row follow this one */
                lastY = r.y;
                lastRight = r.width;
            }
        }
        if (checkRowsFrom != -1) {
            /* Wrap has moved rows so now the height of the row may need adjusting */
            int  newY, rowStart, rowEnd, minSize;

            /* start of row */
            rowStart = checkRowsFrom;
            // Restacking starts at the row holding the component before the first wrap.
            lastY = getRect(rowStart).y;
            while (rowStart >= 0) {
                if (getRect(rowStart).y != lastY) break;
                rowStart--;
            }
            rowStart++;
            newY = lastY;
            for (j=rowStart; j<=ncomponents; j++) {
                Rectangle  r;
                if (j < ncomponents) {
                    r = getRect(j);
                } else {
                    // Force group
                    r = null;
                }
                // j == ncomponents closes the last group.
                if (j==ncomponents || r.y != lastY) {
                    rowEnd = j;
                    /* Work out max height of this new row */
                    minSize = 0;
                    for (int k=rowStart; k<rowEnd; k++) {
                        int prefSize = getComponent(k).getPreferredSize().height;
                        if (prefSize > minSize) minSize = prefSize;
                    }
                    /* Resize this row */
                    for (int k=rowStart; k<rowEnd; k++) {
                        getRect(k).height = minSize;
                    }
                    /* Work out y pos of next row */
                    newY = getRect(rowStart).y + getRect(rowStart).height;
                    rowStart = rowEnd;
                    /* The next row is the components that shared this one's old y */
                    if (j < ncomponents) lastY = r.y;
                }
                // y is overwritten only after it has been compared with lastY, so grouping uses
                // the old positions.
                if (j < ncomponents) r.y = newY;
            }
        }
        recalcWrap = false;
        if (ncomponents == 0) {
            height = 4;
        } else {
            Rectangle r = (Rectangle)rects.lastElement();
            height = r.y + r.height;
        }
    }

public
    void moveLayoutComponent(Component component, int toX, int toY) {
        int idx = comps.indexOf(component);
        if (idx != -1) {
            InsertPos  ip = findInsertPosition(toX, toY);
            int insertPos = ip.index;
            int posY = ip.yPos;
            int curY  = getRect(idx).y;

            // Special case - avoid weiredness if left in space at top
            if (posY < 0 && curY == 0) {
                if (idx == 0 || getRect(idx-1).y != curY) {
                    if (idx == rects.size()-1 || getRect(idx+1).y != curY) {
                        posY = curY;
                    }
                }
            }

            if (posY == curY) {
                Rectangle r = getRect(idx);
                /* Just moving left to right in this row */
                if (insertPos == idx+1) insertPos--;
                if (idx != insertPos) {
                    if (idx > insertPos) {
                        /* Move left, components inbetween need to move to the right */
                        for (int j=idx; j>insertPos; j--) {
                            rects.set(j, rects.get(j-1));
                            comps.set(j, comps.get(j-1));
                        }
                    } else {
                        /* Move right, components inbetween need to move to the left */
                        insertPos--;
                        for (int j=idx; j<insertPos; j++) {
                            rects.set(j, rects.get(j+1));
                            comps.set(j, comps.get(j+1));
                        }
                    }
                    comps.set(insertPos, component);
                }
                rects.set(insertPos, new Rectangle(toX,posY,r.width,r.height));
                recalcRow(insertPos);
            } else {
                /* Moving to a different row */
                int  oldHeight = height;
                removeLayoutComponent(component);
                /* Adjust drop location if row below heights change as a result of the remove/insert
                 *  - very nasty, hacky workaround
                 */
                if (posY > curY) {
                    // If the removal changed the total height, a drop point below shifts by the
                    // same amount so it still hits the intended row.
                    if (oldHeight != height) {
                        toY += height - oldHeight;
                    }
                }
                insertBand(component, toX, toY);
            }
        }
    }

    /**
     * Replaces one layout component with another, of possibly different width
     */
    void replaceLayoutComponent(Component repComp, Component withComp) {
        int  idx = comps.indexOf(repComp);
        if (idx != -1) {
            comps.set(idx, withComp);
            getRect(idx).width = withComp.getPreferredSize().width;
            recalcRow(idx);
        }
    }
}
