/*
 * A Swing panel that edits a workflow diagram. It puts a palette of toggle buttons on the left,
 * built from the ItemList groups, a WorkflowToolBar across the top and a GraphScrollPane canvas in
 * the remaining cell. The constructor either loads the given WorkFlow, or loads the preferred
 * cached version of the process named by flowKey, or starts a new flow that is already marked
 * modified. Graph events are wrapped in command objects and sent through execCmd, which records
 * them in the CommandHistory, sets the shared modified flag and refreshes the undo/redo buttons.
 * Saving validates the model, writes it with ModelSave and registers the process on its first
 * save; the class also hands out node IDs, keys and captions, including for pasted flows.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billform.classicgraph.toolbar.IBPMToolBarCallback;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.exgraph.IGraphListener;
import com.vellelia.myerp.billform.exgraph.base.IGraphClientSite;
import com.vellelia.myerp.billform.exgraph.base.INameAllocator;
import com.vellelia.myerp.billform.exgraph.tool.IToogleButtonCallback;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.vellelia.myerp.uicontroldesign.intf.ModifyStatusNotifier;
import com.vellelia.myerp.workflow.archiver.ModelLoad;
import com.vellelia.myerp.workflow.archiver.ModelSave;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;
import com.vellelia.myerp.workflow.element.bpmnode.BPMManualTaskNode;
import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;
import com.vellelia.myerp.workflow.property.object.TDataMapItem;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * 流程设计器界面的主对象
 */

public final class WorkFlowDesigner extends JPanel implements IBPMToolBarCallback, IBaseCmdCallback, IGraphListener,
		IGraphClientSite, INameAllocator, IToogleButtonCallback, IDesignPane, ModifyStatusNotifier {

	/**
	 * Defaults to 1 and is overwritten by the constructor. It is read in several places: the flow
	 * property is built with flowType == 1, assignNodeIds pins ids only when it is 0, and it is
	 * passed to WorkflowBeginNodeLocator and ModelSave and copied into the model's anchor.
	 */
	public int flowType = 1;

	/*
	 * 存储工具栏所有节点的数据类，包括：组的名字，及每个节点。
	 */
	private ItemList toolbarModel = null;
	/*
	 * 包含组的面板
	 */
	private ToolGroupPanel toolBar = null;
	/*
	 * 画布的顶部面板
	 */
	public WorkflowToolBar canvas = null;
	/*
	 * 画布中部面板
	 */
	public GraphScrollPane graphPane = null;
	/*
	 * 撤销管理器
	 */
	private CommandHistory undoManager = null;

	/**
	 * -1 means the flow has never been saved, and save uses that to decide whether to register a
	 * new process. Loading a model or saving replaces it with the stored id.
	 */
	private int modelId = -1;
	/**
	 * Used to look up the process in WorkflowCache, set as the key of a new flow's property,
	 * returned by getKey and submitted on the first save.
	 */
	public String flowKey = "";
	/**
	 * Taken from the loaded flow's key, the version's productName, or the lookup text when the
	 * flow is new.
	 */
	String flowName = "";
	/*
	 * 流程模型的属性
	 */
	private TWorkflowProperty flowProperty = null;
	/**
	 * Set from the validator lookup index only when a new flow is created, and passed to
	 * submitWorkflowAction on the first save. Loading a model leaves it unchanged.
	 */
	private int flowVersion = -1;
	/**
	 * Supplies the palette items through ItemList and the default node captions through findValue.
	 */
	TableRegistry diagram = null;
	public String filePath = null;
	/**
	 * Changed only through setModify, which notifies the listener only when the value actually
	 * flips.
	 */
	private boolean modified = false;

	/**
	 * The palette button whose item has both index and level equal to -1. fireResetNormalOptState
	 * selects it.
	 */
	private CallbackToggleButton normalOptButton = null;
	/**
	 * May be null; notifyConfigChanged checks for null before calling it.
	 */
	private IConfigChangedListener configListener = null;

	/**
	 * Keys already taken while pasting, compared without regard to case. prepareNameAllocator
	 * refills it and getNewKey adds to it.
	 */
	private HashMapKeyIgnoreCase usedKeys = new HashMapKeyIgnoreCase();

	public final TableRegistry getDiagram() {
		return this.diagram;
	}

	/**
	 * The order of steps matters. toolbarModel must exist before initComponents reads its groups.
	 * graphPane and canvas must exist before initProperties and loadModel use them. flowProperty
	 * must be built before initProperties stores it as the model tag.
	 */
	public WorkFlowDesigner(int flowType, String flowKey, TableRegistry tables, WorkFlow flow, String filePath) {
		try {
			// A failure to load the image is only printed, so the designer is still built without
			// it.
			BPMBaseNode.setRunImage(ResourceUtil.getImage("auto_run.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		this.flowType = flowType;

		this.diagram = tables;
		this.filePath = filePath;
		this.flowKey = flowKey;

		/*
		 * 工具栏节点的数据
		 */
		this.toolbarModel = new ItemList(this.diagram);

		// ////////////////////////////////////////////////////////// 初始化撤销管理器
		this.undoManager = new CommandHistory();

		// ////////////////////////////////////////////////////////// 初始化流程模型属性数据组
		this.flowProperty = new TWorkflowProperty(false, flowType == 1);

		// /////////////////////////////////////////////////////////组件初始化
		this.initComponents();

		// ////////////////////////////////////////////////////////// 绑定快捷键到非组件中， 实现复制、和撤销等快捷键操作
		this.bindKeystrokeNonComponent();

		// ////////////////////////////////////////////////////////// 初始化
		this.initProperties();

		// 打开已存在的流程模型
		if (flow != null) {
			// An explicit flow takes priority, and the cache is not consulted.
			this.loadModel(flow);
		} else {
			/*
			 * 没有传入流程时，先查找已有的版本；没有版本则创建新的流程模板
			 */
			WorkflowCache cache = WorkflowCache.getInstance(this.filePath);
			// The cache is obtained per filePath. findProcess returns null when no stored version
			// exists for this key.
			TreeNode5 record = cache.findProcess(this.flowKey);

			if (record != null) {
				// The preferred version is loaded first; then the toolbar selects its productId
				// and is updated with its baseVersion.
				VersionInfo info = record.findPreferred();
				this.loadModel(info);
				this.canvas.selectVersion(info.productId);
				this.canvas.updateToolBar(info.baseVersion);
			} else {
				// New flow: the lookup supplies the caption text and an index, and the index
				// becomes flowVersion. The flow is marked modified so it is treated as unsaved,
				// and the toolbar is updated with 0.
				TextIndexPair ti = WorkflowValidator.lookup(this.flowKey);

				this.flowProperty.setKey(this.flowKey);
				this.flowProperty.setCaption(ti.text);
				this.flowName = ti.text;
				this.flowVersion = ti.index;
				this.setModify(true);
				this.canvas.updateToolBar(0);
				this.refreshProperties();
			}
		}

		// Runs after every branch, so the model's anchor always matches flowType no matter how the
		// model was loaded.
		this.graphPane.getModel().anchor = this.flowType;
	}

	/**
	 * 绑定复制、粘贴、剪切、撤销、重做和删除的快捷键
	 */
	private void bindKeystrokeNonComponent() {
		// Uses the WHEN_IN_FOCUSED_WINDOW map, so each shortcut fires from anywhere in the window.
		// Each keystroke maps to a name, and the action map binds that name to an action object
		// that receives this designer and the byte 0.
		ActionMap actionMap = getActionMap();
		// WHEN_IN_FOCUSED_WINDOW, so these shortcuts fire while any component in the designer's
		// window has focus.
		InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Ctrl+C
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false), "copy");
		// The names in the input map and the action map must match exactly, or the keystroke does
		// nothing.
		actionMap.put("copy", new CopyAction3(this, (byte) 0));
		// Ctrl+V
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false), "paste");
		actionMap.put("paste", new PasteAction3(this, (byte) 0));
		// Ctrl+X
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false), "cut");
		actionMap.put("cut", new CutAction4(this, (byte) 0));
		// Ctrl+Z
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK, false), "undo");
		actionMap.put("undo", new UndoAction3(this, (byte) 0));
		// Ctrl+Y
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK, false), "redo");
		actionMap.put("redo", new RedoAction(this, (byte) 0));
		// Delete
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "del");
		// Delete is bound to "del", which is backed by HoverResetAction.
		actionMap.put("del", new HoverResetAction(this, (byte) 0));
	}

	/**
	 * 初始化属性组
	 */
	private void initProperties() {
		// Eight property groups, each registered on the model as key→caption, in the order of this
		// array.
		PropertyGroup groups[] = new PropertyGroup[] { new PropertyGroup("implementation", "蓝图实现"),
				new PropertyGroup("common", "通用"), new PropertyGroup("ui", "界面"), new PropertyGroup("control", "控制"),
				new PropertyGroup("work_item", "工作项"), new PropertyGroup("work_item_ui", "工作项（界面）"),
				new PropertyGroup("work_item_mid", "工作项（中间层）"), new PropertyGroup("other", "其它") };
		int count = groups.length;
		for (int i = 0; i < count; i++) {
			PropertyGroup group = groups[i];
			this.graphPane.getModel().putProperty(group.getKey(), group.getCaption());
		}

		// The model tag must be a TWorkflowProperty, because applyNewID casts the tag to that type
		// to read and advance the node-ID mark.
		this.graphPane.getModel().tag = this.flowProperty;
	}

	/**
	 * Shows the flow-level properties with no selected element. It is used after loading and when
	 * the selection is cleared.
	 */
	private void refreshProperties() {
		PropertyPanelManager mgr = PropertyPanelManager.getInstance();
		mgr.showProperties(this.graphPane.getModel(), null, this.flowProperty, null, this, false);

		try {
			// Any failure while opening the property pane is only printed, so the properties
			// update still completes.
			PerspectiveManager.instance.openPane("WorkFlowModelProperty", false);
		} catch (Throwable cond) {
			cond.printStackTrace();
		}
	}

	/**
	 * 修改模型的“已保存/需要保存”状态，不会重绘图形元素；需要重绘时使用 setModify(boolean, boolean)
	 * 
	 * @param modifed
	 */
	public final void setModify(boolean modifed) {
		// Repeated calls with the same value do not notify the listener; e.g. setModify(true)
		// twice fires configChanged only once.
		if (modified != modifed) {
			modified = modifed;
			notifyConfigChanged();
		}
	}

	/**
	 * 加载已有的流程设计器模型
	 * 
	 * @param flow
	 */
	private void loadModel(WorkFlow flow) {
		// ////////////////////////////////////////////////////////// 清除撤销管理器
		this.undoManager.clear();
		// ////////////////////////////////////////////////////////// 加载流程模板数据
		this.modelId = flow.getId();
		// The WorkFlow variant takes flowName from the flow's key, while the VersionInfo variant
		// uses productName.
		this.flowName = flow.getKey();
		// The undo history is cleared before loading so undo cannot reach back into the previous
		// model. IDs are assigned after loading so loaded links get valid ids, and the model is
		// then marked unmodified and repainted.
		ModelLoad loader = new ModelLoad(flow, this.graphPane.getModel(), 0);
		loader.load(filePath);
		// ////////////////////////////////////////////////////////// 分配ID
		this.assignNodeIds();
		// ////////////////////////////////////////////////////////// 刷新属性面板
		this.refreshProperties();
		// ////////////////////////////////////////////////////////// 修改状态为已保存/无改变
		this.setModify(false);
		// ////////////////////////////////////////////////////////// 重绘图形元素
		this.graphPane.getGraph().repaint();
	}

	/**
	 * Follows the same steps as the private overload, but loads by productId. modelId becomes that
	 * id, so a later save writes to it instead of registering a new process.
	 */
	public final void loadModel(VersionInfo info) {
		// ////////////////////////////////////////////////////////// 清除撤销管理器
		this.undoManager.clear();
		// ////////////////////////////////////////////////////////// 加载流程模板数据
		this.modelId = info.productId;
		this.flowName = info.productName;
		ModelLoad loader = new ModelLoad(this.modelId, this.graphPane.getModel(), 0);
		loader.load(filePath);
		// ////////////////////////////////////////////////////////// 分配ID
		this.assignNodeIds();
		// ////////////////////////////////////////////////////////// 刷新属性面板
		this.refreshProperties();
		// ////////////////////////////////////////////////////////// 修改状态为已保存/无改变
		this.setModify(false);
		// ////////////////////////////////////////////////////////// 重绘图形元素
		this.graphPane.getGraph().repaint();
	}

	/**
	 * 执行命令
	 * 
	 * @param cmd
	 */
	public final void execCmd(IBaseCmd cmd) {
		// Every diagram edit goes through here: the history runs the command with this designer as
		// callback, then the flow is marked modified and the undo/redo buttons are refreshed.
		this.undoManager.execute(cmd, this);
		setModify(true);
		updateCmdStatus();
	}

	/**
	 * Links (primary type 1) with an id of 0 or less get a fresh id from applyNewID. In a type-0
	 * flow, nodes with secondary type 1 get their "id" property set to 1. All other elements keep
	 * their values.
	 */
	private void assignNodeIds() {
		GraphModel model = this.graphPane.getModel();
		LinkedList<DiagramElement> elements = model.elements;
		for (DiagramElement element : elements) {
			if (element.getPrimaryType() == 1) {
				AbstractLinkElement links = (AbstractLinkElement) element;
				int id = links.getID();
				if (id <= 0) {
					id = applyNewID();
					links.setID(id);
				}
			} else if (element.getPrimaryType() == 0) {
				// 流程类型为0时，次类型为1的节点 id 固定为1
				if (this.flowType == 0 && element.getSecondrayType() == 1) {
					element.setPropertyValue("id", 1);
				}
			}
		}
	}

	/**
	 * 初始化画布的组件
	 */
	private void initComponents() {
		// The graphPane must be created before the palette loop below, because an item with index
		// 1 sets the graph's paint mode.
		this.toolBar = new ToolGroupPanel();

		this.canvas = new WorkflowToolBar(this.filePath);
		this.canvas.setDesignerPane(this);

		this.canvas.editor = this;
		this.canvas.callback = this;
		// Undo and redo start disabled. updateCmdStatus enables them later from the history.
		this.canvas.updateRedoUndoState(false, false);
		this.canvas.reloadVersions();

		this.graphPane = new GraphScrollPane();

		this.graphPane.addGraphListener(this);

		// Two columns, a fixed 54px palette and a growing canvas, and two rows, a preferred-height
		// toolbar and a growing body.
		this.setLayout(new FormLayout("fill:54px:none,fill:0px:grow", "fill:pref,fill:0px:grow"));
		// Palette at column 1, row 2; the toolbar spans both columns of row 1; the graph sits at
		// column 2, row 2.
		this.add(this.toolBar, new CellConstraints(1, 2, 1, 1));
		this.add(this.canvas, new CellConstraints(1, 1, 2, 1));
		this.add(this.graphPane, new CellConstraints(2, 2, 1, 1));

		// Each group becomes its own GradientToolBar. All buttons share one ButtonGroup across
		// every group, so selecting any palette button deselects the others.
		int groupCount = this.toolbarModel.groups.size();
		if (groupCount > 0) {
			ButtonGroup buttonGroup = new ButtonGroup();
			for (int i = 0; i < groupCount; i++) {
				IconItemList datalist = toolbarModel.getItem(i);

				int count = datalist.items.size();

				GradientToolBar toolprops = new GradientToolBar("", true);
				for (int j = 0; j < count; j++) {
					IconEntry item = datalist.getItem(j);
					// Each button carries its item's index and level and receives this designer as
					// callback.
					CallbackToggleButton button = new CallbackToggleButton(this, "", item.icon, item.index, item.level);

					button.setToolTipText(item.label);

					// When more than one item has index 1, the last one processed decides the
					// paint mode.
					if (item.index == 1) {
						this.graphPane.getGraph().setPaintMode(item.level);
					}

					// 普通操作模式的按钮
					if (item.index == -1 && item.level == -1) {
						// This button is selected by fireResetNormalOptState.
						this.normalOptButton = button;
					}

					// 把按钮加入组件
					toolprops.add(button);
					buttonGroup.add(button);
				}

				// 把组加入到工具栏面板
				ComponentEntry2 group = new ComponentEntry2(datalist.title, toolprops);
				this.toolBar.addGroup(group);
			}
		}
	}

	/**
	 * Selecting the normal button deselects the rest of the ButtonGroup. Scale 0 and view mode -1
	 * are the same values as the fallback branch of fireButtonClick.
	 */
	public final void fireResetNormalOptState() {
		this.normalOptButton.setSelected(true);
		this.graphPane.getGraph().setScale(0);
		this.graphPane.getGraph().setViewMode(-1);
	}

	/**
	 * 响应按钮点击事件
	 * 
	 */
	public final void fireButtonClick(int actionType, int paintMode) {
		// actionType 0 sets scale 1 and uses paintMode as the view mode; 1 sets scale 2 with view
		// mode -1; any other value sets scale 0 with view mode -1. E.g. fireButtonClick(0, 5)
		// calls setScale(1) and then setViewMode(5).
		if (actionType == 0) {
			this.graphPane.getGraph().setScale(1);
			this.graphPane.getGraph().setViewMode(paintMode);
		} else if (actionType == 1) {
			this.graphPane.getGraph().setScale(2);
			this.graphPane.getGraph().setViewMode(-1);
		} else {
			this.graphPane.getGraph().setScale(0);
			this.graphPane.getGraph().setViewMode(-1);
		}
	}

	/**
	 * 创建节点命令
	 * 
	 */
	public final void fireNewNode(int x, int y, int width, int height, int type) {
		// The id, name and caption are all allocated before the command is built. The caption is
		// looked up with source type 0 and the node type.
		execCmd(new LinkedQueryItem(this.graphPane, applyNewID(), applyNewNodeName(type), applyNewCaption(0, type),
				x, y, width, height, type));
	}

	/**
	 * 创建连线命令
	 * 
	 */
	public final void fireNewLink(FlowNode sourceNode, FlowNode targetNode, int startPointIndex, int endPointIndex,
			int linkType) {
		// A link from a node to itself is refused by identity, and no command is created.
		if (sourceNode == targetNode) {
			return;
		}
		execCmd(new NodeLinkCreateTool(this, this.graphPane, sourceNode, targetNode, startPointIndex, endPointIndex,
				linkType));
	}

	/**
	 * 重定向连线的连接点命令
	 * 
	 */
	public final void fireRedirectLink(DiagramElement element, DiagramElement node, boolean targetNode) {
		// element must be a LinkElement and node a FlowNode, or the casts throw
		// ClassCastException.
		execCmd(new LinkReconnectCmd(this.graphPane, (LinkElement) element, (FlowNode) node, targetNode));
	}

	/**
	 * 移动连线的折点命令
	 * 
	 */
	public final void fireReshapeLink(DiagramElement element, Object b, Point movedPt, boolean targetPoint) {
		// b must be a LinkLine; movedPt is passed unchanged to MoveCommand.
		execCmd(new MoveCommand(this.graphPane, (LinkElement) element, (LinkLine) b, movedPt, targetPoint));

	}

	/**
	 * 移动节点命令
	 * 
	 */
	public final void fireMoveNode(FlowNode n, int x0, int xmove, int y0, int ymove) {
		execCmd(new MoveResizeCommand(graphPane, n, x0, xmove, y0, ymove));

	}

	/**
	 * 批量移动节点命令
	 * 
	 */
	public final void fireMoveSelectedNodes(ArrayList nodes, int xp, int yp) {
		execCmd(new MultiElementCmd(this.graphPane, nodes, xp, yp));

	}

	/**
	 * 节点双击
	 * 
	 */
	public final void fireElementDblClick(DiagramElement element) {

	}

	/**
	 * Allows every pair of elements; fireNewLink still rejects links from a node to itself.
	 */
	public final boolean fireCanLink(DiagramElement sourceNode, DiagramElement targetNode) {
		return true;
	}

	/**
	 * The menu is built from helper.node. Nodes (primary type 0) get bill and mapping items, items
	 * for their secondary type, layer items and alignment items; any other element leaves the menu
	 * empty, and it is discarded. A right-click on a link opens the link's own menu instead.
	 */
	public final void fireElementRightClick(JComponent element, DiagramElement node, int x, int y) {
		DataMapNodeHelper helper = new DataMapNodeHelper(this, node);
		JPopupMenu popupMenu = null;

		if (helper.node != null) {
			popupMenu = new JPopupMenu();
			int type = helper.node.getPrimaryType();

			if (type == 0) {
				FlowNode fnode = (FlowNode) helper.node;
				int ntype = fnode.getSecondrayType();

				JMenuItem settingswindow = new JMenuItem("新建单据");
				popupMenu.add(settingswindow);
				settingswindow.addActionListener(new OpenSettingsAction(helper, helper.context, helper.node));

				JMenuItem datamap = new JMenuItem("新建映射");
				popupMenu.add(datamap);
				datamap.addActionListener(new CommandActionListener(helper, helper.context, helper.node));

				WorkflowBeginNodeLocator nodeloc = new WorkflowBeginNodeLocator(helper.context.graphPane.getModel(),
						helper.context.flowType == 1, helper.node);
				// The open-bill item is added only when the source bill key is non-null and
				// non-empty.
				String sourceBillKey = nodeloc.getSourceBillKey(false);

				if (sourceBillKey != null && !sourceBillKey.isEmpty()) {
					popupMenu.addSeparator();
					BillMetaTable metatable = DataMapNodeHelper.findBillMetaTable(sourceBillKey);
					JMenuItem newdocument = new JMenuItem("打开单据  " + metatable.Caption + "," + metatable.Key);
					popupMenu.add(newdocument);
					newdocument.addActionListener(new OpenBillAction(helper, helper.context, helper.node));
				}

				// 根据不同的节点类型，创建节点的附加弹出菜单
				switch (ntype) {
				/*
				 * 泳道节点
				 */
				case 15:
				// Secondary types 15 and 16 share the two lane-insertion items.
				case 16:
					popupMenu.addSeparator();
					JMenuItem insertlane = new JMenuItem("前增泳道");
					popupMenu.add(insertlane);
					insertlane.addActionListener(new AddSecondaryNodeAction(helper, helper.context, helper.node));

					JMenuItem appendlane = new JMenuItem("后增泳道");
					popupMenu.add(appendlane);
					appendlane.addActionListener(new NewSwimLaneNodeAction(helper, helper.context, helper.node));
					break;
				case 21:
					// Stays -1 when the manual task has no inner node, and then no extra items are
					// added.
					int subNodeType = -1;
					BPMManualTaskNode manualTaskNode = (BPMManualTaskNode) helper.node;
					FlowNode internalNode = (FlowNode) manualTaskNode.getInnerNode();
					if (internalNode != null) {
						subNodeType = internalNode.getSecondrayType();
					}

					// Only an inner node of secondary type 14 adds the target-bill and data-map
					// items.
					if (subNodeType == 14) {
						popupMenu.addSeparator();

						WorkflowBeginNodeLocator nodeloc2 = new WorkflowBeginNodeLocator(
								helper.context.graphPane.getModel(), helper.context.flowType == 1, helper.node);
						// The true argument asks for the target bill key rather than the source
						// key.
						String targetBillKey = nodeloc2.getSourceBillKey(true);
						if (targetBillKey != null && !targetBillKey.isEmpty()) {
							BillMetaTable metatable = DataMapNodeHelper.findBillMetaTable(targetBillKey);
							JMenuItem newdocument2 = new JMenuItem("打开目标单据  " + metatable.Caption + ","
									+ metatable.Key);
							popupMenu.add(newdocument2);
							newdocument2.addActionListener(new OpenEditorListener(helper, helper.context, helper.node));
						}

						// Only the first data-map item of the node is offered, labelled with its
						// key.
						TDataMapItem dataMapItem = DataMapNodeHelper.getFirstDataMapItem(helper.node);
						if (dataMapItem != null) {
							JMenuItem dataMapItemForm = new JMenuItem("打开映射  " + dataMapItem.getKey());
							popupMenu.add(dataMapItemForm);
							dataMapItemForm.addActionListener(new DataMapItemListener(helper, helper.context,
									helper.node));
						}
					}
					break;
				}

				// 统一的节点弹出菜单
				popupMenu.addSeparator();

				JMenuItem itemLayerAbove = new JMenuItem("上一层");
				popupMenu.add(itemLayerAbove);
				itemLayerAbove.addActionListener(new BringForwardAction(helper, helper.context, helper.node));

				JMenuItem itemLayerNextAbove = new JMenuItem("下一层");
				popupMenu.add(itemLayerNextAbove);
				itemLayerNextAbove.addActionListener(new SendBackwardAction(helper, helper.context, helper.node));

				JMenuItem itemLayerTop = new JMenuItem("置顶");
				popupMenu.add(itemLayerTop);
				itemLayerTop.addActionListener(new BringToFrontAction(helper, helper.context, helper.node));

				JMenuItem itemLayerBottom = new JMenuItem("置底");
				popupMenu.add(itemLayerBottom);
				itemLayerBottom.addActionListener(new MoveLayerBackwardAction(helper, helper.context, helper.node));

				/*
				 * 大小与对齐
				 */
				popupMenu.addSeparator();

				JMenuItem itemSameSize = new JMenuItem("同大小");
				popupMenu.add(itemSameSize);
				itemSameSize.addActionListener(new SetMode0Action(helper, helper.context, helper.node));

				JMenuItem itemSameWidth = new JMenuItem("同宽");
				popupMenu.add(itemSameWidth);
				itemSameWidth.addActionListener(new SetMode1Action(helper, helper.context, helper.node));

				JMenuItem itemSameHeight = new JMenuItem("同高");
				popupMenu.add(itemSameHeight);
				itemSameHeight.addActionListener(new SetMode2Action(helper, helper.context, helper.node));

				JMenuItem itemAlignLeft = new JMenuItem("左对齐");
				popupMenu.add(itemAlignLeft);
				itemAlignLeft.addActionListener(new SetModeThreeListener(helper, helper.context, helper.node));

				JMenuItem itemAlignTop = new JMenuItem("顶对齐");
				popupMenu.add(itemAlignTop);
				itemAlignTop.addActionListener(new FixedCodeActionA(helper, helper.context, helper.node));

				JMenuItem itemAlignRight = new JMenuItem("右对齐");
				popupMenu.add(itemAlignRight);
				itemAlignRight.addActionListener(new SetModeFiveListener(helper, helper.context, helper.node));

				JMenuItem itemAlignBottom = new JMenuItem("底对齐");
				popupMenu.add(itemAlignBottom);
				itemAlignBottom.addActionListener(new FixedCodeActionB(helper, helper.context, helper.node));
			}
			// An empty menu is set to null so show is not called on it.
			if (popupMenu.getComponentCount() <= 0) {
				popupMenu = null;
			}
		}

		if (popupMenu != null) {
			popupMenu.show(element, x, y);
		}

		// Checks the original node argument, not helper.node. It opens the link's menu and
		// repaints the pane.
		if (node != null && node.getPrimaryType() == 1) {
			LinkElement link = (LinkElement) node;
			link.showMenu(x, y);
			this.graphPane.repaint();
		}
	}

	public final int getDesignType() {
		return 0;
	}

	/**
	 * A null selection shows the flow-level properties. Otherwise the element is passed as both
	 * the object and the property holder, along with its append holder.
	 */
	public final void fireCurrentSelectionChanged(DiagramElement node) {
		if (node == null) {
			this.refreshProperties();
			return;
		}

		PropertyPanelManager mgr = PropertyPanelManager.getInstance();
		mgr.showProperties(this.graphPane.getModel(), node, node, node.getAppendPropertyHolder(), this, false);

		try {
			PerspectiveManager.instance.openPane("WorkFlowModelProperty", false);
		} catch (Throwable cond) {
			cond.printStackTrace();
		}
	}

	public final void fireIsViewPropertyChanged(String key, String caption, boolean isView) {
	}

	public final String fireNeedTooltip(DiagramElement element) {
		return null;
	}

	/**
	 * Reads the next-ID mark from the alternate model's tag. When the mark is -1, it scans the
	 * elements for the highest ID, including sub-nodes of a WFTaskNode inside a manual task node,
	 * and returns that ID plus 1; the stored mark is always the returned ID plus 1. E.g. with IDs
	 * 3 and 7 and a sub-node ID of 9, it returns 10 and stores 11, and the next call returns 11
	 * directly.
	 */
	public final int applyNewID() {
		GraphModel model = this.graphPane.getAltModel();
		TWorkflowProperty property = (TWorkflowProperty) model.tag;
		int ret = property.getNodeIDUsedMark();
		if (ret == -1) {
			ArrayList<FlowNode> childlist = null;
			BPMManualTaskNode manualtaskNode = null;

			ret = 1;
			LinkedList<DiagramElement> nodes = model.elements;
			for (DiagramElement element : nodes) {
				if (element.getID() >= ret) {
					ret = element.getID() + 1;
				}

				if ((element instanceof BPMManualTaskNode)) {
					manualtaskNode = (BPMManualTaskNode) element;
					if (manualtaskNode.getInnerNode() instanceof WFTaskNode) {
						WFTaskNode wftdNode = (WFTaskNode) manualtaskNode.getInnerNode();
						childlist = wftdNode.getSubNodeList();
						for (FlowNode n : childlist) {
							if (n.getID() >= ret) {
								ret = n.getID() + 1;
							}
						}
					}
				}
			}
		}

		property.setNodeIDUsedMark(ret + 1);
		return ret;
	}

	/**
	 * Counts the nodes of this type, including sub-nodes, in the alternate and third models, and
	 * starts at count+1. It then increases the suffix until no key matches exactly. E.g. with two
	 * nodes of the type and prefix_3 already taken, it returns prefix_4.
	 */
	public final String applyNewNodeName(int type) {
		int startIndex = 0;
		// 获取所有节点的集合
		ArrayList<FlowNode> elements = new ArrayList<FlowNode>();
		elements.addAll(this.graphPane.getAltModel().getNodes());
		elements.addAll(this.graphPane.getThirdModel().getNodes());

		String prefix = ElementTypeNames.typeName(type);
		for (FlowNode node : elements) {
			if (node.getSecondrayType() == type) {
				startIndex++;
			}

			ArrayList<FlowNode> nodeList = node.getSubNodeList();
			if (nodeList != null) {
				for (FlowNode fnode : nodeList) {
					if (fnode.getSecondrayType() == type) {
						startIndex++;
					}
				}
			}
		}

		boolean result;
		// The pre-increment makes the first candidate count+1, never count.
		String rsult = prefix + "_" + (++startIndex);
		do {
			result = true;
			for (FlowNode node : elements) {
				boolean comp = false;
				if (node.getKey().equals(rsult)) {
					comp = true;
				} else {
					ArrayList<FlowNode> nodeList = node.getSubNodeList();
					if (nodeList != null) {
						for (FlowNode fnode : nodeList) {
							if (fnode.getKey().equals(rsult)) {
								comp = true;
								break;
							}
						}
					}
				}

				// After a collision the scan starts again from the first element with the next
				// suffix, and the loop ends only after a full pass with no match.
				if (comp) {
					result = false;
					rsult = prefix + "_" + (++startIndex);
					break;
				}
			}
		} while (!result);

		return rsult;
	}

	/**
	 * Delegates to the diagram's findValue with the source and target types; fireNewNode passes 0
	 * as the source type.
	 */
	public final String applyNewCaption(int sType, int tType) {
		String caption = this.diagram.findValue(sType, tType);
		return caption;
	}

	public final void cancel() {
	}

	public final void copy() {
		// Only prints; the Ctrl+C binding goes through CopyAction3, not through this method.
		System.out.println("copy");
	}

	public final void cut() {
	}

	public final void doCmd(int cmdID) {
	}

	public final void endEdit() {
	}

	public final int getActiveToolID() {
		return 0;
	}

	public final JComponent getComponent() {
		return this;
	}

	public final String getKey() {
		return this.flowKey;
	}

	public final Component getSourcePanel() {
		return null;
	}

	public final Component getToolPane(int pos) {
		return null;
	}

	public final String getTooltip() {
		return null;
	}

	public final boolean isModified() {
		return modified;
	}

	public final void paste() {
	}

	@Override
	public final void redo() {
		// A redo always leaves the flow marked modified.
		this.undoManager.redo(this);
		setModify(true);
	}

	@Override
	public final void undo() {
		this.undoManager.undo(this);
		// When the history cursor returns to -1 the flow counts as unmodified again; any other
		// position keeps it modified.
		setModify(this.undoManager.cursor != -1);
	}

	public final void resetStatus() {
	}

	public final boolean save() {
		// Commits any in-place graph edit and stops the property editor, so pending values reach
		// the model before it is validated.
		this.graphPane.getGraph().commitEdit();

		PropertyPanelManager mgr = PropertyPanelManager.getInstance();
		mgr.stopEditing();

		GraphModel model = this.graphPane.getModel();
		String warnings = WorkflowValidator.checkWorkflow(model);
		// Non-empty warnings show a dialog; if the user cancels, nothing is written and false is
		// returned.
		if (!warnings.isEmpty()) {
			String info = warnings + "\n\n是否继续保存？";
			WarningDialog warningDialog = new WarningDialog(info);
			warningDialog.setVisible(true);
			if (warningDialog.cancelled) {
				return false;
			}
		}

		// Passes the current modelId, which is -1 for a new flow, and flowType.
		ModelSave saver = new ModelSave(this.modelId, model, 0, this.flowType);
		boolean isNewProcess = (this.modelId == -1);
		// The value returned by save is cast to Integer and becomes the model id, so the next save
		// is not treated as new.
		this.modelId = (Integer) saver.save(this.filePath);
		// The history is cleared after a save, so undo cannot step back past the saved state, and
		// the flow is marked unmodified and repainted.
		this.undoManager.clear();
		this.setModify(false, true);

		if (isNewProcess) {
			// The first save of a new process submits it with its key and version, reloads the
			// cached processes and adds the flow to the resource tree.
			WorkflowUtil2.submitWorkflowAction(this.flowKey, this.flowVersion, this.filePath);
			WorkflowCache.getInstance(this.filePath).reloadProcesses();
			DesignerUtil.getResourceTreeMgr().addWorkFlow(this.flowKey);
		}

		return true;
	}

	private void notifyConfigChanged() {
		if (this.configListener != null)
			this.configListener.configChanged();
	}

	public final void setConfigChangedListener(IConfigChangedListener listener) {
		this.configListener = listener;
	}

	public final Component toComponent() {
		return this;
	}

	public final void togglePropPane() {
	}

	public final void update() {
	}

	public final void setModify(boolean saved, boolean repaintGraph) {
		// The first argument is passed on as the modified flag; e.g. save passes false to mark the
		// flow saved.
		setModify(saved);
		if (repaintGraph) {
			this.graphPane.getGraph().repaint();
		}
	}

	public final void updateCmdStatus() {
		boolean canRedo = this.undoManager.canRedo();
		boolean canUndo = this.undoManager.canUndo();
		// The argument order is redo state first, then undo state.
		this.canvas.updateRedoUndoState(canRedo, canUndo);
		notifyConfigChanged();
	}

	/**
	 * 主要用于编辑控件大小方式
	 * 
	 * @param level
	 *            调整的方式
	 */
	private void alignSelected(int level) {
		GraphModel model = this.graphPane.getModel();
		DiagramElement ele = model.selection;
		if (ele != null && ele.getPrimaryType() == 0) {
			ArrayList<DiagramElement> selection = model.selected;
			if (selection.size() > 1) {
				FlowNode rootNode = (FlowNode) ele;
				LinkedList<FlowNode> nodes = new LinkedList<FlowNode>();
				for (DiagramElement element : selection) {
					if (element.getPrimaryType() == 0) {
						nodes.add((FlowNode) element);
					}
				}

				if (nodes.size() > 1) {
					this.execCmd(new ResizeBoundsCmd(this.graphPane, nodes, rootNode, level));
				}
			}
		}
	}

	/**
	 * Callers pick the mode: 1 same size, 2 same width, 3 same height, 4 left, 5 top, 6 bottom.
	 */
	public final void applySameSize() {
		alignSelected(1);
	}

	public final void applySameWidth() {
		alignSelected(2);
	}

	public final void applySameHeight() {
		alignSelected(3);
	}

	public final void alignLeft() {
		alignSelected(4);
	}

	public final void alignTop() {
		alignSelected(5);
	}

	public final void alignBottom() {
		alignSelected(6);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 进行粘贴动作的操作
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * 把流程模型中的元素粘贴到当前画布
	 * 
	 * @param startNode
	 *            决定粘贴位置的节点，可为 null
	 * @param flow
	 *            剪贴板中的流程模型对象
	 */
	public void pasteFlow(FlowNode startNode, WorkFlow flow) {
		/*
		 * 把粘贴板里面的流程加载到临时的 GraphModel
		 */
		GraphModel copy = new GraphModel(null);
		// The flow is loaded into a detached model with its own property tag, so the current model
		// does not change until rebuild copies the elements across.
		copy.tag = new TWorkflowProperty(false, true);

		// ////////////////////////////////////////////// 加载流程模板数据
		ModelLoad loader = new ModelLoad(flow, copy, 0);
		loader.load(this.filePath);
		// ////////////////////////////////////////////////////////// 计算偏移量
		int offX = 0;
		int offY = 0;

		// Copies are placed at the bottom-right corner of startNode; e.g. a node at x 100, width
		// 80, y 50, height 40 gives an offset of (180, 90). With no start node there is no offset.
		if (startNode != null) {
			offX = startNode.getX() + startNode.getWidth();
			offY = startNode.getY() + startNode.getHeight();
		}

		rebuild(offX, offY, copy);
	}

	/**
	 * 重新分配实体的主键、id，并按偏移量放入当前模型
	 * 
	 * @param offX
	 * @param offY
	 * @param copy
	 */
	private void rebuild(int offX, int offY, GraphModel copy) {
		// Runs in order: reset the used keys, give every element a new ID and every node a new
		// key, rebuild the copy's node map, move the elements into the current model, then lay out
		// the links.
		INameAllocator allocator = this;

		GraphModel currModel = this.graphPane.getModel();
		// The node map is emptied because its old keys are replaced; it is refilled under the new
		// keys below.
		copy.nodeMap.clear();
		// 准备
		allocator.prepareNameAllocator();
		// ////////////////////////////////////////////////////////// 粘贴时计算实体的ID，名字
		for (DiagramElement element : copy.elements) {
			// Every element, links included, gets a new ID; only nodes (primary type 0) get a new
			// key.
			element.setID(allocator.getNewID(element));
			if (element.getPrimaryType() == 0) {
				element.setKey(allocator.getNewKey(element));
			}
		}

		// ////////////////////////////////////////////
		for (DiagramElement element : copy.elements) {
			if (element.getPrimaryType() == 0) {
				// 把复制model的流程节点存入map <key:新节点名字, 新节点>
				copy.nodeMap.put(element.getKey(), (FlowNode) element);
			}
		}

		// ////////////////////////////////////////////////
		// 把元素加入当前模型，连线留待重新布局
		LinkedList<DiagramElement> linelist = new LinkedList<DiagramElement>();
		for (DiagramElement element : copy.elements) {
			// Each element is re-attached to the current model's client site before it joins that
			// model.
			element.setClientsite(currModel.clientSite);
			currModel.elements.add(element);

			if (element.getPrimaryType() == 0) {
				currModel.nodeMap.put(element.getKey(), (FlowNode) element);
				// Only nodes are shifted and registered in the node map; links are collected for
				// layout.
				element.offset(offX, offY);
			} else {
				linelist.add(element);
			}
		}

		// ////////////////////////////////////////////////
		for (DiagramElement element : linelist) {
			AbstractLinkElement alink = (AbstractLinkElement) element;
			// Links are laid out only after all nodes have moved, so they follow the new node
			// positions.
			alink.layout();
		}

		// ////////////////////////////////////////////////////////// 更新图形的边框大小
		currModel.updateExtent();
		// ////////////////////////////////////////////////////////// 执行刷新
		this.graphPane.refresh();
	}

	/**
	 * 根据节点类型创建一个不重复的key
	 */
	public final String getNewKey(DiagramElement node) {
		// Starts at suffix 0 and increases it while the key is already in usedKeys, ignoring case,
		// then reserves the key. E.g. with prefix_0 and prefix_1 taken it returns prefix_2.
		String prefix = ElementTypeNames.typeName(node.getSecondrayType());
		int randomNum = 0;

		String temp = prefix + "_" + randomNum;

		while (usedKeys.containsKey(temp)) {
			randomNum++;
			temp = prefix + "_" + randomNum;
		}

		usedKeys.put(temp, true);
		return temp;
	}

	public final int getNewID(DiagramElement e) {
		// The element argument is not used; the ID comes from the shared mark in applyNewID.
		return applyNewID();
	}

	/**
	 * 获取所有的流程节点，用于命名新的节点对象，不允许名字重复的节点产生
	 */
	public final void prepareNameAllocator() {
		// Fills usedKeys only with the keys of the alternate model's top-level nodes. It must run
		// before getNewKey, which rebuild ensures.
		usedKeys.clear();

		GraphModel model = this.graphPane.getAltModel();
		LinkedList<DiagramElement> elements = model.elements;

		for (DiagramElement element : elements) {
			if (element.getPrimaryType() == 0) {
				usedKeys.put(element.getKey(), true);
			}
		}
	}
}
