/*
 * Builds a dialog that edits the settings of the print cell currently selected in a print
 * designer's table. The static factory picks a constructor by the type of the designer's parent
 * window, and both constructors run init. init reads the cell's data into a column of titled
 * panels, one per cell-type section, then shows the dialog. Listener objects receive the dialog
 * itself and reach back into its package-visible fields and into updateEnabled, chooseFile and
 * currentFormula. init sets initialized before calling updateEnabled, because updateEnabled does
 * nothing until that flag is true.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.IPrintDataBindingInfo;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintFieldDef;
import com.vellelia.myerp.printvo.PrintFormulaDef;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Each instance edits one cell, captured in init from the table's selection; the fields below are
 * the editors that init fills from that cell's data.
 */
public final class CellSettingsDialog extends JCentererDialog {

	PrintTable table = null;

	PrintDesignPane designPane = null;

	PrintCmdInvoker cmdInvoker = null;

	private PrintCell cell = null;

	JTextField nameField;

	JComboBox typeCombo = null;

	/**
	 * Index of the selected entry in typeCombo, read from the cell in init; updateEnabled switches
	 * on it, so it must stay within the combo's eight indexes, 0 to 7.
	 */
	Integer cellType = -1;

	JRadioButton noProcessRadio = null;

	JRadioButton shrinkFontRadio = null;

	JRadioButton autoWrapRadio = null;

	JRadioButton wrapSplitRowsRadio = null;

	JCheckBox fillPrintCheck = null;

	JCheckBox horzLockCheck = null;

	JCheckBox mergeSameCheck = null;

	JComboBox mergeModeCombo = null;

	JComboBox sysInfoCombo = null;

	JComboBox fieldCombo = null;

	private JCheckBox hideInvisibleCheck = null;

	EditableComboBox formulaCombo = null;

	JTextField picNameField = null;

	private JButton pickImageButton = null;

	String cachedPath = null;

	JComboBox picFieldCombo = null;

	JComboBox srcFieldCombo = null;

	JComboBox tgtFieldCombo = null;

	JTextField breakRuleField = null;

	JTextField backImageField = null;

	String cachedText = null;

	JTextField visibleField = null;

	JCheckBox linkWidthCheck = null;

	JCheckBox qrCodeCheck = null;

	/**
	 * Guard for updateEnabled: listeners attached during init can fire before every editor exists,
	 * and this flag stays false until all of them are built.
	 */
	private boolean initialized = false;

	/**
	 * Raw list of PrintFieldDef objects filled by the binding info; it is added in order to
	 * fieldCombo, picFieldCombo, srcFieldCombo and tgtFieldCombo, so list index i is combo index i
	 * in each of them.
	 */
	private ArrayList fieldList = null;

	/**
	 * PrintFormulaDef entries added in order to formulaCombo, so a list index is also a valid
	 * combo index.
	 */
	private ArrayList formulaList = null;

	/**
	 * Any parent that is not a Frame is cast to JDialog, so a null parent takes the JDialog branch
	 * and a parent of any other window type throws ClassCastException.
	 */
	public static CellSettingsDialog create(IPrintDesigner designer, IPrintDataBindingInfo intrpr) {

		CellSettingsDialog dialog;
		if (designer.getParentWnd() instanceof java.awt.Frame) {
			dialog = new CellSettingsDialog((java.awt.Frame) designer.getParentWnd(), designer, intrpr);
		} else {
			dialog = new CellSettingsDialog((JDialog) designer.getParentWnd(), designer, intrpr);
		}
		return dialog;
	}

	private CellSettingsDialog(JDialog parent, IPrintDesigner designer, IPrintDataBindingInfo intrpr) {
		super(parent, "设置单元格数据", true);
		init(designer, intrpr);
	}

	private CellSettingsDialog(java.awt.Frame parent, IPrintDesigner designer, IPrintDataBindingInfo intrpr) {
		super(parent, "设置单元格数据", true);
		init(designer, intrpr);

	}

	/**
	 * Resolves the table and command invoker from the designer, loads the field list, builds every
	 * section from the cell's current data, sets the enabled state and field selections, and shows
	 * the dialog as its last step.
	 */
	private void init(IPrintDesigner designer, IPrintDataBindingInfo intrpr) {
		designPane = designer.getDesignPane();
		table = designPane.getTable();
		cmdInvoker = table.getCmdInvoker();
		fieldList = new ArrayList();
		if (intrpr != null) {
			// With no binding info, fieldList stays empty, so all four field combos start with no
			// items and only typed text can be entered.
			intrpr.getAllField(fieldList);
		}
		// The cell is looked up by the selected cell's position through PrintTableCellActions, so
		// init relies on the table having a selected cell.
		cell = new PrintTableCellActions(table).cellOf(table.getSelectedPrintCell().getPosition());

		JPanel panel = null;
		JPanel panel2 = null;
		JPanel panel3 = null;
		JPanel panel4 = null;
		JPanel panel5 = null;
		JPanel panel6 = null;
		JPanel panel7 = null;
		JPanel panel8 = null;
		JPanel panel9 = null;
		JPanel panel10 = null;
		JPanel panel11 = null;
		JPanel panel12 = null;
		JPanel panel13 = null;

		// One column and ten rows; the sections are added at rows 1 to 10 in order: basic info,
		// system info, field value, formula, picture, picture field, extension field, background,
		// visibility, then the button bar.
		FormLayout layout = new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none, fill:pref:none,"
				+ "fill:pref:none, fill:pref:none, fill:pref:none," + "fill:pref:none, fill:pref:none, fill:pref:none,"
				+ "fill:pref:none");
		getContentPane().setLayout(layout);

		panel = new JPanel();
		panel.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none, fill:pref:none"));
		panel.setBorder(new TitledBorder(new EtchedBorder(), "基本信息"));
		panel2 = new JPanel();
		panel2.setLayout(
				new FormLayout("fill:75px:none, fill:200px:none," + "fill:75px:none, fill:170:none", "fill:pref:none"));
		JLabel label = new JLabel(App.t("名称") + "：");
		panel2.add(label, new CellConstraints(1, 1, 1, 1));
		this.nameField = new JTextField(15);
		this.nameField.setPreferredSize(new Dimension(15, 20));
		this.nameField.setText(this.cell.getCellName());
		panel2.add(this.nameField, new CellConstraints(2, 1, 1, 1));

		label = new JLabel("   " + App.t("类型") + "：");
		panel2.add(label, new CellConstraints(3, 1, 1, 1));
		this.typeCombo = new JComboBox();
		this.typeCombo.setPreferredSize(new Dimension(100, 20));
		this.typeCombo.addItem(App.t("静态"));
		this.typeCombo.addItem(App.t("系统信息"));
		this.typeCombo.addItem(App.t("单据栏位值"));
		this.typeCombo.addItem(App.t("公式"));
		this.typeCombo.addItem(App.t("图片"));
		this.typeCombo.addItem(App.t("图片字段"));
		this.typeCombo.addItem(App.t("扩展字段"));
		this.typeCombo.addItem(App.t("所见即所得"));
		// The item listener is attached before setSelectedIndex below, so selecting any index
		// other than the auto-selected first one fires it while initialized is still false.
		this.typeCombo.addItemListener(new PrintDialogSelectionListener(this));
		this.cellType = cell.getData().getCelltype();
		// Stored types 0 to 7 map to the eight entries above in order; a value outside that range
		// makes setSelectedIndex throw IllegalArgumentException.
		this.typeCombo.setSelectedIndex(this.cellType.intValue());
		panel2.add(this.typeCombo, new CellConstraints(4, 1, 1, 1));
		panel.add(panel2, new CellConstraints(1, 1, 1, 1));

		panel3 = new JPanel();
		panel3.setLayout(new FormLayout(
				"fill:pref:none, fill:pref:none, fill:pref:none," + "fill:pref:none,fill:pref:none, fill:pref:none",
				"fill:pref:none"));
		panel3.setBorder(new TitledBorder(new EtchedBorder(), App.t("打印文本超出单元格范围时") + "："));
		ButtonGroup group = new ButtonGroup();

		this.noProcessRadio = new JRadioButton(App.t("不处理"));
		this.shrinkFontRadio = new JRadioButton(App.t("缩小字体"));
		this.autoWrapRadio = new JRadioButton(App.t("自动换行"));
		this.wrapSplitRowsRadio = new JRadioButton(App.t("自动换行并拆分表格行"));
		// Values 0 to 3 select the matching radio button in the order they were created; any other
		// value leaves the group with no selection.
		switch (cell.getData().getOverText()) {
		case 0:
			this.noProcessRadio.setSelected(true);
			break;
		case 1:
			this.shrinkFontRadio.setSelected(true);
			break;
		case 2:
			this.autoWrapRadio.setSelected(true);
			break;
		case 3:
			this.wrapSplitRowsRadio.setSelected(true);
			break;
		default:
			break;
		}

		group.add(this.noProcessRadio);
		group.add(this.shrinkFontRadio);
		group.add(this.autoWrapRadio);
		group.add(this.wrapSplitRowsRadio);
		panel3.add(this.noProcessRadio, new CellConstraints(1, 1, 1, 1));
		panel3.add(this.shrinkFontRadio, new CellConstraints(2, 1, 1, 1));
		panel3.add(this.autoWrapRadio, new CellConstraints(3, 1, 1, 1));
		panel3.add(this.wrapSplitRowsRadio, new CellConstraints(4, 1, 1, 1));
		panel.add(panel3, new CellConstraints(1, 2, 1, 1));
		panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		this.qrCodeCheck = new JCheckBox(App.t("打印二维码"));
		if (cell.getData().getPrintQRCode().intValue() == 1) {
			this.qrCodeCheck.setSelected(true);
		}
		panel4.add(this.qrCodeCheck);
		this.fillPrintCheck = new JCheckBox(App.t("套打内容"));
		// Each of these flags counts as set only when it equals 1; any other value leaves the box
		// unchecked.
		if (cell.getData().getFillprint().intValue() == 1) {
			this.fillPrintCheck.setSelected(true);
		}
		panel4.add(this.fillPrintCheck);
		this.horzLockCheck = new JCheckBox(App.t("横向锁定"));
		if (cell.getData().getHorzlock().equals(1)) {
			this.horzLockCheck.setSelected(true);
		}
		panel4.add(this.horzLockCheck);
		this.mergeSameCheck = new JCheckBox(App.t("合并相同内容"));
		if (cell.isMergeSame()) {
			this.mergeSameCheck.setSelected(true);
		}
		panel4.add(this.mergeSameCheck);
		this.mergeSameCheck.addActionListener(new CheckBoxEnableListener(this));
		this.mergeModeCombo = new JComboBox();
		this.mergeModeCombo.addItem(App.t("独立合并"));
		this.mergeModeCombo.addItem(App.t("关联左边"));
		// Merge mode 1 selects the first entry and 2 the second; when merging is off the combo is
		// disabled and keeps its default first entry.
		if (mergeSameCheck.isSelected()) {
			switch (cell.getData().getMergesame()) {
			case 1:
				this.mergeModeCombo.setSelectedIndex(0);
				break;
			case 2:
				this.mergeModeCombo.setSelectedIndex(1);
				break;
			default:
				break;
			}
		} else {
			this.mergeModeCombo.setEnabled(false);
		}
		panel4.add(this.mergeModeCombo);
		panel.add(panel4, new CellConstraints(1, 3, 1, 1));
		getContentPane().add(panel, new CellConstraints(1, 1, 1, 1));

		panel5 = new JPanel();
		panel5.setLayout(new FormLayout("fill:70px:none, fill:pref:none", "fill:pref:none"));
		panel5.setBorder(new TitledBorder(new EtchedBorder(), App.t("系统信息")));
		label = new JLabel(App.t("类型") + "：");
		panel5.add(label, new CellConstraints(1, 1, 1, 1));
		this.sysInfoCombo = new JComboBox<>();
		this.sysInfoCombo.setPreferredSize(new Dimension(450, 25));
		this.sysInfoCombo.setEditable(false);
		this.sysInfoCombo.addItem(App.t("时间"));
		this.sysInfoCombo.addItem(App.t("日期"));
		this.sysInfoCombo.addItem(App.t("第##页"));
		this.sysInfoCombo.addItem(App.t("第##页") + "，" + App.t("共##页"));
		this.sysInfoCombo.addItem(App.t("Page ##"));
		this.sysInfoCombo.addItem(App.t("Page ## of ##"));
		this.sysInfoCombo.addItem(App.t("主页号-副页号"));
		// The stored system-info type is used directly as an index into the seven entries above,
		// so it must lie between 0 and 6.
		this.sysInfoCombo.setSelectedIndex(this.cell.getData().getSysinfotype());

		panel5.add(this.sysInfoCombo, new CellConstraints(2, 1, 1, 1));
		getContentPane().add(panel5, new CellConstraints(1, 2, 1, 1));

		panel6 = new JPanel();
		panel6.setLayout(
				new FormLayout("fill:70px:none, fill:pref:none, " + "fill:pref:none, fill:pref:none", "fill:pref:none"));
		panel6.setBorder(new TitledBorder(new EtchedBorder(), App.t("单据栏位值")));
		label = new JLabel("内容：");
		panel6.add(label, new CellConstraints(1, 1, 1, 1));
		this.fieldCombo = new JComboBox();
		// Items are added in fieldList order, which is what lets selectFieldItem use a list index
		// as a combo index.
		Iterator iter = this.fieldList.iterator();
		while (iter.hasNext())
			this.fieldCombo.addItem(iter.next());

		this.fieldCombo.setEditable(true);
		this.fieldCombo.setPreferredSize(new Dimension(450, 25));
		panel6.add(this.fieldCombo, new CellConstraints(2, 1, 1, 1));
		this.hideInvisibleCheck = new JCheckBox(App.t("隐藏单据中不可见字段"));
		// The checkbox is kept hidden, but updateEnabled still enables and disables it along with
		// fieldCombo.
		this.hideInvisibleCheck.setVisible(false);
		panel6.add(this.hideInvisibleCheck, new CellConstraints(4, 1, 1, 1));
		getContentPane().add(panel6, new CellConstraints(1, 3, 1, 1));

		panel7 = new JPanel();
		panel7.setLayout(new FormLayout("fill:70px:none, fill:pref:none", "fill:pref:none"));
		panel7.setBorder(new TitledBorder(new EtchedBorder(), App.t("公式类值")));
		label = new JLabel(App.t("公式") + "：");
		panel7.add(label, new CellConstraints(1, 1, 1, 1));
		this.formulaCombo = new EditableComboBox();
		this.formulaCombo.setPreferredSize(new Dimension(450, 25));
		this.formulaCombo.setEditable(true);
		this.formulaList = new ArrayList();
		// built-in formulas are used when the binding info supplies none
		if (intrpr != null && 0 == intrpr.getOutsideFormula(this.formulaList)) {
			// Anything getOutsideFormula may have put into the list is discarded before the fixed
			// entries are added; when intrpr is null this branch is skipped and the list stays
			// empty.
			this.formulaList.clear();
			this.formulaList.add(new PrintFormulaDef("Ucase", App.t("大写")));
			this.formulaList.add(new PrintFormulaDef("GetCorpName(corpid(),corporation,name)", App.t("公司名称")));
			this.formulaList
					.add(new PrintFormulaDef("GetCorpName(corpid(),corporation,TaxCode)", App.t("公司税务登记号")));
			this.formulaList
					.add(new PrintFormulaDef("GetAddress(corpid(),corporation,CORPADR,CORPADR.Name,corpadr.Telephone)",
							App.t("公司地址") + "、" + App.t("电话")));
			this.formulaList
					.add(new PrintFormulaDef("GetAddress(corpid(),corporation,CORPBANK,CORPBANK.Name,CORPBANK.code)",
							App.t("公司银行帐号")));
			this.formulaList
					.add(new PrintFormulaDef("GetCorpName(value(Supplier),SUPPLIER,name)", App.t("供应商名称")));
			this.formulaList.add(new PrintFormulaDef(
					"getaddress(value(Supplier),SUPPLIER,SUPPLIERADR,SUPPLIERADR.Name,SUPPLIERADR.Telephone)",
					App.t("供应商地址") + "，" + App.t("电话")));
			this.formulaList.add(
					new PrintFormulaDef("GetCorpName(value(Supplier),SUPPLIER,TaxCode)", App.t("供应商税务登记号")));
			this.formulaList.add(new PrintFormulaDef(
					"getaddress(value(Supplier),SUPPLIER,SUPPLIERBANK,SUPPLIERBANK.Name,SUPPLIERBANK.code)",
					App.t("供应商银行帐号")));
			this.formulaList
					.add(new PrintFormulaDef("GetCorpName(value(CUSTOMER),CUSTOMER,name)", App.t("客户名称")));
			this.formulaList.add(new PrintFormulaDef(
					"getaddress(value(CUSTOMER),CUSTOMER,CUSTOMERADR,CUSTOMERADR.Name,CUSTOMERADR.Telephone)",
					App.t("客户地址") + "，" + App.t("电话")));
			this.formulaList
					.add(new PrintFormulaDef("GetCorpName(value(CUSTOMER),CUSTOMER,TaxCode)", App.t("客户税务登记号")));
			this.formulaList.add(new PrintFormulaDef(
					"getaddress(value(CUSTOMER),CUSTOMER,CUSTOMERBANK,CUSTOMERBANK.Name,CUSTOMERBANK.code)",
					App.t("客户银行帐号")));
		}
		iter = this.formulaList.iterator();
		while (iter.hasNext()) {
			this.formulaCombo.addItem(iter.next());
		}
		String formulakey = cell.getData().getFormulakey();
		boolean findFormula = false;
		// Case-insensitive match on the formula key, not the label; for example a stored key
		// "ucase" matches the first entry "Ucase" and selects index 0.
		for (int i = 0; i < this.formulaList.size(); i++) {
			PrintFormulaDef fd = (PrintFormulaDef) this.formulaList.get(i);
			if (formulakey != null && formulakey.equalsIgnoreCase(fd.formulaKey)) {
				this.formulaCombo.setSelectedIndex(i);
				findFormula = true;
				break;
			}
		}
		if (findFormula == false) {

			// With no match the combo is cleared and the raw stored key is put into the editor, so
			// a custom formula survives and currentFormula reads it back as text.
			this.formulaCombo.setSelectedIndex(-1);
			this.formulaCombo.getEditor().setItem(cell.getData().getFormulakey());
		}
		panel7.add(this.formulaCombo, new CellConstraints(2, 1, 1, 1));
		getContentPane().add(panel7, new CellConstraints(1, 4, 1, 1));

		panel8 = new JPanel();
		panel8.setLayout(new FormLayout("fill:70px:none, fill:335px:none, fill:pref:none", "fill:pref:none"));
		panel8.setBorder(new TitledBorder(new EtchedBorder(), App.t("图片信息")));

		label = new JLabel(App.t("图片名") + "：");
		panel8.add(label, new CellConstraints(1, 1, 1, 1));
		this.picNameField = new JTextField(20);
		this.picNameField.setPreferredSize(new Dimension(300, 25));
		// The picture name is shown as stored; the button next to it is the only other control in
		// this section, and both are enabled only for type 4.
		this.picNameField.setText(cell.getData().getBmpFile());
		panel8.add(this.picNameField, new CellConstraints(2, 1, 1, 1));

		this.pickImageButton = new JButton(App.t("选择图片文件"));
		this.pickImageButton.setPreferredSize(new Dimension(115, 25));
		this.pickImageButton.addActionListener(new ValueSyncListener3(this));
		panel8.add(this.pickImageButton, new CellConstraints(3, 1, 1, 1));
		getContentPane().add(panel8, new CellConstraints(1, 5, 1, 1));

		panel9 = new JPanel();
		panel9.setLayout(new FormLayout("fill:70px:none, fill:pref:none", "fill:pref:none"));
		panel9.setBorder(new TitledBorder(new EtchedBorder(), App.t("图片字段信息")));
		label = new JLabel(App.t("字段") + "：");
		panel9.add(label, new CellConstraints(1, 1, 1, 1));
		this.picFieldCombo = new JComboBox();
		this.picFieldCombo.setEditable(true);
		iter = this.fieldList.iterator();
		while (iter.hasNext())
			this.picFieldCombo.addItem(iter.next());

		this.picFieldCombo.setPreferredSize(new Dimension(450, 25));
		panel9.add(this.picFieldCombo, new CellConstraints(2, 1, 1, 1));
		getContentPane().add(panel9, new CellConstraints(1, 6, 1, 1));

		panel10 = new JPanel();
		panel10.setLayout(
				new FormLayout("fill:70px:none, fill:pref:none", "fill:pref:none, fill:5px:none,"
						+ " fill:pref:none," + "fill:5px:none," + "fill:pref:none"));
		panel10.setBorder(new TitledBorder(new EtchedBorder(), App.t("扩展字段信息")));
		panel10.add(new JLabel(App.t("源字段") + ":"), new CellConstraints(1, 1, 1, 1));
		this.srcFieldCombo = new JComboBox();
		this.srcFieldCombo.setEditable(true);
		iter = this.fieldList.iterator();
		while (iter.hasNext())
			this.srcFieldCombo.addItem(iter.next());

		this.srcFieldCombo.setPreferredSize(new Dimension(450, 25));
		panel10.add(this.srcFieldCombo, new CellConstraints(2, 1, 1, 1));

		panel10.add(new JLabel(App.t("目标字段") + ":"), new CellConstraints(1, 3, 1, 1));
		this.tgtFieldCombo = new JComboBox();
		this.tgtFieldCombo.setEditable(true);
		iter = this.fieldList.iterator();
		while (iter.hasNext())
			this.tgtFieldCombo.addItem(iter.next());

		this.tgtFieldCombo.setPreferredSize(new Dimension(450, 25));
		panel10.add(this.tgtFieldCombo, new CellConstraints(2, 3, 1, 1));

		panel10.add(new JLabel(App.t("分行规则")), new CellConstraints(1, 5, 1, 1));
		this.breakRuleField = new JTextField("");
		panel10.add(this.breakRuleField, new CellConstraints(2, 5, 1, 1));
		// The line-break rule applies to extension-field cells, and updateEnabled enables this
		// field only for type 6.
		this.breakRuleField.setText(cell.getData().getBreakLineRule());
		getContentPane().add(panel10, new CellConstraints(1, 7, 1, 1));

		panel11 = new JPanel();
		panel11.setLayout(new FormLayout("fill:70px:none, fill:335px:none,fill:pref:none", "fill:pref:none"));
		panel11.setBorder(new TitledBorder(new EtchedBorder(), App.t("背景信息")));

		label = new JLabel(App.t("背景图片") + ":");
		panel11.add(label, new CellConstraints(1, 1, 1, 1));
		this.backImageField = new JTextField(20);
		this.backImageField.setPreferredSize(new Dimension(400, 25));
		// The background image path and the visibility condition below stay editable for every
		// cell type, since updateEnabled never disables them.
		this.backImageField.setText(cell.getData().getBackimage());
		panel11.add(this.backImageField, new CellConstraints(2, 1, 1, 1));
		JButton button = new JButton(App.t("选择背景图片"));
		button.setPreferredSize(new Dimension(115, 25));
		button.addActionListener(new OtherValueSyncListener(this));
		panel11.add(button, new CellConstraints(3, 1, 1, 1));
		getContentPane().add(panel11, new CellConstraints(1, 8, 1, 1));

		panel12 = new JPanel();
		panel12.setLayout(new FormLayout("fill:70px:none, fill:pref:none,fill:pref:none", "fill:pref:none"));
		panel12.setBorder(new TitledBorder(new EtchedBorder(), App.t("可见性")));

		label = new JLabel(App.t("可见条件") + ":");
		panel12.add(label, new CellConstraints(1, 1, 1, 1));
		this.visibleField = new JTextField(30);
		this.visibleField.setPreferredSize(new Dimension(290, 25));
		this.visibleField.setText(cell.getData().getVisible());
		panel12.add(this.visibleField, new CellConstraints(2, 1, 1, 1));

		this.linkWidthCheck = new JCheckBox(App.t("宽度关联下一行"));
		// Same convention as the flags above: only the value 1 checks the box.
		if (cell.getData().getLinkwidthnext().intValue() == 1) {
			this.linkWidthCheck.setSelected(true);
		}
		panel12.add(this.linkWidthCheck, new CellConstraints(3, 1, 1, 1));
		getContentPane().add(panel12, new CellConstraints(1, 9, 1, 1));

		panel13 = new JPanel();
		panel13.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton okBtn = new JButton(App.t("确定"));
		// Both buttons hand their listener this dialog, so the listener can read the editors'
		// current values.
		okBtn.addActionListener(new PrintDialogOkListener(this));
		okBtn.setToolTipText("Save and exit");
		JButton cancelBtn = new JButton(App.t("取消"));
		cancelBtn.addActionListener(new PrintDialogCancelListener(this));
		cancelBtn.setToolTipText("Exit without save");
		panel13.add(okBtn);
		panel13.add(cancelBtn);
		getContentPane().add(panel13, new CellConstraints(1, 10, 1, 1));

		// The fixed 550 by 680 size with resizing off keeps the fixed-width columns of the
		// sections aligned.
		this.setSize(550, 680);
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		initialized = true;
		// Must follow setting initialized, otherwise updateEnabled returns without changing any
		// editor.
		updateEnabled();
		// Stored field keys are matched only for the types that use them: 2 sets fieldCombo, 5
		// sets picFieldCombo, and 6 sets both the source and target combos; the other combos keep
		// their auto-selected first item.
		switch (cellType) {
		case 2:
			selectFieldItem(cell.getData().getFieldkey(), this.fieldCombo);
			break;
		case 5:
			selectFieldItem(cell.getData().getPicField(), this.picFieldCombo);
			break;

		case 6:
			selectFieldItem(cell.getData().getSrcfieldkey(), this.srcFieldCombo);
			selectFieldItem(cell.getData().getTgtfieldkey(), this.tgtFieldCombo);

			break;
		}
		// Shown only after every editor is built, filled and enabled for the current type.
		this.setVisible(true);
	}

	/**
	 * Selects fieldKey in a combo built from fieldList; a null or empty key returns at once and
	 * leaves the combo's current selection as it is.
	 */
	private void selectFieldItem(String fieldKey, JComboBox fieldCombo) {
		int iSelectedFieldIndex = -1;
		if (fieldKey == null || fieldKey.isEmpty()) {
			return;
		}
		int fieldCount = fieldList.size();
		if (null != fieldKey && !fieldKey.isEmpty())
		{
			// find the item
			for (int i = 0; i < fieldCount; i++) {
				PrintFieldDef fd = (PrintFieldDef) fieldList.get(i);
				// Case-insensitive linear search by fieldKey; on the first hit its index is used
				// as the combo index, which is valid because the combo holds fieldList's items in
				// the same order.
				if (fd.fieldKey.equalsIgnoreCase(fieldKey)) {
					iSelectedFieldIndex = i;
					break;
				}
			}

			if (iSelectedFieldIndex == -1) {
				// On a miss the key is set as the selected item, which an editable combo shows as
				// typed text; for example key "qty2" absent from fieldList appears as plain text
				// "qty2".
				fieldCombo.setSelectedItem(fieldKey);
			} else {
				fieldCombo.setSelectedIndex(iSelectedFieldIndex);
			}
		}
	}

	/**
	 * Opens a file chooser over this dialog and returns the chosen file's path, or null when the
	 * user cancels or the chooser reports an error, so callers must handle null.
	 */
	public final String chooseFile() {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showOpenDialog(this);
		String path = null;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			path = file.getPath();
		}
		return path;
	}

	// enables only the editors that belong to the selected cell type
	void updateEnabled() {
		// Disables all ten type-specific editors first, then enables the set for cellType; type 0
		// leaves them all disabled, types 3 and 7 enable only the formula editor, and types 5 and
		// 6 also enable it next to their field editors.
		if (this.initialized && this.initialized) {
			this.sysInfoCombo.setEnabled(false);
			this.fieldCombo.setEnabled(false);
			this.hideInvisibleCheck.setEnabled(false);
			this.formulaCombo.setEnabled(false);
			this.picNameField.setEnabled(false);
			this.pickImageButton.setEnabled(false);
			this.picFieldCombo.setEnabled(false);
			this.srcFieldCombo.setEnabled(false);
			this.tgtFieldCombo.setEnabled(false);
			this.breakRuleField.setEnabled(false);
			switch (this.cellType.intValue()) {
			case 1:
				this.sysInfoCombo.setEnabled(true);
				break;
			case 2:
				this.fieldCombo.setEnabled(true);
				this.hideInvisibleCheck.setEnabled(true);
				break;
			case 3:
				this.formulaCombo.setEnabled(true);
				break;
			case 4:
				this.picNameField.setEnabled(true);
				this.pickImageButton.setEnabled(true);
				break;
			case 7:
				this.formulaCombo.setEnabled(true);
				break;
			case 5:
				this.picFieldCombo.setEnabled(true);
				this.formulaCombo.setEnabled(true);
				break;
			case 6:
				this.srcFieldCombo.setEnabled(true);
				this.tgtFieldCombo.setEnabled(true);
				this.formulaCombo.setEnabled(true);
				this.breakRuleField.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * Returns the formula key to store: when nothing is selected (index -1) it is the editor text
	 * from EditableComboBox's getText2; otherwise it is the selected PrintFormulaDef's formulaKey
	 * rather than its label, so choosing the first built-in entry yields "Ucase".
	 */
	String currentFormula() {
		int selectedIndex = formulaCombo.getSelectedIndex();
		String FormulaKey = null;
		if (-1 == selectedIndex) {
			FormulaKey = formulaCombo.getText2();
		} else {
			FormulaKey = ((PrintFormulaDef) formulaCombo.getItemAt(selectedIndex)).formulaKey;
		}
		return FormulaKey;
	}
}
