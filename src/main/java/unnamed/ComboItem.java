package unnamed;

/**
 * 下拉框项
 */
final class ComboItem {
	/**
	 * 值
	 */
	public int value = -1;

	/**
	 * 文本
	 */
	public String text = null;

	/**
	 * 
	 * @param v 值
	 * @param t 文本
	 */
	public ComboItem(int v, String t) {
		this.value = v;
		this.text = t;
	}

	/**
	 * 生成文本
	 */
	@Override
	public final String toString() {
		return this.text;
	}
}
