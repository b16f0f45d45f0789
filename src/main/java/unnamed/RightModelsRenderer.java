/*
 * Renders a rights-module form control into JSON for the web client. render reads the control's
 * JBillRightModules2 and writes role ID, editability and version into the caller's result object.
 * It then adds a rights tree and a tab section. The tab holds three filled grids when the models
 * have no sjset tree, and a dictionary tree with two checkboxes otherwise. Filling the grids is
 * delegated to RightModulesFactory.fillGridStore, using the owner this renderer was built with.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billui.rights.UnitRightModules;
import com.vellelia.myerp.billui.rights2.JBillRightModules2;
import com.vellelia.myerp.billui.rights2.RightCheckBox;
import com.vellelia.myerp.billui.rights2.RightDicTreeModules2;
import com.vellelia.myerp.billui.rights2.RightTreeModules;
import com.vellelia.myerp.billui.rights2.RightTreeNodeModules;
import com.vellelia.myerp.billui.rights2.RightUtil2;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IWebComponent;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.io.BKUnit;
import com.vellelia.myerp.mid.web.util.WebRightUtil;
import com.vellelia.myerp.web.manager.WebCompAware;
import com.vellelia.myerp.web.unitdata.WebGrid;

import javax.swing.tree.TreePath;

import net.sf.json.JSONObject;

final class RightModelsRenderer implements IWebComponent {
    /**
     * Passed to the static fillGridStore helper for each grid.
     */
    private RightModulesFactory owner;

    RightModelsRenderer(RightModulesFactory owner) {
        this.owner = owner;
    }

    @Override
    public final String render(IContext context, IBillViewer viewer, BKUnit unit, JSONObject result) {
        // The unit must be a control whose type is UnitRightModules holding JBillRightModules2, or
        // these casts throw ClassCastException.
        IBillFormControl control = (IBillFormControl) unit;
        UnitRightModules type = (UnitRightModules) control.getType();
        JBillRightModules2 rightModels = (JBillRightModules2) type.getRightModels();
        boolean isExclude = RightUtil2.isExclude(rightModels);
        result.put("roleID", rightModels.getRoleID());
        // A role ID of zero or less means no role is set. The grids and the dictionary tree are
        // still rendered but marked disabled.
        boolean noRole = rightModels.getRoleID() <= 0;
        boolean enabled = rightModels.getEnabled();
        result.put("editable", enabled);
        result.put("version", rightModels.getVersion());
        RightTreeModules rightTree = rightModels.getRightTree();
        RightTreeNodeModules root = rightTree.getRootNode();
        // The root has a fixed caption and id -1, is loaded asynchronously and cannot be dragged.
        // Its expanded state is copied from the server-side tree model.
        JSONObject rootObject = new JSONObject();
        rootObject.put("text", "列表");
        rootObject.put("nodeType", "async");
        rootObject.put("expanded", rightTree.isExpanded(new TreePath(root)));
        rootObject.put("draggable", false);
        rootObject.put("id", -1);
        JSONObject treeObject = new JSONObject();
        treeObject.put("xtype", "map_righttree");
        treeObject.put("editable", enabled);
        treeObject.put("root", rootObject);
        TreePath selectionPath = rightTree.getSelectionPath();
        // selectedPath is added only when the tree has a selection. It is built by
        // RightUtil2.getNumPaths from the last node on that path.
        if (selectionPath != null) {
            treeObject.put("selectedPath",
                    RightUtil2.getNumPaths((RightTreeNodeModules) selectionPath.getLastPathComponent()));
        }
        result.put("rightTree", treeObject);
        JSONObject tabObject = new JSONObject();
        tabObject.put("xtype", "map_rightgridtab");
        // The two branches write disjoint keys into the tab: optGrid, fieldGrid and panelGrid in
        // one, and isSjset and dictRightJson in the other.
        if (rightModels.getSjsetTree() == null) {
            WebGrid optionGrid = (WebGrid) WebCompAware.createWebComponent(9);
            ControlGrid2 optControl = rightModels.getGridOpt();
            // Each control gets its key ("1", "0", "2") before being filled, so the key is already
            // set when fillGridStore builds the store.
            optControl.setKey("1");
            // The mode passed depends on isExclude: the option grid gets 4 or 2, the field grid 3
            // or 1, and the panel grid 6 or 5.
            RightModulesFactory.fillGridStore(this.owner, optionGrid, optControl, isExclude ? 4 : 2);
            JSONObject optObject = new JSONObject();
            optObject.put("data", optionGrid.getStore().getJson());
            optObject.put("disabled", noRole);
            optObject.put("editable", enabled);
            WebGrid fieldGrid = (WebGrid) WebCompAware.createWebComponent(9);
            ControlGrid2 fieldControl = rightModels.getGridField();
            fieldControl.setKey("0");
            RightModulesFactory.fillGridStore(this.owner, fieldGrid, fieldControl, isExclude ? 3 : 1);
            JSONObject fieldObject = new JSONObject();
            fieldObject.put("data", fieldGrid.getStore().getJson());
            fieldObject.put("disabled", noRole);
            fieldObject.put("editable", enabled);
            fieldObject.put("backColIndex", new int[0]);
            WebGrid panelGrid = (WebGrid) WebCompAware.createWebComponent(9);
            ControlGrid2 panelControl = rightModels.getGridPanel();
            panelControl.setKey("2");
            RightModulesFactory.fillGridStore(this.owner, panelGrid, panelControl, isExclude ? 6 : 5);
            JSONObject panelObject = new JSONObject();
            panelObject.put("data", panelGrid.getStore().getJson());
            panelObject.put("disabled", noRole);
            panelObject.put("editable", enabled);
            panelObject.put("backColIndex", new int[0]);
            // Exclude mode shifts the column indices. For example, with isExclude true the field
            // grid gets visualBackCol 2 and editBackCol 5, and with false it gets 1 and 3. The
            // option grid only gets editBackCol.
            if (isExclude) {
                optObject.put("editBackCol", 2);
                fieldObject.put("visualBackCol", 2);
                fieldObject.put("editBackCol", 5);
                panelObject.put("visualBackCol", 2);
                panelObject.put("editBackCol", 5);
            } else {
                optObject.put("editBackCol", 1);
                fieldObject.put("visualBackCol", 1);
                fieldObject.put("editBackCol", 3);
                panelObject.put("visualBackCol", 1);
                panelObject.put("editBackCol", 3);
            }
            tabObject.put("optGrid", optObject);
            tabObject.put("fieldGrid", fieldObject);
            tabObject.put("panelGrid", panelObject);
        } else {
            RightDicTreeModules2 rightDicTree = rightModels.getSjsetTree().getRightDicTree();
            RightTreeNodeModules root2 = rightDicTree.getRoot();
            JSONObject dictRootObject = new JSONObject();
            dictRootObject.put("text", root2.getCaption());
            dictRootObject.put("nodeType", "async");
            dictRootObject.put("expanded", rightDicTree.isExpanded(new TreePath(root2)));
            // The dictionary root is disabled from the dictionary tree's own editable flag, not
            // from the role check.
            dictRootObject.put("disabled", !rightDicTree.isEditable());
            dictRootObject.put("draggable", false);
            dictRootObject.put("id", -1);
            // WebRightUtil writes the checked state of the dictionary nodes into dictRootObject,
            // taking isExclude into account.
            WebRightUtil.dicTreeNodeCheckedJson(rightDicTree, root2, dictRootObject, isExclude);
            JSONObject dictTreeObject = new JSONObject();
            dictTreeObject.put("xtype", "map_dictrighttree");
            // Disabled follows the role check, but editable follows the dictionary tree rather
            // than the models' enabled flag used elsewhere.
            dictTreeObject.put("disabled", noRole);
            dictTreeObject.put("editable", rightDicTree.isEditable());
            dictTreeObject.put("root", dictRootObject);
            dictTreeObject.put("dictKey", rightDicTree.getDictionary().getItemKey());
            dictTreeObject.put("isSjset", true);
            // Both checkboxes are serialized in the same shape: caption as the label, the selected
            // state, disabled as the inverse of enabled, and a fixed xtype.
            RightCheckBox noNeedSetRightCheckBox = rightModels.getSjsetTree().getNoNeedSetRightCheckBox();
            JSONObject noNeedSetObject = new JSONObject();
            noNeedSetObject.put("boxLabel", noNeedSetRightCheckBox.getCaption());
            noNeedSetObject.put("checked", noNeedSetRightCheckBox.isSelected());
            noNeedSetObject.put("disabled", !noNeedSetRightCheckBox.isEnabled());
            noNeedSetObject.put("xtype", "map_checkbox");
            dictTreeObject.put("noNeedSet", noNeedSetObject);
            RightCheckBox rootHasRightCheckBox = rightModels.getSjsetTree().getRootHasRightCheckBox();
            JSONObject rootHasRightObject = new JSONObject();
            rootHasRightObject.put("boxLabel", rootHasRightCheckBox.getCaption());
            rootHasRightObject.put("checked", rootHasRightCheckBox.isSelected());
            rootHasRightObject.put("disabled", !rootHasRightCheckBox.isEnabled());
            rootHasRightObject.put("xtype", "map_checkbox");
            dictTreeObject.put("rootHasRight", rootHasRightObject);
            // isSjset is set on both the tab and the dictionary tree object.
            tabObject.put("isSjset", true);
            tabObject.put("dictRightJson", dictTreeObject);
        }
        result.put("gridTab", tabObject);
        // All the data travels in result; the returned string is a fixed component name.
        return "map_rightmodels";
    }
}
