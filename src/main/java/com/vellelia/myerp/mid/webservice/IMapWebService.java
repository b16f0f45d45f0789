/*
 * Service entry points for a session: login and logout, and invocation of a service by its full
 * name with an argument array, with or without a language.
 */
package com.vellelia.myerp.mid.webservice;

public interface IMapWebService
{
	Object login(String account, String pwd, String machine, String reserved);

	Object logout(String reserved);

	Object invokeService(String servicefullname, String lang, Object[] params);

	Object unsafeInvokeService(String servicefullname, Object[] params);
}
