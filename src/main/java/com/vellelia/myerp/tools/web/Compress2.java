package com.vellelia.myerp.tools.web;

public class Compress2 {
}
