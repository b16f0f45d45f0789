/*
 * Single-method contract that turns any object into a string.
 */
package com.vellelia.myerp.web;

//解析Mixed类型的接口
public interface TypeCase
{
	String typeCase(Object obj);
}
