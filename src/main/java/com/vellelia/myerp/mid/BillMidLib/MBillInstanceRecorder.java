/*
 * Links a saved bill to the workflow instances of the bills it was mapped from, and records each
 * link in WF_BillSync. It then runs one split job per linked instance, in ascending instance ID
 * order. All sync rows are inserted before any split job starts. saveBillWorkflowMap separately
 * stores a bill-to-workflow-key pair in WF_BillWorkflow.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.InstanceNodeItem;
import com.vellelia.myerp.workflow.mid.base.InternalSplitData;
import com.vellelia.myerp.workflow.mid.document.DocumentRelationHelper;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

public class MBillInstanceRecorder {

    public static void saveBillInstance(MBillContext ctx, BillDocument billDoc, int sourceNodeID, int workitemID)
            throws Throwable {
        int billid = billDoc.getBillID();
        MapData mapRelation = billDoc.getMapData();

        List<InstanceNodeItem> instanceIDList = null; // List of InstanceNodeItem

        if (mapRelation != null) {
            List<Integer> listBillID = new ArrayList<Integer>();
            List<String> listRelationKey = new ArrayList<String>();

            ArrayList<MapItem> srcItemList = mapRelation.getMapItemsByTgtBillID(billid);
            HashSet<Integer> mapBillID = new HashSet<Integer>();

            if (srcItemList != null) {
                for (MapItem item : srcItemList) {
                    // Only map items of node type 0 count. When the same source bill ID appears
                    // more than once, only the relation key of its first item is kept, so
                    // listBillID and listRelationKey stay aligned by index and hold each source
                    // bill once.
                    if (item.getNodeType() == 0) {
                        if (!mapBillID.contains(item.getSrcBillID())) {
                            listRelationKey.add(item.getRelationKey());
                            listBillID.add(item.getSrcBillID());
                        }

                        mapBillID.add(item.getSrcBillID());
                    }
                }
            }

            // The two parallel lists and sourceNodeID are resolved into instance/node items, and
            // each returned item becomes one WF_BillSync row below.
            instanceIDList = DocumentRelationHelper.queryInstanceListByBillID(ctx, listRelationKey, listBillID,
                    sourceNodeID);

            String sql = "insert into WF_BillSync (BillID,InstanceID,NodeID,RelationKey) values (?,?,?,?)";

            // One prepared statement is bound and executed once per item, then closed after the
            // loop.
            PreparedStatement ps = ctx.getDBM().getConnection().prepareStatement(sql);

            for (InstanceNodeItem instanceID : instanceIDList) {
                ps.setInt(1, billid);
                ps.setInt(2, instanceID.getInstanceID());
                ps.setInt(3, instanceID.getNodeID());
                ps.setString(4, instanceID.getRelationKey());
                ps.executeUpdate();
            }

            ps.close();
        }

        // instanceIDList stays null when the bill has no map data, so no split jobs run in that
        // case.
        if (instanceIDList != null && instanceIDList.size() > 0) {
            // 按实例ID先后顺序执行操作
            TreeMap<Integer, InstanceNodeItem> orderList = new TreeMap<Integer, InstanceNodeItem>();

            // Keying by instance ID sorts the jobs. If two items share an instance ID, the later
            // one replaces the earlier, so that instance gets a single split job even though both
            // rows were inserted.
            for (InstanceNodeItem instanceID : instanceIDList) {
                orderList.put(instanceID.getInstanceID(), instanceID);
            }

            for (InstanceNodeItem instanceID : orderList.values()) {
                InternalSplitData splitData = new InternalSplitData(instanceID.getInstanceID(), instanceID.getNodeID(),
                        billDoc.getBillID(), instanceID.getRelationKey(), workitemID);
                splitData.doJob(ctx);
            }
        }
    }

    public static void saveBillWorkflowMap(MBillContext context, int billID, String workflowKey) throws Throwable {

        DBManager dbm = context.getDBM();

        String sql = "Insert into WF_BillWorkflow(BillID,WorkflowKey) values(?,?)";

        dbm.executePrepareUpdate(sql, new Object[]{billID, workflowKey});
    }
}
