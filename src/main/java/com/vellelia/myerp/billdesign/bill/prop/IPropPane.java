/*
 * Property pane contract: it exposes a JComponent, takes any object to show, and supports
 * refreshing, stopping edits and clearing.
 */
package com.vellelia.myerp.billdesign.bill.prop;

import javax.swing.JComponent;

public interface IPropPane {
  public JComponent toComponent();

  public void update(Object obj);

  public void refresh();

  public void stopEditing();

  public void clear();
}
