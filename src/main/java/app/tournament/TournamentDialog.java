/*
 * Builds the dialog for one tournament from its JSON and sends the related list and action
 * requests through the API client. showTournament turns status, prizes, schedule, bracket phases
 * and owner rights into a column of action rows. Each row's runnable receives this instance, so
 * row clicks call back into it. The busy flag lets fetchOnce run only one signed request at a
 * time. Each call to showTournament replaces the previous dialog.
 */
package app.tournament;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galronor.app.MainActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import app.club.ApiClient;
import app.club.DialogActionRunnable;
import app.club.TournamentActionRunnable;
import app.club.TournamentActionTask;
import app.club.TournamentCreateRunnable;
import app.club.TournamentTestAction;
import app.club.UiBuilder;
import app.dispatch.ActionDispatcher;
import app.dispatch.ReplyDispatcher;

public final class TournamentDialog {
   public final MainActivity activity;
   public final ApiClient api;
   public final JSONObject club;
   /**
    * Not final, so the completion callback can be swapped after construction.
    */
   public Runnable onDone;
   public final Consumer listener;
   public Dialog dialog;
   /**
    * Set by fetchOnce while a signed request is in flight.
    */
   public boolean busy = false;
   public String selectedId = "";

   public TournamentDialog(MainActivity activity, ApiClient client, JSONObject club, Runnable onDone, Consumer listener) {
      this.activity = activity;
      this.api = client;
      this.club = club;
      this.onDone = onDone;
      this.listener = listener;
   }

   public final void reloadTournaments() {
      // The list is filtered by the club's id, and the reply goes to ReplyDispatcher with code 20
      // and this instance.
      this.api.fetch("/tournaments?clubID=" + this.club.optString("id"), new ReplyDispatcher(20, this));
   }

   public final void fetchOnce(String path, JSONObject body, Runnable onComplete) {
      // A call made while another is pending is dropped, not queued, and its onComplete is never
      // handed on. The flag is set before sending so that a second tap is refused at once.
      if(!this.busy) {
         this.busy = true;
         this.api.sendSigned(path, body, new ActionDispatcher(this, 20, onComplete));
      }
   }

   public final void showTournament(JSONObject tournament) {
      Activity activity = this.activity;
      String tournamentId = tournament.optString("id");
      boolean registration = "registration".equals(tournament.optString("status"));
      // JSONObject.isNull is true both for an explicit null and for a missing key, so a tournament
      // without scheduledAt counts as unscheduled.
      boolean unscheduled = tournament.isNull("scheduledAt");
      JSONObject club = this.club;
      // Owner rights need both the club's isOwner flag and the tournament belonging to this same
      // club; an owner of another club sees no owner rows.
      boolean owner = club.optBoolean("isOwner") && club.optString("id").equals(tournament.optString("clubID"));
      LinearLayout layout = UiBuilder.makeVerticalLayout(activity, 18);
      String status;
      if("registration".equals(tournament.optString("status"))) {
         status = "Inscrições abertas";
      } else {
         status = "Em andamento";
      }

      // The header reads as status upper-cased in pt-BR, the name, and entrants over maximum; for
      // example, 3 of 8 shows "3/8 inscritos".
      UiBuilder.addWithTopMargin(layout, UiBuilder.buildGuideHeader(activity, status.toUpperCase(new Locale("pt", "BR")), tournament.optString("name"), tournament.optInt("entrants") + "/" + tournament.optInt("maxPlayers") + " inscritos · entrada " + UiBuilder.formatAmount(tournament.optLong("entry")) + " energia"), 0);
      this.addRow(layout, "Premiação garantida", UiBuilder.formatAmount(tournament.optLong("guaranteed")) + " energia", null);
      JSONArray prizes = tournament.optJSONArray("prizes");
      if(prizes != null) {
         for(int index = 0; index < prizes.length(); ++index) {
            // Positions are one-based, so index 0 becomes "1º lugar" and index 2 becomes "3º
            // lugar".
            this.addRow(layout, (index + 1) + "º lugar", UiBuilder.formatAmount(prizes.optLong(index)) + " energia", null);
         }
      }

      if(!unscheduled) {
         long scheduledAt = tournament.optLong("scheduledAt");
         this.addRow(layout, "Início programado", DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale("pt", "BR")).format(new Date(scheduledAt)) + " · mínimo " + tournament.optInt("minPlayers") + " inscritos", null);
      }

      if(registration) {
         boolean registered = tournament.optBoolean("isRegistered");
         String actionTitle;
         if(registered) {
            actionTitle = "Cancelar inscrição";
         } else {
            actionTitle = "Inscrever-se";
         }

         String actionText;
         if(registered) {
            actionText = "A inscrição será devolvida ao clube de origem";
         } else {
            actionText = "Usar a energia de " + club.optString("name");
         }

         // The same row either registers or cancels, and the current registered flag is passed to
         // the runnable so it knows which to do.
         this.addRow(layout, actionTitle, actionText, new DialogActionRunnable(3, this, tournament, tournamentId, registered));
         // A reminder needs a start time, so it is offered only for scheduled tournaments that are
         // still open for registration.
         if(!unscheduled) {
            boolean reminderOn = tournament.optBoolean("reminderEnabled");
            String reminderTitle;
            if(reminderOn) {
               reminderTitle = "Desativar lembrete";
            } else {
               reminderTitle = "Lembrar 15 minutos antes";
            }

            this.addRow(layout, reminderTitle, "Aviso na caixa de notificações do jogo", new TournamentActionTask(this, tournamentId, reminderOn));
         }
      }

      JSONArray phases = tournament.optJSONArray("phases");
      if(phases != null) {
         for(int phaseIndex = 0; phaseIndex < phases.length(); ++phaseIndex) {
            JSONObject phase = phases.optJSONObject(phaseIndex);
            if(phase != null) {
               UiBuilder.addWithTopMargin(layout, UiBuilder.makeTextView(activity, "FASE " + phase.optInt("number"), 14, true), 24);
               JSONArray matches = phase.optJSONArray("matches");
               if(matches != null) {
                  for(int matchIndex = 0; matchIndex < matches.length(); ++matchIndex) {
                     JSONObject match = matches.optJSONObject(matchIndex);
                     if(match != null) {
                        StringBuilder summary = new StringBuilder();
                        JSONArray players = match.optJSONArray("players");
                        if(players != null) {
                           for(int playerIndex = 0; playerIndex < players.length(); ++playerIndex) {
                              JSONObject player = players.optJSONObject(playerIndex);
                              if(player != null) {
                                 String mark;
                                 // A player is marked as advancing when their id equals the
                                 // match's winner; an absent winner gives an empty string, which
                                 // matches no id unless a player also has an empty id.
                                 if(player.optString("id").equals(match.optString("winner"))) {
                                    mark = " · classificado";
                                 } else {
                                    mark = "";
                                 }

                                 summary.append(player.optString("name")).append(": ").append(player.optInt("score")).append(" pontos").append(mark).append('\n');
                              }
                           }
                        }

                        // trim drops the newline after the last player, and a match with no valid
                        // players gets an empty summary.
                        this.addRow(layout, match.optString("name"), summary.toString().trim(), new TournamentTestAction(this, match, 1));
                     }
                  }
               }
            }
         }
      }

      if(owner) {
         // Starting and test bots are offered only before start-up, that is, during registration
         // with no scheduled time, while cancel stays available to the owner in every state.
         if(registration && unscheduled) {
            this.addRow(layout, "Iniciar torneio", "Ao menos dois inscritos; a grade será criada pelo servidor", new TournamentActionRunnable(this, tournamentId, 2));
            this.addRow(layout, "Bots para teste", "Identificados como teste; usam energia da reserva", new TournamentTestAction(this, tournament, 2));
         }

         this.addRow(layout, "Cancelar torneio", "O servidor devolverá os recursos conforme as regras", new TournamentActionRunnable(this, tournamentId, 3));
      }

      // These two rows appear for every viewer; both use TournamentCreateRunnable, with mode 3 and
      // mode 0.
      this.addRow(layout, "Atualizar grade", "Consultar placares e inscrições atuais", new TournamentCreateRunnable(this, 3));
      this.addRow(layout, "Voltar aos torneios", "Lista de torneios", new TournamentCreateRunnable(this, 0));
      Dialog previous = this.dialog;
      // The new dialog is shown before the old one is dismissed, and the field then points at the
      // dialog now on screen.
      this.dialog = UiBuilder.showContentDialog(activity, "Torneio", layout, true);
      if(previous != null) {
         previous.dismiss();
      }
   }

   public final void addRow(LinearLayout layout, String title, String text, Runnable action) {
      // Every row has the same 10-unit top spacing, and a null action is passed through to
      // UiBuilder unchanged.
      UiBuilder.addWithTopMargin(layout, UiBuilder.buildActionRow(this.activity, title, text, action), 10);
   }

   public final EditText createInputField(String hint, String text, boolean numeric) {
      Activity activity = this.activity;
      EditText field = new EditText(activity);
      field.setTextColor(-13228774);
      field.setHint(hint);
      field.setText(text);
      field.setSingleLine();
      if(numeric) {
         // The decimal flag lets a decimal point be typed, but not a sign, since the signed flag
         // is not set.
         field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      }

      return field;
   }

}
