/*
 * Memo table access. open() gets a writable database from a new MemoOpenHelper and keeps it in the
 * database field; every insert, query, update and delete uses that handle, and close() closes it
 * and clears the field. Callers therefore need to call open before any other method and close
 * afterwards, as both activities do around each operation. Timestamps are stored as "yyyy-MM-dd
 * kk:mm:ss" text, and the list methods return one map per row keyed id, content, modified_date and
 * created, ready for a SimpleAdapter.
 */
package elmetix.java_conf.gr.jp.easynotepad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
 * DB系の処理を扱うクラス
 */
public class MemoRepository extends MemoOpenHelper {

	protected Context context = null;
	protected SQLiteDatabase database = null;

	public MemoRepository(Context context) {
		super(context);
		this.context = context;
	}

	/*
	 * メモのインサート
	 * メモとmodified_date、createdをvaluesに追加
	 */
	public long insertMemo(String content) {
		// One timestamp is used for both columns, so a new memo starts with equal created and
		// modified_date values.
		String date = String.valueOf(DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance()));
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("modified_date", date);
		values.put("created", date);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return database.insert("memo", null, values);
	}

	/*
 	 * 全メモリストの読み出し(ソート可)
	 */
	public ArrayList<Map<String, String>> listMemos(String col, String sort) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		try {
			// The order clause is built by concatenation; MainActivity passes only fixed column
			// names and asc or desc.
			cursor = database.rawQuery("select * from memo order by " + col + " " + sort + ";", null);

			/*
			 * read "content" datas
			 */
			while (cursor.moveToNext()) {
				int idColumnIndex = cursor.getColumnIndex("_id");
				int id = cursor.getInt(idColumnIndex);
				int contentIndex = cursor.getColumnIndex("content");
				String content = cursor.getString(contentIndex);
				int modifiedDateIndex = cursor.getColumnIndex("modified_date");
				String modifiedDate = cursor.getString(modifiedDateIndex);
				int createdIndex = cursor.getColumnIndex("created");
				String created = cursor.getString(createdIndex);
				// Newlines become spaces so each memo fits on one list row.
				content = content.replace("\n", " ");
				HashMap row = new HashMap();
				row.put("id", id);
				row.put("content", content);
				String language = Locale.getDefault().getLanguage();
				// アプリの言語が日本語以外-> 日付変換
				if (!language.equals("ja")) {
					SimpleDateFormat en = new SimpleDateFormat(
							"MMM dd, yyyy HH:mm:ss ",
							Locale.ENGLISH
					);
					SimpleDateFormat ymd = new SimpleDateFormat(
							"yyyy-MM-dd kk:mm:ss"
					);
					try {
						Date date = ymd.parse(modifiedDate);
						modifiedDate = en.format(date);
					} catch (ParseException e) {

					}
				}
				row.put("modified_date", modifiedDate);
				row.put("created", created);
				list.add(row);
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/*
 	 * 特定のメモ（検索）のメモリストの読み出し(ソート可)
	 */
	public ArrayList<Map<String, String>> searchMemos(String search, String col, String sort) {

		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

		String[] args = new String[]{search};
		Cursor cursor = null;
		try {
			// The search text is bound as a parameter and wrapped in % on both sides, so it
			// matches anywhere in the content. SQLite LIKE ignores ASCII case, and any % or _
			// typed by the user act as wildcards.
			cursor = database.rawQuery("select * from memo where content like '%' || ? || '%' order by " + col + " " + sort + ";", args);

			/*
			 * read "content" datas
			 */
			while (cursor.moveToNext()) {
				int idColumnIndex = cursor.getColumnIndex("_id");
				int id = cursor.getInt(idColumnIndex);
				int contentIndex = cursor.getColumnIndex("content");
				String content = cursor.getString(contentIndex);
				int modifiedDateIndex = cursor.getColumnIndex("modified_date");
				String modifiedDate = cursor.getString(modifiedDateIndex);
				int createdIndex = cursor.getColumnIndex("created");
				String created = cursor.getString(createdIndex);
				content = content.replace("\n", " ");
				HashMap row = new HashMap();
				row.put("id", id);
				row.put("content", content);
				row.put("modified_date", modifiedDate);
				row.put("created", created);
				list.add(row);
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/*
	 * メモの更新
	 * メモとmodified_dateを更新
	 */
	public int updateMemo(String memoId, String content) {
		String[] args = new String[]{memoId};
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("modified_date", String.valueOf(DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance())));
		// Only content and modified_date change, and created keeps its first value; the returned
		// count is 1 when the id exists and 0 otherwise.
		return database.update("memo", values, "_id = ?", args);
	}

	/*
 	 * メモ検索
	 */
	public HashMap findMemo(String id) {
		String[] args = new String[]{id};
		HashMap<String, String> row = new HashMap<String, String>();

		Cursor cursor = null;
		try {
			// _id is the primary key, so at most one row matches; with no match the returned map
			// stays empty.
			cursor = database.rawQuery("select * from memo WHERE _id = ?", args);
			/*
			 * read datas
			 */
			while (cursor.moveToNext()) {
				int idColumnIndex = cursor.getColumnIndex("_id");
				// Unlike the list methods, which store an int, this reads the id as a String.
				String memoId = cursor.getString(idColumnIndex);
				int contentIndex = cursor.getColumnIndex("content");
				String content = cursor.getString(contentIndex);
				int modifiedDateIndex = cursor.getColumnIndex("modified_date");
				String modifiedDate = cursor.getString(modifiedDateIndex);
				int createdIndex = cursor.getColumnIndex("created");
				String created = cursor.getString(createdIndex);
				row.put("id", memoId);
				row.put("content", content);
				row.put("modified_date", modifiedDate);
				row.put("created", created);
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return row;
	}

	public void open() {
		// Keeps the handle from a separate helper instance in the database field, which the other
		// methods then use.
		database = new MemoOpenHelper(this.context).openDatabase();
	}

	/*
	 * データベース指定削除
	 */
	public int deleteMemo(String memoId) {
		String[] args = new String[]{memoId};
		// Returns the number of rows removed: 1 when the id exists, 0 otherwise.
		return database.delete("memo", "_id = ?", args);
	}

	/*
	 * データベースクローズ
	 */
	@Override
	public void close() {
		database.close();
		// Cleared so that no later call can reach the closed handle.
		database = null;
	}
}
