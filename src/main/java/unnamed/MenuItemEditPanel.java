/*
 * Edits the selected node of a menu tree in a two-column grid: Text, Command, Condition and
 * SubSysCode of the menu item, plus ProgID and CommandString of the command with the same name.
 * fillGrid first hands any pending edits to saveItem, then loads the node and its command list
 * from the BillMenuTree and refills every value cell. saveItem validates with checkText, writes
 * Text, Command and Condition onto the item and ProgID and CommandString onto the named command,
 * adding or removing commands on a rename. Of the listener callbacks only unitChanged for grid
 * cells and editButtonClick for a ref act; the others do nothing or return null.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.itemservice.IDictionary;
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

/* 一个树结点的信息编辑界面
 * 主要用于编辑当前选中树结点的各个属性，这些属性包括：
 * Text文字描述、Command命令、Condition前置条件。
 * Command命令代表该树结点的功能调用是如何映射成Java对象的，这个映射后的结果是：
 * ProgID控件描述、CommandString调用语句
 */
public final class MenuItemEditPanel
  extends JPanel
  implements BillFormUnitListener
{
  // 这块区域的数据为当前编辑状态所需的数据
  private BillMenuItem menuItem = new BillMenuItem(); // 当前结点的完整信息
  /**
   * fillGrid sets this to the command whose name matches the item's Command, or to a fresh
   * BillCommand when none matches; unitChanged reassigns it while searching.
   */
  BillCommand command = null; // 当前结点使用的业务命令对象
  /**
   * Only fillGrid reads this list, for its name lookup; saveItem and unitChanged use the tree's
   * per-SubSysCode collections instead.
   */
  private BillCommandCollection commands = new BillCommandCollection();
  
  // 这块区域的数据是UI所需的Grid网格控件的相关信息
  BillFormGrid2 grid = null;
  /**
   * Receives this panel, which implements BillFormUnitListener, as its third argument; it must
   * stay declared before tableModel, because field initializers run in order and the next one
   * reads its grid.
   */
  private ControlGrid2 controlGrid = new NAControlGrid2(null, null, this, null);
  BillFormTableModel2 tableModel = controlGrid.getGrid().getModel();
  
  // 这部分是外界传递进来的参数
  BillMenuTree designer = null; // 该界面承载的菜单树结点编辑类
  
  // 这部分是该类各成员方法中使用的缓存数据
  boolean changed = false; // 当前参数编辑区的数据是否发生了变化
  
  /**
   * Builds the grid once: rows 0 to 6 hold header, Text, Command, Condition, ProgID, CommandString
   * and SubSysCode, column 0 the names and column 1 the values. fillGrid is called last, after
   * grid is assigned, because it calls grid.endEditing.
   */
  public MenuItemEditPanel(final BillMenuTree designerIn, boolean isRootNode)
  {
    // 1. 保存外界参数的数据
    designer = designerIn;
    
    // 数据填充
    tableModel.insertRow(-1, true);
    // Seven insert calls in all, one for each row index 0 to 6 that fillGrid writes.
    tableModel.insertRow(0, true);
    tableModel.insertRow(1, true);
    tableModel.insertRow(2, true);
    tableModel.insertRow(3, true);
    tableModel.insertRow(4, true);
    tableModel.insertRow(5, true);
    
    BillFormColInfo fci = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
    this.tableModel.insertColumn(-1, fci);  // 属性名
    fci.columnType = EControlType.etTEXTBOX;
    this.tableModel.insertColumn(-1, fci); // 属性值
    // One fixed row makes row 0 the header; its value cell is made a label too, so both header
    // cells are captions.
    tableModel.setFixedRowCount(1);
    tableModel.setFixedColumnCount(0);
    this.tableModel.setCellInternalType(0, 1, EControlType.etLABEL);
  	this.tableModel.setCellInternalType(5, 1, EControlType.etMULTITEXTBOX); // 设置多行文本框
  	this.tableModel.setColumnAdaptRowHeight(1, true); // 第1列自适应行高
  	grid = this.controlGrid.getGrid();
    grid.setColumnWidth(0, 110, false);
    grid.setColumnWidth(1, 450, false);
    fillGrid(designerIn, isRootNode);
  }
  
  /*
   * 根据传递进来的主样式编辑类数据，填充当前参数设置编辑界面的相关数据表现
   * 进来的入参是：
   * $1为菜单导航树编辑界面对象
   * $2为当前选中的树结点是否为根结点
   */
  public final void fillGrid(final BillMenuTree parentView, boolean isRootNode)
  {
    // 1. 设置UI的布局
    setLayout(new FormLayout(
        "fill:10px:none,fill:0px:grow,fill:pref:none",
        "fill:20px:none,fill:pref:none,fill:0px:grow"));
    
    // 2. 结束当前的编辑
    this.grid.endEditing();
    
    // 3. 如果当前的menuItem已有数据，先把界面上编辑的信息保存进去
    if ((this.menuItem.Text != null))
    {
      // Pending edits of the node shown so far are saved before switching; saveItem may refuse
      // them, e.g. for blank Text or a duplicate sibling, and the switch to the new node still
      // goes ahead.
      saveItem(parentView);
    }
    
    // 4. 非根结点时，取得当前结点及其命令集合
    if (parentView != null && !isRootNode)
    {
      // Only non-root nodes load a new item and command list; for the root, every value cell below
      // is blanked whatever menuItem holds.
      this.menuItem = parentView.getCurrentItem();
      this.commands = parentView.getCurrentCommands();
      // Row 6, SubSysCode, becomes a label cell for such nodes.
      this.tableModel.setCellInternalType(6, 1, EControlType.etLABEL);
    }
    
    // 5. 站在命令的角度检索，是否当前的命令名称已经和commands里面的某个元素相同，如果有相同的，就把当前编辑的数据当做该元素处理
    this.command = new BillCommand();
    if (this.commands != null)
    {
      // There is no break, so with duplicate names ignoring case the last match wins; a null
      // menuItem.Command matches nothing, leaving the fresh BillCommand in place.
      for (int i = 0; i < this.commands.Count(); i++)
      {
        if (this.commands.Item(i).Name.equalsIgnoreCase(this.menuItem.Command))
        {
          this.command = this.commands.Item(i);
        }
      }
    }
    // 6. 填充当前编辑界面的标题数据
    this.grid.setCellValue(0, 0, "属性");
    this.grid.setCellValue(0, 1, "属性值");
    
    // 7. 填充当前结点的入口名称
    this.grid.setCellValue(1, 0, "入口名称 (Text)");
    if ((this.menuItem.Text != null) && !isRootNode)
    {
      this.grid.setCellValue(1, 1, this.menuItem.Text);
    }
    else
    {
      this.grid.setCellValue(1, 1, "");
    }
    
    // 8. 填充当前结点的入口命令
    this.grid.setCellValue(2, 0, "Command");
    if ((this.menuItem.Command != null) && !isRootNode)
    {
      this.grid.setCellValue(2, 1, this.menuItem.Command);
    }
    else
    {
      this.grid.setCellValue(2, 1, "");
    }
    
    // 9. 填充前置条件
    this.grid.setCellValue(3, 0, "前置条件 (Condition)");
    if ((this.menuItem.Condition != null) && !isRootNode)
    {
      
      this.grid.setCellValue(3, 1, this.menuItem.Condition);
    }
    else
    {
      this.grid.setCellValue(3, 1, "");
    }
    
    // 10. 界面值的填充
    this.grid.setCellValue(4, 0, "ProgID");  // 填充ProgID
    // ProgID and CommandString come from the matched command and also need the item's Command to
    // be non-null; otherwise the cells are blanked.
    if ((this.menuItem.Command != null) && (this.command.ProgID != null) && !isRootNode)
    {
      this.grid.setCellValue(4, 1, this.command.ProgID);
    }
    else
    {
      this.grid.setCellValue(4, 1, "");
    }
    
    // 11. 填充界面值
    this.grid.setCellValue(5, 0, "入口命令 (CommandString)");  // 填充CommandString
    if ((this.menuItem.Command != null) && (this.command.CommandString != null) && !isRootNode)
    {
      this.grid.setCellValue(5, 1, this.command.CommandString);
    }
    else
    {
      this.grid.setCellValue(5, 1, "");
    }
    grid.setCellValue(6, 0, "节点名称 (SubSysCode)");
    if ((menuItem.SubSysCode != null) && !isRootNode)
    {
      grid.setCellValue(6, 1, menuItem.SubSysCode);
    }else{
      grid.setCellValue(6, 1, "");
    }
    
    // 12. 设置Grid的显示属性
    this.grid.setSpreadInfo(true, true);
    this.grid.setEnableEnterTraversal(false);
    // The grid is then added at column 2, row 3, spanning two columns: the growing column and the
    // preferred-width one, in the growing bottom row. Because fillGrid runs on every node change,
    // the layout is set again and the same host component is added again each time.
    this.grid.setAlterColor(false);
    
    // 13. 界面的呈现
    add(this.grid.toHostComponent(), new CellConstraints(2, 3, 2, 1));

  }
  
  /**
   * 把画面上的内容保存到后台model中
   *
   */
  public final void saveItem(BillMenuTree designer)
  {
    // 1. 先结束编辑
    grid.endEditing();
    
    // 2. 结构发生改变时，只复位标志，不保存
    if (designer.isStructureChanged())
    {
      // A structure change only clears the flag; the grid values are not written back on this
      // call, and the next call saves normally.
      designer.structureChanged = false;
      return; // 直接返回，不再保存后台model中的模型数据
    }
    // 3. 判断是否当前的菜单树结点不存在
    if (designer.getCurrentItem() == null)
    {
      return;
    }
    
    // A blank Text cell shows an error dialog and saves nothing.
    if (StringUtil.isBlankOrNull(this.grid.getModel().getValueAt(1, 1)))
    {
      JOptionPane.showMessageDialog(null, "TEXT属性值不能为空", "提示", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // 4. 相同的父节点下不允许两个有相同的Text和Command属性值
    boolean check = true;
    // checkText shows its own message before returning false, so nothing more is reported here.
    check = checkText(designer, this);
    if (!check) {
      return;
    }
    
    // 5. 提取当前界面编辑后的值，来把内存里的结点数据替换掉
    // 5.1 提取编辑区的各个值
    String textStr = this.grid.getModel().getValueAt(1, 1).toString();
    // toString is called on each value cell, so these cells must hold non-null values; fillGrid
    // writes an empty string into any cell it has no value for.
    String commandStr = this.grid.getModel().getValueAt(2, 1).toString();
    String conditionStr = this.grid.getModel().getValueAt(3, 1).toString();
    String progIDStr = this.grid.getModel().getValueAt(4, 1).toString();
    String commandStringStr = this.grid.getModel().getValueAt(5, 1).toString();
    
    // 5.3 先判断原来的命令名称是什么，所以就把当前menuItem原来的Command保存好
    String fCommandName = this.menuItem.Command;
    
    // 5.4 然后把界面值更新到menuItem去
    this.menuItem.Text = textStr;
    this.menuItem.Command = commandStr;
    this.menuItem.Condition = conditionStr;
    
    // 6. 把界面值更新到当前的命令BillCommand里面去
    BillCommandCollection coms = (BillCommandCollection)designer.getCommandsBySubSys().get(this.menuItem.SubSysCode);
    // The collection is chosen by the item's stored SubSysCode, not by the row 6 cell; this method
    // never writes the SubSysCode cell back.
    Iterator it = coms.iterator();
    // 7. 判断当前界面的命令名称是否和原来的命令名称相等
    if (commandStr.equalsIgnoreCase(fCommandName))
    {
      // Same name ignoring case: only the first command with that name gets the new ProgID and
      // CommandString, and nothing is added or removed.
      while (it.hasNext())
      {
        BillCommand com = (BillCommand)it.next();
        if (com.Name.equalsIgnoreCase(commandStr))
        {
          com.ProgID = progIDStr;
          com.CommandString = commandStringStr;
          break;
        }
      }
    }
    else
    {
      // Example: renaming "OpenA" to "OpenB" finds or creates "OpenB" in coms with the grid's
      // ProgID and CommandString, then removes "OpenA"; a blank new name only removes the old one.
      BillCommand com = null;
      // 7.1 更改了原来的命令名称，删除原来的，添加新的命令名称进去
      // 7.2 新命令不为空时，
      if (!StringUtil.isBlankOrStrNull(commandStr))
      {
        com = BillMenuCommands.findCommand(coms, commandStr);
        if (com == null)
        {
          com = new BillCommand();
          coms.Add(com);
        }
        
        // A command found by findCommand is overwritten in place, Name included.
        com.Name = commandStr;
        com.ProgID = progIDStr;
        com.CommandString = commandStringStr;
      }
      
      // 7.2 原对象删除
      if (!StringUtil.isBlankOrStrNull(fCommandName)) {
        BillMenuCommands.removeCommand(designer, coms, fCommandName);
      }
      
    }
  }
  
  /*
   * 递归清空含有子项的菜单项的命令
   */
  void clearSubCommands(BillMenuTree designerIn, BillMenuItem newItem)
  {
    // Depth-first: only children that have elements of their own are cleared and descended into;
    // leaf children keep their Command, and newItem itself is left untouched.
    Iterator it = newItem.iterator();
    while (it.hasNext())
    {
      BillMenuItem childItem = (BillMenuItem)it.next();
      if (childItem.Elements.size() > 0)
      {
        childItem.Command = "";
        childItem.CommandStr = "";
        BillMenuCommands.removeCommand(designerIn, (BillCommandCollection)designerIn.getCommandsBySubSys().get(childItem.SubSysCode), childItem.Command);
        clearSubCommands(designerIn, childItem);
      }
    }
  }
  
  @Override
  public final void unitChanged(int gridIndex, int row, int col)
  {
    // Only a change reported with row 2 refreshes rows 4 and 5. It looks up the command whose name
    // matches row 2 in the collection for row 6. Every call sets changed.
    if (row == 2)
    {
      // 1. 先把Command提取出来
      String CommandStr = this.tableModel.getValueAt(2, 1).toString();
      String subSysCodeStr = this.tableModel.getValueAt(6, 1).toString();
      // With no collection for the row 6 code, rows 4 and 5 stay as they are; the name match
      // ignores case, and the first match ends the search.
      BillCommandCollection coms = (BillCommandCollection)this.designer.getCommandsBySubSys().get(subSysCodeStr);
      if (coms != null)
      {
        Iterator it = coms.iterator();
        while (it.hasNext())
        {
          this.command = ((BillCommand)it.next());
          if (this.command.Name.equalsIgnoreCase(CommandStr))
          {
            // 2. 再把ProgID和CommandString提取出来
            this.tableModel.setValueAt(this.command.ProgID, 4, 1);
            this.tableModel.setValueAt(this.command.CommandString, 5, 1);
            break;
          }
        }
      }
    }
    this.changed = true;
  }
  
  /** 检查同一父结点下是否有Text、Command和SubSysCode都相同的结点
  */
  private boolean checkText(BillMenuTree designer,MenuItemEditPanel sender){
    
    boolean checked = true;
    
    String newText = "";
    // 提取相关的数据值
    String newCommand = sender.tableModel.getValueAt(2, 1).toString(); // 当前变化后的Command值
    String subSysCodeStr = sender.tableModel.getValueAt(6, 1).toString(); // 当前结点的节点
    newText = sender.tableModel.getValueAt(1, 1).toString(); // 当前变化后的Text值
    
    // 一级结点的SubSysCode不能为空
    if (sender.menuItem.getParentItem()!=null && sender.menuItem.getParentItem().getParentItem()==null){
      // Only items whose parent has no parent are checked here: a changed SubSysCode cell may not
      // be blank, while an unchanged one passes even when blank, e.g. stored "" and cell "".
      if (!subSysCodeStr.equalsIgnoreCase(sender.menuItem.SubSysCode)){
        if (StringUtil.isBlankOrNull(subSysCodeStr)){
          JOptionPane.showMessageDialog(null, "根节点SubSysCode属性值不能为空!", "提示", JOptionPane.ERROR_MESSAGE);
          checked = false;
          return checked;
        }
      }
    }
    
    // 获取当前选中树结点的父路径
    TreePath parentTP = designer.getSelectionPath().getParentPath();
    // With no parent path, i.e. the selected tree node is the root, the sibling scan is skipped
    // and the edits pass.
    if (parentTP != null)
    {
      // 获得父节点并遍历其下的所有子节点
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parentTP.getLastPathComponent();
      for (int i = 0; i < parentNode.getChildCount(); i++) {
        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);// 取得每一个子节点
        BillMenuItem childBMI = (BillMenuItem)childNode.getUserObject(); // 把当前的树子结点转化为菜单子结点
        // Siblings are compared by reference so the item being edited is skipped. A sibling fails
        // the check only when Text, Command and SubSysCode all match ignoring case, so two
        // siblings with the same Text but different Commands are allowed.
        if (sender.menuItem!=childBMI && newText.equalsIgnoreCase(childBMI.Text)){
          if (newCommand.equalsIgnoreCase(childBMI.Command) && subSysCodeStr.equalsIgnoreCase(childBMI.SubSysCode)){
            JOptionPaneEx.showMessageDialog(sender, 
                "相同节点下的菜单项的名称和命令不能全相同!\r\n请检查!", 
                "提示", 
                JOptionPane.INFORMATION_MESSAGE);
            checked = false;
            break;
          }
        }
      }
      
    }
    
    return checked;
  }
  
  
  /**
   * This panel supplies no blur-query property keys; this and the overloads below return null.
   */
  @Override
  public String getBlurQueryPropKeys(String key) {
    return null;
  }

  @Override
  public String getBlurQueryPropKeys(int gridIndex, int row, int col) {
    return null;
  }

  @Override
  public Integer[] blurQuery(String key, IBlurQuery query, String sql) {
    return null;
  }

  @Override
  public Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query,
      String sql) {
    return null;
  }

  /**
   * Double clicks on cells are ignored; most callbacks from here on have empty bodies.
   */
  @Override
  public void cellDblClick(int gridIndex, int row, int col) {

  }

  @Override
  public void checkBoxClicked(int gridIndex, int row, int col, boolean isChecked, boolean shiftDown) {
  }

  @Override
  public void cltDblClick(String shortKey) {

  }

  @Override
  public void cltRClick(String shortKey) {

  }

  @Override
  public void dataChanged(int gridIndex, int row, int col, Object newValue) {

  }

  @Override
  public void dicBrowseButtonClick(String refType,
      RefParameter refParaStructure) {

  }

  @Override
  public void dicBrowseButtonClick(int gridIndex, int row, int col,
      RefParameter refPara) {

  }

  @Override
  public void editButtonClick(String ref) {
    // ref is split on commas and its second part read as an int; only 3 is handled. Any failure,
    // such as a ref with fewer than two parts, is printed and swallowed.
    try {
      String[] paras = StringUtil.split(ref, ",");
      int refType = VariantConvertor.toInt(paras[1]);
      if (refType == 3) {//表达式
        
        Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        // The Condition cell's caption gives the dialog the current expression to start from.
        String formula = this.tableModel.getCaptionAt(3, 1);
        CurrentBillExpressionPara epara = new CurrentBillExpressionPara(BillDesignSetting.getMetaData(), null, null, BillDesignSetting.getResourceResolver());
        ExpressionInputDialog dia = new ExpressionInputDialog(owner, formula, epara);
        // On affirm, editing ends before the new expression replaces row 3's value; the grid is
        // redrawn either way.
        if (dia.isAffirm()) {
          this.grid.endEditing();
          this.tableModel.setValueAt(dia.getExpression(), 3, 1);
        }
        this.grid.redraw();
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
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
  public void fireGridColumnResized(int gridIndex, int col, int width) {

  }

  @Override
  public void fireGridResize(int gridIndex, int width, int height) {

  }

  @Override
  public void fireGridRowResized(int gridIndex, int row, int height) {

  }

  @Override
  public void fireNeedOwnerData(String ref, Object value, RefParameter refPara) {

  }

  @Override
  public void fireNeedOwnerData(int gridIndex, int row, int col, Object cellValue, RefParameter refPara) {

  }

  @Override
  public void fireRowCheckChanged(int row, int status, boolean isSelected) {

  }

  @Override
  public void fireTabItemChanged(String ref, String para2) {

  }

  @Override
  public void fireTrigger(String varRef) {

  }

  @Override
  public void gotoPage(int gridIndex, int pageIndex, int pageCount) {

  }

  @Override
  public void gridRowExpand(int gridIndex, int row, int col, boolean isExpand) {

  }

  @Override
  public void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter refPara) {

  }

  @Override
  public void keyChar(int gridIndex, int row, int col, char key) {

  }

  @Override
  public void keyEnter(String shortKey) {

  }

  @Override
  public void needDicFilter(String ref, RefParameter refPara) {

  }

  @Override
  public void needDicFilter(int gridIndex, int row, int col, RefParameter refPara) {

  }

  @Override
  public void needDynamicData(int row) {

  }

  /**
   * No dictionary browse popup is offered; both overloads return null.
   */
  @Override
  public Object popupDicBrowse(int gridIndex, int row, int col, Integer[] actionID, String searchText, String btnText) {
    return null;
  }

  @Override
  public Object popupDicBrowse(String ref, Integer[] actionID, String searchText, String btnText) {
    return null;
  }

  @Override
  public void transferFocus(String varRef) {

  }

  @Override
  public void unitChanged(String ref) {

  }

  @Override
  public void unitChanging(String ref) {

  }

  @Override
  public void unitChanging(int gridIndex, int row, int col) {

  }

  /**
   * No expression evaluator is supplied.
   */
  @Override
  public IExpEvaluate getExpEvaluate() {
    return null;
  }
  
  @Override
  public void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
  
  }
  
  @Override
  public void fireInternalError(String errorMsg, int logOrientX, String shortkey) {
  
  }

  @Override
  public void fireInternalError(int gridIndex, int row, int col, int errorType, String errorMsg) {
  
  }

  @Override
  public void removeInternalError(String ref, int orientation) {
  
  }

  @Override
  public void removeInternalError(int gridIndex, int row, int col, int errorType) {
  
  }

  /**
   * No parent window is reported.
   */
  @Override
  public JComponent getParentWnd() {
    return null;
  }

  @Override
  public void fireGridColumnHide(int gridIndex, int col, boolean hide) {
  
  }
  
  @Override
  public void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {

  }

  @Override
  public void needAllDynamicData(int row) {

  }

  /**
   * No multi-value dictionaries are supplied, for either overload.
   */
  @Override
  public IDictionary needMultiDictionary(String key, RefParameter refPara) {
    return null;
  }

  @Override
  public IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter refPara) {
    return null;
  }

  @Override
  public String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 bfc, RefParameter refPara) {
    return null;
  }

  @Override
  public String fireNeedCustomToolTip(IBillFormControl control, RefParameter info) {
    return null;
  }

  @Override
  public void activeRowChange(int gridIndex, int oldRow, int newRow) {
  
  }

  @Override
  public void fireRestoreGridStatus(int gridIndex, int row) {

  }

  @Override
  public void fireNodeSelChanged(String nodeKey) {
  
  }

  @Override
  public void fireTransitionSelChanged(String transKey) {
  
  }

  @Override
  public void fireDiagramSelected(String diagramKey) {
  
  }

  @Override
  public void fireDoPropertyAction(String propKey) {
  
  }

  @Override
  public void buttonClicked(String key) {
  
  }

  @Override
  public void buttonClicked(int gridIndex, int row, int col) {
  
  }

  @Override
  public void fireCalcDropItems(String Key, List cmbControl, List complexDataControl, RefParameter refPara) {
  
  }

  @Override
  public Object fireNeedDynamicContent(String key, Object obj) {
    return null;
  }

  @Override
  public IDictionary needDictionary(String key, RefParameter refPara, boolean allColumn) {
    return null;
  }

  @Override
  public IDictionary needDictionary(int gridIndex, int row, int col, RefParameter refPara, boolean allColumn) {
    return null;
  }

  /**
   * No bill viewer is supplied.
   */
  @Override
  public IBillViewer getIBillViewer() {
    return null;
  }
  
  @Override
  public void needDicWhereClause(String key, RefParameter refPara) {
  
  }

  @Override
  public void needDicWhereClause(int gridIndex, int row, int col, RefParameter refPara) {
  
  }

  /**
   * Empty, like the other callbacks this panel does not use.
   */
  @Override
  public void activeGridInPanel(int row) {
  
  }
}
