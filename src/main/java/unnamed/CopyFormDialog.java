/*
 * Modal dialog that copies an existing bill form definition under a new caption and key. The
 * constructor reads the source table once to preselect and lock the form type and the head-mode
 * checkbox from it. copyTables validates the entered name and key and reserves every needed Key2ID
 * before anything is added. It then deep-clones the main table, the optional View list, its query
 * form and the default query form, renaming each one and registering it in the bill metadata and
 * in createdTables. Save and close actions go to separate listener objects that receive this
 * dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public final class CopyFormDialog extends JCentererDialog {
  // 目标元数据对象
  private BillMetaData metaData = null;
  // 原始的表单KEY
  private String sourceKey = null;
  // 原始表单对象
  private BillMetaTable sourceTable = null;

  // controls creation
  // 基本信息的控件定义和声明

  JTextField nameField = null; // 表单名称

  JTextField tagField = null; // 表单标识

  private JComboBox typeCombo = null; // 表单种类选择框

  /**
   * Shows head mode read from the source; it is disabled, so the user cannot change it.
   */
  private JCheckBox sequentialCheck = null; // 无序时序单据选择框
  /**
   * The index order matters: the constructor's switch selects by these positions, and copyTables
   * branches on 0 (dictionary), 1 (bill) and 3 (multi-style form).
   */
  private String[] typeNames = {"字典", "单据", "报表", "多样式表单", "多层字典"};

  /**
   * Created on the first call to copyTables that passes validation, and never cleared, so repeated
   * successful calls keep appending: the main table, then the optional View, View query and
   * default query copies.
   */
  ArrayList createdTables = null;
  /**
   * True when the source's first linked data table has ForUpdateDB false; copyTables uses it to
   * choose bill table names.
   */
  private boolean headMode = false;// 头表模式

  public CopyFormDialog(String sourceKey, BillMetaData metaData) {
    super();
    this.setResizable(false);
    this.setTitle("复制新增");
    this.metaData = metaData;
    this.sourceKey = sourceKey;
    // Looked up once here; the constructor and copyTables both read it, and they assume the key
    // exists.
    this.sourceTable = metaData.MetaTables.Item(sourceKey);
    // The width 492 equals the 10+472+10 pixel columns of the layout below.
    this.setSize(492, 187);
    this.setModal(true);
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    this.setLayout(new FormLayout(
        "fill:10px:none,fill:472px:none,fill:10px:none",
        "fill:10px:none,fill:90px:none,fill:2px:none,fill:2px:none,fill:58px:none"));
    // 基本信息

    JPanel panel1 = new JPanel();
    panel1
        .setLayout(new FormLayout(
            "fill:pref:none,fill:150px:grow,fill:35px:none,fill:pref:none,fill:175px:grow",
            "fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none"));

    JLabel nameLabel = new JLabel("表单名称");
    nameField = new JTextField("");

    JLabel tagLabel = new JLabel("表单标志");
    tagField = new JTextField("");

    JLabel typeLabel = new JLabel("表单种类");
    typeCombo = new JComboBox(this.typeNames);
    // 根据原表类型选中表单种类
    switch (sourceTable.TableType.get()) {
      case EBillTableType.ebttConstDictionary:
        typeCombo.setSelectedIndex(0);
        break;
      case EBillTableType.ebttConstBill:
        typeCombo.setSelectedIndex(1);
        break;
      case EBillTableType.ebttConstReport:
        typeCombo.setSelectedIndex(2);
        break;
      case EBillTableType.ebttConstMultiBill:
        typeCombo.setSelectedIndex(3);
        break;
      case EBillTableType.ebttConstMultiDictionary:
        typeCombo.setSelectedIndex(4);
        break;
    }
    // Disabled so the copy keeps the source's form type, which copyTables reads back through the
    // selected index.
    typeCombo.setEnabled(false);
    this.sequentialCheck = new JCheckBox("无序时簿单据");
    {
      BillMetaLinkedTable linkedTable = this.sourceTable.getLinkedTableEx(BillDesignSetting
          .getResolverByBillKey(this.sourceTable.Key));
      int tnums = linkedTable.GetTableCount();
      if (tnums > 0) {
        // Only the first linked data table decides; if the source has no data tables, headMode
        // stays false.
        this.headMode = !linkedTable.getTablePropItem(1).ForUpdateDB;
      }
    }

    this.sequentialCheck.setSelected(this.headMode);
    this.sequentialCheck.setEnabled(false);

    panel1.add(nameLabel, new CellConstraints(1, 1, 1, 1));
    panel1.add(nameField, new CellConstraints(2, 1, 1, 1));
    nameField.addFocusListener(new PinyinAutoFillListener(this));
    panel1.add(typeLabel, new CellConstraints(4, 1, 1, 1));
    panel1.add(typeCombo, new CellConstraints(5, 1, 1, 1));
    panel1.add(tagLabel, new CellConstraints(1, 3, 1, 1));
    panel1.add(tagField, new CellConstraints(2, 3, 1, 1));

    JPanel panel2 = new JPanel();
    panel2.setLayout(new FormLayout(
        "fill:310px:grow,fill:pref:none,fill:6px:none,fill:pref:none,fill:5px:none,",
        "fill:20px:none,fill:2px:none,fill:7px:none,fill:19px:none,fill:10px:none"));

    JButton saveButton = new JButton("确定(O)");
    saveButton.setMnemonic('O');
    SaveButtonListener le = new SaveButtonListener(this);
    // Enter and Alt+O anywhere in the focused window fire the same listener as a click on the save
    // button.
    KeyStroke altOStroke = KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.ALT_DOWN_MASK); // "Alt+O"
    KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0); // "Enter"
    saveButton.registerKeyboardAction(le, altOStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    saveButton.registerKeyboardAction(le, enterStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    saveButton.addActionListener(le);

    CloseButtonListener le2 = new CloseButtonListener(this);
    KeyStroke altCStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK); // "Alt+C"
    // Bound on saveButton but window-wide, so Alt+C reaches the close listener whatever component
    // has focus.
    saveButton.registerKeyboardAction(le2, altCStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

    JButton closeButton = new JButton("取消(C)");
    closeButton.setMnemonic('C');
    closeButton.addActionListener(le2);

    panel2.add(this.sequentialCheck, new CellConstraints(1, 1, 2, 1));
    panel2.add(new JSeparator(), new CellConstraints(1, 2, 4, 1));
    panel2.add(saveButton, new CellConstraints(2, 4, 1, 1));
    panel2.add(closeButton, new CellConstraints(4, 4, 1, 1));
    this.add(panel1, new CellConstraints(2, 2, 1, 1));
    this.add(panel2, new CellConstraints(2, 5, 1, 1));
  }

  @Override
  public final void setVisible(boolean visible) {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int width = this.getWidth();
    int height = this.getHeight();
    // Centres the dialog on the screen at its current size, e.g. 492x187 on a 1920x1080 screen
    // gives x=960-246=714 and y=540-93=447.
    this.setBounds(screenSize.width / 2 - width / 2, screenSize.height / 2 - height / 2, width, height);
    super.setVisible(visible);
  }

  /**
   * Returns false after showing a message when the name is blank, the key fails validation or
   * already exists, or ID reservation fails. On true, the new tables are already registered.
   */
  boolean copyTables() {

    // 新生成的表单名称
    String copyTag = nameField.getText();
    if (copyTag == null || copyTag.trim().length() == 0) {
      JOptionPane.showMessageDialog(CopyFormDialog.this, "名称不能为空！", "提示信息",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    copyTag = copyTag.trim();

    // 新生成的表头标识名
    String keyTag = this.tagField.getText();

    if (keyTag == null || keyTag.trim().length() == 0) {
      // A blank key falls back to the pinyin of the trimmed name, which is then validated like a
      // typed key.
      keyTag = PinyinHelper.getPinYin(copyTag);
    }

    String validateMsg = IdentifierValidator2.validateIdentifier(keyTag);
    if (!StringUtil.isBlankOrNull(validateMsg)) {
      JOptionPane.showMessageDialog(this, validateMsg, "提示信息", JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    // Special characters are removed after validation, so the duplicate check below tests the
    // cleaned key.
    keyTag = PropertyTools.removeSpecialChars(keyTag.trim());

    if (metaData.MetaTables.exists(keyTag)) { // 系统中已存在该表单标识
      JOptionPane.showMessageDialog(CopyFormDialog.this, "系统中已经存在 " + tagField.getText().trim()
          + ",请重新输入！", "提示信息", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (this.createdTables == null) {
      this.createdTables = new ArrayList();
    }

    // 暂不判断原始表单是否存在
    // 复制一个新的元数据表,即BillMetaTable
    BillMetaTable newTable = (BillMetaTable) sourceTable.deepClone();
    // 修改生成表单相关属性
    newTable.Key = keyTag; // 重新指定表单KEY
    newTable.Caption = copyTag; // 重新指定表单名称
    int key2Id = 0, orderKey2Id = 0, condKey2Id = 0, plainCondKey2Id = 0;
    String condKey = "";
    // All IDs are reserved before any table is added. A failure part way then leaves no
    // half-registered copy, and the catch block releases whatever was reserved.
    try {
      // 生成新的BillKey2ID
      key2Id = com.vellelia.myerp.billmeta.BillKey2ID.getBillIDByKey(keyTag);
      // Only 单据 with a "View" form reserves a View ID; its query key is then Cond_<key>View.
      // A plain Cond_<key> ID is also reserved whenever that query form exists.
      if ((typeCombo.getSelectedIndex() == 1) && this.metaData.MetaTables.exists(sourceKey + "View")) {
        orderKey2Id = com.vellelia.myerp.billmeta.BillKey2ID.getBillIDByKey(keyTag + "View");
        if (this.metaData.MetaTables.exists("Cond_" + sourceKey + "View")) {
          // condKey is assigned inside the call so that the catch block can release the same key.
          condKey2Id = com.vellelia.myerp.billmeta.BillKey2ID.getBillIDByKey(condKey = "Cond_"
              + keyTag + "View");
        }
      }
      if (this.metaData.MetaTables.exists("Cond_" + sourceKey)) {
        plainCondKey2Id = com.vellelia.myerp.billmeta.BillKey2ID.getBillIDByKey("Cond_"
            + keyTag);
      }
    }
    catch (Throwable err) {
      JOptionPane.showMessageDialog(CopyFormDialog.this, err.getMessage(), "提示信息",
          JOptionPane.INFORMATION_MESSAGE);
      // Each ID is released only if it was reserved, i.e. greater than zero; an ID still zero was
      // never obtained.
      if (key2Id > 0) {
        BillKey2ID.releaseBillIDByKey(keyTag);
      }
      if (orderKey2Id > 0) {
        BillKey2ID.releaseBillIDByKey(keyTag + "View");
      }
      if (condKey2Id > 0) {
        BillKey2ID.releaseBillIDByKey(condKey);
      }
      if (plainCondKey2Id > 0) {
        BillKey2ID.releaseBillIDByKey("Cond_" + keyTag);
      }
      return false;
    }
    newTable.Key2ID = key2Id;

    // 修改关联表，也是新生成一个新的复本
    BillMetaLinkedTable newLinkedTable =
        (BillMetaLinkedTable) sourceTable.getLinkedTableEx(
            BillDesignSetting.getResolverByBillKey(sourceTable.Key))
            .deepClone();
    newLinkedTable.Key = keyTag;
    newLinkedTable.Caption = copyTag;
    newLinkedTable.Key2ID = key2Id;
    newTable.setLinkedTable(newLinkedTable);
    // The copy shares the source's file resolver; only keys, captions, IDs and the fields changed
    // below differ.
    newTable.setFileResolver(sourceTable.getFileResolver());
    // 根据表单种类修改各数据表的表名等属性
    int tnums = newLinkedTable.GetTableCount();
    // Data tables are numbered from 1 to tnums inclusive.
    for (int j = 1; j <= tnums; j++) {
      switch (typeCombo.getSelectedIndex()) {
        case 0:// 字典类型
          // 修改字典表表名
          if (j == 1) {
            // Dictionary tables are renamed by position, e.g. key "Abc" gives CP_Abc, CP_Abc2,
            // CP_Abc3.
            newLinkedTable.getTablePropItem(1).TableName = "CP_" + keyTag;
          }
          else {
            newLinkedTable.getTablePropItem(j).TableName =
                "CP_" + keyTag + j;
          }
          // 修改字典表表单页中控件相关属性
          // 修改grid属性
          newLinkedTable.getUIGrid(0).Key =
              "DicTreeGrid";
          // 修改元素属性
          if (newLinkedTable.MetaFields.exists("DicTree")) {
            BillMetaField field = newLinkedTable.MetaFields.Item("DicTree");
            field.Caption = copyTag;
            BillMetaUIGrid grid = newLinkedTable.MetaGrids.Item(0);
            for (BillMetaField gridField : grid.getMetaDataRow().getColFields()) {
              if ((gridField != null)
                  && ("DicTree".equalsIgnoreCase(gridField.Key))) {
                gridField.Caption = copyTag;
              }
            }
          }
          break;
        case 1:// 单据类型
          // 修改单据表表单页中控件相关属性
          // 修改表名

          if ((j == 1) && this.headMode) {
            // 头
            newLinkedTable.getTablePropItem(j).TableName =
                "SCM_" + keyTag + "Head h";
          }
          else if ((j == 2) && this.headMode) {
            // 头2
            newLinkedTable.getTablePropItem(j).TableName =
                "SCM_" + keyTag + "Head";
          }
          else if ((j == 1) && !this.headMode) {
            // 头
            newLinkedTable.getTablePropItem(j).TableName =
                "SCM_" + keyTag + "Head";
          }
          else {
            // 非头
            newLinkedTable.getTablePropItem(j).TableName =
                "SCM_" + keyTag + j;
          }

          // 关闭系统自动生效选项
          if (newLinkedTable.MetaFeedbacks != null) {
            // Feedback definitions and the auto-create map are dropped, so the copy does not
            // inherit the source's automatic links.
            newLinkedTable.MetaFeedbacks.Clear();
            newLinkedTable.MetaFeedbacks = null;
          }

          newLinkedTable.setAutoCreateBillByMap(null);
          // 单据类型继续执行多样式表单的处理

        case 3:// 多样式表单
          // Reached by falling through from case 1 as well, so bills and multi-style forms both
          // lose the push/quote UI options.
          newLinkedTable.sUIOptKey = filterSystemOptions(newLinkedTable.sUIOptKey);

          break;
      }
    } // end for j
    this.createdTables.add(newTable);
    // 将Table添加到MetaData中
    BillUIHelp.getBillMetaData().addMetaTable(newTable);

    // 增加自定义的Embed表单
    if (sourceTable.getLinkedTable().hasEmbedConfig()) {
      // Embed configuration is registered from the source linked table under the new key, caption
      // and ID.
      DesignerMetaData.registerCopiedMetaTable(sourceTable.getLinkedTable(), keyTag, copyTag,
          key2Id);
    }

    // 定义关联的有序时簿
    if ((typeCombo.getSelectedIndex() == 1) && metaData.MetaTables.exists(sourceKey + "View")) {
      // 新单据的关联表，用于生成序时簿的表名
      BillMetaLinkedTable billLinkedTable = newLinkedTable;

      // From here newTable and newLinkedTable are reused for the View copy; the bill's linked
      // table is kept in billLinkedTable.
      newTable = (BillMetaTable) metaData.MetaTables.Item(sourceKey + "View").deepClone();
      newTable.Key = keyTag + "View";
      newTable.Caption = copyTag + "序时簿";
      newTable.Key2ID = orderKey2Id;
      newLinkedTable =
          (BillMetaLinkedTable) metaData.MetaTables.Item(sourceKey + "View")
              .getLinkedTableEx(BillDesignSetting.getResolverByBillKey(sourceKey + "View"))
              .deepClone();
      newLinkedTable.Key = keyTag + "View";
      newLinkedTable.Caption = copyTag + "序时簿";
      newLinkedTable.Key2ID = orderKey2Id;

      // 设置有序时簿的TableName
      String tableName = "";

      // Only items 1 and 2 of the new bill are used. With key "Abc" and no head mode this builds
      // "SCM_AbcHead h join SCM_Abc2 d on h.billid=d.billid". In head mode it builds "SCM_AbcHead
      // h join SCM_AbcHead d on h.billid=d.billid".
      for (int k = 1; k <= tnums; k++) {
        if (tableName.length() == 0) {
          tableName = billLinkedTable.getTablePropItem(k).TableName;
          // The trailing space lets a name that already ends in alias " h" match, so the alias is
          // not added twice.
          if (!StringUtil.instr(tableName + " ", " h ", "")) {
            tableName += " h";
          }
        }
        else {
          if (k == 2) {
            tableName +=
                " join " + billLinkedTable.getTablePropItem(k).TableName + " d"
                    + " on h.billid=d.billid";
          }
        }
      }

      // The join is kept only when the source View's last table name already contains " join ";
      // otherwise the last item gets just the header table aliased h.
      if (newLinkedTable.PropItems.Count() > 0) {
        String lastTableName =
            newLinkedTable.getTablePropItem(newLinkedTable.PropItems.Count()).TableName;
        if (!StringUtil.instr(lastTableName, " join ", "")) {
          tableName = billLinkedTable.getTablePropItem(1).TableName;
          if (!StringUtil.instr(tableName + " ", " h ", "")) {
            tableName += " h";
          }
        }
        newLinkedTable.getTablePropItem(newLinkedTable.PropItems.Count()).TableName = tableName;
      }
      // Points the View at the new bill's key rather than the source's.
      newLinkedTable.MetaTableKey = keyTag;

      // 去除系统自带之UI操作选项
      newLinkedTable.sUIOptKey = filterSystemOptions(newLinkedTable.sUIOptKey);

      newTable.setLinkedTable(newLinkedTable);
      newTable.setFileResolver(sourceTable.getFileResolver());
      this.createdTables.add(newTable);
      BillUIHelp.getBillMetaData().addMetaTable(newTable);

      // The View's query form is copied only inside the bill-with-View branch, matching where
      // condKey2Id was reserved.
      if (metaData.MetaTables.exists("Cond_" + sourceKey + "View")) {
        // 定义有序时簿的查询元表
        newTable =
            (BillMetaTable) metaData.MetaTables.Item("Cond_" + sourceKey + "View").deepClone();
        newTable.Key = "Cond_" + keyTag + "View";
        newTable.Caption = copyTag + "序时簿查询界面";
        newTable.Key2ID = condKey2Id;
        newLinkedTable =
            (BillMetaLinkedTable) metaData.MetaTables.Item("Cond_" + sourceKey + "View")
                .getLinkedTableEx(BillDesignSetting.getResolverByBillKey("Cond_" + sourceKey + "View"))
                .deepClone();
        newLinkedTable.Key = "Cond_" + keyTag + "View";
        newLinkedTable.Caption = copyTag + "序时簿查询界面";
        newLinkedTable.Key2ID = condKey2Id;
        newTable.setLinkedTable(newLinkedTable);
        newTable.setFileResolver(sourceTable.getFileResolver());
        this.createdTables.add(newTable);
        BillUIHelp.getBillMetaData().addMetaTable(newTable);
      }
    }

    // 最后处理默认的查询条件界面
    if (metaData.MetaTables.exists("Cond_" + sourceKey)) {
      // The default query form takes plainCondKey2Id.
      newTable = (BillMetaTable) metaData.MetaTables.Item("Cond_" + sourceKey).deepClone();
      newTable.Key = "Cond_" + keyTag;
      newTable.Caption = copyTag + "查询界面";
      newTable.Key2ID = plainCondKey2Id;
      newLinkedTable =
          (BillMetaLinkedTable) metaData.MetaTables.Item("Cond_" + sourceKey)
              .getLinkedTableEx(BillDesignSetting.getResolverByBillKey("Cond_" + sourceKey)).deepClone();
      newLinkedTable.Key = "Cond_" + keyTag;
      newLinkedTable.Caption = copyTag + "查询界面";
      newLinkedTable.Key2ID = plainCondKey2Id;
      newTable.setLinkedTable(newLinkedTable);
      newTable.setFileResolver(sourceTable.getFileResolver());
      this.createdTables.add(newTable);
      BillUIHelp.getBillMetaData().addMetaTable(newTable);
    }
    return true;
  }

  /**
   * Splits on ";", keeps entries other than Push and Quote (case-insensitive) and those not
   * containing _Push or _Quote. It rebuilds the list with a ";" before each kept entry. For
   * "Push;Save;Bill_Quote;Print" it builds ";Save;Print" before the final trim; empty input gives
   * "".
   */
  private static String filterSystemOptions(String sUIOpts) {
    String[] aUIOpts = StringUtil.split(sUIOpts, ";");
    String sNewUIOpts = "";
    for (int i = 0; i < aUIOpts.length; i++) {
      if ((aUIOpts[i] != null) && !"Push".equalsIgnoreCase(aUIOpts[i])
          && !"Quote".equalsIgnoreCase(aUIOpts[i])
          && !StringUtil.instr(aUIOpts[i], "_Push", "")
          && !StringUtil.instr(aUIOpts[i], "_Quote", "")) {
        sNewUIOpts += ";" + aUIOpts[i];
      }
    }

    StringUtil.replaceAll(sNewUIOpts, ";|;||;", ";");
    // The trim via StringUtil.mid runs only when something was kept.
    if (sNewUIOpts.length() > 0) {
      sNewUIOpts = StringUtil.mid(sNewUIOpts, 1);
    }

    return sNewUIOpts;
  }

}
