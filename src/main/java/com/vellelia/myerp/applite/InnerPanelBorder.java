package com.vellelia.myerp.applite;

public class InnerPanelBorder {
}
