package com.vellelia.myerp.rfc;

public class Para {
}
