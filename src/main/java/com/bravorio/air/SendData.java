/*
 * Copies an ActionScript ByteArray into a Java array, hands it to the context's write method and
 * answers "true"; any exception is logged, dispatched as BLUETOOTH_SEND_BYTEARRAY_READ_ERROR and
 * answered with "false".
 */
package com.bravorio.air;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.nio.ByteBuffer;

public class SendData implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		BluetoothExtensionContext extCtx = (BluetoothExtensionContext)context;
		FREObject result = null;
		// Get the message bytes and write them out
		try
		{
			FREByteArray freBytes = (FREByteArray)args[0];
			freBytes.acquire();
			ByteBuffer byteBuf = freBytes.getBytes();
			// Bytes are copied out while acquired, since the buffer from getBytes is only valid
			// until release.
			byte[] rawBytes = new byte[(int)freBytes.getLength()];
			byteBuf.get(rawBytes);
			freBytes.release();
			extCtx.write(rawBytes);
			result = FREObject.newObject("true");
		}
		catch (Exception e)
		{
			// The catch takes any Exception, so a failure inside write is also reported as a read
			// error.
			extCtx.loge("An error occurred while reading the ByteArray", e);
			BluetoothExtensionContext.edispatcher("BLUETOOTH_SEND_BYTEARRAY_READ_ERROR", e.toString());
			try 
			{
				result = FREObject.newObject("false");
			}
			catch (FREWrongThreadException e1) 
			{
				e1.printStackTrace();
			}
		}	
		return result;
	}
}
