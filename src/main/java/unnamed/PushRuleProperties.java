/*
 * Holds the properties of one push rule as named Property entries in a PropertyHolderImpl. The
 * constructor fills them in a fixed order, and the PropertyHolder methods then read and change
 * them by forwarding to that holder. Empty maximum, minimum and default push values are replaced
 * with defaults, two of them built from the rule key.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyHolderImpl;

import java.util.List;

/**
 * 下推字段属性
 */
public final class PushRuleProperties implements PropertyHolder {
	
	private PropertyHolderImpl holder = new PropertyHolderImpl();

	/**
	 * Parameter order differs from storage order: relatedFieldKey is stored as
	 * RelationKeyOnTgtField after SrcBillIDFieldKey, and each boolean flag is stored before its
	 * field list.
	 */
	@SuppressWarnings("unchecked")
	public PushRuleProperties(String key, String caption,  
			String srcBillKey, String tgtBillKey, String allowOver, 
			String srcTreeFields, String tgtTreeFields, 
			boolean isOnlyShowSrcFields, boolean isOnlyShowTgtFields, 
			String relationFieldKey, 
			String relatedFieldKey, String srcBillIDFieldKey,
			String maxPushValue, String minPushValue, String defaultPushValue, String parentRelationKey) {
		super();
		addProperty("key", key);
		addProperty("caption", caption);
		addProperty("SrcBillKey", srcBillKey);
		addProperty("TgtBillKey", tgtBillKey);
		addProperty("AllowOver", allowOver);
		
		addProperty("IsOnlyShowSrcTreeFields", isOnlyShowSrcFields);
		addProperty("SrcTreeFields", srcTreeFields);
		addProperty("IsOnlyShowTgtTreeFields", isOnlyShowTgtFields);
		addProperty("TgtTreeFields", tgtTreeFields);
		
		addProperty("RelationFieldKey", relationFieldKey);
		addProperty("SrcBillIDFieldKey", srcBillIDFieldKey);
		addProperty("RelationKeyOnTgtField", relatedFieldKey);
		if (maxPushValue == null || maxPushValue.length() == 0) {
			// With key Qty this gives WFMapSourceData({Qty})-WFMapPushedData({Qty}); a null key
			// puts {null} in the text. The default push value below uses the same expression.
			maxPushValue = "WFMapSourceData({" + key + "})-WFMapPushedData({" + key + "})";
		}
		addProperty("MaxPushValue", maxPushValue);
		if (minPushValue == null || minPushValue.length() == 0) {
			// An empty minimum becomes the text 0.0, not a number.
			minPushValue = "0.0";
		}
		addProperty("MinPushValue", minPushValue);
		if (defaultPushValue == null || defaultPushValue.length() == 0) {
			defaultPushValue = "WFMapSourceData({" + key + "})-WFMapPushedData({" + key + "})";
		}
		addProperty("DefaultPushValue", defaultPushValue);
		addProperty("ParentRelationKey", parentRelationKey);
	}
	
	/**
	 * Adds a new entry to the holder; this method does not check for a repeated key.
	 */
	private void addProperty(String key, Object value) {
		Property property = new Property(key, value);
		this.holder.add(property);
	}

	/**
	 * Returns null rather than an empty list.
	 */
	public final List getHeadProperties() {
		return null;
	}
	
	public final List getProperties() {
		return this.holder.getProperties();
	}

	@SuppressWarnings("unchecked")
	public final void setProperties(List properties) {
		this.holder.setProperties(properties);
	}

	public final Property getProperty(String key) {
		return this.holder.getProperty(key);
	}

	public final Object getPropertyValue(String key) {
		return this.holder.getPropertyValue(this,key);
	}

	public final void setPropertyValue(String key, Object value) {
		this.holder.setPropertyValue(this, key, value);
	}

	public final boolean existProperty(String key) {
		return this.holder.existProperty(key);
	}

}
