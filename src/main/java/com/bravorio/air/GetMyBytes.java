package com.bravorio.air;

import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREReadOnlyException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Hands every byte buffered in BluetoothExtensionContext.receivedBytes to ActionScript as one new
 * ByteArray and empties the buffer.
 */
public class GetMyBytes implements FREFunction {

	@Override
	public FREByteArray call(FREContext context, FREObject[] args) {
		int length = BluetoothExtensionContext.receivedBytes.length;
		// wrap keeps a reference to the current array, so replacing the static field on the next
		// line does not change what gets copied.
		ByteBuffer byteBuffer = ByteBuffer.wrap(BluetoothExtensionContext.receivedBytes,0, length);
		// The range runs from length to the end, and length is the full length, so this always
		// leaves an empty array. Bytes arriving later start a fresh buffer.
		BluetoothExtensionContext.receivedBytes = Arrays.copyOfRange(BluetoothExtensionContext.receivedBytes, length, BluetoothExtensionContext.receivedBytes.length);
		FREByteArray freByteArray = null;
		try 
		{
			freByteArray = FREByteArray.newByteArray();
			// The length is set before acquire because the size is fixed while acquired. getBytes
			// then exposes exactly length bytes.
			freByteArray.setProperty("length",  FREObject.newObject(length));
			// The buffer from getBytes is valid only between acquire and release.
			freByteArray.acquire();
			ByteBuffer bytes = freByteArray.getBytes();
			bytes.position(0);
			bytes.put(byteBuffer);
			freByteArray.release();
		} 
		catch (FREASErrorException asErr)
		{
			BluetoothExtensionContext.toast("FREASErrorException: " + asErr.getMessage());
			Log.e("ANEBluetooth","FREASErrorException: " + asErr.getMessage() );
			asErr.printStackTrace();
		}
		catch (FREWrongThreadException threadErr) 
		{
			BluetoothExtensionContext.toast("FREWrongThreadException: " + threadErr.getMessage());
			Log.e("ANEBluetooth", "FREWrongThreadException: "+ threadErr.getMessage());
			threadErr.printStackTrace();
		}
		catch (IllegalStateException stateErr) 
		{
			BluetoothExtensionContext.toast("IllegalStateException: " + stateErr.getMessage());
			Log.e("ANEBluetooth", "IllegalStateException: "+ stateErr.getMessage());
			stateErr.printStackTrace();
		}
		catch (FRETypeMismatchException typeErr) 
		{
			BluetoothExtensionContext.toast("FRETypeMismatchException: " + typeErr.getMessage());
			Log.e("ANEBluetooth", "FRETypeMismatchException: "+ typeErr.getMessage());
			typeErr.printStackTrace();
		} 
		catch (FREInvalidObjectException invalidErr) 
		{
			BluetoothExtensionContext.toast("FREInvalidObjectException: " + invalidErr.getMessage());
			Log.e("ANEBluetooth", "FREInvalidObjectException: "+ invalidErr.getMessage());
			invalidErr.printStackTrace();
		} 
		catch (FRENoSuchNameException noSuchErr)
		{
			BluetoothExtensionContext.toast("FRENoSuchNameException: " + noSuchErr.getMessage());
			Log.e("ANEBluetooth", "FRENoSuchNameException: "+ noSuchErr.getMessage());
			noSuchErr.printStackTrace();
		}
		catch (FREReadOnlyException readOnlyErr) 
		{
			BluetoothExtensionContext.toast("FREReadOnlyException: " + readOnlyErr.getMessage());
			Log.e("ANEBluetooth", "FREReadOnlyException: "+ readOnlyErr.getMessage());
			readOnlyErr.printStackTrace();
		}
		// The buffer was emptied before the try. On any caught error the taken bytes are not
		// restored, and the result is null or an unfilled array.
		return freByteArray;
	}
}
