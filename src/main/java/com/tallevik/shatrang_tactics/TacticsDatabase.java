package com.tallevik.shatrang_tactics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads puzzles from a prebuilt SQLite file shipped as the asset "pgndb.db"; every query method
 * opens its own connection through openDatabase() and closes it again.
 */
public class TacticsDatabase extends SQLiteOpenHelper {

    private final Context context;
    private SQLiteDatabase database;
    /**
     * Every query asks for these columns, and values are read back by name, so each name must
     * exist or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static final String[] columns = {"_id", "fen", "move_list", "wtm", "rating", "bookmarked", "solved"};

    String databasePath = null;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access the application assets.
     *
     * @param context The Context within which to work, used to create the DB
     */
    public TacticsDatabase(Context context) {

        // Version 1 with empty onCreate/onUpgrade: the schema comes entirely from the copied
        // asset, so raising the version runs no migration.
        super(context, "pgndb.db", null, 1);

        this.context = context;

        // openDatabase, databaseExists and copyDatabaseFromAssets all build the file path from
        // this same prefix: the app's own databases folder, where getReadableDatabase creates it.
        databasePath = context.getDatabasePath("pgndb.db").getParent() + "/";

    }

    /**
     * Left empty because the tables arrive with the asset copy, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Checks if the database already exists to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() { // checks if database exists at the path: databasePath + "pgndb.db"

        SQLiteDatabase checkDB = null;  // Active Database Object

        try {

            // A file that exists but cannot be opened read-write also throws here and so reports
            // false, which leads prepareDatabase to copy over it.
            checkDB = SQLiteDatabase.openDatabase(databasePath + "pgndb.db", null, SQLiteDatabase.OPEN_READWRITE);

        } catch(SQLiteException e) {

            // database doesn't exist yet.

        }

        if(checkDB != null) {

            checkDB.close();

        }
        
        return checkDB != null;

    }

    /**
     * Copies database file from the assets folder to the apps internal data directory.
     */
    private void copyDatabaseFromAssets() throws IOException {

        String assetFilePath = databasePath + "pgndb.db";               // Path of output file

        // Both streams are closed however the copy ends, and a copy that fails leaves no partial
        // file behind for databaseExists to take as the database.
        try (InputStream assetFile = context.getAssets().open("pgndb.db");   // Open db as input stream
             OutputStream dbFile = new FileOutputStream(assetFilePath)) {    // Open just created db

            // Copy file to database
            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop; the buffer size only affects
            // speed.
            while ((length = assetFile.read(buffer)) > 0) {

                dbFile.write(buffer, 0, length);

            }

            dbFile.flush();

        } catch (IOException e) {

            new File(assetFilePath).delete();
            throw e;

        }
        
    }

    /**
     * Creates database folder and calls copy function.
     * @throws Error - if database could not be copied to internal storage
     */
    public void prepareDatabase() {

        boolean dbExist = databaseExists();

        if(dbExist) {

            return;

        } else {

            // Called for its side effect of creating the databases directory and an empty file, so
            // FileOutputStream can open the path; the copy then replaces that file.
            getReadableDatabase();

            try {

                copyDatabaseFromAssets();

            } catch (IOException e) {

                // The IOException becomes an unchecked Error, so a catch of Exception will not see
                // it.
                throw new Error("Error copying database");

            }

        }

    }

    /**
     * Opens the database
     *
     * @throws SQLiteException if database could not be opened
     */
    public void openDatabase() {

        String dbPath = databasePath + "pgndb.db";
        // Replaces the field on every call; each public method below closes the handle it gets
        // this way.
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

    }

    /**
     * Marks the puzzle as solved
     *
     * @param puzzleID the index of the puzzle in the db
     */
    public void markSolved(int puzzleID) {

        openDatabase();

        SQLiteDatabase db = getDatabase();

        ContentValues args = new ContentValues();

        args.put("solved", 1);

        // puzzleID is an int, so the WHERE clause is a plain number; an unknown id updates no
        // rows.
        db.update("tactics_table", args, "_id=" + puzzleID, null);

        db.close();

    }

    public Map<String, String> getPuzzle(int puzzleID) {

        openDatabase();

        SQLiteDatabase db = getDatabase();

        final Cursor cursor = db.query("tactics_table", columns, "_id =?", new String[]{String.valueOf(puzzleID)}, null, null, null);

        // With no matching row moveToFirst returns false and the first getString throws
        // CursorIndexOutOfBoundsException.
        cursor.moveToFirst(); // only one row

        Map<String, String> puzzle = new HashMap<String, String>() {
            {

                // Every column, numeric ones included, is returned as a string.
                put(
                        "_id",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("_id")
                        )
                );

                put(
                        "fen",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("fen")
                        )
                );

                put(
                        "move_list",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("move_list")
                        )
                );

                put(
                        "wtm",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("wtm")
                        )
                );

                put(
                        "rating",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("rating")
                        )
                );

                put(
                        "bookmarked",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("bookmarked")
                        )
                );

                put(
                        "solved",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("solved")
                        )
                );

            }
        };

        cursor.close();

        db.close();

        return puzzle;

    }

    public List<Map<String, String>> getBookmarks() {

        List<Map<String, String>> bookmarks = new ArrayList<>();

        openDatabase();

        SQLiteDatabase db = getDatabase();

        // Only rows with bookmarked = 1; no matches gives an empty list.
        final Cursor cursor = db.query("tactics_table", columns, "bookmarked=1", null, null, null, null);

        if(cursor != null) {

            while(cursor.moveToNext()) {

                Map<String, String> puzzle = new HashMap<String, String>();

                puzzle.put(
                        "_id",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("_id")
                        )
                );

                puzzle.put(
                        "fen",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("fen")
                        )
                );

                puzzle.put(
                        "move_list",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("move_list")
                        )
                );

                puzzle.put(
                        "wtm",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("wtm")
                        )
                );

                puzzle.put(
                        "rating",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("rating")
                        )
                );

                puzzle.put(
                        "bookmarked",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("bookmarked")
                        )
                );

                puzzle.put(
                        "solved",
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("solved")
                        )
                );

                bookmarks.add(puzzle);

            }

            cursor.close();

            db.close();

        }

        return bookmarks;

    }

    /**
     * Returns the new state: true when the puzzle has just been bookmarked, false when the
     * bookmark was removed.
     */
    public boolean toggleBookmark(int puzzleID) { // returns true if puzzle is currently bookmarked

        openDatabase();

        SQLiteDatabase db = getDatabase();

        final Cursor cursor = getDatabase().query("tactics_table", columns, "_id=?", new String[]{String.valueOf(puzzleID)}, null, null, null);

        cursor.moveToFirst();

        boolean isBookmarked = true;

        ContentValues args = new ContentValues();

        // An unknown id leaves the cursor empty, and this read throws
        // CursorIndexOutOfBoundsException.
        if(cursor.getInt(cursor.getColumnIndexOrThrow("bookmarked")) == 0) {

            // was not previously bookmarked, so add bookmark

            args.put("bookmarked", 1);
            isBookmarked = true;

        } else {

            // was previously bookmarked, so remove bookmark

            args.put("bookmarked", 0);
            isBookmarked = false;

        }

        cursor.close();

        db.update("tactics_table", args, "_id=" + puzzleID, null);

        db.close();

        return isBookmarked;

    }

    /**
     * Closes the connection held in the field as well as any the helper opened itself.
     */
    @Override
    public synchronized void close() {

        if(database != null) {
            database.close();
        }

        super.close();

    }

    public Map<String, String> getRandomEasyPuzzle() {

        Map<String, String> puzzle = new HashMap<String, String>();

        openDatabase();

        SQLiteDatabase db = getDatabase();

        // LIMIT rides inside the orderBy argument, which is appended after ORDER BY, giving "ORDER
        // BY random() LIMIT 1": one random unsolved puzzle rated below 1200.
        Cursor cursor = db.query("tactics_table", columns, "rating<1200 AND solved=0 ", null, null, null, "random() LIMIT 1");

        if(cursor == null || cursor.getCount() == 0) { // all easy puzzles are solved, so select the first easy puzzle

            if(cursor != null) cursor.close();

            // Same trick in the selection: "LIMIT 1" lands after the WHERE condition. With no
            // ORDER BY the row is whichever SQLite yields first, solved or not.
            cursor = db.query("tactics_table", columns, "rating<1200 LIMIT 1", null, null, null, null);

        }

        // If even the fallback matches nothing, moveToFirst fails and the first getString throws
        // CursorIndexOutOfBoundsException.
        if(cursor != null) {

            cursor.moveToFirst();

            puzzle.put(
                    "_id", cursor.getString(cursor.getColumnIndexOrThrow("_id"))
            );

            puzzle.put(
                    "fen", cursor.getString(cursor.getColumnIndexOrThrow("fen"))
            );

            puzzle.put(
                    "move_list", cursor.getString(cursor.getColumnIndexOrThrow("move_list"))
            );

            puzzle.put(
                    "wtm", cursor.getString(cursor.getColumnIndexOrThrow("wtm"))
            );

            puzzle.put(
                    "rating", cursor.getString(cursor.getColumnIndexOrThrow("rating"))
            );

            puzzle.put(
                    "solved", cursor.getString(cursor.getColumnIndexOrThrow("solved"))
            );

            puzzle.put(
                    "bookmarked", cursor.getString(cursor.getColumnIndexOrThrow("bookmarked"))
            );

            cursor.close();

            db.close();

        }

        return puzzle;

    }

    public Map<String, String> getRandomMediumPuzzle() {

        Map<String, String> puzzle = new HashMap<String, String>();

        openDatabase();

        SQLiteDatabase db = getDatabase();

        // 1200 is the first medium rating and 1600 the first hard one, so every rating falls in
        // one of the easy, medium or hard bands.
        Cursor cursor = db.query("tactics_table", columns, "rating>=1200 AND rating<1600 AND solved=0", null, null, null, "random() limit 1");

        if(cursor == null || cursor.getCount() == 0) { // no mediums left to solve, so return the first puzzle between 1200 and 1600 rating

            if(cursor != null) cursor.close();

            cursor = db.query("tactics_table", columns, "rating>=1200 AND rating<1600 LIMIT 1", null, null, null, null);

        }

        if(cursor != null) {

            cursor.moveToFirst();

            puzzle.put(
                    "_id", cursor.getString(cursor.getColumnIndexOrThrow("_id"))
            );

            puzzle.put(
                    "fen", cursor.getString(cursor.getColumnIndexOrThrow("fen"))
            );

            puzzle.put(
                    "move_list", cursor.getString(cursor.getColumnIndexOrThrow("move_list"))
            );

            puzzle.put(
                    "wtm", cursor.getString(cursor.getColumnIndexOrThrow("wtm"))
            );

            puzzle.put(
                    "rating", cursor.getString(cursor.getColumnIndexOrThrow("rating"))
            );

            puzzle.put(
                    "solved", cursor.getString(cursor.getColumnIndexOrThrow("solved"))
            );

            puzzle.put(
                    "bookmarked", cursor.getString(cursor.getColumnIndexOrThrow("bookmarked"))
            );

            cursor.close();

            db.close();

        }

        return puzzle;

    }

    public Map<String, String> getRandomHardPuzzle() {

        Map<String, String> puzzle = new HashMap<String, String>();

        openDatabase();

        SQLiteDatabase db = getDatabase();

        // 1600 and above; the fallback below takes the first such row in table order, solved or
        // not.
        Cursor cursor = db.query("tactics_table", columns, "rating>=1600 AND solved=0", null, null, null, "random() limit 1");

        if(cursor == null || cursor.getCount() == 0) { // no hards left to solve, so return the first puzzle rated 1600 or above

            if(cursor != null) cursor.close();

            cursor = db.query("tactics_table", columns, "rating>=1600 LIMIT 1", null, null, null, null);

        }

        if(cursor != null) {

            cursor.moveToFirst();

            puzzle.put(
                    "_id", cursor.getString(cursor.getColumnIndexOrThrow("_id"))
            );

            puzzle.put(
                    "fen", cursor.getString(cursor.getColumnIndexOrThrow("fen"))
            );

            puzzle.put(
                    "move_list", cursor.getString(cursor.getColumnIndexOrThrow("move_list"))
            );

            puzzle.put(
                    "wtm", cursor.getString(cursor.getColumnIndexOrThrow("wtm"))
            );

            puzzle.put(
                    "rating", cursor.getString(cursor.getColumnIndexOrThrow("rating"))
            );

            puzzle.put(
                    "solved", cursor.getString(cursor.getColumnIndexOrThrow("solved"))
            );

            puzzle.put(
                    "bookmarked", cursor.getString(cursor.getColumnIndexOrThrow("bookmarked"))
            );

            cursor.close();

            db.close();

        }

        return puzzle;

    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

}
