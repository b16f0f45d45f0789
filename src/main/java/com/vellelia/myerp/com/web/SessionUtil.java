/*
 * Wraps a plain Map as an HttpSession through MapHttpSession.
 */
package com.vellelia.myerp.com.web;

import java.util.Map;

import javax.servlet.http.HttpSession;

import unnamed.MapHttpSession;

public class SessionUtil {
  public static HttpSession createHttpSession(Map map) {
    return new MapHttpSession(map);
  }
}
