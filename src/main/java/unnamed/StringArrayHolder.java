/*
 * Tree table model built from items alone, with false and 0 always passed up.
 */
package unnamed;

final class StringArrayHolder extends TreeTableModel
{
  StringArrayHolder(VariablePanel host, boolean flatView, int value, String[] items)
  {
    super(false, 0, items);
  }
}
