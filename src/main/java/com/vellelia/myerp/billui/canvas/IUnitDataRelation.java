package com.vellelia.myerp.billui.canvas;

public interface IUnitDataRelation {
}
