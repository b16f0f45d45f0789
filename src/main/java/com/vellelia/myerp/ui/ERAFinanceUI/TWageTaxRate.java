/*
 * Plain holder for a tax-rate bracket's bounds, rate, level and deduction.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import java.math.BigDecimal;

class TWageTaxRate{
	 BigDecimal MinNum;
	 BigDecimal MaxNum;
	 BigDecimal TaxRate;
	 int Level;
	 BigDecimal FastCalculateDeduct;
}
