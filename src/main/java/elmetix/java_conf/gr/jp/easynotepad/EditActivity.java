/*
 * Edits one memo's text. When started with a "memo_id" extra, it loads that memo through
 * MemoRepository into the text field, shows the id in the memo_id TextView, and keeps the loaded
 * text as originalContent. Saving reads the id back from that TextView: it inserts a new row when
 * the id is empty and updates the row otherwise, then closes the screen. The back key and the Up
 * arrow both go through finishOrConfirm, which closes at once when the field is empty or
 * unchanged, and otherwise asks whether to save. A TextWatcher keeps a character counter in step
 * with the field.
 */
package elmetix.java_conf.gr.jp.easynotepad;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;

public class EditActivity extends AppCompatActivity {

	/**
	 * Reassigned on every load, save and delete; each use opens it, makes one call and closes it
	 * again, so no connection stays open between steps.
	 */
	private MemoRepository repository = null;
	/** Text at load or at the last save, which finishOrConfirm compares with the field. */
	private String originalContent = "";
	/**
	 * Set only from the launch intent and null for a new memo; the save and delete handlers read
	 * the id from the memo_id TextView instead.
	 */
	private String memoId = null;

	// 文字カウンタ用
	private EditText editText = null;
	private TextView counterView = null;
	/**
	 * Shared by the first counter text and the TextWatcher; a 12-character memo shows this label,
	 * a full-width colon and 12.
	 */
	private String counterLabel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		MobileAds.initialize(
				getApplicationContext(),
				getResources().getString(R.string.banner_ad_unit_id2));
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest =
				new AdRequest
						.Builder()
						.build();
		adView.loadAd(adRequest);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.app_name));

		// Activity起動時のIntentを取得
		Intent intent = this.getIntent();
		if (intent != null) {
			// getStringExtra gives null when the extra is absent, and that is how a new memo is
			// told apart from an existing one.
			memoId = intent.getStringExtra("memo_id");
			if (memoId != null) {
				((TextView) findViewById(R.id.memo_id)).setText(memoId);
				repository = new MemoRepository(getApplicationContext());
				repository.open();
				HashMap result = repository.findMemo(memoId);
				repository.close();
				EditText editText01 = (EditText) findViewById(R.id.edittext01);
				// The stored content becomes both the field text and the baseline that
				// finishOrConfirm compares against.
				String resString = result.get("content").toString();
				editText01.setText(resString);
				originalContent = resString;
			}
		}

		// 入力文字のカウンターを表示
		editText = (EditText) findViewById(R.id.edittext01);
		counterView = (TextView)findViewById(R.id.textCount);
		counterLabel = getString(R.string.counter_word);
		// Starts from originalContent, so a new memo shows 0 before any typing.
		String textCount = counterLabel + "：" + Integer.toString(originalContent.length());
		counterView.setText(textCount);
		int textColor = getResources().getColor(R.color.cyan500);
		// getColor returns a packed ARGB int, so an opaque colour gives eight hex digits that
		// parseColor reads as #AARRGGBB.
		String hexColor = Integer.toHexString(textColor);
		counterView.setTextColor(Color.parseColor("#" + hexColor));

		// 編集した文字数カウントのイベント処理
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole current text, not just the changed span, so its length is the
				// full character count.
				int ctText = s.length();
				String textCount = counterLabel + "：" + Integer.toString(ctText);
				counterView.setText(textCount);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		editText.addTextChangedListener(textWatcher);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit, menu);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {

		// 「戻る」ボタンを押したとき
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handled here, so the key's release does not close the screen under the dialog.
			finishOrConfirm();
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, e);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.actionbar_save) {

			// メモの保存処理（既存メモはUPDATE、新規メモはINSERT）
			EditText editText01 = (EditText) findViewById(R.id.edittext01);
			String content = editText01.getText().toString();
			// Updated before the write, so the text just saved counts as unchanged.
			originalContent = content;
			TextView memoIdtext = (TextView) findViewById(R.id.memo_id);
			// This local shadows the field; reading the TextView means an id written there by an
			// earlier insert would lead to an update rather than a second insert.
			String memoId = memoIdtext.getText().toString();
			repository = new MemoRepository(getApplicationContext());
			repository.open();
			// An empty TextView means the memo has never been saved. insertMemo returns the new
			// row id, and that id is written back into the TextView.
			if (memoId == null || memoId.length() == 0) {
				memoIdtext.setText(String.valueOf(repository.insertMemo(content)));
			} else {
				repository.updateMemo(memoId, content);
			}
			repository.close();
			Toast.makeText(EditActivity.this, getString(R.string.save_message), Toast.LENGTH_SHORT).show();
			// Returning to MainActivity triggers its onResume reload, so the saved memo appears in
			// the list.
			finish();
			return true;
		}

		if (id == R.id.actionbar_delete) {
			EditText editText01 = (EditText) findViewById(R.id.edittext01);
			String content = editText01.getText().toString();
			// The dialog is shown only when there is text or an existing memo; otherwise there is
			// nothing to delete and the screen just closes.
			if (content.length() != 0 || memoId != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.del_pop_message));

				// イベントの設定
				builder.setNegativeButton(getString(R.string.no_pop_message), new DialogInterface.OnClickListener() {
					// Does nothing, so the dialog only dismisses and the memo stays as it is.
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				});

				builder.setPositiveButton(getString(R.string.yes_pop_message), new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {

						TextView memoIdtext = (TextView) findViewById(R.id.memo_id);
						String memoId = memoIdtext.getText().toString();
						repository = new MemoRepository(getApplicationContext());
						repository.open();
						// Removes the row whose _id equals the id text read just above.
						repository.deleteMemo(memoId);
						repository.close();
						Toast.makeText(EditActivity.this, getString(R.string.del_message), Toast.LENGTH_SHORT).show();
						finish();
					}
				});
				builder.show();

			} else {
				finish();
			}
			return true;
		}

		// Up goes through the same unsaved-change check as the back key; the result of super is
		// still returned.
		if (item.getItemId() == android.R.id.home) {
			finishOrConfirm();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true when it finished at once and false when it showed the dialog; neither caller
	 * shown here uses the result.
	 */
	private boolean finishOrConfirm() {
		EditText editText01 = (EditText) findViewById(R.id.edittext01);
		String content = editText01.getText().toString();
		if (content.length() == 0) {
			finish();
			return true;
		} else if (originalContent.equals(content)) {
			finish();
			return true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this);
			builder.setMessage(getString(R.string.save_pop_message));
			// イベントの設定
			builder.setNeutralButton(getString(R.string.can_pop_message), new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int which) {
				}
			});
			// Discards the edits by closing without writing.
			builder.setNegativeButton(getString(R.string.no_pop_message), new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int which) {
					finish();
				}
			});
			builder.setPositiveButton(getString(R.string.yes_pop_message), new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int which) {
					// Clicks the view that carries the save action's id, so saving goes through
					// the save branch of onOptionsItemSelected.
					View saveButton = findViewById(R.id.actionbar_save);
					saveButton.performClick();
				}
			});
			builder.show();
			return false;
		}
	}
}
