/*
 * Runs the designer for one bill metadata table, with a toolbar of four toggles that switch a
 * queue of four panes: form layout, view fields, data source and approval workflow. A foldable
 * error list sits below the panes. loadTableDesign deep-clones the table into currentTable, merges
 * its data-source file, binds every pane to it and keeps a built snapshot in savedTable.
 * buildTable writes the edited form back into currentTable and syncs the linked view and condition
 * tables, which are found by key ("Key"+"View", "Cond_"+Key, "Cond_"+Key+"View"). If building
 * throws, buildTable restores a backup before rethrowing. Keyboard shortcuts, the jump menu and
 * the IDesignPane methods delegate to these panes.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayer;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayerCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.common.ui.QueuePane;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Design pane for a single metadata table; currentTable must be set through loadTableDesign before
 * most methods are called, since they read its Key and TableType directly.
 */
public final class FormDesignerPanel extends JPanel implements IDesignPane {
   /**
    * Form layout designer, index 0 in paneQueue; it owns the BillForm that selection, validation
    * and building read.
    */
   public BillDesignPanel2 designPanel = null;

   /**
    * Data-source pane, index 2 in paneQueue; its currentTable model supplies the table count and
    * prop items used by the report query check and the view check.
    */
   private BillTableDesignPanel dataSourcePane = null;

   /**
    * View-field pane, index 1 in paneQueue; fireIsViewPropertyChanged adds and removes its rows
    * while view tables are synced.
    */
   private BillOptPanel viewFieldPane = null;

   /**
    * Holds the four panes in push order, so the selected index doubles as the tool id used by
    * switchToolPane, getToolPane, undo and redo.
    */
   private QueuePane paneQueue = null;

   /**
    * Workflow pane, index 3; it also attaches the workflow to bill tables and holds the UI options
    * saved and restored by saveUIOpts and restoreUIOpts.
    */
   private BillDesignPanel workflowPane = null;

   /** 设计工具栏，工具栏下绘制一条分隔线。 */
   private BaseDesignToolBar toolBar = null;

   /** 表单的编辑界面与错误提示信息面板之间的分割容器 */
   private JBillSplitPane splitPane;

   /**
    * Lists validator errors; it is shown by unfolding the split divider whenever validation fails.
    */
   private ItemListPanel errorPane = null;

   /** 最近一次构建出的表单元数据副本，构建失败时用于恢复。 */
   private BillMetaLinkedTable savedTable;

   /**
    * Shared by all instances as the colour of the line drawn under the toolbar.
    */
   private static Color dividerColor = new Color(141, 178, 227);

   /**
    * Created before designPanel because the design panel is constructed with it.
    */
   private BillFormEventListener formContext = null;

   /**
    * Exists only while buildTable runs: key 0 holds the backup of currentTable, and restoreTables
    * also reads keys 1 to 3 for the view, condition and condition-view tables; it is reset to null
    * once the build finishes or fails.
    */
   private HashMap backupTables = null;

   /**
    * Starts true so that the constructor's foldDivider call really folds the error area;
    * foldDivider and unfoldDivider flip it, so repeated calls are no-ops.
    */
   private boolean dividerExpanded = true;

   private JToggleButton designToggle = null;

   private JToggleButton propertyToggle = null;

   private JToggleButton dataSourceToggle = null;

   private JToggleButton workflowToggle = null;

   /**
    * Its height and location place the popup opened by showJumpMenu.
    */
   JButton jumpButton = null;

   /**
    * Control search box in the toolbar; switchToolPane shows it only while the form pane (index 0)
    * is active.
    */
   ControlListPanel2 controlLocator = null;

   /**
    * Deep copy of the loaded table; buildTable fills it in place, and restoreTables or cancel can
    * replace it with another instance.
    */
   BillMetaLinkedTable currentTable = null;

   /**
    * Linked table with key Key+"View", or null; reset and re-found on each load.
    */
   private BillMetaLinkedTable viewTable = null;

   /**
    * Linked table with key "Cond_"+Key, or null.
    */
   private BillMetaLinkedTable condTable = null;

   /**
    * Linked table with key "Cond_"+Key+"View", or null.
    */
   private BillMetaLinkedTable condViewTable = null;

   /**
    * At most one listener; setConfigChangedListener replaces it and notifyConfigChanged calls it.
    */
   private IConfigChangedListener configListener = null;

   /**
    * Builds the panes, toolbar and split layout, then folds the error area and binds the
    * shortcuts; the order of pushPane calls fixes the pane indices 0 to 3 used everywhere else.
    */
   public FormDesignerPanel() {
      formContext = new BillFormEventListener(this);
      designPanel = new BillDesignPanel2(this, formContext);
      dataSourcePane = new BillTableDesignPanel(this);
      viewFieldPane = new BillOptPanel(this);
      paneQueue = new QueuePane();
      paneQueue.pushPane(designPanel);
      paneQueue.pushPane(viewFieldPane);
      paneQueue.pushPane(dataSourcePane);
      workflowPane = new BillDesignPanel(this);
      paneQueue.pushPane(workflowPane);
      JPanel designPan = new JPanel();
      // Two rows: the toolbar at its preferred height in row 1 and the pane queue taking the rest
      // in row 2.
      designPan.setLayout(new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow"));
      designPan.add(paneQueue, new CellConstraints(1, 2, 1, 1));
      // 顶部工具栏，不可浮动
      toolBar = new BaseDesignToolBar("main", false, null, 1);
      toolBar.setFloatable(false);
      // 工具栏下增加一个颜色分隔条
      toolBar.setDrawBottomLine(dividerColor);
      ImageIcon designImage = DesignerImageBroker.loadImage("design", true);
      designToggle = new JToggleButton(" 界面设计 ", designImage);
      designToggle.addActionListener(new ErrorShowingActionListener(this));
      toolBar.add(designToggle);
      ImageIcon propertyImage = DesignerImageBroker.loadImage("bill_property", true);
      propertyToggle = new JToggleButton(" 扩展属性 ", propertyImage);
      propertyToggle.addActionListener(new ActionErrorListener(this));
      toolBar.add(propertyToggle);
      ImageIcon dataSourceImage = DesignerImageBroker.loadImage("datasource", true);
      dataSourceToggle = new JToggleButton(" 数据源 ", dataSourceImage);
      dataSourceToggle.addActionListener(new ModeTwoActionListener(this));
      toolBar.add(dataSourceToggle);
      ImageIcon workflowImage = DesignerImageBroker.loadImage("workflow", true);
      workflowToggle = new JToggleButton(" 审批流 ", workflowImage);
      workflowToggle.addActionListener(new ModeThreeActionListener(this));
      toolBar.add(workflowToggle);
      ImageIcon jumpImage = DesignerImageBroker.loadImage("switch", true);
      jumpButton = new JButton(" 跳转到", jumpImage);
      jumpButton.setFocusable(false);
      jumpButton.setHorizontalTextPosition(SwingConstants.LEFT);
      jumpButton.setOpaque(false);
      toolBar.add(jumpButton);
      jumpButton.addActionListener(new JumpMenuActionListener(this));

      toolBar.addSeparator();
      // Created after designPanel because it lists the controls of that panel's form.
      controlLocator = new ControlListPanel2(designPanel.getBillForm());
      toolBar.add(controlLocator);

      designToggle.setOpaque(false);
      propertyToggle.setOpaque(false);
      dataSourceToggle.setOpaque(false);
      workflowToggle.setOpaque(false);
      // Selects the form pane and its toggle if the queue reports another index; if it already
      // reports 0, switchToolPane changes nothing.
      switchToolPane(0);

      designPan.add(toolBar, new CellConstraints(1, 1, 1, 1));
      this.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow"));

      errorPane = new ItemListPanel();
      BillSplitDistance firstDistance = new BillSplitDistance(false, 0, 1.0);
      BillSplitDistance secondDistance = new BillSplitDistance(true, 150, 1.0);
      // The error list is the second component, so folding the second side hides it.
      splitPane = new JBillSplitPane(JSplitPane.VERTICAL_SPLIT, firstDistance, secondDistance, designPan, errorPane);
      splitPane.setResizable(true);
      this.add(splitPane, new CellConstraints(1, 1, 1, 1));

      // The error area stays hidden until a validation failure unfolds it.
      foldDivider();

      this.initKeyBindins();
   }

   /**
    * Maps each keystroke to an action name and each name to an action object built with this
    * panel; WHEN_IN_FOCUSED_WINDOW makes the shortcuts fire while any component in the window has
    * focus.
    */
   private void initKeyBindins() {
      ActionMap am = this.getActionMap();
      InputMap im = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false), "copy");
      am.put("copy", new CopyAction(this));
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false), "paste");
      am.put("paste", new PasteAction(this));
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false), "cut");
      am.put("cut", new CutAction3(this));
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK, false), "undo");
      am.put("undo", new UndoAction(this));
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK, false), "redo");
      am.put("redo", new RedoAction4(this));
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false), "template_saveas");
      am.put("template_saveas", new CommandAction2(this));
      // Delete is bound with no modifier, unlike the Ctrl-based shortcuts above.
      im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "del");
      am.put("del", new DeleteAction(this));
   }

   /**
    * Returns the first control of the form's selection, or null when nothing is selected; with
    * several controls selected only the one at index 0 is returned.
    */
   public final IBillFormControl getSelectedControl() {
      BillForm designForm = this.designPanel.form;
      ElementContainer container = designForm.getElementContainer();
      BaseBillFormSelectionModel selectionModel = container.getSelectionModel();
      if (selectionModel.getSelectedCount() > 0) {
         return selectionModel.getControl(0);
      }
      return null;
   }

   /**
    * Syncs the toolbar locator, then makes the control the only selection and the current control,
    * scrolls to it and repaints.
    */
   public final void selectControl(IBillFormControl control) {
      if (control != null) {
         // The locator is touched only for a non-null control; its search text becomes
         // "key,caption", for example "Qty,Quantity".
         this.controlLocator.controlCombo.setSelectedValue(control.getKey());
         this.controlLocator.controlCombo.setSearchText(control.getKey() + "," + control.getCaption());
      }

      BillForm designForm = this.designPanel.form;
      ElementContainer container = designForm.getElementContainer();
      BaseBillFormSelectionModel selectionModel = container.getSelectionModel();
      // Clearing first means the control replaces any earlier multi-selection rather than joining
      // it.
      selectionModel.clear();
      selectionModel.addControl(control);
      container.setCurrentControl(control);
      designForm.ensureVisible(control);
      designForm.repaint();
   }

   /**
    * 收起错误提示区域
    */
   public final void foldDivider() {
      if (this.dividerExpanded) {
         // A span of 0 hides the divider itself while the second side is folded.
         this.splitPane.setDividerSpan(0);
         this.splitPane.foldSecond();
         this.dividerExpanded = false;
      }
   }

   /**
    * 展开错误提示区域
    */
   private void unfoldDivider() {
      if (!this.dividerExpanded) {
         // Restores a 5-pixel divider before unfolding, undoing foldDivider's span of 0.
         this.splitPane.setDividerSpan(5);
         this.splitPane.resetFold();
         this.dividerExpanded = true;
      }
   }

   /**
    * 向跳转菜单中添加一个打开指定表的菜单项。
    */
   final void addTableMenuItem(JPopupMenu menu, String tableKey) {
      // Looks the table up in the global metadata; callers check that the key exists first, since
      // the type is read from the result without a null check.
      BillMetaData metaData = BillUIHelp.getBillMetaData();
      BillMetaTable designTable = metaData.MetaTables.Item(tableKey);
      String caption = "";
      EBillTableType type = designTable.TableType;
      // The four known table types get fixed captions; any other type falls back to the table's
      // own caption.
      if (type == EBillTableType.ebttBill) {
         caption = "单据";
      } else if (type == EBillTableType.ebttView) {
         caption = "序时簿";
      } else if (type == EBillTableType.ebttReport) {
         caption = "报表";
      } else if (type == EBillTableType.ebttMultiBill) {
         caption = "多样式表单";
      } else {
         caption = designTable.Caption;
      }
      JMenuItem item = new JMenuItem(caption);
      item.addActionListener(new MenuItemActionListener(this));
      // The table key is stored as the item's name, which tells apart items that share a fixed
      // caption.
      item.setName(tableKey);
      menu.add(item);
   }

   /**
    * 切换功能面板，并同步工具栏上各按钮的选中状态。
    */
   protected final void switchToolPane(int type) {
      // Does nothing when the requested pane is already selected; otherwise it selects it and sets
      // exactly the matching toggle, so type 2, for example, selects only the data-source toggle
      // and refreshes that pane's rows.
      int currentType = paneQueue.getSelectedIndex();
      if (currentType != type) {
         paneQueue.setSelectedIndex(type);
         // Hidden first and shown again only for the form pane, so the locator is visible only
         // while index 0 is active.
         controlLocator.setVisible(false);

         if (type == 0) {
            controlLocator.setVisible(true);
            designToggle.setSelected(true);
            // Switching to the form pane refreshes its property pane.
            designPanel.refreshPropertyPane();
         } else {
            designToggle.setSelected(false);
         }

         if (type == 1) {
            propertyToggle.setSelected(true);
         } else {
            propertyToggle.setSelected(false);
         }

         if (type == 2) {
            dataSourceToggle.setSelected(true);
            dataSourcePane.refreshRows();
         } else {
            dataSourceToggle.setSelected(false);
         }

         if (type == 3) {
            workflowToggle.setSelected(true);
         } else {
            workflowToggle.setSelected(false);
         }
      }
   }

   /**
    * 打开单据/查询/报表对应的元数据表<code>table</code>。
    */
   public final void openTable(BillMetaLinkedTable table, boolean isSwitchTable) {
      // Delegates to loadTableDesign and passes true as the switch flag.
      this.loadTableDesign(table, true);
   }

   /**
    * 装载一张新表
    */
   public final void loadTableDesign(BillMetaLinkedTable table, boolean isSwitchTable) {
      // Works on a deep copy, so edits stay out of the caller's table until a build writes them
      // into currentTable.
      this.currentTable = (BillMetaLinkedTable) table.deepClone();
      IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(table.Key);
      // 读取表对应的数据源
      BillDataSourceModel dataSourceModel = new BillDataSourceModel(currentTable);
      // For a table keyed "SaleOrder" the data-source file is "SaleOrder_DS.xml"; if reading it
      // returns false, the model keeps only what currentTable holds.
      String dataSourceFileName = table.getKey() + "_DS.xml";
      DataTableMetaCollection dataSources = new DataTableMetaCollection();
      if (XMLPropertyBag.readProperties(resolver, dataSourceFileName, null, "DataSource", dataSources, 0, 5)) {
         BillMetaTableSync2.mergeTableProps(dataSourceModel, dataSources);
      }
      this.dataSourcePane.bindTable(dataSourceModel);
      this.designPanel.bindDataSource(dataSourceModel);
      // 审批流只能在单据上设置
      this.workflowToggle.setVisible(table.TableType == EBillTableType.ebttBill);
      // The workflow pane is given the table passed in, not the clone in currentTable.
      this.workflowPane.showTable(table);
      // Replaces the view and condition tables left over from any table loaded earlier.
      this.loadLinkedTables(table.Key);
      this.designPanel.loadTableForm(this.currentTable, isSwitchTable);
      this.viewFieldPane.loadTable();
      BillPropertyPane pane = BillPropertyPane.getInstance();
      pane.setOwner(this.designPanel);
      this.controlLocator.reloadControls();

      this.notifyConfigChanged();
      // Builds once right after loading so savedTable holds a deep copy of the freshly built
      // table; later builds back it up, and getSavedTable returns it.
      this.savedTable = (BillMetaLinkedTable) this.buildTable().deepClone();
   }

   /**
    * Clears the three linked-table fields, then scans the linked tables for this key and matches
    * names without regard to case; for key "SO", "SOView" fills viewTable, "Cond_SO" fills
    * condTable and "Cond_SOView" fills condViewTable.
    */
   private void loadLinkedTables(String tableKey) {
      this.viewTable = null;
      this.condTable = null;
      this.condViewTable = null;
      BillTableActions tableActions = BillTableActions.instance;
      ArrayList tmpTables = tableActions.getLinkedTables(tableKey);
      IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(tableKey);
      BillMetaTable t;
      for (Iterator iterator = tmpTables.iterator(); iterator.hasNext();) {
         t = (BillMetaTable) iterator.next();
         // Null entries in the linked list are skipped; a later entry with a matching name
         // overwrites an earlier one.
         if (t != null) {
            String tableName = t.Key;
            if (tableName.equalsIgnoreCase(tableKey + "View")) {
               viewTable = t.getLinkedTableEx(resolver);
            } else if (tableName.equalsIgnoreCase("Cond_" + tableKey)) {
               condTable = t.getLinkedTableEx(resolver);
            } else if (tableName.equalsIgnoreCase("Cond_" + tableKey + "View")) {
               condViewTable = t.getLinkedTableEx(resolver);
            }
         }
      }
   }

   public final BillMetaFieldCollection getMetaFields() {
      return this.designPanel.getMetaFields();
   }

   public final void refreshDataSource() {
      this.dataSourcePane.refreshRows();
   }

   public final BillMetaLinkedTable getCurrentTable() {
      return this.currentTable;
   }

   /**
    * A vest table is resolved through its sourceKey, any other table through its own Key.
    */
   public final BillMetaLinkedTable getDesignerTable() throws Throwable {
      String key = this.currentTable.isVest() ? this.currentTable.sourceKey : this.currentTable.Key;
      return DesignerMetaData.getMetaTable4Designer(key);
   }

   public final BillMetaLinkedTable getViewTable() {
      return this.viewTable;
   }

   public final BillMetaLinkedTable getCondTable() {
      return this.condTable;
   }

   public final BillMetaLinkedTable getCondViewTable() {
      return this.condViewTable;
   }

   public final BillDesignPanel2 getFormDesignPane() {
      return designPanel;
   }

   public final BillTableDesignPanel getDataSourcePane() {
      return dataSourcePane;
   }

   public final BillOptPanel getViewFieldPane() {
      return viewFieldPane;
   }

   /**
    * Returns false, after showing the reason, if validation fails, if a report's column queries
    * fail or if a bill's workflow cannot be attached; other table types pass once validation
    * succeeds.
    */
   public final boolean checkBeforeSave() {
      // 保存前要检查是否存在错误
      endCurrentEdit();
      FieldValidator2 validator = new FieldValidator2(designPanel.getBillForm(), currentTable);
      if (!validator.validateForm()) {
         this.errorPane.showItems(validator.errors);
         // Unfolds the error area so the listed errors can be seen.
         this.unfoldDivider();
         return false;
      } else {
         if (currentTable.TableType == EBillTableType.ebttReport) {
            String errors = this.executeViewQueries();
            if (!StringUtil.isBlankOrNull(errors)) {
               App.showErrorBox(new BKError(errors));
            }
            // A report passes only when every column query ran without error text.
            return StringUtil.isBlankOrNull(errors);
         } else if (currentTable.TableType == EBillTableType.ebttBill) {
            if (!this.workflowPane.attachWorkFlow(currentTable)) {
               return false;
            }
         }
      }
      return true;
   }

   /** 结束当前正在编辑的组件 */
   public final void endCurrentEdit() {
      // Does the same work as endEdit: clears the shared property pane and ends the data-source
      // grid edit.
      BillDesignPanel2.clearPropertyPane();
      this.dataSourcePane.propertyPanel.endGridEdit();
   }

   /**
    * 把当前界面上的窗体和组件元素构建成一张元数据表及其所有元数据字段
    * 
    * @return 新构建的元数据表
    */
   public final BillMetaLinkedTable buildTable() {
      // Writes the current form back into currentTable and returns that same instance. The builder
      // is created before the try block, so a failure while constructing it skips the restore
      // step.
      FormMetaBuilder builder = new FormMetaBuilder(designPanel, BillUIHelp.getBillMetaData());

      try {
         endCurrentEdit();

         BillForm form = designPanel.getBillForm();
         // A multi-dictionary table is rebuilt from the layer grid alone, with no validation, and
         // returns early.
         if (currentTable.TableType == EBillTableType.ebttMultiDictionary) {
            BillMetaLinkedTable table = currentTable;
            BillMetaDictionaryLayerCollection layers = table.MetaDicLayers;
            layers.Clear();

            BillFormGrid2 grid = builder.designPanel.getCurrentGrid2().getGrid();
            // The first and last grid rows are skipped: with 5 rows, rows 1 to 3 become layers
            // with keys "1", "2" and "3".
            for (int rowIndex = 1; rowIndex < grid.getRowCount() - 1; rowIndex++) {
               BillMetaDictionaryLayer layer = new BillMetaDictionaryLayer();
               layer.Key = VariantConvertor.toString(Integer.valueOf(rowIndex));
               // Grid columns 1 to 5 supply the primary type, primary definition, refer type,
               // refer field key and display style, in that order.
               layer.PrimaryType = VariantConvertor.toInt(grid.getModel().getValueAt(rowIndex, 1));
               layer.PrimaryDef = VariantConvertor.toString(grid.getModel().getValueAt(rowIndex, 2));
               layer.ReferType = VariantConvertor.toInt(grid.getModel().getValueAt(rowIndex, 3));
               layer.RefFieldKey = VariantConvertor.toString(grid.getModel().getValueAt(rowIndex, 4));
               layer.setDicShowStyle(VariantConvertor.toInt(grid.getModel().getValueAt(rowIndex, 5)));
               layers.Add(layer);
            }

            // The dictionary layers replace fields, grids and the other form parts, which are
            // cleared or set to null.
            table.MetaFields.Clear();
            table.MetaGrids.Clear();
            table.MetaTimerTasks = null;
            table.Panel = null;
            table.MetaAscends = null;
            table.expFunctions = null;
            table.EntryUIOptKey = null;
            table.sUIOptKey = null;
            return currentTable;
         } else {
            FieldValidator2 validator = new FieldValidator2(designPanel.getBillForm(), currentTable);
            // Validation errors are shown but do not stop the build; only checkBeforeSave turns
            // them into a refusal.
            if (!validator.validateForm()) {
               this.errorPane.showItems(validator.errors);
               this.unfoldDivider();
            } else {
               // 保存前要检查是否存在错误
               if (currentTable.TableType == EBillTableType.ebttReport) {
                  String errors = this.executeViewQueries();
                  if (!StringUtil.isBlankOrNull(errors)) {
                     App.showErrorBox(new BKError(errors));
                  }
               } else if (this.currentTable.TableType == EBillTableType.ebttView) {
                  int num = this.dataSourcePane.currentTable.getTableCount();
                  // A view with fewer than two data-source tables gets an error box, and the build
                  // still goes on.
                  if (num < 2) {
                     App.showErrorBox(new BKError("序时簿的数据源不得少于两个"));
                  }
               }
            }
            // The backup is savedTable when one exists, since it reflects the last good build;
            // otherwise it is a copy of currentTable as it stands.
            backupTables = new HashMap();
            if (savedTable == null) {
               backupTables.put(0, currentTable.deepClone());
            } else {
               backupTables.put(0, savedTable.deepClone());
            }

            new BillDesignMetaHelper().resetTableFields(currentTable);
            if (currentTable.TableType == EBillTableType.ebttBill) {
               // Bill tables get their workflow attached before the view-field pane saves into the
               // table.
               workflowPane.attachWorkFlow(currentTable);
            }
            this.viewFieldPane.saveTable(currentTable);

            // The form, the table and the data-source model are merged here; the linked view and
            // condition tables are synced only after this, from the rebuilt fields.
            builder.loadBillMeta(form, currentTable, designPanel.getDataSourceModel());
            this.syncViewTables();
            // Cleared before the last steps, so a failure after this point finds no backup to
            // restore.
            backupTables = null;
            FormMetaBuilder.assignGridVirtualKeys(form, currentTable);
            currentTable.doAfterReadConfig(false);
            return currentTable;
         }
      } catch (Throwable e) {
         e.printStackTrace();
         this.restoreTables();
         backupTables = null;
         throw sneakyThrow(e);
      }
   }

   public final BillMetaLinkedTable getSavedTable() {
      return this.savedTable;
   }

   public final void setSavedTable(BillMetaLinkedTable savedTable) {
      this.savedTable = savedTable;
   }

   /** 构建失败时恢复备份的表，并移除表单上已登记的字段名 */
   private void restoreTables() {
      // Each non-null backup replaces its field; keys that were never stored return null and leave
      // their table as it is.
      BillMetaLinkedTable table = (BillMetaLinkedTable) backupTables.get(0);
      if (table != null) {
         currentTable = table;
      }
      table = (BillMetaLinkedTable) backupTables.get(1);
      if (table != null) {
         viewTable = table;
      }
      table = (BillMetaLinkedTable) backupTables.get(2);
      if (table != null) {
         condTable = table;
      }
      table = (BillMetaLinkedTable) backupTables.get(3);
      if (table != null) {
         condViewTable = table;
      }
      BillForm form = designPanel.getBillForm();
      // Every field of the restored table is unregistered from the form's field-name set, so a
      // later build can register those names again.
      BillMetaFieldCollection fields = currentTable.MetaFields;
      BillMetaField field;
      for (int i = 0; i < fields.Count(); i++) {
         field = fields.Item(i);
         if (form.isFieldNameExist(field.Key)) {
            form.removeFieldName(field.Key);
         }
      }
   }

   /**
    * 同步当前页面和视图表、查询条件表的内容。
    */
   private void syncViewTables() {
      // Brings the linked condition, condition-view and view tables in step with currentTable's
      // fields. The query fields of a field "Qty" are named "Qty@One", "Qty@Two" and
      // "DicAdvance_Qty_Item@One", and the three are added or removed together.
      int i;
      boolean hasRef;
      String tableKey = this.currentTable.Key;
      EBillTableType tableType = this.currentTable.TableType;
      IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(tableKey);
      BillMetaData metaData = BillUIHelp.getBillMetaData();
      // 查询条件表未关联时，若存在查询字段则建立关联，否则移除该表
      if (tableType == EBillTableType.ebttMultiBill) {
         // 判断关联表是否存在
         boolean existsCondTable = false;
         String existCondTableKey = "Cond_" + tableKey;
         ArrayList tmpTables = BillTableActions.instance.getLinkedTables(tableKey);
         for (BillMetaTable table : (ArrayList<BillMetaTable>) tmpTables) {
            if (table != null && existCondTableKey.equalsIgnoreCase(table.Key)) {
               existsCondTable = true;
               break;
            }
         }
         if (existsCondTable == false && metaData.MetaTables.exists(existCondTableKey)) {
            hasRef = false;
            for (i = 0; i < this.currentTable.MetaFields.Count(); i++) {
               BillMetaField field = this.currentTable.MetaFields.Item(i);
               if (field.IsQueryField) {
                  BillDesignMetaHelper.buildQueryFields(metaData, metaData.MetaTables.Item(existCondTableKey).getLinkedTableEx(resolver), null, field);
                  hasRef = true;
               }
            }
            if (hasRef) {
               BillTableActions.instance.addLinkedTable(tableKey, metaData.MetaTables.Item(existCondTableKey), BillTableActions.instance.containsTableKey(tableKey));
            } else {
               metaData.removeMetaTable(existCondTableKey);
            }
         }
      }
      // Locals copy the fields; this condTable shadows the field of the same name.
      BillMetaLinkedTable condTable = this.condTable;
      BillMetaLinkedTable condViewTable = this.condViewTable;
      // The stored metadata table for this key gives the fields as they were before this session,
      // so a field present there but missing from currentTable has been deleted.
      BillMetaLinkedTable metaDataTable = BillUIHelp.getMetaTable(this.getKey());
      if (condTable != null) {
         condTable.setPropItemsCount(this.currentTable.GetTableCount());
         // The condition table takes the current table's table count and a deep copy of its prop
         // items.
         condTable.PropItems = (BillMetaTablePropItemCollection) this.currentTable.PropItems.deepClone();
         BillMetaField field;
         String newKey;
         String newInitKey;
         String dicKey;
         for (i = 0; i < this.currentTable.MetaFields.Count(); i++) {
            field = this.currentTable.MetaFields.Item(i);
            newKey = field.Key + "@One";
            newInitKey = field.Key + "@Two";
            dicKey = "DicAdvance_" + field.Key + "_Item@One";
            // Query fields missing from the condition table are built; non-query fields that have
            // a control lose any query fields built from them earlier.
            if (field.IsQueryField && !condTable.MetaFields.exists(newKey)) {
               BillDesignMetaHelper.buildQueryFields(metaData, condTable, null, field);
            } else if (!field.IsQueryField && field.ControlObj != null && condTable.MetaFields.exists(newKey)) {
               condTable.MetaFields.Remove(newKey);
               condTable.MetaFields.Remove(newInitKey);
               condTable.MetaFields.Remove(dicKey);
            }
         }

         // Deleted fields lose their query fields in the condition table.
         for (i = 0; i < metaDataTable.MetaFields.Count(); i++) {
            field = metaDataTable.MetaFields.Item(i);
            newKey = field.Key + "@One";
            newInitKey = field.Key + "@Two";
            dicKey = "DicAdvance_" + field.Key + "_Item@One";
            if (!this.currentTable.MetaFields.exists(field.Key)) {
               if (condTable.MetaFields.exists(newKey)) {
                  condTable.MetaFields.Remove(newKey);
                  condTable.MetaFields.Remove(newInitKey);
                  condTable.MetaFields.Remove(dicKey);
               }
            }
         }
      }

      if (condViewTable != null) {
         String newKey;
         String newInitKey;
         String dicKey;
         for (i = 0; i < this.currentTable.MetaFields.Count(); i++) {
            BillMetaField field = this.currentTable.MetaFields.Item(i);
            newKey = field.Key + "@One";
            newInitKey = field.Key + "@Two";
            dicKey = "DicAdvance_" + field.Key + "_Item@One";
            if (field.IsQueryField) {
               if (!condViewTable.MetaFields.exists(newKey)) {
                  BillDesignMetaHelper.buildQueryFields(metaData, null, condViewTable, field);
               } else if (condViewTable.MetaFields.Item(newKey).getItemKey() != field.getItemKey()) {
                  BillDesignMetaHelper.buildQueryFields(metaData, null, condViewTable, field);
               }
            } else if (!field.IsQueryField && field.ControlObj != null && condViewTable.MetaFields.exists(newKey)) {
               condViewTable.MetaFields.Remove(newKey);
               condViewTable.MetaFields.Remove(newInitKey);
               condViewTable.MetaFields.Remove(dicKey);
            }
         }
         for (i = 0; i < metaDataTable.MetaFields.Count(); i++) {
            BillMetaField field = metaDataTable.MetaFields.Item(i);
            newKey = field.Key + "@One";
            newInitKey = field.Key + "@Two";
            dicKey = "DicAdvance_" + field.Key + "_Item@One";
            if (!this.currentTable.MetaFields.exists(field.Key)) {
               // A deleted field is also removed from the view table when the view has it and its
               // DB location is not 0.
               if (viewTable != null && field.getDBLocation() != 0 && viewTable.MetaFields.exists(field.Key)) {
                  BillDesignMetaHelper.removeMetaField(viewTable, field.Key);
               }
               if (condViewTable.MetaFields.exists(newKey)) {
                  condViewTable.MetaFields.Remove(newKey);
                  condViewTable.MetaFields.Remove(newInitKey);
                  condViewTable.MetaFields.Remove(dicKey);
               }
            }
         }
      }
      if (viewTable != null) {
         // A copy taken before any change; its table count decides whether the detail-ID step
         // below runs.
         BillMetaLinkedTable oldViewTable = (BillMetaLinkedTable) viewTable.deepClone();
         if (oldViewTable.GetTableCount() > 1) {
            oldViewTable.getTablePropItem(2).isRecreate = viewTable.getTablePropItem(2).isRecreate;
         }
         BillMetaField field;
         for (i = 0; i < this.currentTable.MetaFields.Count(); i++) {
            field = this.currentTable.MetaFields.Item(i);
            // Grid label cells are skipped, so they are never added to or removed from the view.
            if (field.ControlType == EControlType.etGRID) {
               BillMetaUIGridCell dgCol = (BillMetaUIGridCell) field.ControlObj;
               if (dgCol.CellType == EGridColType.eGCT_LABEL) {
                  continue;
               }
            }
            // Each view change is also reported to the view-field pane through
            // fireIsViewPropertyChanged, so its rows follow the view table.
            if (!field.IsViewField) {
               if (field.ControlObj != null && viewTable.MetaFields.exists(field.Key)) {
                  BillDesignMetaHelper.removeMetaField(viewTable, field.Key);
                  fireIsViewPropertyChanged(field.Key, field.Caption, false);
               }
            } else {
               if (!viewTable.MetaFields.exists(field.Key)) {
                  BillDesignMetaHelper.addMetaField(viewTable, field);
                  fireIsViewPropertyChanged(field.Key, field.Caption, true);
               } else {
                  BillMetaField oldField = viewTable.MetaFields.Item(field.Key);
                  // An item-ID or multi-item-ID view field whose item key has changed is removed
                  // and added again, giving two change events.
                  if ((oldField.FieldType == EBillFieldType.ebftItemID || oldField.FieldType == EBillFieldType.ebftMultiItemID) && oldField.getItemKey() != field.getItemKey()) {
                     BillDesignMetaHelper.removeMetaField(viewTable, field.Key);
                     fireIsViewPropertyChanged(field.Key, field.Caption, false);
                     BillDesignMetaHelper.addMetaField(viewTable, field);
                     fireIsViewPropertyChanged(field.Key, field.Caption, true);
                  }
               }
            }
         }
         // Deleted fields leave the view table as well.
         for (i = 0; i < metaDataTable.MetaFields.Count(); i++) {
            field = metaDataTable.MetaFields.Item(i);
            if (!this.currentTable.MetaFields.exists(field.Key)) {
               if (viewTable.MetaFields.exists(field.Key)) {
                  BillDesignMetaHelper.removeMetaField(viewTable, field.Key);
               }
            }
         }
         // With more than one view table and recreate set on prop item 2, a BillDtlID field is
         // kept exactly when the current table is joined with the view: it is added if missing and
         // removed if present but no longer joined.
         if (oldViewTable.GetTableCount() > 1) {
            if (viewTable.getTablePropItem(2).isRecreate) {
               field = viewTable.getBillDtlIDField(2);
               hasRef = BillDesignMetaHelper.isJoinedWithTable(this.currentTable, viewTable);
               if (hasRef && field == null) {
                  // The detail-ID field is a copy of the view's bill-ID field with key and column
                  // BillDtlID, type BillDtlID and DB location 2.
                  field = (BillMetaField) viewTable.getBillIDField().deepClone();
                  field.Key = "BillDtlID";
                  field.DBColumnName = "BillDtlID";
                  field.FieldType = EBillFieldType.ebftBillDtlID;
                  field.setDBLocation(2);
                  BillDesignMetaHelper.addMetaField(viewTable, field);
                  fireIsViewPropertyChanged(field.Key, field.Caption, true);
               } else if (!hasRef && field != null) {
                  BillDesignMetaHelper.removeMetaField(viewTable, field.Key);
                  fireIsViewPropertyChanged(field.Key, field.Caption, false);
               }
            }
         }
      }
   }

   @Override
   public final Component getToolPane(int type) {
      switch (type) {
         case 0:
            return this.designPanel.getToolBar();
         case 1:
            return this.viewFieldPane.getPanel();
         case 2:
            return this.dataSourcePane.toolBar;
         case 3:
            return this.workflowPane.toolbar;
         default:
            return null;
      }
   }

   @Override
   public final int getActiveToolID() {
      return this.paneQueue.getSelectedIndex();
   }

   /** 按数据源对各字段列执行一次查询，返回查询出错的信息 */
   private String executeViewQueries() {
      String errors = "";
      LinkedHashMap cols = new LinkedHashMap();
      ArrayList sqlList = new ArrayList();
      String caption;
      for (BillMetaField field : (Iterable<BillMetaField>) this.designPanel.getMetaFields()) {
         // Columns are grouped by DB location as a string key: fields A and B at location 1 and C
         // at location 2 give {"1":"A,B","2":"C"}; fields with a blank column name are skipped.
         int loc = field.getDBLocation();
         String tableName = loc + "";
         caption = (String) cols.get(tableName);
         if (!StringUtil.isBlankOrNull(field.DBColumnName)) {
            caption = caption == null ? field.DBColumnName : caption + "," + field.DBColumnName;
            cols.put(tableName, caption);
         }
      }
      BillDataSourceModel billTable = this.dataSourcePane.currentTable;
      int tableSize = billTable.getTableCount();
      String sql;
      for (int i = 0; i < tableSize; i++) {
         BillMetaTablePropItem item = billTable.getPropItem(i);
         caption = (String) cols.get(item.Key);
         // A prop item is queried only when its Key matches a location with columns and its table
         // name is not a formula, which gives, for example, "select A,B from T".
         if (!StringUtil.isBlankOrNull(caption) && !BillNormal.IsFormula(item.TableName)) {
            sql = "select " + caption + " from " + item.TableName;
            sqlList.add(sql);
         }
      }
      // The catch is outside the loop, so the first failing query stops the rest and only its
      // cause's message, followed by CRLF, is returned.
      try {
         for (Iterator iterator = sqlList.iterator(); iterator.hasNext();) {
            caption = (String) iterator.next();
            BillMidLib.MBillContext_DBQuery(caption, null, null, false, App.getGlobalEnv());
         }
      } catch (Throwable t) {
         t.printStackTrace();
         caption = t.getCause().getMessage();
         errors = errors + caption + "\r\n";
      }
      return errors;
   }

   @Override
   public final void cancel() {
      if (BillTableActions.instance.containsTableKey(this.currentTable.Key)) {
         BillTableActions.instance.removeCachedTables(this.currentTable.Key);
         return;
      }
      // 重新加载所有关联表
      IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(this.currentTable.Key);
      ArrayList<BillMetaTable> tmpTables = (ArrayList<BillMetaTable>) BillTableActions.instance.getLinkedTables(currentTable.Key);
      for (BillMetaTable t : tmpTables) {
         if (t != null) {
            t.reLinkedTableEx(resolver);
         }
      }
      // 重新读取表单并装载
      this.currentTable = DesignerMetaData.refreshMetaTableCache(this.currentTable.Key);
      // The refreshed table is loaded through loadTableDesign, which clones it again and rebuilds
      // savedTable.
      this.loadTableDesign(currentTable, true);
   }

   @Override
   public final void doCmd(int cmd) {
   }

   @Override
   public final void resetStatus() {

   }

   @Override
   public final void togglePropPane() {
      this.designPanel.toggleDivider();
   }

   @Override
   public final void copy() {
      this.designPanel.showSubPanelDialog();
   }

   @Override
   public final void paste() {
      // For this pane, paste opens the form designer's tab dialog.
      this.designPanel.showTabDialog();
   }

   @Override
   public final void cut() {
      // For this pane, cut opens the form designer's panel dialog.
      this.designPanel.showPanelDialog();
   }

   public final void applyFormOption(int applyDBLocationOption) {
      // The option is passed straight to the form designer's removeDbColumn.
      this.designPanel.removeDbColumn(applyDBLocationOption);
   }

   @Override
   public final void undo() {
      int index = this.paneQueue.getSelectedIndex();
      switch (index) {
         case 0:
            this.designPanel.undo();
            break;

         default:
            break;
      }
   }

   @Override
   public final void redo() {
      int index = this.paneQueue.getSelectedIndex();
      switch (index) {
         case 0:
            this.designPanel.redo();
            break;

         default:
            break;
      }
   }

   @Override
   public final Component toComponent() {
      return this;
   }

   @Override
   public final void fireIsViewPropertyChanged(String key, String caption, boolean isView) {
      if (isView) {
         viewFieldPane.addFieldRow(key, caption);
      } else {
         viewFieldPane.removeFieldRow(key);
      }
   }

   @Override
   public final boolean isModified() {
      if (this.currentTable == null)
         return false;
      if (BillTableActions.instance.containsTableKey(this.currentTable.Key) || this.designPanel.isDirty() || this.viewFieldPane.canEdit() || this.dataSourcePane.dirty || this.workflowPane.isDirty()) {
         return true;
      }
      return false;
   }

   @Override
   public final Component getSourcePanel() {
      return this.dataSourcePane;
   }

   @Override
   public final void update() {

   }

   @Override
   public final String getKey() {
      return this.currentTable.Key;
   }

   public final void notifyConfigChanged() {
      if (this.configListener != null) {
         this.configListener.configChanged();
      }
   }

   @Override
   public final void endEdit() {
      BillDesignPanel2.clearPropertyPane();
      this.dataSourcePane.propertyPanel.endGridEdit();
   }

   @Override
   public final String getTooltip() {
      String tooltip = this.currentTable.Key + " " + this.currentTable.Caption;
      if (this.currentTable.Notes != null && !this.currentTable.Notes.isEmpty()) {
         tooltip += "\n" + this.currentTable.Notes;
      }
      return tooltip;
   }

   /**
    * 重置设计面板的命令记录，并将<code>dirty</code>值设置为<code>false</code>。
    */
   public final void resetPropertyState() {
      this.designPanel.commandManager.clear();
      this.designPanel.dirty = false;
   }

   @Override
   public final JComponent getComponent() {
      return this;
   }

   @Override
   public final boolean save() {
      return false;
   }

   @Override
   public final void setConfigChangedListener(IConfigChangedListener listener) {
      this.configListener = listener;
   }

   /**
    * 保存审批流的扩展属性。
    */
   public final void saveUIOpts() {
      String configName = BillUIHelp.getConfigNameByBillKey(this.getKey());
      BillMetaUIOptCollection oldUIOpts = DesignerConfigUtil.getMetaDataForSave(configName).getUIOptCollection();

      BillMetaUIOptCollection uIOpts = workflowPane.getOptions();
      Object[] uiocs = uIOpts.values().toArray();
      for (int i = 0; i < uiocs.length; i++) {
         BillMetaUIOpt uioc = (BillMetaUIOpt) uiocs[i];
         oldUIOpts.Add(uioc);
      }
      workflowPane.resetOptions();
   }

   /**
    * 恢复审批流扩展属性。
    */
   public final void restoreUIOpts() {
      BillMetaUIOptCollection newUIOpts = workflowPane.getOptions();
      // 先移除当前的选项，再添加原有的选项
      BillMetaData oldMetaData = BillUIHelp.getBillMetaData();
      BillMetaUIOptCollection oldUIOpts = oldMetaData.getMetaDataByBillKey(this.getKey()).getUIOptCollection();

      Object[] nuis = newUIOpts.values().toArray();
      for (int i = 0; i < nuis.length; i++) {
         BillMetaUIOpt uioc = (BillMetaUIOpt) nuis[i];
         oldUIOpts.Remove(uioc.Key);
      }

      newUIOpts = workflowPane.getExtraOptions();
      Object[] uiocs = newUIOpts.values().toArray();
      for (int i = 0; i < uiocs.length; i++) {
         BillMetaUIOpt uioc = (BillMetaUIOpt) uiocs[i];
         oldUIOpts.Add(uioc);
      }

      workflowPane.resetOptions();

   }

   public final boolean isVestTable() {
      return currentTable.isVest();
   }

   /** 在“跳转到”按钮下弹出可跳转的关联表菜单 */
   void showJumpMenu() {
      JPopupMenu menu = new JPopupMenu("popup");
      if (currentTable.TableType == EBillTableType.ebttBill) {
         JMenuItem item = new JMenuItem(App.t("序时簿"));
         item.addActionListener(new OpenViewTableListener(this));
         menu.add(item);
         JMenuItem conditionItem = new JMenuItem(App.t("序时簿查询界面"));
         conditionItem.addActionListener(new OpenCondTableListener(this));
         menu.add(conditionItem);
         BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(getKey());
         // The bill-query item is created only when the stored table has prop items and the one at
         // index 1 is not for DB update.
         if (metaTable.PropItems.Count() > 0 && !metaTable.PropItems.Item(1).ForUpdateDB) {
            conditionItem = new JMenuItem(App.t("单据查询界面"));
            conditionItem.addActionListener(new OpenBillCondTableListener(this));
         }
         menu.add(conditionItem);
      } else if (currentTable.TableType == EBillTableType.ebttView) {
         JMenuItem item = new JMenuItem(App.t("单据"));
         item.addActionListener(new OpenSourceBillListener(this));
         menu.add(item);
         JMenuItem conditionItem = new JMenuItem(App.t("序时簿查询界面"));
         conditionItem.addActionListener(new OpenViewCondTableListener(this));
         menu.add(conditionItem);
      } else if (currentTable.TableType == EBillTableType.ebttMultiBill && !currentTable.Key.toLowerCase().startsWith("cond_")
            || currentTable.TableType == EBillTableType.ebttReport) {
         JMenuItem item = new JMenuItem(App.t("查询界面"));
         item.addActionListener(new OpenQueryTableListener(this));
         menu.add(item);
      } else if (currentTable.TableType == EBillTableType.ebttMultiBill && currentTable.Key.toLowerCase().startsWith("cond_")) {
         // For a condition multi-style form the "cond_" prefix is cut off: "Cond_SOView" gives
         // "SOView", and then "SO" is offered too if it exists.
         String sourceKey = StringUtil.mid(currentTable.Key, "cond_".length());
         if (BillUIHelp.getBillMetaData().MetaTables.exists(sourceKey)) {
            addTableMenuItem(menu, sourceKey);
         }
         if (sourceKey.endsWith("View")) {
            String billKey = StringUtil.left(sourceKey, sourceKey.length() - "View".length());
            if (BillUIHelp.getBillMetaData().MetaTables.exists(billKey)) {
               addTableMenuItem(menu, billKey);
            }
         }
      }
      if (menu.getSubElements().length > 0) {
         int height = jumpButton.getHeight();
         Point location = jumpButton.getLocation();
         SwingUtilities.convertPoint(jumpButton, location, this);
         // The popup opens at the button's x position, one button height down.
         menu.show(this, location.x, height);
      }
   }

   /** 打开单据对应的序时簿 */
   void openViewTable() {
      // Applies only to bill tables; it opens Key+"View" if the metadata has it and otherwise does
      // nothing.
      if (currentTable.TableType == EBillTableType.ebttBill) {
         String viewKey = currentTable.Key + "View";
         BillMetaTable table = BillUIHelp.getBillMetaData().MetaTables.Item(viewKey);
         if (table != null) {
            BillTableActions.handleOpenLink("OpenLinkMetaTable", table);
         }
      }
   }

   /** 打开当前表对应的查询条件表，多样式表单和报表的条件表不存在时按模板新建 */
   void openCondTable() {
      // A view opens "Cond_"+Key, a bill opens "Cond_"+Key+"View", and a multi-style form or
      // report opens "Cond_"+Key. For the last two a missing condition table is built from a
      // template and registered without being opened.
      if (currentTable.TableType == EBillTableType.ebttView) {
         String condKey = "Cond_" + currentTable.Key;
         BillMetaTable table = BillUIHelp.getBillMetaData().MetaTables.Item(condKey);
         if (table != null) {
            BillTableActions.handleOpenLink("OpenLinkMetaTable", table);
         }
         return;
      }
      if (currentTable.TableType == EBillTableType.ebttBill) {
         String condKey = "Cond_" + currentTable.Key + "View";
         BillMetaTable table = BillUIHelp.getBillMetaData().MetaTables.Item(condKey);
         if (table != null) {
            BillTableActions.handleOpenLink("OpenLinkMetaTable", table);
         }
         return;
      }
      if (currentTable.TableType == EBillTableType.ebttMultiBill || currentTable.TableType == EBillTableType.ebttReport) {
         String condKey = "Cond_" + currentTable.Key;
         BillMetaTable table = BillUIHelp.getBillMetaData().MetaTables.Item(condKey);
         if (table == null) {
            String templateKey = null;
            // The template is chosen by the type's code; a code that matches neither constant
            // leaves templateKey null, and nothing is built.
            switch (currentTable.TableType.get()) {
               case EBillTableType.ebttConstReport:
                  templateKey = "Cond_ReportModule";
                  break;
               case EBillTableType.ebttConstMultiBill:
                  templateKey = "Cond_MultiBillModule";
                  break;
               default:
                  break;
            }
            if (!StringUtil.isBlankOrNull(templateKey)) {
               ArrayList newTables = new ArrayList();
               if (templateKey != null && templateKey.length() > 0) {
                  BillMetaLinkedTable source = currentTable;
                  boolean isQueryTable = source.TableType == EBillTableType.ebttMultiBill
                        || source.TableType == EBillTableType.ebttReport;
                  BillMetaTable newTable = BillDesignMetaHelper.buildCondTable(source.Key, source.Caption, templateKey, isQueryTable, "");
                  // If the ID lookup fails, a message is shown and both the new table and its
                  // linked table keep ID 0.
                  int billId = 0;
                  try {
                     billId = BillKey2ID.getBillIDByKey(newTable.Key);
                  } catch (Throwable e) {
                     JOptionPane.showMessageDialog(this, e.getMessage(), "提示信息", JOptionPane.INFORMATION_MESSAGE);
                  }
                  newTable.Key2ID = billId;
                  newTable.getLinkedTable().Key2ID = billId;
                  newTables.add(newTable);
                  BillUIHelp.getBillMetaData().addMetaTable(newTable);
                  BillTableActions.instance.registerLinkedTables(newTables);
               }
            }
            return;
         }
         BillTableActions.handleOpenLink("OpenLinkMetaTable", table);
      }
   }

   /** 打开指定键值的表 */
   void openTableByKey(String tableKey) {
      // Opens the table only when the key exists in the global metadata; otherwise it does
      // nothing.
      if (BillUIHelp.getBillMetaData().MetaTables.exists(tableKey)) {
         BillTableActions.handleOpenLink("OpenLinkMetaTable", (BillMetaTable) BillUIHelp.getBillMetaData().MetaTables.Item(tableKey));
      }
   }

   /** 打开序时簿对应的单据 */
   void openSourceBill() {
      // Applies only to a view whose source metadata table is set; the bill is found by that
      // table's key.
      BillMetaLinkedTable metaTable;
      if (currentTable.TableType == EBillTableType.ebttView && (metaTable = currentTable.getMetaTable()) != null) {
         String billKey = metaTable.Key;
         BillTableActions.handleOpenLink("OpenLinkMetaTable", (BillMetaTable) BillUIHelp.getBillMetaData().MetaTables.Item(billKey));
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
