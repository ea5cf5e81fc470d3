/*
 * Runs the user search page: a text box and button start a name search, and the results list in an
 * ArrayAdapter where tapping a name requests that user's details. Search and detail requests each
 * show a progress message before sending a command through the app. Replies for USER and NAMES
 * reach userCallback, which is registered while the view exists. Arguments "QUERY" and "LIST"
 * restore the text box and results when the view is created.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.accessibility.ClassLogger;
import androidx.fragment.app.Fragment;

import app.net.LoginResultListener;

import java.util.ArrayList;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

public class UserSearchFragment extends Fragment {
    public static final int SEARCH_TYPE = 0;
	/**
	 * The list adapter, rebuilt in each onCreateView from the saved "LIST" names or empty.
	 */
	ArrayAdapter adapter;
	/**
	 * The latest non-empty search text, set before the command is sent.
	 */
	String query;
	ViewGroup resultContainer;
	static final ClassLogger TAG = new ClassLogger(UserSearchFragment.class);
	/**
	 * Handler code 2 of WatchCommandHandler for the USER and NAMES replies.
	 */
	private final LoginResultListener userCallback = new WatchCommandHandler(this, new String[]{"USER", "NAMES"}, 2);

	public UserSearchFragment() {
		setArguments(getArguments());
	}

	public final void search() {
		final CharSequence text = ((EditText) getView().findViewById(R.id.search_edit)).getText();
		final int size = text.length();
		// Empty text does nothing: no progress and no command.
		if (size == 0) {
			return;
		}
		query = text.toString();
		ProgressDialogFragment.showMessage(getChildFragmentManager(), getString(R.string.Searching));
		final Lanrinia24App app = Lanrinia24App.getInstance();
		app.sendCommand("cmd", "GET_NAMES");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		final View v = inflater.inflate(R.layout.search, container, false);
		v.findViewById(R.id.search_button).setOnClickListener(new FragmentClickListener(13, this));
		v.findViewById(R.id.search_close).setOnClickListener(new ActionClickListener2(14, this));
		final EditText editText = (EditText) v.findViewById(R.id.search_edit);
		editText.setOnEditorActionListener(new ImeActionListener(this));
		editText.setOnFocusChangeListener(new FocusHideKeyboardListener(this));

		// Arguments must be set before the view is created; they are read here without a null
		// check.
		Bundle args = getArguments();

		String savedQuery = args.getString("QUERY");
		if (savedQuery != null) {
			editText.setText(savedQuery);
		}

		ArrayList<String> savedNames = args.getStringArrayList("LIST");
		if (savedNames == null) {
			adapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_list_item_1);
		} else {
			adapter = new ArrayAdapter<String>(v.getContext(), android.R.layout.simple_list_item_1, savedNames);
		}
		ListView list = (ListView) v.findViewById(R.id.search_user);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new UserSearchClickListener(this));

		resultContainer = (ViewGroup) v.findViewById(R.id.search_result);
		WebPageFragment.bindBackboard(v);
		// Registered for each created view and removed in onDestroyView, so only a live page gets
		// replies.
		Lanrinia24App.getInstance().addLoginListener(userCallback);
		return v;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// A progress message left open when the view goes away is closed here, together with the
		// reply listener.
		ProgressDialogFragment.dismissProgress(getChildFragmentManager());
		Lanrinia24App.getInstance().removeLoginListener(userCallback);
	}
}
