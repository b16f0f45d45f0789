/*
 * Holds global static UI switches. getEditWhenSort returns the stored editWhenSort value unless
 * disableEditWhenSort is set, which forces false.
 */
package com.vellelia.myerp.billui.common;

/**
 * 用于一些外部配置
 */
public class BillUIProfile {
	public static boolean hideSubMenuItem = false;
	
	private static boolean editWhenSort = false;
	public static boolean disableEditWhenSort = false;
	
	public static void setEditWhenSort(boolean editWhenSort) {
		BillUIProfile.editWhenSort = editWhenSort;
	}
	
	public static boolean getEditWhenSort() {
		if (disableEditWhenSort) {
			return false;
		}
		else {
			return editWhenSort;
		}
	}
}
