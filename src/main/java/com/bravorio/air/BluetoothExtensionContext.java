/*
 * Keeps the Bluetooth state that the registered function objects share and reports radio activity
 * to ActionScript as status events through edispatcher. acceptIncomingConnections opens two
 * listening sockets, and each is served by a daemon thread that loops on accept. Each accepted
 * socket joins connections and is read on its own thread, which appends its bytes to the static
 * receivedBytes. closeAllConnections closes every socket, which ends those loops, and then
 * interrupts the threads. dispose unregisters the broadcast receivers before doing the same.
 */
package com.bravorio.air;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Bluetooth state that the functions share, and does their radio work: broadcasts,
 * listening for incoming connections, reading from and writing to connected devices.
 */
public class BluetoothExtensionContext extends FREContext {
	private static final String TAG = "ANEBluetooth";

	/**
	 * edispatcher and toast read this static field, so they fail with a NullPointerException until
	 * it is set, and they only reach the context it names.
	 */
	public static BluetoothExtensionContext _context;
	public static boolean allowIncoming;
	/**
	 * acceptIncomingConnections listens on these two UUIDs, so they must be set before it runs.
	 */
	public static UUID MY_UUID_SECURE;
	public static UUID MY_UUID_INSECURE;
	/** Bytes read from connected devices that GetMyBytes has not taken yet. */
	public static byte[] receivedBytes = new byte[0];

	/**
	 * acceptIncomingConnections dereferences this adapter, so it must be set first.
	 */
	public BluetoothAdapter bluetooth;
	/**
	 * The receivers are registered on and unregistered from this Activity, and toast uses it.
	 */
	public Activity extensionActivity;

	/**
	 * Each receiver is null while it is not registered, and the register methods use that null as
	 * their "not yet" test.
	 */
	private BroadcastReceiver discoveryReceiver;
	private BroadcastReceiver visibilityReceiver;
	/** Listening sockets, secure first; the host example connects a device through them. */
	final List<BluetoothServerSocket> servers = new CopyOnWriteArrayList<>();
	/**
	 * Copy-on-write, because read threads remove their socket while write or closeAllConnections
	 * may be iterating over the list.
	 */
	private final List<BluetoothSocket> connections = new CopyOnWriteArrayList<>();
	/**
	 * Every started thread stays here until closeAllConnections, even after it ends, so that it
	 * can be interrupted.
	 */
	private final List<Thread> threads = new CopyOnWriteArrayList<>();

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map with new function objects is built on each call, so shared state has to live
		// on the context, not in the functions.
		Map<String, FREFunction> functions = new HashMap<>();
		functions.put("IsBTSupported", new IsBTSupported());
		functions.put("Initialize", new Initialize());
		functions.put("GetPairedDevices", new GetPairedDevices());
		functions.put("MakeDeviceDiscoverable", new MakeDeviceDiscoverable());
		functions.put("IsDiscoverable", new IsDiscoverable());
		functions.put("AllowincomingConnections", new AllowincomingConnections());
		functions.put("SendData", new SendData());
		functions.put("GetMyBytes", new GetMyBytes());
		functions.put("AndroidToastMessage", new AndroidToastMessage());
		return functions;
	}

	@Override
	public void dispose() {
		// Android throws IllegalArgumentException when a receiver that was never registered is
		// unregistered, so null receivers are skipped.
		for (BroadcastReceiver receiver : new BroadcastReceiver[] {discoveryReceiver, visibilityReceiver}) {
			if (receiver != null) {
				extensionActivity.unregisterReceiver(receiver);
			}
		}
		// Cleared so that a later register call registers a fresh receiver instead of returning
		// early.
		discoveryReceiver = null;
		visibilityReceiver = null;
		closeAllConnections();
	}

	public static void edispatcher(String type, String data) {
		_context.dispatchStatusEventAsync(type, data);
	}

	public static void toast(String message) {
		Toast.makeText(_context.extensionActivity, message, Toast.LENGTH_SHORT).show();
	}

	public void loge(String message, Exception e) {
		Log.e(TAG, message, e);
	}

	/** The device in GetPairedDevices' shape. */
	static String describe(BluetoothDevice device) {
		// For example, a bonded device named Tablet at 00:11:22:33:44:03 gives
		// {BTN:}Tablet{BTA:}00:11:22:33:44:03{BTB:}12, where 12 is BOND_BONDED. A device with no
		// name gives "null" there.
		return "{BTN:}" + device.getName() + "{BTA:}" + device.getAddress() + "{BTB:}" + device.getBondState();
	}

	/** Reports found devices and the end of a discovery. */
	public void registerBroadCast(BluetoothExtensionContext ctx) {
		if (discoveryReceiver != null) {
			return;
		}
		discoveryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter admits only two actions, so any action other than ACTION_FOUND is the
				// end of discovery.
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					edispatcher("BLUETOOTH_DEVICE_FOUND", describe(device));
				} else {
					edispatcher("BLUETOOTH_DISCOVERY_FINISHED", "");
				}
			}
		};
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		ctx.extensionActivity.registerReceiver(discoveryReceiver, filter);
	}

	/** Reports each change of the scan mode, such as the one a discoverable request makes. */
	public void registerVisibilityBroadcast(BluetoothExtensionContext ctx) {
		if (visibilityReceiver != null) {
			return;
		}
		visibilityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The mode is sent as a decimal string, for example 23 for
				// SCAN_MODE_CONNECTABLE_DISCOVERABLE. An intent with no mode gives
				// BluetoothAdapter.ERROR.
				edispatcher("BLUETOOTH_SCANMODE", String.valueOf(intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR)));
			}
		};
		ctx.extensionActivity.registerReceiver(visibilityReceiver, new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));
	}

	/** Listens on both UUIDs; each accepted device is read on a thread of its own. */
	public void acceptIncomingConnections() {
		try {
			// The secure socket goes into servers first, so servers.get(0) is always the secure
			// one. If the insecure listen then fails, the secure socket is already listening when
			// the IllegalStateException is thrown.
			listen(bluetooth.listenUsingRfcommWithServiceRecord(TAG, MY_UUID_SECURE));
			listen(bluetooth.listenUsingInsecureRfcommWithServiceRecord(TAG, MY_UUID_INSECURE));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot listen for connections", e);
		}
	}

	private void listen(BluetoothServerSocket server) {
		servers.add(server);
		start(() -> {
			try {
				// Each accept blocks until a device connects. The loop ends only when accept
				// throws, as it does once closeAllConnections closes the socket.
				while (true) {
					connected(server.accept());
				}
			} catch (IOException e) {
				// The socket was closed: no more devices are accepted.
			}
		});
	}

	private void connected(BluetoothSocket socket) {
		// The socket is added before the event, so a write made in answer to BLUETOOTH_CONNECTED
		// reaches this device.
		connections.add(socket);
		BluetoothDevice device = socket.getRemoteDevice();
		edispatcher("BLUETOOTH_CONNECTED", describe(device));
		start(() -> {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = socket.getInputStream();
				for (int count; (count = in.read(buffer)) != -1; ) {
					// The level is the total of bytes now waiting, not the size of this chunk.
					// Three bytes and then one byte, with nothing taken in between, give "3" and
					// then "4".
					edispatcher("BLUETOOTH_RECEIVED_DATA", String.valueOf(append(buffer, count)));
				}
			} catch (IOException e) {
				loge("Connection lost", e);
			}
			// This runs at end of stream (-1) and after a read error alike, so every connection
			// ends with BLUETOOTH_DISCONNECTED.
			connections.remove(socket);
			edispatcher("BLUETOOTH_DISCONNECTED", describe(device));
		});
	}

	/** Adds bytes to receivedBytes and returns how many now wait there. */
	private static synchronized int append(byte[] bytes, int count) {
		// The method is static and synchronized because several read threads append to the same
		// array. Only the first count bytes of the reused buffer are copied: {1,2,3} plus one byte
		// 4 becomes {1,2,3,4}, and the method returns 4.
		byte[] joined = Arrays.copyOf(receivedBytes, receivedBytes.length + count);
		System.arraycopy(bytes, 0, joined, receivedBytes.length, count);
		receivedBytes = joined;
		return joined.length;
	}

	private void start(Runnable job) {
		Thread thread = new Thread(job);
		// Daemon threads blocked in accept or read do not keep the JVM from exiting.
		thread.setDaemon(true);
		threads.add(thread);
		thread.start();
	}

	public void closeAllConnections() {
		// Server sockets are closed first, so no new device is accepted while connections close. A
		// failure on one socket is logged, and the rest are still closed.
		List<Closeable> sockets = new ArrayList<>(servers);
		sockets.addAll(connections);
		for (Closeable socket : sockets) {
			try {
				socket.close();
			} catch (IOException e) {
				loge("Cannot close a socket", e);
			}
		}
		servers.clear();
		connections.clear();
		// Wakes threads still blocked in accept or read.
		for (Thread thread : threads) {
			thread.interrupt();
		}
		threads.clear();
	}

	public void write(byte[] bytes) throws IOException {
		if (connections.isEmpty()) {
			throw new IOException("No device is connected");
		}
		// The same bytes go to each connected socket in turn. An IOException from one socket stops
		// the loop, so the sockets after it get nothing. An empty list throws instead of doing
		// nothing.
		for (BluetoothSocket socket : connections) {
			socket.getOutputStream().write(bytes);
		}
	}
}
