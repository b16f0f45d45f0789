/*
 * Builds a master production schedule for each material from customer demand, in-transit supply,
 * stock and lot-sizing rules. The constructor indexes materials, demand and in-transit quantities
 * into per-cycle lists keyed by material code and order number; the order number "null" marks
 * stock shared across orders. getMPS groups the orders of each material, sorts them by priority,
 * and calls getMPScoef once per cycle in ascending order to fill balances and planned receipts. It
 * then offsets those receipts by lead time into release cycles. Releases that would fall before
 * the plan start are collected into per-material shortfall arrays, read through getunSatInv and
 * getunSatIvs.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MPS {
	
	
	/**
	 * Materials keyed "code:orderNo"; an order number of "null" means the material is shared
	 * across orders, and any other value ties it to one order.
	 */
	private HashMap<String,OrderMaterial> orderProducts = new  HashMap<String,OrderMaterial>();
	/**
	 * Demand per order key, as a list indexed by plan cycle; index 0 holds quantities treated as
	 * already consumed at the start, and getMPScoef reads index t+1 while planning cycle t.
	 */
	private HashMap<String,List<BigDecimal>> orders = new   HashMap<String,List<BigDecimal>>();
	/**
	 * In-transit supply per key, indexed by cycle like orders; lists are padded with zeros only up
	 * to the latest cycle seen, so readers check the size before indexing.
	 */
	private HashMap<String,List<BigDecimal>> onWay = new   HashMap<String,List<BigDecimal>>();
	/**
	 * Stock reserved for a dedicated order key; getMPScoef adds that key's in-transit receipts to
	 * it and draws demand from it, removing the entry once a demand exceeds it.
	 */
	private HashMap<String,BigDecimal> avaInv = new   HashMap<String,BigDecimal>();
	private PlanCycle planCycle;
	/**
	 * Maps an order number to its priority; a larger number sorts that order earlier within its
	 * material.
	 */
	HashMap<String, Integer> orderPriority;
	/**
	 * Plans of the material being scheduled sit at the end of the list, so the code reaches them
	 * as mps.size()-orderSet.size()+j; this holds only while no other plan is appended during that
	 * material's pass.
	 */
	private List<Plan> mps = new ArrayList<Plan>();//multiple level production schedule
	/**
	 * In each array, index k holds the quantity needed prePeriods-k periods before the start, so
	 * index 0 is the farthest-back period.
	 */
	private HashMap<String,double[]> unSatInvs= new HashMap<String,double[]>();//unsatisfied demand before the plan start, per product key
	private int esp=6;//數據精度小數點後的位數 precision
	/**
	 * Renders the schedule, then each shortfall array as space-separated numbers, with entries
	 * separated by a comma and a tab.
	 */
	public String toString()
	{
		String s="MPS="+this.mps.toString();
		s+="\n";
		s+="Extra demand=[";
		Iterator<String> iterator=this.unSatInvs.keySet().iterator();
		while(iterator.hasNext()){
			String Key=iterator.next();
			s+=Key+"=[";
			double[] unSatInv=this.unSatInvs.get(Key);
			for(int i=0;i<unSatInv.length;i++){
				s+=String.valueOf(unSatInv[i]);
				if(i<unSatInv.length-1)
					s+=" ";
			}
			s+="]";
			if(iterator.hasNext()){//如果下一個還有元素
				s+=",	";
            }
		}
		s+="]";	
		return s;
	}
	/**
	 * Materials are registered first because the demand and in-transit loops look up the material
	 * of each key, and skip an entry when none is found; planCycle is read through the parameter
	 * until it is stored at the end.
	 */
	public MPS(List<OrderMaterial> orderProducts,List<Delivery> orders,List<Delivery> onWay,List<Delivery> assignedStock, PlanCycle planCycle, HashMap<String, Integer> orderPriority,List<Material> products) throws Exception  {
		
		HashMap<String, Set<String>> DedicatedM= new HashMap<String, Set<String>>();//  dedicated Material set
		Set<String> nonDedicatedM =new HashSet<String>();//non-dedicated Material set
	for(int i=0;i<orderProducts.size();i++){//初始化所有產品的OrderMaterial,存在this.orderProducts中,包含專案物料
		OrderMaterial material=orderProducts.get(i);
		
		String materialKey=material.getMaterialCode()+":"+material.getOrderNo();
		// An entry is skipped if its code is already shared, if the code already has dedicated
		// entries and this one is shared, or if the same code and order number were already
		// registered; a shared entry followed by dedicated ones therefore keeps only the shared
		// one.
		if((DedicatedM.containsKey(material.getMaterialCode())&&(material.getOrderNo().equals("null")||DedicatedM.get(material.getMaterialCode()).contains(material.getOrderNo())))||nonDedicatedM.contains(material.getMaterialCode())){//專案號重複
			System.out.println("Duplicated Material "+material.getMaterialCode());
			continue;
		}
		else{//不重複的專案
			if(material.getOrderNo().equals("null"))
				nonDedicatedM.add(material.getMaterialCode());
			else{
				Set<String> orderNo=new  HashSet<String>(); 
				if(DedicatedM.containsKey(material.getMaterialCode()))
					orderNo=DedicatedM.get(material.getMaterialCode());
				else
					DedicatedM.put(material.getMaterialCode(), orderNo);
				orderNo.add(material.getOrderNo());			
			}
		}
		// Mismatches between the order number and the dedicated flag are only printed; the entry
		// is still stored under its key.
		if(material.getOrderNo().equals("null")&&material.getisDedicate()){
			System.out.println("error,Dedicated material "+materialKey+" has no OrderNo,conflict.");
		}
		if(!material.getOrderNo().equals("null")&&!material.getisDedicate()){
			System.out.println("error,nonDedicated material "+materialKey+" has OrderNo,conflict.");
		}
		
		//判斷並補救IncLot;等到補
		if(material.getIncLots().compareTo(BigDecimal.ZERO)==0){

		}
		
		this.orderProducts.put(materialKey, material);
		System.out.println("	  gghak mat key:  "+materialKey);
	}
	for(int i=0;i<orders.size();i++){//初始化所有產品的訂單,存在this.orders中
		Delivery order=orders.get(i);
		String orderKey=order.getMaterialCode()+":"+order.getOrderNo();
		// Demand with order number "null", or for a code registered as shared, passes this check;
		// a dedicated order number passes only if it was registered for that code.
		if(!nonDedicatedM.contains(order.getMaterialCode())&&!order.getOrderNo().equals("null")&&(!DedicatedM.containsKey(order.getMaterialCode())||!DedicatedM.get(order.getMaterialCode()).contains(order.getOrderNo())))
		{
			System.out.println("No Material for order "+orderKey);
			continue;
		}
		
		// Demand tied to an order falls back to the shared material when no dedicated entry
		// exists; the demand list still stays under the order's own key.
		String productKey=orderKey;
		if(!this.orderProducts.containsKey(orderKey))
			productKey=order.getMaterialCode()+":"+"null";
		if(!this.orderProducts.containsKey(productKey)){
			System.out.println("No Material for order "+orderKey);
			continue;
		}
		boolean isOutSource=this.orderProducts.get(productKey).getisOutSource();
		List<BigDecimal> os=new ArrayList<BigDecimal>();	
		if(!this.orders.containsKey(orderKey)){//初始化訂單
			int period=this.orderProducts.get(productKey).getPeriods();
			// For outsourced materials the period count is turned into a date with offset 1 and
			// back into a cycle with offset 0, so the list length follows the procurement
			// calendar.
			if(this.orderProducts.get(productKey).getisOutSource()){
				period=planCycle.Date2Cycle(planCycle.Cycle2Date(period, 1), 0, -1);
			}
			for(int j=0;j<period;j++)
			{
				os.add(BigDecimal.ZERO);			
			}
			this.orders.put(orderKey, os);	
		}
		else{
			os=this.orders.get(orderKey);
		}
		// Without a delivery date the given cycle is used, remapped for outsourced materials; with
		// a date, the cycle comes from Date2Cycle with offset 0 for outsourced and 1 for produced
		// materials.
		int cycle=order.getDeliveryCycle();
		if(order.getDeliveryDate()==null){
			cycle=order.getDeliveryCycle();//如果沒有提供交貨時間,則提供第幾周,轉化爲日期
			if(isOutSource)//如果是外包物料,交貨時間爲計劃開始時間
				cycle=planCycle.Date2Cycle(planCycle.Cycle2Date(cycle, 1), 0, -1);
		}else {
			if(isOutSource){//如果是外包料件,交貨期爲計劃開始第一天
				cycle = planCycle.Date2Cycle(order.getDeliveryDate(), 0, -1);
			} else {//不是外包料件,則交貨時間爲計劃開始第1天
				cycle = planCycle.Date2Cycle(order.getDeliveryDate(), 1, -1);
			}
		}

		// Pads with zeros through the target cycle; for example, a list of size 4 with cycle 6
		// gains indices 4, 5 and 6 before the quantity is added at 6, and several deliveries in
		// one cycle accumulate.
		for(int j=os.size();j<=cycle;j++)
		{
			os.add(BigDecimal.ZERO);			
		}
		os.set(cycle, os.get(cycle).add(order.getQty()));	
	}
	for(int i=0;i<assignedStock.size();i++){
		Delivery del = assignedStock.get(i);
		String key = del.getMaterialCode() + ":" + del.getOrderNo();

		// A second entry with the same key replaces the earlier quantity instead of adding to it.
		avaInv.put(key, del.getQty());
	}		
	for(int i=0;i<onWay.size();i++){
		Delivery delivery =  onWay.get(i);
		String deliveryKey=delivery.getMaterialCode()+":"+delivery.getOrderNo();
		String productKey=deliveryKey;
		if(!this.orderProducts.containsKey(productKey))
			productKey=delivery.getMaterialCode()+":"+"null";
		System.out.println("	key:  "+deliveryKey+"  "+productKey);

		if(!this.orderProducts.containsKey(productKey))
			continue;

		System.out.println("onway for mps: "+onWay.get(i));
		boolean isOutSource=this.orderProducts.get(productKey).getisOutSource();
		// Receipts dated before the plan start are dropped; undated receipts are kept.
		if(delivery.getDeliveryDate()!=null&&delivery.getDeliveryDate().before(planCycle.StartDate)){
			System.out.println("give up");

			continue;//如果到貨日期早於計劃開始時間,則取消
		}
		List<BigDecimal> ds=new ArrayList<BigDecimal>();
		if(!this.onWay.containsKey(deliveryKey)){		
			this.onWay.put(deliveryKey, ds);	
		}
		else{

			ds=this.onWay.get(deliveryKey);
		}
		int cycle;
		// An undated receipt's cycle is remapped only for produced materials, through a date at
		// offset 0 and back at offset 1; dated receipts use the same offsets as demand.
		if(delivery.getDeliveryDate() == null){
			cycle = delivery.getDeliveryCycle();
			if(!isOutSource)
				cycle=planCycle.Date2Cycle(planCycle.Cycle2Date(cycle, 0), 1, -1);
		} else {
			if(isOutSource){
				cycle = planCycle.Date2Cycle(delivery.getDeliveryDate(), 0, -1);
			} else {
				cycle = planCycle.Date2Cycle(delivery.getDeliveryDate(), 1, -1);
			}
		}

		for(int j=ds.size();j<=cycle;j++)
		{
			ds.add(BigDecimal.ZERO);			
		}
		ds.set(cycle, ds.get(cycle).add(delivery.getQty()));	
	}	
	System.out.println("onway:  "+this.onWay.get("B:od003"));
	
	// Stored last; getMPS and getMPScoef read these fields.
	this.planCycle=planCycle;	
	this.orderPriority=orderPriority;
	}
	
	/**
	 * Each pass picks an unscheduled order key, gathers the keys sharing its material code when a
	 * shared material exists, and schedules that group; the returned list is the field itself, and
	 * the plans and shortfalls appended here stay in this object.
	 */
	public List<Plan> getMPS()
	{	
		Iterator<String> it=this.orderProducts.keySet().iterator();
		while(it.hasNext()){
			String id=it.next();
			OrderMaterial od=this.orderProducts.get(id);
			System.out.println("odm2:   "+id+"   "+od.getInventory());
		}
		
		Map.Entry<String,List<BigDecimal>> entry;
		Set<String> caledOrderSet=new HashSet<String>();

		// Ends once every demand key has been scheduled; each pass adds at least the picked key to
		// caledOrderSet.
		while(caledOrderSet.size()!=this.orders.size()){

			
			//extract items representatively
			Iterator<Entry<String, List<BigDecimal>>> iter = this.orders.entrySet().iterator();
			// Walks the map in its iteration order to the first key not yet scheduled.
			entry=iter.next();
			while(caledOrderSet.contains(entry.getKey())){
				entry=iter.next();
			}
			List<String> orderSet=new ArrayList<String>();
			orderSet.add(entry.getKey());
			String[] elements=entry.getKey().split(":");
			String MaterialCode=elements[0];	
			String OrderNo=elements[1];			

        String productKey = entry.getKey();
  			String sharedKey=MaterialCode+":"+"null";

  System.out.println("pkey3: "+productKey);

			// With a shared material, every later key of the same code joins the group and is
			// planned against the shared material; earlier keys of that code are already
			// scheduled, or one of them would have been picked. Without a shared material the
			// group is the single dedicated key.
			if(this.orderProducts.containsKey(sharedKey)){
          while(iter.hasNext()){
              entry=iter.next();
              elements=entry.getKey().split(":");
              if( elements[0].equals(MaterialCode)){
                  orderSet.add(entry.getKey());
              }
          }

          //sort the orders of the material by priority

          productKey=MaterialCode+":"+"null";

			// Puts the shared key first, then higher-priority order numbers; every other order
			// number in the group must be in orderPriority, because a missing priority is unboxed
			// from null and throws.
			class OrderComparator implements Comparator<String>{
				public int compare(String o1, String o2) {
						String od1 = o1.split(":")[1], od2 = o2.split(":")[1];
						if(od1 == od2)
							return 0;
						if(od1.equalsIgnoreCase("null"))
							return -1;
						if(od2.equalsIgnoreCase("null"))
							return 1;
						if(orderPriority.get(o1.split(":")[1]) > orderPriority.get(o2.split(":")[1]))//按照優先級排序，優先級高的在前
							return -1;
						else if(orderPriority.get(o1.split(":")[1]) < orderPriority.get(o2.split(":")[1]))
							return 1;
						else
							return 0;
					}
			}
			Collections.sort(orderSet, new OrderComparator());
			}

			OrderMaterial material=this.orderProducts.get(productKey);
			int period=this.orderProducts.get(productKey).getPeriods();
			//初始化plan
			for(int i=0;i<orderSet.size();i++){		
				Plan plan=new Plan();
				plan.setMaterialCode(MaterialCode);
				plan.setOrderNo(orderSet.get(i).split(":")[1]);
				List<MPSCoef> PlanDetail=new ArrayList<MPSCoef>();
				// Each plan gets max(material periods, demand list size) cycles, and period
				// becomes the longest of these so that every cycle of any order is planned.
				int period0=Math.max(this.orderProducts.get(productKey).getPeriods(),this.orders.get(orderSet.get(i)).size());
				period=Math.max(period,period0);
		        for(int j=0;j<period0;j++){
		        	MPSCoef newSCoef=new MPSCoef();		        	
		        	PlanDetail.add(newSCoef);
		        }
		        plan.setPlanDetail(PlanDetail);	
		        mps.add(plan);	      
			}
			// Cycles run in ascending order because getMPScoef reads the previous cycle's pubPAB.
			for(int i=0;i<period;i++){//迭代演算法
				System.out.println("pkey2: "+productKey);
				this.getMPScoef(productKey, orderSet, i);
			}
			//延遲供給計算
			int prePeriods=0;
			HashMap<Integer, Double> unSatInv=new HashMap<Integer, Double>();
			// Opening balance of the group's first plan at cycle 0, used to top stock up to the
			// safety level before the start.
			BigDecimal LPAB=mps.get(mps.size()-orderSet.size()).getPlanDetail().get(0).getLPAB();
			BigDecimal sumPORC0=material.getSafetyStock().subtract(LPAB);
			// Example with whole-number quantities: safety stock 100 and balance 30 give a
			// shortfall of 70; with an economic lot of 50 and an increment of 20, 70/20 rounds up
			// to 4, so the top-up is 80.
			if(sumPORC0.compareTo(BigDecimal.ZERO)>0){
				//由於訂單沒有考慮各個物料的庫存、安全庫存等問題，所以在計劃開始前補足安全庫存
				if(material.getEcoLots().compareTo(sumPORC0)>0){
					sumPORC0=this.orderProducts.get(productKey).getEcoLots();
				}
				else{
					if(material.getIncLots().compareTo(BigDecimal.ZERO)==1){
						sumPORC0=sumPORC0.divide(material.getIncLots(),RoundingMode.CEILING);
						sumPORC0=sumPORC0.setScale( 0,RoundingMode.CEILING);
						sumPORC0=sumPORC0.multiply(material.getIncLots());
					}
				}
				// Variable lead time counts increments above the economic lot: (80-50)/20 rounds
				// up to 2, so a fixed lead time of 1 and a variable one of 0.5 give LeadTime0 = 1
				// + ceil(1.0) = 2, recorded under key 3. Without a positive increment the raw
				// excess is used.
				BigDecimal LT0=(sumPORC0.subtract(material.getEcoLots()));
				if(material.getIncLots().compareTo(BigDecimal.ZERO)>0){
					LT0=LT0.divide(material.getIncLots(), RoundingMode.CEILING);
					LT0=LT0.setScale( esp,RoundingMode.HALF_EVEN);
				}  
				//提前期=固定提前期+變動提前期*(補貨批量-經濟批量)/增量
				int LeadTime0=material.getFixLeadTime()+(int) Math.ceil(material.getVarLeadTime()*LT0.doubleValue());
				if(unSatInv.containsKey(LeadTime0+1))
					unSatInv.put(LeadTime0+1, unSatInv.get(LeadTime0+1)+sumPORC0.doubleValue());		
				else
					unSatInv.put(LeadTime0+1, sumPORC0.doubleValue());
				prePeriods=Math.max(prePeriods, LeadTime0+1);
		
				// Replays each order's cycle-0 demand in priority order against available stock;
				// whenever the balance drops below safety stock, a lot-sized receipt raises it
				// back.
				BigDecimal LPAB0=material.getInventory().subtract(material.getAssignedStock());
				boolean setEcoLots=false;
				if(material.getEcoLots().compareTo(BigDecimal.ZERO)==0)
					setEcoLots=true;
				//由於訂單沒有考慮各個物料的庫存、安全庫存等問題，所以產生計劃開始前的供給需求
				for(int j=0;j<orderSet.size();j++){
					System.out.println("kkk   "+orderSet.get(j));
					BigDecimal SR=this.orders.get(orderSet.get(j)).get(0);
					List<MPSCoef> PlanBeforeCycle=this.mps.get(mps.size()-orderSet.size()+j).getPlanBeforeCycle();
					this.mps.get(mps.size()-orderSet.size()+j).getPlanDetail().get(0).setLPAB(LPAB.add(sumPORC0));
					LPAB0=LPAB0.subtract( SR);
					if(LPAB0.compareTo( material.getSafetyStock())<0){
						BigDecimal PORC=material.getSafetyStock().subtract(LPAB0);
						// The economic lot applies only to the first receipt in this pass, and not
						// at all when it is zero.
						if(!setEcoLots){
							PORC=PORC.max(material.getEcoLots());
							setEcoLots=true;
						}
						if(material.getIncLots().compareTo(BigDecimal.ZERO)==1){
							PORC=PORC.divide(material.getIncLots(),RoundingMode.CEILING);
							PORC=PORC.setScale(0,RoundingMode.CEILING);
							PORC=PORC.multiply(material.getIncLots());
						}	
						LPAB0=LPAB0.add(PORC);
						if(PORC.compareTo(BigDecimal.ZERO)==0)
							continue;
						//從計劃第一天往前推一個周期的工作日
						Calendar day0;
						List<Date> restDate;
						if(material.getisOutSource()){
							day0=(Calendar) planCycle.firstProcurementDate.get(0).clone();
							 restDate=planCycle.restProcurementDate;
						}
						else{
							day0=(Calendar) planCycle.firstPlantDate.get(0).clone();
							 restDate=planCycle.restPlantDate;
						}
					
						int i=0;
						while(i<planCycle.cycleLength){
							day0.add(Calendar.DATE, -1);
							if(!restDate.contains(day0.getTime()))
								i++;				
						}
						
						MPSCoef mPSCoef0=new MPSCoef();					
						mPSCoef0.setWorkDate(day0.getTime());

						mPSCoef0.setPORC(PORC);
						// Negative cycle numbers mark receipts due before the start.
						mPSCoef0.setPORCCycle(-LeadTime0-1);
						PlanBeforeCycle.add(mPSCoef0);

						Calendar day=(Calendar) day0.clone();
						// This step subtracts calendar days, rest days included, unlike the
						// working-day loop above.
						day.add(Calendar.DATE,- LeadTime0*planCycle.cycleLength);
						
						int l=0;
						//存在時間前於第0天的時間會增加,去掉休息日後,比計劃開始時間晚的相鄰時間 比如 0-1 因爲休息日不算第0天和第1天間的差距,所以第0天和第1天的時間距離會減小
						MPSCoef mPSCoef=new MPSCoef();
						mPSCoef.setWorkDate(day.getTime());
						// Keeps PlanBeforeCycle ordered by date: the release goes before the first
						// later entry, merges into an entry with the same date, or is appended
						// when no later entry exists.
						for(l=0;l<PlanBeforeCycle.size();l++){
							//比計劃開始時間晚的相鄰時間
							if(day.getTime().before(PlanBeforeCycle.get(l).getWorkDate())){
								PlanBeforeCycle.add(l, mPSCoef);
								break;
							}
							else if(PlanBeforeCycle.get(l).getWorkDate().compareTo(day.getTime())==0){
								
								mPSCoef=PlanBeforeCycle.get(l);
								break;
							}
						}
						if(l==PlanBeforeCycle.size())
							PlanBeforeCycle.add(mPSCoef);
						mPSCoef.getPOR().add(PORC);
						//供給源編號爲負
						mPSCoef.getPORCycle().add(-1);
						mPSCoef.getPORDate().add(mPSCoef0.getWorkDate());
					}
				}				
			}				
			
			//動態批量法之要求供給量
			for(int i=0; i<period;i++){
				BigDecimal sumPORC=BigDecimal.ZERO;
				for(int j=0;j<orderSet.size();j++){
					List<MPSCoef> PlanDetail=mps.get(mps.size()-orderSet.size()+j).getPlanDetail();
					if(i<=PlanDetail.size()-1)
						sumPORC=sumPORC.add(PlanDetail.get(i).getPORC());
				}
				if(sumPORC.compareTo(BigDecimal.ZERO) !=0){
					// Example with whole numbers: summed receipts of 120, an economic lot of 50
					// and an increment of 20 give 70/20 rounded up to 4 increments; without a
					// positive increment the raw excess is used.
					BigDecimal LT=sumPORC.subtract(material.getEcoLots());
					if(material.getIncLots().compareTo(BigDecimal.ZERO)> 0){
						LT = LT.divide(material.getIncLots(), RoundingMode.CEILING);
						LT=LT.setScale(esp,RoundingMode.HALF_EVEN);
					}
	
					int LeadTime= material.getFixLeadTime() + (int) Math.ceil(material.getVarLeadTime() * LT.doubleValue());
					// When the release cycle lies inside the plan, each order's receipt at cycle i
					// is recorded as a release at i-LeadTime, and the receipt is linked back to
					// that cycle and its date.
					if(i-LeadTime>=0){
						for(int j=0;j<orderSet.size();j++){
							List<MPSCoef> PlanDetail=mps.get(mps.size()-orderSet.size()+j).getPlanDetail();
							if(i<=PlanDetail.size()-1&&PlanDetail.get(i).getPORC().compareTo( BigDecimal.ZERO)!=0){
								PlanDetail.get(i-LeadTime).getPOR().add(PlanDetail.get(i).getPORC());
								PlanDetail.get(i-LeadTime).getPORCycle().add(i);
								PlanDetail.get(i-LeadTime).getPORDate().add(PlanDetail.get(i).getWorkDate());
								PlanDetail.get(i).setPORCCycle(i-LeadTime);
								PlanDetail.get(i).setPORCDate(PlanDetail.get(i-LeadTime).getWorkDate());
							}	
						}						
					}		
					else{
						// Otherwise the release falls LeadTime-i periods before the start: the
						// summed amount is added to the shortfall map, and each order's release is
						// placed among its before-start entries.
						if(unSatInv.containsKey(LeadTime-i))
							unSatInv.put(LeadTime-i, unSatInv.get(LeadTime-i)+sumPORC.doubleValue());		
						else
							unSatInv.put(LeadTime-i, sumPORC.doubleValue());
						prePeriods=Math.max(prePeriods, LeadTime-i);
						for(int j=0;j<orderSet.size();j++){
							List<MPSCoef> PlanDetail=mps.get(mps.size()-orderSet.size()+j).getPlanDetail();	
							List<MPSCoef> PlanBeforeCycle=mps.get(mps.size()-orderSet.size()+j).getPlanBeforeCycle();	
							if(i<=PlanDetail.size()-1&&PlanDetail.get(i).getPORC().compareTo(BigDecimal.ZERO)!= 0){
								
								Calendar day;
								List<Date> restDate;
								if(material.getisOutSource()){
									day=(Calendar) planCycle.firstProcurementDate.get(0).clone();
									 restDate=planCycle.restProcurementDate;
								}
								else{
									day=(Calendar) planCycle.firstPlantDate.get(0).clone();
									 restDate=planCycle.restPlantDate;
								}			
								
								// k starts at minus the working days to go back; for example,
								// LeadTime 3 at cycle 1 with a cycle length of 5 gives -10, and k
								// rises by one per working day stepped back.
								int k=(i-LeadTime)*planCycle.cycleLength;
								while(k<0){
									day.add(Calendar.DATE, -1);
									if(!restDate.contains(day.getTime()))
										k++;				
								}	
								int l=0;
								//存在時間前於第0天的時間會增加,去掉休息日後,比計劃開始時間晚的相鄰時間 比如 0-1 因爲休息日不算第0天和第1天間的差距,所以第0天和第1天的時間距離會減小
								MPSCoef mPSCoef=new MPSCoef();
								mPSCoef.setWorkDate(day.getTime());
								// Same date-ordered insert or merge as in the safety-stock top-up
								// above.
								for(l=0;l<PlanBeforeCycle.size();l++){
									//比計劃開始時間晚的相鄰時間
									if(day.getTime().before(PlanBeforeCycle.get(l).getWorkDate())){
										PlanBeforeCycle.add(l, mPSCoef);
										break;
									}
									else if(PlanBeforeCycle.get(l).getWorkDate().compareTo(day.getTime())==0){
										
										mPSCoef=PlanBeforeCycle.get(l);
										break;
									}
								}
								if(l==PlanBeforeCycle.size())
									PlanBeforeCycle.add(mPSCoef);
								mPSCoef.getPOR().add(PlanDetail.get(i).getPORC());
								mPSCoef.getPORCycle().add(i);
								mPSCoef.getPORDate().add(PlanDetail.get(i).getWorkDate());
								//供給源編號爲負
								PlanDetail.get(i).setPORCCycle(i-LeadTime);
								PlanDetail.get(i).setPORCDate(day.getTime());
							}	
						}
					}	

				}

			}	
			//负数的生产周期，用正数的unSatInv表示。
			if(prePeriods>0){
				// Example: prePeriods 3 puts key 3 at index 0 and key 1 at index 2.
				double[] unSatInv0=new double[prePeriods] ;					
				Iterator<Entry<Integer, Double>> iter1 = unSatInv.entrySet().iterator();
				while(iter1.hasNext()){
					Entry<Integer, Double> entry1= iter1.next();
					unSatInv0[prePeriods-entry1.getKey()]=entry1.getValue();	
				}
				this.unSatInvs.put(productKey, unSatInv0);	
			}
			// Marks the whole group as scheduled so the outer loop moves on.
			for(int i=0;i<orderSet.size();i++){caledOrderSet.add(orderSet.get(i));}
	    }
		
		return mps;
	}
	
	//getting the information of unsatisfied demand for the requirement feeder
	public double[] getunSatInv(String MaterialCode,String OrderNo){
		String materialKey=MaterialCode+":"+OrderNo; 
		if(unSatInvs.containsKey(materialKey)){
			return unSatInvs.get(materialKey);			
		}else		
			return null;
		}
	//查詢未满足的情况有哪些，需要哪些材料先解决。
	public HashMap<String,double[]> getunSatIvs() {
		return unSatInvs;
	}
	
	
	/**
	 * Fills cycle t of each plan in the group in sorted order, passing the shared balance from one
	 * order to the next and from cycle t-1 to t; it must be called with t ascending, after the
	 * group's plans were appended to mps.
	 */
	private void getMPScoef(String productKey, List<String> orderSet, int t){//迭代算法
		
		// A value of 1 means the economic lot is no longer enforced in this cycle: it starts at 1
		// when the lot is zero, and is set once the first receipt has been raised to the lot.
		int setEcoLots=0;
		if(this.orderProducts.get(productKey).getEcoLots().compareTo(BigDecimal.ZERO)==0){
			setEcoLots=1;
		}
		boolean isOutSource=this.orderProducts.get(productKey).getisOutSource();
		
		System.out.print("	  keys:  "+productKey+"  "+"  "+t);	
		for(int i=0;i<orderSet.size();i++)
			System.out.print("	"+orderSet.get(i));
		System.out.println("");
		
		int j=mps.size()-1;
		BigDecimal  LPAB;//上期可用庫存
	// At t=0 the opening balance is stock, minus assigned stock, minus every order's cycle-0
	// demand.
	if(t==0)
	{
		LPAB=this.orderProducts.get(productKey).getInventory();//库存量
		LPAB=LPAB.subtract(this.orderProducts.get(productKey).getAssignedStock());//分配庫存量
		for(int i=0;i<orderSet.size();i++){
				LPAB=LPAB.subtract(this.orders.get(orderSet.get(i)).get(0));//減去時間戳爲0的，系統默認都是已經使用的
		}		
	}else{
			// Searches back from the last plan for one long enough to have cycle t-1, which is the
			// last order processed in that cycle and so holds the balance after all earlier
			// orders; the group's longest plan has period cycles, so the search stops inside the
			// group.
			while(mps.get(j).getPlanDetail().size()<t){
				j--;				
			}
			LPAB=mps.get(j).getPlanDetail().get(t-1).getPubPAB();
	     }
		System.out.println("		"+LPAB);
		int beforeIndex=-1;
		BigDecimal INB=BigDecimal.ZERO;
		
		// Shared in-transit receipts for cycle t are counted once, toward the first order
		// processed in this cycle.
		if(onWay.containsKey(productKey)&&t<onWay.get(productKey).size()){
			//生產周期內的在途供給 存放格式：在哪天（生產周期），下了多少數量的採購單
			INB=this.onWay.get(productKey).get(t);//初始化在途需求
		}
		
		System.out.println("	a1   "+INB);
		for(int i=0;i<orderSet.size();i++){
			List<MPSCoef> PlanDetail=mps.get(mps.size()-orderSet.size()+i).getPlanDetail();		
			if(t<=PlanDetail.size()-1){		
				//获取订单的需求数量
				BigDecimal LPAB2=LPAB;
				String theKey=orderSet.get(i);
				BigDecimal SR= BigDecimal.ZERO;
				// Demand at index t+1 is planned in cycle t, since index 0 was already taken out
				// of the opening balance.
				if(this.orders.get(theKey).size()>(t+1)){
					SR=this.orders.get(theKey).get(t+1);
				}
				
				
				Date WorkDate=null;
				if(planCycle!=null){
					//如果是外包物料,开始第0天,否则开始第1天
					if(isOutSource)
					WorkDate=planCycle.Cycle2Date(t, 0);
					else
					WorkDate=planCycle.Cycle2Date(t,1);
				}
				BigDecimal INB2=INB;


				
				System.out.println("theKey: "+theKey+" t or f  ="+this.onWay.containsKey(theKey));
				BigDecimal POH=LPAB;
				BigDecimal POH2=LPAB;
				// Only the first order in the cycle starts from the opening balance, pre-raised
				// toward safety stock; for example, balance 30, safety stock 100, lot 50 and
				// increment 20 give POH 110. Later orders start from the previous order's shared
				// balance.
				if(beforeIndex==-1){
					if(this.orderProducts.get(productKey).getSafetyStock().compareTo(LPAB)>0){
						
						BigDecimal time=this.orderProducts.get(productKey).getSafetyStock().subtract(LPAB);
						if(this.orderProducts.get(productKey).getEcoLots().compareTo(time)>0){
							POH=LPAB.add(this.orderProducts.get(productKey).getEcoLots());
							}
						else{
							if(this.orderProducts.get(productKey).getIncLots().compareTo(BigDecimal.ZERO)==1){
								time=time.divide(this.orderProducts.get(productKey).getIncLots(),RoundingMode.CEILING);
								time=time.setScale( 0,RoundingMode.CEILING);
								POH=LPAB.add(time.multiply(this.orderProducts.get(productKey).getIncLots()));
							}
							else{
								POH=this.orderProducts.get(productKey).getSafetyStock();
							}
						}
					}
					else{
						POH=LPAB;
						System.out.println("2  "+POH);
						}
					POH=POH.add(INB);
					System.out.println("3  "+POH);

					}
				else{
					Plan plan=mps.get(this.mps.size()-orderSet.size()+beforeIndex);
					String odmKey=plan.getMaterialCode()+":"+plan.getOrderNo();
					System.out.println("	!!!!!!!  	odmKey:  "+odmKey+"	 thisKey: "+theKey);
					
					POH=plan.getPlanDetail().get(t).getPubPAB();
					System.out.println("4  "+POH);
					}	
				POH2=POH;
				// For a dedicated order, POH also counts that order's reserved stock plus its
				// in-transit receipt, while POH2 keeps only the shared balance.
				if(!theKey.matches(productKey)){
					//專案物料存在原來的庫存,叠加在最開始庫存中

					if(this.avaInv.containsKey(theKey)){
						LPAB2=LPAB2.add(this.avaInv.get(theKey));//增加专案料件的库存
					}
					if(this.onWay.containsKey(theKey)&&t<onWay.get(theKey).size()){
							INB2=INB2.add(this.onWay.get(theKey).get(t));//在途需求增加当前专案的在途需求
							if(this.avaInv.containsKey(theKey))
								this.avaInv.put(theKey, this.avaInv.get(theKey).add(this.onWay.get(theKey).get(t)));
							else
								this.avaInv.put(theKey, this.onWay.get(theKey).get(t));
						}
					System.out.println("	a3   "+INB2);
					if(this.avaInv.containsKey(theKey))
						POH=POH.add(this.avaInv.get(theKey));	
				}
				System.out.println("	a4   "+POH+"  "+POH2);
				System.out.println("	a5   "+POH+"  "+POH2);
				// Example: reserved 30, demand 50 and shared 100 give POH 80 and a shared balance
				// of 80, and the reservation is dropped; reserved 50 with demand 30 leaves 20
				// reserved and POH = shared + 20.
				if(SR.compareTo(BigDecimal.ZERO)>0){
					if(this.avaInv.containsKey(theKey)){
						BigDecimal own=this.avaInv.get(theKey);
						if(SR.compareTo(own)>0){
							own=own.subtract(SR);
							POH=POH.subtract(SR);
							POH2=POH2.add(own);
							this.avaInv.remove(theKey);
						}else{
							own=own.subtract(SR);
							POH=POH2.add(own);
							this.avaInv.put(theKey, own);
						}				
					}else{
						POH=POH.subtract(SR);
						POH2=POH2.subtract(SR);
					}
				}
				
				BigDecimal NR;//需要完工
				// The net requirement is the gap below safety stock; it is zero when the projected
				// balance meets it.
				if(POH.compareTo(this.orderProducts.get(productKey).getSafetyStock())==-1){
					NR=this.orderProducts.get(productKey).getSafetyStock().subtract(POH);
				}else{
					NR=BigDecimal.ZERO; 
				} 
				
				BigDecimal PORC;
				// Rounded up to a whole number of increments when values are whole numbers; for
				// example, a need of 45 with an increment of 20 gives 60.
				if(this.orderProducts.get(productKey).getIncLots().compareTo(BigDecimal.ZERO)==1){
					BigDecimal time=NR.divide(this.orderProducts.get(productKey).getIncLots(),RoundingMode.CEILING);
					time=time.setScale( 0,RoundingMode.CEILING);
					PORC=time.multiply(this.orderProducts.get(productKey).getIncLots());
					//增量和經濟批量都是大於0的情況下，先按照增量計算，如果不超過經濟批量，那麽就按照經濟批量
					PORC=PORC.setScale(esp,RoundingMode.HALF_EVEN);
				}	
				else{
					PORC=NR;
				}
				
				
				// Only the first positive receipt in this cycle that is smaller than a nonzero
				// economic lot is raised to that lot.
				if(setEcoLots==0&&PORC.compareTo(BigDecimal.ZERO)>0&&this.orderProducts.get(productKey).getEcoLots().compareTo(PORC)>0){
					PORC=this.orderProducts.get(productKey).getEcoLots();
					//正常情況下，經濟批量如果設置的是大於0的，考慮物料一次足夠多的情況下， 只生產一次，因為時間長度有可能有加工時間和提前期時間，無法讓物料一天就能夠完工。
					setEcoLots=1;
				}
				
				beforeIndex=i;
				// pubPAB is the shared balance handed to the next order and to the next cycle; PAB
				// also includes the order's reserved stock.
				BigDecimal pubPAB=PORC.add(POH2);
				BigDecimal PAB=PORC.add(POH);
				System.out.println("PORC="+PORC+"	" +"POH="+POH+"	" +"POH2="+POH2+"	"+" PAB="+PAB+"	LPAB="+LPAB2+"	pubPAB="+pubPAB);
					
				PlanDetail.get(t).setNR(NR);
				PlanDetail.get(t).setPOH(POH);
				PlanDetail.get(t).setPAB(PAB);
				PlanDetail.get(t).setPubPAB(pubPAB);
				PlanDetail.get(t).setPORC(PORC);
				PlanDetail.get(t).setLPAB(LPAB2);
				PlanDetail.get(t).setINB(INB2);
				PlanDetail.get(t).setSR(SR);
				PlanDetail.get(t).setWorkDate(WorkDate);
						}
				}
	
		System.out.println("\t\t\t fin mpscoef\n\n");
	}

}
