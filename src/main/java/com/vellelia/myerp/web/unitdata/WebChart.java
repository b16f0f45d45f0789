/*
 * A WebPanel subtype with no members of its own.
 */
package com.vellelia.myerp.web.unitdata;

public class WebChart extends WebPanel {

}
