package unnamed;

/**
 * Pairs a FlowNode with an integer index; -1 is the field default.
 */
public final class ItemIndexPair
{
  public FlowNode item = null;
  public int index = -1;

  public ItemIndexPair(FlowNode item, int index)
  {
    this.item = item;
    this.index = index;
  }
}
