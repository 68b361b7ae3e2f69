/*
 * Looks up the default Bluetooth adapter, stores it on the context for the other functions, and
 * answers with the string "true" or "false" rather than a Boolean.
 */
package com.bravorio.air;

import android.bluetooth.BluetoothAdapter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsBTSupported implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		BluetoothExtensionContext extCtx = (BluetoothExtensionContext) context;
		extCtx.bluetooth = BluetoothAdapter.getDefaultAdapter();
		FREObject result = null;
		try 
		{
			// A null default adapter means the device has no Bluetooth.
			if (extCtx.bluetooth == null) 
			{
				result = FREObject.newObject("false");
			}
			else
			{
				result = FREObject.newObject("true");
			}
		} 
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
