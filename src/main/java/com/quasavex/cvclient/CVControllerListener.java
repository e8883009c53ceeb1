/*
 * Declares callbacks for connection, channel, binding, main-controller handedness and thread-start
 * events.
 */
package com.quasavex.cvclient;

public interface CVControllerListener 
{
	public void onConnectStateChanged(int serialnu,int connectState);	
	public void onChannelChanged(int serialnu,int channel);
	public void onBindSuccess();
	public void onBindFail();
	public void onMainControllerChanged(int handness);
	public void onThreadStart();
}
