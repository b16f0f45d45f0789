/*
 * Describes one bill loaded in a workflow: its meta key plus a list of field permissions and a
 * list of operation-control permissions. getDeepClone rebuilds both lists from cloned elements, so
 * the copy shares no permission objects or lists with the source.
 */
package com.vellelia.myerp.workflow.property.object;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 工作流内加载的单据信息
 *
 */
public class TWFBillInfo {
	public TWFBillInfo() {
	}

	/**
	 * 单据唯一标识
	 */
	private String metaKey = "";

	public String getMetaKey() {
		return this.metaKey;
	}

	public void setMetaKey(String value) {
		this.metaKey = value;
	}

	/**
	 * 单据字段权限配置项
	 */
	private List fieldCollection = new ArrayList();

	/**
	 * Returns the live list, so callers that add to it change this bill info directly.
	 */
	public List getFieldCollection() {
		return this.fieldCollection;
	}

	public void setFieldCollection(List value) {
		this.fieldCollection = value;
	}

	/**
	 * 操作控件权限配置项
	 */
	private List optCollection = new ArrayList();

	public List getOptCollection() {
		return this.optCollection;
	}

	public void setOptCollection(List value) {
		this.optCollection = value;
	}

	/**
	 * Each element is cast, so a list holding anything other than TFieldPermission, or
	 * TUIOptPermission in the second list, throws ClassCastException. A null element or a list set
	 * to null throws NullPointerException.
	 */
	public TWFBillInfo getDeepClone() {
		TWFBillInfo w = new TWFBillInfo();
		w.setMetaKey(this.metaKey);

		List fc = new ArrayList();
		Iterator it = this.fieldCollection.iterator();
		while (it.hasNext()) {
			TFieldPermission tf = (TFieldPermission) it.next();
			fc.add(tf.getDeepClone());
		}
		w.setFieldCollection(fc);

		List oc = new ArrayList();
		Iterator io = this.optCollection.iterator();
		while (io.hasNext()) {
			TUIOptPermission tu = (TUIOptPermission) io.next();
			oc.add(tu.getDeepClone());
		}
		w.setOptCollection(oc);
		return w;
	}

	public String toString() {
		return this.metaKey;
	}

}
