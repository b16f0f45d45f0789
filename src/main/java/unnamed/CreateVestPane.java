/*
 * Wizard page for creating a vest table: it collects a key and a name and offers a searchable list
 * of bill tables to use as the source. buildUI fills that list once from the metadata that
 * BillUIHelp returns. The duplicate-key check in validateInput uses the metadata given to the
 * constructor, and addMetaTable2 registers tables in both. cloneLinkedTable and addMetaTable2 copy
 * a source linked table under a new key and register it, recording each created table in
 * addedTables.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class CreateVestPane extends JPanel implements IWizardPane {
  private JTextField keyField;
  private JTextField nameField;
  AutoSearchCombo sourceCombo;
  BillMetaData billMetaData = null;
  private String initialKey = null;
  
  /**
   * Created on the first addMetaTable2 call and stays null until then.
   */
  ArrayList addedTables = null;

  public CreateVestPane(BillMetaData metaData, String key) {
    this.billMetaData = metaData;
    this.initialKey = key;
    buildUI(); }
  
  private void buildUI() { setSize(380, 250);
    // Columns are margin, 60px label, gap, growable 295px field, margin, and rows are 30px lines
    // with 10px gaps, so CellConstraints(2, n) holds a label and (4, n) its field.
    setLayout(new FormLayout("10px,60px,10px,295px:G,10px", "10px,30px,10px,30px,10px,30px,10px,30px"));
    add(new JLabel("马甲标识", SwingConstants.RIGHT), new CellConstraints(2, 2, 1, 1));
    this.keyField = new JTextField(); add(this.keyField, new CellConstraints(4, 2, 1, 1));
    add(new JLabel("马甲名称", SwingConstants.RIGHT), new CellConstraints(2, 4, 1, 1));
    this.nameField = new JTextField(); add(this.nameField, new CellConstraints(4, 4, 1, 1));
    add(new JLabel("来源单据", SwingConstants.RIGHT), new CellConstraints(2, 6, 1, 1));
    // This local shadows the field, so the choices come from BillUIHelp's metadata rather than the
    // one passed to the constructor.
    BillMetaData billMetaData = BillUIHelp.getBillMetaData();
    FilterableListModel mts = new FilterableListModel();
    LabelledValue selValue = null;
    for (BillMetaTable item : billMetaData.MetaTables.values()) { BillMetaTable mt;
      // Only bill-type tables that are not themselves vests can be chosen as sources.
      if (((mt = item).TableType == EBillTableType.ebttBill) && (!mt.isVest()))
      {
        String key = mt.Key;
        String caption = mt.Caption;
        // The value is the key, and the label and search text are "key,caption"; for example, key
        // ORD with caption Orders shows as "ORD,Orders".
        LabelledValue lv = new LabelledValue(key, key + "," + caption, key + "," + caption);
        if (key.equalsIgnoreCase(this.initialKey))
          selValue = lv;
        mts.addItem(lv); }
    }
    this.sourceCombo = new AutoSearchCombo(null, false);
    this.sourceCombo.setItemSource(mts);
    if (selValue != null) {
      this.sourceCombo.setSelectedValue(selValue.value);
      this.sourceCombo.setSearchText(VarUtil.toString(selValue.label));
    }
    add(this.sourceCombo, new CellConstraints(4, 6, 1, 1));
  }

  @Override
  public final Component toComponent() {
    return this;
  }

  @Override
  public final String getWizardPaneTitle() {
    return "创建马甲";
  }

  public final String getKey() {
    String s;
    // Trimming means input made only of whitespace counts as empty in validateInput.
    return s = this.keyField.getText().trim();
  }

  public final String getCaption() {
    String s;
    return s = this.nameField.getText().trim();
  }

  static BillMetaLinkedTable cloneLinkedTable(String key, String caption, int key2ID, BillMetaLinkedTable sourceTable)
  {
    // The deep clone copies everything else from the source, and only key, caption, type, source
    // key, UI option key and Key2ID are set explicitly.
    BillMetaLinkedTable linkedTable = (BillMetaLinkedTable)sourceTable.deepClone();
    linkedTable.Key = key;
    linkedTable.Caption = caption;
    linkedTable.TableType = sourceTable.TableType;
    linkedTable.sourceKey = sourceTable.Key;
    linkedTable.sUIOptKey = sourceTable.sUIOptKey;
    linkedTable.Key2ID = key2ID;

    return linkedTable;
  }

  void addMetaTable2(BillMetaLinkedTable linkedTable, int key2ID) {
    BillMetaTable newTable = null;
    // The new table wraps the linked table and is added both to this pane's metadata and to
    // BillUIHelp's metadata.
    newTable = new BillMetaTable(billMetaData);
    newTable.Key = linkedTable.Key;
    newTable.Caption = linkedTable.Caption;
    newTable.TableType = linkedTable.TableType;
    newTable.Key2ID = key2ID;
    newTable.sourceKey = linkedTable.sourceKey;
    newTable.setLinkedTable(linkedTable);
    billMetaData.MetaTables.Add(newTable);
    if (addedTables == null) {
      addedTables = new ArrayList();
    }
    addedTables.add(newTable);
    BillUIHelp.getBillMetaData().addMetaTable(newTable);
  }

  public final boolean validateInput()
  {
    String key = getKey();
    String caption = getCaption();
    // Checks run in order: empty key, empty caption, identifier rules, then uniqueness, and the
    // first failure shows a message and returns false.
    if (key.length() == 0) {
      JOptionPane.showMessageDialog(this, "标识不能为空", "错误", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (caption.length() == 0) {
      JOptionPane.showMessageDialog(this, "描述不能为空", "错误", JOptionPane.ERROR_MESSAGE);
      return false; }
    String errText;
    if ((caption != null) && (caption.length() != 0)) {
      if ((key == null) || (key.length() == 0)) {
        JOptionPane.showMessageDialog(this, "标识不能为空！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
        return false;
      }
      String errMsg = IdentifierValidator2.validateIdentifier(key);
      if (StringUtil.isBlankOrNull(errMsg) == false)
      {
        JOptionPane.showMessageDialog(this, errMsg, "提示信息", JOptionPane.INFORMATION_MESSAGE);
        return false;
      }
      // Uniqueness is checked on the key with special characters removed, and the message shows
      // that stripped form.
      errText = PropertyTools.removeSpecialChars(key);
      if (this.billMetaData.MetaTables.exists(errText))
      {
        JOptionPane.showMessageDialog(this, "系统中已经存在 " + errText + ",请重新输入！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
        return false;
      }

    }
    else
    {
      JOptionPane.showMessageDialog(this, "名称不能为空！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    return true;
  }
}
