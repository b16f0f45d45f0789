package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;

/**
 * Storage of the favorites of the users on the web middle tier, set with the "intf.IFavoriteStore"
 * key.
 */
public interface IFavoriteStore {

	public void saveFavoriteGroup(String favFileName, String rootNode, String metaName, XMLPropertyBagObject group,
			int mode);

	/** Fills root from the store and returns it. */
	public XMLPropertyBagObject loadFavoriteGroup(String favFileName, String rootNode, String metaName,
			XMLPropertyBagObject root, int mode);
}
