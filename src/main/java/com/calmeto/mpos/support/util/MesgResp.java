/*
 * Holds a response string in the same "field:value;" layout and reads or edits it in place. get
 * returns the raw text of one field, except field 56, which is hex decoded into GBK text. The two-
 * and three-argument get split a field on '|' and return one subfield, optionally hex decoded as
 * GBK. Key lookup goes through indexOfKey, so a field number is never matched inside a longer one.
 */
package com.calmeto.mpos.support.util;

import java.io.UnsupportedEncodingException;

public class MesgResp {

  StringBuilder buffer = new StringBuilder();
  private final String valueSeparator = ":";
  /**
   * Escaped as a regex because it is passed to String.split.
   */
  private final String subFieldSeparator = "\\|";
  private final String fieldSeparator = ";";

  private final String tag =MesgResp.class.getName();

  public MesgResp(String msg) {
    buffer.append(msg);
  }

  public String get(int field) {
    String binlet_key = field + valueSeparator;
    int begin = indexOfKey(binlet_key);
    if (begin == -1) {
      return null;
    } else {
      int end = buffer.indexOf(fieldSeparator, begin);
      if (end == -1) {
        end = buffer.length();
      }
      String value = buffer.substring(begin + binlet_key.length(), end);
      // If GBK is not supported, the exception is swallowed and the hex text is returned
      // unchanged.
      if (56 == field) {
        try {
          value = new String(MesgUtil.hex2byte(value), "gbk");
          MposLogger.logI(tag,"56域的值 : "+ value);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      return value;
    }
  }

  /**
   * 获取子域。
   *
   * @param subIndex 子域索引
   */
  public String get(int field, int subIndex) {
    return get(field, subIndex, false);
  }

  /**
   * 获取子域。
   *
   * @param subIndex 子域索引
   * @param encoding true 进行gbk编码
   */
  public String get(int field, int subIndex, boolean encoding) {
    String fieldStr = get(field);
    String retStr;
    // An empty field is treated like a missing one and gives null.
    if (fieldStr == null || fieldStr.equals("")) {
      MposLogger.logI(tag, "域 " + field + " is null ");
      return null;
    } else {
      MposLogger.logI(tag, "获取子域 " + field + " : " + fieldStr);
      try {
        // For "a|b|c", subIndex 1 gives "b"; an out-of-range index or bad hex is caught and
        // returns null.
        String[] subFields = fieldStr.split(subFieldSeparator);
        if (encoding) {
          retStr = new String(MesgUtil.hex2byte(subFields[subIndex]), "gbk");
        } else {
          retStr = subFields[subIndex];
        }
        return retStr;
      } catch (Exception e) {
        MposLogger.logI(tag, "获取子域出错：" + e.toString());
        return null;
      }
    }
  }

  public void replace(int field, String value) {
    String binletKey = field + valueSeparator;
    int begin = indexOfKey(binletKey);
    // Changes only an existing field; a missing key leaves the buffer untouched.
    if (begin != -1) {
      int end = buffer.indexOf(fieldSeparator, begin);
      if (end == -1) {
        end = buffer.length();
      }
      buffer.replace(begin + binletKey.length(), end, value);
    }
  }


  /**
   * Returns the first match that starts the buffer or follows ';', or -1 if there is none. For
   * example, in "12:x;2:y" key "2:" is skipped at index 1 and found at 5.
   */
  private int indexOfKey(String key) {
    int begin = buffer.indexOf(key);
    while (begin > 0 && !buffer.substring(begin - 1, begin).equals(fieldSeparator)) {
      begin = buffer.indexOf(key, begin + 1);
    }
    return begin;
  }

  public String toString() {
    // Drops the last character, which is the trailing ';' when the message ends with one.
    return buffer.toString().substring(0, buffer.length() - 1);
  }
}
