package com.vellelia.myerp.mid.midservice;

/**
 * 服务对象接口，不需要有任何方法。
 */
public interface IMidService
{

}
