/*
 * One designer pane: exposes its component, tool panes and source panel, and takes save, cancel,
 * clipboard, undo, redo, reset and refresh commands, and reports modification.
 */
package com.vellelia.myerp.billdesign.base;

import java.awt.Component;

public interface IDesignPane {
  Component toComponent();
  
  Component getToolPane(int toolId);
  
  int getActiveToolID();
  
  void save();
  
  void cancel();
  
  void doCmd(int command);
  
  void togglePropPane();
  
  void copy();
  
  void paste();
  
  void endEdit();
  
  void cut();
  
  void undo();
  
  void redo();
  
  void resetStatus();
  
  void fireIsViewPropertyChanged(String key, String propertyName, boolean value);
  
  boolean isModified();
  
  Component getSourcePanel();
  
  void update();
  
  String getKey();
  
  String getTooltip();
}
