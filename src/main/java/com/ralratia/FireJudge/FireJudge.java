/*
 * The game's main Activity, which SplashActivity starts by name. On create it gives Device its
 * Activity, shows the white splash view and starts its shine, which ends on the update view, and
 * starts the Lufy SDK with the game's callback. Its Activity events are handed to LufySDK.
 */
package com.ralratia.FireJudge;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.plugin.ILufySDKCallback;
import com.ralratia.util.Device;
import com.ralratia.util.ShineView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FireJudge extends Cocos2dxActivity {
	private final static String TAG = "FireJudge";

	/**
	 * The game's side of the SDK's results: each is logged. The engine, which would pass them on
	 * to native code, is not part of this project.
	 */
	private static final ILufySDKCallback gameCallback = new ILufySDKCallback() {
		@Override
		public void onInitResult(int code, String msg) {
			Log.i(TAG, "onInitResult " + code + " " + msg);
		}

		@Override
		public void onLoginSuccess(String token) {
			Log.i(TAG, "onLoginSuccess " + token);
		}

		@Override
		public void onLoginResult(int code, String msg) {
			Log.i(TAG, "onLoginResult " + code + " " + msg);
		}

		@Override
		public void onSwitchAccountSuccess(String token) {
			Log.i(TAG, "onSwitchAccountSuccess " + token);
		}

		@Override
		public void onSwitchAccountResult(int code, String msg) {
			Log.i(TAG, "onSwitchAccountResult " + code + " " + msg);
		}

		@Override
		public void onLogoutFinished() {
			Log.i(TAG, "onLogoutFinished");
		}

		@Override
		public void onPayResult(int code, String msg) {
			Log.i(TAG, "onPayResult " + code + " " + msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device.context = this;
		ShineView shineView = new ShineView(this);
		setContentView(shineView);
		shineView.startShine();
		LufySDK.getInstance().init(this, gameCallback);
	}

	@Override
	public void onBackPressed() {
		if (!LufySDK.getInstance().onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LufySDK.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LufySDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LufySDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		LufySDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		LufySDK.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LufySDK.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LufySDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LufySDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LufySDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
