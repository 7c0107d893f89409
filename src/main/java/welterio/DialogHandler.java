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
     * These SUBCLASS_ values are numbered 0 to 11 without gaps. The subclassId argument
     * of subclassControl presumably takes one of them. They share their values with CommandId, so a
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
     * The no-argument overload and the one taking a dlgId are separate methods. Implementations
     * decide how the two differ.
     */
    public Component getDialogParent();

    public Component getDialogParent(int dlgId);

    public void show(int dlgId, int parentId);

    public void window(int dlgId, int parentId);

    public void popupWindow(
            int dlgId,
            int parentId,
            int alignCtrlId,
            int flags);


    /**
     * This closes a dialog and passes back the code it ends with. That is different from
     * deleteDialog, which removes the dialog itself.
     */
    public void endDialog(
            int dlgId,
            int update,
            int resultId);

    public void setDefaultFont(Font font);

    public void setStyleManager(WebStyleManager styleManager);

    public void setFont(
            int dlgId,
            String fontName,
            int pointSize);

    public void setBackground(
            int dlgId,
            int background);

    public void setSize(
            int dlgId,
            int newWidth,
            int newHeight);

    public void setTopLeft(
            int dlgId,
            int newX,
            int newY);

    public void setScrollBars(
            int dlgId,
            Dimension maxSize,
            Dimension scrollStep);

    public void setFlags(
            int dlgId,
            int flags);

    /**
     * The base units go back through replyId, not as a return value. Methods on this interface that
     * look like getters often send their answer back as a later message instead of returning it.
     */
    public void getBaseUnits(
            int dlgId,
            int replyId);

    public int messageBox(
            String text,
            String title,
            int flags,
            int parentDlgId);

    /**
     * A dialog is addressed by the dlgId number the caller chooses here. Every later call on the
     * dialog must pass the same number.
     */
    public void newDialog(
            int dlgId,
            int x,
            int y,
            int width,
            int height,
            ImageManager im);

    public void deleteDialog(int dlgId);

    public void setCaption(
            int dlgId,
            String caption);

    public void setStyle(
            int dlgId,
            int style);

    public void addControl(
            int dlgId,
            DialogItemInfo dii);

    public void setEvent(
            int dlgId,
            int controlId,
            int eventId,
            int argCount);

    public void setMenu(
            int dlgId,
            MenuHandler menuHandler,
            int menuId);

    public void setKey(
            int dlgId,
            int keyId,
            boolean set);

    /**
     * The sendMessage overloads differ only in the type of lparam or value, or in the array
     * argument. Calls passing null must cast it to select the right overload. wparam is a long
     * here, but it is an int in sendMessagePintResult.
     */
    public void sendMessage(
            int dlgId,
            int ctrlId,
            int msg,
            long wparam,
            int lparam);

    public void sendMessage(
            int dlgId,
            int ctrlId,
            int msg,
            long wparam,
            String value);

    /**
     * Methods with a Result suffix return void. They take a replyId, and the answer goes back
     * through that id instead of a return value.
     */
    public void sendMessageResult(
            int dlgId,
            int ctrlId,
            int msg,
            long wparam,
            int lparam,
            int replyId);

    public void sendMessageResult(
            int dlgId,
            int ctrlId,
            int msg,
            long wparam,
            String value,
            int replyId);

    public void sendMessagePintResult(
            int dlgId,
            int ctrlId,
            int msg,
            int wparam,
            int lparam,
            int replyId);

    public void sendMessage(
            int dlgId,
            int ctrlId,
            int msg,
            String args[]
    );

    public void sendMessageResult(
            int dlgId,
            int ctrlId,
            int msg,
            String args[],
            int replyId);

    /**
     * The dataStruct array goes to the control with its text. The update variant also takes a
     * textSize.
     */
    public void sendMessageStructResult(
            int dlgId,
            int ctrlId,
            int msg,
            long wparam,
            byte dataStruct[],
            String text,
            int replyId);

    /**
     * This takes both textSize and replyId, in that order. Swapping them compiles without error,
     * because both are ints.
     */
    public void sendMessageStructUpdate(
            int dlgId,
            int ctrlId,
            int msg,
            long wparam,
            byte dataStruct[],
            String text,
            int textSize,
            int replyId);

    /**
     * The remove and add bit masks are applied to the control style, and the flags are passed on
     * to the control.
     */
    public void modifyControlStyle(
            int dlgId,
            int ctrlId,
            int remove,
            int add,
            int flags);

    public void setStandardProperty(
            int dlgId,
            int ctrlId,
            int propId,
            String value);

    public String getStandardProperty(
            int dlgId,
            int ctrlId,
            int propId);

    public int getStandardPropertyId(String name);

    public void setMainProperty(
            int dlgId,
            int propId,
            String value);

    public void setControlFont(
            int dlgId,
            int ctrlId,
            String fontName,
            int pointSize,
            int style);

    public void setControlColours(
            int dlgId,
            int ctrlId,
            int fore,
            int back);

    public void getTemplateText(
            int dlgId,
            int ctrlId,
            int replyId);

    public void subclassControl(
            int dlgId,
            int ctrlId,
            int subclassId,
            int extraData);

    public void setTooltip(
            int dlgId,
            int ctrlId,
            String text);

    /**
     * getRadio returns void, and as with the other get methods its result is delivered outside
     * this call, through replyId.
     */
    public void getRadio(
            int dlgId,
            int firstId,
            int lastId,
            int replyId);

    public void setRadio(
            int dlgId,
            int firstId,
            int lastId,
            int selectedId);

    public void findControlHwnd(
            int dlgId,
            int hwnd,
            int replyId);

    /**
     * This is one of the few lookups that returns its value directly. findControlHwnd instead
     * replies through replyId.
     */
    public int getHwnd(int dlgId, int ctrlId);

    public String scriptSendMessage(
            int hwnd,
            int msg,
            long wParam,
            String textParam,
            String flags);

    public void setFocus(int dlgId, int replyId);

    public void setFocusToControl(int dlgId, int ctrlId, int replyId);

    public void loseFocusFromDialog();

    public void setEventReply(int dlgId, int reply);

    /**
     * option picks which rectangle is measured, and the reply goes back through replyId. No
     * coordinates are passed in by the caller.
     */
    public void getRect(
            int dlgId,
            int ctrlId,
            int option,
            int replyId);

    public void getState(
            int dlgId,
            int replyId);

    public void setState(
            int dlgId,
            int option);

    public Dispatch createDispatch(int dlgId, int ctrlId);

    /**
     * posSpecified and newPos are arrays of int. How many elements they need is up to the
     * implementation.
     */
    public void moveControl(
            int dlgId,
            int ctrlId,
            int specifiedCount,
            int posSpecified[],
            int newPos[],
            boolean dialogUnits);

    public void popupMenu(
            int dlgId,
            int ctrlId,
            MenuHandler menuHandler,
            int menuId,
            int x,
            int y,
            int flags,
            int posFlags,
            int replyId);

    public int chooseColour(int dlgId, int defColour);

    public void setWebStyleForType(int typeId, String styleName);

    public void setWebStyleForDialog(int dlgId, String styleName);
}
