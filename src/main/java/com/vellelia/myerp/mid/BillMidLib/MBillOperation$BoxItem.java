/*
 * Holds a pair of untyped values, first and second, both starting as null.
 */
package com.vellelia.myerp.mid.BillMidLib;

final class MBillOperation$BoxItem {
	public Object first;
	public Object second;

	public MBillOperation$BoxItem() {
		this.first = null;
		this.second = null;
	}
}
