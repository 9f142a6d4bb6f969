/*
 * Opens one SQLite database with three tables, for token records, safe records and app
 * configuration, and gives callers raw SQL execution plus cursor queries over fixed column lists.
 * Callers usually reach it through getInstance, which keeps one shared helper. onCreate builds the
 * tables when the database is first created. When the version passed to the superclass constructor
 * rises, onUpgrade runs one asset script per version step through runSqlScript, which needs the
 * stored Context to open the assets.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class OtpDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set by the first getInstance call and then reused, so the Context passed on that first call
     * is the one kept; the public constructor can still make other, separate helpers.
     */
    private static OtpDatabaseHelper instance = null;
    /**
     * Used only to open upgrade scripts from the app's assets.
     */
    private Context context;

    public OtpDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares version 1 here with the stored version; raising it makes
        // onUpgrade run with the old and new numbers.
        super(context, "otpmobile.db", null, 1);
        this.context = context;
    }

    public static OtpDatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new OtpDatabaseHelper(context);

        return instance;
    }

     /**
      * Reads upgrade/<upgradeFile> from the assets line by line and runs each statement on db, the
      * database handed to onUpgrade.
      */
     private void runSqlScript(SQLiteDatabase db, String upgradeFile) {
        BufferedReader brStream = null;
        String sqlLine = "";
        String line;

        try {
            brStream = new BufferedReader(new InputStreamReader(context.getAssets().open("upgrade/" + upgradeFile)));

            // statements may span several lines; each one ends with a line ending in ';'
            while ((line = brStream.readLine()) != null) {
                // Lines are appended with no separator between them.
                sqlLine += line;
                if (line.trim().endsWith(";")) {
                    // Every ';' in the gathered text is removed before it runs, then the buffer is
                    // emptied for the next statement; text after the last line ending in ';' is
                    // never run.
                    db.execSQL(sqlLine.replace(";", ""));
                    sqlLine = "";
                }
            }
        } catch (IOException e) {
            // A read failure, such as a missing script, is only logged, so onUpgrade goes on to
            // the next script.
            Log.e("db-error", e.toString());
        } finally {
            try {
                if (brStream != null)
                    brStream.close();
            } catch (IOException e) {
                Log.e("db-error", e.toString());
            }
        }
     }

    /**
     * Runs one statement on the writable database; a SQLException is rethrown unchanged, so
     * callers see it as if there were no try block.
     */
    public void execSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Runs sql with its ? placeholders bound to bindArgs in order; a null argument binds SQL NULL.
     */
    public void execSql(String sql, Object[] bindArgs) {
        getWritableDatabase().execSQL(sql, bindArgs);
    }

    /**
     * selection is the raw WHERE text without the "WHERE" keyword, with no bound arguments, and null
     * returns every row. The caller must close the returned Cursor.
     */
    public Cursor queryTokens(String selection) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("otptoken",
                new String[]{
                        "id",
                        "token",
                        "pubkey",
                        "type",
                        "otpLen",
                        "aigID",
                        "authnum",
                        "validdate",
                        "intervaltime",
                        "begintime",
                        "tknname",
                        "crsuite",
                        "signsuite",
                        "cvssuite"
                }, selection, null, null, null, null);
    }

    /**
     * Same contract as queryTokens: raw WHERE text or null for all rows, no bound arguments, and
     * the caller closes the Cursor.
     */
    public Cursor querySafes(String selection) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("otpsafe",
                new String[]{
                        "id",
                        "safetype",
                        "safepwd",
                        "question",
                        "answer",
                        "checksumkey"
                }, selection, null, null, null, null);
    }

    /**
     * Same contract as queryTokens, over the configuration table's columns.
     */
    public Cursor queryConfig(String selection) {
        SQLiteDatabase db = getReadableDatabase();
        return db.query("otpconfig",
                new String[]{
                        "id",
                        "version",
                        "copyRight",
                        "udid",
                        "gmtDrift",
                        "succSyncTime",
                        "initpin",
                        "autocalibration",
                        "iswificalibration",
                        "isroot",
                        "passwordRetry",
                        "passwordCurrentRetry",
                        "passwordLockTime",
                        "passwordLockLife",
                        "passwordLockTimes",
                        "lockCustom",
                        "answerRetry",
                        "answerCurrentRetry",
                        "answerLockTime",
                        "checkpwdtime"
                }, selection, null, null, null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database is first created, so schema
        // changes for existing installs have to come through the upgrade scripts.
        db.execSQL("CREATE TABLE IF NOT EXISTS otpconfig(" +
                "id integer primary key autoincrement," +
                "version varchar(16)," +
                "copyRight varchar(256)," +
                "udid varchar(128)," +
                "gmtDrift int," +
                "succSyncTime int," +
                "initpin varchar(128),"+
                " isroot int," +
                "autocalibration int," +
                "iswificalibration int," +
                " passwordRetry int," +
                "passwordCurrentRetry int," +
                "passwordLockTime int," +
                "passwordLockLife int," +
                "passwordLockTimes int," +
                "lockCustom int," +
                "answerRetry int," +
                "answerCurrentRetry," +
                "int," +
                " answerLockTime int," +
                " checkpwdtime int)");

        db.execSQL("CREATE TABLE IF NOT EXISTS otptoken(" +
                "id integer primary key autoincrement," +
                "token varchar(64)," +
                "pubkey varchar(128)," +
                "type int," +
                "otpLen int," +
                "aigID int," +
                "authnum int," +
                "validdate int," +
                "intervaltime int," +
                "begintime int" +
                "," +
                "tknname varchar(128)," +
                "crsuite varchar(64)," +
                "signsuite varchar(64)," +
                "cvssuite varchar(64))");

        db.execSQL("CREATE TABLE IF NOT EXISTS otpsafe(" +
                "id integer primary key autoincrement," +
                "safetype int," +
                "safepwd varchar(32)," +
                "question varchar(128)," +
                "answer varchar(128)," +
                "checksumkey varchar(128))");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal or lower versions do nothing here. For old 1 and new 3, upgrades is 2, so
        // upgrade1_2.sql runs and then upgrade2_3.sql, in that order.
        if (newVersion > oldVersion) {
            // run one script per version step
            int upgrades = newVersion - oldVersion;
            for (int i = 0; i < upgrades; i++) {
                runSqlScript(db, "upgrade" + (oldVersion + i) + "_" + (oldVersion + i + 1) + ".sql");
            }
        }
    }
}
