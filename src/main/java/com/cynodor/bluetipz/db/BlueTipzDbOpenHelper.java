/*
 * Defines the SQLite schema for the Bluetipz database and lets Android's SQLiteOpenHelper create
 * or migrate it when the database is first opened. The table-creation and alter statements are
 * kept here as constants. So are the column-name constants that BlueTipzQueryHelper uses to build
 * ContentValues and read cursors, so renaming a column means changing both the SQL text and the
 * matching constant. onCreate builds the current schema in one pass, while onUpgrade applies the
 * single step chosen by the target version.
 */
package com.cynodor.bluetipz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Object used for creating and updating our DB.
 * 
 * To change the DB version, update {DATABASE_VERSION}
 * 
 * To make changes to DB structure (schema), update the onCreate and onUpgrade methods.
 * 
 */
public class BlueTipzDbOpenHelper extends SQLiteOpenHelper {

    //Table creation
    final static String CREATE_BLUETIPS_TABLE = "CREATE TABLE IF NOT EXISTS bluetips (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER, updated_at INTEGER, email STRING, name STRING, owner STRING, phone STRING, uuid STRING, device_type STRING, tone STRING, last_seen INTEGER, temperature INTEGER, battery INTEGER, fist_count INTEGER, mine INTEGER);";    
    /**
     * fish_logs links to bluetips only through bluetip_id, which holds a bluetips id. No foreign
     * key is declared, so the query helper deletes related rows across the tables itself.
     */
    final static String CREATE_FISH_LOGS_TABLE = "CREATE TABLE IF NOT EXISTS fish_logs (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER, updated_at INTEGER, comments STRING, gear_bait STRING, gear_rod STRING, gear_lure STRING, fish_photo STRING, fish_species STRING, fish_length STRING, fish_weight STRING, uuid STRING, seen INTEGER, temperature INTEGER, wind STRING, conditions STRING, battery INTEGER, was_caught INTEGER, was_kept INTEGER, was_false_alarm INTEGER, bluetip_id INTEGER);";

    final static String DROP_BLUETIPS_TABLE = "DROP TABLE IF EXISTS bluetips;";    
    final static String DROP_FISH_LOGS_TABLE = "DROP TABLE IF EXISTS fish_logs;";
    final static String DROP_TONES_TABLE = "DROP TABLE IF EXISTS tones;";
    
    //Alters
    final static String ALTER_BLUETIPZ_TABLE_3 = "ALTER TABLE bluetips ADD COLUMN device_type STRING";
    /**
     * Each alter adds one column to an existing bluetips table. Both columns already appear in
     * CREATE_BLUETIPS_TABLE, so these run only from onUpgrade and never from onCreate.
     */
    final static String ALTER_BLUETIPZ_TABLE_4 = "ALTER TABLE bluetips ADD COLUMN tone STRING";
    
    //Database version
    final static int DATABASE_VERSION = 5;
    /**
     * This name is passed to the superclass together with DATABASE_VERSION (5). Raising the
     * version makes the framework call onUpgrade with the stored and the new version numbers on
     * the next open.
     */
    final static String DATABASE_NAME = "Bluetipz";

    //Table Column Names
    final static String BLUETIPS_UUID = "uuid";
    final static String BLUETIPS_EMAIL = "email";
    final static String BLUETIPS_NAME = "name";
    final static String BLUETIPS_OWNER = "owner";
    final static String BLUETIPS_PHONE = "phone";
    final static String BLUETIPS_DEVICE_TYPE = "device_type";
    final static String BLUETIPS_TONE = "tone";
    final static String BLUETIPS_LAST_SEEN = "last_seen";
    final static String BLUETIPS_MINE = "mine";
    final static String BLUETIPS_TEMPERATURE = "temperature";
    final static String BLUETIPS_BATTERY = "battery";
    /**
     * The string value must match the column name in CREATE_BLUETIPS_TABLE exactly, since it is
     * used both for writing values and for cursor column lookups.
     */
    final static String BLUETIPS_FISH_COUNT = "fist_count";

    final static String FISHLOGS_COMMENTS = "comments";
    final static String FISHLOGS_GEAR_BAIT = "gear_bait";
    final static String FISHLOGS_GEAR_ROD = "gear_rod";
    final static String FISHLOGS_GEAR_LURE = "gear_lure";
    final static String FISHLOGS_FISH_PHOTO = "fish_photo";
    final static String FISHLOGS_FISH_SPECIES = "fish_species";
    final static String FISHLOGS_FISH_LENGTH = "fish_length";
    final static String FISHLOGS_FISH_WEIGHT = "fish_weight";
    final static String FISHLOGS_UUID = "uuid";
    final static String FISHLOGS_SEEN = "seen";
    final static String FISHLOGS_TEMPERATURE = "temperature";
    final static String FISHLOGS_WIND = "wind";
    final static String FISHLOGS_CONDITIONS = "conditions";
    final static String FISHLOGS_BATTERY = "battery";
    final static String FISHLOGS_WAS_KEPT = "was_kept";
    final static String FISHLOGS_WAS_CAUGHT = "was_caught";
    final static String FISHLOGS_WAS_FALSE_ALARM = "was_false_alarm";
    final static String FISHLOGS_BLUETIP = "bluetip_id";
    final static String FISHLOGS_CREATED_AT = "created_at";

    //Custom tones table
    final static String CREATE_TONE_TABLE = "CREATE TABLE IF NOT EXISTS tones (id INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER, updated_at INTEGER, name STRING, filename STRING);";
    final static String TONE_NAME = "name";
    final static String TONE_FILENAME = "filename";
    
    /**
     * The constructor opens nothing by itself. The database file is created or upgraded when
     * getWritableDatabase or getReadableDatabase is first called.
     */
    public BlueTipzDbOpenHelper (Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not yet exist, so it must produce the full
        // current schema, including the device_type and tone columns that older installs receive
        // through onUpgrade.
        db.execSQL(CREATE_BLUETIPS_TABLE);
        db.execSQL(CREATE_FISH_LOGS_TABLE);
        db.execSQL(CREATE_TONE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The migration is chosen by the target version alone. Example: stored version 3 opened at
		// version 5 takes the last branch, adds tone because 3 < 4, then creates tones. Stored
		// version 4 opened at 5 only creates tones.
		if(newVersion == 3) {
			Log.d("BlueTipz", "Upgrading to DB version - " + newVersion);
			db.execSQL(ALTER_BLUETIPZ_TABLE_3);
		}
		else if(newVersion == 4) {
			Log.d("BlueTipz", "Upgrading to DB version - " + newVersion);
			db.execSQL(ALTER_BLUETIPZ_TABLE_4);
		}
		else if(newVersion == 5) { //Custom Tones Support.
			Log.d("BlueTipz", "Upgrading to DB version - " + newVersion);
			if(oldVersion < 4) //Just to make sure we didn't skip a version.
				db.execSQL(ALTER_BLUETIPZ_TABLE_4);
			
            // IF NOT EXISTS makes this a no-op when the tones table is already present.
            db.execSQL(CREATE_TONE_TABLE);
		}
	}
}
