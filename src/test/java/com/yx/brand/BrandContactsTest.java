/*
 * Robolectric tests of the brand-contact sync against a local test backend. sync runs
 * handleBrandContacts and waits for its outcome text. rows reads one column of the contacts data
 * table for a mimetype, ordered by id. The first test checks the written name, phones and photo,
 * then checks that a server change appears only on the second sync after it. The second test
 * registers again without the contacts permission and expects a failure with the phones removed.
 */
package com.yx.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.yx.api.USDKCommonManager;
import com.yx.support.Host;
import com.yx.support.Outcome;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BrandContactsTest {

    private BackendServer backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh backend, which is stopped after the test.
        backend = new BackendServer();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String sync() throws Exception {
        Outcome outcome = new Outcome();
        USDKCommonManager.handleBrandContacts(host.app, outcome);
        host.await("the sync", () -> outcome.value != null);
        return outcome.value;
    }

    private void assertSynced() throws Exception {
        String outcome = sync();
        // The outcome's first word must be "success"; the full text serves as the failure message.
        assertEquals(outcome, "success", outcome.split(" ")[0]);
    }

    private List<String> rows(String mimetype, String column) {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor c = host.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {column},
                "mimetype=?", new String[] {mimetype}, "_id")) {
            while (c.moveToNext()) {
                // For the photo column, the blob is not compared, only whether it is non-empty.
                rows.add(column.equals("data15") ? String.valueOf(c.getBlob(0).length > 0) : c.getString(0));
            }
        }
        return rows;
    }

    private void register() throws Exception {
        host = new Host().register(backend.baseUrl(), "key-v", "app-v");
        // Registration counts as done once call type 1 is stored from the brand info.
        host.await("the brand info", () -> com.yx.common.account.UserSession.getCallType(host.app) == 1);
    }

    @Test
    public void brandContactIsWrittenThenFollowsTheServer() throws Exception {
        register();
        assertSynced();
        assertEquals("[Demo Brand Service]", rows("vnd.android.cursor.item/name", "data1").toString());
        assertEquals("[4001000100, 4001000200]", rows("vnd.android.cursor.item/phone_v2", "data1").toString());
        assertEquals("[true]", rows("vnd.android.cursor.item/photo", "data15").toString());

        // the sync applies the contact it stored last time and stores the new one: a change lands on
        // the sync after the one that fetched it
        backend.settings().getJSONObject("contact").put("phones", new JSONArray().put("4001000300"));
        assertSynced();
        assertSynced();
        assertEquals("[4001000300]", rows("vnd.android.cursor.item/phone_v2", "data1").toString());
    }

    @Test
    public void withoutThePermissionTheSavedContactIsDeleted() throws Exception {
        register();
        assertSynced();
        // Turning vbcontacts off on the server and registering again makes the SDK lose the
        // permission.
        backend.settings().getJSONObject("brand").put("vbcontacts", 0);
        host = new Host().register(backend.baseUrl(), "key-v", "app-v");
        host.await("the brand info", () -> !com.yx.common.account.UserSession.hasCommPermission(host.app));
        assertEquals("failed 没权限", sync());
        assertEquals("[]", rows("vnd.android.cursor.item/phone_v2", "data1").toString());
    }
}
