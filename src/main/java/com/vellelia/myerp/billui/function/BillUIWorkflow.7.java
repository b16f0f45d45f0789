package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.bpm.BPMModelDesignPane;
import com.vellelia.myerp.billui.bpm.UnitModelDiagram;
import com.vellelia.myerp.billui.bpm.element.node.property.ParticipatorCollection;
import com.vellelia.myerp.billui.bpm.element.node.property.TParticipator;
import com.vellelia.myerp.billui.bpm.workflow.setting.WFGroupHelper;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Attribute;
import com.vellelia.myerp.workflow.model.attribute.ExceptionEntry;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.enums.ExceptionType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.node.VoteTask;
import com.vellelia.myerp.workflow.model.virtualproperty.IProperty;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// Workflow-related UI functions for the bill viewer, such as reading and writing participators,
// bill info, exception entries and permissions in the workflow designer.
public class BillUIWorkflow implements IUIFunction {

	/**
	 * Pushes a data table of transition settings into the designer pane for one transition.
	 * Returns false when a key is empty or the control is not a model diagram.
	 */
	private class UpdateWFTransitionUseDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]数据表，返回false或true
			String paneKey = (String) paras[0];
			String transitionKey = (String) paras[1];

			BKRowSet rowSet = (BKRowSet) paras[2];

			// Keys must be non-null strings. An empty pane or transition key returns false before
			// any lookup.
			if (paneKey.length() == 0) {
				return false;
			}

			if (transitionKey.length() == 0) {
				return false;
			}

			ControlUnit unit = ui.getBillForm().getControl(paneKey);// 得到复合控件的实例
			// Only a model-diagram control holds a BPMModelDesignPane, so any other control type
			// returns false instead of failing the cast.
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}

			BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();// 得到复合控件的复合类
			pane.getWorkflowDesignerPane().updateWorkflowTransition(transitionKey, rowSet);

			return true;
		}
	}

	/**
	 * Saves the designer's workflow. Optionally registers the workflow for its first bill under
	 * the fixed action caption. Returns false when the pane cannot be found.
	 */
	private class SaveWorkflowImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			String paneKey = (String) paras[0];
			if (paneKey.length() == 0) {
				return false;
			}
			boolean saveToMap = true;
			if (paras.length > 1) {
				saveToMap = VariantConvertor.toBool(paras[1]);
			}

			ControlUnit unit = ui.getBillForm().getControl(paneKey);// 得到复合控件的实例
			if (!(unit.getType() instanceof UnitModelDiagram)) {
				return false;
			}

			BPMModelDesignPane pane = (BPMModelDesignPane) unit.getHeavyComponent();// 得到复合控件的复合类
			WorkFlow workFlow = pane.getWorkflow();

			Env env = App.getEnv(ui);
			// The workflow is saved before BillModified is cleared. If saveWorkFlow throws, the
			// form stays marked as modified.
			WorkFlowAction.saveWorkFlow(env, workFlow);

			ui.getBillUIForm().BillModified = false;

			List<WFBillInfo> billInfoList = workFlow.getBillInfoCollection();

			// Only the first bill info is mapped, and only when saveToMap is true (the default
			// when paras[1] is absent).
			if (!billInfoList.isEmpty() && saveToMap) {
				WFBillInfo wfBillInfo = billInfoList.get(0);
				WorkFlowAction.addNewBillMap(wfBillInfo.getMetaKey(), workFlow.getKey(), "提交", "");
			}

			return true;
		}
	}

	/**
	 * paras[3] (setType) is required. The optional paras[4] chooses the parent pane and defaults
	 * to false.
	 */
	private class SetParticipatorImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性值、paras[3]设置类型，返回false或true
			String paneKey = (String) paras[0];
			String elementKey = (String) paras[1];
			Object value = paras[2];
			int setType = VarUtil.toInt(paras[3]);

			boolean isFromParent = false;
			if (paras.length > 4) {
				isFromParent = VarUtil.toBool(paras[4]);
			}
			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}
			pane.setParticipator(elementKey, value, setType);
			return true;
		}
	}

	/**
	 * The optional paras[3] chooses the parent pane and defaults to false. The bill info is
	 * applied to the currently selected element.
	 */
	private class SetBillInfoCollectionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 单据Key、paras[2]属性值，返回false或true

			String paneKey = (String) paras[0];
			String billKey = (String) paras[1];
			Object value = paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}
			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			// 未选中元素时nodeKey为空串
			BaseElement element = pane.getWorkflowDesignerPane().getCurrentElement();
			String nodeKey = "";
			if (element != null) {
				nodeKey = element.getKey();
			}

			pane.setBillInfoCollection(billKey, value, nodeKey);
			return true;
		}
	}

	/**
	 * Passes the raw value to the pane for the given node key. Returns false only when the pane
	 * cannot be found.
	 */
	private class SetExceptionEntriesImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性值，返回false或true

			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			Object value = paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			pane.setExceptionEntries(nodeKey, value);

			return true;
		}
	}

	/**
	 * Same parameter layout as the exception-entry setter. The value is passed unchanged to the
	 * pane.
	 */
	private class SetAttributeCollectionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性值，返回false或true

			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			Object value = paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			pane.setAttributeCollection(nodeKey, value);

			return true;
		}
	}

	/**
	 * Same parameter layout as the exception-entry setter. The value is passed unchanged to the
	 * pane.
	 */
	private class SetTimeOutCollectionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性值，返回false或true

			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			Object value = paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return false;
			}

			pane.setTimeOutCollection(nodeKey, value);

			return true;
		}
	}

	/**
	 * Returns a data table for one property of an element or of the workflow. Returns null when
	 * the pane is missing.
	 */
	private class GetElementPropertyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 元素Key、paras[2]属性Key，返回属性的数据表，找不到面板时返回null

			String paneKey = (String) paras[0];
			String elementKey = (String) paras[1];
			String propertyKey = (String) paras[2];

			boolean isFromParent = false;
			if (paras.length > 3) {
				isFromParent = VarUtil.toBool(paras[3]);
			}
			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return null;
			}

			BaseElement element = pane.getWorkflowDesignerPane().getModel().getElement(elementKey);
			Object result = null;
			WorkFlow workFlow = pane.getWorkflow();

			// AttributeCollection needs a selected element. Without one the result stays null.
			if (propertyKey.equals("AttributeCollection")) {
				if (element != null) {
					Node node = workFlow.getNodeByKey(element.getKey());
					List<Attribute> attributeArray = node.getAttributeCollection();
					Object[][] vFieldDefSet = { { "name", Types.VARCHAR, 255, null }, { "description", Types.VARCHAR, 255, null },
							{ "sourceType", Types.VARCHAR, 255, null }, { "sourceBill", Types.VARCHAR, 255, null },
							{ "sourceField", Types.VARCHAR, 255, null }, { "dataType", Types.VARCHAR, 255, null },
							{ "initValueType", Types.INTEGER, null, null }, { "initValueTypeDef", Types.VARCHAR, 255, null },
							{ "initValue", Types.VARCHAR, 255, null }, { "feedbackType", Types.VARCHAR, 255, null },
							{ "feedbackBill", Types.VARCHAR, 255, null }, { "feedbackField", Types.VARCHAR, 255, null } };

					BKRowSet rs = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
					for (int i = 0; i < attributeArray.size(); i++) {
						Attribute attribute = attributeArray.get(i);
						rs.bkInsertRow();
						rs.bkUpdateString("name", attribute.getName());
						rs.bkUpdateString("description", attribute.getDescription());
						// sourceType and feedbackType are converted with toString, so both must be
						// non-null on every attribute.
						rs.bkUpdateString("sourceType", attribute.getSourceType().toString());
						rs.bkUpdateString("sourceBill", attribute.getSourceBill());
						rs.bkUpdateString("sourceField", attribute.getSourceField());
						rs.bkUpdateString("dataType", attribute.getDataType());
						rs.bkUpdateInt("initValueType", attribute.getInitValueType());
						rs.bkUpdateString("initValueTypeDef", attribute.getInitValueTypeDef());
						rs.bkUpdateString("initValue", attribute.getInitValue());
						rs.bkUpdateString("feedbackType", attribute.getFeedbackType().toString());
						rs.bkUpdateString("feedbackBill", attribute.getFeedbackBill());
						rs.bkUpdateString("feedbackField", attribute.getFeedbackField());
					}
					result = rs;
				}
			} else {
				List<Participator> p_collection = new ArrayList<>();
				// With no element found, the workflow-level participators are listed instead of a
				// node's.
				if (element == null) {
					p_collection = workFlow.getParticipatorCollection();
				} else {
					Node node = workFlow.getNodeByKey(element.getKey());
					p_collection = ((IProperty) node).getParticipatorCollection();
				}

				ParticipatorCollection collection = new ParticipatorCollection();

				// Only key, id, content, scope and type are copied into the TParticipator list
				// that feeds the conversion.
				ArrayList<TParticipator> participatorsCache = new ArrayList<>();
				for (Participator tp : p_collection) {
					TParticipator participator = new TParticipator();
					participator.setKey(tp.getKey());
					participator.setId(tp.getId());
					participator.setContent(tp.getContent());
					participator.setScope(tp.getScope());
					participator.setType(tp.getType());
					participatorsCache.add(participator);
				}
				collection.setList(participatorsCache);

				result = PropertyToRowSetUtil.toCovert(propertyKey, collection);
			}

			return result;
		}

	}

	/**
	 * Returns one row per UI option of the bill, with IsEnable taken from the matching workflow or
	 * node permission.
	 */
	private class LoadWFBillInfoOptUseDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 单据Key、paras[2]是否来自父面板，返回操作权限的数据表

			String paneKey = VarUtil.toString(paras[0]);
			String billKey = VarUtil.toString(paras[1]);

			// Unlike the other functions, paras[2] is required here, with no length check.
			boolean isFromParent = VarUtil.toBool(paras[2]);
			Object[][] vFieldDefSet = { { "OptKey", Types.VARCHAR, 255, null }, { "OptCaption", Types.VARCHAR, 255, null },
					{ "IsEnable", Types.INTEGER, null, null } };

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			// A missing pane or unknown bill key returns the empty table with its columns defined,
			// not null.
			if (pane == null) {
				return ret;
			}

			WorkFlow workFlow = pane.getWorkflow();
			BaseElement element = pane.getWorkflowDesignerPane().getCurrentElement();

			BillMetaData metaData = BillUIHelp.getBillMetaData();
			// An unknown bill key yields the empty table.
			if (metaData.MetaTables.Item(billKey) == null) {
				return ret;
			}
			BillMetaLinkedTable bmlt = metaData.MetaTables.Item(billKey).getLinkedTable();

			ArrayList<String> listUIOpt = new ArrayList<>(bmlt.getUIOptKeys());
			BillMetaWorkFlow internalMetaWorkFlow = bmlt.MetaWorkFlow;
			if (internalMetaWorkFlow != null) {
				int count = internalMetaWorkFlow.Count();
				BillMetaWorkFlowItem item;
				for (int i = 0; i < count; i++) {
					item = internalMetaWorkFlow.Item(i);

					if (item.OptKey == null || item.OptKey.isEmpty()) {
						continue;
					}

					// Workflow option keys are inserted at the front, so they end up ahead of the
					// UI option keys and in reverse of their item order.
					listUIOpt.add(0, item.OptKey);
				}
			}

			WFGroupHelper.getSortList(listUIOpt);

			for (int i = 0; i < listUIOpt.size(); i++) {
				String key = listUIOpt.get(i);
				BillMetaUIOpt bmt = bmlt.getUIOpt(key);

				if (bmt == null) {
					continue;
				}

				ret.bkInsertRow();
				ret.bkUpdateString("OptKey", key);
				ret.bkUpdateString("OptCaption", bmt.Caption);
				// Math.abs keeps the stored flag non-negative whatever sign VarUtil.toInt gives
				// for true.
				ret.bkUpdateInt("IsEnable", Math.abs(VarUtil.toInt(true)));

				ArrayList<UIOptPermission> list = new ArrayList<>();
				if (element != null) {
					Node node = workFlow.getNodeByKey(element.getKey());
					// Only Task and VoteTask nodes carry bill info here. Other selected node types
					// keep the default flag. Only the first WFBillInfo of the node or workflow is
					// consulted.
					if (node instanceof Task) {
						Task task = (Task) node;
						if (task.getBillInfoCollection().size() == 0) {
							continue;
						}
						list = (ArrayList<UIOptPermission>) ((WFBillInfo) task.getBillInfoCollection().get(0)).getOptCollection();
					} else if (node instanceof VoteTask) {
						VoteTask voteTask = (VoteTask) node;
						if (voteTask.getBillInfoCollection().size() == 0) {
							continue;
						}
						list = (ArrayList<UIOptPermission>) ((WFBillInfo) voteTask.getBillInfoCollection().get(0))
								.getOptCollection();
					} else {
						continue;
					}
				} else {
					if (workFlow.getBillInfoCollection().size() == 0) {
						continue;
					}
					list = (ArrayList<UIOptPermission>) ((WFBillInfo) workFlow.getBillInfoCollection().get(0)).getOptCollection();
				}

				// The first permission whose key matches wins, and later duplicates are ignored.
				for (UIOptPermission opt : list) {
					if (opt.getOptKey().equals(key)) {
						ret.bkUpdateInt("IsEnable", Math.abs(VarUtil.toInt(opt.isEnable())));
						break;
					}
				}
			}

			return ret;
		}

	}

	/**
	 * Returns one row per bill field, with visibility and edit flags taken from the first bill
	 * info's field permissions.
	 */
	private class LoadWFBillInfoDataUseDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 单据Key、paras[2]是否来自父面板、paras[3]是否显示无界面字段，返回字段权限的数据表

			String paneKey = (String) paras[0];
			String billKey = (String) paras[1];
			boolean isFromParent = false;
			if (paras.length > 2) {
				isFromParent = VarUtil.toBool(paras[2]);
			}
			boolean isShowNoUIField = true;
			if (paras.length > 3) {
				isShowNoUIField = VarUtil.toBool(paras[3]);
			}
			Object[][] vFieldDefSet = { { "FieldKey", Types.VARCHAR, 255, null }, { "FieldCaption", Types.VARCHAR, 255, null },
					{ "IsVisible", Types.INTEGER, null, null }, { "IsEditable", Types.INTEGER, null, null } };

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return ret;
			}

			WorkFlow workFlow = pane.getWorkflow();
			BaseElement element = pane.getWorkflowDesignerPane().getCurrentElement();

			BillMetaData metaData = BillUIHelp.getBillMetaData();
			if (metaData.MetaTables.Item(billKey) == null) {
				return ret;
			}
			BillMetaLinkedTable bmlt = metaData.MetaTables.Item(billKey).getLinkedTable();

			ArrayList<String> list = new ArrayList<>();
			for (BillMetaField field : bmlt.MetaFields.values()) {

				// When isShowNoUIField is false, fields with no UI location and grid fields are
				// left out of the table.
				if (!isShowNoUIField && (field.getUILocation() == EBillFieldLocation.ebflNone
						|| field.ControlType == EControlType.etGRID))
					continue;

				list.add(field.Key);
			}

			WFGroupHelper.getSortList(list);

			BillMetaField field;
			for (String key : list) {
				// The key came from MetaFields.values(), so the lookup finds that field again.
				field = bmlt.MetaFields.Item(key);

				ret.bkInsertRow();
				ret.bkUpdateString("FieldKey", field.Key);
				ret.bkUpdateString("FieldCaption", field.Caption);
				ret.bkUpdateInt("IsVisible", Math.abs(VarUtil.toInt(true)));
				ret.bkUpdateInt("IsEditable", Math.abs(VarUtil.toInt(false)));

				// If the workflow itself has no bill info, every field keeps the defaults (visible
				// 1, editable 0), even when a selected task has its own bill info.
				if (workFlow.getBillInfoCollection().size() == 0) {
					continue;
				}

				ArrayList<FieldPermission> list2 = new ArrayList<>();
				if (element != null) {
					Node node = workFlow.getNodeByKey(element.getKey());
					if (node instanceof Task) {
						Task task = (Task) node;
						if (task.getBillInfoCollection().size() == 0) {
							continue;
						}
						list2 = (ArrayList<FieldPermission>) ((WFBillInfo) task.getBillInfoCollection().get(0)).getFieldCollection();
					} else if (node instanceof VoteTask) {
						VoteTask voteTask = (VoteTask) node;
						if (voteTask.getBillInfoCollection().size() == 0) {
							continue;
						}
						list2 = (ArrayList<FieldPermission>) ((WFBillInfo) voteTask.getBillInfoCollection().get(0))
								.getFieldCollection();
					} else {
						continue;
					}
				} else {
					if (workFlow.getBillInfoCollection().size() == 0) {
						continue;
					}
					list2 = (ArrayList<FieldPermission>) ((WFBillInfo) workFlow.getBillInfoCollection().get(0)).getFieldCollection();
				}

				for (FieldPermission fieldPermission : list2) {
					if (fieldPermission.getFieldKey().equals(key)) {
						ret.bkUpdateInt("IsVisible", Math.abs(VarUtil.toInt(fieldPermission.isVisible())));
						ret.bkUpdateInt("IsEditable", Math.abs(VarUtil.toInt(fieldPermission.isEditable())));
						break;
					}
				}
			}

			return ret;
		}
	}

	/**
	 * Returns the three exception rows for a node or the workflow, marking those that have an
	 * entry.
	 */
	private class LoadExceptionEntriesDataTableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcKey, Object[] paras) throws Throwable {
			// paras[0] 复合控件的Key、 paras[1]
			// 节点Key、paras[2]是否来自父面板，返回异常处理的数据表

			String paneKey = (String) paras[0];
			String nodeKey = (String) paras[1];
			// paras[2] is required here as well.
			boolean isFromParent = VarUtil.toBool(paras[2]);
			Object[][] vFieldDefSet = { { "Type", Types.VARCHAR, 255, null }, { "TypeCaption", Types.VARCHAR, 255, null },
					{ "IsNeedDeal", Types.INTEGER, null, null }, { "Action", Types.VARCHAR, 255, null },
					{ "Route", Types.INTEGER, null, null } };

			BKRowSet ret = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);

			BPMModelDesignPane pane = getBPMModelDesignPane(paneKey, ui, isFromParent);
			if (pane == null) {
				return ret;
			}

			WorkFlow workFlow = pane.getWorkflow();

			Node node = workFlow.getNodeByKey(nodeKey);

			List<ExceptionEntry> exceptionEntries = workFlow.getExceptionEntries();

			// A node found by the key replaces the workflow-level entries entirely. An unknown or
			// empty node key falls back to the workflow's own entries.
			if (node != null) {
				exceptionEntries = node.getExceptionEntries();
			}

			// Builds exactly three rows in a fixed order: NoParticipator, then NoRoute, then All.
			// The loop below finds a type's row by stepping from the first row, so changing this
			// order or count breaks that lookup. Each row starts as not handled, with an empty
			// action and Route -1.
			for (int i = 0; i < 3; i++) {
				ret.bkInsertRow();
				if (i == 0) {
					ret.bkUpdateString("Type", ExceptionType.NoParticipator.toString());
					ret.bkUpdateString("TypeCaption", "没有参与者");
				} else if (i == 1) {
					ret.bkUpdateString("Type", ExceptionType.NoRoute.toString());
					ret.bkUpdateString("TypeCaption", "没有可用路径");
				} else if (i == 2) {
					ret.bkUpdateString("Type", ExceptionType.All.toString());
					ret.bkUpdateString("TypeCaption", "其他情况");
				}

				ret.bkUpdateInt("IsNeedDeal", Math.abs(VarUtil.toInt(false)));
				ret.bkUpdateString("Action", "");
				ret.bkUpdateInt("Route", -1);
			}

			ExceptionEntry entry;
			// Each entry starts again from the first row. NoParticipator stays on row 0 and
			// NoRoute moves to row 1. Any other type moves to row 2 (All). If two entries share a
			// type, the later one overwrites the earlier.
			for (int i = 0; i < exceptionEntries.size(); i++) {
				ret.bkFirst();
				entry = exceptionEntries.get(i);

				if (entry.getType() == ExceptionType.NoParticipator) {
					// 第一行，无需移动
				} else if (entry.getType() == ExceptionType.NoRoute) {
					ret.bkNext();
				} else {
					ret.bkNext();
					ret.bkNext();
				}

				ret.bkUpdateInt("IsNeedDeal", Math.abs(VarUtil.toInt(true)));
				ret.bkUpdateInt("Route", entry.getRoute());
				ret.bkUpdateString("Action", entry.getAction());
			}

			return ret;
		}
	}

}
