/*
 * Lets a user edit a workflow as a diagram while keeping a WorkFlow domain model in step with the
 * graph model held by drawPane. loadWorkflow fills both from a stored key. After that, drawing
 * gestures reach the listener installed in initModelDesignerPaneListener, which wraps each one in
 * a command run through doCmd, and selection changes are reported to the unit listener passed to
 * the constructor. Property edits come back as row sets through updateWorkflow, updateWorkflowNode
 * and updateWorkflowTransition, which copy each present column onto the workflow, a node or a
 * transition and then repaint. The pane is also its own link and node check policy and hands out
 * node IDs and unique node keys; since the workflow field starts null, loadWorkflow must run
 * before deletion or ID allocation, and the update methods do nothing until it has.
 */
package com.vellelia.myerp.billui.bpm.workflow;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.classicgraph.IModelDesignerPaneListener;
import com.vellelia.myerp.billform.classicgraph.ModelDesignerPane;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseCreateSwimLineUnitCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseNodeMoveCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseNodeResizeCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseReDirectLinkCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseReshapeLinkCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseResizeSwimLineUnitCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseSwimLineUnitMoveCmd;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.billform.classicgraph.policy.BaseLinkCheckPolicy;
import com.vellelia.myerp.billform.classicgraph.policy.BaseNodeCheckPolicy;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.bpm.archiver.WorkflowLoadImpl;
import com.vellelia.myerp.billui.bpm.cmd.CreateLinkCmd;
import com.vellelia.myerp.billui.bpm.cmd.CreateNodeCmd;
import com.vellelia.myerp.billui.bpm.element.node.property.TWorkflowProperty;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.model.PropertyUpdate;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.CustomInfo;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.ConditionType;
import com.vellelia.myerp.workflow.model.enums.ForkType;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.DecisionTask;
import com.vellelia.myerp.workflow.model.node.Fork;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Swimline;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;

import java.awt.Point;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Acts as the editing surface and as both check policies: the constructor registers this instance,
 * so the check overloads below decide which links, redirections and new nodes are accepted.
 */
public class WorkflowDesignerPane
					extends ModelDesignerPane 
					implements BaseLinkCheckPolicy,BaseNodeCheckPolicy{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Domain model for the diagram, replaced by each loadWorkflow call; it is null until the first
	 * load, so the update methods skip their work and deleteSelectElemement and applyNewID need a
	 * load first.
	 */
	private WorkFlow workflow = null;
	/**
	 * Property object attached to the graph model as its custom object; updateWorkflow writes key,
	 * caption and id into it as well as into the workflow, so both show the same values.
	 */
	private TWorkflowProperty workflowProperty = null;
	/**
	 * Receives endEdit and the diagram, node and transition selection notifications; it is set
	 * once in the constructor.
	 */
	private IUnitListener  _unitListener=null;
	public WorkflowDesignerPane(IUnitListener unitListener) 
	{
		// Builds the pane with the shared link-diagram and workflow-diagram instances and no
		// property groups.
		super(null,WFLinkDiagram.getInstance(),WorkFlowDiagram.getInstance(),new PropertyGroup[] { });
		
		// 设置节点检查策略为设计控件自己
		this.setLinkCheckPolicy(this);
		// From here on, getLinkCheckPolicy and getNodeCheckPolicy, which the listener below uses,
		// return this pane unless they are replaced.
		this.setNodeCheckPolicy(this);

		//给模型设置一个工作流属性对象
		workflowProperty = new TWorkflowProperty();

		// Attaches the workflow property to drawPane's graph model, the same model that
		// loadWorkflow later passes to the loader.
		BaseModel model = drawPane.getModel();
		model.setCustomObject(workflowProperty);
		
		
		this._unitListener = unitListener;
		
		//初始化设计用的单据元数据
		com.vellelia.myerp.billdesign.base.BillDesignSetting.setMetaData(BillUIHelp.getBillMetaData());
		
	}
	
	/**
	 * 更改监听列表
	 */
	@Override
	public void initDelegate() {
		// Replaces the delegate with a WFOperationDelegate on drawPane; its mouse listener is
		// installed and the toolbar is pointed at it before the buttons are reset, so toolbar
		// actions go through the new delegate.
		this.delegate = new WFOperationDelegate(this.drawPane);
		this.delegate.installMouseListener();
		this.nodeToolBar.setDelegate(this.delegate);
		this.nodeToolBar.resetButton();
	}
	public TWorkflowProperty getWorkFlowProperty() {
		return this.workflowProperty;
	}
	/**
	 * 删除所选控件
	 */
	@Override
	protected void deleteSelectElemement() {
		// 删除所有所选的控件
		for (int i = 0; i < drawPane.selectModel.getCount(); i++) {
			// This loop edits only the WorkFlow: for each selected graph element it looks up the
			// domain node or transition by key and unlinks it.
			BaseElement ele = drawPane.selectModel.getElementAt(i);
			if (ele instanceof BaseAbstractNode) {
				Node node = this.workflow
						.getNodeByKey(((BaseAbstractNode) ele).getKey());
				// 删除与本节点关联的连线
				ArrayList<Transition> array = new ArrayList<Transition>();
				// The transitions are copied first because the loop below removes them from their
				// source and destination nodes, one of which is this node, so looping over its own
				// collection would change that collection mid-iteration.
				array.addAll(node.getTransitionCollection());
				for (Transition wfTransitionTemp : array) {
					// Each transition is dropped at both ends, so the neighbouring node no longer
					// lists a link to the deleted node.
					wfTransitionTemp.getSourceNode()
							.getTransitionCollection().remove(wfTransitionTemp);
					wfTransitionTemp.getDestNode().getTransitionCollection()
							.remove(wfTransitionTemp);
				}
				workflow.getNodes().remove(node);

			} else if (ele instanceof BaseLink) {
				// A link is matched to its transition by the keys of its from and to nodes, then
				// removed from both nodes' transition lists, the same two-sided removal used for
				// nodes above.
				String source = ((BaseLink) ele).getFromNode().getKey();
				String trg = ((BaseLink) ele).getToNode().getKey();
				Transition wfTransition = this.workflow.getTriansition(source, trg);
				wfTransition.getSourceNode().getTransitionCollection().remove(wfTransition);
				wfTransition.getDestNode().getTransitionCollection().remove(wfTransition);
			}// end if

		}// end for
	}// end method
	@Override
	public void endEdit() {
		// Forwards to the unit listener given to the constructor.
		this._unitListener.endEdit();
		
	}
	
	/**
	 * 初始化模型监听
	 */
	@Override
	public void initModelDesignerPaneListener() {

		// Each gesture callback wraps the change in a command and runs it through doCmd rather
		// than editing the model directly; the check callbacks consult the check policies, and the
		// context-menu, drag and layer-item callbacks do nothing.
		this.setModelDesignerPaneListener(new IModelDesignerPaneListener() {			
			
			@Override
			public void fireSelectionChanged() {
				// 选择属性页面
				Object obj = WorkflowDesignerPane.this.getCurrentElement();
				PropertyUpdate holder = null;
				if (obj == null) {
					_unitListener.fireDiagramSelected();					
				} else if (obj instanceof BaseAbstractNode) {
					_unitListener.fireNodeSelChanged();
					// holder is the domain object behind the selected graph element, found by that
					// element's key.
					holder = workflow.getNodeByKey(( (BaseAbstractNode)obj).getKey());
				} else if (obj instanceof BaseLink) {
					_unitListener.fireTransitionSelChanged();					
					BaseLink l = (BaseLink)obj;
					holder = workflow.getTriansition(l.getFromNode().getKey(), l.getToNode().getKey());
				} else if (obj instanceof BaseSwimLineUnit) {
					BaseSwimLineUnit u = (BaseSwimLineUnit)obj;
					// The swimlane is found by a case-insensitive key comparison; the first match
					// ends the search, and holder stays null if nothing matches.
					for(int i=0; i<workflow.getSwimlineCollection().size(); i++) {
						if(((Swimline)workflow.getSwimlineCollection().get(i)).getKey().equalsIgnoreCase(u.getKey()) ) {
							holder = (PropertyUpdate)workflow.getSwimlineCollection().get(i);
							break;
						}
					}
				}
				
				if ((obj instanceof PropertyHolder) || obj == null) {
					if(obj == null){
						if(workflow != null) {
							obj = workflowProperty;
							holder = workflow;
						}
					
					}
				}
			}

			// Creates a node of the chosen diagram entry at x, y by running a CreateNodeCmd, and
			// returns the node that the command reports once it has run.
			@Override
			public BaseAbstractNode fireNewNode(IDiagramType diagram, int index, int x,
					int y) {
				// 执行构建新节点命令
				CreateNodeCmd cmd = new CreateNodeCmd(drawPane, diagram, index,x, y);
				doCmd(cmd);
				return cmd.getNewNode();
			}

			@Override
			public BaseLink fireNewLink(IDiagramType linkDiagram, int index,
					BaseAbstractNode from, BaseAbstractNode to) {
				// The link type passed to the command is the ID at index in the link diagram.
				CreateLinkCmd cmd = new CreateLinkCmd(linkDiagram.getID(index),
						drawPane, from, to);
				doCmd(cmd);
				return cmd.getNewLink();
			}

			@Override
			public boolean fireCheckNewNode(int diagramType) {
				// 节点添加错误策略
				BaseNodeCheckPolicy checkPolicy = WorkflowDesignerPane.this.getNodeCheckPolicy();
				RefParameter<String> errorMsg = new RefParameter<String>();
				// With the policy set in the constructor, check(int, RefParameter) returns true,
				// so no dialog appears; the dialog shows only when a replacement policy rejects
				// and also fills in a message.
				boolean bValidate = checkPolicy.check(diagramType, errorMsg);
				if (!bValidate && errorMsg.getValue()!=null) {					
					// 错误弹框
					JOptionPane.showMessageDialog(WorkflowDesignerPane.this, errorMsg.getValue(), "节点添加错误",
							JOptionPane.ERROR_MESSAGE);
				}
				return bValidate;
			}

			@Override
			public boolean fireCheckNewLink(BaseAbstractNode from, BaseAbstractNode to) {
				BaseLinkCheckPolicy checkPolicy = WorkflowDesignerPane.this.getLinkCheckPolicy();
				// Uses the two-argument check, which rejects missing ends and self-links without
				// showing a message dialog.
				boolean bValidate = checkPolicy.check(from, to);
				return bValidate;
			}

			@Override
			public void fireNewSwimLine(int swimlineDiagram,
					int defaultMetaDiagramIndex) {
				BaseCreateSwimLineUnitCmd cmd = new BaseCreateSwimLineUnitCmd(drawPane,
						swimlineDiagram, defaultMetaDiagramIndex);
				doCmd(cmd);
			}

			@Override
			public void fireNewLevelLine(int levelLineDiagram,
					int defaultMetaDiagramIndex) {
				// 目前不存在，所以给个空的实现就行了
			}

			// Like the callbacks below it, builds one command from drawPane and the gesture data
			// and runs it through doCmd.
			@Override
			public void fireMoveNode(BaseAbstractNode ele, Point oldLocation, Point newLocation) {
				// 执行移动命令
				BaseNodeMoveCmd cmd = new BaseNodeMoveCmd(drawPane, ele,
						oldLocation, newLocation);
				doCmd(cmd);
			}

			@Override
			public void fireRedirectLink(int selectPoint, BaseLink link,
					BaseAbstractNode node) {
				// 执行改变方向命令
				BaseReDirectLinkCmd cmd = new BaseReDirectLinkCmd(drawPane,
						selectPoint, link, node);
				doCmd(cmd);
			}

			@Override
			public void fireReshapeLink(BaseLink link, Point oldPoint,
					Point newPoint,boolean isAddControlPoint) {
				// 执行改变连线形状命令
				BaseReshapeLinkCmd cmd = new BaseReshapeLinkCmd(drawPane, link,
						oldPoint, newPoint,isAddControlPoint);
				doCmd(cmd);
			}

			@Override
			public void fireResize(BaseAbstractNode ele, Point oldPoint, Point newPoint) {
				// 执行节点的resize命令
				BaseNodeResizeCmd cmd = new BaseNodeResizeCmd(drawPane, ele,
						oldPoint, newPoint);
				doCmd(cmd);
			}

			@Override
			public void fireResizeSwimLine(BaseSwimLineUnit ele,
					int dragResizeLength) {
				// 执行泳道距离改变命令
				BaseResizeSwimLineUnitCmd cmd = new BaseResizeSwimLineUnitCmd(drawPane,
						dragResizeLength, ele);
				doCmd(cmd);
			}

			@Override
			public void fireMoveSwimLine(BaseSwimLineUnit ele, int moveLength) {
				// 执行泳道移动命令
				BaseSwimLineUnitMoveCmd cmd = new BaseSwimLineUnitMoveCmd(drawPane,
						ele, moveLength);
				doCmd(cmd);
			}

			// Calls this pane's own two-argument check directly instead of the registered link
			// policy, so the cursor follows these rules even if another policy is set; a null end
			// or a self-link gives false.
			@Override
			public boolean fireChangeLinkCursor(BaseAbstractNode sourceNode,
					BaseAbstractNode targetNode) {
				// 更新连线光标，对于不合法的情况就不让拖动了
				return WorkflowDesignerPane.this.check(sourceNode, targetNode);
			}

			@Override
			public boolean fireCheckRedirectLink(int selectPoint,
					BaseLink link, BaseAbstractNode node) {
				BaseLinkCheckPolicy checkPolicy = WorkflowDesignerPane.this.getLinkCheckPolicy();
				RefParameter<String> errorMsg = new RefParameter<String>();
				// With the constructor's policy, the four-argument check always returns true, so
				// this dialog appears only under a replacement policy that rejects and supplies a
				// message.
				boolean bValidate = checkPolicy.check(selectPoint, link, node, errorMsg);
				if (!bValidate && errorMsg.getValue()!=null) {					
					// 错误弹框
					JOptionPane.showMessageDialog(WorkflowDesignerPane.this, errorMsg.getValue(), "连接移动错误",
							JOptionPane.ERROR_MESSAGE);
				}
				return bValidate;
			}

			@Override
			public void fireElementContextMenu(BaseElement ele, JComponent invoker,
					int x, int y) {
				
			}

			@Override
			public void fireHandleElementDrag(BaseElement element, Point point)
			{}

			@Override
			public BaseAbstractNode fireNewLayerItem(IDiagramType diagram, int index,
					int x, int y)
			{
				// No layer item is created; callers receive null.
				return null;
			}
		});
	}

	/**
	 * 获取标题信息
	 */
	@Override
	public String getCaption() {
		// The pane has no caption text, so an empty string is returned.
		return "";
	}

	public WorkFlow getWorkflow() {
		return workflow;
	}
	/**
	 * 加载工作流
	 */
	public void loadWorkflow(int wfkey) {
		// The selection is cleared before the model is refilled, so no element of the previous
		// diagram stays selected; the loader fills drawPane's model for the given key and returns
		// the matching WorkFlow, which replaces the previous one.
		drawPane.selectModel.clear();
		WorkflowLoadImpl load = new WorkflowLoadImpl();
		workflow = load.load(wfkey, drawPane.getModel());
		drawPane.repaint();
		
	}

	/**
	 * Accepts every source and target pair and leaves errorMessage untouched; the actual pair
	 * checks are in the two-argument overload.
	 */
	@Override
	public boolean check(BaseAbstractNode sourceNode, BaseAbstractNode targetNode,
			RefParameter<String> errorMessage) {
		
		return true;
	}//end method

	/**
	 * Rejects a link with a missing end or one that starts and ends on the same node, then defers
	 * to the three-argument check, which accepts. For example, dragging from node A back onto A
	 * gives false, and dragging from A to a different node B gives true.
	 */
	@Override
	public boolean check(BaseAbstractNode sourceNode, BaseAbstractNode targetNode) {
		//不允许与自身建立连接
		if(sourceNode == null){
			return false;
		}
		if(targetNode == null){
			return false;
		}
		if(sourceNode == targetNode) {
			return false;
		}
		return this.check(sourceNode,targetNode,new RefParameter<String>());
	}//end method

	/**
	 * Accepts every redirection of a link end, so fireCheckRedirectLink never shows its dialog
	 * under this policy.
	 */
	@Override
	public boolean check(int selectPoint, BaseLink link, BaseAbstractNode node,
			RefParameter<String> errorMessage) {
		
		return true;
	}

	/**
	 * Accepts every new node of any diagram type and leaves errorMessage unset.
	 */
	@Override
	public boolean check(int diagramType, RefParameter<String> errorMessage) {
		
		return true;
	}

	/**
	 * Returns null, since this pane has no key of its own.
	 */
	@Override
	public String getKey() {
		return null;
	}
	
	/**
	 * Copies the first row of rowSet onto the loaded workflow one column at a time and skips any
	 * column the row set lacks, so a partial row set changes only the fields it carries. Nothing
	 * happens when the row set is empty or no workflow is loaded. Key, caption and id also go into
	 * workflowProperty; the other columns change only the workflow. Errors from reading the row
	 * set propagate as SQLException.
	 */
	public void updateWorkflow(BKRowSet rowSet)throws SQLException{
		   if(rowSet.bkSize()>0 && this.workflow!=null){
			   // Only the first row is read; any further rows are ignored.
			   rowSet.bkFirst();			   	
			    if(rowSet.existColumn("key") ){	    	
			    		String key=rowSet.bkGetString("key");
			    		this.workflow.setKey(key);
			    		this.workflowProperty.setPropertyValue("key", key);
					}
			   if(rowSet.existColumn("caption")){
				   String caption=rowSet.bkGetString("caption");
				   this.workflow.setCaption(caption);
				   this.workflowProperty.setPropertyValue("caption", caption);
			   }
			   if(rowSet.existColumn("id")){
				   int id=rowSet.bkGetInt("id");
				   this.workflow.setId(id);
				   this.workflowProperty.setPropertyValue("id", id);
			   }
			   if(rowSet.existColumn("version")){
				   int version=rowSet.bkGetInt("version");
				   this.workflow.setVersion(version);
			   }
			   if(rowSet.existColumn("desc4Instance")){
				   String desc4Instance=rowSet.bkGetString("desc4Instance");
				   this.workflow.setDesc4Instance(desc4Instance);
			   }
			   if(rowSet.existColumn("startAction")){
				   String startAction=rowSet.bkGetString("startAction");
				   this.workflow.setStartAction(startAction);
			   }
			   if(rowSet.existColumn("AuditDenyRouteNode")){
				   String auditDenyRouteNode=rowSet.bkGetString("AuditDenyRouteNode");
				   this.workflow.setAuditDenyRouteNode(auditDenyRouteNode);
			   }
			   if(rowSet.existColumn("AuditDenyOperation")){
				   String auditDenyOperation=rowSet.bkGetString("AuditDenyOperation");
				   this.workflow.setAuditDenyOperation(auditDenyOperation);
			   }
			   if(rowSet.existColumn("variableRefDicts")){
				   String variableRefDicts=rowSet.bkGetString("variableRefDicts");
				   this.workflow.setVariableRefDicts(variableRefDicts);
			   }
			   if(rowSet.existColumn("startCondition")){
				   String startCondition=rowSet.bkGetString("startCondition");
				   this.workflow.setStartCondition(startCondition);
			   }
			   if(rowSet.existColumn("postCreateWorkItemTrigger")){
				   String postCreateWorkItemTrigger=rowSet.bkGetString("postCreateWorkItemTrigger");
				   this.workflow.setPostCreateWorkItemTrigger(postCreateWorkItemTrigger);
			   }
			   if(rowSet.existColumn("postFinishWorkItemTrigger")){
				   String postFinishWorkItemTrigger=rowSet.bkGetString("postFinishWorkItemTrigger");
				   this.workflow.setPostFinishWorkItemTrigger(postFinishWorkItemTrigger);
			   }
			   if(rowSet.existColumn("workitemPreAction")){
				   String workitemPreAction=rowSet.bkGetString("workitemPreAction");
				   this.workflow.setWorkitemPreAction(workitemPreAction);
			   }
			   if(rowSet.existColumn("entryAction")){
				   String entryAction=rowSet.bkGetString("entryAction");
				   this.workflow.setEntryAction(entryAction);
			   }
			   if(rowSet.existColumn("startInstanceIcon")){
				   String startInstanceIcon=rowSet.bkGetString("startInstanceIcon");
				   this.workflow.setStartInstanceIcon(startInstanceIcon);
			   }
			   if(rowSet.existColumn("startInstancePreCondition")){
				   String startInstancePreCondition=rowSet.bkGetString("startInstancePreCondition");
				   this.workflow.setStartInstancePreCondition(startInstancePreCondition);
			   }
			   if(rowSet.existColumn("billInfoKey")){
				   String billInfoKey=rowSet.bkGetString("billInfoKey");
				   this.workflow.setBillInfoKey(billInfoKey);
			   }
			   if(rowSet.existColumn("PostStartMidAction")){
				   String postStartMidAction=rowSet.bkGetString("PostStartMidAction");
				   this.workflow.setPostStartMidAction(postStartMidAction);
			   }
			   //自定义属性的处理
			   Iterator<CustomInfo> it= this.workflow.getCustomInfoCollection().iterator();
			   // Each custom attribute declared on the workflow is updated from the column named
			   // by its key, always as a string; declared attributes without a matching column
			   // keep their value.
			   while (it.hasNext()) {
				   CustomInfo customInfo=it.next();
				   if(rowSet.existColumn(customInfo.key)){
					   this.workflow.setCustomData(customInfo.key, rowSet.bkGetString(customInfo.key));
				   }
			   }
			   
			   this.drawPane.repaint();
		   }
	   }

/**
 * 更新节点属性
 * @param nodeKey 节点Key
 * @param rowSet 
 * @throws Exception 
 */
    public void updateWorkflowNode(String nodeKey,BKRowSet rowSet) throws Exception{
	   // Applies the first row of rowSet to the node with key nodeKey in both the WorkFlow and the
	   // graph model; nothing happens for an empty row set or before a workflow is loaded. The
	   // common columns come first, then one block per node class. The class checks are separate
	   // ifs, not else-if, so a node that is an instance of several of these classes gets every
	   // matching block.
	   if(rowSet.bkSize()>0 && this.workflow!=null){
	    Node node=this.workflow.getNodeByKey(nodeKey);
  	// Both lookups use the key as it stood before this update, so a changed key column is applied
  	// to the same two objects.
  	BaseAbstractNode baseNode = this.drawPane.getModel().getNode(nodeKey);
	    rowSet.bkFirst();
	    if(rowSet.existColumn("key") ){
	    		String key=rowSet.bkGetString("key");
	    		node.setKey(key);
	    		// Key, caption and id are written to both objects, so the graph node's properties
	    		// match the domain node.
	    		baseNode.setPropertyValue("key", key);
			}
	   if(rowSet.existColumn("caption")){
		   String caption=rowSet.bkGetString("caption");
		   node.setCaption(caption);
		   baseNode.setPropertyValue("caption", caption);
	   }
	   if(rowSet.existColumn("id")){
		   int id=rowSet.bkGetInt("id");
		   node.setId(id);
		   baseNode.setPropertyValue("id", id);
	   }
	   if(rowSet.existColumn("description")){
		   String description=rowSet.bkGetString("description");
		   node.setDescription(description);
	   }
	   if (rowSet.existColumn("clientIcon")){
		   String clientIcon=rowSet.bkGetString("clientIcon");
		   node.setClientIcon(clientIcon);
	   }
	   if(rowSet.existColumn("customData")){
		   String customData=rowSet.bkGetString("customData");
		   node.setCustomData(customData);
	   }
	   
	   
	 ///############################################################  
	   if(node instanceof Task){
		   // Integer flag columns such as mobileTask and autoTask are turned into booleans by
		   // VariantConvertor.
		   Task taskNode=(Task)node;
		   if(rowSet.existColumn("action")){
			   String action=rowSet.bkGetString("action");
			   taskNode.setAction(action);
		   }
		   if(rowSet.existColumn("customUIOpt")){
			   String customUIOpt=rowSet.bkGetString("customUIOpt");
			   taskNode.setCustomUIOpt(customUIOpt);
		   }
		   if(rowSet.existColumn("enableWhen")){
			   String enableWhen=rowSet.bkGetString("enableWhen");
			   taskNode.setEnableWhen(enableWhen);
		   }
		   if(rowSet.existColumn("preCondition")){
			   String preCondition=rowSet.bkGetString("preCondition");
			   taskNode.setPreCondition(preCondition);
		   }
		   if(rowSet.existColumn("desc4WorkItem")){
			   String desc4WorkItem=rowSet.bkGetString("desc4WorkItem");
			   taskNode.setDesc4WorkItem(desc4WorkItem);
		   }
		   if(rowSet.existColumn("resultInfoTable")){
			   String resultInfoTable=rowSet.bkGetString("resultInfoTable");
			   taskNode.setResultInfoTable(resultInfoTable);
		   }
		   if(rowSet.existColumn("mobileTask")){
			   boolean mobileTask=VariantConvertor.toBoolean(rowSet.bkGetInt("mobileTask"));
			   taskNode.setMobileTask(mobileTask);
		   }
		   if(rowSet.existColumn("autoTask")){
			   boolean autoTask=VariantConvertor.toBoolean(rowSet.bkGetInt("autoTask"));
			   taskNode.setAutoTask(autoTask);
		   }
		   if(rowSet.existColumn("postCreateWorkItemTrigger")){
			   String postCreateWorkItemTrigger=rowSet.bkGetString("postCreateWorkItemTrigger");
			   taskNode.setPostCreateWorkItemTrigger(postCreateWorkItemTrigger);
		   }
		   if(rowSet.existColumn("postFinishWorkItemTrigger")){
			   String postFinishWorkItemTrigger=rowSet.bkGetString("postFinishWorkItemTrigger");
			   taskNode.setPostFinishWorkItemTrigger(postFinishWorkItemTrigger);
		   }
		   if(rowSet.existColumn("assistanceAction")){
			   String assistanceAction=rowSet.bkGetString("assistanceAction");
			   taskNode.setAssistanceAction(assistanceAction);
		   }
		   if(rowSet.existColumn("nodeBillKey")){
			   String nodeBillKey=rowSet.bkGetString("nodeBillKey");
			   taskNode.setNodeBillKey(nodeBillKey);
		   }
		   if(rowSet.existColumn("AutoSubmit")){
			   Integer autoSubmit=rowSet.bkGetInt("AutoSubmit");
			   // Only exactly 1 enables auto-submit; 0, 2 or -1 all give false, unlike the
			   // VariantConvertor flags above.
			   taskNode.setAutoSubmit(autoSubmit.equals(1)?true:false);
		   }
	   }
	   
	   if(node instanceof DecisionTask){
		   // judge sets the condition and forces the type to ON_NODE, but JudgeConditionType is
		   // read afterwards and wins. With judge present and JudgeConditionType 1, the final type
		   // is ON_TRANSITION; any value other than 0 means ON_TRANSITION.
		   DecisionTask taskNode=(DecisionTask)node;
		   if(rowSet.existColumn("judge")){
			   String judgeCondition=rowSet.bkGetString("judge");
			   taskNode.setJudgeConditionType(JudgeConditionType.ON_NODE);
			   taskNode.setJudgeCondition(judgeCondition);
		   }
		   if(rowSet.existColumn("isForkModel")){
			   boolean isForkModel=VariantConvertor.toBoolean(rowSet.bkGetInt("isForkModel"));
			   taskNode.setIsForkModel(isForkModel);
		   }
		   if(rowSet.existColumn("AuditDenyRouteNode")){
			   String auditDenyRouteNode=rowSet.bkGetString("AuditDenyRouteNode");
			   taskNode.setAuditDenyRouteNode(auditDenyRouteNode);
		   }
		   if(rowSet.existColumn("state")){
			   String state=rowSet.bkGetString("state");
			   taskNode.setState(state);
		   }
		   if(rowSet.existColumn("JudgeConditionType")){
			   int judgeConditionType=rowSet.bkGetInt("JudgeConditionType");
			   taskNode.setJudgeConditionType(judgeConditionType==0?JudgeConditionType.ON_NODE:JudgeConditionType.ON_TRANSITION);
		   }
	   }
	   
	   if(node instanceof Fork){
		   // forkType arrives as text and is turned into the enum by ForkType.parse.
		   Fork forkNode=(Fork)node;
		   if(rowSet.existColumn("forkType")){
			   String forkType=rowSet.bkGetString("forkType");
			   forkNode.setForkType(ForkType.parse(forkType));
		   }
	   }
	   
	   if(node instanceof Decision){
		   // Uses the same order as DecisionTask: a JudgeConditionType column overrides the
		   // ON_NODE set by judge.
		   Decision decision=(Decision)node;
		   if(rowSet.existColumn("judge")){
			   String judgeCondition=rowSet.bkGetString("judge");
			   decision.setJudgeConditionType(JudgeConditionType.ON_NODE);
			   decision.setJudgeCondition(judgeCondition);
		   }
		   if(rowSet.existColumn("isForkModel")){
			   boolean isForkModel=VariantConvertor.toBoolean(rowSet.bkGetInt("isForkModel"));
			   decision.setIsForkModel(isForkModel);
		   }
		   if(rowSet.existColumn("JudgeConditionType")){
			   int judgeConditionType=rowSet.bkGetInt("JudgeConditionType");
			   decision.setJudgeConditionType(judgeConditionType==0?JudgeConditionType.ON_NODE:JudgeConditionType.ON_TRANSITION);
		   }
	   }
	   
	   if(node instanceof State){
		   State state=(State)node;
		   if(rowSet.existColumn("optTrigger")){
			   boolean optTrigger=VariantConvertor.toBoolean(rowSet.bkGetInt("optTrigger"));
			   state.setOptTrigger(optTrigger);
		   }
		   if(rowSet.existColumn("optKey")){
			   String optKey=rowSet.bkGetString("optKey");
			   state.setOptKey(optKey);
		   }
	   }
	   
	   if(node instanceof VoteTask){
		   // voteConditionType is parsed from text by ConditionType.parse; the other columns are
		   // copied as text, except mobileTask, which is an integer flag.
		   VoteTask voteTask=(VoteTask)node;
		   if(rowSet.existColumn("voteConditionType")){
			   String type=rowSet.bkGetString("voteConditionType");
			   voteTask.setVoteConditionType(ConditionType.parse(type));
		   }
		   if(rowSet.existColumn("voteCondition")){
			   String voteCondition=rowSet.bkGetString("voteCondition");
			   voteTask.setVoteCondition(voteCondition);   
		   }
		   if(rowSet.existColumn("voteParticipaterCondition")){
			   String voteParticipaterCondition=rowSet.bkGetString("voteParticipaterCondition");
			   voteTask.setVoteParticipaterCondition(voteParticipaterCondition);   
		   }
		   if(rowSet.existColumn("desc4WorkItem")){
			   String desc4WorkItem=rowSet.bkGetString("desc4WorkItem");
			   voteTask.setDesc4WorkItem(desc4WorkItem);   
		   }
		   if(rowSet.existColumn("action")){
			   String action=rowSet.bkGetString("action");
			   voteTask.setAction(action);   
		   }
		   if(rowSet.existColumn("postCreateWorkItemTrigger")){
			   String postCreateWorkItemTrigger=rowSet.bkGetString("postCreateWorkItemTrigger");
			   voteTask.setPostCreateWorkItemTrigger(postCreateWorkItemTrigger);   
		   }
		   if(rowSet.existColumn("postFinishWorkItemTrigger")){
			   String postFinishWorkItemTrigger=rowSet.bkGetString("postFinishWorkItemTrigger");
			   voteTask.setPostFinishWorkItemTrigger(postFinishWorkItemTrigger);   
		   }
		   if(rowSet.existColumn("resultInfoTable")){
			   String resultInfoTable=rowSet.bkGetString("resultInfoTable");
			   voteTask.setResultInfoTable(resultInfoTable);   
		   }
		   if(rowSet.existColumn("mobileTask")){
			   boolean mobileTask=VariantConvertor.toBoolean(rowSet.bkGetInt("mobileTask"));
			   voteTask.setMobileTask(mobileTask);   
		   }
		   if(rowSet.existColumn("assistanceAction")){
			   String assistanceAction=rowSet.bkGetString("assistanceAction");
			   voteTask.setAssistanceAction(assistanceAction);   
		   }
		   if(rowSet.existColumn("buttonIcon")){
			   String buttonIcon=rowSet.bkGetString("buttonIcon");
			   voteTask.setButtonIcon(buttonIcon);   
		   }
	   }
	   
	   if(node instanceof Sub){
		   // The DataMap test keeps StartCaption off data-map nodes that also pass the Sub test;
		   // such nodes still take every other column here and then the DataMap block below.
		   Sub subNode=(Sub)node;
		   if (!(node instanceof DataMap) && rowSet.existColumn("StartCaption")){
			   String startCaption=rowSet.bkGetString("StartCaption");
			   subNode.setStartCaption(startCaption);
		   }
		   if(rowSet.existColumn("action")){
			   String action=rowSet.bkGetString("action");
			   subNode.setAction(action);   
		   }
		   
		   if(rowSet.existColumn("customUIOpt")){
			   String customUIOpt=rowSet.bkGetString("customUIOpt");
			   subNode.setCustomUIOpt(customUIOpt);   
		   }
		   if(rowSet.existColumn("postCreateWorkItemTrigger")){
			   String postCreateWorkItemTrigger=rowSet.bkGetString("postCreateWorkItemTrigger");
			   subNode.setPostCreateWorkItemTrigger(postCreateWorkItemTrigger);   
		   }
		   if(rowSet.existColumn("postFinishWorkItemTrigger")){
			   String postFinishWorkItemTrigger=rowSet.bkGetString("postFinishWorkItemTrigger");
			   subNode.setPostFinishWorkItemTrigger(postFinishWorkItemTrigger);   
		   }
		   if(rowSet.existColumn("preCondition")){
			   String preCondition=rowSet.bkGetString("preCondition");
			   subNode.setPreCondition(preCondition);   
		   }
		   if(rowSet.existColumn("enableWhen")){
			   String enableWhen=rowSet.bkGetString("enableWhen");
			   subNode.setEnableWhen(enableWhen);   
		   }
		   if(rowSet.existColumn("mobileTask")){
			   boolean mobileTask=VariantConvertor.toBoolean(rowSet.bkGetInt("mobileTask"));
			   subNode.setMobileTask(mobileTask);   
		   }
		   if(rowSet.existColumn("desc4WorkItem")){
			   String desc4WorkItem=rowSet.bkGetString("desc4WorkItem");
			   subNode.setDesc4WorkItem(desc4WorkItem);   
		   }
		   if(rowSet.existColumn("buttonIcon")){
			   String buttonIcon=rowSet.bkGetString("buttonIcon");
			   subNode.setButtonIcon(buttonIcon);   
		   }
		   if(rowSet.existColumn("nodeBillKey")){
			   String nodeBillKey=rowSet.bkGetString("nodeBillKey");
			   subNode.setNodeBillKey(nodeBillKey);   
		   }
		   if(rowSet.existColumn("subWorkFlowKey")){
			   String subWorkFlowKey=rowSet.bkGetString("subWorkFlowKey");
			   subNode.setSubWorkFlowKey(subWorkFlowKey);   
		   }
		   if(rowSet.existColumn("syncMode")){
			   int syncMode=rowSet.bkGetInt("syncMode");
			   // syncMode 1 means Synchronous; every other value, including 0 or a negative
			   // number, gives Asynchronous.
			   subNode.setMode(syncMode==1?Mode.Synchronous:Mode.Asynchronous);   
		   }
		   if(rowSet.existColumn("SubInstanceTrigger")){
			   String subInstanceTrigger=rowSet.bkGetString("SubInstanceTrigger");
			   subNode.setSubInstanceTrigger(subInstanceTrigger);   
		   }  
	   }
	   
	   if(node instanceof DataMap){
		   DataMap dataMap=(DataMap)node;
		   if(rowSet.existColumn("isMidDataMap")){
			   boolean isMidDataMap=VariantConvertor.toBoolean(rowSet.bkGetInt("isMidDataMap"));
			   dataMap.setIsMidDataMap(isMidDataMap);
		   }
		   if(rowSet.existColumn("userDefinedDataMapButton")){
			   boolean userDefinedDataMapButton=VariantConvertor.toBoolean(rowSet.bkGetInt("userDefinedDataMapButton"));
			   dataMap.setUserDefinedDataMapButton(userDefinedDataMapButton);
		   }
		   if(rowSet.existColumn("userDefinedDataMapRunClass")){
			   String userDefinedDataMapRunClass=rowSet.bkGetString("userDefinedDataMapRunClass");
			   dataMap.setUserDefinedDataMapRunClass(userDefinedDataMapRunClass);
		   }
	   }
	   
	   //自定义属性的处理
		Iterator<CustomInfo> it= node.getCustomInfoCollection().iterator();
		// As in updateWorkflow, each custom attribute declared on the node is set as a string from
		// the column named by its key.
		while (it.hasNext()) {
			CustomInfo customInfo=it.next();
		   	  if(rowSet.existColumn(customInfo.key)){
		   	  	node.setCustomData(customInfo.key, rowSet.bkGetString(customInfo.key));
		   }
		}
	   
		this.drawPane.repaint();
	   
	   }
  }
 
    /**
     * 更新Transon属性
     * @param transitionKey  
     * @param rowSet 
     * @throws SQLException 
     */
    public void updateWorkflowTransition(String transitionKey,BKRowSet rowSet) throws SQLException{
	   // Finds the transition by its joined key in the WorkFlow and copies the Condition,
	   // description and state columns of the first row onto it. Nothing happens for an empty row
	   // set or when no workflow is loaded, and no graph-link property is written.
	   if(rowSet.bkSize()>0 && this.workflow!=null){
	    Transition transition=getTransitionByKey(transitionKey,this.workflow.getNodes());
 	    this.drawPane.getModel().getLink(transitionKey);
	    rowSet.bkFirst();
	    
	   if(rowSet.existColumn("Condition")){
		   String condition=rowSet.bkGetString("Condition");
		   transition.setCondition(condition);
	   }
	   if(rowSet.existColumn("description")){
		   String description=rowSet.bkGetString("description");
		   transition.setDescription(description);
	   }
	   if(rowSet.existColumn("state")){
		   String state=rowSet.bkGetString("state");
		   transition.setState(state);
	   }
	 	this.drawPane.repaint();
	  }
    }
    
    /**
     * Searches every node's transition list for a transition whose key equals the node's key
     * followed by the transition's target key, ignoring case; for node Task_1 with a transition to
     * Task_2, the key task_1task_2 matches. Nodes with a null transition list are skipped. The
     * first match in node order is returned, or null when none matches, so two pairs whose joined
     * keys spell the same text resolve to whichever is met first.
     */
    private Transition getTransitionByKey(String transitionkey,List<Node> listNode){
    	Iterator<Node> itNode= listNode.iterator();
		while (itNode.hasNext()) {
			Node node=itNode.next();
			List<Transition> listTransition=node.getTransitionCollection();
			Transition transition=null;
			if (listTransition!=null){
				Iterator<Transition> itTransition=listTransition.iterator();
				while (itTransition.hasNext()){
					transition=itTransition.next();
					String tgtKey=transition.getTrgNode();
					if(transitionkey.equalsIgnoreCase(node.getKey()+tgtKey)){
						return transition;
					}
				}
			}
		}
		return null;
    }

	/**
	 * Begin nodes always get 1. Other nodes take the workflow's stored mark, where -1 means it is
	 * not yet known; in that case the highest ID among the nodes and their assistance nodes is
	 * found, starting from 2 so a fresh scan never yields the begin node's 1. The returned mark is
	 * stored plus one for the next call. Example: node IDs 1, 3, 5 and an assistance node 7 move
	 * the mark from 2 to 4, 6 and then 8; 8 is returned and 9 stored, so the next call returns 9
	 * without a scan.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public int applyNewID(boolean beginNode) {
		if (beginNode) {
			return 1;
		}
		else {
			int mark = this.workflow.getNodeIDUsedMark();
			if (mark == -1) {
				mark = 2;
				for (Node n : (List<Node>) this.workflow.getNodes()) {
					if (n.getId() >= mark) {
						mark = n.getId() + 1;
					}
					for (Node astNode : (List<Node>) n.getAssistanceCollection()) {
						if (astNode.getId() >= mark) {
							mark = astNode.getId() + 1;
						}
					}
				} // end for
			}
			this.workflow.setNodeIDUsedMark(mark + 1);
			return mark;
		}
	}

	/**
	 * Builds a key from the diagram entry's text and a counter. The counter starts at one more
	 * than the number of nodes of the same node type, and each clash with an existing key,
	 * compared case-sensitively, raises it and rescans all nodes. Example with entry text Task and
	 * two Task-type nodes named Task_1 and Task_3: the first try is Task_3, which is taken, so
	 * Task_4 is returned.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String applyNewNodeName(IDiagramType diagram, int index, int nodeType) {
		String typeString = diagram.getText(index);
		int i = 0;
		for ( BaseAbstractNode n : (ArrayList<BaseAbstractNode>) this.getModel().getNodeArray() ) {
			if ( n.getNodeType() == nodeType ) {
				i++;
			}
		}
		//	为了防止出现一模一样的key
		boolean finished = false;
		// The count alone can clash: if Task_1 has been deleted and only Task_2 remains, the first
		// try is Task_2, which the loop below then moves past.
		String key = typeString + "_" + (++ i);
		do {
			finished = true;
			for ( BaseAbstractNode n : (ArrayList<BaseAbstractNode>) this.getModel().getNodeArray() ) {
				if ( n.getKey().equals(key)) {
					key = typeString + "_" + (++ i);
					finished = false;
					break;
				}
			}
		} while ( !finished );
		return key;
	}
}
