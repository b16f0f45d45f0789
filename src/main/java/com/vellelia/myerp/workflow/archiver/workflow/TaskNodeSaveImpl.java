/*
 * Writes a WFTaskNode's edited properties back into its Task model after the inherited save,
 * reversing TaskNodeLoadImpl key for key. Scalar values are read by string key and converted
 * through VariantConvertor. The custom-execute wrapper, node bill and chart attribute are unpacked
 * field by field and must be present on the node. Participators and bill permissions are appended
 * to the model's existing lists, while timeouts replace the model's list outright. The timeout
 * property may hold either a list or a single TTimeOut, and both shapes are handled.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TChartAttribute;
import com.vellelia.myerp.workflow.property.object.TCustomExecuteWorkItem;
import com.vellelia.myerp.workflow.property.object.TFieldPermission;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.workflow.property.object.TTimeOut;
import com.vellelia.myerp.workflow.property.object.TUIOptPermission;
import com.vellelia.myerp.workflow.property.object.TWFBillInfo;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskNodeSaveImpl extends BaseNodeSaveImpl {

  /**
   * The same object passed to the superclass, kept under its Task type for the task-specific
   * setters.
   */
  private com.vellelia.myerp.workflow.model.node.Task taskModel = null;

  private WFTaskNode wfTaskNode = null;

  public TaskNodeSaveImpl(com.vellelia.myerp.workflow.model.node.Task taskModel, WFTaskNode wfTaskNode) {
    super(taskModel, wfTaskNode);
    this.taskModel = taskModel;
    this.wfTaskNode = wfTaskNode;
  }

  @Override
  public void save() {
    // The inherited fields are saved before the task-specific ones set below.
    super.save();

    this.taskModel.setPreCondition(
        VariantConvertor.toString(this.wfTaskNode.getPropertyValue("preCondition")));
    this.taskModel
        .setEnableWhen(VariantConvertor.toString(this.wfTaskNode.getPropertyValue("enableWhen")));
    this.taskModel.setResultInfoTable(
        VariantConvertor.toString(this.wfTaskNode.getPropertyValue("resultInfoTable")));
    this.taskModel.setAction(VariantConvertor.toString(this.wfTaskNode.getPropertyValue("action")));
    // mainButtonVisable, autoTask, autoSubmit and mobileTask use toBool, while IsOutsideTask below
    // uses toBoolean, as it does on the load side.
    this.taskModel.setIsMainButtonVisable(
        VariantConvertor.toBool(this.wfTaskNode.getPropertyValue("mainButtonVisable")));
    this.taskModel.setAssistanceAction(
        VariantConvertor.toString(this.wfTaskNode.getPropertyValue("assistanceAction")));
    this.taskModel.setCustomUIOpt(
        VariantConvertor.toString(this.wfTaskNode.getPropertyValue("customUIOpt")));
    this.taskModel.setPostCreateWorkItemTrigger(VariantConvertor
        .toString(this.wfTaskNode.getPropertyValue("postCreateWorkItemTrigger")));
    this.taskModel.setPostFinishWorkItemTrigger(VariantConvertor
        .toString(this.wfTaskNode.getPropertyValue("postFinishWorkItemTrigger")));
    this.taskModel.setAutoTask(VariantConvertor.toBool(this.wfTaskNode.getPropertyValue("autoTask")));
    this.taskModel.setDesc4WorkItem(VariantConvertor.toString(this.wfTaskNode.getPropertyValue("desc4WorkItem")));
    this.taskModel.setCommitCondition(VariantConvertor.toString(this.wfTaskNode.getPropertyValue("CommitCondition")));
    this.taskModel.setActiveCondition(VariantConvertor.toString(this.wfTaskNode.getPropertyValue("ActiveCondition")));
    this.taskModel.setIsOutsideTask(VariantConvertor.toBoolean(this.wfTaskNode.getPropertyValue("IsOutsideTask")));
    this.taskModel.setAutoSubmit(VariantConvertor.toBool(this.wfTaskNode.getPropertyValue("autoSubmit")));
    this.taskModel.setAutoSubmitUserInfoFormula(VariantConvertor.toString(this.wfTaskNode.getPropertyValue("autoSubmitUserInfoFormula")));
    
    // Cast and dereferenced directly, so the node must already hold this wrapper; TaskNodeLoadImpl
    // always stores one.
    TCustomExecuteWorkItem wrap = (TCustomExecuteWorkItem) this.wfTaskNode.getPropertyValue("customExecuteWorkItemWrap");
    this.taskModel.setCustomExecuteWorkItem(wrap.isCustomExecuteWorkItem());
    this.taskModel.setCustomExecuteWorkItemFormula(wrap.getCustomExecuteWorkItemFormula());

    // Read directly like the wrapper above, so the node must hold a TNodeBill; TaskNodeLoadImpl
    // always stores one.
    TNodeBill nodeBill = (TNodeBill) this.wfTaskNode.getPropertyValue("nodeBill");
    this.taskModel.setNodeBillType(nodeBill.getNodeBillType());
    this.taskModel.setNodeBillSrc(nodeBill.getNodeBillSrc());
    this.taskModel.setNodeBillKey(nodeBill.getNodeBillKey());

    /**
     * ParticipatorCollection
     */
    ParticipatorCollection participatorCollection = (ParticipatorCollection) this.wfTaskNode
        .getPropertyValue("participatorCollection");
    // Each TParticipator is copied into a new Participator and appended. The model's list is not
    // cleared, so earlier entries remain.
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
        this.taskModel.getParticipatorCollection().add(participator);
      }
    }

    /**
     * TimeOutCollection
     */
    List<TTimeOut> timeOutCollection = new ArrayList<TTimeOut>();
    Object obj = this.wfTaskNode.getPropertyValue("timeOutCollection");
    // A list, the shape TaskNodeLoadImpl stores, is used as is. Any other value is treated as one
    // TTimeOut and kept only when getTimeOutEnable is true. For example, a single disabled timeout
    // leaves the list empty, so the model ends with no timeouts. The value is dereferenced in that
    // branch, so it must not be null there.
    if (obj instanceof ArrayList<?>) {
      timeOutCollection = (ArrayList<TTimeOut>) obj;
    } else {
      TTimeOut wfTimeOut = (TTimeOut) obj;
      if (wfTimeOut.getTimeOutEnable()) {
        timeOutCollection.add(wfTimeOut);
      }
    }

    // setTimeOutCollection below replaces the model's timeout list, unlike the participator and
    // bill lists, which are appended to.
    if (timeOutCollection != null) {
      Iterator<TTimeOut> iter = timeOutCollection.iterator();
      List<WFTimeOut> list = new ArrayList<WFTimeOut>();
      while (iter.hasNext()) {
        TTimeOut t = iter.next();
        WFTimeOut tmp = new WFTimeOut();
        tmp.setIndex(t.getIndex());
        tmp.setCaption(t.getCaption());
        tmp.setTimeOutActionType(t.getTimeOutActionType());
        tmp.setTimeOutBinaryResult(t.getTimeOutBinaryResult());
        tmp.setTimeOutDay(t.getTimeOutDay());
        tmp.setTimeOutMon(t.getTimeOutMon());
        tmp.setTimeOutParticpatorFormula(t.getTimeOutParticpatorFormula());
        tmp.setTimeOutParticpatorType(t.getTimeOutParticpatorType());
        tmp.setTimeOutSecond(t.getTimeOutSecond());
        tmp.setTimeOutTimeType(t.getTimeOutTimeType());
        tmp.setTimeOutTrigger(t.getTimeOutTrigger());
        tmp.setTimeOutUserInfo(t.getTimeOutUserInfo());
        tmp.setTimeOutWeek(t.getTimeOutWeek());
        tmp.setTimeOutWorkday(t.getTimeOutWorkday());
        tmp.setTimeOutYear(t.getTimeOutYear());
        tmp.setCustomInfoCollection(t.getCustomInfoCollection());
        // The active flag is copied, not used as a filter, so inactive timeouts from a list
        // property are saved too.
        tmp.setTimeOutActive(t.isTimeOutActive());
        tmp.setTimeOutSecondFormula(t.getTimeOutSecondFormula());
        list.add(tmp);
      }
      this.taskModel.setTimeOutCollection(list);
    }

    this.taskModel.setMobileTask(VariantConvertor.toBool(this.wfTaskNode.getPropertyValue("mobileTask")));
    // Dereferenced directly, so the node must hold a TChartAttribute; TaskNodeLoadImpl always
    // stores one.
    TChartAttribute chartAttribute = (TChartAttribute) this.wfTaskNode.getPropertyValue("nodeChartAttribute");
    this.taskModel.setChartGroup(chartAttribute.getChartGroup());
    this.taskModel.setChartID(chartAttribute.getChartID());
    
    /**
     * BillInfoCollection
     */
    WFBillInfoCollection billInfoCollection = (WFBillInfoCollection) this.wfTaskNode
        .getPropertyValue("billInfoCollection");
    // Each TWFBillInfo is rebuilt as a WFBillInfo and appended to the model's bill list, keeping
    // any entries already there.
    if (billInfoCollection != null) {
      Iterator<TWFBillInfo> iter = billInfoCollection.iterator();
      while (iter.hasNext()) {
        TWFBillInfo t = iter.next();
        WFBillInfo tmp = new WFBillInfo();
        tmp.setMetaKey(t.getMetaKey());
        List<TFieldPermission> fieldCollection = t.getFieldCollection();
        // Starts empty, so a null field list on the node becomes an empty list in the model; the
        // operation list below follows the same rule.
        List<FieldPermission> tmp2 = new ArrayList<FieldPermission>();
        if (fieldCollection != null) {
          for (TFieldPermission fieldpermission : fieldCollection) {
            FieldPermission tmp3 = new FieldPermission();
            tmp3.setFieldKey(fieldpermission.getFieldKey());
            tmp3.setVisible(fieldpermission.isVisible());
            tmp3.setEditable(fieldpermission.isEditable());
            tmp2.add(tmp3);
          }
        }
        tmp.setFieldCollection(tmp2);

        List<TUIOptPermission> optCollection = t.getOptCollection();
        List<UIOptPermission> tmp4 = new ArrayList<UIOptPermission>();
        if (optCollection != null) {
          for (TUIOptPermission uiOptPermission : optCollection) {
            UIOptPermission tmp5 = new UIOptPermission();
            tmp5.setOptKey(uiOptPermission.getOptKey());
            tmp5.setEnable(uiOptPermission.isEnable());
            tmp4.add(tmp5);
          }
        }
        tmp.setOptCollection(tmp4);
        this.taskModel.getBillInfoCollection().add(tmp);
      }
    }
  }
}
