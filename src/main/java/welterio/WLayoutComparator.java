package welterio;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tab order of a dialog's controls: by rows from top to bottom, and along each row from left to
 * right (right to left where the container's orientation says so). Components in different
 * containers are ordered by their ancestors just below the nearest common container.
 */
class WLayoutComparator implements Comparator<Component> {
    // Components whose tops are closer than this are on one row
    private static final int ROW_TOLERANCE = 10;

    /**
     * Two tops less than ROW_TOLERANCE apart count as one row: tops of 100 and 108 are ordered by
     * x, while 100 and 110 are ordered by top.
     */
    public int compare(Component a, Component b) {
        if (a == b) return 0;

        // Components with different parents are compared by their ancestors just below the deepest
        // container the two share.
        if (a.getParent() != b.getParent()) {
            List<Component> aPath = pathFromRoot(a);
            List<Component> bPath = pathFromRoot(b);
            int j = 0;
            while (j < aPath.size() && j < bPath.size() && aPath.get(j) == bPath.get(j)) j++;
            // One holds the other: the container comes first
            if (j == aPath.size()) return -1;
            if (j == bPath.size()) return 1;
            a = aPath.get(j);
            b = bPath.get(j);
        }

        int ax = a.getX(), ay = a.getY(), bx = b.getX(), by = b.getY();
        if (Math.abs(ay - by) < ROW_TOLERANCE) {
            Container parent = a.getParent();
            boolean leftToRight = (parent == null || parent.getComponentOrientation().isLeftToRight());
            if (ax != bx) return (ax < bx) == leftToRight ? -1 : 1;
            // When x is equal, the higher component comes first; when both x and y are equal, the
            // lower z-order index comes first.
            if (ay != by) return ay < by ? -1 : 1;
            if (parent != null) return parent.getComponentZOrder(a) - parent.getComponentZOrder(b);
            return 0;
        }
        return ay < by ? -1 : 1;
    }

    private static List<Component> pathFromRoot(Component c) {
        List<Component> path = new ArrayList<Component>();
        // Root first, so equal prefixes of two paths are their shared containers.
        for (; c != null; c = c.getParent()) path.add(0, c);
        return path;
    }
}
