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

/**
 * A listener that only acts on grid button clicks. Every other event is ignored, and every query
 * returns null, so it gives no tooltips, dictionaries, blur-query results, parent window or
 * evaluator.
 */
public final class BillFormUnitAdapter3  implements BillFormUnitListener {

    private static int instanceCount = 0;
    
    /**
     * The constructor always sets this to 0, whatever mode argument is passed.
     */
    private int mode = -1;
    private BillForm billForm = null;
    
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


    @Override
    public String fireNeedCustomToolTip(IBillFormControl ctrl,RefParameter ref ) {
        return null;
    }
    
    @Override
    public void fireGridResize(int nPanel, int width, int height) {
    }

    @Override
    public String fireNeedCustomToolTip(
        int nPanel,
        int row,
        int col,
        BillFormCell2 cell,
        RefParameter ref) {
        return null;
    }

    @Override
    public void fireGridRowResized(int nPanel, int row, int nHeight) {
    }

    @Override
    public void fireRowCheckChanged(int nPanel, int nRow, boolean checked) {
    }

    @Override
    public IBillViewer getIBillViewer() {
       return null;
    }

    @Override
    public void fireTabItemChanged(String tabKey, String ctrlKey) {
    }

    @Override
    public void cellDblClick(int nPanel, int row, int col) {
    }

    /**
     * Removes the clicked row unless it is the last row. With 4 rows, rows 0 to 2 can be removed
     * and row 3 stays. An empty grid gives getRowCount() - 1 = -1, so nothing is removed.
     */
    @Override
    public void buttonClicked(int nPanel, int nRow, int nCol) {
        // 点击按钮时删除该行，最后一行除外
        if (this.mode == 0) {
            BillFormGrid2 grid = this.billForm.getGrid(nPanel);
            
            if (nRow < grid.getRowCount() - 1) {
                grid.removeRow(nRow);
            }
        }
    }

    @Override
    public void unitChanged(int nPanel, int nRow, int nCol) {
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
    public void needDicFilter(int nPanel, int nRow, int nCol, RefParameter p) {
    }

    @Override
    public void isTransFocusCellAllowed(int nPanel, int nRow, int nCol, RefParameter p){
    }
    

    @Override
    public IDictionary needDictionary(String key, RefParameter p, boolean allNotClear) {
        return null;
    }

    @Override
    public IDictionary needDictionary(int nPanel, int nRow, int nCol, RefParameter p, boolean allNotClear) {
        return null;
    }

    @Override
    public Object popupDicBrowse(int nPanel, int nRow, int nCol, Integer[] unselectedIndexes, String text, String hierQuery) { 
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
    public IDictionary needMultiDictionary(int nPanel, int nRow, int nCol, RefParameter p) {
        return null;
    }

    @Override
    public void dicBrowseButtonClick(String key, RefParameter p) {
    }

    @Override
    public void dicBrowseButtonClick(int nPanel, int nRow, int nCol, RefParameter p) {
    }

    @Override
    public Integer[] blurQuery(String key, IBlurQuery bq, String blurValue) {
        return null;
    }

    @Override
    public Integer[] blurQuery(int nPanel, int nRow, int nCol, IBlurQuery bq, String blurValue) {
        return null;
    }

    @Override
    public void fireInternalError(String key, int errorCode, String msg) {
    }

    @Override
    public void removeInternalError(String key, int errorCode) {
    }

    @Override
    public void fireInternalError(int nPaneil, int nRow, int nCol,int errorCode, String msg) {
    }

    @Override
    public void removeInternalError(int nPanel, int nRow, int nCol,int errorCode) {
    }

    @Override
    public void transferFocus(String key) {
    }

	@Override	
	public void gotoPage(int panel,int page, int type) {
	}

	/**
	 * Button clicks on keyed controls outside a grid are ignored; only the grid overload removes
	 * rows.
	 */
	@Override
	public void buttonClicked(String key) {
	}

	@Override
	public void fireNeedOwnerData(int panel, int row, int col,Object vtd,RefParameter p) {
	}

	@Override
	public void fireNeedOwnerData(String key, Object vtd,RefParameter p) {
	}

	@Override
	public void fireGridColumnHide(int panel, int col, boolean hideAttri) {
	}

	@Override
	public void fireGridColumnSwap(int panel, int from, int end) {		
	}

	@Override
	public void fireGridColumnResized(int panel, int nCol, int newWidth) {
	}

	@Override
	public void fireGridRightClick(int panel, int row, int col, int x, int y) {
	}

	@Override
	public void fireRestoreGridStatus(int panel, int type) {
	}

	@Override
	public void gridRowExpand(int panel, int row, int col,boolean bExpand) {
	}

	@Override
	public void editButtonClick(String key) {
	}

	@Override
	public void editButtonClick(int panel, int row, int col) {		
	}
	
	@Override
    public void editPicButtonClick(String key) {
    }

    @Override
    public void editPicButtonClick(int panel, int row, int col) {      
    }

	@Override
	public void checkBoxClicked(int panel, int row, int col, boolean check,boolean times) {
		
	}


	@Override
	public void fireTrigger(String id) {
				
	}

	@Override
	public JComponent getParentWnd() {
		return null;
	}
	
	@Override
    public String getBlurQueryPropKeys(String key) {
	    return null;
	}
	
	@Override
    public String getBlurQueryPropKeys(int nPanel, int nRow, int nCol) {
	    return null;
	}
	
	@Override
	public void needDicWhereClause(String key, RefParameter p) {
		
	}

	@Override
	public void needDicWhereClause(int nPanel, int nRow, int nCol, RefParameter p) {
		
	}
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
	public void activeRowChange(int nPanel, int nRow, int nCol) {
	}

	@Override
	public void keyChar(int panel, int row, int col, char key) {
	}
	
	@Override
	public void dataChanged(int panel, int row, int col,Object v) {
	}

	@Override
	public void activeGridInPanel(int panel) {
	}

	@Override
	public void unitChanging(String key) {
		
	}

	@Override
	public void unitChanging(int panel, int row, int col) {
		
	}

	@Override
	public void keyEnter(String key) {
			
	}

	@Override
	public Object fireNeedDynamicContent(String key, Object param) {
		return null;
	}

}
