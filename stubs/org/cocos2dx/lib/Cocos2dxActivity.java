/*
 * Stands in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity, which this project does not
 * rebuild: an Activity that getContext() returns once it is created, and that puts the game's update
 * screen (a plain text view) up as its content and takes it down again.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private TextView mUpdateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Cocos2dxActivity getContext() {
        return sContext;
    }

    public void switchToUpdateView() {
        mUpdateView = new TextView(this);
        mUpdateView.setText("update");
        setContentView(mUpdateView);
    }

    public void hideUpdateView() {
        if (mUpdateView != null && mUpdateView.getParent() != null) {
            ((ViewGroup) mUpdateView.getParent()).removeView(mUpdateView);
        }
    }
}
