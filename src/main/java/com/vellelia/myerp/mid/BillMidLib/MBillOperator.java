package com.vellelia.myerp.mid.BillMidLib;

import java.io.Serializable;

/**
 * 业务相关的Operator
 *
 */
public final class MBillOperator implements Serializable {
}
