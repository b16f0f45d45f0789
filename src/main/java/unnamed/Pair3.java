/*
 * Two public Object slots, both null until set, built only inside this package.
 */
package unnamed;

// 作为保存某种数据类型值的容器专用
public final class Pair3 {
	public Object first = null;
	public Object second = null;
	

	Pair3() {
	}
}
