/*
 * Notified with the key and row index when the selected table row changes.
 */
package com.vellelia.myerp.billdesign.opt;

public abstract interface IOptManageCallBack {

	void selectTableChanged(String key, int rowIndex);

}
