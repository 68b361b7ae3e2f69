/*
 * Answers whether the context's Bluetooth adapter is currently in connectable-discoverable scan
 * mode.
 */
package com.bravorio.air;

import android.bluetooth.BluetoothAdapter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsDiscoverable implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) { 
		BluetoothExtensionContext extCtx = (BluetoothExtensionContext) context;
		FREObject returnData = null;
		// Connectable-only and no-scan modes both give false; returnData stays null if creating
		// the Boolean throws FREWrongThreadException.
		try 
		{
			// Reports whether the adapter's scan mode is discoverable, as an ActionScript Boolean.
			returnData = FREObject.newObject(extCtx.bluetooth.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return returnData;
	}

}
