/*
 * Mutable holder of two untyped values, both null until assigned.
 */
package unnamed;

public final class Pair4
{
  public Object first = null;
  
  public Object second = null;
  
  Pair4()
  {
    super();

  }
}
