/*
 * Hosts the main reading screen. It shows quotes from the words database in a random order, lets
 * the user swipe between them, and offers a floating bar with share, make, translate, style,
 * search and collection panels. onCreate loads both database helpers, builds a one-pass shuffled
 * list of vol numbers and binds the TextViews of the saved style through findView before the first
 * getRanWords call. Every shown vol is appended to ListHistory, and readPosition marks which entry
 * is on screen, so swipes walk back and forward through that history. Panels are plain
 * RelativeLayouts, and each action first sets all of them to GONE before opening its own.
 */
package solrinix.words;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import taobe.tec.jcc.JChineseConvertor;

/* Words 主程式*/

public class MainActivity extends Activity
{
    /**
     * Bound by findView to the three TextViews of whichever style layout is visible, so they
     * change target whenever the style changes.
     */
    TextView words, by, vol;
    /**
     * Overlay panels; most actions set all five to GONE before showing one, so at most one is open
     * at a time.
     */
    RelativeLayout styleListRelative, search_relative, collection_relative, making_relative, share_relative;
    TableLayout styleListTable;

    /**
     * WordsdbHelper reads quote rows by vol; CollectiondbHelper stores the vols the user has
     * starred.
     */
    WordsDataBaseHelper WordsdbHelper;
    CollectionDataBaseHelper CollectiondbHelper;

    /**
     * Vol numbers in the order they were shown, including ones reached by search or the collection
     * list; entries can repeat.
     */
    ArrayList<Integer> ListHistory;
    /**
     * Row count of the words database, read once in onCreate and used to size shuffleList.
     */
    int Listlength;
    /**
     * Index into ListHistory of the quote now on screen; the translate and star handlers read
     * their vol through it.
     */
    int readPosition;

    /**
     * Persists the chosen style layout id between launches.
     */
    SharedData SD;
    /**
     * Holds vol numbers 1..Listlength in shuffled order at indexes 1..Listlength; index 0 is left
     * unused.
     */
    int[] shuffleList;
    /**
     * Next shuffleList index to show, starting at 1 to skip the unused slot 0.
     */
    int shufflePosition = 1;

    /**
     * Converts Traditional to Simplified text via t2s for devices whose locale country is CN.
     */
    JChineseConvertor convertor;

    /**
     * The order of setup matters: SD must exist before findView reads the style, Listlength before
     * shuffle sizes its array, and ListHistory, findView and shuffle must all run before the final
     * getRanWords call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Built first because findView reads the stored style from it.
        SD = new SharedData(getApplicationContext());
        try
        {
            // If loading the converter throws, convertor stays null and only the stack trace is
            // printed.
            convertor = JChineseConvertor.getInstance();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // Runs before the helpers below are created and queried.
        DataProcess dProcess = new DataProcess(getApplicationContext());
        dProcess.localDataLoad(); // 開啟資料庫

        // Both helpers use the application context rather than the activity.
        WordsdbHelper = new WordsDataBaseHelper(getApplicationContext());
        CollectiondbHelper = new CollectionDataBaseHelper(getApplicationContext());

        // 取得資料庫總筆數
        Listlength = WordsdbHelper.getListLength();

        // Starts empty; getRanWords at the end of onCreate adds the first entry.
        ListHistory = new ArrayList<>();
        // Must run before any code writes to words, by or vol.
        findView();
        // Needs Listlength, which was read just above.
        shuffle(); // 拿到亂數組合

        // 初始化風格集合，取得色彩風格列表表格
        styleListTable = (TableLayout) this.findViewById(R.id.main_stylelist_table);
        styleListRelative = (RelativeLayout) this.findViewById(R.id.main_stylelist_relative);
        search_relative = (RelativeLayout) this.findViewById(R.id.main_search_relative);
        share_relative = (RelativeLayout) this.findViewById(R.id.main_share_relative);
        making_relative = (RelativeLayout) this.findViewById(R.id.main_making_relative);
        collection_relative = (RelativeLayout) this.findViewById(R.id.main_collection_relative);

        // 主畫面板
        RelativeLayout panel = (RelativeLayout) this.findViewById(R.id.main_panel_relative);
        // Tapping the main panel toggles the floating bar; hiding the bar also closes every open
        // panel.
        panel.setOnClickListener(new View.OnClickListener()
        {
            // Looked up once when the listener is created and reused on every tap.
            LinearLayout lin = (LinearLayout) findViewById(R.id.linearLayout2);

            public void onClick(View v)
            {
                // 如果懸浮欄位不可見?
                if (lin.getVisibility() == View.INVISIBLE)
                {
                    // Made visible before the slide-in starts so the animation is seen.
                    lin.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInUp).duration(377)
                            .playOn(lin);
                }
                else
                {   // 按下隱藏懸浮欄
                    // 風格選單不可見
                    styleListRelative.setVisibility(View.GONE);
                    // 搜尋、分享、製作、收藏皆不可見
                    if (search_relative.getVisibility() == View.VISIBLE
                            || collection_relative.getVisibility() == View.VISIBLE
                            || share_relative.getVisibility() == View.VISIBLE
                            || making_relative.getVisibility() == View.VISIBLE)
                    {
                        // styleListRelative is already GONE by this point; the block closes the
                        // remaining panels.
                        making_relative.setVisibility(View.GONE);
                        search_relative.setVisibility(View.GONE);
                        styleListRelative.setVisibility(View.GONE);
                        share_relative.setVisibility(View.GONE);
                        collection_relative.setVisibility(View.GONE);
                    }
                    // 被選中的UI物件，將產生淡出效果，並將容器隱藏 (lin)
                    YoYo.with(Techniques.SlideOutDown).duration(377).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Set to INVISIBLE only when the slide-out ends so the bar stays
                            // visible while it animates. INVISIBLE rather than GONE matches the
                            // check at the top of onClick.
                            lin.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(lin);
                }
            }
        });

        // 文字集合
        RelativeLayout wordsRelative = (RelativeLayout) this.findViewById(R.id.main_words_relative);
        // Swipe handling: ACTION_DOWN records the start, and ACTION_UP compares the end x against
        // a quarter of the display width.
        wordsRelative.setOnTouchListener(new View.OnTouchListener()
        {
            // Kept in the listener between the down and up events of one gesture.
            float startX, moveX;

            public boolean onTouch(View v, MotionEvent event)
            {
                boolean res = true;
                // Returning true for ACTION_DOWN is what makes the view keep receiving the rest of
                // the gesture, including ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // moveX is reset so that a stale value from an earlier gesture is not left
                    // over.
                    startX = event.getX();
                    moveX = 0;
                }
                else
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // On a 1080 px wide display the threshold is 1080 / 4 = 270, so from
                        // startX 100 a release past 370 goes back and a release below -170 goes
                        // forward.
                        moveX = event.getRawX();
                        // 想要滑動?
                        // 往右滑，回到上一則
                        if (moveX > (startX + getWindowManager().getDefaultDisplay().getWidth() / 4))
                        {
                            // At the first history entry a back swipe does nothing.
                            if (readPosition > 0)
                            {
                                readPosition--;
                                getWordsFromHistory();
                            }
                        }
                        // 往左滑，下一則
                        else if (moveX < (startX - getWindowManager().getDefaultDisplay().getWidth() / 4))
                        {
                            // At the newest history entry a forward swipe draws a new shuffled
                            // quote; otherwise it replays the next stored entry.
                            if (readPosition >= ListHistory.size() - 1)
                                getRanWords();
                            else
                            {
                                readPosition++;
                                getWordsFromHistory();
                            }
                        }
                    }
                    // Every event other than ACTION_DOWN returns false, including ACTION_UP and
                    // move events.
                    res = false;
                }
                return res;
            }
        });

        // 懸浮列 - 分享
        ImageView share = (ImageView) findViewById(R.id.main_share_btn);
        // Opens the share panel. Each time it opens, it sets the listeners on the panel and on its
        // two buttons again, replacing the earlier ones.
        share.setOnClickListener(new View.OnClickListener()
        {
            EditText share_to_edittext = (EditText) findViewById(R.id.share_to_edittext);
            EditText share_from_edittext = (EditText) findViewById(R.id.share_from_edittext);

            Button share_words = (Button) findViewById(R.id.share_words_btn);
            Button share_vol = (Button) findViewById(R.id.share_vol_btn);

            // Fetched once per listener instance and used to close the keyboard for both fields.
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            public void onClick(View v)
            {
                // 隱藏其他介面
                making_relative.setVisibility(View.GONE);
                search_relative.setVisibility(View.GONE);
                styleListRelative.setVisibility(View.GONE);
                share_relative.setVisibility(View.GONE);
                collection_relative.setVisibility(View.GONE);
                // 顯示分享介面
                share_relative.setVisibility(View.VISIBLE);
                // 點下分享介面時
                share_relative.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        share_relative.setVisibility(View.GONE);
                        // Both fields are closed because either may own the keyboard.
                        inputMethodManager.hideSoftInputFromWindow(share_to_edittext.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(share_from_edittext.getWindowToken(), 0);
                    }
                });
                // 點下分享文字列表時
                share_words.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The To and From strings can be empty; the bitmap makers skip drawing a
                        // line whose string is empty.
                        String shareTo = null, shareFrom = null;
                        if (share_to_edittext.getText().toString() != null)
                            shareTo = share_to_edittext.getText().toString();
                        if (share_from_edittext.getText().toString() != null)
                            shareFrom = share_from_edittext.getText().toString();

                        // 儲存繪製後的bitmap
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                                ShareWordsBitmap(shareFrom, shareTo), "Image Description", null);
                        // insertImage stores the bitmap in the shared image store and returns the
                        // content URI as a string, which is parsed back into a Uri for the intent.
                        Uri imageUri = Uri.parse(path);
                        // 建立分享 Intent
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // 備註
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Produce By Words.");
                        // 把圖片加進去
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        // 分享圖片類型
                        shareIntent.setType("image/*");
                        // 授予讀取圖片的權限
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The chooser lets the user pick the target app; the panel is hidden right
                        // after launching it.
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                        share_relative.setVisibility(View.GONE);
                    }
                });
                // 點下分享整期時
                share_vol.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Same flow as sharing words, but the picture shows only the vol number on
                        // a background image.
                        making_relative.setVisibility(View.GONE);
                        search_relative.setVisibility(View.GONE);
                        styleListRelative.setVisibility(View.GONE);
                        share_relative.setVisibility(View.GONE);
                        collection_relative.setVisibility(View.GONE);

                        String shareTo = null, shareFrom = null;
                        // 檢查檢測欄位 是否為 至 => Null
                        if (share_to_edittext.getText().toString() != null)
                            shareTo = share_to_edittext.getText().toString();
                        // 檢查欄位 是否為 從 => Null
                        if (share_from_edittext.getText().toString() != null)
                            shareFrom = share_from_edittext.getText().toString();

                        // Builds a 1024x768 picture from the vol currently shown, rather than the
                        // quote text.
                        String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                                ShareVolBitmap(shareFrom, shareTo), "Image Description", null);
                        Uri imageUri = Uri.parse(path);

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Produce By Words.");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        // 分享圖片類型
                        shareIntent.setType("image/*");
                        // 授予讀取圖片的權限
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                        share_relative.setVisibility(View.GONE);
                    }
                });
            }
        });

        // 懸浮列 - 製作
        ImageView making = (ImageView) findViewById(R.id.main_making_btn);
        // Opens the make panel, where the user types their own quote and author to show in place
        // of the current quote.
        making.setOnClickListener(new View.OnClickListener()
        {
            EditText making_words_edittext = (EditText) findViewById(R.id.making_words_editText);
            EditText making_by_edittext = (EditText) findViewById(R.id.making_by_editText);

            Button making_ok = (Button) findViewById(R.id.making_ok_btn);
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            public void onClick(View v)
            {
                making_relative.setVisibility(View.GONE);
                search_relative.setVisibility(View.GONE);
                styleListRelative.setVisibility(View.GONE);
                share_relative.setVisibility(View.GONE);
                collection_relative.setVisibility(View.GONE);

                // Listeners are set again on every open, so only the latest ones stay attached.
                making_relative.setVisibility(View.VISIBLE);
                // 移除軟鍵盤
                making_relative.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        making_relative.setVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(making_by_edittext.getWindowToken(), 0);
                        inputMethodManager.hideSoftInputFromWindow(making_words_edittext.getWindowToken(), 0);
                    }
                });
                // 用來產生新的文字 - OK 按鈕！
                making_ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 關閉所有介面
                        making_relative.setVisibility(View.GONE);
                        search_relative.setVisibility(View.GONE);
                        styleListRelative.setVisibility(View.GONE);
                        share_relative.setVisibility(View.GONE);
                        // The panel is closed before validation, so the shake hints play on fields
                        // inside a hidden panel.
                        collection_relative.setVisibility(View.GONE);
                        // 檢查文字欄位，是否有東西
                        if (making_by_edittext.getText().toString().isEmpty() && making_words_edittext.getText().toString().isEmpty())
                        {
                            // 檢查製作者欄位是否為空
                            if (making_by_edittext.getText().toString().isEmpty())
                            {
                                making_by_edittext.setHint("請輸入");
                                YoYo.with(Techniques.Shake).duration(377).playOn(making_by_edittext);
                            }
                            // 檢查製作文字欄位是否為空
                            if (making_words_edittext.getText().toString().isEmpty())
                            {
                                making_words_edittext.setHint("請輸入");
                                YoYo.with(Techniques.Shake).duration(377).playOn(making_words_edittext);
                            }
                        }
                        else
                        {
                            // Reached when at least one of the two fields has text; that text
                            // replaces the displayed words and by, converted to Simplified on CN
                            // devices.
                            if (Locale.getDefault().getCountry().equals("CN"))
                            {
                                words.setText(convertor.t2s(making_words_edittext.getText().toString()));
                                by.setText(convertor.t2s(making_by_edittext.getText().toString()));
                            }
                            else
                            {
                                words.setText(making_words_edittext.getText().toString());
                                by.setText(making_by_edittext.getText().toString());
                            }
                            // Cleared because a user-made quote has no vol; ListHistory and the
                            // star mark are left unchanged.
                            vol.setText(null);
                            making_relative.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // 懸浮列 - 翻譯
        ImageView translate = (ImageView) this.findViewById(R.id.main_translate_btn);
        translate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Uses the vol at readPosition, so a user-made quote still translates the last
                // database quote.
                Cursor cur = WordsdbHelper.query(ListHistory.get(readPosition)); // 從紀錄的文字順序來著手處理
                cur.moveToFirst();
                String tranText = cur.getString(cur.getColumnIndex("translate"));
                // Rows without a translation leave the text and animation unchanged.
                if (tranText != null)
                {
                    if (Locale.getDefault().getCountry().equals("CN"))   // Chinese
                    {
                        // Toggles: when the shown text is not the translation it shows the
                        // translation, otherwise it restores the original words column.
                        if (!words.getText().equals(convertor.t2s(tranText)))
                            words.setText(convertor.t2s(tranText));
                        else
                            words.setText(convertor.t2s(cur.getString(cur.getColumnIndex("words"))));
                    }
                    else
                    {   // 原文內容
                        // Same toggle without Simplified conversion.
                        if (!words.getText().equals(tranText))
                            words.setText(tranText);
                        else
                            words.setText(cur.getString(cur.getColumnIndex("words")));
                    }
                    YoYo.with(Techniques.FlipInX).duration(377).playOn(words);
                }
                cur.close();
            }
        });

        // 懸浮列 - 風格
        ImageView style = (ImageView) this.findViewById(R.id.main_style_btn);
        // Wires every style cell to stylelist_item_Click and toggles the style list panel.
        style.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int style_table_num, style_num;
                // 對每塊區域進行迴圈
                for (style_table_num = 0; style_table_num < styleListTable.getChildCount(); style_table_num++)
                {
                    // Each direct child of styleListTable is cast to TableRow, so the table layout
                    // must contain only TableRow children.
                    for (style_num = 0; style_num < ((TableRow) styleListTable.getChildAt(style_table_num)).getChildCount(); style_num++)
                    {
                        // 設定風格項目的點擊事件
                        ((TableRow) styleListTable.getChildAt(style_table_num)).getChildAt(style_num).setOnClickListener(stylelist_item_Click);
                    }
                }

                // 風格區域
                if (styleListRelative.getVisibility() == View.GONE)
                {
                    making_relative.setVisibility(View.GONE);
                    search_relative.setVisibility(View.GONE);
                    styleListRelative.setVisibility(View.GONE);
                    share_relative.setVisibility(View.GONE);
                    collection_relative.setVisibility(View.GONE);
                    // The style list was set to GONE a line earlier together with the other
                    // panels, and is shown again here.
                    styleListRelative.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeIn).duration(377).playOn(styleListRelative);
                }
                else
                    styleListRelative.setVisibility(View.GONE);
            }
        });

        // 懸浮列 - 搜尋
        ImageView search = (ImageView) this.findViewById(R.id.main_search_btn);
        // Opens the vol search panel, focuses its field and asks for the soft keyboard.
        search.setOnClickListener(new View.OnClickListener()
        {
            EditText search_edittext = (EditText) findViewById(R.id.search_volnum_edittext);
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            public void onClick(View v)
            {
                // Closes all panels so the search panel is the only one open.
                making_relative.setVisibility(View.GONE);
                search_relative.setVisibility(View.GONE);
                styleListRelative.setVisibility(View.GONE);
                share_relative.setVisibility(View.GONE);
                collection_relative.setVisibility(View.GONE);
                // 搜尋視窗
                search_relative.setVisibility(View.VISIBLE);
                // 選取欄位
                search_edittext.requestFocus();
                // 開啟鍵盤
                inputMethodManager.toggleSoftInputFromWindow(search_edittext.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
                // 點到搜尋視窗時，
                search_relative.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // 隱藏搜尋並關閉鍵盤
                        search_relative.setVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
                    }
                });
                // 當搜尋按鈕被按下後，觸發(查詢、秀出、隱藏)
                Button search_btn = (Button) findViewById(R.id.search_search_btn);
                search_btn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Hides the keyboard before checking the field, so it closes even when the
                        // input is empty.
                        String search_context = search_edittext.getText().toString(); // 取出欄位內容
                        inputMethodManager.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0); // 隱藏鍵盤

                        // Limiting the input to at most nine digits keeps Integer.valueOf within
                        // int range, since 999,999,999 is below 2,147,483,647.
                        if (!search_context.isEmpty())  // 欄位不為空
                        {
                            // Text that is not a volume number of up to nine digits finds no record.
                            Cursor result = search_context.matches("\\d{1,9}") ? WordsdbHelper.query(Integer.valueOf(search_context)) : null;   // 查詢該期
                            // A cursor with no rows means the vol does not exist, and it is
                            // handled like non-numeric input.
                            if (result != null && result.getCount() > 0)
                            {
                                result.moveToFirst();
                                if (Locale.getDefault().getCountry().equals("CN"))
                                {
                                    words.setText(convertor.t2s(result.getString(result.getColumnIndex("words"))));
                                    by.setText(convertor.t2s(result.getString(result.getColumnIndex("by"))));
                                }
                                else
                                {
                                    words.setText(result.getString(result.getColumnIndex("words")));
                                    by.setText(result.getString(result.getColumnIndex("by")));
                                }
                                vol.setText("Vol. " + result.getString(result.getColumnIndex("vol")));

                                YoYo.with(Techniques.FadeIn).duration(377).playOn(words);
                                YoYo.with(Techniques.Landing).duration(377).playOn(by);
                                YoYo.with(Techniques.Pulse).duration(377).playOn(vol);

                                // The vol from the row is added to history like a random pick, so
                                // swiping back returns to the quote shown before the search.
                                ListHistory.add(Integer.valueOf(result.getString(result.getColumnIndex("vol")))); // 加入快取
                                // Pointing at the new last entry means the next forward swipe
                                // draws a fresh random quote.
                                readPosition = ListHistory.size() - 1;
                                search_relative.setVisibility(View.GONE);
                            }
                            else
                            {
                                // Clearing the text lets the not-found hint appear in the field.
                                search_edittext.setText(null);
                                search_edittext.setHint("抱歉，沒有記錄.");
                                YoYo.with(Techniques.Shake).duration(277).playOn(search_edittext);
                            }
                            if (result != null)
                                result.close();
                        }
                        else
                        {
                            search_edittext.setHint("還沒有填寫Vol.");
                            YoYo.with(Techniques.Shake).duration(277).playOn(search_edittext);
                        }
                    }
                });
            }
        });


        // 懸浮列 - 收藏
        ImageView collection = (ImageView) this.findViewById(R.id.main_collection_btn);
        // Toggles the collection panel and rebuilds its list from the database each time it opens.
        collection.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Opening requires GONE; tapping again while it is visible just hides it.
                if (collection_relative.getVisibility() == View.GONE)
                {
                    making_relative.setVisibility(View.GONE);
                    search_relative.setVisibility(View.GONE);
                    styleListRelative.setVisibility(View.GONE);
                    share_relative.setVisibility(View.GONE);
                    collection_relative.setVisibility(View.GONE);
                    YoYo.with(Techniques.FadeIn).duration(377).playOn(collection_relative);
                    collection_relative.setVisibility(View.VISIBLE);
                    // Runs after the panel is made visible, so the rows' slide-in animations play
                    // on screen.
                    loadCollectionList(); // 讀資料上面的內容
                }
                else
                    collection_relative.setVisibility(View.GONE);
            }
        });

        // 記號區域
        TextView marks = (TextView) this.findViewById(R.id.main_marks_text);
        // The star toggles whether the current vol is in the collection, and its glyph shows the
        // stored state.
        marks.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TextView mark = (TextView) v;
                // The vol comes from the history entry on screen, not from the vol TextView, so it
                // also works after a user-made quote.
                Cursor cur = WordsdbHelper.query(ListHistory.get(readPosition));
                cur.moveToFirst();
                // A filled star means the vol is collected, so the tap removes it; otherwise the
                // tap adds it.
                if (mark.getText().equals("★"))
                {
                    CollectiondbHelper.del(Integer.valueOf(cur.getString(cur.getColumnIndex("vol"))));
                    mark.setText("✩");
                }
                else
                {
                    // Stores the displayed words text, which may be the translation or the
                    // Simplified form, along with the vol.
                    CollectiondbHelper.insert(Integer.valueOf(cur.getString(cur.getColumnIndex("vol"))), words.getText().toString());
                    mark.setText("★");
                }
                cur.close();
            }
        });

        // Shows the first shuffled quote; it needs findView and shuffle to have run already.
        getRanWords();
    }

    /**
     * Shows only the saved style layout and rebinds words, by and vol to its TextViews; the fields
     * are assigned only when the stored id matches one of the six cases.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void findView()
    {
        RelativeLayout normal = (RelativeLayout) findViewById(R.id.normal_words_style);
        normal.setVisibility(View.GONE);
        RelativeLayout rect = (RelativeLayout) findViewById(R.id.rect_words_style);
        rect.setVisibility(View.GONE);
        RelativeLayout white = (RelativeLayout) findViewById(R.id.white_words_style);
        white.setVisibility(View.GONE);
        RelativeLayout spark = (RelativeLayout) findViewById(R.id.spark_words_style);
        spark.setVisibility(View.GONE);
        RelativeLayout green = (RelativeLayout) findViewById(R.id.green_words_style);
        green.setVisibility(View.GONE);
        RelativeLayout mountain = (RelativeLayout) findViewById(R.id.mountain_words_style);
        mountain.setVisibility(View.GONE);

        // SD.getStyle is expected to return one of the six container ids below.
        switch (SD.getStyle())
        {
            case R.id.normal_words_style:
                normal.setVisibility(View.VISIBLE);
                words = (TextView) findViewById(R.id.normal_words_text);
                by = (TextView) findViewById(R.id.normal_by_text);
                vol = (TextView) findViewById(R.id.normal_vol_text);
                break;
            case R.id.rect_words_style:
                rect.setVisibility(View.VISIBLE);
                words = (TextView) findViewById(R.id.rect_words_text);
                by = (TextView) findViewById(R.id.rect_by_text);
                vol = (TextView) findViewById(R.id.rect_vol_text);
                break;
            case R.id.white_words_style:
                white.setVisibility(View.VISIBLE);
                words = (TextView) findViewById(R.id.white_words_text);
                by = (TextView) findViewById(R.id.white_by_text);
                vol = (TextView) findViewById(R.id.white_vol_text);
                break;
            case R.id.spark_words_style:
                spark.setVisibility(View.VISIBLE);
                words = (TextView) findViewById(R.id.spark_words_text);
                by = (TextView) findViewById(R.id.spark_by_text);
                vol = (TextView) findViewById(R.id.spark_vol_text);
                break;
            case R.id.green_words_style:
                green.setVisibility(View.VISIBLE);
                words = (TextView) findViewById(R.id.green_words_text);
                by = (TextView) findViewById(R.id.green_by_text);
                vol = (TextView) findViewById(R.id.green_vol_text);
                break;
            case R.id.mountain_words_style:
                mountain.setVisibility(View.VISIBLE);
                words = (TextView) findViewById(R.id.mountain_words_text);
                by = (TextView) findViewById(R.id.mountain_by_text);
                vol = (TextView) findViewById(R.id.mountain_vol_text);
                break;
        }

        // 調整字體大小
        words.setTextSize(adjustFontSize(350));
        by.setTextSize(adjustFontSize(350));
        // Font sizes come from the screen's short side; the vol text uses a larger divisor, so it
        // can come out smaller than words and by.
        vol.setTextSize(adjustFontSize(377));

        // Asks for a new layout pass so the new sizes take effect.
        words.requestLayout();
        by.requestLayout();
        vol.requestLayout();
        /** API 號碼是檢查版本是否在LOLLIPOP以上, 以決定是否在LetterSpace加入字筆 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            words.setLetterSpacing(0.12f);
    }

    // LISTENER - 點按風格表格 即改變
    public View.OnClickListener stylelist_item_Click = new View.OnClickListener()
    {
        // Handles a tap on a style cell. The shown text is copied out first, because findView
        // rebinds words, by and vol to the TextViews of the new layout.
        public void onClick(View v)
        {
            Log.v("item", "Click");
            // 暫時存擋文字內容，在改變風格後重新貼上
            String DoumyWords = words.getText().toString();
            // The vol text is copied as it is, including its "Vol. " prefix.
            String DoumyVol = vol.getText().toString();
            String DoumyBy = by.getText().toString();
            // 選擇適當的風格，並重新整理UI
            switch (v.getId())
            {
                // Each case saves the container id of the chosen layout and then rebuilds the
                // bindings.
                case R.id.stylelist_item_normal:
                    SD.setStyle(R.id.normal_words_style);
                    findView();
                    break;
                case R.id.stylelist_item_white:
                    SD.setStyle(R.id.white_words_style);
                    findView();
                    break;
                case R.id.stylelist_item_green:
                    SD.setStyle(R.id.green_words_style);
                    findView();
                    break;
                case R.id.stylelist_item_mountain:
                    SD.setStyle(R.id.mountain_words_style);
                    findView();
                    break;
                case R.id.stylelist_item_spark:
                    SD.setStyle(R.id.spark_words_style);
                    findView();
                    break;
                case R.id.stylelist_item_rect:
                    SD.setStyle(R.id.rect_words_style);
                    findView();
                    break;
            }
            // Closes the style list after any choice, even for an id that matches none of the
            // cases.
            styleListRelative.setVisibility(View.GONE);
            if (Locale.getDefault().getCountry().equals("CN"))
            {
                words.setText(convertor.t2s(DoumyWords));
                by.setText(convertor.t2s(DoumyBy));
            }
            else
            {
                words.setText(DoumyWords);
                by.setText(DoumyBy);
            }
            // The vol text is restored without conversion because it holds only the prefix and a
            // number.
            vol.setText(DoumyVol);
        }
    };

    // 隨機產生 vol
    private void shuffle()
    {
        // 拼湊暫存陣列，來存放亂數資料庫通道
        shuffleList = new int[Listlength + 1];
        // The array has Listlength + 1 slots so that vol numbers can equal their index; for 3 rows
        // it starts as {0,1,2,3}.
        int i;
        // 從1到List長度，每個索引資料庫值，亂數值
        for (i = 1; i <= Listlength; i++)
            shuffleList[i] = i;
        // 對每單元中的每一項目，進行亂數資料交換
        for (i = 1; i < shuffleList.length; i++)
        {
            // Each pass swaps slot i with a slot chosen by nextInt(Listlength - 1) + 1, so slot 0
            // never takes part in a swap.
            int RandomNumber = new Random().nextInt(Listlength - 1) + 1;
            int rMem = shuffleList[i];
            shuffleList[i] = shuffleList[RandomNumber];
            shuffleList[RandomNumber] = rMem;
        }
    }

    // 隨機閱讀文字
    private void getRanWords()
    {
        // Once every shuffled vol has been shown, shufflePosition equals shuffleList.length and
        // later calls change nothing.
        if (shufflePosition < shuffleList.length)   // 檢查shufflePosition 以避免超出陣列長度
        {
            // Reads the row whose vol is stored at the current shuffle slot.
            Cursor cur = WordsdbHelper.query(shuffleList[shufflePosition]); // 呼叫隨機列表中的項目
            cur.moveToFirst();
            if (Locale.getDefault().getCountry().equals("CN"))   // 如果是中文
            {
                words.setText(convertor.t2s(cur.getString(cur.getColumnIndex("words"))));
                by.setText(convertor.t2s(cur.getString(cur.getColumnIndex("by"))));
            }
            else
            {
                words.setText(cur.getString(cur.getColumnIndex("words")));
                by.setText(cur.getString(cur.getColumnIndex("by")));
            }
            vol.setText("Vol. " + cur.getString(cur.getColumnIndex("vol")));

            YoYo.with(Techniques.FadeIn).duration(377).playOn(words);
            YoYo.with(Techniques.Landing).duration(377).playOn(by);
            YoYo.with(Techniques.Pulse).duration(377).playOn(vol);

            // The new vol goes to the end of history no matter where readPosition was.
            ListHistory.add(Integer.valueOf(shuffleList[shufflePosition])); // 加入快取
            // Advanced only after a quote is shown, so each shuffled vol is drawn once per launch.
            shufflePosition++;
            readPosition = ListHistory.size() - 1;

            // 如果這句話被收藏起來了，那星號將是實心的
            // 否則，空心的星星
            TextView marks = (TextView) findViewById(R.id.main_marks_text);

            // The star is set from the collection database, so it stays right when the same vol
            // comes back through history.
            if (CollectiondbHelper.inlist(Integer.valueOf(cur.getString(cur.getColumnIndex("vol")))))
                marks.setText("★");
            else
                marks.setText("✩");
            cur.close();
        }
    }

    // 從快取中閱讀文字
    private void getWordsFromHistory()
    {
        // Replays a stored vol without touching shufflePosition or the history list.
        Cursor cur = WordsdbHelper.query(ListHistory.get(readPosition));
        cur.moveToFirst();
        if (Locale.getDefault().getCountry().equals("CN"))
        {
            words.setText(convertor.t2s(cur.getString(cur.getColumnIndex("words"))));
            by.setText(convertor.t2s(cur.getString(cur.getColumnIndex("by"))));
        }
        else
        {
            words.setText(cur.getString(cur.getColumnIndex("words")));
            by.setText(cur.getString(cur.getColumnIndex("by")));
        }
        vol.setText("Vol. " + cur.getString(cur.getColumnIndex("vol")));

        YoYo.with(Techniques.FadeIn).duration(377).playOn(words);
        YoYo.with(Techniques.Landing).duration(377).playOn(by);
        YoYo.with(Techniques.Pulse).duration(377).playOn(vol);

        TextView marks = (TextView) findViewById(R.id.main_marks_text);
        if (CollectiondbHelper.inlist(Integer.valueOf(cur.getString(cur.getColumnIndex("vol")))))
            marks.setText("★");
        else
            marks.setText("✩");
        cur.close();
    }

    // 構築收藏列表
    private void loadCollectionList()
    {
        // Rebuilds the list from scratch each time the panel opens.
        LinearLayout collection_linear = (LinearLayout) collection_relative.findViewById(R.id.collectionlist_linear);
        Cursor cur = CollectiondbHelper.getHoleList();
        // Removes the rows from the last opening so that none are duplicated.
        collection_linear.removeAllViewsInLayout();
        String dateText = null;

        // 加入日期Title 並 產生 列表項目
        for (int length = 0; length < CollectiondbHelper.getListLength(); length++)
        {
            cur.moveToPosition(length);
            // A date header is added whenever a row's date differs from the previous row's, so
            // rows that share a date are grouped under one header only when they are next to each
            // other in the cursor.
            if (dateText == null || !dateText.equals(cur.getString(cur.getColumnIndex("date"))))
            {
                TextView dateTextView = new TextView(MainActivity.this);
                dateText = cur.getString(cur.getColumnIndex("date"));
                dateTextView.setText(dateText);
                collection_linear.addView(dateTextView);
                // Durations grow with the row index; for example, row 0 takes 377 ms and row 4
                // takes 377 + 4 * 27 = 485 ms, so rows slide in one after another.
                YoYo.with(Techniques.SlideInUp)
                        .duration(377 + (length * 27))
                        .playOn(dateTextView);
            }
            // 新增一條新的列表項
            View v = ((LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.collection_list_item, null);
            // Final, so the click listener below can read the vol back from the row's own view.
            final TextView itemVol = (TextView) v.findViewById(R.id.collection_item_vol);
            final TextView itemWords = (TextView) v.findViewById(R.id.collection_item_words);

            if (Locale.getDefault().getCountry().equals("CN"))
                itemWords.setText(convertor.t2s(cur.getString(cur.getColumnIndex("words"))));
            else
                itemWords.setText(cur.getString(cur.getColumnIndex("words")));

            itemVol.setText(cur.getString(cur.getColumnIndex("vol")));
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The vol is parsed from the row's text, so it has to stay a plain number with
                    // no "Vol. " prefix.
                    Cursor result = WordsdbHelper.query(Integer.valueOf(itemVol.getText().toString()));
                    result.moveToFirst();
                    if (Locale.getDefault().getCountry().equals("CN"))
                    {
                        words.setText(convertor.t2s(result.getString(result.getColumnIndex("words"))));
                        by.setText(convertor.t2s(result.getString(result.getColumnIndex("by"))));
                    }
                    else
                    {
                        words.setText(result.getString(result.getColumnIndex("words")));
                        by.setText(result.getString(result.getColumnIndex("by")));
                    }
                    vol.setText("Vol. " + result.getString(result.getColumnIndex("vol")));

                    YoYo.with(Techniques.FadeIn).duration(377).playOn(words);
                    YoYo.with(Techniques.Landing).duration(377).playOn(by);
                    YoYo.with(Techniques.Pulse).duration(377).playOn(vol);

                    // Added to the end of history just like a search result.
                    ListHistory.add(Integer.valueOf(result.getString(result.getColumnIndex("vol")))); // Add vol to route history
                    readPosition = ListHistory.size() - 1;

                    collection_relative.setVisibility(View.GONE);

                    TextView marks = (TextView) findViewById(R.id.main_marks_text);
                    if (CollectiondbHelper.inlist(Integer.valueOf(result.getString(result.getColumnIndex("vol")))))
                        marks.setText("★");
                    else
                        marks.setText("✩");
                    result.close();
                }
            });
            collection_linear.addView(v);
            // A row and its date header share the same index-based duration.
            YoYo.with(Techniques.SlideInUp)
                    .duration(377 + (length * 27))
                    .playOn(v);
        }
        // Closed only after every row has been read, because the loop moves the same cursor.
        cur.close();
    }

    // 製作 字體分享 圖像
    private Bitmap ShareWordsBitmap(String from, String to)
    {
        // 建立 Bitmap
        Bitmap new_bitmap = Bitmap.createBitmap(720, 900, Bitmap.Config.ARGB_8888);
        // 畫布屬性與目的圖
        Canvas canvas = new Canvas(new_bitmap);
        // 繪圖物件
        Paint paint = new Paint();
        // 背景
        paint.setColor(Color.parseColor("#fcfcfe"));
        // Fills the whole 720x900 bitmap with the background color before anything is drawn.
        canvas.drawRect(0, 0, 720, 900, paint);

        // Sets the 10 px offset where the quote area is drawn on the canvas.
        Rect rect = new Rect();
        // Gives rect.width() and rect.height() of 690, which the layout call below uses.
        rect.set(10, 10, 700, 700);

        // 調整要分享的內容文字大小
        words.setTextSize(adjustFontSize(720, 900, 370));
        by.setTextSize(adjustFontSize(720, 900, 370));
        vol.setTextSize(adjustFontSize(720, 900, 377));

        // 取得文字區塊
        RelativeLayout words_style = (RelativeLayout) findViewById(R.id.main_words_relative);
        /* 要確保View出現在螢幕上，在輪廓尺寸之前呼叫此函式，在測量之前有一個透視圖 */
        int widthSpec = View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY);
        // The quote area is measured at an exact 700x700 so it can be drawn off screen no matter
        // its on-screen size.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY);
        words_style.measure(widthSpec, heightSpec);
        // layout takes right and bottom edges, so the view spans 10..690 on each axis.
        words_style.layout(10, 10, rect.width(), rect.height());

        // save and restore keep the 10 px translation from affecting the text drawn afterwards.
        canvas.save();
        canvas.translate(rect.left, rect.top);
        words_style.draw(canvas);
        canvas.restore();
        // Asks for a fresh layout pass so the on-screen view goes back to its normal measurement
        // after being forced to 700x700.
        words_style.requestLayout();

        // 繪製標誌文字
        paint.setColor(Color.parseColor("#AA000000"));
        paint.setAntiAlias(true);   // 繪圖物件將嘗試平滑文字
        // Text sizes here are in bitmap pixels.
        paint.setTextSize(48);
        canvas.drawText("WORDS", 10, 760, paint);
        // 填寫 From To 欄位
        paint.setTextSize(35);
        if (!from.isEmpty())
        {
            from = "From  " + from;
            // Right-aligns by estimated width: "From  Amy" counts 9, so x = 705 - 9 * 18 = 543,
            // and y = 900 - 70 - 17 = 813.
            canvas.drawText(from, 705 - (getWordCount(from) * 18), 900 - (paint.getTextSize() * 2) - 17, paint);
        }
        if (!to.isEmpty())
        {
            to = "To " + to;
            // The To line sits on the baseline at 900 - 35 = 865, below the From line.
            canvas.drawText(to, 705 - (getWordCount(to) * 18), 900 - paint.getTextSize(), paint);
        }

        // Restores the on-screen font sizes that were changed for the export.
        words.setTextSize(adjustFontSize(350));
        by.setTextSize(adjustFontSize(350));
        vol.setTextSize(adjustFontSize(377));

        // The bitmap is returned to the caller, which stores it through MediaStore.
        return new_bitmap;
    }

    // 製作 整期圖像分享
    private Bitmap ShareVolBitmap(String from, String to)
    {
        // Unlike ShareWordsBitmap, this picture uses no view drawing and only draws text onto a
        // background image.
        Bitmap new_bitmap = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(new_bitmap);
        Paint paint = new Paint();


        paint.setFilterBitmap(true);
        // 背景圖片
        paint.setColor(Color.parseColor("#fcfcfe"));
        Rect dest = new Rect(0, 0, 1024, 768);
        // A null source rect draws the whole resource scaled to fill the 1024x768 destination.
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.words_share_vol_bg), null, dest, paint);

        // 繪製標誌文字與期數
        paint.setColor(Color.parseColor("#AA000000"));
        paint.setAntiAlias(true);
        paint.setTextSize(60);
        canvas.drawText("WORDS", 37, 700, paint);
        paint.setTextSize(120);
        // Estimates right alignment at 60 px per character: "Vol. 12" has 7 characters, so it
        // starts at x = 990 - 420 = 570.
        canvas.drawText(vol.getText().toString(), 990 - (vol.getText().toString().length() * 60), 420, paint);
        paint.setTextSize(48);
        // Empty From or To strings draw nothing.
        if (!from.isEmpty())
        {
            canvas.drawText("From  " + from, 37, 100, paint);
        }
        if (!to.isEmpty())
        {
            canvas.drawText("To " + to, 37, 170, paint);
        }
        return new_bitmap;
    }

    // 計算字串寬度，全形字元算兩個
    public int getWordCount(String s)
    {
        int length = 0;
        // Each character outside \x00-\xff becomes two asterisks, so wide characters count double:
        // "From  王" counts 6 + 2 = 8.
        String temp = s.replaceAll("[^\\x00-\\xff]", "**"); // \x00 ~ \xff 半形單字
        length = temp.length();
        return length;
    }

    // 依螢幕短邊調整字型大小
    public int adjustFontSize(int sizeRate)
    {
        // Takes the shorter side of the default display in pixels.
        int minSide = 0;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        minSide = (screenWidth >= screenHeight) ? screenHeight : screenWidth;

        // For a 1080 px short side, rate 350 gives 5 * 1080 / 350 = 15.43, which becomes 15; rate
        // 377 gives 14.32, which becomes 14 and is raised to the floor of 15.
        int ffs = (int) (5.0f * minSide / sizeRate);
        if (ffs < 15)
            ffs = 15;
        return ffs;
    }

    // Share() 專用
    public int adjustFontSize(int screenWidth, int screenHeight, int sizeRate)
    {
        int minSide = 0;

        minSide = (screenWidth >= screenHeight) ? screenHeight : screenWidth;

        // Same formula as above with given sides; for the 720x900 share bitmap with rate 370, 5 *
        // 720 / 370 = 9.73 becomes 9 and is raised to 15.
        int ffs = (int) (5.0f * minSide / sizeRate);
        if (ffs < 15)
            ffs = 15;
        return ffs;
    }

    // 返回鍵
    // 當有介面顯示時，返回鍵將隱藏它們，否則結束程式
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is handled here; every other key goes to the default handler.
        boolean res = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:

                // When any of the four panels is open, back closes all four instead of leaving the
                // screen.
                if (search_relative.getVisibility() == View.VISIBLE
                        || collection_relative.getVisibility() == View.VISIBLE
                        || share_relative.getVisibility() == View.VISIBLE
                        || making_relative.getVisibility() == View.VISIBLE)
                {
                    search_relative.setVisibility(View.GONE);
                    collection_relative.setVisibility(View.GONE);
                    share_relative.setVisibility(View.GONE);
                    making_relative.setVisibility(View.GONE);
                }
                else
                    finish();

                // Back counts as handled whether a panel was closed or the activity finished.
                res = true;
                break;

            default:
                // Keeps the platform's default behavior for keys other than back.
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }
}
