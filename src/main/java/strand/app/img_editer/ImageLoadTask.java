/*
 * Downloads one material image off the UI thread and places it in the banner arrays shared through
 * BannerTask. The task takes two string parameters, a position into BannerTask.materialNames and a
 * slot number. doInBackground retries the image fetch up to three times, then requests the
 * matching materialTags URL once and discards the response. onPostExecute hands the bitmap to
 * showBitmap, which stores it in materialBanners[slot] and, when it is non-null, computes its
 * screen coordinates and records its source position. The loading flag is set in onPreExecute and
 * cleared at the end of showBitmap.
 */
package strand.app.img_editer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//Background task to load a material image
class ImageLoadTask extends AsyncTask
{
	/**
	 * Last result handed to showBitmap; null when every fetch attempt failed.
	 */
	Bitmap bitmap = null;
	Boolean loading = false;
	
	/**
	 * Both are set from the task parameters on the background thread and read later by showBitmap
	 * on the UI thread.
	 */
	int slot = 0;
	int position = 0;
	public ImageLoadTask(){}
	
	/**
	 * Opens a GET connection with HttpURLConnection and decodes the response stream; the result is
	 * null for a null or empty url, a malformed url, an IOException while reading, or data
	 * BitmapFactory cannot decode.
	 */
	private Bitmap fetchBitmap(String url)
	{
		Bitmap specifiedBitmap = null;
		if( url != null && url.equals("") != true )
		{
	         HttpClient client = new DefaultHttpClient();
	         HttpParams httpParameters = client.getParams();
	         HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
	         HttpConnectionParams.setSoTimeout(httpParameters, 3000);
	         try
	         {
	        	URL imageUrl = new URL(url);
	        	HttpURLConnection conn = null;
	        	try
	        	{
	        		conn = (HttpURLConnection) imageUrl.openConnection();
		      	} catch (IOException e)
		      	{
		      	}
		      	try
		      	{
		      		conn.setRequestMethod("GET");
		      	} catch (ProtocolException e1)
		    	{
		      	}
		      	try
		      	{
		      		conn.connect();
		      	} catch (IOException e1)
		      	{
		      	}
		      	InputStream is = null;
		      	try
		      	{
		      		is = conn.getInputStream();
					specifiedBitmap = BitmapFactory.decodeStream(is);
		      	} catch (IOException e)
		      	{
		      	}
	         }
	         catch(MalformedURLException e)
	         {
	        	 
	         }
		}
	    return specifiedBitmap;
	}
	
	/**
	 * params[0] is the position into BannerTask's material arrays and params[1] the slot;
	 * Integer.valueOf throws NumberFormatException on non-numeric text.
	 */
	protected Bitmap downloadInBackground(String... params)
	{
    	 
		slot = Integer.valueOf(params[1]);
		position = Integer.valueOf(params[0]);
		
		//attempt to fetch the image (try a total of 3 times)
		int tryFetchImageCount = 0;
    	Bitmap fetchedBitmap;
		// Runs at least once and stops at the first non-null bitmap or after the third try, e.g.
		// null, null, bitmap returns on try three.
		do
		{
			fetchedBitmap = fetchBitmap( BannerTask.materialNames[position] );
			tryFetchImageCount ++;							
		} while( fetchedBitmap == null && tryFetchImageCount < 3);
		
    	
		//request the tag URL once, ignoring the result
		if( BannerTask.materialTags[position]!= null && BannerTask.materialTags[position].equals("") != true )
		{
			 HttpClient client = new DefaultHttpClient();
			 HttpParams httpParameters = client.getParams();
			 HttpGet httpGet = new HttpGet( BannerTask.materialTags[position] );
			 HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
			 HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			 try
			 {
				 HttpResponse response = client.execute(httpGet);
				 StatusLine statusLine = response.getStatusLine();
				 int statusCode = statusLine.getStatusCode();
				 // A non-200 status throws into the catch below, so every outcome of this request
				 // is swallowed the same way.
				 if(statusCode == 200)
				 {
							
				 }else throw new Exception("");
			 }
			 catch (Exception e)
			 {
			 }
	   	}
	
		// Still null if all three attempts failed; showBitmap handles that case.
		return fetchedBitmap;
	}
	
	/**
	 * A null result still overwrites materialBanners[slot] but leaves that slot's coordinates and
	 * index as they were.
	 */
	protected void showBitmap(Bitmap result)
	{
		bitmap = result;
		BannerTask.materialBanners[slot] = result;
		if( result == null )
		{
			loading = false;
			return;
		}
		// Centres the image horizontally: screenWidth 720 and width 200 give x = 360 - 100 = 260.
		BannerTask.materialX[slot] = ImageEditUtil.screenWidth/2 - result.getWidth()/2;
		// Stacks slots upward from a bottom margin of screenHeight/12, 61 apart: with screenHeight
		// 1200, slot 0 gets y = 1200 - 100 - 61 = 1039 and slot 1 gets 978.
		BannerTask.materialY[slot] = ImageEditUtil.screenHeight - ImageEditUtil.screenHeight/12 - 1*61 - slot*61;
		BannerTask.materialIndex[slot] = position;
		loading = false;
	}
	
	@Override
	protected Object doInBackground(Object... arg0)
	{
		// The cast needs execute to have received an actual String[] array, not a plain Object[].
		return downloadInBackground(( String[] )arg0);
	}
	
	@Override
	protected void onPreExecute()
	{
		loading = true;
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		showBitmap((Bitmap)result);
	}
}
