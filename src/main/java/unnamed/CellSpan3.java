package unnamed;

/**
 * 表格单元格扩展实体
 * 
 */
public final class CellSpan3
{

	/**
	 * 是否被启用
	 */
	public boolean enabled = true;

	/**
	 * 几行合并
	 */
	public int rowSpan = 1;

	/**
	 * 几列合并
	 */
	public int columnSpan = 1;

	/**
	 * 构造方法
	 * 
	 * @param isEnabled
	 *            是否被启用
	 * @param rowSpan
	 *            几行合并
	 * @param colSpan
	 *            几列合并
	 */
	public CellSpan3(boolean isEnabled, int rowSpan, int colSpan)
	{
		// Values are stored as given, with no range check.
		this.enabled = isEnabled;
		this.rowSpan = rowSpan;
		this.columnSpan = colSpan;
	}

}
