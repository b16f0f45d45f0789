/*
 * Declares a final class that only inherits from BillDocStoreProvider and adds nothing of its own.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import unnamed.BillDocStoreProvider;

public final class OperationAssign extends BillDocStoreProvider {
}
