/*
 * Runs one of three shop actions by kind: reload the economy, show a history dialog built from the
 * economy's history array, or post an empty body to /economy/daily. The history view reads
 * EconomyScreen.economy directly, so it must be non-null when kind 1 runs.
 */
package app.club;

import android.widget.LinearLayout;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ações adiadas da loja: recarregar a economia, mostrar o histórico de recursos e chamar /economy/daily.
 */
public final class RewardsTask implements Runnable {
    public final int kind;
    public final EconomyScreen screen;

    public RewardsTask(EconomyScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> screen.reloadEconomy();
            case 1 -> {
                EconomyScreen shop = screen;
                MainActivity activity = shop.activity;
                LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
                UiBuilder.addWithTopMargin(content, UiBuilder.buildGuideHeader(activity, "SEUS RECURSOS", "Histórico",
                        "Créditos e gastos confirmados pelo servidor"), 0);

                // A missing or empty history array shows a placeholder line instead of rows.
                JSONArray history = shop.economy.optJSONArray("history");
                if (history == null || history.length() == 0) {
                    UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity,
                            "Nenhuma movimentação por enquanto.", 14, false), 20);
                } else {
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject item = history.optJSONObject(i);
                        // Entries that are not JSON objects are skipped rather than failing the
                        // whole list.
                        if (item == null) continue;
                        String currency = item.optString("currency");
                        // Diamonds get their sign added by hand: 5 becomes "+5 diamantes", -3
                        // stays "-3 diamantes", and 0 shows "0 diamantes". Every other currency is
                        // shown as energy through formatSignedAmount.
                        String title = "diamonds".equals(currency)
                                ? (item.optLong("amount") > 0 ? "+" : "") + item.optLong("amount") + " diamantes"
                                : UiBuilder.formatSignedAmount(item.optLong("amount")) + " energia";
                        // The row's subtitle joins the reason and the formatted at timestamp with
                        // a middle dot.
                        LinearLayout row = UiBuilder.buildActionRow(activity, title,
                                item.optString("reason") + " · " + EconomyScreen.formatTimestamp(item.optDouble("at")), null);
                        UiBuilder.addWithTopMargin(content, row, 12);
                    }
                }
                // The dialog opens only after every row has been added to content.
                UiBuilder.showContentDialog(activity, "Histórico de recursos", content, true);
            }
            default -> {
                EconomyScreen shop = screen;
                // Marks the history seen, marks refreshing, then posts an empty body to
                // /economy/daily with no success message.
                shop.markHistorySeen();
                shop.refreshing = true;
                shop.sendRequest("/economy/daily", ApiClient.jsonOf(), null);
            }
        }
    }
}
