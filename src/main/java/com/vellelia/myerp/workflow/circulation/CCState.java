/*
 * Circulation row states; CCInitHelper inserts new rows as NEW.
 */
package com.vellelia.myerp.workflow.circulation;

public class CCState {
	public static final int NEW = 0;
	public static final int READ = 1;
}
