package unnamed;

import javax.swing.JScrollBar;

/**
 * Selects the last candidate in the hint list and scrolls the list to the bottom. With an empty
 * model the index passed is -1.
 */
final class ScrollToEndTask implements Runnable {
   private FormulaHintDialog owner;

   ScrollToEndTask(FormulaHintDialog owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.candidateList.setSelectedIndex(this.owner.listModel.size() - 1);
      JScrollBar scrollBar = this.owner.listScroll.getVerticalScrollBar();
      scrollBar.setValue(scrollBar.getMaximum());
      // Refreshes the scroll pane's look so the new scroll position and selection are drawn.
      this.owner.listScroll.updateUI();
   }
}
