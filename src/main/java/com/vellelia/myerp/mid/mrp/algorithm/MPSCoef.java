/*
 * Holds one period's planning figures for a material: several BigDecimal quantities, a work date,
 * and POR and PORC values with their cycles and dates, all exposed through getters and setters.
 * PORC starts at zero and the three lists start empty, while the other object fields start null.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MPSCoef {
	  private BigDecimal NR;
	  public BigDecimal getPubPAB() {
		return pubPAB;
	}

	public void setPubPAB(BigDecimal pubPAB) {
		this.pubPAB = pubPAB;
	}


	private BigDecimal POH;
	  private BigDecimal PAB;
	  private BigDecimal pubPAB;
	  private BigDecimal PORC=BigDecimal.ZERO;
	  private List<BigDecimal> POR = new ArrayList<BigDecimal>();
	  private BigDecimal LPAB;
	  private BigDecimal INB;
	  private BigDecimal SR;
	  private Date WorkDate;
	  
	  /**
	   * POR, PORCycle and PORDate are separate lists, and nothing here keeps their sizes in step.
	   */
	  private List<Integer> PORCycle = new ArrayList<Integer>();
	  private List<Date> PORDate = new ArrayList<Date>();
	  private int PORCCycle;

	  private Date PORCDate;
	  
	  /**
	   * Shows only the POR values, separated by two spaces, as in [5  3]; an empty list prints [].
	   */
	  @Override
	  public String toString() {
	    String s ="[";
	    for(int j=0; j<POR.size(); j++){
	      s = s + POR.get(j).toString();
	      if(j<POR.size()-1){
	        s = s + "  ";
	      }
	    }
	    s = s + "]";
	   
	    return s;
	  }
	  
	  public void setNR(BigDecimal NR) {
	    this.NR = NR;
	  }

	  public BigDecimal getNR() {
	    return this.NR;
	  }

	  public void setPOH(BigDecimal POH) {
	    this.POH = POH;
	  }

	  public BigDecimal getPOH() {
	    return this.POH;
	  }

	  public void setPAB(BigDecimal PAB) {
	    this.PAB = PAB;
	  }

	  public BigDecimal getPAB() {
	    return this.PAB;
	  }

	  public void setPORC(BigDecimal PORC) {
	    this.PORC = PORC;
	  }

	  public BigDecimal getPORC() {
	    return this.PORC;
	  }

	  /**
	   * Stores the given list itself, and getPOR hands back the live list, so changes made through
	   * either reference show up here.
	   */
	  public void setPOR(List<BigDecimal> POR) {
	    this.POR = POR;
	  }

	  /**
	   * Kitting.SetAvailability treats a non-empty POR list on a leaf material as a failed set.
	   */
	  public List<BigDecimal> getPOR() {
	    return this.POR;
	  }

	  public void setLPAB(BigDecimal LPAB) {
	    this.LPAB = LPAB;
	  }

	  public BigDecimal getLPAB() {
	    return this.LPAB;
	  }

	  public void setINB(BigDecimal INB) {
	    this.INB = INB;
	  }

	  public BigDecimal getINB() {
	    return this.INB;
	  }

	  public void setSR(BigDecimal SR) {
	    this.SR = SR;
	  }

	  public BigDecimal getSR() {
	    return this.SR;
	  }

	  public void setWorkDate(Date WorkDate) {
	    this.WorkDate = WorkDate;
	  }

	  public Date getWorkDate() {
	    return this.WorkDate;
	  }

	public void setPORCycle(List<Integer> PORCycle) {
		this.PORCycle = PORCycle;
	}

	public List<Integer> getPORCycle() {
		return this.PORCycle;
	}

	public void setPORDate(List<Date> PORDate) {
		this.PORDate = PORDate;
	}

	public List<Date> getPORDate() {
		return this.PORDate;
	}

	public void setPORCCycle(int PORCCycle) {
		this.PORCCycle = PORCCycle;
	}

	public int getPORCCycle() {
		return this.PORCCycle;
	}

	public void setPORCDate(Date PORCDate) {
		this.PORCDate = PORCDate;
	}

	public Date getPORCDate() {
		return this.PORCDate;
	}
}
