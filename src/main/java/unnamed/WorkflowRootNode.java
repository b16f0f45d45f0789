/*
 * Root of the workflow part of the designer tree. It builds one subtree for the main
 * configuration, named by the empty string, and one for each additional configuration whose
 * workflow store type is Config and which is united with the main configuration. Each subtree has
 * a relation-settings node and a definition node holding groups filled with processes from
 * WorkflowCache. Rebuilds run between prepareReload and finishReload, and the tree model is
 * reloaded from this node. Popup-menu indices and mouse clicks from child nodes come here to open,
 * delete or fetch definitions, start the bill wizard or add a group.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.uicontroldesign.explorer.node.INodeAction;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 业务蓝图：流程设计根节点
 */
public final class WorkflowRootNode extends TreeNodeBase implements INodeAction {
	/**
	 * @param menuTree
	 *            菜单树
	 */
	public WorkflowRootNode(MenuTree2 menuTree) {
		// Children are built right away, so the menu tree must already have its model and
		// selection.
		super(menuTree, new NamedItem2("WORK_FLOW_ROOT_NODE", "业务蓝图"));
		loadChildren();
	}

	// 缓存主对象图标
	private Icon icon;

	/**
	 * [主对象 - 流程设计] 节点图标
	 * 
	 * @return 主对象 - 流程设计节点图标
	 */
	@Override
	public final Icon getIcon() {
		// A failed load leaves the field null, so the next call tries again.
		if (this.icon == null) {
			try {
				this.icon = DesignerImageBroker.loadImage("workflow16.png");
			} catch (IOException exp) {
				exp.printStackTrace();
			}
		}
		return this.icon;
	}

	@Override
	public final Icon getOpenIcon() {
		return this.getIcon();
	}

	/**
	 * 装载 - [流程设计根节点]子节点对象
	 */
	@Override
	public final void loadChildren() {
		Set<String> set = SharedBundle.getAdditionalConfigMap().keySet();
		HashSet<String> additionalStoreLocalCollection = new HashSet<String>();
		// The empty name stands for the main configuration and is always included.
		additionalStoreLocalCollection.add("");

		// 执行流程升级
		WorkFlowAction.workflowUpgrade();

		prepareReload();

		// Selected rows are saved before the children are removed and are restored later on the
		// event thread, after the model reload.
		int[] rows = tree.getSelectionRows();// 记录选中的行
		this.removeAllChildren();

		BillMetaData configMetaData;
		for (String configName : set) {
			// A configuration is added only when it has metadata, a store type of Config (in any
			// case) and a workflow setting united with the main configuration.
			configMetaData = BillUIHelp.getBillMetaData().getMetaDataByConfigName(configName);
			if (configMetaData != null && configMetaData.WFStoreType != null
					&& configMetaData.WFStoreType.equalsIgnoreCase("Config")
					&& configMetaData.getWorkflowSetting().isUnionToMainConfig()) {
				additionalStoreLocalCollection.add(configName);
			}
		}

		// 加载流程
		for (String configName : additionalStoreLocalCollection) {
			this.addConfigNode(configName);
		}

		// 重新加载节点
		DefaultTreeModel treeModel = (DefaultTreeModel) this.tree.getModel();
		treeModel.reload(this);

		finishReload();

		// 恢复选中行
		SwingUtilities.invokeLater(new TreeSelectionRestorer(this, rows));
	}

	private void addConfigNode(String configName) {
		NamedItem2 bpmItem;
		NamedItem2 infoItem;
		TreeNodeBase treeNode;

		// 加载单据的流程数据
		WorkflowCache workflowCache = WorkflowCache.getInstance(configName);

		// 单据节点
		infoItem = new NamedItem2(configName, (configName.equals("") ? "主配置" : "分配置：" + configName), 201);
		treeNode = new TreeNodeBase(tree, infoItem);
		add(treeNode);

		// 流程关联设置节点
		infoItem = new NamedItem2(configName, "流程单据关联设置", 201);
		TreeMouseHandler2 billRelationNode = new TreeMouseHandler2(this, this.tree, infoItem);
		// The value holds the configuration name, and the menu actions read it back as the
		// configuration of the selected node.
		infoItem.setValue(configName);
		treeNode.add(billRelationNode);

		// 流程定义根节点
		infoItem = new NamedItem2(configName, "流程定义", 201);
		TreeNodeBase defRootNode = new TreeRightClickHandler(this, this.tree, infoItem);
		infoItem.setValue(configName);
		treeNode.add(defRootNode);

		// 未规划的流程将放到此节点中
		TreeNodeBase unplanningGroupNode = null;

		// 生成分组节点
		List<TreeNode5> unassignedProcesses = new ArrayList<TreeNode5>(workflowCache.getProcesses());
		for (BpmItem group : workflowCache.getGroups()) {
			// 建立分组节点
			bpmItem = new NamedItem2(group.getKey(), group.displayText, 201);
			bpmItem.setValue(group.type);
			TreeNodeBase groupNode = new TreeNodeBase(this.tree, bpmItem);
			defRootNode.add(groupNode);

			// The group with type 0 receives unassigned processes; if several groups have type 0,
			// the last one wins.
			if (group.type == 0) {
				unplanningGroupNode = groupNode;
			}

			// 遍历所有流程，加入对应分组中
			for (TreeNode5 process : workflowCache.getProcesses()) {
				if (process.kind == group.type) {
					int iconId = -1;
					// Weight 2 maps to icon id 211 and weight 1 to 210; any other weight gives -1.
					if (process.weight == 2) {
						iconId = 211;
					} else if (process.weight == 1) {
						iconId = 210;
					}

					bpmItem = new NamedItem2(process.name, process.label, iconId);
					bpmItem.setTip(process.comment);
					bpmItem.setValue(configName);
					groupNode.add(new RootNodeStateForwarder(this, this.tree, bpmItem));// 流程定义节点

					// 未规划的流程
					unassignedProcesses.remove(process);
				}
			}
		}

		// 只要 [未规划分组节点] 不为空
		if (unplanningGroupNode != null) {
			for (TreeNode5 process : unassignedProcesses) {
				int iconId = -1;
				if (process.weight == 2) {
					iconId = 211;
				} else if (process.weight == 1) {
					iconId = 210;
				}

				bpmItem = new NamedItem2(process.name, process.label, iconId);
				bpmItem.setTip(process.comment);
				unplanningGroupNode.add(new UngroupedProcessNode(this, tree, bpmItem));// 流程定义节点
			}
		}
	}

	/**
	 * 弹出[菜单项]点击事件
	 * 
	 * @param index
	 *            菜单项索引
	 */
	@Override
	public final void popupMenuItemAction(int index) {
		// The default implementation runs first; the cases below assume the selected node is a
		// BreakPointTreeNode.
		super.popupMenuItemAction(index); // 调用接口缺省实现
		BreakPointTreeNode curNode = (BreakPointTreeNode) tree.getLastSelectedPathComponent();// 当前的选中节点
		NamedItem2 dataItem = curNode.getDescriptor();// 取出数据节点

		switch (index) {
		case 1: {// 打开流程
			showNode(curNode.getDescriptor()); // 显示当前节点对象
			break;
		}
		case 3: {// 删除流程定义
			// The item value is the configuration name and the key is the definition key.
			String configName = dataItem.getValue().toString();
			String defKey = dataItem.getKey();
			WorkflowHelper.deleteWorkflowDefinition(configName, defKey);
			break;
		}
		case 11: {
			String key = dataItem.getValue().toString();
			WorkflowHelper.fetchByKey(key);
			break;
		}
		case 14: { // 新建流程：调出单据向导
			BillTableActions.showBillFormWizard(5, null);
			break;
		}
		case 15: { // 新建流程分组
			// The default instance's groups are copied into a new list before they are handed to
			// the dialog.
			List<BpmItem> groups = new ArrayList<BpmItem>();
			groups.addAll(WorkflowCache.getDefaultInstance().getGroups());

			AddGroupDialog addGroupDialog = new AddGroupDialog((ArrayList) groups);
			addGroupDialog.setVisible(true);

			// A negative result ends the method with no reload; a cancelled dialog or a success
			// still reloads the groups and the tree.
			if (addGroupDialog.confirmed) {
				int ret;
				String name = addGroupDialog.getGroupName();
				String key2 = addGroupDialog.getKey2();
				if (name != null) {
					ret = WorkflowUtil2.queryWorkflowValue(key2, name, addGroupDialog.getId());
					if (ret < 0)
						return;
				}
			}

			// 重新载入流程分组信息并刷新流程树
			WorkflowCache.getDefaultInstance().reloadGroups();
			ResourceTreePanel.getInstance().reloadWorkFlowRootNode();

			break;
		}
		}
	}

	/**
	 * 显示节点
	 * 
	 * @param dataItem
	 *            数据节点
	 */
	final void showNode(NamedItem2 dataItem) {
		// 在事件线程中显示节点
		SwingUtilities.invokeLater(new ProcessNotifier(this, dataItem));
	}

	/**
	 * 处理鼠标事件
	 * 
	 * @param mouseEvent
	 */
	void handleMouseClick(MouseEventTarget mouseEvent) {
		if (SwingUtilities.isLeftMouseButton(mouseEvent.event)) {// 左键双击 - 对应流程定义节点
			if (mouseEvent.event.getClickCount() == 2) {// 双击
				BreakPointTreeNode curNode = (BreakPointTreeNode) tree.getLastSelectedPathComponent();// 当前的选中节点
				NamedItem2 dataItem = curNode.getDescriptor();// 取出数据节点
				try {
					// The pane key is '#WFRelation#' followed by the node value, and the node tip
					// is passed as its title; failures are only printed.
					PerspectiveManager.instance.openBillPane("#WFRelation#" + dataItem.getValue(), true, dataItem.getTip(), null);
				} catch (Throwable exp) {
					exp.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除[流程根节点]子节点
	 * 
	 * @param configName
	 *            子节点 - [单据配置]对应的InfoItem的Value值
	 */
	public final void removeConfigNode(String configName) {
		BreakPointTreeNode childNode = null;

		prepareReload();

		// 记录原来选择的节点路径
		TreePath selectedPath = this.tree.getSelectionPath();

		// 找到指定 Value 的【单据】子节点
		childNode = this.findChild(this, configName);
		if (childNode != null) {
			childNode.removeFromParent();// 删除[流程根节点]子节点

			// 重新加载节点
			DefaultTreeModel treeModel = (DefaultTreeModel) this.tree.getModel();
			treeModel.reload(this);

			finishReload();

			// 回复选择的节点
			this.tree.setSelectionPath(selectedPath);
		}
	}

	/**
	 * 删除指定路径的子节点
	 * 
	 * @param treePath
	 *            树路径
	 */
	@Override
	public final void deleteChild(TreePath treePath) {
		TreeNodeBase node = (TreeNodeBase) treePath.getLastPathComponent();
		NamedItem2 dataItem = (NamedItem2) node.getUserObject();
		// Only items of type 210 are deleted, with the value as the configuration name and the key
		// as the definition key.
		if (dataItem.getType() == 210) { // 流程定义
			WorkflowHelper.deleteWorkflowDefinition(dataItem.getValue().toString(), dataItem.getKey());
		}
	}

	/**
	 * 流程节点的鼠标事件：左键双击显示节点，右键单击弹出菜单
	 */
	static void handleNodeMouse(WorkflowRootNode owner, MouseEventTarget mouseEvent) {
		MouseEvent event = mouseEvent.event;
		BreakPointTreeNode node = mouseEvent.target;
		if (SwingUtilities.isLeftMouseButton(event)) {
			if (mouseEvent.event.getClickCount() == 2) {
				owner.showNode(node.getDescriptor());
				return;
			}
		} else if (SwingUtilities.isRightMouseButton(event) && event.getClickCount() == 1) {
			// A single right click first selects the path under the cursor, so popupMenuItemAction
			// acts on that node; indices 1, 11 and 3 are its open, fetch-by-key and delete cases.
			JTree source = (JTree) event.getSource();
			TreePath pathForLocation = source.getPathForLocation(event.getX(), event.getY());
			source.setSelectionPath(pathForLocation);
			JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[] { 1, 11, 3 }, owner);
			menu.show((Component) event.getSource(), event.getX(), event.getY());
		}
	}
}
