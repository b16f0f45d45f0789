/*
 * Subclass with no members of its own; everything comes from BaseMetaGridExpandColumnObject.
 */
package com.vellelia.myerp.billui.treedata;

public class MetaGridExpandColumnGroupObject extends
		BaseMetaGridExpandColumnObject {

}
