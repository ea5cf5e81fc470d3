package app.render;

import android.text.TextUtils;

import jp.brilavia.shogi24.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameSummary {
	/**
	 * Index-aligned with FULL_KEYS, so entry i is renamed to entry i of the other array.
	 */
	private static final String[] SHORT_KEYS = {
		"id", "e", "t", "h", "b", "w", "br", "wr"
	};
	
	private static final String[] FULL_KEYS = {
		"gid", "room", "timeCondition", "handy", "blackName", "whiteName", "blackRating", "whiteRating"
	};
	
	public JSONObject json;
	public String gameId;
	public boolean favorite;
	public long timestamp;
	
	public GameSummary(String gameId, JSONObject json, int favoriteFlag, long now) {
		this.json = json;
		// Drops the move list, dojo and id fields; the caller's object is modified.
		this.json.remove("kifu");
		this.gameId = gameId;
		this.json.remove("dojo");
		this.json.remove("id");
		// Any nonzero value marks the game as a favourite.
		this.favorite = (0 != favoriteFlag);
		timestamp = now;
	}
	
	/**
	 * Parses a JSON string and renames each key of oldKeys found in it to the key at
	 * the same index in newKeys.
	 * @return The renamed object, or null if the string cannot be parsed.
	 */
	static JSONObject renameKeys(String json, String[] oldKeys, String[] newKeys) {
		try {
			JSONObject object = new JSONObject(json);
			for (int i = oldKeys.length; --i >= 0;) {
				Object value = object.remove(oldKeys[i]);
				if (value != null) {
					object.put(newKeys[i], value);
				}
			}
			return object;
		} catch (JSONException ignored) {
			return null;
		}
	}
	
	/**
	 * Produces game ID strings such as "T00000000138": a dojo letter followed by
	 * eleven digits.
	 * @param dojo The dojo of the game.
	 * @param gameID The game number.
	 * @return The formatted game ID string.
	 */
	public static String formatGameId(String dojo, int gameID) {
		String tag = "_";
		if ("TOKYO".equals(dojo)) {
			tag = "T";
		} else if ("OSAKA".equals(dojo)) {
			tag = "O";
		}
		// Pads the number to eleven digits and uses "_" for any dojo other than TOKYO or OSAKA.
		return String.format("%1$s%2$011d", tag, gameID);
	}

	public static int encodeGameType(String type, String variant) {
		int result = 0;
		if (!TextUtils.isEmpty(type)) {
			// Index 0 is a placeholder, so a valid type gives 1 to 6 in the high nibble. Example:
			// type "D" with variant "F" gives (2<<4)+4 = 36.
			int typeIndex = ".WDBUSN".indexOf(type);
			if (typeIndex >= 1) {
				result = (typeIndex << 4);
				if (!TextUtils.isEmpty(variant)) {
					// The '.' at index 3 also matches a "." variant, adding 3.
					int variantIndex = ".JT.FES".indexOf(variant);
					if (variantIndex != -1) {
						result += variantIndex;
					}
				}
			}
		}
		return result;
	}
	
	/** Produces string resources that describe the results of games. */
	public static int getResultStringRes(String handicap, int code) {
		// The high nibble selects the outcome category and the low nibble the variant;
		// getResultStringRes decodes the layout built by encodeGameType, and unmatched
		// combinations return 0.
		int refLvl = code & 15;
		int result = 0;
		// Only an even game uses Black/White wording; handicap games use Uwate/Shitate.
		boolean hirate = "HIRATE".equals(handicap);
		switch (code & 240) {
		case 16:
			switch (refLvl) {
			case 0:
				result = hirate ? R.string.WhiteNWin : R.string.UwateNWin;
				break;
			case 1:
				result = hirate ? R.string.WhiteJWin : R.string.UwateJWin;
				break;
			case 2:
				result = hirate ? R.string.WhiteTWin : R.string.UwateTWin;
				break;
			case 4:
				result = hirate ? R.string.WhiteFWin : R.string.UwateFWin;
				break;
			case 5:
				result = hirate ? R.string.WhiteEWin : R.string.UwateEWin;
				break;
			}
			break;
		case 32:
			switch (refLvl) {
			case 0:
				result = R.string.NDraw;
				break;
			case 1:
				result = R.string.JDraw;
				break;
			case 5:
				result = R.string.EDraw;
				break;
			case 6:
				result = R.string.SDraw;
				break;
			}
			break;
		case 48:
			switch (refLvl) {
			case 0:
				result = hirate ? R.string.BlackNWin : R.string.ShitateNWin;
				break;
			case 1:
				result = hirate ? R.string.BlackJWin : R.string.ShitateJWin;
				break;
			case 2:
				result = hirate ? R.string.BlackTWin : R.string.ShitateTWin;
				break;
			case 4:
				result = hirate ? R.string.BlackFWin : R.string.ShitateFWin;
				break;
			case 5:
				result = hirate ? R.string.BlackEWin : R.string.ShitateEWin;
				break;
			}
			break;
		case 64:
			result = R.string.InPlay;
			break;
		case 80:
			result = R.string.InAbeyance;
			break;
		case 96:
			switch (refLvl) {
			case 1:
				result = R.string.JNoMatch;
				break;
			}
			break;
		}
		return result;
	}
	
	/**
	 * Determines the winning player's name.
	 * @param json A JSON object that contains game result information for the game.
	 * @return The winner's name, an empty string for "N" or "D" results, or null for
	 * any other result.
	 */
	public static String getWinnerName(JSONObject json) throws JSONException {
		// Throws JSONException when "rt" is absent, or when "b" or "w" is absent for a decisive
		// result.
		String rt = json.getString("rt");
		if ("B".equals(rt)) {
			return json.getString("b");
		} else if ("W".equals(rt)) {
			return json.getString("w");
		} else if ("N".equals(rt)) {
			return "";
		} else if ("D".equals(rt)) {
			return "";
		}
		return null;
	}
	
	
	/**
	 * Converts GameSummary JSON strings with abbreviated keys to strings containing
	 * identical mappings whose keys are longer and easier to read.
	 * @param json A string representing a JSON object with abbreviated keys.
	 * @return A string representing the JSON object translated to use long keys, or
	 * null if the string cannot be parsed.
	 */
	public static String expandKeys(String json) {
		JSONObject object = renameKeys(json, SHORT_KEYS, FULL_KEYS);
		if (object == null) {
			return null;
		}

		// A missing handicap value defaults to HIRATE.
		if (TextUtils.isEmpty(object.optString("handy"))) {
			try {
				object.put("handy", "HIRATE");
			} catch (JSONException ignored) {}
		}
		return object.toString();
	}
	
	/**
	 * Converts GameSummary JSON strings with long keys to strings with short keys.
	 * @param json A string representing a JSON object with long keys.
	 * @return A string representing the JSON object with truncated keys, or an empty
	 * string if the string cannot be parsed.
	 */
	public static String compactKeys(String json) {
		JSONObject object = renameKeys(json, FULL_KEYS, SHORT_KEYS);
		// On failure this returns an empty string, whereas expandKeys returns null.
		return (object == null) ? "" : object.toString();
	}
}
