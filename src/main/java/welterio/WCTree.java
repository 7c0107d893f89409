package welterio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implementation for Win32 TreeView control.
 */
public class WCTree extends JScrollPane implements WCControl {

    /**
     * Link back to the dialog.
     */
    DialogDefinition dialogDefinition;

    /**
     * ID of this control.
     */
    int id;

    /**
     * We use a JTree inside a scroll pane.
     */
    private JTree tree;

    /**
     * Root node of the tree.
     */
    private DefaultMutableTreeNode rootNode;

    /**
     * The default tree model.
     */
    private DefaultTreeModel treeModel;

    /**
     * Map of int tree item ids to TreeNode objects.
     */
    private Hashtable itemMap;

    /**
     * Next item ID to allocate.
     * IDs start at 1; 0 means no item.
     */
    private int nextItemId = 1;

    /**
     * Does the control has the "tab stop" style bit set?
     */
    private boolean tabStop;

    /**
     * WebStyle name.
     */
    private String webStyleName;

    /**
     * Constructor.
     * @param dd reference to the DialogDefinition for this dialog
     * @param controlId ID of this control
     * @param style the style to apply to the control
     */
    public WCTree(DialogDefinition dd, int controlId, int style)
    {
        super();

        id = controlId;
        dialogDefinition = dd;
        tabStop = (style & DialogDefinition.WS_TABSTOP) != 0;

        rootNode = new DefaultMutableTreeNode("ROOT");
        // The user object is a TreeData object
        rootNode.setUserObject( new TreeData(0, "ROOT") );
        treeModel = new DefaultTreeModel(rootNode) {
            // A label edited in place changes the item's text and keeps its TreeData
            public void valueForPathChanged(TreePath path, Object newValue) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                ((TreeData)node.getUserObject()).setText(String.valueOf(newValue));
                nodeChanged(node);
            }
        };
        tree = new JTree( treeModel );
        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setSelectionModel(selectionModel);
        // The root is only a container and is hidden. Top-level items are its children, and
        // handles stay on so they can be expanded.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        // The renderer takes its icons from the node's TreeData, so every node needs a TreeData
        // user object.
        tree.setCellRenderer( new WCTreeRenderer(this) );
        // edit labels style
        if ( (style & 8) != 0) {
            tree.setEditable(true);
        }

        getViewport().setView(tree);
        itemMap = new Hashtable();

        // has buttons style
        if ( (style & 1) != 0) {
            tree.setShowsRootHandles(true);
        }

        // has lines style
        if ( (style & 2) == 0) {
            // Connecting lines are hidden unless the lines style bit is set.
            tree.putClientProperty("JTree.lineStyle", "None");
        }
        if ( (style & 8) != 0) {
            tree.setEditable(true);
        }

    }

    public void setFont(Font font)
    {
        super.setFont(font);
        // The tree is null while the JScrollPane constructor runs, so these overrides only pass
        // the value on once the tree exists.
        if (tree != null)
            tree.setFont(font);
    }

    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        if (tree != null)
            tree.setForeground(fg);
    }

    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        if (tree != null) {
            tree.setBackground(bg);
            ((WCTreeRenderer) tree.getCellRenderer()).setBackgroundNonSelectionColor(bg);
        }
    }

    /**
     * Is the given event the set-focus event?
     * @param eventId the event id
     */
    public boolean isSetFocusEvent(int eventId)
    {
        // -7 is the same id the focus-gained listener in setEvent reports.
        if (eventId == -7)
            return true;
        else
            return false;
    }

    /**
     * Does the control has the "tab stop" style bit set?
     * @return true if control is a tab stop ie the control
     * will accept tab key focus
     */
    public boolean isTabStop()
    {
        return tabStop;
    }

    /**
     * Send a fire-and-forget message to this control.
     * @param msg the unique ID of the message to send
     * @param args argument(s) accompanying the message
     */
    public void sendMessage(int msg, String[] args)
    {
        switch (msg)
        {
            // TVM_SETIMAGELIST
            case 4361:
            try {
                // Only image list type 0 is applied. Any other type, a bad number, or an unknown
                // image list id leaves the current icons unchanged.
                int type = Integer.parseInt(args[1]);
                int imageListId = Integer.parseInt(args[0]);

                if (type == 0) {
                    ImageList imageList = dialogDefinition.getImageList(imageListId);
                    if (imageList != null) {
                        ((WCTreeRenderer) tree.getCellRenderer()).setImageList(imageList);
                    }
                }
            }
            catch (Exception e) {
            }
            break;

            // TVM_EXPAND
            case 4354:
            try {
                int type = Integer.parseInt(args[1]);
                // Integer.decode also accepts "0x" hex and "#" forms of the item id. An unmapped
                // id does nothing.
                DefaultMutableTreeNode item = (DefaultMutableTreeNode)itemMap.get(Integer.decode(args[0]));
                if (item != null) {
                    expandItem(type, item);
                }
            }
            catch (Exception e) {
            }
            break;
        }
    }

    /**
     * Send a fire-and-forget message to this control.
     * @param msg the unique ID of the message to send
     * @param wParam argument accompanying the message
     * @param lParam argument accompanying the message
     */
    public void sendMessage(int msg, long wParam, int lParam)
    {
    }

    /**
     * Send a fire-and-forget message to this control.
     * @param msg the unique ID of the message to send
     * @param wParam argument accompanying the message
     * @param lParam argument accompanying the message
     */
    public void sendMessage(int msg, long wParam, String lParam)
    {
        switch (msg)
        {
        }
    }

    /**
     * Send a message to this control and request a pint result.
     * Not supported by this control.
     * @param msg the unique ID of the message to send
     * @param arg1 argument accompanying the message
     * @param arg2 argument accompanying the message
     * @param replyId unique ID of the reply
     */
    public void sendMessagePintResult(int msg, int arg1, int arg2, int replyId)
    {
    }

    /**
     * Send a message to this control and request a result.
     * @param msg the unique ID of the message to send
     * @param args arguments accompanying the message
     * @param replyId unique ID of the reply
     */
    public void sendMessageResult(int msg, String[] args, int replyId)
    {
        String result;

        switch (msg)
        {
            // TVM_DELETEITEM
            case 4353:
            result = null;
            try {
                Integer itemKey = Integer.decode(args[0]);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)itemMap.get(itemKey);
                // A node with no parent is never detached. Only mapped nodes that are in the tree
                // are removed, and the reply is "1" only when a node was actually removed.
                if (node != null && node.getParent() != null) {
                    // The descendants' ids are dropped first, because removeNodeFromParent takes
                    // the whole subtree out of the tree but leaves their map entries in place. The
                    // node's own key is removed on the next line, since removeChildrenFromMap
                    // skips it.
                    removeChildrenFromMap(node);
                    itemMap.remove(itemKey);
                    treeModel.removeNodeFromParent(node);
                    result = "1";
                }
            }
            catch (Exception e) {
            }
            if (result == null) {
                result = "0";
            }
            break;

            // TVM_GETCOUNT
            case 4357:
            // This is the number of live items in the whole tree, including nested and collapsed
            // ones, not just the top level.
            result = String.valueOf(itemMap.size());
            break;

            // TVM_ENSUREVISIBLE
            case 4372:
            try {
                DefaultMutableTreeNode item = (DefaultMutableTreeNode)itemMap.get(Integer.decode(args[0]));
                if (item != null) {
                    tree.scrollPathToVisible(new TreePath(item.getPath()));
                    result = "1";
                }
                else {
                    result = "0";
                }
            }
            catch (Exception e) {
                result = "0";
            }
            break;

            // unsupported item query, always answers 0
            case 4371:
            try {
                TreeNode item = (TreeNode)itemMap.get(Integer.decode(args[0]));
                if (item != null) {
                    result = "0";
                }
                else {
                    result = "0";
                }
            }
            catch (Exception e) {
                result = "0";
            }
            break;

            // TVM_GETVISIBLECOUNT
            case 4368:
            // JTree's visible row count is the preferred number of rows for sizing the view, not
            // the number of rows currently on screen.
            result = String.valueOf(tree.getVisibleRowCount());
            break;

            // TVM_GETNEXTITEM
            case 4362:
            try {
                int relationship = Integer.parseInt(args[1]);
                int itemId = Integer.parseInt(args[0]);
                result = String.valueOf(getNextItem(relationship, itemId));
            }
            catch (Exception e) {
                result = "0";
            }
            break;

            // TVM_SELECTITEM
            case 4363:
            try {
                int code = Integer.parseInt(args[1]);
                int itemId = Integer.parseInt(args[0]);
                if (selectItem(code, itemId)) {
                    result = "1";
                }
                else {
                    result = "0";
                }
            }
            catch (Exception e) {
                result = "0";
            }
            break;

            // unhandled messages
            default:
            result = new String();
            break;
        }
        dialogDefinition.sendResult(replyId, result);
    }

    /**
     * Remove all descendants of the given node from the itemMap.
     * @param aboutToBeRemoved the node whose children are removed from the map
     */
    protected void removeChildrenFromMap(DefaultMutableTreeNode aboutToBeRemoved)
    {
        Enumeration enumeration = aboutToBeRemoved.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)enumeration.nextElement();
            // The starting node is skipped because the caller owns its key. expandItem keeps that
            // key, since the collapsed item itself stays in the tree.
            if (childNode != aboutToBeRemoved) {
                // We're interested in the unique int id, not the String text
                TreeData data = (TreeData)childNode.getUserObject();
                Integer nodeKey = new Integer(data.getId());
                itemMap.remove(nodeKey);
            }
        }
    }

    /**
     * TVM_SELECTITEM implementation.
     */
    protected boolean selectItem(int code, int itemId)
    {
        boolean selectOK = false;

        // Id 0 clears the selection whatever the code is, matching the use of 0 as "no item".
        if (itemId == 0) {
            tree.clearSelection();
            selectOK = true;
        }
        else {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)itemMap.get(new Integer(itemId));
            if (node != null) {
                TreePath path = new TreePath(node.getPath());
                // Codes other than 9 and 5 leave the tree unchanged and report failure.
                switch(code)
                {
                    // select the item
                    case 9:
                    tree.setSelectionPath(path);
                    selectOK = true;
                    break;

                    // scroll the item into view
                    case 5:
                    tree.scrollPathToVisible(path);
                    selectOK = true;
                    break;
                }
            }
        }
        return selectOK;
    }

    /**
     * TVM_GETNEXTITEM implementation.
     */
    protected int getNextItem(int relationship, int itemId)
    {
        int foundId = 0;
        DefaultMutableTreeNode node;
        // Item id 0 stands for the hidden root, so its children can be reached with the
        // first-child relationship.
        if (itemId == 0) {
            node = rootNode;
        }
        else {
            node = (DefaultMutableTreeNode)itemMap.get(new Integer(itemId));
        }

        if (node != null) {
            DefaultMutableTreeNode foundNode = null;
            switch(relationship)
            {
                // root: the first top-level item, as the hidden root is no item
                case 0:
                if (rootNode.getChildCount() > 0)
                    foundNode = (DefaultMutableTreeNode)rootNode.getFirstChild();
                break;

                // next sibling
                case 1:
                foundNode = node.getNextSibling();
                break;

                // previous sibling
                case 2:
                foundNode = node.getPreviousSibling();
                break;

                // parent
                case 3:
                foundNode = (DefaultMutableTreeNode)node.getParent();
                break;

                // first child
                case 4:
                // getFirstChild throws when the node has no children. The caller catches that and
                // replies "0".
                foundNode = (DefaultMutableTreeNode)node.getFirstChild();
                break;

                // selected item
                case 9:
                // The selected item is found without reference to the node argument. It is still
                // only looked up when that argument resolves to a node.
                TreePath path = tree.getSelectionPath();
                if (path != null)
                    foundNode = (DefaultMutableTreeNode)path.getLastPathComponent();
                break;
            }
            if (foundNode != null)
                foundId = getItemId(foundNode);
        }
        return foundId;
    }


    /**
     * Send a message to this control and request a result.
     * @param msg the unique ID of the message to send
     * @param wParam argument accompanying the message
     * @param lParam argument accompanying the message
     * @param replyId unique ID of the reply
     */
    public void sendMessageResult(int msg, long wParam, int lParam, int replyId)
    {
        String result;
        switch (msg)
        {
            // TVM_DELETEITEM
            case 4353:
            // In the numeric-argument form, delete clears every item. Its map entries and nodes
            // are removed, and the model is reloaded so the view drops them.
            itemMap.clear();
            rootNode.removeAllChildren();
            treeModel.reload();
            result = "1";
            break;

            case 4358:
            result = "0";
            break;

            // unhandled messages
            default:
            result = new String();
            break;
        }
        dialogDefinition.sendResult(replyId, result);
    }

    /**
     * Send a message to this control and request a result.
     * @param msg the unique ID of the message to send
     * @param wParam argument accompanying the message
     * @param lParam argument accompanying the message
     * @param replyId unique ID of the reply
     */
    public void sendMessageResult(int msg, long wParam, String lParam, int replyId)
    {
    }

    /**
     * Send a message to this control and request a result.
     * @param msg the unique ID of the message to send
     * @param wParam argument accompanying the message
     * @param dataStruct raw data struct of the message to send
     * @param text text to insert in the struct
     * @param replyId unique ID of the reply
     */
    public void sendMessageStructResult(int msg, long wParam, byte[] dataStruct, String text, int replyId)
    {
        String result;
        switch (msg)
        {
            // TVM_INSERTITEM
            case 4402:
            result = String.valueOf(insertItem(new TvInsertItem(dataStruct, text)));
            break;

            // TVM_SETITEM
            case 4415:
            if (setItem(new TvItem(dataStruct, text))) {
                result = "1";
            }
            else {
                result = "0";
            }
            break;

            // unhandled messages
            default:
            result = new String();
            break;
        }
        dialogDefinition.sendResult(replyId, result);
    }

    /**
     * Send a message to this control and request an update; update means
     * the message will be sent with a data structure that will be updated
     * by the receiver and the updated data will be sent back.
     * @param msg the unique ID of the message to send
     * @param wParam argument accompanying the message
     * @param dataStruct raw data struct of the message to send
     * @param text text to insert in the struct
     * @param textSize maximum length of the returned text
     * @param replyId unique ID of the reply
     */
    public void sendMessageStructUpdate(int msg, long wParam, byte[] dataStruct, String text, int textSize, int replyId)
    {
        String preArg = null;
        String postArg = null;
        byte[] data = (byte[])null;

        switch (msg)
        {
            // TVM_HITTEST
            case 4369:
            TvHitTest tvHitTest = new TvHitTest(dataStruct);
            preArg = String.valueOf(hitTest(tvHitTest));
            data = tvHitTest.getBytes();
            break;

            // TVM_GETITEM
            case 4414:
            TvItem tvItem = new TvItem(dataStruct, text);
            // The struct is sent back only on success. A failed lookup replies "0" with no data.
            if (getItem(tvItem)) {
                preArg = "1";
                data = tvItem.getBytes();
                if (tvItem.isTextSet()) {
                    postArg = tvItem.getText();
                    // The returned text is cut to the caller's buffer size. For example, with
                    // textSize 5, "Documents" becomes "Docum".
                    if (postArg.length() > textSize) {
                        postArg = postArg.substring(0, textSize);
                    }
                }
            }
            else
            {
                preArg = "0";
            }
            break;

            // unhandled messages
            default:
            preArg = new String();
            break;
        }
        // data and postArg stay null unless the reply carries an updated struct or text. Unknown
        // messages send an empty preArg.
        dialogDefinition.sendResultStruct(replyId, preArg, data, postArg);
    }

    /**
     * TVM_INSERTITEM implementation.
     */
    protected int insertItem(TvInsertItem tvInsertItem)
    {
        int newItemId = 0;

        if (tvInsertItem.isValid()) {
            // Generate a unique ID for the new item
            while (itemMap.containsKey(new Integer(nextItemId))) {
                // Item ids never go to zero or below. When the counter passes Integer.MAX_VALUE it
                // wraps to Integer.MIN_VALUE, and this resets it to 1. The loop also skips any id
                // still held by a live item, so an id is never handed to two nodes at once.
                if (++nextItemId <= 0) { nextItemId = 1; };
            }
            newItemId = nextItemId;
            // The counter is advanced past the id just taken, with the same wrap back to 1. If the
            // insert is later rejected, the id is freed from the map and can be given out again
            // once the counter reaches it.
            if (++nextItemId <= 0) { nextItemId = 1; };

            // Create the item that we're going to put in the tree
            TreeData treeData = new TreeData(newItemId, tvInsertItem.getText());
            DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(treeData);
            // Map it
            Integer itemKey = new Integer(newItemId);
            // The node is mapped before the parent lookup. So if the parent id equals the new id,
            // the lookup finds the node itself, and insertNodeInto then throws
            // IllegalArgumentException, which rejects the item below. Every reject path must
            // remove this key again, or the map keeps a node that is not in the tree.
            itemMap.put(itemKey, treeNode);

            // Find the parent node
            DefaultMutableTreeNode parentNode = null;
            if (tvInsertItem.isParentRoot()) {
                parentNode = rootNode;
            }
            else {
                parentNode = (DefaultMutableTreeNode)itemMap.get(new Integer(tvInsertItem.getParentId()));
            }

            if (parentNode == null) {
                // The app is using an invalid parent handle - reject the item
                newItemId = 0;
                // The insert is refused because the parent handle is not in the map. Returning 0
                // tells the caller no item was created, because 0 is never used as an item id.
                itemMap.remove(itemKey);
            }
            else {
                if (tvInsertItem.isImageSet()) {
                    treeData.setImageId( tvInsertItem.getImageId() );
                }
                if (tvInsertItem.isSelectedImageSet()) {
                    treeData.setSelectedImageId( tvInsertItem.getSelectedImageId() );
                }
                if (tvInsertItem.isParamSet()) {
                    treeData.setParam( tvInsertItem.getParam() );
                }

                int afterId = tvInsertItem.getAfterId();
                try {
                    switch(afterId)
                    {
                        // Insert items at end of child list
                        case TvInsertItem.LAST_ITEM_ID:
                        treeModel.insertNodeInto(treeNode, parentNode, parentNode.getChildCount());
                        break;

                        // Insert items in alphabetical order
                        case TvInsertItem.SORT_ITEM_ID:
                        int index;
                        // Binary search only gives an ordered position if this parent's children
                        // are already in text order. Children added with the first, last or
                        // after-item modes can break that, and then the position is only
                        // approximate.
                        ArrayList searchList = Collections.list(parentNode.children());
                        try {
                            index = Collections.binarySearch(searchList, treeNode, new NodeTextComparator());
                            // Insertion point is -(index + 1) if not found
                            if (index < 0) {
                                // binarySearch returns -(insertionPoint + 1) when no equal text
                                // exists. For example, -3 becomes index 2. When an equal text is
                                // found, the new node goes at that index, before the match.
                                index = -1 - index;
                            }
                        }
                        catch(Exception e) {
                            // Nodes that can't be compared are added to the end
                            index = parentNode.getChildCount();
                        }
                        // A failed comparison, such as null text or a user object that is not a
                        // TreeData, falls back to appending at the end instead of rejecting the
                        // item.
                        treeModel.insertNodeInto(treeNode, parentNode, index);
                        break;

                        // Insert items at start of child list
                        case TvInsertItem.FIRST_ITEM_ID:
                        treeModel.insertNodeInto(treeNode, parentNode, 0);
                        break;

                        default:
                        // Should be looking after a tree item
                        DefaultMutableTreeNode afterNode = (DefaultMutableTreeNode)itemMap.get(new Integer(afterId));
                        // If the after-id is not mapped, afterNode is null and getIndex throws
                        // IllegalArgumentException, which rejects the item below. If afterNode is
                        // a child of a different parent, getIndex returns -1 and the item is
                        // appended instead.
                        index = parentNode.getIndex(afterNode);
                        if (index < 0) {
                            index = parentNode.getChildCount();
                        }
                        else {
                            // The new node goes directly after afterNode. For example, if
                            // afterNode is at index 2, the new node is inserted at index 3.
                            index++;
                        }
                        treeModel.insertNodeInto(treeNode, parentNode, index);
                        break;
                    }

                    // The root is hidden, so its direct children would not show until the root
                    // path is expanded. Making one of them visible does that.
                    if (parentNode == rootNode) {
                        // If just added to root, display it
                        tree.makeVisible( new TreePath(treeNode.getPath()) );
                    }
                }
                catch (IllegalArgumentException e) {
                    // The app is using an invalid handle - reject the item
                    Log.println("Illegal handle passed for tree: " + e.getMessage());
                    // This undoes the mapping made before the switch, so a rejected item leaves no
                    // id behind.
                    newItemId = 0;
                    itemMap.remove(itemKey);
                }
            }
        }
        return newItemId;
    }

    /**
     * TVM_SETITEM implementation.
     */
    protected boolean setItem(TvItem tvItem)
    {
        boolean setOK = false; // Assume failure

        // Get the tree node from the item map
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)itemMap.get(new Integer(tvItem.getItemId()));
        if (node != null) {

            TreeData data = (TreeData)node.getUserObject();
            boolean refresh = false;

            if (tvItem.isTextSet()) {
                data.setText( tvItem.getText() );
                refresh = true;
            }
            if (tvItem.isImageSet()) {
                data.setImageId( tvItem.getImageId() );
                refresh = true;
            }
            if (tvItem.isSelectedImageSet()) {
                data.setSelectedImageId( tvItem.getSelectedImageId() );
                refresh = true;
            }
            if (tvItem.isParamSet()) {
                data.setParam( tvItem.getParam() );
            }
            if (tvItem.isStateSet()) {
                // Handle the partial states that JTrees support
                TreePath path = new TreePath(node.getPath());
                if (tvItem.isStateSelectedSet()) {
                    if (tvItem.isSelected()) {
                        // Selection here is single-item, so selecting this path replaces any other
                        // selection.
                        tree.setSelectionPath(path);
                    }
                    else {
                        tree.removeSelectionPath(path);
                    }
                }
                if (tvItem.isStateExpandedSet()) {
                    if (tvItem.isExpanded()) {
                        tree.expandPath(path);
                    }
                    else {
                        tree.collapsePath(path);
                    }
                }
            }

            if (refresh) {
                // The view is only refreshed for changes it draws. param and state changes are not
                // repainted here.
                treeModel.nodeChanged(node);
            }
            setOK = true;
        }
        return setOK;
    }

    /**
     * TVM_GETITEM implementation.
     */
    boolean getItem(TvItem tvItem)
    {
        boolean gotOK = false; // Assume failure

        // Get the tree node from the item map
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)itemMap.get(new Integer(tvItem.getItemId()));
        if (node != null) {

            TreeData data = (TreeData)node.getUserObject();

            if (tvItem.isTextSet()) {
                tvItem.setText( data.getText() );
            }
            if (tvItem.isImageSet()) {
                tvItem.setImageId( data.getImageId() );
            }
            if (tvItem.isSelectedImageSet()) {
                tvItem.setSelectedImageId( data.getSelectedImageId() );
            }
            if (tvItem.isParamSet()) {
                tvItem.setParam( data.getParam() );
            }
            if (tvItem.isStateSet()) {
                // Handle the partial states that JTrees support
                TreePath path = new TreePath(node.getPath());
                if (tvItem.isStateSelectedSet()) {
                    if (tree.isPathSelected(path)) {
                        tvItem.setSelected(true);
                    }
                    else {
                        tvItem.setSelected(false);
                    }
                }
                if (tvItem.isStateExpandedSet()) {
                    if (tree.isExpanded(path)) {
                        tvItem.setExpanded(true);
                    }
                    else {
                        tvItem.setExpanded(false);
                    }
                }
                if (tvItem.isStateExpandedOnceSet()) {
                    // hasBeenExpanded stays true after a collapse, so this answers whether the
                    // item was ever expanded.
                    if (tree.hasBeenExpanded(path)) {
                        tvItem.setExpandedOnce(true);
                    }
                    else {
                        tvItem.setExpandedOnce(false);
                    }
                }
            }

            if (tvItem.isChildCountSet()) {
                // This is only the direct children, not all descendants.
                tvItem.setChildCount( node.getChildCount() );
            }

            gotOK = true;
        }
        return gotOK;
    }

    /**
     * TVM_HITTEST implementation.
     */
    int hitTest(TvHitTest tvHitTest)
    {
        // No item at the point reports id 0 with the missed flag. Otherwise the flags mark a hit
        // on the item's label, icon and state icon.
        TreePath path = tree.getPathForLocation(tvHitTest.getX(), tvHitTest.getY());
        if (path == null) {
            tvHitTest.setMissed();
        }
        else {
            tvHitTest.setItemId( getItemId((DefaultMutableTreeNode)path.getLastPathComponent()) );
        }
        return tvHitTest.getItemId();
    }

    /**
     * Flags for the events already set, indexed as in setEvent():
     * <UL>
     * <LI>0..6 = events -2..-8
     * <LI>7 = event -450
     * <LI>8 = event -451
     * <LI>9 = event -454
     * <LI>10 = event -455
     * <LI>11 = event -459
     * <LI>12 = event -460
     * </UL>
     */
   private boolean[] eventsSet = new boolean[13]; // assume default values of false

    /**
     * Set notification of an event.
     * The listener for an event is added only once.
     * @param eventId the event to set
     * @param argCount argument count (unused)
     */
    public void setEvent(int eventId, int argCount)
    {
        int setIndex = -1;

        // Events -2 to -8 map to indexes 0 to 6. For example, -2 goes to 0 and -8 goes to 6. The
        // listed codes take indexes 7 to 12.
        if (eventId >= -8 &&
            eventId <= -2)
            setIndex = -2 - eventId;
        else
        {
            switch (eventId)
            {
                case -460:
                setIndex = 12;
                break;

                case -459:
                setIndex = 11;
                break;

                case -455:
                setIndex = 10;
                break;

                case -454:
                setIndex = 9;
                break;

                case -451:
                setIndex = 8;
                break;

                case -450:
                setIndex = 7;
                break;
            }
        }

        // Each event's listener is added at most once. Repeated or unknown event ids are ignored,
        // so notifications are never duplicated.
        if (setIndex == -1 || eventsSet[setIndex])
            return;

        eventsSet[setIndex] = true;

        switch (eventId)
        {
            // item expanded / collapsed
            case -455:
            tree.addTreeExpansionListener( new TreeExpansionListener() {
                public void treeExpanded(TreeExpansionEvent event) {
                    StringBuffer result = new StringBuffer(32);
                    appendEventArgs(result, event.getPath());
                    result.append(':');
                    // 2 means expanded and 1 means collapsed. These are the same codes expandItem
                    // takes for expand and collapse.
                    result.append(2);
                    dialogDefinition.sendControlEvent(id, -455, result.toString());
                }
                public void treeCollapsed(TreeExpansionEvent event) {
                    StringBuffer result = new StringBuffer(32);
                    appendEventArgs(result, event.getPath());
                    result.append(':');
                    result.append(1);
                    dialogDefinition.sendControlEvent(id, -455, result.toString());
                }
            });
            break;

            // item about to expand / collapse
            case -454:
            tree.addTreeWillExpandListener( new TreeWillExpandListener() {
                public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                    StringBuffer result = new StringBuffer(32);
                    appendEventArgs(result, event.getPath());
                    result.append(':');
                    result.append(2);
                    // The listener only reports the event. It never throws ExpandVetoException, so
                    // the expand always goes ahead.
                    dialogDefinition.sendControlEvent(id, -454, result.toString());
                }
                public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                    StringBuffer result = new StringBuffer(32);
                    appendEventArgs(result, event.getPath());
                    result.append(':');
                    result.append(1);
                    dialogDefinition.sendControlEvent(id, -454, result.toString());
                }
            });
            break;

            case -451:
            tree.addTreeSelectionListener( new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e){
                    TreePath newPath = e.getNewLeadSelectionPath();
                    TreePath oldPath = e.getOldLeadSelectionPath();
                    // The payload is new item, old item, then a trailing 0. Each item takes three
                    // fields.
                    StringBuffer result = new StringBuffer(64);
                    appendEventArgs(result, newPath);
                    result.append(':');
                    appendEventArgs(result, oldPath);
                    result.append(':');
                    result.append('0');
                    dialogDefinition.sendControlEvent(id, -451, result.toString());
                }
            });
            break;

            case -450:
            tree.addTreeSelectionListener( new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e){
                    TreePath newPath = e.getNewLeadSelectionPath();
                    TreePath oldPath = e.getOldLeadSelectionPath();
                    StringBuffer result = new StringBuffer(64);
                    appendEventArgs(result, newPath);
                    result.append(':');
                    appendEventArgs(result, oldPath);
                    result.append(':');
                    result.append('0');
                    dialogDefinition.sendControlEvent(id, -450, result.toString());
                }
            });
            break;

            // left double click
            case -3:
            tree.addMouseListener( new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // The second press of a double click has a click count of 2. The first press
                    // is still counted as 1, so a left-down listener also fires for it.
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        dialogDefinition.sendControlEvent(id, -3);
                    }
                }
            });
            break;

            // right double click
            case -6:
            tree.addMouseListener( new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (e.getClickCount() == 2 && SwingUtilities.isRightMouseButton(e)) {
                        dialogDefinition.sendControlEvent(id, -6);
                    }
                }
            });
            break;

            // enter key
            case -4:
            tree.addKeyListener( new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        dialogDefinition.sendControlEvent(id, -4);
                    }
                }
            });
            break;

            // right button down
            case -5:
            tree.addMouseListener( new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // A count of 1 limits this to the first press. The second press of a double
                    // click goes to the double-click event instead.
                    if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
                        dialogDefinition.sendControlEvent(id, -5);
                    }
                }
            });
            break;

            // left button down
            case -2:
            tree.addMouseListener( new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
                        dialogDefinition.sendControlEvent(id, -2);
                    }
                }
            });
            break;

            // focus lost
            case -8:
            tree.addFocusListener( new FocusAdapter() {
                public void focusLost(FocusEvent e){
                    dialogDefinition.sendControlEvent(id, -8);
                }
            });
            break;

            // focus gained
            case -7:
            tree.addFocusListener( new FocusAdapter() {
                public void focusGained(FocusEvent e){
                    dialogDefinition.sendControlEvent(id, -7);
                }
            });
            break;
        }
    }

    /**
     * Get the unique item ID of a tree node.
     * @param node the tree node
     * @return the item ID
     */
    int getItemId(DefaultMutableTreeNode node)
    {
        TreeData data = (TreeData)node.getUserObject();
        // Every node in this tree carries a TreeData user object, and the root's id is 0.
        return data.getId();
    }

    /**
     * Append the arguments required for an event that relates to one
     * or more tree item(s).
     * @param appendTo item to append the event args to
     * @param path TreePath of the item to append
     */
    void appendEventArgs(StringBuffer appendTo, TreePath path)
    {
        DefaultMutableTreeNode node;
        TreeData data;
        int state;

        if (path == null) {
            // With no path, such as when there is no old or new selection, three zero fields keep
            // the param:state:id layout that receivers parse.
            appendTo.append("0:0:0");
        }
        else {
            node = (DefaultMutableTreeNode)path.getLastPathComponent();
            data = (TreeData)node.getUserObject();
            // The fields are param, then state, then item id, separated by ':'.
            appendTo.append(data.getParam());
            appendTo.append(':');
            state = 0;
            // selected
            if (tree.isPathSelected(path)) {
                // These bits match the ones TvItem uses for the selected, expanded and
                // expanded-once states, so event state and GETITEM state agree.
                state |= 2;
            }
            // expanded
            if (tree.isExpanded(path)) {
                state |= 0x20;
            }
            // expanded once
            if (tree.hasBeenExpanded(path)) {
                state |= 0x40;
            }
            appendTo.append(state);
            appendTo.append(':');
            appendTo.append(data.getId());
        }
    }

    /**
     * Modify this control's style after it has been created.
     * @param remove style settings to remove from the control
     * @param add style settings to add to the control
     * @param flags SWP_... bits to use (if any?)
     */
    public void modifyStyle(int remove, int add, int flags)
    {

    }

    /**
     * Expand tree item.
     * @param type the expand action
     * @param item the tree item
     */
    protected void expandItem(int type, DefaultMutableTreeNode item)
    {
        TreePath path = new TreePath(item.getPath());

        switch (type)
        {
            // collapse
            case 1:
            tree.collapsePath(path);
            break;

            // expand
            case 2:
            tree.expandPath(path);
            break;

            // toggle
            case 3:
            if (tree.isExpanded(path)) {
                tree.collapsePath(path);
            }
            else {
                tree.expandPath(path);
            }
            break;

            // collapse and reset
            case 32769:
            // The item is collapsed before its children are removed. The item, and its id, stay in
            // the tree.
            tree.collapsePath(path);
            // Collapse and remove all child items
            removeChildrenFromMap(item);
            // Children are removed one at a time through the model so that listeners see each
            // removal. The loop ends when the item has no children left.
            while (!item.isLeaf()) {
                treeModel.removeNodeFromParent((DefaultMutableTreeNode)item.getFirstChild());
            }
            break;
        }
    }

    /**
     * Apply a web style to this control.
     * @param controlStyle style to apply
     */
    public void setWebStyle(WebStyle controlStyle)
    {
        controlStyle.applyTo(this);
    }

    /**
     * Tell the control that the dialog it was part of has been closed.
     * The control should release any resources that it holds.
     */
    public void dialogHasBeenClosed()
    {
        // The items and ids are dropped and the model reloaded, so the next dialog starts with an
        // empty tree. The id counter is left as it is.
        itemMap.clear();
        rootNode.removeAllChildren();
        treeModel.reload();
    }

    /**
     * Class that represents the data in each node in the tree.
     */
    class TreeData
    {
        private int id;
        private String text;
        private int imageId;
        private int selectedImageId;
        private int param;

        /**
         * Constructor.
         * @param uniqueId ID of the tree data
         * @param initialText Initial text of the tree data
         */
        public TreeData(int uniqueId, String initialText)
        {
            id = uniqueId;
            text = initialText;
        }

        /**
         * Get the unique ID of the tree data
         * @return the ID
         */
        public int getId() { return id; }

        /**
         * Get the text of the tree data.
         * @return the text
         */
        public String getText() { return text; }

        /**
         * Set the text of the tree data.
         * @param newText the new text
         */
        public void setText(String newText) { text = newText; }

        /**
         * Get the image ID of the tree data
         * @return the ID
         */
        public int getImageId() { return imageId; }

        /**
         * Set the image ID of the tree data.
         * @param imId the new image ID
         */
        public void setImageId(int imId) { imageId = imId; }

        /**
         * Get the selected image ID of the tree data
         * @return the ID
         */
        public int getSelectedImageId() { return selectedImageId; }

        /**
         * Set the selected image ID of the tree data.
         * @param imId the new image ID
         */
        public void setSelectedImageId(int imId) { selectedImageId = imId; }

        /**
         * Get the param of the tree data
         * @return the param
         */
        public int getParam() { return param; }

        /**
         * Set the param of the tree data.
         * @param p the new param
         */
        public void setParam(int p) { param = p; }

        /**
         * Return a string that the JTree will use, by calling this function,
         * to display the node.
         * @return the string to use for the text of the node
         */
        public String toString()
        {
            return text;
        }
    }

    /**
     * Compare 2 tree nodes by the text of the data in them.
     */
    class NodeTextComparator implements Comparator
    {
        /**
         * Compare two nodes.
         * Called by binarySearch().
         * @return negative integer, zero, or positive integer as the first
         * argument is less than, equal to, or greater than the second.
         * @throws ClassCastException if the arguments' types prevent them from
         * being compared by this Comparator.
         */
        public int compare(Object obj, Object obj1)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)obj;
            DefaultMutableTreeNode node1 = (DefaultMutableTreeNode)obj1;
            TreeData data = (TreeData)node.getUserObject();
            TreeData data1 = (TreeData)node1.getUserObject();

            // The text order is String.compareTo, which compares characters by their code and is
            // case-sensitive, so "Zeta" sorts before "alpha".
            return data.getText().compareTo(data1.getText());
        }
    }

    /**
     * Class to encapsulates a TV_ITEM struct.
     */
    class TvItem
    {
        private int mask;
        private int itemId;
        private int state;
        private int stateMask;
        private int textMax;
        private int imageId;
        private int selectedImageId;
        private int childCount;
        private int param;
        private String text;

        // note protected, so available in the subclass
        protected boolean valid;

        /**
         * Constructor.
         * @param dataStruct raw data struct of the message to send
         * @param initialText text to insert in the struct
         */
        public TvItem(byte[] dataStruct, String initialText)
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(dataStruct);
            LittleEndianInputStream is = new LittleEndianInputStream(bis);

            // A struct too short to read leaves valid false. insertItem then returns 0 without
            // allocating an id.
            valid = false;
            text = initialText;

            try
            {
                readItem(is);
                valid = true;
            }
            catch (IOException e)
            {
                Log.println("Exception in decoding TvItem " + e.getMessage());
            }
        }

        /**
         * Constructor for use by TvInsertItem.
         */
        protected TvItem(String initialText)
        {
            text = initialText;
        }

        /**
         * Read the item from the stream. Separated out for TvInsertItem.
         * @throws IOException if an IO error occurs
         */
        protected void readItem(LittleEndianInputStream is)
            throws IOException
        {
            mask = is.readInt();
            itemId = is.readInt();
            state = is.readInt();
            stateMask = is.readInt();
            // These 4 bytes are the text pointer slot. The text travels separately as a string,
            // and getBytes writes 0 in that slot. The struct is ten 4-byte little-endian fields,
            // 40 bytes in all, matching the buffer size in getBytes.
            is.skipBytes(4);
            textMax = is.readInt();
            imageId = is.readInt();
            selectedImageId = is.readInt();
            childCount = is.readInt();
            param = is.readInt();
        }

        boolean isValid() { return valid; }

        boolean isTextSet() {
            if ((mask & 1) != 0) {
                return true;
            }
            return false;
        }

        boolean isImageSet() {
            if ((mask & 2) != 0) {
                return true;
            }
            return false;
        }

        boolean isParamSet() {
            if ((mask & 4) != 0) {
                return true;
            }
            return false;
        }

        boolean isStateSet() {
            if ((mask & 8) != 0) {
                return true;
            }
            return false;
        }

        boolean isItemIdSet() {
            if ((mask & 0x10) != 0) {
                return true;
            }
            return false;
        }

        boolean isSelectedImageSet() {
            if ((mask & 0x20) != 0) {
                return true;
            }
            return false;
        }

        boolean isChildCountSet() {
            if ((mask & 0x40) != 0) {
                return true;
            }
            return false;
        }

        boolean isStateSelectedSet() {
            if ( (stateMask & 2) != 0) {
                return true;
            }
            return false;
        }

        boolean isStateExpandedSet() {
            if ( (stateMask & 0x20) != 0) {
                return true;
            }
            return false;
        }

        boolean isStateExpandedOnceSet() {
            if ( (stateMask & 0x40) != 0) {
                return true;
            }
            return false;
        }

        boolean isSelected() {
            if ( (state & 2) != 0) {
                return true;
            }
            return false;
        }

        boolean isExpanded() {
            if ( (state & 0x20) != 0) {
                return true;
            }
            return false;
        }

        int getItemId() { return itemId; }

        String getText() { return text; }

        int getImageId() { return imageId; }

        int getSelectedImageId() { return selectedImageId; }

        int getChildCount() { return childCount; }

        int getParam() { return param; }


        void setText(String newText) {
            // The text is cut to the struct's textMax. For example, with textMax 3, "Files"
            // becomes "Fil".
            if (newText.length() > textMax) {
                text = newText.substring(0, textMax);
            }
            else {
                text = newText;
            }
        }

        void setImageId(int id) { imageId = id; }

        void setSelectedImageId(int id) { selectedImageId = id; }

        void setChildCount(int count) { childCount = count; }

        void setParam(int value) { param = value; }

        /**
         * Only the selected bit is changed. Other state bits from the request are kept in the
         * returned struct.
         */
        void setSelected(boolean selected) {
            if (selected) {
                state |= 2;
            }
            else {
                state &= ~2;
            }
        }

        void setExpanded(boolean expanded) {
            if (expanded) {
                state |= 0x20;
            }
            else {
                state &= ~0x20;
            }
        }

        void setExpandedOnce(boolean expanded) {
            if (expanded) {
                state |= 0x40;
            }
            else {
                state &= ~0x40;
            }
        }

        byte[] getBytes()
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(40);
            LittleEndianOutputStream os = new LittleEndianOutputStream(bos);

            try
            {
                os.writeInt(mask);
                os.writeInt(itemId);
                os.writeInt(state);
                os.writeInt(stateMask);
                os.writeInt(0); // p_text - we don't use it
                os.writeInt(textMax);
                os.writeInt(imageId);
                os.writeInt(selectedImageId);
                os.writeInt(childCount);
                os.writeInt(param);
            }
            catch (IOException e)
            {
                Log.println("Exception in encoding TvItem " + e.getMessage());
                return null;
            }

            return bos.toByteArray();
        }

    } // class TvItem

    /**
     * Class to encapsulates a TV_INSERTSTRUCT struct.
     */
    class TvInsertItem extends TvItem
    {
        private int parentId;
        private int afterId;

        static final int FIRST_ITEM_ID = -0xFFFF;
        static final int LAST_ITEM_ID = -0xFFFE;
        static final int SORT_ITEM_ID = -0xFFFD;

        /**
         * Constructor.
         * @param dataStruct raw data struct of the message to send
         * @param initialText text to insert in the struct
         */
        public TvInsertItem(byte[] dataStruct, String initialText)
        {
            super(initialText);

            ByteArrayInputStream bis = new ByteArrayInputStream(dataStruct);
            LittleEndianInputStream is = new LittleEndianInputStream(bis);

            // valid is cleared here because this constructor reads the struct itself instead of
            // using the TvItem constructor that sets it.
            valid = false;

            try
            {
                parentId = is.readInt();
                // the root handle maps to our internal root id
                if (parentId == -0x10000) {
                    parentId = 0;
                }

                // The after-id is either a mapped item id or one of the FIRST_ITEM_ID,
                // LAST_ITEM_ID or SORT_ITEM_ID values below.
                afterId = is.readInt();

                readItem(is);
                valid = true;
            }
            catch (IOException e)
            {
                Log.println("Exception in decoding TvItem " + e.getMessage());
            }
        }

        boolean isParentRoot() {
            // Parent id 0 is the root, both when sent directly and when mapped from the root
            // handle.
            if (parentId == 0) {  // Internal root id that we use
                return true;
            }
            return false;
        }

        int getParentId() { return parentId; }

        int getAfterId() { return afterId; }

    } // class TvInsertItem

    /**
     * Class to encapsulates a TV_HITTESTINFO struct.
     */
    class TvHitTest
    {
        int x = 0;
        int y = 0;
        int flags = 0;
        int itemId = 0;

        /**
         * Constructor.
         * @param dataStruct raw data struct of the message to send
         */
        public TvHitTest(byte[] dataStruct)
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(dataStruct);
            LittleEndianInputStream is = new LittleEndianInputStream(bis);

            // A short struct leaves x and/or y at 0, and the hit test runs at that point.
            try
            {
                x = is.readInt();
                y = is.readInt();
            }
            catch (IOException e)
            {
            }
        }

        public int getX() { return x; }
        public int getY() { return y; }

        /**
         * Indicate that there was no item to hit.
         */
        public void setMissed() {
            itemId = 0;
            flags = 1;
        }

        /**
         * Set the tree item hit.
         * The hit is reported as on the item's label, icon and state icon.
         * @param id ID of the item that was hit
         */
        public void setItemId(int id) {
            itemId = id;
            // These flags report the hit as on the item's label, icon and state icon. The missed
            // case uses flag 1 with item id 0.
            flags = 0x46;
        }

        /**
         * Get the ID of the hit item.
         * @return ID of the hit item
         */
        public int getItemId() { return itemId; }

        byte[] getBytes()
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(16);
            LittleEndianOutputStream os = new LittleEndianOutputStream(bos);

            try
            {
                os.writeInt(x);
                os.writeInt(y);
                os.writeInt(flags);
                os.writeInt(itemId);
            }
            catch (IOException e)
            {
                Log.println("Exception in encoding TvHitTest " + e.getMessage());
                return null;
            }

            return bos.toByteArray();
        }

    } // class TvHitTest

    /**
     *  Custom cell renderer for our tree.
     */
    static class WCTreeRenderer extends DefaultTreeCellRenderer
    {
        // Our container
        final WCTree owner;

        // The image list we'll draw the icons from
        ImageList imageList;

        /**
         * Construct the renderer.
         */
        public WCTreeRenderer(WCTree tree)
        {
            owner = tree;
            this.imageList = null;
        }

        /**
         * Set the image list to use.
         *
         * @param il new image list to use for icons
         */
        public void setImageList(ImageList il)
        {
            this.imageList = il;
        }

        /**
         * Configure the tree cell with the icon from the image list
         * for the node's image ID.
         */
        public Component getTreeCellRendererComponent(JTree tree,
                  Object value, boolean sel, boolean expanded,
                  boolean leaf, int row, boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            // Our converted icon
            ImageIcon icon = null;

            if (imageList != null)
            {
                // Get hold of the data for the node we're rendering
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                TreeData nodeData = (TreeData)node.getUserObject();

                // Get the image ID from the node data
                int imageId;
                // A selected node uses its selected image id. Ids never set default to 0.
                if (sel)
                {
                    imageId = nodeData.getSelectedImageId();
                }
                else
                {
                    imageId = nodeData.getImageId();
                }

                // Use the image list to get the image to draw
                ImageProducer ip = imageList.getImageProducer(imageId);

                // If there is one, convert it to an icon it can use
                if (ip != null) {
                    // A new image is made from the producer each time a cell is painted.
                    icon = new ImageIcon(createImage(ip));
                }

            }

            // Always set the icon, clearing it when there is no image
            setIcon(icon);
            return this;
        }

    } // WCTreeRenderer

    /**
     * Get the web style name bound to the control (if any).
     * @return the name of the bound web style, or null if
     * there is no bound web style
     */
    public String getWebStyleName() {
        return webStyleName;
    }

    /**
     * Set the web style name to be bound to the control.
     * @param string the web style name to bind
     */
    public void setWebStyleName(String string) {
        webStyleName = string;
    }

    /**
     * Get the control type.
     * @return the control type
     */
    public int getControlType() { return DialogDefinition.DCTRL_TREEVIEW; }

}
