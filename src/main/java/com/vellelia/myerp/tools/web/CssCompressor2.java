package com.vellelia.myerp.tools.web;

public class CssCompressor2 {
}
