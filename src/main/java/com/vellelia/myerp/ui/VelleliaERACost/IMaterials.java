package com.vellelia.myerp.ui.VelleliaERACost;

import java.util.ArrayList;

public interface IMaterials {

	ArrayList<Integer> ToDoList();

	Material getMaterial(Integer valueOf);

	boolean Contains(Integer valueOf);

	void Load(int iPeriodId, int iCorpAwID) throws Throwable;

}
