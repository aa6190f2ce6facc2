/*
 * Robolectric tests of MainActivity's memo list, and the package-private helpers that
 * EditActivityTest reuses. addMemo writes rows straight to the database with chosen dates; launch
 * starts the activity and idles; cell renders one row through the adapter; contents collects the
 * text of every row. Rows are seeded before launch, because the list loads during setup. After
 * later changes, a test reloads the list with pause().resume().
 */
package elmetix.java_conf.gr.jp.easynotepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Stores a memo with the given dates, as MemoRepository writes them. */
	static String addMemo(String content, String created, String modified) {
		MemoRepository repository = new MemoRepository(RuntimeEnvironment.getApplication());
		repository.open();
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("created", created);
		values.put("modified_date", modified);
		// Inserting through repository.database directly lets the test choose both dates. The row
		// id SQLite returns, -1 on failure, is turned into the string form that the list and
		// findMemo use.
		String id = String.valueOf(repository.database.insert("memo", null, values));
		repository.close();
		return id;
	}

	static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets loads posted to the main looper finish, so the list is filled before the first
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static String cell(MainActivity activity, int row, int viewId) {
		ListView list = activity.findViewById(R.id.ListView01);
		// Passing a null convertView makes the adapter build a new row, so any row below count can
		// be read, even one off screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(viewId)).getText().toString();
	}

	static List<String> contents(MainActivity activity) {
		List<String> contents = new ArrayList<>();
		for (int row = 0; row < ((ListView) activity.findViewById(R.id.ListView01)).getCount(); row++) {
			contents.add(cell(activity, row, R.id.content));
		}
		return contents;
	}

	@Test
	public void opensTheMemoListAndReloadsOnResume() {
		String id = addMemo("first\nline", "2026-03-01 10:00:00", "2026-03-05 14:03:09");
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();

		assertEquals(activity.getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		// The four spinner entries are the four sort orders checked in
		// sortsBySpinnerPositionAndKeepsTheQuery.
		assertEquals(4, ((Spinner) activity.findViewById(R.id.spinner1)).getCount());
		assertEquals(id, cell(activity, 0, R.id.id));
		assertEquals("first line", cell(activity, 0, R.id.content));
		assertEquals("2026-03-01 10:00:00", cell(activity, 0, R.id.created));
		// In the default locale, the modified date is reformatted with a trailing space, while
		// created is shown as stored.
		assertEquals("Mar 05, 2026 14:03:09 ", cell(activity, 0, R.id.modified_date));

		addMemo("second", "2026-03-06 00:15:00", "2026-03-06 00:15:00");
		controller.pause().resume();
		// The default order is modified date, newest first: "second" (03-06) comes before "first
		// line" (03-05).
		assertEquals(List.of("second", "first line"), contents(activity));
		assertEquals("Mar 06, 2026 00:15:00 ", cell(activity, 0, R.id.modified_date));
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseListKeepsStoredDates() {
		addMemo("memo", "2026-03-01 10:00:00", "2026-03-05 14:03:09");
		// Under the Japanese qualifier, the stored string is shown unchanged.
		assertEquals("2026-03-05 14:03:09", cell(launch().get(), 0, R.id.modified_date));
	}

	@Test
	public void sortsBySpinnerPositionAndKeepsTheQuery() {
		addMemo("a note", "2026-01-02 00:00:00", "2026-01-09 00:00:00");
		addMemo("b note", "2026-01-01 00:00:00", "2026-01-04 00:00:00");
		addMemo("c memo", "2026-01-03 00:00:00", "2026-01-05 00:00:00");
		MainActivity activity = launch().get();
		Spinner spinner = activity.findViewById(R.id.spinner1);
		// Sort orders by position: 0 is modified date descending (a 01-09, c 01-05, b 01-04,
		// giving "acb"); 1 is modified ascending ("bca"); 2 is created descending (c 01-03, a
		// 01-02, b 01-01, giving "cab"); 3 is created ascending ("bac").
		String[] expected = {"acb", "bca", "cab", "bac"};
		for (int position = 0; position < 4; position++) {
			spinner.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[position], initials(contents(activity)));
		}

		// Position 3 is still selected, so "note" gives b then a by created date. Moving to
		// position 0 keeps the query and puts a (01-09) first.
		search(activity, "note");
		assertEquals("ba", initials(contents(activity)));
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ab", initials(contents(activity)));
	}

	private static String initials(List<String> contents) {
		StringBuilder sb = new StringBuilder();
		for (String content : contents) {
			sb.append(content.charAt(0));
		}
		return sb.toString();
	}

	/**
	 * Submit is false, so only the query-text listener fires; filtering must therefore happen on
	 * each text change.
	 */
	private static void search(MainActivity activity, String query) {
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		((SearchView) toolbar.getMenu().findItem(R.id.actionbar_search).getActionView()).setQuery(query, false);
	}

	@Test
	public void searchFiltersOnEveryKeystroke() {
		addMemo("shopping list", "2026-01-01 00:00:00", "2026-01-01 00:00:00");
		addMemo("shop hours", "2026-01-02 00:00:00", "2026-01-02 00:00:00");
		addMemo("ideas", "2026-01-03 00:00:00", "2026-01-03 00:00:00");
		MainActivity activity = launch().get();

		search(activity, "shop");
		// Both matches appear in the default order, newest modified first, so "shop hours" (01-02)
		// comes before "shopping list".
		assertEquals(List.of("shop hours", "shopping list"), contents(activity));
		search(activity, "shopp");
		assertEquals(List.of("shopping list"), contents(activity));
		// Search results keep the stored date.
		assertEquals("2026-01-01 00:00:00", cell(activity, 0, R.id.modified_date));
		search(activity, "");
		// An empty query brings back all rows.
		assertEquals(3, contents(activity).size());
	}

	@Test
	public void longPressDeletesTheRowAndKeepsTheQuery() {
		addMemo("keep me", "2026-01-01 00:00:00", "2026-01-01 00:00:00");
		addMemo("drop me", "2026-01-02 00:00:00", "2026-01-02 00:00:00");
		addMemo("other", "2026-01-03 00:00:00", "2026-01-03 00:00:00");
		MainActivity activity = launch().get();
		// "me" matches "drop me" and "keep me", and "drop me" is newer, so it is child 0, the row
		// long-pressed below.
		search(activity, "me");
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = activity.findViewById(R.id.ListView01);
		list.getChildAt(0).performLongClick();
		// The long-press menu is a framework android.app.AlertDialog, unlike the support-library
		// dialog in the editor; item 0 deletes.
		ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(menu).performItemClick(0);

		assertEquals(activity.getString(R.string.del_message), ShadowToast.getTextOfLatestToast());
		// After the delete, the list reloads with the query still applied, so only "keep me"
		// remains until the query is cleared.
		assertEquals(List.of("keep me"), contents(activity));
		search(activity, "");
		assertEquals(List.of("other", "keep me"), contents(activity));
	}

	@Test
	public void privacyPolicyOpensItsUrl() {
		MainActivity activity = launch().get();
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item1, 0);

		// The menu item starts a view intent for the policy URL taken from resources.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.policy_URL), intent.getDataString());
	}
}
