/*
 * Walks through the premium column reader. From the contents menu it opens the column list, reads
 * a row, opens an article and checks its text, picture and zoom button, then pages between
 * articles and switches between hint and answer. Because the account is free, the menu first shows
 * the premium prompt, so the test then calls ContentsFragment2.showContent directly to open the
 * list. The helpers read TextView text by id and, by reflection, the first picture held inside the
 * article's ImageGallery drawable.
 */
package jp.brilavia.shogi24.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.fragments.ContentListFragment;
import jp.brilavia.shogi24.fragments.ContentsFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gallery.ImageGallery;

@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first image of the article's gallery (the gallery keeps them to itself). */
	static Drawable firstImage(View article) throws Exception {
		// The article's ImageView holds an ImageGallery as its drawable, and the gallery's private
		// images array is read by reflection. Renaming that field makes getDeclaredField throw
		// NoSuchFieldException.
		ImageGallery gallery = (ImageGallery) ((ImageView) article.findViewById(R.id.scrolling_images)).getDrawable();
		java.lang.reflect.Field images = ImageGallery.class.getDeclaredField("images");
		images.setAccessible(true);
		return ((Drawable[]) images.get(gallery))[0];
	}

	@Test
	public void theColumnListOpensArticlesWithImagesThatPageAndShowTheirAnswers() throws Exception {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		ViewGroup[] lists = ContentsTest.openMenu(main);
		TextView columns = (TextView) lists[0].getChildAt(4);
		columns.performClick();
		TestHost.pump(300);
		// premium only: a free account gets the prompt (ContentsTest); the page below is opened as the
		// menu opens it for a premium member (the stand-ins report no premium)
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("OkCancelDialogFragment41"));
		ContentsFragment2 menu = (ContentsFragment2) main.getSupportFragmentManager().findFragmentByTag("ContentsFragment")
				.getChildFragmentManager().findFragmentByTag("ContentMenuFragment");
		// Opens the list the way the menu would for a premium member, using the menu row's own
		// label as the title.
		menu.showContent(14, columns.getText().toString(), false);
		TestHost.pump(300);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentsFragmentTop) instanceof ContentListFragment);
		ListView list = main.findViewById(R.id.contentsFragmentTop).findViewById(android.R.id.list);
		// The list fills only after loading, so the test waits until all three rows are present
		// instead of reading them at once.
		TestHost.waitFor("the column list", 10000, () -> list.getCount() == 3);
		TestHost.pump(200);
		// newest first; a row shows date, column name and author, then the title
		View row = list.getChildAt(1);
		assertEquals("2024-05-01 Opening：SuzukiHana", text(row, R.id.date));
		assertEquals("Castles for beginners", text(row, R.id.title));

		// Position 1 is the middle of the three articles, so one step back and two steps forward
		// reach both ends.
		list.performItemClick(row, 1, 0);
		TestHost.pump(300);
		View article = main.findViewById(R.id.list_container);
		assertEquals("Castles for beginners", text(article, R.id.scrolling_title));
		assertEquals("The Mino castle in three moves.", text(article, R.id.scrolling_text));
		assertEquals("SuzukiHana", text(article, R.id.scrolling_column_author));
		// waitFor takes a lambda that cannot throw checked exceptions, so a reflection failure is
		// rethrown as AssertionError and fails the test.
		TestHost.waitFor("the image", 10000, () -> {
			try {
				return firstImage(article) != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// the column picture itself (8 x 8), not the download_failed placeholder
		assertEquals(8, ((BitmapDrawable) firstImage(article)).getBitmap().getWidth());
		Button zoom = article.findViewById(R.id.column_zoom);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		zoom.performClick();
		// After the click, the zoom button's label switches to the Contract string.
		assertEquals(main.getString(R.string.Contract), zoom.getText().toString());

		article.findViewById(R.id.to_prev).performClick();
		TestHost.pump(300);
		assertEquals("Opening the bishop's diagonal", text(article, R.id.scrolling_title));
		// its start date has no time (the stand-in's list): the date is shown whole
		assertEquals("2024-04-01", text(main.findViewById(R.id.contentsFragment), R.id.title));
		// One step back from the middle article reaches the last article in that direction, so
		// to_prev is disabled.
		assertFalse(article.findViewById(R.id.to_prev).isEnabled());
		article.findViewById(R.id.to_next).performClick();
		article.findViewById(R.id.to_next).performClick();
		TestHost.pump(300);
		assertEquals("Mate in one", text(article, R.id.scrolling_title));
		assertFalse(article.findViewById(R.id.to_next).isEnabled());
		// Only this last article shows the hint button. Clicking it replaces the question with the
		// answer and relabels the button with the Hint string.
		Button hint = article.findViewById(R.id.change_hint_answer);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("Where does the gold drop?", text(article, R.id.scrolling_text));
		hint.performClick();
		assertEquals("Gold drop at the head of the king.", text(article, R.id.scrolling_text));
		assertEquals(main.getString(R.string.Hint), hint.getText().toString());
		// At this far end to_prev is enabled again, since the earlier articles still exist.
		assertTrue(article.findViewById(R.id.to_prev).isEnabled());
	}
}
