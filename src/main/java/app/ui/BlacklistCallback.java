package app.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * BlacklistFragment への callback 処理のインタフェース集。
 */
public interface BlacklistCallback {
	/**
	 * 不快ユーザリストFragmentのかたづけを行う。
	 */
	public void closeBlacklist(FragmentActivity activity);
}
