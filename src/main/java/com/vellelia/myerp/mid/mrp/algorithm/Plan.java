/*
 * Holds a schedule for one material and order. PlanDetail holds the period rows and
 * PlanBeforeCycle holds rows dated before the cycle, each row an MPSCoef. toString renders both
 * into one line of text: the before-cycle rows as quantity and date pairs, then the detail rows as
 * input quantities, an optional output and the row's work date.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Plan {
	private String MaterialCode;
	private String OrderNo;
	/**
	 * Starts null, so toString throws a NullPointerException until setPlanDetail is called.
	 */
	private List<MPSCoef> PlanDetail;
	/**
	 * Starts as an empty list, so a plan without earlier rows prints no before part.
	 */
	private List<MPSCoef> PlanBeforeCycle = new ArrayList<MPSCoef>();
	
	@Override
	public String toString() {

		String s=MaterialCode+":"+OrderNo+"=";
		s += "[";
			for(int i=0;i<this.PlanBeforeCycle.size();i++) {
				List<BigDecimal> POR = this.PlanBeforeCycle.get(i).getPOR();
				s = s + "[before: ";
				for(int j=0;j<POR.size();j++) {
					// Dates are read with the same index as the quantities, so each before-cycle
					// row needs at least as many PORDate entries as POR values.
					s += POR.get(j).toString()+" "+this.PlanBeforeCycle.get(i).getPORDate().get(j).toLocaleString();
					if(j<POR.size()-1) s += "  ";
				}
				s += "]\t";
			}
			for(int i=0;i<this.PlanDetail.size();i++) {
				List<BigDecimal> POR = this.PlanDetail.get(i).getPOR();
				s = s + "[";
				for(int j=0;j<POR.size();j++) {
					s += "投入量="+POR.get(j).toString();
					if(j<POR.size()-1) s += "  ";
				}
				// Output and output time are shown only when PORC is positive; a zero or negative
				// PORC is left out.
				if(this.PlanDetail.get(i).getPORC().compareTo(BigDecimal.ZERO)>0) {
					s += "  产出="+this.PlanDetail.get(i).getPORC();
					s += " 产出时间=" + this.PlanDetail.get(i).getPORCDate().toLocaleString();
				} 
				s += "]";
				s += "-对应日期="+PlanDetail.get(i).getWorkDate().toLocaleString()+"\t";
			}
			s += "]";
			return s;
		
	}
	
	public void setMaterialCode(String MaterialCode) { this.MaterialCode = MaterialCode; }
	public String getMaterialCode() {return this.MaterialCode; }
	
	public void setOrderNo(String OrderNo) { this.OrderNo = OrderNo; }
	public String getOrderNo() {return this.OrderNo; }
	
	public void setPlanDetail(List<MPSCoef> PlanDetail) { this.PlanDetail = PlanDetail; }
	public List<MPSCoef> getPlanDetail() {return this.PlanDetail; }
	
	public void setPlanBeforeCycle(List<MPSCoef> PlanBeforeCycle) { this.PlanBeforeCycle = PlanBeforeCycle; }
	public List<MPSCoef> getPlanBeforeCycle() {return this.PlanBeforeCycle; }
	
}
