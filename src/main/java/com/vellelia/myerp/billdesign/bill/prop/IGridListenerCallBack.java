/*
 * Callback that lets a grid listener add a row and reach its parent JDialog.
 */
package com.vellelia.myerp.billdesign.bill.prop;

import javax.swing.JDialog;

public interface IGridListenerCallBack {
  public void createNewRow();

  public JDialog getParentDialog();
}
