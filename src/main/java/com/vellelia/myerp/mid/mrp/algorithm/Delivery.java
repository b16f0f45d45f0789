/*
 * Carries one delivery of a material for an order number: a quantity plus a date or a cycle
 * number, held in mutable fields with getters and setters.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;
import java.util.Date;

public class Delivery {

	private String MaterialCode;
	  private String OrderNo;
	  private Date DeliveryDate;
	  private int DeliveryCycle;
	  private BigDecimal Qty;

	  
	  
	  /**
	   * Prints code:orderNo=quantity with the quantity truncated to an int, so 12.7 shows as 12;
	   * Qty must be set before this is called.
	   */
	  @Override
	  public String toString() {
	    String s = MaterialCode + ":" + OrderNo + "=" + Qty.intValue();
	    return s;
	  }

	  /**
	   * Leaves DeliveryCycle at 0; callers that work by cycle set it separately.
	   */
	  public Delivery(String MaterialCode,
	                  String OrderNo,
	                  Date DeliveryDate,
	                  BigDecimal Qty) {

	    this.MaterialCode = MaterialCode;
	    this.OrderNo = OrderNo;
	    this.DeliveryDate = DeliveryDate;
	    this.Qty = Qty;
	  }

	  /**
	   * Every field stays unset until a setter runs.
	   */
	  public Delivery() {}

	  public void setMaterialCode(String MaterialCode) {
	    this.MaterialCode = MaterialCode;
	  }

	  public String getMaterialCode() {
	    return this.MaterialCode;
	  }

	  public void setOrderNo(String OrderNo) {
	    this.OrderNo = OrderNo;
	  }

	  public String getOrderNo() {
	    return this.OrderNo;
	  }

	  public void setDeliveryDate(Date DeliveryDate) {
	    this.DeliveryDate = DeliveryDate;
	  }

	  public Date getDeliveryDate() {
	    return this.DeliveryDate;
	  }

	  public void setDeliveryCycle(int DeliveryCycle) {
	    this.DeliveryCycle = DeliveryCycle;
	  }

	  public int getDeliveryCycle() {
	    return this.DeliveryCycle;
	  }

	  public void setQty(BigDecimal Qty) {
	    this.Qty = Qty;
	  }

	  public BigDecimal getQty() {
	    return this.Qty;
	  }

}
