package com.vellelia.myerp.common.sql;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.Iterator;

/**
 * 缓存要更新的数据
 * @see SQLParameter
 */
public interface SQLCompiler {
	/**
	 * Two queues are kept apart: add takes plain SQL text, and addPrepareSet takes templates.
	 * clear empties both, clearPrepare only the templates, and size counts only the text list.
	 */
	public void executePrepare() throws Throwable;
	
	/**
	 * 更新数据
	 * @throws Throwable
	 */
	public void executeUpdate() throws Throwable;
	
	/**
	 * 更新数据
	 * @throws Throwable
	 */
	int[] executePrepare(Integer startIndex, Integer endIndex) throws Throwable;
	
	/**
	 * 把预编译结构放到预编译的列表里
	 * @param prepareSet 预编译的数据结构
	 */
	void addPrepareSet(SQLTemplate prepareSet);
	
	/**
	 * 返回SQL语句预编译数据集合列表的迭代器
	 * @return Iterator
	 */
	Iterator<SQLTemplate> iteratorPrepare();
	
	/**
	 * 清除SQL语句预编译数据集合列表
	 */
	void clearPrepare();
	
	/**
	 * 清除SQL语句列表和SQL语句预编译数据集合列表
	 */
	void clear();
	
	/**
	 * SQL语句列表的大小
	 * @return size
	 */
	int size();
	
	/**
	 * 加入一个SQL语句
	 *@param strSQL 要执行的SQL
	 */
	boolean add(String strSQL);
	
	SQLTemplate geCachedtInsertPrepareSet(BKRowSet rowSet);
	
	SQLTemplate addInsertPrepareSet(BKRowSet rowSet, SQLTemplate insertPrepare);
}
