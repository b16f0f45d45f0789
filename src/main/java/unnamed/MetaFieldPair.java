/*
 * Holds one source and target BillMetaField pairing; the constructor takes the source first and
 * the target second, and both fields stay publicly writable.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;

/**
 * 字段对：源字段与目标字段
 */
public final class MetaFieldPair {
	/**
	 * 目标
	 */
	public BillMetaField targetField = null;

	/**
	 * 源字段
	 */
	public BillMetaField sourceField = null;

	public MetaFieldPair(BillMetaField sourceField, BillMetaField targetField) {
		this.sourceField = sourceField;
		this.targetField = targetField;
	}
}
