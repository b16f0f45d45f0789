package com.vellelia.myerp.mid.proxy;

public class Clear {
}
