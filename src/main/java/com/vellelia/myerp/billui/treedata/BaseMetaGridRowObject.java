/*
 * Base for nodes of a grid-row layout tree; getObjectType returns MetaRow or MetaGroup to tell the
 * kinds apart.
 */
package com.vellelia.myerp.billui.treedata;

/**
 * 展示分组数据时的行对象基类
 */
public abstract class BaseMetaGridRowObject {

    public static final int MetaRow = 0;
    public static final int MetaGroup = 1;

    /**
     * 构造方法
     */
    public BaseMetaGridRowObject() {

    }

    public abstract int getObjectType();

}
