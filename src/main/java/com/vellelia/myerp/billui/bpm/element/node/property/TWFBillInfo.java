package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.workflow.property.object.TFieldPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions for one bill, identified by metaKey: a field permission list and a UI operation
 * permission list.
 */
public class TWFBillInfo {
	private String metaKey = "";
	private List<TFieldPermission> fieldCollection = new ArrayList<TFieldPermission>();
	private List<TUIOptPermission> optCollection = new ArrayList<TUIOptPermission>();

	public String getMetaKey() {
		return metaKey;
	}

	public void setMetaKey(String metaKey) {
		this.metaKey = metaKey;
	}

	public List<TFieldPermission> getFieldCollection() {
		return fieldCollection;
	}

	public void setFieldCollection(List<TFieldPermission> fieldCollection) {
		this.fieldCollection = fieldCollection;
	}

	public List<TUIOptPermission> getOptCollection() {
		return optCollection;
	}

	public void setOptCollection(List<TUIOptPermission> optCollection) {
		this.optCollection = optCollection;
	}

	/**
	 * Each element is copied through its own getDeepClone, so changing the clone's permissions
	 * never touches this instance. A null element in either list throws NullPointerException.
	 */
	public TWFBillInfo getDeepClone() {
		TWFBillInfo o = new TWFBillInfo();

		o.setMetaKey(this.metaKey);

		List<TFieldPermission> fc = new ArrayList<TFieldPermission>();
		for (TFieldPermission f : this.fieldCollection) {
			fc.add(f.getDeepClone());
		}
		o.setFieldCollection(fc);

		List<TUIOptPermission> oc = new ArrayList<TUIOptPermission>();
		for (TUIOptPermission opt : this.optCollection) {
			oc.add(opt.getDeepClone());
		}
		o.setOptCollection(oc);

		return o;
	}
	
	@Override
	public String toString(){
        return this.metaKey;
	}

}
