/*
 * Pairs a display text with an index; toString returns only the text, never the index.
 */
package unnamed;

final class NamedIndex
{
  private String text = null;
  
  int index = -1;
  
  public NamedIndex(String name, int index)
  {
    this.text = name;
    this.index = index;
  }
  
  @Override
  public final String toString()
  {
    return this.text;
  }
}
