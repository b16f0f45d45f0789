/*
 * Turns a flat source rowset into a tree of nested groups for a grid, with subtotal rows placed
 * inside each group. generateGroupTreeRowSet drives every step: it flattens the meta grid's row
 * tree, takes the cells marked as row groups as group fields, sorts the source rows by them,
 * builds an empty rowset for each subtotal meta row, and links each subtotal row to a group field
 * as a head or tail row. It then splits the sorted rows into nested GroupDataObjects, the
 * outermost split by the last group field. A second walk puts subtotal rows before or after each
 * group, with values copied from that group's last data row. All steps share the source rowset,
 * and findFieldValue moves its cursor on every call.
 */
package com.vellelia.myerp.billui.treedata;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ECellGroupExpand;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class GroupTreeRowSetFactory {
	
	/**
	 * Supplies the root of the meta row tree; that root must be a MetaGriRowGroupObject, because
	 * getMetaGridAllRow casts it.
	 */
	private GroupMetaGrid groupMetaGrid = null;
	/**
	 * Source data rows, looked up by bookmark during grouping; each findFieldValue call leaves its
	 * cursor after the last row.
	 */
	private BKRowSet orgRowSet = null;
	/**
	 * Gets one rowset for each type-4 meta row in createSubRowAndBkRowSetRelate, built from the
	 * same field definitions as the rowset put in the map.
	 */
	private ArrayList<BKRowSet> vTotalRowSet = null;
	public GroupTreeRowSetFactory(GroupMetaGrid groupMetaGrid,
			BKRowSet orgRowSet) {
		this.groupMetaGrid = groupMetaGrid;
		this.orgRowSet = orgRowSet;
		vTotalRowSet = new ArrayList<BKRowSet>();
	}
	
	/**
	 * Every sorted data row is added to the root at level groupFields.size(); with no group
	 * fields, no groups are built and the relate list is empty, so no subtotal rows are added
	 * either.
	 */
	public GroupTreeRowSet generateGroupTreeRowSet() throws Throwable {
		BaseMetaGridRowObject baseMetaGridRowObject = groupMetaGrid.getRoot();
		List<MetaGridRowObject> metaGridRows = new ArrayList<MetaGridRowObject>();
		// Leaf meta rows in depth-first order; the order of group fields, and which subtotal rows
		// count as head or tail, both depend on this order.
		getMetaGridAllRow(baseMetaGridRowObject,metaGridRows);
		List<BillMetaField> groupFields = getGroupFields(metaGridRows);
		HashMap<String, BKRowSet> relateSubRowAndBKRowset = new HashMap<String, BKRowSet>();
		GroupTreeRowSet groupTreeRowSet = null;
		//对查询结果集进行排序
		ArrayList<BKBookmark> bookmars = GroupDataSortUtil.sortBkRowRet(orgRowSet, groupFields);
		//建立子总计表和数据集关系
		createSubRowAndBkRowSetRelate(metaGridRows, relateSubRowAndBKRowset);
		//将子总计确定关联哪个分组
		List<GroupRowRelate> relateSubRowAndGroupField = createSubRowAndGroupFieldRelate(metaGridRows, groupFields);
		//将分组与子总计数据集绑定
		boundRelateGroupFieldAndBKRowSet(relateSubRowAndGroupField, relateSubRowAndBKRowset);
		//构建分组数据对象
		GroupDataObject root = new GroupDataObject(orgRowSet);
		for(int i=0;i<bookmars.size();i++){
			// Data rows carry no meta row; subtotal rows pass their BillMetaSubtotal here instead.
			DataRowObject row = new DataRowObject(orgRowSet, bookmars.get(i), null);
			row.setLevel(groupFields.size());//数据行层级设置为最大分组层级
			root.addRow(row);
		}
		//确定数据分组
		if(groupFields.size()>0)
			getRootGroupDataObject(root,groupFields.size()-1,groupFields);
		//总计行排入数据树
		addSubtotalRowForGroupData(root,relateSubRowAndGroupField,relateSubRowAndBKRowset);
		groupTreeRowSet = new GroupTreeRowSet(root);
		groupTreeRowSet.setGroupCount(groupFields.size());
		return groupTreeRowSet;
	}
	
	//将分组与子总计数据集绑定
	private Map<String,Map<String,BKRowSet>> boundRelateGroupFieldAndBKRowSet (List<GroupRowRelate> relateGroupFieldAndSubtotal,HashMap<String, BKRowSet> relateSubRowAndBKRowset){
		// For each relate key, maps "HeadRow" and "TailRow" to the subtotal rowset whose meta row
		// key matches; a relate with no head or tail gets no entry for it, and relates that share
		// a key overwrite each other.
		Map<String,Map<String,BKRowSet>> metaRowAndBKRowSetRelate = new HashMap<String,Map<String,BKRowSet>>();
		for(int i=0;i<relateGroupFieldAndSubtotal.size();i++){
			Map<String,BKRowSet> subRowBKRowSet = new HashMap<String,BKRowSet>();
			for(Map.Entry<String, BKRowSet> each : relateSubRowAndBKRowset.entrySet()){
				if(relateGroupFieldAndSubtotal.get(i).getHeadRow()!=null){
					if(relateGroupFieldAndSubtotal.get(i).getHeadRow().getKey().equals(each.getKey())){
						subRowBKRowSet.put("HeadRow", each.getValue()) ;
					}
				}
				if(relateGroupFieldAndSubtotal.get(i).getTailRow()!=null){
					if(relateGroupFieldAndSubtotal.get(i).getTailRow().getKey().equals(each.getKey())){
						subRowBKRowSet.put("TailRow", each.getValue()) ;
					}
				}	
			}
			metaRowAndBKRowSetRelate.put(relateGroupFieldAndSubtotal.get(i).getKey(),subRowBKRowSet);
		}
		return metaRowAndBKRowSetRelate;
	}
	
	//总计行排入数据树
	private void addSubtotalRowForGroupData(GroupDataObject root,List<GroupRowRelate> relateSubRowAndGroupField,HashMap<String, BKRowSet> relateSubRowAndBKRowset) throws SQLException{
		// Only the direct children of root are handled here; deeper levels are reached through the
		// recursive call below.
		List<Object> datas = root.getGroups();
			for(int i=0;i<datas.size();i++){
				Object data = datas.get(i);
				if(data instanceof GroupDataObject){
					GroupDataObject dataGroup = (GroupDataObject)data;
					// Groups are named after the key of their group field, and relate j takes its
					// key from groupFields index j, so a matching key ties this group to the
					// subtotal rows of that field.
					if(dataGroup.getGroupName()!=null){
						for(int j=0;j<relateSubRowAndGroupField.size();j++){
							List<Object> childGroups = dataGroup.getGroups();
							if(relateSubRowAndGroupField.get(j).getKey().equals(dataGroup.getGroupName())){
								// A group with no subgroups is a leaf: its data rows are added to
								// its child list so that subtotal rows can go before and after
								// them.
								if(childGroups.size() == 0)
									childGroups.addAll(dataGroup.getRows());
								if(relateSubRowAndGroupField.get(j).getHeadRow()!=null){
									BillMetaUIGridRow subtotalHead = relateSubRowAndGroupField.get(j).getHeadRow();
									for(Map.Entry<String, BKRowSet> each : relateSubRowAndBKRowset.entrySet()){
										if(each.getKey().equals(subtotalHead.getKey())){
											BKBookmark bookmark = null;
											// Each call adds one row to the subtotal rowset, so
											// the single rowset kept for this subtotal meta row
											// ends up with one row per group it is placed in.
											bookmark = fillSubBkRowSet(each.getValue(),dataGroup);
											DataRowObject datarowObject = new DataRowObject(each.getValue(),bookmark,subtotalHead);
											datarowObject.setLevel(j);//总计行所在分组层级
											// Index 0 puts the head subtotal before the group's
											// rows or subgroups.
											childGroups.add(0,datarowObject);
										}
									}
								}
								if(relateSubRowAndGroupField.get(j).getTailRow()!=null){
									BillMetaUIGridRow subtotalTail = relateSubRowAndGroupField.get(j).getTailRow();
									for(Map.Entry<String, BKRowSet> each : relateSubRowAndBKRowset.entrySet()){
										if(each.getKey().equals(subtotalTail.getKey())){
											BKBookmark bookmark = null;
											bookmark = fillSubBkRowSet(each.getValue(),dataGroup);
											DataRowObject datarowObject = new DataRowObject(each.getValue(),bookmark,subtotalTail);
											datarowObject.setLevel(j);//总计行所在分组层级
											// Appending puts the tail subtotal after everything
											// already in the list, including any head row added
											// above.
											childGroups.add(childGroups.size(), datarowObject);
										}
									}
								}
								// For a leaf group the children are DataRowObjects, which the
								// instanceof check in the recursive call skips.
								if (childGroups.size() > 1)//如果下级有分组，则继续
									addSubtotalRowForGroupData(dataGroup,relateSubRowAndGroupField,relateSubRowAndBKRowset);
							}
						}
					}
				}
			}
	}
	
	/**
	 * Adds a row to rowSet and fills each column whose name also occurs in the source. It returns
	 * the bookmark of rowSet's final row, which is the new row only if bkInsertRow appends. The
	 * group must hold at least one data row, or rows.get throws.
	 */
	private BKBookmark fillSubBkRowSet(BKRowSet rowSet,GroupDataObject dataGroup) throws SQLException {
		// 从数据构造总计表的数据，取分组中最后一个数据行的值
		List<DataRowObject> rows = dataGroup.getRows();
		BKRowSet lastRowSet = rows.get(rows.size() - 1).getRowSet();
		BKBookmark bookmark = null;
		rowSet.bkInsertRow();
		for (int i = 1; i < rowSet.getColumnCount(); i++) {
			for (int j = 1; j < lastRowSet.getColumnCount(); j++) {
				if (rowSet.getColumnName(i).equals(lastRowSet.getColumnName(j))) {
					Object obj = null;
					// The source is scanned in full for the bookmark; if it is not found, obj
					// stays null and the column is written as null.
					lastRowSet.bkFirst();
					while (!lastRowSet.bkIsAfterLast()) {
						if (lastRowSet.getBookMark().equals(rows.get(rows.size() - 1).getBookmark())) {
							obj = lastRowSet.bkGetObject(j);
						}
						lastRowSet.bkNext();
					}
					rowSet.bkUpdateObject(i, obj);
				}
			}
		}
		rowSet.bkFirst();
		while (!rowSet.bkIsAfterLast()) {
			if (rowSet.bkIsLast()) {
				bookmark = rowSet.getBookMark();
			}
			rowSet.bkNext();
		}
		return bookmark;
	}

	/**
	 * Splits the rows of root into runs of equal values of groupFields[groupFieldIndex] and adds
	 * each run as a child group, then recurses into each run with the previous index until index
	 * 0. Rows must already be sorted so that equal values sit next to each other; for example,
	 * values a, a, b give groups {r0, r1} and {r2}.
	 */
	private void getRootGroupDataObject(GroupDataObject root,int groupFieldIndex,List<BillMetaField> groupFields) throws SQLException{
		List<DataRowObject> rows = root.getRows();
		GroupDataObject group = null;
		int count = 0;
		// Only DataRow entries are counted, and the loop below reads the first count entries, so
		// data rows must come first in the list.
		for(int i=0;i<rows.size();i++){
			if(rows.get(i).getDataType()==BaseDataObject.DataRow)
				count++;
		}
		for(int i=0;i<count;i++){
			// Each level gets a new DataRowObject with the same bookmark and the deepest level, so
			// rows in nested groups are separate objects from the parent's rows.
			DataRowObject row = new DataRowObject(orgRowSet,rows.get(i).getBookmark(),null);
			row.setLevel(groupFields.size());
			if(i==0){
				group = new GroupDataObject(orgRowSet);
				group.setGroupName(groupFields.get(groupFieldIndex).getKey());
			}
			else{
				Object groupFieldValue = findFieldValue(groupFields.get(groupFieldIndex),rows.get(i).getBookmark());
				Object bforGroupFieldValue = findFieldValue(groupFields.get(groupFieldIndex),rows.get(i-1).getBookmark());
				// Objects.equals treats two nulls as equal, so rows whose column type
				// findFieldValue does not read all fall into one group.
				if(!Objects.equals(groupFieldValue, bforGroupFieldValue)){
					root.addGroup(group);
					if(groupFieldIndex>0)
						getRootGroupDataObject(group, groupFieldIndex-1,groupFields);
					group = new GroupDataObject(orgRowSet);
					group.setGroupName(groupFields.get(groupFieldIndex).getKey());
				}
			}
			group.addRow(row);
			// The last run is closed here because no later change of value closes it; with no data
			// rows the loop never runs and root gets no groups.
			if(i==count-1){
				root.addGroup(group);
				if(groupFieldIndex>0)
					getRootGroupDataObject(group, groupFieldIndex-1,groupFields);
			}
				
		}
	}
	
	/**
	 * Scans the whole source rowset for the bookmark. It reads the column as an int for type 4 and
	 * as a string for type 12, the java.sql.Types codes for INTEGER and VARCHAR. Any other type,
	 * or a bookmark that is not found, gives null.
	 */
	private Object findFieldValue(BillMetaField field,BKBookmark bookmark) throws SQLException{
		Object value = null;
		orgRowSet.bkFirst();
		while(!orgRowSet.bkIsAfterLast()){
			if(bookmark.equals(orgRowSet.getBookMark())){
				int columType = orgRowSet.getColumnType(orgRowSet.getColumIndexByColumnName(field.getKey()));
				if(columType==4){
					value = orgRowSet.bkGetInt(field.getKey());
				}
				else if(columType==12){
					value = orgRowSet.bkGetString(field.getKey());
				}
			}
			orgRowSet.bkNext();
		}
		return value;
	}
	
	/**
	 * 从metaGridRows中获取所有分组下钻列（groupAndExpand为1）的BillMetaField
	 */
	private List<BillMetaField> getGroupFields(List<MetaGridRowObject> metaGridRowObjects){
		// Order is meta row order, then column order; a field's index in this list sets both its
		// nesting level and the relate that belongs to it.
		List<BillMetaField> metaGroupFields = new ArrayList<BillMetaField>();
		for(int i=0;i<metaGridRowObjects.size();i++){
			ArrayList<BillMetaField> billMetaFields = metaGridRowObjects.get(i).getMetaGridRow().getColFields();
			for(int j=0;j<billMetaFields.size();j++){
				if(billMetaFields.get(j)!=null){
					BillMetaUIGridCell billMetaUIGridCell = billMetaFields.get(j).getMetaUIGridCell();
					if(billMetaUIGridCell.groupAndExpand==ECellGroupExpand.etConstRowGroup){
						metaGroupFields.add(billMetaFields.get(j));
					}
				}
			}
		}
		return metaGroupFields;
	}
	
	/**
	 * 子总计行出现在第一个分组之后时记录为后部的子总计行，否则记录为前部的子总计行
	 */
	private List<GroupRowRelate> createSubRowAndGroupFieldRelate (List<MetaGridRowObject> metaGridRowObjects,List<BillMetaField> groupFields){
		// One relate per group field. A relate's key comes from its group field, and relate j's
		// subtotals from column j of every meta row.
		List<GroupRowRelate> relates = new ArrayList<GroupRowRelate>();
		// Relates start empty; keys and head and tail rows are filled in by the scan below.
		for(int i=0;i<groupFields.size();i++){
			GroupRowRelate groupRowRelate = new GroupRowRelate();
			relates.add(groupRowRelate);
		}
		// count holds the group fields seen so far across all rows and is never reset per row, so
		// a subtotal row that comes before any group field gets count 0 and becomes a head row.
		int count = 0;
		for(int i=0;i<metaGridRowObjects.size();i++){
			MetaGridRowObject metaGridRowObject = metaGridRowObjects.get(i);
			BillMetaUIGridRow metaUIGridRow = metaGridRowObject.getMetaGridRow();
			ArrayList<BillMetaField> billMetaFields = metaUIGridRow.getColFields();
			for(int j=0;j<billMetaFields.size();j++){
				if(billMetaFields.get(j)!=null){
					BillMetaUIGridCell billMetaUIGridCell = billMetaFields.get(j).getMetaUIGridCell();
					// In a type-4 row, each non-null column j below the group count binds the row
					// to relate j, so one subtotal row can serve several levels; with group fields
					// in rows 0 and 2, a subtotal in row 1 becomes a tail row and one in row 3 a
					// head row.
					if(billMetaUIGridCell.groupAndExpand==ECellGroupExpand.etConstRowGroup){
						// indexOf needs the same field objects as in groupFields, which
						// getGroupFields built from these rows in this order.
						relates.get(groupFields.indexOf(billMetaFields.get(j))).setKey(billMetaFields.get(j).getKey());
						count++;
					}
					else if(j<groupFields.size() && metaUIGridRow.getMetaRowType() == 4){
						//标明是该行不是分组
						if(count==1){
							//标明是第一个分组的子汇总,放在后部
							relates.get(j).setTailRow((BillMetaSubtotal)metaUIGridRow);
						}else{
							//否则放在前部
							relates.get(j).setHeadRow((BillMetaSubtotal)metaUIGridRow);
						}
					}
				}
			}
		}
		return relates;
	}
	
	/**
	 * For each type-4 meta row, builds an empty rowset whose columns follow its non-null fields,
	 * each defined as {key, java.sql.Types code, length or precision, scale}, and maps it by the
	 * meta row's key; a later row with the same key replaces the earlier entry.
	 */
	private void createSubRowAndBkRowSetRelate (List<MetaGridRowObject> metaGridRowObjects,HashMap<String, BKRowSet> relateSubRowAndBKRowset) throws Throwable{
		for(int i=0;i<metaGridRowObjects.size();i++){
			MetaGridRowObject metaGridRowObject = metaGridRowObjects.get(i);
			BillMetaUIGridRow metaUIGridRow = metaGridRowObject.getMetaGridRow();
			ArrayList<BillMetaField> billMetaFields = metaUIGridRow.getColFields();
			if(metaUIGridRow.getMetaRowType() == 4){
				int count = 0;
				ArrayList<Object[]> objects = new ArrayList<Object[]>();
				for(int j=0;j<billMetaFields.size();j++){
					if(billMetaFields.get(j)!=null){
						count++;
						Object[] object = new Object[4];
						Integer reserve0 = null;
						Integer reserve1 = null;
						int sqlFieldType =transSQLFieldType(billMetaFields.get(j).FieldType.get());
						// Only VARCHAR gets a length, and only DECIMAL gets a precision and scale;
						// all other types leave both null.
						if(sqlFieldType==Types.VARCHAR){
							reserve0 = billMetaFields.get(j).CharLen;
						}
						else if(sqlFieldType==Types.DECIMAL){
							reserve0 = billMetaFields.get(j).DecPrecision;
							reserve1 = billMetaFields.get(j).DecScale;
						}
						object[0] = billMetaFields.get(j).getKey();
						object[1] = sqlFieldType;
						object[2] = reserve0;
						object[3] = reserve1;
						objects.add(object);
					}
				}
				Object[][] vFieldDefSet = new Object[count][];
				for(int j=0;j<vFieldDefSet.length;j++){
					vFieldDefSet[j] = objects.get(j);
				}
				// createBKRowSetFromDef is called twice with one definition: one rowset goes into
				// vTotalRowSet and the other into the map used by the later steps.
				vTotalRowSet.add(BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet)); 
				relateSubRowAndBKRowset.put(metaUIGridRow.getKey(), BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet));
			}
		}
	}
	
	/**
	 * Maps a bill field type to a java.sql.Types code; any type not listed gives Types.NULL, which
	 * then gets no length, precision or scale.
	 */
	private int transSQLFieldType(int fieldType){
		int sqlFieldType = Types.NULL;
		switch(fieldType){
		case EBillFieldType.ebftConstItemID:
		case EBillFieldType.ebftConstItemProp:
		case EBillFieldType.ebftConstInt:
		case EBillFieldType.ebftConstRowNo:
		case EBillFieldType.ebftConstMultiItemID:
		case EBillFieldType.ebftConstDynamicItemID:
			sqlFieldType = Types.INTEGER;
			break;
		case EBillFieldType.ebftConstPrice:
		case EBillFieldType.ebftConstAmount:
		case EBillFieldType.ebftConstMoney:
		case EBillFieldType.ebftConstDecimal:
			sqlFieldType = Types.DECIMAL;
			break;
		case EBillFieldType.ebftConstVarchar:
			sqlFieldType = Types.VARCHAR;
			break;
		case EBillFieldType.ebftConstDate:
			sqlFieldType = Types.DATE;
			break;	
		case EBillFieldType.ebftConstTimeStamp:
			sqlFieldType = Types.TIMESTAMP;	
			break;	
		case EBillFieldType.ebftConstBool:
			sqlFieldType = Types.BOOLEAN;	
			break;	
		}
		return sqlFieldType;
	}
	
	/**
	 * Depth-first flattening that keeps child order: a child with the same object type as this
	 * node is descended into, and any other child is added as a MetaGridRowObject leaf.
	 */
	private void getMetaGridAllRow(BaseMetaGridRowObject baseMetaGridRowObject,List<MetaGridRowObject> metaGridRows){
		// Throws ClassCastException if the node is not a MetaGriRowGroupObject.
		MetaGriRowGroupObject metaGridRowGroupObject = (MetaGriRowGroupObject)baseMetaGridRowObject;
		int size = metaGridRowGroupObject.getChildCount();
		for(int i=0;i<size;i++){
			BaseMetaGridRowObject childObject = metaGridRowGroupObject.getChildAt(i);
			if(childObject.getObjectType()==baseMetaGridRowObject.getObjectType())
				getMetaGridAllRow(childObject, metaGridRows);
			else{
				MetaGridRowObject childRowObject = (MetaGridRowObject)childObject;
				metaGridRows.add(childRowObject);
			}
		}
	}
}
