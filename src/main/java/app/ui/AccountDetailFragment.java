/*
 * Builds a level-choice form whose spinner lists each level name paired with its caption. The two
 * resource arrays are zipped by index into maps, and a SimpleAdapter binds them to the level and
 * caption views. On a fresh creation the spinner preselects the index passed in the arguments.
 * After a restore it leaves the selection to the spinner's restored state.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.brilavia.shogi24.R;

public class AccountDetailFragment extends Fragment {
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View detailForm = inflater.inflate(R.layout.account_detail_form, container, false);
		// -1 marks a restore, so the range check below skips setSelection.
		final int initialLevel;
		if (savedInstanceState == null)
			initialLevel = getArguments().getInt("LEVEL_IDX_KEY");
		else
			initialLevel = -1;

		final ArrayList<Map<String, String>> levelsData = new ArrayList<Map<String, String>>();
		//	レベルは、単にレベル名だけでなくレベル名を説明した文字列も「詳細」情報として表示される。

		final String levels[] = getResources().getStringArray(R.array.levels);
		final String levelCaptions[] = getResources().getStringArray(R.array.level_captions);
		// The loop is sized by levels, so levelCaptions must be at least as long or indexing
		// throws ArrayIndexOutOfBoundsException; three levels give three maps.
		for (int i = 0 ; i < levels.length ; i++) {
			final HashMap<String, String> level = new HashMap<String, String>();
			level.put("level", levels[i]);
			level.put("caption", levelCaptions[i]);
			levelsData.add(level);
		}

		final SimpleAdapter levelsAdapter;
		levelsAdapter = new SimpleAdapter(
				detailForm.getContext(), levelsData, R.layout.widget_spinner_item,
				new String[] { "level", "caption" },
				new int[] { R.id.level, R.id.caption });
		// The open drop-down rows use their own layout, while the closed spinner uses
		// widget_spinner_item.
		levelsAdapter.setDropDownViewResource(R.layout.widget_dropdown_caption);

		final Spinner levelSpinner = (Spinner) detailForm.findViewById(R.id.level_spinner);
		// The adapter has to be attached before setSelection, and an index outside 0 to count-1
		// (for example 5 with three levels) is ignored.
		levelSpinner.setAdapter(levelsAdapter);
		//	レベルを選択すると、そのレベルの「詳細」情報も表示される。

		if (initialLevel >= 0
				&& initialLevel < levelsAdapter.getCount())
			levelSpinner.setSelection(initialLevel);
		//	初期選択項目を指定する。
		//	Spinner と Adapter の初期化順に注意。

		return detailForm;
	}
}
