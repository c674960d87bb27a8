/*
 * Robolectric tests of the identity-check flow against the fake server from ServerTest: the result
 * screen shows each document's state, and tapping a document opens ActivityAuthWizard on that
 * document's page. In the wizard, a photo taken with the camera or picked from the gallery is
 * uploaded by the next button, which then moves to the following page. The server's per-document
 * state is 0 for nothing, 1 after an upload and 2 for passed, and the tests read it through
 * docs(). The gallery is faked by a content provider whose single row points at a JPEG file that
 * the test writes itself.
 */
package com.midaren.ui;

import static com.midaren.ui.ActivityRestTest.login;
import static com.midaren.ui.ActivityRestTest.start;
import static com.midaren.ui.ActivityRestTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.JsonObject;
import com.midaren.QueryOnlyProvider;
import com.midaren.ServerTest;
import com.midaren.entity.AuthInfoEntity;
import com.midaren.util.ImageUtils;
import com.zennorel.ZennoRel.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Identity check: the result screen and the wizard that takes the photos, uploads and submits them. */
public class ActivityRestAuthTest extends ServerTest {

	/**
	 * Each test logs in as this number, so docs() and the server's uploads are looked up under the
	 * same user.
	 */
	static final String PHONE = "13800000002";

	/** the system gallery: one picture, stored at PATH */
	public static class Gallery extends QueryOnlyProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the test must set it
		 * before the wizard queries the provider.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor holds exactly one row of one value whatever the URI, so the projection
			// must ask for a single column, because MatrixCursor rejects a row of a different
			// length.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	@Before
	public void emptyCaches() {
		// imgUrls is static and outlives a single activity, so it is reset to four empty slots
		// before each test to keep one test's picks out of the next.
		ActivityAuthWizard.imgUrls = new String[4];
	}

	static JsonObject docs() {
		return server.user(PHONE).getAsJsonObject("docs");
	}

	@Test
	public void resultShowsStateAndWizardUploadsCameraAndGalleryPhotos() throws Exception {
		login(PHONE, "123456");
		// Only photo1 is set to 2 (passed); every other document is still at 0, which is why the
		// remaining views on the result screen read 未通过.
		server.setDocState(PHONE, "photo1", 2); // ID front passed
		ActivityAuthResult result = start(ActivityAuthResult.class);
		View screen = result.getWindow().getDecorView();
		waitFor(() -> "已通过".equals(text(screen, R.id.bnav_rg_btn_zoom_out)));
		assertEquals("未通过实名认证", text(screen, R.id.bnav_rg_remain_total_time));
		assertEquals("未通过", text(screen, R.id.bnav_rg_zoom_line_right));
		assertEquals("未通过", text(screen, R.id.bnav_rg_btn_its_switch));

		result.findViewById(R.id.bnav_rg_btn_full_view).performClick(); // 身份证背面
		Intent toWizard = shadowOf(result).getNextStartedActivity();
		// The title extra 1 opens the wizard on the 身份证背面 page, whose upload is recorded under
		// photo2 below.
		assertEquals(1, toWizard.getIntExtra("title", -1));
		ActivityAuthWizard w = Robolectric.buildActivity(ActivityAuthWizard.class, toWizard).setup().get();
		assertEquals("身份证背面", w.getTitle().toString());

		// camera: the picture comes back as a small bitmap in "data"
		w.findViewById(R.id.bnav_rg_assist_top2_progressbar).performClick();
		IntentForResult camera = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A camera result carries only the thumbnail bitmap in the "data" extra, and this is what
		// the wizard reads.
		Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		shadowOf(w).receiveResult(camera.intent, Activity.RESULT_OK, shot);
		w.findViewById(R.id.bnav_rg_main_auxiliary_guide).performClick(); // 下一步
		// The next button uploads in the background, so the test waits until the server marks
		// photo2 as 1.
		waitFor(() -> docs().get("photo2").getAsInt() == 1);
		String photo2 = server.user(PHONE).getAsJsonObject("doc_files").get("photo2").getAsString();
		ByteArrayOutputStream full = new ByteArrayOutputStream(); // the capture itself, not its preview
		// The expected bytes come from the same 160x120 bitmap passed through
		// ImageUtils.zoomBitmap with 5 and written as JPEG at quality 100, so the wizard must
		// upload exactly that encoding and not the preview it displays.
		ImageUtils.zoomBitmap(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888), 5).compress(Bitmap.CompressFormat.JPEG, 100, full);
		assertArrayEquals(full.toByteArray(), server.uploaded(photo2));
		assertEquals("驾照左侧", w.getTitle().toString());

		// gallery: the picked picture's file is read from the media provider
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence_left.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Gallery.path = picked.getAbsolutePath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		w.findViewById(R.id.bnav_rg_main_auxiliary_switch).performClick();
		IntentForResult gallery = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The row id 7 is arbitrary, because Gallery ignores the URI and always returns the same
		// path.
		Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(w).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
		w.findViewById(R.id.bnav_rg_main_auxiliary_guide).performClick();
		waitFor(() -> docs().get("photo4").getAsInt() == 1);
		String photo4 = server.user(PHONE).getAsJsonObject("doc_files").get("photo4").getAsString();
		// Only the length is compared; equal lengths mean the picked file was uploaded as stored,
		// without being re-encoded.
		assertEquals(picked.length(), server.uploaded(photo4).length);
		assertEquals("驾照右侧", w.getTitle().toString());
		// The upload flow must leave the passed photo1 untouched, and photo5, whose page is only
		// reached and not yet used, must still be 0.
		assertEquals(2, docs().get("photo1").getAsInt());
		assertEquals(0, docs().get("photo5").getAsInt());
	}

	@Test
	public void wizardForTheLicenceAloneWalksItsTwoPages() throws Exception {
		login(PHONE, "123456");
		start(ActivityAuthResult.class);
		// Waits until the result screen has sent its newGetIDInfo request before the wizard is
		// built by hand.
		waitFor(() -> server.lastParams("newGetIDInfo") != null);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityAuthWizard.class)
				.putExtra("approveStat", AuthInfoEntity.TYPE_A | AuthInfoEntity.TYPE_B).putExtra("title", -1);
		ActivityAuthWizard w = Robolectric.buildActivity(ActivityAuthWizard.class, i).setup().get();
		assertEquals("驾照左侧", w.getTitle().toString());
		for (String doc : new String[] { "photo4", "photo5" }) {
			w.findViewById(R.id.bnav_rg_assist_top2_progressbar).performClick();
			Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
			shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shot);
			w.findViewById(R.id.bnav_rg_main_auxiliary_guide).performClick();
			waitFor(() -> docs().get(doc).getAsInt() == 1);
			if (doc.equals("photo4")) {
				assertEquals("驾照右侧", w.getTitle().toString());
			}
		}
		// After the second page's upload the wizard finishes itself, and photo2, which the wizard
		// never showed, stays at 0.
		assertTrue(w.isFinishing());
		assertEquals(0, docs().get("photo2").getAsInt());
	}

	@Test
	public void requestAuthThenNextWithoutPhotoStaysOnThePage() throws Exception {
		login(PHONE, "123456");
		ActivityAuthResult result = start(ActivityAuthResult.class);
		waitFor(() -> server.lastParams("newGetIDInfo") != null);
		result.findViewById(R.id.bnav_rg_scale_title).performClick(); // 申请认证
		ActivityAuthWizard w = Robolectric.buildActivity(ActivityAuthWizard.class, shadowOf(result).getNextStartedActivity()).setup().get();
		// Next with no photo chosen must not upload; it shows a toast and keeps the first page.
		w.findViewById(R.id.bnav_rg_main_auxiliary_guide).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		assertEquals("身份证正面", w.getTitle().toString());
		assertNull(server.lastParams("uploadfile"));
	}
}
