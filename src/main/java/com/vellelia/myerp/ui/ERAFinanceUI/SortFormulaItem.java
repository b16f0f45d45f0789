/*
 * Graph node keyed by an item key, whose peers are the variable names ReportFormulaModifier
 * extracts from the item's formula.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.common.graph.INodeElement;
import com.vellelia.myerp.report.ReportFormulaModifier;

import java.util.ArrayList;

class SortFormulaItem implements INodeElement{
		
		private String msWageItemKey;
		private String msWageItemFormula;
		public SortFormulaItem(String sWageItemKey,String sWageItemFormula){
			msWageItemKey = sWageItemKey;
			msWageItemFormula = sWageItemFormula;
		}
		@Override
		public String getKey() {
			return msWageItemKey;
		}
		private Object[] _peers = null;
		@Override
		public Object[] getPeers() {
			// Peers are computed on the first call and cached, so later changes cannot alter them.
			if(_peers==null){
				ReportFormulaModifier modifier = new ReportFormulaModifier(null);
				modifier.splitFormula(msWageItemFormula); 
				ArrayList<String> arrVar = modifier.getVars();
				_peers = arrVar.toArray();				
			}
			return _peers;
		}
		
	}
