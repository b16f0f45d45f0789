package com.vellelia.myerp.billui.rights2;

public class RightPanel {
}
