/*
 * Finds how many units of each product can be completed by a target cycle or date from inventory
 * and from deliveries arriving by then. The constructor sorts products by coefficient and records
 * them in Keys and setQty in that order. getKitsOfCycle or getKitsOfDate then filters the
 * in-transit list, sets cycle, and runs one of two searches chosen by rule. Both searches
 * repeatedly ask SetAvailability, which runs a full MRP over trial orders, whether a set of
 * quantities can be met.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Kitting {

	private HashMap<String, Double> products = new HashMap<String, Double>();
	private List<OrderMaterial> inventories = new ArrayList<OrderMaterial>();
	private List<BOMRelation> bom;
	private List<Delivery> onWay0;
	/**
	 * Subset of onWay0 due by the current target; it stays empty until a getKitsOf method runs.
	 */
	private List<Delivery> onWay = new ArrayList<Delivery>();
	int rule;
	private PlanCycle planCycle;
	private List<Material> materials;
	/**
	 * Product keys in descending coefficient order; index i matches setQty entry i and the
	 * quantity lists both searches build.
	 */
	List<String> Keys = new ArrayList<String>();
	/**
	 * Delivery cycle stamped on every trial order; it is 0 until a getKitsOf method sets it.
	 */
	int cycle;
	/**
	 * Starting scale for the searches: coefficient times 128 per product in rule 1, or a shared
	 * multiplier of 128 in rule 2.
	 */
	int base = 128;
	
	
	/**
	 * Result list returned by both getKitsOf methods; the same objects are overwritten on each
	 * call.
	 */
	private List<Delivery> setQty = new ArrayList<Delivery>();
	@Override
	public String toString() {
	    String s = "Kitting=" + setQty.toString();
	    return s;
	  }
	 
	  public Kitting(List<Product> products, List<OrderMaterial> inventories, List<BOMRelation> bom, List<Delivery> onWay,int rule,PlanCycle planCycle,List<Material> materials) {
		  
		  // 首先，对产品按照系数降序排序
		  class ProductsComparator implements  Comparator<Product> {
				@Override
				public int compare(Product p1,Product p2) {
					if(p1.getCoef() > p2.getCoef()) {
						return -1;
					} else if(p1.getCoef() < p2.getCoef()) {
						return 1;
					} else {
						return 0;
					}
				}
			}
	    // Sorts the caller's list in place; the sort is stable, so equal coefficients keep their
	    // input order.
	    Collections.sort(products, new ProductsComparator());
	    // 对于物料，首先判断其是否有重复
	    System.out.println("检查物料数据");
	    HashMap<String ,Set<String>> DedicatedM=new HashMap<>();	//有订单号的物料
	    Set<String> nonDedicatedM = new HashSet<>();		//无订单号的物料
	    for(int i=0; i<products.size(); i++){
	      Product product = products.get(i);
	      String productKey = product.getMaterialCode() + ":" + product.getOrderNo(); 
	      // A material is reported as duplicated when it was already seen without an order number,
	      // or was seen with order numbers and this entry is either "null" or a repeated order.
	      if(DedicatedM.containsKey(product.getMaterialCode()) && (product.getOrderNo().equals("null") || DedicatedM.get(product.getMaterialCode()).contains(product.getOrderNo())) || nonDedicatedM.contains(product.getMaterialCode())){
	        System.out.println("Duplicated Material " + product.getMaterialCode());
	      } else {
	    		if(product.getOrderNo().equals("null")) {
	    			nonDedicatedM.add(product.getMaterialCode());
	    		} else {
	    		Set<String> orderNo = new HashSet<String>();
	    		if(DedicatedM.containsKey(product.getMaterialCode())) {
	    			orderNo=DedicatedM.get(product.getMaterialCode());
	    		} else {
	    			DedicatedM.put(product.getMaterialCode(), orderNo);
	    		}
	    		orderNo.add(product.getOrderNo());
	    		}
	      }
	      		// Reporting a duplicate does not skip it: every product still gets a key, a
	      		// coefficient and a result slot.
	      		this.products.put(productKey,product.getCoef());
		        Delivery SetQ = new Delivery();
		        SetQ.setMaterialCode(product.getMaterialCode());
		        SetQ.setOrderNo(product.getOrderNo());
		        setQty.add(SetQ);
		        Keys.add(productKey);
	      
	    }
		    
	    this.inventories = inventories;
	    this.onWay0 = onWay;
	    this.bom = bom;
	    this.rule = rule;
	    this.planCycle = planCycle;
	    this.materials = materials;
  }
	  

  
  
  public List<Delivery> getKitsOfCycle(int cycle0) throws Exception{
	  // onWay is rebuilt on each call from the deliveries due by the given cycle.
	  this.onWay.clear();
	  for(int i=0; i<onWay0.size(); i++){
	        Delivery delivery = onWay0.get(i);
	        int cycle;
	        // A delivery without a date falls back to its cycle number; one with a date is
	        // converted to a cycle.
	        if(delivery.getDeliveryDate() == null) {
	          cycle = delivery.getDeliveryCycle();
	        } else {
	          cycle = planCycle.Date2Cycle(delivery.getDeliveryDate(),1,1);
	        }
	        if(cycle <= cycle0) {
	          this.onWay.add(delivery);
	        } 
	      }
    //initialize setQty
    for(int i=0; i<setQty.size(); i++){
      setQty.get(i).setDeliveryCycle(cycle0);
    }
    this.cycle = cycle0;
    this.getSetQty();
    return setQty;
  }
  
  public List<Delivery> getKitsOfDate(Date deliveryDate0) throws Exception{
	  this.onWay.clear();
	  for(int i=0; i<onWay0.size(); i++){
      Delivery delivery = onWay0.get(i);
      Date deliveryDate;
      // Here the fallback runs the other way: a cycle-only delivery is converted to a date, and a
      // delivery arriving exactly on deliveryDate0 is included.
      if(delivery.getDeliveryDate() == null) {
        deliveryDate = planCycle.Cycle2Date(delivery.getDeliveryCycle(),0) ;
      } else {
        deliveryDate = delivery.getDeliveryDate();
      }
      if(deliveryDate.compareTo(deliveryDate0) <= 0) {
        this.onWay.add(delivery);
      } 
    }
    
    //initialize setQty
    for(int i=0; i<setQty.size(); i++){
      setQty.get(i).setDeliveryDate(deliveryDate0);
    }
    this.cycle =  planCycle.Date2Cycle(deliveryDate0,1,1);
    this.getSetQty();
    return setQty;
  }
  
  public void getSetQty() throws Exception{
    if(rule == 1){
      getSetQty1();
    } else if(rule == 2){
      getSetQty2();
    } else {
      // Any other rule only prints a message and leaves the setQty quantities as they were.
      System.out.println("wrong rule code.");
    }
  }
  
  /**
   * Maximises products one at a time in Keys order, which is highest coefficient first, keeping
   * earlier quantities fixed. The start is round(coef × 128), at least 1, doubled until infeasible, then
   * bisected. For coef 0.5: 64 and 128 fit, 256 fails, so the search runs between 128 and 256.
   */
  public void getSetQty1() throws Exception{
    List<String> products0 = new ArrayList<String>();
    List<BigDecimal> qty = new ArrayList<BigDecimal>();

    for(int i=0; i<Keys.size(); i++){
      products0.add(Keys.get(i));
      qty.add(BigDecimal.ZERO);
      int lowBound = 0;
      int upBound = Math.max(1, (int)Math.round(products.get(Keys.get(i))*base));
      while(true){
        qty.set(i, new BigDecimal(upBound));
        boolean availability = SetAvailability(Keys.subList(0, i+1),qty);
        if(! availability){
          break;
        } else {
          lowBound = upBound;
          upBound = 2*upBound;
        }
      }
      // If even the start fails, lowBound stays 0; with a start of 1 this loop is skipped and the
      // product gets 0.
      while(upBound > lowBound+1){
        // The midpoint is rounded up, so 128 and 256 give 192; the loop ends when the bounds are
        // adjacent.
        int theBound = (int)Math.ceil((upBound+lowBound)/2.0);
        qty.set(i, new BigDecimal(theBound));
        // products0 holds the same first i+1 keys as Keys.subList(0, i+1), so earlier products
        // keep their fixed quantities.
        if(SetAvailability(products0,qty)){
          lowBound = theBound;
        } else {
          upBound = theBound;
        }
      }
      qty.set(i, new BigDecimal(upBound));
      if(!SetAvailability(Keys.subList(0, i+1),qty)){
        qty.set(i, new BigDecimal(lowBound));
      }
    }
    
    for(int i=0; i<Keys.size(); i++){
        setQty.get(i).setQty(qty.get(i));
    }
  }
  
  /**
   * Scales all products together by one multiplier m, giving each product round(coef × m), and
   * searches for m by doubling from 128 and then bisecting. With coefficients 1.0 and 0.5, m = 128
   * tries 128 and 64 units.
   */
  public void getSetQty2() throws Exception{  
    List<BigDecimal> qty = new ArrayList<BigDecimal>();

    for(int i=0; i<Keys.size(); i++){
      qty.add(BigDecimal.ZERO);
    }
    int lowBound = 0;
    int upBound = base;
    while(true){
      for(int i=0; i<Keys.size(); i++){
        int num = (int)Math.round(products.get(Keys.get(i))*upBound);
        qty.set(i, new BigDecimal(num));
      }
      boolean availability = SetAvailability(Keys, qty);
      if(! availability){
        break;
      } else {
        lowBound = upBound;
        upBound = 2*upBound;
      }
    }
    while(upBound > lowBound+1){
      int theBound = (int)Math.ceil((upBound+lowBound)/2.0);
      for(int i=0; i<Keys.size(); i++){
        int num = (int)Math.round(products.get(Keys.get(i))*theBound);
        qty.set(i, new BigDecimal(num));
      }
      if(SetAvailability(Keys, qty)){
        lowBound = theBound;
      } else {
        upBound = theBound;
      }
    }
    for(int i=0; i<Keys.size(); i++){
      int num = (int)Math.round(products.get(Keys.get(i))*upBound);
      qty.set(i, new BigDecimal(num));
    }
    // If upBound fails, lowBound is used; a lowBound of 0 yields zero for every product.
    if(! SetAvailability(Keys, qty)){
      for(int i=0; i<Keys.size(); i++){
        int num = (int)Math.round(products.get(Keys.get(i))*lowBound);
        qty.set(i, new BigDecimal(num));
      }
    }
    
    for(int i=0; i<Keys.size(); i++){
        setQty.get(i).setQty(qty.get(i));
    }
  }
  
  
  
  /**
   * Returns true only if MRP leaves no unsatisfied inventory and no leaf-material plan has a POR
   * entry for the trial quantities. Each key must contain a colon, because split(":")[1] is read.
   */
  public boolean SetAvailability(List<String> products0, List<BigDecimal> qty) throws Exception{
    List<Delivery> orders = new ArrayList<Delivery>();
    HashMap<String, Integer> orderPriority = new HashMap<String,Integer>();
    for(int i=0; i<products0.size(); i++){
      String productID = products0.get(i);
      Delivery order = new Delivery();
      order.setMaterialCode(productID.split(":")[0]);
      order.setOrderNo(productID.split(":")[1]);
      order.setDeliveryCycle(cycle);
      order.setDeliveryDate(null);
      order.setQty(qty.get(i));
      orders.add(order);
      // Earlier keys get higher priority numbers, from size down to 1. The map is keyed by order
      // number, so two products that share an order number keep the later, lower value.
      orderPriority.put(order.getOrderNo(), products0.size()-i);
    }
    //判断inventories能否完全满足需求
    MRP mrpCase = new MRP(inventories,bom,orders,onWay,null,true,planCycle,orderPriority,materials);
    mrpCase.getMRP();
    if(mrpCase.getunSatInvs().size()>0){
      return false;
    }
    ArrayList<String> Leaves = (new BillOfMaterial(bom)).Leaves;
    List<Plan> mrp = mrpCase.getMRP();
    for(int i=0; i<mrp.size(); i++){
      Plan plan = mrp.get(i);
      String key = plan.getMaterialCode() + ":" + plan.getOrderNo();
      String key1 = plan.getMaterialCode() + ":" + "null";
      if(Leaves.contains(key) || Leaves.contains(key1)){
        List<MPSCoef> coef = plan.getPlanDetail();
        for(int j=0; j<coef.size(); j++){
          // A non-empty POR list in any period of a leaf plan fails the set.
          if(coef.get(j).getPOR().size() > 0){
            return false;
          }
        }
      }
    }
    return true;
  }
	
}
