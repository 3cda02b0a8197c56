/*
 * Exercises picture choosing through RLPicActivity by camera and by gallery, then cropping and
 * previewing. PickerHost records callbacks in the static HEARD and CHOSEN lists, and Pictures,
 * registered under the "media" authority, answers every query with the paths a test put in PATHS.
 * Robolectric launches no activities, so each started intent is captured and its result is
 * delivered to the host by hand. Native graphics mode gives bitmaps real pixels, so sizes decoded
 * from files can be checked. After each test the lists and the singletons are cleared.
 */
package com.zaldavan.orm.lib.cibase.image;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.cibase.image.crop.ImageCropperFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a picture by camera or gallery, cropping it, and showing it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageChooserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static so the PickerHost instances Robolectric creates can write to them; the order of HEARD
     * entries is asserted.
     */
    static final List<String> HEARD = new ArrayList<String>();
    static final List<String> CHOSEN = new ArrayList<String>();

    /** A screen that takes pictures as they are, without cropping. */
    public static class PickerHost extends RLPicActivity {
        @Override
        public boolean needChangeImage() {
            // Returning false makes the host skip cropping and hand chosen pictures straight to
            // the callback.
            return false;
        }

        @Override
        public void showImageChangedCallback(List<String> paths) {
            // Records the count, for example "chosen 1", while CHOSEN keeps the paths themselves.
            HEARD.add("chosen " + paths.size());
            CHOSEN.addAll(paths);
        }

        @Override
        public void onSelectCancel() {
            HEARD.add("cancel");
        }
    }

    /** The system's picture store, holding the pictures a test puts in it. */
    public static class Pictures extends ContentProvider {
        static final List<String> PATHS = new ArrayList<String>();

        public boolean onCreate() { return true; }

        /**
         * Ignores projection, selection and order, and returns one MediaStore DATA column with one
         * row per path, in the order added.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PATHS) cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @org.junit.Before
    public void deviceStorage() {
        // MediaStore image URIs use the "media" authority, so the gallery's queries reach
        // Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        // Mounted external storage lets code that checks the storage state go on to use it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void resetSingletons() throws Exception {
        HEARD.clear();
        CHOSEN.clear();
        Pictures.PATHS.clear();
        TestSupport.resetSingletons();
    }

    private String picture(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String path = new File(tmp.getRoot(), name).getPath();
        // The third argument is true for every name not ending in ".png", and quality is 90.
        IImage.bitmapToFile(bitmap, path, !name.endsWith(".png"), 90);
        return path;
    }

    private View popupButton(int id) {
        // showChooseWay shows a popup, and its buttons are looked up in the latest popup the
        // application recorded.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void theCameraOrCancelAnswerTheChooser() throws Exception {
        PickerHost host = Robolectric.buildActivity(PickerHost.class).setup().get();
        host.showChooseWay(host.getWindow().getDecorView());
        popupButton(R.id.cancelBtn).performClick();
        host.showChooseWay(host.getWindow().getDecorView());
        popupButton(R.id.camaraBtn).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output URI is a content URI with write permission granted, and the test writes a
        // 40×30 JPEG through the resolver where the camera would.
        assertTrue((capture.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        java.io.OutputStream out = host.getContentResolver().openOutputStream(output);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, so the host must read the picture from the output URI
        // it passed; its width of 40 is checked below.
        shadowOf(host).receiveResult(capture.intent, Activity.RESULT_OK, null);
        PagePlayer.settle();
        assertEquals("[cancel, chosen 1]", HEARD.toString());
        assertEquals(40, BitmapFactory.decodeFile(CHOSEN.get(0)).getWidth());
    }

    @Test
    public void theGalleryListsThePicturesAndHandsBackTheChosenOne() throws Exception {
        Pictures.PATHS.add(picture("a.jpg", 20, 20));
        Pictures.PATHS.add(picture("b.jpg", 20, 20));
        PickerHost host = Robolectric.buildActivity(PickerHost.class).setup().get();
        host.showChooseWay(host.getWindow().getDecorView());
        popupButton(R.id.galleryBtn).performClick();
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        NtFragActivity gallery = Robolectric.buildActivity(NtFragActivity.class, open.intent).setup().get();
        PagePlayer.settle();
        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking position 1 picks the second picture; the gallery then finishes with a result
        // that is passed to the host by hand.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertTrue(gallery.isFinishing());
        shadowOf(host).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        PagePlayer.settle();
        assertEquals("[chosen 1]", HEARD.toString());
    }

    @Test
    public void theCropperCutsTheAskedRatioAndThePreviewShowsThePicture() throws Exception {
        // A 200×100 source cropped at ratio 1.0 should give a 100×100 picture, the size the
        // assertions below expect.
        String src = picture("wide.jpg", 200, 100);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageCropperFragment.accessIn(caller, src, 1.0, true, 7);
        Intent open = shadowOf(caller).getNextStartedActivity();
        NtFragActivity cropper = Robolectric.buildActivity(NtFragActivity.class, open).setup().get();
        PagePlayer.settle();
        cropper.findViewById(R.id.rl_right_layout).performClick();
        // Clicking rl_right_layout finishes the crop, and the result's "data" extra is the path of
        // the cropped file.
        String cropped = shadowOf(cropper).getResultIntent().getStringExtra("data");
        Bitmap result = BitmapFactory.decodeFile(cropped);
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());

        PreImageViewFragment.accessIn(caller, cropped);
        NtFragActivity preview = Robolectric.buildActivity(NtFragActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The preview may set its image after a delay, so the looper is settled up to ten times
        // until the ImageView has a drawable.
        for (int i = 0; i < 10 && ((android.widget.ImageView) preview.findViewById(R.id.imageView)).getDrawable() == null; i++) {
            PagePlayer.settle();
        }
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) preview.findViewById(R.id.imageView)).getDrawable();
        assertNotNull(shown);
        assertEquals(100, shown.getBitmap().getWidth());
    }
}
