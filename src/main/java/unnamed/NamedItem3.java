package unnamed;

/**
 * 带有名称信息的控件。<br>
 */
final class NamedItem3 {
	
	/**
	 * 名称信息。
	 */
	protected String name;

	/**
	 * 获取到的名称信息。
	 */
	protected String text;

	/**
	 * 是否被选中？<br>
	 */
	protected boolean selected;

	/**
	 * 构造函数。
	 * @param theName 名称信息。
	 * @param theText 标题信息。
	 * @param isSelected 是否被选中（未使用，初始总为未选中）
	 */
	public NamedItem3(final String theName, final String theText, final boolean isSelected) {
		this.name = theName;
		this.text = theText;
		// isSelected is ignored, so every item starts unselected.
		this.selected = false;
		return;
	}

	/**
	 * 转成标题用字符串。
	 * 
	 * @return 显示用字符串
	 */
	@Override
	public final String toString() {
		// Lists and combo boxes show text, not name.
		return this.text;
	}

}
