package com.vellelia.myerp.exp;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

/**
 * Context that evaluates functions and answers parameter lookups. newContext derives a further
 * context that carries extra parameters.
 */
public interface ICheckContext {
	
	/**
	 * 在上下文环境中执行方法
	 * @param funName 名称
	 * @param paras 参数
	 */
	Object functionEval(String funName, Object[] paras);
	
	/**
	 * 判断当前上下文中是否存指定名称的参数。
	 * 该接口的用途是,当没有明确的函数，但是又存在该名称的参数时，会调用该函数获取参数值。 
	 * @param paraKey 参数名
	 */
	boolean existPara(String paraKey);
	
	/**
	 * 创建一个新的上下文环境
	 * @param extraParas 参数
	 */
	ICheckContext newContext(HashMapKeyIgnoreCase extraParas);

}
