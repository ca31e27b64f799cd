/*
 * Handles the replies of two request kinds that share one class: kind 3 stores the lobby poll on
 * the club screen and redraws only when the club or its rooms changed, and every other kind is
 * treated as a kind-5 proof lookup. The proof path pages through the rounds list until it finds
 * the wanted round. It then rebuilds the committed text from the revealed salt and deck, hashes it
 * with SHA-256 and compares the hex with the commitment kept on this device. Each outcome ends in
 * exactly one info dialog.
 */
package app.dispatch;

import com.galronor.app.MainActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.club.ClubScreen;
import app.club.CommitmentStore;
import app.club.EventListener;
import app.club.HistoryPanel;
import app.club.UiBuilder;

/**
 * Request holder and reply handler, chosen by kind: 3 the club lobby poll, 4 a club cover load
 * (only held and read back by DispatchTask kind 3), 5 the shuffle proof of a finished round.
 * view is the screen or view the request belongs to; revision and key are the request number and
 * the text that identify it.
 */
public final class RoundProofVerifier implements EventListener {
    /**
     * Picks the branch in onEvent: 3 takes the lobby path, and any other value takes the proof
     * path.
     */
    public final int kind;
    public final Object view;
    public final int revision;
    public final Object key;

    /** Kinds 3 and 4: the request number comes second. */
    public RoundProofVerifier(Object view, int revision, Object key, int kind) {
        this.kind = kind;
        this.view = view;
        this.revision = revision;
        this.key = key;
    }

    /** Kind 5: the round ID comes second and the proof page third. */
    public RoundProofVerifier(Object view, Object key, int revision, int kind) {
        this.kind = kind;
        this.view = view;
        this.revision = revision;
        this.key = key;
    }

    @Override
    public final void onEvent(String error, JSONObject payload) {
        switch (this.kind) {
            case 3: {
                ClubScreen screen = (ClubScreen) this.view;
                // Like the other polls, a reply for a closed screen or an older generation is
                // dropped, and so is a failed one: the next poll tries again.
                if (screen.closed || this.revision != screen.generation || error != null) return;
                screen.clubsData = payload;
                screen.findClub();
                // A null club after the lookup means the club is no longer in this lobby reply, so
                // the screen leaves through the navigator instead of redrawing.
                if (screen.club == null) {
                    screen.navigator.close();
                    return;
                }
                // key is the club and its rooms as text when the poll was sent; the screen is
                // redrawn only when that changed.
                if (!(screen.club.toString() + payload.optJSONArray("rooms")).equals(this.key)) screen.renderClub();
                return;
            }
            default: {
                // Kind 5. key is the round ID and revision the page being searched.
                HistoryPanel panel = (HistoryPanel) this.view;
                String roundId = (String) this.key;
                MainActivity activity = panel.activity;
                if (error != null) {
                    UiBuilder.showInfoDialog(activity, "Conferência das pedras", error);
                    return;
                }
                JSONArray rounds = payload.optJSONArray("rounds");
                JSONObject reveal = null;
                if (rounds != null) {
                    // The loop does not stop at a match, so if a page lists the same round ID
                    // twice, the last entry is used; letter case is ignored when comparing.
                    for (int index = 0; index < rounds.length(); index++) {
                        JSONObject round = rounds.optJSONObject(index);
                        if (round != null && roundId.equalsIgnoreCase(round.optString("roundID"))) reveal = round;
                    }
                }
                if (reveal == null) {
                    // Older rounds are on the next page; showProof stops after page 3.
                    if (!payload.isNull("nextCursor")) panel.showProof(this.revision + 1, roundId, payload.optString("nextCursor"));
                    else UiBuilder.showInfoDialog(activity, "Conferência das pedras", "A prova fica disponível depois de encerrar a mão.");
                    return;
                }
                // The commitment CommitmentStore kept from the first state of this round.
                String kept = panel.commitments.prefs.getString(panel.roomCode + ":" + roundId.toLowerCase(Locale.ROOT), null);
                if (kept == null) {
                    UiBuilder.showInfoDialog(activity, "Conferência das pedras", "O compromisso desta mão não foi registrado neste aparelho, então a revelação não pode ser conferida aqui.");
                    return;
                }
                String message;
                try {
                    // The committed text is salt, ":", then the 28 tiles in dealing order written
                    // low-high and joined by commas, e.g. "ab12:0-0,0-1,...". Every tile of the
                    // set must appear exactly once.
                    JSONArray deck = reveal.getJSONArray("deck");
                    // A full double-six set has 28 tiles, so any other length is rejected before
                    // any tile is read.
                    if (deck.length() != 28) throw new IllegalArgumentException("Invalid deck");
                    StringBuilder committed = new StringBuilder(reveal.getString("salt")).append(':');
                    HashSet<Integer> tiles = new HashSet<>();
                    for (int index = 0; index < deck.length(); index++) {
                        JSONObject tile = deck.getJSONObject(index);
                        int low = CommitmentStore.parsePip(tile.opt("low"));
                        int high = CommitmentStore.parsePip(tile.opt("high"));
                        // The key orders the two pips, so 2-5 and 5-2 both give 2*7+5 = 19 and a
                        // reversed copy counts as a repeat; add returns false on the second one.
                        if (!tiles.add(Math.min(low, high) * 7 + Math.max(low, high))) throw new IllegalArgumentException("Repeated tile");
                        if (index > 0) committed.append(',');
                        // Pips are written in the order the deck gives them, not sorted, so a tile
                        // dealt as 5-2 stays "5-2" in the hashed text.
                        committed.append(low).append('-').append(high);
                    }
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(committed.toString().getBytes(StandardCharsets.UTF_8));
                    StringBuilder hash = new StringBuilder();
                    // Masking gives the byte's unsigned value, so -1 prints as ff; 32 digest bytes
                    // give 64 lowercase hex digits, the form compared with the kept string.
                    for (byte value : digest) hash.append(String.format(Locale.ROOT, "%02x", value & 0xff));
                    message = hash.toString().equals(kept)
                            ? "Embaralhamento conferido: a revelação confere com o compromisso guardado no início da mão."
                            : "A revelação não confere com o compromisso guardado no início da mão. Este embaralhamento não foi confirmado.";
                } catch (Exception invalid) {
                    message = "A revelação recebida não é um baralho válido de 28 pedras. Este embaralhamento não foi confirmado.";
                }
                UiBuilder.showInfoDialog(activity, "Conferência das pedras", message);
                return;
            }
        }
    }
}
