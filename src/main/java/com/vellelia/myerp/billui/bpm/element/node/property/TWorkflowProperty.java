package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyHolderImpl;
import com.vellelia.myerp.billui.bpm.element.workflow.PropertyConstants;

import java.util.List;

/**
 * Property holder for the workflow as a whole. Storage goes through PropertyHolderImpl, but
 * reading BILL_INFO_KEY is handled specially in getPropertyValue.
 */
public class TWorkflowProperty implements PropertyHolder {
	private PropertyHolderImpl propertyImpl = new PropertyHolderImpl();
	private int nodeIDUsedMark = -1;

	/**
	 * "id" is seeded as an Integer because getID casts it back to Integer. Storing another type
	 * under "id" makes getID throw ClassCastException.
	 */
	public TWorkflowProperty() {
		this.addNewProperty("id", -1);
		this.addNewProperty("key", "");
		this.addNewProperty("caption", "流程名称");
	}

	public void addNewProperty(String propertyKey, Object propertyValue) {
		propertyImpl.add(new Property(propertyKey, propertyValue));
	}

	@Override
	public List<Property> getProperties() {
		return propertyImpl.getProperties();
	}

	@Override
	public void setProperties(List<Property> properties) {
		propertyImpl.setProperties(properties);
	}

	@Override
	public Property getProperty(String propertyKey) {
		return propertyImpl.getProperty(propertyKey);
	}

	@Override
	public Object getPropertyValue(String propertyKey) {
		// The key is matched ignoring case. This branch needs a non-null stored value, because
		// toString runs before the override is checked. It also needs BILL_INFO_COLLECTION to hold
		// a WFBillInfoCollection, or the cast fails.
		if (propertyKey.equalsIgnoreCase(PropertyConstants.BILL_INFO_KEY)) {
			String value = propertyImpl.getPropertyValue(this, propertyKey).toString();
			// The first bill info's meta key takes precedence over the stored value
			WFBillInfoCollection c = (WFBillInfoCollection) this.getPropertyValue(PropertyConstants.BILL_INFO_COLLECTION);
			if (c.getList().size() > 0) {
				value = c.getList().get(0).getMetaKey();
			}
			return value;
		} else {
			return propertyImpl.getPropertyValue(this, propertyKey);
		}
	}

	@Override
	public void setPropertyValue(String propertyKey, Object propertyValue) {
		propertyImpl.setPropertyValue(this, propertyKey, propertyValue);
	}

	@Override
	public boolean existProperty(String propertyKey) {
		return propertyImpl.existProperty(propertyKey);
	}

	public int getNodeIDUsedMark() {
		return nodeIDUsedMark;
	}

	public void setNodeIDUsedMark(int nodeIDUsedMark) {
		this.nodeIDUsedMark = nodeIDUsedMark;
	}

	/**
	 * Throws NullPointerException when unboxing if "id" has been set to null.
	 */
	public int getID() {
		return (Integer) this.getPropertyValue("id");
	}

	public String getKey() {
		return (String) this.getPropertyValue("key");
	}

	@Override
	public List<Property> getHeadProperties() {
		return null;
	}
}
