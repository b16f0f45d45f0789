/*
 * Picks the starting node for a tree. An id of 0 or below gives the relation's root, ignoring item
 * key, code and name; a positive id gives a node for that item. Map trees start at MapNodeData's
 * root for the bill.
 */
package com.vellelia.myerp.mid.layer;

import com.vellelia.myerp.datamap.mid.data.MapNodeData;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class NodeDataManager
{
  public static LayerNodeData getLayerNodeData(MBillContext ctx, String layerRelationKey, String layerItemKey, int id, String code, String name)
    throws Throwable
  {
    if (id <= 0) {
      return LayerNodeData.createRootInstance(ctx, layerRelationKey);
    }

    return LayerNodeData.createOtherInstance(ctx, layerRelationKey, layerItemKey, id, code, name);
  }

  public static MapNodeData getMapNodeData(MBillContext ctx, String billKey, int billid) throws Throwable {
    return MapNodeData.createRootInstance(ctx, billKey, billid);
  }
}
