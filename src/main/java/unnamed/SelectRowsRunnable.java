/*
 * Applies the stored row indexes as the owner's tree selection when run; the array is kept by
 * reference, not copied.
 */
package unnamed;

final class SelectRowsRunnable implements Runnable {
   private int[] rows;
   private JavaSourceTreeNode owner;

   SelectRowsRunnable(JavaSourceTreeNode owner, int[] rows) {
      this.owner = owner;
      this.rows = rows;
   }

   @Override
   public final void run() {
      this.owner.tree.setSelectionRows(this.rows);
   }
}
