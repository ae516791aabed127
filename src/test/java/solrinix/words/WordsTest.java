/*
 * Drives MainActivity under Robolectric through its own views with clicks, swipes, typed text and
 * back-key events, then reads back the shown volume, words and author, the star mark, panel
 * visibility and the two database helpers. Before each test, @Before clears leftover animations
 * and empties the app's data directory, then builds a fresh activity into the shared main field
 * that every helper uses. Each click idles the paused main looper for a second, so posted and
 * delayed work runs before the assertions read state. The last test calls DataProcess directly
 * with hand-written db.xml and data.db files.
 */
package solrinix.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WordsTest {
	/**
	 * The app's private data directory as Robolectric lays it out; the tests delete, check and
	 * overwrite data.db and db.xml here.
	 */
	static final File DATA = new File("/data/data/solrinix.words/data/");
	MainActivity main;

	@Before
	public void start() {
		// Stops animations left over from an earlier test before the new activity is built.
		ValueAnimator.clearAllAnimations();
		// listFiles returns null when the directory does not exist yet, as on the first test of a
		// run, hence the null check.
		File[] old = DATA.listFiles();
		if (old != null)
			for (File f : old)
				f.delete();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Robolectric's main looper is paused, so idling for one second runs the runnables the click
	 * posted and any delayed tasks due within that second.
	 */
	void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	void type(int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	String hint(int id) {
		return ((EditText) main.findViewById(id)).getHint().toString();
	}

	int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	/**
	 * Joins volume, words and author with '|' so one string compares the whole screen; a typed
	 * text with no volume gives a leading '|', as in "|溫故而知新|我".
	 */
	String shown() {
		return main.vol.getText() + "|" + main.words.getText() + "|" + main.by.getText();
	}

	String marks() {
		return ((TextView) main.findViewById(R.id.main_marks_text)).getText().toString();
	}

	/**
	 * Both events use y = 100 and differ only in x: 20 to 300 browses back through the history,
	 * 300 to 20 moves forward or draws a new volume. Unlike click, this does not idle the looper.
	 */
	void swipe(float fromX, float toX) {
		View words = main.findViewById(R.id.main_words_relative);
		words.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		words.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	void search(String text) {
		click(R.id.main_search_btn);
		type(R.id.search_volnum_edittext, text);
		click(R.id.search_search_btn);
	}

	/**
	 * Uses the same yyyy-MM-dd form that the test expects in the collection's date column.
	 */
	String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	@Test
	public void startCopiesTheListAndShowsARandomVolume() {
		assertTrue(new File(DATA, "data.db").isFile() && new File(DATA, "db.xml").isFile());
		// substring(5) drops the five characters of "Vol. ", so "Vol. 3" gives 3, the key used to
		// look the row up in the list.
		Cursor cur = main.WordsdbHelper.query(Integer.parseInt(main.vol.getText().toString().substring(5)));
		cur.moveToFirst();
		assertEquals(cur.getString(cur.getColumnIndex("words")), main.words.getText().toString());
		assertEquals(cur.getString(cur.getColumnIndex("by")), main.by.getText().toString());
		// words must be the very text view inside the default style, not a copy.
		assertSame(main.findViewById(R.id.normal_words_text), main.words);
		assertEquals(View.VISIBLE, visibility(R.id.normal_words_style));
		assertEquals("✩", marks());
	}

	@Test
	public void panelTapShowsTheBarThenClosesPanelsAndHidesIt() {
		click(R.id.main_panel_relative);
		assertEquals(View.VISIBLE, visibility(R.id.linearLayout2));
		click(R.id.main_style_btn);
		click(R.id.main_panel_relative);
		assertEquals(View.GONE, visibility(R.id.main_stylelist_relative));
		assertEquals(View.INVISIBLE, visibility(R.id.linearLayout2));
	}

	@Test
	public void swipesDrawNewVolumesAndBrowseTheHistory() {
		String first = shown();
		// With one history entry, a backward swipe has nowhere to go and the screen stays the
		// same.
		swipe(20, 300);
		assertEquals(first, shown());
		swipe(300, 20);
		String second = shown();
		assertNotEquals(first, second);
		// Swiping back after a forward draw returns to the first volume, and swiping forward again
		// shows the stored second volume rather than a new random one, so the history holds only
		// two entries.
		swipe(20, 300);
		assertEquals(first, shown());
		swipe(300, 20);
		assertEquals(second, shown());
		assertEquals(2, main.ListHistory.size());
	}

	@Test
	public void searchShowsTheVolumeAndAddsItToTheHistory() {
		search("3");
		assertEquals("Vol. 3|知之為知之，不知為不知，是知也。|孔子《論語》", shown());
		assertEquals(View.GONE, visibility(R.id.main_search_relative));
		// The random start volume sits at index 0, so the searched volume is appended at index 1
		// and becomes the read position.
		assertEquals(Integer.valueOf(3), main.ListHistory.get(main.readPosition));
		assertEquals(1, main.readPosition);
	}

	@Test
	public void searchHintsAtAnEmptyFieldOrAnUnknownVolume() {
		String first = shown();
		search("");
		assertEquals("還沒有填寫Vol.", hint(R.id.search_volnum_edittext));
		search("99");
		assertEquals("抱歉，沒有記錄.", hint(R.id.search_volnum_edittext));
		// 99999999999 exceeds the int maximum of 2147483647. Like the unknown 99, it only changes
		// the hint and leaves the screen and history untouched.
		search("99999999999");
		assertEquals("抱歉，沒有記錄.", hint(R.id.search_volnum_edittext));
		assertEquals(first, shown());
		assertEquals(1, main.ListHistory.size());
	}

	@Test
	public void starCollectsAndRemovesTheVolume() {
		int vol = main.ListHistory.get(0);
		click(R.id.main_marks_text);
		assertEquals("★", marks());
		Cursor cur = main.CollectiondbHelper.query(vol);
		cur.moveToFirst();
		assertEquals(today(), cur.getString(cur.getColumnIndex("date")));
		// The mark follows the shown volume: a new volume shows ✩, and going back to the collected
		// one shows ★ again.
		swipe(300, 20);
		assertEquals("✩", marks());
		swipe(20, 300);
		assertEquals("★", marks());
		click(R.id.main_marks_text);
		assertEquals("✩", marks());
		assertFalse(main.CollectiondbHelper.inlist(vol));
	}

	@Test
	public void collectionKeepsOneRowAVolume() {
		// Inserting the same volume twice leaves a single row.
		main.CollectiondbHelper.insert(4, "a");
		main.CollectiondbHelper.insert(4, "b");
		assertEquals(1, main.CollectiondbHelper.getListLength());
		main.CollectiondbHelper.del(4);
		assertFalse(main.CollectiondbHelper.inlist(4));
	}

	@Test
	public void collectionListsVolumesUnderTheirDatesNewestFirst() {
		// A raw insert with a fixed past date, which insert cannot produce because it stamps
		// today's date.
		main.CollectiondbHelper.myDataBase.execSQL("insert into collection values (?, ?, ?)",
				new Object[] { 2, "千里之行，始於足下。", "2020-01-01" });
		main.CollectiondbHelper.insert(5, "上善若水。");
		main.CollectiondbHelper.insert(7, "學而不思則罔，思而不學則殆。");
		click(R.id.main_collection_btn);
		LinearLayout list = main.findViewById(R.id.collectionlist_linear);
		// Five children: today's header, the two volumes collected today, the 2020-01-01 header,
		// then volume 2. The headers at index 0 and 3 show the newest date comes first.
		assertEquals(5, list.getChildCount());
		assertEquals(today(), ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("2020-01-01", ((TextView) list.getChildAt(3)).getText().toString());
		list.getChildAt(4).performClick();
		// The author comes from the bundled list, because the collection row holds only volume,
		// words and date.
		assertEquals("Vol. 2|千里之行，始於足下。|老子《道德經》", shown());
		assertEquals(Integer.valueOf(2), main.ListHistory.get(main.readPosition));
		assertEquals(View.GONE, visibility(R.id.main_collection_relative));
	}

	@Test
	public void translateSwitchesToTheTranslationAndBack() {
		search("5");
		click(R.id.main_translate_btn);
		assertEquals("The highest good is like water.", main.words.getText().toString());
		click(R.id.main_translate_btn);
		assertEquals("上善若水。", main.words.getText().toString());
		// Volume 10 keeps its Chinese words after a translate press, while volume 5 switches to
		// English and back.
		search("10");
		click(R.id.main_translate_btn);
		assertEquals("路漫漫其修遠兮，吾將上下而求索。", main.words.getText().toString());
	}

	@Test
	public void pickedStyleShowsTheSameTextAndIsKeptForTheNextStart() {
		String text = shown();
		// Each row holds a style-list item, the style container it shows, and the text view words
		// must then point at.
		int[][] styles = { { R.id.stylelist_item_normal, R.id.normal_words_style, R.id.normal_words_text },
				{ R.id.stylelist_item_rect, R.id.rect_words_style, R.id.rect_words_text },
				{ R.id.stylelist_item_white, R.id.white_words_style, R.id.white_words_text },
				{ R.id.stylelist_item_spark, R.id.spark_words_style, R.id.spark_words_text },
				{ R.id.stylelist_item_green, R.id.green_words_style, R.id.green_words_text },
				{ R.id.stylelist_item_mountain, R.id.mountain_words_style, R.id.mountain_words_text } };
		for (int[] style : styles) {
			click(R.id.main_style_btn);
			click(style[0]);
			assertEquals(View.VISIBLE, visibility(style[1]));
			assertSame(main.findViewById(style[2]), main.words);
			assertEquals(text, shown());
		}
		assertEquals(View.GONE, visibility(R.id.normal_words_style));
		// This second activity uses the same data directory with no @Before in between, so the
		// last pick, mountain, must come back.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, visibility(R.id.mountain_words_style));
		assertEquals(View.GONE, visibility(R.id.normal_words_style));
	}

	@Test
	public void makingShowsTheTypedWordsOrHintsAtEmptyFields() {
		String first = shown();
		click(R.id.main_making_btn);
		// Pressing OK with both fields empty sets both hints and leaves the screen unchanged.
		click(R.id.making_ok_btn);
		assertEquals("請輸入", hint(R.id.making_words_editText));
		assertEquals("請輸入", hint(R.id.making_by_editText));
		assertEquals(first, shown());
		type(R.id.making_words_editText, "溫故而知新");
		type(R.id.making_by_editText, "我");
		click(R.id.making_ok_btn);
		assertEquals("|溫故而知新|我", shown());
	}

	void share(int button, int width, int height) {
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// Captures whatever the activity writes to this media URI in memory, so the picture can be
		// decoded and measured below.
		shadowOf(main.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);
		click(button);
		Bitmap picture = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
		assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
		// The started activity is a chooser; the actual send intent is carried inside it as
		// EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.parse("content://media/external/images/media/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The receiving app needs read permission on the content URI to open the picture.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(View.GONE, visibility(R.id.main_share_relative));
	}

	@Test
	public void shareWordsSendsAPictureOfTheWords() {
		click(R.id.main_share_btn);
		type(R.id.share_from_edittext, "甲");
		type(R.id.share_to_edittext, "乙");
		// The picture of the words is 720x900, and the volume picture below is 1024x768.
		share(R.id.share_words_btn, 720, 900);
	}

	@Test
	public void shareVolumeSendsAPictureOfTheVolume() {
		click(R.id.main_share_btn);
		share(R.id.share_vol_btn, 1024, 768);
	}

	@Test
	public void backClosesAnOpenPanelThenFinishes() {
		click(R.id.main_search_btn);
		// The first back press only closes the open search panel; the second finishes the
		// activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, visibility(R.id.main_search_relative));
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chinaShowsSimplifiedChinese() {
		search("1");
		assertEquals("Vol. 1|学而时习之，不亦说乎？|孔子《论语》", shown());
	}

	@Test
	public void bundledListIsCopiedOnlyForAnotherNameOrANewerVersion() throws IOException {
		// Each case gives the local db.xml name, the local version and the expected result. The
		// stale data.db is the 3 bytes "old", so any copy of the bundled list is longer than 3
		// bytes.
		String[][] cases = { { "other.db", "1", "copied" }, { "data.db", "0", "copied" },
				{ "data.db", "1", "kept" } };
		for (String[] local : cases) {
			try (FileOutputStream xml = new FileOutputStream(new File(DATA, "db.xml"));
					FileOutputStream db = new FileOutputStream(new File(DATA, "data.db"))) {
				xml.write(("<db><dbname name=\"" + local[0] + "\"/><version code=\"" + local[1] + "\"/></db>").getBytes());
				db.write("old".getBytes());
			}
			// A copy happens for another name or for the local version 0, and not for data.db at
			// version 1.
			new DataProcess(main.getApplicationContext()).localDataLoad();
			assertEquals(local[2], new File(DATA, "data.db").length() > 3 ? "copied" : "kept");
		}
		// An empty db.xml must be rewritten by the load, so its length becomes nonzero.
		new FileOutputStream(new File(DATA, "db.xml")).close();
		new DataProcess(main.getApplicationContext()).localDataLoad();
		assertTrue(new File(DATA, "db.xml").length() > 0);
	}
}
