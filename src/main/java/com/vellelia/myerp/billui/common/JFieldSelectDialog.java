package com.vellelia.myerp.billui.common;

public class JFieldSelectDialog {
}
