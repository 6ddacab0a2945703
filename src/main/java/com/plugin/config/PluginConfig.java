/*
 * Keeps string settings read from an XML asset in a single lazily created instance, reached only
 * through static methods. init must succeed before getConfig and isConfigExist can return anything
 * but the default or false. loadProperty walks the document with a pull parser and stores the text
 * of each "property" element under its "name" attribute. A later duplicate name overwrites an
 * earlier one, and a failed parse leaves the map empty.
 */
package com.plugin.config;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginConfig {
	private Map<String, String> m_config_map = new HashMap<String, String>();
	
	private static PluginConfig s_instance;
	private static final String CONFIG_ELEMENT_TAG = "property";
	private static final String CONFIG_PROPERTY_KEY_NAME = "name";
	
	private static final String CONFIG_PATH = "fitfun_plugin_config.xml";
	
	public static String getConfig(String key, String defaultVal) {
		return getInstance().getProperty(key, defaultVal);
	}
	
	public static boolean isConfigExist(String key) {
		return getInstance().isPropertyExist(key);
	}
	
	public static boolean init(Context context) {
		return getInstance().loadConfig(context);
	}
	
	/**
	 * Every static entry point goes through this instance, so init and later lookups share one
	 * map.
	 */
	private static PluginConfig getInstance() {
		if (s_instance == null) {
			s_instance = new PluginConfig();
		}
		return s_instance;
	}
	
	private PluginConfig() {
	}

	public boolean loadConfig(Context context) {
		if (context == null ) {
			return false;
		}
		
		try {
			// A missing asset raises IOException, and init returns false with the map left
			// unchanged.
			InputStream inputStream = context.getAssets().open(CONFIG_PATH);
			boolean loaded = loadProperty(inputStream);
			inputStream.close();
			return loaded;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	private boolean loadProperty(InputStream xmlInputStream) {
		// Clearing first makes a repeated init replace the earlier settings rather than merge with
		// them.
		m_config_map.clear();
		XmlPullParser xmlPullParser;
		try {
			xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(xmlInputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (CONFIG_ELEMENT_TAG.equals(xmlPullParser.getName())) {
						// Without a name attribute the key is null, which HashMap accepts as a
						// key.
						String key = xmlPullParser.getAttributeValue(null, CONFIG_PROPERTY_KEY_NAME);
						// nextText reads the element's text and leaves the parser on its end tag.
						// An element that holds child tags makes it throw, which fails the whole
						// load.
						String val = xmlPullParser.nextText();
						m_config_map.put(key, val);
					}
					break;
				case XmlPullParser.END_TAG:
					break;	
				default:
					break;
				}
				
				eventType = xmlPullParser.next();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		// On any parse failure the map is emptied, so partial results are dropped and lookups fall
		// back to defaults.
		m_config_map.clear();
		return false;
	}

	/**
	 * Presence is tested rather than the value, so <property name="x"/> yields "" and not
	 * defaultVal.
	 */
	private String getProperty(String key, String defaultVal) {
		if (isPropertyExist(key)) {
			return m_config_map.get(key);
		}else {
			return defaultVal;
		}
	}
	
	private boolean isPropertyExist(String key) {
		return m_config_map.containsKey(key);
	}
	
	/**
	 * Names to pass to getConfig; each must match a name attribute in the asset exactly.
	 */
	public class ConfigKey {
		public static final String IS_NEED_SPLASH_SCREEN = "is_need_splash_sreen";
		public static final String SPLASH_SCREEN_DELAY_MILLIS = "splash_screen_delay_millis";
		public static final String IS_SDK_SHARE = "is_sdk_share";
		public static final String SDK_URL = "sdk_url";
	}
}
