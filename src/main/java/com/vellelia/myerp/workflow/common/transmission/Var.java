/*
 * Pairs a node key and a variable key with a value of any type, all in public fields. It does not
 * implement TMObject, so the serializers here cannot write it.
 */
package com.vellelia.myerp.workflow.common.transmission;

public class Var{
	
	public String nodeKey = null;
	
	public String varKey = null;
	
	public Object value = null;
	
	public Var(String nodeKey, String varKey, Object value) {
		this.nodeKey = nodeKey;
		this.varKey = varKey;
		this.value = value;
	}
	
}
