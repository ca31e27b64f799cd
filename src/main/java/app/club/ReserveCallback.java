/*
 * Handles the API reply for two confirmation dialogs, chosen by which constructor was used. Mode 0
 * confirms a code for MainActivity; mode 1 finishes authenticator setup on the account screen. The
 * shared Object fields are cast differently in each mode. Both modes re-enable the button first.
 * An error shows a message and leaves the input and dialog open, while success clears the input
 * and dismisses the dialog.
 */
package app.club;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class ReserveCallback implements EventListener {

    public final int mode;
    public final Button button;

    /**
     * A MainActivity in mode 0, an AccountScreen in mode 1.
     */
    public final Object owner;

     /**
      * The boolean[] finished flag in mode 0, the security dialog in mode 1.
      */
     public final Object state;

    public final EditText input;

    public final Dialog dialog;

     /**
      * An ActivityCallback in mode 0, the account JSON in mode 1.
      */
     public final Object payload;

    public ReserveCallback(Button button, MainActivity activity, boolean[] finished, EditText input, Dialog dialog, ActivityCallback callback) {
        this.mode = 0;
        this.button = button;
        this.owner = activity;
        this.state = finished;
        this.input = input;
        this.dialog = dialog;
        this.payload = callback;
    }

    public ReserveCallback(AccountScreen screen, Button button, EditText input, Dialog authenticatorDialog, Dialog securityDialog, JSONObject account) {
        this.mode = 1;
        this.owner = screen;
        this.button = button;
        this.input = input;
        this.dialog = authenticatorDialog;
        this.state = securityDialog;
        this.payload = account;
    }

    @Override
    public void onEvent(String error, JSONObject response) {
      switch (mode) {
          case 0 -> {
              // Re-enabled on both outcomes so the user can retry after an error.
              button.setEnabled(true);
              if (error != null) {
                  UiBuilder.showMessageDialog(
                          (MainActivity) owner, "Código não confirmado",
                          error, "Entendi", null, null, null);
              } else {
                  ((boolean[]) state)[0] = true;
                  input.setText("");
                  dialog.dismiss();
                  ((ActivityCallback) payload).accept(response);
              }
          }
          // Covers mode 1, the only other value the constructors set.
          default -> {
              AccountScreen screen = (AccountScreen) owner;
              Dialog securityDialog = (Dialog) state;
              JSONObject account = (JSONObject) payload;
              button.setEnabled(true);
              if (error != null) {
                  UiBuilder.showMessageDialog(
                          screen.activity, "Autenticador", error, "Entendi",
                          null, null, null);
              } else {
                  input.setText("");
                  dialog.dismiss();
                  // The security dialog closes too, and the settings are reloaded with the same
                  // account object.
                  securityDialog.dismiss();
                  screen.loadSecuritySettings(account);
              }
          }
      }
    }
}
