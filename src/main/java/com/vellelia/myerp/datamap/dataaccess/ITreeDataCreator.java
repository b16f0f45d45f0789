/*
 * Builds a NodeTree; the bill document provider supplies a TreeDataBuilder.
 */
package com.vellelia.myerp.datamap.dataaccess;

import java.sql.SQLException;

import unnamed.NodeTree;

public abstract interface ITreeDataCreator {
	public abstract NodeTree getTree() throws SQLException;
}
