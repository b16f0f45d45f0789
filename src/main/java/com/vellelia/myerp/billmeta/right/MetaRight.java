/*
 * Builds a permission model from an XML document and turns it into SQL statements for the
 * SCM_METARIGHTS table. toMetaRight parses the bytes with external entities switched off and hands
 * the root element to readProperties. readProperties sorts the child elements into a menu list and
 * into maps of field, operation and extend rights, each keyed by the right's key. Conditions take
 * the form Not(HasRight(ids)), where ids is a comma-separated role list; isEmptyRight,
 * getRoleIDInCondition and createConditon read and build that form. toSQL, and through it
 * toString, walks all five collections in pCreateSQL and emits one delete per role, followed by
 * one insert per right and role.
 */
package com.vellelia.myerp.billmeta.right;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetaRight implements Serializable{
    private static final long serialVersionUID = 1L;

	/**
	 * Returns the attribute's value, or defaultvalue when the attribute is missing. With a null
	 * default and no attribute, it returns null before ret.length() could be called on null.
	 */
	public String readAttribute(Element element, String name, String defaultvalue)
	  {
	    Attr node = element.getAttributeNode(name);
	    if ((defaultvalue == null) && (node == null)) 
	    {
	      return defaultvalue;
	    }
	    String ret = node == null ? defaultvalue : node.getNodeValue();
	    // An attribute that is present but empty falls back to the default, so Version="" with
	    // default "2.0" gives "2.0"; with a null default the result is null.
	    if ((ret.length() == 0) && 
	      (node != null)) {
	      ret = node.getNodeValue().equals("") ? defaultvalue : node.getNodeValue();
	    }
	    return ret;
	  }
	  
	  /**
	   * Only element children are visited, and their names are matched without regard to case;
	   * text, comments and elements with other names are skipped. A later right with the same key
	   * replaces an earlier one in its map, while menus are appended in document order, duplicates
	   * included.
	   */
	  public void readProperties(Document document, Element element, int flag) { this.version = readAttribute(element, "Version", "2.0");
	    
	    NodeList children = element.getChildNodes();
	    int count = children.getLength();
	    for (int i = 0; i < count; i++)
	    {
	      Node child = children.item(i);
	      if ((child instanceof Element))
	      {
	        Element childElement = (Element)child;
	        
	        if (childElement.getNodeName().equalsIgnoreCase("AllMenuRight"))
	        {
	          CMenuRight menuRight = new CMenuRight();
	          menuRight.ReadProperties(document, childElement, 0);
	          this.moMenus.add(menuRight);
	        }
	        else if (childElement.getNodeName().equalsIgnoreCase("FieldRight"))
	        {
	          // The same element is parsed into two separate objects, so the enable map and the
	          // visible map never share an instance. Each object is stored only if its own
	          // condition is not blank, so one element can end up in either map, both or neither.
	          CFieldRight enableRight = new CFieldRight();
	          enableRight.ReadProperties(document, childElement, 0);
	          if (!StringUtil.isBlankOrNull(enableRight.getEnableWhen())) {
	            this.moFields_enable.put(enableRight.getKey(), enableRight);
	          }
	          CFieldRight visibleRight = new CFieldRight();
	          visibleRight.ReadProperties(document, childElement, 0);
	          if (!StringUtil.isBlankOrNull(visibleRight.getVisibleWhen())) {
	            this.moFields_visible.put(visibleRight.getKey(), visibleRight);
	          }
	        }
	        else if (childElement.getNodeName().equalsIgnoreCase("OperationRight"))
	        {
	          COperationRight operationRight = new COperationRight();
	          operationRight.ReadProperties(document, childElement, 0);
	          this.moOperations.put(operationRight.getKey(), operationRight);
	        }
	        else if (childElement.getNodeName().equalsIgnoreCase("ExtendRight"))
	        {
	          CExtendRight extendRight = new CExtendRight();
	          extendRight.ReadProperties(document, childElement, 0);
	          this.moExtends.put(extendRight.getKey(), extendRight);
	        }
	      }
	    }
	  }
	  
	  /**
	   * Returns null for null bytes. Otherwise any parse failure, malformed XML included, is
	   * rethrown through BKException.dealEx. The document's root element is read whatever its
	   * name.
	   */
	  public static MetaRight toMetaRight(String rootNode, String key, int flag, byte[] bytes)
	  {
	    if (bytes == null) {
	      return null;
	    }
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // keep the parser from resolving external entities
	    try {
	      // All three features are set inside one try, so if the parser rejects one, the features
	      // after it are not set and its defaults stay in force.
	      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    } catch (ParserConfigurationException unsupported) {
	      // parser does not know these features; keep its defaults
	    }
	    // Entity references stay as nodes in the tree instead of being replaced by their text.
	    factory.setExpandEntityReferences(false);
	    DocumentBuilder builder;
	    try
	    {
	      builder = factory.newDocumentBuilder();
	    } catch (ParserConfigurationException e) {
	      throw BKException.dealEx(e);
	    }
	    Document document = null;
	    InputStream input = null;
	    
	    try {
	      input = new ByteArrayInputStream(bytes);
	    
	      // Catching Throwable sends every failure from parsing, errors included, through
	      // BKException.dealEx.
	      document = builder.parse(input);
	    } catch (Throwable e) { throw BKException.dealEx(e);
	    }
	    finally {
	      if (input != null) {
	        try {
	          // Runs whether or not parsing succeeded.
	          input.close();
	        }
	        catch (IOException e) {
	          throw BKException.dealEx(e);
	        }
	      }
	    }
	    MetaRight metaRight = new MetaRight();
	    Element root = document.getDocumentElement();
	    // The new object starts with empty collections, so it holds only what this document
	    // supplies.
	    metaRight.readProperties(document, root, flag);
	    return metaRight;
	  }
	  
	  @Override
	  public String toString() {
	    // Builds the whole SQL list on every call and prints it in ArrayList form, for example
	    // [delete ..., insert ...]. An object with no granted rights prints [].
	    return toSQL().toString();
	  }
	  
	  /**
	   * A blank condition, or Not(HasRight()) with no role inside in any letter case, counts as
	   * granting nothing. pCreateSQL skips such rights entirely.
	   */
	  public static boolean isEmptyRight(String condition) {
	    return (StringUtil.isBlankOrNull(condition)) || ("Not(HasRight())".equalsIgnoreCase(condition));
	  }
	  
	  static final String XML_METARIGHT = "MetaRight";
	  static final String XML_VERSION = "Version";
	  static final String XML_VERSIONVALUE = "1.0";
	  static final String XML_ALLMENUVERSION = "2.0";
	  static final String XML_ALLMENURIGHT = "AllMenuRight";
	  static final String XML_FIELDRIGHT = "FieldRight";
	  static final String XML_OPERATIONRIGHT = "OperationRight";
	  static final String XML_EXTENDRIGHT = "ExtendRight";
	  static final String XML_KEY = "Key";
	  static final String XML_CAPTION = "Caption";
	  static final String XML_CONDITION = "Condition";
	  static final String XML_COMMAND = "Command";
	  static final String XML_PATH = "Path";
	  static final String XML_ENABLEWHEN = "EnableWhen";
	  static final String XML_VISIBLEWHEN = "VisibleWhen";
	  static final String XML_PRECONDITION = "PreCondition";
	  static final String XML_FORMULA = "Formula";
	  /**
	   * hasMenuRight and getMenuRight cast this to ArrayList, so any replacement collection must
	   * be an ArrayList.
	   */
	  public Collection<CMenuRight> moMenus;
	  public HashMapKeyIgnoreCase<CExtendRight> moExtends;
	  public HashMapKeyIgnoreCase<CFieldRight> moFields_enable;
	  public HashMapKeyIgnoreCase<CFieldRight> moFields_visible;
	  public HashMapKeyIgnoreCase<Integer> moPanels_enable = new HashMapKeyIgnoreCase();
	  public HashMapKeyIgnoreCase<Integer> moPanels_visible = new HashMapKeyIgnoreCase();
	  public HashMapKeyIgnoreCase<COperationRight> moOperations;
	  /**
	   * Defaults to "2.0" both here and when the Version attribute is missing or empty.
	   */
	  public String version;
	  
	  public MetaRight()
	  {
	    this.moExtends = new HashMapKeyIgnoreCase();
	    this.moFields_enable = new HashMapKeyIgnoreCase();
	    this.moFields_visible = new HashMapKeyIgnoreCase();
	    this.moOperations = new HashMapKeyIgnoreCase();
	    this.version = "2.0";this.moMenus = new ArrayList();
	  }
	  
	  /**
	   * A linear scan that compares keys without regard to case. A null menuKey matches nothing,
	   * because equalsIgnoreCase(null) is false.
	   */
	  public boolean hasMenuRight(String menuKey)
	  {
	    ArrayList<CMenuRight> menus = (ArrayList) this.moMenus;
	    for (CMenuRight menuRight : menus) {
	      if (menuRight.getKey().equalsIgnoreCase(menuKey)) {
	        return true;
	      }
	    }
	    return false;
	  }
	  
	  /**
	   * Returns the first menu whose key matches without regard to case, or null when none does.
	   */
	  public CMenuRight getMenuRight(String menuKey) {
	    ArrayList<CMenuRight> menus = (ArrayList) this.moMenus;
	    for (CMenuRight menuRight : menus) {
	      if (menuRight.getKey().equalsIgnoreCase(menuKey)) {
	        return menuRight;
	      }
	    }
	    return null;
	  }
	  
	  /**
	   * Menus are cloned one by one, and the field and operation maps are copied through their
	   * clone(). moExtends is the same map object in both, so adding or removing an extend right
	   * through either object shows in the other. roleList and the panel maps start fresh rather
	   * than being copied.
	   */
	  public MetaRight deepClone() {
	    MetaRight metaRight = new MetaRight();
	    metaRight.version = this.version;
	    metaRight.moMenus = new ArrayList();
	    CMenuRight menuRight = null;
	    for (Iterator<CMenuRight> menuIterator = this.moMenus.iterator(); menuIterator.hasNext();) {
	      menuRight = menuIterator.next();
	      metaRight.moMenus.add(menuRight.deepClone());
	    }
	    metaRight.moExtends = this.moExtends;
	    
	    metaRight.moFields_enable = ((HashMapKeyIgnoreCase)this.moFields_enable.clone());
	    metaRight.moFields_visible = ((HashMapKeyIgnoreCase)this.moFields_visible.clone());
	    metaRight.moOperations = ((HashMapKeyIgnoreCase)this.moOperations.clone());
	    return metaRight;
	  }
	  
	  /**
	   * Strips the wrapper text wherever it occurs, so Not(HasRight(12,34)) yields 12,34, the list
	   * that createConditon would wrap again.
	   */
	  public static String getRoleIDInCondition(String condition)
	  {
	    String str = condition;
	    str = StringUtil.replaceAll(str, "Not(HasRight(", "");
	    str = StringUtil.replaceAll(str, "))", "");
	    return str;
	  }
	  
	  public static String createConditon(String roleID)
	  {
	    // For example, "12,34" becomes "Not(HasRight(12,34))", the form that pCreateSQL takes
	    // apart.
	    return "Not(HasRight(" + roleID + "))";
	  }
	  
	  public ArrayList<String> toSQL() {
	    // With a null global role no condition is rewritten, so building SQL leaves this object
	    // unchanged.
	    return pCreateSQL(this, null, true);
	  }
	  
	  // doubles single quotes so a value stays inside its SQL string literal
	  private static String quoteSqlValue(String value) {
	    // For example, O'Hara becomes O''Hara. A null value stays null and is then concatenated
	    // into the SQL as the text null.
	    return value == null ? null : value.replace("'", "''");
	  }
	  
	  // a role id is written into SQL as a number
	  private static boolean isRoleNumber(String roleID) {
	    // Trimming lets " 34" from "12, 34" pass. "-5" also passes, while "" or "1.5" fails.
	    try {
	      Long.parseLong(roleID.trim());
	      return true;
	    } catch (NumberFormatException e) {
	      return false;
	    }
	  }
	  
	  /**
	   * For every right with a non-empty condition, collects its role ids and, when createSQL is
	   * set, emits the SQL. A non-null globalRoleID replaces each list with that single id and
	   * rewrites the right's condition on the passed object to Not(HasRight(id)), even when
	   * createSQL is false. The roles list is shared across all five loops.
	   */
	  private static ArrayList<String> pCreateSQL(MetaRight metaRight, Integer globalRoleID, boolean createSQL)
	  {
	    ArrayList<String> sqls = new ArrayList<String>();
	    ArrayList<String> roles = new ArrayList<String>();
	    for (Iterator<CMenuRight> menuIterator = metaRight.moMenus.iterator(); menuIterator.hasNext();) { CMenuRight menuRight = menuIterator.next();
	      // For menus, the condition only decides whether the menu counts. The role ids come from
	      // getCurrRoleID, not from the condition text.
	      if (!isEmptyRight(menuRight.getCondition()))
	      {
	        String roleIDList = menuRight.getCurrRoleID();
	        if (!StringUtil.isBlankOrNull(globalRoleID)) {
	          roleIDList = "" + globalRoleID;
	          menuRight.setCondition("Not(HasRight(" + globalRoleID + "))");
	        }
	        if (createSQL)
	        {
	          // Example: menu M1 with roles "12,34", then extend E1 with Not(HasRight(12)), gives
	          // delete role 12, insert M1 for 12, delete role 34, insert M1 for 34, insert E1 for
	          // 12.
	          String[] roleIDs = StringUtil.split(roleIDList, ",");
	          for (String roleID : roleIDs)
	            if (roleID.length() <= 8 && isRoleNumber(roleID)) {
	              // The delete for a role comes once per call, just before that role's first
	              // insert. Running the list in order therefore clears the role's old rows before
	              // refilling them. Roles are compared trimmed, but the SQL uses the untrimmed
	              // text.
	              if (!roles.contains(roleID.trim())) {
	                roles.add(roleID.trim());
	                String sql = "delete from SCM_METARIGHTS where META_NR_ROLE=" + roleID;
	                sqls.add(sql);
	              }
	              String sql = "insert into SCM_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE) values('AllMenuRight','" + quoteSqlValue(menuRight.getKey()) + "'," + roleID + ")";
	              sqls.add(sql);
	            }
	        }
	      }
	    }
	    Iterator<?> keyIterator;
	    for (keyIterator = metaRight.moExtends.keySet().iterator(); keyIterator.hasNext();) {
	      CExtendRight extendRight = metaRight.moExtends.get(keyIterator.next());
	      if (!isEmptyRight(extendRight.getFormula()))
	      {
	        // The role list is read from the formula by stripping the wrapper, so
	        // Not(HasRight(5,7)) gives 5,7.
	        String roleIDList = extendRight.getFormula();
	        roleIDList = StringUtil.replaceAll(roleIDList, "Not(HasRight(", "");
	        roleIDList = StringUtil.replaceAll(roleIDList, "))", "");
	        if (!StringUtil.isBlankOrNull(globalRoleID)) {
	          roleIDList = "" + globalRoleID;
	          extendRight.setFormula("Not(HasRight(" + globalRoleID + "))");
	        }
	        if (createSQL)
	        {
	          String[] roleIDs = StringUtil.split(roleIDList, ",");
	          for (String roleID : roleIDs)
	            if (roleID.length() <= 8 && isRoleNumber(roleID)) {
	              if (!roles.contains(roleID.trim())) {
	                roles.add(roleID.trim());
	                String sql = "delete from SCM_METARIGHTS where META_NR_ROLE=" + roleID;
	                sqls.add(sql);
	              }
	              // Rows are told apart by META_TYPE, here ExtendRight. The same key can therefore
	              // appear under several types for one role.
	              String sql = "insert into SCM_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE) values('ExtendRight','" + quoteSqlValue(extendRight.getKey()) + "'," + roleID + ")";
	              sqls.add(sql);
	            }
	        }
	      }
	    }
	    // The same steps run on EnableWhen conditions, written with type FieldRight_Enable.
	    for (keyIterator = metaRight.moFields_enable.keySet().iterator(); keyIterator.hasNext();) {
	      CFieldRight fieldRight = metaRight.moFields_enable.get(keyIterator.next());
	      if (!isEmptyRight(fieldRight.getEnableWhen()))
	      {
	        String roleIDList = fieldRight.getEnableWhen();
	        roleIDList = StringUtil.replaceAll(roleIDList, "Not(HasRight(", "");
	        roleIDList = StringUtil.replaceAll(roleIDList, "))", "");
	        if (!StringUtil.isBlankOrNull(globalRoleID)) {
	          roleIDList = "" + globalRoleID;
	          fieldRight.setEnableWhen("Not(HasRight(" + globalRoleID + "))");
	        }
	        if (createSQL)
	        {
	          String[] roleIDs = StringUtil.split(roleIDList, ",");
	          for (String roleID : roleIDs)
	            if (roleID.length() <= 8 && isRoleNumber(roleID)) {
	              if (!roles.contains(roleID.trim())) {
	                roles.add(roleID.trim());
	                String sql = "delete from SCM_METARIGHTS where META_NR_ROLE=" + roleID;
	                sqls.add(sql);
	              }
	              String sql = "insert into SCM_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE) values('FieldRight_Enable','" + quoteSqlValue(fieldRight.getKey()) + "'," + roleID + ")";
	              sqls.add(sql);
	            }
	        }
	      }
	    }
	    // The same steps run on VisibleWhen conditions, written with type FieldRight_Visible. The
	    // setter name setVisbileWhen is used as it stands.
	    for (keyIterator = metaRight.moFields_visible.keySet().iterator(); keyIterator.hasNext();) {
	      CFieldRight fieldRight = metaRight.moFields_visible.get(keyIterator.next());
	      if (!isEmptyRight(fieldRight.getVisibleWhen()))
	      {
	        String roleIDList = fieldRight.getVisibleWhen();
	        roleIDList = StringUtil.replaceAll(roleIDList, "Not(HasRight(", "");
	        roleIDList = StringUtil.replaceAll(roleIDList, "))", "");
	        if (!StringUtil.isBlankOrNull(globalRoleID)) {
	          roleIDList = "" + globalRoleID;
	          fieldRight.setVisbileWhen("Not(HasRight(" + globalRoleID + "))");
	        }
	        if (createSQL)
	        {
	          String[] roleIDs = StringUtil.split(roleIDList, ",");
	          for (String roleID : roleIDs)
	            if (roleID.length() <= 8 && isRoleNumber(roleID)) {
	              if (!roles.contains(roleID.trim())) {
	                roles.add(roleID.trim());
	                String sql = "delete from SCM_METARIGHTS where META_NR_ROLE=" + roleID;
	                sqls.add(sql);
	              }
	              String sql = "insert into SCM_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE) values('FieldRight_Visible','" + quoteSqlValue(fieldRight.getKey()) + "'," + roleID + ")";
	              sqls.add(sql);
	            }
	        }
	      }
	    }
	    for (keyIterator = metaRight.moOperations.keySet().iterator(); keyIterator.hasNext();) {
	      COperationRight operationRight = metaRight.moOperations.get(keyIterator.next());
	      // The PreCondition decides whether the operation counts, and it supplies the role list
	      // for type OperationRight.
	      String preCondition = operationRight.getPreCondition();
	      if (!isEmptyRight(preCondition))
	      {
	        String roleIDList = operationRight.getPreCondition();
	        roleIDList = StringUtil.replaceAll(roleIDList, "Not(HasRight(", "");
	        roleIDList = StringUtil.replaceAll(roleIDList, "))", "");
	        if (!StringUtil.isBlankOrNull(globalRoleID)) {
	          roleIDList = "" + globalRoleID;
	          operationRight.setPreCondition("Not(HasRight(" + globalRoleID + "))");
	        }
	        if (createSQL)
	        {
	          String[] roleIDs = StringUtil.split(roleIDList, ",");
	          for (String roleID : roleIDs)
	            if (roleID.length() <= 8 && isRoleNumber(roleID)) {
	              if (!roles.contains(roleID.trim())) {
	                roles.add(roleID.trim());
	                String sql = "delete from SCM_METARIGHTS where META_NR_ROLE=" + roleID;
	                sqls.add(sql);
	              }
	              String sql = "insert into SCM_METARIGHTS(META_TYPE,META_KEY,META_NR_ROLE) values('OperationRight','" + quoteSqlValue(operationRight.getKey()) + "'," + roleID + ")";
	              sqls.add(sql);
	            }
	        }
	      }
	    }
	    // Statements come grouped as menus, extends, enabled fields, visible fields, then
	    // operations. Within each map, the order follows the map's own iteration order.
	    return sqls;
	  }
	  
	  /**
	   * Starts as an empty string and changes only through setRoleList.
	   */
	  private String roleList = "";
	  
	  public void setRoleList(String roleList) {
	    this.roleList = roleList;
	  }
	  
	  public String getRoleList() {
	    return this.roleList;
	  }
	}
