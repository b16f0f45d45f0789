package com.vellelia.myerp.billui.rights;

public class JBillRightModules {
}
