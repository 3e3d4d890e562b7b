/*
 * Application subclass that only runs the platform's default startup.
 */
package com.syvito.android;

public class DAMApplication extends android.app.Application 
{
    @Override
    public void onCreate()
    {
    	super.onCreate();
    }    

}
