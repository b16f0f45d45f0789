/*
 * Fills a WFTaskNode's property bag from a Task model, the reverse of TaskNodeSaveImpl. After the
 * inherited load, each scalar model value is stored under a string key. Grouped values are wrapped
 * in property objects: the custom-execute settings, the node bill and the chart attribute.
 * Participators, timeouts and bill permissions are copied element by element into new
 * property-side objects. Every key written here is read back by TaskNodeSaveImpl, so a key renamed
 * on one side must be renamed on the other.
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
import java.util.List;

public class TaskNodeLoadImpl extends BaseNodeLoadImpl {

  /**
   * The same object given to the superclass, held under its Task type so the task-specific getters
   * are reachable.
   */
  private com.vellelia.myerp.workflow.model.node.Task taskModel = null;

  private WFTaskNode wfTaskNode = null;

  public TaskNodeLoadImpl(com.vellelia.myerp.workflow.model.node.Task taskModel, WFTaskNode wfTaskNode) {
    super(taskModel, wfTaskNode);
    this.taskModel = taskModel;
    this.wfTaskNode = wfTaskNode;
  }

  @Override
  public void load() {
    // The base node properties are loaded first; the task-specific keys below are added on top of
    // them.
    super.load();
    this.wfTaskNode.setPropertyValue("preCondition", this.taskModel.getPreCondition());
    this.wfTaskNode.setPropertyValue("enableWhen", this.taskModel.getEnableWhen());
    this.wfTaskNode.setPropertyValue("resultInfoTable", this.taskModel.getResultInfoTable());
    this.wfTaskNode.setPropertyValue("action", this.taskModel.getAction());
    // TaskNodeSaveImpl reads this exact key, so the spelling must stay identical on both sides.
    this.wfTaskNode.setPropertyValue("mainButtonVisable", this.taskModel.getIsMainButtonVisable());
    this.wfTaskNode.setPropertyValue("assistanceAction", this.taskModel.getAssistanceAction());
    this.wfTaskNode.setPropertyValue("customUIOpt", this.taskModel.getCustomUIOpt());
    this.wfTaskNode.setPropertyValue("postCreateWorkItemTrigger", this.taskModel.getPostCreateWorkItemTrigger());
    this.wfTaskNode.setPropertyValue("postFinishWorkItemTrigger", this.taskModel.getPostFinishWorkItemTrigger());
    this.wfTaskNode.setPropertyValue("autoTask", this.taskModel.getAutoTask());
    this.wfTaskNode.setPropertyValue("desc4WorkItem", this.taskModel.getDesc4WorkItem());
    this.wfTaskNode.setPropertyValue("autoSubmit", this.taskModel.isAutoSubmit());
    this.wfTaskNode.setPropertyValue("autoSubmitUserInfoFormula", this.taskModel.getAutoSubmitUserInfoFormula());
    
    // Two model values travel together as one TCustomExecuteWorkItem under a single key. It is
    // created unconditionally, so the node always holds the wrapper after load.
    TCustomExecuteWorkItem workItem = new TCustomExecuteWorkItem();
    workItem.setCustomExecuteWorkItem(taskModel.getCustomExecuteWorkItem());
    workItem.setCustomExecuteWorkItemFormula(taskModel.getCustomExecuteWorkItemFormula());
    this.wfTaskNode.setPropertyValue("customExecuteWorkItemWrap", workItem);
    
    // These three keys are capitalised. The condition strings go through VariantConvertor.toString
    // and the outside-task flag through toBoolean, which is also the converter the save side uses
    // for it.
    this.wfTaskNode.setPropertyValue("CommitCondition", VariantConvertor.toString(this.taskModel.getCommitCondition()));
    this.wfTaskNode.setPropertyValue("ActiveCondition", VariantConvertor.toString(this.taskModel.getActiveCondition()));
    this.wfTaskNode.setPropertyValue("IsOutsideTask", VariantConvertor.toBoolean(this.taskModel.getIsOutsideTask()));

    // Bill type, source and key are bundled into one TNodeBill. It is always stored, and
    // TaskNodeSaveImpl dereferences it directly when reading it back.
    TNodeBill nodeBill = new TNodeBill();
    nodeBill.setNodeBillType(this.taskModel.getNodeBillType());
    nodeBill.setNodeBillSrc(this.taskModel.getNodeBillSrc());
    nodeBill.setNodeBillKey(this.taskModel.getNodeBillKey());
    this.wfTaskNode.setPropertyValue("nodeBill", nodeBill);

    /**
     * ParticipatorCollection
     */
    ParticipatorCollection participatorCollection = new ParticipatorCollection();
    List<Participator> list = this.taskModel.getParticipatorCollection();
    // A null model list leaves the collection empty rather than unset. For example, a model with
    // two participators yields a collection of two TParticipator in the same order.
    if (list != null) {
      for (Participator participator : list) {
        TParticipator tmp = new TParticipator();
        tmp.setScope(participator.getScope());
        tmp.setKey(participator.getKey());
        tmp.setId(participator.getId());
        tmp.setContent(participator.getContent());
        tmp.setType(participator.getType());
        participatorCollection.addParticipator(tmp);
      }
    }
    this.wfTaskNode.setPropertyValue("participatorCollection", participatorCollection);

    /**
     * TimeOutCollection
     */
    List<TTimeOut> timeOutCollection = new ArrayList<TTimeOut>();
    List<WFTimeOut> list2 = this.taskModel.getTimeOutCollection();
    if (list2 != null) {
      // Every timeout is copied, active or not. The active flag is carried over by
      // setTimeOutActive rather than used as a filter.
      for (WFTimeOut timeOut : list2) {
        TTimeOut tmp = new TTimeOut();
        tmp.setIndex(timeOut.getIndex());
        tmp.setCaption(timeOut.getCaption());
        tmp.setTimeOutActionType(timeOut.getTimeOutActionType());
        tmp.setTimeOutBinaryResult(timeOut.getTimeOutBinaryResult());
        tmp.setTimeOutDay(timeOut.getTimeOutDay());
        tmp.setTimeOutMon(timeOut.getTimeOutMon());
        tmp.setTimeOutParticpatorFormula(timeOut.getTimeOutParticpatorFormula());
        tmp.setTimeOutParticpatorType(timeOut.getTimeOutParticpatorType());
        tmp.setTimeOutSecond(timeOut.getTimeOutSecond());
        tmp.setTimeOutTimeType(timeOut.getTimeOutTimeType());
        tmp.setTimeOutTrigger(timeOut.getTimeOutTrigger());
        tmp.setTimeOutUserInfo(timeOut.getTimeOutUserInfo());
        tmp.setTimeOutWeek(timeOut.getTimeOutWeek());
        tmp.setTimeOutWorkday(timeOut.getTimeOutWorkday());
        tmp.setTimeOutYear(timeOut.getTimeOutYear());
        // The custom info collection is handed over as the model returns it, not rebuilt element
        // by element like the other lists.
        tmp.setCustomInfoCollection(timeOut.getCustomInfoCollection());
        tmp.setTimeOutActive(timeOut.isTimeOutActive());
        tmp.setTimeOutSecondFormula(timeOut.getTimeOutSecondFormula());
        timeOutCollection.add(tmp);
      }
    }
    this.wfTaskNode.setPropertyValue("timeOutCollection", timeOutCollection);

    this.wfTaskNode.setPropertyValue("mobileTask", this.taskModel.isMobileTask());
    // Chart group and chart id are bundled into one TChartAttribute that is always stored, because
    // the save side unpacks it without a null check.
    TChartAttribute chartAttribute = new TChartAttribute();
    chartAttribute.setChartGroup(this.taskModel.getChartGroup());
    chartAttribute.setChartID(this.taskModel.getChartID());
    this.wfTaskNode.setPropertyValue("nodeChartAttribute", chartAttribute);
    
    /**
     * BillInfoCollection
     */
    WFBillInfoCollection billInfoCollection = new WFBillInfoCollection();
    // Each WFBillInfo becomes a TWFBillInfo with its meta key and rebuilt field and operation
    // permission lists. A null inner list becomes an empty one, and a null outer list leaves the
    // collection empty.
    List<WFBillInfo> list3 = this.taskModel.getBillInfoCollection();
    if (list3 != null) {
      for (WFBillInfo billInfo : list3) {
        TWFBillInfo tmp = new TWFBillInfo();
        tmp.setMetaKey(billInfo.getMetaKey());
        List<FieldPermission> fieldCollection = billInfo.getFieldCollection();
        List<TFieldPermission> tmp2 = new ArrayList<TFieldPermission>();
        if (fieldCollection != null) {
          for (FieldPermission fieldpermission : fieldCollection) {
            TFieldPermission tmp3 = new TFieldPermission();
            tmp3.setFieldKey(fieldpermission.getFieldKey());
            tmp3.setVisible(fieldpermission.isVisible());
            tmp3.setEditable(fieldpermission.isEditable());
            tmp2.add(tmp3);
          }
        }
        tmp.setFieldCollection(tmp2);

        List<UIOptPermission> optCollection = billInfo.getOptCollection();
        List<TUIOptPermission> tmp4 = new ArrayList<TUIOptPermission>();
        if (optCollection != null) {
          for (UIOptPermission uiOptPermission : optCollection) {
            TUIOptPermission tmp5 = new TUIOptPermission();
            tmp5.setOptKey(uiOptPermission.getOptKey());
            tmp5.setEnable(uiOptPermission.isEnable());
            tmp4.add(tmp5);
          }
        }
        tmp.setOptCollection(tmp4);
        billInfoCollection.addBillInfo(tmp);
      }
    }
    // Stored even when empty, so the node always has a billInfoCollection property after load.
    this.wfTaskNode.setPropertyValue("billInfoCollection", billInfoCollection);
  }
}
