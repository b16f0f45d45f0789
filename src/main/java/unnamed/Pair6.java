package unnamed;

/**
 * 配对6
 *
 */
public final class Pair6 {

	/**
	 * 第1项
	 */
	public Object first = null;
	/**
	 * 第2项
	 */
	public Object second = null;

	/**
	 * 新建配对
	 */
	Pair6() {}
}
