package com.vellelia.myerp.dev.ui;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.awt.Font;

/**
 * Rows passed to and returned from this interface count from 0. Parameters named dalRow follow the
 * same numbering, and several of them throw when out of range. getSelectedRowIndex and getBlankRow
 * return -1 when there is no such row. getCellFont returns null for a cell that uses the default
 * font. getGridRowSet returns a static RowSet that is not bound to the grid, so changing it does
 * not update the display. When setAllowBlankRow(true) is on, the last row is always the blank row,
 * so getLastDataRow and getRowCount can differ by one.
 */
public interface IGrid {
	
	/**
	 * 返回Grid的前端活动行。行序号从0开始。
	 * @return
	 */
    int getActiveRow();
    
    /**
     * 返回指定单元格的值
     * @param gridColumnKey
     * @param row 从0开始
     * @return
     */
    Object getValue(String gridColumnKey, int row);
    
    /**
     * 设置指定单元格使用的字体。
     * 
     * @param gridColumnKey
     * @param row
     * @param font
     */
    void setCellFont(String gridColumnKey,int row,Font font);
    
    /**
     * 返回某个单元格的字体，返回null表示字体是默认的
     * @param gridColumnKey
     * @param row
     * @return
     */
    Font getCellFont(String gridColumnKey,int row);
    
    /**
     * 返回Grid是否可编辑
     * @return
     */
    boolean isEnable();
    
    /**
     * 设置Grid是否可编辑
     * @param enable
     */
    void setEnable(boolean enable);
    
    /**
     * 设置Grid是否可见
     * @param show
     */
    void setVisible(boolean show);
    
    /**
     * 强制滚动到指定行，使指定的行显示出来。
     * @param dalRow row越界会抛出异常。
     */
    void forceShowRow(int dalRow);
    
    /**
     * 删除指定dalRow行的的所有子行。
     * @param dalRow
     */
    void deleteChildrenRow(int dalRow);
    
    /**
     * 展开dalRow对应的树行
     * @param dalRow
     */
    void expandRow(int dalRow);
    
    /**
     * dalRow返回是否存在与dalRow同级的子树行，两级之间的缩进方式完全相同。
     * @param dalRow dalRow越界时抛出异常
     * @return
     */
    boolean isRowDefineSubTree(int dalRow);
    
    /**
     * 设置dalRow行是否定义有同级的子树行，
     * @param dalRow isTree为false则抛出异常
     * @param hasSubTree 同级的子树行是否需要缩进
     */
    void setRowDefineSubTree(int dalRow,boolean hasSubTree);
    
    /**
     * 设置dalRow行的书签
     * @param dalRow
     * @param rowBookMark
     */
    void setRowBookmark(int dalRow, BKBookmark rowBookMark);
    
    /**
     * 使前端Grid选中第dalRow行
     * @param dalRow
     */
    void selectRow(int dalRow);
    
    /**
     * 返回前端Grid中被选择的row的index，如果返回-1表示当前没有选中项。
     */
    int getSelectedRowIndex();
    
    /**
     * 获取Grid的行数。
     * @return
     */
    int getRowCount();
    
    /**
     * 获取Grid的首个数据行的行号
     * @return
     */
    int getFirstDataRow();
    
    /**
     * 获取Grid的最后一个数据行的行号
     * @return
     */
    int getLastDataRow();
    
    /**
     * 表格最后一行是否为空白行
     * @return
     */
    boolean hasBlankRow();

    /**
     * 获取空白行的行号，如果没有则返回-1
     * @return
     */
    int getBlankRow();
    
    /**
     * 设置是否自动添加空白行, 设置为true则表格最后一行永远是空白行,方便用户添加新的数据;
     * 设置为false则表格最后一行是有效的,可以删除.
     * 如果表格已经设置了该属性, 则不需要再调用该函数
     * @param value
     */
    void setAllowBlankRow(boolean value);
    
    /**
     * 设置grid的行显示或者隐藏
     * @param row
     * @param visible
     */
    void setRowVisible(int row, boolean visible);
    
    /**
     * 在Grid中添加一行，插入位置为rowIndex。并返回新行的行号。<br/>
     * @param rowIndex 插入位置的行标，从0开始。
     * @return 新增行的行号。
     */
    int addNewRow(int rowIndex);
    
    /**
     * 获取grid中的单元格错误信息
     * @param gridColumnKey
     * @param rowIndex
     * @return
     */
    String getCellErrorInfo(String gridColumnKey, int rowIndex);

    /**
     * 设置grid中的单元格错误信息
     * @param gridColumnKey
     * @param rowIndex
     * @param errorInfo
     */
    void setCellErrorInfo(String gridColumnKey, int rowIndex, String errorInfo);
    
    /**
     * 返回表示Grid的数据的RowSet（静态RowSet，非绑定）
     * @return
     */
    BKRowSet getGridRowSet();
    
    /**
     * 刷新表格的所有显示数据
     *
     */
    void refresh(boolean isKeepSelectedRow);
    
    /**
     * 根据字段错误信息改变文本框的字体颜色,按前景色未传入方式处理
     * @param gridColumnKey
     * @param rowIndex
     */
    void setEditCellType(String gridColumnKey, int rowIndex);
    
    /**
     * 获取字段的EnumItemCache cache
     *
     */
    DicCache getDicCache(String gridColumnKey, int row);
}
