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
        // kind fixes the type of target: 0 is a Runnable array, 1 a ScrollView, 2 a RoomTimer, 3 a
        // SoundManager, and anything else a Button. A mismatch throws ClassCastException on click.
        switch (this.kind) {
            case 0:
                ((Runnable[]) this.target)[0].run();
                return;
            case 1:
                {
                    ScrollView target = (ScrollView) this.target;
                    // 0 is VISIBLE and 8 is GONE, so each click toggles between shown and removed
                    // from layout.
                    target.setVisibility(target.getVisibility() == 0 ? 8 : 0);
                    return;
                }
            case 2:
                {
                    RoomTimer target = (RoomTimer) this.target;
                    DominoGame match = target.match;
                    // Clicks before the match has finished do nothing.
                    if (match.finished) {
                        // The cost falls as seats fill: passValue 10 with 4 players costs 10 × (59
                        // − 28) = 310.
                        long cost = target.match.passValue * (59 - target.match.activePlayers.size() * 7);
                        if (target.energy < cost) {
                            target.showNotice("Energia de treino", "Receba mais energia no menu ou continue em um treino grátis.");
                            return;
                        }
                        long[] balances = target.match.balances();
                        // The finished match's four balances are added to baseline before the
                        // match object is replaced.
                        for (int index = 0; index < 4; index++) target.baseline[index] += balances[index];
                        // The first winner, if any, is passed into the next match; it is null when
                        // the list is empty.
                        Integer aiSeat = target.match.winners.isEmpty() ? null : (Integer) target.match.winners.get(0);
                        int revision = target.match.revision;
                        target.match = new DominoGame(target.match.activePlayers.size(), target.match.passValue, aiSeat);
                        // The revision keeps rising across hands: it is the table's state version, and
                        // the view drops a state of the same table with a lower one.
                        target.match.revision = revision + 1;
                        target.round++;
                        target.roundId = UUID.randomUUID().toString();
                        target.settled = false;
                        target.bonusTime = false;
                        // The next round gets a one-minute deadline and a first tick after 850 ms.
                        // It is saved only once every field is set.
                        target.deadline = System.currentTimeMillis() + 60_000L;
                        target.nextTickTime = System.currentTimeMillis() + 850L;
                        target.saveState();
                        target.refreshView();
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
