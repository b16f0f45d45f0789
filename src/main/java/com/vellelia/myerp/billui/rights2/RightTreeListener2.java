/*
 * Callback contract the rights tree uses to ask about menu and extended rights on a node. It also
 * pushes dictionary keys and tree paths back to its host, triggers saving, clears the setting
 * panel and supplies the Env.
 */
package com.vellelia.myerp.billui.rights2;

import com.vellelia.myerp.common.midproxy.Env;

import javax.swing.tree.TreePath;

/**
 * 业务权限总树的监听器
 */
public interface RightTreeListener2 {

    // 检查menu权限
    public boolean hasRightMenu(RightTreeNodeModules treeNodeItem, String menuKey, String tableKey);

    public boolean hasRightMenuEx(RightTreeNodeModules treeNodeItem, String menuKey, String tableKey);

    public boolean hasExtendRight(RightTreeNodeModules item);

    /**
     * Like setDictKey and rightSave, this may throw any Throwable, which callers must handle.
     */
    public void setRightPath(TreePath path, boolean b) throws Throwable;

    public void setDictKey(String dictKey) throws Throwable;

    public void updateDictData(String dictKey);

    public void addDictRightPath(TreePath tp);

    public void removeDictRightPath(TreePath path);

    public void clearSetPanel();

    public void selectDictPath(TreePath rightPath);

    public void rightSave() throws Throwable;

    public void checkItem(RightTreeNodeModules item);

    Env getEnv();

}
