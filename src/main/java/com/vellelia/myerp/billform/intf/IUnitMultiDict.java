/*
 * Adds two lookups to IUnitDict: an Object array path for an id, and a mapping from one int to
 * another.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitMultiDict extends IUnitDict {

	Object[] getPathToRoot(Object opId);

	int getRealID(int i);

}
