/*
 * Typed ArrayList of BaseEntity subclasses, constructed only within its package or by subclasses.
 */
package com.vellelia.myerp.mid.datasvr;

import java.util.ArrayList;

public class EntitySet<E extends BaseEntity> extends ArrayList<E> {
	protected EntitySet(){
		super();
	}
}
