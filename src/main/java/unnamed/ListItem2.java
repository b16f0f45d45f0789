/*
 * Pairs a display text with a value. toString returns only the text.
 */
package unnamed;

final class ListItem2
{
  private String text = null;
  public String value = null;

  public ListItem2(String text, String value)
  {
    this.text = text;
    this.value = value;
  }

  public final String toString()
  {
    return this.text;
  }
}
