/*
 * Wraps the quotes SQLite file bundled in the app's assets. The constructor copies the asset
 * "data.sqlite" into the app's data folder when the file is missing or the saved version code is
 * older than the app's, at most once per process. getInstance builds one shared instance and then
 * opens that file, so the copy always finishes before the open. Each query and update method
 * checks db first; it works on a quotes table (id, body, favourite flag) and a qod table, and
 * turns cursor rows into Quote and QuoteOfDay objects. When db is null or a query throws, reads
 * fall back to empty lists, null or placeholder objects, and updates do nothing.
 */
package statut.arabic.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import statut.arabic.MyApplication;
import statut.arabic.database.model.Quote;
import statut.arabic.database.model.QuoteOfDay;
import statut.arabic.prefs.PreferenceHelper;

public class QuoteDatabase {
    /**
     * Built as "data/data/<package>/data.sqlite"; the same string is the copy target and the path
     * given to openDatabase.
     */
    private String dbPath;
    /**
     * Stays null until getInstance opens the file, and stays null if that open fails.
     */
    private SQLiteDatabase db = null;
    private String databaseName = "data.sqlite";
    private static QuoteDatabase instance;
    /**
     * version is the running app's version code; savedVersion is the one stored after the last
     * successful copy, or -1 when none is stored or it can't be read as an int.
     */
    private int version, savedVersion;
    private File dbFile;
    /**
     * Holds the databaseChecked flag, which keeps the copy check to one run per process even if
     * this constructor is called again.
     */
    private MyApplication app;

    public QuoteDatabase(Context context) {
        this.app = (MyApplication) context.getApplicationContext();

        PreferenceHelper prefs = new PreferenceHelper(context);

        this.dbPath = "data/data/" + context.getPackageName() + "/"
                + databaseName;

        this.dbFile = new File(this.dbPath);

        this.version = this.app.versionCode;
        try {
            // A missing key reads as -1, so a first run counts as older than the current version.
            this.savedVersion = prefs.getInt("lastVersion");
        } catch (ClassCastException ignored) {
            // A value stored under this key with another type is dropped and treated as missing,
            // which forces a fresh copy below.
            prefs.removeKey("lastVersion");
            this.savedVersion = -1;
        }

        // If it's the first time opening the app, copy the database to the
        // database folder or if there is a version change.
        if (this.app.databaseChecked == Boolean.FALSE) {
            // The existing file is kept only when it is there and the saved version is at least
            // the current one. For example, current 5 and saved 4 copies again over the old file,
            // and any favourites stored in it go with it.
            if ((this.dbFile.exists() || this.dbFile.isDirectory())
                    && this.version <= this.savedVersion) {
                // Database already exists.
            } else {
                try {
                    this.copyDatabase(context, this.databaseName, this.dbPath);
                    // The version is stored only after the copy succeeds, so a failed copy is
                    // tried again in the next process.
                    prefs.putInt("lastVersion", this.version);
                } catch (IOException e) {
                    // Couldn't copy database.
                }
            }

            // Set whether or not the copy worked, so later constructions in this process skip the
            // check.
            this.app.databaseChecked = true;
        }
    }

    /**
     * Streams the asset to dbPath in 1 KB chunks until read returns 0 or -1. FileOutputStream
     * truncates any existing file, and try-with-resources closes both streams even when a read or
     * write throws.
     */
    private void copyDatabase(Context context, String dbName, String dbPath)
            throws IOException {
        try (InputStream input = context.getAssets().open(dbName);
             OutputStream output = new FileOutputStream(dbPath)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
        }
    }

    /**
     * This function will return the single instance of this database opened
     * once in this application.
     *
     * @return The instance of this object.
     */
    public static synchronized QuoteDatabase getInstance(Context context) {
        // The method is synchronized, so two threads can't both build an instance. A failed open
        // is not retried later, because instance is already set.
        if (QuoteDatabase.instance == null) {
            QuoteDatabase.instance = new QuoteDatabase(context);

            // We open the database, if the file exist and it's not a directory.
            if (QuoteDatabase.instance.db == null
                    && QuoteDatabase.instance.dbFile.exists()
                    && !QuoteDatabase.instance.dbFile.isDirectory()) {
                try {
                    // The flags don't include OPEN_READONLY, so the file opens for writing too,
                    // which the favourite and qod updates need.
                    QuoteDatabase.instance.db = SQLiteDatabase.openDatabase(
                            QuoteDatabase.instance.dbPath, null,
                            SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } catch (SQLiteException ignored) {
                }
            }
        }

        return QuoteDatabase.instance;
    }

    /**
     * Q_DB
     **/
    public void setFavourite(String id) {
        if (this.db != null) {
            String lQuery = "UPDATE " + "quotes"
                    + " SET is_favourite = 1 WHERE _id = ?;";
            // The id is passed as a bind argument rather than spliced into the SQL.
            this.db.execSQL(lQuery, new Object[]{id});
        }
    }

    public void clearFavourites() {
        if (this.db != null) {
            String lQuery = "UPDATE " + "quotes"
                    + " SET is_favourite = 0 WHERE is_favourite = 1;";
            // Resets the flag on every favourited row at once.
            this.db.execSQL(lQuery);
        }
    }

    public void unsetFavourite(String id) {
        if (this.db != null) {
            String lQuery = "UPDATE " + "quotes"
                    + " SET is_favourite = 0 WHERE _id = ?;";
            this.db.execSQL(lQuery, new Object[]{id});
        }
    }

    /**
     * QOD_DB
     **/
    public void setQuoteOfTheDay(int id, String body) {
        Date today = new Date();

        if (this.db != null) {
            Cursor cursor = null;
            try {
                // The table is probed for any row, to choose between inserting and updating. A
                // failed probe counts as an empty table.
                cursor = this.db.rawQuery("SELECT * FROM " + "qod"
                        + " LIMIT 1;", null);
            } catch (Exception ignored) {
            }

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }

                // changed is stored as milliseconds since the epoch. Quotes in body are doubled so
                // the text stays inside the SQL literal; for example it's becomes 'it''s'.
                String lQuery = "INSERT INTO " + "qod"
                        + " (quote_id, changed, body) VALUES (" + id + ", "
                        + today.getTime() + ", '"
                        + body.replaceAll("'", "''") + "') ;";
                this.db.execSQL(lQuery);
            } else {
                cursor.close();

                // The UPDATE has no WHERE clause, so it rewrites every row in qod with the same
                // id, time and body.
                String lQuery = "UPDATE " + "qod" + " SET quote_id = " + id
                        + ", changed = " + today.getTime() + ", body = '"
                        + body.replaceAll("'", "''") + "' ;";
                this.db.execSQL(lQuery);
            }
        }
    }

    public Quote getNextQuote(int id) {
        Quote retQuote = null;

        if (this.db != null) {
            Cursor cursor = null;

            // Looks up exactly _id id+1. For example, id 7 asks for 8, and a gap in the ids gives
            // null rather than skipping ahead.
            String lQuery = "SELECT quotes._id, quotes.body, quotes.is_favourite"
                    + " FROM quotes WHERE quotes._id = "
                    + (id + 1)
                    + " LIMIT 1;";
            try {
                cursor = this.db.rawQuery(lQuery, null);
            } catch (Exception ignored) {
            }

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Columns are read as strings and parsed. If several rows match, the last one
                // wins.
                do {
                    retQuote = new Quote(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            Integer.parseInt(cursor.getString(2)));
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return retQuote;
    }

    public Quote getPreviousQuote(int id) {
        Quote retQuote = null;

        if (this.db != null) {
            Cursor cursor = null;

            // Looks up exactly _id id-1; for id 1 this asks for 0, which normally gives null.
            String lQuery = "SELECT quotes._id, quotes.body, quotes.is_favourite"
                    + " FROM quotes WHERE quotes._id = "
                    + (id - 1) + ";";
            try {
                cursor = this.db.rawQuery(lQuery, null);
            } catch (Exception ignored) {
            }

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    retQuote = new Quote(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            Integer.parseInt(cursor.getString(2)));
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return retQuote;
    }

    public QuoteOfDay getQuoteOfTheDay() {
        QuoteOfDay retQOD;

        if (this.db != null) {
            Cursor cursor = null;
            try {
                cursor = this.db.rawQuery("SELECT * FROM " + "qod"
                        + " LIMIT 1;", null);
            } catch (Exception ignored) {
            }

            // Gives null when qod has no row or the query failed. The placeholder below is
            // returned only when the database never opened.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                retQOD = null;
            } else {
                cursor.moveToFirst();
                do {
                    // Columns 0, 1 and 2 are parsed in order as int, long and string, so this
                    // depends on the column order of qod.
                    retQOD = new QuoteOfDay(Integer.parseInt(cursor
                            .getString(0)), Long.parseLong(cursor.getString(1)),
                            cursor.getString(2));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } else {
            retQOD = new QuoteOfDay(1, 1L, "");
        }
        return retQOD;
    }

    public ArrayList<Quote> getFavourites() {
        ArrayList<Quote> retFQList = new ArrayList<>();

        if (db != null) {
            Cursor cursor = null;
            // GROUP BY collapses rows that share an _id. The result is sorted by text, and the
            // list is empty when nothing is flagged.
            String lQuery = "SELECT quotes._id, quotes.body, quotes.is_favourite"
                    + " FROM quotes"
                    + " WHERE is_favourite = 1"
                    + " GROUP BY quotes._id"
                    + " ORDER BY body ASC;";
            try {
                cursor = this.db.rawQuery(lQuery, null);
            } catch (Exception ignored) {
            }

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    retFQList.add(new Quote(Integer.parseInt(cursor
                            .getString(0)), cursor.getString(1), Integer
                            .parseInt(cursor.getString(2))));
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return retFQList;
    }

    public Quote getQuote(int id) {
        Quote retQuote;

        if (this.db != null) {
            String lQuery = "SELECT quotes._id, quotes.body, quotes.is_favourite"
                    + " FROM quotes"
                    + " WHERE quotes._id = "
                    + id + ";";

            Cursor cursor = null;

            try {
                cursor = this.db.rawQuery(lQuery, null);
            } catch (Exception ignored) {
            }

            // Null means no row has this id or the query failed; the placeholder (1, "", 0) below
            // means the database isn't open.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                retQuote = null;
            } else {
                cursor.moveToFirst();
                do {
                    retQuote = new Quote(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            Integer.parseInt(cursor.getString(2)));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } else {
            retQuote = new Quote(1, "", 0);
        }
        return retQuote;
    }

    /**
     * QUOTES_DB
     **/
    public ArrayList<Quote> getQuotes(int offset, int limit, String orderBy) {
        ArrayList<Quote> retQList = new ArrayList<>();

        if (this.db != null) {
            String lQuery;

            // orderBy is pasted in as the sort direction, for example "ASC" or "DESC". With null,
            // rows come back in SQLite's own order.
            if (orderBy != null) {
                lQuery = "SELECT quotes._id, quotes.body, quotes.is_favourite"
                        + " FROM quotes GROUP BY quotes._id"
                        + " ORDER BY body " + orderBy
                        + " LIMIT " + (offset - 1) + "," + limit + ";";
            } else {
                lQuery = "SELECT quotes._id, quotes.body, quotes.is_favourite"
                        + " FROM quotes GROUP BY quotes._id"
                        + " LIMIT " + (offset - 1) + "," + limit + ";";
            }

            Cursor cursor = null;
            try {
                cursor = this.db.rawQuery(lQuery, null);
            } catch (Exception ignored) {
            }

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    retQList.add(new Quote(Integer.parseInt(cursor
                            .getString(0)), cursor.getString(1), Integer
                            .parseInt(cursor.getString(2))));
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return retQList;
    }

    /**
     * Picks an _id in 1..max. For example, max 10 gives 1 to 10. max must be at least 1, because
     * nextInt needs a positive bound.
     */
    public Quote getRandomQuote(int max) {
        Quote retQuote;

        if (this.db != null) {
            String lQuery = "SELECT quotes._id, quotes.body, quotes.is_favourite"
                    + " FROM quotes WHERE quotes._id = "
                    + String.valueOf((new Random()).nextInt(max) + 1)
                    + ";";

            Cursor cursor = null;

            try {
                cursor = this.db.rawQuery(lQuery, null);
            } catch (Exception ignored) {
            }

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                retQuote = null;
            } else {
                cursor.moveToFirst();
                do {
                    retQuote = new Quote(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            Integer.parseInt(cursor.getString(2)));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } else {
            retQuote = new Quote(1, "", 0);
        }
        return retQuote;
    }

    public ArrayList<Quote> searchQuotes(String userInput) {
        ArrayList<Quote> retList = new ArrayList<>();

        if (this.db != null) {
            // Substring match on the text with LIKE '%input%'; quotes are doubled as in
            // setQuoteOfTheDay. An empty input matches every row, % and _ typed by the user act as
            // wildcards, and a null userInput throws at replaceAll.
            String lQuery = "SELECT quotes._id, quotes.body, quotes.is_favourite "
                    + " FROM quotes "
                    + " WHERE quotes.body like '%"
                    + userInput.replaceAll("'", "''")
                    + "%'"
                    + " GROUP BY quotes._id "
                    + " Order by body asc;";
            Cursor cursor = null;
            try {
                cursor = this.db.rawQuery(lQuery, null);
            } catch (Exception ignored) {
            }

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    retList.add(new Quote(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            Integer.parseInt(cursor.getString(2))));
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    public int countQuotes() {
        int retCount = 0;
        if (this.db != null) {
            // The SQL statement to execute.
            String lQuery = "SELECT count(quotes._id) FROM quotes;";
            Cursor cursor = null;

            try {
                cursor = this.db.rawQuery(lQuery, null);
            } catch (Exception ignored) {
            }

            // A count query yields exactly one row, so no empty check is needed. The result is 0
            // when the database isn't open or the query threw.
            if (cursor != null) {
                cursor.moveToFirst();
                retCount = cursor.getInt(0);
                cursor.close();
            }
        }
        return retCount;
    }
}
