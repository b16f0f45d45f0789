/*
 * Grid listener for a TableListPanel that acts on only three events and leaves the rest empty or
 * returning null. Grid row n matches entry n-1 of the owner's tableMetaList, so row 0 has no
 * column loader. Changing the active row selects that row in the owner. Hovering a row shows the
 * notes of its entry as a tooltip. Clicking a cell button opens a bill picker, and the chosen
 * bill's first table name is written into that row's entry and into column 1 of the grid.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.awt.Frame;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class DefaultFormUnitListener implements BillFormUnitListener {
   /**
    * Panel whose tableMetaList, grid and selectRow are used by the handlers below.
    */
   private TableListPanel owner;

   DefaultFormUnitListener(TableListPanel tableListPanel) {
      this.owner = tableListPanel;
   }

   /**
    * Ignored; the parameter is left as passed in.
    */
   public final void needDicFilter(int gridIndex, int rowIndex, int columnIndex, RefParameter param) {
   }

   public final String fireNeedCustomToolTip(int gridIndex, int rowIndex, int columnIndex, BillFormCell2 cell, RefParameter param) {
      String tipStr = null;
      // Row 0 is skipped; for row 3 the loader at index 2 supplies the notes.
      if(rowIndex > 0) {
         ColumnLoader fieldProps = this.owner.tableMetaList.getColumnLoader(rowIndex - 1);
         if(fieldProps != null) {
            tipStr = fieldProps.tableProp.Notes;
            // Empty notes are turned into null, the same result as having no notes.
            if(tipStr != null && tipStr.isEmpty()) {
               tipStr = null;
            }
         }
      }

      return tipStr;
   }

   /**
    * Controls outside the grid get no custom tooltip.
    */
   public final String fireNeedCustomToolTip(IBillFormControl ctrl, RefParameter param) {
      return null;
   }

   public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
      // Keeps the owner's selection in step with the grid's active row; oldRow is not needed for
      // that.
      this.owner.selectRow(newRow);
   }

   public final void activeGridInPanel(int panelIndex) {
   }

   public final void dicBrowseButtonClick(int gridIndex, int rowIndex, int columnIndex, RefParameter param) {
   }

   public final void dicBrowseButtonClick(String name, RefParameter param) {
   }

   /**
    * No expression evaluator is supplied.
    */
   public final IExpEvaluate getExpEvaluate() {
      return null;
   }

   /**
    * No parent window is supplied.
    */
   public final JComponent getParentWnd() {
      return null;
   }

   public final void editButtonClick(int gridIndex, int rowIndex, int columnIndex) {
   }

   public final void editButtonClick(String name) {
   }

   public final void keyEnter(String name) {
   }

   public final void keyChar(int gridIndex, int rowIndex, int columnIndex, char keyChar) {
   }

   public final void buttonClicked(String name) {
   }

   /**
    * Cell value changes are not handled by this listener.
    */
   public final void dataChanged(int gridIndex, int rowIndex, int columnIndex, Object dataValue) {
   }

   public final String getBlurQueryPropKeys(String name) {
      return null;
   }

   public final String getBlurQueryPropKeys(int gridIndex, int rowIndex, int columnIndex) {
      return null;
   }

   public final void cellDblClick(int gridIndex, int rowIndex, int columnIndex) {
   }

   public final void gridRowExpand(int gridIndex, int rowIndex, int columnIndex, boolean expanded) {
   }

   public final void cltRClick(String name) {
   }

   public final void cltDblClick(String name) {
   }

   public final void editPicButtonClick(int gridIndex, int row, int col) {
   }

   public final void editPicButtonClick(String name) {
   }

   public final void checkBoxClicked(int gridIndex, int rowIndex, int columnIndex, boolean checked, boolean triggered) {
   }

   public final void unitChanged(int gridIndex, int rowIndex, int columnIndex) {
   }

   public final void unitChanged(String name) {
   }

   public final void unitChanging(int gridIndex, int rowIndex, int columnIndex) {
   }

   public final void unitChanging(String name) {
   }

   public final void isTransFocusCellAllowed(int gridIndex, int rowIndex, int columnIndex, RefParameter param) {
   }

   public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
   }

   public final void transferFocus(String focusStr) {
   }

   /**
    * Neither named nor cell dictionary lookup supplies a dictionary here.
    */
   public final IDictionary needMultiDictionary(String name, RefParameter param) {
      return null;
   }

   public final IDictionary needMultiDictionary(int gridIndex, int rowIndex, int columnIndex, RefParameter param) {
      return null;
   }

   public final void fireGridColumnResized(int gridIndex, int columnIndex, int width) {
   }

   public final void fireGridResize(int gridIndex, int width, int height) {
   }

   public final void fireGridRightClick(int gridIndex, int rowIndex, int columnIndex, int x, int y) {
   }

   public final void fireGridRowResized(int gridIndex, int rowIndex, int height) {
   }

   public final void fireInternalError(int gridIndex, int rowIndex, int columnIndex, int errorType, String errorMsg) {
   }

   public final void fireInternalError(String name, int errorType, String errorMsg) {
   }

   public final void removeInternalError(int gridIndex, int rowIndex, int columnIndex, int errorType) {
   }

   public final void removeInternalError(String name, int errorType) {
   }

   public final void fireRowCheckChanged(int gridIndex, int rowIndex, boolean checked) {
   }

   public final void fireGridColumnHide(int gridIndex, int columnIndex, boolean hidden) {
   }

   public final void fireGridColumnSwap(int gridIndex, int fromColumn, int toColumn) {
   }

   public final void needAllDynamicData(int gridIndex) {
   }

   public final void fireNeedOwnerData(int gridIndex, int rowIndex, int columnIndex, Object dataValue, RefParameter param) {
   }

   public final IDictionary needDictionary(int gridIndex, int rowIndex, int columnIndex, RefParameter param, boolean processNullItem) {
      return null;
   }

   public final IDictionary needDictionary(String name, RefParameter param, boolean processNullItem) {
      return null;
   }

   public final void fireNeedOwnerData(String name, Object dataValue, RefParameter param) {
   }

   public final void needDicFilter(String name, RefParameter param) {
   }

   public final void needDynamicData(int gridIndex) {
   }

   /**
    * Both overloads return null instead of an array of item ids.
    */
   public final Integer[] blurQuery(int gridIndex, int rowIndex, int columnIndex, IBlurQuery blurQuery, String caption) {
      return null;
   }

   public final Integer[] blurQuery(String name, IBlurQuery blurQuery, String caption) {
      return null;
   }

   /**
    * No dictionary browse result is produced; both overloads return null.
    */
   public final Object popupDicBrowse(int gridIndex, int rowIndex, int columnIndex, Integer[] itemIds, String text, String caption) {
      return null;
   }

   public final Object popupDicBrowse(String name, Integer[] itemIds, String text, String caption) {
      return null;
   }

   public final void fireTabItemChanged(String name, String from) {
   }

   public final void fireTrigger(String name) {
   }

   public final void fireDiagramSelected(String name) {
   }

   public final void fireDoPropertyAction(String name) {
   }

   public final void fireNodeSelChanged(String name) {
   }

   public final void fireTransitionSelChanged(String name) {
   }

   public final void fireCalcDropItems(String name, List values, List captions, RefParameter param) {
   }

   public final void fireRestoreGridStatus(int gridIndex, int rowIndex) {
   }

   public final Object fireNeedDynamicContent(String name, Object input) {
      return null;
   }

   public final IBillViewer getIBillViewer() {
      return null;
   }

   public final void needDicWhereClause(String name, RefParameter param) {
   }

   public final void needDicWhereClause(int gridIndex, int rowIndex, int columnIndex, RefParameter param) {
   }

   /**
    * The nearest enclosing Frame of the owner panel becomes the dialog's parent.
    * SwingUtilities.getAncestorOfClass gives null when the panel has no Frame ancestor.
    */
   public final void buttonClicked(int gridIndex, int rowIndex, int columnIndex) {
      Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.owner);
      BillSelectDialog4 dialog = new BillSelectDialog4(frame);
      dialog.setVisible(true);
      // Nothing changes unless dialog.enabled is true once setVisible returns.
      if(dialog.enabled) {
         String billKey = dialog.selectedKey;
         String defaultTableName = "";
         // When the chosen key fails this check, defaultTableName stays "" and the row is left
         // unchanged.
         if(!StringUtil.isBlankOrStrNull(billKey)) {
            BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
            // the bill's view table is preferred over the bill's own table
            String viewName = billKey + "View";
            // The resolver looked up for the view name is also used for the bill's own table
            // below.
            IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(viewName);
            BillMetaLinkedTable colTables;
            // For key "Order", the table "OrderView" is tried first, and only when metaTables
            // contains it.
            if(metaTables.exists(viewName)) {
               colTables = metaTables.Item(viewName).getLinkedTableEx(resolver);
               defaultTableName = TableListPanel.getFirstTableName(colTables);
            }

            // Falls back to the bill's own table when the view is absent or yields a blank first
            // table name. metaTables.Item(billKey) is called without an exists check.
            if(StringUtil.isBlankOrStrNull(defaultTableName)) {
               colTables = metaTables.Item(billKey).getLinkedTableEx(resolver);
               defaultTableName = TableListPanel.getFirstTableName(colTables);
            }
         }

         if(!StringUtil.isBlankOrStrNull(defaultTableName)) {
            // Row n maps to loader n-1, as in the tooltip lookup.
            ColumnLoader fieldProps = this.owner.tableMetaList.getColumnLoader(rowIndex - 1);
            fieldProps.tableProp.TableName = defaultTableName;
            // The loader's columns are rebuilt for the new table name before the list is
            // refreshed.
            fieldProps.refreshColumns();
            this.owner.tableMetaList.refresh();
            // Column 1 of the clicked row shows the chosen table name.
            this.owner.grid.getModel().setValueAt(defaultTableName, rowIndex, 1);
            // Re-selects the row in the owner after its entry changed, then repaints the grid.
            this.owner.selectRow(rowIndex);
            this.owner.grid.repaint();
         }
      }

   }
}
