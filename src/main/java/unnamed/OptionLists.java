/*
 * Holds the fixed choice lists for property editors as NameValuePair arrays, each pairing a
 * displayed caption with the value stored when it is chosen. It also holds three lists built from
 * metadata: statuses, bills and mapping relations. Each of these is filled on its first load call,
 * and the same array is returned on every later call, so metadata changes made after that call do
 * not appear. Each of the three metadata arrays starts with the shared empty item before the
 * entries taken from metadata.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.layer.type.ELayerReferType;
import com.vellelia.myerp.billmeta.layer.type.ELayerShowType;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelationCollection;
import com.vellelia.myerp.datamap.meta.type.EFeedBackType;
import com.vellelia.myerp.datamap.meta.type.EMapSourceType;
import com.vellelia.myerp.workflow.model.enums.ConditionType;
import com.vellelia.myerp.workflow.model.enums.ForkType;
import com.vellelia.myerp.workflow.model.enums.Mode;
import com.vellelia.myerp.workflow.model.enums.NodeTextAlign;
import com.vellelia.myerp.workflow.model.enums.WaitSourceType;

public final class OptionLists
{

   /**
    * yesItem and noItem carry Boolean values, unlike tristateItems, whose values are the integers
    * -1, 1 and 0. yesNoItems shares these same two instances.
    */
   private static NameValuePair yesItem = new NameValuePair("是",true);
   private static NameValuePair noItem = new NameValuePair("否",false);
   /**
    * One emptyItem instance is placed at index 0 of every metadata list built below, so a list
    * built from n metadata entries has length n + 1.
    */
   private static NameValuePair emptyItem = new NameValuePair ("<无>","");
   /**
    * 是/否选项定义
    */
   public static final NameValuePair[] yesNoItems = new NameValuePair[]{
      yesItem,
      noItem};

   /**
    * 三态选择(无定义/是/否)定义
    */
   public static final NameValuePair[] tristateItems = new NameValuePair[]{
      new NameValuePair("无定义",-1),
      new NameValuePair("是",1),
      new NameValuePair("否",0)};
      
   /**
    * 映射来源定义
    */
   public static final NameValuePair[] sourceTypeItems = new NameValuePair[]{
      new NameValuePair("单据",EMapSourceType.Table),
      new NameValuePair("SQL",EMapSourceType.SQL),
      new NameValuePair("服务",EMapSourceType.SERVICE)};

   /**
    * 等待来源类型定义
    */
   
   public static final NameValuePair[] waitSourceItems = new NameValuePair[]{
      new NameValuePair("无来源",WaitSourceType.NoSource),
      new NameValuePair("流程",WaitSourceType.Workflow),
      new NameValuePair("通知",WaitSourceType.Notify),
      new NameValuePair("其他",WaitSourceType.Other)};

   /**
    * 设置属性中的节点类型，如结束工作流程，流向节点
    */   
   public static final NameValuePair[] nodeTypeItems = new NameValuePair[]{
      new NameValuePair("结束工作流程","EndWorkFlow"),
      new NameValuePair("流向节点","RouteNode")};

   /**
    * 调度模式
    */   
   public static final NameValuePair[] dispatchModeItems = new NameValuePair[]{
      new NameValuePair("同步","SYNC"),
      new NameValuePair("异步","ASYNC"),
      new NameValuePair("部分流转","CUSTOM_ASYNC")};

   /**
    * 数据事件触发单据任务
    */   
   public static final NameValuePair[] dataEventItems = new NameValuePair[]{
      new NameValuePair("数据拆分","BILL_SPLIT"),
      new NameValuePair("流程结束","INSTANCE_END"),
      new NameValuePair("流程开启","INSTANCE_START")};

   /**
    * 聚合属性中，分支类型
    */   
   public static final NameValuePair[] forkTypeItems = new NameValuePair[]{
      new NameValuePair("全部",ForkType.All),
      new NameValuePair("互斥",ForkType.Mutex)};

   /**
    * 启动属性中，流程模式
    */   
   private static final NameValuePair[] modeItems = new NameValuePair[]{
      new NameValuePair("同步模式",Mode.Synchronous),
      new NameValuePair("异步模式",Mode.Asynchronous)};
   
   /**
    * 路由属性中，条件类型：公式、数量、比例
    */  
   public static final NameValuePair[] conditionTypeItems = new NameValuePair[]{
      new NameValuePair("公式",ConditionType.FORMULA),
      new NameValuePair("数量",ConditionType.NUMBER),
      new NameValuePair("比例",ConditionType.RATE)};

   /**
    * 层次范围中的层次关系
    */
   private static final NameValuePair[] layerReferItems = new NameValuePair[]{
      new NameValuePair("属于",ELayerReferType.POINT.toString()),
      new NameValuePair("包含",ELayerReferType.CONTAINED.toString())
      };

   
   /**
    * 层次范围中的显示方式
    */   public static final NameValuePair[] layerShowItems = new NameValuePair[]{
      new NameValuePair("普通",ELayerShowType.NORMAL.toString()),
      new NameValuePair("部分树",ELayerShowType.PARTTREE.toString()),
      new NameValuePair("列表",ELayerShowType.NOTREE.toString())
      };


   /**
    * 流程元素处理方式
    */
   private static NameValuePair[] processTypeItems = new NameValuePair[]{
      new NameValuePair("普通","normal"),
      new NameValuePair("实例拆分","split"),
      new NameValuePair("实例聚合","join")
      };
   
   /**
    * 流程元素路由类型
    */
   private static NameValuePair[] routeTypeItems = new NameValuePair[]{
      new NameValuePair("普通流转","normalroute"),
      new NameValuePair("信号触发","signalroute"),
      new NameValuePair("链接","link")
      };

   /**
    * 反写方式：直接反写、反填变化值
    */
   public static final  NameValuePair[] feedBackItems = new NameValuePair[]{
      new NameValuePair("直接反写", EFeedBackType.toString(EFeedBackType.Usual)),
      new NameValuePair("反填变化值", EFeedBackType.toString(EFeedBackType.ChangedValue))};
   
   /**
    * 文字对齐方式-水平：左、居中、右
    */
   public static final NameValuePair[] horizontalAlignItems = new NameValuePair[]{
      new NameValuePair("左对齐",NodeTextAlign.Left),
      new NameValuePair("水平居中",NodeTextAlign.Center),
      new NameValuePair("右对齐",NodeTextAlign.Right)};
   
   /**
    * 文字对齐方式-垂直：顶、居中、底
    */
   public static final NameValuePair[] verticalAlignItems = new NameValuePair[]{
      new NameValuePair("顶对齐",NodeTextAlign.Top),
      new NameValuePair("垂直居中",NodeTextAlign.VCenter),
      new NameValuePair("底对齐",NodeTextAlign.Bottom)}; 
   
   /**
    * 从状态档案中取出所有节点数组
    */
   private static NameValuePair[] statusItems = null;
   
   /**
    * 从单据目录中取出所有节点数组
    */
   private static NameValuePair[] billItems = null;
   
   /**
    * 从映射目录中取出所有节点数组
    */
   private static NameValuePair[] relationItems = null;


   /**
    * Builds the status choices from the status collection of
    * BillExpressionDialogs.getBillMetaData(). That metadata must be available on the first call,
    * since the result is cached from then on.
    */
   public static final NameValuePair[] loadStatusItems()
   {
      if (statusItems == null)
      {
         // With an empty status collection, the result holds only the empty choice.
         BillMetaStatusCollection statusCollection = BillExpressionDialogs.getBillMetaData().getStatusCollection();
         int allCount = statusCollection.Count();
         // The extra slot is for the empty choice. Filling from index 1 relies on Count() matching
         // the number of entries values() yields; e.g. three statuses give a four-element array
         // whose indices 1 to 3 are filled in values() order.
         statusItems = new NameValuePair[allCount + 1];
         statusItems[0] = emptyItem;
         int index = 1;
         for (BillMetaStatus status : statusCollection.values())
         {
            // Each entry shows the status caption and stores its key.
            statusItems[index] = new NameValuePair(status.Caption, status.Key);
            index++;
         }
      }
      // The cached array itself is returned, so a caller that writes into it changes the list for
      // every later caller.
      return statusItems;
   }


   /**
    * Follows the same pattern as loadStatusItems, but over the MetaBills table collection of the
    * same bill metadata. Each bill shows its caption and stores its key.
    */
   public static final NameValuePair[] loadBillItems()
   {
      if (billItems == null)
      {
         BillMetaTableCollection tableCollection = BillExpressionDialogs.getBillMetaData().MetaBills;
         int allCount = tableCollection.Count();
         billItems = new NameValuePair[allCount + 1];
         billItems[0] = emptyItem;
         int index = 1;
         for (BillMetaTable metaTable : tableCollection.values())
         {
            billItems[index] = new NameValuePair(metaTable.Caption, metaTable.Key);
            index++;
         }
      }
      return billItems;
   }
   
   /**
    * Follows the same pattern, but over the relations of MapRelationHelper.getMapMetaData(), so it
    * depends on the mapping metadata rather than the bill metadata. Each relation shows its
    * caption and stores its key.
    */
   public static final NameValuePair[] loadRelationItems()
   {
      if (relationItems == null)
      {
         MapMetaData metaData = MapRelationHelper.getMapMetaData();
         MapMetaRelationCollection relationCollection = metaData.getMapRelations();
         int allCount = relationCollection.Count();
         relationItems = new NameValuePair[allCount + 1];
         relationItems[0] = emptyItem;
         int index = 1;
         for (MapMetaRelation metaRelation : relationCollection.values())
         {
            relationItems[index] = new NameValuePair(metaRelation.Caption, metaRelation.Key);
            index++;
         }
      }
      return relationItems;
   } 

   

   /**
    * The process-type values are plain strings rather than enum constants, unlike forkTypeItems.
    * The private array itself is returned, not a copy.
    */
   public final static NameValuePair[] getProcessTypeItems(){
     
      return processTypeItems;
   }

   /**
    * Like getProcessTypeItems, returns the shared private array of route types, whose values are
    * plain strings.
    */
   public final static NameValuePair[] getRouteTypeItems(){
      return routeTypeItems;
   }
   
}
