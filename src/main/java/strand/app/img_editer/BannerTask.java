/*
 * Runs the banner screen. On a worker thread it downloads a list file and splits it into
 * material-site rows, and the result is recorded on the UI thread. initBanners must run first to
 * build the six fixed bitmaps, their positions and the first loader. drawBanners then paints them
 * while bannerMode is on, and once the list has arrived it starts an ImageLoadTask for each empty
 * material slot. findBannerUrl maps a touch point to the link under it, and all state is static,
 * so every instance shares it.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

// バナー表示用のスレッド
public class BannerTask extends AsyncTask<Object, String, Object> {
	/**
	 * Parallel to snsBanners and bannerUrls: entry i is the top-left corner of banner i.
	 */
	static int[] bannerX;
	static int[] bannerY;
	static String[] bannerUrls;
	static Paint paint = new Paint();
	/**
	 * Result of the last list parse; null marks a failed fetch, which stops drawBanners from
	 * starting material loads.
	 */
	static String lastResult = "";

	// 素材サイトの情報
	static String [] materialUrls = null;
	/**
	 * materialUrls, materialTags and materialNames are parallel, one entry per '@'-separated row;
	 * a field missing from a row leaves null.
	 */
	static String [] materialTags = null;
	static String [] materialNames = null;

	static Bitmap[] snsBanners = {};
	static ImageLoadTask loader;
	static String [] slotNames = new String[2];
	/**
	 * Two material slots: these arrays are indexed by slot, and materialIndex[slot] is the list
	 * row shown there, -1 until one is picked.
	 */
	static Bitmap[] materialBanners = new Bitmap[2];
	static int [] materialY = new int[2];
	static int [] materialX = new int[2];
	static int [] materialIndex = {-1, -1};
	/**
	 * bannerMode is true while the banner screen is shown; loading is true from onPreExecute until
	 * the list result is recorded.
	 */
	static Boolean bannerMode = false;
	static Boolean loading = false;

	// 指定箇所のバナーのURLを取得
	static String findBannerUrl(float x, float y) {
		// sns banners
		for (int i = snsBanners.length - 1; i >= 0; i--) {
			// Checked from last to first, so a later banner wins where rectangles overlap; both
			// edges count as hits.
			if (bannerX[i] <= x && x <= bannerX[i] + snsBanners[i].getWidth()) {
				if (bannerY[i] <= y && y <= bannerY[i] + snsBanners[i].getHeight()) {
					return bannerUrls[i];
				}
			}
		}

		// material banners
		if (materialBanners == null) return null;
		for (int i = 0; i < materialBanners.length; i++) {
			if (materialBanners[i] == null) continue;
			if (materialX[i] <= x && x <= materialX[i] + materialBanners[i].getWidth()) {
				if (materialY[i] <= y && y <= materialY[i] + materialBanners[i].getHeight()) {
					// The slot's link is found through its list row in materialIndex.
					return materialUrls[materialIndex[i]];
				}
			}
		}

		// not hit
		return null;
	}

	// サーバからテキストファイルを取得
	public String fetchText(String url, String code) {
		int count = 0;
		byte[] data = null;
		String text = null;

		// Tries the download up to ten times, stopping at the first non-null result, then decodes
		// with the given charset and strips tabs; no data or a decode error such as an unknown
		// charset gives null.
		do {
			data = download(url);
			count ++;
		} while (data == null && count < 10);

		if (data != null) {
			try {
				text = new String(data, code).replaceAll("\t", "");
			} catch (Exception e) {
				text = null;
			}
		}
		return text;
	}

	// バナーリストを取得して解析
	protected String parseBannerList(String... params) {
		// params are ignored; the same fixed list location is always fetched as UTF-8.
		String tmp = fetchText("http://files.example/app/banner_list.txt", "UTF-8");
		if (tmp == null) return null;

		// Newlines are dropped so only '@' separates rows, and field 0 of a row is not stored;
		// e.g. 'a,u1,n1,t1@b,u2' gives url u1, name n1, tag t1, then url u2 with null name and
		// tag.
		tmp = tmp.replace("\n", "");
		if (tmp.equals("")) return null;

		String [] lines = tmp.split("@");
		materialUrls = new String[lines.length];
		materialTags = new String[lines.length];
		materialNames = new String[lines.length];

		for (int l = 0; l < lines.length; l++) {
			String [] cols = lines[l].split(",");

			if (cols.length >= 2) materialUrls[l] = cols[1];
			else materialUrls[l] = null;

			if (cols.length >= 3) materialNames[l] = cols[2];
			else materialNames[l] = null;

			if (cols.length >= 4) materialTags[l] = cols[3];
			else materialTags[l] = null;
		}
		// The cleaned text is returned and later stored as lastResult by onPostExecute.
		return tmp;
	}

	// バナーの位置の初期化
	public void initBanners() {
		// paint
		paint.setAntiAlias(true);
		// Shared paint for the white 15-unit captions drawn by drawBanners.
		paint.setTextSize(15);
		paint.setColor(Color.WHITE);

		// Index i here matches snsBanners, bannerX and bannerY.
		bannerUrls = new String[] {
			"http://twitter.com/",
			"http://www.facebook.com/",
			"http://mixi.jp/",
			"http://free-background-images.com/",
			"http://www.ashinari.com/",
			"http://frames-design.com/"
		};

		// sns banners
		snsBanners = new Bitmap[] {
			ImageEditUtil.scaleBitmap(ImageEditUtil.loadBitmap(R.drawable.banner_twitter), 120, 60, true),
			ImageEditUtil.scaleBitmap(ImageEditUtil.loadBitmap(R.drawable.banner_facebook), 120, 60, true),
			ImageEditUtil.scaleBitmap(ImageEditUtil.loadBitmap(R.drawable.banner_mixi), 120, 60, true),
			ImageEditUtil.scaleBitmap(ImageEditUtil.loadBitmap(R.drawable.banner_img01), 120, 60, true),
			ImageEditUtil.scaleBitmap(ImageEditUtil.loadBitmap(R.drawable.banner_img02), 120, 60, true),
			ImageEditUtil.scaleBitmap(ImageEditUtil.loadBitmap(R.drawable.banner_img03), 120, 60, true)
		};

		// バナー位置
		bannerY = new int[] { 25, 25, 25, 115, 115, 115 };
		// Each row puts banners at left edge plus 10, centred, and right edge minus 10; with
		// screenWidth 480 and 120-wide banners that is x = 10, 180, 350.
		bannerX = new int[] {
			10, ImageEditUtil.screenWidth / 2 - snsBanners[1].getWidth() / 2,
			ImageEditUtil.screenWidth - snsBanners[2].getWidth() - 10,
			10, ImageEditUtil.screenWidth / 2 - snsBanners[4].getWidth() / 2,
			ImageEditUtil.screenWidth - snsBanners[5].getWidth() - 10
		};

		// バナーロード
		loader = new ImageLoadTask();
	}

	// バナーを描画
	public void drawBanners(Canvas canvas) {
		// Draws nothing unless bannerMode is on.
		if (!bannerMode) return;

		// sns banners
		for (int i = 0; i < snsBanners.length; i++) {
			if (snsBanners[i] != null) {
				canvas.drawBitmap(snsBanners[i], bannerX[i], bannerY[i], null);
			}
		}

		// 文字
		ImageEditUtil.drawText(canvas, "【 SNS 】", ImageEditUtil.screenWidth / 2, bannerY[0] - 5, "center", paint);
		ImageEditUtil.drawText(canvas, "【 素材サイト 】", ImageEditUtil.screenWidth / 2, bannerY[3] - 5, "center", paint);

		// The two notes sit one and two text lines (text size plus 5) below the bottom of the
		// second banner row.
		ImageEditUtil.drawText(canvas, "便利な素材サイトのリンクを募集しています。",
			ImageEditUtil.screenWidth / 2, bannerY[3] + snsBanners[3].getHeight() + paint.getTextSize() + 5, "center", paint);
		ImageEditUtil.drawText(canvas, "(自薦他薦OKですが選ばせていただきます。)",
			ImageEditUtil.screenWidth / 2, bannerY[3] + snsBanners[3].getHeight() + (paint.getTextSize() + 5) * 2, "center", paint);

		// material banners
		for (int i = 0; i < materialBanners.length; i++) {
			// A filled slot is drawn; an empty one starts a load only when neither the image
			// loader nor the list fetch is busy and the last fetch succeeded.
			if (materialBanners[i] != null) {
				canvas.drawBitmap(materialBanners[i], materialX[i], materialY[i], null);
			} else if(loader.loading == false && loading == false && lastResult != null) {
				// ロード完了 かつ 未ロード
				Random random = new Random();
				Boolean used = false;
				int nextIndex = 0;

				// 最大10回ランダムに未使用のサイトを探す
				for (int n = 0; n < 10; n++) {
					used = false;
					// Up to ten random row picks, each rejected if any slot already holds that
					// row.
					nextIndex = random.nextInt(materialUrls.length);
					for (int c = 0; c < materialIndex.length; c++) {
						// used is true when a slot already shows this row.
						if (materialIndex[c] == nextIndex) {
							used = true;
							break;
						}
					}

					if (used == false) break;
				}

				// だめな場合は前から調べる
				if (used == true) {
					// If every random pick collided, a linear scan takes the first row held by no
					// slot.
					for (int n = 0; n < materialUrls.length; n++) {
						used = false;
						for (int c = 0; c < materialIndex.length; c++) {
							if (materialIndex[c] == n) {
								used = true;
								break;
							}
						}

						if (used == false) {
							nextIndex = n;
							break;
						}
					}
				}

				// 見つからない場合は0番
				if (used == true) nextIndex = 0;

				// ロード開始
				loader = new ImageLoadTask();
				// The task gets the row and slot index as strings; replacing loader makes the busy
				// check on later frames consult this task.
				loader.execute(new String[] { String.valueOf(nextIndex), String.valueOf(i) });
			}
		}
	}

	// 実データの取得
	public byte[] download(String fileUrl) {
		// One GET with a 4-second connect and 3-second read timeout; any status other than 200, or
		// any exception, yields null, else the whole body as bytes.
		HttpClient myClient = new DefaultHttpClient();
		HttpParams myParams = myClient.getParams();

		HttpGet myGet = new HttpGet(fileUrl);
		HttpConnectionParams.setConnectionTimeout(myParams, 4000);
		HttpConnectionParams.setSoTimeout(myParams, 3000);

		try {
			HttpResponse httpResponse = myClient.execute(myGet);
			int status = httpResponse.getStatusLine().getStatusCode();

			// ステータスチェック
			if (status != HttpURLConnection.HTTP_OK) throw new Exception("");
			if (status >= 400) return null;

			return EntityUtils.toByteArray(httpResponse.getEntity());
		} catch (Exception e) {
			return null;
		}
	}

	// バナーリストロード完了
	protected void onBannerListLoaded(String result) {
		// バナー一覧
		lastResult = result;
		// Runs on the UI thread via onPostExecute; clearing loading after storing lastResult lets
		// drawBanners begin material loads.
		loading = false;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// execute receives a String[], so params is that array and the cast holds.
		return parseBannerList((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onBannerListLoaded((String) result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the fetch, keeping drawBanners from starting loads while
		// the list is in flight.
		loading = true;
	}
}
