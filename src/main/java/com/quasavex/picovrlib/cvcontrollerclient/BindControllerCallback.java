/*
 * Interface a controller binding client implements to be told of per-hand connection state and
 * channel changes, handedness and main controller changes, bind and unbind results, and controller
 * thread start.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

/**
 * 绑定控制操作相应的回调处理接口
 * */

public interface BindControllerCallback {
  public void controllerConnectStateChanged(int hand, int connectState); //连接状态发生改变的回调
  public void onCVChannelChanged(int hand, int channel);  //channel发生改变的回调
  public void onHandNessChanged(int handness); //控制方向发生改变的回调
  public void bindSuccess();  //绑定成功的回调
  public void unbindSuccess();  //解绑成功的回调
  public void onControllerThreadStarted(); //控制器处理程序启动
  public void onMainControllerSerialNumChanged(int handness); //主控制器序号发生改变的回调
}
