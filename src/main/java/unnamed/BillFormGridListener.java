/*
 * Listens to grid and form events of a BillForm, and only one callback does work: a button click
 * in a grid cell removes that row from the grid the form returns for the index. Every other event
 * handler has an empty body, and every method that returns a value returns null, so events of
 * those kinds change no state here. Row removal also depends on the mode field, which the
 * constructor sets to 0, the value buttonClicked checks before removing anything.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

import javax.swing.JComponent;

public final class BillFormGridListener implements BillFormUnitListener 
{

	private static int defaultMode = 0;

	/**
	 * Starts at -1 and is set to 0 by the constructor; buttonClicked removes rows only while it
	 * equals 0, so any other value turns row removal off.
	 */
	private int mode = -1;

	/**
	 * The form whose grids buttonClicked looks up by grid index; set once in the constructor.
	 */
	private BillForm billForm = null;

	/**
	 * mode becomes 0 whatever value is passed as i, so row removal is enabled from construction.
	 */
	public BillFormGridListener(BillForm billForm, int i) {
		mode = 0;
		this.billForm = billForm;
	}

	/**
	 * Changes of active row are ignored; no state here tracks the current row.
	 */
	public final void activeRowChange(int gridIndex, int oldRow, int newRow) 
        {
        }

	/**
	 * Both blurQuery overloads return null for any key, cell or prefix.
	 */
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery, String prefix) 
        {
            return null;
	}

	public final Integer[] blurQuery(String key, IBlurQuery blurQuery, String prefix) 
        {
            return null;
	}

	/**
	 * The key-based overload does nothing; only the grid-cell overload below removes rows.
	 */
	public final void buttonClicked(String key) 
        {
        }

	// 删除被点击的行（最后一行除外）
	public final void buttonClicked(int gridIndex, int row, int col) 
        {
            // With mode other than 0 the click is ignored and the grid is not even fetched.
            if (mode == 0) {
                BillFormGrid2 grid = billForm.getGrid(gridIndex);
                // Example: a grid of 5 rows gives getRowCount() - 1 = 4, so clicks in rows 0 to 3
                // remove that row while a click in row 4 is ignored; a one-row grid never loses
                // its only row.
                if (row < grid.getRowCount() - 1) {
                    grid.removeRow(row);
                }
            }
        }

	public final void cellDblClick(int gridIndex, int row, int col) 
        {
        }

	public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) 
        {
        }

	public final void cltDblClick(String key) 
        {
        }

	public final void cltRClick(String key) 
        {
        }

	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter parameter) 
        {
        }

	public final void dicBrowseButtonClick(String key, RefParameter parameter) 
        {
        }

	public final void editButtonClick(int gridIndex, int row, int col) 
        {
        }

	public final void editButtonClick(String key) 
        {
        }

	public final void editPicButtonClick(int gridIndex, int row, int col) 
        {
        }

	public final void editPicButtonClick(String key) 
        {
        }

	/**
	 * Column hide, resize and swap, grid resize, right click and row resize notifications are
	 * accepted and dropped; nothing here stores layout.
	 */
	public final void fireGridColumnHide(int gridIndex, int col, boolean hide) 
        {
        }

	public final void fireGridColumnResized(int gridIndex, int col, int width) 
        {
        }

	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) 
        {
        }

	public final void fireGridResize(int gridIndex, int width, int height) 
        {
        }

	public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) 
        {
        }

	public final void fireGridRowResized(int gridIndex, int row, int height) 
        {
        }

	/**
	 * Neither error overload records anything, and the matching removeInternalError overloads are
	 * empty too, so reported errors are not kept by this listener.
	 */
	public final void fireInternalError(String key, int col,
			String tipsname) 
        {
        }
	
	public final void fireInternalError(int gridIndex, int row, int col, int code, String message) 
        {
        }

	/**
	 * Both owner-data overloads leave the passed RefParameter untouched.
	 */
	public final void fireNeedOwnerData(String key, Object rowData,
			RefParameter parameter) 
        {
        }
	
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object data, RefParameter context) 
        {
        }

	public final void fireRowCheckChanged(int keyIndex, int row, boolean checked) 
        {
        }

	public final void fireTabItemChanged(String key, String tabIndex) 
        {
        }

	public final void fireTrigger(String trigger) 
        {
        }

	/**
	 * Returns null, so this listener provides no expression evaluator.
	 */
	public final IExpEvaluate getExpEvaluate() 
        {
            return null;
        }

	public final void fireCalcDropItems(String key, List optionalItems, List selectedItems, RefParameter parameter) 
        {
        }

	public final void needDicFilter(String key, RefParameter parameter) 
        {
        }

	public final void needDicFilter(int gridIndex, int row, int col, RefParameter parameter) 
        {
        }

	/**
	 * These dictionary hooks, like needMultiDictionary further down, return null for every key or
	 * cell.
	 */
	public final IDictionary needDictionary(String key,  RefParameter parameter, boolean multi) 
        {
            return null;
        }
	
	public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter parameter, boolean multi) 
        {
            return null;
        }

	public final void removeInternalError(String key, int col) 
        {
        }

	public final void removeInternalError(int gridIndex, int row, int col, int code) 
        {
        }

	public final void transferFocus(String row) 
        {
        }

	/**
	 * Edits to cells and to keyed units, before and after the change, are not observed.
	 */
	public final void unitChanged(int gridIndex, int row, int col) 
        {
        }

	public final void unitChanging(int gridIndex, int row, int col) 
        {
        }

	public final void unitChanged(String currrentPropsKey) 
        {
        }

	public final void unitChanging(String unitPropskey) 
        {
        }

	/**
	 * Both popup browse overloads return null without showing anything.
	 */
	public final Object popupDicBrowse(int gridIndex, int row, int col,  Integer[] itemIds, String initString, String selectedIds) 
        {
            return null;
	}
	
	public final Object popupDicBrowse(String key, Integer[] itemIds, String initString, String selectedIds) 
        {
            return null;
        }

	/**
	 * Returns null, so this listener supplies no parent component.
	 */
	public final JComponent getParentWnd() 
        {
            return null;
        }

	public final void gotoPage(int gridIndex, int pageIndex, int pageCount) 
        {
        }

	public final void gridRowExpand(int gridIndex, int row, int col, boolean visible) 
        {
        }

	public final void keyEnter(String unitKey) 
        {
        }

	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter refPara) 
        {
        }

	public final void keyChar(int gridIndex, int row, int col, char alpha) 
        {
        }
	
	public final void fireNodeSelChanged(String key) 
        {
            
        }

	public final void fireTransitionSelChanged(String key) 
        {
            
        }

	/**
	 * Both tooltip hooks return null for any cell or control and leave the RefParameter unchanged.
	 */
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter parameter) 
        {
            return null;
        }

	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter withHtml) 
        {
            return null;
        }

	public final void fireDiagramSelected(String key) 
        {
        }

	public final void fireDoPropertyAction(String key) 
        {
        }

	/**
	 * Both overloads return null for every cell or key.
	 */
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col) 
        {
            return null;
        }

	public final String getBlurQueryPropKeys(String key) 
        {
            return null;
        }

	/**
	 * New cell values are passed in but not inspected.
	 */
	public final void dataChanged(int gridIndex, int row, int col, Object newValue) 
        {
        }

	/**
	 * Paging and dynamic-data requests are no-ops, and fireNeedDynamicContent returns null
	 * whatever stream object it gets.
	 */
	public final void needAllDynamicData(int currentPageIndex) 
        {
        }

	public final Object fireNeedDynamicContent(String key, Object inputStream) 
        {
            return null;
        }

	public final void needDynamicData(int currentPageIndex) 
        {
        }

	public final void fireRestoreGridStatus(int gridIndex, int row) 
        {
        }

	public final IDictionary needMultiDictionary(String key, RefParameter parameter) 
        {
            return null;
        }
	
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter parameter) 
        {
            return null;
        }
	
    /**
     * Returns null; no bill viewer is attached to this listener.
     */
    public final IBillViewer getIBillViewer() 
    {
        return null;
    }
    
    public final void needDicWhereClause(String key,RefParameter iRefParameter) 
    {
    	
    }

	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter iRefParameter) 
        {
        }
	
	/**
	 * Activating a grid within a panel triggers nothing here.
	 */
	public final void activeGridInPanel(final int gridIndex) 
	{
		
	}

}
