package com.vellelia.myerp.datamap.ui;

public class MapDataViewer {
}
