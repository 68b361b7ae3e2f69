package com.bravorio.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsDiscoverable implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) { 
		BluetoothExtensionContext extCtx = (BluetoothExtensionContext) context;
		FREObject returnData = null;
		try 
		{
			// Reports isDiscovering, whether a device scan is running, as an ActionScript Boolean.
			returnData = FREObject.newObject(extCtx.bluetooth.isDiscovering());
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return returnData;
	}

}
