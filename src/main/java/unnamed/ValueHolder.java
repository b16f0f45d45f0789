/*
 * Mutable holder for one object value, read and written directly.
 */
package unnamed;

public final class ValueHolder
{
  public Object value;
}
