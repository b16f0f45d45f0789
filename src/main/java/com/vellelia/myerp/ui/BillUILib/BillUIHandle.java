/*
 * Re-exposes the billui BillUIHandle in this package, adding no behavior.
 */
package com.vellelia.myerp.ui.BillUILib;

public class BillUIHandle extends com.vellelia.myerp.billui.function.BillUIHandle {
  private static final long serialVersionUID = 1L;

}
