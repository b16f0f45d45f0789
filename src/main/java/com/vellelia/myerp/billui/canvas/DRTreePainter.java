package com.vellelia.myerp.billui.canvas;

public class DRTreePainter {
}
