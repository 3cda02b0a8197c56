package com.zaldavan.orm.base.utils;

import android.app.Application;

import com.zaldavan.orm.TestSupport;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The page package and the zip calls pages make.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void thePagePackageUnpacksFromTheAssetsIntoTheTemplateDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // init comes before getTemplateDir; the directory ends in "/", so file paths below are
        // built by plain concatenation.
        DirUtils.getInstance().init(app);
        String dir = DirUtils.getInstance().getTemplateDir();
        assertTrue(dir.endsWith("/"));
        ZipUtils.unZipFromAsset(app, "www.zip", dir, true);
        assertTrue(new File(dir + "www/index.html").isFile());
        DirUtils.getInstance().cleanTeplate();
        // cleanTeplate removes the unpacked www folder from the template directory.
        assertTrue(!new File(dir + "www").exists());
    }

    @Test
    public void aPasswordZipOpensOnlyWithItsPassword() throws Exception {
        File src = tmp.newFolder("src");
        FileWriter w = new FileWriter(new File(src, "a.txt"));
        w.write("hello");
        w.close();
        String zip = tmp.getRoot() + "/out.zip";
        // The zip holds the folder itself, so unpacking gives "right/src/a.txt".
        ZipUtils.zip(src.getPath(), zip, "pw");
        try {
            ZipUtils.unzip(zip, tmp.getRoot() + "/wrong", "nope");
            // Reached only if unzip with the wrong password returned normally; AssertionError is
            // an Error, not an Exception, so the catch below does not swallow it.
            throw new AssertionError("a wrong password opened the zip");
        } catch (Exception expected) {
            // the wrong password is refused
        }
        ZipUtils.unzip(zip, tmp.getRoot() + "/right", "pw");
        // 5 bytes, the length of "hello".
        assertEquals(5, new File(tmp.getRoot() + "/right/src/a.txt").length());
    }
}
