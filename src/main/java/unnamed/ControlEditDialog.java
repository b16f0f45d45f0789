/*
 * Builds a dialog for entering a control's name, key and type for a bill form. Labels and inputs
 * sit in a FormLayout grid above a row of OK and Cancel buttons. The buttons, the name field's
 * focus and the type combo are each wired to a listener object that receives this dialog. Results
 * are exposed in the public fields confirmed, controlName, controlKey and controlType, which start
 * as false and null and are not set by the constructor.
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

/**
 * 控件编辑对话框 包含两个编辑框，一个选择框
 *
 */
public final class ControlEditDialog extends JCentererDialog {

	JTextField nameField = null;
	JTextField idField = null;
	/**
	 * Holds ValueLabel entries, one per control type offered.
	 */
	JComboBox typeCombo = null;
	BillForm billForm = null;
	ElementContainer elementContainer = null;
	String value = "";

	public boolean confirmed = false;
	public String controlName = null;
	public String controlKey = null;
	public EControlType controlType = null;

	public ControlEditDialog(Frame dialog, String title, BillForm form, boolean partial) {
		super(dialog, title, true);
		billForm = form;
		// form must not be null, since its element container is read at once.
		elementContainer = form.getElementContainer();
		viewermgr = null;


		final JPanel fPanel = new JPanel();
		// Columns 1, 3 and 5 and the odd rows are 4px gaps; labels go in the 100px column 2 and
		// inputs in the 120px column 4, on rows 2, 4 and 6 at preferred height.
		fPanel.setLayout(new FormLayout("fill:4px:none,fill:100px:none,fill:4px:none,fill:120px:none,fill:4px:none",
				"fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
	
		// 名称
		nameField = new JTextField();
		fPanel.add(new JLabel("控件名称"), new CellConstraints(2, 2));

		nameField = new JTextField();
		fPanel.add(nameField, new CellConstraints(4, 2));
		
		// 标识
		fPanel.add(new JLabel("控件标识"), new CellConstraints(2, 4));

		idField = new JTextField();
		
		fPanel.add(idField, new CellConstraints(4, 4));
		
		nameField.addFocusListener(new FieldNameFocusListener(this));
		idField.setOpaque(true);
		nameField.setOpaque(true);

		// 类型
		fPanel.add(new JLabel("控件类型"), new CellConstraints(2, 6));

		// Each entry pairs a key string, a display label and an EControlType; entries are listed
		// in the order added, and the first one added, the text box, becomes the initial
		// selection.
		typeCombo = new JComboBox();
		ValueLabel item1 = new ValueLabel("text", "文本框", EControlType.etTEXTBOX);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("number", "数值框", EControlType.etNUMTEXTBOX);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("dict", "字典", EControlType.etDICTIONARY);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("label", "标签", EControlType.etLABEL);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("combobox", "下拉列表", EControlType.etCOMBOBOX);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("checklist", "多选下拉框", EControlType.etCHECKLISTBOX);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("text_edit", "编辑按钮", EControlType.etTEXTBTN);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("date", "日期", EControlType.etDATETIME);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("button", "按钮", EControlType.etBUTTON);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("picturebutton", "图形按钮", EControlType.etPICTUREBUTTON);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("hyperlink", "超链接", EControlType.etHYPERLINK);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("checkbox", "复选框", EControlType.etCHECKBOX);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("radio", "单选框", EControlType.etRADIO);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("grid", "表格", EControlType.etGRID);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("browser", "浏览控件", EControlType.etHTMLPAGE);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("progressbar", "进度条", EControlType.etPROGRESS);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("chart", "图形报表", EControlType.etCHART);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("bill_container", "单据容器", EControlType.etBILLCONTAINER);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("mask_edit", "掩码控件", EControlType.etMASKEDIT);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("text_edit2", "富文本编辑框", EControlType.etRICHTEXT);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("map", "地图控件", EControlType.etMAP);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("modeldesign", "框图设计", EControlType.etMODELDESIGN);
		typeCombo.addItem(item1);
		item1 = new ValueLabel("datarelation", "画布控件", EControlType.etDATARELATION);
		typeCombo.addItem(item1);

		fPanel.add(typeCombo, new CellConstraints(4, 6));
		// Registered after all items are added, so filling the combo does not fire it during
		// construction.
		typeCombo.addActionListener(new ControlTypeActionListener(this));

		
		final JPanel bPanel = new JPanel();		
		// Column 1 starts at 0px and grows, pushing the buttons in columns 2 and 4 to the right
		// edge.
		bPanel.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
				"fill:pref:none,fill:4px:none"));
		
		JButton okBtn = new JButton("确定");
		bPanel.add(okBtn, new CellConstraints(2, 1));
		okBtn.addActionListener(new FieldDialogOkListener(this));
		JButton cancelBtn = new JButton("取消");
		bPanel.add(cancelBtn, new CellConstraints(4, 1));
		cancelBtn.addActionListener(new FieldDialogCancelListener(this));
		
		// One column and two rows: the input grid above the button row.
		this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none,fill:pref:none"));
		
		this.add(fPanel, new CellConstraints(1, 1));
		this.add(bPanel, new CellConstraints(1, 2));
		// Closing through the window frame disposes the dialog instead of only hiding it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Sizes the dialog to its components' preferred sizes.
		pack();
	}
}
