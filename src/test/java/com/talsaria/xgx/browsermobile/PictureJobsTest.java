/*
 * Drives the camera and picture bridge methods of cpic under Robolectric, using a shadow Camera
 * that returns a generated 40x20 JPEG and can be made to fail on open. Pictures are .jpg files in
 * folders under /sdcard/sxtbweb: the helpers write them, and each test calls the bridge with a
 * callback name and reads the last loaded javascript: URL. Whether BASE and its parent existed is
 * captured once, at class load, so cleanUp removes only directories the tests created. The tests
 * use the folders PIC1 to PIC3, which are deleted together with their .zip files after each test.
 */
package com.talsaria.xgx.browsermobile;

import static com.talsaria.xgx.browsermobile.AppTestSupport.cpic;
import static com.talsaria.xgx.browsermobile.AppTestSupport.lastUrl;
import static com.talsaria.xgx.browsermobile.AppTestSupport.start;
import static com.talsaria.xgx.browsermobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import com.talsaria.xgx.widget.CameraView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PictureJobsTest.PictureCamera.class)
public class PictureJobsTest {

	static final File BASE = new File("/sdcard/sxtbweb");
	/**
	 * These are evaluated during class initialization, before any test has created folders, and
	 * they are never updated afterwards.
	 */
	static final boolean HAD_BASE = BASE.exists();
	static final boolean HAD_SDCARD = BASE.getParentFile().exists();

	/** The device's camera: its JPEG callback gets a real 40x20 picture. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/** Another app holds the camera. */
		static boolean held;

		@Implementation
		protected static Camera open(int cameraId) {
			// While held is set, open throws instead of returning a camera; the second half of the
			// first test relies on this.
			if (held) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			return ShadowCamera.open(cameraId);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// The shutter and raw callbacks are ignored, and the JPEG callback runs at once on the
			// calling thread, so cameraAction's result is already loaded when cameraAction
			// returns.
			jpeg.onPictureTaken(jpeg(40, 20), null);
		}
	}

	/**
	 * Encodes a new w×h RGB image, whose pixels are all zero, as JPEG with ImageIO. Any failure is
	 * wrapped unchecked so the shadow can call this without a throws clause.
	 */
	static byte[] jpeg(int w, int h) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static File picture(String folder, String name) throws Exception {
		// The picture goes to BASE/folder/name.jpg, and the folder is created if it is missing.
		File f = new File(BASE, folder + "/" + name + ".jpg");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), jpeg(40, 20));
		return f;
	}

	@After
	public void cleanUp() {
		for (String folder : new String[] { "PIC1", "PIC2", "PIC3" }) {
			File dir = new File(BASE, folder);
			File[] files = dir.listFiles();
			// listFiles returns null for a folder that does not exist, which the loop condition
			// guards against.
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			dir.delete();
			new File(BASE, folder + ".zip").delete();
		}
		if (!HAD_BASE) {
			BASE.delete();
		}
		if (!HAD_SDCARD) {
			BASE.getParentFile().delete();
		}
	}

	@Test
	public void cameraTakesAWatermarkedPictureSavesItAndCallsBack() {
		WebActivity activity = start("SN0001");
		cpic(activity).getCameraPicture("PIC1", "front", "1", "camBack", "水印 2026-12-15");
		// waitFor is called with a condition that is already true; the camera view is looked up
		// right after this call returns.
		waitFor(() -> true);
		LinearLayout container = activity.findViewById(R.id.camera_container);
		CameraView camera = (CameraView) container.getChildAt(0);
		assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
		// Robolectric never creates a real surface, so the callbacks that CameraView registered on
		// its fake holder are invoked by hand.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(camera)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		cpic(activity).cameraAction();
		String url = lastUrl(activity);
		// The callback gets a data URL with a gif prefix followed by the base64 data, then the
		// position that was passed in, here 'front'.
		assertTrue(url, url.startsWith("javascript: camBack('data:image/gif;base64,") && url.endsWith("','front')"));
		assertTrue(new File(BASE, "PIC1/front.jpg").length() > 0);
		// After the picture is taken, the camera view is removed from the container.
		assertEquals(0, container.getChildCount());

		// a camera that another app holds: the view shows no preview, and nothing crashes
		PictureCamera.held = true;
		// From here the camera cannot be opened, and the test asserts nothing: it passes only if
		// the surface callbacks, the touch and cameraAction all return without throwing.
		try {
			cpic(activity).getCameraPicture("PIC1", "back", "1", "camBack", "水印");
			waitFor(() -> true);
			CameraView busy = (CameraView) container.getChildAt(0);
			holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(busy)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, 640, 480);
			}
			busy.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			cpic(activity).cameraAction();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceDestroyed(holder);
			}
		} finally {
			// held is a static field that lives for the whole JVM, so it is reset in finally;
			// otherwise a failure above would leave every later open throwing.
			PictureCamera.held = false;
		}
	}

	@Test
	public void pictureViewTurnsAndSavesThePictureBack() throws Exception {
		// The picture is 40 pixels wide and 20 high.
		File file = picture("PIC1", "back");
		WebActivity activity = start("SN0001");
		cpic(activity).getCameraPictureView("PIC1", "back", "viewBack");
		waitFor(() -> true);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TouchImageViewActivity view = Robolectric.buildActivity(TouchImageViewActivity.class, intent).setup().get();
		// btn_right is pressed before btn_midddle; the saved file is checked afterwards.
		view.findViewById(R.id.btn_right).performClick();
		view.findViewById(R.id.btn_midddle).performClick();
		waitFor(() -> true);
		assertTrue(view.isFinishing());
		String url = lastUrl(activity);
		assertTrue(url, url.startsWith("javascript: viewBack('data:image/gif;base64,") && url.endsWith("','back')"));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		// The saved file is 20 wide and 40 high, so width and height have been swapped by a
		// quarter turn.
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());

		// A second viewer built from the same intent is closed with btn_midddle2, and the test
		// checks only that it finishes.
		TouchImageViewActivity other = Robolectric.buildActivity(TouchImageViewActivity.class, intent).setup().get();
		other.findViewById(R.id.btn_midddle2).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void showCameraPictureReturnsTheFolderOrderedByTimeStamp() throws Exception {
		// The files are written in the order 300, 100, 200 so that the sorting is tested, not the
		// order of creation.
		picture("PIC2", "P_1700000000300");
		picture("PIC2", "P_1700000000100");
		picture("PIC2", "P_1700000000200");
		WebActivity activity = start("SN0001");
		cpic(activity).showCameraPicture("PIC2", "showBack");
		String url = lastUrl(activity);
		// The callback's argument here is an unquoted JSON array, so only the prefix and the
		// closing parenthesis are cut off.
		JSONArray pictures = new JSONArray(url.substring("javascript: showBack(".length(), url.length() - 1));
		assertEquals(3, pictures.length());
		// Sorted ascending by the number after "P_", the entry ending in 100 comes first and the
		// one ending in 300 last. Each entry is [name, data URL].
		assertEquals("P_1700000000100", pictures.getJSONArray(0).getString(0));
		assertEquals("P_1700000000300", pictures.getJSONArray(2).getString(0));
		assertTrue(pictures.getJSONArray(1).getString(1).startsWith("data:image/gif;base64,"));

		cpic(activity).showCameraPicture("NOFOLDER", "showBack");
		// A missing folder is answered with the quoted string 'null', not with an empty array.
		assertEquals("javascript: showBack('null')", lastUrl(activity));
	}

	@Test
	public void readPictureGivesTheDataUrlOfThePictureInTheCurrentFolder() throws Exception {
		picture("PIC3", "one");
		WebActivity activity = start("SN0001");
		// readPicture reads from the folder named by activity.packageName, so the test sets that
		// field directly.
		activity.packageName = "PIC3";
		assertTrue(cpic(activity).readPicture("one").length() > "data:image/gif;base64,".length());
		// A name that climbs out of the folder yields only the bare prefix, with no data.
		assertEquals("data:image/gif;base64,", cpic(activity).readPicture("../../../etc/passwd"));
	}

	@Test
	public void deleteCameraPictureDeletesOnePictureOrTheFolderButNothingOutside() throws Exception {
		picture("PIC3", "one");
		picture("PIC3", "two");
		// A zip is placed next to the folder so the test can show it is removed along with the
		// folder.
		Files.write(new File(BASE, "PIC3.zip").toPath(), "zip".getBytes());
		WebActivity activity = start("SN0001");
		cpic(activity).deleteCameraPicture("PIC3", "one", "delBack");
		// When one picture is deleted, the callback gets 'true' and the picture's name.
		assertEquals("javascript: delBack('true','one')", lastUrl(activity));
		assertFalse(new File(BASE, "PIC3/one.jpg").exists());

		// Names with "../" leave two.jpg in place.
		cpic(activity).deleteCameraPicture("../PIC3", "../PIC3", "delBack");
		assertTrue(new File(BASE, "PIC3/two.jpg").exists());

		// When the name equals the folder name, the whole folder and its .zip are deleted, and the
		// callback's second argument is 'true'.
		cpic(activity).deleteCameraPicture("PIC3", "PIC3", "delBack");
		assertEquals("javascript: delBack('true','true')", lastUrl(activity));
		assertFalse(new File(BASE, "PIC3").exists());
		assertFalse(new File(BASE, "PIC3.zip").exists());
	}
}
