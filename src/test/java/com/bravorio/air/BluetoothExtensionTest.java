/*
 * Drives the extension through the HostExample helpers under Robolectric. Each test gets a fresh
 * context from setUp, calls functions by their ActionScript names, checks the returned objects as
 * text, and waits with await for status events that threads or receivers dispatch. tearDown
 * disposes the context, so receivers are unregistered and listening and reading threads stop
 * before the next test.
 */
package com.bravorio.air;

import static com.bravorio.air.HostExample.INSECURE_UUID;
import static com.bravorio.air.HostExample.SECURE_UUID;
import static com.bravorio.air.HostExample.await;
import static com.bravorio.air.HostExample.byteArray;
import static com.bravorio.air.HostExample.bytes;
import static com.bravorio.air.HostExample.call;
import static com.bravorio.air.HostExample.connect;
import static com.bravorio.air.HostExample.device;
import static com.bravorio.air.HostExample.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothExtensionTest {
	/**
	 * This is what describe gives for the device that HostExample.device creates. 12 is the bond
	 * state BOND_BONDED that device() sets.
	 */
	private static final String TABLET = "{BTN:}Tablet{BTA:}00:11:22:33:44:03{BTB:}12";
	private BluetoothExtensionContext context;

	@Before
	public void setUp() {
		context = HostExample.start();
	}

	@After
	public void tearDown() {
		context.dispose();
	}

	private void initialize() throws Exception {
		assertEquals("true", text(call(context, "IsBTSupported")));
		// Initialize takes the insecure UUID first and the secure one second, and it returns null
		// when the radio is present.
		assertNull(call(context, "Initialize", FREObject.newObject(INSECURE_UUID), FREObject.newObject(SECURE_UUID)));
	}

	private void broadcast(Intent intent) {
		context.extensionActivity.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to the registered receiver, so its event
		// has been dispatched before await looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initializeReportsTheAdapterNameAndAddress() throws Exception {
		initialize();
		// The level joins the name and address that HostExample.start gave the radio, with "|&|"
		// between them.
		assertEquals("Host phone|&|00:11:22:AA:BB:CC", await(context, "BLUETOOTH_ANE_INITIALIZED"));
	}

	@Test
	public void withoutAnAdapterBluetoothIsNotSupported() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals("false", text(call(context, "IsBTSupported")));
		// Called with no arguments once support is switched off, Initialize returns the text
		// "notSupported".
		assertEquals("notSupported", text(call(context, "Initialize")));
		assertEquals("", await(context, "BLUETOOTH_ANE_NOT_SUPPORTED"));
	}

	@Test
	public void pairedDevicesAreListedByNameAddressAndBondState() throws Exception {
		initialize();
		// The order is the insertion order of the LinkedHashSet in HostExample.start: Headset
		// before Printer.
		assertEquals("[{BTN:}Headset{BTA:}00:11:22:33:44:01{BTB:}12, {BTN:}Printer{BTA:}00:11:22:33:44:02{BTB:}12]",
				text(call(context, "GetPairedDevices")));
	}

	@Test
	public void discoverableRequestCarriesTheDurationAndReportsTheScanMode() throws Exception {
		initialize();
		assertNull(call(context, "MakeDeviceDiscoverable", FREObject.newObject(120)));
		Intent request = shadowOf(context.extensionActivity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
		assertEquals(120, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// Asking to be discoverable does not change the scan mode by itself, so the result stays
		// false until the test sets the mode, as the user's consent would.
		assertEquals("false", text(call(context, "IsDiscoverable")));
		shadowOf(context.bluetooth).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		assertEquals("true", text(call(context, "IsDiscoverable")));
		broadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
		// 23 is SCAN_MODE_CONNECTABLE_DISCOVERABLE, sent as a decimal string.
		assertEquals("23", await(context, "BLUETOOTH_SCANMODE"));
	}

	@Test
	public void discoveryStateFoundDevicesAndItsEndAreReported() throws Exception {
		initialize();
		context.bluetooth.startDiscovery();
		// A running discovery does not make the device discoverable, because only the scan mode
		// counts.
		assertEquals("false", text(call(context, "IsDiscoverable")));
		BluetoothDevice tablet = device("00:11:22:33:44:03", "Tablet");
		broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tablet));
		assertEquals(TABLET, await(context, "BLUETOOTH_DEVICE_FOUND"));
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertEquals("", await(context, "BLUETOOTH_DISCOVERY_FINISHED"));
	}

	@Test
	public void serverModeAcceptsADeviceUntilItIsTurnedOff() throws Exception {
		initialize();
		call(context, "AllowincomingConnections", FREObject.newObject(true));
		assertEquals("on", await(context, "BLUETOOTH_SERVERMODE"));
		connect(context, device("00:11:22:33:44:03", "Tablet"));
		assertEquals(TABLET, await(context, "BLUETOOTH_CONNECTED"));
		// Turning server mode off closes the accepted socket as well. Its read thread then reports
		// the same device disconnected, and with no connection left SendData returns false.
		call(context, "AllowincomingConnections", FREObject.newObject(false));
		assertEquals(TABLET, await(context, "BLUETOOTH_DISCONNECTED"));
		assertEquals("off", await(context, "BLUETOOTH_SERVERMODE"));
		assertEquals("false", text(call(context, "SendData", byteArray(new byte[] {1}))));
	}

	@Test
	public void bytesFromTheDeviceAreHandedOverOnceAndSentBytesReachIt() throws Exception {
		initialize();
		call(context, "AllowincomingConnections", FREObject.newObject(true));
		BluetoothSocket remote = connect(context, device("00:11:22:33:44:03", "Tablet"));
		shadowOf(remote).getInputStreamFeeder().write(new byte[] {1, 2, 3});
		// The level counts every byte waiting, here 3.
		assertEquals("3", await(context, "BLUETOOTH_RECEIVED_DATA"));
		shadowOf(remote).getInputStreamFeeder().write(new byte[] {4});
		// await returns the latest level and can still see "3" before the read thread appends the
		// fourth byte, so the test polls for up to about five seconds.
		for (int i = 0; i < 500 && !"4".equals(await(context, "BLUETOOTH_RECEIVED_DATA")); i++) {
			Thread.sleep(10);
		}
		assertEquals("4", await(context, "BLUETOOTH_RECEIVED_DATA"));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, bytes((FREByteArray) call(context, "GetMyBytes")));
		// GetMyBytes hands over every waiting byte and empties the store, so a second call gets an
		// empty array.
		assertArrayEquals(new byte[0], bytes((FREByteArray) call(context, "GetMyBytes")));

		assertEquals("true", text(call(context, "SendData", byteArray(new byte[] {7, 8}))));
		byte[] sent = new byte[2];
		// The sink holds what SendData wrote to the socket's output stream.
		assertEquals(2, shadowOf(remote).getOutputStreamSink().read(sent));
		assertArrayEquals(new byte[] {7, 8}, sent);
	}

	@Test
	public void sendingWithNothingConnectedFailsWithAnEvent() throws Exception {
		initialize();
		assertEquals("false", text(call(context, "SendData", byteArray(new byte[] {1}))));
		// await throws AssertionError when the event never comes, so this line is the assertion.
		await(context, "BLUETOOTH_SEND_BYTEARRAY_READ_ERROR");
	}

	@Test
	public void toastShowsTheMessage() throws Exception {
		initialize();
		assertEquals("true", text(call(context, "AndroidToastMessage", FREObject.newObject("Hi"))));
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
	}
}
