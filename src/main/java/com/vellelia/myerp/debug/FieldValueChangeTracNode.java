/*
 * Records one field value change as a trace node: the field, its old and new values, and a context
 * object. checkBreakPoint suspends the debug thread when a matching field-change breakpoint is
 * enabled or the thread is stepping. Resume and each step command also call notifyUpdate on the
 * thread, and selecting the node shows its four values in the VariablePanel.
 */
package com.vellelia.myerp.debug;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import unnamed.AbstractConfigItem;
import unnamed.DebugTraceNode;
import unnamed.FieldValueChangeMeta;
import unnamed.VariablePanel;

/**
 * 字段值改变node
 * 
 *
 */
public class FieldValueChangeTracNode extends DebugTraceNode {
	private BillMetaField field;
	private Object oldValue;
	private Object newValue;
	private Object context;

	public FieldValueChangeTracNode(DebugThread debugThread, BillMetaField field, Object oldValue, Object newValue, Object context, StackTraceElement[] stackTrace) {
		super(debugThread, stackTrace);
		this.field = field;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.context = context;
	}

	/**
	 * A breakpoint matches when it is an enabled FieldValueChangeMeta whose table key matches the
	 * key of the field's parent linked table and whose field key matches the field's Key, both
	 * tested with BreakPoints.matches. The first match ends the scan. With skipAll set, no
	 * breakpoint is tested, but stepping still suspends the thread.
	 */
	@Override
	public void checkBreakPoint() {
		BreakPoints breakPoints = BreakPoints.getInstance();
		BillMetaField field = this.field;
		boolean shouldBreak = false;
		if (!breakPoints.skipAll) {
			for (AbstractConfigItem bi : (ArrayList<AbstractConfigItem>) breakPoints.breakPoints) {
				if (bi instanceof FieldValueChangeMeta) {
					if (bi.enabled) {
						FieldValueChangeMeta fvcm = (FieldValueChangeMeta) bi;

						String formKey = field.getParentLinkedTable().getKey();
						String compKey = field.Key;
						shouldBreak = (fvcm.enabled && BreakPoints.matches(fvcm.metaTableKey, formKey) && BreakPoints.matches(fvcm.fieldKey, compKey));
						if (shouldBreak) {
							break;
						}
					}
				}
			}
		}
		if (shouldBreak || debugThread.debugState.isStepping()) {
			debugThread.suspendThread();
		}
	}

	/*
	 * 
	 * @see unnamed.DebugTraceNode#resume()
	 */
	@Override
	public void resume() {
		// Resume and each step let the base node act first, then call notifyUpdate on the thread.
		super.resume();
		debugThread.notifyUpdate();
	}

	/*
	 * 
	 * @see unnamed.DebugTraceNode#stepOver()
	 */
	@Override
	public void stepOver() {
		super.stepOver();
		debugThread.notifyUpdate();
	}

	/*
	 * 
	 * @see unnamed.DebugTraceNode#stepInto()
	 */
	@Override
	public void stepInto() {
		super.stepInto();
		debugThread.notifyUpdate();
	}

	/*
	 * 
	 * @see unnamed.DebugTraceNode#stepOut()
	 */
	@Override
	public void stepOut() {
		super.stepOut();
		debugThread.notifyUpdate();
	}

	@Override
	public boolean canResume() {
		return true;
	}

	@Override
	public boolean canStepOver() {
		return true;
	}

	@Override
	public boolean canStepInto() {
		return true;
	}

	@Override
	public boolean canStepOut() {
		return true;
	}

	/**
	 * Resume and all three steps are offered; dropping to this frame is not.
	 */
	@Override
	public boolean canDrop2Frame() {
		return false;
	}

	@Override
	public String getText() {
		StringBuffer buffer = new StringBuffer();

		// For example, Caption Amount, Key amt, old value 1 and new value 2 give "Amount(amt)  1
		// --> 2"; a null value prints as null.
		buffer.append(field.Caption).append("(").append(field.Key).append(")  ").append(oldValue).append(" --> ").append(newValue);

		return buffer.toString();
	}

	@Override
	public String toString() {
		return getText();
	}

	/*
	 * 
	 * @see unnamed.DebugTraceNode#select()
	 */
	@Override
	public void select() {
		// Loads the VariableViewer document before showing the variables; any failure is printed
		// and swallowed.
		try {
			DesignerUtil.loadDocumentOrFormat("VariableViewer", true, true);
			VariablePanel.getInstance().showVariables(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/*
	 * 
	 * @see unnamed.DebugTraceNode#unSelect()
	 */
	@Override
	public void unSelect() {
	}

	/*
	 * 
	 * @see unnamed.DebugTraceNode#getVariablesValues()
	 */
	@Override
	public HashMap getVariablesValues() {
		// LinkedHashMap keeps the order Context, Field, OldValue, NewValue while still meeting the
		// HashMap return type.
		LinkedHashMap variables = new LinkedHashMap();

		variables.put("Context", context);
		variables.put("Field", field);
		variables.put("OldValue", oldValue);
		variables.put("NewValue", newValue);

		return variables;
	}

}
