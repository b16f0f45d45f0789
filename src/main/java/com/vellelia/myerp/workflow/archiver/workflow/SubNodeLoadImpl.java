/*
 * Loads a sub node: EmbbedNodeLoadImpl copies the inherited values first, then the Sub model's own
 * settings are written into the WFSubNode's property store. The three node-bill fields are packed
 * into one TNodeBill object. The participator and bill-info lists are converted into new T*
 * collections using the same field mapping as PropertyLoadUtil, but here null lists are tolerated.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFSubNode;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.node.Sub;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TFieldPermission;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.workflow.property.object.TUIOptPermission;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.ArrayList;
import java.util.List;

public class SubNodeLoadImpl extends EmbbedNodeLoadImpl {
	/**
	 * Typed copies of the references also handed to the superclass, so the Sub-specific getters
	 * and the WFSubNode can be used without casting.
	 */
	private Sub subModel = null;
	private WFSubNode wfSubNode = null;
	
	public SubNodeLoadImpl(Sub subModel, WFSubNode wfSubNode) {
		super(subModel, wfSubNode);
		this.subModel = subModel;
		this.wfSubNode = wfSubNode;
	}
	
	@Override
	public void load() {
		super.load();

		wfSubNode.setPropertyValue("StartCaption",subModel.getStartCaption());
		// nodeBillType, nodeBillKey and nodeBillSrc travel together as a single nodeBill property
		// rather than three separate keys.
		TNodeBill nb  = new TNodeBill();
		nb.setNodeBillType(subModel.getNodeBillType());
        nb.setNodeBillKey(subModel.getNodeBillKey());
        nb.setNodeBillSrc(subModel.getNodeBillSrc());
        wfSubNode.setPropertyValue("nodeBill", nb);
		// Action, trigger and condition values are stored exactly as the model returns them, with
		// no conversion.
		wfSubNode.setPropertyValue("action", subModel.getAction());
		wfSubNode.setPropertyValue("customUIOpt",subModel.getCustomUIOpt());
		wfSubNode.setPropertyValue("postCreateWorkItemTrigger",subModel.getPostCreateWorkItemTrigger());
		wfSubNode.setPropertyValue("postFinishWorkItemTrigger",subModel.getPostFinishWorkItemTrigger());
		wfSubNode.setPropertyValue("preCondition",subModel.getPreCondition());
		wfSubNode.setPropertyValue("enableWhen",subModel.getEnableWhen());
		wfSubNode.setPropertyValue("mobileTask",subModel.isMobileTask());
		
		{
			// A null participator list yields an empty collection, so participatorCollection is
			// always set; each entry copies scope, key, id, content and type.
			ParticipatorCollection pc = new ParticipatorCollection();
	        List<Participator> participators = subModel.getParticipatorCollection();
	        if (participators != null) {
	            for (Participator participator : participators) {
	                TParticipator tp = new TParticipator();
	                tp.setScope(participator.getScope());
	                tp.setKey(participator.getKey());
	                tp.setId(participator.getId());
	                tp.setContent(participator.getContent());
	                tp.setType(participator.getType());
	                
	                pc.addParticipator(tp);
	            }
	        }	   
	        wfSubNode.setPropertyValue("participatorCollection",pc);
		}
		
		wfSubNode.setPropertyValue("desc4WorkItem",subModel.getDesc4WorkItem());
		wfSubNode.setPropertyValue("buttonIcon",subModel.getButtonIcon());
		wfSubNode.setPropertyValue("SubInstanceTrigger",subModel.getSubInstanceTrigger());
		
		{
			// Null-to-empty handling applies at both levels: a null bill-info list gives an empty
			// collection, and inside each bill a null field or opt list gives an empty list. For
			// example, one bill info with three field permissions and no opt list becomes one
			// TWFBillInfo with three TFieldPermission entries and an empty opt collection.
			WFBillInfoCollection billinfos = new WFBillInfoCollection(); 
			List<WFBillInfo> bis = subModel.getBillInfoCollection();
			if (bis != null) {
	            for (WFBillInfo bi : bis) {
	                TWFBillInfo wfbi = new TWFBillInfo();
	                wfbi.setMetaKey(bi.getMetaKey());
	                
	                List<FieldPermission> fps = bi.getFieldCollection();
	                List<TFieldPermission> fpList = new ArrayList<TFieldPermission>();
	                if (fps != null) {
	                    for (FieldPermission fp : fps) {
	                    	TFieldPermission tfp = new TFieldPermission();
	                    	tfp.setFieldKey(fp.getFieldKey());
	                    	tfp.setVisible(fp.isVisible());
	                    	tfp.setEditable(fp.isEditable());
	                    	fpList.add(tfp);
	                    }
	                }
	                wfbi.setFieldCollection(fpList);
	                
	                List<UIOptPermission> uoList = bi.getOptCollection();
	                List<TUIOptPermission> tuoList = new ArrayList<TUIOptPermission>();
	                if (uoList != null) {
	                    for (UIOptPermission uo : uoList) {
	                    	TUIOptPermission tuo = new TUIOptPermission();
	                    	tuo.setOptKey(uo.getOptKey());
	                    	tuo.setEnable(uo.isEnable());
	                    	tuoList.add(tuo);
	                    }
	                }
	                wfbi.setOptCollection(tuoList);
	                
	                // Bills keep their source order in the collection.
	                billinfos.addBillInfo(wfbi);
	            }
	        }
			// The property is set even when the collection is empty.
			wfSubNode.setPropertyValue("billInfoCollection",billinfos);
		}
	}
}
