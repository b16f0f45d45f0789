package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import unnamed.BillSourceItemListener;
import unnamed.CancelListener4;
import unnamed.CaptionPickListener;
import unnamed.ComboSelectionListener2;
import unnamed.EnterKeyListener10;
import unnamed.ExpressionDialogListener2;
import unnamed.ExpressionEditor3;
import unnamed.ExpressionEntry;
import unnamed.ExpressionOkListener;
import unnamed.FilterFieldsListener;
import unnamed.RedoAction2;
import unnamed.UndoAction2;

/**
 * Modal dialog that edits an expression with lists of the formulas and of the fields of the bill
 * given by the expression parameter. The constructor returns when the dialog is closed; isAffirm
 * and getExpression then give the result. Line breaks are stored as the marker "/*br*&#47;".
 */
public class ExpressionInputDialog extends JDialog implements TransferInterface {

	private static final long serialVersionUID = 1L;

	public boolean confirmed = false;

	private String expression = "";

	public IExpressionParameter billFieldProvider;

	public BillMetaFieldCollection fieldCollection;

	public WrapperExpressionInputUI inputUI;

	public ExpressionEditor3 inputField;

	public JComboBox billSourceCombo = new JComboBox();

	public JTextField filterField = new JTextField();

	private JComboBox<ExpressionEntry> formulaCombo = new JComboBox<ExpressionEntry>();

	private FormulaData formulaData;

	private BillFormGrid2 fieldGrid;

	public ExpressionInputDialog(Window owner, String expression, IExpressionParameter parameter) throws IOException {
		super(owner);
		this.billFieldProvider = parameter;
		this.expression = expression == null ? "" : expression.replaceAll("/\\*br\\*/", "\n");
		this.formulaData = new FormulaData(parameter.getFileResolver(), "Formula.xml");
		this.formulaData.load();

		this.inputUI = new WrapperExpressionInputUI(this);
		this.inputField = inputUI.expressionField;

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new FormLayout("fill:8px:none,fill:300px:none,fill:8px:none,fill:0px:grow,fill:8px:none",
				"fill:8px:none,fill:0px:grow,fill:8px:none,fill:30px:none,fill:8px:none"));

		// 左侧: 公式与字段
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new FormLayout("fill:50px:none,fill:0px:grow,fill:60px:none",
				"fill:20px:none,fill:6px:none,fill:20px:none,fill:6px:none,fill:20px:none,fill:6px:none,fill:0px:grow"));
		leftPanel.add(new JLabel("公式"), new CellConstraints(1, 1, 1, 1));
		leftPanel.add(formulaCombo, new CellConstraints(2, 1, 2, 1));
		leftPanel.add(new JLabel("单据"), new CellConstraints(1, 3, 1, 1));
		leftPanel.add(billSourceCombo, new CellConstraints(2, 3, 2, 1));
		JButton filterButton = new JButton("查询");
		leftPanel.add(new JLabel("字段"), new CellConstraints(1, 5, 1, 1));
		leftPanel.add(filterField, new CellConstraints(2, 5, 1, 1));
		leftPanel.add(filterButton, new CellConstraints(3, 5, 1, 1));
		this.fieldGrid = createFieldGrid();
		leftPanel.add(fieldGrid.toHostComponent(), new CellConstraints(1, 7, 3, 1));
		contentPanel.add(leftPanel, new CellConstraints(2, 2, 1, 1));

		// 右侧: 表达式编辑
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new FormLayout("fill:0px:grow", "fill:pref:grow,fill:8px:none,fill:0px:grow,fill:8px:none,fill:pref:grow"));
		rightPanel.add(inputUI.helpPanel, new CellConstraints(1, 1, 1, 1));
		rightPanel.add(new JScrollPane(inputField), new CellConstraints(1, 3, 1, 1));
		rightPanel.add(inputUI.transferView, new CellConstraints(1, 5, 1, 1));
		rightPanel.add(inputUI.descriptionArea, new CellConstraints(1, 5, 1, 1));
		contentPanel.add(rightPanel, new CellConstraints(4, 2, 1, 1));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout("fill:0px:grow,fill:76px:none,fill:6px:none,fill:76px:none,fill:6px:none,fill:76px:none",
				"fill:pref:grow"));
		JButton checkButton = new JButton("应用(A)");
		checkButton.addActionListener(new ExpressionDialogListener2(this));
		buttonPanel.add(checkButton, new CellConstraints(2, 1, 1, 1));
		JButton okButton = new JButton("确认(O)");
		okButton.addActionListener(new ExpressionOkListener(this));
		buttonPanel.add(okButton, new CellConstraints(4, 1, 1, 1));
		JButton cancelButton = new JButton("取消(C)");
		cancelButton.addActionListener(new CancelListener4(this));
		buttonPanel.add(cancelButton, new CellConstraints(6, 1, 1, 1));
		contentPanel.add(buttonPanel, new CellConstraints(2, 4, 3, 1));

		loadFormulas();
		this.fieldCollection = parameter.getCurrentBillFieldCollection();
		showFields(fieldCollection, "");

		// Listeners are added after the lists are filled, so filling them fires nothing.
		formulaCombo.addActionListener(new ComboSelectionListener2(this));
		billSourceCombo.addItemListener(new BillSourceItemListener(this));
		filterButton.addActionListener(new FilterFieldsListener(this));
		filterField.addActionListener(new FilterFieldsListener(this));

		InputMap inputMap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "UNDO");
		this.getRootPane().getActionMap().put("UNDO", new UndoAction2(this));
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "REDO");
		this.getRootPane().getActionMap().put("REDO", new RedoAction2(this));
		// Ctrl+Enter confirms; a plain Enter stays a line break of the expression.
		inputField.addKeyListener(new CtrlEnterFilter(this));

		inputUI.setExpression(this.expression);

		this.setSize(new Dimension(836, 600));
		this.setContentPane(contentPanel);
		this.setLocation(100, 100);
		this.setTitle("表达式辅助录入");
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.setVisible(true);
	}

	private BillFormGrid2 createFieldGrid() {
		BillFormUIElementFactory factory = BillFormFactory.getInstance();
		ControlGrid2 grid2 = factory.newControlGrid(null, null, null, null, false);
		BillFormTableModel2 model = grid2.getGrid().getModel();
		model.insertRow(-1, true);
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, EBillFieldType.ebftVarchar, "");
		model.insertColumn(-1, colInfo);
		model.insertColumn(-1, colInfo);
		model.setFixedRowCount(1);
		BillFormGrid2 grid = grid2.getGrid();
		grid.setColumnWidth(0, 110, false);
		grid.setColumnWidth(1, 160, false);
		grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		grid.setCellValue(0, 0, "标识");
		grid.setCellValue(0, 1, "名称");
		grid.setSelectMode(1);
		grid.setEnableEnterTraversal(false);
		// A double-click inserts the field key as it is (return type 2).
		grid.addMouseListener(new CaptionPickListener(this, grid, 2));
		model.setEditable(false);
		return grid;
	}

	/**
	 * Formulas named "NoName" or "Test", in any case, are not listed.
	 */
	private void loadFormulas() {
		FormulaCollection formulas = formulaData.getFormulaCollection();
		if (formulas == null) {
			return;
		}
		for (int i = 0; i < formulas.Count(); i++) {
			Formula formula = (Formula) formulas.Item(i);
			if (formula.Name == null || formula.Name.equalsIgnoreCase("NoName") || formula.Name.equalsIgnoreCase("Test")) {
				continue;
			}
			formulaCombo.addItem(new ExpressionEntry(this, formula.Name + "()", formula.Caption));
		}
	}

	/**
	 * Lists the fields whose key or caption contains filter, ignoring case; a blank filter lists
	 * all and a null collection none.
	 */
	public void showFields(BillMetaFieldCollection fields, String filter) {
		fieldGrid.setRowCount(1);
		if (fields == null) {
			return;
		}
		String key = filter == null ? "" : filter.trim().toLowerCase();
		int row = 1;
		for (int i = 0; i < fields.Count(); i++) {
			BillMetaField field = fields.Item(i);
			if (key.length() == 0 || field.Key.toLowerCase().indexOf(key) >= 0
					|| (field.Caption != null && field.Caption.toLowerCase().indexOf(key) >= 0)) {
				fieldGrid.insertRow(-1, true);
				fieldGrid.setCellValue(row, 0, field.Key);
				fieldGrid.setCellValue(row, 1, field.Caption);
				row++;
			}
		}
	}

	public boolean isAffirm() {
		return confirmed;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * Takes text as the result, marks the dialog confirmed and closes it.
	 */
	public static void applyExpression(ExpressionInputDialog dialog, String text) {
		dialog.expression = text == null ? "" : text.trim().replaceAll("\r?\n", "/*br*/");
		dialog.confirmed = true;
		dialog.dispose();
	}

	/**
	 * Confirms the text currently in the editor.
	 */
	public static void performAction(ExpressionInputDialog dialog) {
		applyExpression(dialog, dialog.inputField.getText());
	}

	public String transferFormula(String expOriginalContent) {
		Formula formula = getFormula(expOriginalContent);
		return formula == null || formula.Caption == null ? "" : formula.Caption;
	}

	/**
	 * The caption of the field with that key in the listed bill, or "".
	 */
	public String transferVariable(String expOriginalContent) {
		if (fieldCollection != null) {
			for (int i = 0; i < fieldCollection.Count(); i++) {
				BillMetaField field = fieldCollection.Item(i);
				if (field.Key.equalsIgnoreCase(expOriginalContent)) {
					return field.Caption == null ? "" : field.Caption;
				}
			}
		}
		return "";
	}

	public String transferConstandNumeric(String expOriginalContent) {
		return "";
	}

	public Formula getFormula(String expOriginalContent) {
		return formulaData.getFormula(expOriginalContent);
	}

	private static final class CtrlEnterFilter extends java.awt.event.KeyAdapter {
		private final EnterKeyListener10 target;

		CtrlEnterFilter(ExpressionInputDialog dialog) {
			this.target = new EnterKeyListener10(dialog);
		}

		public void keyPressed(KeyEvent e) {
			if (e.isControlDown()) {
				target.keyPressed(e);
			}
		}
	}
}
