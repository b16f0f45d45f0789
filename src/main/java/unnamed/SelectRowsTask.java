/*
 * Runnable that selects the given row indexes in the owner's tree when run; the array is kept by
 * reference, not copied.
 */
package unnamed;

final class SelectRowsTask implements Runnable
{
  private int[] rows;
  private DataMapRootNode owner;

  SelectRowsTask(DataMapRootNode owner, int[] rows)
  {
    this.owner = owner;
    this.rows = rows;
  }

  @Override
  public final void run()
  {
    this.owner.tree.setSelectionRows(this.rows);
  }
}
