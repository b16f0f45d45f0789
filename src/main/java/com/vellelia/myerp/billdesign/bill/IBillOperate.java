/*
 * Notified when a new bill is created from a list, or when editing toggles.
 */
package com.vellelia.myerp.billdesign.bill;

import java.util.ArrayList;

public interface IBillOperate {
  void fireNewBill(ArrayList list);
  
  void fireEditBill(boolean editing);
}
