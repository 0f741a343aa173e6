/*
 * Checks the two database helpers directly. BaseDbHelper's api cache rows are saved, looked up by
 * their keys and updated by id. Reports sent through ExceptionReporter land in LogDbHelper, split
 * into high and low lists whose rows can be deleted by id.
 */
package com.zenletia.internal.sdk.base;

import com.zenletia.HostAppTest;
import com.zenletia.sdk.base.bean.HttpApiCache;
import com.zenletia.sdk.base.bean.LogData;
import com.zenletia.sdk.base.db.DbManager;
import com.zenletia.sdk.base.util.ExceptionReporter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DbHelpersTest extends HostAppTest {

    @Before
    public void openDatabases() {
        DbManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anApiCacheRowIsSavedFoundByAllItsKeysAndUpdated() {
        BaseDbHelper db = BaseDbHelper.getInstance();
        HttpApiCache cache = new HttpApiCache();
        cache.mainKey = "http://host/api";
        cache.extKey = "";
        cache.version = 1;
        cache.data = "{\"v\":1}";
        db.saveHttpApiCache(cache);

        // The row was saved without the third key, so asking with "zenletia/ads" misses while null
        // matches.
        assertNull(db.queryHttpApiCache("http://host/api", "", "zenletia/ads"));
        HttpApiCache found = db.queryHttpApiCache("http://host/api", "", null);
        assertEquals("{\"v\":1}", found.data);

        // The update goes by the row id from the lookup and replaces version and data together.
        db.updateHttpApiCache(found.id, 2, "{\"v\":2}");
        found = db.queryHttpApiCache("http://host/api", "", null);
        assertEquals(2, found.version);
        assertEquals("{\"v\":2}", found.data);
    }

    @Test
    public void reportsAreStoredSplitByLevelAndDeleted() {
        ExceptionReporter reporter = ExceptionReporter.getInstance();
        // This report is made before init, yet the high list still holds it, so early reports are
        // kept; the exception is stored as its toString.
        reporter.report(501, 401, "system_exception", new IllegalStateException("before init"));
        reporter.init(RuntimeEnvironment.getApplication());
        reporter.report(2, 402, "api_exception", "bad answer", "detail");
        reporter.report(600, 500, "sdk_exception", "timeout", "5.00s");
        // The report with 1000 shows up in neither list, while 501 and 600 are high and 2 is low.
        reporter.report(1000, 500, "sdk_exception", "out of range", "");

        LogDbHelper db = LogDbHelper.getInstance();
        List<LogData> high = db.queryHighLevelLogs(10);
        assertEquals(2, high.size());
        // Newest first: the 600 report came after the 501 one.
        assertEquals("timeout", high.get(0).message);
        assertEquals("java.lang.IllegalStateException: before init", high.get(1).message);
        List<LogData> low = db.queryLowLevelLogs(10);
        assertEquals(1, low.size());
        assertEquals("detail", low.get(0).detail);

        // One delete call takes ids from both lists.
        db.deleteLogs(new long[]{high.get(0).id, low.get(0).id});
        assertEquals(1, db.queryHighLevelLogs(10).size());
        assertEquals(0, db.queryLowLevelLogs(10).size());
    }
}
