/*
 * Builds a printable sign-in record for one event from the local SQLite database, shows it in a
 * WebView, and sends it to the system print service as an image. The event code arrives as the
 * "sendActCode" intent extra. PrintSignInDataFormat reads the event row and its sign-in rows for
 * that code and renders an HTML page with a title, the details and a numbered table. A SeekBar
 * sets the body font size, which is kept in the "signinfo" preferences as "FontSize" and rerenders
 * the page when the bar is released. Printing saves the chosen size, then snapshots the whole
 * WebView content into a bitmap for PrintHelper.
 */
package com.telsavia.btsignin;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

//列印簽到單
public class PrintDocumentActivity extends AppCompatActivity {
    private final String TAG = PrintDocumentActivity.class.getSimpleName();
    /**
     * Shared helper taken from getInstance. Both query methods open a database from it and close
     * that database when done.
     */
    private signinDbOpenHelper aDbOpenHelper;

    private ImageButton ibExit;
    private WebView mWebView;
    /**
     * Holds the HTML first loaded in onCreate. Later size changes build fresh HTML without
     * updating this field.
     */
    private String strHtml;
    private SeekBar simpleSeekBar;
    private Button btnMakePrint;
    String preFontSize;
    String strGetPrintResult;
    String rePrintResult;
    /**
     * The event code this screen prints. It is set once in onCreate and used by every render.
     */
    String global_ActCode;
    /**
     * Shows the chosen font size, and its text is what the print button writes back to
     * preferences.
     */
    private TextView tvFontSizeValue;

    // view created in code
    private AdView adView;

    private boolean mDataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_document);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.applogo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The screen must be started with an extras bundle holding "sendActCode", as there is no
        // fallback when it is absent.
        global_ActCode = getIntent().getExtras().getString("sendActCode");
        aDbOpenHelper = signinDbOpenHelper.getInstance(getApplicationContext());
        SharedPreferences preSetFontSize = getSharedPreferences("signinfo", MODE_PRIVATE);
        // Stored as text but must hold an integer, because initialSeekBar and PrintSignInDataFormat
        // both parse it. This screen only ever writes back integer text.
        preFontSize = preSetFontSize.getString("FontSize", "20");

        mWebView = findViewById(R.id.web_view);
        ibExit = findViewById(R.id.ibExit);
        ibExit.setOnClickListener(DoMakeExitListener);
        simpleSeekBar=findViewById(R.id.simpleSeekBar);
        tvFontSizeValue=findViewById(R.id.tvFontSizeValue);
        btnMakePrint =findViewById(R.id.btnMakePrint);
        btnMakePrint.setOnClickListener(MakePrintListener);
        // The SeekBar's start position and listener are set before the first render, so the bar
        // and the page both begin at the stored size.
        initialSeekBar(preFontSize);

        tvFontSizeValue.setText(preFontSize);
        strHtml=PrintSignInDataFormat(preFontSize); //converting the string HTML to format
        // This first load sets no WebViewClient or settings. Those are applied only by
        // ShowPrintContent after a SeekBar change.
        mWebView.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
    }



    private Button.OnClickListener DoMakeExitListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private Button.OnClickListener MakePrintListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences setFontSize = getSharedPreferences("signinfo", MODE_PRIVATE);
            SharedPreferences.Editor fontSize_Editor = setFontSize.edit();
            // Saves the label's text, which only holds the stored size or a SeekBar value, so the
            // next visit starts at the size last printed.
            fontSize_Editor.putString("FontSize", tvFontSizeValue.getText().toString());   //把字體大小加入字型參數檔
            // commit writes synchronously, so the size is stored before the print starts.
            fontSize_Editor.commit();
            doPhotoPrint();
        }
    };

    private void doPhotoPrint() {
        PrintHelper photoPrinter = new PrintHelper(this);
        // SCALE_MODE_FIT scales the whole image to fit the page, so a long table shrinks rather
        // than being cut off.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("PrintSigninUserDoucment", screenshot(mWebView));
    }

    private static Bitmap screenshot(WebView webView) {
        // UNSPECIFIED specs let the WebView report its full content size rather than its on-screen
        // size, so the bitmap covers the whole page and not just the visible part.
        webView.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at the measured size comes before drawing. Otherwise draw would use the old
        // on-screen bounds.
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        // ARGB_8888 takes four bytes per pixel, so a 1000 by 3000 page needs about 12 MB.
        Bitmap bm = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint paint = new Paint();
        c.drawBitmap(bm, 0, 0, paint);
        webView.draw(c);
        return bm;
    }


    private void initialSeekBar(String initialFontSize) {
        // The stored size becomes the starting progress, and setProgress keeps the value within
        // the bar's range.
        simpleSeekBar.setProgress(Integer.parseInt(initialFontSize));   //設定seekBar的起點
        simpleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the progress just set, so releasing the bar without moving it rerenders at
            // the same size.
            int progressChangedValue = simpleSeekBar.getProgress();

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The page is rerendered only on release, so dragging doesn't rebuild the HTML and
                // query the database on every step.
                tvFontSizeValue.setText(String.valueOf(progressChangedValue));
                ShowPrintContent(PrintSignInDataFormat(String.valueOf(progressChangedValue)));
            }
        });
    }


    /**
     * Each call reapplies the WebView settings and client, then loads the new HTML in place of the
     * old page.
     */
    private void ShowPrintContent(String strWebContent) {
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        mWebView.requestFocusFromTouch();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {      //載入頁面, WebView會去調這個函式
                view.loadUrl(url);
                return true;
            }
        });
        //加载本地html
        mWebView.loadDataWithBaseURL(null, strWebContent, "text/html", "utf-8", null);
    }


    //HTML跳脫, 避免資料內容被當成標籤
    private static String htmlText(String s) {
        // A null value prints as the word null.
        return s == null ? "null" : TextUtils.htmlEncode(s);
    }

    //填入資料
    private String PrintSignInDataFormat(String fontSize) {
        // The title line is 10px larger than the body, so a stored size of 20 gives a 30px title
        // and 20px for everything else. fontSize must be integer text, or parseInt throws.
        String wfontSize = String.valueOf(Integer.parseInt(fontSize)+10);      //第1行的字放大等於單據標題
        String sfontSize = fontSize;        // S (Small)
        // Both lookups run on every render, so each font change reads the database again.
        ArrayList<SignInDataInfo> alSignInData = GetSignInDataOrderSDNo(aDbOpenHelper, global_ActCode);
        ActivityRoomData mActRoomData = GetActRoomDataByCode(global_ActCode);
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head><title>Print</title></head>");
        sb.append("<body>");
        sb.append("<div style=\"font-size:"+wfontSize+"px\">「"+htmlText(mActRoomData.cActTitle)+"」會議紀錄</div>");
        sb.append("<div style=\"font-size:"+sfontSize+"px\">日期："+htmlText(mActRoomData.cActDate)+"</div>");
        sb.append("<div style=\"font-size:"+sfontSize+"px\">時間："+htmlText(mActRoomData.cStartTime)+"~"+htmlText(mActRoomData.cEndTime)+"</div>");
        sb.append("<div style=\"font-size:"+sfontSize+"px\">地點："+htmlText(mActRoomData.cActLocation)+"</div>");
        sb.append("</br>");
        sb.append("<table width=\"100%\" border=\"1\" style=\"border-collapse:collapse\">");
        sb.append("<tr>");
        sb.append("<td><div style=\"font-size:"+sfontSize+"px\">序號</div></td>");
        sb.append("<td><div style=\"font-size:"+sfontSize+"px\">簽到者資訊</div></td>");
        sb.append("<td><div style=\"font-size:"+sfontSize+"px\">藍牙位址</div></td>");
        sb.append("<td><div style=\"font-size:"+sfontSize+"px\">簽到時間</div></td>");
        sb.append("</tr>");
        for (int i=0; i < alSignInData.size(); i++) {
            String userInfo =alSignInData.get(i).cUserInfo;
            String btAddress =alSignInData.get(i).cBtAddress;
            String signInDatetime =alSignInData.get(i).cSignInDateTime;
            // Same masking as the live list screen: 11:22:33:44:55:66 prints as 11:22:**:**:55:66.
            // Values shorter than 16 characters print unmasked.
            if (btAddress.length()>=16) {
                String placeF = btAddress.substring(6, 11);
                btAddress = btAddress.replaceAll(placeF, "**:**");     //遮蔽部分藍牙位址
            }
            sb.append("<tr>");
            // The first column counts rows from 1 in SDNo order rather than printing SDNo itself.
            sb.append("<td><div style=\"font-size:"+sfontSize+"px\">"+String.valueOf(i+1)+"</div></td>");
            sb.append("<td><div style=\"font-size:"+sfontSize+"px\">"+htmlText(userInfo)+"</div></td>");
            sb.append("<td><div style=\"font-size:"+sfontSize+"px\">"+htmlText(btAddress)+"</div></td>");
            sb.append("<td><div style=\"font-size:"+sfontSize+"px\">"+htmlText(signInDatetime)+"</div></td>");
            sb.append("</tr>");
        }
        sb.append("</table>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString().trim();
    }

    //依序號取得簽到人員
    static ArrayList<SignInDataInfo> GetSignInDataOrderSDNo(signinDbOpenHelper aDbOpenHelper, String ActCode) {
        // Returns every SignInData row for ActCode ordered by SDNo ascending, or an empty list
        // when there are none.
        ArrayList<SignInDataInfo> slist = new ArrayList<>();
        SQLiteDatabase db = aDbOpenHelper.getWritableDatabase();
        String whereClause = "ActCode=?";
        String[] whereArgs = new String[]{ ActCode };
        String[] columnName = new String[]{"SDNo", "SignInID", "ActCode", "UserInfo", "BtAddress", "SignInDateTime"};
        // The column order here fixes the getInt and getString indexes read below.
        Cursor cur = db.query("SignInData", columnName, whereClause, whereArgs, null, null, "SDNo asc", null);
        if(cur != null) {
            if (cur.moveToFirst()) {
                do {
                    SignInDataInfo mSignInData = new SignInDataInfo();
                    mSignInData.cSDNo = cur.getInt(0);
                    mSignInData.cSignInID = cur.getString(1);
                    mSignInData.cActCode = cur.getString(2);
                    mSignInData.cUserInfo = cur.getString(3);
                    mSignInData.cBtAddress = cur.getString(4);
                    mSignInData.cSignInDateTime = cur.getString(5);
                    slist.add(mSignInData);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        db.close();
        return slist;
    }

    /**
     * Returns the ActivityRoom row for ActCode. If several rows match, the loop overwrites the
     * fields each time, so the one with the highest ActNo wins. With no match, the object is
     * returned unfilled.
     */
    private ActivityRoomData GetActRoomDataByCode(String ActCode) {
        ActivityRoomData mActRoomData = new ActivityRoomData();
        SQLiteDatabase db = aDbOpenHelper.getWritableDatabase();
        String whereClause = "ActCode=?";
        String[] whereArgs = new String[]{ ActCode };
        String[] columnName = new String[]{"ActNo", "ActCode", "ActTitle", "ActDate", "StartTime","EndTime", "ActLocation", "CreateDate" };
        Cursor cur = db.query("ActivityRoom", columnName, whereClause, whereArgs, null, null, "ActNo asc", null);
        if(cur != null) {
            if (cur.moveToFirst()) {
                do {
                    mActRoomData.cActNo = cur.getInt(0);
                    mActRoomData.cActCode = cur.getString(1);
                    mActRoomData.cActTitle = cur.getString(2);
                    mActRoomData.cActDate = cur.getString(3);
                    mActRoomData.cStartTime = cur.getString(4);
                    mActRoomData.cEndTime = cur.getString(5);
                    mActRoomData.cActLocation = cur.getString(6);
                    mActRoomData.cCreateDate = cur.getString(7);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        db.close();
        return mActRoomData;
    }
}
