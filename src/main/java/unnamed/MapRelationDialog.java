/*
 * Edits the push and feed-back field mappings of one linked bill relation in a modal dialog that
 * holds two grids. The constructor relinks copies of the source and target bill metadata and
 * builds both grids with field pick-lists drawn from that metadata. It then fills the grids from
 * the relation through loadPushMappings. The static savePushMappings and saveFeedBackMappings
 * rebuild the relation's table and edge collections from the grid rows. State shared between load
 * and save lives in maps keyed by string prefixes: node positions, edge flags, filters, and edges
 * whose source field the current metadata lacks.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaFeedBackBill;
import com.vellelia.myerp.datamap.meta.MapMetaFeedBackBillCollection;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdge;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdgeCollection;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaSourceTable;
import com.vellelia.myerp.datamap.meta.MapMetaSourceTableCollection;
import com.vellelia.myerp.datamap.meta.MapMetaTargetTable;
import com.vellelia.myerp.datamap.meta.MapMetaTargetTableCollection;
import com.vellelia.myerp.datamap.meta.type.EFeedBackType;
import com.vellelia.myerp.datamap.meta.type.EFieldEdgeType;
import com.vellelia.myerp.datamap.meta.type.ELineType;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The dialog is passed as the listener argument when each NAControlGrid2 is created. The gridIndex
 * set on each grid (0 for push, 1 for feed-back) tells callbacks such as buttonClicked which grid
 * fired.
 */
public final class MapRelationDialog extends JDialog implements BillFormUnitListener {

	public boolean changed = false;
	MapMetaLinkedRelation relation = null;
	/**
	 * Read only while the grids and the add, delete and move buttons are built, so changing it
	 * after construction leaves them as they were.
	 */
	boolean editable = true;
	/**
	 * Relinked from a deep clone of the bill's table entry. Loading checks stored edges against
	 * their MetaFields to decide which edges can be shown in a grid.
	 */
	BillMetaLinkedTable srcTable = null;
	BillMetaLinkedTable tgtTable = null;
	/**
	 * Edges whose source field is missing from the source bill (push) or the target bill
	 * (feed-back). They are keyed by "sourceTableKey.targetTableKey", each key holding an
	 * ArrayList of edges. Saving appends them back unchanged, so they survive a round trip even
	 * though no grid shows them.
	 */
	HashMap unmatchedSrcEdges = new HashMap();
	HashMap unmatchedTgtEdges = new HashMap();
	/**
	 * Holds each push source table's filter under filterKeyOf(key), plus the focus and relation
	 * edge keys under "FocusEdge" and "RelationEdge". savePushMappings reads all three kinds back
	 * to restore filters and line types.
	 */
	HashMap edgeFlags = new HashMap();
	BillFormGrid2 pushGrid = null;
	BillFormGrid2 feedBackGrid = null;
	private UnitComboBox feedBackBillCombo = null;
	/**
	 * Diagram coordinates keyed by "Source.", "Target." or "FeedBack." followed by a table key.
	 * Saving reuses a stored point so rebuilt tables keep their place; tables with no entry get
	 * computed defaults.
	 */
	HashMap nodePositions = new HashMap();
	boolean loading = false;
	JButton maximizeButton = null;
	int pushRowIndex = 0;
	int gridCountA = 0;
	int gridCountB = 0;
	int gridCountC = 0;
	/**
	 * Pick-list maps per bill key built by getFieldItems, so each bill's metadata is cloned and
	 * walked at most once per dialog.
	 */
	private HashMap fieldItemCache = new HashMap();

	/**
	 * srcTable and tgtTable must be set before initPushGrid and initFeedBackGrid, because those
	 * read their keys. Both grids must exist before loadPushMappings writes into them.
	 */
	public MapRelationDialog(MapMetaLinkedRelation relation) {
		SkinManagerFacade.init();
		this.setTitle("下推属性");
		this.setResizable(false);
		this.setModal(true);
		this.relation = relation;
		BillMetaTableCollection tables = BillUIHelp.getBillMetaData().MetaTables;
		this.srcTable = ((BillMetaTable) tables.Item(this.relation.SrcBillKey).deepClone())
				.reLinkedTableEx(BillDesignSetting.getResolverByBillKey(this.relation.SrcBillKey));
		this.tgtTable = ((BillMetaTable) tables.Item(this.relation.TgtBillKey).deepClone())
				.reLinkedTableEx(BillDesignSetting.getResolverByBillKey(this.relation.TgtBillKey));
		// The outer layout is a 720px growing column between 5px gutters. Its rows hold the
		// maximize header, the push panel (which grows), the feed-back panel and the button bar,
		// with thin spacer rows between them.
		FormLayout thisLayout = new FormLayout("fill:5px:none,fill:720px:grow,fill:5px:none",
				"fill:25px:none,fill:2px:none,fill:180px:grow,fill:2px:none,fill:180px:none,fill:1px:none,fill:30px:none");
		this.setLayout(thisLayout);
		JPanel panel = new JPanel();
		this.maximizeButton = new JButton("最大化");
		panel.add(this.maximizeButton, new CellConstraints(6, 2, 1, 1));
		this.maximizeButton.addActionListener(new MaximizeToggleListener2(this));
		JPanel panel2 = new JPanel();
		FormLayout panel2Layout = new FormLayout("fill:pref:grow", "fill:pref:none,fill:pref:grow");
		panel2.setLayout(panel2Layout);
		panel2.add(panel, new CellConstraints(1, 2, 1, 1));
		JPanel headerPanel = new JPanel();
		FormLayout headerPanelLayout = new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none", "fill:pref:none");
		headerPanel.setLayout(headerPanelLayout);
		headerPanel.add(this.maximizeButton, new CellConstraints(2, 1, 1, 1));
		panel2.add(headerPanel, new CellConstraints(1, 1, 1, 1));
		this.add(panel2, new CellConstraints(2, 1, 1, 1));
		JPanel pushPanel = new JPanel();
		TitledBorder pushPanelBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "下推字段的关系");
		FormLayout pushPanelLayout = new FormLayout("fill:490px:grow,fill:80px:none,fill:10px:none",
				"fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:65px:grow");
		pushPanel.setBorder(pushPanelBorder);
		pushPanel.setLayout(pushPanelLayout);
		// initPushGrid is what assigns pushGrid, so it must run before toHostComponent is read on
		// the next line.
		initPushGrid();
		pushPanel.add(this.pushGrid.toHostComponent(), new CellConstraints(1, 1, 1, 8));
		// The add, delete, up and down buttons follow the editable flag. Each listener is handed
		// this dialog so it can reach the grids and the package-private helpers.
		JButton addButton = new JButton("新增");
		addButton.setEnabled(this.editable);
		pushPanel.add(addButton, new CellConstraints(2, 1, 1, 1));
		addButton.addActionListener(new AddGridRowAction(this));
		JButton deleteButton = new JButton("删除");
		deleteButton.setEnabled(this.editable);
		deleteButton.addActionListener(new RemoveRowAction2(this));
		pushPanel.add(deleteButton, new CellConstraints(2, 3, 1, 1));
		JButton downButton = new JButton("下移");
		downButton.setEnabled(this.editable);
		downButton.addActionListener(new SelectRowAction(this));
		pushPanel.add(downButton, new CellConstraints(2, 7, 1, 1));
		JButton upButton = new JButton("上移");
		upButton.setEnabled(this.editable);
		upButton.addActionListener(new MoveRowUpAction(this));
		pushPanel.add(upButton, new CellConstraints(2, 5, 1, 1));
		this.add(pushPanel, new CellConstraints(2, 3, 1, 1));
		JPanel reflectPanel = new JPanel();
		TitledBorder reflectPanelBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "目标单据的反填");
		FormLayout reflectPanelLayout = new FormLayout("fill:490:grow,fill:80px:none,fill:10px:none",
				"fill:20px:none,fill:2px:none,fill:20px:none,fill:70px:none,fill:20px:none,fill:20px:none");
		reflectPanel.setBorder(reflectPanelBorder);
		reflectPanel.setLayout(reflectPanelLayout);
		initFeedBackGrid();
		reflectPanel.add(this.feedBackGrid.toHostComponent(), new CellConstraints(1, 1, 1, 6));
		JButton addItemButton = new JButton("新增");
		addItemButton.setEnabled(this.editable);
		addItemButton.addActionListener(new AddItemRowAction(this));
		reflectPanel.add(addItemButton, new CellConstraints(2, 1, 1, 1));
		JButton rowRemoveButton = new JButton("删除");
		rowRemoveButton.setEnabled(this.editable);
		rowRemoveButton.addActionListener(new RowRemoveListener(this));
		reflectPanel.add(rowRemoveButton, new CellConstraints(2, 3, 1, 1));
		this.add(reflectPanel, new CellConstraints(2, 5, 1, 1));
		JPanel buttonPanel = new JPanel();
		FormLayout buttonPanelLayout = new FormLayout(
				"fill:10:none,fill:418px:grow,fill:pref:none,fill:6px:none,fill:pref:none,fill:20px:none",
				"fill:25px:none,fill:4px:none");
		buttonPanel.setLayout(buttonPanelLayout);
		// OK and cancel stay enabled whatever editable is; their listeners also receive the
		// dialog.
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new ReverseFillConfirmListener(this));
		buttonPanel.add(okButton, new CellConstraints(3, 1, 1, 1));
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new CloseDialogListener9(this));
		buttonPanel.add(cancelButton, new CellConstraints(5, 1, 1, 1));
		this.add(buttonPanel, new CellConstraints(2, 7, 1, 1));
		// Resizing is switched back on once the layout is built. pack then sizes the window to the
		// layout's preferred sizes, replacing the 736x547 set just before it.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(true);
		this.addComponentListener(new BoundsTracker(this));
		this.setSize(736, 547);
		this.pack();
		this.repaint();
		// Loading runs last, after both grids and their pick-lists are ready.
		loadPushMappings();
	}

	/**
	 * Recentres the dialog on the screen each time visibility changes, using its current size.
	 * Example: a 1920x1080 screen and a 736x547 dialog give x = 960 - 368 = 592 and y = 540 - 273
	 * = 267, with integer division dropping the half pixel.
	 */
	@Override
	public final void setVisible(boolean b) {
		Dimension toolkitSize = Toolkit.getDefaultToolkit().getScreenSize();
		int actualWidth = this.getWidth();
		int actualHeight = this.getHeight();
		this.setBounds(toolkitSize.width / 2 - actualWidth / 2, toolkitSize.height / 2 - actualHeight / 2, actualWidth,
				actualHeight);
		super.setVisible(b);
	}

	/**
	 * Key under which a source table's filter is kept in edgeFlags; a table key "Head" gives
	 * "Filter_Head". Load and save both go through this method so their keys match.
	 */
	static String filterKeyOf(String sourceTableKey) {
		return "Filter_" + sourceTableKey;
	}

	private void loadPushMappings() {
		// The push grid arrives with the header at row 0 and one empty row at 1. Each shown edge
		// is written into row rowIndex and then a fresh row is appended, so the grid always ends
		// with one empty row.
		int rowIndex = 1;
		MapMetaSourceTableCollection sources = this.relation.getPushSourceTables();
		for (MapMetaSourceTable sourceTable : sources.values()) {
			this.edgeFlags.put(filterKeyOf(sourceTable.getKey()), sourceTable.Filter);
			MapMetaTargetTableCollection targetTables = sourceTable.getMapTargetTables();
			this.nodePositions.put("Source." + sourceTable.getKey(),
					new Point(sourceTable.getStartX(), sourceTable.getStartY()));
			for (MapMetaTargetTable targetTable : targetTables.values()) {
				this.nodePositions.put("Target." + targetTable.getKey(),
						new Point(targetTable.getStartX(), targetTable.getStartY()));
				MapMetaFieldEdgeCollection edges = targetTable.getMapFieldEdges();
				for (Iterator it = edges.values().iterator(); it.hasNext();) {
					MapMetaFieldEdge edge = (MapMetaFieldEdge) it.next();
					String srcFieldKey = edge.SrcKey;
					String tgtFieldKey = edge.TgtKey;
					boolean canEdit = edge.CanBeChange;
					// Focus and relation edges are remembered before the check below, so they
					// count even when the edge is kept aside.
					if (edge.isFocusEdge()) {
						this.edgeFlags.put("FocusEdge", edge.getKey());
					}
					if (edge.isRelationEdge()) {
						this.edgeFlags.put("RelationEdge", edge.getKey());
					}
					// edges whose source is not a field of the source bill are kept aside and restored on save
					if (!this.srcTable.MetaFields.exists(srcFieldKey)) {
						ArrayList list = null;
						// The grouping key joins table keys with a dot: source table "Head" and
						// target table "Detail" give "Head.Detail".
						if (this.unmatchedSrcEdges.containsKey(sourceTable.getKey() + "." + targetTable.getKey())) {
							list = (ArrayList) this.unmatchedSrcEdges.get(sourceTable.getKey() + "." + targetTable.getKey());
						} else {
							list = new ArrayList();
							this.unmatchedSrcEdges.put(sourceTable.getKey() + "." + targetTable.getKey(), list);
						}
						list.add(edge);
						continue;
					}
					// Column 0 takes the row number, 1 the source field key, 2 a fixed arrow
					// label, 3 the target field key and 4 the can-be-changed flag as a Boolean.
					this.pushGrid.setCellValue(rowIndex, 0, Integer.valueOf(rowIndex));
					this.pushGrid.setCellValue(rowIndex, 2, "-->");
					this.pushGrid.setCellValue(rowIndex, 1, srcFieldKey);
					this.pushGrid.setCellValue(rowIndex, 3, tgtFieldKey);
					this.pushGrid.setCellValue(rowIndex, 4, Boolean.valueOf(canEdit));
					this.pushGrid.insertRow(-1, true);
					rowIndex++;
				}
			}
		}
		// Drops the trailing empty row. Three shown edges fill rows 1 to 3 and the blank row 4 is
		// removed. With no shown edges, rowIndex is still 1, so the initial empty row goes and
		// only the header is left.
		this.pushGrid.removeRow(rowIndex);
		// The feed-back grid starts with only its header row. Here each row is appended before it
		// is filled, so no trailing blank row is left behind.
		int feedBackRowIndex = 1;
		MapMetaFeedBackBillCollection feedBackBills = this.relation.getFeedBackBills();
		for (Iterator it = feedBackBills.values().iterator(); it.hasNext();) {
			MapMetaFeedBackBill feedBackBill = (MapMetaFeedBackBill) it.next();
			MapMetaSourceTableCollection feedBackSources = feedBackBill.getFeedBackSourceTables();
			for (Iterator srcIt = feedBackSources.values().iterator(); srcIt.hasNext();) {
				MapMetaSourceTable sourceTable = (MapMetaSourceTable) srcIt.next();
				MapMetaTargetTableCollection targets = sourceTable.getMapTargetTables();
				// A feed-back source table is a table of the target bill, so its position is
				// stored under "Target.". It can overwrite the point recorded above for a push
				// target table with the same key.
				this.nodePositions.put("Target." + sourceTable.getKey(),
						new Point(sourceTable.getStartX(), sourceTable.getStartY()));
				for (MapMetaTargetTable targetTable : targets.values()) {
					this.nodePositions.put("FeedBack." + targetTable.getKey(),
							new Point(targetTable.getStartX(), targetTable.getStartY()));
					MapMetaFieldEdgeCollection edges = targetTable.getMapFieldEdges();
					for (MapMetaFieldEdge edge : edges.values()) {
						// Feed-back values come from fields of the target bill, so membership is
						// checked against tgtTable rather than srcTable. Edges that fail are kept
						// in unmatchedTgtEdges, the same way push edges are kept aside.
						if (!this.tgtTable.MetaFields.exists(edge.SrcKey)) {
							ArrayList list = null;
							if (this.unmatchedTgtEdges.containsKey(sourceTable.getKey() + "." + targetTable.getKey())) {
								list = (ArrayList) this.unmatchedTgtEdges.get(sourceTable.getKey() + "." + targetTable.getKey());
							} else {
								list = new ArrayList();
								this.unmatchedTgtEdges.put(sourceTable.getKey() + "." + targetTable.getKey(),
										list);
							}
							list.add(edge);
							continue;
						}
						this.feedBackGrid.insertRow(-1, true);
						this.feedBackGrid.setCellValue(feedBackRowIndex, 0, Integer.valueOf(feedBackRowIndex));
						this.feedBackGrid.setCellValue(feedBackRowIndex, 1, edge.SrcKey);
						// Column 2 holds the key of the bill that receives the value. Column 4
						// holds the feed-back type in the string form used by the type combo's
						// item keys, column 5 the condition, and column 6 the caption of the
						// button that edits it.
						this.feedBackGrid.setCellValue(feedBackRowIndex, 2, feedBackBill.Key);
						this.feedBackGrid.setCellValue(feedBackRowIndex, 3, edge.TgtKey);
						this.feedBackGrid.setCellValue(feedBackRowIndex, 4, EFeedBackType.toString(edge.feedBackType));
						this.feedBackGrid.setCellValue(feedBackRowIndex, 5, edge.Condition);
						this.feedBackGrid.setCellValue(feedBackRowIndex, 6, "...");
						feedBackRowIndex++;
					}
				}
			}
		}
	}

	/**
	 * Returns the screen insets for a new Frame's graphics configuration. If anything throws, for
	 * example a HeadlessException when no display is available, it returns zero insets instead.
	 */
	public static Insets getScreenInsets() {
		Insets insets = new Insets(0, 0, 0, 0);
		try {
			insets = Toolkit.getDefaultToolkit().getScreenInsets(new Frame().getGraphicsConfiguration());
		} catch (Exception e) {
			insets = new Insets(0, 0, 0, 0);
		}
		return insets;
	}

	/**
	 * Builds grid 0 with a disabled header row and five columns. They are a number label, a
	 * searchable combo for the source field, a button showing the arrow, a searchable combo for
	 * the target field, and a checkbox for whether the value may be changed.
	 */
	private void initPushGrid() {
		ControlGrid2 gridControl = new NAControlGrid2(null, null, this, null);
		NAControlGrid2 naGrid = (NAControlGrid2) gridControl;
		// The index this grid reports through listener callbacks. buttonClicked ignores index 0,
		// and renumberRows and moveRowDown use it to pick this grid.
		naGrid.gridIndex = 0;
		gridControl.getGrid().setEnabled(this.editable);
		BillFormTableModel2 model = gridControl.getGrid().getModel();
		model.insertRow(-1, true);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
		BillFormColInfo selectCol = new BillFormColInfo("", "", EControlType.etSEARCHCOMBO, null, null);
		model.insertColumn(-1, selectCol);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
		model.insertColumn(-1, selectCol);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null));
		this.pushGrid = gridControl.getGrid();
		// Header cells without a type get the model's empty label type, and all five are disabled
		// so the header cannot be edited.
		for (int col = 0; col < 5; col++) {
			IUnitType currentType = this.pushGrid.getCellInternalType(0, col);
			if (currentType == null) {
				this.pushGrid.setCellType(0, col, model.getEmptyLabelType());
			}
			this.pushGrid.setCellEnabled(0, col, false);
		}
		// One fixed row keeps the header pinned. Loading, saving and renumbering all start at row
		// 1 because of it.
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		this.pushGrid.setFixedRowHeadEnabled(false);
		this.pushGrid.setColumnWidth(0, 30, false);
		this.pushGrid.setColumnWidth(1, 240, false);
		this.pushGrid.setColumnWidth(2, 30, false);
		this.pushGrid.setColumnWidth(3, 240, false);
		this.pushGrid.setColumnWidth(4, 40, false);
		this.pushGrid.setCellValue(0, 1, "源表单字段");
		this.pushGrid.setCellValue(0, 2, " ");
		this.pushGrid.setCellValue(0, 3, "目标单据字段");
		this.pushGrid.setCellValue(0, 4, "可修改");
		this.pushGrid.setSelectMode(1);
		this.pushGrid.setEnableEnterTraversal(false);
		// Appends the first data row and writes its own index into column 0. loadPushMappings
		// expects this row to exist at row 1.
		int newRow = model.insertRow(-1, true);
		this.pushGrid.setCellValue(newRow, 0, Integer.valueOf(newRow));
		// Each item is added with the field key, its display text, and a search string joining the
		// two with a comma, for example "Qty,(表1)Quantity[Qty]".
		AutoSearchComboBoxType comboColType = (AutoSearchComboBoxType) this.pushGrid.getModel().getColumnType(1);
		comboColType.setEditable(true);
		HashMap srcFields = getFieldItems(this.srcTable.Key);
		comboColType.items.clear();
		for (Map.Entry entry : (Set<Map.Entry>) srcFields.entrySet()) {
			comboColType.addItem((String) entry.getKey(), (String) entry.getValue(),
					(String) entry.getKey() + "," + (String) entry.getValue());
		}
		// The target-field column is cleared and filled the same way, from the target bill's
		// pick-list.
		AutoSearchComboBoxType comboColType2 = (AutoSearchComboBoxType) this.pushGrid.getModel().getColumnType(3);
		comboColType2.setEditable(true);
		comboColType2.items.clear();
		HashMap tgtFields = getFieldItems(this.tgtTable.Key);
		for (Map.Entry entry : (Set<Map.Entry>) tgtFields.entrySet()) {
			comboColType2.addItem((String) entry.getKey(), (String) entry.getValue(),
					(String) entry.getKey() + "," + (String) entry.getValue());
		}
	}

	/**
	 * Builds grid 1 with seven columns. They are a number label, a searchable combo of target-bill
	 * fields that send values back, a combo of bills that receive them, a searchable combo of
	 * receiving fields, a combo of feed-back types, a text box for the condition, and a button
	 * that opens the formula editor. Column 3 gets no items in this method.
	 */
	private void initFeedBackGrid() {
		ControlGrid2 gridControl = new NAControlGrid2(null, null, this, null);
		NAControlGrid2 naGrid = (NAControlGrid2) gridControl;
		naGrid.gridIndex = 1;
		gridControl.getGrid().setEnabled(this.editable);
		BillFormTableModel2 model = gridControl.getGrid().getModel();
		model.insertRow(-1, true);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
		BillFormColInfo searchComboCol = new BillFormColInfo("", "", EControlType.etSEARCHCOMBO, null, null);
		BillFormColInfo comboCol = new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null);
		model.insertColumn(-1, searchComboCol);
		model.insertColumn(-1, comboCol);
		model.insertColumn(-1, searchComboCol);
		model.insertColumn(-1, comboCol);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null));
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));
		this.feedBackGrid = gridControl.getGrid();
		// Header handling is the same as in the push grid, but over seven columns. Column 6 gets
		// no caption.
		for (int col = 0; col < 7; col++) {
			IUnitType currentType = this.feedBackGrid.getCellInternalType(0, col);
			if (currentType == null) {
				this.feedBackGrid.setCellType(0, col, model.getEmptyLabelType());
			}
			this.feedBackGrid.setCellEnabled(0, col, false);
		}
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		this.feedBackGrid.setColumnWidth(0, 30, false);
		this.feedBackGrid.setColumnWidth(1, 125, false);
		this.feedBackGrid.setColumnWidth(2, 120, false);
		this.feedBackGrid.setColumnWidth(3, 125, false);
		this.feedBackGrid.setColumnWidth(4, 70, false);
		this.feedBackGrid.setColumnWidth(5, 100, false);
		this.feedBackGrid.setColumnWidth(6, 40, false);
		this.feedBackGrid.setCellValue(0, 0, "序号");
		this.feedBackGrid.setCellValue(0, 1, "需要反填的字段");
		this.feedBackGrid.setCellValue(0, 2, "接受反填的单据");
		this.feedBackGrid.setCellValue(0, 3, "接受反填的字段");
		this.feedBackGrid.setCellValue(0, 4, "反填方式");
		this.feedBackGrid.setCellValue(0, 5, "反填条件");
		this.feedBackGrid.setSelectMode(1);
		this.feedBackGrid.setFixedRowHeadEnabled(false);
		this.feedBackGrid.setEnableEnterTraversal(false);
		// Column 1 lists the relation's target bill fields, since in feed-back the target bill is
		// the side that supplies values.
		AutoSearchComboBoxType comboColType = (AutoSearchComboBoxType) this.feedBackGrid.getModel().getColumnType(1);
		comboColType.setEditable(true);
		HashMap tgtFields = getFieldItems(this.tgtTable.Key);
		for (Map.Entry entry : (Set<Map.Entry>) tgtFields.entrySet()) {
			comboColType.addItem((String) entry.getKey(), (String) entry.getValue(),
					(String) entry.getKey() + "," + (String) entry.getValue());
		}
		// Column 2 offers every bill found by walking relations backward from the target bill, so
		// any bill upstream in the push chain can receive values.
		this.feedBackBillCombo = (UnitComboBox) this.feedBackGrid.getModel().getColumnType(2);
		ArrayList sourceBills = new ArrayList();
		collectSourceBills(this.tgtTable.Key, sourceBills);
		for (int i = 0; i < sourceBills.size(); i++) {
			String billKey = (String) sourceBills.get(i);
			BillMetaLinkedTable linkedTable =
					BillUIHelp.getBillMetaData().MetaTables.Item(billKey)
							.getLinkedTableEx(BillDesignSetting.getResolverByBillKey(billKey));
			// A bill keyed "SO" with caption "Orders" is shown as "Orders(SO)". A null or empty
			// caption shows the bare key.
			String display = linkedTable.Key;
			if (linkedTable.Caption != null && linkedTable.Caption.length() != 0) {
				display = linkedTable.Caption + "(" + linkedTable.Key + ")";
			}
			this.feedBackBillCombo.addItem(billKey, display);
		}
		this.feedBackGrid.getModel().addDataListener(new ComboDataListener(this));
		UnitComboBox feedBackTypeCombo = (UnitComboBox) this.feedBackGrid.getModel().getColumnType(4);
		// Item keys come from EFeedBackType.toString. loadPushMappings writes that same form into
		// column 4, and saveFeedBackMappings parses it back with EFeedBackType.parse.
		feedBackTypeCombo.addItem(EFeedBackType.toString(EFeedBackType.Usual), "直接反写");
		feedBackTypeCombo.addItem(EFeedBackType.toString(EFeedBackType.ChangedValue), "将变化加到原值");
	}

	/**
	 * Rewrites column 0 of every data row with its row index, so after a delete rows numbered 1,
	 * 3, 4 become 1, 2, 3. Any index other than 0 selects the feed-back grid, and a grid not built
	 * yet is skipped.
	 */
	void renumberRows(int gridIndex) {
		BillFormGrid2 grid = gridIndex == 0 ? this.pushGrid : this.feedBackGrid;
		if (grid == null) {
			return;
		}
		for (int row = 1; row < grid.getRowCount(); row++) {
			grid.setCellValue(row, 0, Integer.valueOf(row));
		}
		grid.updateUI();
	}

	/**
	 * Returns the pick-list for a bill key, ordered by table index from 0 up to GetTableCount
	 * inclusive and, within a table, by field order. Results are cached per key, and the cached
	 * map itself is returned, so all callers share one instance.
	 */
	HashMap getFieldItems(String key) {
		HashMap map = null;
		if (this.fieldItemCache.containsKey(key)) {
			map = (HashMap) this.fieldItemCache.get(key);
			return map;
		}
		BillMetaLinkedTable linkedTable =
				((BillMetaTable) BillUIHelp.getBillMetaData().MetaTables.Item(key).deepClone()).reLinkedTableEx(
						BillDesignSetting.getResolverByBillKey(key));
		BillMetaFieldCollection fields = linkedTable.MetaFields;
		map = new LinkedHashMap();
		for (int tableIndex = 0; tableIndex <= linkedTable.GetTableCount(); tableIndex++) {
			for (int fieldIndex = 0; fieldIndex < fields.Count(); fieldIndex++) {
				BillMetaField field = fields.Item(fieldIndex);
				// Label controls and grid columns whose cell type is a label are left out of the
				// list. A field keyed "Qty" with caption "Quantity" in table 1 shows as
				// "(表1)Quantity[Qty]". A null caption leaves nothing between ")" and "[".
				if (tableIndex == field.getDBLocation()) {
					if ((field.ControlType != EControlType.etLABEL)
							&& ((field.ControlType != EControlType.etGRID
									|| field.getMetaUIGridCell().CellType != EGridColType.eGCT_LABEL))) {
						map.put(field.Key, "(表" + field.getDBLocation() + ")"
								+ (field.Caption == null ? "" : field.Caption) + "[" + field.Key + "]");
					}
				}
			}
		}
		// An entry with an empty key is added after all fields, giving each combo a choice that
		// maps to no field.
		map.put("", "空");
		this.fieldItemCache.put(key, map);
		return map;
	}

	/**
	 * Of this class's listener callbacks, only buttonClicked does any work. This one and every
	 * other callback return null or do nothing, so other grid and control events have no effect
	 * here.
	 */
	@Override
	public final JComponent getParentWnd() {
		return null;
	}

	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}

	@Override
	public final IExpEvaluate getExpEvaluate() {
		return null;
	}

	@Override
	public final void fireTabItemChanged(String key1, String key2) {
	}

	@Override
	public final void dicBrowseButtonClick(String key, RefParameter param) {
	}

	@Override
	public final void editButtonClick(String key) {
	}

	@Override
	public final void editPicButtonClick(String key) {
	}

	@Override
	public final IDictionary needDictionary(String key, RefParameter param, boolean b) {
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(String key, RefParameter param) {
		return null;
	}

	@Override
	public final void fireTrigger(String key) {
	}

	@Override
	public final void transferFocus(String key) {
	}

	@Override
	public final void unitChanging(String key) {
	}

	@Override
	public final void unitChanged(String key) {
	}

	@Override
	public final Object popupDicBrowse(String key, Integer[] keyVal, String dicKey, String text) {
		return null;
	}

	@Override
	public final Integer[] blurQuery(String key, IBlurQuery param, String text) {
		return null;
	}

	@Override
	public final void fireNeedOwnerData(String key, Object obj, RefParameter param) {
	}

	@Override
	public final void buttonClicked(String key) {
	}

	@Override
	public final void fireDiagramSelected(String key) {
	}

	@Override
	public final void fireDoPropertyAction(String key) {
	}

	@Override
	public final void fireNodeSelChanged(String key) {
	}

	@Override
	public final void fireTransitionSelChanged(String key) {
	}

	@Override
	public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
	}

	@Override
	public final void gridRowExpand(int gridIndex, int row, int col, boolean expanded) {
	}

	@Override
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter param) {
	}

	@Override
	public final void cltDblClick(String key) {
	}

	@Override
	public final void cltRClick(String key) {
	}

	@Override
	public final void cellDblClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean value, boolean excludeBlurQuery) {
	}

	@Override
	public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
	}

	@Override
	public final void fireGridColumnResized(int gridIndex, int col, int width) {
	}

	@Override
	public final void fireGridRowResized(int gridIndex, int row, int height) {
	}

	@Override
	public final void fireGridResize(int gridIndex, int width, int height) {
	}

	@Override
	public final void fireRestoreGridStatus(int gridIndex, int row) {
	}

	@Override
	public final void editButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void fireInternalError(int gridIndex, int row, int col, int errorCode, String message) {
	}

	@Override
	public final void removeInternalError(int gridIndex, int row, int col, int errorCode) {
	}

	@Override
	public final void fireGridColumnHide(int gridIndex, int col, boolean hidden) {
	}

	@Override
	public final void editPicButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void fireGridColumnSwap(int gridIndex, int col1, int col2) {
	}

	@Override
	public final void fireInternalError(String key, int errorCode, String message) {
	}

	@Override
	public final void removeInternalError(String key, int errorCode) {
	}

	@Override
	public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
	}

	@Override
	public final void fireCalcDropItems(String key, List values, List captions, RefParameter param) {
	}

	@Override
	public final Object fireNeedDynamicContent(String key, Object obj) {
		return null;
	}

	@Override
	public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
	}

	@Override
	public final void activeGridInPanel(int gridIndex) {

	}

	@Override
	public final void needDynamicData(int gridIndex) {

	}

	@Override
	public final void needAllDynamicData(int gridIndex) {

	}

	@Override
	public final void dataChanged(int gridIndex, int row, int col, Object val) {

	}

	@Override
	public final void unitChanged(int gridIndex, int row, int col) {

	}

	@Override
	public final void unitChanging(int gridIndex, int row, int col) {

	}

	@Override
	public final void keyEnter(String key) {

	}

	@Override
	public final void keyChar(int gridIndex, int row, int col, char keyCode) {

	}

	@Override
	public final void needDicFilter(String key, RefParameter param) {
	}

	@Override
	public final void needDicFilter(int gridIndex, int row, int col, RefParameter param) {

	}

	@Override
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object val, RefParameter param) {

	}

	@Override
	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter param) {

	}

	@Override
	public final String getBlurQueryPropKeys(String key) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		return null;
	}

	@Override
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String text) {
		return null;
	}

	@Override
	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] keyVal, String dicKey, String text) {
		return null;
	}

	/**
	 * Only the feed-back grid reacts. Its button opens the formula editor on the condition in the
	 * column to its left, offering the source bill's fields. If the editor is not confirmed, the
	 * old text is written back and the cell stays as it was.
	 */
	@Override
	public final void buttonClicked(int gridIndex, int row, int col) {
		if (gridIndex == 0) {
			return;
		}
		if (gridIndex == 1) {
			String oldFormula = VariantConvertor.toString(this.feedBackGrid.getModel().getValueAt(row, col - 1));
			IFormulaEdit2 formulaEdit2 = CommonImplements.getFormulaEdit2();
			formulaEdit2.show(DesignerUtil.getWindowOf(this), this.srcTable.Key, null, null, this.srcTable.MetaFields,
					oldFormula);
			String newFormula = oldFormula;
			if (formulaEdit2.isAffirm()) {
				newFormula = formulaEdit2.getFormula();
			}
			this.feedBackGrid.setCellValue(row, col - 1, newFormula);
			this.feedBackGrid.repaint();
		}
	}

	/**
	 * Adds, depth first, every bill that is the source of a relation targeting tgtBillKey, then
	 * the sources of those bills, and so on. The contains check stops revisits, which also ends
	 * cycles. Example: relations A->B and B->C collected for C give [B, A].
	 */
	private void collectSourceBills(String tgtBillKey, ArrayList sourceBills) {
		MapMetaData data = MapRelationHelper.getMapMetaData();
		ArrayList relations = data.getRelevantRelationAsTgt(tgtBillKey);
		if (relations == null) {
			return;
		}
		for (Iterator it = relations.iterator(); it.hasNext();) {
			MapMetaRelation relation = (MapMetaRelation) it.next();
			if (!sourceBills.contains(relation.srcBillKey)) {
				sourceBills.add(relation.srcBillKey);
				collectSourceBills(relation.srcBillKey, sourceBills);
			}
		}
	}

	/**
	 * Moves a push-grid row down by inserting a row at rowIndex + 1 and copying every column
	 * except the number and the arrow. It then removes the original, renumbers, and selects
	 * rowIndex + 1. It ignores the header row, negative indexes, the feed-back grid and the last
	 * row.
	 */
	void moveRowDown(int gridIndex, int rowIndex) {
		if (rowIndex <= 0) {
			return;
		}
		if ((gridIndex == 0) && (rowIndex + 1 < this.pushGrid.getRowCount())) {
			int targetRow = rowIndex + 1;
			int newRow = this.pushGrid.insertRow(targetRow, true);
			this.pushGrid.setCellValue(newRow, 0, Integer.valueOf(newRow));
			this.pushGrid.setCellValue(newRow, 2, "-->");
			this.pushGrid.setSelectedRow(newRow);
			this.pushGrid.updateUI();
			this.pushGrid.ensureVisibleRow(newRow);
			for (int i = 0; i < this.pushGrid.getModel().getColumnCount(); i++) {
				if ((i != 0) && (i != 2)) {
					Object value = this.pushGrid.getModel().getValueAt(rowIndex, i);
					this.pushGrid.setCellValue(newRow, i, value);
				}
			}
			this.pushGrid.removeRow(rowIndex);
			renumberRows(gridIndex);
			this.pushGrid.setSelectedRow(rowIndex + 1);
			this.pushGrid.repaint();
		}
	}

	@Override
	public final void needDicWhereClause(String key, RefParameter param) {

	}

	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter param) {

	}

	@Override
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter param) {
		return null;
	}

	@Override
	public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter param, boolean multi) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter param) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter param) {
		return null;
	}

	// Rebuilds the push source/target tables of the relation from the push grid rows.
	static void savePushMappings(MapRelationDialog dialog) {
		// Each row's values are appended after a ';'. StringUtil.mid from position 1 and
		// BillHelper then turn the three strings into arrays that are read in parallel by index.
		// An unchecked box (int 0) becomes "False" and any other value "True".
		String srcKeys = "";
		String tgtKeys = "";
		String canChangeFlags = "";
		for (int row = 1; row < dialog.pushGrid.getRowCount(); row++) {
			srcKeys = srcKeys + ";" + VariantConvertor.toString(dialog.pushGrid.getModel().getValueAt(row, 1));
			tgtKeys = tgtKeys + ";" + VariantConvertor.toString(dialog.pushGrid.getModel().getValueAt(row, 3));
			canChangeFlags = canChangeFlags + ";"
					+ (VariantConvertor.toInt(dialog.pushGrid.getModel().getValueAt(row, 4)) == 0 ? "False" : "True");
		}
		String srcKeyList = StringUtil.mid(srcKeys, 1);
		String tgtKeyList = StringUtil.mid(tgtKeys, 1);
		String canChangeList = StringUtil.mid(canChangeFlags, 1);
		String[] srcFieldKeys = BillHelper.GetInternStringsFromStr(srcKeyList);
		String[] tgtFieldKeys = BillHelper.GetInternStringsFromStr(tgtKeyList);
		Boolean[] canBeChanged = BillHelper.GetBooleansFromStr(canChangeList);
		MapMetaSourceTableCollection pushSources = dialog.relation.getPushSourceTables();
		// The push tables are cleared and rebuilt from scratch, so a table reached by no row and
		// by no kept-aside edge is gone after saving.
		pushSources.Clear();
		BillMetaLinkedTable srcMeta = BillUIHelp.getMetaTable(dialog.relation.SrcBillKey);
		BillMetaLinkedTable tgtMeta = BillUIHelp.getMetaTable(dialog.relation.TgtBillKey);
		BillMetaFieldCollection srcFields = srcMeta.MetaFields;
		BillMetaFieldCollection tgtFields = tgtMeta.MetaFields;
		// Counters for placing new nodes: the k-th new source goes to (100, k*200) and the k-th
		// new target to (500, k*200). Two new targets, for example, land at (500, 200) and (500,
		// 400).
		int sourceCount = 1;
		int targetCount = 1;
		// Focus and relation edge keys captured at load. A rebuilt edge whose key matches one of
		// them, ignoring case, gets the matching line type.
		String focusEdgeKey = VarUtil.toString(dialog.edgeFlags.get("FocusEdge"));
		String relationEdgeKey = VarUtil.toString(dialog.edgeFlags.get("RelationEdge"));
		for (int n = 0; n < srcFieldKeys.length; n++) {
			// Rows with a blank source key are skipped. A source key that is not a source-bill
			// field falls back to table index 2. A row whose target field is missing or sits in
			// table 0 adds nothing.
			if (srcFieldKeys[n].trim().length() != 0) {
				BillMetaField srcField = srcFields.Item(srcFieldKeys[n]);
				int srcTableIndex;
				if (srcField == null) {
					srcTableIndex = 2;
				} else {
					srcTableIndex = srcField.getDBLocation();
				}
				String srcTableName = srcMeta.getTableName(srcTableIndex);
				BillMetaField tgtField = tgtFields.Item(tgtFieldKeys[n]);
				int tgtTableIndex;
				if (tgtField != null && (tgtTableIndex = tgtField.getDBLocation()) != 0) {
					String tgtTableName = tgtMeta.getTableName(tgtTableIndex);
					MapMetaSourceTable sourceTable;
					if (pushSources.exists(srcTableName)) {
						sourceTable = pushSources.Item(srcTableName);
					} else {
						sourceTable = new MapMetaSourceTable();
						Point point;
						if (dialog.nodePositions.containsKey("Source." + srcTableName)) {
							point = (Point) dialog.nodePositions.get("Source." + srcTableName);
							sourceTable.setStartX(point.x);
							sourceTable.setStartY(point.y);
						} else {
							point = new Point(100, sourceCount * 200);
							dialog.nodePositions.put("Source." + tgtTableName, point);
							sourceCount++;
						}
						sourceTable.setStartX(point.x);
						sourceTable.setStartY(point.y);
						sourceTable.setTableIndex(srcTableIndex);
						sourceTable.setTableNameAlias(srcMeta.PropItems.Item(srcTableIndex).getAlias());
						sourceTable.setKey(srcTableName);
						pushSources.Add(sourceTable);
					}
					// The filter is set again on every row that reaches this table, from the value
					// stored under filterKeyOf at load.
					sourceTable.Filter = VarUtil.toString(dialog.edgeFlags.get(filterKeyOf(srcTableName)));
					MapMetaTargetTable targetTable;
					if (sourceTable.getMapTargetTables().exists(tgtTableName)) {
						targetTable = sourceTable.getMapTargetTables().Item(tgtTableName);
					} else {
						targetTable = new MapMetaTargetTable();
						Point point;
						if (dialog.nodePositions.containsKey("Target." + tgtTableName)) {
							point = (Point) dialog.nodePositions.get("Target." + tgtTableName);
						} else {
							point = new Point(500, targetCount * 200);
							dialog.nodePositions.put("Target." + tgtTableName, point);
							targetCount++;
						}
						targetTable.setStartX(point.x);
						targetTable.setStartY(point.y);
						targetTable.setTableIndex(tgtTableIndex);
						targetTable.setTableNameAlias(tgtMeta.PropItems.Item(tgtTableIndex).getAlias());
						targetTable.setKey(tgtTableName);
						sourceTable.getMapTargetTables().Add(targetTable);
					}
					MapMetaFieldEdge edge = new MapMetaFieldEdge();
					edge.SrcKey = srcFieldKeys[n];
					edge.TgtKey = tgtFieldKeys[n];
					edge.CanBeChange = canBeChanged[n];
					// The type is FIELD when the source key is a real field of the source bill,
					// and FORMULA otherwise.
					if (srcFields.exists(srcFieldKeys[n])) {
						edge.Type = EFieldEdgeType.FIELD;
					} else {
						edge.Type = EFieldEdgeType.FORMULA;
					}
					if (edge.getKey().equalsIgnoreCase(focusEdgeKey)) {
						edge.lineType = ELineType.FOCUS;
					} else if (edge.getKey().equalsIgnoreCase(relationEdgeKey)) {
						edge.lineType = ELineType.RELATION;
					} else {
						edge.lineType = ELineType.USUAL;
					}
					targetTable.getMapFieldEdges().Add(edge);
				}
			}
		}
		// Tables that held only kept-aside edges are recreated here so those edges have somewhere
		// to go. A target table that already exists is left as it is.
		for (Map.Entry entry : (Set<Map.Entry>) dialog.unmatchedSrcEdges.entrySet()) {
			String[] tableKeys = StringUtil.split((String) entry.getKey(), ".");
			String srcTableName = tableKeys[0];
			String tgtTableName = tableKeys[1];
			MapMetaSourceTable sourceTable;
			if (pushSources.exists(srcTableName)) {
				sourceTable = pushSources.Item(srcTableName);
			} else {
				sourceTable = new MapMetaSourceTable();
				Point point;
				if (dialog.nodePositions.containsKey("Source." + srcTableName)) {
					point = (Point) dialog.nodePositions.get("Source." + srcTableName);
					sourceTable.setStartX(point.x);
					sourceTable.setStartY(point.y);
				} else {
					point = new Point(100, sourceCount * 200);
					dialog.nodePositions.put("Source." + tgtTableName, point);
					sourceCount++;
				}
				sourceTable.setStartX(point.x);
				sourceTable.setStartY(point.y);
				sourceTable.setKey(srcTableName);
				pushSources.Add(sourceTable);
			}
			if (sourceTable.getMapTargetTables().exists(tableKeys[1])) {
				continue;
			}
			MapMetaTargetTable targetTable = new MapMetaTargetTable();
			Point point;
			if (dialog.nodePositions.containsKey("Target." + tgtTableName)) {
				point = (Point) dialog.nodePositions.get("Target." + tgtTableName);
			} else {
				point = new Point(500, targetCount * 200);
				dialog.nodePositions.put("Target." + tgtTableName, point);
				targetCount++;
			}
			targetTable.setStartX(point.x);
			targetTable.setStartY(point.y);
			targetTable.setKey(tgtTableName);
			sourceTable.getMapTargetTables().Add(targetTable);
		}
		// Appends the kept-aside edges to the target table named by their "source.target" key,
		// matching the source part case-insensitively.
		for (MapMetaSourceTable sourceTable : pushSources.values()) {
			MapMetaTargetTableCollection targetTables = sourceTable.getMapTargetTables();
			for (Map.Entry entry : (Set<Map.Entry>) dialog.unmatchedSrcEdges.entrySet()) {
				String[] tableKeys = StringUtil.split((String) entry.getKey(), ".");
				if (targetTables.exists(tableKeys[1]) && tableKeys[0].equalsIgnoreCase(sourceTable.getKey())) {
					MapMetaTargetTable targetTable = targetTables.Item(tableKeys[1]);
					for (MapMetaFieldEdge edge : (ArrayList<MapMetaFieldEdge>) entry.getValue()) {
						targetTable.getMapFieldEdges().Add(edge);
					}
				}
			}
		}
	}

	// Rebuilds the feed-back bills of the relation from the feed-back grid rows.
	static void saveFeedBackMappings(MapRelationDialog dialog) {
		// Used to place new feed-back target tables at (800, k*200) when no "FeedBack." position
		// is stored. It advances for every new target table either way.
		int feedBackCount = 1;
		MapMetaFeedBackBillCollection feedBackBills = dialog.relation.getFeedBackBills();
		BillMetaLinkedTable tgtMeta = BillUIHelp.getMetaTable(dialog.relation.TgtBillKey);
		// Bills are cleared and rebuilt, and rows with no bill in column 2 are skipped.
		feedBackBills.Clear();
		for (int row = 1; row < dialog.feedBackGrid.getRowCount(); row++) {
			if (dialog.feedBackGrid.getModel().getValueAt(row, 2) != null) {
				String billKey = "" + dialog.feedBackGrid.getModel().getValueAt(row, 2);
				feedBackBills.getFeedBackBill(billKey);
				MapMetaFeedBackBill feedBackBill;
				if (feedBackBills.exists(billKey)) {
					feedBackBill = feedBackBills.Item(billKey);
				} else {
					feedBackBill = new MapMetaFeedBackBill();
					feedBackBill.Key = billKey;
					feedBackBills.Add(feedBackBill);
				}
				String srcFieldKey = "" + dialog.feedBackGrid.getModel().getValueAt(row, 1);
				String tgtFieldKey = "" + dialog.feedBackGrid.getModel().getValueAt(row, 3);
				BillMetaLinkedTable billMeta = BillUIHelp.getMetaTable(billKey);
				// The receiving field is looked up in the receiving bill's own metadata. A row
				// whose field is not found there adds no edge.
				BillMetaField tgtField = billMeta.MetaFields.Item(tgtFieldKey);
				if (tgtField == null) {
					continue;
				}
				int tgtTableIndex = tgtField.getDBLocation();
				String tgtTableName = billMeta.getTableName(tgtTableIndex);
				BillMetaFieldCollection fields = tgtMeta.MetaFields;
				// The sending field belongs to the relation's target bill. A key that is not one
				// of its fields uses table index 1.
				BillMetaField srcField = fields.Item(srcFieldKey);
				int srcTableIndex;
				if (srcField == null) {
					srcTableIndex = 1;
				} else {
					srcTableIndex = srcField.getDBLocation();
				}
				String srcTableName = tgtMeta.getTableName(srcTableIndex);
				MapMetaSourceTableCollection feedBackSources = feedBackBill.getFeedBackSourceTables();
				MapMetaSourceTable sourceTable;
				if (feedBackSources.exists(srcTableName)) {
					sourceTable = feedBackSources.Item(srcTableName);
				} else {
					sourceTable = new MapMetaSourceTable();
					sourceTable.setKey(srcTableName);
					sourceTable.setTableIndex(srcTableIndex);
					feedBackSources.Add(sourceTable);
					if (dialog.nodePositions.containsKey("Target." + srcTableName)) {
						Point point = (Point) dialog.nodePositions.get("Target." + srcTableName);
						sourceTable.setStartX(point.x);
						sourceTable.setStartY(point.y);
					}
				}
				MapMetaTargetTable targetTable;
				if (sourceTable.getMapTargetTables().exists(tgtTableName)) {
					targetTable = sourceTable.getMapTargetTables().Item(tgtTableName);
				} else {
					targetTable = new MapMetaTargetTable();
					targetTable.setTableIndex(tgtTableIndex);
					if (dialog.nodePositions.containsKey("FeedBack." + tgtTableName)) {
						Point point = (Point) dialog.nodePositions.get("FeedBack." + tgtTableName);
						targetTable.setStartX(point.x);
						targetTable.setStartY(point.y);
					} else {
						targetTable.setStartX(800);
						targetTable.setStartY(feedBackCount * 200);
					}
					feedBackCount++;
					targetTable.setKey(tgtTableName);
					sourceTable.getMapTargetTables().Add(targetTable);
				}
				MapMetaFieldEdge edge = new MapMetaFieldEdge();
				edge.SrcKey = srcFieldKey;
				edge.TgtKey = tgtFieldKey;
				// The type text in column 4 is parsed back into EFeedBackType. The condition cell
				// is converted with the new edge's existing Condition passed as the second
				// argument.
				edge.feedBackType = EFeedBackType.parse("" + dialog.feedBackGrid.getModel().getValueAt(row, 4));
				edge.Condition = VariantConvertor.toString(dialog.feedBackGrid.getModel().getValueAt(row, 5), edge.Condition);
				targetTable.getMapFieldEdges().Add(edge);
			}
		}
		// Restores the edges kept aside at load to source and target tables that the rows rebuilt,
		// as the push save does. Unlike the push save, no tables are recreated here, so kept edges
		// whose tables no row reached are not added.
		for (Iterator it = feedBackBills.values().iterator(); it.hasNext();) {
			MapMetaFeedBackBill feedBackBill = (MapMetaFeedBackBill) it.next();
			MapMetaSourceTableCollection feedBackSources = feedBackBill.getFeedBackSourceTables();
			for (Iterator srcIt = feedBackSources.values().iterator(); srcIt.hasNext();) {
				MapMetaSourceTable sourceTable = (MapMetaSourceTable) srcIt.next();
				MapMetaTargetTableCollection targetTables = sourceTable.getMapTargetTables();
				for (Map.Entry entry : (Set<Map.Entry>) dialog.unmatchedTgtEdges.entrySet()) {
					String[] tableKeys = StringUtil.split((String) entry.getKey(), ".");
					if (targetTables.exists(tableKeys[1]) && tableKeys[0].equalsIgnoreCase(sourceTable.getKey())) {
						MapMetaTargetTable targetTable = targetTables.Item(tableKeys[1]);
						for (MapMetaFieldEdge edge : (ArrayList<MapMetaFieldEdge>) entry.getValue()) {
							targetTable.getMapFieldEdges().Add(edge);
						}
					}
				}
			}
		}
	}

}
