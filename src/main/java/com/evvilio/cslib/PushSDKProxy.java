/*
 * Base class for push-notification providers. Every hook is an empty no-op, so a channel subclass
 * overrides only what it supports; PolarClient builds subclasses reflectively through the
 * PolarClient constructor and forwards push calls to them.
 */
package com.evvilio.cslib;

public abstract class PushSDKProxy {

	protected static final String TAG = "chaos_debug";

	protected PolarClient m_activity;

	
	public PushSDKProxy(PolarClient activity){
		this.m_activity = activity;
	}
	
	public void pushInit(){
	}

	public void JPStopPush(){
    }
    
    public void JPResumePush(){
    }
    
    public void JPAddLocalNotification(int build_id,String title,String content,String notification_id,String broadcast_timemill){
    	
    }
    
	public void JPRemoveLocalNotification(long notification_id)
	{
		
	}
	
	public void JPClearLocalNotifications()
	{
		
	}
	

}
