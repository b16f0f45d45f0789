/*
 * Hosts the bill-form designer: a panel that owns a BillForm, a design toolbar and a scroll pane,
 * and receives the form's design events through the listener interfaces it implements. Most edits
 * become a command handed to the shared UndoRedoManager, with this panel passed as the callback.
 * loadTableForm detaches the form listener, clears the form, rebuilds it from a linked meta table
 * (or a layer grid for multi-level dictionaries) and then reattaches itself. Popup menus record
 * the clicked panel and cell in static fields, and PropPaneManager panes are refreshed after undo,
 * redo and menu commands.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.IBillFormOptListener;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.common.ToolGroup;
import com.vellelia.myerp.billform.common.ToolPane;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayer;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.billmeta.layer.LayerMetaRelation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.bill.IMouseEvent;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropertyCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as the form's option listener, command callback, tool-button mouse listener and property
 * callback at once, so the form, toolbar and property panes all report back here and every command
 * runs with this instance as its callback.
 */
public final class BillDesignPanel2 extends JPanel implements
		IBillFormOptListener, IBaseCmdCallback, IMouseEvent, IPropertyCallBack {

	/**
	 * Created once in _init; loadTableForm clears and refills it rather than replacing it, so
	 * references held by the toolbar or listeners stay valid across reloads.
	 */
	protected BillForm form = null;

	/**
	 * Source of the current, view and condition tables, the bill key and the vest-table flag; most
	 * commands take their meta table from here at the moment they are built.
	 */
	FormDesignerPanel designContext = null;

	private DesignToolPanel2 toolBar = null;

	private DataSourceTreePanel dataSourceBinder = null;

	private IBillFormOptListener optListener = null;

	private JBillSplitPane splitPane = null;

	private ToolGroup toolGroup = null;

	private BillDataSourceModel dataSourceModel = null;

	/**
	 * One pane per template group, indexed in the iteration order of templateGroups; reallocated
	 * by rebuildTemplateTools only when at least one group exists.
	 */
	private ToolPane[] toolPanes = null;

	private JScrollPane scrollPane = null;

	/**
	 * Template buttons keyed by "group|template", the same string each button carries as its
	 * command text.
	 */
	private HashMap cellButtons = new HashMap();

	/**
	 * Maps each group name to a LinkedHashMap whose keys are template names; its insertion order
	 * fixes both the tool-pane order and the group list offered by the save-as-template dialog.
	 */
	private LinkedHashMap templateGroups = new LinkedHashMap();

	private Document document = null;

	/**
	 * Shared by every template button and by fireMouseReleased, so only one delete target can be
	 * active at a time.
	 */
	JPopupMenu popupMenu = new JPopupMenu();

	private JMenuItem deleteMenuItem = new JMenuItem("删除");

	private String panelName = null;

	private boolean dividerExpanded = true;

	/**
	 * Every design edit in this panel goes through doCommand here; undo and redo state, the
	 * toolbar buttons and isDirty all read from it.
	 */
	protected UndoRedoManager commandManager = new UndoRedoManager();// 命令管理器

	/**
	 * Set false only when loadTableForm is called with resetCommandManager true; isDirty also
	 * consults the command manager, so clearing this alone does not make the panel clean.
	 */
	public boolean dirty = false;// 修改标志位

	/**
	 * Resource path handed to TemplatePanel listeners and to SaveTemplateAction, so template
	 * buttons and template saving use the same model file.
	 */
	String designModelPath = "/ConfigDesignModel/DesignModel.xml";

	/**
	 * Static, so the last right-click in any designer instance overwrites it; the popup item
	 * listeners read these fields after the menu closes instead of receiving the clicked panel and
	 * cell directly.
	 */
	static IBillFormPanel rightClickPanel = null;

	static IBillFormPanel rightClickParentPanel = null;

	static int rightClickRow = -1;

	static int rightClickColumn = -1;

	/**
	 * Written by fireTabItemRightMouseClick together with the static rightClickPanel; unlike the
	 * static fields it belongs to this instance.
	 */
	int rightClickTabIndex = -1;

	/**
	 * optListener may be null; every forward to it below checks for null first.
	 */
	public BillDesignPanel2(FormDesignerPanel designContext, IBillFormOptListener optListener) {
		this.designContext = designContext;
		this.optListener = optListener;
		_init();
	}

	/**
	 * 结束所有属性面板的编辑
	 */
	public static void clearPropertyPane() {

		PropPaneManager.stopEditingAll();
	}

	/**
	 * 根据模板组创建工具组面板
	 * 
	 * @param addLast
	 */
	public final void rebuildTemplateTools(boolean addLast) {
		// With no groups the array is left as it was and the loop body never runs.
		if (templateGroups.size() > 0) {
			toolPanes = new ToolPane[templateGroups.size()];
		}
		int cc = 0;
		// Re-adding the same item does not duplicate it, since a Swing container first removes a
		// child from its current parent.
		popupMenu.add(deleteMenuItem);

		Iterator iter = templateGroups.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();

			//实现工具按钮的动态添加功能
			if (addLast && cc < templateGroups.size() - 1) {
				cc++;
				continue;
			}
			// In full-rebuild mode the existing tool pane at cc+1 is removed before its
			// replacement is built, so position 0 of the tool group is never removed here.
			if (!addLast) {
				toolGroup.removeToolPaneAt(cc+1);
			}
			
			String templateGroup = (String) entry.getKey();
			LinkedHashMap templates = (LinkedHashMap) entry.getValue();
			// 初始化模版组
			final String iconName = "template";
			final String callerStr = templateGroup;
			final int ni = cc;
			final BaseDesignToolBar icb = new BaseDesignToolBar("template" + ni, false);
			icb.setOrientation(SwingConstants.VERTICAL);
			icb.setLayout(new GridFlowLayout(75, 25));
			Iterator templateIter = templates.entrySet().iterator();
			while (templateIter.hasNext()) {
				Map.Entry item = (Map.Entry) templateIter.next();
				String key = (String) item.getKey();// 模板名
				// The action string "group|template" identifies the template when the button is
				// used and is reused below as the cellButtons key.
				final CmdToggleButton button = new CmdToggleButton(
						DesignerImageBroker.loadImage(iconName, true), 30, callerStr + "|" + key);
				button.setOpaque(false);
				button.addActionListener(new NoOpActionListener5(this));
				// Each button gets its own TemplatePanel listener sharing the popup, the delete
				// item and the model path; the resolver comes from getMetaTable().Key, so the
				// current bill key must resolve to a meta table when this runs.
				button.addMouseListener(new TemplatePanel(this, icb, button,popupMenu,deleteMenuItem,null,BillDesignSetting.getResolverByBillKey(getMetaTable().Key),designModelPath));
				button.setText(key);
				button.setToolTipText(key);
				button.setHorizontalAlignment(SwingConstants.LEFT);
				icb.add(button);
				cellButtons.put(callerStr + "|" + key, button);
			}
			icb.repaint();
			// The pane title gets the "(模板)" suffix, which fireMouseReleased strips again to
			// recover the plain group name.
			toolPanes[cc] = new ToolPane(templateGroup + "(模板)", icb);
			cc++;
		}
		toolGroup.doLayout();
		toolGroup.repaint();
	}

	/**
	 * dividerExpanded starts true, so the first call sets the span to 0 and folds the second
	 * component; the next call restores span 8 and resets the fold.
	 */
	public final void toggleDivider() {
		if (!dividerExpanded) {
			splitPane.setDividerSpan(8);
			splitPane.resetFold();
			dividerExpanded = true;
		} else {
			splitPane.setDividerSpan(0);
			splitPane.foldSecond();
			dividerExpanded = false;
		}
	}

	/**
	 * 加载单据元数据的表单
	 * 
	 * @param table
	 * @param resetCommandManager
	 */
	public final void loadTableForm(BillMetaLinkedTable table, boolean resetCommandManager) {
		// The listener is detached while the form is cleared and rebuilt and reattached as the
		// last step, so the rebuild below is not reported to this panel as user edits.
		form.setOptListener(null);
		form.clear(true);
		disableGridTools();
		// Records whether anything was built; only then is the panel revalidated.
		boolean building = false;
		FormMetaBuilder builder = new FormMetaBuilder(this, BillUIHelp.getBillMetaData());
		IMetaResourceResolver resolver = BillDesignSetting.getResolverByBillKey(table.Key);
		builder.linkedTable = table;
		builder.resourceResolver = resolver;
		// Multi-level dictionaries get no panel layout: a single seven-column grid lists the
		// dictionary layers, one per row below a fixed header row.
		if (table.TableType == EBillTableType.ebttMultiDictionary) {
			// 多层字典以网格方式编辑各层次
			builder.initialized = true;
			ControlGrid2 grid = new NAControlGrid2(null, null, new BillFormGridListener(form, 0), null);
			form.getElementContainer().addGrid(0, grid);
			grid.getGrid().setSpreadInfo(true, true);
			grid.getGrid().setAlterColor(false);
			((NAControlGrid2) grid).gridIndex = 0;
			BillFormTableModel2 model = grid.getGrid().getModel();
			// This first row becomes the fixed header row once setFixedRowCount(1) runs.
			model.insertRow(-1, true);
			// Columns in order: label, combo, search combo, combo, textbox, combo, button;
			// comboInfo is one object reused for columns 1, 3 and 5.
			model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
			BillFormColInfo comboInfo = new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null);
			model.insertColumn(-1, comboInfo);
			model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etSEARCHCOMBO, null, null));
			model.insertColumn(-1, comboInfo);
			BillFormColInfo textInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
			textInfo.columnType = EControlType.etTEXTBOX;
			model.insertColumn(-1, textInfo);
			model.insertColumn(-1, comboInfo);
			model.insertColumn(-1, new BillFormColInfo("", "删除", EControlType.etBUTTON, null, null));
			BillFormGrid2 formGrid = grid.getGrid();
			// Header cells without a type get the model's empty label type and all seven are
			// disabled, so row 0 cannot be edited.
			for (int col = 0; col < 7; col++) {
				IUnitType cellType = formGrid.getCellInternalType(0, col);
				if (cellType == null) {
					formGrid.setCellType(0, col, model.getEmptyLabelType());
				}
				formGrid.setCellEnabled(0, col, false);
			}
			model.setFixedRowCount(1);
			model.setFixedColumnCount(1);
			// The first entry, 30.0, is on a different scale from the six fractions that follow,
			// which sum to 1.0.
			formGrid.setColumnLayout(new double[]{30.0, 0.2, 0.2, 0.1, 0.2, 0.2, 0.1});
			formGrid.setCellValue(0, 0, "层次序号");
			formGrid.setCellValue(0, 1, "层次类型");
			formGrid.setCellValue(0, 2, "层次标志");
			formGrid.setCellValue(0, 3, "关联方式");
			formGrid.setCellValue(0, 4, "关联字段");
			formGrid.setCellValue(0, 5, "显示类型");
			formGrid.setCellValue(0, 6, "行删除");
			formGrid.setSelectMode(1);
			formGrid.setEnableEnterTraversal(false);
			formGrid.setFixedRowHeadEnabled(false);
			// The data listener is attached before the layer values are written, so the writes in
			// the loop below reach LayerGridDataListener while builder.initialized is still true.
			formGrid.getModel().addDataListener(new LayerGridDataListener(builder, formGrid));
			// One empty data row exists before loading; the first layer is written into it.
			model.insertRow(-1, true);
			builder.designPanel.setLayout(new FormLayout("fill:0px:grow", "fill:pref:grow"));
			builder.designPanel.add(formGrid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
			// Column types are cast directly, so the combo columns must yield UnitComboBox and
			// column 2 must yield AutoSearchComboBoxType, or a ClassCastException is thrown.
			UnitComboBox typeColumn = (UnitComboBox) formGrid.getModel().getColumnType(1);
			typeColumn.removeAllItems();
			typeColumn.addItem("0", "字典");
			typeColumn.addItem("1", "其他");
			AutoSearchComboBoxType defColumn = (AutoSearchComboBoxType) formGrid.getModel().getColumnType(2);
			defColumn.setEditable(true);
			defColumn.items.clear();
			// For a dictionary with key "Dept" and caption "Department", the item gets key "Dept",
			// label "Department[Dept]" and third value "Dept,Department".
			HashMap dictionaries = FormMetaBuilder.collectTableCaptions(EBillTableType.ebttDictionary);
			for (Map.Entry entry : (Set<Map.Entry>) dictionaries.entrySet()) {
				defColumn.addItem((String) entry.getKey(),
						(String) entry.getValue() + "[" + (String) entry.getKey() + "]",
						(String) entry.getKey() + "," + (String) entry.getValue());
			}
			UnitComboBox referColumn = (UnitComboBox) formGrid.getModel().getColumnType(3);
			referColumn.removeAllItems();
			referColumn.addItem("0", "属于");
			referColumn.addItem("1", "包含");
			UnitComboBox styleColumn = (UnitComboBox) formGrid.getModel().getColumnType(5);
			styleColumn.removeAllItems();
			styleColumn.addItem("0", "全部");
			styleColumn.addItem("1", "全树");
			styleColumn.addItem("2", "部分树");
			styleColumn.addItem("3", "列表");
			// Layer n is written at row n+1 (row 0 is the header) and a fresh row is appended
			// after each, so two layers leave header, two layer rows and one trailing empty row.
			for (int row = 0; row < table.MetaDicLayers.Count(); row++) {
				BillMetaDictionaryLayer layer = table.MetaDicLayers.Item(row);
				formGrid.setCellValue(row + 1, 0, layer.Key);
				formGrid.setCellValue(row + 1, 1, layer.PrimaryType);
				formGrid.setCellValue(row + 1, 2, layer.PrimaryDef);
				formGrid.setCellValue(row + 1, 3, layer.ReferType);
				formGrid.setCellValue(row + 1, 4, layer.RefFieldKey);
				formGrid.setCellValue(row + 1, 5, layer.getDicShowStyle());
				formGrid.insertRow(-1, true);
			}
			// Trims rows past the last layer; with two layers, row 3 is removed and the count
			// drops to 3. With no layers, row 1 is removed and the check below adds a row back.
			for (int row = table.MetaDicLayers.Count() + 1; row < formGrid.getRowCount(); row++) {
				formGrid.removeRow(row);
			}
			// Guarantees at least one data row under the header, so an empty dictionary still has
			// a row to type into.
			if (formGrid.getRowCount() <= 1) {
				formGrid.insertRow(-1, true);
			}
			builder.initialized = false;
			building = true;
		} else {
			// The pop size is copied from the panel metadata before buildPanel runs.
			builder.linkedTable.popSize = builder.linkedTable.Panel.getPopSize();
			// Head controls and grids are built only when a main panel was produced; a null panel
			// leaves the form empty and skips the revalidate.
			IBillFormPanel panel = builder.buildPanel(form, builder.linkedTable.Panel, form.getPanelContainer(), true);
			form.getPanelContainer().setMainPanel(panel);
			if (panel != null) {
				form.setNeedReCalcTabOrder(true);
				builder.buildHeadControls(form);
				builder.buildGrids(form);
			}
			// A scene size of -1 falls back to the bill-wide value: with SceneWidth -1 and a bill
			// SceneWidth of 800, the form's maximum width becomes 800.
			int width = table.SceneWidth;
			int height = table.SceneHeight;
			if (width == -1) {
				width = builder.billMetaData.SceneWidth;
			}
			if (height == -1) {
				height = builder.billMetaData.SceneHeight;
			}
			form.setMaxSceneWidth(width);
			form.setMaxSceneHeight(height);
			building = panel != null;
		}
		if (building) {
			revalidate();
		}
		// refreshDesign passes false here, so reloading from the current table keeps the undo
		// history and dirty flag.
		if (resetCommandManager) {
			commandManager.clear();
			dirty = false;
			updateCmdStatus();
		}
		form.setOptListener(this);
	}

	/**
	 * dataSourceBinder is created in _init, so after construction the model and tree get
	 * back-references to each other and the tree is rebuilt from the new model.
	 */
	public final void bindDataSource(BillDataSourceModel model) {
		dataSourceModel = model;
		if (dataSourceBinder != null) {
			dataSourceBinder.model = model;
			dataSourceBinder.model.treePanel = dataSourceBinder;
			dataSourceBinder.rebuildTree();
		}
	}

	/**
	 * 获取单据表单
	 */
	public final BillForm getBillForm() {
		return form;
	}

	/**
	 * 删除数据的DbColumn，使控件的对应关系也被删除，同时修改控件对应的所有MetaField
	 * 
	 * @param dbCol
	 */
	public final void removeDbColumn(int dbCol) {
		// Shifts database locations after removing column dbCol. With dbCol 2, a location of 3
		// becomes 2, a location of 2 becomes 0 with its column name cleared, and 1 stays. The same
		// rule runs over head controls, the current table's fields and grid TableIndex values.
		Iterator iter = form.getElementContainer().controlIterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (control.isGrid()) {
				// Grids and buddy controls are skipped; grids are handled by the third pass below.
				continue;
			}
			if (control.isBuddyControl()) {
				continue;
			}
			Object obj = control.getRelationMetaField();
			if (obj == null) {
				continue;
			}
			if ((obj instanceof BillMetaField) == false) {
				continue;
			}
			BillMetaField metaField = (BillMetaField) obj;
			int cc = metaField.getDBLocation();
			if (cc > dbCol) {
				metaField.setDBLocation(cc - 1);
			} else if (cc == dbCol) {
				metaField.setDBLocation(0);
				metaField.DBColumnName = "";
			}
		}
		// Here fields matching dbCol are also removed from the table's collection, not only reset.
		BillMetaFieldCollection col = designContext.getCurrentTable().MetaFields;
		// Walks backwards so that Remove shrinking the collection cannot shift an unvisited item
		// under the index.
		for (int cc = col.Count() - 1; cc >= 0; cc--) {
			BillMetaField metaField = col.Item(cc);
			int dbLoc = metaField.getDBLocation();
			if (dbLoc > dbCol) {
				metaField.setDBLocation(dbLoc - 1);
			} else if (dbLoc == dbCol) {
				metaField.setDBLocation(0);
				col.Remove(metaField.Key);
			}
		}
		// Grid controls carry a BillMetaUIGrid whose TableIndex follows the same shift-or-reset
		// rule, but nothing is removed.
		iter = form.getElementContainer().gridIterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (control.isGrid() == false) {
				continue;
			}
			Object obj = control.getRelationMetaField();
			if (obj == null) {
				continue;
			}
			if ((obj instanceof BillMetaUIGrid) == false) {
				continue;
			}
			BillMetaUIGrid metaGrid = (BillMetaUIGrid) obj;
			int cc = metaGrid.TableIndex;
			if (cc > dbCol) {
				metaGrid.TableIndex = cc - 1;
			} else if (cc == dbCol) {
				metaGrid.TableIndex = 0;
			}
		}
	}

	/**
	 * Collects head-control fields first, then, for each non-tree grid, the fields bound to its
	 * first data row; grid fields are gathered into their own collection and appended with add,
	 * unlike single fields added with Add.
	 */
	public final BillMetaFieldCollection getMetaFields() {
		BillMetaFieldCollection fields = new BillMetaFieldCollection();
		// 取控件上的实体
		Iterator iter = form.getElementContainer().controlIterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (control.isGrid()) {
				continue;
			}
			if (control.isBuddyControl()) {
				continue;
			}
			Object obj = control.getRelationMetaField();
			if (obj == null) {
				continue;
			}
			if ((obj instanceof BillMetaField) == false) {
				continue;
			}
			fields.Add((BillMetaField) obj);
		}
		// 取控件中的Grid的metaField
		iter = form.getElementContainer().gridIterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (control.isGrid() == false) {
				continue;
			}
			ControlGrid2 grid = (ControlGrid2) control;
			if (grid.getGrid().isTreeGrid()) {
				continue;
			}
			BillFormTableModel2 model = grid.getModel();
			BillMetaFieldCollection gridFields = new BillMetaFieldCollection();
			// 首条数据行
			int dataRow = BillGridHelper.forModel(model).findFirstDataRow();
			// Column 0 is skipped, as in every grid scan in this panel; blank or null keys are
			// ignored.
			for (int cc = 1; cc < model.getColumnCount(); cc++) {
				Object obj = model.getExtendedData(dataRow, cc);
				if (obj == null) {
					continue;
				}
				// Extended data is cast without a check, so any non-BillMetaField value there
				// throws ClassCastException.
				BillMetaField metaField = (BillMetaField) obj;
				if (StringUtil.isBlankOrStrNull(metaField.Key)) {
					continue;
				}
				gridFields.Add(metaField);
			}
			fields.add(gridFields);
		}

		return fields;
	}

	/**
	 * Same first-data-row scan as the grid part of getMetaFields, for one model: columns from 1
	 * up, entries with blank keys skipped.
	 */
	public final BillMetaFieldCollection getDataRowMetaFields(BillFormTableModel2 model) {
		BillMetaFieldCollection fields = new BillMetaFieldCollection();
		// 首条数据行
		int dataRow = BillGridHelper.forModel(model).findFirstDataRow();
		for (int cc = 1; cc < model.getColumnCount(); cc++) {
			Object obj = model.getExtendedData(dataRow, cc);
			if (obj == null) {
				continue;
			}
			BillMetaField metaField = (BillMetaField) obj;
			if (StringUtil.isBlankOrStrNull(metaField.Key)) {
				continue;
			}
			fields.Add(metaField);
		}
		return fields;
	}

	/**
	 * The form and its listener must exist before DesignToolPanel2 is built, since the toolbar
	 * receives this panel; the toolbar spans both columns of row 2 and the scroll pane fills the
	 * growing row 3.
	 */
	private void _init() {
		this.form = new DefaultBillForm(false);
		form.setBillFormListener(new BillFormEventHandler(this));

		this.toolBar = new DesignToolPanel2(this);
		this.setLayout(new FormLayout("fill:0px:grow,fill:4px:none",
				"fill:0px:none,fill:pref:none,fill:0px:grow,fill:0px:none"));
		this.add(toolBar, new CellConstraints(1, 2, 2, 1));

		dataSourceBinder = new DataSourceTreePanel();
		scrollPane = new JScrollPane(form.toComponent());
		this.add(scrollPane, new CellConstraints(1, 3, 1, 1));
	}

	public final UndoRedoManager getCommandManager() {
		return commandManager;
	}

	/**
	 * The manager's limitReached flag also counts, so the panel stays dirty even when canUndo is
	 * false after edits.
	 */
	public final boolean isDirty() {
		return commandManager.canUndo() || commandManager.limitReached || dirty;
	}

	/**
	 * type is handed to SplitPanelCmd2 unchanged; handleMenuAction passes 1 for command 0 and 0
	 * for command 1. Nothing happens without an active panel.
	 */
	private void movePanel(int type) {
		IBillFormPanel panel = form.getActivePanel();
		if (panel == null) {
			return;
		}

		SplitPanelCmd2 command = new SplitPanelCmd2(form, panel.getPanelName(), type);
		commandManager.doCommand(command, this);
	}

	public final ControlGrid2 getCurrentGrid2() {
		ControlGrid2 grid = (ControlGrid2) form.getElementContainer().getCurrentGrid();
		return grid;
	}

	public final void moveRowUp() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		int row = grid.getGrid().getSelectedRow();
		// Rows 0 and -1 are ignored, so an unselected grid or the first row cannot move up.
		if (row <= 0) {
			return;
		}

		GridRowCmd command = new GridRowCmd(form, grid, row, false);
		commandManager.doCommand(command, this);
	}

	public final void moveRowDown() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		int row = grid.getGrid().getSelectedRow();
		// Unlike moveRowUp this clamps instead of returning: -1 becomes 0 and an index past the
		// end becomes the last row.
		if (row < 0) {
			row = 0;
		} else if (row >= grid.getModel().getRowCount()) {
			row = grid.getModel().getRowCount() - 1;
		}
		GridRowCmd command = new GridRowCmd(form, grid, row, true);
		commandManager.doCommand(command, this);
	}


	/**
	 * Reached from menu command 203; issues a GridRowRemoveCmd on the current grid.
	 */
	public final void showGridProperties() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		GridRowRemoveCmd command = new GridRowRemoveCmd(form, grid);
		commandManager.doCommand(command, this);
	}

	public final void moveColumnLeft() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		int col = grid.getGrid().getSelectedColumn();
		// Column 0 or no selection returns early; moveColumnRight instead clamps the index into
		// range.
		if (col <= 0) {
			return;
		}
		ColumnChangeCmd command = new ColumnChangeCmd(form, grid, col, false, designContext
				.getCurrentTable());
		commandManager.doCommand(command, this);
	}

	public final void moveColumnRight() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		int col = grid.getGrid().getSelectedColumn();
		if (col < 0) {
			col = 0;
		}
		if (col >= grid.getModel().getColumnCount()) {
			col = grid.getModel().getColumnCount() - 1;
		}
		ColumnChangeCmd command = new ColumnChangeCmd(form, grid, col, true, designContext
				.getCurrentTable());
		commandManager.doCommand(command, this);
	}

	/**
	 * Clamps the selected column like moveColumnRight, then offers fields of the view table and
	 * its source table. For a chosen field with key "Amount", the companion "FixCell_Amount" is
	 * taken from the source table and both clones go into one GridColumnCmd2.
	 */
	public final void importControl() throws Throwable {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		int col = grid.getGrid().getSelectedColumn();
		if (col < 0) {
			col = 0;
		}
		if (col >= grid.getModel().getColumnCount()) {
			col = grid.getModel().getColumnCount() - 1;
		}

		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, this);

		BillMetaLinkedTable viewTable = designContext.getViewTable();
		BillMetaLinkedTable refTable =  DesignerMetaData.getMetaTable4Designer(viewTable.getSourceKey());

		
		FieldSelectDialog dialog = new FieldSelectDialog(frame, "引入控件", viewTable,refTable , grid.getKey(), true);

		dialog.setVisible(true);
		if (dialog.confirmed) {
			BillMetaField field = (BillMetaField) ((BillMetaField) dialog.result).deepClone();
			BillMetaField fixField = refTable.MetaFields
					.Item("FixCell_" + field.Key);
			fixField = (BillMetaField) fixField.deepClone();

			GridColumnCmd2 command = new GridColumnCmd2(form, grid, col, field, fixField,
					designContext.getCurrentTable());
			commandManager.doCommand(command, this);
		}
	}

	/**
	 * Reached from menu command 206; issues a RemoveColumnCmd for the current grid against the
	 * current table.
	 */
	public final void showSubPanelDialog() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}

		RemoveColumnCmd command = new RemoveColumnCmd(form, grid, designContext.getCurrentTable());
		commandManager.doCommand(command, this);
	}

	/**
	 * 修正编辑撤销按钮的状态
	 */
	public final void updateCmdStatus() {
		// Also notifies the design context, so anything listening for configuration changes
		// updates whenever the button state is recalculated.
		toolBar.undoButton.setEnabled(commandManager.canUndo());
		toolBar.redoButton.setEnabled(commandManager.canRedo());
		designContext.notifyConfigChanged();
	}

	// ------------------------- IBillFormOptListener---------------------------

	public final void fireControlActivated(IBillFormControl control) {
	}

	public final void firePanelActivated(IBillFormPanel panel, boolean focus) {
		if (optListener != null) {
			optListener.firePanelActivated(panel, focus);
		}
	}

	/**
	 * isPanelLevel selects ColumnResizeCmd2, which takes the pixel shift, otherwise
	 * AdjustValueCmd2, which does not; failures go to App.showErrorBox rather than back into the
	 * form.
	 */
	public final void firePanelColumnDrapDrop(IBillFormPanel panel, int veticalDividerIndex,
			int canMoveLeftSteps, int needShiftX, boolean isPanelLevel, boolean isLeftDirection) {
		try {
			IBaseCmd command = null;
			if (isPanelLevel) {
				command = new ColumnResizeCmd2(form, panel.getPanelName(), veticalDividerIndex,
						needShiftX, canMoveLeftSteps);
			} else {
				command = new AdjustValueCmd2(form, panel.getPanelName(), veticalDividerIndex,
						canMoveLeftSteps);
			}
			commandManager.doCommand(command, this);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}

	/**
	 * 移动panel动作
	 */
	public final void firePanelRowDragDrop(IBillFormPanel panel, int horizontalDividerIndex,
			int canMoveUpSteps, int needShiftY, boolean isPanelLevel, boolean isUpDirection) {
		try {
			IBaseCmd command = null;
			if (isPanelLevel) {
				command = new ColumnResizeCmd(form, panel.getPanelName(), horizontalDividerIndex,
						needShiftY, canMoveUpSteps);
			} else {
				command = new MoveControlCmd(form, panel.getPanelName(), horizontalDividerIndex,
						canMoveUpSteps);
			}
			commandManager.doCommand(command, this);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}

	/**
	 * Three paths: template drops build a control group from template XML, grid drops first ask
	 * which data table to bind, and every other known type becomes a BillFormControlCmd; etUNKNOWN
	 * does nothing.
	 */
	final void dropControl(IBillFormPanel panel, ControlInfo type, int row, int col, int rowSpan,
			int colSpan) {
		if (type.controlType == EControlType.etTEMPLATE) {
			// 从模板组件上拖过来的，使用模板功能

			// 指定组和模板名
			String array[] = StringUtil.split(null, "|");
			String group = array[0];
			String template = array[1];
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			String xpathStr = "/Groups/Group[@Name='" + group + "']/Template[@Name='" + template
					+ "']";

			NodeList nodeList = null;
			try {
				nodeList = (NodeList) xpath.evaluate(xpathStr, (Object) null, XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}

			if (nodeList.getLength() > 0) {
				Element ele = (Element) nodeList.item(0);
				// 控件组
				NodeList fields = ele.getElementsByTagName("MetaField");
				// 从模板中得到控件组元数据
				ControlUnit[] controls = new ControlUnit[fields.getLength()];
				// 添加控件组

				for (int i = 0; i < fields.getLength(); i++) {
					Element fieldElm = (Element) fields.item(i);
					BillMetaField field = new BillMetaField();
					field.ReadProperties(null, fieldElm, 0);

					controls[i] = ControlUnitBuilder.createControlUnit(field);
					// 通过模板相对偏移计算出绝对偏移
					int tY = row + VariantConvertor.toInt(fieldElm.getAttribute("OffsetY"));
					int tX = col + VariantConvertor.toInt(fieldElm.getAttribute("OffsetX"));
					// 并且确定绝对偏移在有效范围内
					if (tY <= 0 || tY >= panel.getRowCount()) {
						tY = row;
					}
					if (tX <= 0 || tX >= panel.getColumnCount()) {
						tX = col;
					}

					controls[i].setTop(tY);
					controls[i].setLeft(tX);
				}
				// All template controls are passed to one command, so the whole group goes through
				// doCommand once.
				ControlGroupCommand command = new ControlGroupCommand(form, controls, panel);
				commandManager.doCommand(command, this);
			}
		} else if (type.controlType != EControlType.etUNKNOWN) {
			ColumnLoader columnLoader = null;
			if (type.controlType == EControlType.etGRID) {

				Frame frame = (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, this);
				TableSetupDialog dialog = new TableSetupDialog(frame, dataSourceModel);

				dialog.setVisible(true);
				int tableIndex = dialog.selectedIndex;
				// selectedIndex 2 loads columns for table 1; 0 adds the grid without a column
				// loader; a negative value cancels the drop.
				if (tableIndex > 0) {// 选中了某张表
					columnLoader = dataSourceModel.getColumnLoader(tableIndex - 1);
				} else if (tableIndex < 0) {// 取消了
					return;
				}
			}
			BillFormControlCmd command = new BillFormControlCmd(this, form, type, panel, row, col,
					rowSpan, colSpan, columnLoader, designContext.getCurrentTable());
			commandManager.doCommand(command, this);
		}

	}

	public final void firePanelDragDrop(IBillFormPanel panel, int row, int col, int rowSpan,
			int colSpan) {
		try {
			// Tool indexes 15 to 38 map to control types; any other index leaves etUNKNOWN, which
			// dropControl ignores.
			int controlIndex = toolBar.getControlIndex();
			EControlType controlType = EControlType.etUNKNOWN;
			switch (controlIndex) {
			case 15:
				controlType = EControlType.etTEXTBOX;
				break;
			case 16:
				controlType = EControlType.etNUMTEXTBOX;
				break;
			case 17:
				controlType = EControlType.etDICTIONARY;
				break;
			case 18:
				controlType = EControlType.etLABEL;
				break;
			case 19:
				controlType = EControlType.etCOMBOBOX;
				break;
			case 20:
				controlType = EControlType.etCHECKLISTBOX;
				break;
			case 21:
				controlType = EControlType.etDATETIME;
				break;
			case 22:
				controlType = EControlType.etBUTTON;
				break;
			case 23:
				controlType = EControlType.etHYPERLINK;
				break;
			case 24:
				controlType = EControlType.etCHECKBOX;
				break;
			case 25:
				controlType = EControlType.etRADIO;
				break;
			case 26:
				controlType = EControlType.etGRID;
				break;
			case 27:
				controlType = EControlType.etHTMLPAGE;
				break;
			case 28:
				controlType = EControlType.etPROGRESS;
				break;
			case 29:
				controlType = EControlType.etPICTUREBUTTON;
				break;
			case 30:
				controlType = EControlType.etTEMPLATE;
				break;
			case 31:
				controlType = EControlType.etCHART;
				break;
			case 32:
				controlType = EControlType.etBILLCONTAINER;
				break;
			case 33:
				controlType = EControlType.etMASKEDIT;
				break;
			case 34:
				controlType = EControlType.etRICHTEXT;
				break;
			case 35:
				controlType = EControlType.etTEXTBTN;
				break;
			case 36:
				controlType = EControlType.etMAP;
				break;
			case 37:
				controlType = EControlType.etMODELDESIGN;
				break;
			case 38:
				controlType = EControlType.etDATARELATION;
				break;
			}

			// Toolbar drops carry no key or name; insertControl supplies both from its dialog.
			dropControl(panel, new ControlInfo(null, null, controlType), row, col, rowSpan,
					colSpan);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}


	public final void fireControlResize(IBillFormPanel panel, IBillFormControl control, int top,
			int left, int rowSpan, int colSpan, int pendingOptType) {
		try {
			ControlMoveCommand command = new ControlMoveCommand(form, control, top, left, rowSpan,
					colSpan);
			commandManager.doCommand(command, this);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}

	public final void fireSelectionChanged() {
		try {
			BaseBillFormSelectionModel selectedModel = form.getElementContainer()
					.getSelectionModel();
			// 设置选择控件文本的工具栏按钮状态
			CommandButton ctrlTextBtn = (CommandButton) toolBar.itemMap.get(301);
			if (ctrlTextBtn != null) {
				if (selectedModel.getSelectedCount() > 0) {
					ctrlTextBtn.setEnabled(true);
				} else {
					ctrlTextBtn.setEnabled(false);
				}
			}
			// 无论是ControlPanel还是GridPanel，都属性面板上通知一下
			if (selectedModel.getSelectedCount() == 1) {
				IBillFormControl control = selectedModel.getControl(0);
				if (control.isGrid()) {
					enableGridTools();
				} else {
					disableGridTools();
				}
			} else {
				disableGridTools();
			}
			// A single selected grid shows the cell property pane; any other selection, including
			// none, clears it and opens the control pane, which allows configuration only when the
			// selection is non-empty.
			if ((selectedModel.getSelectedCount() == 1) && (selectedModel.getControl(0).isGrid())) {
				// 单选中了GridCell的情况
				PropPaneManager.clearControlDesigner();
				PropPaneGroup cellGroup = (PropPaneGroup) PropPaneManager.showDefaultPane();
				cellGroup.designPane = this;
				cellGroup.update((ControlGrid2) selectedModel.getControl(0));
				DesignerUtil.openDocument("YIGODesigner_CellProperty");
			} else {
				PropPaneManager.clearDefaultPane();

				boolean enableConfig = selectedModel.getSelectedCount() > 0;
				ControlPropPane controlPanel = (ControlPropPane) PropPaneManager
						.openControlProperty(enableConfig, true, false);
				if (controlPanel != null) {
					controlPanel.setDesignPanel(this);
					controlPanel.update(selectedModel);
					controlPanel.repaint();
				}
			}

			if (optListener != null)
				optListener.fireSelectionChanged();

		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}

	private void enableGridTools() {
		toolBar.setToolsEnabled(true);
	}

	private void disableGridTools() {
		toolBar.setToolsEnabled(false);
	}

	public final void fireGridSelectionChanged(int gridIndex, int currentRow, int currentCol,
			int startRow, int startCol) {
		try {

			// Updates the cell pane for the grid at gridIndex; the row and column arguments are
			// not used here.
			PropPaneGroup cellGroup = (PropPaneGroup) PropPaneManager.showDefaultPane();
			cellGroup.designPane = this;
			cellGroup.update(form.getGridControl(gridIndex));

			toolBar.refreshAlignment();// 更新工具栏

		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}

	public final void firePanelControlDelete(IBillFormPanel panel) {
		try {
			ElementContainer container = form.getElementContainer();
			BaseBillFormSelectionModel selectionModel = container.getSelectionModel();
			// Any selected non-grid control that is a standard field of the current table type
			// blocks the whole delete with a message; vest tables skip this check and grids are
			// never checked.
			if (!selectionModel.isEmpty()) {
				for (Iterator iterator = selectionModel.iterator(); iterator.hasNext();) {
					IBillFormControl oc = (IBillFormControl) iterator.next();
					if (!oc.isGrid()) {
						ControlUnit controlUnit = (ControlUnit) oc;
						String cuKey = controlUnit.getKey();
						if (!designContext.isVestTable()
								&& StandardFieldFilter.isStandardFieldOf(cuKey, designContext
										.getCurrentTable().TableType)) {
							JOptionPane.showMessageDialog(null, cuKey + "是系统字段 "
									+ ",不能删除！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
			}
			DeleteControlCommand command = new DeleteControlCommand(form, panel, designContext
					.isVestTable());
			commandManager.doCommand(command, this);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}

	}

	public final void firePanelControlMoveDown(IBillFormPanel panel) {


	}

	public final void firePanelControlMoveLeft(IBillFormPanel panel) {


	}

	public final void firePanelControlMoveRight(IBillFormPanel panel) {


	}

	public final void firePanelControlMoveUp(IBillFormPanel panel) {


	}

	/**
	 * Only the source panel's name and the step are used; the target panel and start point are
	 * ignored.
	 */
	public final void fireControlDragDrop(IBillFormPanel fromPanel, IBillFormPanel toPanel,
			Point from, Point step) {
		try {
			MoveControlsCmd command = new MoveControlsCmd(form, fromPanel.getPanelName(), step);
			commandManager.doCommand(command, this);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}

	public final void showPanelDialog() {

		// Each of these four methods wraps one command and sends it through the manager;
		// MetaTableRefreshCmd is the only one built without the form.
		CloneSelectedControlsCmd command = new CloneSelectedControlsCmd(form);
		commandManager.doCommand(command, this);
	}

	public final void showTabDialog() {

		BillFormUndoCmd command = new BillFormUndoCmd(form);
		commandManager.doCommand(command, this);
	}

	public final void showGroupDialog() {

		ControlPasteCommand command = new ControlPasteCommand(form);
		commandManager.doCommand(command, this);
	}

	public final void runStandaloneCommand() {

		MetaTableRefreshCmd command = new MetaTableRefreshCmd();
		commandManager.doCommand(command, this);
	}

	public final void undo() {
		// The property pane is refreshed even when there was nothing to undo or redo.
		if (commandManager.canUndo()) {
			commandManager.undo(this);
		}
		refreshPropertyPane();
	}

	public final void redo() {
		if (commandManager.canRedo()) {
			commandManager.redo(this);
		}
		refreshPropertyPane();
	}

	public final void panelPropertyChanged(IBillFormPanel panel, int parameterKey, Object value) {

		IBaseCmd command = null;
		// Parameter keys 3 and 4 go to SpanLayoutCmd and require value to be an Integer; every
		// other key goes to FormCommand.
		if ((parameterKey != 4)
				&& (parameterKey != 3)) {
			command = new FormCommand(form, panel, parameterKey, value);
		} else {
			command = new SpanLayoutCmd(form, panel, parameterKey, (Integer) value);
		}

		commandManager.doCommand(command, this);
	}

	public final void ControlPropertyChanged(ArrayList selectedControls,
			EControlProperty property, Object value) {
		FieldPropertyCommand command = new FieldPropertyCommand(this, form, selectedControls,
				property, value);		
		commandManager.doCommand(command, this);
	}
	
	public final void BillPropertyChanged(IPropPane sender, BillMetaLinkedTable table, EBillProperty property, Object value){
		// Bill-level changes carry the sending pane and the table instead of the form.
		PropertyChangeCmd2 command= new PropertyChangeCmd2(sender, table, property, value);
		commandManager.doCommand(command, this);
	}

	public final void GridPropertyChanged(ControlGrid2 grid, EControlProperty cellProperty,
			CellSpan2 span, Object value) {
		CellPropertyCommand command = new CellPropertyCommand(form, this, grid.getGridIndex(),
				span, cellProperty, value, designContext.getCurrentTable());
		commandManager.doCommand(command, this);
		// Alignment changes refresh the toolbar's alignment buttons after the command has run;
		// alignCells reaches here.
		if (cellProperty == EControlProperty.horizontalAlign) {
			toolBar.refreshAlignment();// 更新工具栏
		}
	}

	public final BillDataSourceModel getDataSourceModel() {
		return dataSourceModel;
	}

	public final BillMetaLinkedTable getQueryMetaLinkedTable() {
		return designContext.getCondTable();
	}

	public final BillMetaLinkedTable getViewMetaLinkedTable() {
		return designContext.getViewTable();
	}

	public final BillMetaTable getMetaTable() {
		// Looked up in the global bill metadata by the design context key; template tools and the
		// panel property dialog read its Key and need this to resolve.
		BillMetaTable metaTable = BillUIHelp.getBillMetaData().MetaTables.Item(designContext.getKey());
		return metaTable;
	}

	public final BillMetaLinkedTable getMetaLinkedTable() {
		return designContext.getCurrentTable();
	}

	public final BillMetaLinkedTable getQueryViewMetaLinkedTable() {
		return designContext.getCondViewTable();
	}

	public final void refreshPropertyPane() {
		IPropPane propPane = PropPaneManager.getCurrentPane();
		if (propPane != null) {
			propPane.refresh();
		}
	}

	/**
	 * 按当前元数据表重新装载表单
	 */
	public final void refreshDesign() {
		// Passes false so the undo history and dirty flag survive the reload.
		loadTableForm(getMetaLinkedTable(), false);
	}

	public final void onDataSourceModelChanged() {
		designContext.refreshDataSource();
	}

	public final void firePanelRightClick(IBillFormPanel sender, IBillFormPanel parent,
			int rowIndex, int colIndex, int x, int y) {

		// These static fields are what the item listeners read when a menu entry is chosen.
		BillDesignPanel2.rightClickPanel = sender;

		BillDesignPanel2.rightClickRow = rowIndex;
		BillDesignPanel2.rightClickColumn = colIndex;
		int type = sender.getPanelType();

		boolean splitted = sender.isSplitted();
		// Only an unsplit panel of type 0 gets the control and row/column entries.
		boolean isRootPanel = type == 0 && !splitted;

		// 计算右键面板所属的父面板：
		IBillFormPanel parentPanel = sender.getParentPanel();
		if (parentPanel != null) {
			parentPanel = parentPanel.panel();
		}

		// A split type-0 panel is its own parent; otherwise the parent is used only when it is of
		// type 0, and in any other case the field keeps the value from an earlier click.
		if (type == 0 && splitted) {
			// 如果自己是拆分的根面板，那么父面板就是自己
			BillDesignPanel2.rightClickParentPanel = sender;
		} else {
			if (parentPanel != null && parentPanel.getPanelType() == 0) {
				BillDesignPanel2.rightClickParentPanel = parentPanel;
			}
		}

		final JPopupMenu popupMenu = new JPopupMenu("panel");
		JMenuItem menuItem = null;

		if (isRootPanel) {
			menuItem = new JMenuItem("插入控件");

			menuItem.addActionListener(new PerformActionListener(this));
			popupMenu.add(menuItem);
			if (isEditableBill()) {
				JMenuItem fieldItem = new JMenuItem("引入马甲控件");
				fieldItem.addActionListener(new ExecuteActionListener2(this));
				popupMenu.add(fieldItem);
			}
		}

		ElementContainer container = form.getElementContainer();
		BaseBillFormSelectionModel selectionModel = container.getSelectionModel();

		if (isRootPanel && selectionModel.getSelectedCount() > 0) {
			menuItem = new JMenuItem("删除控件");
			menuItem.addActionListener(new DeleteActionListener2(this));
			popupMenu.add(menuItem);
		}

		popupMenu.addSeparator();

		if (isRootPanel) {
			menuItem = new JMenuItem("插入行");
			menuItem.addActionListener(new TableCellActionListener(this));
			popupMenu.add(menuItem);
		}
		if (isRootPanel) {
			menuItem = new JMenuItem("插入列");
			menuItem.addActionListener(new TableRowActionListener(this));
			popupMenu.add(menuItem);
			
		}

		if (isRootPanel) {
			menuItem = new JMenuItem("删除行");
			menuItem.addActionListener(new DeleteRowListener5(this));
			popupMenu.add(menuItem);
		}
		if (isRootPanel) {
			menuItem = new JMenuItem("删除列");
			menuItem.addActionListener(new DeleteColumnListener2(this));
			popupMenu.add(menuItem);
		}
		
		// Row height and column width entries need a hit row or column; an index of -1 hides them.
		if (isRootPanel && rowIndex != -1) {
			menuItem = new JMenuItem("设置行高");
			menuItem.addActionListener(new SetRowHeightListener(this));
			popupMenu.add(menuItem);
		}
		if (isRootPanel && colIndex != -1) {
			menuItem = new JMenuItem("设置列宽");
			menuItem.addActionListener(new ColumnWidthActionListener(this));
			popupMenu.add(menuItem);
		}
		
		if (isRootPanel)
			popupMenu.addSeparator();

		if (type == 0 && !splitted) {
			menuItem = new JMenuItem("面板属性");
			menuItem.addActionListener(new RefreshActionListener11(this));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem("面板模板属性");
			menuItem.addActionListener(new ColumnActionListener(this));
			popupMenu.add(menuItem);
		}
		// && binds tighter than ||, so this reads (type 0 and split) or (parent present and of
		// type 0).
		if (type == 0 && splitted || parentPanel != null
				&& parentPanel.getPanelType() == 0) {
			menuItem = new JMenuItem("拆分面板属性");
			menuItem.addActionListener(new SecondaryActionListener(this));
			popupMenu.add(menuItem);
		}

		menuItem = new JMenuItem("面板标题栏属性");
		menuItem.addActionListener(new RowActionListener2(this));
		popupMenu.add(menuItem);

		popupMenu.show(parent.toComponent(), x, y);
	}

	private void mergeCells() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		BillFormGrid2 formGrid = grid.getGrid();
		CellSpan2 originalSpan = formGrid.getSelectedCellSpan();

		// Merging needs more than one cell: a 1x1 span or no span returns, while a 1x2 span
		// proceeds.
		if (originalSpan == null || originalSpan.getRowCount() <= 1
				&& originalSpan.getColumnCount() <= 1) {
			return;
		}
		MergeCellCmd command = new MergeCellCmd(designContext.getCurrentTable(), form, formGrid,
				originalSpan);

		commandManager.doCommand(command, this);
	}

	private void splitCells() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		BillFormGrid2 formGrid = grid.getGrid();
		CellSpan2 originalSpan = formGrid.getSelectedCellSpan();

		// Only a missing span or one with zero rows and zero columns returns, so a single selected
		// cell still issues the command.
		if (originalSpan == null || originalSpan.getRowCount() <= 0
				&& originalSpan.getColumnCount() <= 0) {
			return;
		}
		UnmergeCellsCmd command = new UnmergeCellsCmd(form, formGrid, originalSpan);

		commandManager.doCommand(command, this);
	}

	private void unmergeCells() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		BillFormGrid2 formGrid = grid.getGrid();
		CellSpan2 originalSpan = formGrid.getSelectedCellSpan();

		// Same more-than-one-cell threshold as mergeCells, but issues GroupCellsCmd.
		if (originalSpan == null || originalSpan.getRowCount() <= 1
				&& originalSpan.getColumnCount() <= 1) {
			return;
		}
		GroupCellsCmd command = new GroupCellsCmd(designContext.getCurrentTable(), form, formGrid,
				originalSpan);

		commandManager.doCommand(command, this);
	}

	private void fillCells() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		BillFormGrid2 formGrid = grid.getGrid();
		CellSpan2 originalSpan = formGrid.getSelectedCellSpan();

		// Same threshold as splitCells; issues GridCellUngroupCmd.
		if (originalSpan == null || originalSpan.getRowCount() <= 0
				&& originalSpan.getColumnCount() <= 0) {
			return;
		}
		GridCellUngroupCmd command = new GridCellUngroupCmd(form, formGrid, originalSpan);

		commandManager.doCommand(command, this);
	}

	private void copyGridRow() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		BillFormGrid2 formGrid = grid.getGrid();
		// Reached from command 212; the grid index is passed alongside the grid.
		ChartCommand command = new ChartCommand(form, formGrid, grid.getGridIndex());

		commandManager.doCommand(command, this);
	}

	public final void fireMouseReleased(MouseEvent e, int index, String toolName) {
		if(toolName == null)return;
		// Only the right button opens the menu; any other button hides it. A tool name
		// "Common(模板)" yields the group name "Common" for PageGroupRemover.
		if (e.getButton() == MouseEvent.BUTTON3) {
			String panelName = toolName;
			panelName = StringUtil.replaceAll(panelName, "(模板)", "");
			// Placed 3 pixels up and left of the cursor with a fixed 200x30 size, enough for the
			// single delete entry.
			popupMenu.setLocation(e.getXOnScreen() - 3, e.getYOnScreen() - 3);

			popupMenu.setBounds(popupMenu.getX(), popupMenu.getY(), 200, 30);
			popupMenu.add(deleteMenuItem);

			popupMenu.setVisible(true);

			// The delete item is shared with the template buttons (TemplatePanel), so the
			// listener of any earlier right-click goes.
			for (ActionListener listener : deleteMenuItem.getActionListeners()) {
				deleteMenuItem.removeActionListener(listener);
			}
			deleteMenuItem.addActionListener(new PageGroupRemover(this, index, panelName));
		} else {
			popupMenu.setVisible(false);
		}
	}

	public final Component getToolBar() {
		return toolBar;
	}

	public final void handleMenuAction(int commandID) {
		// 表单的命令

		PropPaneManager.stopEditingAll();
		
		switch (commandID) {
		case 0:
			movePanel(1);
			break;
		case 1:
			movePanel(0);
			break;
		case 2: {
			IBillFormPanel panel = form.getActivePanel();
			if (panel != null) {
				SplitPanelCmd3 command = new SplitPanelCmd3(form, panel.getPanelName());
				commandManager.doCommand(command, this);
			}
			break;
		}
		case 3: {
			IBillFormPanel panel = form.getActivePanel();
			if (panel != null) {
				String panelName = panel.getPanelName();
				final MovePanelToTabCmd command = new MovePanelToTabCmd(form, panelName);
				commandManager.doCommand(command, this);
			}
			break;
		}
		case 4: {
			IBillFormPanel panel = form.getActivePanel();
			if (panel != null) {
				TabWrapCommand command = new TabWrapCommand(form, panel.getPanelName());
				commandManager.doCommand(command, this);
			}
			break;
		}
		case 5:
			commandManager.undo(this);
			break;
		case 6:
			commandManager.redo(this);
			break;
		case 7: {
			UnsplitCmd command = new UnsplitCmd(form);
			commandManager.doCommand(command, this);
			break;
		}
		case 8: {
			// 1. 使当前拖拉出来的panel成为一个新页签
			IBillFormPanel activePanel = form.getActivePanel();
			if (activePanel != null) {
				BillFormTabPanel tabPanel = null;
				// A type-3 panel is cast to BillFormTabPanel; the new tab goes to the active tab
				// panel or its type-3 parent at the selected index, and anything else does
				// nothing.
				if (activePanel.getPanelType() == 3) {
					tabPanel = (BillFormTabPanel) activePanel;
				} else {
					IBillFormPanel parentPanel = activePanel.getParentPanel();
					if (parentPanel != null && parentPanel.getPanelType() == 3) {
						tabPanel = (BillFormTabPanel) parentPanel;
					}
				}
				if (tabPanel != null) {
					AddTabCmd tabCmd = new AddTabCmd(form, tabPanel.getPanelName(), tabPanel
							.getSelectedIndex());
					commandManager.doCommand(tabCmd, this);
				}
			}
			break;
		}
		case 9: {
			IBillFormPanel activePanel = form.getActivePanel();
			if (activePanel != null) {
				SplitPanelCmd command = new SplitPanelCmd(form, activePanel.getPanelName());
				commandManager.doCommand(command, this);
			}
			break;
		}
		case 10: {
			IBillFormPanel activePanel = form.getActivePanel();
			if (activePanel != null) {
				int panelType = activePanel.getPanelType();
				ElementContainer container = form.getElementContainer();
				BaseBillFormSelectionModel selectionModel = container.getSelectionModel();
				// Stores clones of the row heights (as xValues) and column widths (as yValues) in
				// slot 0, so later edits to the panel do not change the stored arrays; only an
				// unsplit type-0 panel with nothing selected qualifies.
				if (selectionModel.isEmpty() && panelType == 0
						&& !activePanel.isSplitted()) {
					BillFormPanel formPanel = (BillFormPanel)activePanel;
					BillFormLitePaneModel model = formPanel.getModel();
					DoubleArrayPair pair = new DoubleArrayPair();
					pair.xValues = model.rowHeights.clone();
					pair.yValues = model.columnWidths.clone();
					SlotHolder.INSTANCE.setSlot(0, pair);
				}
			}
			break;
		}
		case 11: {
			IBillFormPanel activePanel = form.getActivePanel();
			ElementContainer container = form.getElementContainer();
			if (activePanel != null) {
				BaseBillFormSelectionModel selectionModel = container.getSelectionModel();
				// Same conditions as case 10: an unsplit type-0 panel and an empty selection.
				if (selectionModel.isEmpty() && activePanel.getPanelType() == 0
						&& !activePanel.isSplitted()) {
					PanelLayoutCmd command = new PanelLayoutCmd(form, activePanel.getPanelName());
					commandManager.doCommand(command, this);
				}
			}
			break;
		}
		case 201:
			moveRowUp();
			break;
		case 202:
			moveRowDown();
			break;
		case 203:
			showGridProperties();
			break;
		case 204:
			moveColumnLeft();
			break;
		case 205:
			moveColumnRight();
			break;
		case 206:
			showSubPanelDialog();
			break;
		case 207:
			alignCells(207);
			break;
		case 208:
			alignCells(208);
			break;
		case 209:
			alignCells(209);
			break;
		case 210:
			mergeCells();
			break;
		case 211:
			splitCells();
			break;
		case 212:
			copyGridRow();
			break;
		case 213:
			unmergeCells();
			break;
		case 214:
			fillCells();
			break;
		case 301: {
			final JCentererDialog dialog = new JCentererDialog();
			dialog.setLayout(new FormLayout(
					"fill:10px:none,fill:250px:none,fill:10:none",
					"fill:50px:none,fill:19px:none"));
			dialog.setResizable(false);
			dialog.setTitle("另存为模板");

			// 文本和命令按钮都放在JPanel中
			final JPanel jp1 = new JPanel();
			final FormLayout layout1 = new FormLayout("fill:60px:none,fill:185px:grow",
					"fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none");
			JLabel label1 = new JLabel("模板名称");
			final JTextField templateName = new JTextField("");
			JLabel label2 = new JLabel("组名称");
			final JComboBox group = new JComboBox();
			group.setEditable(true);

			// The action gets the combo's editor text field rather than the combo itself, plus the
			// templateGroups map and this panel.
			final SaveTemplateAction saveAction = new SaveTemplateAction(designModelPath, null, form,
					templateName, (JTextField) group.getEditor().getEditorComponent(), dialog, templateGroups,
					this);

			// The group combo lists existing groups in map order; it is editable so a new group
			// name can be typed.
			Iterator iter = templateGroups.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				group.addItem(entry.getKey());
			}

			jp1.setLayout(layout1);
			jp1.add(label1, new CellConstraints(1, 2, 1, 1));
			jp1.add(templateName, new CellConstraints(2, 2, 1, 1));
			jp1.add(label2, new CellConstraints(1, 4, 1, 1));
			jp1.add(group, new CellConstraints(2, 4, 1, 1));

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FormLayout("fill:96px:none,fill:73px:none,fill:6px:none,fill:73:none", "fill:19px:none"));
			JButton okButton = new JButton("确定");
			okButton.addActionListener(saveAction);
			JButton cancelButton = new JButton("取消");
			cancelButton.addActionListener(new DialogCloseListener13(this, dialog));
			buttonPanel.add(okButton, new CellConstraints(2, 1, 1, 1));
			buttonPanel.add(cancelButton, new CellConstraints(4, 1, 1, 1));

			dialog.add(jp1, new CellConstraints(2, 1, 1, 1));
			dialog.add(buttonPanel, new CellConstraints(2, 2, 1, 1));

			dialog.setSize(270, 100);
			dialog.setVisible(true);
			break;
		}
		}

		// 刷新面板属性视图
		refreshPropertyPane();
	}

	private void alignCells(int commandID) {
		ControlGrid2 grid = getCurrentGrid2();

		String align = null;
		// Ids 207, 208 and 209 map to LEFT, CENTER and RIGHT; the selected span is normalized
		// first and the change goes through GridPropertyChanged.
		switch (commandID) {
		case 207:
			align = "LEFT";
			break;
		case 208:
			align = "CENTER";
			break;
		case 209:
			align = "RIGHT";
			break;
		}
		if (!(StringUtil.isBlankOrNull(align))) {
			CellSpan2 span = BillGridHelper.normalizeSpan(grid.getGrid().getSelectedCellSpan());
			GridPropertyChanged(grid, EControlProperty.horizontalAlign, span, align);
		}
	}

	public final void fireIsViewPropertyChanged(String fieldKey, String metaTableKey,
			boolean isView) {
		designContext.fireIsViewPropertyChanged(fieldKey, metaTableKey, isView);
	}

	public final boolean isNewControlState() {
		// Toolbar index 14 is the one state counted as not placing a new control.
		if (toolBar.getControlIndex() != 14) {
			return true;
		} else {
			return false;
		}
	}

	public final LabelledValue[] getAllDictionaryItem() {
		// 从元数据中取到表达式字典
		ArrayList<LabelledValue> list = new ArrayList<LabelledValue>();
		Iterator<BillMetaTable> iter = ((Iterable<BillMetaTable>) BillUIHelp.getBillMetaData().MetaTables).iterator();
		while (iter.hasNext()) {
			BillMetaTable tab = iter.next();
			// Single and multi-level dictionary tables are included except "DicModule"
			// (case-insensitive); a table "Dept" with caption "Department" gives the label "Dept
			// Department".
			if (tab.TableType == EBillTableType.ebttDictionary ||
					tab.TableType == EBillTableType.ebttMultiDictionary) {
				if (!tab.Key.equalsIgnoreCase("DicModule")) {
					list.add(new LabelledValue(tab.Key, tab.Key + " " + tab.Caption, tab.Key + " " + tab.Caption));
				}
			}
		}
		
		// 将多层字典表也添加到ddl中
		LayerMetaData lmd = BillUIHelp.getLayerMetaData();
		// Layer relations are appended after the tables; their label gains the "[多层]" suffix while
		// the third value does not.
		Iterator<LayerMetaRelation>  layers = lmd.getLayerRelations().values().iterator();	
		while (layers.hasNext()) {
			LayerMetaRelation tab = layers.next();
			list.add(new LabelledValue(tab.Key, tab.Key + " " + tab.Caption+"[多层]", tab.Key + " " + tab.Caption));
		}
		
		
		return list.toArray(new LabelledValue[0]);
	}

	public final void fireTabItemDraged(IBillFormPanel sender, int from, int to) {
		try {
			TabSwapCmd command = new TabSwapCmd(form, sender.getPanelName(), from, to);
			commandManager.doCommand(command, this);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}

	public final void fireTabItemRightMouseClick(IBillFormPanel sender, int itemIndex, int x, int y) {
		BillDesignPanel2.rightClickPanel = sender;
		this.rightClickTabIndex = itemIndex;

		final JPopupMenu popupMenu = new JPopupMenu("panel");
		JMenuItem menuItem = new JMenuItem("新增子面板");
		popupMenu.add(menuItem);
		menuItem.addActionListener(new InsertRowListener4(this));
		// Delete and tab properties appear only when a tab was hit (itemIndex at least 0); adding
		// a sub-panel is always offered.
		if (itemIndex >= 0) {
			menuItem = new JMenuItem("删除子面板");
			popupMenu.add(menuItem);
			menuItem.addActionListener(new PanelCommandListener(this));

			menuItem = new JMenuItem("Tab页属性");
			popupMenu.add(menuItem);
			menuItem.addActionListener(new BillTabCommandListener(this));
		}
		popupMenu.addSeparator();

		// Reads the static field just set above to label the header entry with the panel name.
		IBillFormPanel panel = BillDesignPanel2.rightClickPanel;
		String name = panel.getPanelName();
		menuItem = new JMenuItem("面板:" + name);
		menuItem.addActionListener(new NoOpActionListener6(this));
		popupMenu.add(menuItem);

		menuItem = new JMenuItem("面板标题栏属性");
		menuItem.addActionListener(new ReloadActionListener6(this));
		popupMenu.add(menuItem);

		popupMenu.show(sender.toComponent(), x, y);
	}

	public final void fireGridEmbeddableChanged(int gridIndex, IGridEmbeddable oldEmbeddable,
			IGridEmbeddable newEmbeddable) {
		try {
			// Enables grid tools and shows the cell pane for that grid, as a single-grid selection
			// does.
			ControlGrid2 gridControl = form.getGridControl(gridIndex);
			enableGridTools();
			IPropPane cellGroup = PropPaneManager.showDefaultPane();
			cellGroup.update(gridControl);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}

	public final void EmbeddablePropertyChanged(ControlGrid2 parentGrid, EControlProperty property,
			IGridEmbeddable embeddable, Object value) {
		// Builds a FieldRenameCmd from the grid index, the embeddable and the new value against
		// the current table.
		FieldRenameCmd command = new FieldRenameCmd(form, this,
				parentGrid.getGridIndex(), embeddable, property, value, designContext.getCurrentTable());
		commandManager.doCommand(command, this);
	}

	public final void clearPropertyPaneSelection() {
		// Reruns the full selection handling, rebuilding whichever property pane fits the current
		// selection.
		fireSelectionChanged();
	}

	public final boolean isEditableBill() {
		// True only when a design context exists and it is a vest table; vest import menu items
		// depend on this.
		if (this.designContext == null || !this.designContext.isVestTable()) {
			return false;
		}
		return true;
	}

	/**
	 * 在网格表头上弹出行列操作菜单
	 */
	final void showGridPopupMenu(int gridIndex, int row, int col, int x, int y) {
		ControlGrid2 grid = (ControlGrid2) form.getElementContainer().getGrid(gridIndex);
		PropPaneManager.stopEditingAll();
		if (row >= 0 && col >= 0) {
			final JPopupMenu popupMenu = new JPopupMenu("grid");
			boolean hasItems = false;
			JMenuItem menuItem = null;
			if (row == 0) {
				hasItems = true;
				menuItem = new JMenuItem("前插一列");
				menuItem.addActionListener(new InsertColumnBeforeListener(this));
				popupMenu.add(menuItem);
				menuItem = new JMenuItem("后插一列");
				menuItem.addActionListener(new InsertColumnAfterListener(this));
				popupMenu.add(menuItem);
				if (isEditableBill()) {
					menuItem = new JMenuItem("引入马甲列");
					menuItem.addActionListener(new ImportVestColumnListener(this));
					popupMenu.add(menuItem);
				}
				menuItem = new JMenuItem("删除列");
				menuItem.addActionListener(new DeleteGridColumnListener(this));
				popupMenu.add(menuItem);
			}
			if (col == 0) {
				hasItems = true;
				menuItem = new JMenuItem("前插一行");
				menuItem.addActionListener(new InsertRowBeforeListener(this));
				popupMenu.add(menuItem);
				menuItem = new JMenuItem("后插一行");
				menuItem.addActionListener(new InsertRowAfterListener(this));
				popupMenu.add(menuItem);
				menuItem = new JMenuItem("删除行");
				menuItem.addActionListener(new DeleteGridRowListener(this));
				popupMenu.add(menuItem);
			}
			if (row == 0) {
				hasItems = true;
				popupMenu.addSeparator();
				menuItem = new JMenuItem("列前移");
				menuItem.addActionListener(new MoveColumnForwardListener(this));
				popupMenu.add(menuItem);
				menuItem = new JMenuItem("列后移");
				menuItem.addActionListener(new MoveColumnBackwardListener(this));
				popupMenu.add(menuItem);
				menuItem = new JMenuItem("列移至");
				menuItem.addActionListener(new MoveColumnToListener(this));
				popupMenu.add(menuItem);
			}
			if (hasItems) {
				popupMenu.show(grid.getGrid().toFocusComponent(), x, y);
			}
		}
	}

	final void moveGridColumnForward() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		int col = grid.getGrid().getSelectedColumn();
		BillFormTableModel2 model = grid.getModel();
		// Column 1 cannot move forward, so nothing moves into column 0; with col 3 the column
		// moves to 2.
		if (col > 1 && col < model.getColumnCount()) {
			ColumnMoveCmd command = new ColumnMoveCmd(grid.getGrid(), grid.getModel(), col, col - 1);
			commandManager.doCommand(command, this);
		}
	}

	final void moveGridColumnBackward() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		int col = grid.getGrid().getSelectedColumn();
		BillFormTableModel2 model = grid.getModel();
		// The last column cannot move backward: with 5 columns, col 4 is refused and col 3 moves
		// to 4.
		if (col > 0 && col < model.getColumnCount() - 1) {
			ColumnMoveCmd command = new ColumnMoveCmd(grid.getGrid(), model, col, col + 1);
			commandManager.doCommand(command, this);
		}
	}

	final void moveGridColumnTo() {
		ControlGrid2 grid = getCurrentGrid2();
		if (grid == null) {
			return;
		}
		int col = grid.getGrid().getSelectedColumn();
		BillFormTableModel2 model = grid.getModel();
		LinkedHashMap columns = new LinkedHashMap();
		if (col > 0 && col <= model.getColumnCount() - 1) {
			// 首条数据行
			int dataRow = BillGridHelper.forModel(model).findFirstDataRow();
			for (int cc = 1; cc < model.getColumnCount(); cc++) {
				BillFormCell2 cell = model.getCell(dataRow, cc);
				// Column map entries are keyed by field key with value "caption|index", so for
				// field "Amount" in column 3 the value ends in "|3"; columns without user data are
				// left out.
				if (cell.userData != null) {
					BillMetaField field = (BillMetaField) cell.userData;
					columns.put(field.Key, field.Caption + "|" + cc);
				}
			}
			MoveToDialog dialog = new MoveToDialog(columns);
			dialog.setVisible(true);
			// A selected key not in the map yields null and returns without any change.
			String value = (String) columns.get(dialog.selectedKey);
			if (value == null || value.length() <= 0) {
				return;
			}
			String[] parts = StringUtil.split(value, "|");
			if (parts.length != 2) {
				return;
			}
			int target = VariantConvertor.toInt(parts[1]);
			if (target == col) {
				return;
			}
			// 先在目标位置插入一列，再把原列移过去，最后删除原列
			int columnWidth = model.getColumnWidth(col);
			ColumnChangeCmd insertCommand = new ColumnChangeCmd(form, grid, target, false,
					designContext.getCurrentTable());
			commandManager.doCommand(insertCommand, this);
			grid.getGrid().setFocusCell(dataRow, target, true);
			model.setColumnWidth(target, columnWidth);
			int source = col;
			// Inserting at a target left of the source pushes the source one place right: with col
			// 5 and target 2, the column to move is now at 6.
			if (col > target) {
				source = col + 1;
			}
			// Insert, move and remove each go through doCommand separately, and the focus cell is
			// set between steps because RemoveColumnCmd acts on the focused column.
			ColumnMoveCmd moveCommand = new ColumnMoveCmd(grid.getGrid(), model, target, source);
			commandManager.doCommand(moveCommand, this);
			grid.getGrid().setFocusCell(dataRow, source, true);
			RemoveColumnCmd removeCommand = new RemoveColumnCmd(form, grid, designContext.getCurrentTable());
			commandManager.doCommand(removeCommand, this);
			grid.getGrid().repaint();
		}
	}

	final void insertControl(IBillFormPanel panel, int row, int col) {
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, this);
		ControlEditDialog dialog = new ControlEditDialog(frame, "新增控件", form, true);
		dialog.setVisible(true);
		// Inserted controls always span one row and one column.
		if (dialog.confirmed) {
			dropControl(panel, new ControlInfo(dialog.controlKey, dialog.controlName,
					dialog.controlType), row, col, 1, 1);
		}
	}

	final void importVestControl(IBillFormPanel panel, int row, int col) throws Throwable {
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, this);
		BillMetaLinkedTable viewTable = designContext.getViewTable();
		BillMetaLinkedTable refTable = DesignerMetaData.getMetaTable4Designer(viewTable.getSourceKey());
		FieldSelectDialog dialog = new FieldSelectDialog(frame, "引入控件", viewTable, refTable, "", true);
		dialog.setVisible(true);
		if (dialog.confirmed) {
			Object result = dialog.result;
			// A chosen field becomes an AddControlCommand2 and a chosen grid an AddGridControlCmd;
			// any other result type does nothing.
			if (result instanceof BillMetaField) {
				BillMetaField field = (BillMetaField) ((BillMetaField) dialog.result).deepClone();
				AddControlCommand2 command = new AddControlCommand2(form, field, panel, row, col, 1, 1);
				commandManager.doCommand(command, this);
				return;
			}
			if (result instanceof BillMetaUIGrid) {
				BillMetaUIGrid metaGrid = (BillMetaUIGrid) ((BillMetaUIGrid) dialog.result).deepClone();
				AddGridControlCmd command = new AddGridControlCmd(this, form, metaGrid, panel, row, col,
						1, 1, designContext.getCurrentTable());
				commandManager.doCommand(command, this);
			}
		}
	}

	final void insertPanelRow(IBillFormPanel panel, int row, int col) {
		// Row and column insertion work only on unsplit type-0 panels; the delete variants below
		// also need a hit index other than -1.
		if (panel.getPanelType() == 0 && !panel.isSplitted()) {
			InsertPanelRowCmd command = new InsertPanelRowCmd(form, panel.getPanelName(), row);
			commandManager.doCommand(command, this);
		}
	}

	final void insertPanelColumn(IBillFormPanel panel, int row, int col) {
		if (panel.getPanelType() == 0 && !panel.isSplitted()) {
			PanelColumnCmd command = new PanelColumnCmd(form, panel.getPanelName(), col);
			commandManager.doCommand(command, this);
		}
	}

	final void deletePanelRow(IBillFormPanel panel, int row, int col) {
		if (row != -1 && panel.getPanelType() == 0 && !panel.isSplitted()) {
			DeletePanelRowCmd command = new DeletePanelRowCmd(form, panel.getPanelName(), row);
			commandManager.doCommand(command, this);
		}
	}

	final void deletePanelColumn(IBillFormPanel panel, int row, int col) {
		if (col != -1 && panel.getPanelType() == 0 && !panel.isSplitted()) {
			DeletePanelColumnCmd command = new DeletePanelColumnCmd(form, panel.getPanelName(), col);
			commandManager.doCommand(command, this);
		}
	}

	final void showPanelPropertyDialog(IBillFormPanel panel) {
		// Only type-0 panels get this dialog, and a RenamePanelCmd is issued only when the
		// dialog's result flag is set.
		if (panel.getPanelType() == 0) {
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, this);
			PanelPropertyDialog dialog = new PanelPropertyDialog(frame, BillDesignSetting.getResolverByBillKey(getMetaTable().Key), panel);
			dialog.setVisible(true);
			if (dialog.result) {
				RenamePanelCmd command = new RenamePanelCmd(form, panel,
						dialog.propPane.getModifyProperties());
				commandManager.doCommand(command, this);
			}
		}
	}

	final void showPanelSettingDialog(IBillFormPanel panel) {
		if (panel.getPanelType() == 0) {
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, this);
			PanelPropertiesDialog dialog = new PanelPropertiesDialog(frame, panel);
			dialog.setVisible(true);
			if (dialog.confirmed) {
				// Passes the dialog's cancelled and relatedConfig values and an empty string into
				// PanelPropertyCmd.
				PanelPropertyCmd command = new PanelPropertyCmd(form, panel, dialog.cancelled,
						dialog.relatedConfig, "");
				commandManager.doCommand(command, this);
			}
		}
	}

	final void showPanelTitleDialog(IBillFormPanel panel) {
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, this);
		// Unlike the other panel dialogs this one is offered for any panel type; the dialog's
		// enabled flag decides whether a command is issued.
		PanelTitlePropDialog dialog = new PanelTitlePropDialog(frame, panel);
		dialog.setVisible(true);
		if (dialog.enabled) {
			BillFormPanelCmd command = new BillFormPanelCmd(form, panel,
					dialog.propPane.getModifyProperties());
			commandManager.doCommand(command, this);
		}
	}

	final Document getDocument() {
		return document;
	}

	final ToolGroup getToolGroup() {
		return toolGroup;
	}

}
