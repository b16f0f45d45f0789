package com.vellelia.myerp.billform;

public class AbstractTreeCellRenderer {
}
