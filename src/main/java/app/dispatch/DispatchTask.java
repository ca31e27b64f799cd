/*
 * Runs one of five actions chosen by a numeric kind, using three untyped slots whose meaning
 * depends on that kind. Depending on the kind, it applies a downloaded club cover to its view and
 * cache, builds a club control dialog, sends a club appearance update, closes a dialog and hands a
 * response on, or forwards a table command to its listener. All four fields are set once by a
 * constructor and only read by run.
 */
package app.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.json.JSONObject;

import app.club.ActivityCallback3;
import app.club.ApiClient;
import app.club.ClubCoverView;
import app.club.DialogClickListener2;
import app.club.DominoTableView;
import app.club.LeagueScreen;
import app.club.PhotoUploader;
import app.club.UiBuilder;

// One Runnable for several actions; kind chooses which one runs.
public final class DispatchTask implements Runnable {

   /**
    * Selects the branch in run; values 3 to 7 act.
    */
   public final int kind;

   /**
    * Its type depends on kind, for example ApiClient for 3 and Dialog for 6.
    */
   public final Object target;

   public final Object data;

   public final Object extra;

   /**
    * Takes kind last, though it is assigned first.
    */
   public DispatchTask(Object target, Object data, Object extra, int kind) {
      this.kind = kind;
      this.target = target;
      this.data = data;
      this.extra = extra;
   }

   @Override
   public final void run() {
      // Each kind casts target, data and extra to fixed types; mismatched arguments fail with
      // ClassCastException. Any kind outside 3 to 7 does nothing.
      switch(kind){
      case 3:
         ApiClient client = (ApiClient) target;
         // Nothing is decoded or cached once the client's closed flag is set.
         if (!client.closed){
            RoundProofVerifier request = (RoundProofVerifier) data;
            byte[] imageBytes = (byte[]) extra;
            ClubCoverView coverView = (ClubCoverView) request.view;
            int revision = request.revision;
            String coverId = (String) request.key;
            Bitmap bitmap = null;
            // Decodes only if bytes arrived and the view still shows the requested revision; a
            // request for revision 4 reaching a view now at 5 changes nothing.
            if (imageBytes != null && coverView.revision == revision){
               bitmap = ClubCoverView.decodeCover(imageBytes);
            }
            // A failed decode leaves both the cache and the view unchanged.
            if (bitmap != null){
               ClubCoverView.coverCache.put(coverId, bitmap);
               coverView.cover = bitmap;
               // Requests a redraw so the new cover appears.
               coverView.invalidate();
            }
         }
         break;
      case 4:
         LeagueScreen leagueScreen = (LeagueScreen) target;
         String clubId = (String) data;
         JSONObject club = (JSONObject) extra;
         JSONObject control = club.optJSONObject("control");
         Activity activity = leagueScreen.activity;
         LinearLayout layout = UiBuilder.makeVerticalLayout(activity, 18);
         Switch blocked = new Switch(activity);
         blocked.setText("Bloquear novas entradas deste clube");
         blocked.setTextColor(-13228774);
         // A missing control object gives an unchecked switch.
         blocked.setChecked(control != null && control.optBoolean("blocked"));
         UiBuilder.addWithTopMargin(layout, blocked, 0);
         EditText weeklyLoss = leagueScreen.createField("Limite semanal de perda em energia (vazio = livre)", true);
         // An absent or null lossLimit leaves the field empty.
         if (control != null && !control.isNull("lossLimit")) {
            weeklyLoss.setText(UiBuilder.formatAmount(control.optLong("lossLimit")));
         }
         UiBuilder.addWithTopMargin(layout, weeklyLoss, 18);
         UiBuilder.addWithTopMargin(layout, UiBuilder.makeTextView(activity, "O limite considera a semana de Manaus. Uma mão distribuída termina normalmente. Não altera as carteiras.", 14, false), 14);
         View saveControl = UiBuilder.makeButton(activity, "Salvar controle", true);
         UiBuilder.addWithTopMargin(layout, saveControl, 18);
         Dialog controlDialog = UiBuilder.showContentDialog(activity, club.optString("name"), layout, true);
         // The listener is attached after the dialog exists so it can be given that dialog.
         saveControl.setOnClickListener(new DialogClickListener2(leagueScreen, weeklyLoss, blocked, clubId, club, controlDialog, 2));
         break;
      case 5:
         PhotoUploader uploader = (PhotoUploader) target;
         Button button = (Button) data;
         JSONObject appearance = (JSONObject) extra;
         // Marks saving and disables the button before the signed request; the reply goes to an
         // ActionDispatcher of kind 14 holding the button.
         uploader.saving = true;
         button.setEnabled(false);
         uploader.api.sendSigned("/clubs/appearance", appearance, new ActionDispatcher(uploader, 14, button));
         break;
      case 6:
         Dialog dialog = (Dialog) target;
         ActivityCallback3 callback = (ActivityCallback3) data;
         JSONObject response = (JSONObject) extra;
         // The dialog is dismissed before the callback sees the response.
         dialog.dismiss();
         callback.dispatch(response);
         break;
      case 7:
         DominoTableView table = (DominoTableView) target;
         String actionType = (String) data;
         JSONObject command = (JSONObject) extra;
         // Passes the action type and command on unchanged.
         table.listener.command(actionType, command);
         break;
      }
   }

   /**
    * Shortcut for the cover branch that fixes kind 3.
    */
   public DispatchTask(ApiClient outer, RoundProofVerifier rpv, byte[] bytes, String key) {
      this.kind = 3;
      this.target = outer;
      this.data = rpv;
      this.extra = bytes;
   }

}
