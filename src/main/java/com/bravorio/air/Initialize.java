/*
 * Saves the activity and publishes the context statically, then branches on the context's
 * bluetooth field, which stays null until something such as IsBTSupported assigns it. With no
 * adapter it answers "notSupported" and dispatches BLUETOOTH_ANE_NOT_SUPPORTED; otherwise it reads
 * two UUID strings, registers the broadcast receiver, stores the UUIDs and dispatches
 * BLUETOOTH_ANE_INITIALIZED.
 */
package com.bravorio.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.util.UUID;

public class Initialize implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		BluetoothExtensionContext extCtx = (BluetoothExtensionContext) context;
		extCtx.extensionActivity = extCtx.getActivity();
		BluetoothExtensionContext._context = extCtx; //get context to be available as static
		FREObject returnData = null;
		if (extCtx.bluetooth == null)
		{
			// Device does not support Bluetooth
			try 
			{
				returnData = FREObject.newObject("notSupported");
			} catch (FREWrongThreadException e) 
			{} catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			BluetoothExtensionContext.edispatcher("BLUETOOTH_ANE_NOT_SUPPORTED", "");

		}
		else
		{
			String ANE_INSECURE_UUID = null;
			String ANE_SECURE_UUID = null;
			try
			{
				// The first argument is the insecure UUID and the second the secure one, the
				// reverse order of the assignments below.
				ANE_INSECURE_UUID = args[0].getAsString();
				ANE_SECURE_UUID = args[1].getAsString();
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
			extCtx.registerBroadCast(extCtx);
			BluetoothExtensionContext.MY_UUID_SECURE = UUID.fromString(ANE_SECURE_UUID);
			BluetoothExtensionContext.MY_UUID_INSECURE = UUID.fromString(ANE_INSECURE_UUID);
			// The payload joins adapter name and address with "|&|", e.g.
			// "Phone|&|00:11:22:33:44:55".
			BluetoothExtensionContext.edispatcher("BLUETOOTH_ANE_INITIALIZED", extCtx.bluetooth.getName().toString() + "|&|" + extCtx.bluetooth.getAddress().toString());
		}
		// Only the not-supported branch sets returnData, so success returns null.
		return returnData;
	}


}
