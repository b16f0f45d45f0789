package unnamed;

import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.diccombo.DicTreeSelectionModel;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.model.enums.ParciparatorType;
import com.vellelia.myerp.workflow.model.enums.Scope;
import com.vellelia.myerp.workflow.property.object.TParticipator;

import javax.swing.tree.TreePath;

/**
 * to add a new participator
 */
final class AddParticipantAction implements Runnable {
    private ParticipatorDialog owner;

    /**
     * the constructor
     *
     * @param owner parent dialog object
     */
    AddParticipantAction(ParticipatorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {

        ParticipatorDialog dialog = owner;
        // Assumes the dictionary tree uses a DicTreeSelectionModel; any other model throws
        // ClassCastException here.
        DicTreeSelectionModel model = (DicTreeSelectionModel) dialog.dicTree.getSelectionModel();

        // get the participator dictionary name which will be replaced
        // table.column
        PrefixedLabel key = (PrefixedLabel) dialog.dictTable.getValueAt(dialog.dictTable.getSelectedRow(), 1);
        String name = key.label;

        // the first, remove the participators already set for this key
        Object[] objects = dialog.participators.toArray();
        // The loop runs over an array copy, so removing from participators inside the loop does
        // not disturb the iteration. Keys are matched ignoring case.
        int count = objects.length;
        for (int i = 0; i < count; i++) {
            TParticipator participator = (TParticipator) objects[i];
            if (participator.getKey().equalsIgnoreCase(name)) {
                dialog.participators.remove(participator);
            }

        }

        //get the resource type
        Scope scope;
        PrefixedLabel tableItem = (PrefixedLabel) dialog.dictTable.getValueAt(dialog.dictTable.
                getSelectedRow(), 1);
        // The label of column 1 is mapped ignoring case, and any label not listed falls back to
        // Scope.Dictionary.
        if (tableItem.label.equalsIgnoreCase(WorkFlowDics.OPERATOR)) {
            scope = Scope.Operator;
        } else if (tableItem.label.equalsIgnoreCase(WorkFlowDics.ROLE)) {
            scope = Scope.Role;
        } else if (tableItem.label.equalsIgnoreCase(WorkFlowDics.PERSON)) {
            scope = Scope.Employee;
        } else if (tableItem.label.equalsIgnoreCase(WorkFlowDics.ORGANIZATION)) {
            scope = Scope.Department;
        } else {
            scope = Scope.Dictionary;
        }

        // get participator value
        TreePath[] paths = model.getSelectionPaths2(false, false);
        // Each selected node becomes one participator with the same key and scope. Because the old
        // entries for this key were removed first, running again replaces them instead of
        // duplicating.
        count = paths.length;
        for (int i = 0; i < count; i++) {
            // each selected node becomes a participator
            TreePath path = paths[i];
            DicTreeItem node = (DicTreeItem) path.getLastPathComponent();
            TParticipator tp = new TParticipator();
            // get the node value
            tp.setId(node.id);
            // set the table.column key
            tp.setKey(name);
            // set the operator type
            tp.setScope(scope);

            //默认填入流程参与人的字段
            tp.setType(ParciparatorType.Include);

            // and append the item to the cullection
            dialog.participators.add(tp);
        }

        // refresh the participator table
        dialog.refreshParticipatorTable();
    }
}
