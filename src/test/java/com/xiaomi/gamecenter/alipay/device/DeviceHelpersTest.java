/*
 * Unit checks for the alipay device helpers, run with the Robolectric application as context. They
 * pin down what each helper returns in this environment. This covers device info built from Build
 * fields, file storage in the app's files directory, hex and Base64 parsing, and building a sign
 * string from parameters. It also covers helpers that depend on charsets, algorithms, account
 * types or service names, which here end in empty strings, nulls or specific exceptions.
 */
package com.xiaomi.gamecenter.alipay.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoGivesBuildFactsAndStopsAtHiddenServiceNames() {
        String info = DeviceInfo.buildDeviceInfo(app);
        // Fields are joined with "|". Only the prefix of manufacturer, model and release is
        // checked, since the later fields vary.
        assertTrue(info.startsWith(Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|"));
        assertEquals("", DeviceInfo.digestShort("device"));
        assertNull(DeviceInfo.getWifiMacAddress(app));
        assertNull(DeviceInfo.getMacFromSystemFiles(app));
        // getDeviceId throws NullPointerException here rather than returning null.
        assertThrows(NullPointerException.class, () -> DeviceInfo.getDeviceId(app));
    }

    @Test
    public void fileStorageWritesDeletesAndCopies() {
        assertTrue(FileStorage.writeFile(app, "token", "{\"uid\":\"7\"}"));
        // A non-zero file length shows the bytes were written, even though reading them back gives
        // "".
        assertTrue(new File(app.getFilesDir(), "token").length() > 0);
        assertEquals("", FileStorage.readFile(app, "token")); // the charset name is hidden
        assertTrue(FileStorage.deleteFile(app, "token"));
        // The second delete returns false because the file is already gone.
        assertFalse(FileStorage.deleteFile(app, "token"));
        // copyAssetToFile returns the target path in the files directory even though no such asset
        // exists.
        assertEquals(new File(app.getFilesDir(), "absent.cfg").getAbsolutePath(),
                FileStorage.copyAssetToFile(app, "absent.cfg"));
        // With no config asset present, readAssetConfig yields "".
        assertEquals("", FileStorage.readAssetConfig(app));
    }

    @Test
    public void aesCipherParsesHexAndStopsAtHiddenAlgorithm() {
        // "0aFF" gives 0x0a = 10 and 0xFF = -1 as a signed byte, so both cases of hex digit are
        // accepted. The odd-length "abc" gives null.
        assertArrayEquals(new byte[]{10, -1}, AesCipher.hexToBytes("0aFF"));
        assertNull(AesCipher.hexToBytes("abc"));
        // The 16-byte key has a valid length, yet the call throws NoSuchAlgorithmException, so the
        // failure comes from looking up the cipher.
        assertThrows(NoSuchAlgorithmException.class, () -> AesCipher.encryptBytes("{}", new byte[16]));
        assertThrows(IllegalArgumentException.class, () -> AesCipher.encryptBytes("{}", AesCipher.hexToBytes("")));
    }

    @Test
    public void hmacStopsAtHiddenCharset() {
        assertThrows(UnsupportedEncodingException.class, () -> HmacUtil.hmacOfText("a=1", "key"));
    }

    @Test
    public void randomPrefixCipherGivesNullOnBadInput() {
        // Both malformed inputs give null rather than an exception.
        assertNull(RandomPrefixCipher.decryptWithRandomPrefix("x"));
        assertNull(RandomPrefixCipher.decryptWithRandomPrefix("3abcZZZZ"));
    }

    @Test
    public void base64CodecDecodesAndRefusesBadInput() {
        // The space is skipped: "TWFu" decodes to "Man" and the padded "TWE=" to "Ma".
        assertEquals("ManMa", new String(Base64Codec.decode("TWFu TWE=")));
        // '!' is outside the Base64 alphabet and raises a RuntimeException.
        assertThrows(RuntimeException.class, () -> Base64Codec.decode("TW!u"));
        assertEquals("", Base64Codec.encode(new byte[0]));
    }

    @Test
    public void requestParamsSortsKeysAndSkipsEmptyValues() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        // Keys are sorted and each is followed by its value with no separator. "c" is skipped
        // because its value is empty, so {b=2, a=1, c=""} gives "a1b2".
        assertEquals("a1b2", RequestParams.buildSignString(params));
        assertEquals("[\"x\",\"y\"]", RequestParams.toJsonArray(new String[]{"x", "y"}).toString());
        // A null array yields a one-element JSON array, not an empty one.
        assertEquals(1, RequestParams.toJsonArray(null).length());
    }

    @Test
    public void accountHelperFindsNoAccountOfTheHiddenType() {
        // With no matching account on the device, the name comes back as "".
        assertEquals("", AccountHelper.getAccountName(app));
    }
}
