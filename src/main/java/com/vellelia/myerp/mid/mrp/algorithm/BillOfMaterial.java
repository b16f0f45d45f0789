package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The structure of a bill of materials built from its parent-to-child relations. Items are named
 * by their "code:orderNo" ids. Roots are parents that are never children, Leaves children that
 * are never parents, and Crotches items that are both; each list keeps the order in which the
 * items first appear.
 */
public class BillOfMaterial {

	public ArrayList<String> Roots = new ArrayList<String>();
	public ArrayList<String> Crotches = new ArrayList<String>();
	public ArrayList<String> Leaves = new ArrayList<String>();
	/** Child id to the ids of its parents. */
	public HashMap<String, List<String>> FathersMap = new HashMap<String, List<String>>();
	/** Parent id to its children and the quantity of each per parent; repeated relations add up. */
	public HashMap<String, HashMap<String, BigDecimal>> SonsMap = new HashMap<String, HashMap<String, BigDecimal>>();

	public BillOfMaterial(List<BOMRelation> bom) {
		ArrayList<String> items = new ArrayList<String>();
		for (BOMRelation relation : bom) {
			String father = relation.FatherId;
			String son = relation.SonId;
			if (!items.contains(father)) {
				items.add(father);
			}
			if (!items.contains(son)) {
				items.add(son);
			}

			HashMap<String, BigDecimal> sons = SonsMap.get(father);
			if (sons == null) {
				sons = new HashMap<String, BigDecimal>();
				SonsMap.put(father, sons);
			}
			BigDecimal qty = BigDecimal.valueOf(relation.Qty);
			sons.put(son, sons.containsKey(son) ? sons.get(son).add(qty) : qty);

			List<String> fathers = FathersMap.get(son);
			if (fathers == null) {
				fathers = new ArrayList<String>();
				FathersMap.put(son, fathers);
			}
			if (!fathers.contains(father)) {
				fathers.add(father);
			}
		}
		for (String item : items) {
			boolean isFather = SonsMap.containsKey(item);
			boolean isSon = FathersMap.containsKey(item);
			if (isFather && isSon) {
				Crotches.add(item);
			} else if (isFather) {
				Roots.add(item);
			} else {
				Leaves.add(item);
			}
		}
	}

	/**
	 * A deep copy: changes to either structure do not reach the other.
	 */
	public BillOfMaterial(BillOfMaterial other) {
		Roots = new ArrayList<String>(other.Roots);
		Crotches = new ArrayList<String>(other.Crotches);
		Leaves = new ArrayList<String>(other.Leaves);
		for (Map.Entry<String, List<String>> entry : other.FathersMap.entrySet()) {
			FathersMap.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
		}
		for (Map.Entry<String, HashMap<String, BigDecimal>> entry : other.SonsMap.entrySet()) {
			SonsMap.put(entry.getKey(), new HashMap<String, BigDecimal>(entry.getValue()));
		}
	}

	/**
	 * Adds partsQty0 times factor into partsQty in place and returns partsQty. For example, {A=2}
	 * and {A=3, B=1} with factor 2 give {A=8, B=2}.
	 */
	public HashMap<String, BigDecimal> sumQty(HashMap<String, BigDecimal> partsQty,
			HashMap<String, BigDecimal> partsQty0, BigDecimal factor) {
		Iterator<Map.Entry<String, BigDecimal>> iter = partsQty0.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, BigDecimal> entry = iter.next();
			BigDecimal qty = entry.getValue().multiply(factor);
			if (partsQty.containsKey(entry.getKey())) {
				qty = partsQty.get(entry.getKey()).add(qty);
			}
			partsQty.put(entry.getKey(), qty);
		}
		return partsQty;
	}

	/**
	 * Explodes qty sets of root level by level. At each child the stock in inventory is used
	 * first and only the rest is exploded further; what a leaf still lacks is its demand. Returns
	 * {demands, remaining inventory}, both new maps (the given inventory is left as it is); a leaf
	 * with nothing lacking has no demand entry.
	 */
	public Object[] getLeftStdLeafQty(String root, double qty, HashMap<String, BigDecimal> inventory) {
		HashMap<String, BigDecimal> demands = new HashMap<String, BigDecimal>();
		HashMap<String, BigDecimal> resInventory = new HashMap<String, BigDecimal>(inventory);
		explode(root, BigDecimal.valueOf(qty), resInventory, demands);
		return new Object[] { demands, resInventory };
	}

	private void explode(String item, BigDecimal qty, HashMap<String, BigDecimal> inventory,
			HashMap<String, BigDecimal> demands) {
		HashMap<String, BigDecimal> sons = SonsMap.get(item);
		if (sons == null) {
			return;
		}
		for (Map.Entry<String, BigDecimal> entry : sons.entrySet()) {
			String son = entry.getKey();
			BigDecimal gross = qty.multiply(entry.getValue());
			BigDecimal stock = inventory.containsKey(son) ? inventory.get(son) : BigDecimal.ZERO;
			BigDecimal used = stock.min(gross).max(BigDecimal.ZERO);
			if (inventory.containsKey(son)) {
				inventory.put(son, stock.subtract(used));
			}
			BigDecimal net = gross.subtract(used);
			if (net.signum() <= 0) {
				continue;
			}
			if (SonsMap.containsKey(son)) {
				explode(son, net, inventory, demands);
			} else {
				demands.put(son, demands.containsKey(son) ? demands.get(son).add(net) : net);
			}
		}
	}

	/**
	 * The most whole sets of root the inventory covers without any leaf demand. A root with no
	 * children gives 0.
	 */
	public Double getSetsQty(String root, HashMap<String, BigDecimal> inventory) {
		if (!SonsMap.containsKey(root)) {
			return 0.0;
		}
		long low = 0;
		long high = 1;
		// Grows the bound until it is no longer covered; capped so that zero quantities end.
		while (high < Integer.MAX_VALUE && isCovered(root, high, inventory)) {
			low = high;
			high *= 2;
		}
		if (high >= Integer.MAX_VALUE && isCovered(root, high, inventory)) {
			return (double) high;
		}
		while (high - low > 1) {
			long mid = (low + high) / 2;
			if (isCovered(root, mid, inventory)) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return (double) low;
	}

	@SuppressWarnings("unchecked")
	private boolean isCovered(String root, long sets, HashMap<String, BigDecimal> inventory) {
		return ((HashMap<String, BigDecimal>) getLeftStdLeafQty(root, sets, inventory)[0]).isEmpty();
	}
}
