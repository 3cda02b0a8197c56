/*
 * Drives the camera and cropper bridge calls from a page and plays the screens they open. The
 * system capture intent is answered by writing a picture into the file waiting in the camera
 * directory. The app's own camera and cropper are built as NtFragActivity instances from the
 * started intents and then clicked. Each result is handed back to the page's activity through
 * callOnActivityResult. The page's answer is read from the recorded scripts.
 */
package com.zaldavan.orm.lib.ci.plugin.camera;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.ci.plugin.image.CIPImageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipImage.openCropper and cipCamera called from a page, the screens answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CIPCameraTest {
    private CIWebView view;
    private Activity activity;

    @Before
    public void setUp() {
        // The media store the capture intent's output is registered in.
        Robolectric.setupContentProvider(CIPImageTest.Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        activity = (Activity) view.getContext();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        CIPImageTest.Media.SAVED.clear();
        TestSupport.resetSingletons();
    }

    private static String scripts() {
        return RecordingWebView.SCRIPTS.toString();
    }

    /**
     * Waits until a call to callback is sent, then returns its first quoted argument. The offset
     * skips '{', '(' and the quote, three characters beyond the callback name. If no call is
     * found, indexOf gives -1, start ends up one below callback.length() + 3, and null comes back.
     */
    private static String answer(String callback) {
        PagePlayer.awaitSent(callback + "('");
        int start = scripts().indexOf("{" + callback + "('") + callback.length() + 3;
        return start < callback.length() + 3 ? null : scripts().substring(start, scripts().indexOf("'", start));
    }

    /**
     * Writes a solid green picture of w by h pixels to file.
     */
    private static void jpeg(File file, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        IImage.bitmapToFile(bitmap, file.getPath(), true, 95);
    }

    @Test
    public void theSystemCameraPhotoComesBackCompressedToTheSizeAsked() throws Exception {
        // Asks for the system camera with a 100 by 100 target size.
        PagePlayer.call(view, "cipCamera", "open", "1", "60", "{\"width\":100,\"height\":100}");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(scripts(), capture != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Starting the capture leaves exactly one file in the camera directory, which the test
        // fills as a camera would.
        File[] taken = new File(DirUtils.getInstance().getCameraDir()).listFiles();
        assertEquals(1, taken.length);
        jpeg(taken[0], 800, 600);
        // Taking the photo takes the user a moment (names have one-second steps).
        Thread.sleep(1100);
        // The data is null, so the camera's answer is only the file written above.
        shadowOf(activity).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        String path = answer("cipCamera.cbOpen");
        // The page gets a new file, not the captured one, scaled down from 800 pixels wide but not
        // below 100.
        assertTrue(scripts(), path != null && !path.equals(taken[0].getPath()));
        Bitmap photo = BitmapFactory.decodeFile(path);
        assertTrue(photo.getWidth() < 800 && photo.getWidth() >= 100);
    }

    @Test
    public void theAppsOwnCameraWritesThePhotoItWasGiven() throws Exception {
        PagePlayer.call(view, "cipCamera", "openInternal", "0");
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        NtFragActivity camera = Robolectric.buildActivity(NtFragActivity.class, open.intent).setup().get();
        // The shutter takes the photo and also finishes the camera screen with its result.
        camera.findViewById(R.id.camera_shutter).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(activity).callOnActivityResult(open.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        String path = answer("cipCamera.cbOpenInternal");
        // The answered path lies inside the camera directory and the file exists.
        assertTrue(path.startsWith(DirUtils.getInstance().getCameraDir()) && new File(path).exists());
    }

    @Test
    public void theCropperAnswersTheCutPictureOrNothing() throws Exception {
        File src = new File(activity.getCacheDir(), "wide.jpg");
        jpeg(src, 200, 100);
        // A 200 by 100 picture is opened in the cropper.
        PagePlayer.call(view, "cipImage", "openCropper", src.getPath(), "0.8", "1");
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        NtFragActivity cropper = Robolectric.buildActivity(NtFragActivity.class, open.intent).setup().get();
        PagePlayer.settle();
        // Clicking rl_right_layout confirms the crop, and the cropper finishes with a result.
        cropper.findViewById(com.zaldavan.orm.lib.ci.R.id.rl_right_layout).performClick();
        shadowOf(activity).callOnActivityResult(open.requestCode, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        String path = answer("cipImage.onCropperClosed");
        assertEquals("1", path);
        String all = scripts();
        // 21 is the length of onCropperClosed('1',' so cut is the second argument, the path of the
        // cut picture.
        String cut = all.substring(all.indexOf("onCropperClosed('1','") + 21).split("'")[0];
        Bitmap result = BitmapFactory.decodeFile(cut);
        // The cut is square even though the source is twice as wide as it is high.
        assertEquals(result.getWidth(), result.getHeight());
        // A source that does not exist closes at once with '0' and an empty path.
        PagePlayer.call(view, "cipImage", "openCropper", "/no/such.jpg");
        assertTrue(PagePlayer.sent("cipImage.onCropperClosed('0','')"));
    }
}
