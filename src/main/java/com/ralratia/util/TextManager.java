/*
 * The game's text table: key=value lines in the asset text.properties, read as UTF-8 through the
 * running Cocos2dxActivity's assets each time a text is asked for. A missing key gives null.
 */
package com.ralratia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TextManager {
	public static String getText(String key) {
		Properties texts = new Properties();
		try {
			InputStream in = Cocos2dxActivity.getContext().getAssets().open("text.properties");
			texts.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return texts.getProperty(key);
	}
}
