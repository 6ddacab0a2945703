/*
 * Resolves resource ids by name and type in the calling context's own package through
 * Resources.getIdentifier, so code can reach layouts, strings, views, colors, animations and raw
 * files without compile-time R references; getString chains a string id lookup into the actual
 * text.
 */
package com.cyletix.utils;

import android.content.Context;

public class ResourceUtil {

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers must treat
	 * 0 as not found; the same holds for every lookup below.
	 */
	public static int getLayoutId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "layout",
				context.getPackageName());
	}

	public static int getStringId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "string",
				context.getPackageName());
	}

	public static int getDrawableId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "drawable",
				context.getPackageName());
	}

	public static int getStyleId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "style",
				context.getPackageName());
	}

	public static int getId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "id",
				context.getPackageName());
	}

	public static int getColorId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "color",context.getPackageName());
	}
	
	/**
	 * Uses the "array" type, which covers string arrays as well as other typed array resources.
	 */
	public static int getStringArrayId(Context context, String arrayName){
		return context.getResources().getIdentifier(arrayName, "array", context.getPackageName());
	}
	
	public static int getAnimId(Context context, String anim)
	{
		return context.getResources().getIdentifier(anim, "anim", context.getPackageName());
	}
	
	public static int getRawId(Context context, String raw){
		return context.getResources().getIdentifier(raw, "raw", context.getPackageName());
	}
	
	/**
	 * An unknown name yields id 0, and getString(0) throws Resources.NotFoundException rather than
	 * returning null.
	 */
	public static String getString(Context mContext,String resName){
		return mContext.getResources().getString(getStringId(mContext, resName));
	}
}
