package welterio;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Handles the dialogs and their controls.
 */
public interface DialogHandler {
    // ----------------------------------------------
    // DIALOG SUPPORT
    // ----------------------------------------------

    int SUBCLASS_WINTEDIT=0;
    /**
     * These SUBCLASS_ values are numbered 0 to 11 without gaps. The type argument of
     * subclassControl presumably takes one of them. They share their values with CommandId, so a
     * subclass code must never be compared with a command identifier.
     */
    int SUBCLASS_STATICPATH=1;
    int SUBCLASS_WINTLISTBOX=2;
    int SUBCLASS_JUSTLISTBOX=3;
    int SUBCLASS_GRAPHIC=4;
    int SUBCLASS_GBUTTON=5;
    int SUBCLASS_WINTTREEVIEW=6;
    int SUBCLASS_WINTLISTVIEW=7;
    int SUBCLASS_DRAW=8;
    int SUBCLASS_DATETIME=9;
    int SUBCLASS_COLORBUTTON=10;
    int SUBCLASS_CHECKLISTBOX=11;

    /**
     * The no-argument overload and the one taking a windowId are separate methods. Implementations
     * decide how the two differ.
     */
    public Component getDialogParent();

    public Component getDialogParent(int windowId);

    public void show(int hwnd, int cmdShow);

    public void window(int hwnd, int dialogId);

    public void popupWindow(
            int dialogId,
            int flag,
            int width,
            int height);


    /**
     * This closes a dialog and passes back the code it ends with. That is different from
     * deleteDialog, which removes the dialog itself.
     */
    public void endDialog(
            int hwnd,
            int flag,
            int code);

    public void setDefaultFont(Font font);

    public void setStyleManager(WebStyleManager styleManager);

    public void setFont(
            int hwnd,
            String name,
            int size);

    public void setBackground(
            int hwnd,
            int backColour);

    public void setSize(
            int hwnd,
            int width,
            int height);

    public void setTopLeft(
            int hwnd,
            int x,
            int y);

    public void setScrollBars(
            int hwnd,
            Dimension page,
            Dimension line);

    public void setFlags(
            int hwnd,
            int flag);

    /**
     * Here newHwnd is passed in by the caller, not returned. Methods on this interface that look
     * like getters often send their answer back as a later message instead of returning it.
     */
    public void getBaseUnits(
            int hwnd,
            int newHwnd);

    public int messageBox(
            String text,
            String caption,
            int flags,
            int hwnd);

    /**
     * A dialog is addressed by the hwndDialog number the caller chooses here. Every later call on
     * the dialog must pass the same number.
     */
    public void newDialog(
            int hwndDialog,
            int width,
            int height,
            int menuId,
            int foreColour,
            ImageManager imageManager);

    public void deleteDialog(int hwnd);

    public void setCaption(
            int hwnd,
            String caption);

    public void setStyle(
            int hwnd,
            int style);

    public void addControl(
            int hwnd,
            DialogItemInfo itemInfo);

    public void setEvent(
            int hwnd,
            int type,
            int id,
            int eventId);

    public void setMenu(
            int hwnd,
            MenuHandler menuHandler,
            int menuId);

    public void setKey(
            int hwnd,
            int id,
            boolean ending);

    /**
     * The sendMessage overloads differ only in the type of longParam or in the array argument.
     * Calls passing null must cast it to select the right overload. wordParam is a long here, but
     * it is an int in sendMessagePintResult.
     */
    public void sendMessage(
            int hwndDialog,
            int id,
            int message,
            long wordParam,
            int longParam);

    public void sendMessage(
            int hwndDialog,
            int id,
            int message,
            long wordParam,
            String longParam);

    /**
     * Methods with a Result suffix return void. They take a replyId, and the answer goes back
     * through that id instead of a return value.
     */
    public void sendMessageResult(
            int hwndDialog,
            int id,
            int message,
            long wordParam,
            int longParam,
            int replyId);

    public void sendMessageResult(
            int hwndDialog,
            int id,
            int message,
            long wordParam,
            String longParam,
            int replyId);

    public void sendMessagePintResult(
            int hwndDialog,
            int id,
            int message,
            int wordParam,
            int longParam,
            int replyId);

    public void sendMessage(
            int hwndDialog,
            int id,
            int message,
            String value[]
    );

    public void sendMessageResult(
            int hwndDialog,
            int id,
            int message,
            String value[],
            int replyId);

    /**
     * The data array is read using the layout given in the template string. The update variant
     * also takes an updateId.
     */
    public void sendMessageStructResult(
            int hwndDialog,
            int id,
            int message,
            long wordParam,
            byte data[],
            String template,
            int replyId);

    /**
     * This takes both replyId and updateId, in that order. Swapping them compiles without error,
     * because both are ints.
     */
    public void sendMessageStructUpdate(
            int hwndDialog,
            int id,
            int message,
            long wordParam,
            byte data[],
            String template,
            int replyId,
            int updateId);

    /**
     * The add and remove bit masks are applied to the control style. The exStyle argument picks
     * which style set the change applies to.
     */
    public void modifyControlStyle(
            int hwnd,
            int id,
            int add,
            int remove,
            int exStyle);

    public void setStandardProperty(
            int hwnd,
            int id,
            int property,
            String value);

    public String getStandardProperty(
            int hwnd,
            int id,
            int property);

    public int getStandardPropertyId(String property);

    public void setMainProperty(
            int hwnd,
            int id,
            String value);

    public void setControlFont(
            int hwnd,
            int id,
            String name,
            int size,
            int colour);

    public void setControlColours(
            int hwnd,
            int id,
            int added,
            int colour);

    public void getTemplateText(
            int hwndDialog,
            int id,
            int dialogId);

    public void subclassControl(
            int hwnd,
            int id,
            int type,
            int subClass);

    public void setTooltip(
            int hwnd,
            int id,
            String text);

    /**
     * getRadio returns void, and as with the other get methods its result is delivered outside
     * this call. The check argument is part of the request.
     */
    public void getRadio(
            int hwndDialog,
            int first,
            int last,
            int check);

    public void setRadio(
            int hwnd,
            int first,
            int last,
            int check);

    public void findControlHwnd(
            int hwnd,
            int id,
            int replyId);

    /**
     * This is one of the few lookups that returns its value directly. findControlHwnd instead
     * replies through replyId.
     */
    public int getHwnd(int hwnd, int id);

    public String scriptSendMessage(
            int hwnd,
            int id,
            long messageId,
            String wordParam,
            String longParam);

    public void setFocus(int hwndDialog, int id);

    public void setFocusToControl(int hwndDialog, int hwnd, int id);

    public void loseFocusFromDialog();

    public void setEventReply(int hwnd, int reply);

    /**
     * tr and bl name the top-right and bottom-left values used in the reply. They are not
     * coordinates passed in by the caller.
     */
    public void getRect(
            int hwnd,
            int id,
            int tr,
            int bl);

    public void getState(
            int hwnd,
            int id);

    public void setState(
            int hwnd,
            int id);

    public Dispatch createDispatch(int hwnd, int id);

    /**
     * startXY and wh are arrays of int. How many elements they need is up to the implementation.
     */
    public void moveControl(
            int hwnd,
            int id,
            int flags,
            int startXY[],
            int wh[],
            boolean def);

    public void popupMenu(
            int appHwnd,
            int hwnd,
            MenuHandler menuHandler,
            int menuId,
            int x,
            int y,
            int layout,
            int width,
            int height);

    public int chooseColour(int algorithm, int colour);

    public void setWebStyleForType(int hwnd, String webStyle);

    public void setWebStyleForDialog(int hwnd, String id);
}
