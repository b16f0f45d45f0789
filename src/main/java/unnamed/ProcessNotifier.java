/*
 * Runnable that opens a bill pane for a workflow task: type 211 opens a "#BPM#" pane and type 210
 * a "#Workflow#" pane, each keyed by the task's key and value with its tip; other types do
 * nothing, and failures are only printed.
 */
package unnamed;

final class ProcessNotifier implements Runnable {
   private NamedItem2 task;

   ProcessNotifier(WorkflowRootNode owner, NamedItem2 task) {
      this.task = task;
   }

   @Override
   public final void run() {
      try {
         int type;
         if ((type = this.task.getType()) == 211) {
            PerspectiveManager.instance.openBillPane("#BPM#" + this.task.getKey() + "#" + this.task.getValue(), true, this.task.getTip(), null);
         } else if (type == 210) {
            PerspectiveManager.instance.openBillPane("#Workflow#" + this.task.getKey() + "#" + this.task.getValue(), true, this.task.getTip(), null);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }
}
