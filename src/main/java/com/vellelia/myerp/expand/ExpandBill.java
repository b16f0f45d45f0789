package com.vellelia.myerp.expand;

public class ExpandBill {
}
