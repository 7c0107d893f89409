/*
 * Names every command identifier as a package-private int constant, so only code in package
 * welterio can refer to these names. The values run from 0 to 350 with no gaps and no repeats, so
 * each number maps back to exactly one name. They are compile-time constants, so they are copied
 * into any class that reads them and can serve as switch case labels. A changed value reaches such
 * classes only when they are recompiled. Names that share a prefix are not always numbered
 * together, because several families continue in later blocks.
 */
package welterio;

/**
 * Identifiers of command messages
 */
public class CommandId {

    /**
     * Zero is taken by NONE. An int field or array element that has not been assigned also reads 0
     * in Java, so an identifier that was never set cannot be told apart from NONE.
     */
    static final int       NONE=0;

    /**
     * Each constant from here on is one more than the one before it, across the blank-line breaks
     * as well. Inserting a name in the middle and renumbering would change the value of every name
     * after it.
     */
    static final int       LICENSE_MSG=1;
    static final int       SYSTEM_METRICS=2;
    static final int       MESSAGE_BOX=3;
    static final int       SHOW=4;
    static final int       POSITION=5;
    static final int       TITLE=6;
    static final int       SHOW_STATUSBAR=7;
    static final int       STATUS_TEXT=8;
    static final int       SET_INDICATOR=9;
    static final int       ALWAYS_ON_TOP=10;

    /**
     * The CB_ names are split: 11 to 14 here, then CB_GETINFO at 292 and CB_MOVE, CB_CHANGE and
     * CB_WRAP at 313 to 315. A test for values between CB_SHOW_MENU and CB_HIDE misses those four.
     */
    static final int       CB_SHOW_MENU=11;
    static final int       CB_HIDE_MENU=12;
    static final int       CB_SHOW=13;
    static final int       CB_HIDE=14;

    /**
     * DBOX_SHOW at 15 through DBOX_DELETE at 57 is the longest unbroken run of one prefix, with 43
     * names. It is not the whole DBOX_ family, which also has names at 207, 208, 243, 261 to 282,
     * 316 to 319, 323, 342 to 345 and 348.
     */
    static final int       DBOX_SHOW=15;
    static final int       DBOX_WINDOW=16;
    static final int       DBOX_MENU=17;
    static final int       DBOX_NEW=18;
    static final int       DBOX_CAPTION=19;
    static final int       DBOX_STYLE=20;
    static final int       DBOX_FONT=21;
    static final int       DBOX_ADD_CONTROL=22;
    static final int       DBOX_SIZE=23;
    static final int       DBOX_MOVE=24;
    /**
     * The DBOX_SEND_ names take 25 to 40 here and come back at 207 and 208 as
     * DBOX_SEND_DIALOG_MESSAGE and its _RESULT form.
     */
    static final int       DBOX_SEND_MESSAGE=25;
    static final int       DBOX_SEND_MESSAGE_TEXT=26;
    static final int       DBOX_SEND_COMMAND_RESULT=27;
    static final int       DBOX_SEND_COMMAND_TEXT_RESULT=28;
    static final int       DBOX_SEND_COMMAND_PINT_RESULT=29;
    static final int       DBOX_SEND_MESSAGE_ENCODED=30;
    static final int       DBOX_SEND_MESSAGE_ARRAY=31;
    static final int       DBOX_SEND_MESSAGE_ARRAY_RESULT=32;
    static final int       DBOX_SEND_MESSAGE_STRUCT_RESULT=33;
    static final int       DBOX_SEND_MESSAGE_STRUCT_TEXT_RESULT=34;
    static final int       DBOX_SEND_MESSAGE_STRUCT_UPDATE=35;
    static final int       DBOX_SEND_MESSAGE_STRUCT_TEXT_UPDATE=36;
    static final int       DBOX_SEND_PSEUDO=37;
    static final int       DBOX_SEND_PSEUDO_TEXT=38;
    static final int       DBOX_SEND_PSEUDO_RESULT=39;
    static final int       DBOX_SEND_PSEUDO_RESULT2=40;
    static final int       DBOX_CTRL_FONT=41;
    static final int       DBOX_CTRL_COLOUR=42;
    static final int       DBOX_GET_RADIO=43;
    static final int       DBOX_CHECK_RADIO=44;
    static final int       DBOX_SUBCLASS_CTRL=45;
    static final int       DBOX_SET_STD_PROPERTY=46;
    static final int       DBOX_GET_STD_PROPERTY=47;
    static final int       DBOX_SET_SHOWN_STD_PROPERTY=48;
    static final int       DBOX_GET_SHOWN_STD_PROPERTY=49;
    static final int       DBOX_SET_MAIN_PROPERTY=50;
    static final int       DBOX_GET_MAIN_PROPERTY=51;
    static final int       DBOX_SET_EVENT=52;
    static final int       DBOX_GET_RECT=53;
    static final int       DBOX_BASE_UNITS=54;
    static final int       DBOX_SET_FLAGS=55;
    static final int       DBOX_END=56;
    static final int       DBOX_DELETE=57;

    /**
     * EVENT_FINISHED at 58 sits alone between the DBOX_ and DDE_ blocks and falls in neither
     * range.
     */
    static final int       EVENT_FINISHED=58;

    /**
     * The DDE_ names here cover 59 to 68, and DDE_NAME through DDE_ANY_LINK_CHANGED continue the
     * family at 329 to 333.
     */
    static final int       DDE_GET_VAR_REPLY=59;
    static final int       DDE_CLOSE=60;
    static final int       DDE_POKE=61;
    static final int       DDE_EXECUTE=62;
    static final int       DDE_REQUEST=63;
    static final int       DDE_TIMEOUT=64;
    static final int       DDE_ADD_VAR_LINK=65;
    static final int       DDE_REMOVE_VAR_LINK=66;
    static final int       DDE_LAST_ERROR=67;
    static final int       DDE_CREATE=68;

    /**
     * DISPATCH_ runs 69 to 88 here, twenty names, with DISPATCH_GET_PROGID apart at 346.
     */
    static final int       DISPATCH_DELETE=69;
    static final int       DISPATCH_CREATE_PROGID=70;
    static final int       DISPATCH_CREATE_DISPATCH=71;
    static final int       DISPATCH_CREATE_FILE=72;
    static final int       DISPATCH_CREATE_ACTIVE=73;
    static final int       DISPATCH_GET=74;
    static final int       DISPATCH_SETUP=75;
    static final int       DISPATCH_RESET=76;
    static final int       DISPATCH_GET_DEFAULT_NAME=77;
    static final int       DISPATCH_GET_DEFAULT=78;
    static final int       DISPATCH_SET_DEFAULT=79;
    static final int       DISPATCH_GET_PROPERTY=80;
    static final int       DISPATCH_SET_PROPERTY=81;
    static final int       DISPATCH_GET_ML_PROPERTY=82;
    static final int       DISPATCH_SET_ML_PROPERTY=83;
    static final int       DISPATCH_SET_INDEXED_PROPERTY=84;
    static final int       DISPATCH_GET_METHOD_SUB=85;
    static final int       DISPATCH_INVOKE=86;
    static final int       DISPATCH_FREE_METHOD=87;
    static final int       DISPATCH_ADD_ENUMS=88;

    /**
     * DISPLAY_ values 89 to 97 are followed by RESIZE_FIT_DISPLAY at 98. More DISPLAY_ names
     * appear at 204, 254 to 259, 293 and 297, so the prefix cannot be recognised from one number
     * range.
     */
    static final int       DISPLAY_FONT=89;
    static final int       DISPLAY_SET_EFFECT=90;
    static final int       DISPLAY_USE_STYLE=91;
    static final int       DISPLAY_EXTRA_LINE_SPACING=92;
    static final int       DISPLAY_DRAW_GRAPHICS=93;
    static final int       DISPLAY_CARET_POS=94;
    static final int       DISPLAY_MOUSE_INFO=95;
    static final int       DISPLAY_SCREEN_RESIZE=96;
    static final int       DISPLAY_UPDATE=97;
    static final int       RESIZE_FIT_DISPLAY=98;

    /**
     * DRAW_ covers 99 to 115 here, and DRAW_COPY stands apart at 327.
     */
    static final int       DRAW_TO=99;
    static final int       DRAW_SETPOS=100;
    static final int       DRAW_PEN=101;
    static final int       DRAW_BRUSH=102;
    static final int       DRAW_FONT=103;
    static final int       DRAW_LINE=104;
    static final int       DRAW_FULL_LINE=105;
    static final int       DRAW_RECT=106;
    static final int       DRAW_ELLIPSE=107;
    static final int       DRAW_PIE=108;
    static final int       DRAW_ARC=109;
    static final int       DRAW_CHORD=110;
    static final int       DRAW_POLY=111;
    static final int       DRAW_WRITE=112;
    static final int       DRAW_IMAGE=113;
    static final int       DRAW_ERASE=114;
    static final int       DRAW_SET_SIZE=115;

    /**
     * HOTSPOT_, from 116 to 122, keeps all of its names in a single unbroken run. So do IMAGELIST_
     * at 244 to 252, FTP_ at 214 to 235 and MAIL_ at 236 to 242.
     */
    static final int       HOTSPOT_ADD=116;
    static final int       HOTSPOT_REMOVE=117;
    static final int       HOTSPOT_ENABLE=118;
    static final int       HOTSPOT_DISPLAY=119;
    static final int       HOTSPOT_DELETE_ALL=120;
    static final int       HOTSPOT_STYLE_CHANGE=121;
    static final int       HOTSPOT_COLOUR_CHANGE=122;

    /**
     * MENU_ spans 123 to 133 here. It continues with MENU_OPEN_COMMAND and MENU_CLOSE_COMMAND at
     * 286 and 287, and with MENU_HELP_TEXT and MENU_DELETE_ITEM at 337 and 338.
     */
    static final int       MENU_NEW=123;
    static final int       MENU_ATTACH=124;
    static final int       MENU_ITEM=125;
    static final int       MENU_SEPARATOR=126;
    static final int       MENU_DELETE=127;
    static final int       MENU_REMOVE=128;
    static final int       MENU_DETACH=129;
    static final int       MENU_CHECK=130;
    static final int       MENU_ENABLE=131;
    static final int       MENU_POPUP=132;
    static final int       MENU_MAIN=133;

    /**
     * SCREEN_ takes 134 to 137 here and continues with SCREEN_RESET at 203 and SCREEN_ATTRIBUTES
     * at 253.
     */
    static final int       SCREEN_LINE_CHANGE=134;
    static final int       SCREEN_BLOCK_CHANGE=135;
    static final int       SCREEN_VSCROLL=136;
    static final int       SCREEN_FORM_FEED=137;

    /**
     * SELECT_CLEAR and SELECT_AREA take 138 and 139, while SELECT_START, SELECT_END and
     * SELECT_KEYBOARD are at 321, 322 and 328.
     */
    static final int       SELECT_CLEAR=138;
    static final int       SELECT_AREA=139;

    static final int       VSCROLL_TO=140;
    static final int       VSCROLL=141;
    static final int       HSCROLL=142;

    /**
     * The names from 143 to 162 share no common prefix, so this block has no family range to test.
     */
    static final int       FILE_BROWSE=143;
    static final int       CHOOSE_COLOUR=144;
    static final int       FONT_LIST=145;
    static final int       FONT_SIZES=146;
    static final int       SYSTEM_COLOUR=147;
    static final int       SYSTEM_FONT=148;
    static final int       RUN_AND_WAIT=149;
    static final int       ACTIVATE=150;
    static final int       SEND_KEYS=151;
    static final int       IS_TASK=152;
    static final int       IS_APP=153;
    static final int       FRAME_MESSAGE_BOX=154;
    static final int       RUN_PROGRAM=155;
    static final int       CLIPBOARD_READ=156;
    static final int       COPY=157;
    static final int       COPY_SPECIAL=158;
    static final int       HELP_TOPIC_ID=159;
    static final int       HELP_TOPIC_NAME=160;
    static final int       EXIT=161;
    static final int       REPORT_ERROR=162;

    /**
     * FILE_ and FM_ names interleave. FILE_ appears at 143, 163 to 168 and 211, and FM_ at 169 to
     * 181, 187, 188 and 210, with the CF_ names at 182 to 186 between them.
     */
    static final int       FILE_SEEK=163;
    static final int       FILE_READ=164;
    static final int       FILE_WRITE=165;
    static final int       FILE_CLOSE=166;
    static final int       FILE_POSITION=167;
    static final int       FILE_LENGTH=168;
    static final int       FM_OPEN_FILE=169;
    static final int       FM_TEMP_FILE_NAME=170;
    static final int       FM_TEMP_FILE_IN_FOLDER=171;
    static final int       FM_DELETE_FILE=172;
    static final int       FM_CREATE_DIR=173;
    static final int       FM_CREATE_FOLDER=174;
    static final int       FM_DELETE_DIR=175;
    static final int       FM_FILE_MOVE=176;
    static final int       FM_FILE_COPY=177;
    static final int       FM_FILE_EXIST=178;
    static final int       FM_DIR_EXIST=179;
    static final int       FM_FILE_INFO=180;
    static final int       FM_FILE_LIST=181;

    static final int       CF_GET_STRING=182;
    static final int       CF_WRITE_STRING=183;
    static final int       CF_GET_INTEGER=184;
    static final int       CF_GET_SECTION=185;
    static final int       CF_REMOVE=186;
    static final int       FM_READ_WIC=187;
    static final int       FM_WRITE_WIC=188;

    static final int       LOGIN_ERROR=189;
    static final int       LOGIN_SUCCESS=190;

    static final int       IMAGE_LOAD_START=191;
    static final int       IMAGE_LOAD_BLOCK=192;
    static final int       IMAGE_LOAD_END=193;

    static final int       GET_FOCUS_HWND=194;

    static final int       CARET_LINE=195;
    static final int       CARET_BLINK=196;
    static final int       CARET_VISIBLE=197;

    static final int       PRINT_FILE=198;
    static final int       PRINT_FILE_DIRECT=199;
    static final int       GET_DEFAULT_PRINTER=200;
    static final int       GET_PRINTER_LIST=201;
    static final int       GET_OS_INFO=202;

    /**
     * From SCREEN_RESET at 203 onward, names whose prefix already appeared above get numbers after
     * all the earlier blocks, not next to their family.
     */
    static final int       SCREEN_RESET=203;
    
    static final int       DISPLAY_SET_OLD_REAL_FLASH=204;
    
    static final int       ANOTHER_SESSION=205;
    
    static final int       BEEP=206;

    static final int       DBOX_SEND_DIALOG_MESSAGE=207;
    static final int       DBOX_SEND_DIALOG_MESSAGE_RESULT=208;

    static final int       SHOW_HELP=209;

    static final int       FM_SET_MODIFIED_TIME=210;
    
    static final int       FILE_STATUS=211;

    static final int       BUSY_SHOW=212;
    static final int       BUSY_CLOSE=213;

    /**
     * FTP_START at 214 through FTP_LAST_ERROR at 235 is one run of 22 names.
     */
    static final int       FTP_START=214;
    static final int       FTP_STOP=215;
    static final int       FTP_CONNECT=216;
    static final int       FTP_DISCONNECT=217;
    static final int       FTP_CREATE_DIR=218;
    static final int       FTP_DELETE_DIR=219;
    static final int       FTP_GET_DIR=220;
    static final int       FTP_SET_DIR=221;
    static final int       FTP_OPEN_FILE=222;
    static final int       FTP_CLOSE_FILE=223;
    static final int       FTP_READ=224;
    static final int       FTP_WRITE=225;
    static final int       FTP_SET_POS=226;
    static final int       FTP_DELETE_FILE=227;
    static final int       FTP_RENAME_FILE=228;
    static final int       FTP_GET_FILE=229;
    static final int       FTP_PUT_FILE=230;
    static final int       FTP_FILE_LIST=231;
    static final int       FTP_FILE_EXIST=232;
    static final int       FTP_DIR_EXIST=233;
    static final int       FTP_FILE_INFO=234;
    static final int       FTP_LAST_ERROR=235;

    static final int       MAIL_SEND=236;
    static final int       MAIL_READ=237;
    static final int       MAIL_ADDRESS=238;
    static final int       MAIL_DELETE=239;
    static final int       MAIL_LOGON=240;
    static final int       MAIL_FIND=241;
    static final int       MAIL_LOOKUP=242;

    static final int       DBOX_SET_KEY=243;

    static final int       IMAGELIST_LOAD=244;
    static final int       IMAGELIST_CREATE=245;
    static final int       IMAGELIST_ADD_BITMAP=246;
    static final int       IMAGELIST_ADD_ICON=247;
    static final int       IMAGELIST_REMOVE=248;
    static final int       IMAGELIST_COUNT=249;
    static final int       IMAGELIST_ICON_SIZE=250;
    static final int       IMAGELIST_INFO=251;
    static final int       IMAGELIST_DELETE=252;
    
    static final int       SCREEN_ATTRIBUTES=253;
    static final int       DISPLAY_IGNORE_BOLD=254;
    static final int       DISPLAY_IGNORE_REVERSE=255;
    /**
     * DISPLAY_IGNORE_REVERSE is 255 and DISPLAY_DEFAULT_FORE_INDEX is 256, so from here on the
     * values no longer fit in eight unsigned bits. Holding every identifier in this class takes at
     * least nine.
     */
    static final int       DISPLAY_DEFAULT_FORE_INDEX=256;
    static final int       DISPLAY_DEFAULT_BACK_INDEX=257;

    static final int       DISPLAY_BACKGROUND_IMAGE=258;
    static final int       DISPLAY_BACKGROUND_TILE=259;
    static final int       UPDATE_MENU_RECORD=260;
    
    /**
     * DBOX_SET_BACKGROUND at 261 through DBOX_POPUP_MENU at 282 is the second DBOX_ run, with 22
     * names.
     */
    static final int       DBOX_SET_BACKGROUND=261;
    static final int       DBOX_MIN_ICON=262;
    static final int       DBOX_INPUT_OK=263;
    static final int       DBOX_GET_NEXT_EVENT=264;
    static final int       DBOX_CTRL_BACK_STYLE=265;
    static final int       DBOX_CTRL_MOVE=266;
    static final int       DBOX_CTRL_SHOW=267;
    static final int       DBOX_NEXT_CTRL=268;
    static final int       DBOX_MODIFY_STYLE=269;
    static final int       DBOX_SET_STATE=270;
    static final int       DBOX_GET_STATE=271;
    static final int       DBOX_SET_FOCUS=272;
    static final int       DBOX_CTRL_SET_FOCUS=273;
    static final int       DBOX_SET_SCROLL_BARS=274;
    static final int       DBOX_ENABLE_TOOLTIPS=275;
    static final int       DBOX_FIND_FOCUS_CTRL=276;
    static final int       DBOX_HWND=277;
    static final int       DBOX_FIND_HWND_CTRL=278;
    static final int       DBOX_SET_TOOLTIP=279;
    static final int       DBOX_PANELS=280;
    static final int       DBOX_MIN_SIZE=281;
    static final int       DBOX_POPUP_MENU=282;
    
    static final int       MONITOR=283;
    /**
     * FRAME_ names are split between FRAME_MESSAGE_BOX at 154 and FRAME_HWND and FRAME_SET_FOCUS
     * at 284 and 285.
     */
    static final int       FRAME_HWND=284;
    static final int       FRAME_SET_FOCUS=285;
    
    static final int       MENU_OPEN_COMMAND=286;
    static final int       MENU_CLOSE_COMMAND=287;
    
    static final int       KEY_SET=288;
    
    static final int       HOURGLASS=289;
    static final int       KEYBOARD_LOCK=290;
    static final int       INFOBOX=291;
    static final int       CB_GETINFO=292;
    static final int       DISPLAY_ON=293;
    static final int       CLIPBOARD_WRITE=294;
    static final int       SHOW_VSCROLLBAR=295;
    static final int       SHOW_HSCROLLBAR=296;
    static final int       DISPLAY_AUTO_SCALE=297;
    static final int       SNAP_TO_SIZE=298;
    /**
     * SESSION_ names take 299 to 302, and SESSION_COPY is at 335. ANOTHER_SESSION at 205 and
     * MAX_SESSIONS at 334 do not start with that prefix.
     */
    static final int       SESSION_MOVE=299;
    static final int       SESSION_SIZE=300;
    static final int       SESSION_ENABLE=301;
    static final int       SESSION_LOCKSIZE=302;
    static final int       FOLDER_BROWSE=303;
    static final int       SETUP_PRINTER=304;
    static final int       CHOOSE_FONT=305;
    static final int       SYSTEM_FOLDER=306;
    static final int       GET_FOCUS_DIALOG=307;
    static final int       SCRIPT_SEND_MESSAGE=308;
    static final int       FIND_HWND=309;
    static final int       MOUSE_CURSOR_NAME=310;
    static final int       MOUSE_CURSOR_ID=311;
    static final int       GET_WINDOW_POS=312;
    static final int       CB_MOVE=313;
    static final int       CB_CHANGE=314;
    static final int       CB_WRAP=315;

    static final int       DBOX_BOLD=316;
    static final int       DBOX_GET_TEMPLATE_TEXT=317;

    static final int       DBOX_BUTTON_IMAGE=318;
    static final int       DBOX_DROP_TARGET=319;
    static final int       REPLY=320;
    static final int       SELECT_START=321;
    static final int       SELECT_END=322;
    static final int       DBOX_POPUP_WINDOW=323;
    static final int       CAPS_LOCK_MODE=324;
    static final int       NUM_LOCK_MODE=325;
    /**
     * RESIZE_FIT_SCREEN at 326 matches RESIZE_FIT_DISPLAY at 98 by name but is far from it in
     * value.
     */
    static final int       RESIZE_FIT_SCREEN=326;
    static final int       DRAW_COPY=327;
    static final int       SELECT_KEYBOARD=328;
    static final int       DDE_NAME=329;
    static final int       DDE_VAR_CHANGED=330;
    static final int       DDE_HOST_LINK=331;
    static final int       DDE_LINK_CHANGED=332;
    static final int       DDE_ANY_LINK_CHANGED=333;
    static final int       MAX_SESSIONS=334;
    static final int       SESSION_COPY=335;
    static final int       GET_SUPPORT_INFO=336;
    static final int       MENU_HELP_TEXT=337;
    static final int       MENU_DELETE_ITEM=338;
    static final int       ALLOW_RESTORE=339;
    static final int       CHECK_PRINTER=340;
    static final int       GET_U2_DEVID=341;
    static final int       DBOX_REFRESH_MENU=342;
    static final int       DBOX_EXSTYLE=343;
    static final int       DBOX_SET_ACTIVEX_PROPERTY=344;
    static final int       DBOX_GET_ACTIVEX_PROPERTY=345;
    static final int       DISPATCH_GET_PROGID=346;
    static final int       WEBSTYLE_FOR_TYPE=347;
    static final int       DBOX_SET_WEBSTYLE=348;
    static final int       SHOW_URL=349;
    /**
     * WORK_AREA at 350 is the highest value, so 351 is the first free one. Giving a new name an
     * existing value would make two names share it, and any switch that lists both as case labels
     * would no longer compile, because duplicate labels are rejected.
     */
    static final int       WORK_AREA=350;
}
