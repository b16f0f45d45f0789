package unnamed;

import javax.swing.JScrollBar;

/**
 * Selects the first candidate in the hint list, scrolls the list back to the top and refreshes the
 * scroll pane.
 */
final class ScrollToTopTask implements Runnable {
   private FormulaHintDialog owner;

   ScrollToTopTask(FormulaHintDialog owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.candidateList.setSelectedIndex(0);
      JScrollBar scrollBar = this.owner.listScroll.getVerticalScrollBar();
      scrollBar.setValue(0);
      this.owner.listScroll.updateUI();
   }
}
