/*
 * Mutable holder for two untyped objects. Both fields start null and are set directly by callers.
 */
package unnamed;

public final class ObjectPair26
{
  public Object first = null;
  public Object second = null;

  ObjectPair26()
  {
  }
}
