/*
 * A Swing designer pane that edits a layered relation as a diagram, with nodes placed in numbered
 * swim lanes (levels) and a link joining each child node to its parent. loadRelation finds a
 * relation by key, or converts a multi-dictionary meta table of that key. drawRelation then
 * rebuilds the model from the root item down through addChildItems. buildRelation and
 * fillRelationItem walk the node tree back into a LayerMetaLinkedRelation, and save writes it out
 * together with the relation registry and a menu entry. The check methods veto links and new nodes
 * by node type, while applyNewID and applyNewNodeName hand out ids and unique names using the
 * RowIndexHolder kept as the model's custom object.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.classicgraph.ModelDesignerPane;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.billform.classicgraph.policy.BaseLinkCheckPolicy;
import com.vellelia.myerp.billform.classicgraph.policy.BaseNodeCheckPolicy;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billmeta.layer.LayerMetaLevel;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.layer.LayerMetaRelation;
import com.vellelia.myerp.billmeta.layer.type.ELayerDirection;
import com.vellelia.myerp.billmeta.layer.type.ELayerReferType;
import com.vellelia.myerp.billmeta.layer.type.ELayerShowType;
import com.vellelia.myerp.billmeta.layer.type.ELayerSourceType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import lombok.SneakyThrows;

/**
 * Acts as its own link check policy, node check policy, command callback and design pane, so the
 * diagram framework calls back into the methods below.
 */
public final class LayerRelationDesignerPane extends ModelDesignerPane implements BaseLinkCheckPolicy,BaseNodeCheckPolicy
,IBaseCmdCallback,IDesignPane {

	/**
	 * Key of the relation being edited; save may replace it with the code typed into
	 * DataRelationDialog when the key clashes with an existing meta table.
	 */
	private String key = "";
	private String caption = "" ;

	/**
	 * Id counter shared with the model through setCustomObject; applyNewID treats an index of -1
	 * as not yet seeded and otherwise hands out the stored value.
	 */
	private RowIndexHolder customState = null;
	
	public LayerMetaLinkedRelation linkedRelation = null;

	/**
	 * Kept apart from drawPane.commandHistory, which is the history that undo and redo work on.
	 */
	private UndoRedoManager commandHistory = new UndoRedoManager();
	
	/**
	 * Registers this pane as both check policies and installs the RowIndexHolder on the model, so
	 * applyNewID can reach it later through getCustomObject.
	 */
	public LayerRelationDesignerPane(String key , String caption) {
		super(new UndoRedoToolBar2(),transitionDiagram(), layerDiagram(), new PropertyGroup[] { new PropertyGroup("common", "通用"),
			new PropertyGroup("ui", "界面"), new PropertyGroup("control", "控制") });
		
		this.setLinkCheckPolicy(this);
		this.setNodeCheckPolicy(this);
		
		this.key = key ;

		BaseModel model = this.drawPane.getModel();
		this.customState = new RowIndexHolder();
		model.setCustomObject(this.customState);
		
		this.caption = caption;
	}
	
	/**
	 * Creates the TransitionDiagram on first use and hands the same instance to every pane after
	 * that.
	 */
	private static TransitionDiagram transitionDiagram(){
		if (TransitionDiagram.instance == null) {
			TransitionDiagram.instance = new TransitionDiagram();
		}
		return TransitionDiagram.instance;
	}

	/**
	 * Same lazy single-instance pattern as transitionDiagram, for the LayerDiagram.
	 */
	private static LayerDiagram layerDiagram(){
		if (LayerDiagram.instance == null) {
			LayerDiagram.instance = new LayerDiagram();
		}
		return LayerDiagram.instance;
	}
	

	@Override
	public final void initModelDesignerPaneListener() {
		this.setModelDesignerPaneListener(new ModelDesignerListener(this));
	}
	
	/**
	 * The rules run in a fixed order, so the first rule that fails decides the message. Example: a
	 * type-8 start node with no outgoing links passes the outgoing-count test, then fails the next
	 * test with the end-node message. With one outgoing link it fails the count test first.
	 */
	@Override
	public final boolean check(BaseAbstractNode start, BaseAbstractNode end, RefParameter refParameter) {
		int startNodeType = start.getNodeType();
		int endNodeType = end.getNodeType();

		if (startNodeType == 1 || startNodeType==8 || startNodeType == 2 
				|| startNodeType == 6|| startNodeType== 7 || startNodeType== 10  ) {
			if (start.getOutputLinks().size() > 0) {
				refParameter.refValue = "不能多于一条流出的连接";
				return false;
			}
		}

		if (startNodeType == 9 || startNodeType == 8) {
			refParameter.refValue = "不能从结束节点创建连接";
			return false;
		}

		if (endNodeType == 1) {
			refParameter.refValue = "不能创建到开始节点的连接";
			return false;
		}

		if (endNodeType == 8 || endNodeType == 5 || endNodeType==10 ) {
			if (end.getInputLinks().size() > 0) {
				refParameter.refValue = "不能多于一条流入的连接";
				return false;
			}
		}

		return true;
	}

	
	/**
	 * Form with no message sink: rejects null ends and self-links before delegating, and throws
	 * away the reason text.
	 */
	@Override
	public final boolean check(BaseAbstractNode start, BaseAbstractNode end) {
		if(start==null){
			return false;
		}
		if(end == null){
			return false;
		}
		if(start == end){
			return false;
		}
		RefParameter refParameter = new RefParameter();
		return check(start, end, refParameter);
	}

	// linkNodeType 0: the node is the link's source, 2: the node is the link's target
	@Override
	public final boolean check(int linkNodeType, BaseLink link ,BaseAbstractNode node, RefParameter refParameter) {	
		// Applies the same rules as the two-node check, split by which end of the link the node
		// sits on; any other linkNodeType value is accepted.
		int nodeType = node.getNodeType();
		
		if(linkNodeType == 0){
			if (nodeType == 1 || nodeType ==8 || nodeType == 2 
					|| nodeType==6 || nodeType==7 || nodeType == 10 ) {
				if (node.getOutputLinks().size() > 0) {
					refParameter.refValue = "不能多于一条流出的连接";
					return false;
				}
			}
			
			if(nodeType == 9 || nodeType == 8 ){
				refParameter.refValue = "不能从结束节点创建连接";
				return false;
			}
		}else if(linkNodeType == 2 ){
			if (nodeType == 1) {
				refParameter.refValue = "不能创建到开始节点的连接";
				return false;
			}
			if (nodeType == 8 || nodeType == 5 || nodeType == 10 ) {
				if (node.getInputLinks().size() > 0) {
					refParameter.refValue = "不能多于一条流入的连接";
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public final void cancel() {
		
	}
	
	@Override
	public final void copy() {

	}

	@Override
	public final void cut() {

	}
	
	@Override
	public final void doCmd(int snapModelFlag) {
		
	}

	@Override
	public final void endEdit() {

		
	}

	@Override
	public final void fireIsViewPropertyChanged(String propName,
			String propTitle, boolean propVal) {

	}

	@Override
	public final int getActiveToolID() {
		return 0;
	}

	@Override
	public final JComponent getComponent() {
		return this;
	}

	@Override
	public final String getKey() {
		return this.key;
	}

	@Override
	public final Component getSourcePanel() {
		return null;
	}

	@Override
	public final Component getToolPane(int idx) {
		return null;
	}

	@Override
	public final String getTooltip() {
		return null;
	}

	/**
	 * Reads the draw pane's flag, which undo, redo and save keep current through setModify.
	 */
	@Override
	public final boolean isModified() {
		return this.drawPane.modified;
	}

	@Override
	public final void paste() {

	}

	/**
	 * Replays on the draw pane's own history, marks the pane modified whatever the result, then
	 * hands focus back to the canvas.
	 */
	@Override
	public final void redo() {

		this.drawPane.commandHistory.redo(this.drawPane);
		this.drawPane.setModify(true);

		delegate.RequestDrawPaneFocus();
	}

	@Override
	public final void undo() {
		this.drawPane.commandHistory.undo(this.drawPane);
		
		// The pane counts as clean only when the history's currentIndex is -1 after the undo; any
		// other index leaves it marked modified.
		this.drawPane.setModify(this.drawPane.commandHistory.currentIndex != -1);

		delegate.RequestDrawPaneFocus();

		return;
	}

	@Override
	public final void resetStatus() {

	}

	/**
	 * A registered layer relation wins; only when none exists does it fall back to a meta table
	 * with the same key. A key that matches neither returns false with no dialog. A table that is
	 * not a multi-dictionary shows an error dialog first. On success the current diagram is
	 * replaced.
	 */
	public final boolean loadRelation(String key){
		LayerMetaRelation layerRelation = LayerMetaHolder.getMetaData().getLayerRelations().Item(key);

		LayerMetaLinkedRelation linkedRelation = null;
		
		if(layerRelation == null) {
			if (BillUIHelp.getBillMetaData().MetaTables.exists(key)) {
				BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(key);
				if (metaTable.TableType == EBillTableType.ebttMultiDictionary) {
					linkedRelation = BillHelper.MultiDict2LayerMeta(metaTable);
				}				
				else {
					JOptionPane.showMessageDialog(this, "Key:" + key + "不存在,请检查配置!", "配置错误", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}else {
			// reLinkedRelation expands the registry entry into its full linked form through the
			// shared resolver.
			linkedRelation = layerRelation.reLinkedRelation(BillUIHelp.RESOLVER_INSTANCE);
		}

		if (linkedRelation == null) {
			return false;
		}

		drawRelation(linkedRelation);
		
		return true;
	}
	
	public final void drawRelation(LayerMetaLinkedRelation layerRelation) {
		// Clears the model first so a reload never mixes old nodes with new ones.
		this.drawPane.getModel().removeAll();

		LayerMetaItem rootItem = layerRelation.getRootLayerItem();

		// a horizontal relation lays its swim lanes out with orientation 1, otherwise 0
		if(layerRelation.Direction == ELayerDirection.HORIZONTAL) {
			this.drawPane.getModel().orientation = SwingConstants.VERTICAL;
		}else {
			this.drawPane.getModel().orientation = SwingConstants.HORIZONTAL;
		}

		// Lane 0 takes its geometry from the relation itself, and buildRelation reads it back from
		// the same lane; deeper lanes are added by addChildItems.
		BaseSwimLineUnit unit = new BaseSwimLineUnit(this.drawPane.getModel().orientation, 0);
		unit.setCaption("第0层");
		
		unit.startX = layerRelation.StartX;
		unit.startY = layerRelation.StartY;
		unit.width = layerRelation.Width;
		unit.height = layerRelation.Height;
	
		this.drawPane.getModel().addSwimLineUnitAt(0, unit);

		// Enum values are stored on the node as their names, so fillRelationItem can turn them
		// back with valueOf.
		LayerItemNode rootNode = LayerItemNode.create( rootItem.getLevelIndex() ,rootItem.Key,rootItem.Caption,rootItem.SourceType.toString()
				,rootItem.DataSource,rootItem.ShowType.toString(), this.drawPane.getModel().orientation, rootItem.IsPrimary,rootItem.IsForFilter,rootItem.getFilter());

		rootNode.setStartX(rootItem.StartX);
		rootNode.setStartY(rootItem.StartY);
		rootNode.setWidth(rootItem.Width);
		rootNode.setHeight(rootItem.Height);
		
		this.drawPane.getModel().addNode(rootNode);
	
		addChildItems(rootItem , rootNode , this.drawPane.getModel().orientation );
		
		// Attaches the rebuilt draw pane to its scroll pane again.
		this.drawPane._scrollPane.setViewportView(this.drawPane);
	}
	
	/**
	 * Depth-first: each child item's node, link and subtree are added before its next sibling.
	 * Lanes are created on demand up to each level's index. Example: with lanes 0 and 1 present
	 * and a level of index 3, lanes 2 and 3 are both added, and both take that level's geometry.
	 */
	private void addChildItems(LayerMetaItem parentItem , LayerItemNode parentNode,int orientation) {
		BaseModel model = this.drawPane.getModel();
		
		for(LayerMetaLevel childLevel:parentItem.childLayerLevels.values()) {
			for(int i = model.swimLineUnits.size() ; i<= childLevel.LevelIndex;++i) {
				BaseSwimLineUnit swUnit = new BaseSwimLineUnit(orientation, i);
				swUnit.setCaption("第"+swUnit.getIndex()+"层");
				
				swUnit.startX = childLevel.StartX;
				swUnit.startY = childLevel.StartY;
				swUnit.width = childLevel.Width;
				swUnit.height = childLevel.Height;
				
				model.addSwimLineUnitAt(i, swUnit);
			}
			for(LayerMetaItem item : childLevel.layerItems.values()) {
				LayerItemNode node = LayerItemNode.create(item.getLevelIndex(),item.Key,item.Caption
						,item.SourceType.toString(),item.DataSource,item.ShowType.toString(), orientation, item.IsPrimary,item.IsForFilter,item.getFilter());

				node.setStartX(item.StartX);
				node.setStartY(item.StartY);
				node.setWidth(item.Width);
				node.setHeight(item.Height);
				
				model.addNode(node);
				
				BaseLink link = null;
				
				// POINT items link from the child to the parent; every other refer type links from
				// the parent to the child. The parent-child tie that fillRelationItem walks is
				// recorded separately by addChild.
				if(item.ReferType == ELayerReferType.POINT) {
					link = LinkFactory.createLink(1, node, parentNode);
				}else {
					link = LinkFactory.createLink(1, parentNode, node);
				}
				
				parentNode.addChild(node);
				
				node.referType = item.ReferType.toString();
				// The refer field is shown as the node's second line and is read back from it when
				// saving.
				node.setSecondLine(item.ReferField);
				
				model.addLink(link);

				addChildItems(item , node , orientation);
			}
		}
	}
	
	/**
	 * Returns null when there are no lanes, or after an error dialog when no node has sort index
	 * 0. The first node found at index 0 becomes the root, and only nodes reachable from it
	 * through getChildren are written out.
	 */
	public final LayerMetaLinkedRelation buildRelation() {
		if(this.drawPane.getModel().swimLineUnits.size() == 0) {
			return null;
		}
		
		LayerItemNode rootNode = null;
		int count = this.getModel().getNodeCount();
		for(int i = 0 ; i < count ; ++i) {
			// Casts every model node to LayerItemNode; a node of any other class would raise
			// ClassCastException here.
			LayerItemNode item = (LayerItemNode) this.getModel().getNodeAt(i);
			if(item.getSortIndex() == 0) {
				rootNode = item;
				break;
			}
		}
		
		if(rootNode == null) {
			JOptionPane.showMessageDialog(this, "未添加根节点", "配置错误", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		LayerMetaLinkedRelation layerMetaLinkedRelation = new LayerMetaLinkedRelation(this.key, this.caption);
		LayerMetaItem rootItem = layerMetaLinkedRelation.getRootLayerItem();
		rootItem.Key = rootNode.getKey();
		rootItem.Caption = rootNode.caption;
		
		// Reverses the mapping in drawRelation: a VERTICAL node orientation stands for a
		// HORIZONTAL relation.
		if (rootNode.getDirection()== SwingConstants.VERTICAL) {
			layerMetaLinkedRelation.Direction = ELayerDirection.HORIZONTAL;
		}else {
			layerMetaLinkedRelation.Direction = ELayerDirection.VERTICAL;
		}
		
		BaseSwimLineUnit unit = this.drawPane.getModel().getSwimLineUnit(0);

		layerMetaLinkedRelation.StartX = unit.startX;
		layerMetaLinkedRelation.StartY = unit.startY;
		layerMetaLinkedRelation.Height = unit.height;
		layerMetaLinkedRelation.Width = unit.width;

		fillRelationItem(rootNode, rootItem);
		
		return layerMetaLinkedRelation;
	}
	
	@SneakyThrows
	@Override
	public final boolean save() {

		BillMetaRemoteResolver resolver = 
		                           BillUIHelp.getDefaultResolver();
		BillMetaData bmd = BillUIHelp.getBillMetaData();
		
		// Repeats while the key still names a meta table. A multi-dictionary table is removed and
		// its config saved once the user agrees, and the key is then checked again. Any other
		// table asks for a new key and caption through DataRelationDialog and checks again.
		// Declining either prompt aborts the save.
		while(bmd.MetaTables.exists(key)) {
			BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(key);
			if (metaTable.TableType == EBillTableType.ebttMultiDictionary) {
				int option = JOptionPaneEx.showConfirmDialog(this, "保存后多层字典配置将被升级,建议备份配置文件目录,是否继续保存!",
						"界面设计", JOptionPane.YES_NO_OPTION);
				// In Swing's option values, 0 is YES_OPTION.
				if (0 == option) {
					String configName = bmd.getConfigNameByBillKey(key);
					
					bmd.removeMetaTable(key);
					
					DesignerConfigUtil.saveBillMeta(configName, bmd);
				}
					
				else {
					return false;
				}
			}else {
				JOptionPane.showMessageDialog(this, "Key:" + key +"已经存在", "配置错误", JOptionPane.ERROR_MESSAGE);
				DataRelationDialog dialog = null;
				boolean confirmed = false;
				dialog = new DataRelationDialog();
				dialog.setVisible(true);

				if (dialog.confirmed) {
					this.key = dialog.code;
					this.caption = dialog.name;
					confirmed = true;
				}
				
				if(!confirmed) {
					return false;
				}
			}
		} 
		
		// Built only after the key is settled, because the new relation takes this.key and
		// this.caption.
		LayerMetaLinkedRelation linkedRelation = this.buildRelation();
		if (linkedRelation == null) {
			return false;
		}
		
		linkedRelation.save(resolver);
		
		LayerMetaData metaData = LayerMetaHolder.getMetaData();
		
		boolean isAdd = false ;
		
		// An existing registry entry only gets its caption refreshed; a new key adds an entry, and
		// below it adds a menu item instead of renaming one.
		if(metaData.getLayerRelations().exists(linkedRelation.Key)) {
			LayerMetaRelation layerRelation = metaData.getLayerRelations().Item(linkedRelation.Key);
			layerRelation.Caption = linkedRelation.Caption;
		}else {
			LayerMetaRelation layerRelation = new LayerMetaRelation();
			layerRelation.Key = linkedRelation.Key;
			layerRelation.Caption = linkedRelation.Caption;
			metaData.getLayerRelations().Add(layerRelation);
			
			isAdd = true;
		}
		
		metaData.save(resolver);
		
		// Menu names are a fixed prefix plus the relation key, so the rename finds the item added
		// on the first save.
		String menuName = "subsys_SCM_" + linkedRelation.Key;
		String targetName = linkedRelation.Key;
		
		if (isAdd) {
			DesignerConfigUtil.addMenuItem("新增数据关系图", menuName, linkedRelation.Caption, targetName);
		} else {
			DesignerConfigUtil.renameMenuItem(menuName, linkedRelation.Caption, null);
		}
		
		DesignerUtil.addAllMenuItemFor(null);
		DesignerUtil.getResourceTreeMgr().reloadTree();
		
		// The modified flag is cleared only after every write above succeeds; an exception leaves
		// the pane marked modified.
		this.drawPane.setModify(false);
		
		
		return true;
	}
	
	/**
	 * Copies one node into its item, then creates a fresh item for each child and recurses. The
	 * level keyed by the child's sort index is created on first use, so two children at index 2
	 * share the level keyed "2". valueOf throws IllegalArgumentException if a node holds a name
	 * that is not a constant of the matching enum.
	 */
	private void fillRelationItem(LayerItemNode rootNode ,LayerMetaItem rootItem ) {
			rootItem.Key = rootNode.getKey();
			rootItem.Caption = rootNode.caption;
			rootItem.DataSource = rootNode.dataKey;
			rootItem.ReferField = rootNode.getSecondLine();
			rootItem.ReferType = ELayerReferType.valueOf(rootNode.referType);
			rootItem.ShowType = ELayerShowType.valueOf(rootNode.getShowType());
			rootItem.SourceType = ELayerSourceType.valueOf(rootNode.sourceType);
			rootItem.IsPrimary = rootNode.isPrimary();
			rootItem.IsForFilter = rootNode.isForFilter();

			rootItem.setFilter(rootNode.getFilter());
			
			rootItem.StartX = rootNode.getStartX();
			rootItem.StartY = rootNode.getStartY();
			rootItem.Height = rootNode.getHeight();
			rootItem.Width = rootNode.getWidth();
			
			List<?> children = rootNode.getChildren();
			LayerMetaItem child = null;
			for(Object item:children) {
				child = new LayerMetaItem();
				
				LayerItemNode childNode = (LayerItemNode) item;
				
				if(!rootItem.childLayerLevels.exists(""+childNode.getSortIndex())) {
					LayerMetaLevel level = new LayerMetaLevel();
					level.Key = ""+childNode.getSortIndex();
					level.LevelIndex = childNode.getSortIndex();
					
					rootItem.childLayerLevels.Add(level);

					// Needs a swim lane to exist for every child's sort index, because the level
					// copies its geometry from that lane.
					BaseSwimLineUnit unit = this.drawPane.getModel().getSwimLineUnit(childNode.getSortIndex());
					level.StartX = unit.startX;
					level.StartY = unit.startY;
					level.Height = unit.height;
					level.Width = unit.width;
				}
				
				child.Key = childNode.getKey();
				LayerMetaLevel level = rootItem.childLayerLevels.Item(""+childNode.getSortIndex());
				level.layerItems.Add(child);
				
				fillRelationItem(childNode , child);
			}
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

	@Override
	public final void update() {
		
	}

	@Override
	public final String getCaption() {
		return this.caption;
	}

	// node type 1 is the start node, 9 the end node; each may appear only once
	@Override
	public final boolean check(int nodeType, RefParameter refParameter) {
		// Other node types pass without a scan; for 1 and 9 every node is scanned to set both
		// flags.
		if((nodeType != 1)
				&&(nodeType != 9)){
			return true;
		}
		BaseModel model = this.drawPane.getModel();
		ArrayList<BaseAbstractNode> arrayList = model.getNodeArray();
		boolean hasStartNode = false;
		boolean hasEndNode = false;
		for (BaseAbstractNode node : arrayList) {
			if (node.getNodeType() == 1) {
				hasStartNode = true;
			}
			if (node.getNodeType() == 9) {
				hasEndNode = true;
			}
		}
		if (nodeType == 1) {
			if (hasStartNode) {
				refParameter.refValue = "流程中只能使用一个开始节点！";
				return false;
			}
		} else if (nodeType == 9) {
			if (hasEndNode) {
				refParameter.refValue = "流程中只能使用一个结束节点！";
				return false;
			}
		}
		return true;
	}

	@Override
	public final int applyNewID(boolean isStart) {
		// Start nodes always get id 1. Otherwise the first call seeds the counter from the model:
		// with ids 1, 2 and 5 present, i climbs from 2 to 3 and then 6, so 6 is returned and 7 is
		// stored. Later calls use the stored value without scanning again.
		if(isStart){
			return 1;
		}
		RowIndexHolder customObject = (RowIndexHolder)this.getModel().getCustomObject();
		int i = customObject.index;
		if(i == -1 ){
			i = 2 ;
			ArrayList<BaseAbstractNode> arrayList = this.getModel().getNodeArray();
			for (BaseAbstractNode node : arrayList) {
				if(node.getID() >= i)
					i = node.getID() + 1;
			}
		}
		customObject.index = i + 1 ;
		return i;
	}

	@Override
	public final String applyNewNodeName(IDiagramType diagramType, int typeIndex, int nodeType) {
		// Starts from the count of nodes of this type plus one and raises the suffix until no node
		// key matches, scanning again after each raise. Example: text T, two nodes of the type and
		// keys T_1 and T_3 give T_3 first, then T_4.
		String text = diagramType.getText(typeIndex);
		int i = 0, j = 1;
		ArrayList<BaseAbstractNode> arrayList = this.getModel().getNodeArray();
		for (BaseAbstractNode node : arrayList) {
			if (node.getNodeType() == nodeType) {
				i++;
			}
		}

		String name = text + "_" + (++i);
		do {
			j = 1;
			for (BaseAbstractNode node : arrayList) {
				if (node.getKey().equals(name)) {
					name = text + "_" + (++i);
					j = 0;
					break;
				}
			}
		} while (j == 0);
		return name;
	}

	@Override
	protected final void deleteSelectElemement() {
		
	}
	
	/**
	 * Runs the command through this pane's own UndoRedoManager, passing the pane as the callback.
	 */
	public final void runCommand(){
		LinkedRelationCmd linkedCmd = new LinkedRelationCmd();
		this.commandHistory.doCommand(linkedCmd, this);
	}

	@Override
	public final void updateCmdStatus() {
		
	}
}
