/*
 * Stateless serializable class whose text form is the constant "BillPerm:".
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import java.io.Serializable;

public class NodeBillPerm  implements Serializable{
	/**
	 * 序列化ＩＤ
	 */
	private static final long serialVersionUID = 1L;

	public NodeBillPerm( )
	{
	}

	@Override
	public   String toString() {
		return "BillPerm:";
	}
	
}
