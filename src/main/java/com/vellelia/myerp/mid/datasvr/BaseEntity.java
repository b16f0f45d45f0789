package com.vellelia.myerp.mid.datasvr;

public class BaseEntity {
}
