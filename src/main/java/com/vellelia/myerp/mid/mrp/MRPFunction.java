/*
 * Registers one mid function, "mrp", in a static name map, and eval looks up the implementation by
 * the lowercased name. When run, MRPImpl reads order materials, BOM relations, demands, on-way
 * stock, assigned stock, the calendar and order priorities from the MRP tables for one corp ID. It
 * then runs MRP1 on them and writes each resulting plan into a new MRPResult bill, which it saves
 * with SaveObject. The parameters are a start date, an end date and a corp ID, in that order. The
 * impl's fields hold those values for a single call, and eval is synchronized so calls on the same
 * impl do not interleave.
 */
package com.vellelia.myerp.mid.mrp;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.mrp.algorithm.BOMRelation;
import com.vellelia.myerp.mid.mrp.algorithm.Delivery;
import com.vellelia.myerp.mid.mrp.algorithm.MPSCoef;
import com.vellelia.myerp.mid.mrp.algorithm.MRP1;
import com.vellelia.myerp.mid.mrp.algorithm.Material;
import com.vellelia.myerp.mid.mrp.algorithm.OrderMaterial;
import com.vellelia.myerp.mid.mrp.algorithm.Plan;
import com.vellelia.myerp.mid.mrp.algorithm.PlanCycle;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * MRPFunction函数
 */
public class MRPFunction implements IMidFunction
{

    private static final long                            serialVersionUID = 1L;

    /**
     * This map is static and shared by every instance; each constructor call puts a new MRPImpl
     * under "mrp", replacing the previous one. Being a TreeMap, getNames returns the keys sorted.
     */
    private static TreeMap<String, IMidFunctionImpl> mapFuncImpl      = new TreeMap<String, IMidFunctionImpl>();

    public MRPFunction()
    {
        init();
    }

    private void init()
    {
        // The key is stored lowercased to match the lowercasing done in eval.
        mapFuncImpl.put("MRP".toLowerCase(), new MRPImpl());
    }

    private class MRPImpl implements IMidFunctionImpl
    {
        private static final long serialVersionUID = 1L;

        /**
         * These four fields are set at the start of each eval, and every get* query reads them, so
         * they must be assigned before any query runs.
         */
        private Date startDate = null;
        private Date endDate = null;
        private int corpID = -1;
        private MBillContext mid = null;
        
        /**
         * 实现eval
         * @throws Throwable 
         */
        @Override
        public synchronized Object eval(MBillContext mid, String f, Object[] paras) throws Throwable
        {
            // Needs at least three parameters; with fewer, the array access throws
            // ArrayIndexOutOfBoundsException.
            this.startDate = VariantConvertor.toDate(paras[0]);
            this.endDate = VariantConvertor.toDate(paras[1]);
            this.corpID = VariantConvertor.toInt(paras[2]);
            
            this.mid = mid;
            //物料基础参数列表
            List<OrderMaterial> orderMaterials = getOrderMaterial();
            //物料BOM列表
            List<BOMRelation> bomRelations = getBOMRelation();
            //MRP数据,主生产计划中的需求
            List<Delivery> demands = getDemands();
            //在途数据
            List<Delivery> onWayStock = getOnWayStock();
            //库存占用
            List<Delivery> assignedStock = getAssignedStock();
            //是否运算MPS
            boolean isMpsExec = true;
            //日历 PlanCycle
            PlanCycle planCycle = getPlanCycle();
            //订单优先级
            HashMap<String, Integer> orderNoPriority = getOrderNoPriority();
            
            // Both lists start empty: materials goes to MRP1 through its constructor and orders
            // through setOrders.
            List<Material> materials = new ArrayList<Material>();
            List<Delivery> orders = new ArrayList<Delivery>();
            
            DebugUtil.debug("物料基础参数 List<OrderMaterial> arg1 " + orderMaterials);
            DebugUtil.debug("物料BOM List<BOMRelation> arg2 " + bomRelations);
            DebugUtil.debug("MRP数据,主生产计划中的数据 List<Delivery> arg3 " + demands);
            DebugUtil.debug("在途数据 List<Delivery> arg4 " + onWayStock);
            DebugUtil.debug("库存占用 List<Delivery> arg5 " + assignedStock);
            DebugUtil.debug("是否需要先MPS计算 arg6 " + isMpsExec);
            DebugUtil.debug("日历 PlanCycle arg7 " + planCycle);
            DebugUtil.debug("订单优先级 HashMap<String, Integer> arg8 " + orderNoPriority);
            DebugUtil.debug("List<Material> arg9 " + materials);
            DebugUtil.debug("List<Delivery> arg10 " + orders);

            MRP1 mrp1  = new MRP1(orderMaterials, bomRelations, demands, onWayStock, assignedStock, isMpsExec, planCycle, orderNoPriority, materials);
            mrp1.setOrders(orders);
            
            // Any Exception from getMRP is printed and rethrown as a BKError with a fixed message,
            // so saveBill is skipped and nothing is saved. A Throwable that is not an Exception
            // passes through unchanged.
            List<Plan> listResult = null;
            try
            {
                listResult = mrp1.getMRP();
                DebugUtil.debug("mrp1.getMRP() " + listResult);
                DebugUtil.debug("mrp1.getMPS() " + mrp1.getMPS());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new BKError("MRP计算失败，请检查传入的数据!");
            }
            
            saveBill(listResult);
            // True is returned only after the bill has been saved; every failure path throws
            // instead.
            return true;
        }

        private HashMap<String, Integer> getOrderNoPriority() throws Throwable
        {
            BKRowSet rst = mid.executeSQL("select * from " + MRPConstant.MRP_ORDERNO_PRIORITY + " where corpid=" + corpID);
            HashMap<String, Integer> priority = new HashMap<String, Integer>();
            rst.bkBeforeFirst();
            while(rst.bkNext())
            {
                // If an OrderNo appears on more than one row, the later row's priority replaces
                // the earlier one.
                priority.put(rst.bkGetString("OrderNo"), rst.bkGetInt("Priority"));
            }
            return priority;
        }
        
        private List<OrderMaterial> getOrderMaterial() throws Throwable
        {
            BKRowSet rst = mid.executeSQL("select * from " + MRPConstant.MRP_ORDERMATERIAL + " where corpid=" + corpID);
            List<OrderMaterial> list = new ArrayList<OrderMaterial>();
            rst.bkBeforeFirst();
            while(rst.bkNext())
            {
                OrderMaterial mate = new OrderMaterial();
                mate.setMaterialCode(rst.bkGetString("MaterialCode"));
                mate.setOrderNo(rst.bkGetString("OrderNo"));
                mate.setInventory(rst.bkGetBigDecimal("Inventory"));
                mate.setSafetyStock(rst.bkGetBigDecimal("SafetyStock"));
                // Assigned stock starts at zero here; the assigned quantities are passed to MRP1
                // separately, as their own Delivery list.
                mate.setAssignedStock(BigDecimal.ZERO);
                mate.setEcoLots(rst.bkGetBigDecimal("EcoLots"));
                mate.setIncLots(rst.bkGetBigDecimal("IncLots"));
                // Only a column value of exactly 1 gives true; 0, 2 or any other value gives
                // false.
                mate.setisOutSource(rst.bkGetInt("isOutSource") == 1);
                mate.setisDedicate(rst.bkGetInt("isDedicate") == 1);
                mate.setFixLeadTime(rst.bkGetInt("FixLeadTime"));
                mate.setVarLeadTime(rst.bkGetDouble("VarLeadTime"));
                mate.setPeriods(0);
                
                list.add(mate);
            }
            return list;
        }

        private List<BOMRelation> getBOMRelation() throws Throwable
        {
            BKRowSet rst = mid.executeSQL("select * from " + MRPConstant.MRP_BOMRELATION + " where corpid=" + corpID);
            List<BOMRelation> list = new ArrayList<BOMRelation>();
            rst.bkBeforeFirst();
            while(rst.bkNext())
            {
                // Arguments in order: relation ID, father code, father order number, son code, son
                // order number and quantity.
                BOMRelation aBOMRelation = new BOMRelation(rst.bkGetInt("RelationId"), rst.bkGetString("FatherCode"), rst.bkGetString("FatherOrderNo"), 
                        rst.bkGetString("SonCode"), rst.bkGetString("SonOrderNo"), rst.bkGetDouble("Qty"));
                list.add(aBOMRelation);
            }
            return list;
        }

        /**
         * One mapper serves all three delivery tables, so each of them must provide MaterialCode,
         * OrderNo, DeliveryDate and Qty. The delivery cycle is always set to 0.
         */
        private List<Delivery> getDelivery(BKRowSet rst) throws Throwable
        {
            List<Delivery> list = new ArrayList<Delivery>();
            rst.bkBeforeFirst();
            while(rst.bkNext())
            {
                Delivery delivery = new Delivery();
                delivery.setMaterialCode(rst.bkGetString("MaterialCode"));
                delivery.setOrderNo(rst.bkGetString("OrderNo"));
                delivery.setDeliveryDate(rst.bkGetDate("DeliveryDate"));
                delivery.setDeliveryCycle(0);
                delivery.setQty(rst.bkGetBigDecimal("Qty"));
                list.add(delivery);
            }
            return list;
        }
        
        private List<Delivery> getDemands() throws Throwable
        {
            BKRowSet rst = mid.executeSQL("select * from " + MRPConstant.MRP_DELIVERY_MPS + " where corpid=" + corpID);
            return getDelivery(rst);
        }
        
        private List<Delivery> getOnWayStock() throws Throwable
        {
            BKRowSet rst = mid.executeSQL("select * from " + MRPConstant.MRP_DELIVERY_ONWAYSTOCK + " where corpid=" + corpID);
            return getDelivery(rst);
        }
        
        private List<Delivery> getAssignedStock() throws Throwable
        {
            BKRowSet rst = mid.executeSQL("select * from " + MRPConstant.MRP_DELIVERY_ASSIGNEDSTOCK + " where corpid=" + corpID);
            return getDelivery(rst);
        }
        
        private List<Date> getDayList(BKRowSet rst, int calendarType) throws Throwable
        {
            // Filters the shared row set by calendar type before rewinding it, so the same query
            // result can be read once per type.
            rst.setFilter("CalendarType=" + calendarType);
            List<Date> list = new ArrayList<Date>();
            rst.bkBeforeFirst();
            while(rst.bkNext())
            {
                // The date column is read as a string and parsed with DateUtil.
                list.add(DateUtil.getDate(rst.bkGetString("date")));
            }
            return list;
        }
        
        private PlanCycle getPlanCycle() throws Throwable
        {
            BKRowSet rst = mid.executeSQL("select * from " + MRPConstant.MRP_CALENDAR + " where corpid=" + corpID);
            // Passes the type 1 days, then the type 2 days, then the start date from the first
            // parameter, then the constant 1.
            PlanCycle palnCycle = new PlanCycle(getDayList(rst, 1), getDayList(rst, 2), startDate, 1);
            return palnCycle;
        }
        
        private void saveHeadData(BillDocument doc) throws Throwable
        {
            // The head gets the current date, BillType from the meta table's Key2ID, No from its
            // Key, and Status 0.
            doc.SetFieldValueByKey("BillDate", DateUtil.getCurrDate());
            doc.SetFieldValueByKey("BillType", doc.getMetaTable().Key2ID);
            doc.SetFieldValueByKey("No", doc.getMetaTable().Key);
            doc.SetFieldValueByKey("Status", 0);
            // CorpID comes from the environment, not from the corp ID parameter used in the
            // queries.
            doc.SetFieldValueByKey("CorpID", mid.getEnv().getCorpID());
        }
        
        private boolean checkAvailabilityData(MPSCoef coef) throws SQLException
        {
            // A row is kept if any of SR, PORC, INB or NR is non-zero. For example, SR=0,
            // PORC=null, INB=0 and NR=5 keeps the row, while all four zero or null drops it.
            return notZero(coef.getSR()) ||
                    notZero(coef.getPORC()) ||
                    notZero(coef.getINB()) ||
                    notZero(coef.getNR());
        }
        
        private boolean notZero(BigDecimal o) throws SQLException
        {
            // A null value counts as zero. compareTo is used so that 0.00 also counts as zero,
            // which BigDecimal.equals would not do.
            return o != null && o.compareTo(BigDecimal.ZERO) != 0;
        }
        
        private void addOneDtl(BillDocument doc, Plan plan, MPSCoef coef, BKRowSet rstDtl, int type) throws Throwable
        {
            // POR is a list, and its sum is stored: [10, 5, 0] gives 15, and an empty list gives
            // 0.
            List<BigDecimal> POR = coef.getPOR();
            Iterator<BigDecimal> iterPOR = POR.iterator();
            BigDecimal bigPOR = BigDecimal.ZERO;
            while(iterPOR.hasNext())
            {
                bigPOR = bigPOR.add(iterPOR.next());
            }
            doc.SetFieldValueByKey("MtlID", plan.getMaterialCode());
            doc.SetFieldValueByKey("OrderNo", plan.getOrderNo());
            doc.SetFieldValueByKey("WorkDate", coef.getWorkDate());
            
            doc.SetFieldValueByKey("PORCDate", coef.getPORCDate());

            doc.SetFieldValueByKey("LPAB", coef.getLPAB());
            doc.SetFieldValueByKey("INB", coef.getINB());
            doc.SetFieldValueByKey("SR", coef.getSR());
            doc.SetFieldValueByKey("POH", coef.getPOH());
            doc.SetFieldValueByKey("NR", coef.getNR());
            doc.SetFieldValueByKey("PAB", coef.getPAB());
            doc.SetFieldValueByKey("PORC", coef.getPORC());
            doc.SetFieldValueByKey("POR", bigPOR);
            
            // Type marks where the row came from: 0 for before-cycle plan rows and 1 for plan
            // detail rows.
            doc.SetFieldValueByKey("Type", type);
        }
        
        private void addDtl(BillDocument doc, Plan plan, List<MPSCoef> planDetail, BKRowSet rstDtl, int type) throws Throwable
        {
            Iterator<MPSCoef> iterMPSCoef = planDetail.iterator();
            while(iterMPSCoef.hasNext())
            {
                MPSCoef coef = iterMPSCoef.next();
                
                if(!checkAvailabilityData(coef))
                {
                    continue;
                }
                
                // A new row is appended to detail table 0 first, and addOneDtl then fills its
                // fields.
                doc.addNewDtl(0);
                addOneDtl(doc, plan, coef, rstDtl, type);
            }
        }
        
        private void saveDtlData(BillDocument doc, List<Plan> listResult) throws Throwable
        {
            BKRowSet rstDtl = doc.rstData();
            Iterator<Plan> iterPlan = listResult.iterator();
            while(iterPlan.hasNext())
            {
                Plan plan = iterPlan.next();
                
                // For each plan, its before-cycle rows are written first and its detail rows
                // second, all into the same bill.
                addDtl(doc, plan, plan.getPlanBeforeCycle(), rstDtl, 0);
                addDtl(doc, plan, plan.getPlanDetail(), rstDtl, 1);
            }
        }
        
        private void saveBill(List<Plan> listResult) throws Throwable
        {
            BillMetaLinkedTable metaTable = mid.getMetaTable("MRPResult");
            BillDocument billDoc = new BillDocument(mid.getEnv(), metaTable);
            // The fresh document is reset before the head and detail data are filled in.
            billDoc.reset();
            
            saveHeadData(billDoc);
            saveDtlData(billDoc, listResult);
            
            // Saved through the mid sub-operation "SaveObject" with the flag false.
            MBillOperation.MidSubOperationWC(mid, billDoc, "SaveObject", false);
        }
    }

    @Override
    public String[] getNames()
    {
        // Returns the registered keys, which here is only "mrp".
        return mapFuncImpl.keySet().toArray(new String[] {});
    }

    // 调用
    @Override
    public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable
    {
        // Lowercased, so "MRP", "Mrp" and "mrp" all find the same implementation.
        f = f.toLowerCase();
        IMidFunctionImpl impl = mapFuncImpl.get(f);
        if (impl == null)
        {
            // An unknown name throws a RuntimeException that carries the lowercased name.
            throw new RuntimeException("unkown function:" + f);
        }
        return impl.eval(mid, f, paras);
    }

}
