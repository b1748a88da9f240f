package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.zenlara.shop.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * FileUtil: the agreement PDF is copied from the raw resource once and then kept.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void agreementIsCopiedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first call copies the raw resource, so the file matches it byte for byte.
        File file = FileUtil.getDocumentFile(context);
        byte[] raw;
        try (InputStream in = context.getResources().openRawResource(R.raw.agreement)) {
            raw = in.readAllBytes();
        }
        assertArrayEquals(raw, Files.readAllBytes(file.toPath()));

        // The copy is overwritten and the method called again. An existing file is kept, not
        // copied over a second time.
        Files.write(file.toPath(), new byte[]{1});
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(FileUtil.getDocumentFile(context).toPath()));
    }
}
