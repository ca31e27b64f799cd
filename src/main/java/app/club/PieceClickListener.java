/*
 * Click handler with two uses, chosen by the constructor. In mode 0 it selects one of four avatar
 * views: it writes the choice into one-element arrays shared with the code that built it and dims
 * the others. In mode 1 it handles a tap on a domino tile. The tile is checked against the board's
 * open ends, and a notice is shown when it cannot be played. The play is sent directly when only
 * one side applies. When both ends accept the tile and their values differ, a two-button side
 * picker is placed on the table instead.
 */
package app.club;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PieceClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object data;
    public final int choice;
    public final Object payload;

    public PieceClickListener(final int[] selectedAvatar, final int choice, final boolean[] usePhoto, final PlayerAvatarView[] avatars) {
        mode = 0;
        this.target = selectedAvatar;
        this.choice = choice;
        this.data = usePhoto;
        this.payload = avatars;
    }

    public PieceClickListener(final DominoTableView table, final JSONObject tile, final int choice, final JSONObject game) {
        this.mode = 1;
        this.target = table;
        this.data = tile;
        this.choice = choice;
        this.payload = game;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            // The arrays act as out-parameters: index 0 receives the chosen avatar and the photo
            // flag is turned off.
            case 0:
                ((int[]) target)[0] = choice;
                ((boolean[]) data)[0] = false;
                final PlayerAvatarView[] avatars = (PlayerAvatarView[]) payload;
                // Walks exactly four avatars, so the array needs at least four entries; the chosen
                // one stays opaque and the rest drop to half alpha.
                for (int i = 0; i < 4; ++i) {
                    avatars[i].setAlpha((i == choice) ? 1.0f : 0.5f);
                }
                break;
            default: {
                final DominoTableView table = (DominoTableView) this.target;
                final JSONObject tile = (JSONObject) this.data;
                final JSONObject game = (JSONObject) this.payload;
                final ClubNavigator host = table.listener;
                final JSONArray board = game.optJSONArray("board");
                final int choice = this.choice;
                // A missing or empty board means this is the opening play. Unless passMode is
                // "plus", only a double (low equal to high) is allowed, and an accepted opener is
                // sent as "right".
                if (board == null || board.length() == 0) {
                    if (!"plus".equals(table.state.optString("passMode")) && tile.optInt("low") != tile.optInt("high")) {
                        host.showNotice("Saída", "A saída deve ser um gabão.");
                    }
                    else {
                        table.sendPlay(choice, "right");
                    }
                    break;
                }
                // Open ends come from the left value of the first board entry and the right value
                // of the last.
                final int leftEnd = board.optJSONObject(0).optInt("left");
                final int rightEnd = board.optJSONObject(board.length() - 1).optInt("right");
                final boolean fitsLeft = tile.optInt("low") == leftEnd || tile.optInt("high") == leftEnd;
                final boolean fitsRight = tile.optInt("low") == rightEnd || tile.optInt("high") == rightEnd;
                if (!fitsLeft && !fitsRight) {
                    host.showNotice("Peça sem encaixe", "Essa peça não encaixa em nenhuma ponta.");
                    break;
                }
                // The tile is highlighted and the table rebuilt before either the picker or the
                // play, so the tapped tile shows as selected.
                table.highlightedTile = choice;
                table.rebuildTable();
                // With ends 3 and 5, tile 3|5 fits both and gets the picker. With ends 4 and 4,
                // tile 4|6 fits both but the ends match, so it goes straight to "left". Tile 2|5
                // on ends 3 and 5 fits only the right.
                if (fitsLeft && fitsRight && leftEnd != rightEnd) {
                    // The tile fits both ends: let the player pick the side.
                    final LinearLayout sidePicker = new LinearLayout(table.getContext());
                    sidePicker.setOrientation(LinearLayout.HORIZONTAL);
                    sidePicker.setGravity(Gravity.CENTER);
                    sidePicker.setBackground(table.roundedBackground(-316137188, DominoTableView.COLOR_GOLD, 15.0f));
                    final View leftButton = table.createButton(DominoTableView.COLOR_GOLD, DominoTableView.COLOR_DARK_BROWN,
                            "\u2190 Ponta " + leftEnd, "Jogar na ponta " + leftEnd);
                    final View rightButton = table.createButton(DominoTableView.COLOR_GOLD, DominoTableView.COLOR_DARK_BROWN,
                            "Ponta " + rightEnd + " \u2192", "Jogar na ponta " + rightEnd);
                    sidePicker.addView(leftButton, new LinearLayout.LayoutParams(table.dp(130.0f), table.dp(44.0f)));
                    sidePicker.addView(rightButton, new LinearLayout.LayoutParams(table.dp(130.0f), table.dp(44.0f)));
                    table.placeOnTable(sidePicker, table.dp(280.0f), table.dp(58.0f),
                            table.getWidth() / 2.0f, table.getHeight() * 0.69f);
                    // The left button's listener gets code 2 and the right's code 3, each with the
                    // same tile index.
                    leftButton.setOnClickListener(new SeatClickListener(table, choice, 2));
                    rightButton.setOnClickListener(new SeatClickListener(table, choice, 3));
                }
                else {
                    table.sendPlay(choice, fitsLeft ? "left" : "right");
                }
                break;
            }
        }
    }
}
