package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaTimerTasks extends GenericKeyCollection<BillMetaTimerTask> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaTimerTask";

	public BillMetaTimerTasks() {
		super(BillMetaTimerTask.class, XML_ELEMENTKEY);
	}

	public BillMetaTimerTasks(XMLPropertyBagBaseObject parent) {
		super(BillMetaTimerTask.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	public static final String METANAME = "BillMetaTimerTasks";

	/**
	 * The task whose TaskKey is taskKey, or null.
	 */
	public BillMetaTimerTask getTaskByKey(int taskKey) {
		return Item(String.valueOf(taskKey));
	}
}
