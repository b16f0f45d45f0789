/*
 * Scores JGAP chromosomes whose genes are integer quantities, one per root in Roots order. The
 * constructor copies its inputs and sets PCost to ten times the sum of the root weights. It then
 * computes PQty as the total leaf demand from building each root's set quantity, with stock drawn
 * in Roots order. evaluate starts from PQty times PCost. For each positive gene it adds quantity
 * times the root's weight and subtracts PCost for each unit of leaf demand that build returns.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import org.jgap.FitnessFunction;
import org.jgap.IChromosome;

public class myFitnessFunction extends FitnessFunction
{  
	
	String[] Roots;
	HashMap<String,Double> RootWeights;
	BillOfMaterial TheBOM;
	HashMap<String, BigDecimal> Inventory;
	double PCost;
	double PQty;
	boolean WithBk = false;  

	public myFitnessFunction(String[] roots,HashMap<String,Double> rootWeights, BillOfMaterial theBOM, HashMap<String,BigDecimal> inventory,boolean withBk) throws Exception{
		//initialize variables
		Roots = roots.clone();
		RootWeights = new HashMap<String, Double>(rootWeights);
		TheBOM = new BillOfMaterial(theBOM);
		Inventory = new HashMap<String,BigDecimal>(inventory);
		WithBk = withBk;
		//calculate PCost
		for(Iterator<Double> iter=RootWeights.values().iterator();iter.hasNext();) PCost+=iter.next();
		// For example, weights 1.5 and 2.5 sum to 4, so PCost is 40.
		PCost *= 10;
		Double[] Sets = new Double[Roots.length];
		for(int i=0;i<Roots.length;i++) if(!WithBk) Sets[i] = TheBOM.getSetsQty(Roots[i],Inventory); else Sets[i] = TheBOM.getSetsQty(Roots[i],Inventory);
		//calculate PQty
		HashMap<String,BigDecimal> resInventory = new HashMap<String,BigDecimal>(Inventory);
		HashMap<String,BigDecimal> demands = new HashMap<String,BigDecimal>();
		for(int i=0;i<Roots.length;i++) {
			Object[] result; 
			if(!WithBk) result = TheBOM.getLeftStdLeafQty(Roots[i],Sets[i],resInventory); else result = TheBOM.getLeftStdLeafQty(Roots[i],Sets[i],resInventory);
			// Each root draws on the stock left by earlier roots, so the order of Roots changes
			// the result.
			resInventory = (HashMap<String,BigDecimal>)result[1];
			demands = TheBOM.sumQty(demands, (HashMap<String,BigDecimal>)result[0], BigDecimal.ONE);
		}
		for(Iterator<BigDecimal> iter=demands.values().iterator();iter.hasNext();) PQty += iter.next().doubleValue();
	}
	
	
	
	/**
	 * Gene i must line up with Roots[i], and each allele must be an Integer or the cast throws.
	 */
	protected double evaluate(IChromosome sets) 
	{
		//Quantity * RootWeights - Leaves*PCost
		
		double fitness = PQty*PCost;
		// Every evaluation starts again from the stock copied in the constructor.
		HashMap<String,BigDecimal> resInventory = new HashMap<String,BigDecimal>(Inventory);
		Object[] result = null;
		for(int i=0;i<sets.size();i++){
			int theQty = (Integer)sets.getGene(i).getAllele();
			if(theQty>0){
				if(!WithBk) result = TheBOM.getLeftStdLeafQty(Roots[i],theQty,resInventory); else result = TheBOM.getLeftStdLeafQty(Roots[i],theQty,resInventory);
				resInventory = (HashMap<String,BigDecimal>)result[1]; 
				fitness += theQty*RootWeights.get(Roots[i]); 
			}
			if(theQty>0 && result!=null){
				Object[] demands = ((HashMap<String,BigDecimal>)result[0]).values().toArray();
				// For example, with PCost 40 and leaf demands of 2 and 0.5, 100 is subtracted; a
				// gene of zero adds and subtracts nothing.
				for(int j=0;j<demands.length;j++) fitness -= PCost*((BigDecimal)demands[j]).doubleValue();
			}
		}
		return fitness;
	}
}
