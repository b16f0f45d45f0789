/*
 * Base for UI operations: it holds the operation key and an ordered list of sub-operations that
 * subclasses run through three doOpt overloads. It also keeps a need-init-form flag.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;

import java.util.ArrayList;
import java.util.List;

public abstract class IUIOperation {
	/**
	 * Addition order is execution order; getSubOpt indexes this list, and CommonOperation checks
	 * its size against SubOptDataIdxes.
	 */
	protected List<SubOpt> subOpts = new ArrayList<SubOpt>();
	protected boolean _needInitForm = false;
	protected String uiOrgOptKey;
	protected String uiOptKey;

	public abstract BillViewer doOpt(BillViewer ui) throws Throwable;

	public abstract BillViewer doOpt(BillViewer ui, BillMetaUIOpt metaUIOpt) throws Throwable;

	public abstract BillViewer doOpt(BillViewer ui, BillMetaUIOpt metaUIOpt, boolean bRunMidOptOnly, boolean bRunMultiOptOnly) throws Throwable;

	public String getUIOptKey() {

		return uiOptKey;
	}

	public void addSubOpt(SubOpt o) {

		// The null check only runs when assertions are enabled.
		assert o != null;
		this.subOpts.add(o);
	}
	
	public SubOpt getSubOpt(int index) {

		return subOpts.get(index);
	}

	public int getSubOptCount() {

		return subOpts.size();
	}
	
	public void setNeedInitForm(boolean needInitForm) {

		_needInitForm = needInitForm;
	}

	public boolean isNeedInitForm() {

		return _needInitForm;
	}
}
