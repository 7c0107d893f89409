/*
 * Carries out commands sent by the host: screen updates, dialogs, menus, command bars, image
 * lists, local files, printing, and fixed answers to queries it cannot serve. processCommand reads
 * each command's fields in wire order and handles it on the calling thread, unless
 * runCommandOnGuiThread queues it for the Swing event thread, where RunCommandOnGuiThread runs the
 * queued commands in arrival order. Answers go back over the shared ClientConnection, mostly as
 * "RP" replies built by sendReply. Collaborators arrive through setters, and a case whose
 * collaborator is still null is skipped. Two lazily created tables keep state across commands:
 * pending image fetches and registered dispatch objects.
 */
package welterio;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Acts as the ServerCommandProcessor for one connection: processCommand receives every host
 * command, while processConnect and processError only log. The connection is fixed at
 * construction. Each other collaborator is optional and is wired in later through its setter, so
 * commands that arrive before wiring are skipped rather than failing.
 */
public class CommandHandler implements ServerCommandProcessor {

    /**
     * Used for every outbound send and for reply-handler lookup. It is set only in the constructor
     * and no code here checks it for null, so the constructor argument must be a live connection.
     */
    private ClientConnection clientConnection = null;
    /**
     * This and the collaborator fields below stay null until their setters run. Each command that
     * needs one tests it first and silently skips the command when it is absent, leaving the
     * command's remaining fields unread.
     */
    private ScreenMemory screenMemory = null;
    private ScreenDisplay screenDisplay = null;
    private DialogHandler dialogHandler = null;
    private MenuHandler menuHandler = null;
    private ImageManager imageManager = null;
    private FrameHandler frameHandler = null;
    private CommandBarHandler commandBarHandler = null;
    private KeyDefinedTable keyDefinedTable = null;
    private KeySender keySender = null;
    /**
     * Maps Integer(source.hashCode()) to the ServerImageSource waiting for that image. It is
     * created on the first startImageFetch, filled there, and emptied by a failed start, a failed
     * send or IMAGE_LOAD_END. The same hash value travels to the host in the "GI" request and
     * comes back as the first field of each IMAGE_LOAD command.
     */
    private Hashtable imageLoadTable = null;
    /**
     * Maps the host's dispatch id to the Dispatch built by DISPATCH_SETUP. It is created on the
     * first setup and is read or changed only in cases run by RunCommandOnGuiThread, so all access
     * happens on the Swing event thread.
     */
    private Hashtable dispatchTable = null;

    /**
     * Only the connection is required up front; everything else is injected afterwards through the
     * setters.
     */
    public CommandHandler(ClientConnection cc) {
        clientConnection = cc;
    }

    public void setScreenMemory(ScreenMemory sm) {
        screenMemory = sm;
    }

    public void setDisplay(ScreenDisplay sd) {
        screenDisplay = sd;
    }

    public void setFrameHandler(FrameHandler fh) {
        frameHandler = fh;
    }

    public void setDialogHandler(DialogHandler dh) {
        dialogHandler = dh;
    }

    public DialogHandler getDialogHandler() {
        return dialogHandler;
    }

    public void setImageManager(ImageManager im) {
        imageManager = im;
    }

    public void setMenuHandler(MenuHandler mh) {
        menuHandler = mh;
    }

    public void setCommandBarHandler(CommandBarHandler cbh) {
        commandBarHandler = cbh;
    }

    public void setKeyDefinedTable(KeyDefinedTable kdt) {
        keyDefinedTable = kdt;
    }

    public void setKeySender(KeySender ks) {
        keySender = ks;
    }

    /**
     * Entry point for each host command. It reads the id first, offers the command to
     * runCommandOnGuiThread, and only when that declines handles it inline. Every case must
     * consume the fields in exactly the order the host wrote them, because RxCommand reads
     * sequentially; reading one field too few or too many shifts every later value, including the
     * reply id.
     */
    public void processCommand(RxCommand cmnd) {
        int cmndId = cmnd.getCommandId();

        // Each command id is logged before dispatch, which gives a trace of arrival order.
        Log.print("Command handler, command id = ");
        Log.println(cmndId);

        // A malformed packet (RxCommandException) or a failed send (IOException) abandons the rest
        // of the current command only; both are logged and never propagate to the caller, so the
        // next command is still processed.
        try {
            // execute the command on the gui thread if necessary.
            if (!runCommandOnGuiThread(cmndId, cmnd)) {
                // Everything reaching this switch runs on the caller's thread, in the order
                // received. Ids without a case fall to the default branch and are ignored without
                // any reply.
                switch (cmndId) {
                case CommandId.SYSTEM_METRICS: {
                    // The metric index comes before the reply id. getSystemMetrics maps unknown
                    // indexes to 0, so the host always gets an answer.
                    int index = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, getSystemMetrics(index));
                break;
                }
                case CommandId.MESSAGE_BOX:
                    if (dialogHandler != null) {
                        String mesg = cmnd.getString();
                        String title = cmnd.getString();
                        int buttons = cmnd.getInt();
                        // A non-zero flag selects the "SM" reply, which carries the pressed
                        // button; otherwise "SC" tells the host only that the box closed.
                        boolean sockFunc = (cmnd.getInt() != 0);
                        int parentId = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // The dialog handler shows the box with the given button set and parent
                        // and returns a number for the button chosen, which is then forwarded
                        // below.
                        int button = dialogHandler.messageBox(mesg, title, buttons, parentId);
                        String replyCommand;
                        String param;
                        // Example: replyId 7 and button 2 give "SM" with "7:2" when sockFunc is
                        // set, and "SC" with "7" when it is not, in which case the button is
                        // dropped.
                        if (sockFunc) {
                            replyCommand = "SM";
                            param = "" + replyId + ':' + button;
                        }
                        else {
                            replyCommand = "SC";
                            param = String.valueOf(replyId);
                        }
                        clientConnection.sendCommand(replyCommand, param);
                    }
                break;
                case CommandId.SHOW:
                    if (frameHandler != null) {
                        int show = cmnd.getInt();
                        // The raw show code is passed unchanged; only the status bar command below
                        // turns its value into a boolean.
                        frameHandler.showSession(show);
                    }
                break;
                case CommandId.SHOW_STATUSBAR:
                    if (frameHandler != null) {
                        int show = cmnd.getInt();
                        // Any non-zero value shows the status bar and zero hides it.
                        frameHandler.showStatusBar(show != 0);
                    }
                break;
                case CommandId.STATUS_TEXT:
                    if (frameHandler != null) {
                        String statusText = cmnd.getString();
                        frameHandler.setStatusBarText(statusText);
                    }
                break;
                case CommandId.DBOX_SHOW:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int parentId = cmnd.getInt();
                        // Drains the Swing queue first, so that layout and property changes
                        // already queued by runCommandOnGuiThread for this dialog are applied
                        // before it becomes visible.
                        waitForGuiThread();
                        dialogHandler.show(dlgId, parentId);
                    }
                break;
                case CommandId.DBOX_WINDOW:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int parentId = cmnd.getInt();
                        // Same draining as for DBOX_SHOW, so queued changes land before the dialog
                        // window is shown.
                        waitForGuiThread();
                        dialogHandler.window(dlgId, parentId);
                    }
                break;
                case CommandId.DBOX_NEW:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int x = cmnd.getInt();
                        int y = cmnd.getInt();
                        int width = cmnd.getInt();
                        int height = cmnd.getInt();
                        // The image manager is passed along so the new dialog can reach image
                        // lists created by the IMAGELIST commands.
                        dialogHandler.newDialog(dlgId, x, y, width, height, imageManager);
                    }
                break;
                case CommandId.DBOX_CAPTION:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        String caption = cmnd.getString();
                        dialogHandler.setCaption(dlgId, caption);
                    }
                break;
                case CommandId.DBOX_STYLE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        // getDWORD returns an unsigned 32-bit value in a long; the cast keeps the
                        // low 32 bits, so a style with the top bit set becomes a negative int
                        // carrying the same bit pattern.
                        int style = (int) cmnd.getDWORD();
                        dialogHandler.setStyle(dlgId, style);
                    }
                break;
                case CommandId.DBOX_FONT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int pointSize = cmnd.getInt();
                        String fontName = cmnd.getString();
                        // The point size precedes the font name on the wire, while the handler
                        // takes the name first; the read order follows the wire.
                        dialogHandler.setFont(dlgId, fontName, pointSize);
                    }
                break;
                case CommandId.DBOX_ADD_CONTROL:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        // The ten control fields are read in wire order into one holder, so adding
                        // a field means inserting its read at the matching position.
                        DialogItemInfo itemInfo = new DialogItemInfo();
                        itemInfo.id = cmnd.getInt();
                        itemInfo.type = cmnd.getInt();
                        itemInfo.x = cmnd.getInt();
                        itemInfo.y = cmnd.getInt();
                        itemInfo.width = cmnd.getInt();
                        itemInfo.height = cmnd.getInt();
                        itemInfo.style = cmnd.getInt();
                        itemInfo.extStyle = cmnd.getInt();
                        itemInfo.className = cmnd.getString();
                        itemInfo.text = cmnd.getString();
                        dialogHandler.addControl(dlgId, itemInfo);
                    }
                break;
                case CommandId.DBOX_SUBCLASS_CTRL:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int subclassId = cmnd.getInt();
                        int extraData = cmnd.getInt();
                        // The subclass id and extra value are passed to the dialog handler without
                        // interpretation.
                        dialogHandler.subclassControl(dlgId, ctrlId, subclassId, extraData);
                    }
                break;
                case CommandId.DBOX_SET_EVENT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int eventId = cmnd.getInt();
                        int argCount = cmnd.getInt();
                        // Registers that the host wants the given event from a control, together
                        // with the number of arguments it expects with it.
                        dialogHandler.setEvent(dlgId, ctrlId, eventId, argCount);
                    }
                break;
                case CommandId.DBOX_GET_RECT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int option = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // The dialog handler sends its own reply using the reply id, so nothing is
                        // sent here.
                        dialogHandler.getRect(dlgId, ctrlId, option, replyId);
                    }
                break;
                case CommandId.DBOX_BASE_UNITS:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // As with DBOX_GET_RECT, the reply is the dialog handler's job.
                        dialogHandler.getBaseUnits(dlgId, replyId);
                    }
                break;
                case CommandId.DBOX_SET_FLAGS:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int flags = cmnd.getInt();
                        dialogHandler.setFlags(dlgId, flags);
                    }
                break;
                case CommandId.DBOX_END:
                    if (dialogHandler != null) {
                        int dialogId = cmnd.getInt();
                        int update = cmnd.getInt();
                        int result = cmnd.getInt();
                        // Passes the update and result codes through; their meaning is up to the
                        // dialog handler.
                        dialogHandler.endDialog(dialogId, update, result);
                    }
                break;
                case CommandId.DBOX_DELETE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        dialogHandler.deleteDialog(dlgId);
                    }
                break;
                case CommandId.EVENT_FINISHED:
                    if (dialogHandler != null) {
                        int replyId = cmnd.getInt();
                        int dialogId = cmnd.getInt();
                        int rc = cmnd.getInt();
                        // A dialog id of 0 means no dialog waits on the result; the reply handler
                        // is still looked up and run.
                        if (dialogId != 0) {
                            dialogHandler.setEventReply(dialogId, rc);
                        }
                        // Removing the handler makes each reply id single use: a second
                        // EVENT_FINISHED with the same id finds nothing and only logs. The handler
                        // receives the same command and reads any fields after the three already
                        // consumed.
                        ReplyHandler handler = clientConnection.removeReplyHandler(replyId);
                        if (handler == null) {
                            Log.println("No handler for Event finished reply");
                        }
                        else {
                            handler.OnReply(cmnd);
                        }
                    }
                break;
                case CommandId.DDE_CREATE: {
                    // The two strings are read only to reach the reply id; the host always
                    // receives the fixed answer "0:1".
                    cmnd.getString();
                    cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, "0:1");
                break;
                }
                case CommandId.DISPATCH_CREATE_PROGID: {
                    // The creation requests in this group read and discard their arguments and
                    // reply 1 without creating anything; DISPATCH_GET replies 0.
                    cmnd.getInt();
                    cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 1);
                break;
                }
                case CommandId.DISPATCH_CREATE_DISPATCH: {
                    cmnd.getInt();
                    cmnd.getInt();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 1);
                break;
                }
                case CommandId.DISPATCH_CREATE_FILE: {
                    cmnd.getInt();
                    cmnd.getString();
                    cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 1);
                break;
                }
                case CommandId.DISPATCH_CREATE_ACTIVE: {
                    cmnd.getInt();
                    cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 1);
                break;
                }
                case CommandId.DISPATCH_GET: {
                    cmnd.getInt();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 0);
                break;
                }
                case CommandId.DISPLAY_SET_EFFECT:
                    // Tells the display that the look of one effect slot changed; the refresh flag
                    // decides whether it repaints at once.
                    if (screenDisplay != null) {
                        int offset = cmnd.getInt();
                        int foreColour = cmnd.getInt();
                        int backColour = cmnd.getInt();
                        int style = cmnd.getInt();
                        int combine = cmnd.getInt();
                        boolean refresh = cmnd.getBool();
                        screenDisplay.effectChanged(offset, foreColour, backColour, style, combine, refresh);
                    }
                break;
                case CommandId.DISPLAY_USE_STYLE:
                    if (screenDisplay != null) {
                        screenDisplay.setUseStyle(cmnd.getBool());
                    }
                break;
                case CommandId.DISPLAY_CARET_POS:
                    if (screenDisplay != null) {
                        int cursorX = cmnd.getInt();
                        int cursorY = cmnd.getInt();
                        // The caret position is in the host's coordinates and is passed unchanged.
                        screenDisplay.moveCaret(cursorX, cursorY);
                    }
                break;
                case CommandId.DISPLAY_MOUSE_INFO: {
                    // The reply id is read first, so the answer is sent even without a display,
                    // using the defaults below.
                    int replyId = cmnd.getInt();
                    Point mousePos;
                    Point topLeft;
                    Point bottomRight;
                    if (screenDisplay != null) {
                        mousePos = screenDisplay.getMousePosition();
                        if (mousePos == null) {
                            // pointer is not over the display
                            mousePos = new Point(0, 0);
                        }
                        // Turns the component-relative pointer position into screen coordinates.
                        // When the pointer is outside the display, (0,0) becomes the screen
                        // position of the display's own top-left corner.
                        SwingUtilities.convertPointToScreen(mousePos, screenDisplay);
                        Rectangle bounds = screenDisplay.getBounds();
                        // Replaces bounds with the area inside the display's border insets, in the
                        // display's own coordinates, so the reported rectangle excludes the
                        // border.
                        SwingUtilities.calculateInnerArea(screenDisplay, bounds);
                        topLeft = new Point(bounds.x, bounds.y);
                        // The bottom-right corner is exclusive. Example: display at screen
                        // (100,50), 804x244 with 2-pixel insets, gives an inner area
                        // (2,2,800,240), which converts to top-left (102,52) and bottom-right
                        // (902,292).
                        bottomRight = new Point(bounds.x + bounds.width, bounds.y + bounds.height);
                        SwingUtilities.convertPointToScreen(topLeft, screenDisplay);
                        SwingUtilities.convertPointToScreen(bottomRight, screenDisplay);
                    }
                    else {
                        // Default
                        mousePos = new Point(0, 0);
                        topLeft = new Point(0, 0);
                        // Without a display the host is told of an 800 by 240 area at the screen
                        // origin.
                        bottomRight = new Point(800,240);
                     }

                    StringBuffer info = new StringBuffer(40);
                    info.append(topLeft.x);
                    info.append(':');
                    info.append(topLeft.y);
                    info.append(':');
                    info.append(bottomRight.x);
                    info.append(':');
                    info.append(bottomRight.y);
                    info.append(':');
                    // The message reads "left:top:right:bottom" followed by four constant fields,
                    // which do not follow the actual size of the screen memory.
                    info.append("0:0:80:24");
                    // Send Display details
                    clientConnection.sendCommand("DS", info.toString());
                    // The display details go first as an unsolicited "DS", and the "BM" reply
                    // follows with "replyId:x:y"; reversing the order would let the host see the
                    // reply before the details.
                    clientConnection.sendCommand("BM", "" + replyId + ":" + mousePos.x + ":" + mousePos.y);
                    break;
                }
                case CommandId.DISPLAY_SCREEN_RESIZE:
                    if (screenMemory != null) {
                        int width = cmnd.getInt();
                        int depth = cmnd.getInt();
                        int pages = cmnd.getInt();
                        // Width, depth and page count are read in that order and passed as sent.
                        screenMemory.resize(width, depth, pages);
                    }
                break;
                case CommandId.MENU_NEW:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        menuHandler.newMenu(menuId);
                    }
                break;
                case CommandId.MENU_DELETE:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        menuHandler.deleteMenu(menuId);
                    }
                break;
                case CommandId.SCREEN_LINE_CHANGE:
                    if (screenMemory != null) {
                        int offset = cmnd.getInt();
                        int count = cmnd.getInt();
                        byte[] data = cmnd.getData();
                        // Offset and count locate the changed run within screen memory; the data
                        // bytes follow as one block.
                        screenMemory.lineChanged(offset, count, data);
                    }
                break;
                case CommandId.SCREEN_BLOCK_CHANGE:
                    if (screenMemory != null) {
                        int offset = cmnd.getInt();
                        int count = cmnd.getInt();
                        int width = cmnd.getInt();
                        byte[] data = cmnd.getData();
                        // Like a line change, with an extra width so the screen memory can lay the
                        // bytes out as a rectangle.
                        screenMemory.blockChanged(offset, count, width, data);
                    }
                break;
                case CommandId.SCREEN_VSCROLL:
                    if (screenMemory != null) {
                        int by = cmnd.getInt();
                        // The scroll amount is signed and passed unchanged.
                        screenMemory.vScroll(by);
                    }
                break;
                case CommandId.SCREEN_FORM_FEED:
                    if (screenMemory != null) {
                        screenMemory.formFeed();
                    }
                break;
                case CommandId.FILE_BROWSE:
                    if (dialogHandler != null) {
                        String title = cmnd.getString();
                        String fileName = cmnd.getString();
                        int flags = cmnd.getInt();
                        String filter = cmnd.getString();
                        String defaultExt = cmnd.getString();
                        int replyId = cmnd.getInt();
                        // The result of the file dialog goes back as "SR" with "replyId:" plus
                        // whatever LocalFileManager.fileBrowse returns, not through sendReply.
                        clientConnection.sendCommand("SR", "" + replyId + ':' + LocalFileManager.fileBrowse(dialogHandler.getDialogParent(), title, fileName, flags, filter, defaultExt));
                    }
                break;
                case CommandId.FONT_SIZES: {
                    // The font name is ignored, so every font reports the same list of sizes.
                    cmnd.getString();
                    int replyId = cmnd.getInt();
                    StringBuffer sizes = new StringBuffer(80);
                    // Builds twelve entries, 8 through 19, each as "NxN" and separated by carriage
                    // returns: "8x8\r9x9\r...\r19x19". The separator is written before every entry
                    // but the first.
                    for (int i = 8; i < 20; i++) {
                        if (i > 8) {
                            sizes.append('\r');
                        }
                        sizes.append(i);
                        sizes.append('x');
                        sizes.append(i);
                    }
                    sendReply(replyId, sizes.toString());
                break;
                }
                case CommandId.SYSTEM_COLOUR: {
                    cmnd.getInt();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 0);
                break;
                }
                case CommandId.SYSTEM_FONT: {
                    int option = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    String fontName;
                    // Maps the host's option to a Java logical font name: 1 and 4 give SansSerif,
                    // 2 and 3 Monospaced, and any other value Dialog.
                    switch (option) {
                    case 1:
                        fontName = "SansSerif";
                        break;
                    case 2:
                    case 3:
                        fontName = "Monospaced";
                        break;
                    case 4:
                        fontName = "SansSerif";
                        break;
                    default:
                        fontName = "Dialog";
                        break;
                    }
                    sendReply(replyId, fontName);
                break;
                }
                case CommandId.RUN_AND_WAIT: {
                    // The four strings and one int are consumed only to reach the reply id; the
                    // answer is always 5 and nothing is run.
                    cmnd.getString();
                    cmnd.getString();
                    cmnd.getString();
                    cmnd.getString();
                    cmnd.getInt();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 5);
                break;
                }
                case CommandId.SEND_KEYS: {
                    // Nothing is sent to the keyboard; the fixed code is the only answer.
                    cmnd.getString();
                    cmnd.getInt();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 6146);
                break;
                }
                case CommandId.IS_TASK: {
                    // IS_TASK and IS_APP both answer 0 to every name.
                    cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 0);
                break;
                }
                case CommandId.IS_APP: {
                    cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 0);
                break;
                }
                case CommandId.FRAME_MESSAGE_BOX:
                    if (dialogHandler != null) {
                        String mesg = cmnd.getString();
                        String title = cmnd.getString();
                        int buttons = cmnd.getInt();
                        int rpId = cmnd.getInt();
                        // Parent 0 is passed instead of a dialog id, and the pressed button comes
                        // back as "RP" with "rpId:button".
                        int button = dialogHandler.messageBox(mesg, title, buttons, 0);
                        clientConnection.sendCommand("RP", String.valueOf(rpId) + ':' + button);
                    }
                break;
                case CommandId.RUN_PROGRAM: {
                    cmnd.getString();
                    cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 31);
                break;
                }
                case CommandId.CLIPBOARD_READ: {
                    // Clipboard reads are answered with "1:" and empty text, whatever was asked.
                    cmnd.getBool();
                    int rpId = cmnd.getInt();
                    sendReply(rpId, "1:");
                break;
                }
                case CommandId.COPY_SPECIAL: {
                    // The layout after these two ints varies: format 2 adds two booleans;
                    // destination 1 adds three strings; destinations 2 and 3 add a string and a
                    // boolean, and 3 one more string. Only then comes the reply id. Example:
                    // format 2 with destination 3 is int, int, bool, bool, string, bool, string,
                    // int.
                    int format = cmnd.getInt();
                    int to = cmnd.getInt();
                    if (format == 2) {
                        cmnd.getBool();
                        cmnd.getBool();
                    }
                    if (to == 1) {
                        cmnd.getString();
                        cmnd.getString();
                        cmnd.getString();
                    }
                    if (to == 2 || to == 3) {
                        cmnd.getString();
                        cmnd.getBool();
                        if (to == 3) {
                            cmnd.getString();
                        }
                    }
                    int replyId = cmnd.getInt();
                    // Whatever the format or destination, the reply is the same fixed code and
                    // nothing is copied.
                    sendReply(replyId, 3330);
                break;
                }
                case CommandId.EXIT:
                    // release the system resources
                    if (frameHandler != null)
                        frameHandler.exit();
                break;
                case CommandId.FILE_SEEK: {
                    int fd = cmnd.getInt();
                    int move = cmnd.getInt();
                    int mode = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    int pos;
                    try {
                        // Mode 0 seeks from the start, 1 from the current pointer and 2 from the
                        // end; other modes leave the pointer unchanged. Example: a 1000-byte file
                        // with mode 2 and move -10 ends at 990, which is sent back. An unknown
                        // file id or a seek before the start throws and gives -1.
                        RandomAccessFile f = LocalFileManager.getFile(fd);
                        switch (mode) {
                        case 0: f.seek(move); break;
                        case 1: f.seek(move+f.getFilePointer()); break;
                        case 2: f.seek(move+f.length()); break;
                        default: break;
                        }
                        // The reply is the pointer after the seek, not the requested offset, so
                        // the host sees where the file actually is.
                        pos = (int)f.getFilePointer();
                    }
                    catch (Exception e) {
                        pos = -1;
                    }
                    sendReply(replyId, pos);
                break;
                }
                case CommandId.FILE_READ: {
                    // A request larger than what remains is first cut to the bytes left from the
                    // current pointer.
                    int fileId = cmnd.getInt();
                    int noBytes = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    String replyIdStr = String.valueOf(replyId);
                    try {
                        RandomAccessFile f = LocalFileManager.getFile(fileId);
                        byte [] data = new byte [512];
                        int bytesLeft = (int)f.length() - (int)f.getFilePointer();
                        // Example: 1300 requested with 1200 left becomes 1200, sent as two
                        // 512-byte "RD" blocks and a final 176-byte "RE".
                        if (noBytes > bytesLeft)
                            noBytes = bytesLeft;
                        // send full blocks as RD, the remainder as RE
                        while(noBytes > 512) {
                            f.readFully(data);
                            clientConnection.sendCommand("RD", replyIdStr, data, null);
                            noBytes -= 512;
                        }
                        if(noBytes > 0) {
                            data = new byte [noBytes];
                            f.readFully(data);
                            clientConnection.sendCommand("RE", replyIdStr, data, null);
                        }
                        else {
                            // Nothing left to read, including a request of 0 bytes, still ends the
                            // transfer with an empty "RE".
                            clientConnection.sendCommand("RE", replyIdStr, null, null);
                        }
                    }
                    catch(IOException e) {
                        // An I/O failure answers "RF" with code 10; any other failure, such as an
                        // unknown file id, answers code 1.
                        clientConnection.sendCommand("RF", "" + replyIdStr + ":10");
                    }
                    catch (Exception e) {
                        clientConnection.sendCommand("RF", "" + replyIdStr + ":1");
                    }
                break;
                }
                case CommandId.FILE_WRITE: {
                    int fid = cmnd.getInt();
                    // Writes at the file's current pointer. There is no reply, and any failure is
                    // swallowed, so the host learns nothing of a failed write.
                    byte [] data = cmnd.getData();
                    try {
                        RandomAccessFile f = LocalFileManager.getFile(fid);
                        f.write(data);
                    }
                    catch (Exception e) {}
                break;
                }
                case CommandId.FILE_CLOSE: {
                    // free up the file and its resources
                    int id = cmnd.getInt();
                    // Closing goes through LocalFileManager, which owns the open files by id.
                    LocalFileManager.closeFile(id);
                break;
                }
                case CommandId.FILE_POSITION: {
                    int fd = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    int pos;
                    try {
                        RandomAccessFile f = LocalFileManager.getFile(fd);
                        // Reports the current pointer, or -1 when the id does not resolve or the
                        // pointer cannot be read.
                        pos = (int)f.getFilePointer();
                    }
                    catch (Exception e) {
                        pos = -1;
                    }
                    sendReply(replyId, pos);
                break;
                }
                case CommandId.FILE_LENGTH: {
                    int fd = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    int size;
                    try {
                        RandomAccessFile f = LocalFileManager.getFile(fd);
                        // Length in bytes, or -1 on any failure, the same convention as
                        // FILE_POSITION.
                        size = (int)f.length();
                    }
                    catch (Exception e) {
                        size = -1;
                    }
                    sendReply(replyId, size);
                break;
                }
                case CommandId.FM_OPEN_FILE: {
                    String fileName = cmnd.getString();
                    long openMode = cmnd.getDWORD();
                    int replyId = cmnd.getInt();
                    // LocalFileManager builds the whole reply text, which is sent after
                    // "replyId:".
                    String reply = LocalFileManager.openFile(fileName, openMode);
                    sendReply(replyId, reply);
                break;
                }
                case CommandId.FM_TEMP_FILE_NAME: {
                    String prefix = cmnd.getString();
                    int replyId = cmnd.getInt();
                    // The temporary file's path is passed through StringEncoder before it is sent.
                    sendReply(replyId, StringEncoder.encode(LocalFileManager.getTempFile(prefix)));
                break;
                }
                case CommandId.FM_TEMP_FILE_IN_FOLDER: {
                    String prefix = cmnd.getString();
                    String folder = cmnd.getString();
                    int replyId = cmnd.getInt();
                    // On the wire the prefix comes before the folder, while getTempFile takes the
                    // folder first.
                    sendReply(replyId, StringEncoder.encode(LocalFileManager.getTempFile(folder, prefix)));
                break;
                }
                case CommandId.FM_DELETE_FILE: {
                    String fileName = cmnd.getString();
                    int rpId = cmnd.getInt();
                    // Deletion, directory creation and directory removal each send
                    // LocalFileManager's result directly as the reply value.
                    sendReply(rpId, LocalFileManager.deleteFile(fileName));
                break;
                }
                case CommandId.FM_CREATE_DIR: {
                    String name = cmnd.getString();
                    int rpId = cmnd.getInt();
                    sendReply(rpId, LocalFileManager.createDir(name));
                break;
                }
                case CommandId.FM_CREATE_FOLDER: {
                    String name = cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, LocalFileManager.createFolder(name));
                break;
                }
                case CommandId.FM_DELETE_DIR: {
                    String pathName = cmnd.getString();
                    int rpId = cmnd.getInt();
                    sendReply(rpId, LocalFileManager.deleteDir(pathName));
                break;
                }
                case CommandId.FM_FILE_MOVE: {
                    String oldFile = cmnd.getString();
                    String newFile = cmnd.getString();
                    boolean overwrite = cmnd.getBool();
                    int rpId = cmnd.getInt();
                    // Move, copy and the two existence checks answer 1 for true and 0 for false.
                    if (LocalFileManager.moveFile(oldFile, newFile, overwrite))
                        sendReply(rpId, 1);
                    else
                        sendReply(rpId, 0);
                break;
                }
                case CommandId.FM_FILE_COPY: {
                    String sourceString = cmnd.getString();
                    String destString = cmnd.getString();
                    boolean overwrite = cmnd.getBool();
                    int rpId = cmnd.getInt();
                    if (LocalFileManager.copyFile(sourceString, destString, overwrite))
                        sendReply(rpId, 1);
                    else
                        sendReply(rpId, 0);
                break;
                }
                case CommandId.FM_FILE_EXIST: {
                    String fileName = cmnd.getString();
                    int rpId = cmnd.getInt();
                    if (LocalFileManager.fileExist(fileName))
                        sendReply(rpId, 1);
                    else
                        sendReply(rpId, 0);
                break;
                }
                case CommandId.FM_DIR_EXIST: {
                    String dirName = cmnd.getString();
                    int rpId = cmnd.getInt();
                    if (LocalFileManager.dirExist(dirName))
                        sendReply(rpId, 1);
                    else
                        sendReply(rpId, 0);
                break;
                }
                case CommandId.FM_FILE_INFO: {
                    String serverFile = cmnd.getString();
                    int flags = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    // LocalFileManager formats the file information according to the flags and the
                    // reply carries its text.
                    sendReply(replyId, LocalFileManager.getFileInfo(serverFile, flags));
                break;
                }
                case CommandId.FM_FILE_LIST: {
                    String serverSpec = cmnd.getString();
                    int flags = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, LocalFileManager.getFileList(serverSpec, flags));
                break;
                }
                case CommandId.CF_GET_STRING: {
                    String section = cmnd.getString();
                    String entry = cmnd.getString();
                    String defText = cmnd.getString();
                    int length = cmnd.getInt();
                    String iniFile = cmnd.getString();
                    int replyId = cmnd.getInt();
                    // Config-file reads and writes go to LocalFileManager; the length limits the
                    // returned text as LocalFileManager sees fit.
                    sendReply(replyId, LocalFileManager.configFileGetString(section, entry, defText, length, iniFile));
                break;
                }
                case CommandId.CF_WRITE_STRING: {
                    String section = cmnd.getString();
                    String entry = cmnd.getString();
                    String text = cmnd.getString();
                    String iniFile = cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, LocalFileManager.configFileWriteString(section, entry, text, iniFile));
                break;
                }
                case CommandId.CF_GET_INTEGER: {
                    String section = cmnd.getString();
                    String entry = cmnd.getString();
                    int defVal = cmnd.getInt();
                    String iniFile = cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, LocalFileManager.configFileGetInteger(section, entry, defVal, iniFile));
                break;
                }
                case CommandId.CF_GET_SECTION: {
                    String section = cmnd.getString();
                    int length = cmnd.getInt();
                    String iniFile = cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, LocalFileManager.configFileGetSection(section, length, iniFile));
                break;
                }
                case CommandId.CF_REMOVE: {
                    // On the wire the entry comes before the section, while configFileRemove takes
                    // the section first.
                    String entry = cmnd.getString();
                    String section = cmnd.getString();
                    String iniFile = cmnd.getString();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, LocalFileManager.configFileRemove(section, entry, iniFile));
                break;
                }
                case CommandId.FM_READ_WIC: {
                    String fileName = cmnd.getString();
                    int rpId = cmnd.getInt();
                    try {
                        // The whole file is read into one array sized from its length and sent as
                        // the data part of "RP", with "!" after the reply id marking a data reply.
                        // Any failure answers "RF" with code 1.
                        RandomAccessFile f = new RandomAccessFile(fileName, "r");
                        byte [] data = new byte [(int)f.length()];
                        f.read(data);
                        f.close();
                        clientConnection.sendCommand("RP", "" + rpId + ":!", data, null);
                    }
                    catch (Exception e) {
                        clientConnection.sendCommand("RF", "" + rpId + ":1");
                    }
                break;
                }
                case CommandId.FM_WRITE_WIC: {
                    String fileName = cmnd.getString();
                    int err = 0;
                    int rpId;
                    // A first string of "/" selects the write path: the second string is then the
                    // target path, followed by the bytes and the reply id. Any other first string
                    // skips one string and answers code 3 without writing.
                    if (fileName.equals("/")) {
                        fileName = cmnd.getString();
                        byte [] data = cmnd.getData();
                        rpId = cmnd.getInt();
                        try {
                            RandomAccessFile f = new RandomAccessFile(fileName, "rw");
                            f.write(data);
                            // Mode "rw" keeps existing content, so setting the length cuts off any
                            // old bytes beyond the new data; without it a shorter write would
                            // leave the old tail in place.
                            f.setLength(data.length);
                            f.close();
                        }
                        catch (Exception e) {
                            err = 1;
                        }
                    }
                    else {
                        cmnd.getString();
                        rpId = cmnd.getInt();
                        err = 3;
                    }
                    // The reply is 0 after a successful write, 1 when the write failed and 3 for
                    // the unhandled form.
                    sendReply(rpId, err);
                break;
                }
                case CommandId.IMAGE_LOAD_START:
                    if (imageLoadTable != null) {
                        // The first field is the hash key sent in the "GI" request. A size of 0 or
                        // less means the host could not supply the image: the source is told and
                        // its entry dropped. Otherwise the size lets the source prepare for the
                        // blocks that follow.
                        ServerImageSource source = (ServerImageSource) imageLoadTable.get(new Integer(cmnd.getInt()));
                        int size = cmnd.getInt();
                        if (source != null) {
                            if (size <= 0) {
                                source.imageLoadFailed();
                                imageLoadTable.remove(new Integer(source.hashCode()));
                            }
                            else {
                                source.imageSizeIs(size);
                            }
                        }
                    }
                break;
                case CommandId.IMAGE_LOAD_BLOCK:
                    if (imageLoadTable != null) {
                        // An unknown key leaves the block unread and does nothing further.
                        ServerImageSource source = (ServerImageSource) imageLoadTable.get(new Integer(cmnd.getInt()));
                        if (source != null) {
                            byte[] data = cmnd.getData();
                            source.imageBytes(data);
                        }
                    }
                break;
                // The last chunk arrives with the end marker: its bytes are added before the
                // source is told the image is complete, and the entry is then dropped so the key
                // can be used again.
                case CommandId.IMAGE_LOAD_END:
                    if (imageLoadTable != null) {
                        ServerImageSource source = (ServerImageSource) imageLoadTable.get(new Integer(cmnd.getInt()));
                        if (source != null) {
                            byte[] data = cmnd.getData();
                            source.imageBytes(data);
                            source.imageLoaded();
                            imageLoadTable.remove(new Integer(source.hashCode()));
                        }
                    }
                break;
                case CommandId.GET_FOCUS_HWND: {
                    int replyId = cmnd.getInt();
                    // Window-handle queries such as this one, FRAME_HWND and GET_FOCUS_DIALOG are
                    // answered with 0.
                    sendReply(replyId, 0);
                break;
                }
                case CommandId.CARET_LINE:
                    if (screenDisplay != null) {
                        // The caret shape, blink and visibility commands each carry one boolean
                        // passed straight to the display.
                        screenDisplay.setCaretLine(cmnd.getBool());
                    }
                break;
                case CommandId.CARET_BLINK:
                    if (screenDisplay != null) {
                        screenDisplay.setCaretBlink(cmnd.getBool());
                    }
                break;
                case CommandId.CARET_VISIBLE:
                    if (screenDisplay != null) {
                        screenDisplay.setCaretVisible(cmnd.getBool());
                    }
                break;
                case CommandId.PRINT_FILE: {
                    String printer = cmnd.getString();
                    String fontInfo = cmnd.getString();
                    int orientation = cmnd.getInt();
                    String fileName = cmnd.getString();
                    // The trailing true is passed to PrintHandler unchanged; no reply is sent for
                    // either print command.
                    PrintHandler.printFile(printer, fontInfo, orientation, fileName, true);
                break;
                }
                case CommandId.PRINT_FILE_DIRECT: {
                    String printer = cmnd.getString();
                    String prefix = cmnd.getString();
                    String fileName = cmnd.getString();
                    PrintHandler.printFileDirect(printer, prefix, fileName, true);
                break;
                }
                case CommandId.GET_DEFAULT_PRINTER: {
                    int replyId = cmnd.getInt();
                    // Default printer and printer list come from PrintHandler as text and are sent
                    // as they are.
                    sendReply(replyId, PrintHandler.getDefaultPrinter());
                break;
                }
                case CommandId.GET_PRINTER_LIST: {
                    int replyId = cmnd.getInt();
                    sendReply(replyId, PrintHandler.getPrinterList());
                break;
                }
                case CommandId.GET_OS_INFO: {
                    int option = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    String reply;
                    try {
                        // Option 1 gives the Java version, option 2 the user name, and 0 or any
                        // other value an empty string. A failing property lookup answers
                        // "unknown".
                        switch (option) {
                        case 0:
                            reply = "";
                            break;
                        case 1:
                            reply = System.getProperty("java.version");
                            break;
                        case 2:
                            reply = System.getProperty("user.name");
                            break;
                        default:
                            reply = "";
                            break;
                        }
                    }
                    catch (Exception e) {
                        reply = "unknown";
                    }
                    sendReply(replyId, reply);
                break;
                }
                case CommandId.FM_SET_MODIFIED_TIME: {
                    String fileName = cmnd.getString();
                    int time = cmnd.getInt();
                    // The time is passed to LocalFileManager as received; no reply is sent.
                    LocalFileManager.setModifiedTime(fileName, time);
                break;
                }
                case CommandId.FILE_STATUS: {
                    int fileId = cmnd.getInt();
                    int rpId = cmnd.getInt();
                    String result;
                    try {
                        RandomAccessFile f = LocalFileManager.getFile(fileId);
                        // An open file answers "1:0:length:0"; an unknown id or any failure gives
                        // "0:0:0:0". Example: a 2048-byte file gives "1:0:2048:0".
                        result = "1:0:" + String.valueOf(f.length()) + ":0";
                    }
                    catch (Exception e) {
                        result = "0:0:0:0";
                    }
                    sendReply(rpId, result);
                break;
                }
                case CommandId.FTP_START: {
                    int rpId = cmnd.getInt();
                    // FTP start always answers "0", and mail logon discards its arguments and
                    // answers a fixed code.
                    sendReply(rpId, "0");
                break;
                }
                case CommandId.MAIL_LOGON: {
                    cmnd.getString();
                    cmnd.getString();
                    cmnd.getInt();
                    int rpId = cmnd.getInt();
                    sendReply(rpId, "6217");
                break;
                }
                case CommandId.DBOX_SET_KEY:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int key = cmnd.getInt();
                        boolean set = cmnd.getBool();
                        // The boolean sets or clears the given key's handling for that dialog.
                        dialogHandler.setKey(dlgId, key, set);
                    }
                break;
                case CommandId.IMAGELIST_LOAD:
                    if (imageManager != null) {
                        int width = cmnd.getInt();
                        int grow = cmnd.getInt();
                        int maskColor = (int) cmnd.getDWORD();
                        int type = cmnd.getInt();
                        int flags = cmnd.getInt();
                        byte[] data = cmnd.getData();
                        int replyId = cmnd.getInt();
                        // The list is created first to obtain a handle. The handle is the reply on
                        // success; on failure the reply is 0 and the empty list is deleted, so no
                        // unused list stays registered.
                        int handle = imageManager.createImageList();
                        ImageList il = imageManager.getImageList(handle);
                        if (il.load(width, grow, maskColor, type, flags, data))
                            sendReply(replyId, handle);
                        else {
                            sendReply(replyId, 0);
                            imageManager.deleteImageList(handle);
                        }
                    }
                break;
                case CommandId.IMAGELIST_CREATE:
                    if (imageManager != null) {
                        // Here the list is created before its arguments are read; failure again
                        // replies 0 and deletes the list.
                        int handle = imageManager.createImageList();
                        ImageList il = imageManager.getImageList(handle);
                        int width = cmnd.getInt();
                        int height = cmnd.getInt();
                        int color = (int) cmnd.getDWORD();
                        int initial = cmnd.getInt();
                        int grow = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        if (il.create(width, height, color, initial, grow))
                            sendReply(replyId, handle);
                        else {
                            sendReply(replyId, 0);
                            imageManager.deleteImageList(handle);
                        }
                    }
                break;
                case CommandId.IMAGELIST_ADD_BITMAP:
                    if (imageManager != null) {
                        int handle = cmnd.getInt();
                        ImageList il = imageManager.getImageList(handle);
                        // The colour mask precedes one int that is read and ignored; the reply is
                        // whatever addBitmap returns.
                        int colorMask = (int) cmnd.getDWORD();
                        cmnd.getInt();
                        byte[] data = cmnd.getData();
                        int replyId = cmnd.getInt();
                        sendReply(replyId, il.addBitmap(colorMask, data));
                    }
                break;
                case CommandId.IMAGELIST_ADD_ICON:
                    if (imageManager != null) {
                        int handle = cmnd.getInt();
                        ImageList il = imageManager.getImageList(handle);
                        byte[] data = cmnd.getData();
                        int replyId = cmnd.getInt();
                        // The reply is addIcon's return value.
                        sendReply(replyId, il.addIcon(data));
                    }
                break;
                case CommandId.IMAGELIST_REMOVE:
                    if (imageManager != null) {
                        int handle = cmnd.getInt();
                        ImageList il = imageManager.getImageList(handle);
                        int index = cmnd.getInt();
                        // Removal sends no reply.
                        il.removeImage(index);
                    }
                break;
                case CommandId.IMAGELIST_COUNT:
                    if (imageManager != null) {
                        int handle = cmnd.getInt();
                        ImageList il = imageManager.getImageList(handle);
                        int replyId = cmnd.getInt();
                        sendReply(replyId, il.getImageCount());
                    }
                break;
                case CommandId.IMAGELIST_ICON_SIZE:
                    if (imageManager != null) {
                        int handle = cmnd.getInt();
                        ImageList il = imageManager.getImageList(handle);
                        int replyId = cmnd.getInt();
                        // The size is answered as "width:height".
                        Dimension dim = il.getImageSize();
                        sendReply(replyId,  "" + dim.width + ':' + dim.height);
                    }
                break;
                case CommandId.IMAGELIST_INFO:
                    if (imageManager != null) {
                        int handle = cmnd.getInt();
                        int index = cmnd.getInt();
                        ImageList il = imageManager.getImageList(handle);
                        int replyId = cmnd.getInt();
                        int result = il.getBitsPerPixel(index);
                        // The reply is "1:" followed by the bits per pixel of the given image.
                        sendReply(replyId, "1:" + result);
                    }
                break;
                case CommandId.IMAGELIST_DELETE:
                    if (imageManager != null) {
                        int handle = cmnd.getInt();
                        // No reply is sent; deleting through the manager also makes the handle
                        // invalid for later commands.
                        imageManager.deleteImageList(handle);
                    }
                break;
                case CommandId.SCREEN_ATTRIBUTES:
                    if (screenMemory != null) {
                        // The flags word says which values follow. For bits 0x01 to 0x100, each
                        // set bit is followed by one value, read in ascending bit order; 0x200
                        // carries no value and resets the colours. Example: flags 0x05 means two
                        // ints, the first the default attribute and the second the tagged
                        // attribute.
                        int flags = cmnd.getInt();
                        if ((flags & 0x01) != 0) {
                            int attr = cmnd.getInt();
                            screenMemory.setDefaultAttr(attr);
                        }
                        if ((flags & 0x02) != 0) {
                            int attr = cmnd.getInt();
                            screenMemory.setEraseAttr(attr);
                        }
                        if ((flags & 0x04) != 0) {
                            int attr = cmnd.getInt();
                            screenMemory.setTaggedAttr(attr);
                        }
                        if ((flags & 0x08) != 0) {
                            int attr = cmnd.getInt();
                            screenMemory.setCharAttrBits(attr);
                        }
                        if ((flags & 0x10) != 0) {
                            int attr = cmnd.getInt();
                            screenMemory.setFieldAttrBits(attr);
                        }
                        if ((flags & 0x20) != 0) {
                            int attr = cmnd.getInt();
                            screenMemory.setRowAttrBits(attr);
                        }
                        if ((flags & 0x40) != 0) {
                            int mode = cmnd.getInt();
                            screenMemory.setAttributeMode(mode);
                        }
                        if ((flags & 0x80) != 0) {
                            int display = cmnd.getInt();
                            screenMemory.setDisplayStartField(display);
                        }
                        if ((flags & 0x100) != 0) {
                            boolean combine = cmnd.getBool();
                            screenMemory.setCombineTaggedAttr(combine);
                        }
                        if ((flags & 0x200) != 0) {
                            screenMemory.resetColoursToDefault();
                        }
                        if (screenDisplay != null) {
                            // One repaint after all the chosen attributes are applied, rather than
                            // one per setting.
                            screenDisplay.repaint();
                        }
                    }
                break;
                case CommandId.DISPLAY_IGNORE_BOLD:
                    if (screenDisplay != null) {
                        // The effect table is changed directly and the display repainted, so the
                        // new bold and reverse handling shows at once.
                        screenDisplay.getEffectTable().setEffectIgnoreBold(cmnd.getBool());
                        screenDisplay.repaint();
                    }
                break;
                case CommandId.DISPLAY_IGNORE_REVERSE:
                    if (screenDisplay != null) {
                        screenDisplay.getEffectTable().setEffectIgnoreReverse(cmnd.getBool());
                        screenDisplay.repaint();
                    }
                break;
                case CommandId.DISPLAY_DEFAULT_FORE_INDEX:
                    if (screenDisplay != null) {
                        int colour = cmnd.getInt();
                        // The colour index is cut to its low 8 bits, which is what the effect
                        // table stores.
                        screenDisplay.getEffectTable().setDefaultFgdColour((byte)colour);
                        screenDisplay.repaint();
                    }
                break;
                case CommandId.DISPLAY_DEFAULT_BACK_INDEX:
                    if (screenDisplay != null) {
                        int colour = cmnd.getInt();
                        screenDisplay.getEffectTable().setDefaultBgdColour((byte)colour);
                        screenDisplay.repaint();
                    }
                break;
                case CommandId.DBOX_GET_NEXT_EVENT:
                    if (dialogHandler != null) {
                        cmnd.getInt();
                        int rpId = cmnd.getInt();
                        // The dialog id is ignored and the next event is always answered with
                        // empty text.
                        sendReply(rpId, "");
                    }
                break;
                case CommandId.DBOX_FIND_FOCUS_CTRL: {
                    cmnd.getInt();
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 0);
                break;
                }
                case CommandId.DBOX_HWND: {
                    cmnd.getInt();
                    cmnd.getInt();
                    int rpId = cmnd.getInt();
                    sendReply(rpId, 0);
                break;
                }
                case CommandId.DBOX_SET_TOOLTIP:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrl = cmnd.getInt();
                        String text = cmnd.getString();
                        dialogHandler.setTooltip(dlgId, ctrl, text);
                    }
                break;
                case CommandId.FRAME_HWND: {
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 0);
                break;
                }
                case CommandId.MENU_OPEN_COMMAND:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        boolean hasOpenCommand = cmnd.getBool();
                        menuHandler.setHasOpenCommand(menuId, hasOpenCommand);
                    }
                break;
                case CommandId.MENU_CLOSE_COMMAND:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        boolean hasCloseCommand = cmnd.getBool();
                        menuHandler.setHasCloseCommand(menuId, hasCloseCommand);
                    }
                break;
                case CommandId.KEYBOARD_LOCK:
                    if (keySender != null) {
                        boolean lock = cmnd.getBool();
                        keySender.setKeyboardLock(lock);
                    }
                break;
                case CommandId.CLIPBOARD_WRITE: {
                    cmnd.getString();
                    int rpId = cmnd.getInt();
                    sendReply(rpId, "1:");
                break;
                }
                case CommandId.FOLDER_BROWSE:
                    if (dialogHandler != null) {
                        int dboxId = cmnd.getInt();
                        String prompt = cmnd.getString();
                        int flags = cmnd.getInt();
                        String startFolder = cmnd.getString();
                        int replyId = cmnd.getInt();
                        // Unlike FILE_BROWSE, the dialog id picks the parent window, and the
                        // result goes back as "SR".
                        clientConnection.sendCommand("SR", "" + replyId + ':' + LocalFileManager.folderBrowse(dialogHandler.getDialogParent(dboxId), prompt, startFolder, flags));
                    }
                break;
                case CommandId.SETUP_PRINTER: {
                    cmnd.getInt();
                    String text = cmnd.getString();
                    int replyId = cmnd.getInt();
                    int result = 0;
                    // The reply is 1 when printer setup succeeds and 0 otherwise; the leading int
                    // is ignored.
                    if(PrintHandler.printerSetup(text)) {
                        result = 1;
                    }
                    sendReply(replyId, result);
                break;
                }
                case CommandId.SYSTEM_FOLDER: {
                    int type = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    // Only folder type 5 is served, answered with the user's home directory, or
                    // with the fixed fallback text when the property is missing or cannot be read.
                    // Every other type answers empty text.
                    if (type == 5) {
                        String desktop;
                        try {
                            desktop = System.getProperty("user.home");
                        }
                        catch(Exception e) {
                            desktop = null;
                        }
                        if (desktop == null)
                            desktop = "!:\\";
                        sendReply(replyId, desktop);
                        // Leaves the switch so the empty reply below is not sent as a second
                        // answer.
                        break;
                    }
                    sendReply(replyId, "");
                break;
                }
                case CommandId.GET_FOCUS_DIALOG: {
                    int replyId = cmnd.getInt();
                    sendReply(replyId, 0);
                break;
                }
                case CommandId.FIND_HWND: {
                    cmnd.getString();
                    cmnd.getString();
                    int rpId = cmnd.getInt();
                    sendReply(rpId, 0);
                break;
                }
                case CommandId.GET_WINDOW_POS: {
                    int type = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    // The rectangle starts at the origin with the display's size. Type 1 replaces
                    // it with the display's bounds in its parent, types 2 and 3 with the parent's
                    // bounds, and other types keep the size at the origin.
                    Rectangle r = new Rectangle(screenDisplay.getWidth(), screenDisplay.getHeight());
                    switch (type) {
                       case 1:
                           screenDisplay.getBounds(r);
                       break;
                       case 2:
                           screenDisplay.getParent().getBounds(r);
                       break;
                       case 3:
                           screenDisplay.getParent().getBounds(r);
                       break;
                       default:
                       break;
                    }
                    StringBuffer reply = new StringBuffer(32);
                    reply.append(r.x);
                    reply.append(':');
                    reply.append(r.y);
                    reply.append(':');
                    // Right and bottom are inclusive. Example: bounds (10,20,800,600) give
                    // "10:20:809:619".
                    reply.append(r.x + r.width - 1);
                    reply.append(':');
                    reply.append(r.y + r.height - 1);
                    sendReply(replyId,reply.toString());
                break;
                }
                case CommandId.REPLY: {
                    int replyId = cmnd.getInt();
                    // As with EVENT_FINISHED, the handler is removed before use, so each reply id
                    // is handled once. The handler reads any fields after the id from the same
                    // command.
                    ReplyHandler handler = clientConnection.removeReplyHandler(replyId);
                    if (handler == null) {
                        Log.println("No handler for REPLY command");
                    }
                    else {
                        handler.OnReply(cmnd);
                    }
                break;
                }
                case CommandId.DBOX_POPUP_WINDOW:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int parentId = cmnd.getInt();
                        int alignCtrlId = cmnd.getInt();
                        int flags = cmnd.getInt();
                        // Drains the queued gui commands first, so the popup shows with them
                        // applied.
                        waitForGuiThread();
                        dialogHandler.popupWindow(dlgId, parentId, alignCtrlId, flags);
                    }
                break;
                case CommandId.MAX_SESSIONS: {
                    String text = cmnd.getString();
                    int rpId = cmnd.getInt();
                    if (dialogHandler != null) {
                        // Shows the host's text with a fixed title and button code and parent 0;
                        // the empty reply is sent only after the box returns, and is sent even
                        // when there is no dialog handler.
                        dialogHandler.messageBox(text, "Startup Multiple Sessions", 48, 0);
                    }
                    sendReply(rpId, "");
                break;
                }
                case CommandId.SESSION_COPY: {
                    cmnd.getString();
                    int rpId = cmnd.getInt();
                    // Session copy is answered with "1:0" without doing anything.
                    sendReply(rpId, "1:0");
                break;
                }
                case CommandId.GET_SUPPORT_INFO: {
                    int replyId = cmnd.getInt();
                    StringBuffer info = new StringBuffer(256);
                    // The reply is a fixed label, the Java version and the OS name, separated by
                    // colons. If reading a property fails, whatever was built so far is sent.
                    info.append("Java Applet");
                    try {
                        info.append(':');
                        info.append(System.getProperty("java.version"));
                        info.append(':');
                        info.append(System.getProperty("os.name"));
                    }
                    catch (Exception e) {}
                    sendReply(replyId, info.toString());
                break;
                }
                case CommandId.CHECK_PRINTER: {
                    String printer = cmnd.getString();
                    int replyId = cmnd.getInt();
                    // A valid printer answers 1, anything else 0.
                    sendReply(replyId, PrintHandler.isValidPrinter(printer) ? 1 : 0);
                break;
                }
                case CommandId.GET_U2_DEVID: {
                    int rnd1 = cmnd.getInt();
                    int rnd2 = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    // The two numbers from the host feed getLicenseID, whose bytes go out as the
                    // data part of an "RP" carrying only the reply id.
                    clientConnection.sendCommand("RP", String.valueOf(replyId), clientConnection.getLicenseID(rnd1, rnd2), null);
                break;
                }
                case CommandId.DISPATCH_GET_PROGID: {
                    String className = cmnd.getString();
                    int replyId = cmnd.getInt();
                    // Maps a class name to the program id the host should use, via
                    // ActiveXAliasFactory.
                    String progId = ActiveXAliasFactory.getProgIdForClassName(className);
                    sendReply(replyId, progId);
                break;
                }
                case CommandId.WEBSTYLE_FOR_TYPE: {
                    int type = cmnd.getInt();
                    String style = cmnd.getString();
                    // a type of -1 sets the menu style
                    if (type == -1) {
                        if (menuHandler != null) {
                            menuHandler.setMenuStyle(style);
                        }
                    }
                    else if (dialogHandler != null) {
                        // Any other type sets the dialog style for controls of that type.
                        dialogHandler.setWebStyleForType(type, style);
                    }
                break;
                }
                case CommandId.DBOX_SET_WEBSTYLE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        String style = cmnd.getString();
                        // Sets the style for one whole dialog, not for a control type.
                        dialogHandler.setWebStyleForDialog(dlgId, style);
                    }
                break;
                case CommandId.SHOW_URL:
                    if (frameHandler != null) {
                        String url = cmnd.getString();
                        String where = cmnd.getString();
                        // The URL and target are passed to the frame handler, which decides how to
                        // show them.
                        frameHandler.showURL(url, where);
                    }
                break;
                case CommandId.WORK_AREA:
                    if (frameHandler != null) {
                        cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // The leading int is ignored and the work area for index 0 is always
                        // returned.
                        sendReply(replyId, frameHandler.getWorkArea(0));
                    }
                break;
                default:
                break;
                }
            }
        }
        catch(RxCommandException e) {
            Log.println("Badly formed packet received");
            Log.println(e.getMessage());
        }
        catch(IOException e) {
            Log.println("Failed to send command to host");
            Log.println(e.getMessage());
        }
    }

    /**
     * A connect event is never expected once commands are flowing, so it is only logged as an
     * error.
     */
    public void processConnect() {
        Log.println("***ERROR: Unexpected connect during command handling");
    }

    /**
     * Errors from the connection are logged with their code and text; no state is changed.
     */
    public void processError(int code, String text) {
        Log.println("***ERROR: " + text);
        Log.print("Error code = ");
        Log.println(code);
    }

    /**
     * Registers the source under its hash before asking the host with "GI", so that a quick
     * IMAGE_LOAD_START finds it. The request text is "hash:fileName". If the send fails, the entry
     * is removed and the source told at once, because no IMAGE_LOAD command will ever arrive for
     * it.
     */
    public void startImageFetch(ServerImageSource source) {
        if (imageLoadTable == null)
            imageLoadTable = new Hashtable();
        imageLoadTable.put(new Integer(source.hashCode()), source);
        String data = String.valueOf(source.hashCode()) + ":" + source.getFileName();
        try {
            clientConnection.sendCommand("GI", data);
        }
        catch (Exception e) {
            imageLoadTable.remove(new Integer(source.hashCode()));
            source.imageLoadFailed();
        }
    }


    /**
     * Formats "replyId:value". Example: rpId 12 with reply 1 sends "RP" with "12:1".
     */
    public void sendReply(int rpId, int reply) throws IOException {
        clientConnection.sendCommand("RP", "" + rpId + ':' + String.valueOf(reply));
    }

    /**
     * The text is appended as it is. Callers that may hold colons or special characters encode it
     * first with StringEncoder, as the file-name and dispatch replies do.
     */
    public void sendReply(int rpId, String reply) throws IOException {
        clientConnection.sendCommand("RP", "" + rpId + ':' + reply);
    }

    /**
     * Lets the gui thread apply the commands already queued on it, so that a dialog is shown with
     * them and its packing does not contend with them for the tree lock.
     */
    void waitForGuiThread() {
        // invokeAndWait with an empty task returns only after every event queued before it has
        // run, since the Swing event queue is FIFO. Interruption and other exceptions are
        // swallowed, and the caller then goes on without waiting. It must not be called from the
        // event thread, where invokeAndWait throws an Error that is not caught here.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
        catch (Exception e) {
        }
    }

    /**
     * Decides by id alone which commands need the Swing event thread and queues them. The ranges
     * rely on the numeric order of the CommandId constants, so every id between two range ends is
     * included. Every id listed needs a case in RunCommandOnGuiThread.run, or it is only logged
     * there. The command object itself is handed over and read later on the event thread.
     */
    protected boolean runCommandOnGuiThread(int cmndId, RxCommand cmnd) {
        if ((cmndId >= CommandId.CB_SHOW_MENU && cmndId <= CommandId.CB_HIDE) ||
             cmndId == CommandId.CB_GETINFO ||
            (cmndId >= CommandId.CB_MOVE && cmndId <= CommandId.CB_WRAP) ||
             cmndId == CommandId.MENU_MAIN ||
             cmndId == CommandId.DBOX_MENU ||
            (cmndId >= CommandId.DBOX_SIZE && cmndId <= CommandId.DBOX_CHECK_RADIO) ||
            (cmndId >= CommandId.DBOX_SET_STD_PROPERTY && cmndId <= CommandId.DBOX_GET_MAIN_PROPERTY) ||
             cmndId == CommandId.DBOX_MODIFY_STYLE ||
             cmndId == CommandId.DBOX_GET_TEMPLATE_TEXT ||
             cmndId == CommandId.DBOX_CTRL_MOVE ||
            (cmndId >= CommandId.DBOX_SET_STATE && cmndId <= CommandId.DBOX_CTRL_SET_FOCUS) ||
             cmndId == CommandId.DBOX_SET_ACTIVEX_PROPERTY ||
             cmndId == CommandId.DBOX_GET_ACTIVEX_PROPERTY ||
            (cmndId >= CommandId.MENU_ATTACH && cmndId <= CommandId.MENU_SEPARATOR) ||
            (cmndId >= CommandId.MENU_REMOVE && cmndId <= CommandId.MENU_ENABLE) ||
             cmndId == CommandId.KEY_SET ||
             cmndId == CommandId.DISPATCH_DELETE ||
            (cmndId >= CommandId.DISPATCH_SETUP && cmndId <= CommandId.DISPATCH_ADD_ENUMS) ||
             cmndId == CommandId.MENU_POPUP ||
             cmndId == CommandId.DBOX_POPUP_MENU ||
             cmndId == CommandId.CHOOSE_COLOUR ||
             cmndId == CommandId.FONT_LIST ||
             cmndId == CommandId.CHOOSE_FONT ||
             cmndId == CommandId.DBOX_FIND_HWND_CTRL ||
             cmndId == CommandId.DBOX_HWND ||
             cmndId == CommandId.SCRIPT_SEND_MESSAGE ||
             cmndId == CommandId.HOURGLASS ||
             cmndId == CommandId.DBOX_SET_BACKGROUND ||
             cmndId == CommandId.DBOX_SET_SCROLL_BARS) {
            // invokeLater returns at once; commands queued one after another run in the same order
            // on the event thread.
            SwingUtilities.invokeLater(new RunCommandOnGuiThread(cmndId, cmnd));
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Carries one queued command to the event thread. As an inner class it reaches the outer
     * handler's collaborators and tables directly.
     */
    class RunCommandOnGuiThread implements Runnable {

        private int cmndId;
        private RxCommand cmnd;

        public RunCommandOnGuiThread(int id, RxCommand command) {
            cmndId = id;
            cmnd = command;
        }

        /**
         * Same command decoding and error handling as processCommand, but running on the Swing
         * event thread, so Swing components are touched only from there.
         */
        public void run() {
            try {
                switch (cmndId) {
                case CommandId.CB_SHOW_MENU:
                    if (commandBarHandler != null) {
                        int onBar = cmnd.getInt();
                        int x = cmnd.getInt();
                        int y = cmnd.getInt();
                        commandBarHandler.showMenuBar(onBar, x, y);
                    }
                break;
                case CommandId.CB_HIDE_MENU:
                    if (commandBarHandler != null) {
                        commandBarHandler.hideMenuBar();
                    }
                break;
                case CommandId.CB_SHOW: {
                    // The dialog id is read even without a command bar handler, so the "WF"
                    // acknowledgement can name the bar.
                    int dialogId = cmnd.getInt();
                    if (commandBarHandler != null) {
                        int onBar = cmnd.getInt();
                        int x = cmnd.getInt();
                        int y = cmnd.getInt();
                        commandBarHandler.showBar(dialogId, onBar, x, y);
                    }
                    else {
                        // Acknowledge the command nevertheless
                        clientConnection.sendCommand("WF", dialogId);
                    }
                break;
                }
                case CommandId.CB_HIDE:
                    if (commandBarHandler != null) {
                        int dialogId = cmnd.getInt();
                        commandBarHandler.hideBar(dialogId);
                    }
                break;
                case CommandId.DBOX_MENU:
                    if (dialogHandler != null && menuHandler != null) {
                        int dlgId = cmnd.getInt();
                        int menuId = cmnd.getInt();
                        dialogHandler.setMenu(dlgId, menuHandler, menuId);
                    }
                break;
                case CommandId.DBOX_SIZE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int newWidth = cmnd.getInt();
                        int newHeight = cmnd.getInt();
                        dialogHandler.setSize(dlgId, newWidth, newHeight);
                    }
                break;
                case CommandId.DBOX_MOVE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int newX = cmnd.getInt();
                        int newY = cmnd.getInt();
                        dialogHandler.setTopLeft(dlgId, newX, newY);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        // wparam is read as an unsigned DWORD into a long; lparam is a plain int.
                        long wparam = cmnd.getDWORD();
                        int lparam = cmnd.getInt();
                        dialogHandler.sendMessage(dlgId, ctrlId, msg, wparam, lparam);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE_TEXT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        String text = cmnd.getString();
                        dialogHandler.sendMessage(dlgId, ctrlId, msg, wparam, text);
                    }
                break;
                case CommandId.DBOX_SEND_COMMAND_RESULT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        int lparam = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // The dialog handler sends its own reply with the reply id once the
                        // control has answered.
                        dialogHandler.sendMessageResult(dlgId, ctrlId, msg, wparam, lparam, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_COMMAND_TEXT_RESULT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        String text = cmnd.getString();
                        int replyId = cmnd.getInt();
                        dialogHandler.sendMessageResult(dlgId, ctrlId, msg, wparam, text, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_COMMAND_PINT_RESULT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        // Unlike the other message forms, here wparam is read as a plain int and
                        // the handler answers with an integer result.
                        int wparam = cmnd.getInt();
                        int lparam = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        dialogHandler.sendMessagePintResult(dlgId, ctrlId, msg, wparam, lparam, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE_ENCODED:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        // The two strings are read and discarded; the value is passed as text with
                        // wparam fixed at 0.
                        cmnd.getString();
                        cmnd.getString();
                        String value = cmnd.getString();
                        dialogHandler.sendMessage(dlgId, ctrlId, msg, 0L, value);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE_ARRAY:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        cmnd.getString();
                        cmnd.getString();
                        int argCount = cmnd.getInt();
                        // Exactly argCount strings follow the two discarded ones, one per array
                        // slot, in order.
                        String[] args = new String[argCount];
                        for (int i = 0; i < argCount; i++) {
                            args[i] = cmnd.getString();
                        }
                        dialogHandler.sendMessage(dlgId, ctrlId, msg, args);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE_ARRAY_RESULT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        cmnd.getString();
                        cmnd.getString();
                        int argCount = cmnd.getInt();
                        String[] args = new String[argCount];
                        for (int i = 0; i < argCount; i++) {
                            args[i] = cmnd.getString();
                        }
                        // One more string after the arguments is discarded before the reply id.
                        cmnd.getString();
                        int replyId = cmnd.getInt();
                        dialogHandler.sendMessageResult(dlgId, ctrlId, msg, args, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE_STRUCT_RESULT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        byte[] dataStruct = cmnd.getData();
                        int replyId = cmnd.getInt();
                        // Passing null text marks the struct-only form for the handler.
                        dialogHandler.sendMessageStructResult(dlgId, ctrlId, msg, wparam, dataStruct, null, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE_STRUCT_TEXT_RESULT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        byte[] dataStruct = cmnd.getData();
                        // An int between the data and the text is skipped.
                        cmnd.getInt();
                        String text = cmnd.getString();
                        int replyId = cmnd.getInt();
                        dialogHandler.sendMessageStructResult(dlgId, ctrlId, msg, wparam, dataStruct, text, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE_STRUCT_UPDATE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        byte[] dataStruct = cmnd.getData();
                        int replyId = cmnd.getInt();
                        // Without text, the update form passes null and a size of 0.
                        dialogHandler.sendMessageStructUpdate(dlgId, ctrlId, msg, wparam, dataStruct, null, 0, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_MESSAGE_STRUCT_TEXT_UPDATE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        byte[] dataStruct = cmnd.getData();
                        cmnd.getInt();
                        String text = cmnd.getString();
                        // The text size follows the text and tells the handler how much room to
                        // give the updated text.
                        int textSize = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        dialogHandler.sendMessageStructUpdate(dlgId, ctrlId, msg, wparam, dataStruct, text, textSize, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_PSEUDO:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        int lparam = cmnd.getInt();
                        dialogHandler.sendMessage(dlgId, ctrlId, msg, wparam, lparam);
                    }
                break;
                case CommandId.DBOX_SEND_PSEUDO_TEXT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        String text = cmnd.getString();
                        dialogHandler.sendMessage(dlgId, ctrlId, msg, wparam, text);
                    }
                break;
                case CommandId.DBOX_SEND_PSEUDO_RESULT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // Only the message is sent; wparam and lparam are both 0.
                        dialogHandler.sendMessageResult(dlgId, ctrlId, msg, 0L, 0, replyId);
                    }
                break;
                case CommandId.DBOX_SEND_PSEUDO_RESULT2:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int msg = cmnd.getInt();
                        long wparam = cmnd.getDWORD();
                        int lparam = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        dialogHandler.sendMessageResult(dlgId, ctrlId, msg, wparam, lparam, replyId);
                    }
                break;
                case CommandId.DBOX_CTRL_FONT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        String fontName = cmnd.getString();
                        int pointSize = cmnd.getInt();
                        int style = cmnd.getInt();
                        // Style comes last on the wire and is passed through unchanged.
                        dialogHandler.setControlFont(dlgId, ctrlId, fontName, pointSize, style);
                    }
                break;
                case CommandId.DBOX_CTRL_COLOUR:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int fore = (int) cmnd.getDWORD();
                        // Both colours are DWORDs cut to int, keeping their 32-bit patterns.
                        int back = (int) cmnd.getDWORD();
                        dialogHandler.setControlColours(dlgId, ctrlId, fore, back);
                    }
                break;
                case CommandId.DBOX_GET_RADIO:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int firstId = cmnd.getInt();
                        int lastId = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // The dialog handler finds the chosen button in the id range and replies
                        // itself.
                        dialogHandler.getRadio(dlgId, firstId, lastId, replyId);
                    }
                break;
                case CommandId.DBOX_CHECK_RADIO:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int firstId = cmnd.getInt();
                        int lastId = cmnd.getInt();
                        int setId = cmnd.getInt();
                        dialogHandler.setRadio(dlgId, firstId, lastId, setId);
                    }
                break;
                case CommandId.DBOX_SET_STD_PROPERTY:
                // The "shown" variant is handled exactly like the plain one.
                case CommandId.DBOX_SET_SHOWN_STD_PROPERTY:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int propId = cmnd.getInt();
                        String value = cmnd.getString();
                        dialogHandler.setStandardProperty(dlgId, ctrlId, propId, value);
                    }
                break;
                case CommandId.DBOX_GET_STD_PROPERTY:
                case CommandId.DBOX_GET_SHOWN_STD_PROPERTY:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int propId = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        String result = dialogHandler.getStandardProperty(dlgId, ctrlId, propId);
                        // The standard property value is sent back as it is, without encoding.
                        sendReply(replyId, result);
                    }
                break;
                case CommandId.DBOX_SET_MAIN_PROPERTY:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int propId = cmnd.getInt();
                        String value = cmnd.getString();
                        dialogHandler.setMainProperty(dlgId, propId, value);
                    }
                break;
                case CommandId.DBOX_GET_MAIN_PROPERTY:
                case CommandId.DISPATCH_SET_INDEXED_PROPERTY:
                case CommandId.DISPATCH_FREE_METHOD:
                // These ids are accepted and dropped: no fields are read and no reply is sent.
                break;
                case CommandId.DISPATCH_DELETE:
                    if (dispatchTable != null) {
                        int dispId = cmnd.getInt();
                        // Removing an unknown id is harmless; Hashtable ignores it.
                        dispatchTable.remove(new Integer(dispId));
                    }
                break;
                case CommandId.DISPATCH_SETUP:
                    if (dialogHandler != null) {
                        int dispId = cmnd.getInt();
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        // The table is created even when createDispatch then returns null.
                        if (dispatchTable == null) {
                            dispatchTable = new Hashtable();
                        }
                        Dispatch dispatch = dialogHandler.createDispatch(dlgId, ctrlId);
                        // A control with no dispatch object is not registered, so later commands
                        // for that id fall back to their empty or default answers.
                        if (dispatch != null) {
                            dispatchTable.put(new Integer(dispId), dispatch);
                        }
                    }
                break;
                case CommandId.DISPATCH_GET_DEFAULT_NAME: {
                    int dispId = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    String name = "";
                    if (dispatchTable != null) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            // An unknown id answers an empty name.
                            name = dispatch.getDefaultPropertyName();
                        }
                    }
                    sendReply(replyId, name);
                break;
                }
                case CommandId.DISPATCH_GET_DEFAULT: {
                    int dispId = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    String value = "";
                    if (dispatchTable != null) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            // The default value is encoded with StringEncoder before sending; an
                            // unknown id answers empty text.
                            value = StringEncoder.encode(dispatch.getDefaultProperty());
                        }
                    }
                    sendReply(replyId, value);
                break;
                }
                case CommandId.DISPATCH_SET_DEFAULT: {
                    int dispId = cmnd.getInt();
                    String value = cmnd.getString();
                    if (dispatchTable != null) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            // Setting the default of an unknown id is ignored without a reply.
                            dispatch.setDefaultProperty(value);
                        }
                    }
                break;
                }
                case CommandId.DISPATCH_GET_PROPERTY: {
                    int dispId = cmnd.getInt();
                    String name = cmnd.getString();
                    int replyId = cmnd.getInt();
                    String value = "";
                    if (dispatchTable != null) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            // A name that the dispatch does not know gives -1 and leaves the reply
                            // empty.
                            int propId = dispatch.getPropertyId(name);
                            if (propId != -1) {
                                value = StringEncoder.encode(dispatch.getProperty(propId));
                            }
                        }
                    }
                    sendReply(replyId, value);
                break;
                }
                case CommandId.DISPATCH_SET_PROPERTY: {
                    int dispId = cmnd.getInt();
                    String name = cmnd.getString();
                    String value = cmnd.getString();
                    if (dispatchTable != null) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            int propId = dispatch.getPropertyId(name);
                            if (propId != -1) {
                                // Unknown ids or names are ignored; setting a property never
                                // replies.
                                dispatch.setProperty(propId, value);
                            }
                        }
                    }
                break;
                }
                case CommandId.DISPATCH_GET_ML_PROPERTY: {
                    int dispId = cmnd.getInt();
                    String name = cmnd.getString();
                    int replyId = cmnd.getInt();
                    String value = "";
                    // dotted names are not handled
                    if (dispatchTable != null && name.indexOf('.') == -1) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            int propId = dispatch.getPropertyId(name);
                            if (propId != -1) {
                                value = StringEncoder.encode(dispatch.getProperty(propId));
                            }
                        }
                    }
                    sendReply(replyId, value);
                break;
                }
                case CommandId.DISPATCH_SET_ML_PROPERTY: {
                    int dispId = cmnd.getInt();
                    String name = cmnd.getString();
                    String value = cmnd.getString();
                    // The same limit on names containing a dot applies to setting.
                    if (dispatchTable != null && name.indexOf('.') == -1) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            int propId = dispatch.getPropertyId(name);
                            if (propId != -1) {
                                dispatch.setProperty(propId, value);
                            }
                        }
                    }
                break;
                }
                case CommandId.DISPATCH_GET_METHOD_SUB: {
                    int dispId = cmnd.getInt();
                    String methodName = cmnd.getString();
                    int replyId = cmnd.getInt();
                    String methodInfo = null;
                    if (dispatchTable != null) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            methodInfo = dispatch.getMethodInfo(methodName);
                        }
                    }
                    // With no dispatch or no information for the method, the host receives the
                    // fixed all-zero description.
                    if (methodInfo == null) {
                        methodInfo = "0:0:0:0:0:";
                    }
                    sendReply(replyId, methodInfo);
                break;
                }
                case CommandId.DISPATCH_INVOKE: {
                    int dispId = cmnd.getInt();
                    cmnd.getInt();
                    // One int before the function id is read and ignored.
                    int funcId = cmnd.getInt();
                    int argCount = cmnd.getInt();
                    String[] args = null;
                    String argTypes = "";
                    // Stays at this fixed error code when no dispatch exists for the id.
                    int err = 6183;
                    // the last slot receives the return value
                    if (argCount > 0) {
                        // One extra slot beyond the arguments receives the return value. With no
                        // arguments the array has just that slot, and a zero or negative count
                        // reads no strings.
                        args = new String[argCount + 1];
                        for (int i = 0; i < argCount; i++) {
                            args[i] = cmnd.getString();
                        }
                    }
                    else {
                        args = new String[1];
                    }
                    // The return slot starts empty, so a function that sets nothing returns empty
                    // text.
                    args[args.length - 1] = "";
                    int replyId = cmnd.getInt();
                    if (dispatchTable != null) {
                        Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                        if (dispatch != null) {
                            err = dispatch.invoke(funcId, args);
                            if (err == 0) {
                                // The type string has one character per argument; only when the
                                // call succeeded is it fetched.
                                argTypes = dispatch.getArgTypes(funcId);
                            }
                        }
                    }
                    if (err == 0) {
                        String result = "0:";
                        result = result + StringEncoder.encode(args[args.length - 1]);
                        // Only arguments described by the type string can be returned, so the
                        // count is cut to its length.
                        if (argTypes.length() < argCount) {
                            argCount = argTypes.length();
                        }
                        for (int i = 0; i < argCount; i++) {
                            // Arguments marked 'N' are sent back after the call. Example: types
                            // "VN", return "x" and arguments "a","b" give "0:" + enc("x") + ":" +
                            // enc("b").
                            if (argTypes.charAt(i) == 'N') {
                                result = result + ':';
                                result = result + StringEncoder.encode(args[i]);
                            }
                        }
                        sendReply(replyId, result);
                    }
                    else {
                        // Any non-zero result from the call, or the fixed code, is sent as the
                        // bare error number.
                        sendReply(replyId, err);
                    }
                break;
                }
                case CommandId.DISPATCH_ADD_ENUMS: {
                    cmnd.getInt();
                    cmnd.getString();
                    cmnd.getBool();
                    int replyId = cmnd.getInt();
                    // Enum registration is accepted and answered with empty text.
                    sendReply(replyId, "");
                break;
                }
                case CommandId.MENU_ATTACH:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        int subMenuId = cmnd.getInt();
                        int pos = cmnd.getInt();
                        String text = cmnd.getString();
                        // Attaches a submenu at a position with its label; all menu changes go
                        // through the menu handler by menu id.
                        menuHandler.attachMenu(menuId, subMenuId, pos, text);
                    }
                break;
                case CommandId.MENU_ITEM:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        int itemId = cmnd.getInt();
                        int pos = cmnd.getInt();
                        String itemText = cmnd.getString();
                        menuHandler.newMenuItem(menuId, itemId, pos, itemText);
                    }
                break;
                case CommandId.MENU_SEPARATOR:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        int pos = cmnd.getInt();
                        menuHandler.newSeparator(menuId, pos);
                    }
                break;
                case CommandId.MENU_REMOVE:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        int pos = cmnd.getInt();
                        menuHandler.removeMenu(menuId, pos);
                    }
                break;
                case CommandId.MENU_DETACH:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        int pos = cmnd.getInt();
                        menuHandler.detachFromMenu(menuId, pos);
                    }
                break;
                case CommandId.MENU_CHECK:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        int pos = cmnd.getInt();
                        int check = cmnd.getInt();
                        // Any non-zero value checks the item and zero clears it; MENU_ENABLE uses
                        // the same rule.
                        menuHandler.checkMenuItem(menuId, pos, check != 0);
                    }
                break;
                case CommandId.MENU_ENABLE:
                    if (menuHandler != null) {
                        int menuId = cmnd.getInt();
                        int pos = cmnd.getInt();
                        int enable = cmnd.getInt();
                        menuHandler.enableMenuItem(menuId, pos, enable != 0);
                    }
                break;
                case CommandId.MENU_POPUP: {
                    if (frameHandler != null && menuHandler != null) {
                        int menuId = cmnd.getInt();
                        int x = cmnd.getInt();
                        int y = cmnd.getInt();
                        int flags = cmnd.getInt();
                        int pixelPos = cmnd.getInt();
                        int socketId = cmnd.getInt();
                        // Pixel-position and socket fields are passed through; the frame handler
                        // replies when the popup closes.
                        frameHandler.popupMenu(menuHandler, menuId, x, y, flags, pixelPos, socketId);
                    }
                break;
                }
                case CommandId.MENU_MAIN: {
                    if (commandBarHandler != null && menuHandler != null) {
                        int menuId = cmnd.getInt();
                        // Makes the given menu the main menu of the command bar.
                        commandBarHandler.setMainMenu(menuHandler, menuId);
                    }
                break;
                }
                case CommandId.CHOOSE_COLOUR:
                    if (dialogHandler != null) {
                        int id = cmnd.getInt();
                        int colour = cmnd.getInt();
                        // An int and a string are read and ignored; the chosen colour is sent back
                        // as "SR" with "replyId:" and the chooser's result.
                        cmnd.getInt();
                        cmnd.getString();
                        int replyId = cmnd.getInt();
                        clientConnection.sendCommand("SR", "" + replyId + ':' + dialogHandler.chooseColour(id, colour));
                    }
                break;
                case CommandId.FONT_LIST: {
                    int type = cmnd.getInt();
                    int replyId = cmnd.getInt();
                    // Sends the names from getFontList, separated by carriage returns.
                    sendReply(replyId, getFontList(type));
                break;
                }
                case CommandId.DBOX_SET_BACKGROUND:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        // The background colour is a DWORD cut to int.
                        int background = (int) cmnd.getDWORD();
                        dialogHandler.setBackground(dlgId, background);
                    }
                break;
                case CommandId.DBOX_CTRL_MOVE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int specifiedCount = cmnd.getInt();
                        // Four position slots follow, each as a flag that is followed by a value
                        // only when non-zero; unflagged slots stay 0. Example: flags 1,0,1,0 mean
                        // six ints: flag, value, flag, flag, value, flag.
                        int[] posSpecified = new int[4];
                        int[] newPos = new int[4];
                        // each position value is only sent when flagged
                        for (int i = 0; i < 4; i++) {
                            posSpecified[i] = cmnd.getInt();
                            if (posSpecified[i] != 0) {
                                newPos[i] = cmnd.getInt();
                            }
                        }
                        // The closing boolean tells the handler whether the positions are in
                        // dialog units rather than pixels.
                        boolean dialogUnits = cmnd.getBool();
                        dialogHandler.moveControl(dlgId, ctrlId, specifiedCount, posSpecified, newPos, dialogUnits);
                    }
                break;
                case CommandId.DBOX_MODIFY_STYLE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int remove = (int) cmnd.getDWORD();
                        int add = (int) cmnd.getDWORD();
                        // The bits to remove, the bits to add and the flags are each DWORDs cut to
                        // int.
                        int flags = (int) cmnd.getDWORD();
                        dialogHandler.modifyControlStyle(dlgId, ctrlId, remove, add, flags);
                    }
                break;
                case CommandId.DBOX_SET_STATE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int option = cmnd.getInt();
                        dialogHandler.setState(dlgId, option);
                    }
                break;
                case CommandId.DBOX_GET_STATE:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        dialogHandler.getState(dlgId, replyId);
                    }
                break;
                case CommandId.DBOX_SET_FOCUS:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // The dialog handler sets focus and replies with the id given.
                        dialogHandler.setFocus(dlgId, replyId);
                    }
                break;
                case CommandId.DBOX_CTRL_SET_FOCUS:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        dialogHandler.setFocusToControl(dlgId, ctrlId, replyId);
                    }
                break;
                case CommandId.DBOX_SET_SCROLL_BARS:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        Dimension maxSize = new Dimension();
                        Dimension scrollStep = new Dimension();
                        maxSize.width = cmnd.getInt();
                        maxSize.height = cmnd.getInt();
                        scrollStep.width = cmnd.getInt();
                        scrollStep.height = cmnd.getInt();
                        dialogHandler.setScrollBars(dlgId, maxSize, scrollStep);
                    }
                break;
                case CommandId.DBOX_HWND:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int rpId = cmnd.getInt();
                        // Answers with the handle the dialog handler reports for the control.
                        sendReply(rpId, dialogHandler.getHwnd(dlgId, ctrlId));
                    }
                break;
                case CommandId.DBOX_FIND_HWND_CTRL:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int hwnd = cmnd.getInt();
                        int rpId = cmnd.getInt();
                        // The dialog handler finds the control behind the handle and replies
                        // itself.
                        dialogHandler.findControlHwnd(dlgId, hwnd, rpId);
                    }
                break;
                case CommandId.DBOX_POPUP_MENU: {
                    if (dialogHandler != null && menuHandler != null) {
                        int dialogId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int menuId = cmnd.getInt();
                        int x = cmnd.getInt();
                        int y = cmnd.getInt();
                        int flags = cmnd.getInt();
                        int posFlags = cmnd.getInt();
                        int rp = cmnd.getInt();
                        // Both the menu handler and the dialog handler are needed; the dialog
                        // handler sends its own reply using the last field.
                        dialogHandler.popupMenu(dialogId, ctrlId, menuHandler, menuId, x, y, flags, posFlags, rp);
                    }
                break;
                }
                case CommandId.KEY_SET:
                    if (keyDefinedTable != null) {
                        int keyId = cmnd.getInt();
                        // The set flag is read even when the id means clear-all, so the command is
                        // fully consumed in both branches.
                        boolean set = cmnd.getBool();
                        // 65535 clears every key
                        if (keyId == 65535) {
                            keyDefinedTable.clearAll();
                        }
                        else {
                            keyDefinedTable.setKey(keyId, set);
                        }
                    }
                break;
                case CommandId.HOURGLASS: {
                    int option = cmnd.getInt();
                    if (frameHandler != null) {
                        // The option is read before the handler check, so the command is consumed
                        // either way.
                        frameHandler.Hourglass(option);
                    }
                break;
                }
                case CommandId.CB_GETINFO: {
                    if (commandBarHandler != null) {
                        int control = cmnd.getInt();
                        int rpId = cmnd.getInt();
                        // The command bar handler sends the information itself with the reply id.
                        commandBarHandler.sendInfo(control, rpId);
                    }
                break;
                }
                case CommandId.CHOOSE_FONT: {
                    if (dialogHandler != null && frameHandler != null) {
                        int dialogId = cmnd.getInt();
                        String family = cmnd.getString();
                        int size =  cmnd.getInt();
                        // Two ints and, further on, one string are read and ignored; only the
                        // family, size, flags and socket id are used.
                        cmnd.getInt();
                        cmnd.getInt();
                        int flags = cmnd.getInt();
                        cmnd.getString();
                        int socketId = cmnd.getInt();
                        // if this is anything other than a printer font return a different font list
                        int type = 0;
                        if((flags & 0x4000) != 0) {
                            type = 1;
                        }
                        // The chooser is parented on the dialog with the given id and lists the
                        // names of the chosen type; its result goes back as "SR".
                        clientConnection.sendCommand("SR", "" + socketId + ':' + (WFontChooser.showFontChooser(dialogHandler.getDialogParent(dialogId),frameHandler.getFontNames(type),family , size)));
                    }
                break;
                }
                case CommandId.SCRIPT_SEND_MESSAGE: {
                    if (dialogHandler != null) {
                        int wndHdl = cmnd.getInt();
                        int message = cmnd.getInt();
                        long wParamEnc = cmnd.getDWORD();
                        String lParamEnc = cmnd.getString();
                        String flags = cmnd.getString();
                        int replyId = cmnd.getInt();
                        // The dialog handler builds the whole reply text for the scripted message.
                        sendReply(replyId, dialogHandler.scriptSendMessage(wndHdl, message, wParamEnc, lParamEnc, flags));
                    }
                break;
                }
                case CommandId.CB_MOVE:
                    if (commandBarHandler != null) {
                        int dlgId = cmnd.getInt();
                        int dockPos = cmnd.getInt();
                        int x = cmnd.getInt();
                        int y = cmnd.getInt();
                        // Dock position and coordinates go to the command bar handler unchanged.
                        commandBarHandler.moveBar(dlgId, dockPos, x, y);
                    }
                break;
                case CommandId.CB_CHANGE:
                    if (commandBarHandler != null) {
                        int fromId = cmnd.getInt();
                        int toId = cmnd.getInt();
                        commandBarHandler.changeBar(fromId, toId);
                    }
                break;
                case CommandId.CB_WRAP:
                    if (commandBarHandler != null) {
                        boolean wrap = cmnd.getBool();
                        // One boolean turns wrapping of command bars on or off.
                        commandBarHandler.setWrap(wrap);
                    }
                break;
                case CommandId.DBOX_GET_TEMPLATE_TEXT:
                    if (dialogHandler != null) {
                        int dlgId = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int replyId = cmnd.getInt();
                        // The dialog handler sends back the control's template text itself.
                        dialogHandler.getTemplateText(dlgId, ctrlId, replyId);
                    }
                break;
                case CommandId.DBOX_SET_ACTIVEX_PROPERTY:
                    if (dialogHandler != null) {
                        int id = cmnd.getInt();
                        int ctrlId = cmnd.getInt();
                        int dispId = cmnd.getInt();
                        String name = cmnd.getString();
                        String value = cmnd.getString();
                        // A property the dispatch object knows takes priority; only when it is
                        // unknown, or the dispatch is missing, is the name tried as a standard
                        // property. A name neither knows is ignored without a reply.
                        boolean propSet = false;
                        if (dispatchTable != null) {
                            Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                            if (dispatch != null) {
                                int propId = dispatch.getPropertyId(name);
                                if (propId != -1) {
                                    propSet = true;
                                    dispatch.setProperty(propId, value);
                                }
                            }
                        }
                        // fall back to a standard property
                        if (!propSet) {
                            int stdPropId = dialogHandler.getStandardPropertyId(name);
                            if (stdPropId != -1) {
                                dialogHandler.setStandardProperty(id, ctrlId, stdPropId, value);
                            }
                        }
                    }
                break;
                case CommandId.DBOX_GET_ACTIVEX_PROPERTY: {
                    int id = cmnd.getInt();
                    int ctrlId = cmnd.getInt();
                    int dispId = cmnd.getInt();
                    String name = cmnd.getString();
                    int replyId = cmnd.getInt();
                    String result = "";
                    boolean propGot = false;
                    if (dialogHandler != null) {
                        if (dispatchTable != null) {
                            Dispatch dispatch = (Dispatch) dispatchTable.get(new Integer(dispId));
                            if (dispatch != null) {
                                int propId = dispatch.getPropertyId(name);
                                if (propId != -1) {
                                    propGot = true;
                                    // Unlike DISPATCH_GET_PROPERTY, the value here is sent without
                                    // StringEncoder.
                                    result = dispatch.getProperty(propId);
                                }
                            }
                        }
                        if (!propGot) {
                            int stdPropId = dialogHandler.getStandardPropertyId(name);
                            if (stdPropId != -1) {
                                result = dialogHandler.getStandardProperty(id, ctrlId, stdPropId);
                                propGot = true;
                            }
                        }
                    }
                    if (propGot) {
                        sendReply(replyId, result);
                    }
                    else {
                        // When neither the dispatch object nor the standard properties know the
                        // name, the host receives an "RF" failure with a fixed code.
                        clientConnection.sendCommand("RF", "" + replyId + ":6143");
                    }
                break;
                }
                default:
                    // Reached for ids that runCommandOnGuiThread queues but run does not handle.
                    Log.println("No case for command on gui thread " + cmndId);
                break;
                }
            }
            catch(RxCommandException e) {
                Log.println("Badly formed packet received");
                Log.println(e.getMessage());
            }
            catch(IOException e) {
                Log.println("Failed to send command to host");
                Log.println(e.getMessage());
            }
        }

    }

    /**
     * Answers host metric queries from the local screen and look and feel: 0 and 1 give screen
     * width and height, 2 and 3 both the scroll bar width, 4 a fixed 16, 5 to 8 border insets of
     * the current look and feel, and any other index 0.
     */
    int getSystemMetrics(int index)
    {
        int rc;
        switch (index) {
        case 0: /* Screen Width */
        {
            Toolkit kit = Toolkit.getDefaultToolkit();
            // Toolkit reports the size of the whole default screen in pixels.
            rc = (int)kit.getScreenSize().width;
            break;
        }
        case 1: /* Screen height */
        {
            Toolkit kit = Toolkit.getDefaultToolkit();
            rc = (int)kit.getScreenSize().height;
            break;
        }
        case 2: /* Scroll Bar Width */
            rc = ((Integer)UIManager.get("ScrollBar.width")).intValue();
            break;
        case 3: /* Scroll Bar Height */
            // Height and width of a scroll bar are both taken from the same look-and-feel width
            // value.
            rc = ((Integer)UIManager.get("ScrollBar.width")).intValue();
            break;
        case 4: 
            rc = 16;
        break;
        case 5: /* Window resize Border Left */
        {
            // The resizable frame border gives the resize-border metrics, while cases 7 and 8 use
            // the plain dialog border for windows that cannot be resized.
            Border b = UIManager.getBorder("RootPane.frameBorder");
            // A border's insets may depend on its component, so a throwaway label gives a value
            // without needing a real window.
            JComponent dum = new JLabel();
            Insets insets = b.getBorderInsets(dum);
            rc = insets.left;
            break;
        }
        case 6: /* Window resize Border Bottom */
        {
            Border b = UIManager.getBorder("RootPane.frameBorder");
            JComponent dum = new JLabel();
            Insets insets = b.getBorderInsets(dum);
            rc = insets.bottom;
            break;
        }
        case 7: /* Window no Resize Border Left */
        {
            Border b = UIManager.getBorder("RootPane.plainDialogBorder");
            JComponent dum = new JLabel();
            Insets insets = b.getBorderInsets(dum);
            rc = insets.left;
            break;
        }
        case 8: /* Window no Resize Border Bottom */
        {
            Border b = UIManager.getBorder("RootPane.plainDialogBorder");
            JComponent dum = new JLabel();
            Insets insets = b.getBorderInsets(dum);
            rc = insets.bottom;
            break;
        }
        default:
            rc = 0;
            break;
        }
        return rc;
    }


    /**
     * Joins the frame handler's font names for the type with carriage returns, e.g. "Serif",
     * "Monospaced" give "Serif\rMonospaced". No frame handler, or an empty name list, gives empty
     * text.
     */
    public String getFontList(int type)
    {
        if (frameHandler == null) {
            return "";
        }
        String [] fontNames = frameHandler.getFontNames(type);
        StringBuffer fontList = new StringBuffer(256);
        for (int i = 0; i < fontNames.length; i++) {
            if (i != 0) {
                fontList.append('\r');
            }
            fontList.append(fontNames[i]);
        }
        return fontList.toString();
    }
}
