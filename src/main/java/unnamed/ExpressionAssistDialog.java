/*
 * Modal Swing dialog for composing an expression: a formula text area sits above a searchable
 * formula catalogue from Formula.xml and a searchable field list, with example, explanation and
 * hint areas beside them. The constructor builds the layout, fills the bill combo and both grids,
 * loads the passed text into the editor, and then shows the dialog. Because the dialog is modal,
 * that setVisible(true) blocks, so the constructor returns only after the dialog is hidden; the
 * caller then reads confirmed and getFormulaText. The TransferInterface methods turn formula names
 * and field or table keys into captions and examples.
 */
package unnamed;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.expressioninput.IExpressionParameter;
import com.vellelia.myerp.uicontroldesign.expressioninput.TransferInterface;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

public final class ExpressionAssistDialog extends JDialog implements
		TransferInterface {

	private JPanel contentPanel;

	/**
	 * Working copy of the expression with real newlines; it comes from the constructor argument
	 * and takes the editor's text only in confirmAndClose.
	 */
	private String formulaText = "";

	/**
	 * Supplies the file resolver for Formula.xml, the current bill key, its field collection and
	 * the table collection used throughout the dialog.
	 */
	protected IExpressionParameter parameters = null;

	private FormulaConfig formulaRepository = null;

	@SuppressWarnings("unchecked")
	JComboBox billCombo = new JComboBox(new DefaultComboBoxModel());

	private BillFormGrid2 formulaGrid = null;

	private BillFormGrid2 fieldGrid = null;

	ExpressionEditor editorPanel = null;

	JTextField formulaSearchField = new JTextField();

	JTextField fieldSearchField = new JTextField();

	/**
	 * Field collection of the current bill, read in the constructor and listed in the field grid
	 * when the dialog opens.
	 */
	BillMetaFieldCollection currentFields = null;

	/**
	 * Set to true only by confirmAndClose and never reset in this class, so it tells the caller
	 * whether the dialog ended through that path.
	 */
	boolean confirmed = false;

	JCheckBox breakPointCheck;

	boolean autoSearch = true;

	/**
	 * Builds a two-column read-only grid whose row 0 is a fixed header of label cells, with
	 * columns 120 and 180 pixels wide. g picks the header captions: 0 gives the formula headings,
	 * 2 the field headings, and any other value leaves them empty. g is also passed to the
	 * double-click listener.
	 */
	@SuppressWarnings("unchecked")
	private BillFormGrid2 createHeaderGrid(final int g) {
		BillFormUIElementFactory m_factory = BillFormFactory.getInstance();
		ControlGrid2 grid2ui = m_factory.newControlGrid(null, null, null, null,
				false);
		BillFormTableModel2 model = grid2ui.getGrid()
				.getModel();
		model.insertRow(-1, true);
		BillFormColInfo columnInfo = new BillFormColInfo("", "",
				EControlType.etTEXTBOX, EBillFieldType.ebftVarchar, "");

		model.insertColumn(-1, columnInfo);

		columnInfo.columnType = EControlType.etTEXTBOX;
		model.insertColumn(-1, columnInfo);

		// The single fixed row keeps the header in place; both filter methods rely on this by
		// cutting the grid back to one row and writing matches from row 1.
		model.setFixedRowCount(1);

		BillFormGrid2 grid = grid2ui.getGrid();
		grid.setColumnWidth(0, 120, false);
		grid.setColumnWidth(1, 180, false);
		grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(
				EControlType.etLABEL, true, false));
		grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(
				EControlType.etLABEL, true, false));

		if (g == 2) {
			grid.setCellValue(0, 0, "标识");
			grid.setCellValue(0, 1, "名称");
		} else if (g == 0) {
			grid.setCellValue(0, 0, "函数名");
			grid.setCellValue(0, 1, "说明");
		}
		grid.setSelectMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		grid.setEnableEnterTraversal(false);
		grid.addMouseListener(new CaptionDoubleClickListener(this, grid, g));
		model.setEditable(false);
		return grid;
	}

	public ExpressionAssistDialog(final Window owner, final String text,
			final IExpressionParameter parameters) {
		super(owner);
		formulaText = text.replaceAll("/\\*br\\*/", "\n");
		this.parameters = parameters;
		// Loaded here so that findByName lookups have data before any search runs.
		formulaRepository = new FormulaConfig(parameters.getFileResolver(),
				"Formula.xml");
		formulaRepository.load();
		this.editorPanel = new ExpressionEditor(this);

		editorPanel.changeListener = new BreakPointExpressionListener(this);
		contentPanel = new JPanel();

		this.contentPanel.setLayout(new FormLayout(
				"fill:10px:none,fill:0px:grow,fill:10px:none",
				"fill:10px:none,fill:pref:grow,fill:8px:none,fill:38px:none"));

		BillSplitDistance mainLeftDistance = new BillSplitDistance(false, 0,
				0.3);
		BillSplitDistance mainRightDistance = new BillSplitDistance(false, 0,
				0.7);
		JScrollPane formulaPane = createScrollPane(editorPanel.formulaArea);

		// 编辑 情况的面板
		BillSplitDistance rightTopDistance = new BillSplitDistance(false, 0,
				0.6);
		BillSplitDistance rightBottomDistance = new BillSplitDistance(false, 0,
				0.4);

		JPanel formulaPanel = new JPanel();
		formulaPanel.setLayout(new FormLayout(
				"fill:0px:grow,fill:8px:none,fill:0px:grow", "fill:0px:grow"));

		// 公式面板构造
		JPanel formulaSearchPanel = new JPanel();

		formulaSearchPanel.setLayout(new FormLayout(
				"fill:57px:none,fill:0px:grow,fill:63px:none",
				"fill:20px:none,fill:8px:none,fill:0px:grow"));
		JButton formulaSearchButton = new JButton("查询");
		formulaGrid = this.createHeaderGrid(0);

		formulaSearchPanel.add(new JLabel("公式"), new CellConstraints(1, 1, 1,
				1));
		formulaSearchPanel.add(this.formulaSearchField, new CellConstraints(2,
				1, 1, 1));
		formulaSearchPanel.add(formulaSearchButton, new CellConstraints(3, 1,
				1, 1));
		formulaSearchPanel.add(this.formulaGrid.toHostComponent(),
				new CellConstraints(1, 3, 3, 1));

		formulaSearchButton.addActionListener(new TextFieldEnterListener(this));
		formulaSearchField.addKeyListener(new EnterKeyListener2(this));

		formulaPanel.add(formulaSearchPanel, new CellConstraints(1, 1, 1, 1));
		formulaPanel.add(editorPanel.infoPanel, new CellConstraints(3, 1, 1, 1));

		// 字段面板的构造
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new FormLayout(
				"fill:0px:grow,fill:8px:none,fill:0px:grow",
				"fill:0px:grow,fill:8px:none,fill:0px:grow"));

		JPanel fieldSearchPanel = new JPanel();
		fieldSearchPanel
				.setLayout(new FormLayout(
						"fill:57px:none,fill:0px:grow,fill:63px:none",
						"fill:20px:none,fill:8px:none,fill:20px:none,fill:8px:none,fill:pref:grow"));

		this.fieldGrid = this.createHeaderGrid(2);

		JButton fieldSearchButton = new JButton("查询");

		fieldSearchPanel.add(new JLabel("单据"), new CellConstraints(1, 1, 1, 1));
		fieldSearchPanel.add(billCombo, new CellConstraints(2, 1, 2, 1));
		fieldSearchPanel.add(new JLabel("字段"), new CellConstraints(1, 3, 1, 1));
		fieldSearchPanel.add(this.fieldSearchField, new CellConstraints(2, 3, 1,
				1));
		fieldSearchPanel.add(fieldSearchButton, new CellConstraints(3, 3, 1, 1));
		fieldSearchPanel.add(this.fieldGrid.toHostComponent(),
				new CellConstraints(1, 5, 3, 1));

		fieldSearchButton.addActionListener(new SearchFieldListener(this));

		fieldsPanel.add(fieldSearchPanel, new CellConstraints(1, 1, 1, 3));
		fieldsPanel.add(this.createScrollPane(editorPanel.exampleArea),
				new CellConstraints(3, 1, 1, 1));
		fieldsPanel.add(this.createScrollPane(editorPanel.explanationArea),
				new CellConstraints(3, 3, 1, 1));
		fieldsPanel.add(this.createScrollPane(editorPanel.hintArea),
				new CellConstraints(3, 1, 1, 3));

		// The inner split's divider is hidden and fixed, so only the outer split between the
		// formula area and the lower panels can be dragged.
		JBillSplitPane rightSplit = new JBillSplitPane(JSplitPane.VERTICAL_SPLIT,
				rightTopDistance, rightBottomDistance, formulaPanel, fieldsPanel);
		rightSplit.setDividerSpan(10);
		rightSplit.setResizable(false);
		rightSplit.setOneTouchExpandable(true);
		rightSplit.setDividerVisible(false);

		// 父容器构造
		JBillSplitPane mainSplit = new JBillSplitPane(JSplitPane.VERTICAL_SPLIT,
				mainLeftDistance, mainRightDistance, formulaPane, rightSplit);
		mainSplit.setDividerSpan(10);
		mainSplit.setResizable(true);
		mainSplit.setOneTouchExpandable(true);

		this.contentPanel.add(mainSplit, new CellConstraints(2, 2, 1, 1));

		JPanel buttonPanel = new JPanel();
		buttonPanel
				.setLayout(new FormLayout(
						"fill:pref:none,fill:pref:grow,fill:76px:none,fill:6px:none,fill:76px:none",
						"fill:10px:none,fill:19px:none,fill:9px:none"));

		buttonPanel
				.add(this.getBreakPointCheckBox(), new CellConstraints(1, 2, 1, 1));

		JButton okButton = new JButton("确认(O)");

		okButton.addActionListener(new ActionForwarder(this));

		buttonPanel.add(okButton, new CellConstraints(3, 2, 1, 1));
		JButton cancelButton = new JButton("取消(C)");

		cancelButton.addActionListener(new DialogCloseListener11(this));

		buttonPanel.add(cancelButton, new CellConstraints(5, 2, 1, 1));
		this.contentPanel.add(buttonPanel, new CellConstraints(2, 4, 1, 1));

		// currentFields must be set before filterFields reads it. Both grids are filled here so
		// the dialog opens with unfiltered lists.
		this.currentFields = parameters.getCurrentBillFieldCollection();
		this.loadBillCombo();
		this.filterFormulas("");
		this.filterFields(this.currentFields, "");

		// 添加快捷键支持
		InputMap inputMap = this.getRootPane().getInputMap(
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The bindings go in the root pane's WHEN_IN_FOCUSED_WINDOW map, so Ctrl+Z and Ctrl+Y
		// reach ExecuteAction and RefreshAction, under the keys UNDO and REDO, whichever child has
		// focus.
		ExecuteAction undoAction = new ExecuteAction(this);
		RefreshAction redoAction = new RefreshAction(this);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
				"UNDO");
		this.getRootPane().getActionMap().put("UNDO", undoAction);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK),
				"REDO");
		this.getRootPane().getActionMap().put("REDO", redoAction);

		// 显示表达式
		this.editorPanel.setExpression(formulaText);

		this.setSize(new Dimension(836, 627));
		this.setContentPane(contentPanel);
		this.setLocation(100, 100);
		this.setTitle("表达式辅助录入");
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		// Shown last, once every component and listener is in place; because the dialog is modal,
		// this call blocks until the dialog is hidden.
		this.setVisible(true);
	}

	/**
	 * Wraps an editor area with vertical scrolling only. The pane and its scroll bars are made
	 * non-focusable, so focus traversal skips them and lands on the wrapped component; the border
	 * is removed.
	 */
	private static JScrollPane createScrollPane(final Component component) {
		JScrollPane pane = new JScrollPane(component,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pane.setFocusable(false);
		pane.getVerticalScrollBar().setFocusable(false);
		pane.getHorizontalScrollBar().setFocusable(false);
		pane.setBorder(null);
		return pane;
	}

	/**
	 * Rebuilds the formula grid and calls load before every search. Entries named NoName or Test,
	 * in any case, are never listed, and a blank key lists all the rest. Otherwise an entry
	 * matches when the key occurs case-insensitively in its name or caption; for example, key sum
	 * matches the name SUMIF or a caption containing Sum.
	 */
	final void filterFormulas(final String key) {
		this.formulaRepository.load();
		FormulaCollection2 list = this.formulaRepository.propertyBag;
		// Cutting the grid back to one row clears earlier results but keeps the header.
		formulaGrid.setRowCount(1);
		// row 0 holds the header, matches follow from row 1
		int row = 1;
		for (int i = 0; i < list.Count(); i++) {
			FormulaPropertyBag item = (FormulaPropertyBag) list.Item(i);

			boolean append = false;
			if (item.name.equalsIgnoreCase("NoName"))
				append = false;
			else if (item.name.equalsIgnoreCase("Test"))
				append = false;
			else if (StringUtil.isBlankOrNull(key))
				append = true;
			else {
				String cmpKey = key.toLowerCase();
				append = item.name.toLowerCase().indexOf(cmpKey) >= 0
						|| item.caption.toLowerCase().indexOf(cmpKey) >= 0;
			}

			if (append) {
				formulaGrid.insertRow(-1, true);
				formulaGrid.setCellValue(row, 0, item.name);
				formulaGrid.setCellValue(row, 1, item.caption);
				row++;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void loadBillCombo() {
		if (!StringUtil.isBlankOrNull(this.parameters.getCurrentBillKey())) {
			final TitledValue value = new TitledValue(this, "Current", "当前单据");
			this.billCombo.addItem(value);
		}
		BillMetaTableCollection tables = this.parameters.getTableCollection();
		if (tables == null) {
			return;
		}

		for (int i = 0; i < tables.Count(); i++) {
			TitledValue value = new TitledValue(this, tables
					.Item(i).Key, tables.Item(i).Caption);
			billCombo.addItem(value);
		}
		// The listeners are attached after the items, so the selection Swing makes when the first
		// item is added does not reach them during setup.
		billCombo.addActionListener(new ComboSelectionListener(this));
		this.billCombo.addItemListener(new BillFieldCollectionSelectListener(
				this));
	}

	/**
	 * Uses the same case-insensitive matching as filterFormulas, on field Key and Caption, but
	 * excludes no names and does not reload. A null collection leaves only the header row.
	 */
	void filterFields(final BillMetaFieldCollection fields, final String key) {
		fieldGrid.setRowCount(1);
		if (fields == null) {
			return;
		}
		// row 0 holds the header, matches follow from row 1
		int row = 1;
		for (int i = 0; i < fields.Count(); i++) {
			BillMetaField field = fields.Item(i);
			boolean append = false;
			if (StringUtil.isBlankOrNull(key)) {
				append = true;
			} else {
				String cmpKey = key.toLowerCase();
				append = field.Key.toLowerCase().indexOf(cmpKey) >= 0
						|| field.Caption.toLowerCase().indexOf(cmpKey) >= 0;
			}
			if (append) {
				this.fieldGrid.insertRow(-1, true);
				this.fieldGrid.setCellValue(row, 0, field.Key);
				this.fieldGrid.setCellValue(row, 1, field.Caption);
				row++;
			}
		}
	}

	public final String getFormulaText() {
		return formulaText.trim().replaceAll("\n", "/\\*br\\*/");
	}

	/**
	 * Creates the checkbox on the first call and returns the same instance afterwards. Its initial
	 * state asks the shared BreakPoints instance whether formulaText, in its newline form, already
	 * has a breakpoint.
	 */
	JCheckBox getBreakPointCheckBox() {
		if (this.breakPointCheck == null) {
			this.breakPointCheck = new JCheckBox("调试此表达式");
			this.breakPointCheck.setSelected(BreakPoints.getInstance()
					.hasBreakPoint(formulaText));
			this.breakPointCheck.addActionListener(new BreakPointToggleListener(this));
		}
		return breakPointCheck;
	}

	/**
	 * Copies the editor text into formulaText before hiding, because getFormulaText reads only
	 * that field; hiding ends the blocking setVisible call in the constructor.
	 */
	void confirmAndClose() {
		this.formulaText = this.editorPanel.formulaArea.getText();
		setVisible(false);
		this.confirmed = true;
	}

	/**
	 * Caption of the formula with that name, or an empty string when findByName returns null;
	 * getExample below does the same for the example text.
	 */
	public final String transferFormula(final String input) {
		String output = "";
		FormulaPropertyBag item = this.formulaRepository.findByName(input);
		if (item != null) {
			output = item.caption;
		}
		return output;
	}

	public final String getExample(final String input) {
		String output = "";
		FormulaPropertyBag item = this.formulaRepository.findByName(input);
		if (item != null) {
			output = item.example;
		}
		return output;
	}

	/**
	 * Resolves a key to a caption. It first tries a field of the current bill, re-read from the
	 * parameters on each call. If StringUtil.isBlankOrStrNull rejects that result, it tries a
	 * table with that key, and otherwise returns an empty string.
	 */
	public final String transferVariable(final String input) {
		String output = "";
		BillMetaField field = null;
		BillMetaFieldCollection fields = this.parameters
				.getCurrentBillFieldCollection();
		if (fields != null) {
			field = fields.Item(input);
		}
		if (field != null) {
			output = field.Caption;
		}
		if (StringUtil.isBlankOrStrNull(output)) {
			BillMetaTable table = null;
			BillMetaTableCollection tables = this.parameters.getTableCollection();
			if (tables != null) {
				table = tables.Item(input);
			}
			if (table != null) {
				output = table.Caption;
			}
		}
		return output;
	}

	public final String transferConstandNumeric(final String input) {
		String output = "";
		return output;
	}

	public final FormulaPropertyBag getFormula(final String input) {
		FormulaPropertyBag property = this.formulaRepository.findByName(input);
		return property;
	}
}
