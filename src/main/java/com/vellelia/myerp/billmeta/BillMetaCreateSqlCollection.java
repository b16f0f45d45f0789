package com.vellelia.myerp.billmeta;

import java.util.ArrayList;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.common.RefParameter;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

public class BillMetaCreateSqlCollection extends GenericKeyCollection<BillMetaCreateSql> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "BillMetaCreateSql";

	public BillMetaCreateSqlCollection() {
		super(BillMetaCreateSql.class, XML_ELEMENTKEY);
	}

	public BillMetaCreateSqlCollection(XMLPropertyBagBaseObject parent) {
		super(BillMetaCreateSql.class, XML_ELEMENTKEY);
		setParentItem(parent);
	}

	/**
	 * The index statements of the table (its IndexSql, statements separated by ";") and the name
	 * of each index, the word after "index"; returns how many there are.
	 */
	public int GetIndexSQL(String tableName, RefParameter<String[]> indexNames, RefParameter<String[]> sqls) {
		BillMetaCreateSql createSql = Item(tableName);
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> statements = new ArrayList<String>();
		if (createSql != null && createSql.IndexSql != null) {
			for (String statement : createSql.IndexSql.split(";")) {
				statement = statement.trim();
				if (statement.length() == 0) {
					continue;
				}
				String[] words = statement.split("\\s+");
				String name = "";
				for (int i = 0; i < words.length - 1; i++) {
					if ("index".equalsIgnoreCase(words[i])) {
						name = words[i + 1];
						break;
					}
				}
				names.add(name);
				statements.add(statement);
			}
		}
		indexNames.refValue = names.toArray(new String[0]);
		sqls.refValue = statements.toArray(new String[0]);
		return statements.size();
	}
}
