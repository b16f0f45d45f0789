/*
 * Holds a material code, an order number and a double coefficient, with plain accessors; Coef
 * stays 0.0 until set.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

public class Product {
		private String MaterialCode;
		private String OrderNo;
		private double Coef;

		public void setMaterialCode(String MaterialCode) { this.MaterialCode = MaterialCode; }
		public String getMaterialCode() {return this.MaterialCode; }
		
		public void setOrderNo(String OrderNo) { this.OrderNo = OrderNo; }
		public String getOrderNo() {return this.OrderNo; }

		public void setCoef(double Coef) { this.Coef = Coef; }
		public double getCoef() { return this.Coef; }
}
