/*
 * Empty subclass that adds nothing to BaseMetaGridExpandColumnObject.
 */
package com.vellelia.myerp.billui.treedata;

public class MetaGridExpandColumnObject extends BaseMetaGridExpandColumnObject {


}
