/*
 * Tests the editor's link mode with Robolectric. Each test writes a banner list and two
 * solid-colour PNGs into a temporary folder and serves that folder with BannerServer. It then
 * starts an Editor and switches to link mode through the menu's link button. The checks cover the
 * six fixed banners and their captions, the two material banners built from the list's rows, the
 * ACTION_VIEW intents that taps start, and what happens when the list is missing or a row is
 * short. tearDown stops both the editor and the server, so every test must call serve and
 * Editor.start.
 */
package strand.app.img_editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	/**
	 * JUnit gives each test a fresh folder, so serve's newFolder("app") never meets an existing
	 * folder.
	 */
	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	Editor editor;
	/**
	 * Only serve assigns this, and tearDown stops it unconditionally.
	 */
	BannerServer server;

	@After
	public void tearDown() throws Exception {
		editor.stop();
		server.stop();
	}

	/** Serves the banner list (rows joined by '@') and two banner images of its own. */
	private void serve(String list) throws Exception {
		// The list sits under app/, while the images sit at the folder root, where the list's
		// image URLs point.
		File app = site.newFolder("app");
		// A null list leaves banner_list.txt absent, so the editor's fetch of the list fails.
		if (list != null) {
			Files.write(new File(app, "banner_list.txt").toPath(), list.getBytes("UTF-8"));
		}
		image("green.png", Color.GREEN);
		image("orange.png", Color.rgb(255, 128, 0));
		// A key file here too: the stand-in never serves it.
		Files.write(new File(app, "img_editer_key.txt").toPath(), "1".getBytes("UTF-8"));
		// The folder root becomes the served root, so a URL path like /green.png maps to a file
		// written by image.
		server = BannerServer.start(site.getRoot());
	}

	private void image(String name, int color) throws Exception {
		// The 200 by 50 size is why the material-banner checks sample at +100, +25, the image's
		// centre.
		Bitmap b = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(new File(site.getRoot(), name))) {
			// PNG is lossless, so the exact colour comparisons against the screen hold.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Shows the menu, clicks the link button and requires bannerMode to be on. It then runs three
	 * frames so the screen shows link mode before any pixel is read.
	 */
	private void linkMode() {
		editor.key(KeyEvent.KEYCODE_MENU);
		AppSettings.linkButton.performClick();
		assertTrue(BannerTask.bannerMode);
		editor.frames(3);
	}

	@Test
	public void linkModeShowsTheBannersAndATapOpensItsSite() throws Exception {
		serve(null);
		editor = Editor.start();
		linkMode();
		Bitmap screen = editor.screen();
		// For each fixed banner, the pixel 4 in from its left edge at mid-height must appear at
		// the same offset from that banner's bannerX and bannerY on screen.
		for (int i = 0; i < 6; i++) {
			Bitmap banner = BannerTask.snsBanners[i];
			assertEquals(banner.getPixel(4, banner.getHeight() / 2),
					screen.getPixel(BannerTask.bannerX[i] + 4, BannerTask.bannerY[i] + banner.getHeight() / 2));
		}
		// The captions above each row are drawn in white.
		int white = 0;
		for (int x = 0; x < ImageEditUtil.screenWidth; x++) {
			// Scans the 20-pixel band just above banner 3's top across the full width, where that
			// row's caption is drawn.
			for (int y = BannerTask.bannerY[3] - 20; y < BannerTask.bannerY[3]; y++) {
				if (screen.getPixel(x, y) == Color.WHITE) white++;
			}
		}
		assertTrue(white > 10);

		// Tapping 10 pixels inside banner 1 must open bannerUrls[1]. A tap at the screen centre
		// hits no banner and starts nothing.
		editor.tap(BannerTask.bannerX[1] + 10, BannerTask.bannerY[1] + 10);
		Intent site = shadowOf(editor.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(BannerTask.bannerUrls[1], site.getDataString());
		editor.tap(ImageEditUtil.screenWidth / 2, ImageEditUtil.screenHeight / 2);
		assertNull(shadowOf(editor.activity).getNextStartedActivity());
		// The key stays unserved: the check keeps save off.
		assertEquals(0, ImageEditUtil.keyTask.getResultCode());
	}

	@Test
	public void materialBannersLoadFromTheListAndOpenTheirSites() throws Exception {
		// Two rows joined by '@'. Field 1 becomes materialUrls, field 2 materialNames and field 3
		// materialTags, as the asserts below check per row.
		serve("x,http://127.0.0.1/site-a,http://127.0.0.1/green.png,http://127.0.0.1/tag-a@"
				+ "x,http://127.0.0.1/site-b,http://127.0.0.1/orange.png,http://127.0.0.1/tag-b\n");
		editor = Editor.start();
		// The list is fetched in the background, so the parsed arrays are read only after the
		// loading flag clears.
		editor.until(() -> !BannerTask.loading);
		assertEquals("http://127.0.0.1/site-b", BannerTask.materialUrls[1]);
		assertEquals("http://127.0.0.1/green.png", BannerTask.materialNames[0]);
		assertEquals("http://127.0.0.1/tag-b", BannerTask.materialTags[1]);
		linkMode();
		editor.until(() -> BannerTask.materialBanners[0] != null && BannerTask.materialBanners[1] != null);
		// The two slots must show different rows.
		assertNotEquals(BannerTask.materialIndex[0], BannerTask.materialIndex[1]);
		Bitmap screen = editor.screen();
		for (int slot = 0; slot < 2; slot++) {
			// Row 0 is the green image and row 1 the orange one, so the expected colour follows
			// from the row each slot took.
			int color = BannerTask.materialIndex[slot] == 0 ? Color.GREEN : Color.rgb(255, 128, 0);
			assertEquals(color, screen.getPixel(BannerTask.materialX[slot] + 100, BannerTask.materialY[slot] + 25));
		}
		// A tap on slot 1's centre opens the site of whichever row that slot shows, not simply row
		// 1.
		editor.tap(BannerTask.materialX[1] + 100, BannerTask.materialY[1] + 25);
		assertEquals(BannerTask.materialUrls[BannerTask.materialIndex[1]],
				shadowOf(editor.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void theFirstRowOfALongerListIsShownToo() throws Exception {
		// Only row 0's image can be had, so a banner shows only once a slot takes row 0.
		serve("x,http://127.0.0.1/site-a,http://127.0.0.1/green.png,http://127.0.0.1/tag-a@"
				+ "x,http://127.0.0.1/site-b,http://127.0.0.1/none.png,http://127.0.0.1/tag-b@"
				+ "x,http://127.0.0.1/site-c,http://127.0.0.1/none.png,http://127.0.0.1/tag-c\n");
		editor = Editor.start();
		linkMode();
		// none.png is never written, so rows 1 and 2 can never load. The test waits for whichever
		// slot fills first and requires that slot to hold row 0.
		editor.until(() -> BannerTask.materialBanners[0] != null || BannerTask.materialBanners[1] != null);
		assertEquals(0, BannerTask.materialIndex[BannerTask.materialBanners[0] != null ? 0 : 1]);
	}

	@Test
	public void aRowWithAMissingFieldLoadsNoImage() throws Exception {
		// A row with only two fields: names and tags stay null, and with no image URL neither slot
		// gets a bitmap even after 20 frames.
		serve("x,http://127.0.0.1/site-a\n");
		editor = Editor.start();
		editor.until(() -> !BannerTask.loading);
		assertEquals("http://127.0.0.1/site-a", BannerTask.materialUrls[0]);
		assertNull(BannerTask.materialNames[0]);
		assertNull(BannerTask.materialTags[0]);
		linkMode();
		editor.frames(20);
		assertNull(BannerTask.materialBanners[0]);
		assertNull(BannerTask.materialBanners[1]);
	}

	@Test
	public void aListThatCantBeFetchedLoadsNoMaterialBanner() throws Exception {
		serve(null);
		editor = Editor.start();
		editor.until(() -> !BannerTask.loading);
		// With no list served, lastResult stays null, the loader stops loading, and the editor's
		// background loop keeps running.
		assertNull(BannerTask.lastResult);
		linkMode();
		editor.frames(20);
		assertFalse(BannerTask.loader.loading);
		assertNull(BannerTask.materialBanners[0]);
		assertTrue(editor.activity.backgroundThread.isAlive());
	}

	@Test
	public void backGoesToTheMenuAndMenuToTheEditor() throws Exception {
		serve(null);
		editor = Editor.start();
		linkMode();
		// Back in link mode turns link mode off and returns to the menu.
		editor.key(KeyEvent.KEYCODE_BACK);
		assertFalse(BannerTask.bannerMode);
		assertTrue(AppSettings.visible);
		// Clicking link and then pressing the menu key hides the menu with link mode left off and
		// detaches the ad banner. The tap on layer button 1 then adds a layer, showing touches
		// reach the editor again.
		AppSettings.linkButton.performClick();
		editor.key(KeyEvent.KEYCODE_MENU);
		assertFalse(BannerTask.bannerMode);
		assertFalse(AppSettings.visible);
		assertNull(editor.activity.adBanner.getParent());
		editor.tap(LayerButtons.layerButtons[1]);
		assertNotNull(LayerStore.layers[0]);
	}
}
