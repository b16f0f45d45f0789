package com.vellelia.myerp.ui.BillBaseUI;

public class TypeStatisticalGroup {
}
