package com.vellelia.myerp.BI;

public class BIResourceResolver {
}
