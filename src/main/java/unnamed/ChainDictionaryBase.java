package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.Item;
import com.vellelia.myerp.itemservice.NodeType;

import java.sql.SQLException;
import java.util.HashSet;

/**
 * 树形字典行为处理的抽象基类。
 */
public abstract class ChainDictionaryBase {

	/**
	 * 字典定义对象的引用
	 */
	public IDictionary dictionary = null;
	/**
	 * 所属树形表定义的引用
	 */
	protected BillMetaLinkedTable linkedTable = null;

	/**
	 * 是否存在排序字段
	 */
	protected boolean hasSortFields = false;

	/**
	 * 基本抽象类。
	 */
	ChainDictionaryBase() {
		return;
	}

	/**
	 * 收集内置缓存字段列表。<br>
	 */
	final void collectCachedFields(){
		// dictionary and linkedTable must both be set before this call. Fields are added in a
		// fixed order: ID, the five tree columns, STATUS, CODE, NAME, then any sort fields.
		IDicCacheFields cacheFieldList = dictionary.getDicCachedFields();
		// ID
		cacheFieldList.add(dictionary.getPropField("ID"));
		// TLEFT
		cacheFieldList.add(TreeSystemField.getTLeftField(this.linkedTable.isNewChainItem()));
		// TRIGHT
		cacheFieldList.add(TreeSystemField.getTRightField(this.linkedTable.isNewChainItem()));
		// LEVEL
		cacheFieldList.add(TreeSystemField.getLevelField(this.linkedTable.isNewChainItem()));
		// PARENTID
		cacheFieldList.add(TreeSystemField.getParentIdField(this.linkedTable.isNewChainItem()));
		// NODETYPE
		cacheFieldList.add(TreeSystemField.getNodeTypeField(this.linkedTable.isNewChainItem()));
		cacheFieldList.add(dictionary.getPropField("STATUS"));
		cacheFieldList.add(dictionary.getPropField("CODE"));
		cacheFieldList.add(dictionary.getPropField("NAME"));
		// 字典树形数据体系下，排序字段同样加入缓存
		if (this.linkedTable.DicChainDataItem) {
			BillMetaField[] dicSortFields = this.linkedTable.getDicSortFields();
			if (dicSortFields != null && dicSortFields.length > 0){
				// This is the only place hasSortFields becomes true, and it is never reset. It
				// stays false outside the dictionary tree system or when no sort fields exist.
				hasSortFields = true;
				for (BillMetaField metaField : dicSortFields) {
					// Sort fields are added without a position, so their index stays -1.
					cacheFieldList.add(new DicFieldItem(metaField));
				}
			}
		}
	}

	/**
	 * 级联字段是否为单表结构，即一个字段记录了级联结构。<br>
	 * 
	 * @return -
	 */
	public abstract boolean isSingleLevel();

	/**
	 * 是否是字典树形数据体系，而非原始树形数据体系。
	 * 
	 * @return -
	 */
	public final boolean isDicChainItem() {
		return this.linkedTable.DicChainDataItem;
	}

	/**
	 * 是否是新树形字典体系
	 * 
	 * @return -
	 */
	public final boolean isNewChainItem() {
		return this.linkedTable.isNewChainItem();
	}

	/**
	 * 是否存在排序字段集合
	 * @return
	 */
	final boolean hasSortFieldsFlag(){
		return this.hasSortFields;
	}
	
	/**
	 * 获取查询信息SQL语句，默认返回null。
	 * 
	 * @param aliasName
	 *            -别名
	 * @param dbRightName
	 *            -权限表名称
	 * @param haveRight
	 *            -是否存在权限表
	 * @param containRoot
	 *            -是否包含ROOT/OTHER节点
	 * @param extCond
	 *            -扩展附加条件信息，逻辑判断用表达式
	 * @return select 语句的字符串对象
	 */
	public String getSelectSql(String aliasName, String dbRightName, boolean haveRight, boolean containRoot, String extCond){
		// This base version builds no SQL, so callers must handle null.
		return null;
	}

	/**
	 * 获取Count信息SQL语句，默认返回null。
	 * 
	 * @param aliasName
	 *            -别名
	 * @param dbRightName
	 *            -权限表名称
	 * @param haveRight
	 *            -是否存在权限表
	 * @param containRoot
	 *            -是否包含ROOT/OTHER节点
	 * @param extCond
	 *            -扩展附加条件信息，逻辑判断用表达式
	 * @return select 语句的字符串对象
	 */
	public String getCountSql(String aliasName, String dbRightName, boolean haveRight, boolean containRoot, String extCond){
		return null;
	}

	/**
	 * 返回树形字典的ID集合查询语句。
	 * 
	 * @param tableName
	 *            -表名称
	 * @param forceReduce
	 *            -强制减处理
	 * @return -
	 */
	public final String buildIdSelectSql(String tableName, boolean forceReduce) {
		// The permission text follows "and", so it must be a complete boolean expression. Rows
		// with id 0 or below are never returned.
		return "select id from " + tableName + " where id>0 and " + this.dictionary.getDBRightReplace(forceReduce);
	}

	/**
	 * 加载指定树形数据范围的字典数据信息到Cache缓存中。<br>
	 * 
	 * @param entityNumber
	 *            -实体编码
	 * @param forceReduce
	 *            -是否授权减处理，授权，true，否，false
	 */
	public abstract void loadChildren(String entityNumber, boolean forceReduce);

	/**
	 * 树形结构条目查询。<br>
	 * 
	 * @param inputText
	 *            -输入查询保留字符串
	 * @param parentNumber
	 *            -父节点信息
	 * @param startPos
	 *            -开始位置
	 * @return -
	 */
	public abstract String buildChildQuery(String inputText, int parentNumber, int startPos);


	/**
	 * 获取虚拟列SQL语句。
	 * @param aliasName - 主表的别名表达式
	 * @param metaField -元数据字段引用
	 * @param ignore  - 虚拟列忽略模式
	 * @return - SQL语句片段，非NODETYPE/LEVEL字段返回null
	 */
	public String getNodeTypeColumnSql(String aliasName, BillMetaField metaField, boolean ignore) {
		String ssql = null;
		// This is a reference comparison, so metaField must be the very instance TreeDicFields
		// hands out, not an equal copy.
		if (metaField == TreeSystemField.getNodeTypeMeta(this.linkedTable.isNewChainItem())) {
			if (ignore) {
				// In ignore mode NODETYPE becomes the constant 0 instead of a table column.
				ssql = ",0 AS NODETYPE";
			} else {
				// An alias containing a space is taken as a whole expression and gets no prefix.
				// Alias "t" gives ",t.NODETYPE", while "t x" gives ",NODETYPE". The leading comma
				// lets the fragment follow an existing column list.
				ssql = "," + (aliasName.contains(" ") ? "" : aliasName + ".") + "NODETYPE";
			}
		}
		else if (metaField == TreeSystemField.getLevelMeta(this.linkedTable.isNewChainItem())) {
			// Unlike NODETYPE, LEVEL is passed through SQLFormatName for the dictionary's
			// environment.
			ssql = "," + (aliasName.contains(" ") ? "" : aliasName + ".")
					+ UtilSQL.SQLFormatName(this.dictionary.getEnv(), "LEVEL");
		}
		// Any field other than NODETYPE or LEVEL yields null.
		return ssql;
	}

	/**
	 * 读取LEVEL数字
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	abstract Integer readLevel(BKRowSet rs) throws SQLException;
	/**
	 * 读取NODETYPE数字
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	abstract Integer readNodeType(BKRowSet rs) throws SQLException;
	
	/**
	 * 树形数据Select语句对象，按TLeft排序。<br>
	 * 
	 * @param dep -表别名
	 * @param tableKey -别名后附加的表信息
	 * @param dbRightStr - 条件定义信息
	 * @param condition -附加条件定义信息
	 * @return -
	 */
	public String buildTreeSelectSql(String dep, String tableKey, String dbRightStr, String condition) {
		StringBuilder sql = new StringBuilder();
		// With dep "d" and tableKey "" this starts "select d.ID,d.TLeft,d.TRight  from d".
		sql.append("select ").append(dep).append(".ID,").append(dep).append(".TLeft,").append(dep).append(".TRight ");
		sql.append(" from ").append(dep).append(tableKey);
		sql.append(" where ").append(dbRightStr);
		sql.append(" and ").append(condition);
		// "<dbrights>" stays in the returned text as a literal marker, so the string is not
		// runnable SQL until it is substituted.
		sql.append(" and ").append(dep).append(".ID in (select ID from ").append(dep).append(" where <dbrights>)");
		sql.append(" order by ").append(dep).append(".TLeft");
		return sql.toString();
	}

	/**
	 * 检查父节点有效性。
	 * @param item -代码路经信息对象
	 * @param buddyIdList - ID集合
	 * @param depth -位数信息
	 * @return -是否终结符
	 */
	public abstract boolean checkItemPath(Item item, HashSet buddyIdList, int[] depth);

	/**
	 * 是否含有指定的过滤信息。
	 * @param item -代码信息对象
	 * @param data -过滤信息
	 * @param matchMask - 匹配字段
	 * @return -
	 */
	abstract Integer[] matchFilter(Item item, IFilterData data, EnumItemMatchMask matchMask);
	
	/**
	 * 判断树形数据是否是有效数据。<br>
	 * @param item - 判断的树形数据
	 * @return 有效，true，无效，false
	 */
	public abstract boolean isValidItem(Item item);

	/**
	 * 解析代码的节点类型。
	 * @param item -代码信息对象
	 * @param isNewTree -是否是新树形体系
	 * @return 节点类型对象
	 */
	public abstract NodeType resolveNodeType(Item item, boolean isNewTree);
	
	/**
	 * 判断给定的树形数据项是否是叶节点
	 * @param item -树形数据引用
	 * @return 叶节点true，非叶节点false
	 */
	public abstract boolean isLeafItem(Item item);
	
	/**
	 * 判断根节点规则。
	 * @param item - 判断的数据项目
	 * @return 根节点true,普通节点false
	 */
	public abstract boolean isRootItem(Item item);
	
	/**
	 * 获取树形数据指定位置的level数值。
	 * @param nodeType - 代码区间制定长度
	 * @return level数值
	 */
	public abstract int getLevelValue(int nodeType);
}
