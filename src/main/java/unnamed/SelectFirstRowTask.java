/*
 * Selects the tree's first row, but only when the root node has at least one child, so an empty
 * tree is left as it is.
 */
package unnamed;

final class SelectFirstRowTask implements Runnable {
  private DiagramTree owner = null;

  SelectFirstRowTask(final DiagramTree tree) {
    this.owner = tree;
  }

  @Override
  public final void run() {
    if (this.owner.rootNode.getChildCount() > 0) {
      this.owner.setSelectionRow(0);
    }
  }
}
