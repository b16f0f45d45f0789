/*
 * Defines the integer system columns of a tree table (Level, TLeft, TRight, ParentID and NodeType)
 * as shared static IDicField instances, with one set for each value of secondrayDictTreeFlag. Each
 * instance builds a BillMetaField whose key and DB column name are the given key. Its DB location
 * comes from BillMetaLinkedTable.getDictPrimaryTableIndex for the flag, and its UI location is
 * ebflNone. The static getters choose a set by the flag. The Meta getters return the BillMetaField
 * each instance built, and ParentID has no Meta getter.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.intf.IDicField;

/**
 * 树形结果的系统列的定义
 */

final class TreeSystemField implements IDicField {
	private BillMetaField meta = null;
	
	/**
	 * Static fields initialise in order at class load, so each getField call sees meta already set
	 * by the constructor just before it.
	 */
	private static final IDicField levelField = new TreeSystemField("Level", 4, false);
	private static final BillMetaField levelMeta = levelField.getField();
	private static final IDicField tLeftField = new TreeSystemField("TLeft", 2, false);
	private static final BillMetaField tLeftMeta = tLeftField.getField();
	private static final IDicField tRightField = new TreeSystemField("TRight", 3, false);
	private static final BillMetaField tRightMeta = tRightField.getField();
	private static final IDicField parentIdField = new TreeSystemField("ParentID", 5, false);
	private static final IDicField nodeTypeField = new TreeSystemField("NodeType", 6, false);
	private static final BillMetaField nodeTypeMeta = nodeTypeField.getField();
	
	private static final IDicField levelDictField = new TreeSystemField("Level", 4, true);
	private static final BillMetaField levelDictMeta = levelDictField.getField();
	private static final IDicField tLeftDictField = new TreeSystemField("TLeft", 2, true);
	private static final BillMetaField tLeftDictMeta = tLeftDictField.getField();
	private static final IDicField tRightDictField = new TreeSystemField("TRight", 3, true);
	private static final BillMetaField tRightDictMeta = tRightDictField.getField();
	private static final IDicField parentIdDictField = new TreeSystemField("ParentID", 5, true);
	private static final IDicField nodeTypeDictField = new TreeSystemField("NodeType", 6, true);
	private static final BillMetaField nodeTypeDictMeta = nodeTypeDictField.getField();
	
	
	/**
	 * Starts as the index given at construction, 2 to 6 here. setIndex changes it on a shared
	 * instance, so every holder of that field sees the change.
	 */
	private int index = -1;
	
	private TreeSystemField() {
	}
	
	/**
	 * The key serves as both the field key and the DB column name, and the type is always an
	 * integer.
	 */
	private TreeSystemField(String key, int index, boolean secondrayDictTreeFlag) {
		this.index = index;
		
		this.meta = new BillMetaField();
		
		this.meta.Key = key;
		
		this.meta.FieldType = EBillFieldType.ebftInt;
		this.meta.DBColumnName = key;
		
		// The flag affects only this DB location index; the key and type are the same for both
		// sets.
		this.meta.setDBLocation(BillMetaLinkedTable.getDictPrimaryTableIndex(secondrayDictTreeFlag));
		this.meta.setUILocation(EBillFieldLocation.ebflNone);
	}

	/**
	 * Returns the same BillMetaField object each time, so changes to it are seen by every caller.
	 */
	public final BillMetaField getField() {
		return this.meta;
	}
	
	public final void setIndex(int index) {
		this.index = index;
	}
	
	public final int getIndex() {
		return this.index;
	}
	
	public final boolean isSystemField() {
		return true;
	}

	/**
	 * Each getter returns one of two singletons: true selects the secondary set and false the
	 * primary one.
	 */
	public static IDicField getLevelField(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return levelDictField;
		}
		return levelField;
	}

	public static BillMetaField getLevelMeta(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return levelDictMeta;
		}
		return levelMeta;
	}
	
	public static IDicField getTLeftField(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return tLeftDictField;
		}
		return tLeftField;
	}

	public static BillMetaField getTLeftMeta(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return tLeftDictMeta;
		}
		return tLeftMeta;
	}

	public static IDicField getTRightField(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return tRightDictField;
		}
		return tRightField;
	}

	public static BillMetaField getTRightMeta(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return tRightDictMeta;
		}
		return tRightMeta;
	}
	
	public static IDicField getParentIdField(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return parentIdDictField;
		}
		return parentIdField;
	}

	public static IDicField getNodeTypeField(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return nodeTypeDictField;
		}
		return nodeTypeField;
	}

	public static BillMetaField getNodeTypeMeta(boolean secondrayDictTreeFlag) {
		if(secondrayDictTreeFlag) {
			return nodeTypeDictMeta;
		}
		return nodeTypeMeta;
	}
}
