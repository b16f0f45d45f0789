/*
 * A mutable holder for two objects, both null until assigned.
 */
package unnamed;

/* 以下定义的成员类用以存放一对对象。 */
public final class ObjectPair18
{
   public Object first;
   public Object second;

   ObjectPair18()
   {
      this.first = null;
      this.second = null;
   }
}
