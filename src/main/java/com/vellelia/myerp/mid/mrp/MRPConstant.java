/*
 * Names of the tables that the MRP function reads, each queried by corpid.
 */
package com.vellelia.myerp.mid.mrp;

/**
 * MRP常量
 */
public class MRPConstant
{
    public static final String MRP_ORDERMATERIAL = "mrp_OrderMaterial";
    
    public static final String MRP_BOMRELATION = "mrp_BOMRelation";
    
    public static final String MRP_DELIVERY_MPS = "mrp_Delivery_mps";
    
    public static final String MRP_ORDERNO_PRIORITY = "mrp_OrderNo_Priority";
    
    public static final String MRP_DELIVERY_ONWAYSTOCK = "mrp_Delivery_OnWayStock";
    
    public static final String MRP_DELIVERY_ASSIGNEDSTOCK = "mrp_Delivery_AssignedStock";

    /**
     * One table holds two day lists, which are told apart by CalendarType 1 and 2.
     */
    public static final String MRP_CALENDAR = "mrp_Calendar";

}
