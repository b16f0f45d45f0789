/*
 * Declares the contract for a dictionary of items addressed by int IDs: tree navigation (first
 * child, next sibling, parent, root-to-item paths), field and control value lookup, text search,
 * filtering through IFilterData and EnumItemMatchMask, and release of cached and linked data. Many
 * queries come as overload pairs where the shorter form drops the filter and mask arguments. Items
 * are handed out as Item objects through getItemByID, and the dictionary exposes its ICache, its
 * IDictionaryMgr, its Env and its tree policy.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Icon;

import unnamed.ChainDictionaryBase;

public interface IDictionary {
  boolean isCacheAll();

  /**
   * The getter returns a primitive boolean, but this setter takes a boxed Boolean, so callers can
   * pass null here.
   */
  void setCacheAll(Boolean cacheAll);

  /**
   * Takes a full SQL string and reports the outcome as a boolean; the one-argument overload below
   * has no lock flag.
   */
  boolean createMainSQL(String fullSQL, boolean lock);

  boolean createMainSQL(String fullSQL);

  void addColumn(String Expr);

  BillMetaLinkedTable getMetaTable();

  String getItemKey();

  /**
   * Navigation results are item IDs as ints. The Item overloads take an Item, whose getID supplies
   * its itemId field.
   */
  int moveFirstChild(int ID, IFilterData filter, EnumItemMatchMask mask);

  int moveFirstChild(int ID);

  int moveFirstChild(Item item);

  int moveNext(int ID, IFilterData filter, EnumItemMatchMask mask);

  int moveNext(int ID);

  int moveNext(Item item);

  boolean hasNext(int ID);

  boolean hasParent(int ID);

  int getChildSize(int parentID);

  void loadChildren(Item item);

  String getCaption();

  boolean hasChild(int ID, IFilterData filter, EnumItemMatchMask mask);

  boolean hasChild(int ID);

  Icon getIcon(int ID);

  boolean existsItem(int ID, IFilterData filter, EnumItemMatchMask mask);

  boolean existsItem(int ID);

  /**
   * Takes raw where and order-by clause strings rather than a filter object; the four-argument
   * form adds a filter and match mask.
   */
  int locate(String whereClause, String orderByClause, IFilterData filter, EnumItemMatchMask mask);

  int locate(String whereClause, String orderByClause);

  int locateBy(String textFieldOrFields, String textToLocate, String fullMoreFilter, EnumItemMatchMask mask);

  Integer[] getAllChildren(int ID);

  Integer[] getAllChildren();

  /**
   * The exceptions list is a raw ArrayList, so its element type is not checked at compile time.
   */
  Integer[] getAllChildren(int ID, ArrayList exceptions);

  ChainDictionaryBase getTreePolicy();

  ICache getCache();

  int allocOneClue();

  int getCorpID();

  Env getEnv();

  String getDSN();

  Integer[] getChildren(int superior, IFilterData filter, EnumItemMatchMask mask);

  Object getCtlValue(int ID, String ctlKey);

  Object getCtlValue(int ID, String ctlKey, String fieldKey);

  Object getFieldValue(int ID, String fieldKey);

  Object getFieldDefValue(int ID, String fieldKey);

  Vector getLeftRightValue(boolean isLeft, Object tableValue);

  Object getFieldValue(int ID, String fieldKey, IFilterData filter);

  String getItemCaptionConfig();

  void setItemCaptionConfig(String itemCaptionConfig);

  String getItemCaption(int p0, IFilterData p1, EnumItemMatchMask p2, IExpEvaluate p3);

  String getItemCaption(int p0, IExpEvaluate p1);

  boolean isChainDataItem();

  boolean isNewChainDataItem();

  EnumItemMatchMask getCurMask();

  int getValue(int p0);

  EDictRecStatus getStatus(int p0);

  int getParentID(int p0);

  Integer[] getParentIDPath(int ID);

  /**
   * Declares Throwable, so every caller must catch or rethrow Throwable, not just Exception.
   */
  Object getCtlDefValue(int p0, String p1, boolean p2) throws Throwable;

  IDictionaryMgr getDictionaryMgr();

  Integer[] getRootToCur(int id, IFilterData filter, EnumItemMatchMask mask);

  /**
   * Unlike getRootToCur, the ID here is a boxed Integer, so null compiles as an argument.
   */
  Integer[] rootToID(Integer id, IFilterData filter, EnumItemMatchMask mask);

  void setDicKey(String key);

  void releaseData();

  void releaseData(int id);

  void releaseLinkedIndex();

  void releaseLinkedIndex(int id);

  void updateLinkedData(int id, int childIndex, int linkedID);

  boolean haveTLeftTRight();

  int getTLeft(int p0, IFilterData p1, EnumItemMatchMask p2);

  IFilterData getCurFilter();

  void setCurFilter(IFilterData curFilter);

  IFilterData newFilter(String fOption);

  IFilterData newFilter(String fOption, boolean bCheck);

  boolean isMultiDict();

  int getLevel(int p0);

  int getStampID();

  boolean refresh(int itemID, boolean newVersion);

  boolean refresh(int itemID);

  int getTRight(int p0);

  int getID();

  /**
   * Returns an int rather than void.
   */
  int setID(int ID);

  int getPrimaryID(int p0);

  int getTLeft(int p0);

  int getParentID(int p0, IFilterData p1, EnumItemMatchMask p2);

  /**
   * Of the four blurQuery overloads, only the one taking an IFilterData in place of a fromTable
   * string declares no Throwable. The paged forms add fromRowIndex and maxCount.
   */
  ArrayList blurQuery(String whereClauseOrNull, String orderByClauseOrNull,
      String likeText, String fromTable, EnumItemMatchMask mask, boolean openIDsAscNotSort)
      throws Throwable;

  ArrayList blurQuery(String whereClauseOrNull, String orderByClauseOrNull,
      String likeText, String fromTable, EnumItemMatchMask mask, boolean openIDsAscNotSort,
      int fromRowIndex, int maxCount) throws Throwable;

  ArrayList blurQuery(String whereClauseOrNull, String orderByClauseOrNull,
      String likeText, IFilterData filter, EnumItemMatchMask mask, boolean openIDsAscNotSort,
      int fromRowIndex, int maxCount);

  /**
   * Takes the same six arguments as the first blurQuery overload but returns an int count instead
   * of a list.
   */
  int blurQueryCount(String whereClauseOrNull, String orderByClauseOrNull,
      String likeText, String fromTable, EnumItemMatchMask mask, boolean openIDsAscNotSort)
      throws Throwable;

  ArrayList blurQuery(String likeText, String fromTable, boolean openIDsAscNotSort)
      throws Throwable;

  IFilterData setFilter(String roleClause, boolean bCheck);

  boolean checkID(int ID, IFilterData filter, EnumItemMatchMask mask);

  NodeType getNodeType(int p0);

  String getAllCacheID();

  void needRefresh();

  boolean getIfRefreshDicCombo();

  void setNeedClearDicTree(boolean needClearDicTree);

  boolean isNeedClearDicTree();

  String getShowText(Object p0, IExpEvaluate p1, boolean p2);

  String getShowText(Object p0, IFilterData p1, IExpEvaluate p2, boolean p3);

  String getShowText(Object p0, IFilterData p1, EnumItemMatchMask p2, IExpEvaluate p3,
      boolean p4);

  Item getItemByID(int p0);

  /**
   * Takes a raw ArrayList and declares Throwable, like the blurQuery overloads that take a table
   * string.
   */
  void batchLoading(ArrayList p0) throws Throwable;

  String getDBRightReplace(boolean useAliasFlag);

  IDicField getPropField(String propKey);

  IDicField getPropFieldNoCheckExclusion(String propKey);

  IDicCacheFields getDicCachedFields();

  String getPrimaryTableKey();

  public String getWhereclause();

  boolean isIgnoreDBRight();

  /**
   * Overload of the no-argument getItemKey that takes an item ID.
   */
  String getItemKey(int itemID);
}
