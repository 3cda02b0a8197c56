/*
 * Drives cipImage's picker, browser, album saving and video picker from a page, with a test
 * ContentProvider registered under the "media" authority answering media-store queries. Pictures
 * are real 120x80 blue JPEGs in a temporary folder, and their paths go into the provider's static
 * lists before a call. Each picker opens a folder screen, which opens a grid screen; both are
 * built from their start intents, and their results are returned with answer() in reverse order
 * until the page receives its callback. tearDown() clears the static lists, because the provider
 * class outlives a single test.
 */
package com.zaldavan.orm.lib.ci.plugin.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.lib.ci.cic.CIWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipImage called from a page, the media store seeded and a choice made on
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CIPImageTest {
    /**
     * Holds the DCIM and Movies folders, and JUnit deletes them after every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CIWebView view;
    private Activity activity;

    /** The media store: pictures and videos by path; saved pictures land in files. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test see the same
         * paths.
         */
        static final List<String> IMAGES = new ArrayList<>();
        static final List<String> VIDEOS = new ArrayList<>();
        /**
         * Each insert adds a file here, and its index becomes the last segment of the returned
         * URI.
         */
        public static final List<File> SAVED = new ArrayList<>();

        public boolean onCreate() { return true; }

        /**
         * The projection, selection and sort arguments are ignored; every query returns all rows
         * of one list.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED});
            // A URI whose path contains "video" gets the video list; every other query gets
            // pictures.
            for (String path : uri.getPath().contains("video") ? VIDEOS : IMAGES) {
                // DATE_MODIFIED is stored in seconds, so lastModified is divided by 1000.
                cursor.addRow(new Object[]{path, new File(path).lastModified() / 1000});
            }
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues v) {
            // The file name uses the size before adding, so the first save is saved0.jpg at index
            // 0.
            SAVED.add(new File(getContext().getCacheDir(), "saved" + SAVED.size() + ".jpg"));
            return Uri.withAppendedPath(uri, String.valueOf(SAVED.size() - 1));
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The URI's last segment is the index from insert(); MODE_CREATE lets the writer
            // create the file on first open.
            return ParcelFileDescriptor.open(SAVED.get(Integer.parseInt(uri.getLastPathSegment())),
                    ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        }

        public String getType(Uri uri) { return "image/jpeg"; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Registers the provider under the "media" authority, so resolver calls for media URIs are
        // answered by Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // Marks external storage as mounted, because picking and saving read and write there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        activity = (Activity) view.getContext();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        Media.IMAGES.clear();
        Media.VIDEOS.clear();
        // SAVED is cleared as well, so the index-based names in insert() restart at 0 in the next
        // test.
        Media.SAVED.clear();
        TestSupport.resetSingletons();
    }

    private String picture(String name) throws Exception {
        // Both pictures share DCIM, so the album screen shows them as a single folder.
        File file = new File(tmp.getRoot(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // A solid colour lets the share test check a decoded pixel without caring where it
        // samples.
        bitmap.eraseColor(Color.BLUE);
        // Writes the bitmap as a JPEG file at the path given.
        IImage.bitmapToFile(bitmap, file.getPath(), true, 90);
        return file.getPath();
    }

    private String call(String method, String... args) throws Exception {
        return PagePlayer.call(view, "cipImage", method, args);
    }

    /** Opens the screen the activity started for a result. */
    private static NtFragActivity open(ShadowActivity.IntentForResult started) {
        // Settling after setup lets the screen finish loading its lists before the test looks at
        // them.
        NtFragActivity page = Robolectric.buildActivity(NtFragActivity.class, started.intent).setup().get();
        PagePlayer.settle();
        return page;
    }

    /** By request code: the screens' intents differ only in extras, which receiveResult can't tell apart. */
    private static void answer(Activity to, ShadowActivity.IntentForResult started, Activity from) {
        // The result is delivered to the opener under the request code the screen was started
        // with.
        shadowOf(to).callOnActivityResult(started.requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        PagePlayer.settle();
    }

    @Test
    public void pickerHandsBackTheChosenPicturesCompressedOrTheCancel() throws Exception {
        Media.IMAGES.add(picture("a.jpg"));
        Media.IMAGES.add(picture("b.jpg"));
        // The trailing arguments are passed through as given; the callback is expected to carry
        // files and Base64 data for the chosen picture.
        call("openPicker", "1", "2", "0.8", "0", "1", "1", "40", "40");
        ShadowActivity.IntentForResult toAlbums = shadowOf(activity).getNextStartedActivityForResult();
        NtFragActivity albums = open(toAlbums);
        ListView folders = (ListView) albums.findViewById(R.id.plugin_id_listview);
        // Both pictures are in DCIM, so there is one folder row.
        assertEquals(1, folders.getAdapter().getCount());
        folders.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toGrid = shadowOf(albums).getNextStartedActivityForResult();
        // Tapping the folder starts the grid from the album screen, not from the page's activity.
        NtFragActivity grid = open(toGrid);
        GridView pictures = (GridView) grid.findViewById(R.id.plugin_id_gridview);
        assertEquals(2, pictures.getAdapter().getCount());
        ((CheckBox) pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.checkbox)).setChecked(true);
        // The header's right-hand button confirms the ticked picture; it comes from the ci
        // library's R, unlike the list and grid ids.
        grid.findViewById(com.zaldavan.orm.lib.ci.R.id.rl_right_layout).performClick();
        // Results go back in the order the screens opened, grid to albums first, then albums to
        // the page, because the page's callback depends on the album screen getting its answer
        // first.
        answer(albums, toGrid, grid);
        answer(activity, toAlbums, albums);
        assertTrue(PagePlayer.awaitSent("cipImage.onPickerClosed('1','[\""));
        String all = RecordingWebView.SCRIPTS.toString();
        // "onPickerClosed('1','[\"" is 22 characters, so the first path starts right after it;
        // backslashes are removed because the path arrives with its slashes escaped.
        String path = all.substring(all.indexOf("onPickerClosed('1','[\"") + 22).split("\"")[0].replace("\\", "");
        assertTrue(path, new File(path).length() > 0);
        // Besides file paths, the callback carries a list of JPEG data URIs.
        assertTrue(all.replace("\\", "").contains("[\"data:image/jpeg;base64,"));

        call("openPicker", "1", "2");
        toAlbums = shadowOf(activity).getNextStartedActivityForResult();
        albums = open(toAlbums);
        // Leaving the album screen without choosing anything sends a cancel with result '0' and a
        // message instead of paths.
        albums.onBackPressed();
        answer(activity, toAlbums, albums);
        assertTrue(PagePlayer.sent("cipImage.onPickerClosed('0','','','The choice was canceled','')"));
    }

    @Test
    public void browserShowsThePagerOrTheGrid() throws Exception {
        String a = picture("a.jpg");
        String b = picture("b.jpg");
        // Mixes a plain URL entry with an object entry that carries src and desc, so both forms
        // are parsed.
        String data = "[\"file://" + a + "\",{\"src\":\"file://" + b + "\",\"desc\":\"second\"}]";
        call("openBrowser", data, "1", "1", "1", "0");
        NtFragActivity pager = open(shadowOf(activity).getNextStartedActivityForResult());
        ViewPager pages = (ViewPager) pager.findViewById(R.id.plugin_id_viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        // The flags passed open the pager on the second picture, index 1.
        assertEquals(1, pages.getCurrentItem());
        // Share hands the shown picture to other apps as a readable content URI.
        View share = pager.findViewById(R.id.tv_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = null;
        // Sharing may start its chooser after the click returns, so the test settles up to 100
        // times while it waits for it.
        for (int i = 0; i < 100 && chooser == null; i++) {
            PagePlayer.settle();
            chooser = shadowOf(pager).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Bitmap read = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(shared));
        assertEquals(120, read.getWidth());
        int pixel = read.getPixel(60, 40);
        // The tolerances allow for JPEG rounding while still requiring the blue source colour.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 240 && Color.red(pixel) < 15);

        // With the other set of flags, the same data opens as a grid of both pictures.
        call("openBrowser", data, "0", "0", "1", "1");
        NtFragActivity grid = open(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, ((GridView) grid.findViewById(R.id.plugin_id_gridview)).getAdapter().getCount());
    }

    @Test
    public void savesClearsAndMakesThumbnails() throws Exception {
        String a = picture("a.jpg");
        call("saveToPhotoAlbum", a, "holiday");
        assertTrue(PagePlayer.awaitSent("cipImage.cbSaveToPhotoAlbum('1',"));
        // Saving goes through Media.insert() and openFile(), so the first saved file must contain
        // bytes.
        assertTrue(Media.SAVED.get(0).length() > 0);
        call("getThumbnailBase64", a, "1", "30", "20", "80");
        // The callback echoes the source path first, followed by the thumbnail as a data URI.
        assertTrue(PagePlayer.awaitSent("cipImage.cbGetThumbnailBase64('" + a + "','data:image/jpeg;base64,"));
        // Clearing only removes files in this folder under external storage, so a file is placed
        // there first to prove it.
        File temp = new File(Environment.getExternalStorageDirectory(), "cip_image_temp");
        assertTrue(new File(temp, "old.jpg").createNewFile());
        call("clearOutputImages");
        // Settled before listing, because the clear can finish after the call returns.
        PagePlayer.settle();
        assertEquals(0, temp.listFiles().length);
    }

    @Test
    public void videoPickerHandsBackTheChosenVideo() throws Exception {
        File video = new File(tmp.getRoot(), "Movies/clip.mp4");
        video.getParentFile().mkdirs();
        // Four bytes are enough for the picker, which only lists the path from the media store.
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        Media.VIDEOS.add(video.getPath());
        call("openVideoPicker");
        ShadowActivity.IntentForResult toFolders = shadowOf(activity).getNextStartedActivityForResult();
        NtFragActivity folders = open(toFolders);
        ListView list = (ListView) folders.findViewById(R.id.plugin_id_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toGrid = shadowOf(folders).getNextStartedActivityForResult();
        NtFragActivity grid = open(toGrid);
        GridView videos = (GridView) grid.findViewById(R.id.plugin_id_gridview);
        // Tapping a video's image picks it at once, without a confirm button as the picture grid
        // needs.
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.iv_item).performClick();
        answer(folders, toGrid, grid);
        answer(activity, toFolders, folders);
        // The message prints every recorded script if the callback never arrives.
        assertTrue(RecordingWebView.SCRIPTS.toString(), PagePlayer.awaitSent("cipImage.onVideoPickerClosed('" + video.getPath() + "','"));
    }
}
