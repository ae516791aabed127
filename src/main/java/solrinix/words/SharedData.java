/*
 * Stores the chosen word display style in the private UserData preferences and falls back to the
 * normal style id.
 */
package solrinix.words;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedData {
	/**
	 * Static, so each new instance replaces the preferences object for all instances.
	 */
	static SharedPreferences UserData;

	@SuppressWarnings("static-access")
	public SharedData(Context context) {
		UserData = context.getSharedPreferences("UserData",
				context.MODE_PRIVATE);
	}

	public int getStyle() {
		return UserData.getInt("Style", R.id.normal_words_style);
	}

	public void setStyle(int style) {
		SharedPreferences.Editor editor = UserData.edit();
		editor.putInt("Style", style);
		// commit writes synchronously before returning.
		editor.commit();
	}
}
