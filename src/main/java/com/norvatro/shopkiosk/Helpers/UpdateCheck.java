/*
 * Checks a remote text file for the newest version number and, if it is above
 * Constants.CURRENT_VERSION, downloads the update APK and opens the system installer for it. The
 * check runs in CheckUpdateVersionAndDownload on the thread pool. Its onPostExecute, on the UI
 * thread, calls StartDownload, which creates the progress dialog before starting DownloadUpdate,
 * because both onProgressUpdate and onPostExecute use that dialog. The downloaded file is
 * installed only if isSignedAsThisApp accepts it; otherwise it is deleted.
 */
package com.norvatro.shopkiosk.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;

import com.norvatro.shopkiosk.Dialogs.CustomProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateCheck {

	private Activity activity;
	private CustomProgressDialog DownloadDialog;

	  public UpdateCheck(Activity activity)
	  {
		this.activity = activity;	    
	  }
	  
	  public void checkUpdateAndDownload()
	  {
		  CheckUpdateVersionAndDownload t = new CheckUpdateVersionAndDownload();
		  t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	  }
	  
	  private class CheckUpdateVersionAndDownload extends AsyncTask<String, Void, Boolean>
	  {
		  @Override
		  protected Boolean doInBackground(String... params) 
		  { 
			  return isUpdateAvailable();
		  }
		  
		  @Override
		  protected void onPostExecute(Boolean isUpdate) 
		  {
			  if (isUpdate)
			  {
				  StartDownload();
			  }
		  }
	  } 
	  
	  /**
	   * Does network I/O on the calling thread. If the first line is 7 and CURRENT_VERSION is 6,
	   * this returns true; any failure keeps the current version and returns false.
	   */
	  public boolean isUpdateAvailable()
	  {
		  return (getLatestVersion() > Constants.CURRENT_VERSION);
	  }
	  
	  public int getLatestVersion()
		  {
		  	Integer latestVersion = Constants.CURRENT_VERSION;
		  	BufferedReader reader = null;
		  	
		  	try
		  	{	
		  		URL url = new URL ("http://updates.example/updates/welcomestation-mitchell.txt");
			  	reader = new BufferedReader(new InputStreamReader(url.openStream()));
		  	
			  	String response = reader.readLine();
			  	                                                                                 
			  	// A missing or non-numeric first line keeps the current version, so a bad response
			  	// never triggers a download.
			  	if(Utilities.isNumeric(response))
			  	{                 
			  	latestVersion = Integer.valueOf(response);
			  	}
		  		reader.close(); 	
		  	}
		  	catch (Exception ex) {

		  	} 
		  	finally
		  	{
		  		Utilities.close(reader);
		  	}
		  	
			return latestVersion;
		  }
	  
	  private void StartDownload()
		 {
		  DownloadDialog = new CustomProgressDialog(activity);
		  DownloadDialog.show("Downloading Update. . . ");
		  DownloadUpdate DownloadAsync = new DownloadUpdate();
		  DownloadAsync.execute();
		 }

	  /**
	   * Accepts the archive only when it parses, has signatures, declares this app's package name,
	   * and has a signature set equal to the installed app's. Sets are compared so order does not
	   * matter, and any exception means false.
	   */
	  private boolean isSignedAsThisApp(String fileName)
	  {
		  try
		  {
			  PackageManager pm = activity.getPackageManager();
			  PackageInfo archive = pm.getPackageArchiveInfo(fileName, PackageManager.GET_SIGNATURES);
			  if (archive == null || archive.signatures == null || archive.signatures.length == 0
					  || !activity.getPackageName().equals(archive.packageName))
				  return false;
			  PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			  if (installed.signatures == null || installed.signatures.length == 0)
				  return false;
			  return new HashSet<Signature>(Arrays.asList(archive.signatures))
					  .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		  }
		  catch (Exception ex)
		  {
			  return false;
		  }
	  }
	  
	  public class DownloadUpdate extends AsyncTask<String, Integer, String>
		{
			@Override
			 protected String doInBackground(String... sUrl)
			 {
				InputStream input = null;
				OutputStream output = null;
				try
				{
					// The app's own folder, which other apps cannot write to, so the file that is
					// checked is the file that is installed.
					String PATH   = activity.getExternalFilesDir(null).getAbsolutePath();
					String FileName = PATH + "/update.apk";
					
					URL url = new URL("http://updates.example/updates/welcomestation-mitchell.apk");
					URLConnection connection = HttpHelper.getConnection(url);
					connection.connect();
					// The length comes from the HttpHelper connection, but the bytes are read
					// through a separate stream from url.openStream(). getContentLength returns -1
					// when the server sends no length.
					int fileLength = connection.getContentLength();

					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(FileName);

					byte data[] = new byte[65536];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) 
					{
						// Progress is a percentage computed in long arithmetic: 3,000,000 bytes of
						// 6,000,000 gives 50.
						total += count;

						if (fileLength > 0) // only if total length is known
							publishProgress((int) (total * 100 / fileLength));
						
						output.write(data, 0, count);
					}

					// The streams are flushed and closed here, before the signature check, so the
					// whole file is on disk when it is parsed. The finally block closes them again
					// through Utilities.close.
					output.flush();
					output.close();
					input.close();
					
					if (!isSignedAsThisApp(FileName))
					{
						new File(FileName).delete();
						return null;
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW);	        	 
				    intent.setDataAndType(Uri.fromFile(new File(FileName)), "application/vnd.android.package-archive");   
				    activity.startActivity(intent);
					
				}
				catch(Exception ex)
				{
				}
				finally
				{
					Utilities.close(input);
					Utilities.close(output);
				}
				return null;
			 }
			
			@Override
			 protected void onProgressUpdate(Integer... progress) {
			    super.onProgressUpdate(progress);
			    DownloadDialog.setProgress(progress[0]);
			 }
			
			@Override
			 protected void onPostExecute(String result)
			 {
				// doInBackground always returns null, so the dialog is dismissed alike after
				// success, a rejected file or an error.
				DownloadDialog.dismiss();
			 }    
		}
}
