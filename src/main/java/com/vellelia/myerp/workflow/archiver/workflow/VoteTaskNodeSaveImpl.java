/*
 * Writes a vote-task designer node back into its VoteTask model, the reverse of
 * VoteTaskNodeLoadImpl, after BaseNodeSaveImpl has saved the shared node fields. save reads each
 * named property, casts it to the holder type the load side stored, and rebuilds the model
 * objects. Participators and bill infos are appended to the model's existing lists, while the
 * timeout list is replaced as a whole. Scalar properties go through VariantConvertor, except the
 * vote condition type, which is cast directly to ConditionType.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFVoteTaskNode;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.enums.ConditionType;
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

public class VoteTaskNodeSaveImpl extends BaseNodeSaveImpl {
	
	private VoteTask		voteTask	= null;
	
	private WFVoteTaskNode	wfNode		= null;
	
	public VoteTaskNodeSaveImpl(VoteTask voteTask, WFVoteTaskNode wfNode) {
		super(voteTask, wfNode);
		
		this.voteTask = voteTask;
		this.wfNode = wfNode;
	}
	
	@Override
	public void save() {
		// Base fields are saved before the vote-task specifics.
		super.save();
		
		// When the participator property is missing, the model's list is left as it was; otherwise
		// every entry is converted to a new Participator.
		ParticipatorCollection participatorCollection = (ParticipatorCollection) this.wfNode
				.getPropertyValue("participatorCollection");
		if (participatorCollection != null) {
			Iterator it = participatorCollection.iterator();
			while (it.hasNext()) {
				TParticipator part = (TParticipator) it.next();
				Participator procPart = new Participator();
				procPart.setScope(part.getScope());
				procPart.setKey(part.getKey());
				procPart.setId(part.getId());
				procPart.setContent(part.getContent());
				procPart.setType(part.getType());
				
				// Entries are added to the list the model returns rather than to a fresh list, so
				// anything already in that list stays and each converted participator is appended
				// after it.
				this.voteTask.getParticipatorCollection().add(procPart);
			}
		}
		
		// Cast rather than converted: a null property gives a null condition type, and a value of
		// any other type throws ClassCastException.
		this.voteTask.setVoteConditionType((ConditionType) this.wfNode.getPropertyValue("voteConditionType"));
		this.voteTask.setVoteCondition(VariantConvertor.toString(this.wfNode.getPropertyValue("voteCondition")));
		this.voteTask.setVoteParticipaterCondition(
				VariantConvertor.toString(this.wfNode.getPropertyValue("voteParticipaterCondition")));
		
		this.voteTask.setDesc4WorkItem(VariantConvertor.toString(this.wfNode.getPropertyValue("desc4WorkItem")));
		this.voteTask.setAction(VariantConvertor.toString(this.wfNode.getPropertyValue("action")));
		this.voteTask.setPostCreateWorkItemTrigger(
				VariantConvertor.toString(this.wfNode.getPropertyValue("postCreateWorkItemTrigger")));
		this.voteTask.setPostFinishWorkItemTrigger(
				VariantConvertor.toString(this.wfNode.getPropertyValue("postFinishWorkItemTrigger")));
		this.voteTask.setResultInfoTable(VariantConvertor.toString(this.wfNode.getPropertyValue("resultInfoTable")));
		this.voteTask.setMobileTask(VariantConvertor.toBool(this.wfNode.getPropertyValue("mobileTask")));
		
		// When no judge holder is present, the model's judge type and condition keep their
		// previous values.
		TJudgeCondition judge = (TJudgeCondition) this.wfNode.getPropertyValue("judge");
		if (judge != null) {
			this.voteTask.setJudgeConditionType(judge.getJudgeConditionType());
			this.voteTask.setJudgeCondition(judge.getJudgeCondition());
		}
		
		// Starts as an empty list and is replaced only when the property is an ArrayList. A null
		// or otherwise typed value therefore still reaches the loop below as an empty list, so the
		// non-null test always passes.
		List timeOutInfos = new ArrayList();
		Object objTimeOutInfos = this.wfNode.getPropertyValue("timeOutCollection");
		if (objTimeOutInfos instanceof ArrayList<?>) {
			timeOutInfos = (ArrayList) objTimeOutInfos;
		}
		if (timeOutInfos != null) {
			Iterator it = timeOutInfos.iterator();
			// A new list is built and set on the model, so timeouts are replaced, not appended.
			// With no usable property the model ends up with an empty timeout list.
			List timeoutInfoList = new ArrayList();
			while (it.hasNext()) {
				TTimeOut toa = (TTimeOut) it.next();
				WFTimeOut wfa = new WFTimeOut();
				wfa.setIndex(toa.getIndex());
				wfa.setCaption(toa.getCaption());
				wfa.setTimeOutActionType(toa.getTimeOutActionType());
				wfa.setTimeOutBinaryResult(toa.getTimeOutBinaryResult());
				wfa.setTimeOutDay(toa.getTimeOutDay());
				wfa.setTimeOutMon(toa.getTimeOutMon());
				wfa.setTimeOutParticpatorFormula(toa.getTimeOutParticpatorFormula());
				wfa.setTimeOutParticpatorType(toa.getTimeOutParticpatorType());
				wfa.setTimeOutSecond(toa.getTimeOutSecond());
				wfa.setTimeOutTimeType(toa.getTimeOutTimeType());
				wfa.setTimeOutTrigger(toa.getTimeOutTrigger());
				wfa.setTimeOutUserInfo(toa.getTimeOutUserInfo());
				wfa.setTimeOutWeek(toa.getTimeOutWeek());
				wfa.setTimeOutWorkday(toa.getTimeOutWorkday());
				wfa.setTimeOutYear(toa.getTimeOutYear());
				wfa.setCustomInfoCollection(toa.getCustomInfoCollection());
				wfa.setTimeOutActive(toa.isTimeOutActive());
				wfa.setTimeOutSecondFormula(toa.getTimeOutSecondFormula());
				timeoutInfoList.add(wfa);
			}
			
			this.voteTask.setTimeOutCollection(timeoutInfoList);
		}
		
		this.voteTask.setAssistanceAction(VariantConvertor.toString(this.wfNode.getPropertyValue("assistanceAction")));
		this.voteTask.setButtonIcon(VariantConvertor.toString(this.wfNode.getPropertyValue("buttonIcon")));
		
		// The chart attribute is cast and dereferenced directly, so the node must carry a
		// TChartAttribute here, as VoteTaskNodeLoadImpl always sets.
		TChartAttribute tChartAttribute = (TChartAttribute) this.wfNode.getPropertyValue("nodeChartAttribute");
		this.voteTask.setChartGroup(tChartAttribute.getChartGroup());
		this.voteTask.setChartID(tChartAttribute.getChartID());
		
		// Reverses the load conversion: each TWFBillInfo becomes a WFBillInfo whose field and
		// operation permission lists are rebuilt, and an absent inner list gives an empty one.
		WFBillInfoCollection tBillInfos = (WFBillInfoCollection) this.wfNode.getPropertyValue("billInfoCollection");
		if (tBillInfos != null) {
			Iterator it = tBillInfos.iterator();
			while (it.hasNext()) {
				TWFBillInfo to = (TWFBillInfo) it.next();
				WFBillInfo wfibi = new WFBillInfo();
				wfibi.setMetaKey(to.getMetaKey());
				
				List flist = to.getFieldCollection();
				List wflist = new ArrayList();
				if (flist != null) {
					Iterator fit = flist.iterator();
					while (fit.hasNext()) {
						TFieldPermission tfb = (TFieldPermission) fit.next();
						FieldPermission wfb = new FieldPermission();
						wfb.setFieldKey(tfb.getFieldKey());
						wfb.setVisible(tfb.isVisible());
						wfb.setEditable(tfb.isEditable());
						wflist.add(wfb);
					}
				}
				wfibi.setFieldCollection(wflist);
				
				List olist = to.getOptCollection();
				List wolist = new ArrayList();
				if (olist != null) {
					Iterator fit = olist.iterator();
					while (fit.hasNext()) {
						TUIOptPermission tfb = (TUIOptPermission) fit.next();
						UIOptPermission wfb = new UIOptPermission();
						wfb.setOptKey(tfb.getOptKey());
						wfb.setEnable(tfb.isEnable());
						wolist.add(wfb);
					}
				}
				wfibi.setOptCollection(wolist);
				
				// Like participators, converted bill infos are appended to the model's existing
				// list.
				this.voteTask.getBillInfoCollection().add(wfibi);
			}
		}
	}
	
}
