/*
 * Holds fixed label/value option lists for selection controls: a two-entry yes/no choice with
 * boolean values and three layer display types.
 */
package unnamed;

import com.vellelia.myerp.billmeta.layer.type.ELayerShowType;

public final class ChoiceOptions {
  private static NameValuePair yesOption = new NameValuePair("是", true); // boolean
  private static NameValuePair noOption = new NameValuePair("否", false);

  static {
    new NameValuePair("<无>", "");
  }

  public static final NameValuePair[] boolOptions =
      new NameValuePair[] { yesOption, noOption };

  /**
   * Values are the enum constants' toString forms, so a stored choice matches the enum's string
   * representation.
   */
  public static final NameValuePair[] layerTypeOptions = {
      new NameValuePair("普通", ELayerShowType.NORMAL.toString()),
      new NameValuePair("部分树", ELayerShowType.PARTTREE.toString()),
      new NameValuePair("列表", ELayerShowType.NOTREE.toString()) };
}
