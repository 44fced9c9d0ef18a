/*
 * The game's main Activity, which SplashActivity starts by name. On create it gives Device its
 * Activity, then shows the white splash view and starts its shine, which ends on the update view.
 */
package com.ralratia.FireJudge;

import android.os.Bundle;

import com.ralratia.util.Device;
import com.ralratia.util.ShineView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FireJudge extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device.context = this;
		ShineView shineView = new ShineView(this);
		setContentView(shineView);
		shineView.startShine();
	}
}
