/*
 * A modal dialog for composing a wage-calculation expression. It fills four lookup grids and a
 * wage-type combo from the formula file and the wage-type, wage-item and department dictionaries,
 * and it hosts a WrapperExpressionInputUI that holds the editor, the translated view and the help
 * panel. Clicks on the grids and a change of wage type reach back into the dialog through the
 * static helpers insertFormula, reloadWageItems and getWageTypeCombo. Because the constructor ends
 * by showing the dialog modally, it returns only after the dialog is hidden or disposed; callers
 * then read isAffirm and getExpression.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import unnamed.CancelMouseListener;
import unnamed.ConfirmMouseListener;
import unnamed.DictionaryItem;
import unnamed.WageExpressionClickListener;
import unnamed.WageExpressionTransfer;
import unnamed.WageTypeFilter;
import unnamed.WageTypeItemListener;

public class WageExpressionInputDialog extends JDialog {
	private final JPanel contentPanel;
	private String expression = "";
	
	/**
	 * Set only by getFormulaData; the constructor loads formulaData again on every call without
	 * touching this flag.
	 */
	private static boolean loaded = false;
	/**
	 * Shared by every dialog instance and read by getFormulaData, loadFormulas and anything else
	 * that asks for the formula set.
	 */
	private static FormulaData formulaData = new FormulaData(new BillMetaRemoteResolver(), "WageFormula.xml");
	/**
	 * Holds DictionaryItem entries whose value is the Integer dictionary id, which loadWageTypes
	 * casts back.
	 */
	private JComboBox wageTypeCombo = new JComboBox<DictionaryItem>(new DefaultComboBoxModel<DictionaryItem>());
	/**
	 * These three keys are static, so each new dialog overwrites them for every instance and for
	 * any other code reading them.
	 */
	private static String wageTypeKey = "WageType";
	public static String wageItemKey = "WageItem";
	public static String departmentKey = "Department";
	public int itemId = 0;
	/**
	 * The wage type whose entry loadWageTypes preselects; if no entry matches, the first entry is
	 * used.
	 */
	private int initialWageTypeId = 0;
	
	private boolean affirm = false;
	
	private WrapperExpressionInputUI expressionUI = null;
	
	/**
	 * The translator handed to every new WrapperExpressionInputUI; replacing it affects only
	 * dialogs built afterwards.
	 */
	public static TransferInterface TransferImp = new WageExpressionTransfer();
	
	private BillFormGrid2 formulaGrid = null;
	private BillFormGrid2 attributeGrid = null;
	private BillFormGrid2 wageItemGrid = null;
	private BillFormGrid2 departmentGrid = null;
	
	private Env env;
	
	public static FormulaData getFormulaData() {
		if (!loaded) {
			formulaData.load();
			loaded = true;
		}
		return formulaData;
	}
	
	public boolean isAffirm() {
		return affirm;
	}
	
	/**
	 * Builds a two-column label grid that starts with one row; the load methods clear it with
	 * setRowCount(0) before filling. Column 0 holds the key (formula name, dictionary code or id)
	 * and is given width 0, so it stays hidden. Column 1 shows the caption at 150px. captionColumn
	 * is passed only to the click listener: the formula grids get 0 and the item and department
	 * grids get 2.
	 */
	private BillFormGrid2 createGrid(int captionColumn) {
		BillFormUIElementFactory factory = BillFormFactory.getInstance();
		ControlGrid2 grid = factory.newControlGrid(null, null, null, null, false);
		BillFormTableModel2 model = grid.getGrid().getModel();
		model.insertRow(-1, true);
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etLABEL, EBillFieldType.ebftVarchar, "");
		model.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etLABEL;
		model.insertColumn(-1, colInfo);
		model.setFixedRowCount(0);
		model.setFixedColumnCount(0);
		BillFormGrid2 f = grid.getGrid();
		f.setColumnWidth(0, 0, false);
		f.setColumnWidth(1, 150, false);
		f.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		f.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		f.setSelectMode(1);
		f.setAlterColor(false);
		f.setSpreadInfo(true, true);
		f.setEnableEnterTraversal(false);
		f.addMouseListener(new WageExpressionClickListener(this, f, captionColumn));
		return f;
	}
	
	public WageExpressionInputDialog(BillViewer billViewer, String expression, String wageTypeKey, String wageItemKey, String departmentKey, int itemId, int wageTypeId) throws IOException {
		// The dialog is owned by the frame that contains the bill form panel, so it stays tied to
		// that window.
		super(JOptionPaneEx.getFrameForComponent(billViewer.getBillUIForm().getPanel()));
		
		this.expression = expression;
		WageExpressionInputDialog.wageTypeKey = wageTypeKey;
		WageExpressionInputDialog.wageItemKey = wageItemKey;
		WageExpressionInputDialog.departmentKey = departmentKey;
		
		// The formula data is reloaded on every construction, whether or not getFormulaData has
		// already loaded it.
		formulaData.load();
		
		this.env = App.getEnv(billViewer);
		this.itemId = itemId;
		this.initialWageTypeId = wageTypeId;
		IDictionary iDict = BKDictionarys.INSTANCE.getDictionaryInstance(env, WageExpressionInputDialog.wageItemKey);
		String itemName = "";
		// If the current wage item does not exist in the dictionary, the title shows an empty
		// name.
		if (iDict.existsItem(itemId)) {
			itemName = (String) iDict.getFieldValue(itemId, "Name");
		}
		
		setTitle(App.t("表达式辅助录入--当前工资项目:" + itemName));
		
		{
			contentPanel = new JPanel();
			// Three content columns of 180, 180 and 400px are separated by 5px gaps; the rows are
			// a top gap, the stretching content row and a 50px button strip.
			contentPanel.setLayout(new FormLayout(
					"fill:5px:none,fill:180px:none,fill:5px:none,fill:180px:none,fill:5px:none,fill:400px:none,fill:5px:none",
					"fill:5px:none,fill:pref:grow,fill:50px:none"));
			{
				this.expressionUI = new WrapperExpressionInputUI(TransferImp);
				
				JPanel absolutePanel = new JPanel();
				absolutePanel.setLayout(new FormLayout(
						"fill:pref:grow",
						"fill:20px:none,fill:50px:none,fill:pref:grow,fill:20px:none,fill:pref:grow"));
				{	
					formulaGrid = createGrid(0);
					attributeGrid = createGrid(0);
					// This has to run after both grids exist, because it clears and fills them.
					loadFormulas();	
					
					absolutePanel.add(new JLabel("常用公式"), new CellConstraints(1, 1, 1, 1));
					absolutePanel.add((formulaGrid.toHostComponent()), new CellConstraints(1, 2, 1, 2));
					absolutePanel.add(new JLabel("人员属性公式"), new CellConstraints(1, 4, 1, 1));
					absolutePanel.add((attributeGrid.toHostComponent()), new CellConstraints(1, 5, 1, 1));
				}
				
				contentPanel.add(absolutePanel, new CellConstraints(2, 2, 1, 1));
			}
			
			{
				JPanel absolutePanel = new JPanel();
				absolutePanel.setLayout(new FormLayout(
						"fill:pref:grow,fill:5px:none",
						"fill:20px:none,fill:20px:none,fill:20px:none,fill:pref:grow,fill:20px:none,fill:pref:grow"));
				
				{
					wageItemGrid = createGrid(2);
					departmentGrid = createGrid(2);
					// Both load calls depend on the grids created just above; loadWageTypes also
					// fills wageItemGrid for the preselected type.
					loadDepartments();
					loadWageTypes();
					
					absolutePanel.add(new JLabel("工资类别"), new CellConstraints(1, 1, 1, 1));
					absolutePanel.add(wageTypeCombo, new CellConstraints(1, 2, 1, 1));
					absolutePanel.add(new JLabel("工资项目"), new CellConstraints(1, 3, 1, 1));
					absolutePanel.add((wageItemGrid.toHostComponent()), new CellConstraints(1, 4, 1, 1));
					absolutePanel.add(new JLabel("部门"), new CellConstraints(1, 5, 1, 1));
					absolutePanel.add((departmentGrid.toHostComponent()), new CellConstraints(1, 6, 1, 1));
				}
				contentPanel.add(absolutePanel, new CellConstraints(4, 2, 1, 1));
			}
			
			{
				JPanel absolutePanel = new JPanel();
				absolutePanel.setLayout(new FormLayout("fill:400px:none", "fill:pref:grow,fill:pref:grow,fill:8px:none,fill:pref:grow,fill:4px:none,fill:pref:grow"));
				{
	        		absolutePanel.add(expressionUI.helpPanel, new CellConstraints(1,1,1,2));
	        		absolutePanel.add(expressionUI.expressionField, new CellConstraints(1,4,1,1));
	        		absolutePanel.add(expressionUI.transferView, new CellConstraints(1,6,1,1));
	        		// The transfer view and the description area share cell (1,6); the description
	        		// area starts hidden, so the transfer view is what shows.
	        		absolutePanel.add(expressionUI.descriptionArea, new CellConstraints(1,6,1,1));
				}
				contentPanel.add(absolutePanel, new CellConstraints(6, 2, 1, 1));
			}

			{
				JPanel buttonPane = new JPanel();
				buttonPane.setLayout(new FormLayout(
								"fill:pref:grow,fill:80px:none,fill:40px:none,fill:80px:none,fill:8px:none,",
								"fill:10px:none,fill:30px:none,fill:10px:none"));
				{
					JButton Okbutton = new JButton(App.t("确认"));
					Okbutton.setPreferredSize(new Dimension(50, 30));
					Okbutton.setSize(new Dimension(50, 30));
					Okbutton.addMouseListener(new ConfirmMouseListener(this));
					buttonPane.add(Okbutton, new CellConstraints(2, 2, 1, 1));
				}
				{
					JButton cancelButton = new JButton(App.t("取消"));
					cancelButton.setPreferredSize(new Dimension(50, 30));
					cancelButton.setSize(new Dimension(50, 30));
					cancelButton.addMouseListener(new CancelMouseListener(this));
					buttonPane.add(cancelButton, new CellConstraints(4, 2, 1, 1));
				}
				contentPanel.add(buttonPane, new CellConstraints(2, 3, 5, 1));
			}
		}

		// This runs after every panel is built, because it parses the text and fills the help
		// panel and the transfer view.
		this.expressionUI.setExpression(this.expression);
		
		{
			this.setSize(new Dimension(800, 590));
			setContentPane(contentPanel);
			setLocation(100, 100);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setResizable(false);
			setModal(true);
			// Since the dialog is modal, this call blocks until confirm hides the dialog or the
			// user closes it.
			setVisible(true);
		}
	}

	/**
	 * Formulas named NoName or Test, in any letter case, are skipped. Type 0 goes to the
	 * common-formula grid and every other type to the attribute grid. n1 and n2 track the next row
	 * index in each grid, because skipped entries make i differ from the row number.
	 */
	private void loadFormulas() {	
		FormulaCollection formulas = formulaData.getFormulaCollection();
		this.formulaGrid.setRowCount(0);
		this.attributeGrid.setRowCount(0);
		
		int   n1 = 0;
		int   n2 = 0;
		
		for (int i = 0; i < formulas.Count(); i++) {
			Formula formula = (Formula)formulas.Item(i);
			if (formula.Name.compareToIgnoreCase("NoName") == 0 || formula.Name.compareToIgnoreCase("Test") == 0)
				continue;
			
			if (formula.Type == 0)
			{
				formulaGrid.insertRow(-1, true);
				formulaGrid.setCellValue(n1, 0, formula.Name);
				formulaGrid.setCellValue(n1, 1, formula.Caption);
				
				n1 = n1 + 1;
			}
			else
			{
				attributeGrid.insertRow(-1, true);
				attributeGrid.setCellValue(n2, 0, formula.Name);
				attributeGrid.setCellValue(n2, 1, formula.Caption);
				
				n2 = n2 + 1;
			}
		}
	}

	/**
	 * Walks the dictionary depth-first in pre-order: each child is listed before its own children.
	 * Deleted or filtered-out items are left out of the list, but their children are still
	 * visited. With IdSource true the item value is the Code string; otherwise it is the numeric
	 * id. addIndex also copies LocationIndex for later sorting.
	 */
	private void addDictionaryItems(IDictionary iDict, int parentId, ArrayList<DictionaryItem> items, boolean IdSource, WageTypeFilter filter, boolean addIndex) {
		Integer[] ids = iDict.getChildren(parentId, null, EnumItemMatchMask.eimmAll);
	
		if (ids == null)
			return;
	
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			if(iDict.getStatus(id) != EDictRecStatus.edrsDELETED && (filter == null || filter.matchesWageType(iDict, id))) {
				DictionaryItem item = null;
				if (IdSource) {
					item = new DictionaryItem(this, (String) iDict.getFieldValue(id, "Code"), (String) iDict.getFieldValue(id, "Name"), iDict.getLevel(id));
				} else {
					item = new DictionaryItem(this, id, (String) iDict.getFieldValue(id, "Name"), iDict.getLevel(id));
				}
				
				if (addIndex) {
					item.locationIndex = VariantConvertor.toInt(iDict.getFieldValue(id, "LocationIndex"));
				}
				
				if (item != null) {
					items.add(item);
				}
			}
			addDictionaryItems(iDict, id, items, IdSource, filter, addIndex);
		}
	}
	
	private ArrayList<DictionaryItem> collectDictionaryItems(String dictKey, boolean IdSource, WageTypeFilter filter, boolean addIndex) {
		ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();  
		
		IDictionary iDict = BKDictionarys.INSTANCE.getDictionaryInstance(env,  dictKey);
		// -1 is passed as the parent id so the walk starts from the top-level entries.
		int parentId = -1;
		addDictionaryItems(iDict, parentId, items, IdSource, filter, addIndex);
		
		return items;
	}
	
	/**
	 * Always collects numeric ids with no filter and no location index, whatever flag and filter
	 * are passed.
	 */
	private ArrayList<DictionaryItem> collectDictionaryItemsPlain(String dictKey, boolean IdSource, WageTypeFilter filter) {
		return collectDictionaryItems(dictKey, false, null, false);
	}

	private void loadWageTypes() {
		{
			ArrayList<DictionaryItem> items = this.collectDictionaryItemsPlain(WageExpressionInputDialog.wageTypeKey, false, null);

			int n = 0;
			
			for (int i = 0; i < items.size(); i++) {
				DictionaryItem item = items.get(i);
				wageTypeCombo.addItem(item);

				if (((Integer) item.value).intValue() == this.initialWageTypeId) {
					n = i;
				}
			}
			// The listener is attached only after filling, because adding the first item to an
			// empty combo selects it and fires an item event, which would otherwise trigger a
			// reload during the fill.
			wageTypeCombo.addItemListener(new WageTypeItemListener(this));
			
			if (items.size() > 0) {
				wageTypeCombo.setSelectedIndex(n);
				// Only the wage items for the preselected type are loaded explicitly; the listener
				// is there for later changes.
				loadWageItems(((Integer) ((DictionaryItem) wageTypeCombo.getItemAt(n)).value).intValue());
			}
		}
	}
	
	/**
	 * Wage items are keyed by Code and filtered to the given wage type. They are then
	 * bubble-sorted in ascending LocationIndex order. Because it swaps only on strict
	 * greater-than, equal indexes keep their dictionary order; for example, indexes 3,1,2 end as
	 * 1,2,3.
	 */
	private void loadWageItems(int wageTypeId) {
		wageItemGrid.setRowCount(0);
		
	    ArrayList<DictionaryItem> wageItems = this.collectDictionaryItems(WageExpressionInputDialog.wageItemKey, true, new WageTypeFilter(this, wageTypeId), true);
	    for(int i = 0; i < wageItems.size(); i++) {
	    	for(int j = 0; j < wageItems.size() - i - 1 ; j++) {
	    		if(wageItems.get(j).locationIndex > wageItems.get(j + 1).locationIndex) {
	    			DictionaryItem temp = wageItems.get(j+1);
	    			wageItems.set(j + 1, wageItems.get(j));
	    			wageItems.set(j, temp);
	    		}
	    	}
	    }
		
		for (int i = 0; i < wageItems.size(); i++) {
			DictionaryItem item = wageItems.get(i);
			wageItemGrid.insertRow(-1, true);
			wageItemGrid.setCellValue(i, 0, item.value);
			wageItemGrid.setCellValue(i, 1, item.name);
		}
	}
	
	private void loadDepartments() {
		// Column 1 is made the tree column, and each row's level comes from the dictionary depth,
		// so departments show indented under their parents in walk order.
		this.departmentGrid.setTreeColumn(1);
		this.departmentGrid.setRowCount(0);
		
		ArrayList<DictionaryItem> departments = collectDictionaryItemsPlain(WageExpressionInputDialog.departmentKey, false, null);
		for (int i = 0; i < departments.size(); i++) {
			DictionaryItem item = departments.get(i);
			departmentGrid.insertRow(-1, true);
			
			departmentGrid.setCellValue(i, 0, item.value);
			departmentGrid.setCellValue(i, 1, item.name);
			
			BillFormRow2 row = departmentGrid.getModel().getRowByIndex(i);
			row.setLevel(item.level);
		}
	}
		
	public String getExpression() {
		return this.expressionUI.expressionField.getText();
	}
	
    public String getTransferExpression() {
		return this.expressionUI.computeTransferExpression();
    }
    
	/**
	 * Returntype 0 appends "()", so caption Sum becomes Sum(). Type 1 wraps the caption in two
	 * double-quote characters on each side, and type 2 inserts it bare. Any other value leaves
	 * text null.
	 */
	public static void insertFormula(WageExpressionInputDialog wageInputDlg, String caption, int returntype) {
		String text = null;

		switch (returntype) {
		case 0:
			text = caption + "()";
			break;
		case 1:
			text = "\"\"" + caption + "\"\"";
			break;
		case 2:
			text = caption ;
			break;
		}
		
		wageInputDlg.expressionUI.insertText(text);
	}
	
	public static JComboBox getWageTypeCombo(WageExpressionInputDialog wageInputDlg) {
		return wageInputDlg.wageTypeCombo;
	}

	public static void reloadWageItems(WageExpressionInputDialog dlg, int x) {
		dlg.loadWageItems(x);
	}
	
	/**
	 * The expression text is stored before hiding, and hiding releases the modal wait in the
	 * constructor.
	 */
	public static void confirm(WageExpressionInputDialog parent) {
		parent.expression = parent.expressionUI.expressionField.getText();
		parent.setVisible(false);
		parent.affirm = true;
	}
	
	/**
	 * Only clears the accepted flag; it always returns false and ignores its affirm argument.
	 */
	public static boolean cancel(WageExpressionInputDialog parent, boolean affirm) {
		parent.affirm = false;
		return false;
	}
}
