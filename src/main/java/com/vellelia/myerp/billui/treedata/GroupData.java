package com.vellelia.myerp.billui.treedata;

public class GroupData {
}
