package com.vellelia.myerp.billform.diccombo;

public class DicComboUI {
}
