package app.dispatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.galronor.app.MainActivity;

import app.callback.IntentHandler;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

import app.completion.Completion;

import org.json.JSONObject;

import app.club.ActivityCallback3;
import app.ui.ApiClient;
import app.club.ClubCoverView;
import app.club.DialogClickListener2;
import app.club.DominoTableView;
import app.club.LeagueScreen;
import app.club.PhotoUploader;
import app.club.UiBuilder;

import app.fonts.FontProviderHolder;
import app.fonts.FontProviderState;
import app.fonts.FontRequestRunnable;

import app.event.EventPayload;
import app.event.EventRecord;

import app.fontconfig.FontProviders;

import app.dispatch2.ActionDispatcher;
import app.dispatch2.RoundProofVerifier;

import app.scheduling.Scheduler;
import app.execution.SchedulerHolder;

import app.intents.IntentReceiver;

import app.emoji.EmojiInitializer;

import app.fontrequest.FontRequestCallback;

import app.backend.TransportFactory;

import app.transport.TransportBackend;

// Runnable com várias ações; kind escolhe qual delas executar.
public final class DispatchTask implements Runnable {

   public final int kind;

   public final Object target;

   public final Object data;

   public final Object extra;

   public DispatchTask(Object target, Object data, Object extra, int kind) {
      this.kind = kind;
      this.target = target;
      this.data = data;
      this.extra = extra;
   }

   @Override
   public final void run() {
      // Each kind casts target, data and extra to fixed types; mismatched arguments fail with
      // ClassCastException. Any kind outside 0 to 7 runs the default branch.
      switch(kind){
      case 0: {
         EventScheduler scheduler = (EventScheduler) target;
         EventRecord record = (EventRecord) data;
         String backendName = record.backendName;
         EventPayload payload = (EventPayload) extra;
         Logger logger = EventScheduler.LOGGER;
         // Failures from lookup, decorate or submit are only logged; nothing is rethrown to the
         // caller.
         try {
            TransportBackend backend = scheduler.backendRegistry.get(backendName);
            if (backend == null) {
               String message = "Transport backend '" + backendName + "' is not registered";
               logger.warning(message);
               new IllegalArgumentException(message);
            } else {
               EventPayload decorated = ((TransportFactory) backend).decorate(payload);
               SchedulerHolder holder = scheduler.guard;
               // The decorated payload is queued, not the original one.
               QueuedTask task = new QueuedTask(scheduler, record, decorated, 0);
               ((Scheduler) holder).submit(task);
            }
         } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
         }
         break;
      }
      case 1: {
         IntentReceiver receiver = (IntentReceiver) target;
         Intent intent = (Intent) data;
         Completion completion = (Completion) extra;
         // The finally block completes the completion even when handleIntent throws; the exception
         // still propagates afterwards.
         try {
            receiver.handleIntent(intent);
         } finally {
            completion.complete(null);
         }
         break;
      }
      case 2:
         MainActivity.onDialogResult((MainActivity) target, (Dialog) data, (JSONObject) extra);
         break;
      case 3:
         ApiClient client = (ApiClient) target;
         // Results that arrive after the client is closed are dropped without touching the view.
         if (!client.closed){
            RoundProofVerifier request = (RoundProofVerifier) data;
            byte[] imageBytes = (byte[]) extra;
            ClubCoverView coverView = (ClubCoverView) request.view;
            int revision = request.revision;
            String coverId = (String) request.key;
            Bitmap bitmap = null;
            // The cover is decoded only when bytes arrived and the view's revision still equals
            // the request's; a view that has since moved to another cover discards this stale
            // result.
            if (imageBytes != null && coverView.revision == revision){
               bitmap = ClubCoverView.decodeCover(imageBytes);
            }
            if (bitmap != null){
               // Only a successful decode is cached and shown, so a null or undecodable image
               // leaves the current cover untouched.
               ClubCoverView.coverCache.put(coverId, bitmap);
               coverView.cover = bitmap;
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
         // A club without a control object shows the switch unchecked.
         blocked.setChecked(control != null && control.optBoolean("blocked"));
         UiBuilder.addWithTopMargin(layout, blocked, 0);
         EditText weeklyLoss = leagueScreen.createField("Limite semanal de perda em energia (vazio = livre)", true);
         // An absent or JSON-null lossLimit leaves the field empty, which the label presents as no
         // limit.
         if (control != null && !control.isNull("lossLimit")) {
            weeklyLoss.setText(UiBuilder.formatAmount(control.optLong("lossLimit")));
         }
         UiBuilder.addWithTopMargin(layout, weeklyLoss, 18);
         UiBuilder.addWithTopMargin(layout, UiBuilder.makeTextView(activity, "O limite considera a semana de Manaus. Uma mão distribuída termina normalmente. Não altera as carteiras.", 14, false), 14);
         View saveControl = UiBuilder.makeButton(activity, "Salvar controle", true);
         UiBuilder.addWithTopMargin(layout, saveControl, 18);
         Dialog controlDialog = UiBuilder.showContentDialog(activity, club.optString("name"), layout, true);
         // The listener is attached after the dialog exists so it can be handed that dialog.
         saveControl.setOnClickListener(new DialogClickListener2(leagueScreen, weeklyLoss, blocked, clubId, club, controlDialog, 2));
         break;
      case 5:
         PhotoUploader pu = (PhotoUploader) target;
         Button b = (Button) data;
         JSONObject appearance = (JSONObject) extra;
         pu.hasImage = true;
         // The button is disabled before the signed request is sent, and the dispatcher receives
         // the same button.
         b.setEnabled(false);
         pu.api.sendSigned("/clubs/appearance", appearance, new ActionDispatcher(pu, 14, b));
         break;
      case 6:
         Dialog d = (Dialog) target;
         ActivityCallback3 cb = (ActivityCallback3) data;
         JSONObject response = (JSONObject) extra;
         // The dialog is dismissed before the response is dispatched.
         d.dismiss();
         cb.dispatch(response);
         break;
      case 7:
         DominoTableView table = (DominoTableView) target;
         String actionType = (String) data;
         JSONObject command = (JSONObject) extra;
         table.listener.command(actionType, command);
         break;
      default:
         EmojiInitializer initializer = (EmojiInitializer) target;
         FontRequestCallback callback = (FontRequestCallback) data;
         ThreadPoolExecutor executor = (ThreadPoolExecutor) extra;
         try {
            FontProviderHolder holder = FontProviders.forContext((Context) initializer.context);
            if (holder != null) {
               FontProviderHolder provider = holder;
               FontProviderState state = (FontProviderState) provider.state;
               // The loading executor is assigned under the state's lock before load is requested.
               synchronized (state.lock) {
                  state.loadingExecutor = executor;
               }
               provider.state.load(new FontRequestRunnable(callback, executor));
               // Returning here skips the shutdown below, so the executor stays alive for the font
               // load it was just given.
               return;
            }
            throw new RuntimeException("EmojiCompat font provider not available on this device.");
         }
         catch (Throwable th) {
            callback.onFailed(th);
            executor.shutdown();
         }
         break;
      }
   }

   /**
    * Fixes kind to 0.
    */
   public DispatchTask(EventScheduler scheduler, EventRecord record, IntentHandler handler, EventPayload payload) {
      kind = 0;
      target = scheduler;
      data = record;
      extra = payload;
   }

   /**
    * Fixes kind to 3.
    */
   public DispatchTask(ApiClient outer, RoundProofVerifier rpv, byte[] bytes, String key) {
      this.kind = 3;
      this.target = outer;
      this.data = rpv;
      this.extra = bytes;
   }

}
