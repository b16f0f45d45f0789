/*
 * Declares an interface with no methods, so it imposes no contract on implementers.
 */
package com.vellelia.myerp.mid.BillMidCC;

public interface CCService {
}
