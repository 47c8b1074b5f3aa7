/*
 * Restores the ActivityRoom and SignInData tables from a comma-separated text file chosen from a
 * folder under the shared Documents directory. On start it builds that folder path, asks for
 * storage permission if write access is missing, and lists the .txt files it finds there. Tapping
 * a file opens a confirm dialog. On yes, the file is read whole, both tables are emptied, and each
 * line starting with AR or SI becomes a row of the matching table. Each database helper below
 * opens the shared signinDbOpenHelper's writable database, runs one statement in its own
 * transaction and closes it, so a restore commits row by row rather than as one unit.
 */
package com.telsavia.btsignin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class RecoveryActivity extends AppCompatActivity {
    private TextView tvPathFileNameTitle,tvPathName,tvSelectFileTitle;
    private signinDbOpenHelper aDbOpenHelper;
    /**
     * Folder path ending in a separator, set in onCreate and used both to list files and to
     * resolve the chosen file name.
     */
    String dirpath;
    ListView lvFilesList;
    private ImageButton ibExit;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both storage permissions are requested together, but onCreate checks only the write
     * permission to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.applogo);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Must run before getAllFileName and any click, since every delete and insert helper reads
        // aDbOpenHelper.
        aDbOpenHelper = signinDbOpenHelper.getInstance(this.getApplicationContext());


        // The same path is shown in tvPathName, so the screen tells the user which folder is
        // listed.
        dirpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                + File.separator + getResources().getString(R.string.dirpath) + File.separator;
        Log.d("dirpath:", dirpath);

        tvPathFileNameTitle = findViewById(R.id.tvPathFileNameTitle);
        tvPathName = findViewById(R.id.tvPathName);
        tvSelectFileTitle = findViewById(R.id.tvSelectFileTitle);
        lvFilesList = findViewById(R.id.lvFilesList);
        tvPathName.setText(dirpath);
        ibExit = findViewById(R.id.ibExit);

        ibExit.setOnClickListener(DoMakeExitListener);
        try {
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // requestPermissions returns before the user answers, so getAllFileName below runs
            // with whatever access is already held. A grant made in the dialog does not appear in
            // the list until onCreate runs again.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getAllFileName();
        // If listFiles returned null, the list has no adapter and there is nothing to tap.
        lvFilesList.setOnItemClickListener(lvDoRecoveryListener);

    }

    /**
     * Fills lvFilesList with the names of files in dirpath whose text after the last dot is txt,
     * in any case. listFiles returns null when the folder is missing or cannot be read; then only
     * a toast asking the user to allow file access is shown.
     */
    private void getAllFileName() {
        ArrayList<String> myData = new ArrayList<String>();

        Log.d("Files", "Path: " + dirpath);
        File directory = new File(dirpath);
        if (directory.listFiles() != null) {
            File[] files = directory.listFiles();

            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                String getFileName = files[i].getName();
                Log.d("Files", "FileName:" + files[i].getName());
                // Example: "backup.TXT" gives "txt" and is listed, while "data.csv" gives "csv"
                // and is not. A name with no dot has lastIndexOf -1, so the whole name is used,
                // and a file named just "txt" would match.
                String extension = getFileName.substring(getFileName.lastIndexOf(".") + 1).toLowerCase();
                if (extension != null) {
                    if (extension.equals("txt")){
                        myData.add(getFileName);}
                }
            }
            // The adapter holds bare names, so the click handler gets a name and readFromFile
            // joins it to dirpath.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, myData);
            lvFilesList.setAdapter(adapter);
        } else {
            Toast.makeText(getBaseContext()
                    , "請先同意可存取檔案的權限！"
                    , Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks for confirmation before a restore. Only the positive button changes the database.
     */
    private AdapterView.OnItemClickListener lvDoRecoveryListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The item is the String name the ArrayAdapter was built with.
            String getFileName =(parent.getItemAtPosition(position)).toString();
            Toast.makeText(getBaseContext()
                    , "檔案：" + getFileName
                    , Toast.LENGTH_LONG).show();

            new AlertDialog.Builder(RecoveryActivity.this)
                    .setTitle("是否進行資料還原")
                    .setIcon(R.mipmap.appicon)
                    .setMessage("還原檔案："+getFileName)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Integer temActDataCount = 0,TemSignInCount = 0;
                            // readFromFile returns null for a missing file or a read error, and
                            // then the tables are left as they are.
                            ArrayList<String> arrText = readFromFile(getFileName);
                            if (arrText == null) return;
                            // Both tables are emptied before any line is inserted, so the file
                            // replaces the current data rather than being merged into it. A file
                            // with no valid lines leaves both tables empty.
                            DeleteActivityRoom();
                            DeleteSignInData();
                            for (int i = 0; i < arrText.size(); i++) {
                                // Limit -1 keeps trailing empty fields, so "SI,a,b,c,d," splits
                                // into 6 entries and the last one is empty. AR lines need at least
                                // 8 fields and SI lines at least 6; shorter lines and lines with
                                // any other code are skipped.
                                String[] Buff = arrText.get(i).split(",",-1);
                                // split always returns at least one element, so an empty line
                                // gives a single empty string, which matches no case.
                                String DataCode = Buff[0];
                                Log.d("Length:("+DataCode+")",String.valueOf(Buff.length));
                                Log.d("檔案內容：",DataCode);
                                switch (DataCode){
                                    case "AR":
                                        if (Buff.length < 8) break;
                                        // Fields 1 to 7 go to ActCode, ActTitle, ActDate,
                                        // StartTime, EndTime, ActLocation and CreateDate, and
                                        // anything past the eighth field is ignored. Example:
                                        // "AR,c,t,d,s,e,l,x" splits into 8 fields and inserts a
                                        // row with ActCode c.
                                        AddActivityRoom(Buff[1],Buff[2],Buff[3],Buff[4],Buff[5],Buff[6],Buff[7]);
                                        temActDataCount += 1;
                                        break;
                                    case "SI":
                                        if (Buff.length < 6) break;
                                        // Fields 1 to 5 go to SignInID, ActCode, UserInfo,
                                        // BtAddress and SignInDateTime.
                                        AddSignInData(aDbOpenHelper, Buff[1],Buff[2],Buff[3],Buff[4],Buff[5]);
                                        TemSignInCount += 1;
                                        break;
                                }
                            }
                            // The count shown is arrText.size(), the number of lines read from the
                            // file.
                            Toast.makeText(getBaseContext()
                                    , "資料還原成功!\n共有"+String.valueOf(arrText.size())+"筆"
                                    , Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    };

    /**
     * Returns the file's lines in order, without line terminators. Returns null when the file does
     * not exist or cannot be read.
     */
    private ArrayList<String> readFromFile(String strfName) {

        ArrayList<String> ret = new ArrayList<>();
        File file = new File(dirpath, strfName);

        if (file.exists()) {
            // try-with-resources closes the reader both at end of file and when an IOException is
            // thrown.
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;

                while ((line = br.readLine()) != null) {
                    ret.add(line);
                }
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "檔案讀取錯誤!", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return null;

            }

        } else {
            Toast.makeText(getApplicationContext(), "檔案不存在!", Toast.LENGTH_LONG).show();
            return null;
        }
        return ret;
    }

    /**
     * Deletes every ActivityRoom row, since a null where clause matches all rows. Exceptions are
     * printed and swallowed, so the caller goes on to insert even if the delete failed.
     * endTransaction in finally rolls back unless setTransactionSuccessful ran.
     */
    private void DeleteActivityRoom() {
        SQLiteDatabase db = aDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {

            db.delete("ActivityRoom"
                    ,null
                    , null);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Closes the connection the shared helper handed out; the next getWritableDatabase call
        // opens a new one.
        db.close();
    }

    /**
     * Same pattern as DeleteActivityRoom, applied to every SignInData row.
     */
    private void DeleteSignInData() {
        SQLiteDatabase db = aDbOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {

            db.delete("SignInData"
                    ,null
                    , null);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Writes one ActivityRoom row. ActNo is left out, so each call gets a fresh ActNo and replace
     * acts as a plain insert, and restored rows take new numbers in file order. There is no catch
     * here, so a failure rolls back this row and the exception propagates to the dialog handler.
     */
    private void AddActivityRoom(String strActCode,String strActTitle,String strActDate,
                                 String strStartTime,String strEndTime,String strActLocation,String strCreateDate)   {
        SQLiteDatabase db = aDbOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("ActCode", strActCode);
            cv.put("ActTitle",strActTitle);
            cv.put("ActDate",strActDate);
            cv.put("StartTime",strStartTime);
            cv.put("EndTime",strEndTime);
            cv.put("ActLocation",strActLocation);
            cv.put("CreateDate",strCreateDate);
            db.replace("ActivityRoom",null,cv);
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Static and given the helper explicitly, so it can be called without a RecoveryActivity
     * instance. SDNo is left to AUTOINCREMENT, so repeated lines produce repeated rows.
     */
    static void AddSignInData(signinDbOpenHelper aDbOpenHelper, String strSignInId,String strActCode,String strUserInfo,
                                 String strBtAddress,String strSignInDateTime) {
        SQLiteDatabase db = aDbOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("SignInID", strSignInId);
            cv.put("ActCode",strActCode);
            cv.put("UserInfo",strUserInfo);
            cv.put("BtAddress",strBtAddress);
            cv.put("SignInDateTime",strSignInDateTime);

            db.replace("SignInData",null,cv);
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        db.close();
    }
    private View.OnClickListener DoMakeExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    //自訂ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.subpage_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_subquit) {
            finish();
        }
        // The superclass result is returned even after finish, so other items still get default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
