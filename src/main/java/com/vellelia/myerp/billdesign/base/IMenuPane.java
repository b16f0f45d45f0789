/*
 * Menu actions a pane handles: new, clone, delete, import, export, plus named commands with an
 * argument.
 */
package com.vellelia.myerp.billdesign.base;

public interface IMenuPane {
  void doNewOpt();
  
  void doCloneOpt();
  
  void doDeleteOpt();
  
  void doImportOpt();
  
  void doExportOpt();
  
  void fireCommand(String command, Object argument);
}
