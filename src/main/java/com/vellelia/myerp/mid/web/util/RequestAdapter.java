package com.vellelia.myerp.mid.web.util;

public class RequestAdapter {
}
