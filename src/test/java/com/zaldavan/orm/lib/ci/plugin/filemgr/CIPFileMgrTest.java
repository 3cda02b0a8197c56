package com.zaldavan.orm.lib.ci.plugin.filemgr;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipFileMgr called from a page, storage permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CIPFileMgrTest {
    private CIWebView view;
    private Activity activity;
    private String ci;

    @Before
    public void setUp() {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        activity = (Activity) view.getContext();
        // Both read and write permission are granted, because the plugin reads and creates files
        // under shared storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ci = DirUtils.getInstance().getCIDir();
    }

    @After
    public void resetSingletons() throws Exception {
        // Resets singletons such as DirUtils, so each test starts from a freshly resolved
        // directory.
        TestSupport.resetSingletons();
    }

    private String call(String method, String... args) throws Exception {
        // Returns whatever the method returns to the page; methods that answer only by callback
        // are checked through the script log instead.
        return PagePlayer.call(view, "cipFileMgr", method, args);
    }

    private static boolean failed(String method) {
        // An error is recognised only by the console.error prefix that names the method, so an
        // error from a different method does not count.
        return RecordingWebView.SCRIPTS.toString().contains("javascript:console.error('cipFileMgr." + method + " : ");
    }

    private File file(String name, String text) throws Exception {
        File file = new File(ci, name);
        // Creates any intermediate folders, so nested names such as "docs/report-folder/other.pdf"
        // can be written directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void handlesOpenCreateAndKeepSecureFilesToTheirKey() throws Exception {
        call("createFile", "f1", "ci://notes/a.txt");
        // The first argument is the page's handle id, and '1' means the file was created.
        assertTrue(PagePlayer.sent("cipFileMgr.cbCreateFile('f1','1')"));
        assertTrue(new File(ci, "notes/a.txt").isFile());
        call("createDir", "d1", "ci://folder");
        assertTrue(new File(ci, "folder").isDirectory());
        call("openFile", "f2", "ci://missing.txt", "1");
        // Opening a file that does not exist, with mode "1", produces a console error instead of a
        // callback.
        assertTrue(failed("openFile"));
        call("createFile", "f3", "citp://x.txt");
        assertTrue(PagePlayer.sent("cipFileMgr.cbCreateFile('f3','0')"));

        // The key "k1" is bound to handle "s1", and writes through that handle are encoded with
        // it.
        call("createSecure", "s1", "ci://secret.txt", "k1");
        call("writeFile", "s1", "0", "top secret");
        assertTrue(PagePlayer.sent("cipFileMgr.cbWriteFile('s1','1')"));
        // The file is closed before its raw bytes are inspected, so anything still buffered has
        // reached disk.
        call("closeFile", "s1");
        // ISO-8859-1 maps every byte to exactly one character, so the substring search works on
        // arbitrary binary content.
        assertFalse(new String(Files.readAllBytes(new File(ci, "secret.txt").toPath()), StandardCharsets.ISO_8859_1)
                .contains("top secret"));
        call("openSecure", "s2", "ci://secret.txt", "1", "k1");
        assertTrue(PagePlayer.sent("cipFileMgr.cbOpenSecure('s2','1')"));
        // Reading through a handle opened with the same key returns the plain text; 100 is larger
        // than the content, so the whole text comes back.
        assertEquals("top secret", call("readFile", "s2", "100"));
        // The wrong key makes openSecure fail with a console error instead of returning garbled
        // text.
        call("openSecure", "s3", "ci://secret.txt", "1", "k2");
        assertTrue(failed("openSecure"));
    }

    @Test
    public void readsPagesWritesAtOffsetsAndSeeks() throws Exception {
        file("r.txt", "0123456789");
        call("openFile", "r", "ci://r.txt", "1");
        assertEquals("0123", call("readFile", "r", "4"));
        // readNext continues from where the last read stopped: offset 4, so it returns "4567".
        assertEquals("4567", call("readNext", "r", "4"));
        // readPre steps back one page, and afterwards the reported offset is 4, the end of the
        // page it just returned.
        assertEquals("0123", call("readPre", "r", "4"));
        assertEquals("4", call("getReaderOffset", "r"));
        // 50 percent of a 10-byte file is offset 5, and 3 bytes from there are "567".
        assertEquals("567", call("readPercent", "r", "50", "3"));
        call("seekFile", "r", "2");
        assertEquals("23", call("readFile", "r", "2"));
        call("seekEndOfFile", "r");
        // At end of file a read returns an empty string, not an error.
        assertEquals("", call("readFile", "r", "2"));
        // Writes at offset 3 overwrite in place without inserting: "0123456789" becomes
        // "012AB56789".
        call("writeFile", "r", "3", "AB");
        call("seekBeginOfFile", "r");
        // Asking for 20 bytes of a 10-byte file returns only the 10 that exist.
        assertEquals("012AB56789", call("readFile", "r", "20"));
        // readFile also sends its result to the page as a callback, besides returning it.
        assertTrue(PagePlayer.sent("cipFileMgr.cbReadFile('r','012AB56789')"));
    }

    @Test
    public void handleInfoAndDeleteById() throws Exception {
        File f = file("i.txt", "hello");
        call("openFile", "i", "ci://i.txt", "1");
        assertEquals(f.getAbsolutePath(), call("getFilePath", "i"));
        call("getFileSize", "i");
        // "hello" is 5 bytes, so the size callback carries '5'.
        assertTrue(PagePlayer.sent("cipFileMgr.cbGetFileSize('i','5')"));
        // For a plain file the type is "0"; the folder checks in pathQueries and listsAFolder show
        // "1".
        assertEquals("0", call("getFileTypeByID", "i"));
        assertEquals("1", call("isFileExistByID", "i"));
        // Deleting by id removes the file on disk as well.
        assertEquals("1", call("deleteFileByID", "i"));
        assertFalse(f.exists());
    }

    @Test
    public void pathQueries() throws Exception {
        File f = file("q.txt", "abc");
        call("isFileExistByPath", "e", "ci://q.txt");
        assertTrue(PagePlayer.sent("cipFileMgr.cbIsFileExistByPath('e','1')"));
        call("getFileTypeByPath", "t", "ci://");
        assertTrue(PagePlayer.sent("cipFileMgr.cbGetFileTypeByPath('t','1')"));
        call("getFileSizeByPath", "s", "ci://q.txt");
        // awaitSent is used where the answer may arrive after the call returns, while sent()
        // checks only what has already been recorded.
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbGetFileSizeByPath('s','3')"));
        call("getFileMD5", "m", "ci://q.txt");
        // The callback carries the hex MD5 of the three bytes written by file() above.
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbGetFileMD5('m','900150983cd24fb0d6963f7d28e17f72')"));
        // The second argument names a cipFileMgr callback; the path is both returned and passed to
        // that callback.
        assertEquals(f.getAbsolutePath(), call("getFileRealPath", "ci://q.txt", "gotPath"));
        assertTrue(PagePlayer.sent("cipFileMgr.gotPath('" + f.getAbsolutePath() + "')"));
    }

    @Test
    public void copiesIntoAFolderNamedWithoutTheSlashThenRenamesAndDeletes() throws Exception {
        file("c.txt", "copy me");
        // The destination has no trailing slash and is still treated as a folder, so the copy ends
        // up at dest/c.txt.
        call("copyFile", "c", "ci://c.txt", "ci://dest");
        assertTrue(PagePlayer.sent("cipFileMgr.cbCopyFile('c','1')"));
        assertEquals("copy me", new String(Files.readAllBytes(new File(ci, "dest/c.txt").toPath()), StandardCharsets.UTF_8));
        // renameFile takes a single JSON object instead of positional arguments, and its callback
        // carries no handle id.
        call("renameFile", new JSONObject().put("oldFilePath", "ci://dest/c.txt").put("newFilePath", "ci://dest/d.txt").toString());
        // The rename answers later, so the page is settled before its callback is checked.
        PagePlayer.settle();
        assertTrue(PagePlayer.sent("cipFileMgr.cbRenameFile('1')"));
        assertTrue(new File(ci, "dest/d.txt").exists());
        call("deleteFileByPath", "x", "ci://dest/d.txt");
        assertTrue(PagePlayer.sent("cipFileMgr.cbDeleteFileByPath('x','1')"));
        assertFalse(new File(ci, "dest/d.txt").exists());
    }

    @Test
    public void listsAFolderAndSearchesByOption() throws Exception {
        // The names are chosen so that "report" matches a file, a folder and nothing under
        // notes.txt, which lets the search test whether folders are left out.
        file("docs/report.txt", "1");
        file("docs/report-folder/other.pdf", "2");
        file("docs/notes.txt", "3");
        call("getFileListByPath", "ci://docs");
        // Only the prefix is awaited, because the JSON list that follows depends on entry order.
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbGetFileListByPath('["));
        String list = RecordingWebView.SCRIPTS.toString();
        assertTrue(list.contains("\"fileName\":\"report-folder\",") && list.contains("\"fileType\":1"));
        // Option 6: keywords over the whole tree, files only.
        call("search", new JSONObject().put("path", "ci://docs").put("option", 6)
                .put("keywords", new JSONArray().put("report")).toString());
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbSearch('1',"));
        // Only report.txt comes back: the folder "report-folder" also contains the keyword but is
        // excluded, which shows option 6 returns files only.
        assertTrue(PagePlayer.sent("cipFileMgr.cbSearch('1','[\"report.txt\"]')"));
    }

    @Test
    public void zipsAndUnzipsWithAPassword() throws Exception {
        file("z/in.txt", "zipped");
        // ci is joined by plain concatenation here, so these absolute paths depend on getCIDir()
        // ending with a separator.
        String zip = ci + "out.zip";
        call("zip", "z", ci + "z", zip, "pw");
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbZip('z','1',"));
        call("unzip", "u", zip, ci + "unz", "wrong");
        // A wrong password gives result '0'; the prefix check leaves the rest of the callback
        // open.
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbUnzip('u','0',"));
        call("unzip", "v", zip, ci + "unz", "pw");
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbUnzip('v','1',"));
        File[] found = new File(ci, "unz").listFiles();
        // A successful unzip must create at least one entry in the target folder.
        assertTrue(found != null && found.length > 0);
    }

    @Test
    public void thumbnailComesBackAsBase64() throws Exception {
        String pic = ci + "p.jpg";
        // A 300x200 source is larger than the requested 60x40, so the thumbnail has to be scaled
        // down.
        IImage.bitmapToFile(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), pic, true, 90);
        call("getImageThumb", "p", "ci://p.jpg", "60", "40", "80");
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbGetImageThumb('p','"));
        String all = RecordingWebView.SCRIPTS.toString();
        // "cbGetImageThumb('p','" is 21 characters long, so the Base64 text begins right after it
        // and runs to the next quote.
        String base64 = all.substring(all.indexOf("cbGetImageThumb('p','") + 21).split("'")[0];
        byte[] jpeg = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
        Bitmap thumb = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Both sides must fit within the requested 60 by 40 bounds.
        assertTrue(thumb.getWidth() <= 60 && thumb.getHeight() <= 40);
    }

    @Test
    public void storageAndCacheSizes() throws Exception {
        call("getStorageFreeSize");
        // The first callback argument echoes the "0" passed in the cache calls below; the size
        // that follows is left open.
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbGetStorageFreeSize('0','"));
        // A 2 MiB file in the picture directory gives the cache a known size, and the later checks
        // show that this directory counts as cache.
        new FileOutputStream(new File(DirUtils.getInstance().getPicDir(), "big.bin")).getChannel()
                .write(java.nio.ByteBuffer.allocate(2 * 1024 * 1024));
        call("getSystemCacheSize", "0");
        // Only the leading digit is checked, so the size's unit and any other cached files are not
        // fixed here.
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbGetSystemCacheSize('0','2"));
        call("cleanSystemCache", "0");
        assertTrue(PagePlayer.awaitSent("cipFileMgr.cbCleanSystemCache('0','1')"));
        // Cleaning the cache deletes files in the picture directory.
        assertFalse(new File(DirUtils.getInstance().getPicDir(), "big.bin").exists());
    }

    @Test
    public void explorersAnswerTheChosenPaths() throws Exception {
        file("ex/a.txt", "a");
        file("ex/b.pdf", "b");
        file("ex/c.txt", "c");
        // The "txt" filter hides b.pdf, so the list shows the two .txt files.
        call("explorer", "ci://ex", "txt");
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        // The picker screen is built from the started intent, since Robolectric does not launch
        // it.
        NtFragActivity page = Robolectric.buildActivity(NtFragActivity.class, open.intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.plugin_id_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 among the filtered entries is c.txt, which the callback path below confirms.
        list.performItemClick(null, 1, 1);
        // The picker's result is passed back to the page's activity by hand, as the system would
        // deliver it.
        shadowOf(activity).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        PagePlayer.settle();
        assertTrue(PagePlayer.sent("cipFileMgr.cbExplorer('" + new File(ci, "ex/c.txt").getAbsolutePath() + "')"));

        call("multiExplorer", "ci://ex");
        open = shadowOf(activity).getNextStartedActivityForResult();
        page = Robolectric.buildActivity(NtFragActivity.class, open.intent).setup().get();
        list = (ListView) page.findViewById(R.id.plugin_id_listview);
        // Two entries are ticked and then confirmed with the right-hand header button; the
        // explorer returns nothing without that tap.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        page.findViewById(R.id.rl_right_layout).performClick();
        shadowOf(activity).receiveResult(open.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        PagePlayer.settle();
        assertTrue(RecordingWebView.SCRIPTS.toString().contains("cipFileMgr.cbMultiExplorer('[\""));
        // The chosen paths come back as a JSON array whose last entry is b.pdf.
        assertTrue(RecordingWebView.SCRIPTS.toString().contains("b.pdf\"]')"));
    }

    @Test
    public void backInTheExplorerGoesUpAFolderThenCloses() throws Exception {
        file("ex/a.txt", "a");
        file("ex/sub/d.txt", "d");
        call("explorer", "ci://ex");
        NtFragActivity page = Robolectric.buildActivity(NtFragActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.plugin_id_listview);
        // Folders appear first, so entry 0 is "sub", and tapping it opens that folder, which holds
        // one file.
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        // Back is sent as a down and up pair of key events; the first press moves up to "ex" with
        // its two entries.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        assertEquals(2, list.getAdapter().getCount());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back at the starting folder, a further Back closes the screen.
        assertTrue(page.isFinishing());
    }
}
