/*
 * Checks that the phone activity connects to a paired IR beacon over Bluetooth and reports it to
 * the backend. pairBeacon turns Bluetooth on, bonds one fake device that offers the serial port
 * service and queues its identity line, and waitForConnected polls until the IR manager reports a
 * connection. Both helpers are also used by other tests. The tests cover a connection with toast
 * and backend check-in, asking to enable Bluetooth when it is off, and not asking again after the
 * user refuses.
 */
package com.fenrovex.urc.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.urc.R;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.activity.URCPhoneActivity;
import com.fenrovex.urc.analytics.AnalyticsTracker;
import com.fenrovex.urc.config.AccessoryManager;
import com.fenrovex.urc.ir.device.IrManager;
import com.fenrovex.urc.ir.device.event.IrConnectionStatus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * The standard Bluetooth serial port profile UUID; the fake beacon advertises it and its
     * socket is opened on it.
     */
    static final ParcelUuid SERIAL_PORT = ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** A paired beacon that announces itself once connected; Bluetooth on. */
    static BluetoothAdapter pairBeacon() throws Exception {
        // Turns the IR beacon setting on, without which the activity is not expected to look for a
        // beacon.
        PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getAppContext()).edit()
                .putBoolean(AccessoryManager.SETTING_IR_BEACON, true).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice beacon = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(beacon).setUuids(new ParcelUuid[] { SERIAL_PORT });
        shadowOf(adapter).setBondedDevices(Collections.singleton(beacon));
        // Queues the beacon's identity line on the socket's input so that a read after connecting
        // yields it; the tests later expect serial B-1001 and firmware 1.2.0 from it.
        shadowOf(beacon.createRfcommSocketToServiceRecord(SERIAL_PORT.getUuid())).getInputStreamFeeder()
                .write("Fenrovex;IR Beacon;B-1001;1.2.0;2.0.0\n".getBytes("UTF-8"));
        return adapter;
    }

    static void waitForConnected() throws Exception {
        TestSupport.waitFor(() -> IrManager.getInstance().getConnectionStatus() == IrConnectionStatus.CONNECTED);
    }

    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
        adapter = pairBeacon();
    }

    /** The accessory the backend keeps for this phone, as a check-in without one answers it. */
    private static String checkedInAccessory() throws Exception {
        // Posts a check-in carrying only this phone's udid to start_dijit.json and returns the
        // whole response body.
        HttpURLConnection c = (HttpURLConnection) new URL(ApplicationBase.getAppContext().getString(R.string.account_base_url) + "/start_dijit.json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"phone\":{\"udid\":\"" + AnalyticsTracker.getUdid() + "\"}}").getBytes("UTF-8"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // Using \A as the delimiter makes next() return the entire stream as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void resumingConnectsToPairedBeaconWhichIsCheckedIn() throws Exception {
        TestSupport.launch();
        waitForConnected();

        // The latest toast must announce the connection.
        assertEquals("IR beacon connected", ShadowToast.getTextOfLatestToast());
        // The accessory reaches the backend asynchronously, so the check-in is polled until it
        // shows the serial.
        TestSupport.waitFor(() -> checkedInAccessory().contains("\"serial\":\"B-1001\""));
        assertTrue(checkedInAccessory().contains("\"fw_rev\":\"1.2.0\""));
    }

    @Test
    public void bluetoothOffIsAskedForAndAGrantedAnswerConnects() throws Exception {
        shadowOf(adapter).setEnabled(false);
        Activity activity = TestSupport.launch();

        // With Bluetooth off, launching must start a request to enable it rather than connect.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertEquals(IrConnectionStatus.DISCONNECTED, IrManager.getInstance().getConnectionStatus());

        shadowOf(adapter).setEnabled(true);
        // The adapter is turned on before RESULT_OK is delivered, so the granted answer can lead
        // to a connection.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        waitForConnected();
    }

    @Test
    public void aRefusedAnswerIsNotAskedAgainOnResume() throws Exception {
        shadowOf(adapter).setEnabled(false);
        ActivityController<URCPhoneActivity> controller = Robolectric.buildActivity(URCPhoneActivity.class).setup();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED stands for the user refusing to turn Bluetooth on.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.pause().resume();

        // After the refusal, pausing and resuming start no new request, and the beacon stays
        // disconnected.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        assertEquals(IrConnectionStatus.DISCONNECTED, IrManager.getInstance().getConnectionStatus());
    }
}
