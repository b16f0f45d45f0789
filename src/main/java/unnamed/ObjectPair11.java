package unnamed;

/**
 * 配对数据
 * 成员数据可变
 *   
 */
public final class ObjectPair11 {
	/***第一个*/
	public Object first = null;
	/*** 第二个 */
	public Object second = null;
	
	/*** 空构造函数 */
	ObjectPair11() {
		// Both members start as null and can be reassigned freely.
		super();
	}
}
