/*
 * Builds and shows the dialog for an incoming game challenge, and handles declining it.
 * showChallengeDialog turns the challenge JSON into display strings for the opponent, time,
 * handicap and room, and stores them in the arguments together with a layout id. onCreateView
 * reads those arguments back into the layout and wires the play, decline and decline-with-reason
 * buttons. Cancelling the dialog calls declineChallenge, which checks the connection and the
 * countdown before asking the main activity to deny.
 */
package jp.brilavia.shogi24.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.lanrinia.MatchStatus;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.games.ChallengeManager;

import org.json.JSONObject;

public class ChallengeDialogFragment extends DialogFragment
{
    public static void showChallengeDialog(FragmentManager fragmentManager, Resources resources, JSONObject challengeData, boolean isResume)
    {

        logger.getClass();
        
        // Any fragment already under this tag blocks a new one, not only a challenge dialog, so a
        // challenge that arrives while it is shown is dropped.
        if (fragmentManager.findFragmentByTag("currentShowingDialog") != null)
            return;

        int idResource = R.layout.challenged;
        // A resumed challenge uses its own layout, and the choice travels in the arguments because
        // onCreateView inflates by that id.
        if (isResume)
        {
            idResource = R.layout.resume_challenged;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT_RES_ID", idResource);
        DialogFragment dialog = null;
        // With no challenge data the dialog gets only the layout id, which onCreateView needs.
        if (challengeData != null)
        {
            // The resume flag is true when the caller says so or when the challenge data itself
            // carries resume as true. declineChallenge reads this flag back.
            bundle.putBoolean("resume", isResume || challengeData.optBoolean("resume"));
            dialog = new ChallengeDialogFragment();
            JSONObject user = challengeData.optJSONObject("user");
            String username = user.optString("u");
            int rank = user.optInt("r");

            String title = user.optString("t");
            // A non-empty title replaces the grade. Otherwise the "d" code is parsed into a grade
            // and turned into its display name.
            String disp = !TextUtils.isEmpty(title) ? title : MatchStatus.gradeName(resources, MatchStatus.parseGrade(user.optString("d")));
            String opponentInfo = resources.getString(R.string.FormatOpponentInfo, disp, rank, username);
            bundle.putString("OPPONENT_INFO", opponentInfo);
            
            String playTimeShort = challengeData.optString("timeCondition");
            // The short code from "timeCondition" is turned into display text through the
            // play_time_limited array.
            String localizedPlayTime = Lanrinia24App.localizeValue(resources, Lanrinia24App.NORMAL_WAITS, R.array.play_time_limited, "", playTimeShort);
            bundle.putString("TIME_CONDITION", localizedPlayTime);
            
            String handicap = challengeData.optString("handy");
            int handicapMessage;
            MatchStatus status;
            // For any handicap other than "HIRATE", and only while a current user is known, the
            // message says whose pieces are removed. Example: with a rating of 1500 against a
            // challenger rank of 1800, the challenger's pieces are removed. At 1800 or more, your
            // own pieces are removed. Even games, or a missing current user, use the plain
            // handicap format.
            if (!"HIRATE".equals(handicap) && (status = Lanrinia24App.getInstance().getMatchSession().getUser()) != null) {
            	if (status.getRating() < rank)
                    handicapMessage = R.string.HisPiecesRemoved;
                else
                    handicapMessage = R.string.YourPiecesRemoved;
            } else {
            	handicapMessage = R.string.FormatHandycap;
            }
            String localizedHandycap = String.format(resources.getString(handicapMessage), new Object[] {Lanrinia24App.localizeValue(resources, Lanrinia24App.HANDICAPS, R.array.play_handys, "", handicap)});
            bundle.putString("HANDYCAP", localizedHandycap);
            String location = user.optString("e");
            String room = "";
            // The codes L, F, R, T and M map to the lounge and four room names, and any other code
            // leaves the room text empty.
            if (location != null)
            {
                if (location.equals("L")) {
                    room = resources.getString(R.string.Lounge);
                } else if (location.equals("F")) {
                    room = resources.getString(R.string.RoomF);
                } else if (location.equals("R")) {
                    room = resources.getString(R.string.RoomR);
                } else if (location.equals("T")) {
                    room = resources.getString(R.string.RoomT);
                } else if (location.equals("M")) {
                    room = resources.getString(R.string.RoomM);
                }
            }
            bundle.putString("ROOM_NAME", room);
            dialog.setArguments(bundle);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CenterTitleDialog);
        }
        else
        {
            dialog = new ChallengeDialogFragment();
            dialog.setArguments(bundle);
        }
        ProgressDialogFragment.showDialog(fragmentManager, dialog, "currentShowingDialog");
    }

    final void declineChallenge()
    {
        ChallengeManager gameManager = (Lanrinia24App.getInstance()).getGameManager();
        
        // When there is no connection, the countdown is not checked and the deny is sent at once.
        if (gameManager.isConnected() == false)
        {
            Bundle args = this.getArguments();
            boolean isResume = args.getBoolean("resume");

            (Lanrinia24App.getInstance()).getMainActivity().denyChallenge(isResume);
            return;
        }
        
        // The countdown check and the deny both run under the tick lock, so the countdown cannot
        // finish between them. Once the countdown has finished, the decline is ignored.
        synchronized (gameManager.getTickLock())
        {
            if (gameManager.isCountdownFinished() == true)
                return;
            Bundle args = this.getArguments();
            boolean isResume = args.getBoolean("resume");
            (Lanrinia24App.getInstance()).getMainActivity().denyChallenge(isResume);
            return;
        }
    }


    @Override
    public final void dismiss()
    {
        logger.getClass();
        this.onDismiss(getDialog());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is set on the dialog from the base class, and that dialog's content comes from
        // onCreateView.
        dialog.setTitle(R.string.ChallengeResponse);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        int layoutId = bundle.getInt("LAYOUT_RES_ID");
        LinearLayout linearLayout = (LinearLayout) View.inflate(this.getActivity(), layoutId, null);
        TextView textView = (TextView) linearLayout.findViewById(R.id.opponentInfo);
        String text = bundle.getString("OPPONENT_INFO");
        textView.setText(text);
        textView = (TextView) linearLayout.findViewById(R.id.timeCondition);
        text = bundle.getString("TIME_CONDITION");
        textView.setText(text);
        textView = (TextView) linearLayout.findViewById(R.id.handy);
        text = bundle.getString("HANDYCAP");
        textView.setText(text);
        // The room text is optional. If the layout has no room view, the resulting
        // NullPointerException is caught and the buttons below are still wired.
        try
        {
            textView = (TextView) linearLayout.findViewById(R.id.room);
            text = bundle.getString("ROOM_NAME");
            textView.setText(text);
        }
        catch (NullPointerException e)
        {
            logger.getClass();
            androidx.core.view.accessibility.d_2.e(e);
        }
        // The play button goes to ActionClickListener code 2, decline goes to
        // FragmentClickListener code 2, and decline-with-reason goes to ActionClickListener2 code
        // 1. All three listeners hold this fragment.
        Button button = (Button) linearLayout.findViewById(R.id.challengedPlayButton);
        View.OnClickListener listener = new ActionClickListener(2, this);
        button.setOnClickListener(listener);

        listener = new FragmentClickListener(2, this);
        linearLayout.findViewById(R.id.challengedDeclineButton).setOnClickListener(listener);

        listener = new ActionClickListener2(1, this);
        linearLayout.findViewById(R.id.challengedDeclineWithReasonButton).setOnClickListener(listener);
        return linearLayout;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancelling, for example with the back key, counts as declining the challenge.
        this.declineChallenge();
    }

    private static final androidx.core.view.accessibility.d_2 logger = new androidx.core.view.accessibility.d_2(ChallengeDialogFragment.class);
}
