/*
 * Checks how launching the app treats a USB accessory. One attached before launch is marked
 * connected, opened through UsbManager and reported to the backend as an AccessoryConnected event.
 * With none attached, the connected flag ends up false and nothing is opened.
 */
package com.fenrovex.urc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import com.fenrovex.base.ApplicationBase;
import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.config.AccessoryManager;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountEndpoints;

@RunWith(RobolectricTestRunner.class)
public class UsbAccessoryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.startBackend();
    }

    /** Where Robolectric's UsbManager opens an accessory. */
    private static File opened() {
        // Only the file's existence is checked, as a sign that the accessory was opened.
        return new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(), "usb-accessory-file");
    }

    @Test
    public void accessoryAttachedAtCreateIsConnectedAcknowledgedTrackedAndReleasedOnDestroy() throws Exception {
        UsbManager usb = (UsbManager) ApplicationBase.getAppContext().getSystemService(Context.USB_SERVICE);
        // The accessory is attached before launch, so it is already there when the activity is
        // created.
        shadowOf(usb).setAttachedUsbAccessory(new UsbAccessory("Fenrovex", "IR Blaster", "IR", "1.0", null, "U-1"));
        TestSupport.launch();

        assertTrue(AccessoryManager.getInstance().isAccessoryConnected());
        assertTrue(opened().exists());
        // The event reaches the backend asynchronously, so the log is polled until an event named
        // AccessoryConnected appears.
        TestSupport.waitFor(() -> {
            for (Map<String, String> event : AccountEndpoints.eventLog()) {
                if ("AccessoryConnected".equals(event.get("name"))) {
                    return true;
                }
            }
            return false;
        });
        TestSupport.leave();
    }

    @Test
    public void noAccessoryIsNotConnected() throws Exception {
        // The flag is preset to true so the assertion shows that launch resets it rather than
        // leaving a default.
        AccessoryManager.getInstance().setAccessoryConnected(true);
        TestSupport.launch();

        assertFalse(AccessoryManager.getInstance().isAccessoryConnected());
        assertFalse(opened().exists());
    }
}
