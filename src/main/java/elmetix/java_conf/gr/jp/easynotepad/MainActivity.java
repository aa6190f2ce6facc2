/*
 * Lists stored memos in a ListView, filtered by the search box text and ordered by the spinner
 * choice. The searchQuery and sortIndex fields carry that state, so every reload uses them: after
 * a spinner pick, a query change, a resume or a context-menu delete, each one calls loadMemos.
 * loadMemos picks the repository query, and showMemoList binds the rows to list_row views. Tapping
 * a row opens EditActivity with that row's id, the floating button opens it with no id for a new
 * memo, and a long press offers deletion.
 */
package elmetix.java_conf.gr.jp.easynotepad;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends AppCompatActivity{

	Spinner sortSpinner;

	private ListView listView = null;
	private String searchQuery = null;
	/**
	 * Values 0 to 3 each select a sort column and direction in loadMemos; any other value falls
	 * back to the same order as 0.
	 */
	private int sortIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MobileAds.initialize(
				getApplicationContext(),
				getResources().getString(R.string.banner_ad_unit_id1));
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest =
				new AdRequest
				.Builder()
				.build();
		adView.loadAd(adRequest);
		// メモリスト用ListViewを取得
		listView = (ListView) findViewById(R.id.ListView01);
		// Makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(listView);
		// ActionBarをAppCompatActionBarとして設定し、表示
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.app_name));
		setSupportActionBar(toolbar);
		// 新規入力ボタン設定
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No memo_id extra is added, so EditActivity starts with an empty new memo.
				final Intent intent = new Intent(getApplication(), EditActivity.class);
				startActivity(intent);

			}
		});

		// 'spinner1'インスタンスの取得
		sortSpinner = (Spinner) findViewById(R.id.spinner1);
		// ArrayAdapterクラス提供するcreateFromResourceメソッドを呼び出して、Adapterのインスタンスを取得
		// Adapterがどのリソースを使っているかを教えるのがcreateFromResourceメソッドの引数
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.action_list, R.layout.spinner_layout);
		// setDropDownViewResourceメソッドでプルダウンメニューにどのResourceファイルを使うか
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		// setAdapterメソッドでインスタンス化したSpinnerにリスト要素を設定
		sortSpinner.setAdapter(spinnerAdapter);
		// スピナー選択イベント
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
									   View view,
									   int position,
									   long id) {

				// Stored so that later reloads keep this order.
				sortIndex = position;
				loadMemos(searchQuery, sortIndex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});
	}

	// 画面を復帰してきたときも最新情報で表示
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return, so memos saved or deleted in EditActivity show up at once.
		loadMemos(searchQuery, sortIndex);
	}

	// Androidのライフサイクルメソッド
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it exists
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// Getting the instance of SearchView and setting the listener
		// アクションバーからの検索情報を利用できるようにするための検索マネージャ
		// getSystemServiceメソッドを呼び出して取得
		final SearchManager searchManager = (SearchManager)
				getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView)
				menu.findItem(R.id.actionbar_search).getActionView();
		// Links the search view to this activity's searchable configuration from the
		// SearchManager.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String s) {
				// Reports submit as handled; the list has already been filtered on each keystroke.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				loadMemos(s, sortIndex);
				// Kept so that resuming, changing the sort or deleting keeps the current filter;
				// an empty string later brings back the full list.
				searchQuery = s;
				return true;
			}

		});
		return super.onCreateOptionsMenu(menu);
	}


	/*
	 * メモリストが選択されたときの処理
	 */
	class OpenMemoListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
								int position, long id) {
			// リストのクリックされた項目からIDを読み取る
			TextView idText = (TextView) view.findViewById(R.id.id);

			// 新しい編集画面の表示
			Intent intent = new Intent(getApplication(), EditActivity.class);
			// The id comes from the row's id TextView, which showMemoList filled from the "id"
			// key.
			intent.putExtra("memo_id", idText.getText().toString());
			startActivity(intent);
		}
	}

	/*
	 * メモリストの読み出し（検索）
	 */
	private void loadMemos(String query, int sortIndex) {
		MemoRepository repository = new MemoRepository(getApplicationContext());
		repository.open();
		ArrayList<Map<String, String>> memoList;
		if (TextUtils.isEmpty(query)) {
			if (sortIndex == 0) {
				memoList = repository.listMemos("modified_date", "desc");

			} else if (sortIndex == 1) {
				memoList = repository.listMemos("modified_date", "asc");

			} else if (sortIndex == 2) {
				memoList = repository.listMemos("created", "desc");

			} else if (sortIndex == 3) {
				memoList = repository.listMemos("created", "asc");

			} else {
				memoList = repository.listMemos("modified_date", "desc");
			}

		} else {
			if (sortIndex == 0) {
				memoList = repository.searchMemos(query, "modified_date", "desc");

			} else if (sortIndex == 1) {
				memoList = repository.searchMemos(query, "modified_date", "asc");

			} else if (sortIndex == 2) {
				memoList = repository.searchMemos(query, "created", "desc");

			} else if (sortIndex == 3) {
				memoList = repository.searchMemos(query, "created", "asc");

			} else {
				memoList = repository.searchMemos(query, "modified_date", "desc");
			}

		}
		// The result list is already in memory, so the connection can close before the list is
		// displayed.
		repository.close();
		// メモリストを画面に表示
		showMemoList(memoList);
	}

	/*
	 * メモリストの表示
	 */
	private void showMemoList(ArrayList<Map<String, String>> list) {
		// Keys and view ids pair up by position: "id" goes to R.id.id, "content" to R.id.content,
		// and so on.
		SimpleAdapter adapter = new SimpleAdapter(
				getApplicationContext(), list, R.layout.list_row,
				new String[]{
						"id", "content", "created", "modified_date"},
				new int[]{R.id.id, R.id.content, R.id.created, R.id.modified_date});
		listView.setAdapter(adapter);
		// リストの項目が選択されたときのリスナーを登録
		listView.setOnItemClickListener(new OpenMemoListener());
	}

	// Androidのライフサイクルメソッド
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.delete_context, menu);
	}

	// Androidのライフサイクルメソッド
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.context_del:
				// Reads the memo id from the long-pressed row's own id TextView.
				final String id = ((TextView) info.targetView.findViewById(R.id.id)).getText().toString();
				MemoRepository repository = new MemoRepository(getApplicationContext());
				repository.open();
				repository.deleteMemo(id);
				repository.close();
				Toast.makeText(
						MainActivity.this,
						MainActivity.this.getString(R.string.del_message),
						Toast.LENGTH_SHORT).show();
				// Reloads with the current filter and order so the deleted row disappears.
				loadMemos(searchQuery, sortIndex);
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		final int id = item.getItemId();
		// The search item needs nothing here; its action view handles input, and the method
		// returns true.
		if (id == R.id.actionbar_search) {
		} else if (id == R.id.item1) {
			// Opens the policy address from string resources with ACTION_VIEW, which hands it to
			// whatever app handles that URI.
			Uri uri = Uri.parse(getResources().getString(R.string.policy_URL));
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
