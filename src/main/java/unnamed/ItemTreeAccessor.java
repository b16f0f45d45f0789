/*
 * Answers tree queries for a dictionary whose items form a nested set, where each item has a
 * TLeft/TRight range, a parent id and a level. The SQL builders return statement templates with %s
 * placeholders for callers to fill in, and they splice in the rights clause from the dictionary's
 * getDBRightReplace. loadChildren stores two child-query templates in fields, and buildChildQuery
 * only returns usable SQL after loadChildren has run. Filter matching and node classification work
 * on items in the dictionary's cache and read the tree's shape from each item's TLeft/TRight
 * width.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.itemservice.ICache;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.Item;
import com.vellelia.myerp.itemservice.NodeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

final public class ItemTreeAccessor extends ChainDictionaryBase
{
	/**
	 * Only buildTreeSelectSql reads this flag, and it passes the flag to getDBRightReplace for its
	 * rights subquery.
	 */
	private boolean  useDBRights    = false;
	/**
	 * Both templates stay empty until loadChildren fills them, and buildChildQuery formats them
	 * with a level and parent ids.
	 */
	private String   parentQuery    = "";
	private String   parentOrRootQuery  = "";

	public ItemTreeAccessor(IDictionary dic, BillMetaLinkedTable mtTable, boolean useDBRights)
	{
		this.dictionary = dic;
		this.linkedTable = mtTable;
		this.useDBRights = useDBRights;
	}

	@Override
	public final boolean isSingleLevel()
	{
		if (isDicChainItem())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public final String getSelectSql(String sourceParents, String DB_OBJECTNAME, boolean bDbRight, boolean bSingleLevel, String sourceParentID)
	{
		String result;
		if (bSingleLevel)
		{
			// Single-level lookups also accept rows whose parent column is -1, so those rows are
			// found alongside the ones under sourceParents. The id is left as %s for the caller to
			// format.
			result = "select id from " + DB_OBJECTNAME + " where (" + sourceParentID + "=" + sourceParents + " or " + sourceParentID + "=-1)"
					+ " and id=%s and " + this.dictionary.getDBRightReplace(bDbRight);
		}
		else
		{
			result = "select id from " + DB_OBJECTNAME + " where  id=%s and " + this.dictionary.getDBRightReplace(bDbRight);
		}
		return result;
	}

	@Override
	public final String getCountSql(String sourceParents, String DB_OBJECTNAME, boolean bDbRight, boolean bSingleLevel, String sourceParentID)
	{
		String result;
		if (bSingleLevel)
		{
			// This uses the same filter as getSelectSql, but %s takes an id list for an in clause.
			result = "select id from " + DB_OBJECTNAME + " where (" + sourceParentID + "=" + sourceParents + " or " + sourceParentID + "=-1)"
					+ " and id in (%s) and " + this.dictionary.getDBRightReplace(bDbRight);
		}
		else
		{
			result = "select id from " + DB_OBJECTNAME + " where  id in (%s) and " + this.dictionary.getDBRightReplace(bDbRight);
		}
		return result;
	}

	@Override
	public final void loadChildren(String DB_OBJECTNAME, boolean bDbRight)
	{
		parentQuery = "select id from " + DB_OBJECTNAME + " where " + UtilSQL.SQLFormatName(this.dictionary.getEnv(), "LEVEL")
				+ "=%s and parentid=%s and " + this.dictionary.getDBRightReplace(bDbRight);

		parentOrRootQuery = "select id from " + DB_OBJECTNAME + " where " + UtilSQL.SQLFormatName(this.dictionary.getEnv(), "LEVEL")
				+ "=%s and (parentid=%s or parentid=%s) and " + this.dictionary.getDBRightReplace(bDbRight);
	}

	@Override
	public final String buildChildQuery(String filter, int level, int parentID)
	{
		String s;
		// Parent ids 0 and -1 are treated alike, so the root template matches either value. For
		// example, level 1 with parentID -1 gives LEVEL=1 and (parentid=0 or parentid=-1).
		if ((parentID == 0) || (parentID == -1))
		{
			s = String.format(parentOrRootQuery.replace("<whereclause>", filter), level, 0, -1);
		}
		else
		{
			s = String.format(parentQuery.replace("<whereclause>", filter), level, parentID);
		}
		return s;
	}

	@Override
	public final Integer readLevel(BKRowSet rs) throws SQLException
	{
		// Level and node type are read from rowset columns 2 and 3, so the query that feeds these
		// methods must select them in that order.
		return rs.bkGetInt(2);
	}

	@Override
	public final Integer readNodeType(BKRowSet rs) throws SQLException
	{
		return rs.bkGetInt(3);
	}

	@Override
	public final String buildTreeSelectSql(String DB_OBJECTNAME, String whereClause, String whereClause2, String selectOptions)
	{
        //如果表名包含空格或括号等特殊字符，不采用拼接表名的方式
        String DB_ObjectStr = ((StringUtils.indexOfAny(DB_OBJECTNAME, " ()")) >= 0 ? "" : (DB_OBJECTNAME + "."));
		// With no rights filter on a new chain item, rows are taken as they are. Otherwise IDs are
		// limited by a subquery on the same table with the rights clause. Both forms order by
		// TLeft, so in a nested set each parent comes before its descendants.
		if(StringUtil.isBlankOrNull(linkedTable.getDBRightsFilter()) && linkedTable.isNewChainItem())
		{
			return "select " + DB_ObjectStr + "ID," + DB_ObjectStr + "TLeft," + DB_ObjectStr + "TRight " +
			" from " + DB_OBJECTNAME + whereClause + 
			" where " + whereClause2 + " and " + selectOptions + " order by " + DB_ObjectStr + "TLeft";
		}
		else
		{
			return "select " + DB_ObjectStr + "ID," + DB_ObjectStr + "TLeft," + DB_ObjectStr + "TRight " + 
			" from " + DB_OBJECTNAME + whereClause + 
			" where " + whereClause2 + " and " + selectOptions + " and " + DB_ObjectStr + "ID" +
			" in (select ID from " + DB_OBJECTNAME + " where " + this.dictionary.getDBRightReplace(this.useDBRights) + ")" +
			" order by " + DB_ObjectStr + "TLeft";
		}
	}

	@Override
	public final boolean checkItemPath(Item item, HashSet nodeType, int[] indices)
	{
		// The item's range must have positive width. The result is true when some entry of
		// indices, which must be sorted ascending for binarySearch, lies in [TLeft, TRight).
		if (item.tRight - item.tLeft > 0)
		{
			if ((indices.length != 0) && (Arrays.binarySearch(indices, item.tLeft) < indices.length))
			{
				// A negative result is -(insertion point) - 1, so indices[-num-1] is the first index
				// above TLeft. E.g. indices={3,7,12}, TLeft=5, TRight=10 gives -2, indices[1]=7 < 10, so
				// true. An insertion point at the array end fails the abs check.
				int num = Arrays.binarySearch(indices, item.tLeft);
				return (num >= 0)
						|| ((num < 0) && ((Math.abs(num) <= indices.length) && (indices[(-num) - 1] < item.tRight)));
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public final Integer[] matchFilter(Item fatherItemOrNull, IFilterData filterData, EnumItemMatchMask mask)
	{
		int minTLeft;
		int fatherID;
		int level;
		TreeMap map; 
		// Sorted dictionaries are matched in sort-index order, and other dictionaries walk the
		// TLeft index from the father's position.
		if (this.isDicChainItem() && this.hasSortFieldsFlag())
		{
			ICache cache = dictionary.getCache();
			TreeSet items = cache.getSortIndexTable();
			if (fatherItemOrNull == null) { fatherID = 0; level = 1; }
			else { fatherID = fatherItemOrNull.itemId; level = 1 + fatherItemOrNull.level; }  
			// An empty cache gives null rather than an empty array, so callers must tell the two
			// apart.
			if (items.size() == 0) { return null; } 
			
			ArrayList<Integer> list = new ArrayList<Integer>();
			
			for (Object o_ : items) {
				ItemSnapshot is = (ItemSnapshot)o_;
				Item item = is.getItem2();
				int pid = item.parentId;
				// Parent id -1 is folded into 0, so top items match the null-father case, where
				// fatherID is 0.
				if (pid == -1) { pid = 0; }
				
				// The two ifs nest without braces. checkItem runs only for items with a positive
				// id that are direct children of the father at the next level, or for any such
				// item in a flat dictionary.
				if (((pid == fatherID && item.level == level) || this.linkedTable.IsFlatDict) && is.itemId > 0)
				if (cache.checkItem(item, filterData, mask, this))
				{
					list.add(is.itemId);
				}
			}
			
			Integer[] retArr = list.toArray(new Integer[] {});
			return retArr;
		}
		else
		{
			ArrayList<Integer> list = new ArrayList<Integer>();
			ICache cache = dictionary.getCache();
			map = cache.getTLeftIndexTable(); //获取树型词典的缓存表
			
			if ((map.size() == 0)) { return null; }
			
			if (fatherItemOrNull == null)
			{
				fatherID = 0;
				minTLeft = (Integer) map.firstKey();
				level = 1;
			}
			else
			{
				fatherID = fatherItemOrNull.itemId;
				minTLeft = fatherItemOrNull.tLeft;
				level = 1 + fatherItemOrNull.level;
			}
			
			// The father's TLeft must be a key of the index, or the result is null.
			if (!map.containsKey(minTLeft))
			{
				return null;
			}
			SortedMap subTreeMap = map.tailMap(minTLeft);
			for (Object o_ : subTreeMap.values()) {
				Item item = (Item)o_;
				int pid = item.parentId;
				if (pid == -1) { pid = 0; }
				if (((pid == fatherID && item.level == level) || (this.linkedTable.IsFlatDict) ) 
						&& item.itemId > 0) 
				{
					if (cache.checkItem(item, filterData, mask, this))
					{
						list.add(item.itemId);
					}
				}
				else {
					// Non-matching deeper items are skipped. The first item shallower than level,
					// other than the father, ends the walk because the father's subtree is
					// finished in TLeft order. For example, with a father at level 1, its
					// grandchildren at level 3 are passed over and its next sibling at level 1
					// stops the loop.
					if (!(item.itemId == fatherID || item.level >= level)) break;
				}
			}

			Integer[] arr = new Integer[list.size()];
			list.toArray(arr);

			return arr;
		}
	}

	@Override
	public final boolean isValidItem(Item item)
	{
		if (!dictionary.getCache().isItemLoaded(item))
		{
			// An item that is not loaded in the cache counts as valid only when TRight is TLeft +
			// 1.
			return item.getTRight() == item.getTLeft() + 1;
		}
		else
		{
			return true;
		}
	}

	@Override
	public final NodeType resolveNodeType(Item item, boolean bGetExactCode)
	{
		// A null item or id 0 is reported as a branch.
		if (item == null)
			return NodeType.BRANCH;
		if (item.itemId == 0)
			return NodeType.BRANCH;
		// With bGetExactCode, only the width decides. Otherwise a width of one falls back to the
		// stored node type code; for example, TLeft 5, TRight 6 and code 2 give ROOT.
		if (bGetExactCode)
		{
			if (item.tRight - item.tLeft == 1)
			{
				return NodeType.LEAF;
			}
			else
			{
				return NodeType.BRANCH;
			}
		}
		if (item.tRight - item.tLeft > 1)
		{
			return NodeType.BRANCH;
		}
		else if (item.getNodeTypeCode() == 0)
		{
			return NodeType.LEAF;
		}
		else
		{
			return NodeType.ROOT;
		}
	}

	@Override
	public final boolean isLeafItem(Item item)
	{
		if (item == null)
			return true;
		// Returns false only when TRight is TLeft + 1; a null item or any wider range gives true.
		if (item.getTRight() == item.getTLeft() + 1)
		{
			return false;
		}
		return true;
	}

	@Override
	public final boolean isRootItem(Item item)
	{
		// Both methods share the same width test, so they always agree.
		return this.isLeafItem(item);
	}

	@Override
	public final int getLevelValue(int itemID)
	{
		Item item = dictionary.getItemByID(itemID);
		int nResult = 0;
		// Only items whose range is wider than one are walked; other items give 0 without moving
		// the dictionary.
		if (isLeafItem(item))
		{
			dictionary.moveFirstChild(item);
			nResult++;
			int moveResult = 0;
			// moveFirstChild counts one, and each moveNext call counts one up to and including the
			// call that returns -2, which the decrement then removes. For example, two moveNext
			// calls that return other values, followed by -2, give 3.
			do
			{
				moveResult = dictionary.moveNext(item);
				nResult++;
			} while (!(moveResult == -2));

			nResult--;
		}
		// setID runs after the moves on both paths, so the dictionary is set back to itemID.
		dictionary.setID(itemID);

		return nResult;
	}
}
