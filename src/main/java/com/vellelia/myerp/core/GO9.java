package com.vellelia.myerp.core;

public class GO9 {
}
