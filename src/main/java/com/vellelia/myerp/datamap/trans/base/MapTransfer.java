/*
 * Converts the rows of a source bill into rows of a target bill, following a mapping relation
 * split into pipe sections. trans() loads the relation, its primary section and the existing
 * mapping history (MapData), then starts both sides. For each push section it picks a row source:
 * the bill provider, a BKRowSet returned by a service formula, or a SQL query. It marks tree nodes
 * to drop, removes them, and writes every remaining node into target rows through fillTargetRows.
 * Tree nodes carry state between these passes: `selected` marks a node for removal, `text` holds
 * its relation key and `amount` holds the pushable balance set by prepareRowFocus. The marking
 * passes must therefore run before removal, and prepareRowFocus must run before fillTargetRows
 * reads those values.
 */
package com.vellelia.myerp.datamap.trans.base;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.dataaccess.ITreeFieldController;
import com.vellelia.myerp.datamap.datamap.MapMetaPipeSection;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdge;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.type.EMapSourceType;
import com.vellelia.myerp.datamap.trans.base.impl.IMapSourceRowProvider;
import com.vellelia.myerp.datamap.trans.base.impl.IMapSourceTableProvider;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetRowReceiver;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetTableReceiver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.NodeTree;
import unnamed.MetaFieldPair;
import unnamed.RowSetMapSourceProvider;
import unnamed.TreeNode4;

/**
 * Holds the state of one conversion run: the relation and primary section set by trans(), plus
 * processedSections and visitedNodes, which trans() shares across its section loop and clears on
 * both exit paths.
 */
@SuppressWarnings("unchecked")
public class MapTransfer {

    /**
     * 数据源提供者
     */
    private IMapSourceTableProvider sourceProvider = null;
    /**
     * May be null after construction; trans() then creates it from the relation's target bill key.
     */
    private IMapTargetTableReceiver targetReceiver = null;
    /**
     * Tree of the source bill's rows, read from the provider's tree data creator; tree sections in
     * trans() start from its root.
     */
    private NodeTree treeRoot = null;
    private MapMetaLinkedRelation relation = null;
    private MapMetaPipeSection primarySection = null;
    /**
     * Default relation lookup, used for any node whose `text` carries no relation key.
     */
    private MultiMapInfo mapInfo = null;
    
    /**已处理的映射段落*/
    private List processedSections = new ArrayList();
    /**已访问过的树**/
    private List visitedNodes = new Vector();

    /**
     * 构造函数
     */
    public MapTransfer(IMapSourceTableProvider sourceProvider,
            IMapTargetTableReceiver targetReceiver,
            MultiMapInfo mapInfo) {

        // The receiver may be null here; it is resolved inside trans().
        this.sourceProvider = sourceProvider;
        this.targetReceiver = targetReceiver;
        this.mapInfo = mapInfo;

        // A failure while building the tree is printed and swallowed, so treeRoot stays null.
        try {
            // 取得单据的树信息
            this.treeRoot = this.sourceProvider.getTreeDataCreator().getTree();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据转换
     */
    public IMapTargetTableReceiver trans() throws Throwable {
        // endMap is called on both sides on the success path and in the catch block, so the
        // provider and receiver are closed even when a section fails.
        try {
            // 取得相应的映射关系信息
            this.relation = this.sourceProvider.getMapMetaRelation(this.mapInfo);
            
            // 取得主段落映射信息
            this.primarySection = this.relation.getPrimaryPipeSection();
            
            if (this.targetReceiver == null) {
                // 自动创建目标对象表
                this.targetReceiver = this.sourceProvider.createTargetTableReceiver(this.relation.TgtBillKey);
            }
            
            // 装入单据当前映射关系
            MapData mapData = this.sourceProvider.loadMapData(this.relation.getKey(), this.targetReceiver.getEnv());
            // MapData holds the existing map items; fillTargetRows adds new items to it, and
            // prepareRowFocus reads it to subtract balances that were already pushed.
            this.targetReceiver.setMapData(mapData);
            
            // 启动源对象表提供者
            this.sourceProvider.startMap();
            
            // 启动目标对象表接收者
            this.targetReceiver.startMap();

            // 取得推单的映射关系
            HashMap pushArrSection = this.relation.getPushArrSection();
            // 遍历每个段落
            for (Iterator it = pushArrSection.entrySet().iterator(); it.hasNext();) {
                // HashMap iteration order is unspecified, so sections are visited in no fixed
                // order; skipping through processedSections keeps a section from being filled
                // twice.
                Map.Entry entry = (Map.Entry) it.next();
                MapMetaPipeSection section = (MapMetaPipeSection) entry.getValue();
                
                // fillTargetRows records every section it fills, including child sections reached
                // by recursion, so those sections are not run again as top-level sections.
                if (this.processedSections.contains(section) == true) {
                    continue;
                }
                
                // Defaults to the bill provider and its map data; service and SQL sections replace
                // both with a provider over their own row set.
                MapData innerMapData = mapData;
                IMapSourceTableProvider innerSourceProvider = this.sourceProvider;
                // For service sections, dataSource is a formula evaluated in the target
                // environment, and its result must be a BKRowSet.
                if (section.isServiceSouce() == true) {

                    Object obj = this.targetReceiver.evaluate(section.dataSource, "");
                    if (obj instanceof BKRowSet) {
                        BKRowSet rowSet = (BKRowSet) obj;
                        String filter = VarUtil.toString(this.targetReceiver.evaluate(section.getFilter(), ""));
                        // The status is saved before setFilter and restored afterwards, so the row
                        // set keeps the status it had before filtering.
                        String status = rowSet.getRowSetStatus();
                        rowSet.setFilter(filter);
                        rowSet.setRowSetStatus(status);
                        innerSourceProvider = new RowSetMapSourceProvider(rowSet);
                        // 如果是主段落，必须重新取数据
                        if (section.isPrimarySection() == true) {
                            // A primary section read from another source needs map data loaded
                            // through that source's provider.
                            innerMapData = innerSourceProvider.loadMapData(this.relation.getKey(), this.targetReceiver.getEnv());
                        }
                    } else {
                        // Any other result type aborts the run; the catch block still ends both
                        // sides.
                        throw new Throwable("服务类型映射返回的结果只支持 BKRowSet类型!");
                    }
                } else if (section.isSqlSouce() == true) {

                    String filter = VarUtil.toString(this.targetReceiver.evaluate(section.getFilter(), ""));
                    String sql = section.dataSource;
                    // A formula SQL is evaluated first, so its result is the text that gets
                    // queried.
                    if (BillNormal.IsFormula(sql) == true) {
                        sql = VarUtil.toString(this.targetReceiver.evaluate(sql, ""));
                    }
                    // A blank filter becomes "1=1" so the WHERE clause built below stays valid.
                    if (StringUtil.isBlankOrNull(filter) == true) {
                        filter = "1=1";
                    }
                    
                    // Example: "select a from t" gives "select * from (select a from t) TS  where
                    // 1=1", while a plain table name "t" gives "select * from t where 1=1".
                    if (sql.trim().toLowerCase().startsWith("select ") == true) {
                        sql = "(" + sql + ") TS ";
                    }
                    
                    BKRowSet rowSet = BKMSysBase.SysDBQuery_DBQuery("select * from " + sql + " where " + filter, false,
                            this.targetReceiver.getEnv());
                    innerSourceProvider = new RowSetMapSourceProvider(rowSet);
                    // 如果是主段落，必须重新取数据
                    if (section.isPrimarySection() == true) {
                        innerMapData = innerSourceProvider.loadMapData(this.relation.getKey(), this.targetReceiver.getEnv());
                    }
                }

                // 如果是树段落
                if (isTreeSection(section)) {
                    // 取得树的根结点
                    TreeNode4 rootNode = this.treeRoot.root;
                    // 标记未选择的所有节点
                    markUnselectedBookmarks(rootNode);
                    // 标记不满足过滤条件的所有行
                    markInvalidRows(rootNode, innerSourceProvider);
                    // 处理主段落数据
                    processPrimaryRows(rootNode, innerMapData);
                    // 标记没有来源的行
                    markRowsWithoutSource(rootNode);
                    // 移除所有标记的行
                    removeMarkedRows(rootNode);
                    
                    // 填充到目标行中去
                    // 遍历树结点，行触发器在这里执行
                    fillTargetRows(innerMapData, rootNode, section, innerSourceProvider);
                    
                    // 备份对象表表格的过滤器
                    innerSourceProvider.backupAllGridFilter();
                } else {
                    
                    // Non-tree sections work on the flat data of one source table. The tree branch
                    // above instead runs every marking pass on the whole bill tree: unselected
                    // rows, rows failing the filter, rows without balance (via processPrimaryRows)
                    // and rows without a primary source.
                    int tableIndex = section.getSrcTableIndex();
                    TreeNode4 rootNode = innerSourceProvider.getNormalData(tableIndex).root;
                    
                    // 如果有选择过，则把所有未选择的行，都标记掉
                    if (innerSourceProvider.hasSelectedDtl(tableIndex) == true) {
                        // 标记未选择的所有节点
                        markUnselectedBookmarks(rootNode);
                    }

                    // 如果要求不使用表格过滤器，则清除掉表格过滤器
                    if (section.ignoreGridFilter == true) {
                        // Clearing the grid filter lets rows hidden by the grid take part; the
                        // backup at the end of this branch runs only in that case.
                        innerSourceProvider.clearGridFilter(tableIndex);
                    }

                    // Filter marking runs once per root node, so a later section over the same
                    // table reuses the marks already set.
                    if (this.visitedNodes.contains(rootNode) == false) {
                        this.visitedNodes.add(rootNode);
                        
                        // 扫描过滤条件，将过滤之外的行标记掉
                        int pipeSectionTableIndex = section.getSrcTableIndex();
                        String filter = section.getFilter();
                        // Bookmarks of the rows that match the section filter; rows at this depth
                        // that are not in the list get marked.
                        List bookmarks = innerSourceProvider.getSelectedBookMark(pipeSectionTableIndex, filter);
                        markRowsOutsideBookmark(rootNode, pipeSectionTableIndex, bookmarks);
                    }

                    // 处理主段落数据
                    processPrimaryRows(rootNode, innerMapData);

                    // 移除所有标记的行
                    removeMarkedRows(rootNode);

                    // 填充到目标行中去
                    fillTargetRows(innerMapData, rootNode, section, innerSourceProvider);

                    if (section.ignoreGridFilter == true) {
                        // 备份默认的表格过滤器
                        innerSourceProvider.backupGridFilter(tableIndex);
                    }
                }
            }

            // 目标接收者结束映射
            this.targetReceiver.endMap();

            // 源提供者结束映射
            this.sourceProvider.endMap();
            
            // Shared lists are cleared so the next call starts with no skipped sections or visited
            // roots.
            this.processedSections.clear();
            this.visitedNodes.clear();

            // This backup uses the outer provider, not any row-set provider created for a section.
            this.sourceProvider.backupAllGridFilter();
        } catch(Throwable e) {
            // The receiver can still be null if the failure came before or during its creation.
            if (this.targetReceiver != null) {
                this.targetReceiver.endMap();
            }
            if (this.sourceProvider != null) {
                this.sourceProvider.endMap();
                this.sourceProvider.backupAllGridFilter();
            }
            
            this.processedSections.clear();
            this.visitedNodes.clear();
            // The original throwable is rethrown after cleanup, so callers see the section's
            // error.
            throw e;
        }
        
        // Returns the receiver, which is the one created inside trans() when none was passed in.
        return this.targetReceiver;
    }

    /**
     * 填充目标行
     */
    private void fillTargetRows(MapData mapData, TreeNode4 node, 
            MapMetaPipeSection section, IMapSourceTableProvider sourceProvider) throws Throwable {
        // Recursive walk. With a section, only children at the section's source table index are
        // filled. In recursive calls the section is null, so children at every depth are filled
        // through the sections their own relation defines for that depth.
        List children = node.children;
        if (children == null) {
            return;
        }

        // Recursive calls have no section and fall back to Table sections.
        EMapSourceType sourceType = EMapSourceType.Table;
        if (section != null) {
            sourceType = section.getMapSourceType();
        }

        for (Iterator it = children.iterator(); it.hasNext();) {
            TreeNode4 childNode = (TreeNode4) it.next();

            // 判断段落
            if (section != null) {
                if (section.getSrcTableIndex() != childNode.depth) {
                    continue;
                }
            }
            
            int nodeDepth = childNode.depth;
            // Selecting the node's row makes getValue and evaluateCondition below read that row.
            IMapSourceRowProvider rowProvider = sourceProvider.selectSourceRow(nodeDepth, childNode.bookmark, null);
            
            // 根据表格位置得到映射段落
            MapMetaLinkedRelation nodeRelation = null;
            // node.text holds the relation key written by prepareRowFocus; an empty key means the
            // default relation.
            String relationKey = childNode.text;
            if (relationKey != null && relationKey.length() > 0) {
                nodeRelation = sourceProvider.getMapMetaRelation(new MultiMapInfo(relationKey));
            } else {
                nodeRelation = sourceProvider.getMapMetaRelation(this.mapInfo);
            }
            // Each section mapping this depth yields one target row for the node.
            List mapSections = nodeRelation.getMapPipeSectionsBySrcTableIndex(nodeDepth, sourceType);
            for (Iterator sectionIt = mapSections.iterator(); sectionIt.hasNext();) {
                MapMetaPipeSection childSection = (MapMetaPipeSection) sectionIt.next();
                
                this.processedSections.add(childSection);
                
                int tgtTableIndex = childSection.tgtTableIndex;
                // The row index comes from the receiver's last row index for the target table.
                int rowIndex = this.targetReceiver.getLastRowIndex(tgtTableIndex);
                
                // 创建新的目标行
                IMapTargetRowReceiver targetRow = this.targetReceiver.selectTargetRow(tgtTableIndex, rowIndex);

                // 遍历字段映射关系
                Collection mapItems = childSection.fieldEdgeValues();
                for (Iterator itemIt = mapItems.iterator(); itemIt.hasNext();) {
                    MapMetaFieldEdge mapItem = (MapMetaFieldEdge) itemIt.next();
                   
                    // A focus edge receives node.amount, the balance computed by prepareRowFocus,
                    // instead of a source value. Any other edge copies the source value only when
                    // its condition holds on the selected source row.
                    if (mapItem.isFocusEdge() == true) {
                        targetRow.setValue(mapItem.TgtKey, childNode.amount);
                    } else if (rowProvider.evaluateCondition(mapItem.Condition) == true) {
                        Object value = rowProvider.getValue(mapItem.SrcKey);
                        targetRow.setValue(mapItem.TgtKey, value);
                    }
                }

                // Primary sections record the link between source and target in MapData.
                if (childSection.isPrimarySection() == true) {
                    DataMapPrimaryInfo primaryInfo = childSection.primaryInfo;
                    // 设置 MapData
                    int nodeCode = childNode.code;
                    // The target ID is read back from the target row after the edges above have
                    // filled it.
                    int tgtID = VarUtil.toInt(targetRow.getValue(primaryInfo.getTgtPrimaryFieldKey()));
                    int srcBillAppID = sourceProvider.getBillID();
                    int tgtBillAppID = this.targetReceiver.getBillID();
                    
                    // 维护主表信息到子表上去
                    if (primaryInfo.relationKeyOnTgt != null) {
                        // Writes the node's relation key into the target field named by the
                        // primary info.
                        targetRow.setValue(primaryInfo.relationKeyOnTgt.getKey(), childNode.text);
                    }

                    // Stays zero when the primary info has no focus field.
                    BigDecimal focusValue = BigDecimal.ZERO;
                    if (primaryInfo.hasFocus() == true) {
                        focusValue = VarUtil.toBigDecimal(rowProvider.getValue(primaryInfo.getSrcFocusFieldKey()));
                    }
                    
                    // 创建 MapItem
                    MapItem mapItem = new MapItem(nodeCode, tgtID, 
                            srcBillAppID, tgtBillAppID, childNode.text, 0);
                    mapItem.setFocusValue(childNode.amount);
                    mapItem.srcFocusValue = focusValue;
                    // The new item joins MapData, so later nodes and later runs can find it.
                    mapData.addMapItem(mapItem, true);
                    
                    // 为源也添加一些相应的信息
                    if (nodeCode != 0) {
                        MapItem parentItem = mapData.getMapItem(nodeCode);
                        if (parentItem != null) {
                            parentItem.addChildID(tgtID);
                            mapItem.srcID = nodeCode;
                        }
                    }
                }
                
                // 目标行处理完一行
                targetRow.processRow();

                // 调用行触发事件
                this.targetReceiver.evaluate(childSection.rowTrigger, "");
            }

            // Descends with a null section, so deeper rows are filled through their own depth's
            // sections.
            if (childNode.hasChildren() == true) {
                fillTargetRows(mapData, childNode, null, sourceProvider);
            }
        }
    }

    /**
     * 标记未选择的节点
     */
    private void markUnselectedBookmarks(TreeNode4 node) {
        // Only direct children are checked; this method does not recurse.
        List children = node.children;
        if (children == null) {
            return;
        }

        // Caches one selected-bookmark list per depth. Example: children at depths 1, 1 and 2
        // trigger two provider queries.
        HashMap map = new HashMap();
        for (Iterator it = children.iterator(); it.hasNext();) {
            TreeNode4 childNode = (TreeNode4) it.next();
            if (map.containsKey(childNode.depth) == false) {
                // Queries the outer provider with an empty filter, whichever provider the current
                // section uses.
                List rowList = this.sourceProvider.getSelectedBookMark(childNode.depth, "");
                map.put(childNode.depth, rowList);
            }
        }

        // 标记节点
        for (Iterator it = children.iterator(); it.hasNext();) {
            TreeNode4 childNode = (TreeNode4) it.next();
            // Nodes that are already marked stay marked.
            if (childNode.selected == true) {
                continue;
            }
            List rowList = (List) map.get(childNode.depth);
            // With no list for a depth, nodes are kept; otherwise any child whose bookmark is not
            // in the list is marked.
            if (rowList != null) {
                if (rowList.contains(childNode.bookmark) == false) {
                    childNode.selected = true;
                }
            }
        }
    }

    /**
     * 标记不满足的行
     */
    private void markInvalidRows(TreeNode4 node, IMapSourceTableProvider sourceProvider) throws Throwable {
        // Uses the filter of the section mapping this node's depth in the node's relation, or null
        // when no such section exists.
        MapMetaPipeSection nodeSection = getRowRelation(node).getMapPipeSectionBySrcTableIndex(node.depth);
        String filter = nodeSection == null ? null : nodeSection.getFilter();
        IMapSourceRowProvider rowProvider = sourceProvider.selectSourceRow(node.depth, node.bookmark, filter);
        // The root node is checked too, then the whole tree is visited recursively.
        if (rowProvider.isRowInvaild() == true) {
            node.selected = true;
        }

        List children = node.children;
        if (children == null) {
            return;
        }

        for (Iterator it = children.iterator(); it.hasNext();) {
            TreeNode4 childNode = (TreeNode4) it.next();
            markInvalidRows(childNode, sourceProvider);
        }
    }

    /**
     * 标记不在选择书签中的行
     */
    private void markRowsOutsideBookmark(TreeNode4 node, int depth, List bookmarks) {
        // A null list means no filtering, so nothing is marked.
        if (bookmarks == null) {
            return;
        }

        // The subtree of a marked node is skipped; removing that node drops the subtree anyway.
        if (node.selected == true) {
            return;
        }

        List children = node.children;
        if (children == null) {
            return;
        }

        for (Iterator it = children.iterator(); it.hasNext();) {
            TreeNode4 childNode = (TreeNode4) it.next();
            // Nodes at other depths are descended into, while nodes at the given depth are checked
            // but not descended into.
            if (depth != childNode.depth) {
                if (childNode.hasChildren() == true) {
                    markRowsOutsideBookmark(childNode, depth, bookmarks);
                }
                continue;
            }

            if (bookmarks.contains(childNode.bookmark) == false) {
                childNode.selected = true;
            }
        }
    }

    /**
     * 处理主段落数据
     */
    private void processPrimaryRows(TreeNode4 node, MapData mapData) throws Throwable {

        // With no primary section, no balances are prepared and no nodes are marked for lack of
        // balance.
        if (this.primarySection == null) {
            return;
        }
        
        int tableIndex = this.primarySection.getSrcTableIndex();
        // Collects every node under the given node that sits at the primary section's source table
        // index.
        List rows = node.findByDepth(tableIndex);
        for (Iterator it = rows.iterator(); it.hasNext();) {
            TreeNode4 rowNode = (TreeNode4) it.next();
            // The row is selected before the relation lookup, and the primary section returned is
            // compared by identity with the one loaded in trans().
            this.sourceProvider.selectSourceRow(tableIndex, rowNode.bookmark, null);
            // 取得当前映射关系的主段落
            MapMetaLinkedRelation nodeRelation = this.sourceProvider.getMapMetaRelation(this.mapInfo);
            MapMetaPipeSection pipeSection = nodeRelation.getPrimaryPipeSection();
            // If it is the same primary section, this row is prepared directly.
            if (this.primarySection == pipeSection) {
                prepareRowFocus(rowNode, pipeSection, mapData);
                continue;
            }
            int pipeSectionTableIndex = pipeSection.getSrcTableIndex();
            // 查找与主段落表位置相同的自身或上级节点
            TreeNode4 parentNode = null;
            // Otherwise the row to prepare is the node at the other section's index: the node
            // itself, its nearest ancestor at that index, or failing both, its descendants at that
            // index. Example: with index 0 and a row at depth 2 whose parents sit at depths 1 and
            // 0, the depth-0 parent is prepared.
            if (pipeSectionTableIndex != rowNode.depth) {
                TreeNode4 parent = rowNode.parent;
                while (parent != null) {
                    if (pipeSectionTableIndex == parent.depth) {
                        parentNode = parent;
                        break;
                    }
                    parent = parent.parent;
                }
            } else {
                parentNode = rowNode;
            }

            if (parentNode == null) {
                // 没有匹配的上级节点，处理其下对应表的节点
                List children = rowNode.findByDepth(pipeSectionTableIndex);
                for (Iterator childrenIt = children.iterator(); childrenIt.hasNext();) {
                    TreeNode4 childNode = (TreeNode4) childrenIt.next();
                    prepareRowFocus(childNode, pipeSection, mapData);
                }
            } else {
                // 检查是否能拉式推式
                prepareRowFocus(parentNode, pipeSection, mapData);
            }
        }
    }

    /**
     * 检查行是否满足拉式推式的要求
     */
    private void prepareRowFocus(TreeNode4 node, MapMetaPipeSection section, MapData mapData) throws Throwable {
        if (section == null) {
            return;
        }

        // Selects the node's row so rowProvider reads its field values.
        IMapSourceRowProvider rowProvider = this.sourceProvider.selectSourceRow(node.depth, node.bookmark, null);

        DataMapPrimaryInfo primaryInfo = section.primaryInfo;
        String mapKey = null;
        BigDecimal maxBalance = BigDecimal.ZERO;
        // When override is true, a zero or negative balance does not mark the node.
        boolean override = this.sourceProvider.evaluateCondition(primaryInfo.overPushFormula);

        // SQL 或服务来源的段落，要检测有无可用余额
        if (section.isSqlSouce() == true || section.isServiceSouce() == true) {
            // 判断余额
            mapKey = section.tgtKey;
            // For SQL and service sections, the relation key defaults to the section's target key,
            // or becomes the row's value of the relation field when one is configured.
            if (primaryInfo.relationFieldKey != null && primaryInfo.relationFieldKey.length() > 0) {
                mapKey = VarUtil.toString(rowProvider.getValue(primaryInfo.relationFieldKey));
            }
            // Stored on the node so that getRowRelation and fillTargetRows resolve this relation.
            node.text = mapKey;
            // 得到拉式推式单据上的拉式推式时的段落
            MapMetaLinkedRelation nodeRelation = BillUIHelp.getMetaRelation(mapKey);
            DataMapPrimaryInfo pushPrimaryInfo = nodeRelation.getPushPrimaryInfo();
            
            // This ID is the srcID under which earlier map items for this row were stored.
            int primaryTgtID = VarUtil.toInt(rowProvider.getValue(primaryInfo.getSrcPrimaryFieldKey()));
            BigDecimal balance = BigDecimal.ZERO;
            // 拉式推式段落有拉式推式关键字段
            if (pushPrimaryInfo != null && pushPrimaryInfo.hasFocus()) {
                // The balance comes from this section's focus field when it has one, otherwise
                // from the pushed relation's focus field.
                if (primaryInfo.hasFocus()) {
                    // 本段落带焦点
                    balance = VarUtil.toBigDecimal(rowProvider.getValue(primaryInfo.getSrcFocusFieldKey()));
                } else {
                    // 本段落没有焦点
                    balance = VarUtil.toBigDecimal(rowProvider.getValue(pushPrimaryInfo.getSrcFocusFieldKey()));
                }
                // Example: a balance of 100 with existing items of 30 and 50 leaves 20, which is
                // recorded as the amount; items of 60 and 50 leave -10, which marks the node
                // unless override holds.
                maxBalance = balance;
                // 可推余额减去已映射项的焦点值
                List childItems = mapData.getMapItemsBySrcIDAndRelationKey(primaryTgtID, mapKey);
                if (childItems != null) {
                    for (Iterator it = childItems.iterator(); it.hasNext();) {
                        MapItem childItem = (MapItem) it.next();
                        maxBalance = maxBalance.subtract(childItem.getFocusValue());
                    }
                }
                // The pushed relation's over-push formula, evaluated on this row, replaces the
                // provider-level result.
                override = rowProvider.evaluateCondition(pushPrimaryInfo.overPushFormula);
            }
        } else {
            // 设置主段落
            // 需要知道单据的拉式推式关键字段取值
            mapKey = primaryInfo.getMapKey();
            // For table sections without a focus field, the method returns here; the node is
            // neither marked nor given an amount.
            node.text = mapKey;
            if (primaryInfo.hasFocus() == false) {
                return;
            }
            // 获取剩余可用余额
            maxBalance = VarUtil.toBigDecimal(rowProvider.getValue(primaryInfo.defPushValue));
        }

        // 检查可用余额是否满足过滤条件
        if (maxBalance.signum() <= 0 && override == false) {
            // A zero or negative balance with no override marks the node; otherwise the balance
            // becomes the amount used by focus edges.
            node.selected = true;
        } else {
            // 记录可用余额
            node.amount = maxBalance;
        }
    }

    /**
     * 标记没有来源的行
     */
    private void markRowsWithoutSource(TreeNode4 node) throws Throwable {
        // Marked nodes are not descended into, since removing them removes their subtree.
        if (node.selected == true) {
            return;
        }

        List children = node.children;
        if (children == null) {
            return;
        }

        // 判断子行的标记情况
        for (Iterator it = children.iterator(); it.hasNext();) {
            TreeNode4 childNode = (TreeNode4) it.next();
            // 判断此节点有无可用的来源
            if (hasValidSource(childNode, this.sourceProvider) == false) {
                childNode.selected = true;
            }
            markRowsWithoutSource(childNode);
        }
    }

    /**
     * 判断结点有没有主段落来源
     */
    private boolean hasValidSource(TreeNode4 node, IMapSourceTableProvider sourceProvider) throws Throwable {
        // Walks downward. It returns true when the node's relation has no push primary info or no
        // focus, when the node or an ancestor sits at the primary table index, or when the first
        // unmarked child sits there. Otherwise it continues from that first unmarked child, and
        // returns false when the node has no children or all of them are marked.
        nodeLoop:
        while (true) {
            // Selects the row in the provider before the relation and primary info are read.
            sourceProvider.selectSourceRow(node.depth, node.bookmark, null);
            MapMetaLinkedRelation nodeRelation = getRowRelation(node);
            DataMapPrimaryInfo primaryInfo = nodeRelation.getPushPrimaryInfo();
            if (primaryInfo == null || primaryInfo.hasFocus() == false) {
                return true;
            }
            int primaryNode = primaryInfo.getPrimarySrcTableIndex();
            // 主表段落为自身
            if (primaryNode == node.depth) {
                return true;
            }

            // 判断上首是否有主段落
            if (isPrimaryAncestor(node, primaryInfo) == true) {
                return true;
            }
            List children = node.children;
            if (children == null) {
                return false;
            }
            for (Iterator it = children.iterator(); it.hasNext();) {
                TreeNode4 childNode = (TreeNode4) it.next();
                if (childNode.selected == true) {
                    continue;
                }
                // 主表段落为子节点
                if (primaryNode == childNode.depth) {
                    return true;
                }
                node = childNode;
                continue nodeLoop;
            }
            return false;
        }
    }

    /**
     * 判断父节点是否关联了主段落
     */
    private boolean isPrimaryAncestor(TreeNode4 node, DataMapPrimaryInfo primaryInfo) {
        // Checks the node itself and then each ancestor, up to the root.
        while (node != null) {
            if (primaryInfo.getPrimarySrcTableIndex() == node.depth) {
                return true;
            }
            node = node.parent;
        }
        return false;
    }

    /**
     * 根据两个映射节点，判断该段落是否为父子段落
     */
    private boolean isTreeSection(MapMetaPipeSection section) throws Throwable {
        // A section counts as a tree section when a child table of its source tree field is
        // mapped, by a Table section of the relation, to a table that is also a child of its
        // target tree field. Example: source table 0 has child 1, a section maps 1 to target 1,
        // and target table 0 has child 1, so the result is true.
        int fatherSrcIndex = section.getSrcTableIndex();
        int fatherTgtIndex = section.tgtTableIndex;
        ITreeFieldController srcController = this.relation.getSrcTreeFieldController();
        // With no source tree controller there are no parent-child tables, so the result is false.
        if (srcController == null) {
            // 如果没有源树字段控制器，则说明没有上下对象表关系
            return false;
        }
        BillMetaField fatherSrcTreeField = srcController.getCurPrimaryField(fatherSrcIndex);
        ITreeFieldController tgtController = this.relation.getTgtTreeFieldController();
        BillMetaField faterTgtTreeField = tgtController.getCurPrimaryField(fatherTgtIndex);

        List fatherSrcAncestors = srcController.getChildPrimaryField(fatherSrcTreeField);
        List fatherTgtAncestors = tgtController.getChildPrimaryField(faterTgtTreeField);

        for (Iterator fatherSrcIt = fatherSrcAncestors.iterator(); fatherSrcIt.hasNext();) {
            MetaFieldPair fatherSrcAncestor = (MetaFieldPair) fatherSrcIt.next();
            // getDBLocation is compared as the table index on both the source and the target side.
            int ancestorSrcIndex = fatherSrcAncestor.targetField.getDBLocation();

            List ancestorSections = this.relation.getMapPipeSectionsBySrcTableIndex(ancestorSrcIndex,
                    EMapSourceType.Table);

            for (Iterator ancestorIt = ancestorSections.iterator(); ancestorIt.hasNext();) {
                MapMetaPipeSection ancestorSection = (MapMetaPipeSection) ancestorIt.next();
                for (Iterator fatherTgtIt = fatherTgtAncestors.iterator(); fatherTgtIt.hasNext();) {
                    MetaFieldPair fatherTgtAncestor = (MetaFieldPair) fatherTgtIt.next();
                    int ancestorTgtIndex = fatherTgtAncestor.targetField.getDBLocation();
                    if (ancestorTgtIndex == ancestorSection.tgtTableIndex) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 删除标记的节点
     */
    private void removeMarkedRows(TreeNode4 node) {

        // Marked nodes are collected first and removed afterwards, so no children list is modified
        // while it is being iterated.
        List rows = new ArrayList();
        collectMarkedRows(node, rows);

        for (int i = 0, size = rows.size(); i < size; i++) {
            TreeNode4 row = (TreeNode4) rows.get(i);
            // Only nodes with a parent are detached; removing a node also drops its subtree,
            // including any marked nodes inside it.
            if (null != row.parent) {
                TreeNode4 parent = row.parent;
                if (parent.children != null) {
                    parent.children.remove(row);
                }
            }
        }
    }

    /**
     * 从根结点出发收集被标记的节点
     */
    private void collectMarkedRows(TreeNode4 node, List rows) {
        // Depth-first from the children of the given node, so the starting node itself is never
        // collected; marked nodes' descendants are still visited.
        List children = node.children;
        if (children == null) {
            return;
        }

        for (Iterator it = children.iterator(); it.hasNext();) {
            TreeNode4 childNode = (TreeNode4) it.next();
            if (childNode.selected == true) {
                rows.add(childNode);
            }
            collectMarkedRows(childNode, rows);
        }
    }

    /**
     * 取得节点所在的映射关系，若无则使用构造函数中的默认映射
     */
    private MapMetaLinkedRelation getRowRelation(TreeNode4 node) {
        // Uses the same key rule as fillTargetRows: node.text when it is non-empty, otherwise
        // mapInfo.
        MapMetaLinkedRelation nodeRelation;
        String relationKey = node.text;
        if (relationKey != null && relationKey.length() > 0) {
            nodeRelation = this.sourceProvider.getMapMetaRelation(new MultiMapInfo(relationKey));
        } else {
            nodeRelation = this.sourceProvider.getMapMetaRelation(this.mapInfo);
        }
        return nodeRelation;
    }
}
