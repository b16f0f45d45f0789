package com.vellelia.myerp.resource.std;

public class StdImageResourceBuddle {
}
