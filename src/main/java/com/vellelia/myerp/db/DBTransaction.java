/*
 * Declares no members of its own; it only extends IDBTransaction.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.common.intf.IDBTransaction;

public interface DBTransaction extends IDBTransaction {
}
