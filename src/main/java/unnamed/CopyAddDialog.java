/*
 * Modal dialog for creating a form by copying an existing one. It shows name and flag fields, a
 * disabled kind combo preset from the source table's type, and a disabled checkbox derived from
 * the linked table. Confirming runs one BillCreateAction from the OK button, Alt+O or Enter.
 * Cancelling runs DialogCloseListener from the Cancel button or Alt+C. The static removePushQuote
 * filters a semicolon-separated list.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.bill.IBillOperate;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public final class CopyAddDialog extends JCentererDialog
{
  BillMetaData metaData = null;
  IBillOperate operate = null;
  String formKey = null;
  BillMetaTable table = null;
  JTextField nameField = null;
  JTextField flagField = null;
  JComboBox typeCombo = null;
  private JCheckBox noOrderCheck = null;
  /**
   * Index order matters: the type switch selects entries by position, 0 dictionary, 1 bill, 2
   * report, 3 multi-style form, 4 multi-level dictionary.
   */
  private String[] typeNames = { "字典", "单据", "报表", "多样式表单", "多层字典" };
  ArrayList items = null;
  /**
   * Set in the constructor only; shown in the disabled checkbox.
   */
  boolean noOrder = false;

  public CopyAddDialog(String oldFormKey, BillMetaData oldMetaData, IBillOperate oldOperate)
  {
    setResizable(false);

    setTitle("复制新增");
    this.operate = oldOperate;
    this.metaData = oldMetaData;

    this.formKey = oldFormKey;
    // The rest of the constructor reads this table, so the key must name a table in MetaTables.
    this.table = oldMetaData.MetaTables.Item(oldFormKey);

    // Fixed size; setVisible later centres the dialog on screen.
    setSize(492, 187);
    setModal(true);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    // Outer grid with 10-pixel margins; row 2 holds the field panel and row 5 the button panel.
    this.setLayout(new FormLayout("fill:10px:none,fill:472px:none,fill:10px:none", "fill:10px:none,fill:90px:none,fill:2px:none,fill:2px:none,fill:58px:none"));
    JPanel panel = new JPanel();
    panel.setLayout(new FormLayout("fill:pref:none,fill:150px:grow,fill:35px:none,fill:pref:none,fill:175px:grow", "fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none"));

    JLabel label = new JLabel("表单名称");
    this.nameField = new JTextField("");

    JLabel label1 = new JLabel("表单标志");
    this.flagField = new JTextField("");

    JLabel label2 = new JLabel("表单种类");
    this.typeCombo = new JComboBox<>(this.typeNames);
    // Types without an explicit index leave the combo on its first entry, the dictionary kind. The
    // multi-dictionary case running into the empty cases has no further effect.
    switch (this.table.TableType.get())
    {
    case EBillTableType.ebttConstBill:
      this.typeCombo.setSelectedIndex(1);
      break;
    case EBillTableType.ebttConstReport:
      this.typeCombo.setSelectedIndex(2);
      break;
    case EBillTableType.ebttConstDictionary:
      this.typeCombo.setSelectedIndex(0);
      break;
    case EBillTableType.ebttConstMultiBill:
      this.typeCombo.setSelectedIndex(3);
      break;
    case EBillTableType.ebttConstMultiDictionary:
      this.typeCombo.setSelectedIndex(4);
    case EBillTableType.ebttConstDetail:
    case EBillTableType.ebttConstSum:
    case EBillTableType.ebttConstBalance:
    case EBillTableType.ebttConstOther:
    case EBillTableType.ebttConstView:
    case EBillTableType.ebttConstHook:
    case EBillTableType.ebttConstAna:
    case EBillTableType.ebttConstDetailVirtual:
    case EBillTableType.ebttConstPeriodSum:
    }
    // Display only; the user cannot change the kind or the checkbox.
    this.typeCombo.setEnabled(false);
    this.noOrderCheck = new JCheckBox("无序时簿单据");

    BillMetaLinkedTable linkedTable = this.table.getLinkedTableEx(BillDesignSetting.getResourceResolver());
    int count = linkedTable.GetTableCount();
    // When the linked table has entries, noOrder is the inverse of entry 1's ForUpdateDB flag;
    // otherwise it stays false.
    if (count > 0) {
      this.noOrder = (!linkedTable.getTablePropItem(1).ForUpdateDB);
    }

    this.noOrderCheck.setSelected(this.noOrder);
    this.noOrderCheck.setEnabled(false);

    panel.add(label, new CellConstraints(1, 1, 1, 1));
    panel.add(this.nameField, new CellConstraints(2, 1, 1, 1));
    this.nameField.addFocusListener(new PinyinFillListener2(this));
    panel.add(label2, new CellConstraints(4, 1, 1, 1));
    panel.add(this.typeCombo, new CellConstraints(5, 1, 1, 1));

    panel.add(label1, new CellConstraints(1, 3, 1, 1));
    panel.add(this.flagField, new CellConstraints(2, 3, 1, 1));

    JPanel panel1 = new JPanel();
    panel1.setLayout(new FormLayout("fill:310px:grow,fill:pref:none,fill:6px:none,fill:pref:none,fill:5px:none,", "fill:20px:none,fill:2px:none,fill:7px:none,fill:19px:none,fill:10px:none"));

    JButton button = new JButton("确定(O)");
    button.setMnemonic(KeyEvent.VK_O);

    BillCreateAction createAction = new BillCreateAction(this);

    // Bound with WHEN_IN_FOCUSED_WINDOW, so Alt+O and Enter work wherever focus is in the dialog.
    button.registerKeyboardAction(createAction, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

    button.registerKeyboardAction(createAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    button.addActionListener(createAction);

    DialogCloseListener closeListener = new DialogCloseListener(this);
    // Bound through the OK button, but WHEN_IN_FOCUSED_WINDOW makes Alt+C close the dialog from
    // anywhere in it.
    button.registerKeyboardAction(closeListener, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

    JButton button1 = new JButton("取消(C)");
    button1.setMnemonic(KeyEvent.VK_C);

    button1.addActionListener(closeListener);

    panel1.add(this.noOrderCheck, new CellConstraints(1, 1, 2, 1));
    panel1.add(new JSeparator(), new CellConstraints(1, 2, 4, 1));

    panel1.add(button, new CellConstraints(2, 4, 1, 1));
    panel1.add(button1, new CellConstraints(4, 4, 1, 1));

    this.add(panel, new CellConstraints(2, 2, 1, 1));
    this.add(panel1, new CellConstraints(2, 5, 1, 1));
  }

  /**
   * Recentres on every call, including when hiding. Example: a 1920×1080 screen and a 492×187
   * dialog give x = 960 − 246 = 714 and y = 540 − 93 = 447.
   */
  @Override
  public final void setVisible(boolean visible)
  {
    Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
    int width = getWidth();
    int height = getHeight();
    setBounds(dimension.width / 2 - width / 2, dimension.height / 2 - height / 2, width, height);
    super.setVisible(visible);
  }

  /**
   * Splits on ";" and drops null parts and parts equal to Push or Quote in any case. Parts that
   * StringUtil.instr matches against "_Push" or "_Quote" are dropped too. If every part is
   * dropped, an empty string is returned.
   */
  static String removePushQuote(String s)
  {
    String[] arr = StringUtil.split(s, ";");
    String result = "";

    for (int i = 0; i < arr.length; i++) {
      if ((arr[i] == null) || ("Push".equalsIgnoreCase(arr[i])) || ("Quote".equalsIgnoreCase(arr[i])) || (StringUtil.instr(arr[i], "_Push", "")) || (StringUtil.instr(arr[i], "_Quote", "")))
      {
        continue;
      }

      result = result + ";" + arr[i];
    }

    StringUtil.replaceAll(result, ";|;||;", ";");
    if (result.length() > 0) result = StringUtil.mid(result, 1);

    return result;
  }
}
