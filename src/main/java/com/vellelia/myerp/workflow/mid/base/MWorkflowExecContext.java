/*
 * Holds the per-run state of workflow execution around a bill context: the current instance, the
 * nodes and work items being advanced, collected work item lists, split and sync data, and extra
 * keyed values. Documents are fetched through a ContextDocumentCache, and setting the instance
 * also pushes a bill-type main document into the bill context. Work on an embedded instance
 * follows a set order: getView4EmbInstance saves the execution fields, changeContext4EmbInstance
 * switches the instance and resets them, and reloadView restores them afterwards. Exceptions from
 * the bill context and database are rethrown unwrapped.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.IWorkflowContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.EDocType;
import com.vellelia.myerp.workflow.common.transmission.AssistanceItem;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.data.row.DInstanceDoc;
import com.vellelia.myerp.workflow.data.row.DWorkItem;
import com.vellelia.myerp.workflow.document.mid.DocumentMid;
import com.vellelia.myerp.workflow.document.mid.WFBillDocument;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.container.InstanceContainer;
import com.vellelia.myerp.workflow.engine.container.NewInstacneVars;
import com.vellelia.myerp.workflow.engine.nodes.abstractExecNode;
import com.vellelia.myerp.workflow.engine.timeout.TimeOutTask;
import com.vellelia.myerp.workflow.mid.context.InstanceSplitData;
import com.vellelia.myerp.workflow.mid.context.WFInstanceStartArgs;
import com.vellelia.myerp.workflow.mid.function.MWorkflowFormula;
import com.vellelia.myerp.workflow.mid.service.BaseWorkflowService;

import java.sql.Timestamp;
import java.util.ArrayList;

public class MWorkflowExecContext implements IWorkflowContext
{
		private MBillContext billContext = null;

		private MWorkflowFormula workflowFormula = null;

		private WFInstance workflowInstance = null;

		private int lastWorkItemOperatorID = -1;

		private ArrayList chainWorkItems = null;

		private ArrayList newWorkItems = null;

		private WorkItem curUpdateWorkItem = null; //当前正在推进的工作项

		private AssistanceItem curUpdateAssistance = null; //当前正在推进的工作助理连线 

		private abstractExecNode curBeginExecNode = null; //当前开始执行的节点

		private abstractExecNode curExecNode = null; //当前正在执行的节点

		private int parentExecID = -1; //父级节点id

		private int functionID = -1; //功能号

		private ArrayList subBillIDs = null; //子流程billID

		private int parentWorkitemID = -1; //父级workitem

		private int srcNodeExecID = -1; //引起起动下一节点的执行节点

		private BaseWorkflowService service = null; //启动的服务类

		private WFInstanceStartArgs reStartArgs = null; //重启对象

		/**
		 * Each context creates its own cache, so a view made by getView4EmbInstance starts with an
		 * empty cache and reloadView keeps this one.
		 */
		private ContextDocumentCache documentCache = new ContextDocumentCache();

		private InstanceContainer activeContainer = null; //活动的容器

		private NewInstacneVars newInstanceVars = null;

		private InstanceSplitData splitData = null; //绑定分组合并节点

		private int subInstanceID4Sync = -1;

		private String relationKey4Sync;

		private TimeOutTask timeOutTask = null;

		private int instanceID = -1;

		/**
		 * Unlike the other IDs it has no initializer, so it starts at 0 rather than -1.
		 */
		private int workItemID;

		private int contextWorkItemID = -1;

		private int contextParticipatorID = -1;

		private boolean taskLockMode = false;

		/**
		 * Created on the first addExData call; until then getExValue returns null.
		 */
		private HashMapKeyIgnoreCase exData;

		public MWorkflowExecContext(MBillContext billContext, boolean enableExtend)
		{
				this.billContext = billContext;
				// The context registers itself as the bill context's extend context only when a
				// bill context exists and enableExtend is true; views pass false so they do not
				// replace it.
				if (billContext != null)
				{
						if (enableExtend)
						{
								billContext.setExtendContext(this);
						}
				}
				try
				{
						// If the formula object fails to build, the error is printed and
						// workflowFormula stays null, so getWorkflowMidExp returns null.
						this.workflowFormula = new MWorkflowFormula(this);
				}
				catch (Throwable ex)
				{
						ex.printStackTrace();
				}
		}

		public DBManager getDBM() throws Throwable
		{
				// This needs a non-null bill context, as do getOperatorID, getEnv and
				// getBillMetaData.
				return this.billContext.getDBM();
		}

		public MBillContext getMidBillContext()
		{
				return billContext;
		}

		public BillMetaData getBillMetaData()
		{
				try
				{
						return this.billContext.getBillMetaData();
				}
				catch (Throwable e)
				{
						throw rethrow(e);
				}
		}

		public MWorkflowFormula getWorkflowMidExp()
		{
				return workflowFormula;
		}

		public void setWorkflowInstance(WFInstance instance)
		{
				this.workflowInstance = instance;
				// The main document comes from documentCache; only a BILL-type document updates
				// the bill context, which must then be non-null.
				DocumentMid mainDoc = documentCache.getMainDocument(this, instance);
				if (mainDoc != null && mainDoc.getDocType() == EDocType.BILL)
				{
						this.billContext.setBillDoc(((WFBillDocument) mainDoc).getBillDoc());
				}
		}

		/**
		 * 切换到嵌入的流程实例，并重置执行上下文
		 */
		public void changeContext4EmbInstance(WFInstance embInstance)
		{
				// The instance is switched first so the bill context follows the embedded
				// instance's main document; activeContainer, parentWorkitemID, srcNodeExecID,
				// splitData and exData are not reset.
				this.setWorkflowInstance(embInstance);
				this.chainWorkItems = null;
				this.newWorkItems = null;
				this.lastWorkItemOperatorID = -1;
				this.curUpdateWorkItem = null;
				this.curBeginExecNode = null;
				this.curExecNode = null;
				this.parentExecID = -1;
				this.functionID = -1;
				this.subBillIDs = null;
		}

		/**
		 * 复制当前的执行变量，之后可通过reloadView恢复
		 */
		public MWorkflowExecContext getView4EmbInstance()
		{
				// Fields are copied by reference, so the view shares the work item lists; fields
				// outside this set, such as splitData or curUpdateAssistance, are not carried
				// over.
				MWorkflowExecContext view = new MWorkflowExecContext(this.billContext, false);
				view.activeContainer = this.activeContainer;
				view.workflowInstance = this.workflowInstance;
				view.chainWorkItems = this.chainWorkItems;
				view.newWorkItems = this.newWorkItems;
				view.lastWorkItemOperatorID = this.lastWorkItemOperatorID;
				view.curUpdateWorkItem = this.curUpdateWorkItem;
				view.curBeginExecNode = this.curBeginExecNode;
				view.curExecNode = this.curExecNode;
				view.parentExecID = this.parentExecID;
				view.functionID = this.functionID;
				view.subBillIDs = this.subBillIDs;
				return view;
		}

		/**
		 * 将读取视图的变量，恢复回来
		 */
		public void reloadView(MWorkflowExecContext view)
		{
				// Calling setWorkflowInstance rather than assigning the field also puts the
				// restored instance's bill document back into the bill context.
				this.setWorkflowInstance(view.workflowInstance);
				this.activeContainer = view.activeContainer;
				this.chainWorkItems = view.chainWorkItems;
				this.newWorkItems = view.newWorkItems;
				this.lastWorkItemOperatorID = view.lastWorkItemOperatorID;
				this.curUpdateWorkItem = view.curUpdateWorkItem;
				this.curBeginExecNode = view.curBeginExecNode;
				this.curExecNode = view.curExecNode;
				this.parentExecID = view.parentExecID;
				this.functionID = view.functionID;
				this.subBillIDs = view.subBillIDs;
		}

		public WFInstance getWorkflowInstance()
		{
				return workflowInstance;
		}

		public int getOperatorID()
		{
				return this.billContext.getEnv().getOperatorID();
		}

		public DocumentMid getInstanceBillDoc()
		{
				return documentCache.getMainDocument(this, workflowInstance);
		}

		public DocumentMid getInstanceBillDoc(DInstanceDoc record)
		{
				return documentCache.getDocument(this, record);
		}

		public DocumentMid getNodeBillDoc(String nodeIdOrNodeKey)
		{
				// If getByKey finds no node and returns null, node.getID throws
				// NullPointerException.
				abstractExecNode node = workflowInstance.getByKey(nodeIdOrNodeKey);
				int nodeID = node.getID();
				// The document is resolved through documentCache by the node's numeric ID.
				return documentCache.getNodeDocument(this, workflowInstance, nodeID);
		}

		public void setLastWorkItemOperatorID(int operatoerID)
		{
				this.lastWorkItemOperatorID = operatoerID;
		}

		public int getLastWorkItemOperatorID()
		{
				return this.lastWorkItemOperatorID;
		}

		public void addChainWorkItem(WorkItem workItemData)
		{
				if (this.chainWorkItems == null)
				{
						this.chainWorkItems = new ArrayList();
				}
				// Items are appended in call order, and duplicates are kept.
				this.chainWorkItems.add(workItemData);
		}

		public ArrayList pullOutChainWorkItemlist()
		{
				// Hands over the collected list and clears the field, so the next addChainWorkItem
				// starts a new list; returns null when nothing was added.
				ArrayList list = this.chainWorkItems;
				this.chainWorkItems = null;
				return list;
		}

		public void addNewWorkItem(WorkItem workItemData)
		{
				if (this.newWorkItems == null)
				{
						this.newWorkItems = new ArrayList();
				}
				this.newWorkItems.add(workItemData);
		}

		public ArrayList pullOutNewWorkItemlist()
		{
				// Same handover as pullOutChainWorkItemlist, for newly created work items.
				ArrayList list = this.newWorkItems;
				this.newWorkItems = null;
				return list;
		}

		public void setCurUpdateWorkItem(WorkItem workItem)
		{
				this.curUpdateWorkItem = workItem;
				// This also makes the item's ID the parent work item ID; a null work item throws
				// NullPointerException here.
				this.setParentWorkitemID(workItem.getID());
		}

		public WorkItem getCurUpdateWorkItem()
		{
				return this.curUpdateWorkItem;
		}

		public void setCurBeginExecNode(abstractExecNode beginExecNode)
		{
				this.curBeginExecNode = beginExecNode;
		}

		public abstractExecNode getCurBeginExecNode()
		{
				return curBeginExecNode;
		}

		public void setCurExecNode(abstractExecNode execNode)
		{
				this.curExecNode = execNode;
		}

		public abstractExecNode getCurExecNode()
		{
				return curExecNode;
		}

		public String getCurNodeKey()
		{
				// The result is an empty string, not null, when no node is executing.
				String nodeKey = "";
				if (this.curExecNode != null)
				{
						nodeKey = this.curExecNode.getKey();
				}
				return nodeKey;
		}

		public BillDocument getBillDocument()
		{
				DocumentMid docMid = getInstanceBillDoc();
				// Returns null unless the main document exists and is of BILL type.
				if (docMid != null && docMid.getDocType() == EDocType.BILL)
				{
						return ((WFBillDocument) docMid).getBillDoc();
				}
				return null;
		}

		public void setContextWorkItemID(int workItemID)
		{
				this.contextWorkItemID = workItemID;
		}

		public int getContextWorkItemID()
		{
				return this.contextWorkItemID;
		}

		public DWorkItem getContextWorkItem()
		{
				// Needs a current instance and a contextWorkItemID present in its work item cache;
				// it returns getClone() of the cached row rather than the row itself.
				DWorkItem workItem = this.getWorkflowInstance().getDataCache().getWorkItem().getWorkItem(
						this.contextWorkItemID);

				return workItem.getClone();
		}

		public void setContextParticipatorID(int atricipatorID)
		{
				this.contextParticipatorID = atricipatorID;
		}

		public int getContextParticipatorID()
		{
				return this.contextParticipatorID;
		}

		public void setParentExecID(int parentExecID)
		{
				this.parentExecID = parentExecID;
		}

		public int getParentExecID()
		{
				return parentExecID;
		}

		public void setFuntionID(int funtionID)
		{
				this.functionID = funtionID;
		}

		public int getFuntionID()
		{
				return functionID;
		}

		public void setSubBillIDs(ArrayList subBillIDs)
		{
				this.subBillIDs = subBillIDs;
		}

		public ArrayList getSubBillIDs()
		{
				return subBillIDs;
		}

		public boolean isTaskLockMode()
		{
				return taskLockMode;
		}

		public void setTaskLockMode(boolean taskLockMode)
		{
				this.taskLockMode = taskLockMode;
		}

		public Env getEnv()
		{
				return this.billContext.getEnv();
		}

		public void setParentWorkitemID(int parentWorkitemID)
		{
				this.parentWorkitemID = parentWorkitemID;
		}

		public int getParentWorkitemID()
		{
				return parentWorkitemID;
		}

		public void setSrcNodeExecID(int srcNodeExecID)
		{
				this.srcNodeExecID = srcNodeExecID;
		}

		public int getSrcNodeExecID()
		{
				return this.srcNodeExecID;
		}

		public void setService(BaseWorkflowService workflowService)
		{
				this.service = workflowService;
		}

		public BaseWorkflowService getService()
		{
				return service;
		}

		public void setReStartArgs(WFInstanceStartArgs reStartArgs)
		{
				this.reStartArgs = reStartArgs;
		}

		public WFInstanceStartArgs getReStartArgs()
		{
				return reStartArgs;
		}

		public Timestamp SQLCurrentTimeStamp()
		{
				try
				{
						// Current time from the database manager; failures are rethrown unwrapped.
						return getDBM().SQLCurrentTimeStamp();
				}
				catch (Throwable throwable)
				{
						throw rethrow(throwable);
				}
		}

		public void resetDocument()
		{
				// Re-runs setWorkflowInstance on the same instance to reload its main document
				// into the bill context.
				this.setWorkflowInstance(this.workflowInstance);
		}

		public void setActiveContainer(InstanceContainer container)
		{
				this.activeContainer = container;
		}

		public InstanceContainer getActiveContainer()
		{
				return activeContainer;
		}

		public void setNewInstacneVars(NewInstacneVars vars)
		{
				this.newInstanceVars = vars;
		}

		public NewInstacneVars getNewInstacneVars()
		{
				return newInstanceVars;
		}

		public void setCurUpdateAssistance(AssistanceItem curUpdateAssistance)
		{
				this.curUpdateAssistance = curUpdateAssistance;
		}

		public AssistanceItem getCurUpdateAssistance()
		{
				return this.curUpdateAssistance;
		}

		public void addExData(String key, Object val)
		{
				if (this.exData == null)
				{
						this.exData = new HashMapKeyIgnoreCase();
				}
				this.exData.put(key, val);

		}

		public void clearExData()
		{
				if (this.exData != null)
				{
						// Empties the map but keeps it, so later addExData calls reuse it.
						this.exData.clear();
				}
		}

		public Object getExValue(String key)
		{
				if (this.exData == null)
				{
						return null;
				}
				return this.exData.get(key);
		}

		public int getWorkItemID()
		{
				return workItemID;
		}

		public void setWorkItemID(int workItemID)
		{
				this.workItemID = workItemID;
		}

		public void setIntanceID(int parseInt)
		{
				this.instanceID = parseInt;
		}

		/**
		 * Set only through setIntanceID and independent of workflowInstance.
		 */
		public int getInstanceID()
		{
				return this.instanceID;
		}

		public ContextDocumentCache getDocumentCache()
		{
				return documentCache;
		}

		public InstanceSplitData getSplitData()
		{
				return splitData;
		}

		public void setSplitData(InstanceSplitData splitData)
		{
				// The reference is stored, so later changes to the same InstanceSplitData are seen
				// through getSplitData.
				this.splitData = splitData;
		}

		public int getSubInstanceID4Sync()
		{
				return subInstanceID4Sync;
		}

		public void setSubInstanceID4Sync(int subInstanceID4Sync)
		{
				this.subInstanceID4Sync = subInstanceID4Sync;
		}

		public TimeOutTask getTimeOutTask()
		{
				return timeOutTask;
		}

		public void setTimeOutTask(TimeOutTask timeOutTask)
		{
				this.timeOutTask = timeOutTask;
		}

		public String getRelationKey4Sync()
		{
				return relationKey4Sync;
		}

		public void setRelationKey4Sync(String relationKey4Sync)
		{
				this.relationKey4Sync = relationKey4Sync;
		}

		//不包装地重新抛出异常
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
		{
				// The cast to T is erased, so the Throwable is thrown as it is even when checked;
				// the RuntimeException return type only lets callers write throw rethrow(e).
				throw (T) thrown;
		}
}
