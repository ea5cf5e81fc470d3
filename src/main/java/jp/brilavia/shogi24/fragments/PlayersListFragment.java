/*
 * Shows the players of the selected dojo class and refreshes them from the server. populateClasses
 * fills the class spinner, picking the list that includes meijin when the user's score is
 * non-zero, and enables the filter and search buttons. requestPlayers sends GET_USERS for the
 * block name at classIndex, shows progress dialog 1 and pushes loadDeadline three minutes ahead,
 * and refreshIfStale checks that deadline. A UserSearchFragment in the large container is removed
 * when the page stops.
 */
package jp.brilavia.shogi24.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import app.net.LoginResultListener;
import app.lanrinia.MatchPanel;
import ui.GameFormatter;

public class PlayersListFragment extends Fragment {

    static androidx.core.view.accessibility.d_2 log = new androidx.core.view.accessibility.d_2(PlayersListFragment.class);

    /**
     * Registered again on every successful request, just before GET_USERS is sent.
     */
    private final LoginResultListener usersHandler = new PlayersOrWatchResponseHandler(
            this,
            new String[] { "USERS" },
            0
    );

    /**
     * Attached to the spinner only while classIndex is not -1.
     */
    private final AdapterView.OnItemSelectedListener classSelectedListener = new SpinnerItemSelectedListener(
            this
    );
    private final CompoundButton.OnCheckedChangeListener showToggleListener = new PlayersListCheckListener(
            this
    );

    /**
     * Uptime in milliseconds. It is 0 after view creation, so the first refreshIfStale always
     * requests.
     */
    private long loadDeadline;
    /**
     * -1 means no class chosen. An index outside the block names makes requestPlayers return false
     * without sending.
     */
    int classIndex;
    /**
     * Set by resetFilter and cleared in onStart.
     */
    boolean filterReset;
    /**
     * Shown in the user dojo text by updateDojoText.
     */
    int dojoRank;
    boolean loading;
    /** The "challengeable only" toggle (playersShow). */
    boolean challengeableOnly;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.players_page, container, false);

        log.getClass();

        ArrayList users = new ArrayList<>();
        // The adapter starts empty, so the empty view shows until players arrive.
        GameFormatter adapter = new GameFormatter(
                getActivity(),
                users
        );

        ListView view = v.findViewById(android.R.id.list);
        view.setAdapter(adapter);
        view.setEmptyView(v.findViewById(android.R.id.empty));
        loadDeadline = 0;
        classIndex = -1;

        View button = v.findViewById(R.id.btnPlayersUpdate);
        button.setOnClickListener(new FragmentClickListener(11, this));

        ToggleButton toggleButton = v.findViewById(R.id.playersShow);
        toggleButton.setOnCheckedChangeListener(showToggleListener);
        // The toggle and the search button stay disabled until populateClasses enables them.
        toggleButton.setEnabled(false);

        button = v.findViewById(R.id.btnPlayersSearch);
        button.setOnClickListener(new ActionClickListener2(10, this));
        button.setEnabled(false);

        return v;
    }

    public final int getClassIndex() {
        return classIndex;
    }

    /**
     * Returns false when no dojo is selected or classIndex is out of range. Otherwise it sends the
     * request and returns true.
     */
    public final boolean requestPlayers() {
        log.getClass();
        Lanrinia24App app = Lanrinia24App.getInstance();

        if (app.isDojoSelected()) {
            // 180000 ms is three minutes; for example, uptime 1000000 gives a deadline of 1180000.
            loadDeadline = SystemClock.uptimeMillis() + 180000L;
            try {
                Resources resources = getResources();
                String[] classBlocks = resources.getStringArray(R.array.block_names);
                String blockName = classBlocks[classIndex];
                app.addLoginListener(usersHandler);
                app.sendCommand("cmd", "GET_USERS", "block", blockName);
            } catch (ArrayIndexOutOfBoundsException exception) {
                return false;
            }

            ProgressDialogFragment.showProgressById(
                    getChildFragmentManager(),
                    getString(R.string.MessageLoadingPlayersData),
                    true,
                    1
            );

            return true;
        } else {
            return false;
        }
    }

    /**
     * -1 detaches the listener. Otherwise the listener is attached first. If the spinner is
     * already at the index, the request is sent directly, because selecting the same position does
     * not fire onItemSelected. Otherwise setSelection lets the listener react to the change.
     */
    public final void setClassSelection(int index) {
        log.getClass();
        classIndex = index;
        View view = getView();
        Spinner spinner = view.findViewById(R.id.playersClass);
        if (classIndex == -1) {
            spinner.setOnItemSelectedListener(null);
        } else {
            spinner.getSelectedItemPosition();
            log.getClass();
            spinner.setOnItemSelectedListener(classSelectedListener);
            if (classIndex == spinner.getSelectedItemPosition()) {
                requestPlayers();
            } else {
                spinner.setSelection(classIndex);
            }
        }
    }

    /**
     * Stores the index without touching the spinner or sending a request.
     */
    public final void setClassIndexSilently(int index) {
        classIndex = index;
    }

    public final void populateClasses(MatchPanel user, int index) {
        log.getClass();

        View view = getView();
        // Does nothing before the view exists.
        if (view == null) {
            return;
        } else {
            Spinner spinner = view.findViewById(R.id.playersClass);

            int contentResourceId;
            if (user.getScore() == 0) {
                contentResourceId = R.array.players_classes;
            }else {
                contentResourceId = R.array.players_classes_with_meijin;
            }

            String[] items = getResources().getStringArray(contentResourceId);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            classIndex = index;

            // With -1 the spinner keeps its default position and loses its listener.
            if (classIndex != -1) {
                spinner.setSelection(classIndex);
            } else {
                spinner.setOnItemSelectedListener(null);
            }
            adapter.notifyDataSetChanged();

            view.findViewById(R.id.playersShow).setEnabled(true);
            view.findViewById(R.id.btnPlayersSearch).setEnabled(true);
        }
    }

    /**
     * Unchecking fires showToggleListener only if the toggle was checked.
     */
    public final void resetFilter() {
        classIndex = -1;
        filterReset = true;
        View view = getView();
        if (view != null) {
            ToggleButton playersShow = (ToggleButton) view.findViewById(R.id.playersShow);
            playersShow.setChecked(false);
        }
    }

    public final void updateDojoText() {
        View view = getView();
        if (view == null) return;

        Lanrinia24App app = Lanrinia24App.getInstance();
        String[] dojoNames = app.getDojoNames();
        TextView textView = (TextView) view.findViewById(R.id.userDojo);
        // Needs at least two dojo names: the first is shown with dojoRank, the second as the dojo
        // to move to.
        CharSequence str = getString(
                R.string.UserDojo,
                dojoNames[0],
                dojoRank
        );
        textView.setText(str);
        str = getString(
                R.string.MoveDojo,
                dojoNames[1]
        );
        textView = (TextView) view.findViewById(R.id.moveDojo);
        textView.setText(str);
    }

    /**
     * Returns true only when an added UserSearchFragment was removed.
     */
    public final boolean popLargeFragment() {
        Fragment fragment = getFragmentManager()
                .findFragmentById(
                        R.id.largeFragmentContainer
                );

        if (!(fragment instanceof UserSearchFragment)) {
            return false;
        }

        if (!fragment.isAdded()) {
            return false;
        }
        UserSearchFragment searchFragment = (UserSearchFragment) fragment;
        FragmentManager manager = searchFragment.getFragmentManager();
        fragment = manager.findFragmentById(R.id.largeFragmentContainer);

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        // onStop can run after the state is saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();

        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        filterReset = false;
    }

    public final void refreshIfStale() { // update if it has been more than 3 min
        // For example, a deadline of 1180000 with uptime 1200000 is stale and triggers a new
        // request.
        boolean stale = loadDeadline < SystemClock.uptimeMillis();

        if (stale) {
            requestPlayers();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The search fragment does not survive the page being stopped.
        popLargeFragment();
    }
}
