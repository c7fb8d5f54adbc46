/*
 * Keeps two local SQLite tables: TB_PAST, a recent-search list trimmed to the ten newest words,
 * and TB_LOCK_SCREEN_DATA, a lock-screen word card keyed by member number. Each method builds its
 * SQL in a StringBuffer, binds values through ? placeholders, and asks the helper for a readable
 * or writable database on each call. onCreate makes both tables; onUpgrade creates only the
 * lock-screen table when the new version is 2.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class VocabDbHelper extends SQLiteOpenHelper
{
	public VocabDbHelper(Context context) {
		// Opens ahadic2.db at version 2; an existing file at version 1 runs onUpgrade, and a new
		// file runs onCreate.
		super(context, "ahadic2.db", null, 2);
	}

	public VocabDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) 
	{
		super(context, name, factory, version);
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new database gets both tables here, and onUpgrade is not called for it.
		createPastTable(db);
		createLockScreenTable(db);
		
	}
	
	private void createPastTable(SQLiteDatabase db)
	{
		StringBuffer query = new StringBuffer();
		query.append(" CREATE TABLE TB_PAST ( ");
		// AUTOINCREMENT keeps IDX rising without reuse, so a higher IDX means a later insert;
		// addPast and getPast rely on this for recency.
		query.append(" IDX INTEGER PRIMARY KEY AUTOINCREMENT, ");
		query.append(" WORD TEXT, ");
		query.append(" MEAN TEXT ) ");

		db.execSQL(query.toString());
	}
	
	private void createLockScreenTable(SQLiteDatabase db)
	{
		StringBuffer query = new StringBuffer();
		query.append(" CREATE TABLE TB_LOCK_SCREEN_DATA ( ");
		query.append(" IDX INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// MEMNO is the key that every lock-screen read, update and delete filters on.
		query.append(" MCNO TEXT, ");
		query.append(" MEMNO TEXT, ");
		query.append(" WORD TEXT, ");
		query.append(" PHONETIC TEXT, ");
		query.append(" PHONETICUK TEXT, ");
		query.append(" PHONETICKOR TEXT, ");
		query.append(" MEAN TEXT, ");
		query.append(" MEANSIMPLE TEXT, ");
		query.append(" PRONUS TEXT, ");
		query.append(" PRONUK TEXT, ");
		query.append(" WC TEXT, ");
		query.append(" MEMO TEXT, ");
		query.append(" EXAMPLE TEXT, ");
		query.append(" ISNOTIFY TEXT, ");
		query.append(" NOTIFYDATE TEXT, ");
		query.append(" REGDATE TEXT, ");
		query.append(" PROTOTYPE TEXT, ");
		query.append(" MYCARDNAME TEXT ) ");

		db.execSQL(query.toString());
	}
	
	/**
	 * Moves a word to the newest slot: it removes any rows with that word, inserts the word so it
	 * gets a fresh higher IDX, then trims the table to ten rows. With IDX 1 to 10 stored,
	 * re-adding the word at IDX 4 leaves nine rows, inserts IDX 11, and the trim removes nothing;
	 * adding a new word instead makes eleven rows, and the trim drops IDX 1.
	 */
	public void addPast(String Word, String Mean)
	{
		SQLiteDatabase readDb;
		SQLiteDatabase writeDb;
		StringBuffer query = new StringBuffer();

		readDb = getReadableDatabase();
		query.delete(0, query.length());
		query.append(" SELECT IDX ");
		query.append(" FROM TB_PAST ");
		query.append(" WHERE WORD = ? ");
		
		Cursor items = readDb.rawQuery(query.toString(), new String[] { Word });
		
		// Deleting instead of updating keeps a repeated search to one row and lets the new insert
		// carry the newest IDX.
		if (items.getCount() > 0)
		{
			writeDb = getWritableDatabase();
			query.delete(0, query.length());
			query.append(" DELETE FROM TB_PAST ");
			query.append(" WHERE WORD = ? ");

			writeDb.execSQL(query.toString(), new Object[] { Word });
		}
		items.close();
		
		writeDb = getWritableDatabase();
		query.delete(0, query.length());
		query.append(" INSERT INTO TB_PAST ( ");
		query.append(" WORD, MEAN ) ");
		query.append(" VALUES (?, ?) ");

		writeDb.execSQL(query.toString(), new Object[] { Word, Mean });
		
		// keep only the 10 most recent entries
		query.delete(0, query.length());
		query.append(" DELETE FROM TB_PAST ");
		// The subquery selects the ten highest IDX values; with ten or fewer rows nothing is
		// deleted.
		query.append(" WHERE IDX NOT IN (SELECT IDX FROM TB_PAST ORDER BY IDX DESC LIMIT 10)");
		
		writeDb.execSQL(query.toString());

		
	}

	/**
	 * Deletes every row for memNo before inserting, so after this call the member has one row.
	 */
	public void addLockScreenData(String mcNo, String memNo, String word,String phonetic, String phoneticUk, String phoneticKor, String mean, String meanSimple,String pronus, String pronuk, String memo, String example, String isNotify, String notifyDate, String regDate, String myCardName) {
		SQLiteDatabase writeDb;
		StringBuffer query = new StringBuffer();

		writeDb = getWritableDatabase();
		query.delete(0, query.length());
		query.append(" DELETE FROM TB_LOCK_SCREEN_DATA ");
		query.append(" WHERE MEMNO = ? ");

		writeDb.execSQL(query.toString(), new Object[] { memNo });
		writeDb = getWritableDatabase();

		query.delete(0, query.length());
		query.append(" INSERT INTO TB_LOCK_SCREEN_DATA ( ");
		query.append(" MCNO, MEMNO, WORD, PHONETIC, PHONETICUK, PHONETICKOR, MEAN, MEANSIMPLE, PRONUS, PRONUK, MEMO, EXAMPLE, ISNOTIFY, NOTIFYDATE , REGDATE, MYCARDNAME ) ");
		query.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

		// Values are bound by position, so this array must follow the column list above.
		writeDb.execSQL(query.toString(), new Object[] { mcNo, memNo, word, phonetic , phoneticUk, phoneticKor, mean, meanSimple, pronus, pronuk, memo, example, isNotify, notifyDate , regDate, myCardName });

	}

	/**
	 * Changes the card name on every row for memNo; when there is no row, nothing happens and no
	 * row is added.
	 */
	public void setLockScreenMyCardName(String memNo, String myCardName) {
		SQLiteDatabase writeDb;
		StringBuffer query = new StringBuffer();

		writeDb = getWritableDatabase();
		query.delete(0, query.length());
		query.append(" UPDATE TB_LOCK_SCREEN_DATA SET MYCARDNAME = ? WHERE MEMNO = ? ");

		writeDb.execSQL(query.toString(), new Object[] { myCardName, memNo });
	}
	

	/**
	 * Removes every row with this word; the other rows keep their IDX and order.
	 */
	public void delPast(String Word)
	{
		 SQLiteDatabase writeDb;
		 StringBuffer query = new StringBuffer();
		 writeDb = getWritableDatabase();
		 
		 query.append(" DELETE FROM TB_PAST ");
		 query.append(" WHERE WORD = ? ");
		 
		 writeDb.execSQL(query.toString(), new Object[] { Word });
	
	}

	public void delLockScreenData(String memNo) {
		SQLiteDatabase writeDb;
		StringBuffer query = new StringBuffer();

		writeDb = getWritableDatabase();
		query.delete(0, query.length());
		query.append(" DELETE FROM TB_LOCK_SCREEN_DATA ");
		query.append(" WHERE MEMNO = ? ");

		writeDb.execSQL(query.toString(), new Object[] { memNo });
	}
	
	/**
	 * Returns PastSearchEntry items newest first, at most ten, or an empty list when the table is
	 * empty.
	 */
	public List getPast()
	{
		List<PastSearchEntry> PastList;
		PastSearchEntry item;
		
		SQLiteDatabase readDb;
		StringBuffer query = new StringBuffer();

		readDb = getReadableDatabase();
		query.delete(0, query.length());
		query.append(" SELECT IDX, WORD, MEAN ");
		query.append(" FROM TB_PAST ");
		query.append(" ORDER BY IDX DESC LIMIT 10 ");
		
		Cursor items = readDb.rawQuery(query.toString(), null);
		
		PastList = new ArrayList<PastSearchEntry>();
		while (items.moveToNext())
		{
			item = new PastSearchEntry();
			item.Idx = items.getInt(0);
			item.Word = items.getString(1);
			item.Mean = items.getString(2);
			
			PastList.add(item);
		}
		items.close();
		
		return PastList;
		
	}

	/**
	 * MEMNO, WC and PROTOTYPE are not selected, so those fields and IsChecked keep their defaults.
	 */
	public List getLockScreenData(String memNo) {

		List<LockScreenEntry> LockScreenDataList = null;

		SQLiteDatabase readDb;
		StringBuffer query = new StringBuffer();

		readDb = getReadableDatabase();
		query.delete(0, query.length());
		query.append(" SELECT MCNO, WORD, PHONETIC, PHONETICUK, PHONETICKOR, MEAN, MEANSIMPLE, PRONUS, PRONUK, MEMO, EXAMPLE, ISNOTIFY, NOTIFYDATE , REGDATE, MYCARDNAME  ");
		query.append(" FROM TB_LOCK_SCREEN_DATA ");
		query.append(" WHERE MEMNO = ? ");

		Cursor items = readDb.rawQuery(query.toString(), new String[] { memNo });

		LockScreenDataList = new ArrayList<LockScreenEntry>();
		LockScreenEntry item;

		while (items.moveToNext())
		{
			item = new LockScreenEntry();
			// The indexes follow the SELECT column order; adding or moving a column there means
			// renumbering these.
			item.McNo = items.getString(0);
			item.Word = items.getString(1);
			item.Phonetic = items.getString(2);
			item.PhoneticUk = items.getString(3);
			item.PhoneticKor = items.getString(4);
			item.Mean = items.getString(5);
			item.MeanSimple = items.getString(6);
			item.PronUs = items.getString(7);
			item.PronUk = items.getString(8);
			item.Memo = items.getString(9);
			item.Example = items.getString(10);
			item.IsNotify = items.getString(11);
			item.NotifyDate = items.getString(12);
			item.RegDate = items.getString(13);
			item.MyCardName = items.getString(14);

			LockScreenDataList.add(item);
		}
		items.close();
		return LockScreenDataList;
	}


	/**
	 * Returns "" when the member has no row; if several rows match, the loop keeps the last one
	 * read.
	 */
	public String getLockScreenMcNo(String memNo) {
		String ResultMcNo = "";
		SQLiteDatabase readDb;
		StringBuffer query = new StringBuffer();

		readDb = getReadableDatabase();

		query.delete(0, query.length());
		query.append(" SELECT MCNO ");
		query.append(" FROM TB_LOCK_SCREEN_DATA ");
		query.append(" WHERE MEMNO = ? ");

		Cursor items = readDb.rawQuery(query.toString(), new String[] { memNo });

		while (items.moveToNext()) {
			ResultMcNo = items.getString(0);
		}

		items.close();
		return ResultMcNo;
	}

	/**
	 * The same lookup as getLockScreenMcNo, but for WORD, with the same empty-string result when
	 * no row matches.
	 */
	public String getLockScreenWord(String memNo) {
		String ResultWord = "";
		SQLiteDatabase readDb;
		StringBuffer query = new StringBuffer();

		readDb = getReadableDatabase();

		query.delete(0, query.length());
		query.append(" SELECT WORD ");
		query.append(" FROM TB_LOCK_SCREEN_DATA ");
		query.append(" WHERE MEMNO = ? ");

		Cursor items = readDb.rawQuery(query.toString(), new String[] { memNo });

		while (items.moveToNext()) {
			ResultWord = items.getString(0);
		}

		items.close();
		return ResultWord;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Switches on newVersion, not oldVersion, so an upgrade ending at version 2 creates the
		// lock-screen table and leaves TB_PAST as it is.
		switch(newVersion){
			case 2:
				createLockScreenTable(db);
		}
		
	}
}
