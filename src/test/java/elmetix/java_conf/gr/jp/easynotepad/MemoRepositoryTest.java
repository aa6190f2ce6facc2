/*
 * Each test uses a repository opened before it and closed after it. The tests check that delete
 * and update report the number of rows they changed, including 0 for empty or unknown ids. They
 * also check that search matches any substring and that returned content has its newlines turned
 * into spaces.
 */
package elmetix.java_conf.gr.jp.easynotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoRepositoryTest {

	private final MemoRepository repository = new MemoRepository(RuntimeEnvironment.getApplication());

	@Before
	public void open() {
		repository.open();
	}

	@After
	public void close() {
		repository.close();
	}

	@Test
	public void deleteRemovesOnlyTheGivenRow() {
		String id = String.valueOf(repository.insertMemo("one"));
		repository.insertMemo("two");

		// An empty id removes nothing, and a second delete of the same id returns 0 because the
		// row is gone.
		assertEquals(0, repository.deleteMemo(""));
		assertEquals(1, repository.deleteMemo(id));
		assertEquals(0, repository.deleteMemo(id));
		assertEquals("two", repository.listMemos("_id", "asc").get(0).get("content"));
		assertEquals(1, repository.listMemos("_id", "asc").size());
	}

	@Test
	public void searchMatchesAnyPartOfTheContent() {
		repository.insertMemo("buy milk\ntomorrow");
		repository.insertMemo("call home");

		// A query containing a newline still matches the stored "buy milk\ntomorrow", but the
		// result comes back with a space. "l" matches both memos, through "milk" and "call".
		assertEquals("buy milk tomorrow", repository.searchMemos("milk\nto", "created", "asc").get(0).get("content"));
		assertEquals(2, repository.searchMemos("l", "created", "asc").size());
		assertTrue(repository.searchMemos("bread", "created", "asc").isEmpty());
	}

	@Test
	public void unknownIdsFindAndUpdateNothing() {
		String id = String.valueOf(repository.insertMemo("kept"));

		assertTrue(repository.findMemo("42").isEmpty());
		assertEquals(0, repository.updateMemo("42", "changed"));
		// An empty id changes nothing; "kept" changes only once the real id is used.
		assertEquals(0, repository.updateMemo("", "changed"));
		assertEquals("kept", repository.findMemo(id).get("content"));
		assertEquals(1, repository.updateMemo(id, "changed"));
		assertEquals("changed", repository.findMemo(id).get("content"));
	}
}
