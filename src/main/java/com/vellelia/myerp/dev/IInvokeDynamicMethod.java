package com.vellelia.myerp.dev;

/* 动态调用方法的标记接口 */
public interface IInvokeDynamicMethod {
}
