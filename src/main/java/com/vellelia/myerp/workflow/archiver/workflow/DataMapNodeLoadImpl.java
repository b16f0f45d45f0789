/*
 * Fills a data-map flow node from its DataMap model after the base node loading has set the shared
 * properties. Scalar settings are written into the element's property table, with the two enums
 * stored in their string form, and the node bill's type, source and key are bundled into one
 * TNodeBill. The model's data-map items, participators and bill infos are each copied into fresh
 * property-object collections, and each bill info's field and operation permissions are copied
 * into new lists. DataMapNodeSaveImpl reads every one of these keys back, so keys and formats here
 * must match it.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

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
import java.util.List;

/**
 * 压数环节
 */
public class DataMapNodeLoadImpl extends BaseNodeLoadImpl {

	/**
	 * Held with the concrete DataMap type so its node-specific getters can be reached; the same
	 * object also goes to the base class through super.
	 */
	private DataMap		model	= null;

	/**
	 * Typed as WFDataMapNode for the same reason, and also passed to the base class.
	 */
	private WFDataMapNode	element	= null;

	public DataMapNodeLoadImpl(DataMap model, WFDataMapNode element) {
		super(model, element);
		this.model = model;
		this.element = element;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void load() {

		// Runs first so the base properties are in place before the data-map ones are added.
		super.load();

		this.element.setPropertyValue("isMidDataMap", this.model.getIsMidDataMap());
		this.element.setPropertyValue("userDefinedDataMapButton", this.model.isUserDefinedDataMapButton());
		this.element.setPropertyValue("userDefinedDataMapRunClass", this.model.getUserDefinedDataMapRunClass());
		this.element.setPropertyValue("action", this.model.getAction());

		InstanceSplitType type = this.model.getInstanceSplitType();
		// Stored under the key instanceSyncMode as the enum's toString text; save turns it back
		// with InstanceSplitType.parse, so the two forms must agree.
		this.element.setPropertyValue("instanceSyncMode", type.toString());
		SplitTriggerType triggerType = this.model.getTriggerType();
		// The trigger type takes the same string round trip and is parsed back by
		// SplitTriggerType.parse.
		this.element.setPropertyValue("triggerType", triggerType.toString());

		this.element.setPropertyValue("CommitCondition", this.model.getCommitCondition());
		this.element.setPropertyValue("ActiveCondition", this.model.getActiveCondition());
		this.element.setPropertyValue("IsDataSense", this.model.getDataSense());
		this.element.setPropertyValue("NodePostTrigger", this.model.getNodePostTrigger());
		this.element.setPropertyValue("OpenWorkitemEvent", this.model.getOpenWorkitemEvent());
		// 子流程
		DataMapItemCollection ddc = new DataMapItemCollection();
		List<DataMapItem> dms = null;
		// With a null model list the element still receives an empty DataMapItemCollection; the
		// same holds for participators and bill infos below.
		if ((dms = this.model.getDataMapCollection()) != null) {
			for (DataMapItem dd : dms) {
				TDataMapItem dd2 = new TDataMapItem();
				dd2.setKey(dd.getKey());
				dd2.setMapType(dd.getMapType());
				dd2.setMapCondition(dd.getMapCondition());
				dd2.setEndCondition(dd.getEndCondition());
				dd2.setWorkflowKey(dd.getWorkflowKey());
				dd2.setStartCondition(dd.getStartCondition());
				dd2.setStartCaption(dd.getStartCaption());
				dd2.setSourceSplitRule(dd.getSourceSplitRule());
				ddc.addDataMapItem(dd2);
			}
		}
		this.element.setPropertyValue("dataMapCollection", ddc);

		// The three node-bill fields travel as one TNodeBill object under nodeBill, which save
		// unpacks back into separate model fields.
		TNodeBill bill = new TNodeBill();
		bill.setNodeBillType(this.model.getNodeBillType());
		bill.setNodeBillSrc(this.model.getNodeBillSrc());
		bill.setNodeBillKey(this.model.getNodeBillKey());
		this.element.setPropertyValue("nodeBill", bill);
		
		// 参与者
		ParticipatorCollection pc = new ParticipatorCollection();
		List<Participator> ps = null;
		if ((ps = this.model.getParticipatorCollection()) != null) {
			for (Participator pi : ps) {
				TParticipator pi2 = new TParticipator();
				pi2.setScope(pi.getScope());
				pi2.setKey(pi.getKey());
				pi2.setId(pi.getId());
				pi2.setContent(pi.getContent());
				pi2.setType(pi.getType());
				pc.addParticipator(pi2);
			}
		}
		this.element.setPropertyValue("participatorCollection", pc);

		WFBillInfoCollection bc = new WFBillInfoCollection();
		List<WFBillInfo> dps = null;
		if ((dps = this.model.getBillInfoCollection()) != null) {
			for (WFBillInfo di : dps) {
				TWFBillInfo di2 = new TWFBillInfo();
				di2.setMetaKey(di.getMetaKey());
				// 字段权限
				List<FieldPermission> fps = di.getFieldCollection();
				List<TFieldPermission> fps2 = new ArrayList<TFieldPermission>();
				// A bill info with a null field list gets an empty list rather than null; the
				// operation list below works the same way.
				if (fps != null) {
					for (FieldPermission fp : fps) {
						TFieldPermission fp2 = new TFieldPermission();
						fp2.setFieldKey(fp.getFieldKey());
						fp2.setVisible(fp.isVisible());
						fp2.setEditable(fp.isEditable());
						fps2.add(fp2);
					}
				}
				di2.setFieldCollection(fps2);
				// 操作权限
				List<UIOptPermission> ups = di.getOptCollection();
				List<TUIOptPermission> ups2 = new ArrayList<TUIOptPermission>();
				if (ups != null) {
					for (UIOptPermission up : ups) {
						TUIOptPermission up2 = new TUIOptPermission();
						up2.setOptKey(up.getOptKey());
						up2.setEnable(up.isEnable());
						ups2.add(up2);
					}
				}
				di2.setOptCollection(ups2);
				// Each bill info is added only after both permission lists are attached to it.
				bc.addBillInfo(di2);
			}
		}
		this.element.setPropertyValue("billInfoCollection", bc);

	}
}
