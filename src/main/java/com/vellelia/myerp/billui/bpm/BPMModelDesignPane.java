/*
 * Hosts the workflow designer in a resizable horizontal split pane and lets bound form data edit
 * the designer's workflow model. It meets IHostComponent mostly with empty or constant methods, so
 * its only real host behaviour is exposing its parent and itself. Each set method takes a
 * BKRowSet, or a list of them, and rewinds it with bkFirst. It then turns each row into a workflow
 * model object and hands the result to the whole WorkFlow or to the node found by key. All of them
 * act on whatever workflow the designer currently holds, as loaded through loadWorkFlow.
 */
package com.vellelia.myerp.billui.bpm;

import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.billui.bpm.workflow.WorkflowDesignerPane;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Attribute;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.enums.FeedbackType;
import com.vellelia.myerp.workflow.model.enums.ParciparatorType;
import com.vellelia.myerp.workflow.model.enums.Scope;
import com.vellelia.myerp.workflow.model.enums.SourceType;
import com.vellelia.myerp.workflow.model.enums.TimeOutActionType;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.model.virtualproperty.IProperty;

import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

public class BPMModelDesignPane extends JPanel implements IHostComponent {

	private static final long serialVersionUID = 1L;

	private WorkflowDesignerPane designPane;

	private JComponent _topParent;

	private JBillSplitPane splitPane = null;

	/**
	 * These values are accepted as setParticipator's setType; any other value yields an empty
	 * participator list.
	 */
	private static final int DictSetType = 0;

	private static final int FormulaSetType = 1;

	private static final int CustomSetType = 2;

	public BPMModelDesignPane(JComponent topParent, IUnitListener unitListener) {

		_topParent = topParent;

		designPane = new WorkflowDesignerPane(unitListener);
		designPane.initModelDesignerPaneListener();

		BillSplitDistance paneDistance = new BillSplitDistance(false, 0, 1.0);
		BillSplitDistance dictPaneDistance = new BillSplitDistance(true, 300,
				0.0);
		splitPane = new JBillSplitPane(JSplitPane.HORIZONTAL_SPLIT, paneDistance,
				dictPaneDistance, designPane, null, null);
		splitPane.setResizable(true);

		// A 1×1 grid makes the split pane fill the whole panel.
		this.setLayout(new GridLayout(1, 1));
		this.add(splitPane);
	}

	@Override
	public JComponent getTopParent() {
		return _topParent;
	}

	public WorkFlow getWorkflow() {
		return designPane.getWorkflow();
	}

	public WorkflowDesignerPane getWorkflowDesignerPane() {
		return designPane;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	@Override
	public boolean isForGrid() {
		return false;
	}

	@Override
	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		return false;
	}

	@Override
	public void release() {
	}

	@Override
	public void selectAllContext() {
	}

	@Override
	public void setEditorCaption(String text) {
	}

	@Override
	public void setEditorEnable(boolean enable) {
	}

	@Override
	public void setError(String msg) {
	}

	@Override
	public void setShouldIgnoreFocus(boolean ignoreFocus) {
	}

	@Override
	public boolean shouldIgnoreFocus() {
		return false;
	}

	@Override
	public JComponent toFocusComponent() {
		return null;
	}

	@Override
	public JComponent toHostComponent() {
		return this;
	}

	public void loadWorkFlow(int wfID) {
		designPane.loadWorkflow(wfID);
	}

	/******************* 数据绑定相关属性设置 start **********************/

	/**
	 * 为节点设置参与者
	 * 
	 * @param elementkey
	 *            实体对象ID，如果是设置工作流对象的参与者的话elementkey就为空，如果为节点设置参与者的话则不为空。
	 * @param value
	 *            BKRowSet
	 * @param setType
	 *            参与者设置的方式 0：字典表 1：表达式 2：自定义
	 * @throws SQLException
	 */
	public void setParticipator(String elementkey, Object value, int setType)
			throws SQLException {

		// A null element means the key names no element in the designer model, and the
		// participators then go to the workflow itself.
		BaseElement elem = this.getWorkflowDesignerPane().getModel()
				.getElement(elementkey);

		BKRowSet ret = (BKRowSet) value;

		// 临时参与者列表
		ArrayList<TParticipator> participatorsCache = new ArrayList<TParticipator>();

		Scope scope;

		// Rewinds so that every row is read, even if the row set was read before.
		ret.bkFirst();

		int dictID;

		String dictKey;

		String dictIDs;

		String dictIDArray[] = null;

		switch (setType) {
		case DictSetType:

			while (!ret.bkIsAfterLast()) {
				scope = Scope.Operator;
				dictKey = ret.bkGetString("key");
				dictIDs = ret.bkGetString("id");

				// 由多个组成，需要循环拆分
				if (dictIDs.contains(";")) {
					dictIDArray = dictIDs.split(";");
				} else {
					dictIDArray = new String[] { dictIDs };
				}

				for (int i = 0; i < dictIDArray.length; i++) {

					dictID = VariantConvertor.toInt(dictIDArray[i]);

					// 分配作用域
					if (dictKey.equalsIgnoreCase(WorkFlowDics.OPERATOR)) {
						scope = Scope.Operator;
					} else if (dictKey.equalsIgnoreCase(WorkFlowDics.ROLE)) {
						scope = Scope.Role;
					} else if (dictKey.equalsIgnoreCase(WorkFlowDics.PERSON)) {
						scope = Scope.Employee;
					} else if (dictKey
							.equalsIgnoreCase(WorkFlowDics.ORGANIZATION)) {
						scope = Scope.Department;
					} else {
						scope = Scope.Dictionary;
					}
					TParticipator p = new TParticipator();
					p.setId(dictID);
					p.setKey(dictKey);
					p.setScope(scope);
					// Dictionary entries are always added as Include; expression and custom
					// entries set no id, key or type.
					p.setType(ParciparatorType.Include);
					participatorsCache.add(p);

				}
				ret.bkNext();
			}
			break;

		case FormulaSetType:

			while (!ret.bkIsAfterLast()) {
				TParticipator p = new TParticipator();
				p.setScope(Scope.Expression);
				p.setContent(ret.bkGetString("content"));
				participatorsCache.add(p);
				ret.bkNext();
			}
			break;

		case CustomSetType:

			while (!ret.bkIsAfterLast()) {
				TParticipator p = new TParticipator();
				p.setScope(Scope.Custom);
				p.setContent(ret.bkGetString("content"));
				participatorsCache.add(p);
				ret.bkNext();
			}
			break;
		default:
			break;
		}

		// 参与者
		ArrayList<Participator> p_collection = new ArrayList<Participator>();
		Participator participator;
		// Copies each temporary entry, field by field, into the model's Participator type.
		for (TParticipator tp : participatorsCache) {
			participator = new Participator();
			participator.setKey(tp.getKey());
			participator.setId(tp.getId());
			participator.setContent(tp.getContent());
			participator.setScope(tp.getScope());
			participator.setType(tp.getType());
			p_collection.add(participator);
		}

		// 为工作流对象或者节点对象设置相应的参与者
		IProperty property = null;
		if (elem == null) { // 工作流对象
			property = this.getWorkflowDesignerPane().getWorkflow();
		} else { // 节点对象
			property = (IProperty) this.getWorkflowDesignerPane().getWorkflow()
					.getNodeByKey(elementkey);
		}
		// Passes the new list to the target; with an unknown setType that list is empty.
		property.setParticipatorCollection(p_collection);
	}

	/**
	 * 设置单据该节点的编辑信息
	 * 
	 * @param billKey
	 *            单据key
	 * @param value
	 *            新增设置 BKRowSet
	 * @param nodeKey
	 *            节点key；如果为空，则为整个工作流设置单据信息
	 * @throws SQLException
	 *             异常
	 */
	public void setBillInfoCollection(String billKey, Object value,
			String nodeKey) throws SQLException {

		WorkFlow wf = this.getWorkflowDesignerPane().getWorkflow();
		// value must be a list whose first entry holds operation permissions and whose second
		// holds field permissions; both are cast without checks.
		BKRowSet ret1 = (BKRowSet) ((ArrayList<?>) value).get(0); // 操作权限
		BKRowSet ret2 = (BKRowSet) ((ArrayList<?>) value).get(1); // 字段权限

		WFBillInfo billInfo = new WFBillInfo();
		billInfo.setMetaKey(billKey);

		// 操作权限
		ret1.bkFirst();
		while (!ret1.bkIsAfterLast()) {

			UIOptPermission optPs = new UIOptPermission();

			optPs.setOptKey(ret1.bkGetString("OptKey"));
			// Integer flags are turned into booleans through VariantConvertor.toBool.
			optPs.setEnable(VariantConvertor.toBool(ret1.bkGetInt("IsEnable")));

			billInfo.getOptCollection().add(optPs);

			ret1.bkNext();
		}
		// 字段权限
		ret2.bkFirst();
		while (!ret2.bkIsAfterLast()) {
			FieldPermission fieldPs = new FieldPermission();

			fieldPs.setFieldKey(ret2.bkGetString("FieldKey"));
			fieldPs.setVisible(VariantConvertor.toBool(ret2
					.bkGetInt("IsVisible")));
			fieldPs.setEditable(VariantConvertor.toBool(ret2
					.bkGetInt("IsEditable")));

			billInfo.getFieldCollection().add(fieldPs);

			ret2.bkNext();
		}

		// 根据不同类型设置属性值 Task VoteTask WorkFlow
		if (!nodeKey.equals("")) { // 不为空则给节点单据设置，否则为WorkFlow单据设置
			Node node = wf.getNodeByKey(nodeKey);
			if (node instanceof Task) {
				Task task = (Task) node;
				// Clearing before adding keeps only the new WFBillInfo in the collection.
				task.getBillInfoCollection().clear();
				task.getBillInfoCollection().add(billInfo);
			} else if (node instanceof VoteTask) {
				VoteTask voteTask = (VoteTask) node;
				voteTask.getBillInfoCollection().clear();
				voteTask.getBillInfoCollection().add(billInfo);
			}
		} else {
			wf.getBillInfoCollection().clear();
			wf.getBillInfoCollection().add(billInfo);
		}
	}

	/**
	 * 设置该节点的异常数据
	 * 
	 * @param nodeKey
	 *            节点key
	 * @param value
	 *            数据 BKRowSet
	 * @throws SQLException
	 *             异常
	 */
	public void setExceptionEntries(String nodeKey, Object value)
			throws SQLException {

		WorkFlow wf = this.getWorkflowDesignerPane().getWorkflow();
		BKRowSet ret = (BKRowSet) value;
		// This lookup only decides the target: a key unknown to the designer model sends the
		// entries to the workflow.
		BaseElement node = this.getWorkflowDesignerPane().getModel()
				.getElement(nodeKey);

		// 异常配置项
		ArrayList<ExceptionEntry> entries = new ArrayList<ExceptionEntry>();
		ret.bkFirst();
		while (!ret.bkIsAfterLast()) {
			// Only rows flagged IsNeedDeal = 1 become entries; other rows are skipped but still
			// advanced past.
			if (ret.bkGetInt("IsNeedDeal") == 1) {

				ExceptionEntry entry = new ExceptionEntry();
				// The Type column is converted by name with ExceptionType.valueOf.
				entry.setType(ExceptionType.valueOf(ret.bkGetString("Type")));
				entry.setAction(ret.bkGetString("Action"));
				entry.setRoute(ret.bkGetInt("Route"));

				entries.add(entry);
			}
			ret.bkNext();
		}

		// 为工作流数据或者节点对象设置异常处理表达式
		IProperty property = null;
		if (node == null) {
			property = wf;
		} else {
			property = (IProperty) wf.getNodeByKey(nodeKey);
		}
		property.setExceptionEntries(entries);
	}

	/**
	 * 设置该节点的附加属性
	 * 
	 * @param nodeKey
	 *            节点key
	 * @param value
	 *            数据 BKRowSet
	 * @throws SQLException
	 *             异常
	 */
	public void setAttributeCollection(String nodeKey, Object value)
			throws SQLException {

		WorkFlow wf = this.getWorkflowDesignerPane().getWorkflow();
		BKRowSet ret = (BKRowSet) value;
		BaseElement node = this.getWorkflowDesignerPane().getModel()
				.getElement(nodeKey);

		// 附加数据项集合
		ArrayList<Attribute> attributeArray = new ArrayList<Attribute>();

		ret.bkFirst();
		while (!ret.bkIsAfterLast()) {
			// 跳过没有名称的行
			if (ret.bkGetString("name").length() != 0) {
				Attribute attribute = new Attribute();

				attribute.setName(ret.bkGetString("name"));
				attribute.setDescription(ret.bkGetString("description"));
				attribute.setSourceType(SourceType.valueOf(ret
						.bkGetString("sourceType")));
				attribute.setSourceBill(ret.bkGetString("sourceBill"));
				attribute.setSourceField(ret.bkGetString("sourceField"));
				attribute.setDataType(ret.bkGetString("dataType"));

				// initValueType is read as an int, while its definition and value are read as
				// strings.
				attribute.setInitValueType(ret.bkGetInt("initValueType"));
				attribute.setInitValueTypeDef(ret.bkGetString("initValueTypeDef"));
				attribute.setInitValue(ret.bkGetString("initValue"));

				attribute.setFeedbackType(FeedbackType.valueOf(ret
						.bkGetString("feedbackType")));
				attribute.setFeedbackBill(ret.bkGetString("feedbackBill"));
				attribute.setFeedbackField(ret.bkGetString("feedbackField"));

				attributeArray.add(attribute);
			}
			ret.bkNext();
		}

		// Unlike the other setters, this one has no workflow-level fallback: when the key names no
		// element in the designer, the built list is discarded.
		if (node == null) {
			return;
		}
		wf.getNodeByKey(nodeKey).setAttributeCollection(attributeArray);

	}

	/**
	 * 设置该节点的超时数据
	 * 
	 * @param nodeKey
	 *            节点key
	 * @param value
	 *            数据 BKRowSet
	 * @throws SQLException
	 *             异常
	 */
	public void setTimeOutCollection(String nodeKey, Object value)
			throws SQLException {
		WorkFlow wf = this.getWorkflowDesignerPane().getWorkflow();
		BKRowSet ret = (BKRowSet) value;
		Node node = wf.getNodeByKey(nodeKey);
		// Only Task and VoteTask nodes take time-outs; for any other node, or for an unknown key,
		// nothing is read or changed.
		if ((node instanceof Task) || (node instanceof VoteTask)) {
			// 超时配置项
			List<WFTimeOut> timeOutCollection = new ArrayList<WFTimeOut>();
			ret.bkFirst();

			int i = 0;
			while (!ret.bkIsAfterLast()) {
				WFTimeOut timeOut = new WFTimeOut();

				// The first row becomes the ExecAction entry with index 0, and every later row
				// becomes UpdateWorkitem with index 1, so three rows give indexes 0, 1, 1.
				if (i == 0) {
					timeOut.setTimeOutActionType(TimeOutActionType.ExecAction); // 执行动作
					timeOut.setIndex(0);
					i++;
				} else {
					timeOut.setTimeOutActionType(TimeOutActionType.UpdateWorkitem); // 更新待办
					timeOut.setIndex(1);
				}

				// 时间类型
				TimeOutTimeType timeType = TimeOutTimeType.Second;
				if (ret.existColumn("TimeOutType")) {
					String s = ret.bkGetString("TimeOutType");
					if ((s != null) && (!s.isEmpty())) {
						try {
							timeType = TimeOutTimeType.parse(s);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				timeOut.setTimeOutTimeType(timeType);
				timeOut.setCaption(ret.bkGetString("TimeOutCaption")); // 说明
				timeOut.setTimeOutWorkday(ret.bkGetInt("TimeOutDay"));
				timeOut.setTimeOutSecond(ret.bkGetInt("TimeOutSecond"));
				timeOut.setTimeOutParticpatorFormula(ret.bkGetString("target"));
				timeOut.setTimeOutTrigger(ret.bkGetString("Action"));
				timeOut.setTimeOutBinaryResult(ret.bkGetInt("DefaultResult"));
				timeOut.setTimeOutUserInfo(ret.bkGetString("DefaultOpinion"));

				// TimeOutActive and TimeOutSecondFormula are set only when their columns exist; an
				// active value of 1 means true and any other value means false.
				if (ret.existColumn("TimeOutActive")) {
					int n = ret.bkGetInt("TimeOutActive");
					timeOut.setTimeOutActive(n == 1);
				}

				if (ret.existColumn("TimeOutSecondFormula")) {
					timeOut.setTimeOutSecondFormula(ret
							.bkGetString("TimeOutSecondFormula"));
				}

				timeOutCollection.add(timeOut);

				ret.bkNext();
			}

			if (node instanceof Task) {
				Task task = ((Task) node);
				// Clears the existing collection before installing the new list in its place.
				task.getTimeOutCollection().clear();
				task.setTimeOutCollection(timeOutCollection);
			} else if (node instanceof VoteTask) {
				VoteTask voteTask = ((VoteTask) node);
				voteTask.getTimeOutCollection().clear();
				voteTask.setTimeOutCollection(timeOutCollection);
			}
		}

	}
	/******************* 数据绑定相关属性设置 end **********************/
}
