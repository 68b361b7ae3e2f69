/*
 * Shows a toast with the string passed as the first argument through the static
 * BluetoothExtensionContext.toast, and returns a boolean true object to the caller.
 */
package com.bravorio.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class AndroidToastMessage implements FREFunction {
	FREObject result =null;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
	
		try {
			// The result is created before the argument is read, so true is returned even when
			// reading the message fails and that exception is caught.
			result = FREObject.newObject(true);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		
		try
		{
			String message = args[0].getAsString();
			result = FREObject.newObject(true);
			BluetoothExtensionContext.toast(message);
		} catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FRETypeMismatchException e) {
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
		return result;
	}

}
