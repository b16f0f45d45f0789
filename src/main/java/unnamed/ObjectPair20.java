/*
 * Mutable pair of Objects, both null initially; only classes in this package can construct it.
 */
package unnamed;

/** 
 * @注释 成对的类对象(对象对象对) 
 */
public final class ObjectPair20 {
	public Object first = null;
	public Object second = null;

	/** 构造器 */
	ObjectPair20() {
	}
}
