/*
 * Declares one check that reports, as a boolean, whether a formula string is acceptable.
 */
package com.vellelia.myerp.billdesign.bill.formula;

public interface IFormulaChecker {
  boolean checkFormula(String formula);
}
