/*
 * Routes a view click to one of five actions picked by kind, with target cast to the type that
 * action needs: run a stored Runnable, toggle a scroll view, start the next hand of a finished
 * match, play the tile sound, or forward the click to another button.
 */
package app.club;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import java.util.UUID;

// Click handler that runs one of several actions, chosen by kind.
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((Runnable[]) this.target)[0].run();
                return;
            case 1:
                {
                    ScrollView scrollView = (ScrollView) this.target;
                    // Each click toggles between shown and removed from layout: VISIBLE becomes
                    // GONE, and any other state becomes VISIBLE.
                    scrollView.setVisibility(scrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    return;
                }
            case 2:
                {
                    RoomTimer timer = (RoomTimer) this.target;
                    DominoGame match = timer.match;
                    if (match.finished) {
                        // Energy cost of a new hand; for example, pass value 10 with 4 players
                        // costs 10 × (59 − 28) = 310, and with 2 players 10 × 45 = 450.
                        long cost = timer.match.passValue * (59 - timer.match.activePlayers.size() * 7);
                        if (timer.energy < cost) {
                            timer.showNotice("Energia de treino", "Receba mais energia no menu ou continue em um treino grátis.");
                            return;
                        }
                        long[] balances = timer.match.balances();
                        // Folds the finished hand's results into the running totals before the
                        // match is replaced; balances and baseline must each hold at least 4
                        // entries.
                        for (int index = 0; index < 4; index++) timer.baseline[index] += balances[index];
                        // The first winner, if any, becomes the starting seat of the new hand;
                        // with no winner, null is passed.
                        Integer startSeat = timer.match.winners.isEmpty() ? null : (Integer) timer.match.winners.get(0);
                        int revision = timer.match.revision;
                        timer.match = new DominoGame(timer.match.activePlayers.size(), timer.match.passValue, startSeat);
                        // The revision keeps rising across hands: it is the table's state version, and
                        // the view drops a state of the same table with a lower one.
                        timer.match.revision = revision + 1;
                        timer.round++;
                        timer.roundId = UUID.randomUUID().toString();
                        timer.settled = false;
                        timer.bonusTime = false;
                        timer.deadline = System.currentTimeMillis() + 60_000L;
                        timer.nextTickTime = System.currentTimeMillis() + 850L;
                        timer.saveState();
                        timer.refreshView();
                    }
                    return;
                }
            case 3:
                ((SoundManager) this.target).playEffect("tile", null);
                return;
            default:
                ((Button) this.target).performClick();
        }
    }
}
