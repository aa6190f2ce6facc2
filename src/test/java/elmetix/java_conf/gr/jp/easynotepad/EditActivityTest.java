/*
 * Robolectric tests that drive EditActivity the way a user reaches it from MainActivity.
 * openEditor clicks the floating button for a new memo or taps row 0 for a stored one, then builds
 * a fresh EditActivity from the intent the list recorded. Results are checked in three places: the
 * list, through helpers imported from MainActivityTest; the database, through find; and the toasts
 * and dialogs. The answer helper reads a dialog's message, presses one of its buttons and then
 * idles the main looper, so the test sees what the click set off.
 */
package elmetix.java_conf.gr.jp.easynotepad;

import static elmetix.java_conf.gr.jp.easynotepad.MainActivityTest.addMemo;
import static elmetix.java_conf.gr.jp.easynotepad.MainActivityTest.cell;
import static elmetix.java_conf.gr.jp.easynotepad.MainActivityTest.contents;
import static elmetix.java_conf.gr.jp.easynotepad.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	/** Opens the editor as the list does: the floating button, or a tap on the first row. */
	private static EditActivity openEditor(MainActivity main, boolean tapFirstRow) {
		if (tapFirstRow) {
			ListView list = main.findViewById(R.id.ListView01);
			// Row 0 exists only if a memo was stored before launch. The id argument is 0 because
			// the editor gets the memo from the row's views, not from this value.
			list.performItemClick(list.getChildAt(0), 0, 0);
		} else {
			main.findViewById(R.id.fab).performClick();
		}
		// Robolectric only records started intents. getNextStartedActivity removes that record, so
		// each openEditor call must follow exactly one start from the list.
		EditActivity editor = Robolectric.buildActivity(EditActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Runs the work the editor posted during setup, such as text listeners and layout, before
		// anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	private static EditText field(EditActivity editor) {
		return editor.findViewById(R.id.edittext01);
	}

	/**
	 * Opens its own repository, so it sees only what the activity has already written; an unknown
	 * id gives an empty map, not null.
	 */
	private static HashMap find(String id) {
		MemoRepository repository = new MemoRepository(RuntimeEnvironment.getApplication());
		repository.open();
		HashMap memo = repository.findMemo(id);
		repository.close();
		return memo;
	}

	/** A quick press of the Back key: the editor gets its release too. */
	private static void back(EditActivity editor) {
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * The message is read before the click because the click dismisses the dialog; the idle
	 * afterwards lets the button's handler finish.
	 */
	private static String answer(int button) {
		AlertDialog dialog = dialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void savesANewMemo() {
		ActivityController<MainActivity> list = launch();
		EditActivity editor = openEditor(list.get(), false);
		// A memo opened with the floating button starts with no text.
		assertEquals("", field(editor).getText().toString());
		field(editor).setText("new\nmemo");
		editor.findViewById(R.id.actionbar_save).performClick();

		assertEquals(editor.getString(R.string.save_message), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		// Pausing and resuming makes the list reload from the database, so the saved row shows up.
		list.pause().resume();
		// The list shows the newline as a space, while the database keeps "new\nmemo".
		assertEquals(List.of("new memo"), contents(list.get()));
		HashMap memo = find(cell(list.get(), 0, R.id.id));
		assertEquals("new\nmemo", memo.get("content"));
		// On a first save, both dates get the same value.
		assertEquals(memo.get("created"), memo.get("modified_date"));
	}

	@Test
	public void changesAMemoOpenedFromTheList() {
		// The dates are set in the past, so a save is seen as a changed modified_date while
		// created stays the same.
		String id = addMemo("old text", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
		ActivityController<MainActivity> list = launch();
		EditActivity editor = openEditor(list.get(), true);
		assertEquals("old text", field(editor).getText().toString());
		field(editor).setText("changed text");
		editor.findViewById(R.id.actionbar_save).performClick();

		assertTrue(editor.isFinishing());
		list.pause().resume();
		assertEquals(List.of("changed text"), contents(list.get()));
		HashMap memo = find(id);
		assertEquals("2020-01-01 00:00:00", memo.get("created"));
		assertNotEquals("2020-01-01 00:00:00", memo.get("modified_date"));
	}

	@Test
	public void counterShowsTheLengthInCyan() {
		addMemo("abc", "2026-01-01 00:00:00", "2026-01-01 00:00:00");
		EditActivity editor = openEditor(launch().get(), true);
		TextView counter = editor.findViewById(R.id.textCount);
		String label = editor.getString(R.string.counter_word);

		// The counter reads as the label, a full-width colon, then the length: "abc" gives 3,
		// appending "de" gives 5, and clearing gives 0.
		assertEquals(label + "：3", counter.getText().toString());
		assertEquals(editor.getResources().getColor(R.color.cyan500), counter.getCurrentTextColor());
		field(editor).append("de");
		assertEquals(label + "：5", counter.getText().toString());
		field(editor).setText("");
		assertEquals(label + "：0", counter.getText().toString());
	}

	@Test
	public void ruledLinesFillTheFieldAndFollowLongText() {
		LinedEditText field = (LinedEditText) field(openEditor(launch().get(), false));
		int lineHeight = field.getLineHeight();
		// The visible height leaves out the padding, because the ruled lines start at the top
		// padding.
		int visible = field.getHeight() - field.getExtendedPaddingTop() - field.getExtendedPaddingBottom();
		float[] lines = drawLines(field);
		// drawLines passes four floats per line (x0, y0, x1, y1), so length/4 is the number of
		// lines. An empty field must still draw enough lines to reach past its visible height.
		assertTrue(lines.length / 4 > 1 && (lines.length / 4 + 1) * lineHeight > visible);
		// lines[1] is the first line's y, lines[5] is the second line's y, and lines[2] is the
		// first line's right end.
		assertEquals(field.getExtendedPaddingTop(), lines[1], 0);
		assertEquals(lineHeight, lines[5] - lines[1], 0);
		assertEquals(field.getWidth(), lines[2], 0);

		// 39 newlines make 40 text lines, more than fit, so the number of ruled lines must now
		// equal getLineCount instead of what the height allows.
		field.setText("\n".repeat(39));
		assertTrue(field.getLineCount() * lineHeight > visible);
		assertEquals(field.getLineCount(), drawLines(field).length / 4);
	}

	/**
	 * A Canvas subclass captures the points given to drawLines, and a one-element array holds them
	 * because an anonymous class can only use effectively final locals. Only the last call is
	 * kept, and every call must use a gray paint.
	 */
	private static float[] drawLines(LinedEditText field) {
		final float[][] drawn = new float[1][];
		field.onDraw(new Canvas() {
			@Override
			public void drawLines(float[] points, Paint paint) {
				assertEquals(Color.GRAY, paint.getColor());
				drawn[0] = points;
			}
		});
		return drawn[0];
	}

	@Test
	public void deleteAsksFirstAndAnEmptyNewMemoJustCloses() {
		String id = addMemo("to delete", "2026-01-01 00:00:00", "2026-01-01 00:00:00");
		EditActivity editor = openEditor(launch().get(), true);
		editor.findViewById(R.id.actionbar_delete).performClick();
		// The negative button cancels: the editor stays open and the row is kept.
		assertEquals(editor.getString(R.string.del_pop_message), answer(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(editor.isFinishing());
		assertFalse(find(id).isEmpty());

		editor.findViewById(R.id.actionbar_delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertTrue(find(id).isEmpty());
		assertEquals(editor.getString(R.string.del_message), ShadowToast.getTextOfLatestToast());

		// An empty new memo has nothing to confirm, so delete closes the editor at once, with no
		// dialog.
		EditActivity empty = openEditor(launch().get(), false);
		empty.findViewById(R.id.actionbar_delete).performClick();
		assertTrue(empty.isFinishing());
	}

	@Test
	public void leavingAsksOnlyWhenTheTextChanged() {
		String id = addMemo("abc", "2026-01-01 00:00:00", "2026-01-01 00:00:00");
		ActivityController<MainActivity> list = launch();
		EditActivity editor = openEditor(list.get(), false);
		// Unchanged text, whether new or stored, lets Back and the home button close the editor
		// without asking.
		back(editor);
		assertTrue(editor.isFinishing());

		editor = openEditor(list.get(), true);
		shadowOf(editor).clickMenuItem(android.R.id.home);
		assertTrue(editor.isFinishing());

		editor = openEditor(list.get(), true);
		field(editor).setText("xyz");
		back(editor);
		// The neutral button only closes the dialog, keeping the editor and the text the user
		// typed.
		assertEquals(editor.getString(R.string.save_pop_message), answer(DialogInterface.BUTTON_NEUTRAL));
		assertFalse(editor.isFinishing());
		assertEquals("xyz", field(editor).getText().toString());
		shadowOf(editor).clickMenuItem(android.R.id.home);
		// The negative button leaves without saving, so the stored content is still "abc".
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(editor.isFinishing());
		assertEquals("abc", find(id).get("content"));

		editor = openEditor(list.get(), true);
		field(editor).setText("abcd");
		back(editor);
		// The positive button saves "abcd" and then closes the editor.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertEquals("abcd", find(id).get("content"));
	}
}
