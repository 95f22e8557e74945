/*
 * Fetches a short key text over HTTP in the background. onPreExecute sets loading, doInBackground
 * downloads with retries and decodes the bytes, and onPostExecute stores the text and clears
 * loading. getResultCode maps this state to -1 while loading, 0 when the result is empty, 1 for
 * "1" and 2 for any other text. The parameters are a URL followed by a charset name.
 */
package strand.app.img_editer;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class KeyFetchTask extends AsyncTask<Object, Object, Object>{
	/**
	 * Timeouts are in milliseconds, for connecting and for socket reads.
	 */
	final int connectTimeout = 4000;
	final int readTimeout = 3000;
	final String keyUrl = "http://app.example/img_editer_key.txt";
	String result = "";
	Boolean loading = false;
	Context context;
	public KeyFetchTask(Context context) {
		this.context = context;
	}
	public int getResultCode(){
		if (loading) {
			return -1; //検索中
		} else {
			// A null result covers a download that failed on every attempt.
			if (result == null || result.equals("")) {
				return 0;//非表示
			} else if (result.equals("1")) {
				return 1;//ダイヤログ
			} else {
				return 2;//リンク
			}
		}
	}

    public String downloadText(String path, String referer){
		int i = 0;
    	byte[] b = null;
    	String s = null;
    	// Up to ten attempts with no delay between them, stopping at the first non-null body.
    	do {
    		b = downloadBytes(path);
    		i++;
    	} while (b == null && i < 10);
    	if (b != null) {
			try {
				// referer is used as the charset name, and tabs are removed. An unsupported
				// charset leaves s null.
				s = new String(b, referer).replaceAll("\t", "");
			} catch (Exception e) {
			}
		}
    	return s;
    }

	//リソース取得
	protected String fetchKeyText(String... params) {
		return downloadText(params[0], params[1]);
	}

	//リソースの後処理
	protected void setResult(String keyText) {
		this.result = keyText;
		this.loading = false;
	}

	//リソースのバイト列を取得
	public byte[] downloadBytes(String url) {
		byte[] result = null;
		HttpClient client = new DefaultHttpClient();
		final HttpParams params = client.getParams();
		HttpGet httpget = new HttpGet(url);
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, readTimeout);
		try {
			HttpResponse response = client.execute(httpget);
			int httpCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 jumps to the catch and returns null, so the < 400 check
			// that follows always passes.
			if (httpCode != HttpStatus.SC_OK) {
				throw new Exception("");
			}
			if (httpCode < 400) {
		    	HttpEntity entity = response.getEntity();
		        result = EntityUtils.toByteArray( entity );
			}
		} catch (Exception e) {
		}
	    return result;
	}
	
	//AsyncTask用に実装メソッドを切り替え
	@Override
	protected Object doInBackground(Object... params) {
		// params[0] is the URL and params[1] is the charset name.
		return fetchKeyText((String[])params);
	}
	@Override
	protected void onPostExecute(Object keyText) {
		// Runs on the UI thread after the download finishes, storing the text and clearing
		// loading.
		setResult((String)keyText);
	}
	@Override
	protected void onPreExecute() {
		// Set before the background work starts, so getResultCode returns -1 until onPostExecute
		// runs.
		this.loading = true;
	}

}
