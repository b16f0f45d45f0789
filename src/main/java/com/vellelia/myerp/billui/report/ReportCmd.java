/*
 * Defines integer codes for the report designer's commands. Each code after the first two is the
 * one before it plus one, which gives the distinct values 1 through 68 in the order they are
 * declared; the trailing comments record the value each step gives.
 */
package com.vellelia.myerp.billui.report;

public class ReportCmd {
    public static final int CMD_NEW_REPORT = 1;

    public static final int CMD_OPEN_REPORT = 2;

    /**
     * Because the values are chained, adding a constant anywhere in the chain moves every later
     * value up by one, and any stored or compared raw number would then mean a different command.
     */
    public static final int CMD_SAVE_REPORT = CMD_OPEN_REPORT + 1; //3

    public static final int CMD_DELETE_ROW = CMD_SAVE_REPORT + 1; //4

    public static final int CMD_DELETE_COLUMN = CMD_DELETE_ROW + 1; //5

    public static final int CMD_MERGE_CELL = CMD_DELETE_COLUMN + 1; //6

    public static final int CMD_SPLIT_CELL = CMD_MERGE_CELL + 1; //7

    public static final int CMD_LEFT_ALIGN = CMD_SPLIT_CELL + 1; //8

    public static final int CMD_CENTER_ALIGN = CMD_LEFT_ALIGN + 1; //9

    public static final int CMD_RIGHT_ALIGN = CMD_CENTER_ALIGN + 1; //10

    /**
     * The border commands run from 11 to 21. The out-border group, 14 to 17, and the per-side
     * group, 18 to 21, both list their sides in the order left, right, top, bottom.
     */
    public static final int CMD_CELL_NO_BORDER = CMD_RIGHT_ALIGN + 1; //11

    public static final int CMD_CELL_FULL_BORDER = CMD_CELL_NO_BORDER + 1; //12

    public static final int CMD_CELL_FULL_OUT_BORDER = CMD_CELL_FULL_BORDER + 1; //13

    public static final int CMD_CELL_OUT_LEFT_BORDER = CMD_CELL_FULL_OUT_BORDER + 1; //14

    public static final int CMD_CELL_OUT_RIGHT_BORDER = CMD_CELL_OUT_LEFT_BORDER + 1; //15

    public static final int CMD_CELL_OUT_TOP_BORDER = CMD_CELL_OUT_RIGHT_BORDER + 1; //16

    public static final int CMD_CELL_OUT_BOTTOM_BORDER = CMD_CELL_OUT_TOP_BORDER + 1; //17

    public static final int CMD_CELL_LEFT_BORDER = CMD_CELL_OUT_BOTTOM_BORDER + 1; //18

    public static final int CMD_CELL_RIGHT_BORDER = CMD_CELL_LEFT_BORDER + 1; //19

    public static final int CMD_CELL_TOP_BORDER = CMD_CELL_RIGHT_BORDER + 1; //20

    public static final int CMD_CELL_BOTTOM_BORDER = CMD_CELL_TOP_BORDER + 1; //21

    /**
     * Vertical alignment codes are 22 to 24; the horizontal ones are 8 to 10.
     */
    public static final int CMD_TOP_ALIGN = CMD_CELL_BOTTOM_BORDER + 1; //22

    public static final int CMD_VCENTER_ALIGN = CMD_TOP_ALIGN + 1; //23

    public static final int CMD_BOTTOM_ALIGN = CMD_VCENTER_ALIGN + 1; //24

    public static final int CMD_BACK_COLOR = CMD_BOTTOM_ALIGN + 1; //25

    public static final int CMD_FORE_COLOR = CMD_BACK_COLOR + 1; //26   

    public static final int CMD_LOAD_OWC_TEMPLATE = CMD_FORE_COLOR + 1; //27

    public static final int CMD_SHOW_VIRTUAL_LINE = CMD_LOAD_OWC_TEMPLATE + 1; //28

    public static final int CMD_SELECT_FONT = CMD_SHOW_VIRTUAL_LINE + 1; //29
    
    public static final int CMD_INSERT_PICTURE = CMD_SELECT_FONT + 1; //30
    
    public static final int CMD_LOAD_SINGLE_OWC_TEMPLATE = CMD_INSERT_PICTURE + 1; //31
    
    public static final int CMD_SET_FIELD_INFO = CMD_LOAD_SINGLE_OWC_TEMPLATE + 1; //32
    
    /**
     * Row and column insert and append codes are 33 to 36, while the row and column delete codes
     * are 4 and 5.
     */
    public static final int CMD_INSERT_ROW = CMD_SET_FIELD_INFO + 1; //33
    
    public static final int CMD_APPEND_ROW = CMD_INSERT_ROW + 1; //34
    
    public static final int CMD_INSERT_COLUMN = CMD_APPEND_ROW + 1; //35
 
    public static final int CMD_APPEND_COLUMN = CMD_INSERT_COLUMN + 1; //36

    public static final int CMD_BORDER_COLOR = CMD_APPEND_COLUMN + 1; //37
    
    public static final int CMD_INSERT_CHART = CMD_BORDER_COLOR + 1; //38

    public static final int CMD_SET_NUMBER_FIELD = CMD_INSERT_CHART + 1; //39
    
    public static final int CMD_SET_TEXT_FIELD = CMD_SET_NUMBER_FIELD + 1; //40
    
    public static final int CMD_CLEAR_FIELD = CMD_SET_TEXT_FIELD + 1; //41
    
    public static final int CMD_PRINT = CMD_CLEAR_FIELD + 1; //42
    
    public static final int CMD_SAVE_PRINT_TEMPLATE = CMD_PRINT + 1; //43
    
    public static final int CMD_PAGE_SETUP = CMD_SAVE_PRINT_TEMPLATE + 1; //44
    
    public static final int CMD_FIX = CMD_PAGE_SETUP + 1; //45
    
    /**
     * The blank line after this constant does not break the chain; CMD_EXPORT_EXCEL still follows
     * at 47.
     */
    public static final int CMD_SET_FLOAT_ROW = CMD_FIX + 1; //46
    

    public static final int CMD_EXPORT_EXCEL = CMD_SET_FLOAT_ROW + 1; //47
    
    public static final int CMD_ADD_REPORT = CMD_EXPORT_EXCEL + 1; //48
    
    public static final int CMD_DELETE_REPORT = CMD_ADD_REPORT + 1; //49
    
    public static final int CMD_MODIFY_REPORT = CMD_DELETE_REPORT + 1; //50
    
    public static final int CMD_OPEN_FOLDER = CMD_MODIFY_REPORT + 1; //51
    
    /**
     * The font style codes, 52 to 54, are separate from CMD_SELECT_FONT at 29.
     */
    public static final int CMD_BOLD_FONT = CMD_OPEN_FOLDER + 1; //52
    
    public static final int CMD_ITALIC_FONT = CMD_BOLD_FONT + 1; //53
    
    public static final int CMD_UNDERLINE_FONT = CMD_ITALIC_FONT + 1; //54
    
    public static final int CMD_SELECT_CONFIG_PATH = CMD_UNDERLINE_FONT + 1; //55
   
    public static final int CMD_REPORT_RELOAD = CMD_SELECT_CONFIG_PATH + 1; //56
    
    public static final int CMD_COPY_ADD_REPORT = CMD_REPORT_RELOAD + 1; //57
    
    public static final int CMD_REPORT_IMPORT = CMD_COPY_ADD_REPORT + 1; //58
    
    public static final int CMD_REPORT_EXPORT = CMD_REPORT_IMPORT + 1; //59
    
    public static final int CMD_RESET_CONFIG = CMD_REPORT_EXPORT + 1; //60
    
    public static final int CMD_CELL_MULTI_COLUMN = CMD_RESET_CONFIG + 1; //61
    
    public static final int CMD_INCREASE_SCALE = CMD_CELL_MULTI_COLUMN + 1; //62
    
    public static final int CMD_DECREASE_SCALE = CMD_INCREASE_SCALE + 1; //63
    
    public static final int CMD_SET_NUMBER_SEP = CMD_DECREASE_SCALE+1; //64
    
    public static final int CMD_SET_SHOW_ZERO = CMD_SET_NUMBER_SEP+1; //65
    
    /**
     * Row hiding and showing use 66 to 68.
     */
    public static final int CMD_HIDE_ROW = CMD_SET_SHOW_ZERO+1; //66
  
    public static final int CMD_SHOW_HIDEROW = CMD_HIDE_ROW +1; //67
    
    /**
     * A new command chained from this one would get 69.
     */
    public static final int CMD_SHOW_ALL_HIDEROW = CMD_SHOW_HIDEROW +1; //68
}
