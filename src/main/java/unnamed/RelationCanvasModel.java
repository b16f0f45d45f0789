/*
 * Holds the data behind a relation-design canvas: a source, a target and an unbound table node
 * (kinds 0, 1 and -1), extra sub nodes of kind 2 keyed by bill or feedback key, the connections
 * between field nodes, the current selection and named property groups. loadRelations fills it
 * either from freshly built data tables or from stored relation metadata, in the order push
 * mappings, feedback mappings, bill layout. hitTest searches nodes before connections, and
 * setSelection forwards the selection to the listener.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.datamap.designer.IDesignerPaneListener;
import com.vellelia.myerp.datamap.designer.data.IEntityDataTable;
import com.vellelia.myerp.datamap.meta.MapMetaFeedBackBill;
import com.vellelia.myerp.datamap.meta.MapMetaFeedBackBillCollection;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdge;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaSourceTable;
import com.vellelia.myerp.datamap.meta.MapMetaSourceTableCollection;
import com.vellelia.myerp.datamap.meta.MapMetaTargetTable;
import com.vellelia.myerp.datamap.meta.bill.MapMetaBill;
import com.vellelia.myerp.datamap.meta.bill.MapMetaBillCollection;
import com.vellelia.myerp.datamap.meta.bill.MapMetaField;
import com.vellelia.myerp.datamap.meta.bill.MapMetaTable;
import com.vellelia.myerp.datamap.meta.type.EFieldEdgeType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关系设计画布的数据模型
 */
public final class RelationCanvasModel {
    public FeedbackTableNode sourceCanvas = null;

    public FeedbackTableNode targetCanvas = null;

    /**
     * Keyed by bill key as cut before the first comma, or by feedback key; a feedback and a bill
     * with the same key share one node.
     */
    public HashMap<String, FeedbackTableNode> subCanvases = null;

    /**
     * Connections in drawing order; hitTest checks the last added first.
     */
    public ArrayList<EntityConnection> links = null;

    private IDesignerPaneListener listener = null;

    /**
     * Kind -1 node for bills of entity type -1; clearAll leaves it untouched.
     */
    FeedbackTableNode unboundCanvas = null;

    public BillFieldNode anchor = null;

    public FormControl selection = null;

    /**
     * Created by the first addPropertyGroup call; keys are case-insensitive.
     */
    HashMapKeyIgnoreCase propertyGroups = null;

    public RelationCanvasModel(IDesignerPaneListener listener) {
        super();
        this.listener = listener;
        this.sourceCanvas = new FeedbackTableNode(0);
        this.targetCanvas = new FeedbackTableNode(1);
        this.subCanvases = new HashMap();
        this.links = new ArrayList();
        this.unboundCanvas = new FeedbackTableNode(-1);
    }

    public final void clearAll() {
        // Only the source and target filters, the sub nodes and the connections are reset; the
        // unbound node, the selection and the property groups keep their state.
        this.sourceCanvas.tableFilters.clear();
        this.targetCanvas.tableFilters.clear();
        this.subCanvases.clear();
        this.links.clear();
    }

    public final void addLink(EntityConnection link) {
        if (link == null)
            return;

        // Duplicates are detected by node identity in the same direction: a second A-to-B
        // connection is dropped, but B-to-A is still added.
        for (EntityConnection entityConnection : this.links) {
            if (entityConnection.from == link.from && entityConnection.to == link.to) {
                return;
            }
        }

        this.links.add(link);
    }

    public final void removeLink(EntityConnection link) {
        if (link == null)
            return;

        // Removal relies on the list's equals lookup, so a connection not in the list changes
        // nothing.
        this.links.remove(link);
    }

    public final IDesignerPaneListener getListener() {
        return this.listener;
    }

    public final void setSelection(FormControl selection) {
        this.selection = selection;
        // The listener is optional; with none set, only the field changes.
        if (this.listener != null)
            this.listener.fireSelectionChanged(this.selection);
    }

    /**
     * 查找坐标处的控件，依次检查源、目标、未绑定画布、子画布和连线
     */
    public final FormControl hitTest(int x, int y) {
        FormControl c;
        // The first hit wins, so where nodes overlap the source node takes priority over the
        // target and unbound nodes.
        c = this.sourceCanvas.getChildAt(x, y);
        if (c == null) {
            c = this.targetCanvas.getChildAt(x, y);
        }
        if (c == null) {
            c = this.unboundCanvas.getChildAt(x, y);
        }
        if (c == null) {
            // Sub nodes are scanned from the last key of the map's key set downward; HashMap does
            // not define that order.
            for (int i = this.subCanvases.size() - 1; i >= 0; i--) {
                String key = (String) this.subCanvases.keySet().toArray()[i];
                FormControl g = (FormControl) this.subCanvases.get(key);
                c = g.getChildAt(x, y);
                if (c != null) {
                    break;
                }
            }
        }
        if (c == null) {
            // Connections are scanned newest first, so the most recently added one lying over
            // others is picked.
            for (int i = this.links.size() - 1; i >= 0; i--) {
                FormControl g = (FormControl) this.links.get(i);
                c = g.getChildAt(x, y);
                if (c != null) {
                    break;
                }
            }
        }

        return c;
    }

    public final void loadRelations(MapMetaLinkedRelation metaRelation, String srcKey, String targetKey, boolean isNew) {
        this.sourceCanvas.setTableKey(srcKey);
        this.targetCanvas.setTableKey(targetKey);

        // A new relation places the source node at (50, 100), the target 100 pixels right of the
        // source's right edge at the same height, and the unbound node 100 pixels right of the
        // target. With the source at x 50 and width 200, the target starts at x 350.
        if (isNew) {
            ArrayList dts = DataTableBuilder.buildDataTables(srcKey);
            for (Object d : dts) {
                this.sourceCanvas.setLocation(50, 100);
                this.sourceCanvas.addTableIfAbsent((IEntityDataTable) d);
            }

            dts = DataTableBuilder.buildDataTables(targetKey);
            for (Object d : dts) {
                this.targetCanvas.setLocation(this.sourceCanvas.getBounds().x + this.sourceCanvas.getBounds().width + 100, this.sourceCanvas.getBounds().y);
                this.targetCanvas.addTableIfAbsent((IEntityDataTable) d);
            }

            this.unboundCanvas.setLocation(this.targetCanvas.getBounds().x + this.targetCanvas.getBounds().width + 100, this.targetCanvas.getBounds().y);
        } else {
            // Stored relations rebuild the source and target nodes from the push source tables and
            // turn each field edge into a connection.
            MapMetaSourceTableCollection sourceTables = metaRelation.getPushSourceTables();

            for (int i = 0; i < sourceTables.Count(); i++) {
                MapMetaSourceTable sourceTable = sourceTables.Item(i);

                this.sourceCanvas.addTable(sourceTable);

                for (int j = 0; j < sourceTable.getMapTargetTables().Count(); j++) {
                    MapMetaTargetTable mapTable = sourceTable.getMapTargetTables().Item(j);

                    this.targetCanvas.addTable(mapTable);

                    for (int k = 0; k < mapTable.getMapFieldEdges().Count(); k++) {
                        MapMetaFieldEdge fieldEdge = mapTable.getMapFieldEdges().Item(k);
                        BillFieldNode from = null;
                        // Formula edges are looked up with a leading "=", the same key form
                        // addBillNodes uses for formula fields.
                        if (fieldEdge.Type == EFieldEdgeType.FORMULA) {
                            from = this.sourceCanvas.findItem(sourceTable.getTableIndex(), "=" + fieldEdge.SrcKey);
                        } else {
                            from = this.sourceCanvas.findItem(sourceTable.getTableIndex(), fieldEdge.SrcKey);
                        }
                        BillFieldNode to = this.targetCanvas.findItem(mapTable.getTableIndex(), fieldEdge.TgtKey);

                        EntityConnection connection = new EntityConnection(from, to);
                        // Focus edges are drawn with style 2 and relation edges with style 1;
                        // others keep the connection's default style.
                        if (fieldEdge.isFocusEdge()) {
                            connection.lineStyle = 2;
                        } else if (fieldEdge.isRelationEdge()) {
                            connection.lineStyle = 1;
                        }
                        connection.setKey(fieldEdge.SrcKey + "-" + fieldEdge.TgtKey);
                        connection.setFeedBackType(fieldEdge.feedBackType);
                        connection.setPropertyValue("Condition", fieldEdge.Condition);
                        // The target field node must be found here, since its modify flag is
                        // copied from the edge.
                        connection.to.setFieldModify(fieldEdge.isAllowModify);

                        // Added straight to the list, so the duplicate check in addLink does not
                        // apply to loaded edges.
                        this.links.add(connection);
                    }
                }
            }

            MapMetaFeedBackBillCollection fBills = metaRelation.getFeedBackBills();
            // Feedback nodes are built before bill nodes. A sub node created here with its
            // condition and save formula is therefore reused, not replaced, when a bill of type 2
            // has the same key.
            this.addFeedBackNodes(fBills);

            metaRelation.getRelationFields();
            MapMetaBillCollection bills = metaRelation.getBillCollection();
            this.addBillNodes(bills);
        }
    }

    private void addBillNodes(MapMetaBillCollection bills) {
        for (MapMetaBill bill : bills.values()) {
            int billType = bill.getEntityType();
            // Only the part before the first comma is used as the key: "SO,1" becomes "SO".
            String billKey = bill.getKey().split(",")[0];
            FeedbackTableNode canvas = null;
            // Entity types other than 0, 1, -1 and 2 get no node, and their tables and position
            // are skipped.
            switch (billType) {
                case 0: {
                    canvas = this.sourceCanvas;
                    break;
                }
                case 1: {
                    canvas = this.targetCanvas;
                    break;
                }
                case -1: {
                    canvas = this.unboundCanvas;
                    break;
                }
                case 2: {
                    canvas = this.subCanvases.get(billKey);
                    if (canvas == null) {
                        canvas = new FeedbackTableNode(2);
                        canvas.setTableKey(billKey);
                        this.subCanvases.put(billKey, canvas);
                    }
                    break;
                }
            }
            if (canvas != null) {
                for (MapMetaTable srcTable : bill.getTables().values()) {
                    int tableIndex = srcTable.getTableIndex();

                    // 添加字段
                    for (MapMetaField field : srcTable.getMapFields().values()) {
                        String fieldKey = field.getKey();
                        if (field.isFormula()) {
                            fieldKey = "=" + fieldKey;
                        }
                        // The returned node is not kept; formula fields are addressed with the "="
                        // prefix as in loadRelations.
                        canvas.findItem(tableIndex, fieldKey);
                    }
                }

                // The node is moved to the bill's stored start coordinates after its fields are
                // handled.
                canvas.setLocation(bill.getStartX(), bill.getStartY());
            }
        }
    }

    private void addFeedBackNodes(MapMetaFeedBackBillCollection feedBacks) {
        for (int i = 0; i < feedBacks.Count(); i++) {
            MapMetaFeedBackBill feedBack = feedBacks.Item(i);

            // 添加回写源表

            for (int ii = 0; ii < feedBack.getFeedBackSourceTables().Count(); ii++) {
                MapMetaSourceTable feedBackSrcTable = feedBack.getFeedBackSourceTables().Item(ii);

                // Feedback source tables are added to the target node, and their edges start from
                // fields found there.
                this.targetCanvas.addTable(feedBackSrcTable);

                for (int j = 0; j < feedBackSrcTable.getMapTargetTables().Count(); j++) {
                    MapMetaTargetTable mapTable = feedBackSrcTable.getMapTargetTables().Item(j);

                    // Each feedback bill gets one sub node, keyed by the feedback key and created
                    // on its first mapped table; only that first table is added through addTable.
                    FeedbackTableNode feedBackNode = this.subCanvases.get(feedBack.getKey());
                    if (feedBackNode == null) {
                        feedBackNode = new FeedbackTableNode(2);
                        feedBackNode.setTableKey(feedBack.getKey());
                        feedBackNode.setCondition(feedBack.FeedBackCondition);
                        feedBackNode.setSaveFormula(feedBack.FeedBackSaveFormula);
                        feedBackNode.addTable(mapTable);
                        this.subCanvases.put(feedBack.getKey(), feedBackNode);
                    }

                    for (int k = 0; k < mapTable.getMapFieldEdges().Count(); k++) {
                        MapMetaFieldEdge fieldEdge = mapTable.getMapFieldEdges().Item(k);
                        BillFieldNode from = null;
                        if (fieldEdge.Type == EFieldEdgeType.FORMULA) {
                            from = this.targetCanvas.findItem(feedBackSrcTable.getTableIndex(), "=" + fieldEdge.SrcKey);
                        } else {
                            from = this.targetCanvas.findItem(feedBackSrcTable.getTableIndex(), fieldEdge.SrcKey);
                        }
                        BillFieldNode to = feedBackNode.findItem(mapTable.getTableIndex(), fieldEdge.TgtKey);

                        // The third constructor argument is true for feedback connections, unlike
                        // the push connections built in loadRelations.
                        EntityConnection connection = new EntityConnection(from, to, true);
                        if (fieldEdge.isFocusEdge()) {
                            connection.lineStyle = 2;
                        } else if (fieldEdge.isRelationEdge()) {
                            connection.lineStyle = 1;
                        }
                        connection.setKey(fieldEdge.SrcKey + "-" + fieldEdge.TgtKey);
                        connection.setFeedBackType(fieldEdge.feedBackType);
                        connection.setPropertyValue("Condition", fieldEdge.Condition);
                        this.links.add(connection);
                    }
                }
            }
        }
    }

    public final void addPropertyGroup(PropertyGroup group) {
        if (this.propertyGroups == null) {
            this.propertyGroups = new HashMapKeyIgnoreCase();
        }
        // A later group with the same key, in any case, replaces the earlier one.
        this.propertyGroups.put(group.getKey(), group);
    }

    public final PropertyGroup getPropertyGroup(String index) {
        // Requires a prior addPropertyGroup call, because the map is created there.
        return (PropertyGroup) this.propertyGroups.get(index);
    }
}
