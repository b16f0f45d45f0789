/*
 * Callback for operation editing: refresh the property and manager panes, set operation keys and
 * captions by row, create and delete operations of a given kind, and reach both operation
 * collections.
 */
package com.vellelia.myerp.billdesign.opt;

import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;

public abstract interface IOptCallBack {

	void refreshPropertyPane();

	void refreshManagerPane();

	void setUIOptKey(int row, Object optKey);

	void setUIOptCaption(int row, Object optCaption);

	void setSubOptKey(int row, Object optKey);

	void delectOpt(int row, int kind);

	int newOpt(int row, int kind, Object opt);

	BillMetaUIOptCollection getUIOpts();

	BillMetaOptCollection getSubOpts();

}
