/*
 * Turns demands and a bill of materials into time-phased supply plans. Top-level products get a
 * master schedule, and component plans are derived from the planned releases of their parents. The
 * constructor sorts demands, builds or takes the master schedule, and lowers configured inventory
 * by assigned stock. getMRP then walks the BOM so that a material is planned only once none of its
 * parents' codes is still waiting; parent releases times usage become dependent orders, which go
 * to MPS with the material's own orders. Plans and BOM nodes are keyed "materialCode:orderNo",
 * where the order number "null" marks a generic entry.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MRP {
	/**
	 * Supplies Roots, Crotches, Leaves, FathersMap and SonsMap, all keyed by "code:orderNo"
	 * strings.
	 */
	private BillOfMaterial theBOMs;

	/**
	 * Master schedule plans. getMRP removes the plans it recomputes as component plans and appends
	 * the rest to its result.
	 */
	public List<Plan> MPS = new ArrayList<Plan>();

	/**
	 * Per-material settings (periods, lead time, dedication, outsourcing, inventory). The
	 * constructor subtracts assigned stock from these same objects.
	 */
	private List<OrderMaterial> orderMaterials;

	/**
	 * Only demands whose material is not a BOM root; getMRP adds them to the material's dependent
	 * orders.
	 */
	private List<Delivery> orders;

	private List<Delivery> onWay;
	
	private List<Delivery> assignedStock;

	private PlanCycle planCycle;

	private HashMap<String, Integer> orderPriority;
	private List<Material> materials;
	
	private List<Plan> mrp = new ArrayList<Plan>();
	
	/**
	 * Per key, quantities that fall before the first plan cycle, earliest cycle first.
	 */
	private HashMap<String, double[]> unSatInvs = new HashMap<String, double[]>();
	
	/**
	 * Decimal scale for exploded quantities; 6 keeps, for example, 7.5 as 7.500000.
	 */
	private int esp = 6;

	public List<Delivery> getOrders() {
		return orders;
	}

	@Override
	public String toString() {
		// Renders both plan lists, then each extra-demand array as key=[v v ...], with entries
		// separated by a comma and a tab.
		String s = "MPS=" + MPS.toString();
		s += "\n";
		s += "MRP=" + mrp.toString();
		s += "\n";
		s += "Extra demand=[";
		Iterator<String> It = unSatInvs.keySet().iterator();
		while (It.hasNext()) {
			String Key = It.next();
			s += Key + "=[";
			double[] unSatInv = unSatInvs.get(Key);
			for (int i = 0; i < unSatInv.length; i++) {
				s += String.valueOf(unSatInv[i]);
				if (i < unSatInv.length - 1)
					s += " ";
			}
			s += "]";
			if(It.hasNext())
				s += ",\t";
		}
		
		s += "]";
		return s;
	}
	
	public MRP(List<OrderMaterial> orderMaterials, List<BOMRelation> bom,
			List<Delivery> demands, List<Delivery> onWay, List<Delivery> assignedStock,
			boolean makeMPS,
			PlanCycle planCycle, HashMap<String, Integer> orderPriority,
			List<Material> materials) throws Exception {
		this.theBOMs = new BillOfMaterial(bom);

		this.orderMaterials = orderMaterials;
		
		// Built in the same order as orderMaterials, so an indexOf result here is also an index
		// into orderMaterials.
		List<String> odmNames = new ArrayList<String>();
		for (int i = 0; i < orderMaterials.size(); i++) {
			odmNames.add(orderMaterials.get(i).getMaterialCode() + ":"
					+ orderMaterials.get(i).getOrderNo());
		}

		List<Delivery> orderOfProducts = new ArrayList<Delivery>();
		List<Delivery> orderOfMaterials = new ArrayList<Delivery>();
		for (int i = 0; i < demands.size(); i++) {
			Delivery demand = demands.get(i);
			// The order number is compared with the text "null", not Java null; such demands join
			// neither list.
			if (demand.getOrderNo().equals("null")) {
				System.out
						.println("Order without Order NO,Please check.");
			} else {
				String Key = demand.getMaterialCode() + ":"
						+ demand.getOrderNo();
				// If is product/半成品
				if (theBOMs.Roots.contains(Key)
						|| theBOMs.Roots.contains(demand.getMaterialCode() + ":"
								+ "null")) {
					orderOfProducts.add(demand);
				} else {
					orderOfMaterials.add(demand);
				}
			}
		}
		System.out.println("test1: \t orderOfProducts:  " + orderOfProducts
				+ "\n\torderOfMaterials:  " + orderOfMaterials);
		// Either MPS computes the schedule itself, or each demand is placed directly into a plan
		// below.
		if (makeMPS) {
			MPS mps = new MPS(orderMaterials, demands, onWay, assignedStock,
					planCycle, orderPriority, materials);
			MPS = mps.getMPS();
			System.out.println("stand 1");
			if (mps.getunSatIvs().size() > 0) {
				System.out.println(mps.getunSatIvs().size()
						+ " products has extra MPS demands before plan cylces");
				unSatInvs = mps.getunSatIvs();
			}
		} else {
			// Maps a plan key to its position in MPS, so later demands with the same key add to
			// one plan.
			HashMap<String, Integer> index = new HashMap<String, Integer>();
			for (int i = 0; i < demands.size(); i++) {
				Delivery order = demands.get(i);
				String Key = order.getMaterialCode() + ":" + order.getOrderNo();
				Plan plan = new Plan();

				if (index.containsKey(Key)) {
					plan = MPS.get(index.get(Key));
				} else {
					plan.setMaterialCode(order.getMaterialCode());
					plan.setOrderNo(order.getOrderNo());
					List<MPSCoef> PlanDetail = new ArrayList<MPSCoef>();

					// Stays 0 when no setting matches the code with a generic or equal order
					// number, and then the plan starts empty.
					int period = 0;
					int j = 0;
					for (j = 0; j < orderMaterials.size(); j++) {
						OrderMaterial material = orderMaterials.get(j);
						if (material.getMaterialCode().equals(
								order.getMaterialCode())
								&& (material.getOrderNo().equals("null") || material
										.getOrderNo().equals(order.getOrderNo()))) {
							period = material.getPeriods();
							break;
						}
					}

					if (j == orderMaterials.size()) {
						System.out
								.println("No material data for product " + Key);
					}
					// Pre-sizes the plan to the configured number of cycles; work dates are filled
					// only when a plan cycle exists.
					for (j = 0; j < period; j++) {
						PlanDetail.add(new MPSCoef());
						if (planCycle != null) {
							PlanDetail.get(j).setWorkDate(
									planCycle.Cycle2Date(j, 1));
						}
					}

					plan.setPlanDetail(PlanDetail);

					MPS.add(plan);
					index.put(Key, MPS.size() - 1);
				}

				int cycle;
				// A delivery date takes precedence over the stored cycle and then needs a non-null
				// planCycle.
				if (order.getDeliveryDate() == null) {
					cycle = order.getDeliveryCycle();
				} else {
					cycle = planCycle.Date2Cycle(order.getDeliveryDate(), 1, -1);
				}

				// Grows the detail list so that index cycle exists; with size 4 and cycle 6,
				// entries 4, 5 and 6 are added.
				for (int j = plan.getPlanDetail().size(); j <= cycle; j++) {
					plan.getPlanDetail().add(new MPSCoef());
					if (planCycle != null) {
						plan.getPlanDetail().get(j)
								.setWorkDate(planCycle.Cycle2Date(j, 1));
					}
				}

				// The fixed lead time comes from the order-specific setting if present, else from
				// the generic one; with neither, construction fails.
				int pri = 1;
				int ind = odmNames.indexOf(Key);

				if (ind >= 0) {
					pri = orderMaterials.get(ind).getFixLeadTime();
				} else {
					String Key2 = order.getMaterialCode() + ":" + "null";
					ind = odmNames.indexOf(Key2);
					if (ind >= 0) {
						pri = orderMaterials.get(ind).getFixLeadTime();
					} else {
						throw new Exception("不存在通用物料" + Key2 + "和订单物料"
								+ Key);
					}
				}

				// The quantity is released fixLeadTime cycles before the delivery cycle. For
				// example, delivery in cycle 5 with lead time 2 lands in cycle 3. A release before
				// the first cycle is kept as extra demand, as MPS keeps it: delivery in cycle 1
				// with lead time 3 adds the quantity 2 cycles before the start, at the array's
				// last index but one (the earliest cycle comes first).
				if (cycle - pri >= 0) {
					plan.getPlanDetail().get(cycle - pri).getPOR()
							.add(order.getQty());
				} else {
					// Merging keeps arrays right-aligned: an old array of length 1 and a gap of 3
					// give a new length 3, the old value moves to index 2, and the new quantity
					// lands at index 0.
					double[] old = unSatInvs.getOrDefault(odmNames.get(ind), new double[0]);
					double[] unSatInv = new double[Math.max(old.length, pri - cycle)];
					System.arraycopy(old, 0, unSatInv, unSatInv.length - old.length, old.length);
					unSatInv[unSatInv.length - (pri - cycle)] += order.getQty().doubleValue();
					unSatInvs.put(odmNames.get(ind), unSatInv);
				}
			}
		}

		this.orders = orderOfMaterials;
		this.onWay = onWay;
		this.planCycle = planCycle;
		this.orderPriority = orderPriority;
		this.materials = materials;
		
		this.assignedStock = assignedStock;
		
		// Each assigned stock quantity is subtracted from the matching setting's inventory,
		// preferring the order-specific entry over the generic one; a delivery with neither
		// throws.
		for(int i = 0; i < assignedStock.size(); i++) {
			Delivery del = assignedStock.get(i);
			String key = del.getMaterialCode() + ":" + del.getOrderNo();
			int index = -1;
			OrderMaterial odm = null;
			index = odmNames.indexOf(key);
			if(index < 0) {
				key = del.getMaterialCode() + ":" + "null";
			}
			index = odmNames.indexOf(key);
			if(index < 0) {
				throw new Exception("不存在物料" + key);
			} else {
				odm = orderMaterials.get(index);
				odm.setInventory(odm.getInventory().add(del.getQty().negate()));
				System.out.println("jhhgjhjkkhhkl  " + key + "  " + odm.getInventory());
			}
		}
	}

	public void setOrders(List<Delivery> orders) {
		this.orders = orders;
	}

	public void addOrders(List<Delivery> orders) {
		this.orders.addAll(orders);
	}

	public List<Plan> getMRP() throws Exception {
		// With an empty master schedule nothing is exploded and the current mrp list is returned
		// as is.
		if (this.MPS.size() == 0) {
			return this.mrp;
		}

		HashMap<String, Integer> mpsIndex = new HashMap<String, Integer>();
		List<String> calMaterialsCode = new ArrayList<String>();
		for (int i = 0; i < MPS.size(); i++) {
			calMaterialsCode.add(MPS.get(i).getMaterialCode());
		}

		HashMap<String, Integer> mrpIndex = new HashMap<String, Integer>();

		List<String> unCalMaterialsCode = new ArrayList<String>();
		List<List<String>> unCalMaterialsOrderNo = new ArrayList<List<String>>();

		// 确定要重新计算的物料
		for (int i = 0; i < MPS.size(); i++) {
			// Plans whose own key is neither a root nor an intermediate node are exploded through
			// the generic key instead.
			Plan plan = MPS.get(i);
			String Key = plan.getMaterialCode() + ":" + plan.getOrderNo();
			if (!theBOMs.Roots.contains(Key) && !theBOMs.Crotches.contains(Key))
				Key = plan.getMaterialCode() + ":" + "null";
			// Only the part keys matter here; each part's material code is registered under the
			// parent plan's order number.
			Set<String> allParts = this.getAllPartQty(Key).keySet();
			Iterator<String> it = allParts.iterator();

			while (it.hasNext()) {
				String part = it.next();
				String MaterialCode = part.split(":")[0];
				String OrderNo = plan.getOrderNo();
				if (!unCalMaterialsCode.contains(MaterialCode)) {
					unCalMaterialsCode.add(MaterialCode);
					List<String> OrderNos = new ArrayList<String>();
					OrderNos.add(OrderNo);
					unCalMaterialsOrderNo.add(OrderNos);
				} else {
					List<String> OrderNos = unCalMaterialsOrderNo
							.get(unCalMaterialsCode.indexOf(MaterialCode));
					if (OrderNos.contains(OrderNo))
						continue;
					int j = 0;

					// Order numbers stay sorted by descending orderPriority value: for [A(5),
					// B(2)] a new C(3) goes before B, giving [A, C, B]. A "null" number, or
					// meeting a "null" entry first, appends instead; every other number compared
					// needs an entry in orderPriority.
					for (j = 0; j < OrderNos.size(); j++) {
						if (OrderNo.equalsIgnoreCase("null")
								|| OrderNos.get(j).equalsIgnoreCase("null")) {
							j = OrderNos.size();
							break;
						}
						if (orderPriority.get(OrderNos.get(j)) < orderPriority
								.get(OrderNo)) {
							break;
						}
					}

					OrderNos.add(j, OrderNo);
				}
			}
		}
		
		// Material code to dedication flag; for a code listed more than once, the last entry wins.
		HashMap<String, Boolean> orderMaterialsIndex = new HashMap<String, Boolean>();
		for (int i = 0; i < orderMaterials.size(); i++) {
			String materialCode = orderMaterials.get(i).getMaterialCode();
			boolean isDedicate = orderMaterials.get(i).getisDedicate();
			orderMaterialsIndex.put(materialCode, isDedicate);
		}
		
		//删除mps中非专用的或已在unCalMaterialsOrderNo中的物料
		for(int i = MPS.size() - 1; i >= 0; i--) {
			// Walking backwards keeps the indices not yet visited valid while plans are removed.
			Plan plan = MPS.get(i);
			String MaterialCode = plan.getMaterialCode();
			String OrderNo = plan.getOrderNo();
			if(unCalMaterialsCode.contains(MaterialCode)) {
				List<String> OrderNos = unCalMaterialsOrderNo.get(unCalMaterialsCode.indexOf(MaterialCode));
				// A plan is dropped from MPS when its material is also a component and is either
				// not dedicated or already listed for this order; it is then recomputed in the
				// loop below.
				if(!orderMaterialsIndex.get(MaterialCode) || OrderNos.contains(OrderNo)) {
					MPS.remove(i);
					if (!OrderNos.contains(OrderNo)) {
						int j = 0;
						for (j = 0; j < OrderNos.size(); j++) {
							// 当值为null时放到最后
							if (OrderNo.equalsIgnoreCase("null")
									|| OrderNos.get(j).equalsIgnoreCase(
											"null")) {
								j = OrderNos.size();
								break;
							}
							if (orderPriority.get(OrderNos.get(j)) < orderPriority
									.get(OrderNo)) {
								break;
							}
						}

						OrderNos.add(j, OrderNo);
					}
				}
			}
		}

		// Built only after the removals, so the stored positions match the trimmed MPS.
		for (int i = 0; i < this.MPS.size(); i++) {
			Plan plan = this.MPS.get(i);
			String Key = plan.getMaterialCode() + ":" + plan.getOrderNo();
			mpsIndex.put(Key, i);
		}

		// 由当前已经对应好的orders加入到unCalMaterial中
		for (int i = 0; i < this.orders.size(); i++) {
			Delivery order = this.orders.get(i);
			System.out.println("order: " + this.orders.get(i));
			String Key = order.getMaterialCode() + ":" + order.getOrderNo();
			String Key1 = order.getMaterialCode() + ":" + "null";

			// A material known to the BOM under its generic key is exploded through that key.
			if (theBOMs.Crotches.contains(Key1) || theBOMs.Roots.contains(Key1)
					|| theBOMs.Leaves.contains(Key1))
				Key = Key1;
			HashMap<String, BigDecimal> partsNum = this.getAllPartQty(Key);
			// The ordered material itself is added with quantity 1, so it is planned even when it
			// has no parts.
			partsNum.put(Key, BigDecimal.ONE);

			Set<String> allParts = partsNum.keySet();

			Iterator<String> it = allParts.iterator();
			while (it.hasNext()) {
				String part = it.next();
				String MaterialCode = part.split(":")[0];
				String OrderNo = order.getOrderNo();
				if (!unCalMaterialsCode.contains(MaterialCode)) {
					unCalMaterialsCode.add(MaterialCode);
					List<String> OrderNos = new ArrayList<String>();
					OrderNos.add(OrderNo);
					unCalMaterialsOrderNo.add(OrderNos);
				} else {
					List<String> OrderNos = unCalMaterialsOrderNo
							.get(unCalMaterialsCode.indexOf(MaterialCode));
					if (OrderNos.contains(OrderNo))
						continue;
					int j = 0;
					for (j = 0; j < OrderNos.size(); j++) {
						if (OrderNo.equalsIgnoreCase("null")
								|| OrderNos.get(j).equalsIgnoreCase("null")) {
							j = OrderNos.size();
							break;
						}
						if (orderPriority.get(OrderNos.get(j)) < orderPriority
								.get(OrderNo)) {
							break;
						}
					}

					OrderNos.add(j, OrderNo);
				}
			}
		}

		// unCalMaterialsCode and unCalMaterialsOrderNo are parallel lists; position i of one
		// belongs to position i of the other.
		String MaterialCode = unCalMaterialsCode.get(0);
		List<String> MaterialOrderNo = unCalMaterialsOrderNo.get(0);

		while (!unCalMaterialsCode.isEmpty()) {
			boolean k = false;

			int[] periods = new int[MaterialOrderNo.size()];
			for (int i = 0; i < MaterialOrderNo.size(); i++) {
				String BOMProduct = MaterialCode + ":"
						+ MaterialOrderNo.get(i);

				// Each order number is looked up as its own BOM node first, then as the generic
				// node.
				if (!theBOMs.FathersMap.containsKey(BOMProduct)) {
					BOMProduct = MaterialCode + ":" + "null";
				}

				List<String> fathers0 = new ArrayList<String>();

				if (theBOMs.FathersMap.containsKey(BOMProduct)) {
					fathers0 = theBOMs.FathersMap.get(BOMProduct);
				}

				for (int j = 0; j < fathers0.size(); j++) {
					String father = fathers0.get(j);

					// If a parent's code is still waiting, that parent becomes the current
					// material and the pass restarts, so a material is exploded only after all its
					// waiting parents.
					if (unCalMaterialsCode.contains(father.split(":")[0])) {
						k = true;
						MaterialCode = father.split(":")[0];
						MaterialOrderNo = unCalMaterialsOrderNo
								.get(unCalMaterialsCode.indexOf(MaterialCode));
						break;
					}

					if (father.split(":")[1].equals("null")
							|| father.split(":")[1]
									.equals(MaterialOrderNo.get(i))) {
						String father0 = father.split(":")[0] + ":"
								+ MaterialOrderNo.get(i);
						if (mpsIndex.containsKey(father0)) {
							periods[i] = Math
									.max(periods[i], this.MPS.get(
											mpsIndex.get(father0)).getPlanDetail()
											.size());
						} else if (mrpIndex.containsKey(father0)) {
							periods[i] = Math
									.max(periods[i], this.mrp.get(
											mrpIndex.get(father0)).getPlanDetail()
											.size());
						}
					}
				}

				if (k)
					break;
			}

			// Reached only when no parent of the current material is still waiting.
			if (!k) {
				List<Delivery> orders0 = new ArrayList<Delivery>();

				boolean isOutSource = false;
				int mode = 1;
				// Outsourcing is read from the first setting matching the code with a generic
				// number or the first listed order number; outsourced materials pass mode 0 to
				// Date2Cycle, others pass 1.
				for (int i = 0; i < this.orderMaterials.size(); i++) {
					OrderMaterial material = this.orderMaterials.get(i);
					if (material.getMaterialCode().equals(MaterialCode)
							&& (material.getOrderNo().equals("null") || material
									.getOrderNo().equals(
											MaterialOrderNo.get(0)))) {
						isOutSource = material.getisOutSource();
						break;
					}
				}
				if (isOutSource)
					mode = 0;

				for (int i = 0; i < MaterialOrderNo.size(); i++) {
					String BOMProduct = MaterialCode + ":"
							+ MaterialOrderNo.get(i);
					if (!theBOMs.FathersMap.containsKey(BOMProduct))
						BOMProduct = MaterialCode + ":" + "null";
					List<String> fathers0 = new ArrayList<String>();

					if (theBOMs.FathersMap.containsKey(BOMProduct))
						fathers0 = theBOMs.FathersMap.get(BOMProduct);

					for (int j = 0; j < fathers0.size(); j++) {
						String father = fathers0.get(j);

						if (father.split(":")[1].equals("null")
								|| father.split(":")[1].equals(MaterialOrderNo
										.get(i))) {
							String father0 = father.split(":")[0] + ":"
									+ MaterialOrderNo.get(i);
							List<MPSCoef> coef = new ArrayList<MPSCoef>();
							// Usage of this material per unit of the parent, taken from the
							// parent's sons.
							BigDecimal num = theBOMs.SonsMap.get(father).get(
									BOMProduct);
							// A parent already recomputed in mrp is used before its MPS plan; a
							// parent with neither has not been planned and adds no demand.
							if (mrpIndex.containsKey(father0)) {
								coef = this.mrp
										.get(mrpIndex.get(father0))
										.getPlanDetail();
							} else if (mpsIndex.containsKey(father0)) {
								coef = this.MPS.get(mpsIndex.get(father0))
										.getPlanDetail();
							} else {
								continue;
							}

							for (int k0 = 0; k0 < coef.size(); k0++) {
								List<BigDecimal> POR = coef.get(k0).getPOR();
								BigDecimal sumQty = BigDecimal.ZERO;
								for (int m = 0; m < POR.size(); m++) {
									sumQty = sumQty.add(POR.get(m));
								}
								// Releases in one cycle are summed and scaled by usage: POR [10,
								// 5] with usage 0.5 gives 7.5, kept at esp decimals.
								sumQty = sumQty.multiply(num).setScale(this.esp, RoundingMode.HALF_EVEN);

								if (sumQty.compareTo(BigDecimal.ZERO) != 0) {
									Delivery innerOrder = new Delivery();
									innerOrder.setMaterialCode(MaterialCode);
									innerOrder.setOrderNo(MaterialOrderNo
											.get(i));
									// The dependent order takes the parent's work date as delivery
									// date; without a date no delivery cycle is set.
									Date date = coef.get(k0).getWorkDate();
									if (date != null) {
										innerOrder.setDeliveryDate(date);
										int cycle = this.planCycle.Date2Cycle(
												date, mode, -1);
										innerOrder.setDeliveryCycle(cycle);
									}
									innerOrder.setQty(sumQty);

									orders0.add(innerOrder);
								}
							}
						}
					}
				}

				// 处理额外信息
				for (int i = 0; i < this.orders.size(); i++) {
					// Direct orders for this material and its listed order numbers join the
					// dependent ones; their delivery cycle is rewritten from their date using this
					// material's mode.
					Delivery extraOrder = this.orders.get(i);
					if (extraOrder.getMaterialCode().equals(MaterialCode)
							&& unCalMaterialsOrderNo.get(
									unCalMaterialsCode.indexOf(MaterialCode))
									.contains(extraOrder.getOrderNo())) {
						if (extraOrder.getDeliveryDate() != null) {
							int cycle = this.planCycle.Date2Cycle(
									extraOrder.getDeliveryDate(), mode, -1);
							extraOrder.setDeliveryCycle(cycle);
						}
						orders0.add(extraOrder);
					}
				}

				// Only this material's settings are passed: the generic entry and entries for
				// listed order numbers.
				List<OrderMaterial> orderMaterials0 = new ArrayList<OrderMaterial>();

				for (int i = 0; i < this.orderMaterials.size(); i++) {
					OrderMaterial material = this.orderMaterials.get(i);
					if (material.getMaterialCode().equals(MaterialCode)
							&& (material.getOrderNo().equals("null") || unCalMaterialsOrderNo
									.get(
											unCalMaterialsCode
													.indexOf(MaterialCode))
									.contains(material.getOrderNo()))) {
						orderMaterials0.add(material);
					}
				}

				// The same MPS logic that schedules products now schedules this material from its
				// dependent and direct orders.
				MPS mps = new MPS(orderMaterials0, orders0, this.onWay, this.assignedStock,
						this.planCycle, this.orderPriority, this.materials);

				// 输出
				List<Plan> mrp0 = mps.getMPS();
				// Indexing the new plans under this material lets its children find them as
				// parents in later passes.
				for (int i = 0; i < mrp0.size(); i++) {
					this.mrp.add(mrp0.get(i));
					mrpIndex.put(MaterialCode + ":" + mrp0.get(i).getOrderNo(),
							this.mrp.size() - 1);
				}

				// Entries from this pass replace any earlier array stored under the same key.
				HashMap<String, double[]> unSatInvs0 = mps.getunSatIvs();
				Iterator<String> It = unSatInvs0.keySet().iterator();
				while (It.hasNext()) {
					String Key = It.next();
					this.unSatInvs.put(Key, unSatInvs0.get(Key));
				}
				// 处理剩余部分

				calMaterialsCode.add(MaterialCode);

				// The order list is removed first, because its position is found through the code
				// that is removed next.
				unCalMaterialsOrderNo.remove(unCalMaterialsCode
						.indexOf(MaterialCode));
				unCalMaterialsCode.remove(MaterialCode);

				// The next pass starts from the first waiting material, which may again switch to
				// a waiting parent.
				if (!unCalMaterialsCode.isEmpty()) {
					MaterialCode = unCalMaterialsCode.get(0);
					MaterialOrderNo = unCalMaterialsOrderNo.get(0);
				}
			}
		}

		// Master plans not recomputed as component plans are appended, so the result covers both
		// levels.
		for (int i = 0; i < MPS.size(); i++) {
			Plan plan = MPS.get(i);
			String key = plan.getMaterialCode() + ":" + plan.getOrderNo();
			if (!mrpIndex.keySet().contains(key)) {
				mrp.add(plan);
			}
		}

		return this.mrp;
	}

	public HashMap<String, double[]> getunSatInvs() {
		return this.unSatInvs;
	}

	public List<Plan> getMPS() {
		return this.MPS;
	}

	/**
	 * Recursively lists every descendant part key of productId and returns an empty map when it
	 * has no sons.
	 */
	private HashMap<String, BigDecimal> getAllPartQty(String productId) {
		HashMap<String, BigDecimal> partsQty = new HashMap<String, BigDecimal>();
		if (theBOMs.SonsMap.containsKey(productId)) {
			Iterator<String> iter = theBOMs.SonsMap.get(productId).keySet()
					.iterator();

			while (iter.hasNext()) {
				String temp = iter.next();
				boolean isLeaf = theBOMs.Leaves.contains(temp);

				// A son already reached through another branch has its direct quantity added to
				// the stored one.
				if (partsQty.containsKey(temp)) {
					BigDecimal qty = partsQty
							.get(temp)
							.add(theBOMs.SonsMap.get(productId).get(temp));
					partsQty.put(temp, qty);
				} else {
					BigDecimal qty = theBOMs.SonsMap.get(productId).get(temp);
					partsQty.put(temp, qty);
				}

				// Non-leaf sons are expanded recursively, and their parts are merged by
				// theBOMs.sumQty with the son's quantity as third argument.
				if (!isLeaf) {
					partsQty = theBOMs.sumQty(partsQty,
							getAllPartQty(temp),
							theBOMs.SonsMap.get(productId).get(temp));
				}
			}
		}

		return partsQty;
	}

	/**
	 * Adds each entry of partsQty0 into partsQty in place and returns partsQty: {A:2} with {A:3,
	 * B:1} becomes {A:5, B:1}.
	 */
	public HashMap<String, BigDecimal> sumQty(
			HashMap<String, BigDecimal> partsQty,
			HashMap<String, BigDecimal> partsQty0) {
		Iterator<Map.Entry<String, BigDecimal>> iter = partsQty0.entrySet()
				.iterator();

		while (iter.hasNext()) {
			Map.Entry<String, BigDecimal> entry = iter.next();
			if (partsQty.containsKey(entry.getKey())) {
				BigDecimal qty = partsQty.get(entry.getKey());
				BigDecimal qty0 = entry.getValue();
				qty0 = qty0.add(qty);
				partsQty.put(entry.getKey(), qty0);
			} else {
				partsQty.put(entry.getKey(), entry.getValue());
			}
		}
		return partsQty;
	}
}
