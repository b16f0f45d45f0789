package com.vellelia.myerp.billui.canvas;

public class DRModelUtil {
}
