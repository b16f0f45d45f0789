package com.vellelia.myerp.mid.mrp.algorithm;

public class BillOfMaterial {
}
