/*
 * Copies a data-map flow node's property table back into its DataMap model after the base node
 * saving. Scalars pass through VariantConvertor, the two enum strings are parsed back, and the
 * TNodeBill entry is split into the model's three node-bill fields. Data-map items, participators
 * and bill infos are rebuilt as new model objects and appended to the model's existing lists, with
 * each bill info's field and operation permissions copied into new lists. It reads the keys that
 * DataMapNodeLoadImpl writes.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFDataMapNode;
import com.vellelia.myerp.workflow.model.attribute.DataMapItem;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.enums.InstanceSplitType;
import com.vellelia.myerp.workflow.model.enums.SplitTriggerType;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.property.object.DataMapItemCollection;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TDataMapItem;
import com.vellelia.myerp.workflow.property.object.TFieldPermission;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.workflow.property.object.TUIOptPermission;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 压数环节
 */
public class DataMapNodeSaveImpl extends BaseNodeSaveImpl {

	/**
	 * Typed as DataMap so the data-map setters are reachable; the base class gets the same object
	 * through super.
	 */
	private DataMap	model	= null;

	private WFDataMapNode	element	= null;

	public DataMapNodeSaveImpl(DataMap model, WFDataMapNode element) {
		super(model, element);
		this.model = model;
		this.element = element;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void save() {

		// Base properties are saved before the data-map specific ones.
		super.save();

		this.model.setIsMidDataMap(VariantConvertor.toBoolean(this.element.getPropertyValue("isMidDataMap")));
		this.model.setUserDefinedDataMapButton(VariantConvertor.toBoolean(this.element.getPropertyValue("userDefinedDataMapButton")));
		this.model.setUserDefinedDataMapRunClass(VariantConvertor.toString(this.element.getPropertyValue("userDefinedDataMapRunClass")));
		this.model.setAction(VariantConvertor.toString(this.element.getPropertyValue("action")));

		String instanceSplitType = VariantConvertor.toString(this.element.getPropertyValue("instanceSyncMode"));
		// If the instanceSyncMode text does not parse, the stack trace is printed, the model keeps
		// its previous split type, and saving carries on.
		try {
			InstanceSplitType type = InstanceSplitType.parse(instanceSplitType);
			this.model.setInstanceSplitType(type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String triggerTypeStr = VariantConvertor.toString(this.element.getPropertyValue("triggerType"));
		// The trigger type is handled the same way: a parse failure leaves the model's trigger
		// type unchanged.
		try {
			SplitTriggerType type = SplitTriggerType.parse(triggerTypeStr);
			this.model.setTriggerType(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.model.setCommitCondition(VariantConvertor.toString(this.element.getPropertyValue("CommitCondition")));
		this.model.setActiveCondition(VariantConvertor.toString(this.element.getPropertyValue("ActiveCondition")));
		this.model.setDataSense(VariantConvertor.toBool(this.element.getPropertyValue("IsDataSense")));
		this.model.setNodePostTrigger(VariantConvertor.toString(this.element.getPropertyValue("NodePostTrigger")));
		this.model.setOpenWorkitemEvent(VariantConvertor.toString(this.element.getPropertyValue("OpenWorkitemEvent")));
		// Unpacks the TNodeBill that DataMapNodeLoadImpl stores under nodeBill into the model's
		// type, source and key fields.
		TNodeBill bill = (TNodeBill) this.element.getPropertyValue("nodeBill");
		this.model.setNodeBillType(bill.getNodeBillType());
		this.model.setNodeBillSrc(bill.getNodeBillSrc());
		this.model.setNodeBillKey(bill.getNodeBillKey());
		// 子流程
		DataMapItemCollection ddc;
		// A missing dataMapCollection entry adds nothing; otherwise each item is appended to the
		// model list without clearing it, so items already there remain.
		if ((ddc = (DataMapItemCollection) this.element.getPropertyValue("dataMapCollection")) != null) {
			for (Iterator<TDataMapItem> it = ddc.iterator(); it.hasNext();) {
				TDataMapItem dd2 = it.next();
				DataMapItem dd = new DataMapItem();
				dd.setKey(dd2.getKey());
				dd.setMapType(dd2.getMapType());
				dd.setMapCondition(dd2.getMapCondition());
				dd.setEndCondition(dd2.getEndCondition());
				dd.setWorkflowKey(dd2.getWorkflowKey());
				dd.setStartCondition(dd2.getStartCondition());
				dd.setStartCaption(dd2.getStartCaption());
				dd.setSourceSplitRule(dd2.getSourceSplitRule());
				this.model.getDataMapCollection().add(dd);
			}
		}
		// 参与者
		ParticipatorCollection pc = null;
		// Participators follow the same rule: they are skipped when the entry is missing and
		// appended otherwise.
		if ((pc = (ParticipatorCollection) this.element.getPropertyValue("participatorCollection")) != null) {
			Iterator<TParticipator> it = pc.iterator();
			while (it.hasNext()) {
				TParticipator pi2 = it.next();
				Participator pi = new Participator();
				pi.setScope(pi2.getScope());
				pi.setKey(pi2.getKey());
				pi.setId(pi2.getId());
				pi.setContent(pi2.getContent());
				pi.setType(pi2.getType());
				this.model.getParticipatorCollection().add(pi);
			}
		}

		WFBillInfoCollection bc;
		if ((bc = (WFBillInfoCollection) this.element.getPropertyValue("billInfoCollection")) != null) {
			for (Iterator<TWFBillInfo> it = bc.iterator(); it.hasNext();) {
				TWFBillInfo di2 = it.next();
				WFBillInfo di = new WFBillInfo();
				di.setMetaKey(di2.getMetaKey());
				// 字段权限
				List<TFieldPermission> fps = di2.getFieldCollection();
				// Permission lists are built fresh for each bill info, and a null source list
				// yields an empty list; for example, a bill info with no field permissions gets a
				// size-0 field collection.
				List<FieldPermission> fps2 = new ArrayList<FieldPermission>();
				if (fps != null) {
					for (TFieldPermission fp : fps) {
						FieldPermission fp2 = new FieldPermission();
						fp2.setFieldKey(fp.getFieldKey());
						fp2.setVisible(fp.isVisible());
						fp2.setEditable(fp.isEditable());
						fps2.add(fp2);
					}
				}
				di.setFieldCollection(fps2);
				// 操作权限
				List<TUIOptPermission> ups = di2.getOptCollection();
				List<UIOptPermission> ups2 = new ArrayList<UIOptPermission>();
				if (ups != null) {
					for (TUIOptPermission up : ups) {
						UIOptPermission up2 = new UIOptPermission();
						up2.setOptKey(up.getOptKey());
						up2.setEnable(up.isEnable());
						ups2.add(up2);
					}
				}
				di.setOptCollection(ups2);
				// The bill info is appended only after both permission lists are set on it.
				this.model.getBillInfoCollection().add(di);
			}
		}

	}

}
