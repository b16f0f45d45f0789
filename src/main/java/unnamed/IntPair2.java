/*
 * Mutable pair of ints; both default to -1 when the empty constructor is used.
 */
package unnamed;

/** 
 * @注释 成对的整型变量（整型数）
 */
public final class IntPair2 {
	public int first = -1;
	public int second = -1;

	/** 构造器 */
	public IntPair2() {
	}
	
	/** 构造器 */
	public IntPair2(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
