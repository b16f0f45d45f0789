/*
 * Caches Index objects per lower-cased, comma-joined field list and uses them to turn IndexFilter
 * arrays into bookmarks, or into the distinct values of one column of the row set.
 * getFilterBookmark and getGroupValue both get their Index through getIndex. getIndex reuses a
 * cached index whose key equals the requested fields or extends them. While it searches, it drops
 * cached keys that are strict prefixes of the request. clear empties the entries and column data
 * of every cached index but leaves the map keys in place.
 */
package com.vellelia.myerp.common.rowset;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.index.IColumnData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.ColumnDataSet;
import unnamed.IndexRowEntry;
import unnamed.IndexRowOrderComparator;

public class Indexes {

	/**
	 * Created lazily by getIndex, so it stays null until the first lookup.
	 */
	private HashMap indexMap;
	private BKRowSet rowSet;

	public Indexes(BKRowSet rowSet) {
		super();
		this.rowSet = rowSet;
	}

	public BKBookmark[] getFilterBookmark(IndexFilter[] aFilterList,String IdxKeyFields) throws Throwable {
		//没有过滤条件时返回全部书签
		if(aFilterList.length == 0){
			return rowSet.getAllBookmark().toArray(new BKBookmark[0]);
		}else{			
			// With no key given, the first cached key (in HashMap order) for which every filter
			// column passes instr is used. Otherwise a key is built from the filter columns in
			// filter order, e.g. filters on Code and Name give "code,name".
			if(IdxKeyFields==null){
				int n = aFilterList.length;
				String fields = null;
				if (this.indexMap != null) {
					Iterator iter = this.indexMap.keySet().iterator();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						int i = 0;
						// Counts the leading filters whose column passes instr against the key; i
						// reaching n means all of them did.
						while ((i < n) && (StringUtil.instr(key, aFilterList[i].columnName.toLowerCase(), ","))) {
							i++;
						}
						if (i == n) {
							fields = key;
							break;
						}
					}
				}
				if (fields == null) {
					StringBuffer idxField = new StringBuffer();
					for (int i = 0; i < n; i++) {
						if (i > 0)
							idxField.append(",");
						idxField.append(aFilterList[i].columnName.toLowerCase());
					}
					fields = idxField.toString();
				}				
				IdxKeyFields=fields;				
			}
		}

		// The returned index may be keyed on more fields than requested.
		Index idx = getIndex(IdxKeyFields);
		return idx.getBookmarks(aFilterList);
	}

	public List getGroupValue(IndexFilter[] aFilterList, String columnName, String parentKey) throws Throwable {
		// The key is parentKey followed by columnName. prepare is called before fieldArray,
		// entries and columnData are read.
		Index idx = getIndex(StringUtil.join(parentKey, columnName, ","));
		idx.prepare();
		int n = idx.fieldArray.length;
		int index = -1;
		for (int i = 0; i < n; i++) {
			if (columnName.equalsIgnoreCase(idx.fieldArray[i])) {
				index = i;
				break;
			}
		}
		List l = idx.filterEntries(idx.entries, aFilterList);
		if (l == null)
			return new ArrayList();

		ColumnDataSet cds = idx.columnData;
		IColumnData col = cds.columns[index];
		Collections.sort(l, new IndexRowOrderComparator(idx, col));

		n = l.size();
		Comparable oldValue = null;
		List ret = new ArrayList();
		for (int i = 0; i < n; i++) {
			Comparable value = (Comparable)col.getData(((IndexRowEntry) l.get(i)).row);
			// The list is sorted on this column, so equal values are adjacent and only changes are
			// kept. For example, sorted A, A, null, B gives [A, null, B].
			if (i == 0 || (value == null ? oldValue != null : !value.equals(oldValue))) {
				ret.add(value);
				oldValue = value;
			}
		}
		return ret;
	}

	public Index getIndex(String fields) {
		if (this.indexMap == null)
			this.indexMap = new HashMap();

		fields = fields.toLowerCase();
		String fn, ret = null;
		Iterator iter = this.indexMap.keySet().iterator();
		while (iter.hasNext()) {
			fn = (String) iter.next();
			// A request for "a" matches a cached "a" or "a,b" but not "ab"; cached "a" is removed
			// when "a,b" is requested and not found first.
			if (fn.equals(fields) || fn.startsWith(fields + ",")) {
				ret = fn;
				break;
			}
			if (fields.startsWith(fn + ",")) {
				iter.remove();
			}
		}

		if (ret != null) {
			return (Index) this.indexMap.get(ret);
		} else {
			Index idx = new Index(this.rowSet, fields);
			this.indexMap.put(fields, idx);
			return idx;
		}
	}

	public void clear(){
		if (this.indexMap == null) {
			return;
		}
		Iterator iter = this.indexMap.values().iterator();
		Index idx= null;
		while (iter.hasNext()) {
			idx = (Index) iter.next();
			// The Index stays in the map, so a later getIndex returns it with null entries and
			// column data.
			idx.columnData = null;
			if(idx.entries!=null){
				idx.entries.clear();
			}
			idx.entries = null;
		}
	}
}
