package welterio;

import java.util.Vector;

/**
 * Assigns IDs in blocks, ensuring that sufficient free IDs are available for
 * each request.
 */
public class IdAllocator
{
    // Internal ID range storage class
    private class IdRange
    {
        private int firstId;
        private int lastId;
        public IdRange(int first, int last)
        {
            firstId = first;
            lastId = last;
        }
        public int getFirstId() { return firstId; }
        public int getLastId() { return lastId; }
    }
    /**
     * Ranges are kept in ascending firstId order and do not overlap; the gap search below relies
     * on that order.
     */
    private Vector rangeList = new Vector();
    public IdAllocator()
    {
    }
    /**
     * Return a block of IDs with the requested number of contiguous IDs allocated.
     * @param number The number of IDs required
     * @return The first ID in the block
     */
    public int getIds(int number)
    {
        int newId = 0;
        if (rangeList.size() == 0)
        {
            // first block
            newId = 1;
            // The first block always starts at 1, so it covers 1..number.
            rangeList.add(new IdRange(newId, number));
        }
        else if (rangeList.size() == 1)
        {
            // one existing block
            IdRange check = (IdRange)rangeList.get(0);
            // A block 1..number fits in front only if the existing range starts above number, e.g.
            // range 5..9 leaves room for number 4.
            if (check.getFirstId() > number)
            {
                // we can insert at the start
                newId = 1;
                rangeList.insertElementAt(new IdRange(1, number), 0);
            }
            else
            {
                // add at the end
                newId = check.getLastId() + 1;
                rangeList.add(new IdRange(newId, (newId + number - 1)));
            }
        }
        else 
        {
            // multiple blocks
            IdRange prev, next;
            prev = (IdRange)rangeList.get(0);
            next = null;
            boolean inserted = false;
            for (int j = 1; j < rangeList.size() && !inserted; j++)
            {
                // Can we insert this into this range?
                next = (IdRange)rangeList.get(j);
                // The gap must be larger than number: prev ends at 3 and next starts at 8, so 4..7
                // are free and 8-3=5 > 4 fits four IDs.
                if (next.getFirstId() - prev.getLastId() > number)
                {
                    // we can insert it between these two
                    newId = prev.getLastId() + 1;
                    rangeList.insertElementAt(new IdRange
                            (newId, (newId + number - 1)), j);
                    inserted = true;
                }
                else
                {
                    prev = next;
                }
            }
            // No gap between blocks was wide enough, so the block goes after the last range.
            if (!inserted)
            {
                // Stick it on the end
                newId = prev.getLastId() + 1;
                rangeList.add(new IdRange(newId, (newId + number - 1)));
            }
        }
        return newId;
    }
    /**
     * Discard an ID range
     * @param first a valid first ID to remove
     */
    public void removeIds(int first)
    {
        // Ranges are matched by first ID only; an unknown first ID leaves the list unchanged.
        int found = -1;
        for (int j = 0; j < rangeList.size() && found == -1; j++)
        {
            IdRange check = (IdRange)rangeList.get(j);
            if (first == check.getFirstId())
            {
                found = j;
            }
        }
        if (found >= 0)
        {
            rangeList.remove(found);
        }
    }

}
