/*
 * Runnable that arranges the designer for debugging. It calls select(2) on the design helper and
 * loads the DebugThreadViewer and ExpressionDebugger documents. It then opens the expression
 * display, variable and console panes through the perspective manager, but only those whose panel
 * singleton is not yet present.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;

public final class DebugViewerOpener implements Runnable {
   @Override
   public final void run() {
      try {
         DesignerUtil.getDesignHelper().select(2);
         DesignerUtil.loadDocumentOrFormat("DebugThreadViewer", true, true);
         DesignerUtil.loadDocumentOrFormat("ExpressionDebugger", true, true);
         DebugConsolePanel debugConsole;
         // Each pane is opened only when its panel's getInstance() returns null, so running this
         // again does not reopen a pane that already exists.
         if ((debugConsole = DebugConsolePanel.getInstance()) == null) {
            PerspectiveManager.instance.openPaneInternal("ExpDisplayViewer", false, false);
         }

         VariablePanel variablePanel;
         if ((variablePanel = VariablePanel.getInstance()) == null) {
            PerspectiveManager.instance.openPaneInternal("VariableViewer", false, false);
         }

         ConsolePanel console;
         if ((console = ConsolePanel.getInstance()) == null) {
            PerspectiveManager.instance.openPaneInternal("ConsoleViewer", false, false);
         }
      } catch (Throwable e) {
         Throwable thrown;
         thrown = e;
         e.printStackTrace();
      }

   }
}
