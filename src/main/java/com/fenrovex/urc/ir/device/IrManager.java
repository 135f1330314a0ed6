package com.fenrovex.urc.ir.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.base.Logger;
import com.fenrovex.urc.activity.URCActivityBase;
import com.fenrovex.urc.ir.device.connection.IrBeaconListener;
import com.fenrovex.urc.ir.device.connection.IrConnectionHandler;
import com.fenrovex.urc.ir.device.event.IrConnectionStatus;
import com.fenrovex.urc.ir.device.event.IrEventListener;
import com.fenrovex.urc.ir.hardware.accessory.AccessoryInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * The connection to the Bluetooth IR beacon. The beacon is the paired device that offers the
 * serial port service; once connected it announces itself in one line,
 * "manufacturer;model;serial;firmware;hardware", the revisions as dotted numbers ("1.2.0").
 * Status changes reach the listeners on the main thread.
 */
public class IrManager {

	private static final String logTag = IrManager.class.getName();
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static IrManager instance_ = null;

	protected IrEventListener listener_ = null;
	protected IrBeaconListener beaconListener_ = null;
	protected IrConnectionStatus status_ = IrConnectionStatus.DISCONNECTED;
	protected BluetoothSocket socket_ = null;
	protected AccessoryInfo accessoryInfo_ = null;

	/**
	 * Set once Bluetooth has been asked for, so a refusal is not asked again on every resume;
	 * cleared when Bluetooth is found on.
	 */
	protected boolean enableRequested_ = false;

	public static synchronized IrManager getInstance() {
		if (instance_ == null) {
			instance_ = new IrManager();
		}
		return instance_;
	}

	public synchronized void setListener(IrEventListener listener) {
		listener_ = listener;
	}

	public synchronized void setListener(IrBeaconListener listener) {
		beaconListener_ = listener;
	}

	/**
	 * Connects to the device, or with none to the paired beacon. Unless reconnect is set, an
	 * existing connection is joined: the listeners hear CONNECTED again. While Bluetooth is off
	 * the current activity asks for it, and the listener's handler hears the answer.
	 */
	public synchronized void connect(BluetoothDevice device, boolean reconnect) {
		if (status_ == IrConnectionStatus.CONNECTED && !reconnect) {
			setStatus(IrConnectionStatus.CONNECTED);
			return;
		}
		if (status_ == IrConnectionStatus.CONNECTING) {
			return;
		}
		disconnect();

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Logger.warn(logTag, "No Bluetooth");
			return;
		}
		if (!adapter.isEnabled()) {
			Activity activity = ApplicationBase.getCurrentActivity();
			if (!enableRequested_ && activity instanceof URCActivityBase && listener_ instanceof IrConnectionHandler) {
				enableRequested_ = true;
				((URCActivityBase) activity).requestBluetoothEnable((IrConnectionHandler) listener_);
			}
			return;
		}
		enableRequested_ = false;

		final BluetoothDevice beacon = device != null ? device : pairedBeacon(adapter);
		if (beacon == null) {
			Logger.warn(logTag, "No paired IR beacon");
			return;
		}
		setStatus(IrConnectionStatus.CONNECTING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				open(beacon);
			}
		}, "IrManager").start();
	}

	public synchronized void disconnect() {
		if (socket_ != null) {
			setStatus(IrConnectionStatus.DISCONNECTING);
			try {
				socket_.close();
			} catch (IOException e) {
				Logger.warn(logTag, "Close failed", e);
			}
			socket_ = null;
			accessoryInfo_ = null;
			setStatus(IrConnectionStatus.DISCONNECTED);
		}
	}

	public synchronized IrConnectionStatus getConnectionStatus() {
		return status_;
	}

	/**
	 * What the connected beacon said of itself; null while not connected.
	 */
	public synchronized AccessoryInfo getAccessoryInfo() {
		return accessoryInfo_;
	}

	private static BluetoothDevice pairedBeacon(BluetoothAdapter adapter) {
		Set<BluetoothDevice> devices = adapter.getBondedDevices();
		if (devices != null) {
			for (BluetoothDevice device : devices) {
				ParcelUuid[] uuids = device.getUuids();
				if (uuids != null && Arrays.asList(uuids).contains(new ParcelUuid(SERIAL_PORT))) {
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * Runs off the main thread: the socket's connect and read block.
	 */
	private void open(BluetoothDevice device) {
		BluetoothSocket socket = null;
		try {
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			synchronized (this) {
				socket_ = socket;
			}
			socket.connect();
			AccessoryInfo info = readInfo(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine());
			synchronized (this) {
				// A disconnect while connecting has dropped this socket.
				if (socket_ == socket) {
					accessoryInfo_ = info;
					setStatus(IrConnectionStatus.CONNECTED);
				}
			}
		} catch (Exception e) {
			Logger.warn(logTag, "Beacon connection failed", e);
			synchronized (this) {
				if (socket_ == socket) {
					socket_ = null;
					setStatus(IrConnectionStatus.DISCONNECTED);
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException closeError) {
					Logger.warn(logTag, "Close failed", closeError);
				}
			}
		}
	}

	private static AccessoryInfo readInfo(String line) throws IOException {
		String[] fields = line == null ? new String[0] : line.split(";");
		if (fields.length != 5) {
			throw new IOException("Beacon did not announce itself: " + line);
		}
		return new AccessoryInfo(fields[0], fields[1], fields[2], revision(fields[3]), revision(fields[4]));
	}

	private static float[] revision(String text) throws IOException {
		String[] parts = text.split("\\.");
		if (parts.length != 3) {
			throw new IOException("Bad revision: " + text);
		}
		float[] revision = new float[3];
		for (int i = 0; i < 3; i++) {
			revision[i] = Float.parseFloat(parts[i]);
		}
		return revision;
	}

	/**
	 * Keeps the status and tells the listeners, on the main thread.
	 */
	private void setStatus(final IrConnectionStatus status) {
		status_ = status;
		ApplicationBase.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IrEventListener listener;
				IrBeaconListener beaconListener;
				synchronized (IrManager.this) {
					listener = listener_;
					beaconListener = beaconListener_;
				}
				if (listener != null) {
					listener.onConnectionStatusChanged(status);
				}
				if (status == IrConnectionStatus.CONNECTED && beaconListener != null) {
					beaconListener.onBeaconConnected();
				}
			}
		});
	}
}
