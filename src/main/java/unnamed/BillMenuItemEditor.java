/*
 * Property panel that edits one BillMenuItem of a menu tree through a two-column grid: a header in
 * row 0, then Text, Command, Condition, CommandStr and SubSysCode in rows 1 to 5. loadMenuItem
 * first passes the item being left to saveMenuItem, then takes the selected item and its command
 * collection from a MenuTreePanel and fills the value column. saveMenuItem validates the grid
 * values and copies rows 1 to 4 back into the item. As the grid's listener, a change in the
 * Command row looks up that command for the row-5 subsystem and fills in CommandStr, and a cell
 * change reported to unitChanged marks the status callback as modified.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.base.ModifyStatusCallback;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 单张菜单编辑器 编辑单个菜单的属性
 */
public final class BillMenuItemEditor extends JPanel implements BillFormUnitListener {

  /**
   * Item currently shown in the grid; saveMenuItem writes into this object and loadMenuItem
   * replaces it with the selected node's item.
   */
  private BillMenuItem menuItem = new BillMenuItem();
  /**
   * Command matched by name to menuItem.Command; it also gets reassigned while unitChanged
   * searches a subsystem's commands.
   */
  private BillCommand command = null;
  private BillCommandCollection commands = new BillCommandCollection();
  BillFormGrid2 grid = null;

  private ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);

  BillFormTableModel2 tableModel = controlGrid.getGrid().getModel();
  private ModifyStatusCallback statusCallback;

  /**
   * Tree panel read by unitChanged for subSysCommands; loadMenuItem does not set it, so the caller
   * must.
   */
  MenuTreePanel treeNode = null;

  public BillMenuItemEditor(ModifyStatusCallback statusCallBack, boolean init) {
    statusCallback = statusCallBack;

    // Six rows are created: row 0 holds the column captions and rows 1 to 5 hold the five
    // properties.
    tableModel.insertRow(-1, true);
    tableModel.insertRow(0, true);
    tableModel.insertRow(1, true);
    tableModel.insertRow(2, true);
    tableModel.insertRow(3, true);
    tableModel.insertRow(4, true);

    // Column 0 is inserted as a label column and column 1 as a text box column, using the same
    // BillFormColInfo with columnType changed between the two calls.
    BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
    tableModel.insertColumn(-1, colInfo);

    colInfo.columnType = EControlType.etTEXTBOX;
    tableModel.insertColumn(-1, colInfo);

    // Only the caption row is fixed; no column is fixed.
    tableModel.setFixedRowCount(1);
    tableModel.setFixedColumnCount(0);

    tableModel.setCellInternalType(0, 1, EControlType.etLABEL);
    // CommandStr in row 4 gets a multi-line cell, and column 1 adapts its row height to the
    // content.
    tableModel.setCellInternalType(4, 1, EControlType.etMULTITEXTBOX);

    tableModel.setColumnAdaptRowHeight(1, true);

    grid = controlGrid.getGrid();
    grid.setColumnWidth(0, 110, false);
    grid.setColumnWidth(1, 450, false);
    grid.setSpreadInfo(true, true);
    grid.setEnableEnterTraversal(false);

    grid.setAlterColor(false);

    grid.setCellValue(0, 0, "属性");
    grid.setCellValue(0, 1, "属性值");

    grid.setCellValue(1, 0, "入口名称 (Text)");
    grid.setCellValue(2, 0, "Command");
    grid.setCellValue(3, 0, "前置条件 (Condition)");
    grid.setCellValue(4, 0, "入口命令 (CommandString)");
    grid.setCellValue(5, 0, "节点名称 (SubSysCode)");

    // The grid goes in row 3, which takes all remaining height, and spans columns 2 and 3 beside a
    // 10px left margin.
    FormLayout formLayout = new FormLayout("fill:10px:none," // column 1
        + "fill:0px:grow," // column 2
        + "fill:pref:none", // column 3

        "fill:20px:none," // row 1
            + "fill:pref:none," // row 2
            + "fill:0px:grow" // row 3
    );

    setLayout(formLayout);

    // row 3
    add(grid.toHostComponent(), new CellConstraints(2, 3, 2, 1));
    // The grid stays hidden until loadMenuItem shows it, either for a new node or for a tree node
    // with a selected item.
    grid.toHostComponent().setVisible(false);

    // With no tree node, only the blank-or-default filling runs; passing init true shows the grid
    // with every value cell empty.
    loadMenuItem(null, init);
  }

  /**
   * 把树节点的菜单项信息加载到表格
   * @param treeNode                菜单树节点
   * @param isNewNode               是否为新节点,为新节点时属性值清空
   */
  public void loadMenuItem(MenuTreePanel treeNode, boolean isNewNode) {
    JComponent component = grid.toHostComponent();
    if (isNewNode) {
      component.setVisible(true);
    }
    // Ends any open cell edit so the values being saved are the ones typed so far.
    grid.endEditing();
    if (menuItem == null) {
      // Do nothing
    } else if (menuItem.Text != null) { // 如果有 TEXT 属性,则表示该节点存在,保存一下
      // saveMenuItem is handed the incoming treeNode, but it writes the grid values into the
      // outgoing menuItem before that field is replaced.
      saveMenuItem(treeNode);
    }

    // An existing node takes its item and commands from the tree panel; if nothing is selected,
    // the grid is hidden and no values are loaded.
    if ((treeNode != null) && !isNewNode) {
      // 普通节点
      menuItem = treeNode.selectedItem;
      if (menuItem == null) {
        component.setVisible(false);
        return;
      }
      commands = treeNode.commandCollection;

      // For an existing node, the SubSysCode cell is switched to a label cell type.
      tableModel.setCellInternalType(5, 1, EControlType.etLABEL);
      component.setVisible(true);
    }
    // All commands are scanned without a break, so the last case-insensitive name match wins. A
    // null menuItem.Command matches nothing and leaves the empty BillCommand.
    command = new BillCommand();
    if (commands != null) {
      for (int i = 0; i < commands.Count(); i++) {
        if (commands.Item(i).Name.equalsIgnoreCase(menuItem.Command)) {
          command = commands.Item(i);
        }
      }
    }
    // For a new node, every value cell is blanked whatever the item holds.
    if ((menuItem.Text != null) && !isNewNode) {
      grid.setCellValue(1, 1, menuItem.Text);
    } else {
      grid.setCellValue(1, 1, "");
    }
    if ((menuItem.Command != null) && !isNewNode) {
      grid.setCellValue(2, 1, menuItem.Command);
    } else {
      grid.setCellValue(2, 1, "");
    }
    if ((menuItem.Condition != null) && !isNewNode) {
      grid.setCellValue(3, 1, menuItem.Condition);
    } else {
      grid.setCellValue(3, 1, "");
    }
    // Row 4 shows the item's own CommandStr, but only when the matched command has a non-null
    // CommandString; otherwise it is blank.
    if ((menuItem.Command != null) && (command.CommandString != null) && !isNewNode) {
      grid.setCellValue(4, 1, menuItem.CommandStr);
    } else {
      grid.setCellValue(4, 1, "");
    }
    if ((menuItem.SubSysCode != null) && !isNewNode) {
      grid.setCellValue(5, 1, menuItem.SubSysCode);
    } else {
      grid.setCellValue(5, 1, "");
    }
  }

  /**
   * 保存该菜单项到树节点
   * @param treeNode                菜单树节点
   */
  public void saveMenuItem(MenuTreePanel treeNode) {
    grid.endEditing();

    // A set modified flag uses up this save: the flag is cleared and nothing is written.
    if (treeNode.modified) {
      treeNode.modified = false;
      return;
    } else {
      if (treeNode.selectedItem == null) {
        return;
      }
    }

    String text = null;

    // An empty Text cell stops the save with a message, so the item keeps its previous values.
    boolean isUnoccupiedItem = StringUtil.isBlankOrNull(grid.getModel().getValueAt(1, 1));
    if (isUnoccupiedItem) {
      String title = "提示";
      String message = "TEXT属性值不能为空";
      JOptionPane.showMessageDialog(null, message, title, JOptionPane.OK_OPTION);
      return;
    }

    // The cells in rows 1, 2 and 5 must be non-null because toString is called on them;
    // loadMenuItem always fills them with at least "".
    if (!checkNotDuplicateSibling(tableModel.getValueAt(2, 1).toString(), tableModel.getValueAt(5, 1).toString(),
        tableModel.getValueAt(1, 1).toString(), treeNode)) {
      return;
    }

    // Rows 1 to 4 are copied through getText, so a null cell is stored as "". SubSysCode in row 5
    // is only used by the duplicate check and is not copied back.
    text = getText(grid.getModel(), 1, 1); // 得到 tableModel 中的文本 Text 字段

    menuItem.Text = text;

    text = getText(grid.getModel(), 2, 1); // 得到 tableModel 中的文本 Command 字段

    menuItem.Command = text;

    text = getText(grid.getModel(), 3, 1); // 得到 tableModel 中的文本 Condition 字段

    menuItem.Condition = text;

    text = getText(grid.getModel(), 4, 1); // 得到 tableModel 中的文本 CommandStr 字段

    menuItem.CommandStr = text;
  }

  /**
   * 1) 新菜单项不能与 兄弟菜单项的 属性全部相等 2) 根节点的子节点SubSysCode 不能为空
   * @param command       菜单项的命令
   * @param subSysCode    所属的子系统
   * @param text          展示给用户看的文本
   * @param treeNode      树的节点
   */
  private boolean checkNotDuplicateSibling(String command, String subSysCode, String text,
      MenuTreePanel treeNode) {
    // This applies only when the item's parent is itself parentless, i.e. the item sits directly
    // under the top item. Example: stored SubSysCode "FI" and an entered "" is rejected; a stored
    // "" with an entered "" passes because the two strings are equal.
    if ((menuItem.getParentItem() != null)
        && (menuItem.getParentItem().getParentItem() == null)
        && !subSysCode.equalsIgnoreCase(menuItem.SubSysCode)
        && StringUtil.isBlankOrNull(subSysCode)) {
      JOptionPane.showMessageDialog(null, "根节点SubSysCode属性值不能为空!", "提示",
          JOptionPane.OK_OPTION);
      return false;
    }
    // 同一父节点下的菜单项的名称、命令和节点名称不能全相同
    TreePath selectedPath = treeNode.selectedPath;
    // Without a selection or a parent path there are no siblings to compare, so the check passes.
    if (selectedPath == null) {
      return true;
    }

    TreePath parentPath = selectedPath.getParentPath();
    if (parentPath == null) {
      return true;
    }

    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentPath.getLastPathComponent();
    // Each tree child must hold a BillMenuItem as its user object. The item itself is skipped by
    // reference, and a sibling counts as a duplicate only when Text, Command and SubSysCode all
    // match ignoring case.
    for (int i = 0; i < parent.getChildCount(); i++) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
      BillMenuItem item = (BillMenuItem) child.getUserObject();
      if ((menuItem != item) && text.equalsIgnoreCase(item.Text)
          && command.equalsIgnoreCase(item.Command) && subSysCode.equalsIgnoreCase(item.SubSysCode)) {
        JOptionPaneEx.showMessageDialog(this, "相同节点下的菜单项的名称和命令不能全相同!\r\n请检查!", "提示",
            JOptionPane.INFORMATION_MESSAGE);
        return false;
      }
    }
    return true;
  }

  /**
   * 递归清空含子项的菜单项的 Command 和 CommandStr,并移除对应的命令
   * @param treePanel 
   * @param treeMenu 
   */
  void clearChildCommands(MenuTreePanel treePanel, BillMenuItem treeMenu) {
    // Only direct children that have children of their own are cleared and descended into; leaf
    // children keep their commands.
    Iterator childrenIter = treeMenu.iterator();
    while (childrenIter.hasNext()) {
      BillMenuItem elem = (BillMenuItem) childrenIter.next();
      BillMenuItem item = elem;
      if (item.Elements.size() > 0) {
        item.Command = "";
        item.CommandStr = "";
        // The command collection is looked up in subSysCommands by the child's SubSysCode.
        BillCommandUtil.removeCommand(treePanel, (BillCommandCollection) treePanel.subSysCommands.get(item.SubSysCode),
            item.Command);
        clearChildCommands(treePanel, item);
      }
    }
  }

  /**
   * 得到tableModel中的文本,处理了Null问题
   * @param rowIdx                            行索引
   * @param colIdx                            列索引
   * @param tableModel                        表格模型
   */
  private String getText(BillFormTableModel2 tableModel, int rowIdx, int colIdx) {
    Object value = tableModel.getValueAt(rowIdx, colIdx);
    // A null cell becomes "", so callers never store null into the item.
    String text = (value == null) ? "" : value.toString();
    return text;
  }

  // 以下是 BillFormUnitListener 接口的实现
  public final void unitChanged(String key) {

  }

  /**
   * Any cell change marks the editor as modified. For row 2, the command is looked up ignoring
   * case in the collection for the subsystem in row 5, and the first match's CommandString fills row 4.
   * this.command is reassigned on every step, so when nothing matches it is left at the last
   * entry.
   */
  public final void unitChanged(int gridIndex, int row, int col) {
    // Command 变化时,按子系统查找同名命令并填入表格
    if (row == 2) {
      // Cells 2 and 5 must be non-null here because toString is called on them.
      String cmdName = tableModel.getValueAt(2, 1).toString();
      String subSysCode = tableModel.getValueAt(5, 1).toString();
      // Uses the treeNode field, which must be set before a change in row 2 arrives.
      BillCommandCollection commands = (BillCommandCollection) treeNode.subSysCommands.get(subSysCode);
      if (commands != null) {
        Iterator iterator = commands.iterator();
        while (iterator.hasNext()) {
          this.command = (BillCommand) iterator.next();
          if (this.command.Name.equalsIgnoreCase(cmdName)) {
            // Only the first match is written into row 4, because the loop breaks right after it.
            tableModel.setValueAt(this.command.CommandString, 4, 1);
            break;
          }
        }
      }
    }

    // This runs for a change in any row, not just the Command row.
    if (statusCallback != null) {
      // 标识 StatusCallback 状态为已修改
      statusCallback.setModified(true);
    }
  }

  /**
   * The remaining listener callbacks do nothing or return null: this editor supplies no
   * dictionaries, blur queries, tooltips, dynamic data or error handling to the grid.
   */
  public final void buttonClicked(String key) {

  }

  public final void buttonClicked(int gridIndex, int row, int col) {

  }

  public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery, String key) {
    return null;
  }

  public final Integer[] blurQuery(String key, IBlurQuery dicCmd, String propKeys) {
    return null;
  }

  public final void activeRowChange(int gridIndex, int oldRow, int newRow) {

  }

  public final void unitChanging(String key) {

  }

  public final void cellDblClick(int gridIndex, int row, int col) {

  }

  public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {

  }

  public final void cltDblClick(String key) {

  }

  public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter ownerInputAnswer) {

  }

  public final void dicBrowseButtonClick(String key, RefParameter ownerInputAnswer) {

  }

  public final void fireDiagramSelected(String key) {

  }

  public final void cltRClick(String key) {

  }

  public final void unitChanging(int gridIndex, int row, int col) {

  }

  public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter focusCellMeta) {

  }

  public final void transferFocus(String key) {

  }

  public final void fireGridColumnResized(int gridIndex, int col, int width) {

  }

  public final void fireGridResize(int gridIndex, int width, int height) {

  }

  public final void fireGridRowResized(int gridIndex, int row, int height) {

  }

  public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {

  }

  public final void keyChar(int gridIndex, int row, int col, char keyChar) {

  }

  public final void keyEnter(String key) {

  }

  public final void needAllDynamicData(int rowCount) {

  }

  public final void needDicFilter(String key, RefParameter ownerInputAnswer) {

  }

  public final void needDicFilter(int gridIndex, int row, int col, RefParameter filterCellMeta) {

  }

  public final void needDynamicData(int cellPropUUID) {

  }

  /**
   * Returns null, so the grid gets no expression evaluator from this editor.
   */
  public final IExpEvaluate getExpEvaluate() {
    return null;
  }

  /**
   * Returns null, so the grid gets no parent window from this editor.
   */
  public final JComponent getParentWnd() {
    return null;
  }

  public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] dicParams, String key, String keys) {
    return null;
  }

  public final Object popupDicBrowse(String key, Integer[] dicParams, String keyField, String displayField) {
    return null;
  }

  public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {

  }

  public final void fireTabItemChanged(String fromName, String toName) {

  }

  public final void fireTrigger(String key) {

  }

  public final void fireInternalError(String key, int errorLevel, String errorMsg) {

  }

  public final void fireInternalError(int gridIndex, int row, int col, int errorLevel, String errorMsg) {

  }

  public final void fireNeedOwnerData(String key, Object fieldInfo, RefParameter ownerInputAnswer) {

  }

  public final void fireNeedOwnerData(int gridIndex, int row, int col, Object fieldInfo, RefParameter ownerInputAnswer) {

  }

  public final void removeInternalError(String key, int errorLevel) {

  }

  public final void removeInternalError(int gridIndex, int row, int col, int errorLevel) {

  }

  public final void fireGridColumnHide(int gridIndex, int columnIndex, boolean hide) {

  }

  public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {

  }

  /**
   * The key is split on commas and its second element is parsed as the button type. A key with
   * fewer than two parts throws inside the try block and is only printed.
   */
  public final void editButtonClick(String key) {
    try {
      int flag = 0;
      String temp;
      // 解析key的值
      String edits[] = StringUtil.split(key, ",");
      // 得到编辑按钮类型
      flag = VariantConvertor.toInt(edits[1]);
      switch (flag) {
        // Type 3 opens the formula editor on the Condition row's caption, using the enclosing
        // Frame as owner, or null when the panel is not inside a Frame.
        case 3: // 编辑前置条件公式
          Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
          temp = tableModel.getCaptionAt(3, 1);
          IFormulaEdit formulaEdit = CommonImplements.getFormulaEdit();
          formulaEdit.show(frame, null, null, null, null, temp);
          if (formulaEdit.isAffirm()) {
            // Editing is ended before the confirmed formula is written into row 3. The grid is
            // redrawn whether or not the dialog was confirmed.
            grid.endEditing();
            tableModel.setValueAt(formulaEdit.getFormula(), 3, 1);
          }
          grid.redraw();
          break;
        default:
          break;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Row checkbox changes are ignored; this grid has no checkbox column.
   */
  public final void fireRowCheckChanged(int rowID, int rowUUID, boolean isChecked) {

  }

  public final String getBlurQueryPropKeys(String key) {
    return null;
  }

  public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
    return null;
  }

  public final void needDicWhereClause(String key, RefParameter ownerInputAnswer) {

  }

  public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter filterCellMeta) {

  }

  public final void fireNodeSelChanged(String key) {

  }

  public final void fireTransitionSelChanged(String key) {

  }

  public final void fireDoPropertyAction(String key) {

  }

  public final void fireRestoreGridStatus(int gridIndex, int row) {

  }

  public final void dataChanged(int gridIndex, int row, int col, Object newValue) {

  }

  public final void editButtonClick(int gridIndex, int row, int col) {

  }

  public final void editPicButtonClick(int gridIndex, int row, int col) {

  }

  public final void editPicButtonClick(String code) {

  }

  public final void gridRowExpand(int gridIndex, int row, int col, boolean isExpand) {

  }

  public final void fireCalcDropItems(String key, List labels, List values, RefParameter meta) {

  }

  /**
   * Returns null: no dynamic content is supplied.
   */
  public final Object fireNeedDynamicContent(String key, Object content) {
    return null;
  }

  public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 brc,
      RefParameter filterCellMeta) {
    return null;
  }

  public final String fireNeedCustomToolTip(IBillFormControl unit, RefParameter filterCellMeta) {
    return null;
  }

  public final IBillViewer getIBillViewer() {
    return null;
  }

  public final IDictionary needMultiDictionary(String key, RefParameter ownerInputAnswer) {
    return null;
  }

  public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter filterCellMeta) {
    return null;
  }

  public final void activeGridInPanel(int rowID) {

  }

  /**
   * Returns null in both overloads, so no dictionary backs any cell.
   */
  public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter ownerIA, boolean isMulti) {
    return null;
  }

  public final IDictionary needDictionary(String key, RefParameter ownerInputAnswer, boolean isMulti) {
    return null;
  }

}
