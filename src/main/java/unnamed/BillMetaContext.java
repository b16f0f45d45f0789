/*
 * Hosts the bill-form design surface as a Swing panel: a toolbar across the top, and below it a
 * split pane with the editable form in a scroll pane on one side and a stack of tool panes
 * (properties, linked-table properties, data-source tree and template groups) on the other. It
 * receives the form's user actions through the listener interfaces it implements, such as
 * drag-drop, resize, property edits, deletes and right-clicks, and turns most of them into command
 * objects run through one CommandHistory, always passing itself as the callback. loadTable
 * rebuilds the whole form from a linked table's metadata, clears the history, and only then
 * reattaches itself as the form's listener. Popup menus store the clicked panel, row and column in
 * static fields, and the package-level static helpers near the end read them when a menu item's
 * listener calls back.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.bill.BillMetaDesignHelper;
import com.vellelia.myerp.billdesign.bill.IMouseEvent;
import com.vellelia.myerp.billdesign.bill.prop.EBillProperty;
import com.vellelia.myerp.billdesign.bill.prop.IPropPane;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.IBillFormOptListener;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.IBaseCmd;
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
import com.vellelia.myerp.billform.intf.IUnitLabel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayer;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billmeta.BillMetaUILabel;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.IBillMetaUIElement;
import com.vellelia.myerp.billmeta.layer.LayerMetaRelation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;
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
 * The form, the design pane, the history and the popup menu are package-visible, so the listener
 * and helper classes given this instance can reach them directly.
 */
public final class BillMetaContext extends javax.swing.JPanel implements
		IMouseEvent, IPropertyCallBack, IBillFormOptListener, IBaseCmdCallback {
	/**
	 * The form being edited; created once in the constructor and rebuilt in place by loadTable,
	 * never replaced.
	 */
	BillForm billForm = null;

	BillDesignMainPane designMainPane = null;

	BillFormDesignPane designPane = null;

	private DesignToolBarPanel2 toolBarPane = null;

	private DataSourceTreePanel2 dataSourceTree = null;

	private PropertyPaneHolder propPaneHolder = null;

	private LinkedTablePropertyPane linkedTablePane = null;

	/**
	 * Outer listener that panel activation and selection changes are forwarded to after local
	 * handling; null means nothing is forwarded.
	 */
	private IBillFormOptListener optListener = null;

	private JBillSplitPane splitPane = null;

	ToolGroup toolGroup = null;

	private BillMetaTableList dataSourceModel = null;

	private ToolPane[] toolPanes = null;

	private JScrollPane formScrollPane = null;

	/**
	 * Maps "category|key" to the template button built for it, the same string each button is
	 * constructed with.
	 */
	private HashMap toolButtonMap = new HashMap();

	/**
	 * Template category name to an ordered map of that category's templates; insertion order
	 * decides which tool-group slot each category's pane takes in buildTemplateTools.
	 */
	private LinkedHashMap templateMap = new LinkedHashMap();

	Document templateDocument = null;

	/**
	 * One menu shared by every template button and the template group headers; its single delete
	 * item has its listener swapped on each right-click.
	 */
	JPopupMenu popupMenu = new JPopupMenu();

	private JMenuItem deleteMenuItem = new JMenuItem("删除");

	private String selectedTemplate = null;

	/**
	 * True while the tool side of the split pane is shown; toggleFold flips it together with the
	 * divider.
	 */
	private boolean propsExpanded = true;

	/**
	 * Every undoable edit in this class goes through this history, which also drives the undo and
	 * redo buttons and hasPendingChanges.
	 */
	CommandHistory commandHistory = new CommandHistory();

	/**
	 * Extra modified flag checked by hasPendingChanges alongside the history state.
	 */
	public boolean dirty = false;

	/**
	 * Resource path passed to the template popup adapter and the template save action.
	 */
	String configPath = "/ConfigDesignModel/DesignModel.xml";

	/**
	 * Static, so the latest right-click on any instance overwrites it; the listener classes read
	 * it when a menu item fires.
	 */
	static IBillFormPanel rightClickPanel = null;

	static IBillFormPanel rightClickParent = null;

	/**
	 * -1 means the click fell outside any row; firePanelRightClick uses this to hide the
	 * row-height item, and deletePanelRow refuses to act on it.
	 */
	static int rightClickRow = -1;

	static int rightClickColumn = -1;

	/**
	 * Tab index from the last tab right-click; unlike the other right-click fields it belongs to
	 * the instance.
	 */
	int rightClickTab = -1;

	/**
	 * Builds the layout: column 1 grows and column 2 is a 4px strip; row 2 holds the toolbar
	 * across both columns and row 3 the split pane in column 1. The tool group is filled in a
	 * fixed order, with the property pane at position 0 and the linked-table and tree panes after
	 * it, because buildTemplateTools inserts template panes starting at position 1.
	 */
	public BillMetaContext(BillDesignMainPane billDesign,
			BillFormDesignPane designPane, IBillFormOptListener optListener) {
		this.designMainPane = billDesign;
		this.designPane = designPane;
		this.optListener = optListener;
		// The form's listener adapter is set before any panel exists; the opt listener is attached
		// only later, by loadTable.
		this.billForm = new DefaultBillForm(false);
		this.billForm.setBillFormListener(new BillFormListenerAdapter(this));
		this.toolBarPane = new DesignToolBarPanel2(this.designMainPane, this);
		this.setLayout(new FormLayout("fill:0px:grow,fill:4px:none",
				"fill:4px:none,fill:pref:none,fill:0px:grow,fill:0px:none"));
		this.add(this.toolBarPane, new CellConstraints(1, 2, 2, 1));

		BillMetaContext.this.dataSourceTree = new DataSourceTreePanel2();

		BillSplitDistance firstDistance = new BillSplitDistance(false, 0, 1.0D);
		BillSplitDistance secondDistance = new BillSplitDistance(true, 250, 1.0D);

		this.toolGroup = new ToolGroup();
		// The holder gets this context so its panes can report property edits back through the
		// callback methods below.
		this.propPaneHolder = new PropertyPaneHolder(this);

		ToolPane toolPane = new ToolPane("属性设置", this.propPaneHolder);
		toolPane.ownerScrollPane = true;
		this.toolGroup.addToolPane(toolPane);

		ToolPane linkedTableToolPane = new ToolPane("表单属性",
				linkedTablePane = new LinkedTablePropertyPane(this));
		linkedTableToolPane.ownerScrollPane = true;
		this.toolGroup.addToolPane(linkedTableToolPane);

		ToolPane treeToolPane = new ToolPane("对象集合", this.dataSourceTree);
		treeToolPane.ownerScrollPane = true;
		this.toolGroup.addToolPane(treeToolPane);

		JPanel billFormPane = new JPanel();
		billFormPane
				.setLayout(new FormLayout(
						"fill:4px:none,fill:0px:grow,fill:4px:none",
						"fill:4px:none,fill:0px:grow,fill:4px:none"));
		// The form is wrapped in a scroll pane and placed in the middle cell of a 3x3 layout with
		// 4px margins on all sides.
		this.formScrollPane = new JScrollPane(billForm.toComponent());
		billFormPane.add(this.formScrollPane, new CellConstraints(2, 2, 1, 1));

		this.splitPane = new JBillSplitPane(1, firstDistance, secondDistance,
				billFormPane, this.toolGroup);

		this.splitPane.setResizable(true);
		this.splitPane.setOneTouchExpandable(true);

		// Span 8 matches the value toggleFold restores when the tool side is shown again.
		this.splitPane.setDividerSpan(8);
		this.add(this.splitPane, new CellConstraints(1, 3, 1, 1));
	}

	/**
	 * Ends any cell editing in both property panes so a half-typed value is committed or dropped
	 * before a command changes the form; handleMenuCommand and showGridPopupMenu call it first.
	 */
	public final void stopEditing() {
		propPaneHolder.stopAllEditing();
		linkedTablePane.stopEditing();
	}

	/**
	 * Creates one vertical toolbar of toggle buttons per template category and places it in the
	 * tool group at position index+1. With add false every category is rebuilt and replaces the
	 * pane at its slot; with add true only the newest category is built. Example with categories
	 * A, B and C: A goes to slot 1, B to 2 and C to 3, all after the property pane at slot 0.
	 */
	public final void buildTemplateTools(boolean add) {
		// The array is reallocated only when there is at least one category; with an empty map the
		// loop body never runs, so the array is never indexed.
		if (this.templateMap.size() > 0) {
			this.toolPanes = new ToolPane[this.templateMap.size()];
		}
		int count = 0;
		// Adding the shared item again leaves it in the menu once, because Swing removes a
		// component from its old parent before adding it.
		this.popupMenu.add(this.deleteMenuItem);
		for (Iterator iterator = this.templateMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// when adding, only the last template group is built
			if ((add) && (count < this.templateMap.size() - 1)) {
				count++;
				continue;
			}
			// A rebuild removes the pane at the slot the same category occupied before, then
			// inserts the new one at that same slot further down.
			if (!add) {
				this.toolGroup.removeToolPaneAt(count + 1);
			}

			String category = (String) entry.getKey();
			LinkedHashMap templateTemp = (LinkedHashMap) entry.getValue();

			int index = count;
			String type = "template";

			IDesignCallback callback = this.designMainPane
					.getCallback();
			BaseDesignToolBar toolbar = new BaseDesignToolBar(
					"template" + index, false);

			GridFlowLayout2 layout = new GridFlowLayout2(75, 25);
			toolbar.setOrientation(SwingConstants.VERTICAL);

			toolbar.setLayout(layout);

			for (Iterator subIterator = templateTemp.entrySet().iterator(); subIterator
					.hasNext();) {
				Map.Entry subEntry = (Map.Entry) subIterator.next();

				String key = (String) subEntry.getKey();

				// The button's command string is "category|key", the same key used in
				// toolButtonMap, so a click can be traced back to its group and template.
				CmdToggleButton button = new CmdToggleButton(
						callback.loadImage(type, true),
						30,
						new StringBuilder().append(category).append("|")
								.append(key).toString());

				button.setOpaque(false);
				button.addActionListener(new TemplateItemListener(
						this));

				// Each button gets a popup adapter that shares the one menu and delete item, so a
				// right-click on a button can offer deletion of that template.
				button.addMouseListener(new PopupMenuMouseAdapter(this,
						toolbar, button, this.popupMenu, this.deleteMenuItem,
						null, BillDesignSetting.getResourceResolver(),
						this.configPath));
				button.setText(key);
				button.setToolTipText(key);
				button.setHorizontalAlignment(JButton.LEFT);

				toolbar.add(button);

				this.toolButtonMap.put(category + "|" + key, button);
			}

			toolbar.repaint();
			// The "(模板)" suffix added to the title here is the one fireMouseReleased strips to
			// recover the plain category name.
			this.toolPanes[index] = new ToolPane(category + "(模板)", toolbar);

			this.toolGroup.addToolPaneAt(this.toolPanes[index], index + 1, this);
			count++;
		}

		// Layout and repaint run once after every pane has been placed, not once per pane.
		this.toolGroup.doLayout();
		this.toolGroup.repaint();
	}

	public final void resetToolStatus() {
		this.designMainPane.resetToolsStatus();
	}

	/**
	 * Folding sets the divider span to 0 so no divider remains visible; unfolding restores span 8
	 * and the split position.
	 */
	public final void toggleFold() {
		if (!this.propsExpanded) {
			splitPane.setDividerSpan(8);
			splitPane.resetFold();
			this.propsExpanded = true;
		} else {
			splitPane.setDividerSpan(0);
			splitPane.foldSecond();
			this.propsExpanded = false;
		}
	}

	/**
	 * Rebuilds the form for a linked table and returns the query table produced by
	 * CondTableBuilder, or null when the panel branch builds no panel. The opt listener is
	 * detached first so clearing and rebuilding raise no design commands or events here, and it is
	 * reattached at the end after the history is cleared.
	 */
	public final BillMetaLinkedTable loadTable(BillMetaLinkedTable linkedTable) {
		BillMetaLinkedTable ret = null;

		this.billForm.setOptListener(null);
		this.billForm.clear(true);
		this.disableTableTools();

		BillFormMetaSync billSync = new BillFormMetaSync(this,
				this.designPane.getMetaData());
		boolean needSync = true;

		// Multi-dictionary tables are not laid out from panel metadata; they are edited as a grid
		// with one row per dictionary layer and seven fixed columns.
		if (linkedTable.TableType == EBillTableType.ebttMultiDictionary) {
			billSync.linkedTable = linkedTable;
			billSync.resourceResolver = BillDesignSetting.getResourceResolver();

			// modified stays true while the grid is created and filled, and is reset only after
			// the last layer row is written.
			billSync.modified = true;
			ControlGrid2 grid = null;
			BillFormGridListener handler = new BillFormGridListener(this.billForm, 0);
			grid = new NAControlGrid2(null, null, handler, null);
			this.billForm.getElementContainer().addGrid(0, grid);

			grid.getGrid().setSpreadInfo(true, true);
			grid.getGrid().setAlterColor(false);

			grid.gridIndex = 0;

			BillFormTableModel2 tableModel = grid.getModel();
			// Row 0 becomes the header row; it is fixed and disabled below and receives the seven
			// column titles.
			tableModel.insertRow(-1, true);

			tableModel.insertColumn(-1, new BillFormColInfo("", "",
					EControlType.etLABEL, null,
					null));

			BillFormColInfo comboColInfo = new BillFormColInfo("", "",
					EControlType.etCOMBOBOX, null,
					null);

			tableModel.insertColumn(-1, comboColInfo);
			tableModel.insertColumn(-1, new BillFormColInfo("", "",
					EControlType.etSEARCHCOMBO, null,
					null));
			// The same column info object is inserted for columns 1, 3 and 5; each column's combo
			// type is then filled with its own items below.
			tableModel.insertColumn(-1, comboColInfo);

			BillFormColInfo textColInfo = new BillFormColInfo("", "",
					EControlType.etTEXTBOX, null, null);
			textColInfo.columnType = EControlType.etTEXTBOX;
			tableModel.insertColumn(-1, textColInfo);

			tableModel.insertColumn(-1, comboColInfo);
			tableModel.insertColumn(-1, new BillFormColInfo("", "删除",
					EControlType.etBUTTON, null,
					null));

			BillFormGrid2 billFormGrid = grid.getGrid();
			// Header cells without a type get the model's empty label type, and all seven are
			// disabled so the titles cannot be edited.
			for (int col = 0; col < 7; col++) {
				IUnitType cellType = billFormGrid.getCellInternalType(0, col);
				if (cellType == null) {
					billFormGrid.setCellType(0, col, tableModel
							.getEmptyLabelType());
				}
				billFormGrid.setCellEnabled(0, col, false);
			}
			tableModel.setFixedRowCount(1);
			tableModel.setFixedColumnCount(1);

			billFormGrid.setColumnLayout(new double[] { 30, 0.2, 0.2, 0.1, 0.2,
					0.2, 0.1 });
			billFormGrid.setCellValue(0, 0, "层次序号");
			billFormGrid.setCellValue(0, 1, "层次类型");
			billFormGrid.setCellValue(0, 2, "层次标志");
			billFormGrid.setCellValue(0, 3, "关联方式");
			billFormGrid.setCellValue(0, 4, "关联字段");
			billFormGrid.setCellValue(0, 5, "显示类型");
			billFormGrid.setCellValue(0, 6, "行删除");

			billFormGrid.setSelectMode(1);
			billFormGrid.setEnableEnterTraversal(false);

			billFormGrid.setFixedRowHeadEnabled(false);

			// The row listener is attached before the layer rows are written, so it sees the
			// writes made while modified is still true.
			billFormGrid.getModel().addDataListener(
					new BillGridRowListener(billSync, billFormGrid));

			// Adds the first data row below the header before the layers are copied in.
			tableModel.insertRow(-1, true);

			FormLayout metaLayout = new FormLayout("fill:0px:grow",
					"fill:pref:grow");
			billSync.metaContext.setLayout(metaLayout);

			billSync.metaContext.add(billFormGrid.toHostComponent(),
					new CellConstraints(1, 1, 1, 1));

			// The cast relies on column 1 having been created as a combo box above; columns 3 and
			// 5 are cast the same way.
			UnitComboBox modelCombo = (UnitComboBox) billFormGrid.getModel()
					.getColumnType(1);
			modelCombo.removeAllItems();
			modelCombo.addItem("0", "字典");
			modelCombo.addItem("1", "其他");

			AutoSearchComboBoxType autoSearchCombo = (AutoSearchComboBoxType) billFormGrid
					.getModel().getColumnType(2);
			autoSearchCombo.setEditable(true);
			autoSearchCombo.items.clear();
			// Search-combo items show the caption followed by the key in brackets; the third value
			// joins key and caption with a comma.
			HashMap map = BillFormMetaSync
					.getTableCaptions(EBillTableType.ebttDictionary);
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				autoSearchCombo.addItem((String) entry.getKey(),
						((String) entry.getValue()) + "["
								+ ((String) entry.getKey()) + "]",
						((String) entry.getKey()) + ","
								+ ((String) entry.getValue()));
			}

			UnitComboBox relateCombo = (UnitComboBox) billFormGrid.getModel()
					.getColumnType(3);
			relateCombo.removeAllItems();
			relateCombo.addItem("0", "属于");
			relateCombo.addItem("1", "包含");

			UnitComboBox showCombo = (UnitComboBox) billFormGrid.getModel()
					.getColumnType(5);
			showCombo.removeAllItems();
			showCombo.addItem("0", "全部");
			showCombo.addItem("1", "全树");
			showCombo.addItem("2", "部分树");
			showCombo.addItem("3", "列表");

			// Layer i is written to row i+1, and a new row is appended after each one, so one
			// blank row always trails the last layer.
			for (int i = 0; i < linkedTable.MetaDicLayers.Count(); i++) {
				BillMetaDictionaryLayer temp = linkedTable.MetaDicLayers
						.Item(i);
				billFormGrid.setCellValue(i + 1, 0, temp.Key);
				billFormGrid.setCellValue(i + 1, 1, temp.PrimaryType);
				billFormGrid.setCellValue(i + 1, 2, temp.PrimaryDef);
				billFormGrid.setCellValue(i + 1, 3, temp.ReferType);
				billFormGrid.setCellValue(i + 1, 4, temp.RefFieldKey);
				billFormGrid.setCellValue(i + 1, 5, temp.getDicShowStyle());

				billFormGrid.insertRow(-1, true);
			}
			// Trims rows beyond the layers. With no layers the blank row 1 is removed and the
			// check below adds it back, so an empty layer list still offers one editable row under
			// the header; with two layers the trailing row 3 is removed, leaving the header and
			// two rows.
			for (int i = linkedTable.MetaDicLayers.Count() + 1; i < billFormGrid
					.getRowCount(); i++) {
				billFormGrid.removeRow(i);
			}
			if (billFormGrid.getRowCount() <= 1) {
				billFormGrid.insertRow(-1, true);
			}

			billSync.modified = false;

		} else {
			billSync.linkedTable = linkedTable;
			billSync.resourceResolver = BillDesignSetting.getResourceResolver();

			// The pop size is copied from the table's panel metadata before the panel is built
			// from that same metadata.
			billSync.linkedTable.popSize = billSync.linkedTable.Panel
					.getPopSize();

			IBillFormPanel panel = billSync.buildPanel(this.billForm,
					billSync.linkedTable.Panel, this.billForm
							.getPanelContainer(), true);
			this.billForm.getPanelContainer().setMainPanel(panel);

			// Fields and grids are bound only when a panel was built, and tab order is marked for
			// recalculation because new controls were added.
			if (panel != null) {
				this.billForm.setNeedReCalcTabOrder(true);
				billSync.bindHeadFields(this.billForm);
				billSync.bindGrids(this.billForm);
			}

			// -1 means the table has no scene size of its own: SceneWidth -1 with a metadata width
			// of 800 gives a maximum scene width of 800.
			int width = linkedTable.SceneWidth;
			int height = linkedTable.SceneHeight;
			if (width == -1) {
				width = billSync.metaData.SceneWidth;
			}
			if (height == -1) {
				height = billSync.metaData.SceneHeight;
			}
			this.billForm.setMaxSceneWidth(width);
			this.billForm.setMaxSceneHeight(height);

			// Without a main panel no query table is built, so the method returns null.
			needSync = panel != null;
		}

		if (needSync) {
			CondTableBuilder condBuilder = new CondTableBuilder(linkedTable);
			ret = condBuilder.buildQueryTable();
			this.revalidate();
		}

		// The linked-table property pane is pointed at the returned table, which may be null, and
		// reloads its properties from it.
		LinkedTablePropertyPane linkedTableProp = linkedTablePane;
		linkedTableProp.linkedTable = ret;
		linkedTableProp.addPropListener(new BillPropertyTableListener2(
				linkedTableProp));
		linkedTableProp.reloadProperties();

		// clear data
		this.commandHistory.clear();
		this.billForm.setOptListener(this);
		this.updateCmdStatus();

		// Both property panes are emptied because no control is selected in the freshly built
		// form.
		propPaneHolder.editPane.clear();
		propPaneHolder.basePane.clear();
		return ret;
	}

	/**
	 * Links the tree and its provider both ways, so the provider can reach the tree panel, then
	 * refreshes the tree; nothing is linked while the tree is null.
	 */
	public final void setDataSourceModel(BillMetaTableList dataSourceModel) {
		this.dataSourceModel = dataSourceModel;
		if (this.dataSourceTree != null) {
			this.dataSourceTree.dataSourceProvider = dataSourceModel;
			this.dataSourceTree.dataSourceProvider.treePanel = this.dataSourceTree;
			this.dataSourceTree.refresh();
		}
	}

	@Override
	public final BillForm getBillForm() {
		return this.billForm;
	}

	/**
	 * Adjusts every database column position after the column at index is removed. Higher
	 * positions move down by one, and a position equal to index is reset: form fields get location
	 * 0 and an empty column name, matching table fields are removed, and grid table indexes become
	 * 0. Example with index 3: location 5 becomes 4, location 3 is reset and location 2 stays.
	 */
	public final void removeDbColumn(int index) {
		for (Iterator iterator = this.billForm.getElementContainer()
				.controlIterator(); iterator.hasNext();) {
			IBillFormControl control = (IBillFormControl) iterator.next();
			// Grids and buddy controls are skipped here; grid table indexes are handled by the
			// third loop.
			if (control.isGrid())
				continue;
			if (control.isBuddyControl())
				continue;
			Object oField = control.getRelationMetaField();
			if (oField != null) {
				if (oField instanceof BillMetaField) {
					BillMetaField field = (BillMetaField) oField;
					int colLoc = field.getDBLocation();

					if (colLoc > index) {
						field.setDBLocation(colLoc - 1);
					} else if (colLoc == index) {
						field.setDBLocation(0);
						field.DBColumnName = "";
					}
				}
			}
		}
		BillMetaFieldCollection metaFields = this.designPane.getLinkedTable().MetaFields;
		// Walking the collection backwards keeps Remove from shifting entries that have not been
		// visited yet.
		for (int i = metaFields.Count() - 1; i >= 0; i--) {
			BillMetaField metaField = metaFields.Item(i);
			int columnLoc = metaField.getDBLocation();
			if (columnLoc > index) {
				metaField.setDBLocation(columnLoc - 1);
			} else if (columnLoc == index) {
				metaFields.Remove(metaField.Key);
			}
		}
		for (Iterator iterator = this.billForm.getElementContainer()
				.gridIterator(); iterator.hasNext();) {
			IBillFormControl control = (IBillFormControl) iterator.next();
			if (control.isGrid()) {
				Object oField = control.getRelationMetaField();
				if (oField != null) {
					if (oField instanceof BillMetaUIGrid) {
						BillMetaUIGrid field = (BillMetaUIGrid) oField;
						int tableIndex = field.TableIndex;

						if (tableIndex > index) {
							field.TableIndex = tableIndex - 1;
						} else if (tableIndex == index) {
							field.TableIndex = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a collection of the field metadata bound to each ordinary, non-buddy control, then
	 * appends one nested collection per non-tree grid. A grid's fields are read from the first
	 * data row starting at column 1; cells with no field or a blank key are left out.
	 */
	@Override
	public final BillMetaFieldCollection getMetaFields() {
		BillMetaFieldCollection ret = new BillMetaFieldCollection();
		for (Iterator iterator = this.billForm.getElementContainer()
				.controlIterator(); iterator.hasNext();) {
			IBillFormControl control = (IBillFormControl) iterator.next();
			if (control.isGrid())
				continue;
			if (control.isBuddyControl())
				continue;
			Object oField = control.getRelationMetaField();
			if (oField != null) {
				if (oField instanceof BillMetaField) {
					BillMetaField field = (BillMetaField) oField;
					ret.Add(field);
				}
			}
		}

		for (Iterator iterator = this.billForm.getElementContainer()
				.gridIterator(); iterator.hasNext();) {
			IBillFormControl control = (IBillFormControl) iterator.next();
			if (control.isGrid()) {
				ControlGrid2 grid = (ControlGrid2) control;
				if (grid.getGrid().isTreeGrid()) {
					continue;
				}
				BillFormTableModel2 tableModel = grid.getModel();
				BillMetaFieldCollection grids = new BillMetaFieldCollection();
				// findFirstDataRow picks the row whose cells carry the field metadata as extended
				// data; column 0 is never read.
				int indexRow = BillGridHelper2.getInstanceForModel(tableModel)
						.findFirstDataRow();

				for (int index = 1; index < tableModel.getColumnCount(); index++) {
					BillMetaField field = (BillMetaField) tableModel
							.getExtendedData(indexRow, index);
					if (field != null) {
						if (StringUtil.isBlankOrStrNull(field.Key))
							continue;
						grids.Add(field);
					}
				}
				ret.add(grids);
			}
		}
		return ret;
	}

	/**
	 * The same first-data-row scan as the grid part of getMetaFields, for a single table model.
	 */
	@Override
	public final BillMetaFieldCollection getDataRowMetaFields(
			BillFormTableModel2 tableModel) {
		BillMetaFieldCollection ret = new BillMetaFieldCollection();
		int indexRow = BillGridHelper2.getInstanceForModel(tableModel)
				.findFirstDataRow();
		for (int index = 1; index < tableModel.getColumnCount(); index++) {
			BillMetaField field = (BillMetaField) tableModel.getExtendedData(
					indexRow, index);
			if (field != null) {
				if (StringUtil.isBlankOrStrNull(field.Key))
					continue;
				ret.Add(field);
			}
		}
		return ret;
	}

	/**
	 * Reports unsaved work when the history can undo, when its overflowed flag is set, or when
	 * dirty is set; any one of the three is enough.
	 */
	public final boolean hasPendingChanges() {
		if ((this.commandHistory.canUndo()) || (this.commandHistory.overflowed)
				|| (this.dirty)) {
			return true;
		}
		return false;
	}

	/**
	 * Splits the active panel in the given flow direction through an undoable command; it does
	 * nothing without an active panel. handleMenuCommand passes 1 for code 0 and 0 for code 1.
	 */
	private void splitPanel(int flow) {
		IBillFormPanel curPanel = this.billForm.getActivePanel();
		if (curPanel != null) {
			SplitPanelCommand command = new SplitPanelCommand(this.billForm,
					curPanel.getPanelName(), flow);
			this.commandHistory.execute(command, this);
		}
	}

	/**
	 * Returns the element container's current grid cast to ControlGrid2, or null when it has none;
	 * every grid menu action returns early on null.
	 */
	public final ControlGrid2 currentGrid() {
		ControlGrid2 control = null;

		ElementContainer container = this.billForm.getElementContainer();
		control = (ControlGrid2) container.getCurrentGrid();

		return control;
	}

	/**
	 * A selected row of 0 or below, including -1 for no selection, cancels the insert, so nothing
	 * can be added above row 0.
	 */
	public final void insertRowAbove() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		BillFormGrid2 grid = control.getGrid();

		int selectedRow = grid.getSelectedRow();
		if (selectedRow <= 0) {
			return;
		}
		GridRowCmd command = new GridRowCmd(this.billForm, control,
				selectedRow, false);
		this.commandHistory.execute(command, this);
	}

	/**
	 * Unlike inserting above, out-of-range selections are clamped: -1 becomes 0, and 7 in a 5-row
	 * model becomes 4.
	 */
	public final void insertRowBelow() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		BillFormGrid2 grid = control.getGrid();

		int selectedRow = grid.getSelectedRow();
		if (selectedRow < 0) {
			selectedRow = 0;
		} else if (selectedRow >= control.getModel().getRowCount()) {
			selectedRow = control.getModel().getRowCount() - 1;
		}
		GridRowCmd command = new GridRowCmd(this.billForm, control,
				selectedRow, true);
		this.commandHistory.execute(command, this);
	}

	/**
	 * The command receives only the form and the grid, not a row index.
	 */
	public final void removeRows() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		RowOperationCmd command = new RowOperationCmd(this.billForm, control);
		this.commandHistory.execute(command, this);
	}

	/**
	 * Column 0 and no selection (-1) both cancel the insert; the current table's linked table goes
	 * with the command so field metadata can follow the new column.
	 */
	public final void insertColumnBefore() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		BillFormGrid2 grid = control.getGrid();

		int selectedColumn = grid.getSelectedColumn();
		if (selectedColumn <= 0) {
			return;
		}
		GridColumnCmd command = new GridColumnCmd(this.billForm, control,
				selectedColumn, false, this.designPane.getCurrentTable()
						.getLinkedTable());
		this.commandHistory.execute(command, this);
	}

	/**
	 * Clamps like insertRowBelow: -1 becomes 0, and any index past the last column becomes the
	 * last column.
	 */
	public final void insertColumnAfter() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		BillFormGrid2 grid = control.getGrid();

		int selectedColumn = grid.getSelectedColumn();
		if (selectedColumn < 0) {
			selectedColumn = 0;
		}
		if (selectedColumn >= control.getModel().getColumnCount()) {
			selectedColumn = control.getModel().getColumnCount() - 1;
		}
		GridColumnCmd command = new GridColumnCmd(this.billForm, control,
				selectedColumn, true, this.designPane.getCurrentTable()
						.getLinkedTable());
		this.commandHistory.execute(command, this);
	}

	public final void deleteColumns() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		ColumnDeleteCmd command = new ColumnDeleteCmd(this.billForm, control,
				this.designPane.getCurrentTable().getLinkedTable());
		this.commandHistory.execute(command, this);
	}

	/**
	 * Syncs the toolbar's undo and redo buttons with the history, then tells the design pane that
	 * the content changed.
	 */
	@Override
	public final void updateCmdStatus() {
		boolean canUndo = this.commandHistory.canUndo();
		boolean canRedo = this.commandHistory.canRedo();
		this.toolBarPane.undoButton.setEnabled(canUndo);
		this.toolBarPane.redoButton.setEnabled(canRedo);
		this.designPane.notifyModified();
	}

	@Override
	public final void fireControlActivated(IBillFormControl control) {
	}

	@Override
	public final void firePanelActivated(IBillFormPanel panel, boolean byUser) {
		if (this.optListener != null) {
			this.optListener.firePanelActivated(panel, byUser);
		}
	}

	/**
	 * Dragging a line resizes the column to the given size; any other column drag becomes a
	 * value-adjust command that carries no size.
	 */
	@Override
	public final void firePanelColumnDrapDrop(IBillFormPanel panel, int xType,
			int col, int size, boolean dragLine, boolean fixMove) {
		IBaseCmd command = null;
		if (dragLine) {
			command = new ColumnResizeCmd3(this.billForm, panel.getPanelName(),
					xType, size, col);
		} else {
			command = new AdjustValueCmd(this.billForm, panel
					.getPanelName(), xType, col);
		}

		this.commandHistory.execute(command, this);
	}

	/**
	 * Same split for rows: a line drag resizes the row to the given size, anything else adjusts
	 * the row value.
	 */
	@Override
	public final void firePanelRowDragDrop(IBillFormPanel panel, int yType, int row,
			int size, boolean dragLine, boolean fixMove) {
		IBaseCmd command = null;
		if (dragLine) {
			command = new PaneResizeCmd(this.billForm, panel.getPanelName(),
					yType, size, row);
		} else {
			command = new AdjustValueCommand(this.billForm, panel
					.getPanelName(), yType, row);
		}

		this.commandHistory.execute(command, this);
	}

	/**
	 * Places a new control at the given cell of a panel. Templates go through the XPath branch,
	 * grids first ask for a source table, and etUNKNOWN does nothing. Every path that changes the
	 * form runs through one history command.
	 */
	final void addControl(IBillFormPanel panel, ControlInfo info,
			int row, int column, int width, int height) {
		if (info.controlType == EControlType.etTEMPLATE) {
			String split[] = StringUtil.split(null, "|");
			String group = split[0];
			String template = split[1];
			// Selects the Template element with the given name inside the Group element with the
			// given name.
			String expression = "/Groups/Group[@Name='" + group
					+ "']/Template[@Name='" + template + "']";
			XPathFactory factory = XPathFactory.newInstance();
			XPath xpath = factory.newXPath();
			NodeList nTemp = null;
			try {
				nTemp = (NodeList) xpath.evaluate(expression, (Object) null,
						XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			if (nTemp.getLength() > 0) {
				Element e = (Element) nTemp.item(0);
				NodeList meta = e.getElementsByTagName("MetaField");
				// Each MetaField element of the template becomes one unit; all of them are added
				// together by one ControlGroupCmd below, so one undo removes the whole group.
				ControlUnit selectedUnits[] = new ControlUnit[meta.getLength()];
				for (int i = 0; i < meta.getLength(); i++) {
					Element ele = (Element) meta.item(i);
					BillMetaField mf = new BillMetaField();
					mf.ReadProperties(null, ele, 0);
					BillMetaField field = mf;

					String fieldKey = mf.Key;
					IUnitFactory unitFactory = UnitFactory.getInstance();
					EControlType controlType = field.ControlType;
					BillMetaUICheckBox checkBox = null;
					boolean isRadio;

					// A checkbox whose metadata has a non-empty radio group key gets a radio-style
					// unit type; every other control gets isRadio false.
					if ((field.ControlType == EControlType.etCHECKBOX)
							&& (field.ControlObj != null)) {
						checkBox = (BillMetaUICheckBox) field.ControlObj;
						if ((checkBox.RadioGroupKey == null)
								|| (checkBox.RadioGroupKey.isEmpty()))
							isRadio = false;
						else {
							isRadio = true;
						}
					}

					else {
						isRadio = false;
					}
					IUnitType unitType = unitFactory.newUnitType(controlType,
							field.FieldType, false, isRadio, true, true, false);
					ControlUnit unit = new HostedControlUnit(fieldKey, unitType,
							null, false);

					// The metadata element's width and height are used as the unit's column and
					// row spans.
					int column2 = field.ControlObj.width();
					int row2 = field.ControlObj.height();
					unit.setRowSpan(row2);
					unit.setColumnSpan(column2);

					unit.setInitCaption(App.t(field.Caption));
					unit.setFieldCaption(App.t(field.Caption));

					BillMetaUIInnerLabel innerLabel = ModBillFormFunction
							.getMetaUIInnerLabel(field);
					boolean hasInnerLabel=false;
					// An inner label is created only when its panel key is set; it becomes a buddy
					// unit linked both ways with the main unit and shares the field key and
					// caption.
					if ((innerLabel != null) && (innerLabel.PanelKey != null)
							&& (!innerLabel.PanelKey.isEmpty())) {
						hasInnerLabel=true;
					}
					if (hasInnerLabel) {
						BillMetaUIInnerLabel innerLabelNew = innerLabel;
						LabelUnitType labelUnitType = (LabelUnitType) unitFactory
								.newUnitType(EControlType.etLABEL,
										EBillFieldType.ebftVarchar, false,
										false, true, true, null);
						ControlUnit innerUnit=null;
						innerUnit= new HostedControlUnit(
								fieldKey, labelUnitType, null,
								false);
						innerUnit.setBuddyControl(true);

						int width2 = innerLabelNew.width;
						int height2 = innerLabelNew.height;
						innerUnit.setRowSpan(height2);
						innerUnit.setColumnSpan(width2);
						innerUnit.setInitCaption(App
								.t(field.Caption));
						innerUnit.setCaption(App.t(field
								.Caption));
						unit.setInnerLabel(innerUnit);
						innerUnit.setMajorControl(unit);
					}

					ControlUnit majorUnit = unit;

					IUnitType uType = majorUnit.getType();

					// Of the type-specific settings, only label style 1 is copied, and only for
					// type value 7; other values keep the unit's defaults.
					switch (uType.getTypeEnumValue()) {
					case 7: { // label
						BillMetaUILabel lbl = (BillMetaUILabel) field.ControlObj;

						IUnitLabel label = ((IUnitLabel) uType);
						if (lbl.LabelStyle == 1)
							label.setLabelStyle(1);
						break;
					}

					default: {
						break;
					}
					}

					IBillMetaUIElement uiObj = field.ControlObj;
					EnumAlignment alignment = uiObj.getHAlignment();
					if (alignment != null) {
						majorUnit.setEnumHorizontalAlignment(alignment);
					}

					BillMetaUIFont fontAtt = field.getUIFont();
					if (fontAtt != null) {
						Font font = fontAtt.getFont();
						if (font != null) {
							majorUnit.setFont(font);
						}
					}
					// Colors are applied only when their strings are non-empty; parsing goes
					// through BillMetaDesignHelper.parseColor.
					BillMetaUICommon uiCommon = field.getUICommon();
					if (uiCommon != null) {
						String color = uiCommon.color;
						String backColor = uiCommon.backGround;
						if ((color != null) && (!color.isEmpty())) {
							majorUnit.setForeColor(BillMetaDesignHelper
									.parseColor(color));
						}

						if ((backColor != null) && (!backColor.isEmpty())) {
							majorUnit.setBackColor(BillMetaDesignHelper
									.parseColor(backColor));
						}
					}

					unit.setRelationMetaField(field);
					selectedUnits[i] = unit;
					// Positions are the drop cell plus the element's offsets; a result of 0 or
					// below, or past the panel, falls back to the drop cell. Example: row 2 with
					// OffsetY 3 in a 10-row panel gives row 5, while OffsetY 9 gives 11 and falls
					// back to 2.
					int row3 = row + VariantConvertor.toInt(ele.getAttribute("OffsetY"));
					int column3 = column + VariantConvertor.toInt(ele.getAttribute("OffsetX"));
					if ((row3 <= 0) || (row3 >= panel.getRowCount())) {
						row3 = row;
					}
					if ((column3 <= 0) || (column3 >= panel.getColumnCount())) {
						column3 = column;
					}
					selectedUnits[i].setTop(row3);
					selectedUnits[i].setLeft(column3);
				}
				ControlGroupCmd command = new ControlGroupCmd(this.billForm,
						selectedUnits, panel);
				this.commandHistory.execute(command, this);
			}
			return;
		} else if (info.controlType != EControlType.etUNKNOWN) {
			TableFieldCollector tableCollector = null;
			// The dialog result picks the grid's source table: 0 adds the grid with no collector,
			// 2 uses collector 1 (shifted down by one), and a negative result cancels the add.
			if (info.controlType == EControlType.etGRID) {
				Frame f = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
						this);
				TableNameDialog dialog = new TableNameDialog(f,
						this.dataSourceModel);
				dialog.setVisible(true);
				int result = dialog.lastSelectedIndex;
				if (result > 0) {
					tableCollector = this.dataSourceModel
							.getCollector(result - 1);
				} else {
					if (result < 0) {
						return;
					}
				}
			}

			AddControlCommand command = new AddControlCommand(this.billForm,
					info, panel, row, column, width, height,
					tableCollector, this.designPane.getCurrentTable()
							.getLinkedTable());

			this.commandHistory.execute(command, this);

			// Passes 14 to the main pane, the value isNewControlState compares the control flag
			// against.
			this.designMainPane.updateToolsStatus(14, null);
		}
	}

	/**
	 * Converts the main pane's control flag into a control type and adds that control at the
	 * dropped cell range. A flag with no case, such as 14, leaves etUNKNOWN, which addControl
	 * ignores, so the drop does nothing.
	 */
	@Override
	public final void firePanelDragDrop(IBillFormPanel panel, int row,
			int column, int width, int height) {
		ControlInfo info = null;
		int controlType = this.designMainPane.getControlFlag();
		EControlType cType = EControlType.etUNKNOWN;
		switch (controlType) {
		case 33:
			cType = EControlType.etMASKEDIT;
			break;
		case 30:
			cType = EControlType.etTEMPLATE;
			break;
		case 15:
			cType = EControlType.etTEXTBOX;
			break;
		case 34:
			cType = EControlType.etRICHTEXT;
			break;
		case 16:
			cType = EControlType.etNUMTEXTBOX;
			break;
		case 18:
			cType = EControlType.etLABEL;
			break;
		case 22:
			cType = EControlType.etBUTTON;
			break;
		case 21:
			cType = EControlType.etDATETIME;
			break;
		case 19:
			cType = EControlType.etCOMBOBOX;
			break;
		case 17:
			cType = EControlType.etDICTIONARY;
			break;
		case 35:
			cType = EControlType.etTEXTBTN;
			break;
		case 24:
			cType = EControlType.etCHECKBOX;
			break;
		case 20:
			cType = EControlType.etCHECKLISTBOX;
			break;
		case 26:
			cType = EControlType.etGRID;
			break;
		case 25:
			cType = EControlType.etRADIO;
			break;
		case 27:
			cType = EControlType.etHTMLPAGE;
			break;
		case 32:
			cType = EControlType.etBILLCONTAINER;
			break;
		case 28:
			cType = EControlType.etPROGRESS;
			break;
		case 31:
			cType = EControlType.etCHART;
			break;
		case 23:
			cType = EControlType.etHYPERLINK;
			break;
		case 29:
			cType = EControlType.etPICTUREBUTTON;
			break;
		case 36:
			cType = EControlType.etMAP;
			break;
		}

		// Drops carry no key or name; those are given only by insertControl's dialog.
		info = new ControlInfo(null, null, cType);

		addControl(panel, info, row, column, width, height);
	}

	@Override
	public final void fireControlResize(IBillFormPanel panel,
			IBillFormControl control,

			int x, int y, int w, int h, int colCount) {
		// One command holds the new bounds, so a resize or move is a single undo step.
		ControlMoveCmd command = new ControlMoveCmd(this.billForm, control, x,
				y, w, h);
		this.commandHistory.execute(command, this);
	}

	/**
	 * Updates the toolbar and property panes after a selection change. Button 301 is enabled only
	 * while something is selected, the table tools only while exactly one grid is selected, and
	 * the property area shows the grid edit pane for a single grid and the base pane for any other
	 * selection.
	 */
	@Override
	public final void fireSelectionChanged() {
		BaseBillFormSelectionModel model = this.billForm.getElementContainer().getSelectionModel();

		CommandButton buttonTemp = (CommandButton) this.toolBarPane.buttonMap
				.get(Integer.valueOf(301));
		if (buttonTemp != null) {
			if (model.getSelectedCount() > 0) {
				buttonTemp.setEnabled(true);
			} else {
				buttonTemp.setEnabled(false);
			}
		}

		if (model.getSelectedCount() == 1) {
			IBillFormControl control = model.getControl(0);
			if (control.isGrid()) {
				enableTableTools();
			} else {
				disableTableTools();
			}
		} else {
			disableTableTools();
		}
		
		if ((model.getSelectedCount() == 1)
				&& (model.getControl(0).isGrid())) {
			IPropPane pane = this.propPaneHolder.showEditPane();
			pane.update((ControlGrid2) model.getControl(0));
		} else {
			IPropPane pane = this.propPaneHolder.showPane(this.propPaneHolder.basePane);
			pane.update(model);
		}

		// The outer listener is told last, after the local toolbar and panes are updated.
		if (this.optListener != null) {
			this.optListener.fireSelectionChanged();
		}
	}

	private void enableTableTools() {
		this.toolBarPane.setToolBarEnabled(true);
	}

	private void disableTableTools() {
		this.toolBarPane.setToolBarEnabled(false);
	}

	/**
	 * Any cell selection inside a grid shows that grid's edit pane and refreshes the alignment
	 * buttons to the new cell.
	 */
	@Override
	public final void fireGridSelectionChanged(int gridIndex, int region, int row,
			int col, int type) {
		IPropPane pane = this.propPaneHolder.showEditPane();
		ControlGrid2 currentGrid = this.billForm.getGridControl(gridIndex);
		pane.update(currentGrid);

		this.toolBarPane.updateAlignState();
	}

	/**
	 * Runs the delete only if no selected non-grid control is a reserved column of the current
	 * table type. One reserved key shows a message and cancels the whole delete, so no control at
	 * all is removed; grids are not checked.
	 */
	@Override
	public final void firePanelControlDelete(IBillFormPanel panel) {
		ElementContainer container = this.billForm.getElementContainer();
		BaseBillFormSelectionModel selectedModel = container
				.getSelectionModel();
		if (!selectedModel.isEmpty()) {
			for (Iterator it = selectedModel.iterator(); it.hasNext();) {
				IBillFormControl control = (IBillFormControl) it.next();
				if (!control.isGrid()) {
					ControlUnit unit = (ControlUnit) control;
					String key = unit.getKey();
					if (ReservedColumns.isReservedColumn(key, this.designPane
							.getLinkedTable().TableType)) {
						JOptionPane.showMessageDialog(null, key + "是系统字段 ,不能删除！",
								"提示信息", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}
			}
		}
		DeleteControlCmd command = new DeleteControlCmd(this.billForm, panel);
		this.commandHistory.execute(command, this);
	}

	@Override
	public final void firePanelControlMoveDown(IBillFormPanel panel) {
	}

	@Override
	public final void firePanelControlMoveLeft(IBillFormPanel panel) {
	}

	@Override
	public final void firePanelControlMoveRight(IBillFormPanel panel) {
	}

	@Override
	public final void firePanelControlMoveUp(IBillFormPanel panel) {
	}

	/**
	 * The move command gets the source panel name and the target point.
	 */
	@Override
	public final void fireControlDragDrop(IBillFormPanel panelFrom,
			IBillFormPanel panelTo, Point from, Point to) {
		MoveControlsCmd2 command = new MoveControlsCmd2(this.billForm, panelFrom
				.getPanelName(), to);
		this.commandHistory.execute(command, this);
	}

	/**
	 * Copy goes through the history like every other edit.
	 */
	public final void copyControls() {
		CopyControlsCmd command = new CopyControlsCmd(this.billForm);
		this.commandHistory.execute(command, this);
	}

	public final void applyControlBatch() {
		BillFormUndoCmd command = new BillFormUndoCmd(this.billForm);
		this.commandHistory.execute(command, this);
	}

	public final void pasteControls() {
		ControlPasteCommand command = new ControlPasteCommand(this.billForm);
		this.commandHistory.execute(command, this);
	}

	/**
	 * The property pane is refreshed even when nothing was undone, so it always matches the form
	 * after the call.
	 */
	public final void undo() {
		if (this.commandHistory.canUndo()) {
			this.commandHistory.undo(this);
		}
		refreshPropertyPane();
	}

	public final void redo() {
		if (this.commandHistory.canRedo()) {
			this.commandHistory.redo(this);
		}
		refreshPropertyPane();
	}

	/**
	 * Properties 3 and 4 go to the resize command, and for those the value must be an Integer or
	 * the cast fails; any other property becomes a plain value command.
	 */
	@Override
	public final void panelPropertyChanged(IBillFormPanel panel, int prop, Object value) {
		IBaseCmd command = null;
		if ((prop == 4) || (prop == 3)) {
			command = new PanelResizeCmd(this.billForm, panel, prop,
					(Integer) value);
		} else {
			command = new PanelValueCmd(this.billForm, panel, prop, value);
		}
		this.commandHistory.execute(command, this);
	}

	/**
	 * Each property edit on the selected units becomes one command, and the context is passed in
	 * as well.
	 */
	@Override
	public final void ControlPropertyChanged(ArrayList units,
			EControlProperty prop, Object value) {
		ControlPropertyCommand context = new ControlPropertyCommand(this, this.billForm, units,
				prop, value);

		this.commandHistory.execute(context, this);
	}

	@Override
	public final void BillPropertyChanged(IPropPane pane, BillMetaLinkedTable linkedTable,
			EBillProperty prop, Object value) {
		PropertyChangeCmd command = new PropertyChangeCmd(this.billForm, pane,
				linkedTable, prop, value);
		this.commandHistory.execute(command, this);
	}

	/**
	 * Applies a cell property to a span of a grid through the history; after an alignment change
	 * the toolbar's alignment buttons are refreshed from the grid.
	 */
	@Override
	public final void GridPropertyChanged(ControlGrid2 grid,
			EControlProperty prop, CellSpan2 span, Object value) {
		CellChangeCommand command = new CellChangeCommand(this.billForm, this, grid
				.getGridIndex(), span, prop, value, this.designPane
				.getCurrentTable().getLinkedTable());
		this.commandHistory.execute(command, this);
		if (prop == EControlProperty.horizontalAlign) {
			this.toolBarPane.updateAlignState();
		}
	}

	@Override
	public final BillMetaTableList getDataSourceModel() {
		return this.dataSourceModel;
	}

	@Override
	public final BillMetaLinkedTable getQueryMetaLinkedTable() {
		BillMetaLinkedTable linkedTable = this.designPane.getCondTable();
		return linkedTable;
	}

	@Override
	public final BillMetaLinkedTable getViewMetaLinkedTable() {
		BillMetaLinkedTable linkedTable = this.designPane.getViewTable();
		return linkedTable;
	}

	@Override
	public final BillMetaTable getMetaTable() {
		BillMetaTable metaTable = this.designPane.getCurrentTable();
		return metaTable;
	}

	@Override
	public final BillMetaLinkedTable getMetaLinkedTable() {
		BillMetaLinkedTable linkedTable = this.designPane.getLinkedTable();
		return linkedTable;
	}

	@Override
	public final BillMetaLinkedTable getQueryViewMetaLinkedTable() {
		BillMetaLinkedTable linkedTable = this.designPane.getCondViewTable();
		return linkedTable;
	}

	/**
	 * Refreshes whichever pane the holder currently shows; with none shown it does nothing.
	 */
	@Override
	public final void refreshPropertyPane() {
		if (this.propPaneHolder.currentPane != null) {
			this.propPaneHolder.currentPane.refresh();
		}
	}

	@Override
	public final void onDataSourceModelChanged() {
		this.designPane.refreshSourcePane();
	}

	/**
	 * Records the clicked panel, row and column in the static fields, then builds a menu fitted to
	 * the panel. Control, row and column items appear only for type 0 panels that are not split,
	 * the row-height and column-width items also need a row or column under the cursor, and the
	 * title-properties item is always present.
	 */
	@Override
	public final void firePanelRightClick(IBillFormPanel panel,
			IBillFormPanel ownerPanel, int row, int column, int x, int y) {
		rightClickPanel = panel;
		rightClickRow = row;
		rightClickColumn = column;

		int panelType = panel.getPanelType();

		boolean isSplitted = panel.isSplitted();

		boolean allowAddControl = (panelType == 0) && (!isSplitted);

		// The parent is resolved through panel() before its type is checked.
		IBillFormPanel parentPanel = panel.getParentPanel();
		if (parentPanel != null) {
			parentPanel = parentPanel.panel();
		}
		// The split-panel parent is the clicked panel when it is a split type 0 panel, or else its
		// type 0 parent; if neither holds, the value from an earlier click stays.
		if ((panelType == 0) && (isSplitted)) {
			rightClickParent = panel;
		} else if ((parentPanel != null) && (parentPanel.getPanelType() == 0)) {
			rightClickParent = parentPanel;
		}

		JPopupMenu popup = new JPopupMenu("panel");

		if (allowAddControl) {
			JMenuItem item = new JMenuItem("插入控件");
			item.addActionListener(new InsertControlListener(this));
			popup.add(item);
		}

		ElementContainer elementContainer = this.billForm.getElementContainer();
		BaseBillFormSelectionModel selectedModel = elementContainer
				.getSelectionModel();
		// Delete is offered only when something is already selected.
		if ((allowAddControl) && (selectedModel.getSelectedCount() > 0)) {
			JMenuItem item = new JMenuItem("删除控件");
			item.addActionListener(new DeleteControlListener(this));
			popup.add(item);
		}
		popup.addSeparator();

		if (allowAddControl) {
			JMenuItem item = new JMenuItem("插入行");
			item.addActionListener(new InsertColumnListener(this));
			popup.add(item);
		}
		if (allowAddControl) {
			JMenuItem item = new JMenuItem("插入列");
			item.addActionListener(new InsertRowListener(this));
			popup.add(item);
		}
		if (allowAddControl) {
			JMenuItem item = new JMenuItem("删除行");
			item.addActionListener(new DeleteRowListener(this));
			popup.add(item);
		}
		if (allowAddControl) {
			JMenuItem item = new JMenuItem("删除列");
			item.addActionListener(new DeleteColumnListener(this));
			popup.add(item);
		}
		if ((allowAddControl) && (rightClickRow != -1)) {
			JMenuItem item = new JMenuItem("设置行高");
			item.addActionListener(new RowHeightListener(this));
			popup.add(item);
		}
		if ((allowAddControl) && (rightClickColumn != -1)) {
			JMenuItem item = new JMenuItem("设置列宽");
			item.addActionListener(new ColumnWidthListener(this));
			popup.add(item);
		}
		if (allowAddControl) {
			popup.addSeparator();
		}

		if ((panelType == 0) && (!isSplitted)) {
			JMenuItem item = new JMenuItem("面板属性");
			item.addActionListener(new PanelPropertiesListener(this));
			popup.add(item);
			item = new JMenuItem("面板模板属性");
			item.addActionListener(new PanelTemplatePropertiesListener(this));
			popup.add(item);
		}
		if (((panelType == 0) && (isSplitted))
				|| ((parentPanel != null) && (parentPanel.getPanelType() == 0))) {
			JMenuItem item = new JMenuItem("拆分面板属性");
			item.addActionListener(new SplitPanelPropertiesListener(this));
			popup.add(item);
		}
		JMenuItem item = new JMenuItem("面板标题栏属性");
		item.addActionListener(new PanelTitlePropertiesListener(this));
		popup.add(item);
		

		popup.show(ownerPanel.toComponent(), x, y);
	}

	/**
	 * Merges the selected cells of the current grid. No selection, or a selection of only one
	 * cell, returns without a command; a 2x1 span is merged.
	 */
	private void mergeCells() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		BillFormGrid2 grid = control.getGrid();

		CellSpan2 span = grid.getSelectedCellSpan();


		if ((span == null) || (span.getRowCount() <= 1)
				&& (span.getColumnCount() <= 1)) {
			return;
		}
		MergeCellCmd2 command = new MergeCellCmd2(this.billForm, grid,
				span);
		this.commandHistory.execute(command, this);
	}

	/**
	 * Only a missing or 0x0 span is rejected, so unlike mergeCells a single cell still produces a
	 * command.
	 */
	private void mergeSpanCells() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		BillFormGrid2 grid = control.getGrid();

		CellSpan2 span = grid.getSelectedCellSpan();


		if ((span == null) || (span.getRowCount() <= 0)
				&& (span.getColumnCount() <= 0)) {
			return;
		}
		MergeCellsCmd command = new MergeCellsCmd(this.billForm, grid,
				span);
		this.commandHistory.execute(command, this);
	}

	/**
	 * The chart command is given the grid and its index, not the form.
	 */
	private void addChart() {
		ControlGrid2 control = currentGrid();
		if (control == null)
			return;

		BillFormGrid2 grid = control.getGrid();

		int gridIndex = control.getGridIndex();

		AddChartCmd command = new AddChartCmd(grid, gridIndex);
		this.commandHistory.execute(command, this);
	}

	/**
	 * Handles mouse release on a template group header: a right-click shows the shared menu just
	 * above-left of the cursor and aims its delete item at the clicked group; any other button
	 * hides the menu. A null header text is ignored.
	 */
	@Override
	public final void fireMouseReleased(MouseEvent event, int row, String text) {
		if (text == null)
			return;
		if (event.getButton() == MouseEvent.BUTTON3) {
			// Strips the "(模板)" suffix that buildTemplateTools appends, leaving the category key
			// used in templateMap.
			String category = StringUtil.replaceAll(text, "(模板)", "");
			this.popupMenu.setLocation(event.getXOnScreen() - 3, event
					.getYOnScreen() - 3);
			this.popupMenu.setBounds(this.popupMenu.getX(), this.popupMenu
					.getY(), 200, 30);
			this.popupMenu.add(this.deleteMenuItem);
			this.popupMenu.setVisible(true);
			// The delete item is shared with the template buttons (PopupMenuMouseAdapter), so the
			// listener of any earlier right-click goes.
			for (ActionListener listener : this.deleteMenuItem.getActionListeners()) {
				this.deleteMenuItem.removeActionListener(listener);
			}
			this.deleteMenuItem.addActionListener(new RemoveGroupListener(
					this, row, category));
		} else {
			this.popupMenu.setVisible(false);
		}
	}

	public final Component getToolBarPane() {
		return this.toolBarPane;
	}

	/**
	 * Runs a toolbar or menu command by numeric code, after stopEditing commits any open editor.
	 * Codes 0 to 11 act on panels and the history, 201 to 212 on the current grid, and 301 opens
	 * the save-as-template dialog; unknown codes do nothing. The property pane is refreshed after
	 * every code.
	 */
	public final void handleMenuCommand(int command) {
		stopEditing();

		switch (command) {
		case 0: {
			splitPanel(1);
			break;
		}
		case 1: {
			splitPanel(0);
			break;
		}
		case 2: {
			IBillFormPanel curPanel = this.billForm.getActivePanel();
			if (curPanel == null)
				break;
			PanelSplitCommand cmd = new PanelSplitCommand(this.billForm,
					curPanel.getPanelName());
			this.commandHistory.execute(cmd, this);
			break;
		}
		case 3: {
			IBillFormPanel curPanel = this.billForm.getActivePanel();
			if (curPanel == null)
				break;
			String panelName = curPanel.getPanelName();
			PanelToTabCommand cmd = new PanelToTabCommand(this.billForm,
					panelName);
			this.commandHistory.execute(cmd, this);
			break;
		}
		case 4: {
			IBillFormPanel curPanel = this.billForm.getActivePanel();
			if (curPanel == null)
				break;
			TabGroupCmd cmd = new TabGroupCmd(this.billForm,
					curPanel.getPanelName());
			this.commandHistory.execute(cmd, this);
			break;
		}
		case 5: {
			commandHistory.undo(this);
			break;
		}
		case 6: {
			commandHistory.redo(this);
			break;
		}
		case 7: {
			PanelSwapCommand cmd = new PanelSwapCommand(this.billForm);
			this.commandHistory.execute(cmd, this);
			break;
		}
		case 8: { // 加tab页
			IBillFormPanel curPanel = this.billForm.getActivePanel();
			if (curPanel == null)
				break;
			BillFormTabPanel tabPanel = null;
			// Type 3 is cast to a tab panel. The new tab goes to the active panel if it has that
			// type, or else to its parent if the parent does; otherwise nothing is added.
			if (curPanel.getPanelType() == 3) {
				tabPanel = (BillFormTabPanel) curPanel;
			} else {
				IBillFormPanel parent = curPanel.getParentPanel();
				if (parent != null) {
					if (parent.getPanelType() == 3) {
						tabPanel = (BillFormTabPanel) parent;
					}
				}
			}
			if (tabPanel != null) {
				AddTabCommand cmd = new AddTabCommand(this.billForm,
						tabPanel.getPanelName(), tabPanel.getSelectedIndex());
				this.commandHistory.execute(cmd, this);
			}
			break;
		}
		case 9: {
			IBillFormPanel curPanel = this.billForm.getActivePanel();
			if (curPanel == null)
				break;
			PanelSplitCommand2 cmd = new PanelSplitCommand2(
					this.billForm, curPanel.getPanelName());
			this.commandHistory.execute(cmd, this);
			break;
		}
		case 10: {
			IBillFormPanel activePanel = this.billForm.getActivePanel();
			if (activePanel == null)
				break;
			int type = activePanel.getPanelType();
			ElementContainer elementContainer = this.billForm
					.getElementContainer();
			BaseBillFormSelectionModel selectedModel = elementContainer
					.getSelectionModel();
			// Only when nothing is selected and the active panel is an unsplit type 0 panel are
			// its row heights and column widths cloned into slot 0. The clones keep later edits to
			// the panel from changing the stored copy.
			if ((selectedModel.isEmpty()) && (type == 0)
					&& (!activePanel.isSplitted())) {
				BillFormPanel panel = (BillFormPanel) activePanel;
				BillFormLitePaneModel paneModel = panel.getModel();
				DoubleArrayPair slot = new DoubleArrayPair();
				slot.xValues = paneModel.rowHeights.clone();
				slot.yValues = paneModel.columnWidths.clone();
				SlotHolder.INSTANCE.setSlot(0, slot);
			}
			break;
		}
		case 11: {
			IBillFormPanel curPanel = this.billForm.getActivePanel();
			ElementContainer elementContainer = this.billForm
					.getElementContainer();
			// Same preconditions as code 10: an active, unsplit type 0 panel and an empty
			// selection.
			if ((curPanel == null) || (!elementContainer.getSelectionModel().isEmpty())
					|| (curPanel.getPanelType() != 0)
					|| (curPanel.isSplitted())) {
				break;
			}
			PanelLayoutCmd2 cmd = new PanelLayoutCmd2(this.billForm,
					curPanel.getPanelName());
			this.commandHistory.execute(cmd, this);

			break;
		}
		case 201: {
			insertRowAbove();
			break;
		}
		case 202: {
			insertRowBelow();
			break;
		}
		case 203: {
			removeRows();
			break;
		}
		case 204: {
			insertColumnBefore();
			break;
		}
		case 205: {
			insertColumnAfter();
			break;
		}
		case 206: {
			deleteColumns();
			break;
		}
		// The three alignment codes share one handler, which maps each to a text value.
		case 207:
		case 208:
		case 209: {
			setAlignment(command);
			break;
		}
		case 210: {
			mergeCells();
			break;
		}
		case 211: {
			mergeSpanCells();
			break;
		}
		case 212: {
			addChart();
			break;
		}
		// The group name field is an editable combo preloaded with the existing categories in
		// templateMap order. Its editor text field, the name field, the dialog and the template
		// map are handed to the save action that runs on confirm.
		case 301: {

			JCentererDialog dialog = new JCentererDialog();

			dialog.setLayout(new FormLayout(
					"fill:10px:none,fill:250px:none,fill:10:none",
					"fill:50px:none,fill:19px:none"));
			dialog.setResizable(false);
			dialog.setTitle("另存为模板");
			JPanel panel = new JPanel();
			FormLayout layout = new FormLayout("fill:60px:none,fill:185px:grow",
					"fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none");
			JLabel name = new JLabel("模板名称");
			JTextField textInput = new JTextField("");

			JLabel category = new JLabel("组名称");
			JComboBox comboInput = new JComboBox();
			comboInput.setEditable(true);

			TemplateSaveAction saveAction = new TemplateSaveAction(
					this.configPath, null, this.billForm, textInput,
					(JTextField) comboInput.getEditor().getEditorComponent(),
					dialog, this.templateMap, this,
					BillDesignSetting.getResourceResolver());

			Set set = this.templateMap.entrySet();
			Iterator it = set.iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				comboInput.addItem(entry.getKey());
			}

			panel.setLayout(layout);
			panel.add(name, new CellConstraints(1, 2, 1, 1));
			panel.add(textInput, new CellConstraints(2, 2, 1, 1));
			panel.add(category, new CellConstraints(1, 4, 1, 1));
			panel.add(comboInput, new CellConstraints(2, 4, 1, 1));

			JPanel controlPanel = new JPanel();
			controlPanel.setLayout(new FormLayout(
					"fill:96px:none,fill:73px:none,fill:6px:none,fill:73:none",
					"fill:19px:none"));
			JButton okButton = new JButton("确定");
			okButton.addActionListener(saveAction);
			JButton cancelButton = new JButton("取消");
			cancelButton.addActionListener(new DialogDisposeListener(this,
					dialog));
			controlPanel.add(okButton, new CellConstraints(2, 1, 1, 1));
			controlPanel.add(cancelButton, new CellConstraints(4, 1, 1, 1));
			dialog.add(panel, new CellConstraints(2, 1, 1, 1));
			dialog.add(controlPanel, new CellConstraints(2, 2, 1, 1));
			dialog.setSize(270, 100);

			dialog.setVisible(true);
			break;
		}
		default: {
			break;
		}
		}
		refreshPropertyPane();
	}

	/**
	 * Turns codes 207, 208 and 209 into LEFT, CENTER and RIGHT and applies the value to the
	 * normalized selected span. The change goes through GridPropertyChanged, so it is undoable and
	 * the toolbar alignment state follows it.
	 */
	private void setAlignment(int alignment) {
		ControlGrid2 control = currentGrid();
		String value = null;
		switch (alignment) {
		case 207:
			value = "LEFT";
			break;
		case 208:
			value = "CENTER";
			break;
		case 209:
			value = "RIGHT";
		}
		if (!StringUtil.isBlankOrNull(value)) {
			CellSpan2 span = BillGridHelper2.normalizeSpan(control
					.getGrid().getSelectedCellSpan());

			GridPropertyChanged(control, EControlProperty.horizontalAlign, span,
					value);
		}
	}

	@Override
	public final void fireIsViewPropertyChanged(String whichTable,
			String fieldKey, boolean isView) {
		this.designPane.fireIsViewPropertyChanged(whichTable, fieldKey, isView);
	}

	/**
	 * Any control flag other than 14 counts as being in new-control state.
	 */
	@Override
	public final boolean isNewControlState() {
		if (this.designMainPane.getControlFlag() != 14) {
			return true;
		}
		return false;
	}

	/**
	 * Lists dictionary choices. First come the dictionary and multi-dictionary tables, except a
	 * key equal to "DicModule" ignoring case, then every layer relation of the layer metadata.
	 * Each table's display text carries the same "[多层]" suffix whichever of the two types it has;
	 * the third value is key and caption without it.
	 */
	@Override
	public final LabelledValue[] getAllDictionaryItem() {
		ArrayList list = new ArrayList();
		LabelledValue lv = null;
		for (Iterator it = BillDesignSetting.getMetaData().MetaTables
				.iterator(); it.hasNext();) {
			BillMetaTable metaTable = (BillMetaTable) it.next();
			if ((metaTable.TableType == EBillTableType.ebttDictionary)
					|| (metaTable.TableType == EBillTableType.ebttMultiDictionary)) {
				if (!metaTable.Key.equalsIgnoreCase("DicModule")) {
					lv = new LabelledValue(metaTable.Key, metaTable.Key + " "
							+ metaTable.Caption + "[多层]", metaTable.Key + " "
							+ metaTable.Caption);
					list.add(lv);
				}
			}

		}

		for (LayerMetaRelation relation : BillUIHelp.getLayerMetaData()
				.getLayerRelations().values()) {
			lv = new LabelledValue(relation.Key, relation.Key + " "
					+ relation.Caption, relation.Key + " " + relation.Caption);
			list.add(lv);
		}
		return (LabelledValue[]) list.toArray(new LabelledValue[0]);
	}

	/**
	 * Dragging a tab onto another swaps the two sub-panels through one undoable command.
	 */
	@Override
	public final void fireTabItemDraged(IBillFormPanel tabPanel, int selectTab,
			int dropTab) {
		SwapPanelCmd command = new SwapPanelCmd(this.billForm, tabPanel
				.getPanelName(), selectTab, dropTab);
		this.commandHistory.execute(command, this);
	}

	/**
	 * Stores the tab panel in the static field and the tab index in the instance field, then shows
	 * the menu. Delete and tab-property items appear only when the click hit a tab (index 0 or
	 * more); adding a sub-panel is always offered.
	 */
	@Override
	public final void fireTabItemRightMouseClick(IBillFormPanel panel, int tabIndex,
			int x, int y) {
		rightClickPanel = panel;
		rightClickTab = tabIndex;

		JPopupMenu popup = new JPopupMenu("panel");
		JMenuItem item = new JMenuItem("新增子面板");
		popup.add(item);
		item.addActionListener(new AddSubPanelListener(this));
		if (tabIndex >= 0) {
			item = new JMenuItem("删除子面板");
			popup.add(item);
			item.addActionListener(new DeleteSubPanelListener(this));

			item = new JMenuItem("Tab页属性");
			popup.add(item);
			item.addActionListener(new BillFormOpenListener(this));
		}
		popup.addSeparator();
		String panelName = rightClickPanel.getPanelName();
		item = new JMenuItem("面板:" + panelName);
		item.addActionListener(new PanelItemListener(this));
		popup.add(item);
		item = new JMenuItem("面板标题栏属性");
		item.addActionListener(new PanelActionListener(this));
		popup.add(item);
		popup.show(panel.toComponent(), x, y);
	}

	/**
	 * A change of the embedded editor in a grid shows that grid's edit pane and enables the table
	 * tools, without checking the selection model.
	 */
	@Override
	public final void fireGridEmbeddableChanged(int gridIndex,
			IGridEmbeddable newEmbeddable, IGridEmbeddable oldEmbeddable) {
		ControlGrid2 aGrid = this.billForm.getGridControl(gridIndex);

		enableTableTools();

		IPropPane pane = this.propPaneHolder.showEditPane();
		pane.update(aGrid);
	}

	/**
	 * Embedded-editor property edits run through the history with the current linked table, like
	 * cell property edits.
	 */
	@Override
	public final void EmbeddablePropertyChanged(ControlGrid2 grid,
			EControlProperty prop, IGridEmbeddable emb, Object value) {
		GridFieldPropertyCmd command = new GridFieldPropertyCmd(this.billForm,
				this, grid.getGridIndex(), emb, prop, value, this.designPane
						.getCurrentTable().getLinkedTable());
		this.commandHistory.execute(command, this);
	}

	// popup menu on a grid header: row 0 offers column operations, column 0 row operations
	static void showGridPopupMenu(BillMetaContext context, int gridIndex,
			int row, int column, int x, int y) {
		ControlGrid2 grid = (ControlGrid2) context.billForm
				.getElementContainer().getGrid(gridIndex);
		// Editing is stopped before the menu opens, so an open cell editor does not stay active
		// while a structural command runs.
		context.stopEditing();
		// Negative coordinates show nothing. A cell in neither row 0 nor column 0 adds no items
		// and no menu appears; cell (0,0) gets both the column and the row items.
		if (row >= 0 && column >= 0) {
			JPopupMenu popup = new JPopupMenu("grid");
			boolean hasItems = false;
			if (row == 0) {
				hasItems = true;
				JMenuItem item = new JMenuItem("前插一列");
				item.addActionListener(new InsertColumnBeforeListener(context));
				popup.add(item);
				item = new JMenuItem("后插一列");
				item.addActionListener(new InsertColumnAfterListener(context));
				popup.add(item);
				item = new JMenuItem("删除列");
				item.addActionListener(new DeleteGridColumnListener(context));
				popup.add(item);
			}
			if (column == 0) {
				hasItems = true;
				JMenuItem item = new JMenuItem("前插一行");
				item.addActionListener(new InsertRowBeforeListener(context));
				popup.add(item);
				item = new JMenuItem("后插一行");
				item.addActionListener(new InsertRowAfterListener(context));
				popup.add(item);
				item = new JMenuItem("删除行");
				item.addActionListener(new DeleteGridRowListener(context));
				popup.add(item);
			}
			if (row == 0) {
				hasItems = true;
				popup.addSeparator();
				JMenuItem item = new JMenuItem("列前移");
				item.addActionListener(new MoveColumnLeftListener(context));
				popup.add(item);
				item = new JMenuItem("列后移");
				item.addActionListener(new MoveColumnRightListener(context));
				popup.add(item);
				item = new JMenuItem("列移至");
				item.addActionListener(new MoveColumnToListener(context));
				popup.add(item);
			}
			if (hasItems) {
				popup.show(grid.getGrid().toFocusComponent(), x, y);
			}
		}
	}

	/**
	 * Moves the selected column one place left, but only from column 2 on, so column 1 never moves
	 * into column 0: selected 3 moves to 2, selected 1 stays.
	 */
	static void moveColumnLeft(BillMetaContext context) {
		ControlGrid2 grid = context.currentGrid();
		if (grid != null) {
			int selectedColumn = grid.getGrid().getSelectedColumn();
			BillFormTableModel2 model = grid.getModel();
			if (selectedColumn > 1 && selectedColumn < model.getColumnCount()) {
				ColumnMoveCmd command = new ColumnMoveCmd(grid.getGrid(),
						grid.getModel(), selectedColumn, selectedColumn - 1);
				context.commandHistory.execute(command, context);
			}
		}
	}

	/**
	 * Moves the selected column one place right, up to the second-to-last column; the last column
	 * stays where it is.
	 */
	static void moveColumnRight(BillMetaContext context) {
		ControlGrid2 grid = context.currentGrid();
		if (grid != null) {
			int selectedColumn = grid.getGrid().getSelectedColumn();
			BillFormTableModel2 model = grid.getModel();
			if (selectedColumn > 0 && selectedColumn < model.getColumnCount() - 1) {
				ColumnMoveCmd command = new ColumnMoveCmd(grid.getGrid(),
						model, selectedColumn, selectedColumn + 1);
				context.commandHistory.execute(command, context);
			}
		}
	}

	// lets the user pick a field column and moves the selected column next to it
	static void moveColumnTo(BillMetaContext context) {
		// The dialog lists each field of the first data row as key to "Caption|index". A closed
		// dialog, a key with no entry, a malformed value, or picking the selected column itself
		// does nothing.
		ControlGrid2 grid = context.currentGrid();
		if (grid != null) {
			int selectedColumn = grid.getGrid().getSelectedColumn();
			BillFormTableModel2 model = grid.getModel();
			LinkedHashMap map = new LinkedHashMap();
			if (selectedColumn > 0 && selectedColumn <= model.getColumnCount() - 1) {
				int indexRow = BillGridHelper2.getInstanceForModel(model)
						.findFirstDataRow();
				for (int i = 1; i < model.getColumnCount(); i++) {
					BillFormCell2 cell = model.getCell(indexRow, i);
					Object data = cell.userData;
					if (data != null) {
						BillMetaField field = (BillMetaField) data;
						map.put(field.Key, field.Caption + "|" + i);
					}
				}
				MoveToDialog dialog = new MoveToDialog(map);
				dialog.setVisible(true);
				String value;
				String[] parts;
				int target;
				if ((value = (String) map.get(dialog.selectedKey)) != null
						&& value.length() > 0
						&& (parts = StringUtil.split(value, "|")).length == 2
						&& (target = VariantConvertor.toInt(parts[1])) != selectedColumn) {
					// Three separate history commands run in order: insert a blank column at the
					// target with the selected column's width, move between target and source,
					// then delete with focus on the source. Source shifts right by one when the
					// selected column lay right of the target: selected 5 with target 2 gives
					// source 6, while selected 1 with target 4 stays 1.
					int columnWidth = model.getColumnWidth(selectedColumn);
					GridColumnCmd insertCommand = new GridColumnCmd(
							context.billForm, grid, target, false,
							context.designPane.getCurrentTable().getLinkedTable());
					context.commandHistory.execute(insertCommand, context);
					grid.getGrid().setFocusCell(indexRow, target, true);
					model.setColumnWidth(target, columnWidth);
					int source = selectedColumn;
					if (selectedColumn > target) {
						source = selectedColumn + 1;
					}
					ColumnMoveCmd moveCommand = new ColumnMoveCmd(grid.getGrid(),
							model, target, source);
					context.commandHistory.execute(moveCommand, context);
					grid.getGrid().setFocusCell(indexRow, source, true);
					ColumnDeleteCmd deleteCommand = new ColumnDeleteCmd(
							context.billForm, grid,
							context.designPane.getCurrentTable().getLinkedTable());
					context.commandHistory.execute(deleteCommand, context);
					grid.getGrid().repaint();
				}
			}
		}
	}

	/**
	 * Asks for a control's key, name and type in a dialog and, if confirmed, adds it as a 1x1
	 * control at the clicked cell.
	 */
	static void insertControl(BillMetaContext context, IBillFormPanel panel,
			int row, int column) {
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
				context);
		ControlEditDialog dialog = new ControlEditDialog(frame, "新增控件",
				context.billForm, true);
		dialog.setVisible(true);
		if (dialog.confirmed) {
			context.addControl(panel, new ControlInfo(dialog.controlKey,
					dialog.controlName, dialog.controlType), row, column, 1, 1);
		}
	}

	/**
	 * Acts only on unsplit type 0 panels; the row index goes to the command by panel name, so it
	 * still applies once the panel object is rebuilt.
	 */
	static void insertPanelRow(BillMetaContext context, IBillFormPanel panel,
			int row, int column) {
		if (panel.getPanelType() == 0 && !panel.isSplitted()) {
			InsertPanelRowCmd command = new InsertPanelRowCmd(context.billForm,
					panel.getPanelName(), row);
			context.commandHistory.execute(command, context);
		}
	}

	/**
	 * Same guard as insertPanelRow; only the column index is used.
	 */
	static void insertPanelColumn(BillMetaContext context, IBillFormPanel panel,
			int row, int column) {
		if (panel.getPanelType() == 0 && !panel.isSplitted()) {
			PanelColumnCmd command = new PanelColumnCmd(
					context.billForm, panel.getPanelName(), column);
			context.commandHistory.execute(command, context);
		}
	}

	/**
	 * Also refuses -1, the value stored when the click was outside any row.
	 */
	static void deletePanelRow(BillMetaContext context, IBillFormPanel panel,
			int row, int column) {
		if (row != -1 && panel.getPanelType() == 0 && !panel.isSplitted()) {
			DeletePanelRowCmd command = new DeletePanelRowCmd(context.billForm,
					panel.getPanelName(), row);
			context.commandHistory.execute(command, context);
		}
	}

	/**
	 * Also refuses column -1, the value stored when the click was outside any column.
	 */
	static void deletePanelColumn(BillMetaContext context, IBillFormPanel panel,
			int row, int column) {
		if (column != -1 && panel.getPanelType() == 0 && !panel.isSplitted()) {
			DeletePanelColumnCmd command = new DeletePanelColumnCmd(
					context.billForm, panel.getPanelName(), column);
			context.commandHistory.execute(command, context);
		}
	}

	/**
	 * Only type 0 panels open the dialog; the changed properties from a confirmed dialog are
	 * applied as one command.
	 */
	static void showPanelProperties(BillMetaContext context, IBillFormPanel panel) {
		if (panel.getPanelType() == 0) {
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(
					Frame.class, context);
			PanelPropertyDialog dialog = new PanelPropertyDialog(frame,
					BillDesignSetting.getResourceResolver(), panel);
			dialog.setVisible(true);
			if (dialog.result) {
				BillFormPanelCmd command = new BillFormPanelCmd(
						context.billForm, panel,
						dialog.propPane.getModifyProperties());
				context.commandHistory.execute(command, context);
			}
		}
	}

	/**
	 * Also limited to type 0 panels; after confirmation, the dialog's cancelled flag and related
	 * configuration go into the command with an empty final argument.
	 */
	static void showPanelTemplateProperties(BillMetaContext context,
			IBillFormPanel panel) {
		if (panel.getPanelType() == 0) {
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(
					Frame.class, context);
			PanelPropertiesDialog dialog = new PanelPropertiesDialog(frame, panel);
			dialog.setVisible(true);
			if (dialog.confirmed) {
				PanelPropertyCmd command = new PanelPropertyCmd(
						context.billForm, panel, dialog.cancelled,
						dialog.relatedConfig, "");
				context.commandHistory.execute(command, context);
			}
		}
	}

	/**
	 * Works for any panel type; the changed title properties are applied only when the dialog's
	 * enabled flag is set.
	 */
	static void showPanelTitleProperties(BillMetaContext context,
			IBillFormPanel panel) {
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
				context);
		PanelTitlePropDialog dialog = new PanelTitlePropDialog(frame, panel);
		dialog.setVisible(true);
		if (dialog.enabled) {
			BillFormPanelCmd command = new BillFormPanelCmd(context.billForm, panel,
					dialog.propPane.getModifyProperties());
			context.commandHistory.execute(command, context);
		}
	}
}
