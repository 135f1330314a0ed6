package com.fenrovex.net;

import static org.junit.Assert.*;

import android.util.LruCache;

import com.fenrovex.urc.TestSupport;
import com.fenrovex.urc.ir.hardware.accessory.firmware.FirmwareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    /**
     * Three slots for what a request reported: the response listener's value, the callback's
     * onResponse value and onError's status code.
     */
    final Object[] heard = new Object[3];

    WebRequest<FirmwareInfo> add(String url, LruCache<String, Object> cache) throws Exception {
        WebRequest<FirmwareInfo> request = new WebRequest<FirmwareInfo>();
        request.setUrl(url);
        request.setParser(new JsonParser<FirmwareInfo>(FirmwareInfo.class));
        request.setCache(cache, "firmware");
        request.setResponseListener(response -> heard[0] = response);
        request.setCallback(new WebRequest.ResponseCallback<FirmwareInfo>() {
            public void onResponse(FirmwareInfo response) {
                heard[1] = response;
            }

            public void onError(int statusCode, String message) {
                heard[2] = statusCode;
            }
        });
        RequestQueue.getInstance().add(this, request);
        return request;
    }

    @Test
    public void answerIsParsedHeardAndCachedAndTheCacheAnswersFirst() throws Exception {
        TestSupport.startBackend();
        LruCache<String, Object> cache = new LruCache<String, Object>(4);
        add("http://localhost:8089/latest_fw_android.json", cache);
        TestSupport.waitFor(() -> heard[1] != null);
        // Checking for the same object, not an equal one, proves that the listener, the callback
        // and the cache all got the one parsed instance.
        assertSame(heard[0], heard[1]);
        assertSame(heard[1], cache.get("firmware"));

        Object first = heard[1];
        heard[1] = null;
        // Nothing listens on port 1, so the callback can only get an answer from the entry stored
        // under "firmware".
        add("http://localhost:1/nothing.json", cache);
        TestSupport.waitFor(() -> heard[1] != null);
        assertSame(first, heard[1]);
        // Serving the answer from the cache reported no error, even though the host itself cannot
        // be reached.
        assertNull(heard[2]);
    }

    @Test
    public void noAnswerIsStatusZero() throws Exception {
        // Without a cache the unreachable host must end in onError, and status 0 marks that no
        // HTTP answer came at all.
        add("http://localhost:1/nothing.json", null);
        TestSupport.waitFor(() -> heard[2] != null);
        assertEquals(0, heard[2]);
        assertNull(heard[1]);
    }
}
