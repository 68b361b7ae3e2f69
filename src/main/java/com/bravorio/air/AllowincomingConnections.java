/*
 * Switches incoming Bluetooth connections on or off from a boolean first argument, storing it in
 * the shared static allowIncoming flag, then accepting incoming connections or closing all of them
 * and dispatching BLUETOOTH_SERVERMODE as "on" or "off".
 */
package com.bravorio.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class AllowincomingConnections implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        BluetoothExtensionContext _context = (BluetoothExtensionContext) context;

        try
        {
            boolean allow = args[0].getAsBool();

            // The flag is set before either branch runs, so it keeps the requested value even if
            // the call below throws IllegalStateException.
            BluetoothExtensionContext.allowIncoming = allow;
            if (allow) {
                _context.acceptIncomingConnections();
                BluetoothExtensionContext.edispatcher("BLUETOOTH_SERVERMODE", "on");
            }else{
                _context.closeAllConnections();
                BluetoothExtensionContext.edispatcher("BLUETOOTH_SERVERMODE", "off");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FRETypeMismatchException e) {
            e.printStackTrace();
        } catch (FREInvalidObjectException e) {
            e.printStackTrace();
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        // Returns null in every case, so the caller gets no result value.
        return null;

    }
}
