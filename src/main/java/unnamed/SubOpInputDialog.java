/*
 * Modal dialog that edits a list of sub-operations, each paired with a sub-operation object, in a
 * grid and yields them as two ';'-joined strings in an OptPropertyValue. The constructor builds
 * the grid, fills it from the given value's subOptKeys and subOptDataIdxes, numbers the rows and
 * attaches its buttons to listener objects that receive the dialog. confirmInput rebuilds the
 * strings from the grid, checks the counts and metadata names, stores a new value in subOpData and
 * disposes the dialog; cancelInput sets subOpData to null. A caller reads the outcome through
 * getSubOpData. The dialog also acts as the grid's unit listener, but only the grid button click
 * does anything.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public final class SubOpInputDialog extends JCentererDialog implements BillFormUnitListener {
   /**
    * Parent of the message boxes shown by confirmInput.
    */
   Frame owner = null;
   /**
    * Holds the input value until confirmInput replaces it or cancelInput sets it to null; closing
    * the window by its frame leaves it as passed.
    */
   OptPropertyValue subOpData = null;
   BillFormGrid2 grid = null;
   JTextField inputField = null;
   /**
    * Column indexes follow the order in which initGrid inserts columns: 0 sequence, 1 name, 2
    * expression button, 3 object.
    */
   private static int COL_SEQ = 0;
   static int COL_NAME = 1;
   private static int COL_EXPR = 2;
   static int COL_OBJ = 3;

   public SubOpInputDialog(Frame owner, OptPropertyValue subOpData) {
      super(owner, "子操作输入", true);
      this.owner = owner;
      this.subOpData = subOpData;
      // Outer form: 5px margins around one growing column. Row 2 (30px) holds the input bar, row 4
      // holds the grid and takes the spare height, and row 6 holds the button bar.
      this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none", "fill:5px:none,fill:30px:none,fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
      JPanel subOpInPut = new JPanel();
      // Input bar: label at column 2, the text field growing at column 4, and a button at column
      // 6.
      subOpInPut.setLayout(new FormLayout("fill:5px:none,fill:60:none,fill:5px:none,fill:pref:grow,fill:5px:none,fill:60:none", "fill:pref:none,fill:5px:none"));
      subOpInPut.add(new JLabel("子操作:"), new CellConstraints(2, 1, 1, 1));
      this.inputField = new JTextField();
      subOpInPut.add(this.inputField, new CellConstraints(4, 1, 1, 1));
      JButton confirm = new JButton("确定");
      confirm.addActionListener(new BtSubmitListener(this));
      subOpInPut.add(confirm, new CellConstraints(6, 1, 1, 1));
      this.add(subOpInPut, new CellConstraints(2, 2, 1, 1));
      // initGrid must run first, because loadSubOps and numberRows both work on this.grid;
      // numbering after loading gives each loaded row its number and button caption.
      this.initGrid();
      this.loadSubOps();
      this.numberRows();
      this.add(this.grid.toHostComponent(), new CellConstraints(2, 4, 1, 1));
      JPanel bottomPAnel = new JPanel();
      // The first column grows and pushes the six buttons at columns 2, 4, 6, 8, 10 and 12 to the
      // right, with 5px gaps between them.
      bottomPAnel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none", "fill:pref:none,fill:5px:none"));
      JButton btAdd = new JButton("新增");
      btAdd.addActionListener(new BtInsertRowListener(this));
      bottomPAnel.add(btAdd, new CellConstraints(2, 1, 1, 1));
      JButton btRemove = new JButton("删行");
      btRemove.addActionListener(new TableRowRemoveListener(this));
      bottomPAnel.add(btRemove, new CellConstraints(4, 1, 1, 1));
      JButton btUp = new JButton("上移");
      btUp.addActionListener(new TableSelectListener(this));
      bottomPAnel.add(btUp, new CellConstraints(6, 1, 1, 1));
      JButton btDown = new JButton("下移");
      btDown.addActionListener(new SelectRowRefreshListener(this));
      bottomPAnel.add(btDown, new CellConstraints(8, 1, 1, 1));
      JButton btOK = new JButton("确定");
      btOK.addActionListener(new ActionDelegateListener(this));
      bottomPAnel.add(btOK, new CellConstraints(10, 1, 1, 1));
      JButton btCancel = new JButton("取消");
      btCancel.addActionListener(new BtRefreshListener(this));
      bottomPAnel.add(btCancel, new CellConstraints(12, 1, 1, 1));
      this.add(bottomPAnel, new CellConstraints(2, 6, 1, 1));
      this.setSize(800, 400);
      // Closing by the window frame disposes the dialog without touching subOpData.
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
   }

   /**
    * Builds the grid with one header row and four columns and keeps it in this.grid.
    */
   private void initGrid() {
      ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
      controlGrid.gridIndex = 0;
      BillFormTableModel2 model = controlGrid.getGrid().getModel();
      // This first row becomes the header row once it is made fixed below.
      model.insertRow(-1, true);
      model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
      BillFormColInfo colx = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
      BillFormColInfo colx2 = new BillFormColInfo("", "", EControlType.etBUTTON, null, null);
      colx.columnType = EControlType.etMULTITEXTBOX;
      // As the second column inserted, this is COL_NAME, not COL_EXPR: a multi-line text box in
      // bold 14pt Fixedsys whose row height adapts to its text.
      int exprCol = model.insertColumn(-1, colx);
      BillFormColumn2 col = model.getColumnByIndex(exprCol);
      Font font = new Font("Fixedsys", Font.BOLD, 14);
      col.font = font;
      model.setColumnAdaptRowHeight(exprCol, true);
      // Column 2 (COL_EXPR) holds buttons; buttonClicked edits the cell to the left of a clicked
      // one.
      model.insertColumn(-1, colx2);
      // colx is inserted again as column 3 (COL_OBJ) after its type is set back to a single-line
      // text box.
      colx.columnType = EControlType.etTEXTBOX;
      model.insertColumn(-1, colx);
      this.grid = controlGrid.getGrid();

      // Each of the four header cells gets an empty label type if it has none, and is disabled so
      // the headers cannot be edited.
      for(int col1 = 0; col1 < 4; ++col1) {
         IUnitType colx1 = this.grid.getCellInternalType(0, col1);
         if(colx1 == null) {
            this.grid.setCellType(0, col1, model.getEmptyLabelType());
         }

         this.grid.setCellEnabled(0, col1, false);
      }

      // One fixed row keeps the header in place, so data rows start at index 1; this is why the
      // row loops in this class begin at 1.
      model.setFixedRowCount(1);
      model.setFixedColumnCount(0);
      this.grid.setColumnWidth(0, 30, false);
      this.grid.setColumnWidth(COL_NAME, 600, false);
      this.grid.setColumnWidth(COL_EXPR, 60, false);
      this.grid.setColumnWidth(COL_OBJ, 80, false);
      // Column 2 gets no header text; its cells show the button captions set by numberRows.
      this.grid.setCellValue(0, 0, "序号");
      this.grid.setCellValue(0, COL_NAME, "子操作");
      this.grid.setCellValue(0, COL_OBJ, "子操作对象");
      this.grid.setSelectMode(1);
      this.grid.setEnableEnterTraversal(false);
   }

   /**
    * Appends one row per ';'-separated key and pairs key i with entry i of subOptDataIdxes. The
    * object list must have at least as many entries as there are keys.
    */
   private void loadSubOps() {
      if(this.subOpData != null && this.subOpData.subOptKeys != null && this.subOpData.subOptKeys.length() > 0) {
         BillFormTableModel2 model = this.grid.getModel();
         // String.split drops trailing empty parts, so 'A;B;' yields two rows. Keys 'A;B' with
         // objects '0;1' fill rows 1 and 2 with (A, 0) and (B, 1).
         String[] subOps = this.subOpData.subOptKeys.split(";");
         String[] subOpObjs = this.subOpData.subOptDataIdxes.split(";");

         for(int i = 0; i < subOps.length; ++i) {
            int rowIndex = model.insertRow(-1, true);
            model.setValueAt(subOps[i], rowIndex, COL_NAME);
            model.setValueAt(subOpObjs[i], rowIndex, COL_OBJ);
         }
      }

   }

   /**
    * Writes 1, 2, and so on into column 0, and the button caption into COL_EXPR, for every data
    * row; rerunning it after rows move or are removed renumbers them from 1.
    */
   final void numberRows() {
      int rowCount = this.grid.getRowCount();

      for(int i = 1; i < rowCount; ++i) {
         this.grid.setCellValue(i, 0, Integer.valueOf(i));
         this.grid.setCellValue(i, COL_EXPR, "公式输入");
      }

   }

   /**
    * Null after cancelInput, the new value after a confirm that passed its checks, and otherwise
    * the value given to the constructor.
    */
   public final OptPropertyValue getSubOpData() {
      return this.subOpData;
   }

   // Returns a message listing every sub-operation that is not defined in the metadata.
   static String validateSubOps(String[] subOps) {
      String retMsg = "";
      // Names are checked against the operation collection of the current bill metadata.
      BillMetaOptCollection optCollection = BillDesignSetting.getMetaData().getOptCollection();
      if(!StringUtil.isBlankOrNull(subOps)) {
         for(int i = 0; i < subOps.length; ++i) {
            String s_subOp = subOps[i];
            // An argument list and then a trailing -R are stripped before lookup, so X(1)-R and
            // X-R(1) both become X. A parenthesis at position 0 is not cut, because p must be
            // above 0.
            int p = s_subOp.indexOf("(");
            if(p > 0) {
               s_subOp = s_subOp.substring(0, p);
            }

            if(s_subOp.endsWith("-R")) {
               s_subOp = s_subOp.substring(0, s_subOp.length() - 2);
            }

            BillMetaOpt meta = optCollection.Item(s_subOp);
            if(meta == null) {
               // Each missing name adds one CRLF-terminated line, so an empty result means every
               // name was found.
               retMsg = retMsg + "不存在子操作  " + s_subOp + " \r\n";
            }
         }
      }

      return retMsg;
   }

   // Moves the row group starting at currentRow below the following group of the same level.
   final void moveGroupDown(int currentRow) {
      // The last row has nothing below it, so nothing moves.
      if(currentRow + 1 < this.grid.getRowCount()) {
         // toRowChildCount counts the children of the group being moved; fromRowChildCount counts
         // those of the group just below it, whose first row is currentRow + toRowChildCount + 1.
         int toRowChildCount = 0;
         int fromRowChildCount = 0;
         if(this.grid.getModel().rowHasChildren(currentRow)) {
            toRowChildCount = this.grid.getChildrenCount(currentRow);
         }

         if(this.grid.getModel().rowHasChildren(currentRow + toRowChildCount + 1)) {
            fromRowChildCount = this.grid.getChildrenCount(currentRow + toRowChildCount + 1);
         }

         // Only sibling groups swap. If the next group's first row sits at another level, the
         // method returns without change.
         if(this.grid.getRowLevel(currentRow) != this.grid.getRowLevel(currentRow + toRowChildCount + 1)) {
            return;
         }

         int idx;
         int newIdx;
         int col;
         // Copies are inserted after the following group before any original is removed, so the
         // originals keep their indexes while they are copied. With the group at rows 3–4 and the
         // next group at 5–7, insertRow is called with 7 and then 8 (3 + 1 + 1 + 2 + idx).
         for(idx = 0; idx <= toRowChildCount; ++idx) {
            newIdx = this.grid.insertRow(currentRow + toRowChildCount + 1 + fromRowChildCount + idx, true);

            for(col = 0; col < this.grid.getModel().getColumnCount(); ++col) {
               Object value = this.grid.getModel().getValueAt(currentRow + idx, col);
               this.grid.setCellValue(newIdx, col, value);
               // Row level is copied as well, so children stay nested under the moved row.
               this.grid.setRowLevel(newIdx, this.grid.getRowLevel(currentRow + idx));
            }
         }

         // Each removal shifts the next original into currentRow, so removing that index
         // toRowChildCount + 1 times deletes the whole old group.
         for(idx = 0; idx <= toRowChildCount; ++idx) {
            this.grid.removeRow(currentRow);
         }

         // In the example the selection goes to 3 + 2 + 1 = 6, where the moved group begins once
         // the next group has shifted up by two.
         this.grid.setSelectedRow(currentRow + fromRowChildCount + 1);
         this.grid.repaint();
      }

   }

   /**
    * Of the listener callbacks that follow, only the grid button click does any work; the rest are
    * empty or return null.
    */
   @Override
   public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
   }

   @Override
   public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery, String word) {
      return null;
   }

   @Override
   public final Integer[] blurQuery(String cltKey, IBlurQuery blurQuery, String word) {
      return null;
   }

   @Override
   public final void buttonClicked(String buttonKey) {
   }

   @Override
   public final void buttonClicked(int gridIndex, int row, int col) throws IOException {
      // The cell left of the clicked button holds the text to edit. For the button column that
      // cell is COL_NAME, so the expression being edited is the sub-operation name.
      String express = VariantConvertor.toString(this.grid.getModel().getValueAt(row, col - 1));
      // The expression context uses the current bill metadata and resource resolver.
      CurrentBillExpressionPara evaluate = new CurrentBillExpressionPara(BillDesignSetting.getMetaData(), "", null, BillDesignSetting.getResourceResolver());
      // The Frame found among this dialog's ancestors becomes the editor's owner.
      ExpressionInputDialog dialog = new ExpressionInputDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this), express, evaluate);
      String retExp = dialog.getExpression();
      // The cell is written only when the text changed; a null result also counts as a change,
      // because equals(null) is false.
      if(!express.equals(retExp)) {
         this.grid.setCellValue(row, col - 1, retExp);
      }

      this.grid.repaint();
   }

   @Override
   public final IExpEvaluate getExpEvaluate() {
      return null;
   }

   @Override
   public final void cellDblClick(int gridIndex, int row, int col) {
   }

   @Override
   public final void fireNeedOwnerData(String key, Object rows, RefParameter para) {
   }

   @Override
   public final void fireNeedOwnerData(int gridIndex, int row, int col, Object rows, RefParameter para) {
   }

   @Override
   public final void dataChanged(int gridIndex, int row, int col, Object value) {
   }

   @Override
   public final void fireTrigger(String methodKey) {
   }

   @Override
   public final void editButtonClick(String editKey) {
   }

   @Override
   public final void gridRowExpand(int gridIndex, int row, int col, boolean expand) {
   }

   @Override
   public final void needDynamicData(int relative) {
   }

   @Override
   public final void fireRowCheckChanged(int row, int controlGridIndex, boolean checked) {
   }

   @Override
   public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {
   }

   @Override
   public final JComponent getParentWnd() {
      return null;
   }

   @Override
   public final Object popupDicBrowse(String key, Integer[] values, String value, String text) {
      return null;
   }

   @Override
   public final void dicBrowseButtonClick(String key, RefParameter para) {
   }

   @Override
   public final void keyChar(int gridIndex, int row, int col, char key) {
   }

   @Override
   public final void needDicFilter(String key, RefParameter para) {
   }

   @Override
   public final void needDicFilter(int gridIndex, int row, int col, RefParameter para) {
   }

   @Override
   public final void cltRClick(String cltKey) {
   }

   @Override
   public final void cltDblClick(String cltKey) {
   }

   @Override
   public final void keyEnter(String componentKey) {
   }

   @Override
   public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter para) {
      return null;
   }

   @Override
   public final void editPicButtonClick(String key) {
   }

   @Override
   public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
   }

   @Override
   public final void unitChanged(String value) {
   }

   @Override
   public final void fireNodeSelChanged(String nodeKey) {
   }

   @Override
   public final void unitChanging(String value) {
   }

   @Override
   public final Object fireNeedDynamicContent(String unitKey, Object value) {
      return null;
   }

   @Override
   public final void fireCalcDropItems(String key, List items, List values, RefParameter para) {
   }

   @Override
   public final void fireTabItemChanged(String unitKey, String index) {
   }

   @Override
   public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter para) {
   }

   @Override
   public final void fireRestoreGridStatus(int gridIndex, int row) {
   }

   @Override
   public final void fireTransitionSelChanged(String selKey) {
   }

   @Override
   public final void fireDiagramSelected(String selKey) {
   }

   @Override
   public final void fireDoPropertyAction(String selKey) {
   }

   @Override
   public final void editPicButtonClick(int gridIndex, int row, int col) {
   }

   @Override
   public final IBillViewer getIBillViewer() {
      return null;
   }

   @Override
   public final String fireNeedCustomToolTip(IBillFormControl component, RefParameter para) {
      return null;
   }

   @Override
   public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] values, String value, String text) {
      return null;
   }

   @Override
   public final IDictionary needDictionary(String key, RefParameter para, boolean mustFetchLast) {
      return null;
   }

   @Override
   public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter para, boolean mustFetchLast) {
      return null;
   }

   @Override
   public final IDictionary needMultiDictionary(String key, RefParameter para) {
      return null;
   }

   @Override
   public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter para) {
      return null;
   }

   @Override
   public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter para) {
   }

   @Override
   public final void editButtonClick(int gridIndex, int row, int col) {
   }

   @Override
   public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter para) {
   }

   @Override
   public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
   }

   @Override
   public final void needDicWhereClause(String key, RefParameter para) {
   }

   @Override
   public final void transferFocus(String componentKey) {
   }

   @Override
   public final void fireInternalError(String msg, int gridIndex, String grid) {
   }

   @Override
   public final void fireInternalError(int gridIndex, int row, int col, int errorType, String grid) {
   }

   @Override
   public final void removeInternalError(String grid, int row) {
   }

   @Override
   public final void removeInternalError(int gridIndex, int row, int col, int errorType) {
   }

   @Override
   public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
   }

   @Override
   public final void fireGridColumnHide(int gridIndex, int colIndex, boolean hide) {
   }

   @Override
   public final void activeGridInPanel(int gridIndex) {
   }

   @Override
   public final void fireGridRowResized(int gridIndex, int row, int height) {
   }

   @Override
   public final void fireGridResize(int gridIndex, int width, int height) {
   }

   @Override
   public final void fireGridColumnResized(int gridIndex, int col, int width) {
   }

   @Override
   public final void needAllDynamicData(int index) {
   }

   @Override
   public final String getBlurQueryPropKeys(String key) {
      return null;
   }

   @Override
   public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
      return null;
   }

   @Override
   public final void unitChanging(int gridIndex, int row, int col) {
   }

   @Override
   public final void unitChanged(int gridIndex, int row, int col) {
   }

   // Replaces all data rows with the ";"-separated sub-operations of the given text.
   static void fillSubOps(SubOpInputDialog dialog, String subOpText) {
      // Shrinking to one row keeps only the header.
      dialog.grid.setRowCount(1);
      if(!StringUtil.isBlankOrNull(subOpText)) {
         BillFormTableModel2 model = dialog.grid.getModel();
         String[] subOps = subOpText.split(";");

         for(int i = 0; i < subOps.length; ++i) {
            int rowIndex = model.insertRow(-1, true);
            model.setValueAt(subOps[i], rowIndex, COL_NAME);
            // Every object is set to 0, and no sequence number or button caption is written, so
            // numberRows is needed afterwards to label the rows. 'A;B' gives rows (A, 0) and (B,
            // 0).
            model.setValueAt("0", rowIndex, COL_OBJ);
         }
      }

   }

   /**
    * Moves a row up one place, choosing the method by the level of the row above. currentRow must
    * be at least 2, because the row above must be a data row with index above 0.
    */
   static void moveRowUp(SubOpInputDialog dialog, int currentRow) {
      if(currentRow - 1 > 0) {
         // A deeper row above belongs to the previous group. That group's parent is found and
         // moved down past the current group, and the selection is set to parentRow, where the
         // current row now starts.
         if(dialog.grid.getRowLevel(currentRow - 1) > dialog.grid.getRowLevel(currentRow)) {
            int parentRow = dialog.grid.getParentRowIndex(currentRow - 1);
            dialog.moveGroupDown(parentRow);
            dialog.grid.setSelectedRow(parentRow);
            return;
         }

         // A shallower row above is treated by inserting a new row at currentRow - 1, which pushes
         // the current row to currentRow + 1; that row is copied in and then removed. With the
         // current row at 5, the copy comes from row 6.
         if(dialog.grid.getRowLevel(currentRow - 1) < dialog.grid.getRowLevel(currentRow)) {
            int newRow = dialog.grid.insertRow(currentRow - 1, false);

            for(int col = 0; col < dialog.grid.getModel().getColumnCount(); ++col) {
               Object value = dialog.grid.getModel().getValueAt(currentRow + 1, col);
               dialog.grid.setCellValue(newRow, col, value);
            }

            dialog.grid.removeRow(currentRow + 1);
            dialog.grid.setSelectedRow(newRow);
            dialog.grid.repaint();
            return;
         }

         // At the same level, moveGroupDown moves the row above, with any children, below the
         // current row's group, which leaves the current row at currentRow - 1.
         dialog.moveGroupDown(currentRow - 1);
         dialog.grid.setSelectedRow(currentRow - 1);
      }

   }

   // Collects the grid rows into the result and closes the dialog if they are valid.
   static void confirmInput(SubOpInputDialog dialog) {
      // Both texts are built with a leading ';' before each entry, which substring(1) removes
      // below.
      String nameText = "";
      String objText = "";
      String[] subOps = new String[0];
      String[] subOpObjs = new String[0];
      BillFormTableModel2 model = dialog.grid.getModel();
      int rowCount = dialog.grid.getRowCount();

      // Blank names and blank objects are skipped independently. A row with only one of them
      // filled is refused.
      for(int i = 1; i < rowCount; ++i) {
         Object opName = model.getValueAt(i, COL_NAME);
         if(!StringUtil.isBlankOrNull(opName)) {
            // The name is appended before the pairing check, but a mismatch returns before
            // anything is stored.
            nameText = nameText + ";" + opName;
         }

         Object opObj = model.getValueAt(i, COL_OBJ);
         if(StringUtil.isBlankOrNull(opName) != StringUtil.isBlankOrNull(opObj)) {
            JOptionPane.showMessageDialog(dialog.owner, "子操作和子操作对象数目不一致");
            return;
         }

         if(!StringUtil.isBlankOrNull(opObj)) {
            objText = objText + ";" + opObj;
         }
      }

      // Rows (A, 1) and (B, 2) give ';A;B', which is trimmed to 'A;B' and split into two names.
      if(nameText.length() > 0) {
         nameText = nameText.substring(1);
         subOps = nameText.split(";");
         String errMsg = validateSubOps(subOps);
         if(!StringUtil.isBlankOrNull(errMsg)) {
            JOptionPane.showMessageDialog(dialog.owner, errMsg);
            return;
         }
      }

      if(objText.length() > 0) {
         objText = objText.substring(1);
         subOpObjs = objText.split(";");
      }

      // Counts can still differ when a cell itself contains ';': a name 'A;B' with object '1'
      // splits into two names and one object.
      if(subOps.length != subOpObjs.length) {
         JOptionPane.showMessageDialog(dialog.owner, "子操作和子操作对象数目不一致");
         return;
      }

      // With no filled rows both texts are empty and both counts are 0, so an OptPropertyValue of
      // two empty strings is stored, unlike the null left by cancelInput.
      dialog.subOpData = new OptPropertyValue(nameText, objText);
      dialog.dispose();
   }

   /**
    * Sets the result to null before closing, so getSubOpData reports a cancel rather than the
    * original value.
    */
   static void cancelInput(SubOpInputDialog dialog) {
      dialog.subOpData = null;
      dialog.dispose();
   }
}
