package unnamed;

final class ClearSelectionTask implements Runnable {
   private FormulaHintDialog owner;

   ClearSelectionTask(FormulaHintDialog owner) {
      this.owner = owner;
   }

   /**
    * Passes null for the owner dialog through its access$3500 helper.
    */
   public final void run() {
      FormulaHintDialog.access$3500(this.owner, null);
   }
}
