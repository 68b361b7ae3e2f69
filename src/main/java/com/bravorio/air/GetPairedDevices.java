/*
 * Builds an ActionScript array with one string per bonded Bluetooth device, each made by
 * BluetoothExtensionContext.describe, reading the adapter held in the context's bluetooth field,
 * which IsBTSupported assigns.
 */
package com.bravorio.air;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.util.Iterator;
import java.util.Set;

public class GetPairedDevices implements FREFunction {
	@Override
	public FREArray call(FREContext context , FREObject[] args) { 
		BluetoothExtensionContext extCtx = (BluetoothExtensionContext) context;
		FREArray list = null;
		try {
			list = FREArray.newArray(0);
		} catch (FREASErrorException e1) {
			e1.printStackTrace();
		} catch (FREWrongThreadException e1) {
			e1.printStackTrace();
		}
		// index advances only after setObjectAt succeeds, so a failed device leaves no gap: with
		// three devices where the second fails, the array holds two entries at 0 and 1.
		int index= 0;
		Set<BluetoothDevice> btDevices = extCtx.bluetooth.getBondedDevices();
		Iterator<BluetoothDevice> it = btDevices.iterator();
		while(it.hasNext()){
			BluetoothDevice bt = it.next();
			try {
				FREObject deviceInfo = FREObject.newObject(BluetoothExtensionContext.describe(bt));
				list.setObjectAt(index, deviceInfo);
				index = index+1;
			} catch (FREWrongThreadException e) {
				e.printStackTrace();
			} catch (FREInvalidObjectException e) {
				e.printStackTrace();
			} catch (FRETypeMismatchException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
}
