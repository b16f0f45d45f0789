package unnamed;

/**
 * Holds a variable name and its expression value, paired with the cell position that owns them.
 */
public final class ExpressionBinding {
	/**
	 * 表达式值
	 */
	String value = null;

	/**
	 * 表达式变量
	 */
	String name = null;

	/**
	 * 表达式拥有者
	 */
	IntPair2 owner = null;

	/**
	 * 构造函数
	 * 
	 * @param owner
	 * @param name
	 * @param value
	 */
	public ExpressionBinding(IntPair2 owner, String name, String value) {
		this.owner = owner;
		this.name = name;
		this.value = value;
	}

}
