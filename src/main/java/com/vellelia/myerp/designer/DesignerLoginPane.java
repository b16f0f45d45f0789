package com.vellelia.myerp.designer;

public class DesignerLoginPane {
}
