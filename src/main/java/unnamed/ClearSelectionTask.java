package unnamed;

final class ClearSelectionTask implements Runnable {
   private FormulaHintDialog owner;

   ClearSelectionTask(FormulaHintDialog owner) {
      this.owner = owner;
   }

   /**
    * Refreshes the description of the selected candidate; there is no selection event to pass.
    */
   public final void run() {
      FormulaHintDialog.onListSelectionChanged(this.owner, null);
   }
}
