/*
 * Wraps one MRP run and keeps its results. The constructor only stores its inputs, and setOrders
 * collects orders. getMRP builds an MRP from the stored inputs and hands over the collected orders
 * only when makeMPS is false. It then copies the MRP, MPS and unsatisfied-inventory results into
 * fields. getMPS and getunSatInvs return those fields, so they give empty collections until getMRP
 * has run. Progress lines are printed to standard output.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MRP1 {
	List<OrderMaterial> orderMaterials;
	List<BOMRelation> bom;
	List<Delivery> demands;
	List<Delivery> onWay;
	boolean makeMPS;
	PlanCycle planCycle;
	HashMap<String,Integer> orderPriority;
	List<Material> materials;
	List<Delivery> assginedStocks = new ArrayList<Delivery>();
	/**
	 * Starts empty and grows only through setOrders.
	 */
	List<Delivery> orders = new ArrayList<Delivery>();
	private List<Plan> MPS = new ArrayList<Plan>();
	private List<Plan> MRP = new ArrayList<Plan>();
	private HashMap<String,double[]> unSatInvs = new HashMap<String,double[]>();
	
	public MRP1(List<OrderMaterial> orderMaterials,List<BOMRelation> bom,List<Delivery> demands,List<Delivery> onWay,List<Delivery> assignedStock, boolean makeMPS,PlanCycle planCycle,HashMap<String, Integer> orderPriority, List<Material> materials) throws Exception
	{
		this.orderMaterials = orderMaterials;
		
		for (int i = 0; i < orderMaterials.size(); ++i) {
			OrderMaterial odm = orderMaterials.get(i);
		
		}
		
		this.bom = bom;
		this.demands = demands;
		this.assginedStocks = assignedStock;
		this.onWay = onWay;
		this.makeMPS = makeMPS;
		this.planCycle = planCycle;
		this.orderPriority = orderPriority;
		this.materials = materials;
	}
	
	public void setOrders(List<Delivery> orders){
		// Appends rather than replaces, so repeated calls accumulate orders and keep duplicates.
		this.orders.addAll(orders);		
	}
	
	public List<Plan> getMRP() throws Exception{
		MRP mrp = new MRP(this.orderMaterials,this.bom,this.demands,this.onWay,this.assginedStocks,this.makeMPS,this.planCycle,this.orderPriority, this.materials);
		for (int i = 0; i < orderMaterials.size(); ++i) {
			OrderMaterial odm = orderMaterials.get(i);
			System.out.println("odm:  "+odm.getMaterialCode()+"  "+odm.getOrderNo()+"  "+odm.getInventory());
		}
		// When makeMPS is true, orders gathered through setOrders are not passed on.
		if(!this.makeMPS) mrp.setOrders(this.orders);
		System.out.println("\t11111\t  "+mrp.MPS);
		System.out.println("ords: "+mrp.getOrders());
		// Each call stores fresh results, replacing those from any earlier call.
		this.MRP = mrp.getMRP();
		this.MPS = mrp.getMPS();
		this.unSatInvs = mrp.getunSatInvs();
		return this.MRP;
	}
	
	public HashMap<String,double[]> getunSatInvs(){
		return this.unSatInvs;
	}
	
	public List<Plan> getMPS(){
		return this.MPS;
	}
}
