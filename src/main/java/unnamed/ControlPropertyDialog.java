/*
 * Dialog that collects a control's name, identifier and type for a BillForm, with OK and Cancel
 * buttons, laid out with JGoodies FormLayout. The constructor keeps the form and its element
 * container in fields. Each listener it attaches receives this dialog, so the listeners can read
 * the text fields, the combo box and the form. The public result fields stay at their defaults
 * after construction.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public final class ControlPropertyDialog extends JCentererDialog
{
  JTextField nameField = null;

  JTextField idField = null;

  JComboBox typeCombo = null;

  BillForm billForm = null;

  ElementContainer elements = null;

  String tempText = "";

  /**
   * None of the public result fields is written in the constructor.
   */
  public boolean confirmed = false;

  public String resultName = null;

  public String resultKey = null;

  public EControlType controlType = null;

  public ControlPropertyDialog(Frame frame, String title, BillForm billForm, boolean isNew)
  {
    super(frame, title, true);
    this.billForm = billForm;
    // A null billForm fails here with NullPointerException, before any component is built.
    this.elements = billForm.getElementContainer();


    JPanel propertyPanel = new JPanel();
    // There are five columns: 4px margins around a fixed 100px label column (2) and a 120px field
    // column (4). Rows alternate 4px spacers with preferred-height rows 2, 4 and 6, which the
    // CellConstraints below target.
    propertyPanel.setLayout(new FormLayout("fill:4px:none,fill:100px:none,fill:4px:none,fill:120px:none,fill:4px:none",

      "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));

    this.nameField = new JTextField();
    propertyPanel.add(new JLabel("控件名称"), new CellConstraints(2, 2, 1, 1));
    this.nameField = new JTextField();
    propertyPanel.add(this.nameField, new CellConstraints(4, 2, 1, 1));
    propertyPanel.add(new JLabel("控件标识"), new CellConstraints(2, 4, 1, 1));
    this.idField = new JTextField();
    propertyPanel.add(this.idField, new CellConstraints(4, 4, 1, 1));

    // The listener receives the whole dialog, so it can reach idField and the other
    // package-visible fields, not only the name field.
    this.nameField.addFocusListener(new PinyinFieldNameListener(this));
    this.idField.setOpaque(true);
    this.nameField.setOpaque(true);
    propertyPanel.add(new JLabel("控件类型"), new CellConstraints(2, 6, 1, 1));

    // Each KeyedValue pairs a string key, a caption and an EControlType. The fifteen entries keep
    // this order, and the text box entry is selected at first, because a JComboBox selects the
    // first item added to it.
    this.typeCombo = new JComboBox();
    KeyedValue key0 = new KeyedValue("text", "文本框", EControlType.etTEXTBOX);
    this.typeCombo.addItem(key0);
    KeyedValue key1 = new KeyedValue("number", "数值框", EControlType.etNUMTEXTBOX);
    this.typeCombo.addItem(key1);
    KeyedValue key2 = new KeyedValue("dict", "字典", EControlType.etDICTIONARY);
    this.typeCombo.addItem(key2);
    KeyedValue key3 = new KeyedValue("date", "日期", EControlType.etDATETIME);
    this.typeCombo.addItem(key3);
    KeyedValue key4 = new KeyedValue("combobox", "下拉列表", EControlType.etCOMBOBOX);
    this.typeCombo.addItem(key4);
    KeyedValue key5 = new KeyedValue("checkbox", "复选框", EControlType.etCHECKBOX);
    this.typeCombo.addItem(key5);
    KeyedValue key6 = new KeyedValue("radio", "单选框", EControlType.etRADIO);
    this.typeCombo.addItem(key6);
    KeyedValue key7 = new KeyedValue("button", "按钮", EControlType.etBUTTON);
    this.typeCombo.addItem(key7);
    KeyedValue key8 = new KeyedValue("label", "标签", EControlType.etLABEL);
    this.typeCombo.addItem(key8);
    KeyedValue key9 = new KeyedValue("grid", "表格", EControlType.etGRID);
    this.typeCombo.addItem(key9);
    KeyedValue key10 = new KeyedValue("picturebutton", "图形按钮", EControlType.etPICTUREBUTTON);
    this.typeCombo.addItem(key10);
    KeyedValue key11 = new KeyedValue("hyperlink", "超链接", EControlType.etHYPERLINK);
    this.typeCombo.addItem(key11);
    KeyedValue key12 = new KeyedValue("checklist", "多选下拉框", EControlType.etCHECKLISTBOX);
    this.typeCombo.addItem(key12);
    KeyedValue key13 = new KeyedValue("browser", "浏览控件", EControlType.etHTMLPAGE);
    this.typeCombo.addItem(key13);
    KeyedValue key14 = new KeyedValue("progressbar", "进度条", EControlType.etPROGRESS);
    this.typeCombo.addItem(key14);

    propertyPanel.add(this.typeCombo, new CellConstraints(4, 6, 1, 1));

    // This listener is registered after every item is added, so the selection set while the combo
    // is being filled fires no action to ControlTypeChangeListener.
    this.typeCombo.addActionListener(new ControlTypeChangeListener(this));
    JPanel buttonPanel = new JPanel();
    // The growing first column takes up spare width, which pushes OK and Cancel against the right
    // edge.
    buttonPanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",

      "fill:pref:none,fill:4px:none"));

    JButton okButton = new JButton("确定");
    buttonPanel.add(okButton, new CellConstraints(2, 1, 1, 1));
    // Closing the window with its close button disposes the dialog without running the OK or
    // Cancel listener.
    okButton.addActionListener(new DialogOkListener3(this));
    JButton cancelButton = new JButton("取消");
    buttonPanel.add(cancelButton, new CellConstraints(4, 1, 1, 1));
    cancelButton.addActionListener(new DialogCancelListener6(this));

    this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none,fill:pref:none"));
    this.add(propertyPanel, new CellConstraints(1, 1, 1, 1));
    this.add(buttonPanel, new CellConstraints(1, 2, 1, 1));

    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // pack sizes the dialog from the preferred sizes, and the fixed 100px and 120px columns set
    // most of its width.
    this.pack();
  }
}
