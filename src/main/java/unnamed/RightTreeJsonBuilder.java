/*
 * Turns rights-tree nodes from a form control into JSON arrays of their children. buildJsonByPath
 * finds a node from a numeric path, and buildNodeJson recurses down, expanding the Swing tree
 * unless noExpand is set. WebRightUtil fills each entry's checked state using the exclude mode
 * read from the rights model.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billui.rights.IBillRightComponent;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.rights2.AbstractRightTree;
import com.vellelia.myerp.billui.rights2.JBillRightModules2;
import com.vellelia.myerp.billui.rights2.RightTreeModules;
import com.vellelia.myerp.billui.rights2.RightTreeNodeModules;
import com.vellelia.myerp.billui.rights2.RightUtil2;
import com.vellelia.myerp.mid.web.util.WebRightUtil;

import javax.swing.tree.TreePath;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 权限树 JSON 构建类
 */
class RightTreeJsonBuilder {

    /**
     * When true, the Swing tree isn't expanded and each call returns only one level of children.
     */
    protected boolean noExpand = false;

    protected IBillRightComponent rightComponent;

    protected AbstractRightTree rightTree;

    protected boolean excludeMode;

    /**
     * The control's type must be UnitRightModules and its rights model a JBillRightModules2, or a
     * ClassCastException follows.
     */
    public RightTreeJsonBuilder(IBillFormControl control, boolean noExpand) {
        rightComponent = ((UnitRightModules) control.getType()).getRightModels();
        this.noExpand = noExpand;
        this.rightTree = ((JBillRightModules2) rightComponent).getRightTree();
        this.excludeMode = RightUtil2.isExclude((JBillRightModules2) rightComponent);
    }

    public JSONArray buildJsonByPath(Integer[] paths) {
        // Returns null when the path matches no node.
        RightTreeNodeModules node = RightUtil2.findTreeNode((RightTreeModules) rightTree, paths);
        if (node == null) {
            return null;
        }
        JSONArray array = this.buildNodeJson(node);
        return array;
    }

    protected JSONArray buildNodeJson(RightTreeNodeModules node) {
        if (!noExpand) {
            rightTree.expandPath(new TreePath(node.getPath()));
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < node.getChildCount(); i++) {
            RightTreeNodeModules child = node.getChildAt(i);
            // Null children are skipped, not emitted.
            if (child == null) {
                continue;
            }

            JSONObject obj = new JSONObject();
            obj.put("text", child.getCaption());
            obj.put("visible", true);
            // A client can pass numPath back to buildJsonByPath to load this child's subtree
            // later.
            Integer[] paths = RightUtil2.getNumPaths(child);
            obj.put("numPath", paths);

            //权限判定节点是否为选中状态
            WebRightUtil.rightTreeNodeCheckedJson((RightTreeModules) rightTree, child, obj, excludeMode);
            // 构建下级菜单信息
            if (child.isLeaf()) {
                obj.put("leaf", true);
            } else {
                // With noExpand set, a non-leaf entry has no "children" key, which marks it to be
                // loaded later.
                if (!noExpand) {
                    obj.put("children", buildNodeJson(child));
                }
            }
            array.add(obj);
        }
        return array;
    }
}
