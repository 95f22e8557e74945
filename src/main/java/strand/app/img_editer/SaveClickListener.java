/*
 * Handles a choice in one layer's save dialog: the last item cancels, item 0 saves under a new
 * unique name, and any other item saves again under the current name. The name is stored on the
 * layer only when AppSettings.savePng returns a result.
 */
package strand.app.img_editer;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class SaveClickListener implements DialogInterface.OnClickListener {
	private final String fileName;
	private final String[] list;
	private final int idx;

	SaveClickListener(String fileName, String[] list, int idx) {
		this.fileName = fileName;
		this.list = list;
		this.idx = idx;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which) {
		String path = "";
		int cnt = 0;
		String fname = fileName;
		if (which == list.length - 1) {
			// キャンセルボタン処理
			dialog.cancel();
		} else {
			if (which == 0) {
				// 新規ファイル名の作成
				if (fileName.equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd-HH-mm-ss-SSS");
					Calendar cal = Calendar.getInstance();
					String todayStr = sdf
							.format(cal.getTime());

					// Counts up from 1 until no file of that name exists in the temp folder on
					// external storage.
					do {
						cnt++;
						path = Environment.getExternalStorageDirectory()
								.toString()
								+ "/"
								+ "PhotoEditerData/PhotoEditerTmp"
								+ "/"
								+ todayStr + "_"
								+ String.valueOf(cnt) + ".png";
					} while ((new File(path)).exists() == true);
					fname = todayStr + "_" + cnt + ".png";
				} else {
					// Drops the last four characters as the extension, so fileName needs at least
					// four: photo.png gives photo_1.png, then photo_2.png if that exists.
					String basename = fileName.substring(0,
							fileName.length() - 4);
					do {
						cnt++;
						path = Environment.getExternalStorageDirectory()
								.toString()
								+ "/"
								+ "PhotoEditerData/PhotoEditerTmp"
								+ "/"
								+ basename
								+ "_"
								+ String.valueOf(cnt) + ".png";
					} while ((new File(path)).exists() == true);
					fname = basename + "_" + cnt + ".png";
				}
			}
			if (AppSettings.savePng(ImageEditUtil.context.getContentResolver(),
					LayerStore.layers[idx].bitmap, "PhotoEditerData/PhotoEditerTmp", fname) != null) {
				LayerStore.layers[idx].name = fname; // 保存したファイル名を保持
			}
			dialog.cancel();
		}
	}
}
