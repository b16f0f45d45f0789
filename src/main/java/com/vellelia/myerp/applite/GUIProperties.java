package com.vellelia.myerp.applite;

public class GUIProperties {
}
