/*
 * Asks the system to make the device discoverable for the number of seconds in the first argument,
 * registering a visibility broadcast receiver before launching the request activity.
 */
package com.bravorio.air;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class MakeDeviceDiscoverable implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] arg) {
		BluetoothExtensionContext extCtx = (BluetoothExtensionContext) context;
		
		int duration;
		try 
		{
			// The duration is read first, so a non-integer argument throws before any receiver is
			// registered or activity started.
			duration = arg[0].getAsInt();
			extCtx.registerVisibilityBroadcast(extCtx);
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
			// extensionActivity is the activity that Initialize stores on the context.
			extCtx.extensionActivity.startActivity(discoverableIntent);
		} 
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (FRETypeMismatchException e)
		{
			e.printStackTrace();
		}
		catch (FREInvalidObjectException e)
		{
			e.printStackTrace();
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		// Always returns null, whether or not the request was launched.
		return null;
	}
}
