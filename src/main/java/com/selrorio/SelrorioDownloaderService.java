/*
 * Gives the downloader library the alarm receiver class, public key and salt it asks for. The key
 * comes from a static field that SelrorioDownloaderClient fills.
 */
package com.selrorio;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SelrorioDownloaderService extends DownloaderService 
{
	public static String KEY;
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public String getAlarmReceiverClassName() 
	{
		return SelrorioAlarmReceiver.class.getName();
	}
	
	@Override
	public String getPublicKey() 
	{
		return KEY;
	}
	
	@Override
	public byte[] getSALT() 
	{
		return SALT;
	}
}
