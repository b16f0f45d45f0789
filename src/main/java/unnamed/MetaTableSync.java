/*
 * Keeps a graph view of bill meta tables in step with the meta data. syncMetaTables rebuilds the
 * graph from the old table collection. Detail, sum, balance, virtual-detail and period-sum tables
 * become report nodes, each with an edge from every source table named in its linked bill
 * management entries. Query tables become plain nodes when asked for, and the stored layout is
 * then applied. saveMetaTables goes the other way: it deletes removed tables, prunes each
 * graph-backed table's management entries to those still joined by an edge, saves the linked
 * tables and writes the graph layout back into the meta data.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;

import java.util.Iterator;
import java.util.LinkedList;

public final class MetaTableSync {
    /**
     * Clears the graph first, so it holds only the tables of this call, and always returns true.
     * Nodes come from getOrCreateNode, so a source table that appears before its own turn in the
     * loop is created once and reused later.
     */
    public final boolean syncMetaTables(WrapperMetaData metaData, GraphManager graph, boolean includeQueryTables) {
        graph.clear();
        BillMetaTableCollection oldTables = metaData.getOldMetaCollection();
        Iterator iterator = oldTables.iterator();

        while(iterator.hasNext()) {
            BillMetaTable table = (BillMetaTable)iterator.next();
            // These five table types are the only ones that get incoming edges, and
            // getOrCreateNode and saveMetaTables test the same set.
            if (table.TableType == EBillTableType.ebttDetail || table.TableType == EBillTableType.ebttSum || table.TableType == EBillTableType.ebttBalance || table.TableType == EBillTableType.ebttDetailVirtual || table.TableType == EBillTableType.ebttPeriodSum) {
                RoundedBoxNode node = getOrCreateNode(table, graph);
                node.userData = table;
                BillMetaLinkedTable linkedTable = table.getLinkedTableEx(BillDesignSetting.getResourceResolver());
                BillMetaBillMgtCollection mgts = linkedTable.MetaBillMgts;
                if (mgts != null) {
                    Iterator mgtIterator = mgts.iterator();

                    while(mgtIterator.hasNext()) {
                        BillMetaBillMgt mgt = (BillMetaBillMgt)mgtIterator.next();
                        // Source tables are looked up in the old collection, and an entry whose
                        // source bill key is not there adds no edge.
                        BillMetaTable sourceTable = oldTables.Item(mgt.getSourceBillKey());
                        if (sourceTable != null) {
                            RoundedBoxNode sourceNode = getOrCreateNode(sourceTable, graph);
                            // The edge runs from the source node to this node and is named by the
                            // management key joined to the node text, which is the table key. For
                            // example, key "M1" on table "T2" gives "M1,T2".
                            graph.createEdgeWithFactory(sourceNode, node, mgt.getKey() + "," + node.getText(), true);
                        }
                    }
                }
            } else if (includeQueryTables && CondTableBuilder.isQueryTable(table)) {
                getOrCreateNode(table, graph);
            }
        }

        BillMetaData billMetaData = metaData.getMetaData();
        // Restores node positions from the two layout strings that saveMetaTables writes through
        // exportLayout.
        graph.applyLayout(billMetaData.MgtConfigPos, billMetaData.MgtConfigMidPos, 36, 36);
        return true;
    }

    /**
     * Looks a node up by table key and creates it only when absent, so repeated calls for one
     * table return the same node. The five report types get a ReportTableItem that carries the
     * table, and other types get a MigrationSourceIconPainter. The node text is the key, and the
     * label is the caption unless that is blank.
     */
    private static RoundedBoxNode getOrCreateNode(BillMetaTable table, GraphManager graph) {
        RoundedBoxNode node = graph.getNode(table.getKey());
        if (node == null) {
            EBillTableType type = table.TableType;
            if (type != EBillTableType.ebttDetail && type != EBillTableType.ebttSum && type != EBillTableType.ebttBalance && type != EBillTableType.ebttDetailVirtual && type != EBillTableType.ebttPeriodSum) {
                node = new MigrationSourceIconPainter();
            } else {
                ReportTableItem item = new ReportTableItem(type);
                node = item;
                item.userData = table;
            }

            node.setText(table.Key);
            if (StringUtil.isBlankOrStrNull(table.Caption)) {
                node.setLabel(table.Key);
            } else {
                node.setLabel(table.Caption);
            }

            graph.addNode(node);
        }

        return node;
    }

    /**
     * Order matters here. Removed tables are deleted and dropped from the meta data before flush.
     * Report-type tables that have a graph node are then collected, and only after that are their
     * linked tables pruned and saved. The method returns false as soon as one linked table fails
     * to save, so the layout export and reset are not reached; otherwise it returns true.
     */
    public static boolean saveMetaTables(WrapperMetaData wrapper, GraphManager graph, IMetaResourceResolver resolver) {
        LinkedList linkedTables = new LinkedList();
        BillMetaData metaData = wrapper.getMetaData();
        BillMetaTableCollection tables = metaData.MetaTables;
        BillMetaTableCollection removedTables = wrapper.getRemoveMetaTables();
        Iterator iterator;
        BillMetaTable table;
        if (removedTables != null) {
            iterator = removedTables.iterator();

            while(iterator.hasNext()) {
                table = (BillMetaTable)iterator.next();
                // The linked table file is deleted even when the key is no longer in MetaTables;
                // the meta data entry is removed only if the key is still there.
                resolver.delete(table.getLinkedTableFile(), 0);
                if (tables.exists(table.getKey())) {
                    metaData.removeMetaTable(table.getKey());
                }
            }
        }

        wrapper.flush();
        iterator = tables.iterator();

        // The nested loops scan every table in MetaTables. The do-while skips non-report types,
        // and report tables with a graph node are queued in linkedTables. When the scan ends, the
        // queued tables are processed and the method returns from inside the loop.
        while(true) {
            while(true) {
                do {
                    if (!iterator.hasNext()) {
                        iterator = linkedTables.iterator();

                        while(iterator.hasNext()) {
                            table = (BillMetaTable)iterator.next();
                            BillMetaLinkedTable linkedTable = table.getLinkedTableEx(resolver);
                            // Each queued table has a node, because only tables for which hasNode
                            // was true were queued.
                            RoundedBoxNode node = graph.getNode(table.Key);
                            Iterator edges = node.inputIterator();
                            if (edges != null) {
                                // Collects the key derived from each incoming edge in a
                                // case-insensitive map that serves as a set.
                                HashMapKeyIgnoreCase edgeKeys = new HashMapKeyIgnoreCase();

                                while(edges.hasNext()) {
                                    ConnectorEdge edge = (ConnectorEdge)edges.next();
                                    String edgeKey = LoginNames.getLoginName(edge);
                                    edgeKeys.put(edgeKey, (String)null);
                                }

                                // keep only the bill management entries that still have an edge in the graph
                                BillMetaBillMgtCollection mgts = linkedTable.MetaBillMgts;
                                // The entries are copied out before Clear so they can be added
                                // back selectively.
                                LinkedList oldMgts = new LinkedList();
                                Iterator mgtIterator = mgts.iterator();

                                while(mgtIterator.hasNext()) {
                                    BillMetaBillMgt mgt = (BillMetaBillMgt)mgtIterator.next();
                                    oldMgts.add(mgt);
                                }

                                mgts.Clear();
                                mgtIterator = oldMgts.iterator();

                                while(mgtIterator.hasNext()) {
                                    BillMetaBillMgt mgt = (BillMetaBillMgt)mgtIterator.next();
                                    // An entry is kept only if its Key matches an edge key
                                    // ignoring case, and kept entries stay in their original
                                    // order.
                                    if (edgeKeys.exists(mgt.Key)) {
                                        mgts.Add(mgt);
                                    }
                                }
                            }

                            // Every saved linked table is stamped with version 0.519, whether or
                            // not its entries changed.
                            linkedTable.Version = 0.519;
                            try {
                                linkedTable.save(resolver);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                return false;
                            }
                        }

                        RefParameter configPos = new RefParameter("");
                        RefParameter configMidPos = new RefParameter("");
                        // The layout strings written here are the ones syncMetaTables later passes
                        // to applyLayout.
                        graph.exportLayout(configPos, configMidPos);
                        metaData.MgtConfigPos = (String)configPos.refValue;
                        metaData.MgtConfigMidPos = (String)configMidPos.refValue;
                        wrapper.reset();
                        return true;
                    }

                    table = (BillMetaTable)iterator.next();
                } while(table.TableType != EBillTableType.ebttDetail && table.TableType != EBillTableType.ebttSum && table.TableType != EBillTableType.ebttBalance && table.TableType != EBillTableType.ebttDetailVirtual && table.TableType != EBillTableType.ebttPeriodSum);

                // Report tables without a node in the graph are neither pruned nor saved.
                if (graph.hasNode(table.Key)) {
                    linkedTables.add(table);
                }
            }
        }
    }
}
