package com.vellelia.myerp.billdesign.opt;

import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;

/**
 * The abstract modifier is implicit on an interface. Implementers must supply all nine methods,
 * since none has a default body.
 */
public abstract interface IOptCallBack {

	void refreshPropertyPane();

	void refreshManagerPane();

	void setUIOptKey(int paramInt, Object paramObject);

	void setUIOptCaption(int paramInt, Object paramObject);

	void setSubOptKey(int paramInt, Object paramObject);

	void delectOpt(int paramInt1, int paramInt2);

	int newOpt(int paramInt1, int paramInt2, Object paramObject);

	BillMetaUIOptCollection getUIOpts();

	BillMetaOptCollection getSubOpts();

}
