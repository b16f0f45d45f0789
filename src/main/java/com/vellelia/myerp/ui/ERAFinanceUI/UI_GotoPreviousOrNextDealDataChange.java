package com.vellelia.myerp.ui.ERAFinanceUI;

public class UI_GotoPreviousOrNextDealDataChange {
}
