/*
 * Declares an interface with no methods, so it can only mark the types that implement it.
 */
package com.vellelia.myerp.datamap.datasvr;

public interface IMapTreePolicy {

}
