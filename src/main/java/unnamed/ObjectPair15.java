/*
 * A mutable holder for two objects that can be constructed only within this package.
 */
package unnamed;

/**
 * 两个对象的组合类，注意该类的属性为public，用的时候，注意不要改变对象的值了。
 */
public final class ObjectPair15 {
    public Object first = null;
    public Object second = null;

    ObjectPair15() {
    }
}
