/*
 * Builds SQL text and answers tree questions for a dictionary whose items are linked only by
 * parent id and have no left or right numbering. The SQL strings are templates: loadChildren must
 * run before buildChildQuery, which fills the %s slots with String.format after replacing a
 * <whereclause> marker. Tree columns missing from the table are returned as constants: -1 for both
 * bounds and 0 for level and node type. Questions about children and roots are answered from the
 * dictionary's cache, and isLeafItem loads children on demand.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.Item;
import com.vellelia.myerp.itemservice.NodeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

//可查询是父节点的字典查询器
public final class TreeQueryBuilder extends ChainDictionaryBase {
	private String sChildren = "";

	private String sAllChildren = "";

	public TreeQueryBuilder(IDictionary dictionary, BillMetaLinkedTable linkedTable) {
		this.dictionary = dictionary;
		this.linkedTable = linkedTable;
	}

	@Override
	public final boolean isSingleLevel() {
		return false;
	}

	@Override
	public final String getSelectSql(String sNewIDValue, String sTName,
			boolean bHasChildren, boolean bHasParent, String sParentID) {
		String sSelectSql = "";
		// The returned text keeps an id=%s slot, to be filled later with String.format.
		String sDecorateRights_picker_Sql = this.dictionary.getDBRightReplace(bHasChildren);
		if (bHasParent) {
			sSelectSql = "select id from " + sTName + " where " + sParentID + "="
					+ sNewIDValue + " and id=%s and " + sDecorateRights_picker_Sql;
		} else {
			sSelectSql = "select id from " + sTName + " where  id=%s and "
					+ sDecorateRights_picker_Sql;
		}
		return sSelectSql;
	}

	//读所有的children
	@Override
	public final void loadChildren(String sTName, boolean bCheckRights) {
		String sDecorateRights_picker_Sql = this.dictionary.getDBRightReplace(bCheckRights);
		// For table T this stores "select id from T where parentid=%s and " followed by the rights
		// text, and the all-children form has two slots.
		this.sChildren = "select id from " + sTName + " where parentid=%s and "
				+ sDecorateRights_picker_Sql;
		this.sAllChildren = "select id from " + sTName
				+ " where (parentid=%s or parentid=%s) and "
				+ sDecorateRights_picker_Sql;
	}

	@Override
	public final String buildChildQuery(String sWhereClause,
			int targetLevel, int parentId) {
		String sStrQuery = "";
		// Both 0 and -1 mean top level, so buildChildQuery(w, 2, 0) yields parentid=0 or
		// parentid=-1, while a parentId of 7 fills the single slot with 7.
		if (parentId == 0 || parentId == -1) {
			sStrQuery = String.format(this.sAllChildren.replace("<whereclause>",sWhereClause), 0, -1);
		} else {
			sStrQuery = String.format(this.sChildren.replace("<whereclause>",sWhereClause),parentId);
		}
		return sStrQuery;
	}

	@Override
	public final String getNodeTypeColumnSql(String whereClause, 
			BillMetaField field, boolean useTLREndValue) {
		String s = super.getNodeTypeColumnSql(whereClause, field, useTLREndValue);
		if (s == null) {
			// Fields are compared by identity with the shared system field metadata chosen by
			// isNewChainItem; the constant columns keep the select list in the shape callers
			// expect.
			if (field == TreeSystemField.getTLeftMeta(this.linkedTable.isNewChainItem())) {
				s = ",-1 AS TLEFT";
			} else if (field == TreeSystemField.getTRightMeta(this.linkedTable.isNewChainItem())) {
				s = ",-1 AS TRIGHT";
			} else if (field == TreeSystemField.getLevelMeta(this.linkedTable.isNewChainItem())) {
				s = ",0 as Level";
			} else if (field == TreeSystemField.getNodeTypeMeta(this.linkedTable.isNewChainItem())) {
				s = ",0 as NodeType";
			}
		}
		return s;
	}

	@Override
	public final Integer readLevel(BKRowSet rs) {
		// Neither method reads the row set; both return whatever dictionary.allocOneClue yields.
		return this.dictionary.allocOneClue();
	}

	@Override
	public final Integer readNodeType(BKRowSet rs) {
		return this.dictionary.allocOneClue();
	}

	@Override
	public final String buildTreeSelectSql(String sTableName,
			String whereClause, String dbType, String appendSql) {
		String sql = "select ";
		sql = sql + sTableName + ".ID,";
		sql = sql + "-1 as TLeft,";
		sql = sql + "-1 as TRight ";
		// whereClause is placed right after the table name, before the where keyword, and the
		// <dbrights> marker is left unreplaced in the returned text.
		sql = sql + " from " + sTableName + whereClause + " where " + dbType
				+ " and " + appendSql;
		sql = sql + " and " + sTableName + ".ID in (select ID from " + sTableName
				+ " where <dbrights>)";
		return sql;
	}

	@Override
	public final boolean checkItemPath(Item vf, HashSet hs, int[] arLo) {
		// Always reports false without looking at its arguments.
		boolean bOK = false;
		return bOK;
	}

	@Override
	public final Integer[] matchFilter(Item vf, IFilterData lo,
			EnumItemMatchMask emm) {
		
		ArrayList resultlist = new ArrayList();
		Collection items = dictionary.getCache().getItems();
		
		Iterator iter = items.iterator();
		
		// -1 stands for no item, in which case top-level items with parentId 0 are collected. Only
		// cached items are scanned, results follow the cache's iteration order, and a given lo
		// keeps only the ids it accepts.
		int itemID = -1;
		if(vf != null) itemID = vf.itemId;
	
		
		while(iter.hasNext()) {
			Item child = (Item)iter.next();
			// vf为null时取根节点(parentId为0)下的项
			if((itemID==-1 && child.parentId==0)||(itemID==child.parentId)) {
				if (lo != null) {					
					if (lo.checkByID(child.itemId)) {
						resultlist.add(child.itemId);
					}
				} else {
					resultlist.add(child.itemId);
				}
							
			}
		}
		
		Integer[] fd = new Integer[resultlist.size()];
		resultlist.toArray(fd);
		
		return fd;
	}

	@Override
	public final boolean isValidItem(Item vf) {
		return this.dictionary.getCache().isItemLoaded(vf);
	}

	//由item判断节点类型
	@Override
	public final NodeType resolveNodeType(Item vf, boolean loadInfo) {
		// isLeafItem is true when the item has children or is null, and that outcome maps to
		// BRANCH here.
		if (this.isLeafItem(vf)) {
			return NodeType.BRANCH;
		} else {
			return NodeType.LEAF;
		}
	}

	@Override
	public final boolean isLeafItem(Item vf) {
		if (vf == null)
			return true;
		// Children are fetched through dictionary.loadChildren only when vf.matches(this) is
		// false; after that, the child count decides the result.
		if (vf.matches(this)) {
		} else {
			this.dictionary.loadChildren(vf);
		}
		return this.dictionary.getChildSize(vf.itemId) != 0;
	}

	@Override
	public final boolean isRootItem(Item vf) {
		// Uses the same child-count test as isLeafItem.
		return this.isLeafItem(vf);
	}

	//统计指定ItemID的直接子项数
	@Override
	public final int getLevelValue(int itemID) {
		int ret = 0;

		Collection items = dictionary.getCache().getItems();
		Iterator iter = items.iterator();
		
		// An unknown id gives null, and then top-level items are counted instead; for example, a
		// parent with three cached children returns 3.
		Item parentItem = dictionary.getItemByID(itemID);
		
		int itemId = -1;
		if(parentItem != null) itemId = parentItem.itemId;
		
		while (iter.hasNext()) {
			Item child = (Item)iter.next();
			if((itemId==-1 && child.parentId==0)||(itemId==child.parentId)) 	ret++;
		}
		return ret;
	}
}
