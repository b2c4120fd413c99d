/*
 * Handles all reads and writes for the bluetips, fish_logs and tones tables, translating between
 * rows and the BlueTip, FishLog and CustomTone model objects. A single lazily created instance
 * holds two database handles opened from BlueTipzDbOpenHelper, so the schema is created or
 * upgraded on the first call to getTodoQueryHelper. Queries hand their cursors to private
 * converters that close them in a finally block. Inserts write the generated row id back into the
 * passed object, and updates and deletes match on that id. Fetching a BlueTip by id or by
 * mine-uuid also loads its fish logs, and loading all fish logs looks up each log's BlueTip in
 * turn.
 */
package com.cynodor.bluetipz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.CustomTone;
import com.cynodor.bluetipz.model.FishLog;

import java.util.ArrayList;
import java.util.List;

public class BlueTipzQueryHelper {
	
    /**
     * Only getCount uses this query; it counts the rows returned.
     */
    private static String FIND_ALL_FROM_BLUETIP = "SELECT * FROM bluetips;";

    /**
     * This is the shared singleton. getTodoQueryHelper sets it once and nothing resets it, so the
     * Context from the first call decides which database is opened.
     */
    private static BlueTipzQueryHelper helper;
	private SQLiteDatabase writeDb;
	private SQLiteDatabase readDb;
	

	
	/**
	 * The constructor is private, so instances come only from getTodoQueryHelper, which fills in
	 * both handles right after construction.
	 */
	private BlueTipzQueryHelper() {
	}
	
	/**
	 * Opening the databases here runs onCreate or onUpgrade if needed. Every other method assumes
	 * writeDb and readDb are already set, and that holds only for the instance returned here.
	 */
	public static BlueTipzQueryHelper getTodoQueryHelper(Context context) {
		if (helper == null) {
			helper = new BlueTipzQueryHelper();
			BlueTipzDbOpenHelper openHelper = new BlueTipzDbOpenHelper(context);
			helper.writeDb = openHelper.getWritableDatabase();
			helper.readDb = openHelper.getReadableDatabase();
		}
		return helper;
	}

    /**
     * Counts bluetips rows by loading every row. The finally block closes the cursor even though
     * the count is returned from inside the try.
     */
    public int getCount() {
        Cursor cursor = null;
        try {
            cursor = readDb.rawQuery(FIND_ALL_FROM_BLUETIP, null);
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
	/***************
	 * 
	 * BLUETIPS
	 * 
	 ***************/
	public List<BlueTip> fetch() {
		// There is no selection or ordering, so rows come back in SQLite's order. An empty table
		// yields an empty list rather than null. Fish logs are not attached.
		Cursor cursor = readDb.query("bluetips", null, null, null, null, null, null);
		return cursorToBlueTips(cursor);
	}
	
	public BlueTip fetchMine(String uuid) {
		String[] whereArgs = {uuid};
		// Matches only rows flagged mine. Returns null when none match; if several match,
		// cursorToBlueTip keeps only the first row.
		Cursor cursor = readDb.query("bluetips", null, "uuid = ? and mine = 1", whereArgs, null, null, null);
		
		BlueTip b = cursorToBlueTip(cursor);
		
		if(b != null) //Get FishLogs for BlueTip
			b.setFishLogs(getFishlogsForBluetip(b));
		
		return b;
	}
	
	public BlueTip fetchById(int id) {
		String[] whereArgs = {String.valueOf(id)};
		// cursorToFishlogs also calls this for each row whose BlueTip is not known. Passing the
		// found BlueTip on to getFishlogsForBluetip stops the lookup from going any deeper.
		Cursor cursor = readDb.query("bluetips", null, "id = ?", whereArgs, null, null, null);

		BlueTip b = cursorToBlueTip(cursor);
		
		if(b != null) //Get FishLogs for BlueTip
			b.setFishLogs(getFishlogsForBluetip(b));
		
		return b;
	}
	
	public ArrayList<BlueTip> fetchMine() {
		// Unlike fetchMine(String), the BlueTips returned here have no fish logs loaded.
		Cursor cursor = readDb.query("bluetips", null, "mine = 1", null, null, null, null);
		
		return cursorToBlueTips(cursor);
	}
	
	//Get BlueTip by UUID and return/create BlueTip object
	public BlueTip fetchOrCreate(String uuid) {
		String[] selectionArgs = {uuid};
		// Looks up by uuid regardless of the mine flag. When nothing matches, a placeholder named
		// "unknown device" is inserted so the returned object has its row id. Fish logs are not
		// loaded on either path.
		Cursor cursor = readDb.query("bluetips", null, "uuid = ?", selectionArgs, null, null, null);

		BlueTip b = cursorToBlueTip(cursor);
		
		if(b == null) {
			b = new BlueTip();
			b.setName("unknown device");
			b.setUuid(uuid);
			b.setMine(false);
			
			addBluetip(b);
		}
		
		return b;
	}
	
	//Get my BlueTip by UUID and return/create BlueTip object
	public BlueTip fetchMineOrCreate(String uuid) {
		String[] selectionArgs = {uuid};
		// Only rows with mine = 1 count as found. Otherwise a new row is inserted with the same
		// defaults as fetchOrCreate. Fish logs are then loaded for whichever object is returned; a
		// new row has none yet.
		Cursor cursor = readDb.query("bluetips", null, "uuid = ? and mine = 1", selectionArgs, null, null, null);

		BlueTip b = cursorToBlueTip(cursor);
		
		if(b == null) {
			b = new BlueTip();
			b.setName("unknown device");
			b.setUuid(uuid);
			b.setMine(false);
			
			addBluetip(b);
		}
		
		if(b != null) //Get FishLogs for BlueTip
			b.setFishLogs(getFishlogsForBluetip(b));
		
		return b;
	}

	//Add BlueTip
	public void addBluetip(BlueTip b) {
		// insert returns the new row id, or -1 if the insert fails, and that value is stored on
		// the object as an int. Later updates and deletes rely on this id.
		long id = writeDb.insert("bluetips", null, bluetipToContentValues(b));
		b.setId((int)id);
	}
	
	//Update BlueTip
	public void updateBluetip(BlueTip b) {
		String[] selectionArgs = {Integer.toString(b.getId())};

		// Rewrites every mapped column of the row whose id matches. If no row has that id, nothing
		// changes and no row is inserted.
		writeDb.update("bluetips", bluetipToContentValues(b), "id = ?", selectionArgs);
	}
	
	//Delete BlueTip
	public void deleteBluetip(BlueTip b) {
		// The same id argument serves both deletes. Fish logs are removed first, so none are left
		// pointing at a bluetip id that no longer exists.
		String[] selectionArgs = {Integer.toString(b.getId())};

		//Delete Associated FishLogs
		writeDb.delete("fish_logs", "bluetip_id = ?", selectionArgs);

        writeDb.delete("bluetips", "id = ?", selectionArgs); 
	}
	
	
	/***************
	 * 
	 * FISHLOGS
	 * 
	 ***************/

	public ArrayList<FishLog> getFishlogs() {
		// Each returned log gets its BlueTip through fetchById. That costs one extra query per
		// row, plus that BlueTip's own fish-log query.
		Cursor cursor = readDb.query("fish_logs", null, null, null, null, null, null);

		return cursorToFishlogs(cursor, null);
	}
	
	public ArrayList<FishLog> getFishlogsForBluetip(BlueTip b) {
		String[] whereArgs = {Integer.toString(b.getId())};
		Cursor cursor = readDb.query("fish_logs", null, "bluetip_id = ?", whereArgs, null, null, null);

		// Passing b makes every log share this same BlueTip object instead of querying it again.
		return cursorToFishlogs(cursor, b);
	}

	/**
	 * Creates a FishLog for the BlueTip and stores it right away.
	 */
	public FishLog createFishlog(BlueTip b) {
		// The new log starts as not seen and copies the BlueTip's current temperature, battery and
		// uuid, so it records the readings at creation time. createdAt is in milliseconds since
		// the epoch. b needs its row id already, because that id is written into bluetip_id.
		FishLog f = new FishLog();
		
		//Default values
		f.setBluetip(b);
		f.setTemperature(b.getTemperature());
		f.setBattery(b.getBattery());
		f.setSeen(false);
		f.setUuid(b.getUuid());
		f.setCreatedAt(System.currentTimeMillis());

		long id = writeDb.insert("fish_logs", null, fishlogToContentValues(f));
		f.setId((int) id);
		
		return f;
	}
	
	public void addFishLog(FishLog f) {
		// The caller fills in the FishLog. Its generated id, or -1 on failure, is written back as
		// in addBluetip.
		long id = writeDb.insert("fish_logs", null, fishlogToContentValues(f));
		f.setId((int) id);
	}
	
	public void updateFishlog(FishLog f) {
		String[] selectionArgs = {Integer.toString(f.getId())};

		// If the log has no BlueTip, bluetip_id is left out of the values, so the stored link
		// stays unchanged rather than being cleared.
		writeDb.update("fish_logs", fishlogToContentValues(f), "id = ?", selectionArgs);
	}
	
	public void deleteFishLog(FishLog f) {
		String[] selectionArgs = {Integer.toString(f.getId())};
		
		writeDb.delete("fish_logs", "id = ?", selectionArgs);
	}
	
	/***************
	 * 
	 * TONES
	 * 
	 ***************/
	
	public ArrayList<CustomTone> getTones() {
		// Tones come back with id, name and filename only; created_at and updated_at are not read.
		Cursor cursor = readDb.query("tones", null, null, null, null, null, null);

		return cursorToTones(cursor);
	}
	
	public void addTone(CustomTone ct) {
		// Only name and filename are written, so created_at and updated_at stay NULL.
		long id = writeDb.insert("tones", null, toneToContentValues(ct));
		ct.setId((int) id);
	}
	
	public void updateTone(CustomTone ct) {
		String[] selectionArgs = {Integer.toString(ct.getId())};

		writeDb.update("tones", toneToContentValues(ct), "id = ?", selectionArgs);
	}
	
	public void deleteTone(CustomTone ct) {
		String[] selectionArgs = {Integer.toString(ct.getId())};
		
		// Removes only the tones row; the text in the bluetips tone column is not touched.
		writeDb.delete("tones", "id = ?", selectionArgs);
	}
	
	
	/*
	 * Helper Methods
	 */
	
	private ContentValues bluetipToContentValues(BlueTip b) {
		// Maps every bluetips column except id, created_at and updated_at. Leaving id out lets
		// inserts get a fresh AUTOINCREMENT key, and updates select the row by id in the where
		// clause instead.
		ContentValues values = new ContentValues();
		
		values.put(BlueTipzDbOpenHelper.BLUETIPS_EMAIL, b.getEmail());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_NAME, b.getName());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_OWNER, b.getOwner());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_PHONE, b.getPhone());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_UUID, b.getUuid());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_TONE, b.getTone());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_DEVICE_TYPE, b.getDeviceType());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_LAST_SEEN, b.getLastSeen());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_TEMPERATURE, b.getTemperature());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_BATTERY, b.getBattery());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_FISH_COUNT, b.getFishCount());
		values.put(BlueTipzDbOpenHelper.BLUETIPS_MINE, b.isMine() ? 1 : 0); //Have to do this for SQLite
		
		
		return values;
	}
	
	private ContentValues fishlogToContentValues(FishLog f) {
		ContentValues values = new ContentValues();
		
		values.put(BlueTipzDbOpenHelper.FISHLOGS_BATTERY, f.getBattery());
		
		// Without a BlueTip, an insert stores bluetip_id as NULL.
		if(f.getBluetip() != null)
			values.put(BlueTipzDbOpenHelper.FISHLOGS_BLUETIP, f.getBluetip().getId());
		
		values.put(BlueTipzDbOpenHelper.FISHLOGS_COMMENTS, f.getComments());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_CONDITIONS, f.getConditions());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_FISH_PHOTO, f.getFishPhoto());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_FISH_SPECIES, f.getFishSpecies());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_FISH_LENGTH, f.getFishLength());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_FISH_WEIGHT, f.getFishWeight());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_GEAR_BAIT, f.getGearBait());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_GEAR_LURE, f.getGearLure());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_GEAR_ROD, f.getGearRod());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_SEEN, f.isSeen() ? 1 : 0); //Have to do this for SQLite
		values.put(BlueTipzDbOpenHelper.FISHLOGS_TEMPERATURE, f.getTemperature());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_UUID, f.getUuid());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_WAS_CAUGHT, f.isWasCaught() ? 1 : 0); //Have to do this for SQLite
		values.put(BlueTipzDbOpenHelper.FISHLOGS_WAS_FALSE_ALARM, f.isWasFalseAlarm() ? 1 : 0); //Have to do this for SQLite
		values.put(BlueTipzDbOpenHelper.FISHLOGS_WAS_KEPT, f.isWasKept() ? 1 : 0); //Have to do this for SQLite
		values.put(BlueTipzDbOpenHelper.FISHLOGS_WIND, f.getWind());
		values.put(BlueTipzDbOpenHelper.FISHLOGS_CREATED_AT, f.getCreatedAt()); 

		return values;
	}
	
	private ContentValues toneToContentValues(CustomTone ct) {
		ContentValues values = new ContentValues();
		
		values.put(BlueTipzDbOpenHelper.TONE_NAME, ct.getName());
		values.put(BlueTipzDbOpenHelper.TONE_FILENAME, ct.getFilename());

		return values;
	}
	
	
	/**
	 * Reads only the first row and closes the cursor in every case, so callers must not reuse it.
	 * Returns null when the cursor is null or empty.
	 */
	private BlueTip cursorToBlueTip(Cursor cursor) {
		BlueTip bluetip = null;
		
		try {
			if(cursor != null && cursor.getCount() > 0) {
				bluetip = new BlueTip();
				
				cursor.moveToFirst();
				
				bluetip.setEmail(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_EMAIL)));
				bluetip.setName(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_NAME)));
				bluetip.setOwner(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_OWNER)));
				bluetip.setPhone(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_PHONE)));
				bluetip.setUuid(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_UUID)));
				bluetip.setTone(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_TONE)));
				bluetip.setDeviceType(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_DEVICE_TYPE)));
				bluetip.setLastSeen(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_LAST_SEEN)));
				bluetip.setTemperature(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_TEMPERATURE)));
				bluetip.setBattery(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_BATTERY)));
				bluetip.setFishCount(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_FISH_COUNT)));
				// The flag was written as 1 or 0 by bluetipToContentValues; any value other than 1
				// reads back as false.
				bluetip.setMine(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_MINE)) == 1);
				
				// ID_COLUMN is the static field declared at the end of the class, the shared key
				// column name of all three tables.
				bluetip.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
			}
		} finally {
			if (cursor != null) 
				cursor.close();
		}
		
		return bluetip;
	}
	
	/**
	 * Uses the same column mapping as cursorToBlueTip, but over every row. moveToNext advances
	 * until isAfterLast ends the loop.
	 */
	private ArrayList<BlueTip> cursorToBlueTips(Cursor cursor) {
		ArrayList<BlueTip> bluetips = new ArrayList<BlueTip>();
		
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					BlueTip bluetip = new BlueTip();
					
					bluetip.setEmail(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_EMAIL)));
					bluetip.setName(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_NAME)));
					bluetip.setOwner(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_OWNER)));
					bluetip.setPhone(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_PHONE)));
					bluetip.setUuid(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_UUID)));
					bluetip.setTone(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_TONE)));
					bluetip.setDeviceType(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_DEVICE_TYPE)));
					bluetip.setLastSeen(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_LAST_SEEN)));
					bluetip.setTemperature(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_TEMPERATURE)));
					bluetip.setBattery(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_BATTERY)));
					bluetip.setFishCount(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_FISH_COUNT)));
					bluetip.setMine(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.BLUETIPS_MINE)) == 1);
					
					bluetip.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
					
					bluetips.add(bluetip);
					
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) 
				cursor.close();
		}
		
		return bluetips;
	}

	
	/**
	 * When b is given, it is attached to every log. When b is null, each row's bluetip_id is
	 * resolved with fetchById, which opens and closes its own cursors while this one is still
	 * being walked; a missing bluetip gives the log a null BlueTip.
	 */
	private ArrayList<FishLog> cursorToFishlogs(Cursor cursor, BlueTip b) {
		ArrayList<FishLog> logs = new ArrayList<FishLog>();
		
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					FishLog f = new FishLog();
					
					f.setBattery(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_BATTERY)));
					f.setComments(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_COMMENTS)));
					f.setConditions(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_CONDITIONS)));
					f.setFishPhoto(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_FISH_PHOTO)));
					f.setFishSpecies(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_FISH_SPECIES)));
					f.setFishLength(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_FISH_LENGTH)));
					f.setFishWeight(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_FISH_WEIGHT)));
					f.setGearBait(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_GEAR_BAIT)));
					f.setGearLure(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_GEAR_LURE)));
					f.setGearRod(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_GEAR_ROD)));
					f.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
					// Flags written as 1 or 0 are read back as strings and compared with "1", so a
					// stored 0 gives false.
					f.setSeen(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_SEEN)).equals("1"));
					f.setTemperature(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_TEMPERATURE)));
					f.setUuid(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_UUID)));
					f.setWasCaught(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_WAS_CAUGHT)).equals("1"));
					f.setWasFalseAlarm(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_WAS_FALSE_ALARM)).equals("1"));
					f.setWasKept(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_WAS_KEPT)).equals("1"));
					f.setWind(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_WIND)));
					// getLong is needed because createdAt holds System.currentTimeMillis(), which
					// is well beyond the int range.
					f.setCreatedAt(cursor.getLong(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_CREATED_AT)));
					
					//Get BlueTip object for FishLog
					if(b != null)
						f.setBluetip(b);
					else
						f.setBluetip(fetchById(cursor.getInt(cursor.getColumnIndex(BlueTipzDbOpenHelper.FISHLOGS_BLUETIP))));
					
					logs.add(f);
					
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) 
				cursor.close();
		}
		
		return logs;
	}

	private ArrayList<CustomTone> cursorToTones(Cursor cursor) {
		ArrayList<CustomTone> tones = new ArrayList<CustomTone>();
		
		try {
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					CustomTone ct = new CustomTone();
					
					// Tones use the same id column name as the other two tables.
					ct.setId(cursor.getInt(cursor.getColumnIndex(BlueTipzQueryHelper.ID_COLUMN)));
					ct.setName(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.TONE_NAME)));
					ct.setFilename(cursor.getString(cursor.getColumnIndex(BlueTipzDbOpenHelper.TONE_FILENAME)));
					
					tones.add(ct);
					
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) 
				cursor.close();
		}
		
		return tones;
	}

	/**
	 * This static field is declared after its uses, but it is initialized when the class loads,
	 * before any method can read it.
	 */
	private static String ID_COLUMN = "id";
}
