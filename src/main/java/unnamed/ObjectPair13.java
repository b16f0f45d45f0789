package unnamed;

/**
 * Holds two public, mutable object slots, both null until assigned.
 */
final class ObjectPair13
{
  public Object first = null;
  public Object second = null;
}
