/*
 * Steps through a finished round's public plays. position counts how many events have been
 * applied, and refresh rebuilds the board, caption, slider and buttons from that many leading
 * events. Playback uses tickTask on a main-looper handler, with playing as its flag, and
 * stopPlayback clears both. boardView, label, slider, prevButton and nextButton must be assigned
 * before refresh runs, since it dereferences each of them.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReplayPanel {
    public final Activity activity;
    public final JSONObject data;
    public final JSONArray events;
    /**
     * Ranges from 0 to events.length(), where 0 means an empty table.
     */
    public int position;
    public boolean playing;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final UiTask tickTask = new UiTask(21, this);
    public Dialog dialog;
    public DominoBoardView boardView;
    public TextView label;
    public SeekBar slider;
    public Button playButton;
    public Button prevButton;
    public Button nextButton;

    public ReplayPanel(MainActivity activity, JSONObject data) {
        this.activity = activity;
        this.data = data;
        JSONArray array = data.optJSONArray("events");
        // A missing events array becomes an empty one, so the length checks in refresh still work.
        this.events = array == null ? new JSONArray() : array;
    }

    public final void refresh() {
        // Kept in board order: the left end at index 0 and the right end last.
        ArrayList placed = new ArrayList();
        int firstTileId = -1;
        for (int index = 0; index < this.position; index++) {
            JSONObject event = this.events.optJSONObject(index);
            if (event == null) {
                continue;
            }
            JSONObject domino = event.optJSONObject("tile");
            // Events without a tile still count toward position but place nothing.
            if (domino == null) {
                continue;
            }
            int low = domino.optInt("low");
            int high = domino.optInt("high");
            int leftEnd = low;
            int rightEnd = high;
            // Orient the tile so the pip matching the open board end faces that end.
            if (placed.isEmpty()) {
                // The first tile is kept as given and identified as 7 * low + high. For example,
                // tile 2-5 gives 19.
                firstTileId = 7 * low + high;
            } else if ("left".equals(event.optString("end"))) {
                int boardLeft = ((JSONObject) placed.get(0)).optInt("left");
                leftEnd = low == boardLeft ? high : low;
                rightEnd = boardLeft;
            } else {
                int boardRight = ((JSONObject) placed.get(placed.size() - 1)).optInt("right");
                leftEnd = boardRight;
                rightEnd = low == boardRight ? high : low;
            }
            JSONObject placedTile = ApiClient.jsonOf(new Object[]{"tile", domino, "left", leftEnd, "right", rightEnd, "player", event.optInt("seat")});
            // Left plays go to the front, so index 0 keeps holding the left end.
            if (!"left".equals(event.optString("end")) || placed.isEmpty()) {
                placed.add(placedTile);
            } else {
                placed.add(0, placedTile);
            }
        }
        JSONObject boardState = ApiClient.jsonOf(new Object[]{"roundID", this.data.optString("roundID"), "firstTileID", firstTileId, "board", new JSONArray(placed)});
        this.boardView.setBoard(boardState);
        // The caption reads the last applied event. For example, position 3 of 10 shows 3 / 10 and
        // describes event index 2.
        JSONObject current = this.position == 0 ? null : this.events.optJSONObject(this.position - 1);
        TextView textView = this.label;
        StringBuilder builder = new StringBuilder();
        builder.append(this.position);
        builder.append(" / ");
        builder.append(this.events.length());
        builder.append("\n");
        if (current == null) {
            builder.append("A mesa está pronta");
        } else {
            JSONArray players = this.data.optJSONArray("players");
            builder.append(HistoryPanel.seatName(players, current.optInt("seat")));
            builder.append(" · ");
            builder.append(current.optString("text"));
        }
        textView.setText(builder.toString());
        // This progress change is not from the user, so SeekListener ignores it and no refresh
        // loop starts.
        this.slider.setProgress(this.position);
        this.prevButton.setEnabled(this.position > 0);
        this.nextButton.setEnabled(this.position < this.events.length());
    }

    public final void stopPlayback() {
        this.playing = false;
        this.handler.removeCallbacks(this.tickTask);
        if (this.playButton != null) this.playButton.setText("Reproduzir");
    }
}
