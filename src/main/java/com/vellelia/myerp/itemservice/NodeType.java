/*
 * Three fixed NodeType instances, LEAF, BRANCH and ROOT, that are compared by identity. The
 * package-private constructor stops code outside this package from creating more.
 */
package com.vellelia.myerp.itemservice;

//同和目录结构相关的状态
public class NodeType {
  public static final NodeType LEAF = new NodeType();

  public static final NodeType BRANCH = new NodeType();

  public static final NodeType ROOT = new NodeType();

  NodeType() {
  };
}
