package com.bravorio.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's initializer, as its descriptor names it: the AIR runtime creates the context
 * through it.
 */
public class BluetoothExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new BluetoothExtensionContext();
	}

	@Override
	public void dispose() {
	}
}
