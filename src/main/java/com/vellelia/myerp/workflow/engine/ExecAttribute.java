/*
 * Holds one workflow variable at run time: the constructor copies its source, type and write-back
 * settings from the model Attribute, and the value lives in a DAttribute row in the instance data
 * cache. The row is created lazily by initDataRow on the first getValue, which loads an initial
 * value from a literal, an expression or a bill field. It is also created lazily on the first
 * setValue, which leaves it unloaded before storing. bangdingDBO can attach an existing row
 * beforehand instead. System variables never get a row: getValue computes them on each call and
 * setValue ignores them. feedBack copies the current value back into the configured bill field.
 */
package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.SystemVariables;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.data.row.DAttribute;
import com.vellelia.myerp.workflow.document.mid.DocumentMid;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.attribute.Attribute;
import com.vellelia.myerp.workflow.model.enums.FeedbackType;
import com.vellelia.myerp.workflow.model.enums.SourceType;

import lombok.SneakyThrows;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

/**
 * 运行时的属性数据
 */
public class ExecAttribute {

	public static final int GLOBAL_BILL = 1;
	public static final int NODE_BILL = 2;
	public static final int SYSTEM = 3;
	public static final int CUSTOM = 4;
	public static final int NO_FEEDBACK = 5;

	private String name = null;

	private SourceType sourceType = null;
	private String sourceBill = null;
	private String sourceField = null;

	private String dataType = null;
	/**
	 * Stays -1 when dataType is none of the six names the constructor tests, which makes setValue
	 * reject every value for a Custom variable.
	 */
	private int dataTypeCode = -1;

	private String initValue = null;

	private FeedbackType feedbackType = null;
	private String feedbackBill = null;
	private String feedbackField = null;

	// meta
	private int instanceID = -1;
	private int nodeID = -1;

	// db
	private DAttribute attributeRow = null;

	// 构造函数
	public ExecAttribute(Attribute data, WFInstance instance, int nodeID) {

		// copy
		this.name = data.getName();
		this.sourceType = data.getSourceType();

		// dataType
		this.dataType = data.getDataType();

		// Codes are Integer 1, Double 2, String 3, Boolean 5, Date 7 and BigDecimal 17; the match
		// ignores case, so "string" also gives 3.
		if (this.dataType.equalsIgnoreCase("String")) this.dataTypeCode = 3;
		else if (this.dataType.equalsIgnoreCase("Integer")) this.dataTypeCode = 1;
		else if (this.dataType.equalsIgnoreCase("Double")) this.dataTypeCode = 2;
		else if (this.dataType.equalsIgnoreCase("BigDecimal")) this.dataTypeCode = 17;
		else if (this.dataType.equalsIgnoreCase("Boolean")) this.dataTypeCode = 5;
		else if (this.dataType.equalsIgnoreCase("Date")) this.dataTypeCode = 7;

		// Only the fields the source type needs are copied; a GlobalBill source leaves sourceBill
		// null, which later selects the instance bill document rather than a node bill.
		switch (this.sourceType) {
		case GlobalBill:
			this.sourceField = data.getSourceField();
			break;

		case NodeBill:
			this.sourceBill = data.getSourceBill();
			this.sourceField = data.getSourceField();
			break;

		case System:
			this.initValue = data.getInitValue();
			break;

		case Custom:
			this.initValue = data.getInitValue();
			break;
		}

		// MFeedback
		this.feedbackType = data.getFeedbackType();
		// The same rule holds for write-back: a null feedbackBill makes feedBack target the
		// instance bill document.
		if (this.feedbackType == FeedbackType.GlobalBill) {
			this.feedbackField = data.getFeedbackField();
		} else if (this.feedbackType == FeedbackType.NodeBill) {
			this.feedbackBill = data.getSourceBill();
			this.feedbackField = data.getFeedbackField();
		}

		this.instanceID = instance.getInstanceID();
		this.nodeID = nodeID;
	}

	/**
	 * Attaches a row loaded elsewhere, so getValue and setValue use it instead of creating a new
	 * one.
	 */
	public void bangdingDBO(DAttribute ad) {
		this.attributeRow = ad;
	}

	@SneakyThrows
	private void initDataRow(MWorkflowExecContext context, boolean bIsLoadValue) throws ParseException {

		this.attributeRow = new DAttribute();
		this.attributeRow.setInstanceID(this.instanceID);
		this.attributeRow.setVarName(this.name);
		this.attributeRow.setNodeID(this.nodeID);
		this.attributeRow.setDataType(this.dataType);

		// The row joins the instance cache before any value is set, so it is registered even when
		// bIsLoadValue is false.
		context.getWorkflowInstance().getDataCache().getAttribute().addRow(this.attributeRow);

		if (bIsLoadValue) {
			Object value = null;

			if (this.sourceType == SourceType.Custom) {

				// A leading '=' marks an expression, so "=1+2" evaluates "1+2"; initValue must be
				// non-empty here because charAt(0) is read first.
				if (this.initValue.charAt(0) == '=') {
					value = context.getWorkflowMidExp().evaluate(this.initValue.substring(1), "计算自定义变量初始值");
				} else {
					// Literal text is parsed by the declared type; a dataType outside the six
					// names leaves value null.
					value = null;
					if (this.dataType.equalsIgnoreCase("String")) {
						value = this.initValue;
					} else if (this.dataType.equalsIgnoreCase("Integer")) {
						value = Integer.parseInt(this.initValue);
					} else if (this.dataType.equalsIgnoreCase("Double")) {
						value = Double.parseDouble(this.initValue);
					} else if (this.dataType.equalsIgnoreCase("BigDecimal")) {
						value = VarUtil.toBigDecimal(this.initValue);
					} else if (this.dataType.equalsIgnoreCase("Boolean")) {
						value = Boolean.parseBoolean(this.initValue);
					} else if (this.dataType.equalsIgnoreCase("Date")) {
						value = DateFormat.getInstance().parse(this.initValue);
					}
				}
			} else {
				// Non-Custom variables read the field from the instance bill when sourceBill is
				// null, and otherwise from the named node bill.
				DocumentMid doc;
				if (this.sourceBill == null) {
					doc = context.getInstanceBillDoc();
				} else {
					doc = context.getNodeBillDoc(this.sourceBill);
				}
				value = doc.getFieldValue(this.sourceField);
			}
			this.attributeRow.setValue(value);
		}

	}

	public Object getValue(MWorkflowExecContext context) throws ParseException {

		// 抽取出来的属性对应系统变量
		if (this.sourceType == SourceType.System) {
			// System variables are recomputed on each call and never stored: NOW gives the current
			// time, OPERATOR the operator ID from the bill context, and RESULTINFO the user info
			// of the work item being updated; any other name throws.
			if (this.initValue.equalsIgnoreCase(SystemVariables.NOW)) return new java.util.Date(Calendar.getInstance()
					.getTimeInMillis());
			else if (this.initValue.equalsIgnoreCase(SystemVariables.OPERATOR)) return context.getMidBillContext()
					.getEnv().getOperatorID();
			else if (this.initValue.equalsIgnoreCase(SystemVariables.RESULTINFO)) {
				WorkItem wi = context.getCurUpdateWorkItem();
				return wi.getUserInfo();
			} else throw new RuntimeException("指定的系统变量不存在");

		}

		// The first read creates the row and loads its initial value.
		if (this.attributeRow == null) initDataRow(context, true);

		// A stored Date value may be a java.sql.Date or a java.util.Date. It is returned as
		// java.util.Date, the same type NOW yields.
		if (this.attributeRow.getValue() == null || !this.attributeRow.getDataType().equalsIgnoreCase("Date")) {
			return this.attributeRow.getValue();
		} else {
			java.util.Date storedDate = (java.util.Date) this.attributeRow.getValue();
			java.util.Date tempDate = new java.util.Date(storedDate.getTime());
			return tempDate;
		}

	}

	public void setValue(MWorkflowExecContext context, Object value) throws ParseException {

		// System variables are read-only; writes to them are dropped without error.
		if (this.sourceType == SourceType.System) return;

		if (this.sourceType == SourceType.Custom) {
			Boolean bFlag = false;

			// Codes 17, 1 and 2 fall through to one numeric check, so an Integer variable accepts
			// 2.5 as a Double; a null value fails every instanceof and is rejected.
			switch (this.dataTypeCode) {
			case 17:
				;
			case 1:
				;
			case 2:
				bFlag = (value instanceof Integer) || (value instanceof Double) || (value instanceof BigDecimal);
				break;

			case 3:
				bFlag = value instanceof String;
				break;

			case 7:
				bFlag = value instanceof java.util.Date;
				break;

			case 5:
				bFlag = value instanceof Boolean;
				break;
			}

			if (!bFlag) throw new BKError("错误的数据类型");
		}

		// A row made here skips loading the initial value, since the value is overwritten at once.
		if (this.attributeRow == null) initDataRow(context, false);

		this.attributeRow.setValue(value);

	}

	public void feedBack(MWorkflowExecContext context) throws ParseException {
		if (this.feedbackType == FeedbackType.NoFeedback) return;

		DocumentMid doc;
		if (this.feedbackBill == null) doc = context.getInstanceBillDoc();
		else doc = context.getNodeBillDoc(this.feedbackBill);

		// The value written is whatever getValue returns, so a System variable writes its computed
		// value and an unread attribute is loaded first; a missing document skips the write.
		if (doc != null) doc.setFieldValue(context.getMidBillContext(), this.feedbackField, this.getValue(context));
	}

	public String getName() {
		return this.name;
	}

}
