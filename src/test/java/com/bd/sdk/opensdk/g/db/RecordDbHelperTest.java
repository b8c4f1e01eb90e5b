package com.bd.sdk.opensdk.g.db;

import static org.junit.Assert.assertThrows;

import com.bd.sdk.opensdk.preload.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordDbHelperTest {
    // The database name is a hidden string: the store stops on opening it, and the error reaches the caller
    @Test
    public void getAndPutStopAtTheHiddenDatabaseName() {
        RecordStore store = RecordStore.open(RuntimeEnvironment.getApplication());
        assertThrows(StringIndexOutOfBoundsException.class, () -> store.get("k"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> store.put("k", new Record("k", 1, "0")));
        assertThrows(NullPointerException.class, () -> store.get(null));
    }
}
