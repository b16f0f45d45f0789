/*
 * Bill form listener tied to a BillDesignPanel2, where every callback is empty or returns null
 * except three kinds of event. A right-click on a grid opens the design panel's grid popup menu. A
 * tooltip request returns the Notes of the BillMetaField behind a cell or control. A cell value
 * change is wrapped in a FormCellEditCommand and run through the form design pane's command
 * manager rather than written straight into the form.
 */
package unnamed;

import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

import javax.swing.JComponent;

public final class BillFormEventHandler implements BillFormListener {
   /**
    * Owning design panel; it supplies the popup menu, the edited form and the design context that
    * dataChanged uses.
    */
   private BillDesignPanel2 designPanel;

   public BillFormEventHandler(BillDesignPanel2 designPanel) {
      super();
      this.designPanel = designPanel;
   }

   /**
    * Like most callbacks in this class, active row changes get no handling.
    */
   public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
   }

   /**
    * Both blurQuery overloads, by grid cell and by key, return null, so no id array is offered.
    */
   public final Integer[] blurQuery(int gridIndex, int row, int column, IBlurQuery query, String text) {
      return null;
   }

   public final Integer[] blurQuery(String key, IBlurQuery query, String text) {
      return null;
   }

   public final void buttonClicked(String key) {
   }

   public final void buttonClicked(int gridIndex, int row, int column) {
   }

   public final void cellDblClick(int gridIndex, int row, int column) {
   }

   public final void checkBoxClicked(int gridIndex, int row, int column, boolean checked, boolean shiftDown) {
   }

   public final void cltDblClick(String key) {
   }

   public final void cltRClick(String key) {
   }

   public final void dicBrowseButtonClick(int gridIndex, int row, int column, RefParameter parameter) {
   }

   public final void dicBrowseButtonClick(String key, RefParameter parameter) {
   }

   public final void editButtonClick(int gridIndex, int row, int column) {
   }

   public final void editButtonClick(String key) {
   }

   public final void editPicButtonClick(int gridIndex, int row, int column) {
   }

   public final void editPicButtonClick(String key) {
   }

   public final void fireGridColumnResized(int gridIndex, int column, int width) {
   }

   public final void fireGridResize(int gridIndex, int width, int height) {
   }

   /**
    * Passes the grid index, the clicked cell and the mouse position straight to the design panel's
    * popup menu.
    */
   public final void fireGridRightClick(int gridIndex, int row, int column, int x, int y) {
      try {
         this.designPanel.showGridPopupMenu(gridIndex, row, column, x, y);
      } catch (Throwable e) {
         e.printStackTrace();
         App.showErrorBox(e);
      }
   }

   public final void fireGridRowResized(int gridIndex, int row, int height) {
   }

   public final void fireNeedOwnerData(String key, Object value, RefParameter parameter) {
   }

   public final void fireNeedOwnerData(int gridIndex, int row, int column, Object value, RefParameter parameter) {
   }

   public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
   }

   public final void fireTabItemChanged(String key, String itemKey) {
   }

   public final void fireTrigger(String key) {
   }

   /**
    * No expression evaluator and no parent window are supplied; both getters return null.
    */
   public final IExpEvaluate getExpEvaluate() {
      return null;
   }

   public final JComponent getParentWnd() {
      return null;
   }

   public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
   }

   public final void gridRowExpand(int gridIndex, int row, int column, boolean expanded) {
   }

   public final void isTransFocusCellAllowed(int gridIndex, int row, int column, RefParameter parameter) {
   }

   public final void keyChar(int gridIndex, int row, int column, char ch) {
   }

   public final void keyEnter(String key) {
   }

   public final void needDicFilter(String key, RefParameter parameter) {
   }

   public final void needDicFilter(int gridIndex, int row, int column, RefParameter parameter) {
   }

   public final void needDynamicData(int gridIndex) {
   }

   /**
    * Dictionary browse popups return null for both the cell overload and the key overload.
    */
   public final Object popupDicBrowse(int gridIndex, int row, int column, Integer[] ids, String text, String filter) {
      return null;
   }

   public final Object popupDicBrowse(String key, Integer[] ids, String text, String filter) {
      return null;
   }

   public final void transferFocus(String key) {
   }

   public final void unitChanged(String key) {
   }

   public final void unitChanged(int gridIndex, int row, int column) {
   }

   public final void unitChanging(String key) {
   }

   public final void unitChanging(int gridIndex, int row, int column) {
   }

   public final void fireInternalError(String key, int code, String message) {
   }

   public final void fireInternalError(int gridIndex, int row, int column, int code, String message) {
   }

   public final void removeInternalError(String key, int code) {
   }

   public final void removeInternalError(int gridIndex, int row, int column, int code) {
   }

   public final void fireGridColumnHide(int gridIndex, int column, boolean hidden) {
   }

   public final void fireGridColumnSwap(int gridIndex, int fromColumn, int toColumn) {
   }

   public final void needAllDynamicData(int gridIndex) {
   }

   /**
    * Both needMultiDictionary overloads, like needDictionary further down, return null, so no
    * dictionary is provided.
    */
   public final IDictionary needMultiDictionary(String key, RefParameter parameter) {
      return null;
   }

   public final IDictionary needMultiDictionary(int gridIndex, int row, int column, RefParameter parameter) {
      return null;
   }

   public final String fireNeedCustomToolTip(int gridIndex, int row, int column, BillFormCell2 cell, RefParameter parameter) {
      Object meta;
      // The cell's userData is used only when it is a BillMetaField, and its Notes become the
      // tooltip; for example, a field whose Notes is "Unit price" shows that text. Null or any
      // other userData gives null.
      if ((meta = cell.userData) != null && meta instanceof BillMetaField) {
         BillMetaField field;
         return (field = (BillMetaField)meta).Notes;
      } else {
         return null;
      }
   }

   public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter parameter) {
      Object meta;
      // Same rule for a standalone control, using the meta field returned by getRelationMetaField.
      if ((meta = control.getRelationMetaField()) != null && meta instanceof BillMetaField) {
         BillMetaField field;
         return (field = (BillMetaField)meta).Notes;
      } else {
         return null;
      }
   }

   /**
    * Neither overload supplies blur-query property keys.
    */
   public final String getBlurQueryPropKeys(String key) {
      return null;
   }

   public final String getBlurQueryPropKeys(int gridIndex, int row, int column) {
      return null;
   }

   public final void fireRestoreGridStatus(int gridIndex, int row) {
   }

   public final void dataChanged(int gridIndex, int row, int column, Object value) {
      // The new value is turned into a string with VariantConvertor and packed with the form, the
      // design pane and the cell coordinates into a command, instead of being set on the cell
      // here.
      FormCellEditCommand command =
         new FormCellEditCommand(this.designPanel.form, this.designPanel.designContext.getFormDesignPane(), gridIndex, row, column,
            VariantConvertor.toString(value));
      // The command manager of the same design pane runs the command, with that pane passed again
      // as the second argument.
      this.designPanel.designContext.getFormDesignPane().getCommandManager().doCommand(command, this.designPanel.designContext.getFormDesignPane());
   }

   public final void fireNodeSelChanged(String key) {
   }

   public final void fireTransitionSelChanged(String key) {
   }

   public final void fireDiagramSelected(String key) {
   }

   public final void fireDoPropertyAction(String key) {
   }

   public final void fireCalcDropItems(String key, List items, List values, RefParameter parameter) {
   }

   /**
    * Dynamic content and the bill viewer are not supplied; both return null.
    */
   public final Object fireNeedDynamicContent(String key, Object value) {
      return null;
   }

   public final IBillViewer getIBillViewer() {
      return null;
   }

   public final void needDicWhereClause(String key, RefParameter parameter) {
   }

   public final void needDicWhereClause(int gridIndex, int row, int column, RefParameter parameter) {
   }

   public final void activeGridInPanel(int gridIndex) {
   }

   /**
    * needDictionary returns null whatever processNullItem is set to.
    */
   public final IDictionary needDictionary(int gridIndex, int row, int column, RefParameter parameter, boolean processNullItem) {
      return null;
   }

   public final IDictionary needDictionary(String key, RefParameter parameter, boolean processNullItem) {
      return null;
   }
}
