/*
 * Builds and wraps the property list of one workflow definition. The constructor creates a
 * PropertyHolderImpl and fills it through addNewProperty in a fixed order: id, key, caption and
 * version always, then, unless onlyShowModel is set, the full set of definition properties with
 * defaults. Every PropertyHolder method forwards to that holder, passing this where the holder
 * takes an owner. The typed id, key and caption accessors go through getPropertyValue and
 * setPropertyValue. nodeIDUsedMark is a separate field outside the property list.
 */
package com.vellelia.myerp.workflow.property;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyHolderImpl;
import com.vellelia.myerp.workflow.property.object.ExceptionEntryCollection;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.ReservedBillColumnCollection;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.List;

public class TWorkflowProperty implements PropertyHolder {
	/**
	 * Created first in the constructor, because every addNewProperty call adds to it.
	 */
	private PropertyHolderImpl holder = null;
	/**
	 * Starts at -1 and lives outside the property list, so setProperties leaves it unchanged.
	 */
	private int nodeIDUsedMark = -1;
	private boolean onlyShowModel = false;

	public TWorkflowProperty(boolean visibleFlag, boolean onlyShowModel) {
		this.holder = new PropertyHolderImpl();

		this.onlyShowModel = onlyShowModel;

		// Stored as an Integer; getID casts the value back to Integer, so storing another type
		// here makes getID throw ClassCastException.
		this.addNewProperty("id", -1);
		this.addNewProperty("key", "");
		this.addNewProperty("caption", "\u6d41\u7a0b\u540d\u79f0");
		this.addNewProperty(PropertyConstants.VERSION, 1);

		// With onlyShowModel true only the four basic properties exist, which is why the caption
		// change at the end of this block stays inside it.
		if (!onlyShowModel) {
			this.addNewProperty(PropertyConstants.DESC4INSTANCE, "");
			this.addNewProperty(PropertyConstants.START_ACTION, "");
			this.addNewProperty(PropertyConstants.AUDIT_DENY_ROUTE_NODE, "");
			this.addNewProperty(PropertyConstants.AUDIT_DENY_STATE, "");
			this.addNewProperty(PropertyConstants.AUDIT_DENY_STATE_OPT_TRIGGER, false);
			this.addNewProperty(PropertyConstants.AUDIT_DENY_STATE_OPT_KEY, "");
			this.addNewProperty(PropertyConstants.AUDIT_DENY_OPERATION, "");
			// Each constructor call creates its own collection objects as default values.
			this.addNewProperty(PropertyConstants.BILL_INFO_COLLECTION, new WFBillInfoCollection());
			this.addNewProperty(PropertyConstants.EXCEPTION_ENTRIES, new ExceptionEntryCollection());
			this.addNewProperty(PropertyConstants.RESERVED_BILL_COLUMN_COLLECTION, new ReservedBillColumnCollection());
			this.addNewProperty(PropertyConstants.VARIABLE_REF_DICTS, "");
			this.addNewProperty(PropertyConstants.START_CONDITION, "");
			this.addNewProperty(PropertyConstants.POST_CREATE_WORK_ITEM_TRIGGER, "");
			this.addNewProperty(PropertyConstants.POST_FINISH_WORK_ITEM_TRIGGER, "");
			this.addNewProperty(PropertyConstants.WORKITEM_PREACTION, "");
			this.addNewProperty(PropertyConstants.ENTRY_ACTION, "");
			this.addNewProperty(PropertyConstants.PARTICIPATOR_COLLECTION, new ParticipatorCollection());
			this.addNewProperty(PropertyConstants.START_INSTANCE_ICON, "StartInstance");
			// Condition-like defaults here are the strings True and False, not booleans.
			this.addNewProperty(PropertyConstants.START_INSTANCE_PRECONDITION, "True");
			this.addNewProperty(PropertyConstants.RESTART_INSTANCE_4BEGINNODE, "False");
			this.addNewProperty(PropertyConstants.POSTSTARTUIACTION, "");
			this.addNewProperty(PropertyConstants.RELATION_KEY_MAP_FORMULA, "");

			// Changes the caption field of the property object already added, giving it a Chinese
			// display caption while its lookup name stays the constant.
			getProperty(PropertyConstants.BILL_INFO_COLLECTION).caption = "全局单据";
		}
		// Applies in both modes, since key is always added.
		getProperty("key").visibleFlag = visibleFlag;
	}

	public boolean isOnlyShowModel() {
		return onlyShowModel;
	}

	public void addNewProperty(String caption, Object value) {
		Property prop = new Property(caption, value);
		holder.add(prop);
	}

	@Override
	public List getProperties() {
		return this.holder.getProperties();
	}

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	@Override
	public List getHeadProperties() {
		return null;
	}

	@Override
	public void setProperties(List newProperties) {
		this.holder.setProperties(newProperties);
	}

	@Override
	public Property getProperty(String caption) {
		return this.holder.getProperty(caption);
	}

	@Override
	public Object getPropertyValue(String caption) {
		return this.holder.getPropertyValue(this, caption);
	}

	@Override
	public void setPropertyValue(String caption, Object value) {
		this.holder.setPropertyValue(this, caption, value);
	}

	@Override
	public boolean existProperty(String caption) {
		return this.holder.existProperty(caption);
	}

	public int getNodeIDUsedMark() {
		return nodeIDUsedMark;
	}

	public void setNodeIDUsedMark(int nodeIDUsedMark) {
		this.nodeIDUsedMark = nodeIDUsedMark;
	}

	/**
	 * Unboxes the stored value: throws ClassCastException if it is not an Integer and
	 * NullPointerException if it is null.
	 */
	public int getID() {
		return ((Integer) this.getPropertyValue("id")).intValue();
	}

	public String getKey() {
		return (String) this.getPropertyValue("key");
	}

	public void setKey(String key) {
		this.setPropertyValue("key", key);
	}

	public void setCaption(String caption) {
		this.setPropertyValue("caption", caption);
	}

	public String getCaption() {
		return (String) this.getPropertyValue("caption");
	}
}
