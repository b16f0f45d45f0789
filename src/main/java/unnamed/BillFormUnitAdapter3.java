/*
 * Listener for bill form events in which only a click on a grid button has an effect. That click
 * removes the clicked row from the grid of the form given at construction, but only while mode is
 * 0 and the row is not the grid's last. Every other callback is empty. Every callback that returns
 * a value returns null, so callers get no tooltip, viewer, dictionary, browse result, query
 * result, parent window or evaluator from this listener. The form and mode are the only state the
 * button handler reads.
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

public final class BillFormUnitAdapter3  implements BillFormUnitListener {

    private static int instanceCount = 0;
    
    /**
     * Row deletion in buttonClicked happens only while this is 0.
     */
    private int mode = -1;
    /**
     * Form whose grids buttonClicked looks up by index; it must be non-null by the time a grid
     * button is clicked.
     */
    private BillForm billForm = null;
    
    /**
     * Keeps the form for later grid lookups by index.
     */
    public BillFormUnitAdapter3(BillForm form, int mode) {
        this.mode = 0;
        this.billForm = form;
    }

    @Override
    public void fireCalcDropItems(String key, List listItems, List keys, RefParameter ref) {
    }
    
    @Override
    public void cltDblClick(String colKey) {
    }

    @Override
    public void cltRClick(String colKey) {
    }


    /**
     * Returns null and leaves ref as given, so a control gets no custom tooltip from this
     * listener.
     */
    @Override
    public String fireNeedCustomToolTip(IBillFormControl ctrl,RefParameter ref ) {
        return null;
    }
    
    @Override
    public void fireGridResize(int gridIndex, int width, int height) {
    }

    /**
     * The grid-cell form of the tooltip request also gives no text and does not touch ref.
     */
    @Override
    public String fireNeedCustomToolTip(
        int gridIndex,
        int row,
        int col,
        BillFormCell2 cell,
        RefParameter ref) {
        return null;
    }

    @Override
    public void fireGridRowResized(int gridIndex, int row, int height) {
    }

    @Override
    public void fireRowCheckChanged(int nPanel, int nRow, boolean checked) {
    }

    /**
     * No viewer is supplied, so callers must cope with a null viewer.
     */
    @Override
    public IBillViewer getIBillViewer() {
       return null;
    }

    @Override
    public void fireTabItemChanged(String tabKey, String ctrlKey) {
    }

    @Override
    public void cellDblClick(int gridIndex, int row, int col) {
    }

    /**
     * Grid-cell button handler and the only callback here that changes anything.
     */
    @Override
    public void buttonClicked(int gridIndex, int row, int col) {
        // 点击按钮时删除该行，最后一行除外
        if (this.mode == 0) {
            // The grid is found from the event's index on the form kept at construction.
            BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
            
            // With 3 rows, a click on row 0 or 1 removes that row, and a click on row 2 (equal to
            // getRowCount() - 1) leaves the grid unchanged.
            if (row < grid.getRowCount() - 1) {
                grid.removeRow(row);
            }
        }
    }

    @Override
    public void unitChanged(int gridIndex, int row, int col) {
    }

    @Override
    public void unitChanged(String key) {
    }

    @Override
    public void needDynamicData(int nPanel) {
    }

    @Override
    public void needAllDynamicData(int nPanel) {
    }
    
    @Override
    public void needDicFilter(String key, RefParameter p) {
    }

    @Override
    public void needDicFilter(int gridIndex, int row, int col, RefParameter p) {
    }

    @Override
    public void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter p){
    }
    

    /**
     * Both dictionary requests return null, so no dictionary comes from this listener for a key or
     * a cell.
     */
    @Override
    public IDictionary needDictionary(String key, RefParameter p, boolean allNotClear) {
        return null;
    }

    @Override
    public IDictionary needDictionary(int gridIndex, int row, int col, RefParameter p, boolean allNotClear) {
        return null;
    }

    /**
     * Returns null for both browse overloads, whatever the unselected indexes, text or hierarchy
     * query.
     */
    @Override
    public Object popupDicBrowse(int gridIndex, int row, int col, Integer[] unselectedIndexes, String text, String hierQuery) { 
        return null;
    }

    @Override
    public Object popupDicBrowse(String key, Integer[] unselectedIndexes, String text, String hierQuery) {
        return null;
    }

    @Override
    public IDictionary needMultiDictionary(String key, RefParameter p) {
        return null;
    }

    @Override
    public IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter p) {
        return null;
    }

    @Override
    public void dicBrowseButtonClick(String key, RefParameter p) {
    }

    @Override
    public void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter p) {
    }

    /**
     * No matching indexes are returned for either blur query overload.
     */
    @Override
    public Integer[] blurQuery(String key, IBlurQuery bq, String blurValue) {
        return null;
    }

    @Override
    public Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery bq, String blurValue) {
        return null;
    }

    @Override
    public void fireInternalError(String key, int errorCode, String msg) {
    }

    @Override
    public void removeInternalError(String key, int errorCode) {
    }

    @Override
    public void fireInternalError(int gridIndex, int row, int col,int errorType, String msg) {
    }

    @Override
    public void removeInternalError(int gridIndex, int row, int col,int errorType) {
    }

    @Override
    public void transferFocus(String key) {
    }

	@Override	
	public void gotoPage(int gridIndex,int pageIndex, int pageCount) {
	}

	@Override
	public void buttonClicked(String key) {
	}

	@Override
	public void fireNeedOwnerData(int gridIndex, int row, int col,Object vtd,RefParameter p) {
	}

	@Override
	public void fireNeedOwnerData(String key, Object vtd,RefParameter p) {
	}

	@Override
	public void fireGridColumnHide(int gridIndex, int col, boolean hide) {
	}

	@Override
	public void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {		
	}

	@Override
	public void fireGridColumnResized(int gridIndex, int col, int width) {
	}

	@Override
	public void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
	}

	@Override
	public void fireRestoreGridStatus(int gridIndex, int row) {
	}

	@Override
	public void gridRowExpand(int gridIndex, int row, int col,boolean bExpand) {
	}

	@Override
	public void editButtonClick(String key) {
	}

	@Override
	public void editButtonClick(int gridIndex, int row, int col) {		
	}
	
	@Override
    public void editPicButtonClick(String key) {
    }

    @Override
    public void editPicButtonClick(int gridIndex, int row, int col) {      
    }

	@Override
	public void checkBoxClicked(int gridIndex, int row, int col, boolean checked,boolean shiftDown) {
		
	}


	@Override
	public void fireTrigger(String id) {
				
	}

	/**
	 * No parent component is supplied.
	 */
	@Override
	public JComponent getParentWnd() {
		return null;
	}
	
	@Override
    public String getBlurQueryPropKeys(String key) {
	    return null;
	}
	
	@Override
    public String getBlurQueryPropKeys(int gridIndex, int row, int col) {
	    return null;
	}
	
	@Override
	public void needDicWhereClause(String key, RefParameter p) {
		
	}

	@Override
	public void needDicWhereClause(int gridIndex, int row, int col, RefParameter p) {
		
	}
	/**
	 * No expression evaluator is supplied.
	 */
	@Override
	public IExpEvaluate getExpEvaluate() {
	    return null;
	}

	@Override
	public void fireNodeSelChanged (String key){
	}

	@Override
	public void fireTransitionSelChanged(String key) {
	}

	@Override
	public void fireDiagramSelected(String key) {
	}

	@Override
	public void fireDoPropertyAction(String key) {
	}

	@Override
	public void activeRowChange(int gridIndex, int oldRow, int newRow) {
	}

	@Override
	public void keyChar(int gridIndex, int row, int col, char key) {
	}
	
	@Override
	public void dataChanged(int gridIndex, int row, int col,Object v) {
	}

	@Override
	public void activeGridInPanel(int panel) {
	}

	@Override
	public void unitChanging(String key) {
		
	}

	@Override
	public void unitChanging(int gridIndex, int row, int col) {
		
	}

	@Override
	public void keyEnter(String key) {
			
	}

	/**
	 * Dynamic content requests get null whatever key or param is passed.
	 */
	@Override
	public Object fireNeedDynamicContent(String key, Object param) {
		return null;
	}

}
