/*
 * Final subclass of MBillOperation that adds no members of its own.
 */
package com.vellelia.myerp.mid.BillMidLib;

public final class MBillOperationWeb extends MBillOperation {
}
