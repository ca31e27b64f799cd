/*
 * Runs one of four club-screen actions chosen by kind: reload transfers, open the rename dialog,
 * load a league jackpot, or switch to the members tab.
 */
package app.club;

/**
 * Ações adiadas da tela do clube.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final ClubScreen screen;

    public DeferredTask(ClubScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> screen.loadTransfers(null);
            case 1 -> screen.showRenameDialog();
            case 2 -> new LeagueScreen(screen.activity, screen.api, screen.club,
                    new ClubActionRunnable2(screen, 7)).loadJackpot();
            // Reached by kind 3 and by any higher kind.
            default -> {
                screen.tab = 1;
                screen.loadMembers();
            }
        }
    }
}
