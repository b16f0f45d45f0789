/*
 * Holds a material code, its safety stock and a dedicated flag, with plain getters and setters and
 * no validation.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;

public class Material {
		private String MaterialCode;
		/**
		 * Stays null until setSafetyStock is called, because no default is applied.
		 */
		private BigDecimal SafetyStock;
		private boolean isDedicate;

		public void setMaterialCode(String MaterialCode) { this.MaterialCode = MaterialCode; }
		public String getMaterialCode() {return this.MaterialCode; }
		
		public void setSafetyStock(BigDecimal SafetyStock) { this.SafetyStock = SafetyStock; }
		public BigDecimal getSafetyStock() { return this.SafetyStock; }
		
		public void setisDedicate(boolean isDedicate) {this.isDedicate = isDedicate; }
		public boolean getisDedicate() {return this.isDedicate; }
		
}
