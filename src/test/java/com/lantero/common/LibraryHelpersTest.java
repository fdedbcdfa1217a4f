/*
 * Checks four helpers independently: AES round trips in ECB and PKCS7 form with a key made by
 * Md5Utils.md5Half, MD5 hex digests of strings, bytes and a file, reading a bundled JSON asset
 * whole or one field of it, and a listener notifier's add, notify, reset and remove. No test
 * shares state with another.
 */
package com.lantero.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lantero.common.events.IntCallback;
import com.lantero.common.events.ListenerNotifier;
import com.lantero.common.utils.AssetUtils;
import com.lanrenia.sdk.SdkTestCase;
import com.lanrenia.sdk.market.security.AesUtils;
import com.lanrenia.sdk.market.security.Md5Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The library helpers: AES, MD5, assets and the listener notifier.
 */
public class LibraryHelpersTest extends SdkTestCase {

    @Test
    public void aesRoundTripsInBothPaddings() {
        String key = Md5Utils.md5Half("YOUR_GAME_KEY");
        String encrypted = AesUtils.encryptEcb(key, "{\"a\":\"中文\"}");
        assertNotEquals("{\"a\":\"中文\"}", encrypted);
        assertEquals("{\"a\":\"中文\"}", AesUtils.decryptEcb(key, encrypted));

        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] pkcs7 = AesUtils.encryptPkcs7("数据", keyBytes);
        assertEquals("数据", AesUtils.decryptPkcs7(pkcs7, keyBytes));
        // Both failures come back as null rather than as exceptions: decryptEcb on this Base64
        // input, and encryptEcb given a five-character key, which is no valid AES key length.
        assertNull(AesUtils.decryptEcb(key, "bm90IGVuY3J5cHRlZA=="));
        assertNull(AesUtils.encryptEcb("short", "data"));
    }

    @Test
    public void md5GivesHexHalvesAndFileDigests() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        // md5Half is characters 8 to 23 of the 32-character hex digest:
        // 90015098|3cd24fb0d6963f7d|28e17f72 gives 3cd24fb0d6963f7d.
        assertEquals("3cd24fb0d6963f7d", Md5Utils.md5Half("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5Hex("abc".getBytes(StandardCharsets.UTF_8)));
        File file = File.createTempFile("digest", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "abc18".getBytes(StandardCharsets.UTF_8));
        // fileDigest hashes the file's contents, here the five bytes of abc18.
        assertEquals("0034e0923cc38887a57bd7b1d4f953df", Md5Utils.fileDigest(Md5Utils.DigestType.MD5, file));
        // Calls md5 from many threads at once and requires every result to match, so md5 must give
        // the same digest under concurrent use.
        assertTrue(IntStream.range(0, 200000).parallel()
                .allMatch(i -> Md5Utils.md5("abc").equals("900150983cd24fb0d6963f7d28e17f72")));
    }

    @Test
    public void assetsAreReadWholeAndByKey() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("{  \"game_id\": \"1\",  \"app_id\": \"123456\"}", AssetUtils.readAsset("channel_parameter.json", context));
        assertEquals("123456", AssetUtils.readJsonValue("channel_parameter.json", context, "app_id"));
        // A missing key and a missing asset both give an empty string, not null or an exception.
        assertEquals("", AssetUtils.readJsonValue("channel_parameter.json", context, "missing"));
        assertEquals("", AssetUtils.readJsonValue("missing.json", context, "app_id"));
    }

    @Test
    public void notifierCallsEachListenerOnceUntilRemoved() {
        List<Integer> states = new ArrayList<>();
        IntCallback listener = states::add;
        // An empty anonymous subclass is enough to get a notifier; everything under test is
        // inherited.
        ListenerNotifier notifier = new ListenerNotifier() {
        };
        notifier.addListener(listener);
        // The second add of the same listener registers nothing new, so 5 is recorded once, not
        // twice.
        notifier.addListener(listener);
        notifier.notifyListeners(5);
        // notifyReset delivers 0 to the listeners, as the expected [5, 0] shows; after removal, 7
        // reaches no one.
        notifier.notifyReset();
        notifier.removeListener(listener);
        notifier.notifyListeners(7);
        assertArrayEquals(new Integer[]{5, 0}, states.toArray());
    }
}
