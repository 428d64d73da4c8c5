/*
 * Loads bitmaps by URL through an in-memory LRU cache and one background thread. loadImage answers
 * from the cache on the caller's thread when the key is present. Otherwise it queues a task for
 * the downloader thread, which fetches the image over HTTP, crops it, caches it and calls the
 * callback on that thread. The cache is shared by both threads, and the task stack is guarded by
 * the downloader's own monitor.
 */
package com.zenrorio.smotritv.receiver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.collection.LruCache;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

public class ImageManager
{
	private static final String TAG = "ImageManager";
	
	private static ImageManager mInstance;
	public static ImageManager getInstance()
	{
		if (mInstance == null)
			mInstance = new ImageManager();
		
		return mInstance;
	}
	
    /**
     * The cache.
     */
    private LruCache<String, Bitmap> mBitmapsCache;
	
	private ImageManager()
	{
		// Capacity and entry sizes are both in kilobytes; e.g. a 256 MB heap gives 262144 KB and a
		// 32768 KB cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// 1/8th of the available memory for this memory cache.
		int cacheSize = maxMemory / 8;
		mBitmapsCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				return bitmap.getByteCount() / 1024;
			}
		};
		
		_dowloader = new ImageDowloader();
		_dowloader.start();
	}
	
	public void loadImage(String url, String cacheKey, Callback callback)
	{
		// A miss only queues work: if the download fails, callback is never called.
		Bitmap result = mBitmapsCache.get(cacheKey);
		if (result != null)
			callback.onComplete(result);
		else
			_dowloader.addTask(url, cacheKey, callback);
	}
	
	private ImageDowloader _dowloader;
	
	private class ImageDowloader extends Thread
	{
		/**
		 * Popped last-in first-out, so the most recently requested image is fetched first.
		 */
		Stack<DownloaderTask> taskStack = new Stack<DownloaderTask>();
		
		@Override
		public void run()
		{
			while(true)
			{
				DownloaderTask task = null;
				// Same monitor as the synchronized addTask, so its notify() wakes the wait() here;
				// continue then re-checks the stack instead of assuming a task is there.
				synchronized (ImageDowloader.this)
				{
					if (taskStack.empty())
					{
						try
						{
							wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						continue;
					}
						
					task = taskStack.pop();
				}
				
				// Checked again because an earlier task with the same cacheKey may have filled the
				// cache while this one waited.
				Bitmap result = mBitmapsCache.get(task.cacheKey);
				if (result != null)
				{
					task.callback.onComplete(result);
					continue;
				}
				
				result = downloadBitmap(task.url);
				if (result != null)
				{
				    mBitmapsCache.put(task.cacheKey, result);
				    
				    task.callback.onComplete(result);
				}
			}
		}
		
		public synchronized void addTask(String url, String cacheKey, Callback callback)
		{
			DownloaderTask task = new DownloaderTask();
			task.url = url;
			task.cacheKey = cacheKey;
			task.callback = callback;
			
			taskStack.push(task);
			notify();
		}
		
		private class DownloaderTask
		{
			String url;
			String cacheKey;
			Callback callback;
			
			@Override
			public boolean equals(Object o)
			{
				if (o instanceof DownloaderTask)
				{
					return this.cacheKey.equals(((DownloaderTask)o).cacheKey); 
				}
				return false;
			}
		}
	}
	
	private Bitmap downloadBitmap(String url)
	{
		Bitmap result = null;
		HttpURLConnection urlConnection = null;
		try
		{
			URL uri = new URL(url);
			urlConnection = (HttpURLConnection) uri.openConnection();
			int statusCode = urlConnection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK)
				return null;
			
			InputStream inputStream= urlConnection.getInputStream();
			if (inputStream == null)
				return null;
			
			Bitmap src = BitmapFactory.decodeStream(inputStream);
			// Crops a centred 16:9 band, then trims 4 pixels from each edge; e.g. 1280x960 gives
			// height 720, y = 124, result 1272x712. A null decode throws here and ends in the
			// catch, returning null.
			int croppedHeight = (src.getWidth() * 9)/16;
			if (src.getHeight() < croppedHeight)
				croppedHeight = src.getHeight();
			result = Bitmap.createBitmap(src, 4, (src.getHeight() - croppedHeight)/2 + 4, src.getWidth() - 8, croppedHeight - 8 );
		}
		catch (Exception e)
		{
			if (urlConnection != null)
				urlConnection.disconnect();
			Log.w(TAG, "Error downloading image from " + url);
		}
		finally
		{
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return result;
	}
	
	public interface Callback
	{
		void onComplete(Bitmap result);
	}
}
