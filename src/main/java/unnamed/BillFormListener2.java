/*
 * Handles grid events for a DataTablePanel that lists table fields. Most callbacks do nothing or
 * return null. A row change is forwarded to the panel. A button click opens a bill picker,
 * resolves a table name from the bill metadata and writes it into that row's field collector and
 * grid cell. The tooltip callback shows the notes of the row's table item. Grid row N maps to
 * collector N-1, so row 0 never reaches a collector.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.Frame;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class BillFormListener2 implements BillFormUnitListener {
    /**
     * The panel whose metaTable and grid these callbacks read and update; it is assigned only in
     * the constructor.
     */
    private DataTablePanel panel;

    BillFormListener2(DataTablePanel dataTablePanel) {
        this.panel = dataTablePanel;
    }

    /**
     * Forwards only the third argument, the new row, to the panel.
     */
    public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
        DataTablePanel dataTablePanel = this.panel;
        dataTablePanel.fireRowSelected(newRow);
    }

    /**
     * Grid activation needs no handling here.
     */
    public final void activeGridInPanel(int gridIndex) {
    }

    public final void buttonClicked(int gridIndex, int row, int col) {
        // Browse and select existing table
        DataTablePanel panel = this.panel;
        // The dialog is parented to the nearest enclosing Frame of the panel; this is null if the
        // panel is not inside a Frame.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, panel);
        BillSelectDialog dialog = new BillSelectDialog(frame);
        dialog.setVisible(true);
        // Checked after setVisible returns; when initialized is false, the click changes nothing.
        if (dialog.initialized) {
            String selectedBillKey = dialog.selectedBillKey;
            String tableName = "";
            if (!StringUtil.isBlankOrStrNull(selectedBillKey)) {
                // The "<key>View" metadata entry is tried first. For example, a key "Order" looks
                // up "OrderView" and only uses its linked table if that entry exists.
                String viewKey = selectedBillKey + "View";
                String table = "";

                BillMetaTableCollection metaTables = BillDesignSetting.getMetaData().MetaTables;
                if (metaTables.exists(viewKey)) {
                    BillMetaLinkedTable linkedTable = metaTables.Item(viewKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
                    table = DataTablePanel.firstNonBlankTableName(linkedTable);
                }
                // Falls back to the bill key's own entry when the view entry is absent or yields a
                // blank table name.
                if (StringUtil.isBlankOrStrNull(table)) {
                    BillMetaLinkedTable linkedTable = metaTables.Item(selectedBillKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
                    table = DataTablePanel.firstNonBlankTableName(linkedTable);
                }
                tableName = table;
            }
            // A blank result, from no selection or no usable linked table, leaves the row
            // untouched.
            if (!StringUtil.isBlankOrStrNull(tableName)) {
                // Grid row maps to metaTable item row - 1, because grid rows start one past the
                // items.
                TableFieldCollector collector = panel.metaTable.getFieldCollector(row - 1);
                collector.tablePropItem.TableName = tableName;
                // Pruning runs after the new table name is set, so it works against the chosen
                // table before the meta table is refreshed.
                collector.pruneColumns();
                panel.metaTable.refresh();
                // Column 1 of the grid shows the table name, so the visible cell matches the
                // collector.
                panel.grid.getModel().setValueAt(tableName, row, 1);
                // Re-selecting the row makes the panel publish the updated row to its listeners
                // before the repaint.
                panel.fireRowSelected(row);
                panel.grid.repaint();

            }
        }
    }

    /**
     * Every callback from here down does nothing or returns null, except the grid tooltip
     * callback.
     */
    @Override
    public void fireDiagramSelected(String diagramKey) {
    }

        public void buttonClicked(String key) {
    }

        public void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
    }

    @Override
    public Object fireNeedDynamicContent(String typeKey, Object inputStream) {
        return null;
    }

        /**
         * No viewer or parent window is exposed through this listener.
         */
        public IBillViewer getIBillViewer() {
        return null;
    }

        public void unitChanging(String key) {
    }

        public void unitChanging(int gridIndex, int row, int col) {
    }

        public void unitChanged(String key) {
    }

        public void unitChanged(int gridIndex, int row, int col) {
    }

        public JComponent getParentWnd() {
        return null;
    }

        public void fireInternalError(String key, int errorType, String error) {
    }

        public void fireInternalError(int gridIndex, int row, int col, int errorType, String error) {
    }

        public void removeInternalError(String key, int errorType) {
    }

        public void removeInternalError(int gridIndex, int row, int col, int errorType) {
    }

        /**
         * Fuzzy queries get no matches from this listener, for both field and grid cells.
         */
        public Integer[] blurQuery(String key, IBlurQuery blurQuery, String caption) {
        return null;
    }

        public Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery, String caption) {
        return null;
    }

        public void keyEnter(String key) {
    }

        public void dicBrowseButtonClick(String key, RefParameter siteStatus) {
    }

        public void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter siteStatus) {
    }

        public Object popupDicBrowse(String key, Integer[] itemIds, String text, String caption) {
        return null;
    }

        public Object popupDicBrowse(int gridIndex, int row, int col, Integer[] itemIds, String text, String caption) {
        return null;
    }

        public void editButtonClick(String key) {
    }

        public void editButtonClick(int gridIndex, int row, int col) {
    }

        public void editPicButtonClick(String key) {
    }

        public void editPicButtonClick(int gridIndex, int row, int col) {
    }

        public void gridRowExpand(int gridIndex, int row, int col, boolean expand) {
    }

        public void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {
    }

        public void gotoPage(int gridIndex, int pageIndex, int pageCount) {
    }

        public void cellDblClick(int gridIndex, int row, int col) {
    }

        public void cltDblClick(String key) {
    }

        public void cltRClick(String key) {
    }

        public void fireGridResize(int gridIndex, int width, int height) {
    }

        public void fireNeedOwnerData(String key, Object value, RefParameter context) {
    }

        public void fireNeedOwnerData(int gridIndex, int row, int col, Object value, RefParameter context) {
    }

        public void transferFocus(String key) {
    }

        public void keyChar(int gridIndex, int row, int col, char keyChar) {
    }

        public void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
    }

        public void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter allowed) {
    }

        public IExpEvaluate getExpEvaluate() {
        return null;
    }

        public void fireGridColumnResized(int gridIndex, int col, int width) {
    }

        public void fireGridRowResized(int gridIndex, int row, int height) {
    }

        public void needDicFilter(String key, RefParameter refParameter) {
    }

        public void needDicFilter(int gridIndex, int row, int col, RefParameter refParameter) {
    }

        public void needDicWhereClause(String key, RefParameter refParameter) {
    }

        public void needDicWhereClause(int gridIndex, int row, int col, RefParameter refParameter) {
    }

        /**
         * Row 0 and below return null before any collector lookup, since row - 1 would be
         * negative.
         */
        public String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter withHtml) {
        String string = null;
        if (row <= 0) {
            return null;
        }
        DataTablePanel panel = this.panel;
        TableFieldCollector collector = panel.metaTable.getFieldCollector(row - 1);
        // An empty Notes string yields null, so no empty tooltip appears. A missing collector also
        // yields null, because string stays null. Any other notes text is returned as the tooltip.
        if (collector != null && (string = collector.tablePropItem.Notes) != null && string.isEmpty()) {
            return null;
        }
        return string;
    }

        /**
         * Controls outside the grid get no custom tooltip.
         */
        public String fireNeedCustomToolTip(IBillFormControl control, RefParameter withHtml) {
        return null;
    }

        public void fireTabItemChanged(String key, String from) {
    }

        public void fireTrigger(String key) {
    }

        public String getBlurQueryPropKeys(String key) {
        return null;
    }

        public String getBlurQueryPropKeys(int gridIndex, int row, int col) {
        return null;
    }

        public void fireRestoreGridStatus(int gridIndex, int row) {
    }

        public void fireNodeSelChanged(String treeName) {
    }

        public void fireTransitionSelChanged(String transitionKey) {
    }

        @Override
    public void fireDoPropertyAction(String action) {
    }

        public void fireCalcDropItems(String name, List values, List captions, RefParameter alwaysCalcDropItems) {
    }

        public IDictionary needMultiDictionary(String key, RefParameter removeSegment) {
        return null;
    }

        public IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter removeSegment) {
        return null;
    }

        public void fireGridColumnHide(int gridIndex, int col, boolean hide) {
    }

        public void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
    }

        public void needAllDynamicData(int gridIndex) {
    }

        public void dataChanged(int gridIndex, int row, int col, Object value) {
    }

        public void needDynamicData(int gridIndex) {
    }

        /**
         * No dictionary is provided for fields or grid cells.
         */
        public IDictionary needDictionary(String key, RefParameter removeSegment, boolean processNullItem) {
        return null;
    }

        public IDictionary needDictionary(int gridIndex, int row, int col, RefParameter removeSegment, boolean processNullItem) {
        return null;
    }
}
