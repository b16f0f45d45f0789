/*
 * Runs one configured UI operation as an ordered chain of sub-operations over a bill viewer's
 * documents. doOpt creates a fresh UIOperationContext and calls doOptInner, which resolves the
 * operation metadata and then either evaluates a RunAs expression or walks subOpts from
 * startSubOptIndex. UI sub-operations run on the client through SubOpt.doOpt. The first of a run
 * of non-UI sub-operations serialises the whole document array, sends it to the middle tier and
 * reads the reply back into the same array. On the web middle tier, when a modal window is about
 * to open, the remaining sub-operations are pushed onto a viewer as a new CommonOperation that
 * starts at the next index. Afterwards the business log is sent, pending document status updates
 * are applied and the resulting viewer is shown.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.BillViewerStorage;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.businesslog.BusinessLog;
import com.vellelia.myerp.businesslog.BusinessLogHandler;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;

import java.util.Iterator;
import java.util.List;

public class CommonOperation extends IUIOperation {

	/**
	 * Carries the saved rowset map between pNoteBillDocRst and pResumeBillDocRst, and is handed
	 * as-is to continuation operations so a queued remainder keeps the same context.
	 */
	protected UIOperationContext UIOptContext;
	/**
	 * Only set by the continuation constructor, where it holds the document array at the point the
	 * chain was split; getDocArray returns it.
	 */
	private BillDocumentArray docArr;
	/**
	 * Index of the first sub-operation to run; -1 means start at 0. When it is 0 or more, it also
	 * picks the starting document index from SubOptDataIdxes.
	 */
	private int startSubOptIndex = -1;
	/**
	 * Both flags are set only by the continuation constructor so a queued remainder can report the
	 * mode it was created in.
	 */
	private boolean bRunMultiOptOnly;
	private boolean bRunMidOptOnly;
	
	public CommonOperation(String strUIOptKey) {
		
		// A fresh run starts at -1 and so executes every sub-operation from the first;
		// sub-operations are added through addSubOpt.
		this.uiOptKey = strUIOptKey;
		this.startSubOptIndex = -1;
	}

	/**
	 * Shares the caller's context and subOpts list rather than copying them; curOptIndex is the
	 * index of the next sub-operation to run.
	 */
	private CommonOperation(UIOperationContext optContext, List<SubOpt> subOpts, int curOptIndex, boolean bRunMidOptOnly, boolean bRunMultiOptOnly, BillDocumentArray docArr) {

		this.UIOptContext = optContext;
		this.uiOptKey = optContext.getUiOptKey();
		this.subOpts = subOpts;
		this.startSubOptIndex = curOptIndex;
		this.docArr = docArr;
		this.bRunMidOptOnly = bRunMidOptOnly;
		this.bRunMultiOptOnly = bRunMultiOptOnly;
	}

	public boolean isRunMidOptOnly() {

		return bRunMidOptOnly;
	}

	public boolean isRunMultiOptOnly() {

		return bRunMultiOptOnly;
	}

	public BillDocumentArray getDocArray() {

		return this.docArr;
	}

	@Override
	public BillViewer doOpt(BillViewer ui) throws Throwable {

		return this.doOpt(ui, null, false, false);
	}

	@Override
	public BillViewer doOpt(BillViewer currUI, BillMetaUIOpt oMetaUIOpt) throws Throwable {

		return this.doOpt(currUI, oMetaUIOpt, false, false);
	}

	@Override
	public BillViewer doOpt(BillViewer currUI, BillMetaUIOpt oMetaUIOpt, boolean bRunMidOptOnly, boolean bRunMultiOptOnly) throws Throwable {

		// A new context is created on every call, so rowsets noted by an earlier run are not
		// carried over.
		this.UIOptContext = new UIOperationContext();
		this.UIOptContext.setUiOptKey(this.uiOptKey);

		// Passing null leaves the SubOperationContext's own document array in place.
		return this.doOptInner(currUI, oMetaUIOpt, bRunMidOptOnly, bRunMultiOptOnly, null);
	}

	public int getStartSubOptIndex() {

		return startSubOptIndex;
	}

	public void setStartSubOptIndex(int startSubOptIndex) {

		this.startSubOptIndex = startSubOptIndex;
	}
	
	/**
	 * Copies the viewer's meta key, sub-workflow keys, parent instance id and commit-work-item
	 * value onto every non-null document. It is called just before the array is serialised for the
	 * middle tier. A viewer with no storage gives -1 for the commit-work-item value.
	 */
	private void flushWorkflowContext(BillViewer ui,BillDocumentArray docArray){
		if(docArray != null) {
			Iterator<BillDocument> it = docArray.iterator();
			BillDocument doc = null;
			
			String subWorkFlowKey = ui.getSubWorkFlowKey();
			String subWorkFlowBillKey = ui.getSubWorkFlowBillKey();
			while(it.hasNext()) {
				doc = it.next();
				if(doc != null) {
					doc.setMetaKey(ui.getMetaKey());
					doc.setSubWorkFlowKey(subWorkFlowKey);
					doc.setSubWorkFlowBillKey(subWorkFlowBillKey);
					doc.setParentInstanceID(ui.getParentInstanceID());
					
					BillViewerStorage storage = ui.getStorage();
					doc.setCommitWorkItem(storage != null ? storage.getCommitWorkItemWithDoc() : -1);		
				} 
			} 
		} 
	}
	
	/**
	 * Returns the viewer that was active when the chain ended. It returns null when the RunAs path
	 * runs or when the metadata has no SubOptDataIdxes. It throws BKError when no UI operation
	 * metadata is found, when there are fewer data indexes than sub-operations, or when a
	 * sub-operation key has no operation definition.
	 */
	public BillViewer doOptInner(BillViewer currUI, BillMetaUIOpt oMetaUIOpt, boolean bRunMidOptOnly, boolean bRunMultiOptOnly, BillDocumentArray docArr) throws Throwable {

		BillMetaData metaData = currUI.getMetaTable().getParentMetaData();
		// The lookup order is the explicit argument, then the meta table's UI operation, then one
		// registered on the viewer.
		if (oMetaUIOpt == null) {
			oMetaUIOpt = currUI.getMetaTable().getUIOpt(this.uiOptKey);
			if (oMetaUIOpt == null && currUI != null) {
				oMetaUIOpt = currUI.getRegisteredMetaUIOpt(this.uiOptKey);
			}
		}
		
		Opt uiOpt = null;
		// Without metadata, the key is parsed by the one-argument Opt constructor and the lookup
		// is retried with the key it reports.
		if (oMetaUIOpt == null) {
			uiOpt = new Opt(this.uiOptKey);
			oMetaUIOpt = currUI.getMetaTable().getUIOpt(uiOpt.getOptKey());
		}
		else {
			uiOpt = new Opt(this.uiOptKey, false);
		}

		// The reverse flag is applied to every sub-operation through takeAccountUIReverse.
		boolean uiOptReverse = uiOpt.isReverse();
		if (oMetaUIOpt == null) {
			throw new BKError(12345, null, "没有配置 #" + uiOpt.getOptKey() + "# 界面操作");
		}

		BusinessLog log = null;
		Env env = App.getEnv(currUI);
		//动作包含RunAs表达式，则走原有逻辑
		if (oMetaUIOpt.runAsExp != null && oMetaUIOpt.runAsExp.length() > 0) {

			// A RunAs expression replaces the whole sub-operation chain. The log is created before
			// the expression is evaluated and checked afterwards.
			log = BusinessLogHandler.createBusinessLog(currUI, oMetaUIOpt);
			
			currUI.getUIExp().evaluate(oMetaUIOpt, EMetaOptProperty.emopRunAsExp, oMetaUIOpt.runAsExp, "");
			
			// While a delayed expression is pending, the viewer is not shown. It is also not
			// re-shown when a child with a form is modal and not shown inside its parent.
			if (!currUI.hasDelayExp()) {
				BillViewer childViewer = currUI.getBillChild();
				if (childViewer == null || childViewer.getBillUIForm() == null || !childViewer.isMbModal() || childViewer.getShowInnerParent()) {
					currUI.show(currUI.isMbModal(), currUI.getShowInnerParent());
				}
				currUI.ensureDoDelayOperation();
				currUI.restoreFocus();
			}
			
			log = BusinessLogHandler.checkBusinessLog(currUI, log);
			if (log != null) {
				log.sendBusinessLog(env);
			}
			return null;
		}
		
		// Maps each sub-operation index to a document index in the array. For example, [0, 0, 1]
		// makes the third sub-operation work on document 1. Extra entries are allowed, but fewer
		// entries than sub-operations are rejected.
		Integer[] nSubOptDataIdxes = oMetaUIOpt.GetSubOptDataIdxes();
		if (nSubOptDataIdxes == null) {
			return null;
		}
		
		if (nSubOptDataIdxes.length < this.subOpts.size()) {

			throw new BKError(12345, null, "界面操作 [" + uiOpt.getOptKey() + "] 的子操作与子操作SubOptDataIdxes数量不一致");
		}
		
		BillViewer subUI = currUI;
		// Stays true across consecutive non-UI sub-operations, so only the first of such a run
		// makes the middle-tier call. Only a client sub-operation that actually executes resets
		// it.
		boolean bOptInMid = false; // 是否处于中间层（服务端）子操作阶段
		boolean bCanceled = false;
		SubOperationContext subOptContext = new SubOperationContext(subUI, oMetaUIOpt.getSubOptCount());
		if(docArr!=null) {
			subOptContext.billDocArray = docArr;
		}
		
		/*
		 * 如果为开始子操作, 设置景象表索引
		 */
		if (this.startSubOptIndex >= 0) {

			// The document index must be set before curDoc is assigned below, so a resumed chain
			// starts on the document of its starting sub-operation.
			subOptContext.setCurDocIndex(nSubOptDataIdxes[this.startSubOptIndex]);
		}
		subOptContext.setCurDoc(subUI.getBillDoc());
		this.UIOptContext.setUiOptKey(this.uiOptKey);
		subUI.setCurUIOptKey(this.uiOptKey);
		
		/*
		 * 设置用户操作记录器
		 */
		log = BusinessLogHandler.createBusinessLog(subUI, oMetaUIOpt);
		subOptContext.setCommonOpt(this);
		/* 遍历子操作 */
		for (int i = (this.startSubOptIndex != -1) ? this.startSubOptIndex : 0; i< this.subOpts.size(); i++) {

			Opt opt = new Opt(oMetaUIOpt.getSubOpt(i));
			subOptContext.setCurSubOptIndex(i);
			opt.takeAccountUIReverse(uiOptReverse);
			/*
			 * 获取子操作对应景象表索引
			 */
			subOptContext.setCurDocIndex(nSubOptDataIdxes[i]);
			// A null document means this sub-operation has no document to work on. The whole step
			// is then skipped, including the cancellation and modal-window checks.
			BillDocument subPreDoc = subOptContext.getCurDoc();
			BillViewer subPreUI = subOptContext.getBillViewer();

			/* 针对景象表存在的子操作 */
			if (subPreDoc != null) {
				
				/* UI子操作 */
				BillMetaOpt oMetaOpt = metaData.getOptCollection().Item(opt.getOptKey());
				if (oMetaOpt == null) {
					throw new BKError(12345, null, "在billmeta中没有找到操作定义: " + opt.getOptKey());
				}
				
				// OptInUI sub-operations run on the client; all others go through the middle-tier
				// block below.
				if (oMetaOpt.OptInUI) {
					subUI.setCurOperationKey(oMetaOpt.Key);
					/* 如果不是中间策略，则执行客户端策略部分 */
					if (!bRunMidOptOnly) {
						/* 如果客户端策略只执行多单据处理策略，则判断 */
						if (bRunMultiOptOnly && (!oMetaOpt.OptInMulti)) {
							// In multi-document mode, UI sub-operations not flagged OptInMulti are
							// skipped.
							continue;
						}

						// The sub-operation must see its own document on the viewer before it
						// runs.
						subUI.setBillDoc(subPreDoc);
						bOptInMid = false;
						SubOpt subOpt = getSubOpt(i);
						// A debug trace is pushed only in new-designer mode. The finally block
						// pops it even when the sub-operation throws, which keeps pushes and pops
						// balanced.
						if(DataConstant.isNewDesigner) {
							DebugThreadManager.instance.pushTrace("子操作执行"+opt.toString(), currUI, new RuntimeException().getStackTrace());
						}
						try {
							// 新引擎执行子操作前的触发公式
							BillUIExp.processPreTriggers(subOptContext.getBillViewer(), oMetaOpt);
							subOpt.doOpt(subOptContext, opt);
							// 新引擎执行子操作后的触发公式
							BillUIExp.processPostTriggers(subOptContext.getBillViewer(), oMetaOpt);
						} finally {
							if(DataConstant.isNewDesigner) {
								DebugThreadManager.instance.popTrace();
							}
						}
						// A ResultCode of -1 means the sub-operation was cancelled. That
						// document is reset to 0 so later runs do not look cancelled, and
						// bCanceled stops the log and the final show.
						if (subUI.getBillDoc().ResultCode == -1) {
							subUI.getBillDoc().ResultCode = 0;
							bCanceled = true;
							break;
						}
						// A sub-operation may switch the active viewer, and later steps follow
						// that viewer. The current document is kept unchanged when a web modal
						// window is about to open.
						subUI = subOptContext.getBillViewer();
					if (!isWebModelWin(subOptContext, i, subUI)) {
							subOptContext.setCurDoc(subUI.getBillDoc());
						}
					}
					// Clears the operation key after each UI step, including steps skipped because
					// only middle-tier work is being run.
					subUI.setCurOperationKey("");
				} 
				/* 非UI子操作 */
				else {
					if(!bOptInMid) {
						bOptInMid = true;
						BillDocumentArray docArray = subOptContext.getBillDocArray();
						// Rowsets that must survive the round trip are noted before serialising,
						// so they can be put back after readObjectNotNull refills the same array.
						UIOptContext.setNoteRstObj(pNoteBillDocRst(subOptContext.getBillDocArray()));
						
						flushWorkflowContext(subUI,docArray);
						
						byte[] bs = SerializeUtil.writeObjectNotNull(subOptContext.getBillDocArray());
						
						// A non-empty config name is appended after a bar. For example, key Save
						// with config A sends "Save|A".
						String configName = BillUIHelp.getConfigNameByBillKey(currUI.getMetaTable().Key);
						String sUIOptKey = this.uiOptKey + (configName.length() == 0 ? "" : "|" + configName);
						
						// When the table of the step's document has a DSN, the call uses the
						// overload that takes it.
						String DSN = subPreDoc.getMetaTable().getDSN();
						if (!StringUtil.isBlankOrNull(DSN)) {
							bs = BillMidLib.MBillContext_MidOperation(sUIOptKey, i, bs, App.getEnv(subUI), DSN);
						}
						else {
							bs = BillMidLib.MBillContext_MidOperation(sUIOptKey, i, bs, App.getEnv(subUI));
						}
						// The reply is read into the existing array, so references held through
						// subOptContext stay valid. Saved rowsets, and then any switched-off
						// rowsets, are restored on top of it.
						SerializeUtil.readObjectNotNull(subOptContext.getBillDocArray(), bs);
						pResumeBillDocRst(subOptContext.getBillDocArray(), UIOptContext.getNoteRstObj());
						if (subOptContext.getSwitchObject() != null) pSwitchOffPop(subOptContext.getSwitchObject(), subOptContext.getBillDocArray());
					}
				}
				// This checks the starting viewer's document after every step, including
				// middle-tier steps.
				if (currUI.getBillDoc().ResultCode == -1) {
					currUI.getBillDoc().ResultCode = 0;
					bCanceled = true;
					break;
				}

				// Queues the remainder, from i + 1, on the viewer that was active before this
				// step, or on currUI if there was none. The loop then stops, leaving the remainder
				// to that queued operation.
				if(isWebModelWin(subOptContext, i, currUI)){
					if(subPreUI != null){
						subPreUI.pushStackOperation(new CommonOperation(this.UIOptContext, this.subOpts, i + 1, bRunMidOptOnly, bRunMultiOptOnly, subOptContext.getBillDocArray()));
					}else{
						currUI.pushStackOperation(new CommonOperation(this.UIOptContext, this.subOpts, i + 1, bRunMidOptOnly, bRunMultiOptOnly, subOptContext.getBillDocArray()));
					}
					break;
				}
			}
		} 
		
		// Drops the context's back-reference to this operation once the loop ends.
		subOptContext.setCommonOpt(null);
		log = BusinessLogHandler.checkBusinessLog(subUI, log);
		// No business log is sent for a cancelled run.
		if (!bCanceled && log != null) {
			
			log.sendBusinessLog(App.getEnv(subUI));
		}

		if (!bCanceled && currUI.getBillDoc()!=null) pTraceLog(currUI.getBillDoc(), oMetaUIOpt);

		if (currUI.getBillDoc().WebResultCode == -1) {
			currUI.getBillDoc().WebResultCode = 0;
		}
		
		boolean bLastDoc = false; 
		// Walks indexes from getSubOptCount() down to 0 inclusive. For example, with 3
		// sub-operations it visits Item(3) to Item(0) and applies any pending status update.
		int lOptCount =this.getSubOptCount();
		for (int l=lOptCount;l>= 0; l--) {
			BillDocument oDoc = subOptContext.getBillDocArray().Item(l);
			if (oDoc != null) {
				if (oDoc.ToUpdateStatus) {
					oDoc.updateStatus();
				}
				
				if (oDoc.getMetaTable() != null && !bLastDoc)
					bLastDoc = true;
			}
		}
		
		// Showing the viewer belongs only to the client part; a middle-tier-only run ends with
		// just the focus restore.
		if (!bRunMidOptOnly) {
			if (subUI != currUI) {
				/*
				 * 对于UIClose操作，之后的界面关闭动作需要延后
				 */
				if (App.isWebMid() && currUI.isUnloaded() && currUI.isDelayUIClose()) {
					currUI.UIClose();
				}
				boolean canShow = true;
				// A cancelled result (-1) on either viewer of a parent-child pair blocks the show.
				// setCanShow still reports true for a viewer that already has a form.
				if(!bCanceled
						&&((currUI.getBillParent() == subUI && subUI.getBillDoc().ResultCode == -1) 
						|| (subUI.getBillParent() == currUI && currUI.getBillDoc().ResultCode == -1))){
					canShow = false;
				}
				subUI.setCanShow(subUI.getBillUIForm() != null ? true : canShow);
				if(canShow) {
					// A viewer whose parent has a form is always shown as modal.
					if(subUI.getBillParent()!=null && subUI.getBillParent().getBillUIForm()!=null ) {
						subUI.show(true, subUI.getShowInnerParent());
					}else {
						subUI.show(subUI.isMbModal(), subUI.getShowInnerParent());
					}
				}
			} 
			else {
					// When the chain ended on the starting viewer, it is re-shown unless the run
					// was cancelled.
					if (!bCanceled) {
						subUI.show(subUI.isMbModal(), subUI.getShowInnerParent());
					}
			}
		}
		subUI.restoreFocus();
		return subUI;
	}

	/**
	 * Returns true only on the web middle tier, when at least one sub-operation remains after
	 * optIndex, and when the viewer reports it will become modal. For example, with 3
	 * sub-operations, index 2 gives false because it is the last one.
	 */
	private boolean isWebModelWin(SubOperationContext subOptContext, int optIndex, BillViewer currUI) {

		if (!App.isWebMid()) {
			return false;
		}
		
		if(optIndex + 1 >= subOpts.size()){
			return false;
		}
		
		if(currUI.isWillBeModalWin()){
			return true;
		}
		return false;
	}
	/*
		UI层开始记录用户操作时间
	*/
	private void pTraceLog(BillDocument oDoc, BillMetaUIOpt oUIOpt) {
		// Logs only when the login setting LogTime converts to true. The message is the table
		// caption and the operation caption, plus the No field for bill tables, separated by two
		// spaces. A failure reading No is logged, and the message is sent without that field.
		if (App.getLoginUIIni("Login", "LogTime") == null || !VariantConvertor.toBoolean(App.getLoginUIIni("Login", "LogTime"))) return;
		Env env = oDoc.getEnv();
		String sBill = "";
		if (oDoc == null || oUIOpt == null) return;
		String sMessage = oDoc.getMetaTable().Caption + "  " + oUIOpt.Caption;
		if (oDoc.getMetaTable().TableType == EBillTableType.ebttBill) {
			if (oDoc.getMetaTable().MetaFields.exists("No")) {
				try {
					if (oDoc.GetFieldValueByKey("No") != null) {
						sBill = oDoc.GetFieldValueByKey("No").toString();
					}
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
			}
			if (sBill.length() > 0) {
				sMessage = sMessage + "  " + sBill;
			}
		}
		App.traceLog(env, sMessage);
	}
	
	//把切换对象中暂存的数据集补回到对应单据中
	private static void pSwitchOffPop(HashMapKeyIgnoreCase<Object> oSwitchObj, BillDocumentArray oBillDocArray) {
		
		// "para" holds document indexes separated by semicolons, for example "0;2". For each such
		// document, only empty slots are filled: tables 1 to count from keys like "2rst1", and
		// grids from 0 from keys like "2rstSub0". SwitchOff is then cleared.
		String[] asTmp = ((String)oSwitchObj.get("para")).split(";");
		int lCount = asTmp.length;
		for(int l=0;l<lCount;l++) {
			BillDocument oDoc = oBillDocArray.getDocument(Integer.parseInt(asTmp[l]));
			if (oDoc != null) {
				for(int m=1;m<=oDoc.getMetaTable().GetTableCount();m++) {
					if(oDoc.getRst(m) == null) {
						oDoc.setRst(m, (BKRowSet)oSwitchObj.get(asTmp[l]+"rst"+m));
					}
				}
				for(int m=0;m<oDoc.getMetaTable().GetGridCount();m++) {
					if(oDoc.getSubRst(m) == null) {
						oDoc.setSubRst(m, (BKRowSet)oSwitchObj.get(asTmp[l]+"rstSub"+m));
					}
				}
				oDoc.SwitchOff = false;
			}
		}
		oSwitchObj = null;
	}	
	/* 中间层操作执行前处理，不序列化数据集
    1: BillDocument对应表的数据非每次点击重新加载数据
    2：BillDocument对应表的数据非更新到数据库表
    */
   private static HashMapKeyIgnoreCase<Object> pNoteBillDocRst(BillDocumentArray oBillDocArray) {
   	
   	// Only documents with isUnUpdateDB are noted. A table rowset is saved under "<doc>Rst<m>" when
   	// its property item is neither ForUpdateDB nor LoadDataEveryTime. A grid rowset is saved under
   	// "<doc>SubRst<m>" using its grid's table.
   	HashMapKeyIgnoreCase<Object> oNoteRstObj = new HashMapKeyIgnoreCase<Object>();
   	String sDocIndex = "";
   	BillDocument oBillDoc;
   	Boolean bUpdateDB,bLoadDataEveryTime;
   	Integer nTblIndex;
   	for(Integer lDocIndex=0;lDocIndex<oBillDocArray.Count();lDocIndex++) {
   		oBillDoc = oBillDocArray.getDocument(lDocIndex);
   		if(oBillDoc != null && oBillDoc.isUnUpdateDB()) {
   			for(Integer m=1;m<=oBillDoc.getMetaTable().GetTableCount();m++) {
   				if(! oBillDoc.getMetaTable().PropItems.Item(m).ForUpdateDB && !oBillDoc.getMetaTable().PropItems.Item(m).LoadDataEveryTime) {
   					oNoteRstObj.put(lDocIndex + "Rst" + m, oBillDoc.getRst(m));
   				}
   			}

   			for(Integer m=0;m<oBillDoc.getMetaTable().GetGridCount();m++) {
   				bUpdateDB=false;
				bLoadDataEveryTime=false;
				nTblIndex = oBillDoc.getMetaTable().MetaGrids.Item(m).TableIndex;
   				// A grid whose table index is outside 1 to the table count is treated as updating
   				// the database, so it is never saved.
   				if(1<=nTblIndex && nTblIndex<=oBillDoc.getMetaTable().GetTableCount()) {
   					bUpdateDB = oBillDoc.getMetaTable().PropItems.Item(nTblIndex).ForUpdateDB;
   					bLoadDataEveryTime = oBillDoc.getMetaTable().PropItems.Item(nTblIndex).LoadDataEveryTime;
   				}else {
   					bUpdateDB=true;
   				}
				if(!bUpdateDB && !bLoadDataEveryTime) {
					oNoteRstObj.put(lDocIndex + "SubRst" + m, oBillDoc.getSubRst(m));
				}
   			}
			sDocIndex = sDocIndex + "," + lDocIndex;
   		}
   	}
   	// Drops the leading comma. For example, documents 0 and 2 give "0,2"; with none, the value
   	// stays empty.
   	if(sDocIndex.length()>0) {
   		sDocIndex = sDocIndex.substring(1);
   	}
   	oNoteRstObj.put("sDocIndex", sDocIndex);
       return oNoteRstObj;
   }
   
   /* 中间层操作执行后处理，不序列化数据集
   1: BillDocument对应表的数据非每次点击重新加载数据
   2：BillDocument对应表的数据非更新到数据库表
   */
  private static void pResumeBillDocRst(BillDocumentArray oBillDocArray, HashMapKeyIgnoreCase<Object> oNoteRstObj) {
  	
  	// An empty index list splits into a single empty string, which the check below skips.
  	String[] asDocIndex = ((String)oNoteRstObj.get("sDocIndex")).split(",");
  	BillDocument oBillDoc;
  	Boolean bUpdateDB,bLoadDataEveryTime;
   	Integer nTblIndex;
   	
   	for(Integer l=0;l<asDocIndex.length;l++) {
   		if(!asDocIndex[l].equals("")) {
   			oBillDoc = oBillDocArray.getDocument(Integer.parseInt(asDocIndex[l]));
   			if(oBillDoc != null) {
   				// The same table and grid tests as in pNoteBillDocRst are applied, so with
   				// unchanged metadata the same slots are restored, replacing what was read back.
   				for(Integer m=1;m<=oBillDoc.getMetaTable().GetTableCount();m++) {
    				if(! oBillDoc.getMetaTable().PropItems.Item(m).ForUpdateDB && !oBillDoc.getMetaTable().PropItems.Item(m).LoadDataEveryTime) {
    					oBillDoc.setRst(m, (BKRowSet)oNoteRstObj.get(asDocIndex[l]+"Rst"+m));
    				}
    			}
    			for(Integer m=0;m<oBillDoc.getMetaTable().GetGridCount();m++) {
    				bUpdateDB=false;
    				bLoadDataEveryTime=false;
    				nTblIndex = oBillDoc.getMetaTable().MetaGrids.Item(m).TableIndex;
    				if(1<=nTblIndex && nTblIndex<=oBillDoc.getMetaTable().GetTableCount()) {
    					bUpdateDB = oBillDoc.getMetaTable().PropItems.Item(nTblIndex).ForUpdateDB;
    					bLoadDataEveryTime = oBillDoc.getMetaTable().PropItems.Item(nTblIndex).LoadDataEveryTime;
    				}else {
    					bUpdateDB=true;
    				}
    				if(!bUpdateDB && !bLoadDataEveryTime ) {
						oBillDoc.setSubRst(m, (BKRowSet)oNoteRstObj.get(asDocIndex[l] + "SubRst" + m));
    				}
    			}
				// Every listed document that is found is marked after its rowsets are restored.
				oBillDoc.markUnUpdateDBHasSerialed();
   			}
   		}
   	}
       oNoteRstObj = null;
   }

	

}
