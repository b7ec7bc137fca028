/*
 * Checks that the automatic contact sync after registration writes the two brand phones. It then
 * checks that firing alarms before the next sync is due neither fetches again nor changes the
 * contact, even though the server's phone list has changed.
 */
package com.yx.brand;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.yx.support.Host;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BrandSyncWhenDueTest {

    private static int phones(Host host) {
        try (Cursor c = host.app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {"data1"}, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void periodicSyncWritesTheContactOnceAndNotAgainBeforeItIsDue() throws Exception {
        BackendServer backend = new BackendServer();
        Host host = new Host().register(backend.baseUrl(), "key-d", "app-d");
        host.await("the automatic sync", () -> phones(host) == 2);
        // The fetch count is taken after the first sync so that any later request would show up.
        int fetches = backend.hits("ams/getVbContacts");
        backend.settings().getJSONObject("contact").put("phones", new JSONArray().put("4001000300"));
        host.fireAlarms();
        // The pause and the pump let any work started by the alarms run before the checks.
        Thread.sleep(500);
        host.pump();
        assertEquals(fetches, backend.hits("ams/getVbContacts"));
        assertEquals(2, phones(host));
        backend.stop();
    }
}
