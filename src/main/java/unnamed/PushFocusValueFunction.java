/*
 * Formula function that returns a BigDecimal focus value for push mapping. It first makes sure the
 * bill has map data, creating an empty one if needed, and reloads the relation for the given map
 * key. With no push info or no focus field the result is zero. Tag 1 sums the focus values already
 * pushed from the current source row. Any other tag returns the bill's own focus field when it is
 * the source bill, and otherwise returns the source focus value recorded for its mapped target
 * item.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.math.BigDecimal;

/**
 * 获取推送焦点字段值
 */
public final class PushFocusValueFunction implements IMidFunctionImpl
{

    /** 0: the source's focus value (WFMapSourceData), 1: what of it was pushed already (WFMapPushedData). */
    private byte tag;

    private PushFocusValueFunction(MidFunction owner)
    {
    }

    public final Object eval(MBillContext ctx, String left, Object[] paramValues) throws Throwable
    {
        // 上下推相关方法
        String dataMapKey = "";
        // With no parameters the map key stays empty.
        if (paramValues.length > 0) {
            dataMapKey = VarUtil.toString(paramValues[0]);
        }

        // 获取单据
        BillDocument vchrAdp = ctx.getBillDoc();

        // 获取Map数据
        MapData MapData = vchrAdp.getMapData();
        // The new MapData is attached to the bill, so later calls reuse it.
        if (MapData == null) {
            MapData = new MapData();
            vchrAdp.setMapData(MapData);
        }

        // 加载最新的关系
        MapDataManager.loadDocumentMapData(ctx, vchrAdp, MapData, dataMapKey);
        MapMetaLinkedRelation mapRelation = ctx.getMetaRelation(dataMapKey);

        DataMapPrimaryInfo pushInfo = mapRelation.getPushPrimaryInfo();
        BigDecimal val = BigDecimal.ZERO;
        if (pushInfo == null || !pushInfo.hasFocus()) {
            return val;
        }

        // What was pushed from the current source row: the focus values of its map items, but for the
        // target row being checked on saving (the current primary ID), whose saved value the load above
        // has just read back.
        if (tag == 1) {
            int srcID = VarUtil.toInt(vchrAdp.GetFieldValueByKey(pushInfo.getSrcPrimaryFieldKey()));
            java.util.ArrayList<com.vellelia.myerp.datamap.maptree.MapItem> items = MapData.getMapItemsBySrcIDAndRelationKey(srcID, dataMapKey);
            if (items != null) {
                for (com.vellelia.myerp.datamap.maptree.MapItem item : items) {
                    // Items whose primary ID equals curPrimaryID are left out of the sum. Example:
                    // items with primary IDs 5, 6 and 7 and focus values 10, 20 and 30, with
                    // curPrimaryID 6, give 40.
                    if (item.getPrimaryID() != MapData.curPrimaryID) {
                        val = val.add(item.getFocusValue());
                    }
                }
            }
            return val;
        }
        // Every tag other than 1, including 0, goes through this source-or-target branch.
        if (vchrAdp.isMapSourceBill(mapRelation)) {
            String srcFocusFieldKey = pushInfo.getSrcFocusFieldKey();
            return VarUtil.toBigDecimal(vchrAdp.GetFieldValueByKey(srcFocusFieldKey));
        }
        else {
            int primaryID = VarUtil.toInt(vchrAdp.GetFieldValueByObject(pushInfo.getTgtPrimaryField()));
            // A target row with no mapped item yields zero instead of failing on getMapItem.
            if (!MapData.containsPriamryID(primaryID)) {
                return BigDecimal.ZERO;
            }

            return MapData.getMapItem(primaryID).getSrcFocusValue();
        }
    }

    /**
     * The only public constructor; it stores the tag that selects which value eval computes.
     */
    public PushFocusValueFunction(MidFunction owner, byte tag)
    {
        this(owner);
        this.tag = tag;
    }

}
