/*
 * Copies a sub-process node's edited properties from the WFSubNode property bag back into its Sub
 * model, after the inherited embedded-node save has written the shared fields. Scalar values are
 * read by string key and converted through VariantConvertor. The bill reference is unpacked from a
 * TNodeBill. Participators and bill permissions are rebuilt as model objects and appended to the
 * lists the model already holds rather than replacing them.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFSubNode;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TFieldPermission;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.workflow.property.object.TUIOptPermission;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubNodeSaveImpl extends EmbbedNodeSaveImpl {

  /**
   * The same object passed to the superclass, kept here under its Sub type so the sub-specific
   * setters can be called on it.
   */
  private com.vellelia.myerp.workflow.model.node.Sub subModel = null;

  private WFSubNode wfSubNode = null;

  public SubNodeSaveImpl(com.vellelia.myerp.workflow.model.node.Sub subModel, WFSubNode wfSubNode) {
    super(subModel, wfSubNode);
    this.subModel = subModel;
    this.wfSubNode = wfSubNode;
  }

  @Override
  public void save() {
    // Runs first so the inherited fields are written before the sub-specific ones below; nothing
    // here undoes what it set.
    super.save();
    // Keys are matched as written: "StartCaption" and "SubInstanceTrigger" are capitalised, while
    // the other keys in this method start lower-case.
    this.subModel.setStartCaption(VariantConvertor.toString(this.wfSubNode.getPropertyValue("StartCaption")));

    TNodeBill nodeBill = null;
    // The bill fields are copied only when the node holds a TNodeBill; otherwise the model keeps
    // whatever bill type, key and source it already had.
    if ((nodeBill = (TNodeBill) this.wfSubNode.getPropertyValue("nodeBill")) != null) {
      this.subModel.setNodeBillType(nodeBill.getNodeBillType());
      this.subModel.setNodeBillKey(nodeBill.getNodeBillKey());
      this.subModel.setNodeBillSrc(nodeBill.getNodeBillSrc());
    }

    this.subModel.setAction(VariantConvertor.toString(this.wfSubNode.getPropertyValue("action")));
    this.subModel.setCustomUIOpt(VariantConvertor.toString(this.wfSubNode.getPropertyValue("customUIOpt")));
    this.subModel.setPostCreateWorkItemTrigger(VariantConvertor.toString(this.wfSubNode.getPropertyValue("postCreateWorkItemTrigger")));
    this.subModel.setPostFinishWorkItemTrigger(VariantConvertor.toString(this.wfSubNode.getPropertyValue("postFinishWorkItemTrigger")));
    this.subModel.setPreCondition(VariantConvertor.toString(this.wfSubNode.getPropertyValue("preCondition")));
    this.subModel.setEnableWhen(VariantConvertor.toString(this.wfSubNode.getPropertyValue("enableWhen")));
    // mobileTask is the one flag in this method, so it goes through toBool while the other scalars
    // go through toString.
    this.subModel.setMobileTask(VariantConvertor.toBool(this.wfSubNode.getPropertyValue("mobileTask")));

    ParticipatorCollection participatorCollection = (ParticipatorCollection) this.wfSubNode
        .getPropertyValue("participatorCollection");
    // Each TParticipator becomes a new Participator with the same scope, key, id, content and
    // type, added in iteration order. The model's list is not cleared first, so entries already in
    // it remain.
    if (participatorCollection != null) {
      Iterator<TParticipator> iter = participatorCollection.iterator();
      while (iter.hasNext()) {
        TParticipator t = iter.next();
        Participator participator = new Participator();
        participator.setScope(t.getScope());
        participator.setKey(t.getKey());
        participator.setId(t.getId());
        participator.setContent(t.getContent());
        participator.setType(t.getType());
        this.subModel.getParticipatorCollection().add(participator);
      }
    }

    this.subModel.setDesc4WorkItem(VariantConvertor.toString(this.wfSubNode.getPropertyValue("desc4WorkItem")));
    this.subModel.setSubWorkFlowKey(VariantConvertor.toString(this.wfSubNode.getPropertyValue("subWorkFlowKey")));
    this.subModel.setSubInstanceTrigger(VariantConvertor.toString(this.wfSubNode
        .getPropertyValue("SubInstanceTrigger")));

    /**
     * BillInfoCollection
     */
    WFBillInfoCollection billInfoCollection = (WFBillInfoCollection) this.wfSubNode
        .getPropertyValue("billInfoCollection");
    // Each TWFBillInfo becomes a WFBillInfo carrying its meta key, field permissions and operation
    // permissions, and is appended to the model's bill list.
    if (billInfoCollection != null) {
      WFBillInfo model = null;
      Iterator<TWFBillInfo> iter = billInfoCollection.iterator();
      while (iter.hasNext()) {
        TWFBillInfo t = iter.next();
        model = new WFBillInfo();
        model.setMetaKey(t.getMetaKey());
        List<TFieldPermission> fieldCollection = t.getFieldCollection();
        // Starts empty, so a bill whose field list is null still gets a non-null, empty list in
        // the model.
        List<FieldPermission> tmp = new ArrayList<FieldPermission>();
        if (fieldCollection != null) {
          for (TFieldPermission fieldpermission : fieldCollection) {
            FieldPermission tmp2 = new FieldPermission();
            tmp2.setFieldKey(fieldpermission.getFieldKey());
            tmp2.setVisible(fieldpermission.isVisible());
            tmp2.setEditable(fieldpermission.isEditable());
            tmp.add(tmp2);
          }
        }
        model.setFieldCollection(tmp);

        List<TUIOptPermission> optCollection = t.getOptCollection();
        // Same rule for operation permissions: a null source list yields an empty list, and each
        // entry keeps its key and enable flag.
        List<UIOptPermission> tmp3 = new ArrayList<UIOptPermission>();
        if (optCollection != null) {
          for (TUIOptPermission uiOptPermission : optCollection) {
            UIOptPermission tmp4 = new UIOptPermission();
            tmp4.setOptKey(uiOptPermission.getOptKey());
            tmp4.setEnable(uiOptPermission.isEnable());
            tmp3.add(tmp4);
          }
        }
        model.setOptCollection(tmp3);
        this.subModel.getBillInfoCollection().add(model);
      }
    }
  }
}
