/*
 * Static helpers for an Android game: device, SIM and display details, memory and network state,
 * free storage, CPU details from /proc/cpuinfo, file, URL and asset reading, and intents that
 * install or uninstall a package or open a browser. Nearly every method reads the shared static
 * Activity, so it must be assigned before the first call. getAssetsContent and hideUpdateView
 * instead take their context from Cocos2dxActivity.getContext().
 */
package com.ralratia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.Stack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Device {
	/**
	 * Shared Activity used for system services, the window manager, assets, private files and
	 * starting activities; while it is null, every method that reads it throws
	 * NullPointerException.
	 */
	public static Activity context;
	
	private final static String Tag = "Device";
	
	public static String GetDeviceMode(){
		return Build.MODEL;
	}
	public static int GetFreeMemory() {
		ActivityManager activityManager = (ActivityManager)
		context.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryInfo fills this object in place, and availMem is read from it afterwards; bytes
		// beyond what an int holds give Integer.MAX_VALUE.
		ActivityManager.MemoryInfo outInfo=new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		return (int)Math.min(outInfo.availMem, Integer.MAX_VALUE); 
	}
	public static String GetIMEI(){
		TelephonyManager telephonyManager =
		(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	public static String GetIMSI(){
		TelephonyManager telephonyManager =
		(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}
	public static String GetLineNumber(){
		TelephonyManager telManager =
		(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getLine1Number();
	}
	public static String GetMetrics(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = context.getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Width and height in pixels joined by a colon, e.g. "720:1280" for a 720 by 1280 display.
		return String.valueOf(width)+":"+String.valueOf(height);
	}
	public static String GetSIM(){
		TelephonyManager telManager =
		(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSimSerialNumber();
	}
	public static String GetSimOperatorName(){
		TelephonyManager telManager =
		(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getSimOperatorName();
	}
	public static int GetUsedMemory() {
		// Only this process's pid is passed, so the returned array has exactly one entry, read at
		// index 0.
		ActivityManager activityManager = (ActivityManager)
		context.getSystemService(Context.ACTIVITY_SERVICE);
		// private dirty memory of this process, in KB
		return activityManager.getProcessMemoryInfo(
				new int[]{android.os.Process.myPid()})[0].getTotalPrivateDirty();
			}
	/**
	 * True only when the connectivity service exists and an active network is reported available;
	 * no active network gives false.
	 */
	public static boolean IsNetworkAvailable(){
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);    
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isAvailable();
		}
		return false;
	 }
	/**
	 * The body lives in native code; the Java side only declares it.
	 */
	public static  native String getUpdateString();
	
	/**
	 * get app storage free size
	 * @param strAppDir application storage directory
	 * @return app storage free size
	 */
	public static float getAppStorageFreeSize(String strAppDir)
	{
		// Fallback of 1024 MB, returned unchanged whenever StatFs throws.
		float resultSize = 1024.f;
		try
		{
			StatFs fs = new StatFs(strAppDir);
			// Free blocks times block size in MB, e.g. 1000 blocks of 4096 bytes give 1000 *
			// 0.00390625 = 3.90625 MB.
			resultSize = fs.getAvailableBlocks() * (fs.getBlockSize()/(1024.f*1024.f));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return resultSize ;
	}

	public static void clearMemory(){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Null list means nothing is killed. Only processes whose importance number is greater
		// than IMPORTANCE_SERVICE, which ranks them as less important than services, have each of
		// their packages passed to killBackgroundProcesses.
		List<RunningAppProcessInfo> list = Stack.getRunningAppProcesses();
	    if (list != null)
	     for (int i = 0; i < list.size(); ++i) {
	      RunningAppProcessInfo apinfo = list.get(i);
	      String[] pkgList = apinfo.pkgList;
	      if (apinfo.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) {
	    	   
	       System.out.println("pid            "+apinfo.pid);
	       System.out.println("processName              "+apinfo.processName);
	       System.out.println("importance            "+apinfo.importance);
	       
	       for (int j = 0; j < pkgList.length; ++j) {
	        am.killBackgroundProcesses(pkgList[j]);
	       }
	      }
	     }
	   }
	public static void uninstallAPK() {
		// Fixed package URI; the delete intent asks the system to show its uninstall prompt for
		// that package.
		Uri packageURI = Uri.parse("package:com.example.updateversion");
		Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
   		context.startActivity(intent);
	}
	public static void installAPK(String apkFilepath) {
		File filepath = new File(apkFilepath);
		// A missing file only logs an error; no installer is started and the process keeps
		// running.
		if (!filepath.exists()) {
			Log.e(Tag, "apkFilepath not exists");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Log.i(Tag, "filepath="+filepath.toString() + "  "+filepath.getPath());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(filepath),"application/vnd.android.package-archive");
			context.startActivity(intent);

			// This app's own process is ended right after the installer is launched.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public static String readFileData(String filepath) throws Exception {
		String result = "";
		File file = new File(filepath);
		FileInputStream inStream = new FileInputStream(file);
		byte[] buffer = new byte[inStream.available()];
		int len = inStream.read(buffer);
		inStream.close();
		// An empty file leaves the result as ""; otherwise the bytes are decoded as UTF-8.
		if (len > 0) {
			result = new String(buffer, "UTF-8");
		}
		return result;
	}

	public static void writeFileData(String filename, String context_content) throws Exception {
		// The file is created in the app's private files directory and replaces any existing
		// content; getBytes uses the platform default charset.
		FileOutputStream outStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
		outStream.write(context_content.getBytes());
		outStream.close();
	}

	public static String getUrlContent(String filepath) throws Exception
	{
		URL url = new URL(filepath);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		InputStream inStream = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Reads one byte at a time until -1, then decodes the bytes as UTF-8.
		do {
			int ch = inStream.read();
			if (ch == -1) break;
			bytes.write(ch);
		} while(true);
		String content = bytes.toString("UTF-8");
		inStream.close();
		return content;
	}

	public static String getAssetsContent(String filepath) throws Exception
	{
		// Unlike most methods here, the context comes from Cocos2dxActivity.getContext(), not the
		// static field.
		Context context = Cocos2dxActivity.getContext();
		InputStream inStream = context.getResources().getAssets().open(filepath);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		do {
			int ch = inStream.read();
			if (ch == -1) break;
			bytes.write(ch);
		} while(true);
		String content = bytes.toString("UTF-8");
		inStream.close();
		return content;
	}
	public static String getCpuSerial() {
		String result = "0000000000000000";
		try
        {
            // Scans the output for the first line containing "Serial" and keeps the trimmed text
            // after its first colon, e.g. "Serial : 12ab" gives "12ab"; with no such line the
            // default string is returned.
            Process process = Runtime.getRuntime().exec
                ("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String str;
            for (; ; )
            {
                str = input.readLine();
                if (str != null)
                {
                	if (str.contains("Serial")) {
                		result = str.substring(str.indexOf(":") + 1, str.length()).trim();
						break;
					}
                }
                else
                {
                    break;
                }
            }
            input.close();
            process.destroy();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
		
		return result;
	}
	public static String getCpuName() {
		String name= "N/A";
		String line ;
		try{ 
			BufferedReader  bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo")); 
			line = bufferedReader.readLine();
			while (line != null) {
				// First line containing "processor" in any case wins; it is split on a colon plus
				// whitespace and the second part kept, e.g. "Processor\t: ARMv7 rev 0" gives
				// "ARMv7 rev 0". A matching line without that separator throws, which is caught,
				// leaving "N/A".
				if (line.toLowerCase(Locale.SIMPLIFIED_CHINESE).contains("processor")) {
					String[] items = line.split(":\\s");
					name = items[1].trim();
					break;
				}
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			
		}catch(Exception e){ 
				e.printStackTrace();
				}
		return name.trim();
	}
	public static String getPackName() {
		return context.getPackageName();
	}
	public static void hideUpdateView(){
		// The view change is posted to the UI thread, so callers on other threads can use it.
		Cocos2dxActivity.getContext().runOnUiThread(new Runnable(){
	    	@Override 
	    	public void run() {
	    		Cocos2dxActivity.getContext().hideUpdateView();
	    	}
    	});
	}
	public static Bitmap getImageFromAssetsFile(String fileName) { 
		// Stays null when the asset cannot be opened, and decodeStream also yields null for data
		// it cannot decode.
		Bitmap image = null; 
		AssetManager am = context.getResources().getAssets(); 
		try { 
			InputStream is = am.open(fileName); 
			image = BitmapFactory.decodeStream(is); 
			is.close(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		}
		return image; 
	}
	
    public static String getSDPath()
    { 
    	File sdDir = null; 
    	// Only the MEDIA_MOUNTED state counts; any other state leads to a null return.
    	boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
    	if(sdCardExist)
    	{                               
    		sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
    	} 
    	
    	if (sdDir != null)
    	{
    		return sdDir.getAbsolutePath();
    	}
    	
    	return null; 
    }
    public static void openBrower(String url){
    	Uri uri = Uri.parse(url);
	    // ACTION_VIEW on the parsed URI lets the system pick the handling app.
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    context.startActivity(intent);
		  
    }
}
