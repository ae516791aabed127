/*
 * Stand-in for the taobe.tec.jcc Chinese converter library, which no package registry serves.
 * It offers only what MainActivity calls, and converts Traditional to Simplified Chinese for real
 * by handing on to ICU's "Traditional-Simplified" transliterator in the Android framework.
 */
package taobe.tec.jcc;

import android.icu.text.Transliterator;

import java.io.IOException;

public class JChineseConvertor {
	private final Transliterator t2s = Transliterator.getInstance("Traditional-Simplified");

	public static JChineseConvertor getInstance() throws IOException {
		return new JChineseConvertor();
	}

	public String t2s(String s) {
		return t2s.transliterate(s);
	}
}
