package com.brivetor.mixilauncher.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class DownloadFile extends AsyncTask<String, Integer, String>{
	public static final int kAutoGenerateName = 1;
	
	private Context context = null;
	private String fileName = null;
	private String fileExtension = null;
	private String fileUrl = null;
	private OnFileDownloadedListener listener = null;
	
	
	public interface OnFileDownloadedListener{
		public void onFileDownloaded(String filePath);
	}

	public DownloadFile(Context context) {
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		 
		try {
			URL url = new URL(fileUrl);

			//create the new connection
			URLConnection connection = url.openConnection();

			//set up some things on the connection
			connection.connect();

			//will be used to read the data from the url
			InputStream input = new BufferedInputStream((InputStream) connection.getContent()); 

			//will be used to write the downloaded file
			OutputStream output = context.openFileOutput(fileName + "." + fileExtension, Context.MODE_WORLD_READABLE);

			//this is our buffer
			byte data[] = new byte[1024];
			//will keep track of how many bytes were read
			int count = input.read(data);

			//write the data to the file
			while (count >= 0) {
			    output.write(data, 0, count);
			    count = input.read(data);
			}

			//flush and close the file
			output.flush();
			output.close();
			input.close();
			return fileUrl;

		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return null;
	}
	
    protected void onPostExecute(String downloadedUrl) {
     super.onPostExecute(downloadedUrl);
     // Only a finished download is handed on; a failed one gives null
     if(downloadedUrl == null){
    	 return;
     }
     File file = new File(context.getFilesDir(), fileName+"."+fileExtension);
     
     listener.onFileDownloaded(file.toString());
    }
	
	public void setOnFileDownloadedListener(OnFileDownloadedListener listener){
		this.listener = listener;
	}
	public void setFileName(String fileName, String fileExtension){
		this.fileName = fileName;
		this.fileExtension = fileExtension;
	}
	
	public void setFileName(int flag){
		if(flag == kAutoGenerateName){
			fileName = Long.toString(new Date().getTime());
		}
	}
	
	public void setFileExtension(String fileExtension){
		this.fileExtension = fileExtension;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
