package elmetix.java_conf.gr.jp.easynotepad;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensTheMemoList() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
		ListView list = activity.findViewById(R.id.ListView01);
		assertEquals(0, list.getCount());
	}
}
