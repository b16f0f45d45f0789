/*
 * Bridges one grid cell's editor events to the listener of the model passed first to the
 * constructor, adding the row and column last stored through setRowIndex and setColumnIndex. Each
 * forwarding method looks the listener up via BillFormTableModel2.listenerOf. When there is no
 * listener, the method does nothing or returns an empty array or null. Where the listener takes a
 * leading argument, the method passes -1. unitOnChanged is the one method that also writes data:
 * it stores the value through the second model and then reports the change. The designer-only
 * callbacks are empty.
 */
package unnamed;

import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IGridCellListener;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

/**
 * {@link IGridCellListener} 适配器
 * 
 * 将单元格事件连同当前行列索引转发给表格模型的监听器。
 */
public final class GridCellListenerAdapter implements IGridCellListener
{

    /**
     * Row and column of the cell being edited. Both start at -1 until the setters run, and most
     * forwarded events carry them.
     */
    private int rowIndex;
    private int columnIndex;
    /**
     * Cell object handed to setCellValueAt in unitOnChanged; it is null until setCell is called.
     */
    private BillFormCell2 cell;
    /**
     * Supplies both the event listener and the column list.
     */
    private BillFormTableModel2 model;
    /**
     * Model whose setCellValueAt stores edited values; once the constructor finishes, it holds the
     * second argument.
     */
    private BillFormTableModel2 tableModel;

    /**
     * The two models may be the same object or different ones. Only model feeds listener and
     * column lookups, and only tableModel receives values.
     */
    public GridCellListenerAdapter(BillFormTableModel2 newModel, BillFormTableModel2 tableModel)
    {
        this.model = newModel;
        this.tableModel = null;
        this.rowIndex = -1;
        this.columnIndex = -1;
        this.cell = null;

        this.tableModel = tableModel;
    }

    /**
     * 模糊查询
     * 
     * @param name 查询对象
     * @param key 查询文本
     * @return 查询结果，无监听器时为空数组
     */
    @Override
    public final Integer[] blurQuery(IBlurQuery name, String key)
    {
        // With no listener, the query yields an empty array rather than null, so callers can
        // iterate the result directly.
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            return BillFormTableModel2.listenerOf(model).blurQuery(-1, rowIndex, columnIndex, name, key);
        }
        else
        {
            return new Integer[0];
        }
    }

    /**
     * 复选框点击事件
     * 
     * @param isSelect 是否选中
     * @param modifyModel 是否允许修改
     */
    @Override
    public final void checkBoxClicked(boolean isSelect, boolean modifyModel)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            BillFormTableModel2.listenerOf(model).checkBoxClicked(-1, rowIndex, columnIndex, isSelect, modifyModel);
        }
    }

    /**
     * 单元格双击事件
     */
    @Override
    public final void cltDblClick()
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            // GridRowColIndex packs the row/column pair into one string for the listener methods
            // that take a single cell reference instead of separate indices.
            String rowCol = GridRowColIndex.getRowColString(rowIndex, columnIndex);
            BillFormTableModel2.listenerOf(model).cltDblClick(rowCol);
        }
    }

    /**
     * 单元格右键单击事件
     */
    @Override
    public final void cltRClick()
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            String rowCol = GridRowColIndex.getRowColString(rowIndex, columnIndex);
            BillFormTableModel2.listenerOf(model).cltRClick(rowCol);
        }
    }

    /**
     * 字典浏览按钮点击事件
     * 
     * @param p 参数对象
     */
    @Override
    public final void dicBrowseButtonClick(RefParameter p)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            BillFormTableModel2.listenerOf(model).dicBrowseButtonClick(-1, rowIndex, columnIndex, p);
        }
    }

    /**
     * 编辑按钮点击事件
     */
    @Override
    public final void editButtonClick()
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            BillFormTableModel2.listenerOf(model).editButtonClick(-1, rowIndex, columnIndex);
        }
    }

    /**
     * 编辑图像按钮点击事件
     */
    @Override
    public final void editPicButtonClick()
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            BillFormTableModel2.listenerOf(model).editPicButtonClick(-1, rowIndex, columnIndex);
        }
    }

    /**
     * 触发表格触发器
     * 
     * @param trigger 触发器对应字符串
     */
    @Override
    public final void fireTrigger(String trigger)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            BillFormTableModel2.listenerOf(model).fireTrigger(trigger);
        }
    }

    /**
     * 单元格内键入字符触发事件
     * 
     * @param ch 键盘输入字符
     */
    @Override
    public final void keyChar(char ch)
    {
        // The try/catch lets checked exceptions thrown by the listener pass, via sneakyThrow,
        // through a method whose signature declares none.
        try
        {
            if (BillFormTableModel2.listenerOf(model) != null)
            {
                BillFormTableModel2.listenerOf(model).keyChar(-1, rowIndex, columnIndex, ch);
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * 键入 Enter 键事件
     */
    @Override
    public final void keyEnter()
    {
        // Same rethrow as in keyChar.
        try
        {
            if (BillFormTableModel2.listenerOf(model) != null)
            {
                String rowCol = GridRowColIndex.getRowColString(rowIndex, columnIndex);
                BillFormTableModel2.listenerOf(model).keyEnter(rowCol);
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * 需要对字典进行附加过滤的事件
     * 
     * @param parameter 参数对象
     */
    @Override
    public final void needDicFilter(RefParameter parameter)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            BillFormTableModel2.listenerOf(model).needDicFilter(-1, rowIndex, columnIndex, parameter);
        }
    }

    /**
     * 获取字典查询的 where 子句事件
     * 
     * @param p 参数对象
     */
    @Override
    public final void needDicWhereClause(RefParameter p)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            BillFormTableModel2.listenerOf(model).needDicWhereClause(-1, rowIndex, columnIndex, p);
        }
    }

    /**
     * 需要归属数据事件
     * 
     * @param objValue 归属值
     * @param parameter 参数对象
     */
    @Override
    public final void needOwnerData(Object objValue, RefParameter parameter)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            // Routed to the listener's fireNeedOwnerData.
            BillFormTableModel2.listenerOf(model).fireNeedOwnerData(-1, rowIndex, columnIndex, objValue, parameter);
        }
    }

    /**
     * 需要字典数据事件
     * 
     * @param ref 参数对象
     * @param cacheable 布尔参数
     */
    @Override
    public final IDictionary needDictionary(RefParameter ref, boolean cacheable)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            return BillFormTableModel2.listenerOf(model).needDictionary(-1, rowIndex, columnIndex, ref, cacheable);
        }
        else
        {
            // Returns null when no listener is attached, so callers must handle null.
            return null;
        }
    }

    /**
     * 需要多选字典数据事件
     * 
     * @param ref 参数对象
     */
    @Override
    public final IDictionary needMultiDictionary(RefParameter ref)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            return BillFormTableModel2.listenerOf(model).needMultiDictionary(-1, rowIndex, columnIndex, ref);
        }
        else
        {
            return null;
        }
    }

    /**
     * 弹出字典浏览窗口事件
     * 
     * @param uncacheTables 整数数组参数
     * @param keyValues 字符串参数
     * @param keys 字符串参数
     * @return 浏览结果，无监听器时为 null
     */
    @Override
    public final Object popupDicBrowse(Integer[] uncacheTables, String keyValues, String keys)
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            // Every argument after the indices is passed through unchanged; null comes back when
            // no listener exists.
            return BillFormTableModel2.listenerOf(model).popupDicBrowse(-1, rowIndex, columnIndex, uncacheTables,
                    keyValues, keys);
        }
        else
        {
            return null;
        }
    }

    /**
     * 转移焦点事件
     */
    @Override
    public final void transferFocus()
    {
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            String rowCol = GridRowColIndex.getRowColString(rowIndex, columnIndex);
            BillFormTableModel2.listenerOf(model).transferFocus(rowCol);
        }
    }

    /**
     * 表格单元格按钮点击事件
     */
    @Override
    public final void unitButtonClick()
    {
        // Same rethrow as in keyChar.
        try
        {
            if (BillFormTableModel2.listenerOf(model) != null)
            {
                // The unit button reaches the listener as buttonClicked.
                BillFormTableModel2.listenerOf(model).buttonClicked(-1, rowIndex, columnIndex);
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * 数据发生改变事件
     * 
     * @param objValue 数据值
     * @param field 数据字段
     * @param metaInf 附加信息
     * @return 是否已修改
     * @throws Throwable 发生改变时发生错误
     */
    @Override
    public final boolean unitOnChanged(Object objValue, String field, Object metaInf) throws Throwable
    {
        // Precondition: setColumnIndex must already hold a valid index, because the initial -1 or
        // any index outside the column list fails here. The column is read from model, but the
        // value is written through tableModel.
        BillFormColumn2 col = ((BillFormColumn2) BillFormTableModel2.columnsOf(model).get(columnIndex));
        // The true flag and metaInf pass straight through. Any exception from setCellValueAt
        // propagates, since this method declares Throwable.
        boolean changed = this.tableModel.setCellValueAt(rowIndex, columnIndex, col, cell, objValue, field, true,
                metaInf);
        // Listeners hear unitChanged only when setCellValueAt reports a change; a false result
        // returns false without notifying anyone.
        if (changed)
        {
            if (BillFormTableModel2.listenerOf(model) != null)
            {
                BillFormTableModel2.listenerOf(model).unitChanged(-1, rowIndex, columnIndex);
            }
            return true;
        }

        return false;
    }

    /**
     * 数据即将发生改变事件
     */
    @Override
    public final void unitOnChanging()
    {
        // Same rethrow as in keyChar.
        try
        {
            if (BillFormTableModel2.listenerOf(model) != null)
            {
                String rowCol = GridRowColIndex.getRowColString(rowIndex, columnIndex);
                BillFormTableModel2.listenerOf(model).unitChanging(rowCol);
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    /**
     * 设置行索引
     * 
     * @param rowIndex 需设置行索引
     */
    @Override
    public final void setRowIndex(int rowIndex)
    {
        // Callers must set this before events fire so forwarded indices point at the current cell;
        // no range check is made here.
        this.rowIndex = rowIndex;
    }

    /**
     * 设置列索引
     * 
     * @param columnIndex 需设置列索引
     */
    @Override
    public final void setColumnIndex(int columnIndex)
    {
        this.columnIndex = columnIndex;
    }

    /**
     * 设置单元格对象
     * 
     * @param cell 单元格对象
     */
    @Override
    public final void setCell(BillFormCell2 cell)
    {
        this.cell = cell;
    }

    /**
     * The editor component, the designer flag and the dynamic-content hook report null or false;
     * this adapter supplies none of them.
     */
    @Override
    public final IInplaceComponent getEditorComponent()
    {
        return null;
    }

    @Override
    public final boolean is4Designer()
    {
        return false;
    }

    /**
     * Designer and property callbacks are accepted and ignored.
     */
    @Override
    public final void fireNodeSelChanged()
    {
    }

    @Override
    public final void fireTransitionSelChanged()
    {
    }

    @Override
    public final void fireDiagramSelected()
    {
    }

    @Override
    public final void fireDoPropertyAction(String name)
    {
    }

    @Override
    public final void fireCalcDropItems(List list, List otherList, RefParameter parameter)
    {
    }

    @Override
    public final Object fireNeedDynamicContent(Object param)
    {
        return null;
    }

    @Override
    public final String getBlurQueryPropKeys()
    {
        // Returns null rather than an empty value when no listener exists.
        if (BillFormTableModel2.listenerOf(model) != null)
        {
            return BillFormTableModel2.listenerOf(model).getBlurQueryPropKeys(-1, rowIndex, columnIndex);
        }

        return null;
    }

    @Override
    public final void endEdit()
    {
    }

    /** 不经声明地重新抛出受检异常 */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T, inferred as RuntimeException at each call site, lets the
        // compiler accept rethrowing a checked Throwable. The method never returns normally. Its
        // RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}
