/*
 * Mutable public fields describing one row: its type, key, caption, expression, dimension and
 * display flags. isValueRow classifies the row by its type alone.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaDimension;
import com.vellelia.myerp.common.ERowType;

/**
 * 行定义
 * 
 */
public final class RowDefinition {
	/**
	 * 行类型(随数据)
	 */
	public ERowType rowType = ERowType.etFIXROW;
	/**
	 * 键
	 */
	public String key = null;
	/**
	 * 标题
	 */
	public String caption = null;
	/**
	 * 表达式
	 */
	public String expression = null;
	/**
	 * 维度
	 */
	public BillMetaDimension dimension = null;
	/**
	 * 文本
	 */
	public String text = "";
	/**
	 * 标签
	 */
	public String tag = null;
	/**
	 * 可见性
	 */
	public boolean visible = false;
	/**
	 * 只读
	 */
	public boolean readOnly = false;
	/**
	 * 别名
	 */
	public String alias = null;

	/**
	 * 判断是否是值行
	 */
	public final boolean isValueRow() {
		// Only etDATAROW and etEXTENDROW count as value rows. The default etFIXROW, any other type
		// and a null rowType all return false.
		if (this.rowType == ERowType.etDATAROW || this.rowType == ERowType.etEXTENDROW) {
			return true;
		}

		return false;
	}
}
