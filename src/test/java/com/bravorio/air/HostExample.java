/*
 * Plays the AIR host and an ActionScript caller around the extension under Robolectric. start
 * prepares the radio and bonded devices, creates the context through BluetoothExtension, and hands
 * it an Activity. call looks a function up by name, and connect makes a device connect to the
 * secure listening socket. await polls the dispatched events, while byteArray, bytes and text
 * convert between Java values and FRE objects. run walks through one session and prints each
 * result and every event.
 */
package com.bravorio.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host example: does the AIR runtime's and an ActionScript app's part around the extension, under
 * Robolectric, which plays Android and its Bluetooth radio and remote devices. Start it with
 * {@code mvn -q test -Dtest=HostExample}. The helpers here are the host's, and the tests use them.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	/**
	 * Passed to Initialize, insecure first, as the tests and run do.
	 */
	static final String SECURE_UUID = "fa87c0d0-afac-11de-8a39-0800200c9a66";
	static final String INSECURE_UUID = "8ce255c0-200a-11e0-ac64-0800200c9a66";

	/** Gives the radio a name, an address and two bonded devices, and creates the context. */
	static BluetoothExtensionContext start() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.setName("Host phone");
		// The address is set through the shadow, as BluetoothAdapter has no public setter for it.
		shadowOf(adapter).setAddress("00:11:22:AA:BB:CC");
		// Insertion order is kept, and the expected paired list follows it.
		Set<BluetoothDevice> bonded = new LinkedHashSet<>();
		bonded.add(device("00:11:22:33:44:01", "Headset"));
		bonded.add(device("00:11:22:33:44:02", "Printer"));
		shadowOf(adapter).setBondedDevices(bonded);
		// setup drives the Activity through create, start and resume, so it can register receivers
		// and start activities.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// createContext ignores the type, so the empty string is enough.
		BluetoothExtensionContext context = (BluetoothExtensionContext) new BluetoothExtension().createContext("");
		context.setActivity(activity);
		return context;
	}

	static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		return device;
	}

	static FREObject call(FREContext context, String name, FREObject... args) {
		// getFunctions builds a fresh map on each call. An unknown name gets null from the map and
		// fails with a NullPointerException.
		return context.getFunctions().get(name).call(context, args);
	}

	/** A remote device connects to the listening (secure) socket; returns its side. */
	static BluetoothSocket connect(BluetoothExtensionContext context, BluetoothDevice device) throws Exception {
		// servers.get(0) is the secure socket, so server mode must already be on, or the empty
		// list throws IndexOutOfBoundsException. The returned socket is the one accept hands to
		// the extension, and waiting for BLUETOOTH_CONNECTED makes sure its read thread is
		// running.
		BluetoothSocket socket = shadowOf(context.servers.get(0)).deviceConnected(device);
		await(context, "BLUETOOTH_CONNECTED");
		return socket;
	}

	/** Waits for an event with this code, which may come from any thread; returns the latest one. */
	static String await(FREContext context, String code) throws InterruptedException {
		// 500 tries of 10 ms give about five seconds before the AssertionError. The whole list is
		// scanned each time and the last match wins, so events "3" then "4" return "4".
		for (int i = 0; i < 500; i++) {
			String level = null;
			for (String[] event : context.getDispatchedEvents()) {
				level = event[0].equals(code) ? event[1] : level;
			}
			if (level != null) {
				return level;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no event " + code);
	}

	static FREByteArray byteArray(byte[] bytes) throws Exception {
		FREByteArray array = FREByteArray.newByteArray();
		// The length is set before writing, because putting bytes into the zero-length buffer of a
		// new array would overflow it. getBytes is only valid between acquire and release.
		array.setProperty("length", FREObject.newObject(bytes.length));
		array.acquire();
		array.getBytes().put(bytes);
		array.release();
		return array;
	}

	static byte[] bytes(FREByteArray array) throws Exception {
		byte[] bytes = new byte[(int) array.getLength()];
		array.acquire();
		array.getBytes().get(bytes);
		array.release();
		return bytes;
	}

	/**
	 * null becomes "null", and a byte array is decoded as UTF-8. An array becomes its items
	 * converted one by one, joined by ", " inside brackets, such as "[a, b]". Other values are
	 * read as a string, or as a boolean if that mismatches. An int value fails both ways, and the
	 * mismatch is thrown.
	 */
	static String text(FREObject result) throws Exception {
		if (result == null) {
			return "null";
		} else if (result instanceof FREByteArray) {
			return new String(bytes((FREByteArray) result), StandardCharsets.UTF_8);
		} else if (result instanceof FREArray) {
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < ((FREArray) result).getLength(); i++) {
				items.append(i == 0 ? "" : ", ").append(text(((FREArray) result).getObjectAt(i)));
			}
			return "[" + items + "]";
		}
		try {
			return result.getAsString();
		} catch (FRETypeMismatchException e) {
			return String.valueOf(result.getAsBool());
		}
	}

	@Test
	public void run() throws Exception {
		BluetoothExtensionContext context = start();
		System.out.println("IsBTSupported -> " + text(call(context, "IsBTSupported")));
		System.out.println("Initialize -> " + text(call(context, "Initialize",
				FREObject.newObject(INSECURE_UUID), FREObject.newObject(SECURE_UUID))));
		System.out.println("GetPairedDevices -> " + text(call(context, "GetPairedDevices")));
		System.out.println("AllowincomingConnections(true) -> "
				+ text(call(context, "AllowincomingConnections", FREObject.newObject(true))));

		BluetoothSocket remote = connect(context, device("00:11:22:33:44:03", "Tablet"));
		// Bytes written to the feeder come out of the socket's input stream, where the extension's
		// read thread picks them up.
		shadowOf(remote).getInputStreamFeeder().write("hello".getBytes(StandardCharsets.UTF_8));
		await(context, "BLUETOOTH_RECEIVED_DATA");
		System.out.println("GetMyBytes -> " + text(call(context, "GetMyBytes")));

		System.out.println("SendData(\"ping\") -> " + text(call(context, "SendData",
				byteArray("ping".getBytes(StandardCharsets.UTF_8)))));
		byte[] sent = new byte[4];
		// This reads the four bytes that SendData wrote to the socket's output stream.
		shadowOf(remote).getOutputStreamSink().read(sent);
		System.out.println("  the remote device read: " + new String(sent, StandardCharsets.UTF_8));

		System.out.println("MakeDeviceDiscoverable(120) -> "
				+ text(call(context, "MakeDeviceDiscoverable", FREObject.newObject(120))));
		Intent request = shadowOf(context.extensionActivity).getNextStartedActivity();
		System.out.println("  started " + request.getAction() + ", duration "
				+ request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// Setting the mode directly plays the user accepting the request.
		shadowOf(context.bluetooth).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		System.out.println("  the user accepts: the scan mode is now connectable and discoverable");
		System.out.println("IsDiscoverable -> " + text(call(context, "IsDiscoverable")));
		System.out.println("AndroidToastMessage -> " + text(call(context, "AndroidToastMessage",
				FREObject.newObject("Hello from ActionScript"))));
		System.out.println("  toast shown: " + ShadowToast.getTextOfLatestToast());
		System.out.println("AllowincomingConnections(false) -> "
				+ text(call(context, "AllowincomingConnections", FREObject.newObject(false))));
		// Waiting lets the read thread see the closed socket and report it before the events are
		// listed.
		await(context, "BLUETOOTH_DISCONNECTED");

		// Every event is printed in dispatch order, as {code, level}.
		for (String[] event : context.getDispatchedEvents()) {
			System.out.println("event " + event[0] + " \"" + event[1] + "\"");
		}
		context.dispose();
	}
}
