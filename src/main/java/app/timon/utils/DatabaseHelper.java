/*
 * Keeps quotes in a single SQLite table and copies them into QuoteCache's shared list for the
 * screens. loadOffline clears that list first and then adds one Quote per row, and clearCache
 * empties the table.
 */
package app.timon.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.diary.model.Quote;

/**
 * The offline copy of quotes. onCreate runs on every start, so it only creates what is missing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "quotes";

    public DatabaseHelper(Context context) {
        super(context, "quotes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is the one loadOffline reads by index.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, cat_id TEXT, image TEXT, "
                + "image_thumb TEXT, quote TEXT, likes TEXT, views TEXT, downloads TEXT, quote_bg TEXT, "
                + "quote_font TEXT, quote_font_color TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only missing tables are created; existing rows and columns stay as they are.
        onCreate(db);
    }

    /** Puts the stored quotes into the shared list the screens read. */
    public void loadOffline() {
        QuoteCache.getInstance().getAllQuotes().clear();
        try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                // Indices 0 to 10 follow the table's column order; the third value is always ""
                // and both flags false, since the table has no columns for them.
                QuoteCache.getInstance().getAllQuotes().add(new Quote(c.getString(0), c.getString(1), "",
                        c.getString(2), c.getString(3), c.getString(4), c.getString(5), false, false,
                        c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10)));
            }
        }
    }

    public void clearCache() {
        // Deletes every row but keeps the table.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
