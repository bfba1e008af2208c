/*
 * Builds a request string of "field:value" pairs joined by ';' in the order they are added. For
 * example, add(2,"abc").add(4,"12") gives "2:abc;4:12". Byte values are stored as hex via
 * MesgUtil.byte2hex, and get and replace look fields up by the key "field:".
 */
package com.calmeto.mpos.support.util;

public class MesgReq {
  StringBuilder buffer = new StringBuilder();
  private final String valueSeparator = ":";
  private final String fieldSeparator = ";";

  public MesgReq() {
  }
  public String get(int field){
    String binlet_key = field+valueSeparator;
    int begin = buffer.indexOf(binlet_key);
    // Accepts a match only at position 0 or right after ';', so key "2:" is not found inside
    // "12:".
    while(begin>0 && buffer.charAt(begin-1)!=fieldSeparator.charAt(0)){
      begin = buffer.indexOf(binlet_key, begin+1);
    }
    if(begin==-1){
      return null;
    }else{
      int end = buffer.indexOf(fieldSeparator, begin );
      if(end==-1){
        end = buffer.length();
      }

      return buffer.substring(begin+binlet_key.length(),end);
    }

  }
  public MesgReq add(int field, String value){
    // Null values are never added; an empty value is dropped only for field 38, and other fields
    // keep it.
    if(value==null || (field==38 && value.length()<=0)){
      return this;
    }
    buffer.append(field).append(valueSeparator).append(value).append(fieldSeparator);
    return this;
  }

  public MesgReq add(int field, byte[] value){
    if(value==null || (field==38 && value.length<=0)){
      return this;
    }
    add(field,MesgUtil.byte2hex(value));
    return this;
  }

  /**
   * Leaves the buffer unchanged when the key is not present; it does not append the field.
   */
  public void replace(int field, String value){
    String binlet_key = field+valueSeparator;
    int begin = buffer.indexOf(binlet_key);
    if(begin!=-1){
      int end = buffer.indexOf(fieldSeparator, begin );
      if(end==-1){
        end = buffer.length();
      }
      buffer.replace(begin+binlet_key.length(),end,value);
    }
  }

  public void replace(int field, byte[] value){
    if(value==null){
      return;
    }
    replace(field,MesgUtil.byte2hex(value));
  }

  public String toString(){
    if(buffer.length()==0){
      return "";
    }
    // Removes the trailing ';' that add leaves after the last pair.
    return buffer.toString().substring(0,buffer.length()-1);
  }
}
