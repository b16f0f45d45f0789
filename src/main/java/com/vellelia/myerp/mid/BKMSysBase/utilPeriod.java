/*
 * utilPeriod declares no members, and because it is final it cannot be subclassed.
 */
package com.vellelia.myerp.mid.BKMSysBase;

public final class utilPeriod {

}
