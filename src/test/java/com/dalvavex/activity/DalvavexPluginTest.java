/*
 * Drives dalvavexPlugin through a Cordova page under Robolectric: the selfie screen, the liveness
 * screen and the ID-card screen, each fed synthetic NV21 camera frames that are dark apart from a
 * bright block placed as the face. exec on the page starts a screen. next builds the activity that
 * was started and raises its preview surface. camera reads CameraView's mCamera. frame pushes a
 * frame through the preview callback and drains the main looper. Answers come back through
 * page.poll in Cordova's encoded form and are checked for status and payload. Every screen that
 * next builds is destroyed after each test.
 */
package com.dalvavex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.dalvavex.bean.CollectInfoInstance;
import com.dalvavex.view.CameraView;
import com.telderia.wangdai.MainActivity;
import com.telderia.wangdai.Page;
import com.telderia.wangdai.R;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Registers the JPEG shadow, so every YuvImage in these tests encodes through compressToJpeg
 * below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DalvavexPluginTest.JpegYuvImage.class)
public class DalvavexPluginTest {
	/** Robolectric's native graphics lack YuvImage's JPEG encoder, which a device has: NV21 to JPEG here. */
	@Implements(YuvImage.class)
	public static class JpegYuvImage {
		@RealObject
		YuvImage yuv;

		@Implementation
		protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
			int w = yuv.getWidth(), h = yuv.getHeight();
			byte[] d = yuv.getYuvData();
			int[] px = new int[w * h];
			for (int i = 0; i < px.length; i++) {
				// The V/U pair for pixel i lies after the w*h luma bytes: one interleaved row
				// serves every two image rows, and the pair starts at an even column. With w=4,
				// pixel i=5 (row 1, column 1) gives c = 16 + 0 + 0 = 16, so V is d[16] and U is
				// d[17].
				int c = w * h + i / w / 2 * w + (i % w & ~1), y = d[i] & 0xff, v = (d[c] & 0xff) - 128, u = (d[c + 1] & 0xff) - 128;
				// YUV to RGB with the chroma centred on 128. clamp keeps each channel within
				// 0..255 before Color.rgb.
				px[i] = Color.rgb(clamp(y + 1.402 * v), clamp(y - .344 * u - .714 * v), clamp(y + 1.772 * u));
			}
			// The rectangle argument is not used, so the whole frame is encoded.
			return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
		}

		private static int clamp(double c) {
			return (int) Math.max(0, Math.min(255, c));
		}
	}

	private MainActivity main;
	private Page page;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// setup runs create, start and resume, so the Cordova web view and bridge exist before
		// Page reads them by reflection.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = new Page(main);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
	}

	/** The screen that `from` started, created as Android would, with its preview surface up. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next Intent that from started. The assertion fails at once if the plugin
		// opened a different screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.add(c);
		CameraView view = c.get().findViewById(R.id.SurfaceView1);
		// Robolectric does not call the surface callbacks itself. Calling surfaceCreated on each
		// one runs the view's surface code as a device would, before any frames are fed.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
		}
		return c.get();
	}

	private static Camera camera(Activity a) throws Exception {
		// Reflection is needed because mCamera is a private field of CameraView.
		Field f = CameraView.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		return (Camera) f.get(a.findViewById(R.id.SurfaceView1));
	}

	/** Feeds an NV21 frame: dark, with a bright face block [l,r)x[t,b) (fractions), rows [d0,d1) of it dark. */
	private static void frame(Camera cam, double l, double t, double r, double b, double d0, double d1) {
		Camera.Size s = cam.getParameters().getPreviewSize();
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved V/U bytes, so a 4x2 frame takes
		// 12 bytes.
		byte[] f = new byte[s.width * s.height * 3 / 2];
		for (int i = 0; i < f.length; i++) {
			// Past the last image row, y indexes the chroma bytes. These all get 128, neutral
			// chroma, so the frame stays grey.
			int x = i % s.width, y = i / s.width;
			// With l=.35 and r=.65 on a width of 640, columns 224 through 415 are bright.
			boolean face = y < s.height && x >= l * s.width && x < r * s.width && y >= t * s.height && y < b * s.height;
			// The d0 to d1 band darkens full rows, including those inside the face block.
			boolean dark = y >= d0 * s.height && y < d1 * s.height;
			f[i] = (byte) (y >= s.height ? 128 : face && !dark ? 220 : 30);
		}
		shadowOf(cam).invokePreviewCallback(f);
		// Idling the main looper lets work posted by the preview callback reach the views before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * An all-dark frame should show the alignment hint. A centred face block then finishes the
	 * selfie screen, which must have started AuthActivity.
	 */
	private AuthActivity selfieToAuth() throws Exception {
		page.exec("dalvavexPlugin", "start", "[]");
		PictureActivity pic = next(main, PictureActivity.class);
		Camera cam = camera(pic);
		frame(cam, 0, 0, 0, 0, 0, 0);
		assertEquals("请将脸部对准取景框", text(pic, R.id.hint_msg));
		frame(cam, .35, .3, .65, .7, 0, 0);
		assertTrue(pic.isFinishing());
		return next(pic, AuthActivity.class);
	}

	@Test
	public void startRunsSelfieAndLivenessAndAnswersTheDataPackage() throws Exception {
		// Sets the best-photo count to 2 in the default preferences; the loop over the payload
		// below expects exactly two best photos.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("bestphoto_count", "2").commit();
		AuthActivity auth = selfieToAuth();
		Camera cam = camera(auth);
		// For each prompt, a plain face frame is followed by one with a dark band across rows .55
		// to .65 of the height, and the next prompt is expected to follow.
		for (String action : new String[] { "请张嘴", "请抬头", "请闭眼" }) {
			assertEquals(action, text(auth, R.id.operation_msg));
			frame(cam, .35, .3, .65, .7, 0, 0);
			frame(cam, .35, .3, .65, .7, .55, .65);
		}
		String answer = page.poll();
		// A success answer carries " s" and then the payload, so everything after it is Base64.
		String base64 = answer.substring(answer.indexOf(" s") + 2);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
		// The payload is a series of blocks, each a 4-byte big-endian length followed by that many
		// bytes: first the selfie, then one block per best photo.
		byte[] selfie = new byte[in.readInt()];
		in.readFully(selfie);
		assertArrayEquals(CollectInfoInstance.getInstance().getSelBuffer(), selfie);
		for (int i = 0; i < 2; i++) {
			byte[] best = new byte[in.readInt()];
			in.readFully(best);
			assertNotNull(BitmapFactory.decodeByteArray(best, 0, best.length));
		}
		// Nothing may follow the two best photos.
		assertEquals(0, in.available());
		assertTrue(auth.isFinishing());
	}

	@Test
	public void livenessWithoutAFaceTimesOutAndAnswersOne() throws Exception {
		AuthActivity auth = selfieToAuth();
		Camera cam = camera(auth);
		frame(cam, 0, 0, 0, 0, 0, 0);
		assertEquals("未检测到人脸", text(auth, R.id.hint_msg));
		for (int i = 0; i < 2; i++) {
			// Each 8 s without a face times out an action. The first two time-outs keep the screen
			// open; the third answers with the number 1 and closes it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
			assertEquals("动作超时，请重试", text(auth, R.id.hint_msg));
			// poll serves as the failure message here, so an answer that arrives too early shows
			// in the report.
			assertTrue(page.poll(), !auth.isFinishing());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(page.poll().endsWith(" n1"));
		assertTrue(auth.isFinishing());
	}

	@Test
	public void backButtonOnTheSelfieScreenAnswersOne() throws Exception {
		page.exec("dalvavexPlugin", "start", "[]");
		PictureActivity pic = next(main, PictureActivity.class);
		pic.findViewById(R.id.btn_auth_back).performClick();
		assertTrue(page.poll().endsWith(" n1"));
		assertTrue(pic.isFinishing());
	}

	@Test
	public void getIdCardImgCapturesACardWithItsFaceInBounds() throws Exception {
		page.exec("dalvavexPlugin", "getIdCardImg", "[]");
		PictureUploadActivity up = next(main, PictureUploadActivity.class);
		Camera cam = camera(up);
		String answer = "";
		// Frames are fed every 50 ms of real time until an answer with a payload arrives or 8 s of
		// wall-clock time have passed.
		for (long end = System.currentTimeMillis() + 8000; !answer.contains(" s") && System.currentTimeMillis() < end;) {
			// A face block spanning .63 to .73 of the width lies within the bounds the card
			// capture accepts.
			frame(cam, .63, .4, .73, .58, 0, 0);
			Thread.sleep(50);
			answer = page.poll();
		}
		byte[] jpg = Base64.decode(answer.substring(answer.indexOf(" s") + 2), Base64.DEFAULT);
		Bitmap card = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		assertEquals(640, card.getWidth());
		assertEquals(View.INVISIBLE, up.findViewById(R.id.shotPhotoResult).getVisibility());
	}

	@Test
	public void aCardWithItsFaceOutOfBoundsShowsTheHint() throws Exception {
		page.exec("dalvavexPlugin", "getIdCardImg", "[]");
		PictureUploadActivity up = next(main, PictureUploadActivity.class);
		Camera cam = camera(up);
		View hint = up.findViewById(R.id.shotPhotoResult);
		for (long end = System.currentTimeMillis() + 8000; hint.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end;) {
			// A face block at .15 to .25 of the width lies out of bounds. Frames repeat until the
			// hint view shows, for at most 8 s.
			frame(cam, .15, .4, .25, .58, 0, 0);
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("身份证不能识别", text(up, R.id.shotPhotoResult));
		// An empty poll means that no answer reached the page.
		assertEquals("", page.poll());
	}

	@Test
	public void anUnknownActionAnswersInvalidAction() {
		// In Cordova's encoding, F07 is a failure without keep-callback and with status 7,
		// INVALID_ACTION. It is followed by the callback id and, after s, the message string.
		assertTrue(page.exec("dalvavexPlugin", "other", "[]").endsWith("F07 dalvavexPlugin1 sInvalid action"));
	}
}
