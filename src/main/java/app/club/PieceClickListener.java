package app.club;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two click behaviours chosen by constructor: mode 0 selects one of four avatars, and mode 1 tries
 * to play a tile. The fields change type with the mode.
 */
public final class PieceClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object data;
    public final int choice;
    public final Object payload;

    public PieceClickListener(final int[] target, final int choice, final boolean[] data, final PlayerAvatarView[] payload) {
        mode = 0;
        this.target = target;
        this.choice = choice;
        this.data = data;
        this.payload = payload;
    }

    public PieceClickListener(final DominoTableView target, final JSONObject data, final int choice, final JSONObject payload) {
        this.mode = 1;
        this.target = target;
        this.data = data;
        this.choice = choice;
        this.payload = payload;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            // Writes through one-element arrays so the code that created them sees the choice.
            case 0:
                ((int[]) target)[0] = choice;
                ((boolean[]) data)[0] = false;
                // The payload must hold at least 4 avatars. The chosen one stays opaque and the
                // rest drop to half alpha.
                final PlayerAvatarView[] array = (PlayerAvatarView[]) payload;
                for (int i = 0; i < 4; ++i) {
                    array[i].setAlpha((i == choice) ? 1.0f : 0.5f);
                }
                break;
            default: {
                final DominoTableView view2 = (DominoTableView) this.target;
                final JSONObject jsonObject = (JSONObject) this.data;
                final JSONObject jsonObject2 = (JSONObject) this.payload;
                final ClubNavigator host = view2.listener;
                final JSONArray optJSONArray = jsonObject2.optJSONArray("board");
                final int choice = this.choice;
                // On an empty board the opening tile must be a double (low equals high) unless
                // passMode is "plus"; an opening play always goes "right".
                if (optJSONArray == null || optJSONArray.length() == 0) {
                    if (!"plus".equals(view2.state.optString("passMode")) && jsonObject.optInt("low") != jsonObject.optInt("high")) {
                        host.showNotice("Saída", "A saída deve ser um gabão.");
                    }
                    else {
                        view2.sendPlay(choice, "right");
                    }
                    break;
                }
                // The open ends are the left value of the first board tile and the right value of
                // the last.
                final int optInt = optJSONArray.optJSONObject(0).optInt("left");
                final int optInt2 = optJSONArray.optJSONObject(optJSONArray.length() - 1).optInt("right");
                final boolean b = jsonObject.optInt("low") == optInt || jsonObject.optInt("high") == optInt;
                final boolean b2 = jsonObject.optInt("low") == optInt2 || jsonObject.optInt("high") == optInt2;
                if (!b && !b2) {
                    host.showNotice("Peça sem encaixe", "Essa peça não encaixa em nenhuma ponta.");
                    break;
                }
                view2.highlightedTile = choice;
                view2.rebuildTable();
                // The player chooses a side only when the tile fits both ends and those ends
                // differ: with ends 3 and 5, tile 3|5 shows two buttons.
                if (b && b2 && optInt != optInt2) {
                    // The tile fits both ends: let the player pick the side.
                    final LinearLayout linearLayout = new LinearLayout(view2.getContext());
                    linearLayout.setOrientation(0);
                    linearLayout.setGravity(17);
                    linearLayout.setBackground(view2.roundedBackground(-316137188, DominoTableView.COLOR_GOLD, 15.0f));
                    final View button = view2.createButton(DominoTableView.COLOR_GOLD, DominoTableView.COLOR_DARK_BROWN,
                            "\u2190 Ponta " + optInt, "Jogar na ponta " + optInt);
                    final View button2 = view2.createButton(DominoTableView.COLOR_GOLD, DominoTableView.COLOR_DARK_BROWN,
                            "Ponta " + optInt2 + " \u2192", "Jogar na ponta " + optInt2);
                    linearLayout.addView(button, new LinearLayout.LayoutParams(view2.dp(130.0f), view2.dp(44.0f)));
                    linearLayout.addView(button2, new LinearLayout.LayoutParams(view2.dp(130.0f), view2.dp(44.0f)));
                    view2.placeOnTable(linearLayout, view2.dp(280.0f), view2.dp(58.0f),
                            view2.getWidth() / 2.0f, view2.getHeight() * 0.69f);
                    button.setOnClickListener(new SeatClickListener(view2, choice, 2));
                    button2.setOnClickListener(new SeatClickListener(view2, choice, 3));
                }
                else {
                    // A tile fitting one end plays there. With equal ends, such as 4 and 4, it
                    // plays "left".
                    view2.sendPlay(choice, b ? "left" : "right");
                }
                break;
            }
        }
    }
}
