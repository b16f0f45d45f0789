package com.vellelia.myerp.mid.datasvr;

import com.vellelia.myerp.mid.schema.Table;

/**
 * Entities of one table, saved together by the entity managers.
 */
public class SaveableEntitySet<E extends SaveableEntity> extends EntitySet<E> {

	private static final long serialVersionUID = 1L;

	private Table table;

	public SaveableEntitySet(Table table) {
		super();
		this.table = table;
	}

	public Table getTable() {
		return table;
	}
}
