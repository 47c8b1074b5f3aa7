/*
 * Defines and opens the app's SQLite database, signindb.db at version 1. It holds an ActivityRoom
 * table of activities and a SignInData table of sign-ins, each keyed by an autoincrement integer.
 * getInstance hands out one shared helper, built lazily under a class lock, and the activities get
 * their connections from it. onCreate builds both tables and seeds one sample activity plus one
 * sign-in row sharing its ActCode. onUpgrade adds the CreateDate column to an ActivityRoom table
 * that lacks it.
 */
package com.telsavia.btsignin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class signinDbOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "signindb.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The activities in this package use literal table and column names, so renaming any of these
     * constants needs the same change there.
     */
    private static final String TABLE_ActivityRoom = "ActivityRoom";
    private static final String arActNo = "ActNo";
    private static final String arActCode = "ActCode";
    private static final String arActTitle = "ActTitle";
    private static final String arActDate = "ActDate";
    private static final String arStartTime = "StartTime";
    private static final String arEndTime = "EndTime";
    private static final String arActLocation = "ActLocation";
    private static final String arCreateDate = "CreateDate";

    private static final String TABLE_SignInData = "SignInData";
    private static final String sdSDNo = "SDNo";
    private static final String sdSignInID = "SignInID";
    private static final String sdActCode = "ActCode";
    private static final String sdUserInfo = "UserInfo";
    private static final String sdBtAddress = "BtAddress";
    private static final String sdSignInDateTime = "SignInDateTime";

    /**
     * AUTOINCREMENT stops SQLite from reusing a number even after every row is deleted, so ActNo
     * keeps growing across restores and ordering by it follows insert order.
     */
    private static final String CREATE_TABLE_ActivityRoom = "CREATE TABLE "
            + TABLE_ActivityRoom + "(" + arActNo
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + arActCode + " TEXT, "
            + arActTitle + " TEXT, "
            + arActDate + " TEXT, "
            + arStartTime + " TEXT, "
            + arEndTime + " TEXT, "
            + arActLocation + " TEXT, "
            + arCreateDate + " TEXT)";

    private static final String DATABASE_ALTER_ActivityRoom_1 = "ALTER TABLE "
            + TABLE_ActivityRoom + " ADD COLUMN " + arCreateDate
            + " TEXT;";



    private static final String CREATE_TABLE_SignInData = "CREATE TABLE "
            + TABLE_SignInData + "(" + sdSDNo
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + sdSignInID + " TEXT, "
            + sdActCode + " TEXT, "
            + sdUserInfo + " TEXT, "
            + sdBtAddress +" TEXT, "
            + sdSignInDateTime + " TEXT)";

    private static signinDbOpenHelper instance;

    /**
     * Public, so helpers can be built apart from the shared instance; getInstance passes
     * DATABASE_NAME and DATABASE_VERSION.
     */
    public signinDbOpenHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }
    /**
     * The first caller's context is kept for the rest of the process, and the shown callers pass
     * the application context. The null check is repeated inside the lock so that two threads
     * racing past the first check still build only one helper.
     */
    public static signinDbOpenHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (signinDbOpenHelper.class) {
                if (instance == null) {
                    instance = new signinDbOpenHelper(context, DATABASE_NAME,
                            null, DATABASE_VERSION);
                }
            }
        }
        return instance;
    }


    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, so the sample
     * rows are written once.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE_ActivityRoom);
        sqLiteDatabase.execSQL(CREATE_TABLE_SignInData);


        sqLiteDatabase.execSQL("INSERT INTO ActivityRoom " +
                "(ActCode, ActTitle, ActDate, StartTime, EndTime, ActLocation, CreateDate)" +
                "VALUES ('AaBaCd02', '資訊安全會議','2021/06/01', '10:30','12:00','資訊大樓會議室', '2021/05/25 14:00');");

        // The sign-in row reuses the sample activity's ActCode; the two tables are linked only by
        // that text value, with no declared foreign key.
        sqLiteDatabase.execSQL("INSERT INTO SignInData " +
                "(SignInID, ActCode, UserInfo, BtAddress,SignInDateTime)" +
                "VALUES ('20201228154830', 'AaBaCd02', '平果公司王大明', 'BE:AC:01:02:03:04','2021/06/01 10:20');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrade steps are keyed by the old version. Case 1 adds CreateDate only to a table made
        // without it, since CREATE_TABLE_ActivityRoom already has it, and falls through to default,
        // which does nothing more. The transaction commits only if a step ran; otherwise
        // endTransaction rolls it back.
        if (newVersion > oldVersion) {
            sqLiteDatabase.beginTransaction();
            boolean blAltered = false;
            switch (oldVersion) {
                case 1:
                    // LIMIT 0 returns no rows, but the cursor still knows the column names, so
                    // getColumnIndex returns -1 exactly when CreateDate is absent.
                    Cursor cur = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_ActivityRoom + " LIMIT 0", null);
                    if (cur.getColumnIndex(arCreateDate) < 0)
                        sqLiteDatabase.execSQL(DATABASE_ALTER_ActivityRoom_1);
                    cur.close();
                    blAltered = true;
                default:
                    break;
            }
            if (blAltered)
                sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
        } else {
            onCreate(sqLiteDatabase);
        }

    }
}
