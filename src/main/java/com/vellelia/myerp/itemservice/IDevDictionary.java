/*
 * Marker subtype of IDictionary that adds no members.
 */
package com.vellelia.myerp.itemservice;

public interface IDevDictionary extends IDictionary {

}
