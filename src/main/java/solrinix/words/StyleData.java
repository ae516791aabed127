/*
 * Names the two resource ids that serve as style values.
 */
package solrinix.words;

public class StyleData {
	int Style_Normal = R.id.normal_words_style;
	int Style_Rectangle = R.id.rect_words_style;
}
