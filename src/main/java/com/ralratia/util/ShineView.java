/*
 * White splash view that draws a logo scaled to the canvas width and centred, then fades it in and
 * out before handing over to the update view. startShine loads a logo on a background thread,
 * steps mAlpha up and then down, and posts invalidate to the UI thread after each step so onDraw
 * repaints with the new alpha. After the fade, or right away if the logo fails to load, it asks
 * the activity to switch to the update view.
 */
package com.ralratia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShineView extends View {

	private final static String	TAG			= "UpdateView";
	private final Bitmap				bitmapPlatform	= null;
	private Bitmap				bitmapLogo		= null;			// logo
	/**
	 * Paint alpha in 0-255, written by the fade thread and read by onDraw on the UI thread.
	 */
	private int					mAlpha			= 1;			//透明变化

	private final Rect					rtDst			= new Rect();	//真实区域
	private final Paint				paint			= new Paint();	// 画笔

	public ShineView(Context context)
	{
		super(context);
		
		bitmapLogo = Device.getImageFromAssetsFile(TextManager.getText("shine_logo"));
		Log.d(TAG, "ShineView");
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.WHITE);
		// With no logo loaded the view stays plain white.
		if (bitmapLogo == null) return;
		final float canvasHeight = canvas.getHeight();
		final float canvasWidth = canvas.getWidth();
		// Scale fits a 1280-wide design to the canvas width, e.g. a 720 by 1280 canvas and a 400
		// by 200 logo give scale 0.5625, a 225 by 112.5 logo and a destination of (247, 583, 472,
		// 696).
		float scale = canvasWidth / 1280f;
		float width = bitmapLogo.getWidth() * scale;
		float height = bitmapLogo.getHeight() * scale;
		float left = (canvasWidth - width) / 2;
		float top = (canvasHeight - height) / 2;
		rtDst.set((int) left, (int) top, (int) (left + width), (int) (top + height));
		paint.setAlpha(mAlpha);
		canvas.drawBitmap(bitmapLogo, null, rtDst, paint);
	}
	public void startShine() {
		(new Thread()
		{
			public void run()
			{
				try
				{
					bitmapLogo = Device.getImageFromAssetsFile("otherlogo.png");
					if (bitmapLogo != null) {
						// Fade in uses alphas 1, 8, ... 253 and fade out uses 255, 248, ... 3: 37
						// frames each, about 33 ms apart.
						for (int i = 1; i < 256; i += 7) {
							mAlpha = i;
							Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {  
								@Override  
								public void run() {  
									invalidate();
								}
							});  
							sleep(33);
						}
						for (int i = 255; i > 0; i -= 7) {
							mAlpha = i;
							Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {  
								@Override  
								public void run() {
									invalidate();
								}
							});  
							sleep(33);
						}
					}
					// Runs whether or not the logo loaded, so a missing logo goes straight to the
					// update view.
					Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {  
						@Override  
						public void run() {
							Cocos2dxActivity.getContext().switchToUpdateView();
						}
					});
				}catch (Exception e){
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
}
