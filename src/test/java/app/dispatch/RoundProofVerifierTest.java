/*
 * Tests the shuffle check of a finished round, RoundProofVerifier kind 5, without a server by
 * handing it a /proof reply directly. The setup stores a commitment for a known deck in
 * CommitmentStore. Each test then reveals a deck, and the result is read from the texts of the
 * latest dialog. The reply's own commitment field always matches the revealed deck, so the failing
 * case shows that the check compares against the kept commitment rather than the one in the reply.
 */
package app.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.club.CommitmentStore;
import app.club.HistoryPanel;

/**
 * The shuffle check of a finished round (RoundProofVerifier kind 5): the revealed deck and salt
 * must hash to the commitment CommitmentStore kept while the round ran.
 */
@RunWith(RobolectricTestRunner.class)
public final class RoundProofVerifierTest {
    /**
     * The room code and round ID tie the kept commitment to the round being checked.
     */
    private static final String ROOM = "MESA7";
    private static final String ROUND = "6F9619FF-8B86-D011-B42D-00C04FC964FF";
    /**
     * The salt is joined to the tile text before hashing, both when the commitment is kept and
     * when it is revealed.
     */
    private static final String SALT = "ab12";

    private HistoryPanel panel;
    private JSONArray deck;

    @Before
    public void keepCommitment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        CommitmentStore store = new CommitmentStore(activity);
        // The panel shares the store, so the verifier can look up the commitment saved below.
        panel = new HistoryPanel(activity, null, store, ROOM);
        // All 28 tiles, dealt in an order other than the natural one.
        deck = new JSONArray();
        // high runs 6 down to 0 and low runs 0 up to high, giving 7+6+...+1 = 28 tiles starting
        // 0-6, 1-6, 2-6.
        for (int high = 6; high >= 0; high--)
            for (int low = 0; low <= high; low++) deck.put(new JSONObject().put("low", low).put("high", high));
        // The table keeps the commitment published while the round runs.
        store.saveCommitment(new JSONObject().put("code", ROOM).put("commitment", commitment(deck))
                .put("game", new JSONObject().put("roundID", ROUND).put("finished", false)));
    }

    @Test
    public void revealMatchingTheKeptCommitmentPasses() throws Exception {
        check(deck);
        String shown = shownText();
        assertTrue(shown, shown.contains("Embaralhamento conferido"));
    }

    @Test
    public void revealWithAnotherHashFails() throws Exception {
        // The same 28 tiles with the first two dealt the other way round: a valid deck whose hash
        // is not the kept one.
        JSONArray swapped = new JSONArray(deck.toString());
        JSONObject first = swapped.getJSONObject(0);
        swapped.put(0, swapped.getJSONObject(1));
        swapped.put(1, first);
        check(swapped);
        String shown = shownText();
        assertTrue(shown, shown.contains("não confere"));
        assertFalse(shown, shown.contains("Embaralhamento conferido"));
    }

    /** The /proof reply for this round, handed to kind 5 as the first page. */
    private void check(JSONArray revealed) throws Exception {
        // The reply's roundID is lowercased while the kept one is uppercase, so the passing test
        // also shows round IDs are matched across case.
        JSONObject round = new JSONObject().put("roundID", ROUND.toLowerCase()).put("commitment", commitment(revealed))
                .put("deck", revealed).put("salt", SALT);
        // The reply is a single page: nextCursor is JSON null.
        JSONObject reply = new JSONObject().put("rounds", new JSONArray().put(round)).put("nextCursor", JSONObject.NULL);
        // A null first argument stands for the event source, which this path does not need.
        new RoundProofVerifier(panel, ROUND, 0, 5).onEvent(null, reply);
    }

    /** Lowercase hex SHA-256 of salt + ":" + the tiles written low-high, joined by commas. */
    private static String commitment(JSONArray tiles) throws Exception {
        // For the first tiles the hashed text starts "ab12:0-6,1-6", and commas go only between
        // tiles.
        StringBuilder text = new StringBuilder(SALT).append(':');
        for (int i = 0; i < tiles.length(); i++) {
            if (i > 0) text.append(',');
            text.append(tiles.getJSONObject(i).getInt("low")).append('-').append(tiles.getJSONObject(i).getInt("high"));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static String shownText() {
        // Reads only the most recent dialog, so the result must be shown in a new dialog by the
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no result dialog", dialog);
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Texts are collected depth-first in child order, one per line, so assertions match any
        // part of the dialog.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
