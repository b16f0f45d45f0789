package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.intf.IDicField;

/**
 * 字典字段定义。<br>
 */
public final class DicFieldItem implements IDicField{

	/**
	 * 获取到的元数据字段引用
	 */
	private BillMetaField billMetaField = null;
	/**
	 * 字典中实体表附加字段信息中的字段索引
	 */
	private int index = -1;

	/**
	 * 不允许无参数的构造函数
	 */
	@SuppressWarnings("unused")
	private DicFieldItem() {
		// Keeps outside code from building an item without a field.
		return;
	}
	
	/**
	 * 没有序号，序号默认为-1
	 * @param metaField - 元数据字段
	 */
	public DicFieldItem(final BillMetaField metaField) {
		// index stays -1, meaning no position yet; setIndex can assign one later.
		this.billMetaField = metaField;
		return;
	}
	
	/**
	 * 构造函数，需要参数2个
	 * 
	 * @param metaField
	 *            - 元数据字段
	 * @param position
	 *            - 位置信息
	 */
	public DicFieldItem(final BillMetaField metaField, final int position) {
		this.billMetaField = metaField;
		// position is stored unchecked, so any value, including other negatives, is kept.
		this.index = position;
		return;
	}

	/**
	 * 获取元数据字段引用。<br>
	 * 
	 * @return - 元数据字段引用
	 */
	@Override
	public final BillMetaField getField() {
		return this.billMetaField;
	}

	/**
	 * 获取序号。
	 * 
	 * @return - 字段序号，未设置时为-1。
	 */
	@Override
	public final int getIndex() {
		return this.index;
	}
	
	/**
	 * 是否是系统字段
	 * @return 总是false
	 */
	@Override
	public final boolean isSystemField(){
		return false;
	}

	/**
	 * 设定字段序号。
	 * 
	 * @param aIndex
	 *            - 字段索引序号
	 */
	@Override
	public final void setIndex(final int aIndex) {
		this.index = aIndex;
		return;
	}

}
