/*
 * Keeps the in-memory state that workflow runtime lookups read: a deploy index from key to id,
 * processed WorkFlow models by id, bill-to-workflow mappings, the result-info table and the
 * workflow setting. The constructor fills the index, mappings and table from the delegate, while
 * getWorkFlow loads models lazily and cacheWorkFlow prepares each one before storing it. Models
 * embedding another deployed workflow borrow its nodes, and subWorkFlowKeys records these links so
 * that recaching the embedded workflow pushes its nodes into every host.
 */
package com.vellelia.myerp.workflow.config.model;

import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.common.WorkflowSettingHelper;
import com.vellelia.myerp.workflow.config.delegate.BPMConfigADQUDelegate;
import com.vellelia.myerp.workflow.engine.WorkFlowProcess4Engine;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;
import com.vellelia.myerp.workflow.model.decode.preprocess.IWorkflowPreProcess;
import com.vellelia.myerp.workflow.model.decode.split.WorkflowSplitUtil;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Embbed;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.virtualproperty.ResultInfoItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

//全局缓存，启动和重新设置时使用
public class WFMidRunningCash {
	// 部署信息缓存HashMap<key,id>
	private HashMap idByKey = null;
	// 工作流全局缓存HashMap<id,model>
	private HashMap workFlowCache = null;
	// 单据Map对应信息HashMap<metaKey,mapInfo>
	private HashMap billMapInfos = null;
	// 流程设置
	private BillMetaWorkflowSetting runningSetting = null;
	// 结果信息Map
	private HashMap resultInfoTable = null;

	// 嵌入子流程的Key HashMap<id,subKey>
	private HashMap subWorkFlowKeys = null;

	private BPMConfigADQUDelegate delegate = null;

	/**
	 * The delegate is assigned first because loadDeployIds and the mapping load use it.
	 */
	public WFMidRunningCash(MBillContext ctx, BPMConfigADQUDelegate delegate) {
		this.delegate = delegate;
		workFlowCache = new HashMap();
		subWorkFlowKeys = new HashMap();
		this.loadDeployIds(ctx);
		this.billMapInfos = new HashMap();
		this.delegate.loadMetaKeyMapInfo_R(ctx, this.billMapInfos);
		loadResultInfoTable(ctx);
	}

	/**
	 * Swaps in a fresh map filled by the delegate, so keys gone from storage drop out on a later
	 * call.
	 */
	private void loadDeployIds(MBillContext ctx) {
		this.idByKey = new HashMap();
		delegate.loadIDMapInfo_R(ctx, this.idByKey);
	}

	@SneakyThrows
	private void loadResultInfoTable(MBillContext ctx) {
		runningSetting = ctx.getBillMetaData().getWorkflowSetting();
		// Bool的节点使用结果表
		resultInfoTable = new HashMap();
		List<ResultInfoItem> list = null;
		// An absent or empty parsed list falls back to four defaults keyed -2, 0, 1 and 2;
		// otherwise only parsed items are present, and a repeated key keeps the later item.
		if ((list = WorkflowSettingHelper.parseResultInfoTable(runningSetting
				.getValue("ResultInfoTable"))) != null
				&& (!list.isEmpty())) {
			Iterator<ResultInfoItem> iterator = list.iterator();
			while (iterator.hasNext()) {
				ResultInfoItem resultInfoItem = iterator.next();
				resultInfoTable.put(resultInfoItem.getKey(),
						resultInfoItem.getInfo());
			}
		} else {
			resultInfoTable.put(-2, "待处理");
			resultInfoTable.put(0, "不通过");
			resultInfoTable.put(1, "通过");
			resultInfoTable.put(2, "有条件通过");
		}
		//1.系统预制字典的国际化
		WorkFlowDics.init(ctx.getBillMetaData());
	}

	/**
	 * On a miss the model is loaded; if it has head info its split parts are each cached under
	 * their own id before the whole is cached under wfId, and the object cacheWorkFlow prepared is
	 * returned.
	 */
	public WorkFlow getWorkFlow(MBillContext ctx, int wfId) {
		synchronized (lock) {
			WorkFlow wf = (WorkFlow) workFlowCache.get(wfId);
			if (wf == null) {
				wf = this.delegate.loadWorkFlow_R(ctx, wfId);
				if (wf.getHeadInfoCollection().size() > 0) {
					List<WorkFlow> wfList = WorkflowSplitUtil.WFSplit(wf);
					for (WorkFlow w : wfList) {
						cacheWorkFlow(ctx, w, w.getId());
					}
				}
				cacheWorkFlow(ctx, wf, wfId);
			}
			return wf;
		}
	}

	/**
	 * 仅用于设计器中更改工作流时，更新缓存值
	 */

	public void reloadWFConfig4Desinger(MBillContext ctx, int wfId) {
		// An id not yet cached is left to load lazily on the next getWorkFlow.
		if (workFlowCache.containsKey(wfId)) {
			synchronized (lock) {
				WorkFlow wf = this.delegate.loadWorkFlow_R(ctx, wfId);
				cacheWorkFlow(ctx, wf, wfId);
			}
		}
	}

	public void reloadComplexWFConfig4Desinger(MBillContext ctx, int wfId,
			byte[] complexDataOld) {
		synchronized (lock) {
			// The bytes are decoded and split; each part and the whole are recached only if their
			// id is already present, then the deploy index is rebuilt.
			WorkFlow wfOld = WorkFlowUtil.decode(complexDataOld, null, false);
			List<WorkFlow> ls = WorkflowSplitUtil.WFSplit(wfOld);
			for (WorkFlow w : ls) {
				if (workFlowCache.containsKey(w.getId())) {
					cacheWorkFlow(ctx, w, w.getId());
				}
			}
			if (workFlowCache.containsKey(wfId)) {
				cacheWorkFlow(ctx, wfOld, wfId);
			}
			loadDeployIds(ctx);
		}
	}

	// 根据当前流程设置更新cash中信息
	@SneakyThrows
	private void cacheWorkFlow(MBillContext ctx, WorkFlow wf, int newID) {
		// The old embedded link for this id is cleared; it is re-added below if the model still
		// embeds a workflow.
		subWorkFlowKeys.remove(newID);
		String sc = wf.getStartCondition();
		if (sc == null || sc.length() == 0) {
			wf.setStartCondition(this.runningSetting.getStartCondition());
		}
		wf.setId(newID);
		// 模型预处理

		BillMetaWorkflowSetting bmws = ctx.getBillMetaData()
				.getWorkflowSetting();
		WorkFlowProcess4Engine wpe = new WorkFlowProcess4Engine(bmws, wf);
		wpe.doProcess();
		if (this.runningSetting != null) {
			String cls = this.runningSetting.getWorkflowPreProcessClass();
			if (cls != null && (!cls.isEmpty())) {
				DebugUtil.debug("流程预处理" + cls);
				// A class that is not an IWorkflowPreProcess is ignored, and any Throwable from it
				// is logged and swallowed, so caching continues with the engine-processed model.
				try {
					Object obj = RttiUtil.instance(cls);
					if (obj instanceof IWorkflowPreProcess) {
						IWorkflowPreProcess preProcess = (IWorkflowPreProcess) obj;
						preProcess.doProcess(ctx, wf);
						wf.rebuildMap();
					}
				} catch (Throwable e) {				 
					DebugUtil.debug(e);
				}
			} else {
				DebugUtil.debug("流程预处理类无定义");
			}
		}
		// 处理嵌入式流程
		List<Node> nodes = wf.getNodes();
		// A three-node model with an Embbed node takes the nodes of that deployed sub-workflow; if
		// several nodes are Embbed the last key wins. The nested getDeployWorkFlow call re-enters
		// the same lock, and the link is recorded even when the key is not deployed.
		if (nodes.size() == 3) {
			String subkey = null;
			for (Node node : nodes) {
				if (node.getNodeType() == NodeType.Embbed) {
					subkey = ((Embbed) node).getSubWorkFlowKey();
				}
			}
			if (subkey != null && subkey.length() > 0) {
				WorkFlow subWF = this.getDeployWorkFlow(subkey, ctx);
				if (subWF != null) {
					wf.setNodes(subWF.getNodes());
					wf.rebuildMap();
				}
				subWorkFlowKeys.put(newID, subkey);
			}
		}
		// Each host whose recorded subkey equals this model's key gets its nodes, so caching key K
		// updates every id linked to K.
		for (Object okey : subWorkFlowKeys.keySet()) {
			int key = (Integer) okey;
			String subkey = (String) subWorkFlowKeys.get(key);
			if (subkey.equals(wf.getKey())) {
				WorkFlow bp = (WorkFlow) workFlowCache.get(key);
				bp.setNodes(wf.getNodes());
				bp.rebuildMap();
			}
		}

		workFlowCache.put(newID, wf);
	}

	public WorkFlow getWorkFlowByKey(MBillContext ctx, String key) {
		Integer id = (Integer) idByKey.get(key);
		if (id != null) {
			return getWorkFlow(ctx, id);
		} else {
			return null;
		}
	}

	// 获得运行参数设置
	public BillMetaWorkflowSetting getRunningSetting() {
		return runningSetting;
	}

	// 获得结果Map
	public HashMap getGlobalMapResultInfoTable() {
		return this.resultInfoTable;
	}

	/**
	 * Expects a deployed key; a missing one throws when the null lookup is unboxed, while
	 * getDeployWorkFlow returns null instead.
	 */
	public int getDepolyWFIDByKey(String key) {
		return (Integer) idByKey.get(key);
	}

	public void updateDepolyInfo(String key, int id) {
		idByKey.put(key, id);
	}

	/**
	 * The key is unmapped only while it still points at this id, so a newer deployment of the same
	 * key stays; the cached model is not evicted.
	 */
	public void stopWF(String key, int id) {
		Integer foundId = (Integer) idByKey.get(key);
		if (foundId != null && foundId.intValue() == id) {
			idByKey.remove(key);
			return;
		}
	}

	/**
	 * An existing MapInfo is updated in place, so references already handed out see the new
	 * values.
	 */
	public void updateBillWFMapInfo(String metaKey, String wfKey,
			String startCaption) {
		MapInfo info = (MapInfo) this.billMapInfos.get(metaKey);
		if (info == null) {
			info = new MapInfo(metaKey, wfKey, startCaption);
			this.billMapInfos.put(metaKey, info);
		} else {
			info.setWFKey(wfKey);
			info.setStartCaption(startCaption);
		}
	}

	public void deleteBillWFMapInfo(String metaKey) {
		this.billMapInfos.remove(metaKey);
	}

	public MapInfo getBillWFMapInfoByMetaKey(String metaKey) {
		return (MapInfo) this.billMapInfos.get(metaKey);
	}

	public WorkFlow getDeployWorkFlow(String key, MBillContext ctx) {
		Integer id = (Integer) idByKey.get(key);
		if (id == null) {
			return null;
		} else {
			return this.getWorkFlow(ctx, id);
		}
	}

	public void reloadWFSetting(MBillContext ctx) {
		loadResultInfoTable(ctx);
	}

	private final Object lock = this;
}
