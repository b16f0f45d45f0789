/*
 * Implements BillFormUnitListener for a DataSourceFieldPanel, and only the grid form of
 * unitChanged reaches the host, as a row and a column. Every other callback has an empty body, and
 * each one with a return value answers null. The caller therefore gets no dictionary, expression
 * evaluator, tooltip, viewer, parent window or blur-query result from this adapter.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

import javax.swing.JComponent;

/**
 * 适配器类， 负责框架单元控件的事件监听和处理
 *
 */

final class BillFormUnitAdapter2 implements BillFormUnitListener
{
    /**
     * Panel that receives cell changes; set once by the constructor and read only by unitChanged.
     */
    private DataSourceFieldPanel host;

    BillFormUnitAdapter2(DataSourceFieldPanel v)
    {
        host = v;
    }

    /**
     * Only cell changes are forwarded. The grid index is dropped, and the host gets just the row
     * and column.
     */
    public void unitChanged(int gridIndex, int row, int col)
    {
        host.onCellChanged(row, col);
    }

    /**
     * Check-box clicks change nothing, whatever the shift state.
     */
    public void checkBoxClicked(int gridIndex, int row, int col, boolean select, boolean shiftDown)
    {
    }

    /**
     * Both blurQuery overloads return null, so no row indexes come back for a query.
     */
    public Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String stmKey)
    {
        return null;
    }

    public Integer[] blurQuery(String tableKey, IBlurQuery query, String stmKey)
    {
        return null;
    }
    
    /**
     * Edit-button clicks are ignored, both for a grid cell and for a table key.
     */
    public void editButtonClick(int gridIndex, int row, int col)
    {

    }
    
    public void editButtonClick(String tableKey)
    {

    }

    /**
     * Dictionary browse requests are dropped, and param is left as the caller passed it.
     */
    public void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter param)
    {

    }
    
    public void dicBrowseButtonClick(String tableKey, RefParameter param)
    {

    }

    /**
     * Double and right clicks on cells and captions are ignored.
     */
    public void cellDblClick(int gridIndex, int row, int col)
    {
    }
    
    public void cltDblClick(String caption)
    {
    }
    
    public void cltRClick(String caption)
    {
    }
    
    public void buttonClicked(String buttonKey)
    {

    }

    /**
     * Row moves are not tracked; only finished cell edits reach the host.
     */
    public void activeRowChange(int gridIndex, int oldRow, int newRow)
    {

    }

    /**
     * 表格右键点击
     */
    public void fireGridRightClick(int gridIndex, int row, int col, int x, int y)
    {

    }

    /**
     * Callers that evaluate expressions through this listener get null.
     */
    public IExpEvaluate getExpEvaluate()
    {
        return null;
    }

    public void needDynamicData(int column)
    {

    }

    /**
     * Dynamic data requests, for a column or for a whole wizard, are not served.
     */
    public void needAllDynamicData(int wizardNo)
    {
    }

    public void keyChar(int gridIndex, int row, int col, char key)
    {

    }
    
    public void keyEnter(String key)
    {

    }

    public void gridRowExpand(int gridIndex, int row, int col, boolean fire)
    {

    }

    public void fireRowCheckChanged(int wfNo, int nodeNo, boolean notify)
    {

    }

    /**
     * The before-change notice is ignored, so the host hears of an edit only after it happens; the
     * key-based unitChanged and unitChanging for non-grid controls are ignored as well.
     */
    public void unitChanging(int gridIndex, int row, int col)
    {

    }
 
    public void unitChanged(String key)
    {
    }

    public void unitChanging(String key)
    {
    }
    
    /**
     * Grid resize, column resize, row resize, column hide and column swap events are all dropped.
     */
    public void fireGridResize(int gridIndex, int width, int height)
    {
    }

    public void fireGridColumnResized(int gridIndex, int col, int width)
    {
    }

    public void fireGridRowResized(int gridIndex, int row, int height)
    {
    }

    public void fireGridColumnHide(int gridIndex, int col, boolean hide)
    {
    }

    public void fireGridColumnSwap(int gridIndex, int colFrom, int colTo)
    {
    }

    public void fireTabItemChanged(String tableKey, String itemKey)
    {
    }

    public void fireTrigger(String triggerKey)
    {
    }

    /**
     * All four dictionary lookups return null, so a cell bound to a dictionary gets none from this
     * listener.
     */
    public IDictionary needDictionary(int gridIndex, int row, int col, RefParameter removeSegment, boolean processNullItem)
    {
        return null;
    }

    public IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter removeSegment)
    {
        return null;
    }

    public IDictionary needDictionary(String key, RefParameter removeSegment, boolean processNullItem)
    {
        return null;
    }

    public IDictionary needMultiDictionary(String caption, RefParameter removeSegment)
    {
        return null;
    }

    /**
     * Where-clause and filter requests leave refParameter untouched.
     */
    public void needDicWhereClause(int gridIndex, int row, int col, RefParameter refParameter)
    {
    }

    public void needDicWhereClause(String caption, RefParameter refParameter)
    {
    }

    public void needDicFilter(int gridIndex, int row, int col, RefParameter refParameter)
    {
    }

    public void needDicFilter(String caption, RefParameter refParameter)
    {
    }

    /**
     * Both popup browses return null, meaning no value is picked.
     */
    public Object popupDicBrowse(int gridIndex, int row, int col, Integer[] dependNames, String dicKey,
            String queryValue)
    {
        return null;
    }

    public Object popupDicBrowse(String key, Integer[] dependNames, String dicKey, String queryValue)
    {
        return null;
    }

    public Object fireNeedDynamicContent(String key, Object orgValue)
    {
        return null;
    }

    /**
     * No parent window is supplied.
     */
    public JComponent getParentWnd()
    {
        return null;
    }

    public void activeGridInPanel(int tabIndex)
    {

    }


    public void transferFocus(String key)
    {

    }

    public void gotoPage(int gridIndex, int pageIndex, int pageCount)
    {
    }

    /**
     * Both tooltip hooks return null and leave withHtml as passed, so no custom tooltip text is
     * given.
     */
    public String fireNeedCustomToolTip(IBillFormControl sourceUnit, RefParameter withHtml)
    {
        return null;
    }

    public String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 sourceCell,
            RefParameter withHtml)
    {
        return null;
    }

    /**
     * Internal error reports and removals, for cells and for items, are not recorded.
     */
    public void removeInternalError(int gridIndex, int row, int col, int code)
    {
    }

    public void removeInternalError(String itemKey, int code)
    {
    }

    public void fireInternalError(int gridIndex, int row, int col, int code, String message)
    {
    }	
    
    public void fireInternalError(String itemKey, int code, String message)
    {
    }

    public void editPicButtonClick(int gridIndex, int row, int col)
    {
    }
    
    public void editPicButtonClick(String key)
    {
    }

    public void fireRestoreGridStatus(int gridIndex, int row)
    {
    }

    public void dataChanged(int gridIndex, int row, int col, Object data)
    {
    }

    /**
     * Owner-data requests leave context unfilled, in both the grid and key forms.
     */
    public void fireNeedOwnerData(int gridIndex, int row, int col, Object request, RefParameter context)
    {
    }
    
    public String getBlurQueryPropKeys(int gridIndex, int row, int col)
    {
    	return null;
    }
    
    public String getBlurQueryPropKeys(String key)
    {
    	return null;
    }
    
    public void fireNeedOwnerData(String key, Object request, RefParameter context)
    {
    }

    /**
     * Node, transition and diagram selection events are ignored.
     */
    public void fireNodeSelChanged(String key)
    {
    }

    public void fireTransitionSelChanged(String key)
    {
    }

    public void fireDiagramSelected(String key)
    {
    }

    public void fireDoPropertyAction(String actionKey)
    {
    }
    
    /**
     * itemKeys, options and ref are left as given.
     */
    public void fireCalcDropItems(String dropDownTypeKey, List itemKeys, List options, RefParameter ref)
    {
    }

    /**
     * No bill viewer is supplied.
     */
    public IBillViewer getIBillViewer()
    {
        return null;
    }

    /**
     * The grid-cell button click is ignored, as is the key-based buttonClicked above.
     */
    public void buttonClicked(int gridIndex, int row, int col)
    {

    }




    /**
     * Leaves allowed unchanged, so the caller's default decides whether focus may move.
     */
    public void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter allowed)
    {
    }
}
