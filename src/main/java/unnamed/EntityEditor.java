/*
 * Swing editor panel for a data-map push relation between a source bill and a target bill. Its
 * DiagramPanel canvas shows tables and the field-to-field links drawn between them. Canvas
 * gestures arrive through the fire* callbacks, which drop no-op gestures and wrap the rest in
 * commands that executeCmd runs through a CommandHistory, which in turn drives the modified flag
 * and the undo/redo buttons. refreshProperties builds the relation-level property holder from the
 * stored linked relation and shows it in the shared property panel. save checks the special lines,
 * rebuilds the MapMetaLinkedRelation from model.links and canvas positions through buildRelation,
 * and persists it; for a new relation it also adds push and quote options to the bills involved.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.datamap.designer.IDesignerPaneListener;
import com.vellelia.myerp.datamap.meta.MapMetaFeedBackBill;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdge;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaSourceTable;
import com.vellelia.myerp.datamap.meta.MapMetaTargetTable;
import com.vellelia.myerp.datamap.meta.bill.MapMetaBill;
import com.vellelia.myerp.datamap.meta.bill.MapMetaBillCollection;
import com.vellelia.myerp.datamap.meta.bill.MapMetaField;
import com.vellelia.myerp.datamap.meta.bill.MapMetaTable;
import com.vellelia.myerp.datamap.meta.type.EFeedBackType;
import com.vellelia.myerp.datamap.meta.type.EFieldEdgeType;
import com.vellelia.myerp.datamap.meta.type.ELineType;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.vellelia.myerp.uicontroldesign.intf.ModifyStatusNotifier;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import lombok.SneakyThrows;

public final class EntityEditor extends JPanel implements IBaseCmdCallback, IDesignerPaneListener, IDesignPane,
		ModifyStatusNotifier {

	/**
	 * Drawing surface inside the scroll pane; its pending index is passed into new-link commands,
	 * and setModify repaints it.
	 */
	public DiagramPanel canvas = null;

	/**
	 * Canvas model holding the links and the source, target, sub and unbound bill nodes that
	 * buildRelation and collectBills walk.
	 */
	public RelationCanvasModel model = null;
	private DesignerToolBar toolBar = null;

	private EntityToolBar statusPane = null;

	/**
	 * Undo/redo history; every edit goes through executeCmd, and save clears it.
	 */
	private CommandHistory commandStack = null;

	/**
	 * Relation being edited; its linkedRelation is read by refreshProperties and is cleared and
	 * refilled in place by buildRelation.
	 */
	public MapRelationPage relationData = null;

	/**
	 * Relation-level property holder, rebuilt by refreshProperties. buildRelation reads it for
	 * each link that is not feedback-enabled, and fireSelectionChanged(null) shows it, so
	 * refreshProperties must have run before either.
	 */
	private PushRuleProperties relationProperties = null;

	public boolean enabled = false;

	/**
	 * Set by setModify; true after any executed command and reset by save.
	 */
	private boolean modified = false;

	/**
	 * Optional callback that setModify calls on every change of the modified flag.
	 */
	private IConfigChangedListener configChangedListener = null;

	/**
	 * Builds the view and binds Delete and Escape for the whole focused window, so both keys work
	 * whatever child has focus.
	 */
	public EntityEditor(MapRelationPage relationPage) {
		this.relationData = relationPage;
		model = new RelationCanvasModel(this);
		commandStack = new CommandHistory();
		JScrollPane context = new JScrollPane();
		canvas = new DiagramPanel(this);
		context.setViewportView(canvas);
		toolBar = new DesignerToolBar(this);
		toolBar.setUndoRedoEnabled(false, false);
		statusPane = new EntityToolBar(canvas);
		// Three columns (40px, 140px, growing) and two rows (25px toolbar, growing body); the
		// toolbar spans all columns in row 1, the status pane takes column 1 of row 2 and the
		// scroll pane spans columns 2 and 3 of row 2.
		FormLayout layout = new FormLayout("40px,140px,fill:0px:grow", "fill:25px,fill:0px:grow");
		this.setLayout(layout);
		this.add(context, new CellConstraints(2, 2, 2, 1));
		this.add(toolBar, new CellConstraints(1, 1, 3, 1));
		this.add(statusPane, new CellConstraints(1, 2, 1, 1));

		for (PropertyGroup g : new PropertyGroup[] {
				new PropertyGroup("common", "通用") }) {
			model.addPropertyGroup(g);
		}

		ActionMap map = this.getActionMap();
		InputMap im = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "del");
		map.put("del", new DeleteEntityAction(this));
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "reset");
		map.put("reset", new OpAction(this));
	}

	/**
	 * Starts from defaults (no over-push, "No" tree fields, empty keys) and overwrites each one
	 * from linkedRelation when it exists, so a relation without stored settings still gets a
	 * complete property holder.
	 */
	public final void refreshProperties() {

		String allowOver = "false";
		String srcTreeFields = "No";
		String tgtTreeFields = "No";
		boolean showSrcTreeFields = false;
		boolean showTgtTreeFields = false;
		String relationFieldKey = "";
		String relationKeyOnTgtField = "";
		String srcBillIDFieldKey = "";
		String maxPush = "";
		String minPush = "";
		String defPush = "";
		String parentRelationKey = "";

		MapMetaLinkedRelation relation;
		if ((relation = relationData.linkedRelation) != null) {
			allowOver = relation.AllowOver;
			srcTreeFields = relation.SrcTreeFields;
			tgtTreeFields = relation.TgtTreeFields;
			showSrcTreeFields = relation.IsOnlyShowSrcTreeFields;
			showTgtTreeFields = relation.IsOnlyShowTgtTreeFields;
			relationFieldKey = relation.RelationFieldKey;
			relationKeyOnTgtField = relation.RelationKeyOnTgtField;
			srcBillIDFieldKey = relation.SrcBillIDFieldKey;
			maxPush = relation.MaxPushValue;
			minPush = relation.MinPushValue;
			defPush = relation.DefaultPushValue;
			parentRelationKey = relation.ParentRelationKey;
		}

		relationProperties = new PushRuleProperties(relationData.key, relationData.caption, relationData.srcBillKey,
				relationData.tgtBillKey, allowOver, srcTreeFields, tgtTreeFields, showSrcTreeFields, showTgtTreeFields,
				relationFieldKey, relationKeyOnTgtField, srcBillIDFieldKey, maxPush, minPush, defPush,
				parentRelationKey);

		// Loads the holder into the shared property panel with this editor as callback, then opens
		// the property pane; any failure to open the pane is only printed and does not stop the
		// refresh.
		PropertyPanelManager2 manager;
		(manager = PropertyPanelManager2.getInstance()).load(model, relationProperties, this);

		try {
			PerspectiveManager.instance.openPane("DataMapProperty", false);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void update() {
	}

	@Override
	public final int getActiveToolID() {
		return 0;
	}

	/**
	 * After stepping back, the editor stays modified unless the history cursor has returned to -1.
	 */
	@Override
	public final void undo() {

		commandStack.undo(this);

		setModify(commandStack.cursor != -1, true);
	}

	@Override
	public final void redo() {
		commandStack.redo(this);

		setModify(commandStack.cursor != -1, true);
	}

	@Override
	public final void fireMoveEntity(FormControl entity, int sx, int sy, int tx, int ty) {

		executeCmd(new MoveEntityCmd(entity, sx, sy, tx, ty));
	}

	/**
	 * Only records a command when at least one endpoint actually changes; dropping a link back on
	 * its own ends is ignored.
	 */
	@Override
	public final void fireRedirectLink(BillFieldNode sourceField, BillFieldNode targetField, EntityConnection connection) {

		if (sourceField != connection.from || targetField != connection.to) {

			executeCmd(new BindingCommand(sourceField, targetField, connection));
		}
	}

	@Override
	public final void fireDeleteEntity(FormControl parent) {

		executeCmd(new RemoveNodeCmd(parent, model));
	}

	/**
	 * Other kinds of selection leave the panel as it is; a null selection falls back to the
	 * relation-level properties.
	 */
	@Override
	public final void fireSelectionChanged(FormControl nodePart) {

		if (nodePart instanceof PropertyHolder || nodePart == null) {
			PropertyHolder propertyHolder = (nodePart != null ? (PropertyHolder) nodePart : this.relationProperties);
			PropertyPanelManager2 manager;
			(manager = PropertyPanelManager2.getInstance()).load(model, propertyHolder, this);

			try {
				PerspectiveManager.instance.openPane("DataMapProperty", false);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Puts the toolbar back on the arrow tool and clears the designer's mode and pending index
	 * (-1), e.g. after Escape.
	 */
	@Override
	public final void resetStatus() {

		statusPane.selectButton(statusPane.arrowButton);

		statusPane.designer.resetState();

		statusPane.designer.setMode(0);

		statusPane.designer.setPendingIndex(-1);
	}

	/**
	 * Rebuilds linkedRelation in place from the canvas and returns that same object. The push
	 * source tables, feedback bills and bill collection are emptied first, so every call produces
	 * a fresh tree rather than appending to the last one.
	 */
	public final MapMetaLinkedRelation buildRelation() {

		MapMetaLinkedRelation metalink;
		(metalink = relationData.linkedRelation).getPushSourceTables().Clear();
		metalink.getFeedBackBills().Clear();
		metalink.getBillCollection().Clear();

		OrderByTableAndIndexComparator comparator = new OrderByTableAndIndexComparator(this);

		ArrayList<EntityConnection> firstTableLinks = new ArrayList<EntityConnection>();
		ArrayList<EntityConnection> otherLinks = new ArrayList<EntityConnection>();

		// Splits links into those whose source field lies in the table with index 0 and all
		// others, so the first group can be ordered on its own.
		for (int index1 = 0; index1 < model.links.size(); index1++) {
			EntityConnection entityConnection;
			EntityConnection connection = entityConnection = model.links.get(index1);

			if (entityConnection.from.getParent().getIndex() == 0) {
				firstTableLinks.add(connection);
			} else {
				otherLinks.add(connection);
			}
		}

		// model.links itself is reordered here, which is a visible side effect on the canvas
		// model. Collections.sort is stable, so links that the table comparator treats as equal
		// keep the order set by the first sort, e.g. two links from table 0 stay in field-index
		// order.
		Collections.sort(firstTableLinks, comparator);
		model.links.clear();
		model.links.addAll(firstTableLinks);
		model.links.addAll(otherLinks);

		OrderByTableComparator tableComparator = new OrderByTableComparator(this);

		Collections.sort(model.links, tableComparator);

		for (int i = 0; i < model.links.size(); i++) {
			EntityConnection entityConnection;
			EntityConnection connection = entityConnection = model.links.get(i);

			System.out.print("------------------>Index:" + i + "：" + entityConnection.from.getKey() + "\n");

			// Feedback-enabled links are grouped under a feedback bill keyed by the target field's
			// bill; other links go to the push source tables.
			if (connection.feedBackEnabled) {
				EntityTableFigure figure;
				String billKey = (figure = ((EntityTableFigure) connection.to.getParent())).tableData.getBillKey();
				MapMetaFeedBackBill metaFeedBackBill;
				// One feedback bill per target bill key: the first link creates it, later links to
				// the same bill reuse it.
				if ((metaFeedBackBill = metalink.getFeedBackBill(billKey)) == null) {
					(metaFeedBackBill = new MapMetaFeedBackBill()).setKey(billKey);
					metalink.getFeedBackBills().Add(metaFeedBackBill);
				}

				FormControl nodePart;
				// The target field's grandparent, when present, is taken as a FeedbackTableNode
				// and supplies the bill's condition and save formula; the last such link processed
				// decides them.
				if ((nodePart = connection.to.getParent().getParent()) != null) {
					metaFeedBackBill.FeedBackCondition = ((FeedbackTableNode) nodePart).getCondition();
					metaFeedBackBill.FeedBackSaveFormula = ((FeedbackTableNode) nodePart).getSaveFormula();
				}

				//获取反射表FeedBackTable
				String sourceTableKey = ((EntityTableFigure) connection.from.getParent()).getKey();
				MapMetaSourceTable metaSourceTable;
				// Position, index and alias of a source table are taken only when it is first
				// created, so later links from the same table reuse that entry unchanged.
				if ((metaSourceTable = metaFeedBackBill.getFeedBackSourceTables().Item(sourceTableKey)) == null) {
					(metaSourceTable = new MapMetaSourceTable()).setKey(sourceTableKey);
					metaSourceTable.setTableIndex(((EntityTableFigure) connection.from.getParent()).tableData
							.getTableIndex());
					metaSourceTable.setTableNameAlias(((EntityTableFigure) connection.from.getParent()).tableData
							.getTableNameAlias());
					metaSourceTable.setStartX(((EntityTableFigure) connection.from.getParent()).getBounds().x);
					metaSourceTable.setStartY(((EntityTableFigure) connection.from.getParent()).getBounds().y);

					metaFeedBackBill.getFeedBackSourceTables().Add(metaSourceTable);
				}

				//获取反射目标表
				String targetTableKey = ((EntityTableFigure) connection.to.getParent()).getKey();
				MapMetaTargetTable metaTargetTable;
				if ((metaTargetTable = metaSourceTable.getMapTargetTables().Item(targetTableKey)) == null) {
					(metaTargetTable = new MapMetaTargetTable()).setKey(targetTableKey);
					metaTargetTable.setTableIndex(((EntityTableFigure) connection.to.getParent()).tableData
							.getTableIndex());
					metaTargetTable.setTableNameAlias(((EntityTableFigure) connection.to.getParent()).tableData
							.getTableNameAlias());
					metaTargetTable.setStartX(((EntityTableFigure) connection.to.getParent()).getBounds().x);
					metaTargetTable.setStartY(((EntityTableFigure) connection.to.getParent()).getBounds().y);

					metaSourceTable.getMapTargetTables().Add(metaTargetTable);
				}

				String sourceFieldKey = connection.from.getKey();
				String targetFieldKey = connection.to.getKey();
				MapMetaFieldEdge metaFieldEdge;
				(metaFieldEdge = new MapMetaFieldEdge()).SrcKey = sourceFieldKey;
				metaFieldEdge.TgtKey = targetFieldKey;

				// A highlighted source field makes the edge a FORMULA edge; otherwise it is a
				// plain FIELD edge.
				if (connection.from.highlighted) {
					metaFieldEdge.Type = EFieldEdgeType.FORMULA;
				} else {
					metaFieldEdge.Type = EFieldEdgeType.FIELD;
				}

				metaFieldEdge.lineType = toLineType(connection.lineStyle);
				metaFieldEdge.feedBackType = EFeedBackType.parse((String) connection.getPropertyValue("FeedBackType"));
				metaFieldEdge.Condition = connection.getCondition();

				metaTargetTable.getMapFieldEdges().Add(metaFieldEdge);
			} else {
				MapMetaSourceTable metaSourceTable;
				// The relation-level settings are copied from the property holder once per
				// non-feedback link; when every link is feedback-enabled they are not written at
				// all.
				metalink.AllowOver = VarUtil.toString(relationProperties.getPropertyValue("AllowOver"));
				metalink.SrcTreeFields = VarUtil.toString(relationProperties.getPropertyValue("SrcTreeFields"));
				metalink.TgtTreeFields = VarUtil.toString(relationProperties.getPropertyValue("TgtTreeFields"));
				metalink.IsOnlyShowSrcTreeFields = VarUtil.toBoolean(relationProperties
						.getPropertyValue("IsOnlyShowSrcTreeFields"));
				metalink.IsOnlyShowTgtTreeFields = VarUtil.toBoolean(relationProperties
						.getPropertyValue("IsOnlyShowTgtTreeFields"));
				metalink.RelationFieldKey = VarUtil.toString(relationProperties.getPropertyValue("RelationFieldKey"));
				metalink.RelationKeyOnTgtField = VarUtil.toString(relationProperties
						.getPropertyValue("RelationKeyOnTgtField"));
				metalink.SrcBillIDFieldKey = VarUtil.toString(relationProperties.getPropertyValue("SrcBillIDFieldKey"));
				metalink.MaxPushValue = VarUtil.toString(relationProperties.getPropertyValue("MaxPushValue"));
				metalink.MinPushValue = VarUtil.toString(relationProperties.getPropertyValue("MinPushValue"));
				metalink.DefaultPushValue = VarUtil.toString(relationProperties.getPropertyValue("DefaultPushValue"));
				metalink.ParentRelationKey = VarUtil.toString(relationProperties.getPropertyValue("ParentRelationKey"));

				//获取数据源表PushSourceTables
				String sourceTableKey = ((EntityTableFigure) connection.from.getParent()).getKey();
				// Filter, grid-filter flag, source type and data source are captured only when the
				// push source table is first created.
				if ((metaSourceTable = metalink.getPushSourceTables().Item(sourceTableKey)) == null) {
					(metaSourceTable = new MapMetaSourceTable()).setKey(sourceTableKey);
					metaSourceTable.setTableIndex(((EntityTableFigure) connection.from.getParent()).tableData
							.getTableIndex());
					metaSourceTable.setTableNameAlias(((EntityTableFigure) connection.from.getParent()).tableData
							.getTableNameAlias());
					metaSourceTable.setStartX(((EntityTableFigure) connection.from.getParent()).getBounds().x);
					metaSourceTable.setStartY(((EntityTableFigure) connection.from.getParent()).getBounds().y);
					metaSourceTable.Filter = ((EntityTableFigure) connection.from.getParent()).getFilter();
					metaSourceTable.IsIgnoreGridFilter = ((EntityTableFigure) connection.from.getParent())
							.isIgnoreGridFilter();
					metaSourceTable.Type = ((EntityTableFigure) connection.from.getParent()).getSourceType();
					metaSourceTable.DataSource = ((EntityTableFigure) connection.from.getParent()).getDataSource();

					metalink.getPushSourceTables().Add(metaSourceTable);
				}

				//获取目标表PushTargetTables
				String tgtTableKey = ((EntityTableFigure) connection.to.getParent()).getKey();
				MapMetaTargetTable metaTargetTable;
				// Target tables are nested under their source table, so the same target reached
				// from two source tables gets two entries.
				if ((metaTargetTable = metaSourceTable.getMapTargetTables().Item(tgtTableKey)) == null) {
					(metaTargetTable = new MapMetaTargetTable()).setKey(tgtTableKey);
					metaTargetTable.setTableIndex(((EntityTableFigure) connection.to.getParent()).tableData
							.getTableIndex());
					metaTargetTable.setTableNameAlias(((EntityTableFigure) connection.to.getParent()).tableData
							.getTableNameAlias());
					metaTargetTable.setStartX(((EntityTableFigure) connection.to.getParent()).getBounds().x);
					metaTargetTable.setStartY(((EntityTableFigure) connection.to.getParent()).getBounds().y);
					metaTargetTable.setRowTrigger(VariantConvertor.toString(((EntityTableFigure) connection.to
							.getParent()).getPropertyValue("RowTrigger")));

					metaSourceTable.getMapTargetTables().Add(metaTargetTable);
				}

				//获取字段PushFieldEdge
				String sourceFieldKey = connection.from.getKey();
				String targetFieldKey = connection.to.getKey();
				MapMetaFieldEdge metaFieldEdge;
				(metaFieldEdge = new MapMetaFieldEdge()).SrcKey = sourceFieldKey;
				metaFieldEdge.TgtKey = targetFieldKey;

				if (connection.from.highlighted) {
					metaFieldEdge.Type = EFieldEdgeType.FORMULA;
				} else {
					metaFieldEdge.Type = EFieldEdgeType.FIELD;
				}

				metaFieldEdge.lineType = toLineType(connection.lineStyle);
				// Push edges carry the target field's modify flag, where feedback edges carry a
				// feedback type instead.
				metaFieldEdge.isAllowModify = connection.to.getFieldModify();
				metaFieldEdge.Condition = connection.getCondition();

				metaTargetTable.getMapFieldEdges().Add(metaFieldEdge);
			}
		}

		// Bills and their unlinked fields are collected after the edges, from the same canvas
		// state.
		collectBills(model, metalink.getBillCollection());

		return metalink;
	}

	@Override
	@SneakyThrows
	public final boolean save() {

		// Puts the relation-level properties back into the property panel before they are read by
		// buildRelation.
		fireSelectionChanged(null);
		EntityConnection relationLine = null;
		EntityConnection numControlLine = null;

		//判断是否可以保存，主要是关系线以及数值控制线个数是否合法以及字段是否在同表
		EntityConnection relationLine2, numControlLine2;
		EntityTableFigure relationLineTable, numControlLineTable;
		// Style 1 is the relation line and style 2 the numeric-control line (see toLineType); at
		// most one of each is allowed, and a second one stops the save at once.
		for (EntityConnection link : model.links) {
			if ((relationLine2 = link).lineStyle == 1) {
				if (relationLine != null) {
					JOptionPane.showMessageDialog(this, "关系线只能有一条，请修改。", "错误", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				relationLine = relationLine2;
			}
			if ((numControlLine2 = link).lineStyle == 2) {
				if (numControlLine != null) {
					JOptionPane.showMessageDialog(this, "数值控制线只能有一条，请修改。", "错误", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				numControlLine = numControlLine2;
			}
		}
		// With both lines present, their source fields must sit in tables with the same table
		// index.
		if (relationLine != null && numControlLine != null) {
			relationLineTable = (EntityTableFigure) relationLine.from.getParent();
			numControlLineTable = (EntityTableFigure) numControlLine.from.getParent();
			if (relationLineTable.tableData.getTableIndex() != numControlLineTable.tableData.getTableIndex()) {
				JOptionPane.showMessageDialog(this, "关系线和数值控制线的源单据字段必须在同一张表中，请修改。", "错误", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// A numeric-control line alone is rejected; a relation line alone is allowed.
		if (numControlLine != null && relationLine == null) {
			JOptionPane.showMessageDialog(this, "数值控制线存在，则关系线也必须存在，请修改。", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		MapMetaLinkedRelation metaLink;
		BillMetaData metaData = MapRelationHelper.getBillMetaDataByMapKey((metaLink = buildRelation()).getKey());

		String configName = MapRelationHelper.getConfigNameByMapKey2(metaLink.getKey());

		// Persists through the config named for this map key when bill metadata exists for it,
		// otherwise through the default resolver.
		BillMetaRemoteResolver resolver = metaData == null ? BillUIHelp.getDefaultResolver() : BillUIHelp.getResolver(configName);

		metaLink.save(resolver, relationData.isNew);

		// A new relation is registered in both the cached and the live map metadata, but only the
		// cached set is saved here.
		if (relationData.isNew) {
			MapRelationHelper.getCachedMapMetaData().addMapMetaRelation(relationData.relation);

			MapRelationHelper.getMapMetaData().addMapMetaRelation(relationData.relation);
			MapRelationHelper.getCachedMapMetaData().save(resolver);

			// a vest table takes its options from the table it is based on
			BillMetaLinkedTable billMetaLinkedTable = DesignerMetaData.getMetaTable4Designer(metaLink.SrcBillKey);
			BillMetaLinkedTable srcTable = billMetaLinkedTable;
			if (billMetaLinkedTable.isVest()) {
				srcTable = DesignerMetaData.getMetaTable4Designer(billMetaLinkedTable.getSourceKey());
			}
			// The push option is added to the collection of this copy, and the same collection is
			// later read back by key for addPushOpt.
			BillMetaLinkedTable srcTableCopy = (BillMetaLinkedTable) srcTable.deepClone();

			BillMetaLinkedTable tgtMetaTable = DesignerMetaData.getMetaTable4Designer(metaLink.TgtBillKey);
			BillMetaLinkedTable tgtTable = tgtMetaTable;
			if (tgtMetaTable.isVest()) {
				tgtTable = DesignerMetaData.getMetaTable4Designer(tgtMetaTable.getSourceKey());
			}
			BillMetaLinkedTable tgtTableCopy = (BillMetaLinkedTable) tgtTable.deepClone();

			String pushOptKey = metaLink.getRelationUIOptKey_Push();

			BillMetaUIOptCollection srcTableOptCollection = srcTableCopy.getUIOptCollection();
			// Existing options are left untouched, so saving the same relation again adds no
			// duplicate.
			if (!srcTableOptCollection.exists(pushOptKey)) {
				BillMetaUIOpt pushOpt = new BillMetaUIOpt();
				pushOpt.Key = pushOptKey;
				pushOpt.Caption = "下推" + tgtMetaTable.Caption;
				pushOpt.Icon = "Push.gif";
				pushOpt.runAsExp = "WFMap({" + metaLink.getKey() + "})";
				srcTableOptCollection.Add(pushOpt);
			}

			// The quote option lives in the target bill's config metadata, loaded for saving and
			// written back by saveBillMeta below.
			String configName2 = BillUIHelp.getConfigNameByBillKey(metaLink.TgtBillKey);

			BillMetaData billMetaData = DesignerConfigUtil.getMetaDataForSave(configName2);
			BillMetaUIOptCollection quoteTableOptCollection = billMetaData.getUIOptCollection();
			String quoteOptKey = metaLink.getRelationUIOptKey_Quote();

			if (!quoteTableOptCollection.exists(quoteOptKey)) {
				BillMetaUIOpt quoteTableOpt = new BillMetaUIOpt();
				quoteTableOpt.Key = quoteOptKey;
				quoteTableOpt.Caption = "上引" + billMetaLinkedTable.Caption;
				quoteTableOpt.Icon = "Quote.gif";

				quoteTableOpt.ObjectCategory = metaLink.TgtBillKey;

				// When a "<source bill>View" table exists the quote runs against that view and its
				// ShowBill list has no push entry; otherwise it quotes the source bill itself and
				// lists the push option key in ShowBill.
				if (BillUIHelp.getBillMetaData().MetaTables.exists(metaLink.SrcBillKey + "View")) {
					quoteTableOpt.SetSubOptKeys("QuoteView(" + metaLink.SrcBillKey + "View" + ");"
							+ "Condition(Audited);" + "LoadObject;" + "ShowBill(ReSetCondition:ManagePrint:|:NewPrint:"
							+ "NewPrintDefault:NewPrintSelect:||:|:NewPrePrint:NewPrePrintDefault:"
							+ "NewPrePrintSelect:||:UIClose)");
				} else {
					String str = "QuoteView(" + metaLink.SrcBillKey + ");" + "Condition(Audited);" + "LoadObject;"
							+ "ShowBill(ReSetCondition:" + pushOptKey + ":ManagePrint:|:NewPrint:"
							+ "NewPrintDefault:NewPrintSelect:||:|:NewPrePrint:NewPrePrintDefault:"
							+ "NewPrePrintSelect:||:UIClose)";
					quoteTableOpt.SetSubOptKeys(str);
				}
				quoteTableOpt.SetSubOptDataIdxes("0;1;1;1");
				quoteTableOpt.IsInWorkFlow = false;
				quoteTableOpt.NeedRowCheck = false;
				// The quote option is enabled only in the BillDesignSetting.getInitState() status and when
				// the bill is not read-only.
				quoteTableOpt.PreCondition = "And(GetStatus()=\"" + BillDesignSetting.getInitState()
						+ "\", Not(ReadOnly()))";
				quoteTableOptCollection.Add(quoteTableOpt);
			}

			// For a vest source the push key is added both to the copy of its base table and to
			// the vest table itself; a non-vest source only updates billMetaLinkedTable.
			if (billMetaLinkedTable.isVest()) {
				addPushOpt(srcTableCopy, srcTableOptCollection.Item(pushOptKey));
			}
			addPushOpt(billMetaLinkedTable, srcTableOptCollection.Item(pushOptKey));

			if (tgtMetaTable.isVest()) {
				addQuoteOpt(tgtTableCopy, quoteTableOptCollection.Item(quoteOptKey));
			}
			addQuoteOpt(tgtMetaTable, quoteTableOptCollection.Item(quoteOptKey));

			DesignerConfigUtil.saveBillMeta(configName2, billMetaData);

			// Cleared only after all option and metadata writes, so a failure above leaves the
			// relation marked new for the next save.
			relationData.isNew = false;
		} else {
			// An existing relation is reloaded by key instead of being registered again.
			MapRelationHelper.getMapLinkedRelationByKey(relationData.relation.getKey(), true);
		}

		// A successful save resets the modified flag, reloads the resource tree, empties the
		// history and disables both undo and redo.
		setModify(false, true);

		DesignerUtil.getResourceTreeMgr().reloadDataMapRootNode();
		commandStack.clear();
		toolBar.setUndoRedoEnabled(false, false);

		return true;
	}

	/**
	 * Entity types are 0 for the source bill, 1 for the target bill, 2 for each sub canvas and -1
	 * for the unbound canvas.
	 */
	private void collectBills(RelationCanvasModel canvasModel, MapMetaBillCollection bills) {

		addBill(canvasModel.sourceCanvas, bills, 0);
		addBill(canvasModel.targetCanvas, bills, 1);
		for (FeedbackTableNode feedBackCanvas : canvasModel.subCanvases.values()) {
			addBill(feedBackCanvas, bills, 2);
		}
		addBill(canvasModel.unboundCanvas, bills, -1);
	}

	/**
	 * Records one bill with its canvas position and, per table, only the fields with no incoming
	 * and no outgoing link, keeping their formula flag; linked fields are already stored as edges
	 * by buildRelation.
	 */
	private static void addBill(FeedbackTableNode feedBackCanvas, MapMetaBillCollection bills, int entityType) {

		MapMetaBill bill;
		(bill = new MapMetaBill()).setKey(feedBackCanvas.getKey());
		bill.setEntityType(entityType);
		bill.setStartX(feedBackCanvas.getBounds().x);
		bill.setStartY(feedBackCanvas.getBounds().y);

		MapMetaTable table;
		MapMetaField metaField;
		for (EntityTableFigure nodePart : feedBackCanvas.tableFilters.values()) {
			(table = new MapMetaTable()).setKey(nodePart.tableData.getKey());
			table.setTableIndex(nodePart.tableData.getTableIndex());
			table.setTableNameAlias(nodePart.tableData.getTableNameAlias());
			// only fields without any link are kept as free fields
			for (BillFieldNode field : nodePart.columns) {
				if (field.outLinks.size() == 0 && field.inLinks.size() == 0) {
					(metaField = new MapMetaField()).setBeFormula(field.highlighted);
					metaField.setKey(field.getKey());

					table.getMapFields().Add(metaField);
				}
			}
			// A table with no free fields is left out.
			if (table.getMapFields().values().size() > 0) {
				bill.getTables().Add(table);
			}
		}

		// Bills with no tables are dropped, except the unbound one (type -1), which is always
		// recorded.
		if (bill.getTables().Count() > 0 || bill.getEntityType() == -1) {
			bills.Add(bill);
		}
	}

	/**
	 * Any style outside 0 to 2 also maps to USUAL.
	 */
	private static ELineType toLineType(int lineStyle) {

		switch (lineStyle) {
		case 0:
			return ELineType.USUAL;
		case 1:
			return ELineType.RELATION;
		case 2:
			return ELineType.FOCUS;
		}
		return ELineType.USUAL;
	}

	/**
	 * Counts the leading semicolons and passes that count to StringUtil.mid; for ";|;Push;K;||"
	 * the loop stops at index 1.
	 */
	private static String trimLeadingSemicolons(String s) {
		int index;
		
		for (index = 0; ';' == s.charAt(index); index++);

		return StringUtil.mid(s, index);
	}

	/**
	 * Adds the push option's key to a table's option-key string and saves the table config. With
	 * no "|;Push;" group, a group is appended, e.g. "A;B" becomes "A;B;|;Push;K;||". With the
	 * group present and the key absent, the key is inserted right after the marker, e.g.
	 * "|;Push;X;||" becomes "|;Push;K;X;||". String.replace inserts it after every occurrence of
	 * the marker.
	 */
	private void addPushOpt(BillMetaLinkedTable tgtTable, BillMetaUIOpt pushOpt) {

		//获取VBill表单据选项
		String optKeys = tgtTable.sUIOptKey;

		if (!StringUtil.instr(optKeys, "|;Push;", "")) {
			//不存在，只有增加
			optKeys += ";" + "|;Push;" + pushOpt.Key + ";" + "||";
		} else {
			//判断是否存在选项
			if (!StringUtil.instr(optKeys, pushOpt.Key, "")) {
				optKeys = optKeys.replace("|;Push;", "|;Push;" + pushOpt.Key + ";");
			}
		}

		//去除前面可能引入的分号
		optKeys = trimLeadingSemicolons(optKeys);

		//更新表单据选项
		tgtTable.sUIOptKey = optKeys;
		DesignerConfigUtil.saveTableConfig(tgtTable, false);
	}

	/**
	 * Same steps as addPushOpt, using the "|;Quote;" group and the quote option's key; for an
	 * empty string the result is "|;Quote;K;||" once the leading semicolon is trimmed.
	 */
	private void addQuoteOpt(BillMetaLinkedTable tgtTable, BillMetaUIOpt quoteOpt) {
		//获取VBill表单据选项
		String optKeys = tgtTable.sUIOptKey;

		String quoteTabStr = "|;Quote;";
		if (!StringUtil.instr(optKeys, quoteTabStr, "")) {
			//不存在，只有增加
			optKeys += ";" + quoteTabStr + quoteOpt.Key + ";" + "||";
		} else {
			//判断是否存在选项
			if (!StringUtil.instr(optKeys, quoteOpt.Key, "")) {
				optKeys = optKeys.replace(quoteTabStr, quoteTabStr + quoteOpt.Key + ";");
			}
		}

		//去除前面可能引入的分号
		optKeys = trimLeadingSemicolons(optKeys);

		//更新表单据选项
		tgtTable.sUIOptKey = optKeys;
		DesignerConfigUtil.saveTableConfig(tgtTable, false);
	}

	@Override
	public final void fireNewLink(BillFieldNode sourcePart, BillFieldNode targetPart) {

		// Links within one table, or from a field to itself, are ignored, as is any link whose
		// target field is highlighted.
		if (sourcePart == targetPart || sourcePart.getParent() == targetPart.getParent()) {
			return;
		}

		if (targetPart.highlighted) {
			return;
		}

		executeCmd(new BillCmd(sourcePart, targetPart, canvas.getPendingIndex(), model));
	}

	@Override
	public final Component getSourcePanel() {
		return null;
	}

	/**
	 * Moving a field to its own position records nothing.
	 */
	@Override
	public final void fireExchangeField(BillFieldNode part, int sindex, int tindex) {

		if (sindex == tindex) {
			return;
		}

		executeCmd(new MoveItemCommand(part, sindex, tindex));
	}

	/**
	 * Every edit runs through here, so each executed command marks the editor modified and
	 * refreshes the undo/redo buttons.
	 */
	private void executeCmd(IBaseCmd cmd) {
		commandStack.execute(cmd, this);
		setModify(true, true);

		updateCmdStatus();
	}

	@Override
	public final void updateCmdStatus() {

		// The constructor and save call setUndoRedoEnabled(false, false), which disables both
		// buttons.
		toolBar.setUndoRedoEnabled(commandStack.canRedo(), commandStack.canUndo());
	}

	@Override
	public final void endEdit() {
	}

	@Override
	public final String getTooltip() {
		return null;
	}

	@Override
	public final String getKey() {
		return null;
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final void copy() {
	}

	@Override
	public final void doCmd(int componentId) {
	}

	@Override
	public final void cut() {
	}

	@Override
	public final JComponent getComponent() {
		return this;
	}

	@Override
	public final Component getToolPane(int componentId) {
		return null;
	}

	@Override
	public final void paste() {
	}

	@Override
	public final boolean isModified() {
		return modified;
	}

	@Override
	public final void setConfigChangedListener(IConfigChangedListener listener) {
		this.configChangedListener = listener;
	}

	@Override
	public final Component toComponent() {
		return this;
	}

	@Override
	public final void togglePropPane() {
	}

	/**
	 * Repaints the canvas and calls the config listener, if one is set, on every call, whether or
	 * not the flag changed.
	 */
	@Override
	public final void setModify(boolean modified, boolean notify) {
		this.modified = modified;
		canvas.revalidate();
		canvas.repaint();

		if (this.configChangedListener != null) {
			this.configChangedListener.configChanged();
		}
	}

	@Override
	public final void fireIsViewPropertyChanged(String key, String value, boolean isView) {
	}
}
