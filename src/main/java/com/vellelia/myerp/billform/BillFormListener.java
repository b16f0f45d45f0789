/*
 * Interface with no members of its own; it only extends BillFormUnitListener.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.intf.BillFormUnitListener;

public interface BillFormListener extends BillFormUnitListener {

}
