/*
 * Predicate that decides from a given object whether work continues.
 */
package com.vellelia.myerp.billui.multithread;

/**
 * 测试条件判断的接口
 */
public interface IThreadWorkTestCondition {
	boolean isContinue(Object obj);
}
