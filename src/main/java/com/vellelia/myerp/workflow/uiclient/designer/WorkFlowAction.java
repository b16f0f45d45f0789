/*
 * Client-side helpers that turn workflow designer operations into WorkflowDocument requests and
 * send them through BKMWorkflowRequest.invokeService. Each public method builds a fresh document,
 * sets a command ID and the workflow ID, key or name, appends typed values with addData, then
 * reads the reply's values, row set or workflow ID. Saving serializes a WorkFlow twice, once
 * through WorkFlowUtil and once through LocalModel, while downloading decodes the returned bytes
 * back into a WorkFlow through a node UI facade. Service failures are either printed, with a
 * default returned where a result is expected, or rethrown unchanged through sneakyThrow.
 */
package com.vellelia.myerp.workflow.uiclient.designer;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfoParticipator;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowEntryInfoParticipatorCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfo;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.EntryInfo;
import com.vellelia.myerp.workflow.model.attribute.HeadInfo;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;
import com.vellelia.myerp.workflow.model.localmodel.LocalModel;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BillExpressionDialogs;

public class WorkFlowAction {
	public static int applyNewBPMID(Env _env) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.applyNewBPMIDCmd);
		int id = -1;
		try {
			doc = BKMWorkflowRequest.invokeService(doc, _env);
			// The cast unboxes the reply's first value, so a null or non-Integer reply throws; the
			// catch below then leaves the result at -1.
			id = (Integer) doc.getValue(0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Works like applyNewBPMID with a different command, returning -1 when the call or the
	 * unboxing fails.
	 */
	public static int applyNewTimeOutID(Env _env) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.applyNewTimeOutIDCmd);
		int id = -1;
		try {
			doc = BKMWorkflowRequest.invokeService(doc, _env);
			id = (Integer) doc.getValue(0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return id;
	}

	public static boolean checkKeyUniqueness(Env env, String nodeKey, String currentNodeGUID) {
		// Every key is accepted, whatever the node key and GUID are.
		return true;
	}

	/**
	 * 保存复杂工作流
	 */
	public static void saveComplexWorkflow(Env _env, WorkFlow _workFlow, String title) {
		try {
			// The type is set on the model before it is serialized below, so both streams carry
			// "Complex".
			_workFlow.setTypeInfo("Complex");
			WorkflowDocument doc = new WorkflowDocument();
			doc.setCmdID(WorkflowDocument.saveWorkflowDef);

			int bpmid = _workFlow.getId();
			String bpmKey = _workFlow.getKey();
			String bpmName = _workFlow.getCaption();
			doc.setWorkflowID(bpmid);
			doc.setWorkflowKey(bpmKey);
			doc.setWorkflowName(bpmName);

			byte[] stream = WorkFlowUtil.saveToStream(_workFlow, false);
			LocalModel localModel = new LocalModel(_workFlow);
			// Values go in this order: the WorkFlowUtil stream, the LocalModel stream, the title,
			// then the integer 1 and the true flag. saveSimpleWorkflow appends the same sequence
			// with the flag false, and stops there.
			doc.addData(4, stream);
			doc.addData(4, localModel.saveToStream());
			doc.addData(3, title);
			doc.addData(1, 1);
			doc.addData(5, true);
			List<HeadInfo> headInfoCollection = _workFlow.getHeadInfoCollection();
			// The number of head entries is appended before the entries themselves, so an empty
			// list yields a count of 0 and no entries.
			doc.addData(1, headInfoCollection.size());

			BillMetaWorkflowInfo billMetaWorkflowInfo;
			// billMetaWorkflowInfo is declared outside the loop so that the update clause can
			// append each one after the body has filled it. With two HeadInfo items, the count 2
			// is followed by two appended infos.
			for (Iterator headIterator = headInfoCollection.iterator(); headIterator.hasNext(); doc.addData(15,
					billMetaWorkflowInfo)) {
				HeadInfo headInfo = (HeadInfo) headIterator.next();
				billMetaWorkflowInfo = new BillMetaWorkflowInfo();
				billMetaWorkflowInfo.setBPMID(bpmid);
				billMetaWorkflowInfo.setWorkflowKey(headInfo.getWorkflowKey());
				billMetaWorkflowInfo.setWorkflowID(headInfo.getWorkflowID());
				billMetaWorkflowInfo.setCaption(headInfo.getWorkflowCaption());
				billMetaWorkflowInfo.setBPMKey(bpmKey);
			}

			List<EntryInfo> enryInfoCollection = _workFlow.getEnryInfoCollection();
			// As with the head entries, the entry count comes first and then one
			// BillMetaWorkflowEntryInfo per EntryInfo.
			doc.addData(1, enryInfoCollection.size());
			Iterator entryIterator = enryInfoCollection.iterator();

			while (true) {
				while (entryIterator.hasNext()) {
					EntryInfo entryInfo = (EntryInfo) entryIterator.next();
					BillMetaWorkflowEntryInfo billMetaWorkflowEntryInfo = new BillMetaWorkflowEntryInfo();
					billMetaWorkflowEntryInfo.setMetaKey(entryInfo.getMetaKey());
					billMetaWorkflowEntryInfo.setCaption(entryInfo.getCaption());
					billMetaWorkflowEntryInfo.setAction(entryInfo.getAction());
					billMetaWorkflowEntryInfo.setCustomData(entryInfo.getCustomData());
					String entryBPMKey = entryInfo.getKey();
					// An entry with a null or empty key falls back to the workflow's own key, so
					// every appended entry carries a BPM key.
					if (entryBPMKey == null || entryBPMKey.isEmpty()) {
						entryBPMKey = bpmKey;
					}

					billMetaWorkflowEntryInfo.setBPMKey(entryBPMKey);
					List<Participator> participatorCollection = entryInfo.getParticipatorCollection();
					BillMetaWorkflowEntryInfoParticipatorCollection collection = new BillMetaWorkflowEntryInfoParticipatorCollection();
					Iterator participatorIterator = participatorCollection.iterator();

					// Each Participator is copied field by field into a new collection item. The
					// entry then holds its own collection, not the model's list.
					while (participatorIterator.hasNext()) {
						Participator p = (Participator) participatorIterator.next();
						BillMetaWorkflowEntryInfoParticipator collectionItem = new BillMetaWorkflowEntryInfoParticipator();
						collectionItem.setScope(p.getScope());
						collectionItem.setTag(p.getTag());
						collectionItem.setKey(p.getKey());
						collectionItem.setContent(p.getContent());
						collectionItem.setParciparatorType(p.getType());
						collectionItem.setID(p.getId());
						collection.Add(collectionItem);
					}

					billMetaWorkflowEntryInfo.setParticipatorCollection(collection);
					doc.addData(16, billMetaWorkflowEntryInfo);
				}

				// The request is sent once, after every head and entry record has been appended,
				// and the method returns straight after.
				BKMWorkflowRequest.invokeService(doc, _env);
				return;
			}
		} catch (Throwable e) {
			// Any failure, checked ones included, reaches the caller unchanged even though no
			// throws clause is declared.
			throw sneakyThrow(e);
		}
	}

	public static void saveEmptyComplexWorkflow(Env env, String bpmKey, String bpmName, String title) {
		WorkFlow workFlow = new WorkFlow();
		// If ID allocation fails, -1 is set as the ID and the save still goes ahead.
		workFlow.setId(applyNewBPMID(env));
		workFlow.setKey(bpmKey);
		workFlow.setCaption(bpmName);
		saveComplexWorkflow(env, workFlow, title);
	}

	/**
	 * 保存简单工作流
	 */
	public static void saveSimpleWorkflow(Env _env, WorkFlow _workFlow, String title) throws Throwable {
		_workFlow.setTypeInfo("Simple");
		WorkflowDocument doc = new WorkflowDocument();
		int bpmid = _workFlow.getId();
		String bpmKey = _workFlow.getKey();
		String bpmName = _workFlow.getCaption();
		doc.setCmdID(WorkflowDocument.saveWorkflowDef);
		doc.setWorkflowID(bpmid);
		doc.setWorkflowKey(bpmKey);
		doc.setWorkflowName(bpmName);
		byte[] stream = WorkFlowUtil.saveToStream(_workFlow, false);
		LocalModel localModel = new LocalModel(_workFlow);
		doc.addData(4, stream);
		doc.addData(4, localModel.saveToStream());
		doc.addData(3, title);
		doc.addData(1, 1);
		// A false flag here marks the only payload difference from the complex save, apart from
		// the omitted head and entry records.
		doc.addData(5, false);
		try {
			// Service errors are printed and swallowed here. Serialization errors in the lines
			// above escape through the declared throws clause.
			BKMWorkflowRequest.invokeService(doc, _env);

		} catch (Throwable e) {
			e.printStackTrace();

		}
	}

	public static void saveEmptySimpleWorkflow(Env env, String bpmKey, String bpmName, String title) {
		try {
			WorkFlow workFlow = new WorkFlow();
			workFlow.setId(applyNewBPMID(env));
			workFlow.setKey(bpmKey);
			workFlow.setCaption(bpmName);
			saveSimpleWorkflow(env, workFlow, title);

		} catch (Throwable e) {
			// Rethrows whatever saveSimpleWorkflow or ID allocation threw, without a
			// checked-exception declaration.
			throw sneakyThrow(e);
		}
	}

	public static int saveDiagramAction(Env env, byte[] bytes, int bpmType, int bpmID, String bpmKey, String bpmName) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.saveWorkflowDef);
		doc.setWorkflowID(bpmID);
		doc.setWorkflowKey(bpmKey);
		doc.setWorkflowName(bpmName);
		try {
			doc.addData(4, bytes);
			// An empty array fills the second stream position that the model saves fill with the
			// LocalModel stream.
			doc.addData(4, new byte[0]);
			doc.addData(1, bpmType);
			doc = BKMWorkflowRequest.invokeService(doc, env);
			// The ID comes from the server's reply. If the call fails, the bpmID passed in is
			// returned unchanged.
			bpmID = doc.getWorkflowID();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bpmID;
	}

	public static int saveEmptyDiagramAction(Env env, String bpmKey, String bpmName) {
		int bpmID = applyNewBPMID(env);
		// Saves a null diagram with type 2 under a newly allocated ID, and returns the ID the
		// server reports.
		return saveDiagramAction(env, null, 2, bpmID, bpmKey, bpmName);
	}

	/**
	 * 下载流程图
	 * 
	 * @param env
	 * @param bpmID
	 * @return 流程图数据，失败时为null
	 */
	public static byte[] downloadDiagramAction(Env env, int bpmID) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.downloadWorkflowDef);
		doc.setWorkflowID(bpmID);

		byte[] b = null;
		try {
			doc = BKMWorkflowRequest.invokeService(doc, env);
			// The first reply value is cast to a byte array. A failure leaves b null, which is the
			// documented failure result.
			b = (byte[]) doc.getValue(0);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 下载普通流程
	 * 
	 * @param env
	 * @param uiFacade
	 * @param bpmID
	 * @param onlyBasicInfo
	 * @param bpmKey
	 * @return
	 */
	public static WorkFlow downloadWorkFlow(Env env, INodeUIFacade uiFacade, int bpmID, boolean onlyBasicInfo,
			String bpmKey) {
		try {
			if (uiFacade == null) {
				// A null facade is replaced so that decoding always has one.
				uiFacade = new DefaultNodeUIFacade();
			}
			WorkflowDocument doc = new WorkflowDocument();
			doc.setCmdID(WorkflowDocument.downloadWorkflowDef);
			doc.addData(3, bpmKey);
			doc.setWorkflowID(bpmID);
			doc = BKMWorkflowRequest.invokeService(doc, env);
			byte[] bytes = (byte[]) doc.getValue(0);
			WorkFlow workFlow = WorkFlowUtil.decode(bytes, uiFacade, onlyBasicInfo);
			// The decoded model gets the requested bpmID, so the returned WorkFlow carries that ID
			// whatever the stream contained.
			workFlow.setId(bpmID);
			return workFlow;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 下载普通流程
	 * 
	 * @param env
	 * @param uiFacade
	 * @param bpmID
	 * @param bpmKey
	 * @return
	 * @throws Throwable
	 */
	public static WorkFlow downloadWorkFlow(Env env, INodeUIFacade uiFacade, int bpmID, String bpmKey)
			throws Throwable {
		// Delegates with onlyBasicInfo set to true.
		return downloadWorkFlow(env, uiFacade, bpmID, true, bpmKey);
	}

	/**
	 * 获取流程状态
	 * 
	 * @param env
	 * @param bpmID
	 * @return
	 */
	public static int queryWorkFlowState(Env env, int bpmID) {
		try {
			WorkflowDocument doc = new WorkflowDocument();
			doc.setCmdID(WorkflowDocument.downloadWorkflowDef);
			doc.setWorkflowID(bpmID);
			// Uses the download command with an empty key and a true flag. The reply's first value
			// is then read as an Integer state rather than as diagram bytes.
			doc.addData(3, "");
			doc.addData(5, true);
			doc = BKMWorkflowRequest.invokeService(doc, env);
			return (Integer) doc.getValue(0);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 保存普通流程
	 * 
	 * @param env
	 * @param workFlow
	 */
	public static void saveWorkFlow(Env env, WorkFlow workFlow) {
		WorkflowDocument bkmDoc = null;
		bkmDoc = new WorkflowDocument();
		bkmDoc.setCmdID(WorkflowDocument.saveWorkflowDef);
		bkmDoc.setWorkflowID(workFlow.getId());
		bkmDoc.setWorkflowKey(workFlow.getKey());
		bkmDoc.setWorkflowName(workFlow.getCaption());
		try {
			byte[] streamValue = WorkFlowUtil.saveToStream(workFlow, false);
			LocalModel localModel = new LocalModel(workFlow);
			bkmDoc.addData(4, streamValue);
			bkmDoc.addData(4, localModel.saveToStream());
			// Unlike the complex and simple saves, only the two streams and an empty title are
			// sent, with no type or flag values.
			bkmDoc.addData(3, "");
			bkmDoc = BKMWorkflowRequest.invokeService(bkmDoc, env);
			// Takes the ID the server returned, so a newly saved workflow picks up its assigned
			// ID.
			workFlow.setId(bkmDoc.getWorkflowID());
			Iterator ite = workFlow.getNodes().iterator();

			// Pruning runs after the save, so the request already sent still contains the
			// participators removed here. Only Task, VoteTask and Sub nodes are checked, in that
			// order.
			while (ite.hasNext()) {
				Node n = (Node) ite.next();
				if (n instanceof Task) {
					removeInvalidParticipators(((Task) n).getParticipatorCollection());
				} else if (n instanceof VoteTask) {
					removeInvalidParticipators(((VoteTask) n).getParticipatorCollection());
				} else if (n instanceof Sub) {
					removeInvalidParticipators(((Sub) n).getParticipatorCollection());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拷贝流程
	 * 
	 * @param env
	 * @param sourceBPMID
	 * @param newBPMKey
	 * @param newBPMCaption
	 * @return
	 */
	public static int CopyNewWorkflow(Env env, int sourceBPMID, String newBPMKey, String newBPMCaption) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.copyNewWorkflowCmd);
		doc.setWorkflowID(sourceBPMID);
		doc.setWorkflowKey(newBPMKey);
		doc.addData(3, newBPMCaption);
		try {
			doc = BKMWorkflowRequest.invokeService(doc, env);
			// Returns -1 when the reply is null or the call throws, otherwise the new workflow's
			// ID from the reply.
			return doc == null ? -1 : doc.getWorkflowID();
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 移除非法的参与者
	 */
	private static void removeInvalidParticipators(List<Participator> participatorCollection) {
		// The loop iterates over a copy, so it can remove from the original list without
		// disturbing its own iterator.
		List<Participator> list = new ArrayList(participatorCollection);
		Iterator itr = list.iterator();

		while (itr.hasNext()) {
			Participator p = (Participator) itr.next();
			// A participator with an empty key is kept. One whose key matches no table in the bill
			// metadata is removed.
			if (p.getKey().length() > 0
					&& !BillExpressionDialogs.getBillMetaData().MetaTables.exists(p.getKey())) {
				participatorCollection.remove(p);
			}
		}
	}

	public static boolean deleteWorkFlow(Env env, int workflowID, String workflowKey) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setWorkflowID(workflowID);
		doc.setCmdID(WorkflowDocument.deleteWorkflowDef);
		doc.addData(3, workflowKey);
		try {
			BKMWorkflowRequest.invokeService(doc, env);
			// The result is true only when the call returns without throwing. Any error is printed
			// and gives false.
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 强制删除流程
	 * 
	 * @param env
	 * @param workflowID
	 * @param workflowKey
	 */
	public static void forceDeleteWorkFlow(Env env, int workflowID, String workflowKey) {
		try {
			WorkflowDocument doc = new WorkflowDocument();
			doc.setWorkflowID(workflowID);
			doc.setCmdID(WorkflowDocument.deleteWorkflowDef);
			doc.addData(3, workflowKey);
			// Same request as deleteWorkFlow plus a true flag. Failures are rethrown instead of
			// returning false.
			doc.addData(5, true);
			BKMWorkflowRequest.invokeService(doc, env);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 获取流程Key列表
	 * 
	 * @param env
	 * @return
	 */
	public static List listWorkFlowKey(Env env) {
		List<String> workflowKeys = new ArrayList();

		try {
			WorkflowDocument doc = new WorkflowDocument();
			doc.setCmdID(WorkflowDocument.queryWorkflowDefList);
			doc = BKMWorkflowRequest.invokeService(doc, env);
			BKRowSet rowSet = doc.getRowSet(0);
			// The size check avoids positioning the cursor on an empty row set. No rows, or a
			// failed call, gives an empty list.
			if (rowSet.bkSize() > 0) {
				for (rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
					// Reads the WorkflowKey column of each row in cursor order.
					workflowKeys.add(rowSet.bkGetString("WorkflowKey"));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return workflowKeys;
	}

	public static BKRowSet queryDeployWorkflow(String sql) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.queryWorkflowDefList);
		doc.addData(5, true);
		doc.addData(3, sql);
		BKRowSet brs = null;
		try {
			// Uses the environment from App.getEnv(null) rather than one passed in. A failed call
			// returns null.
			doc = BKMWorkflowRequest.invokeService(doc, App.getEnv(null));
			brs = doc.getRowSet(0);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return brs;
	}

	/**
	 * 新增单据映射
	 * 
	 * @param bpmKey
	 *            BPMKey
	 * @param metaKey
	 *            选择的单据key
	 * @param formKey
	 *            选择的来源key
	 * @param caption
	 *            选择的来源caption
	 */
	public static void addNewBillMap(String bpmKey, String metaKey, String formKey, String caption) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.updateWorkflowMapCmd);
		// The same command serves both add and remove, with this flag false here and true in
		// removeBillMap.
		doc.addData(5, false);
		doc.addData(3, bpmKey);
		// The strings are appended as bpmKey, caption, metaKey and formKey, which is not the
		// parameter order.
		doc.addData(3, caption);
		doc.addData(3, metaKey);
		doc.addData(3, formKey);

		try {
			BKMWorkflowRequest.invokeService(doc, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除单据映射
	 * 
	 * @param bpmKey
	 *            BPMKey
	 * @param metaKey
	 *            选择的单据key
	 */
	public static void removeBillMap(String bpmKey, String metaKey) {
		WorkflowDocument doc = new WorkflowDocument();
		doc.setCmdID(WorkflowDocument.updateWorkflowMapCmd);
		// Only the BPM key and bill key follow the flag, with no caption or form key.
		doc.addData(5, true);
		doc.addData(3, bpmKey);
		doc.addData(3, metaKey);

		try {
			BKMWorkflowRequest.invokeService(doc, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static void workflowUpgrade() {
		WorkflowDocument doc = new WorkflowDocument();
		// The request has no payload beyond the command ID. Errors are printed and not reported to
		// the caller.
		doc.setCmdID(WorkflowDocument.workflowUpgradeCmd);

		try {
			BKMWorkflowRequest.invokeService(doc, App.getEnv(null));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 原样抛出异常，无需声明受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler lets checked
		// exceptions through undeclared. The RuntimeException return type lets callers write throw
		// sneakyThrow(e), which tells the compiler that execution stops there.
		throw (T) thrown;
	}
}
