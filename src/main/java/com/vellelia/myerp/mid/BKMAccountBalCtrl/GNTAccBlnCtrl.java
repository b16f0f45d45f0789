/*
 * Declares GNTAccBlnCtrl as an empty public class with no fields, constructors or methods of its
 * own.
 */
package com.vellelia.myerp.mid.BKMAccountBalCtrl;

public class GNTAccBlnCtrl{

}
