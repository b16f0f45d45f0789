/*
 * Mutable holder for two untyped values, built only within its package.
 */
package unnamed;

public final class ObjectPair4{
  public Object first = null;

  public Object second = null;

  ObjectPair4(){
  }
}
