/*
 * Builds a NodeTree of integer keys from the row sets of a bill document. For each table, numbered
 * from 1, it looks up child relations of the table's primary field through a
 * GridTreeFieldController. When any relations exist, every distinct primary key in that table
 * becomes a node with parent key -1. Each relation then adds rows of its target table as children
 * of the row's source value. A final pass links every node whose parent is the root into the
 * root's child list.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.GridTreeFieldController;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;
import com.vellelia.myerp.datamap.dataaccess.ITreeFieldController;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public final class TreeDataBuilder implements ITreeDataCreator {
    private BillDocument document = null;
    private ITreeFieldController fieldController = null;

    public TreeDataBuilder(BillDocument billDocument) {
        document = billDocument;
    }

    @Override
    public final NodeTree getTree() throws SQLException {
        BillMetaLinkedTable metaTable = document.getMetaTable();
        NodeTree nodeTree = new NodeTree();
        fieldController = new GridTreeFieldController(metaTable);
        int tableCount = metaTable.GetTableExCount();

        // Tables are indexed from 1 to tableCount inclusive, the same indexes that
        // getTablePropItemEx and getRst take.
        for (int i = 1; i <= tableCount; i++) {
            BillMetaField primaryField = metaTable.getTablePropItemEx(i).GetPrimaryField();
            List<MetaFieldPair> relatedFields = fieldController.getChildPrimaryField(primaryField);

            // A table without child relations adds no primary-key nodes here, though its rows can
            // still be added through another table's relations.
            if (relatedFields.size() != 0) {
                BKRowSet rowSet = document.getRst(i);
                // Saved before the scan and restored after it, so the row set reports the same
                // status as before getTree ran.
                String tempStatus = rowSet.getRowSetStatus();

                rowSet.bkBeforeFirst();
                while (rowSet.bkNext()) {
                    int fieldKey = rowSet.bkGetInt(primaryField.getDBColumnName());
                    // For duplicate key values, the node and bookmark from the first row are kept.
                    if (!nodeTree.hasNode(fieldKey)) {
                        nodeTree.addNode(fieldKey, -1, primaryField.getKey());
                        nodeTree.setNodeBookmark(fieldKey, i, rowSet.getBookMark());
                    }
                }
                rowSet.setRowSetStatus(tempStatus);
            }

            for (MetaFieldPair fieldPair : relatedFields) {
                BillMetaField targetField = fieldPair.targetField;
                int tableIndex = targetField.getDBLocation();
                BKRowSet rowSet = document.getRst(tableIndex);
                String tempStatus = rowSet.getRowSetStatus();

                rowSet.bkBeforeFirst();
                while (rowSet.bkNext()) {
                    int fieldKey = rowSet.bkGetInt(targetField.getDBColumnName());
                    int fieldKey2 = rowSet.bkGetInt(fieldPair.sourceField.getDBColumnName());

                    // Example: with table 1 holding key 5 and a target row with key 8 and source
                    // value 5, node 8 is created with parent key 5 and the bookmark of that target
                    // row.
                    if (!nodeTree.hasNode(fieldKey)) {
                        nodeTree.addNode(fieldKey, fieldKey2, fieldPair.sourceField.getKey());
                        nodeTree.setNodeBookmark(fieldKey, tableIndex, rowSet.getBookMark());
                        continue;
                    }

                    // A key that already exists is reattached to the node of its source value only
                    // if that node exists; otherwise its parent stays as it was.
                    if (nodeTree.nodeMap.containsKey(fieldKey) && nodeTree.nodeMap.containsKey(fieldKey2)) {
                        TreeNode4 childNode = (TreeNode4) nodeTree.nodeMap.get(fieldKey);
                        TreeNode4 parentNode = (TreeNode4) nodeTree.nodeMap.get(fieldKey2);
                        childNode.parent = parentNode;
                    }
                }
                rowSet.setRowSetStatus(tempStatus);
            }
        }

        // Attach the nodes whose parent is the root to the root's children
        for (Object entryObject : nodeTree.nodeMap.entrySet()) {
            TreeNode4 node = (TreeNode4) ((Map.Entry) entryObject).getValue();
            if (node.parent == nodeTree.root) {
                if (nodeTree.root.children == null || !nodeTree.root.children.contains(node)) {
                    nodeTree.root.addChild(node);
                }
            }
        }

        return nodeTree;
    }
}
