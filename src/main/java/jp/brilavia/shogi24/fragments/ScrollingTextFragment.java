/*
 * Shows one text entry (title, message, body or answer, author, start date) with up to three
 * images drawn through an ImageGallery, plus prev/next, hint/answer and zoom buttons whose
 * listeners call back into it. loadText stores the entry in fields and starts one ImageLoadTask
 * per image; each ImageLoadCallback then fills its gallery slot and calls updateImage. updateViews
 * copies the fields into the views, but only once onCreateView has bound them. The start date is
 * written into the activity's title view, and its old text is put back in onDetach.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import gallery.ImageGallery;
import app.net.ImageLoadTask;
import jp.brilavia.shogi24.R;
import app.ui.PageNavigator;

import org.json.JSONObject;

public class ScrollingTextFragment extends Fragment {
	static final androidx.core.view.accessibility.d_2 logger
			= new androidx.core.view.accessibility.d_2(ScrollingTextFragment.class);

	private String title;

	private String message;

	private String body;

	private String author;

	private String startDate;

	private String answer;

	private TextView startDateView;
	private TextView authorView;
	private TextView titleView;
	private TextView messageView;
	private TextView contentsView;
	ScrollView scrollView;
	/**
	 * Text of the activity's title view before this fragment replaced it; onDetach restores it.
	 */
	public CharSequence titleText;
	/**
	 * Position among pageCount entries: prev is enabled while currentIndex < pageCount - 1, next
	 * while currentIndex != 0.
	 */
	int currentIndex;
	PageNavigator pageNavigator;
	private int pageCount = 0;

	private ImageView imageView;
	ImageGallery imageGallery;

	private View prevView;

	private View nextView;
	private Button changeHintAnswerButton;
	private Button imageZoomButton;
	/**
	 * Chooses whether contentsView shows the body or the answer.
	 */
	public boolean showingQuestion = true;
	public boolean hasAnswer = false;
	public boolean expanded = false;
	public boolean hasImages = false;

	int imageCount;
	/**
	 * Three slots, one per image; this bounds imageCount in loadText.
	 */
	ImageLoadTask[] loadTasks = new ImageLoadTask[3];

	// Reads the current index without using it.
	static void readCurrentIndex(ScrollingTextFragment src) {
		int currentIndex = src.currentIndex;
	}

	/**
	 * Used after expanded changes, pushing it into the gallery and redrawing.
	 */
	static void applyExpandState(ScrollingTextFragment src) {
		src.imageGallery.setExpanded(src.expanded);
		src.updateImage();
	}

	final void updateViews() {
		// The views are null before onCreateView, so this does nothing then; onCreateView calls it
		// again once the views are bound.
		if (titleView != null) {
			startDateView.setText(startDate);
			if (TextUtils.isEmpty(author)) {
				authorView.setVisibility(View.GONE);
			} else {
				authorView.setText(author);
				authorView.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			}
			titleView.setText(title);

			contentsView
					.setText((showingQuestion ? body : answer));
			// With pageCount 5: index 0 enables prev and disables next, index 4 disables prev and
			// enables next.
			prevView
					.setEnabled(currentIndex < (pageCount - 1));
			nextView.setEnabled(currentIndex != 0);

			// INVISIBLE rather than GONE keeps the button's space in the layout.
			if (!hasAnswer) {
				changeHintAnswerButton.setVisibility(View.INVISIBLE);
			} else {
				changeHintAnswerButton.setVisibility(View.VISIBLE);

				if (showingQuestion) {
					changeHintAnswerButton.setText(getString(R.string.Answer));
				} else {
					changeHintAnswerButton.setText(getString(R.string.Hint));
				}
			}
			if (!hasImages) {
				imageZoomButton.setVisibility(View.INVISIBLE);
			} else {
				imageZoomButton.setVisibility(View.VISIBLE);

				if (expanded) {
					imageZoomButton.setText(getString(R.string.Contract));
				} else {
					imageZoomButton.setText(getString(R.string.Expand));
				}
			}
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
				Bundle savedInstanceState) {
		int layoutId = R.layout.scrolling_text;
		View view = inflater.inflate(layoutId, container, false);
		// The start date is written into the title view of the activity's contents frame. Its old
		// text is kept in titleText and put back in onDetach.
		View contentsFrame =
			getActivity()
				.findViewById(R.id.contentsFragment);
		// This title view belongs to the activity, not to this fragment's layout.
		startDateView = ((TextView) contentsFrame
			.findViewById(R.id.title));
		titleText = startDateView.getText();
		titleView = ((TextView) view
			.findViewById(R.id.scrolling_title));
		messageView = ((TextView) view
			.findViewById(R.id.scrolling_message));
		contentsView = ((TextView) view
			.findViewById(R.id.scrolling_text));
		authorView = ((TextView) view
			.findViewById(R.id.scrolling_column_author));
		imageView = ((ImageView) view
			.findViewById(R.id.scrolling_images));
		scrollView = ((ScrollView) view
			.findViewById(R.id.scroll_view));

		imageGallery = new ImageGallery(getResources());
		prevView = view.findViewById(R.id.to_prev);
		prevView.setOnClickListener(new DetailClickListener(this, 0));
		nextView = view.findViewById(R.id.to_next);
		nextView.setOnClickListener(new ActionClickListener(6, this));
		changeHintAnswerButton = (Button) view
			.findViewById(R.id.change_hint_answer);
		changeHintAnswerButton
			.setOnClickListener(new FragmentClickListener(5, this));
		imageZoomButton = ((Button) view
				.findViewById(R.id.column_zoom));
		imageZoomButton.setOnClickListener(new DetailClickListener(this, 1));
		// Runs after every view and listener is bound, showing any entry that loadText stored
		// earlier.
		updateViews();
		imageGallery.setExpanded(expanded);
		updateImage();
		return view;
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		View contentsFrame =
			getActivity().findViewById(R.id.contentsFragment);
		startDateView = ((TextView) contentsFrame
			.findViewById(R.id.title));
		// The title view is looked up again in the activity to put back the text saved in
		// onCreateView.
		startDateView.setText(titleText);
	}

	public final void setPageCount(int count) {
		pageCount = count;
	}

	/**
	 * Stores the entry and starts the image loads but does not refresh the text views; updateViews
	 * must be called afterwards for them to change.
	 */
	public final void loadText(PageNavigator navigator, int index,
							   String authUser, String authPassword, JSONObject entry,
							   JSONObject authorInfo, String... imageUrls) {
		logger.getClass();

		int i = 0;
		// Outstanding loads of the previous entry are cancelled without interrupting them and
		// their slots cleared, so they don't fill the new entry's gallery.
		while (i < this.loadTasks.length) {
			if (this.loadTasks[i] != null) {
				this.loadTasks[i].cancel(false);
				this.loadTasks[i] = null;
			}
			++i;
		}

		// imageGallery is null until onCreateView runs.
		if (imageGallery != null) {
			imageGallery.clear();
			updateImage();
		}

		pageNavigator = navigator;
		currentIndex = index;
		// Five URLs give 3 images; none gives 0 and starts no task.
		imageCount = Math.min(3, imageUrls.length);

		String startDateText = entry.optString("start_date");
		// Only the part before the first space is kept. A start_date with no space is kept whole.
		int space = startDateText.indexOf(" ");
		// For a start_date of "A B" only "A" is kept.
		this.startDate = space != -1 ? startDateText.substring(0, space) : startDateText;

		this.message = entry.optString("message");

		if (authorInfo != null) {
			this.author = ContentListFragment.getDisplayName(authorInfo);
		} else {
			this.author = null;
		}

		this.title = entry.optString("title");

		this.body = entry.optString("body");

		this.answer = entry.optString("answer");

		// hasAnswer follows each entry, so it is false again for a later entry with no answer.
		if (!entry.optString("answer").isEmpty()) {
			this.hasAnswer = true;
		} else {
			this.hasAnswer = false;
		}

		// Task t reports to slot t through ImageLoadCallback and gets its URL plus the auth user
		// and password.
		for (int t = 0; t < imageCount; t++) {
			ImageLoadTask task = new ImageLoadTask(new ImageLoadCallback(this, t));
			loadTasks[t] = task;
			task.execute(imageUrls[t], authUser, authPassword);
		}

		// An entry with an answer still loads its images, but hasImages stays false, so the zoom
		// button is hidden.
		if (entry.optString("answer").isEmpty() && imageCount > 0) {
			this.hasImages = true;
		} else {
			this.hasImages = false;
		}
	}

	final void updateImage() {
		// Clearing first makes the ImageView take the gallery as a new drawable, so it re-reads
		// its size and redraws; setting the same drawable again alone would be ignored.
		imageView.setImageDrawable(null);
		imageView.setImageDrawable(imageGallery);
	}
}
