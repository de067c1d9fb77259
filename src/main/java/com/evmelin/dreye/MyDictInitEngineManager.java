/*
 * Loads a JNI library from a fixed absolute path when the class initializes and exposes one native
 * engine-initialization call.
 */
package com.evmelin.dreye;

public class MyDictInitEngineManager 
{
  public static String MY_SO_PATH = "/dreye/dict/so/";
  static {
    try {      
        System.load(MY_SO_PATH + "libDictInitEngMan_jni.so");
    } catch (Exception e) {}      
  }
  
  public MyDictInitEngineManager() {
    super();
  }
    
  public native int MyDictInitEngine(String csFilePath, int iFileLen, int iBufLen);
}
