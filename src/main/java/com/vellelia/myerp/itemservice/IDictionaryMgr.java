/*
 * Declares operations on the data linked to a given IDictionary. Each takes that dictionary first
 * and otherwise matches the parameters of IDictionary's releaseData, releaseLinkedIndex,
 * updateLinkedData, createMainSQL and addColumn.
 */
package com.vellelia.myerp.itemservice;

public interface IDictionaryMgr{
  void releaseLinkedDict(IDictionary dictionary);
  void releaseLinkedDict(IDictionary dictionary, int ID);
  void releaseLinkedDictIndex(IDictionary dictionary);
  void releaseLinkedDictIndex(IDictionary dictionary, int ID);
  void updateLinkedDictData(IDictionary dictionary, int ID, int childIndex, int linkedID);
  void createLinkedDictMainSQL(IDictionary dictionary, String fullSQL);
  void addColumn(IDictionary dictionary, String Expr);
}
