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
 * Listener that ignores almost every bill form event. Only cell edits reach the owning
 * BillFieldEditPanel. Void handlers do nothing. Methods with a return value return null, so no
 * dictionary, filter, tooltip, viewer, evaluator or dynamic content is ever provided. Any event
 * that needs a response has to be handled by adding code to the matching method here.
 */
final class BillFormListenerAdapter2
    implements BillFormUnitListener
{

    BillFormListenerAdapter2(BillFieldEditPanel billfieldeditpanel)
    {
        owner = billfieldeditpanel;
    }

    public final void activeGridInPanel(int i)
    {
    }

    public final void activeRowChange(int i, int j, int k)
    {
    }

    /**
     * Both blurQuery overloads return null for every query.
     */
    public final Integer[] blurQuery(int i, int j, int k, IBlurQuery iblurquery, String s)
    {
        return null;
    }

    public final Integer[] blurQuery(String s, IBlurQuery iblurquery, String s1)
    {
        return null;
    }

    public final void buttonClicked(int i, int j, int k)
    {
    }

    public final void buttonClicked(String s)
    {
    }

    public final void cellDblClick(int i, int j, int k)
    {
    }

    public final void checkBoxClicked(int i, int j, int k, boolean flag, boolean flag1)
    {
    }

    public final void cltDblClick(String s)
    {
    }

    public final void cltRClick(String s)
    {
    }

    public final void dataChanged(int i, int j, int k, Object obj)
    {
    }

    public final void dicBrowseButtonClick(int i, int j, int k, RefParameter refparameter)
    {
    }

    public final void dicBrowseButtonClick(String s, RefParameter refparameter)
    {
    }

    public final void editButtonClick(int i, int j, int k)
    {
    }

    public final void editButtonClick(String s)
    {
    }

    public final void editPicButtonClick(int i, int j, int k)
    {
    }

    public final void editPicButtonClick(String s)
    {
    }

    public final void fireCalcDropItems(String s, List list, List list1, RefParameter refparameter)
    {
    }

    public final void fireDiagramSelected(String s)
    {
    }

    public final void fireDoPropertyAction(String s)
    {
    }

    public final void fireGridColumnHide(int i, int j, boolean flag)
    {
    }

    public final void fireGridColumnResized(int i, int j, int k)
    {
    }

    public final void fireGridColumnSwap(int i, int j, int k)
    {
    }

    public final void fireGridResize(int i, int j, int k)
    {
    }

    public final void fireGridRightClick(int i, int j, int k, int l, int i1)
    {
    }

    public final void fireGridRowResized(int i, int j, int k)
    {
    }

    public final void fireInternalError(int i, int j, int k, int l, String s)
    {
    }

    public final void fireInternalError(String s, int i, String s1)
    {
    }

    public final void removeInternalError(int i, int j, int k, int l)
    {
    }

    public final void removeInternalError(String s, int i)
    {
    }

    /**
     * Always null, whatever key or argument is passed.
     */
    public final Object fireNeedDynamicContent(String s, Object obj)
    {
        return null;
    }

    public final void fireNeedOwnerData(int i, int j, int k, Object obj, RefParameter refparameter)
    {
    }

    public final void fireNeedOwnerData(String s, Object obj, RefParameter refparameter)
    {
    }

    public final String fireNeedCustomToolTip(int i, int j, int k, BillFormCell2 billformcell2, RefParameter refparameter)
    {
        return null;
    }

    public final String fireNeedCustomToolTip(IBillFormControl ibillformcontrol, RefParameter refparameter)
    {
        return null;
    }

    public final void fireNodeSelChanged(String s)
    {
    }

    public final void fireRestoreGridStatus(int i, int j)
    {
    }

    public final void fireRowCheckChanged(int i, int j, boolean flag)
    {
    }

    public final void fireTabItemChanged(String s, String s1)
    {
    }

    public final void fireTransitionSelChanged(String s)
    {
    }

    public final void fireTrigger(String s)
    {
    }

    public final String getBlurQueryPropKeys(int i, int j, int k)
    {
        return null;
    }

    public final String getBlurQueryPropKeys(String s)
    {
        return null;
    }

    /**
     * Always null, so no viewer is given to the form.
     */
    public final IBillViewer getIBillViewer()
    {
        return null;
    }

    /**
     * No parent component is given. Always null.
     */
    public final JComponent getParentWnd()
    {
        return null;
    }

    public final void gotoPage(int i, int j, int k)
    {
    }

    public final void gridRowExpand(int i, int j, int k, boolean flag)
    {
    }

    public final void isTransFocusCellAllowed(int i, int j, int k, RefParameter refparameter)
    {
    }

    public final void keyChar(int i, int j, int k, char c)
    {
    }

    public final void keyEnter(String s)
    {
    }

    public final void needAllDynamicData(int i)
    {
    }

    public final void needDicFilter(int i, int j, int k, RefParameter refparameter)
    {
    }

    public final void needDicFilter(String s, RefParameter refparameter)
    {
    }

    public final void needDicWhereClause(int i, int j, int k, RefParameter refparameter)
    {
    }

    public final void needDicWhereClause(String s, RefParameter refparameter)
    {
    }

    public final void needDynamicData(int i)
    {
    }

    public final IDictionary needMultiDictionary(int i, int j, int k, RefParameter refparameter)
    {
        return null;
    }

    public final IDictionary needMultiDictionary(String s, RefParameter refparameter)
    {
        return null;
    }

    public final Object popupDicBrowse(int i, int j, int k, Integer ainteger[], String s, String s1)
    {
        return null;
    }

    public final Object popupDicBrowse(String s, Integer ainteger[], String s1, String s2)
    {
        return null;
    }

    public final void transferFocus(String s)
    {
    }

    /**
     * Only the row (j) and column (k) go to onCellEdited. The first index (i) is dropped. The
     * callback runs after the change, not in unitChanging.
     */
    public final void unitChanged(int i, int j, int k)
    {
        owner.onCellEdited(j, k);
    }

    /**
     * Changes to named controls, outside grid cells, do not reach the owner.
     */
    public final void unitChanged(String s)
    {
    }

    /**
     * Both unitChanging overloads do nothing, so no edit is ever vetoed or seen in advance.
     */
    public final void unitChanging(int i, int j, int k)
    {
    }

    public final void unitChanging(String s)
    {
    }

    public final IExpEvaluate getExpEvaluate()
    {
        return null;
    }

    /**
     * Returns null for every dictionary request, whatever the flag.
     */
    public final IDictionary needDictionary(int i, int j, int k, RefParameter refparameter, boolean flag)
    {
        return null;
    }

    public final IDictionary needDictionary(String s, RefParameter refparameter, boolean flag)
    {
        return null;
    }

    private BillFieldEditPanel owner;
}
