/*
 * Owns the SQLite file memo.db at schema version 1, creating a memo table on first open with an
 * autoincrement _id plus content, modified_date and created text columns. openDatabase hands out a
 * writable handle, and onUpgrade has a step only for moving from version 1 to 2.
 */
package elmetix.java_conf.gr.jp.easynotepad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MemoOpenHelper extends SQLiteOpenHelper {

	public MemoOpenHelper(Context context) {
		super(context, "memo.db", null, 1);
	}

	// データベースのオープン
	public SQLiteDatabase openDatabase() {
		// getWritableDatabase creates the file and runs onCreate the first time it is called.
		return super.getWritableDatabase();
	}

	// データベースのクローズ
	@Override
	public void close() {
		super.close();
	}

	@Override
	// データベースデータモデル作成
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table memo (");
		sb.append("_id  integer primary key autoincrement not null,");
		sb.append("content text not null,");
		// Dates are stored as text; MemoRepository writes them as "yyyy-MM-dd kk:mm:ss", so a text
		// sort follows time order.
		sb.append("modified_date text not null,");
		sb.append("created text not null");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when the stored version is 1 and the requested version is 2.
		if (oldVersion == 1 && newVersion == 2) {
			StringBuilder sb = new StringBuilder();
			sb.append("alter table memo add column ");
			sb.append(" modified_date text not null);");
			db.execSQL(sb.toString());
		}
	}
}
