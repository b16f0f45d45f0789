package com.vellelia.myerp.uicontroldesign.autoconfigbysql;

public class SelectTable {
}
