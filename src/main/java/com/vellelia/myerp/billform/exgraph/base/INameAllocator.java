/*
 * Hands out a new string key and integer ID for a DiagramElement.
 */
package com.vellelia.myerp.billform.exgraph.base;

import unnamed.DiagramElement;

public interface INameAllocator {

	public abstract String getNewKey(DiagramElement pElement);
	
	public abstract int getNewID(DiagramElement pElement);
	
	/**
	 * 恢复ID，名称的分配信息
	 *
	 */
	public abstract void prepareNameAllocator();
}
