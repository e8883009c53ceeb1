package com.quasavex.picovrlib;

/**
 *BuildConfig用来标注版本以及提供一些信息*/

public final class BuildConfig {
  public static final boolean DEBUG = false;   //debug模式
  public static final String APPLICATION_ID = "com.quasavex.picovrlib";  //部署应用程序id
  public static final String BUILD_TYPE = "release";  //构建类型
  public static final String FLAVOR = "Native";   //口味
  public static final int VERSION_CODE = 1;  //版本码
  public static final String VERSION_NAME = "1.0";   //版本名字
}
