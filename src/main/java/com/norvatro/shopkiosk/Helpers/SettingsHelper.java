/*
 * Reads and writes the kiosk's server address, port, logo and PIN as strings in a private
 * SharedPreferences file. Each setter takes a fresh editor, commits synchronously and ignores the
 * boolean that commit returns.
 */
package com.norvatro.shopkiosk.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {
	
	SharedPreferences settings;
	SharedPreferences.Editor prefEditor;
	/**
	 * isIPAddressDefault compares against this value, so it cannot tell an unset address from one
	 * saved explicitly as the default.
	 */
	private static String DEFAULT_IP = "192.168.1.0";
	Context context;
	
	public SettingsHelper(Context context)
	{
		this.context = context;
		// The keys contain spaces and must match exactly wherever else this file is read.
		settings = context.getSharedPreferences("com.norvatro.shopkiosk_preferences", Context.MODE_PRIVATE);
	}
	
    public String getIPAddress()
    {
    	return settings.getString("IP Address", DEFAULT_IP);
    }
    
    public boolean isIPAddressDefault()
    {
    	return settings.getString("IP Address", DEFAULT_IP).equals(DEFAULT_IP);
    }
    
    public void setIPAddress(String value)
    {
    	prefEditor = settings.edit();
    	prefEditor.putString("IP Address", value);
    	prefEditor.commit();
    }
    
    public String getPort()
    {
    	return settings.getString("Port", "1433");
    }
    
    public void setPort(String value)
    {
    	prefEditor = settings.edit();
    	prefEditor.putString("Port", value);
    	prefEditor.commit();
    }
    
    public String getLogo()
    {
    	return settings.getString("Logo", "");
    }
    
    public void setLogo(String value)
    {
    	prefEditor = settings.edit();
    	prefEditor.putString("Logo", value);
    	prefEditor.commit();
    }
    
    public String getPin()
    {
    	return settings.getString("Pin Num", Constants.DEFAULT_PIN);
    }
    
    public void setPin(String value)
    {
    	prefEditor = settings.edit();
    	prefEditor.putString("Pin Num", value);
    	prefEditor.commit();
    }
}
