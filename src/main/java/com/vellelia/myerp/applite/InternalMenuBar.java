package com.vellelia.myerp.applite;

public class InternalMenuBar {
}
