/*
 * Counts distinct user codes in one list owned by the single instance, comparing them upper-cased:
 * "ann" then "ANN" gives 1, and a later "bob" gives 2. A blank or null code adds nothing but still
 * returns the current size. printSynchronousUsers logs every code followed by a semicolon at error
 * level.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;

public class InTryCheck
{
  private static InTryCheck instance = new InTryCheck();

  private InTryCheck()
  {
  }

  public static InTryCheck getInstance()
  {
    return instance;
  }

  private ArrayList<String> count = new ArrayList();

  public int getSynchronousUserCount(String usercode)
  {
    if ((!StringUtil.isBlankOrNull(usercode)) && (!this.count.contains(usercode.toUpperCase())))
      this.count.add(usercode.toUpperCase());
    return this.count.size();
  }

  public void printSynchronousUsers() {
    String users = "";
    for (String user : this.count) {
      users = users + user + ";";
    }
    DebugUtil.error(users);
  }
}
