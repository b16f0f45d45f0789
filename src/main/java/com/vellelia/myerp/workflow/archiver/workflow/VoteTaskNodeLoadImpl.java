/*
 * Fills a vote-task designer node from a VoteTask model after BaseNodeLoadImpl has loaded the
 * shared node fields. load wraps each model collection (participators, timeouts, and bill infos
 * with their field and operation permissions) in newly built property objects. It packs the judge
 * condition and the chart group and ID into small holder objects and stores everything as named
 * properties on the WFVoteTaskNode. VoteTaskNodeSaveImpl reads and casts back these exact keys and
 * object types, so a change to a key or a type must be made on both sides.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFVoteTaskNode;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TChartAttribute;
import com.vellelia.myerp.workflow.property.object.TFieldPermission;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.workflow.property.object.TTimeOut;
import com.vellelia.myerp.workflow.property.object.TUIOptPermission;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoteTaskNodeLoadImpl extends BaseNodeLoadImpl {
	
	/**
	 * Held with the concrete VoteTask type so its vote-specific getters can be called without
	 * casting.
	 */
	private VoteTask		voteTask	= null;
	
	private WFVoteTaskNode	wfNode		= null;
	
	public VoteTaskNodeLoadImpl(VoteTask voteTask, WFVoteTaskNode wfNode) {
		super(voteTask, wfNode);
		
		this.voteTask = voteTask;
		this.wfNode = wfNode;
	}
	
	@Override
	public void load() {
		// Base fields are loaded first and the vote-task properties below are set afterwards, so
		// any key written by both ends with the value set here.
		super.load();
		
		// Built even when the model has no participator list, so the node always receives a
		// collection, which is empty in that case.
		ParticipatorCollection participatorCollection = new ParticipatorCollection();
		List procPartColl = this.voteTask.getParticipatorCollection();
		if (procPartColl != null) {
			
			Iterator it = procPartColl.iterator();
			while (it.hasNext()) {
				// Each model entry is copied field by field into a new TParticipator rather than
				// shared with the node.
				Participator procPart = (Participator) it.next();
				TParticipator part = new TParticipator();
				part.setScope(procPart.getScope());
				part.setKey(procPart.getKey());
				part.setId(procPart.getId());
				part.setContent(procPart.getContent());
				part.setType(procPart.getType());
				
				participatorCollection.addParticipator(part);
			}
		}
		this.wfNode.setPropertyValue("participatorCollection", participatorCollection);
		this.wfNode.setPropertyValue("voteConditionType", this.voteTask.getVoteConditionType());
		this.wfNode.setPropertyValue("voteCondition", this.voteTask.getVoteCondition());
		this.wfNode.setPropertyValue("voteParticipaterCondition",
				this.voteTask.getVoteParticipaterCondition());
		this.wfNode.setPropertyValue("desc4WorkItem", this.voteTask.getDesc4WorkItem());
		this.wfNode.setPropertyValue("action", this.voteTask.getAction());
		this.wfNode.setPropertyValue("postCreateWorkItemTrigger",
				this.voteTask.getPostCreateWorkItemTrigger());
		this.wfNode.setPropertyValue("postFinishWorkItemTrigger",
				this.voteTask.getPostFinishWorkItemTrigger());
		this.wfNode.setPropertyValue("resultInfoTable", this.voteTask.getResultInfoTable());
		this.wfNode.setPropertyValue("mobileTask", this.voteTask.isMobileTask());
		
		// The judge type and condition are bundled into one TJudgeCondition under the key judge;
		// the save side unpacks it and leaves the model unchanged when it is null.
		TJudgeCondition judge = new TJudgeCondition();
		judge.setJudgeConditionType(this.voteTask.getJudgeConditionType());
		judge.setJudgeCondition(this.voteTask.getJudgeCondition());
		this.wfNode.setPropertyValue("judge", judge);
		
		// *************超时信息*********************************************
		List timeOutInfos = new ArrayList();
		// A null timeout list from the model yields an empty ArrayList property.
		// VoteTaskNodeSaveImpl accepts the value only when it is an ArrayList, so this type must
		// stay ArrayList.
		List timeoutInfoList = this.voteTask.getTimeOutCollection();
		if (timeoutInfoList != null) {
			Iterator it = timeoutInfoList.iterator();
			while (it.hasNext()) {
				WFTimeOut wfa = (WFTimeOut) it.next();
				TTimeOut toa = new TTimeOut();
				toa.setIndex(wfa.getIndex());
				toa.setCaption(wfa.getCaption());
				toa.setTimeOutActionType(wfa.getTimeOutActionType());
				toa.setTimeOutBinaryResult(wfa.getTimeOutBinaryResult());
				toa.setTimeOutDay(wfa.getTimeOutDay());
				toa.setTimeOutMon(wfa.getTimeOutMon());
				toa.setTimeOutParticpatorFormula(wfa.getTimeOutParticpatorFormula());
				toa.setTimeOutParticpatorType(wfa.getTimeOutParticpatorType());
				toa.setTimeOutSecond(wfa.getTimeOutSecond());
				toa.setTimeOutTimeType(wfa.getTimeOutTimeType());
				toa.setTimeOutTrigger(wfa.getTimeOutTrigger());
				toa.setTimeOutUserInfo(wfa.getTimeOutUserInfo());
				toa.setTimeOutWeek(wfa.getTimeOutWeek());
				toa.setTimeOutWorkday(wfa.getTimeOutWorkday());
				toa.setTimeOutYear(wfa.getTimeOutYear());
				// The custom info collection object itself is handed over, not rebuilt element by
				// element like the outer lists.
				toa.setCustomInfoCollection(wfa.getCustomInfoCollection());
				toa.setTimeOutActive(wfa.isTimeOutActive());
				toa.setTimeOutSecondFormula(wfa.getTimeOutSecondFormula());
				timeOutInfos.add(toa);
			}
		}
		this.wfNode.setPropertyValue("timeOutCollection", timeOutInfos);
		
		this.wfNode.setPropertyValue("assistanceAction", this.voteTask.getAssistanceAction());
		this.wfNode.setPropertyValue("buttonIcon", this.voteTask.getButtonIcon());
		
		// Chart group and ID travel together in a TChartAttribute. The save side dereferences this
		// property directly, so it must always be set here.
		TChartAttribute tChartAttribute = new TChartAttribute();
		tChartAttribute.setChartGroup(this.voteTask.getChartGroup());
		tChartAttribute.setChartID(this.voteTask.getChartID());
		this.wfNode.setPropertyValue("nodeChartAttribute", tChartAttribute);
		
		// *************单据信息*********************************************
		WFBillInfoCollection billInfoCollection = new WFBillInfoCollection();
		// Bill infos are converted two levels deep: each WFBillInfo gets a TWFBillInfo whose field
		// and operation permission lists are rebuilt. A missing inner list becomes an empty one,
		// so the copy never carries a null list.
		List wfbis = this.voteTask.getBillInfoCollection();
		if (wfbis != null) {
			Iterator it = wfbis.iterator();
			while (it.hasNext()) {
				WFBillInfo wfa = (WFBillInfo) it.next();
				TWFBillInfo toa = new TWFBillInfo();
				toa.setMetaKey(wfa.getMetaKey());
				
				List flist = wfa.getFieldCollection();
				List tflist = new ArrayList();
				if (flist != null) {
					Iterator fit = flist.iterator();
					while (fit.hasNext()) {
						FieldPermission wfb = (FieldPermission) fit.next();
						TFieldPermission tfb = new TFieldPermission();
						tfb.setFieldKey(wfb.getFieldKey());
						tfb.setVisible(wfb.isVisible());
						tfb.setEditable(wfb.isEditable());
						tflist.add(tfb);
					}
				}
				toa.setFieldCollection(tflist);
				
				List olist = wfa.getOptCollection();
				List tolist = new ArrayList();
				if (olist != null) {
					Iterator oit = olist.iterator();
					while (oit.hasNext()) {
						UIOptPermission wfb = (UIOptPermission) oit.next();
						TUIOptPermission tfb = new TUIOptPermission();
						tfb.setOptKey(wfb.getOptKey());
						tfb.setEnable(wfb.isEnable());
						tolist.add(tfb);
					}
				}
				toa.setOptCollection(tolist);
				
				billInfoCollection.addBillInfo(toa);
			}
		}
		// Set even when the model's bill info list is null, in which case the node receives an
		// empty WFBillInfoCollection.
		this.wfNode.setPropertyValue("billInfoCollection", billInfoCollection);
	}
	
}
