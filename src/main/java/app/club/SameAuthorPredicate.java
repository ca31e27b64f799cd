/*
 * Matches JSON items whose "by" value equals that of the reference item; a "by" missing on both
 * sides also matches, since optString returns the same default for each.
 */
package app.club;

import java.util.function.Predicate;

import org.json.JSONObject;

public final class SameAuthorPredicate implements Predicate {
	public final JSONObject reference;

	public SameAuthorPredicate(JSONObject reference) {
		this.reference = reference;
	}

	@Override
	public final boolean test(Object value) {
		// Items that are not JSONObject make this cast throw ClassCastException.
		JSONObject item = (JSONObject) value;
		return reference.optString("by").equals(item.optString("by"));
	}
}
