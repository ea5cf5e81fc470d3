/*
 * Lists the chat example strings from resources, one row each in the example layout, and passes
 * taps to ChatExampleClickListener. That listener reaches the chat input through
 * getParentFragment, so this fragment has to be hosted as a child fragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.R;

public class ChatExamplesFragment extends Fragment {
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View examplesView = inflater.inflate(R.layout.chat_examples, container, false);

		final ListView examples = (ListView) examplesView.findViewById(R.id.examples);
		examples.setAdapter(new ArrayAdapter(
				getActivity(), R.layout.example,
				getResources().getStringArray(R.array.chat_examples)));
		examples.setOnItemClickListener(new ChatExampleClickListener(this));

		return examplesView;
	}
}
