/*
 * Runs the whole client UI from one activity. It builds the login, world, clubs, profile,
 * notifications and table screens in code, swaps them in through setScreen, and records the
 * current one in the screen string that back handling, callbacks and polls test. A shared
 * generation counter guards asynchronous work: screen loads bump it, and fetch replies or delayed
 * polls captured under an older number drop their result. Link and notification invites wait in
 * pending fields until handlePendingInvite runs after a lobby load. Table actions pass through
 * command, which may first gather a buy-in, top-up, limits or location before sendTableCommand
 * posts them.
 */
package com.galronor.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.club.AccountScreen;
import app.club.ActionRouter;
import app.club.ApiClient;
import app.club.CancellableRequest;
import app.club.ChallengeDismissListener;
import app.club.ChatDialogController;
import app.club.ClubNavigator;
import app.club.ClickAction2;
import app.club.ClubDataCallback;
import app.club.ClubScreen;
import app.club.CommitmentStore;
import app.club.ProfileClickListener;
import app.club.RoomPoll;
import app.club.DialogClickListener2;
import app.club.DominoTableView;
import app.club.EnergyBonusView;
import app.club.EnergyPassView;
import app.club.HistoryPanel;
import app.club.JoinTableClickListener;
import app.club.LeagueScreen;
import app.club.LobbyView;
import app.club.LocationFinder;
import app.club.NavTabView;
import app.club.RoomTimer;
import app.club.PhotoUploader;
import app.club.PlayerAvatarView;
import app.club.PushNotificationManager;
import app.club.DialogClickListener;
import app.club.DispatchRunnable;
import app.club.SafetyRunnable;
import app.club.SecureStore;
import app.club.SettingsCallback;
import app.club.EconomyScreen;
import app.club.ShopRequestCallback;
import app.club.SoundManager;
import app.club.TransferClickListener2;
import app.club.UiBuilder;
import app.club.WalletHeaderView;
import app.club.WoodTableView;
import app.navigation.ActivityHolder;
import app.dispatch.ActionDispatcher;
import app.dispatch.ReplyDispatcher;

public final class MainActivity extends Activity implements ClubNavigator {

  /**
   * Palette shared by the text, button, field and drawable helpers near the end of the class. INK
   * is the default text colour, GOLD the primary fill and border, and CREAM the page and system
   * bar background.
   */
  private static final int INK = Color.rgb(54, 37, 26);
  private static final int GOLD = Color.rgb(225, 177, 72);
  private static final int CREAM = Color.rgb(249, 243, 228);

  public ApiClient api;
  /**
   * Last /world?catalog=all reply. showWorld, activeTier and worldRoomCard read it, pollWorld
   * replaces it and loggedOut clears it. showWorld falls back to loadWorld while it is null.
   */
  private JSONObject world;
  /**
   * State of the table being shown, replaced by the open, poll and command replies. command, leave
   * and sendTableCommand return early while it is null. returnToWorld reads its worldTierID before
   * clearing it, to choose where to go next.
   */
  private JSONObject room;
  public SecureStore vault;
  private SoundManager audio;
  /**
   * Guard for one signed request at a time from login, table commands, leave, the club forms,
   * marking notifications read and account linking. Each of these sets it before sending and
   * clears it in its reply callback, and their handlers return early while it is true.
   */
  private boolean busy;
  private CancellableRequest google;
  private LocationFinder location;
  private CommitmentStore proofs;
  private EconomyScreen rewards;
  private AccountScreen account;
  private ClubScreen nativeClub;
  /**
   * Cached /economy reply that fills the wallet headers on the world, clubs and profile screens.
   * acceptLogin and loggedOut reset it to null, so balances from the previous session are not
   * drawn for the next one.
   */
  private JSONObject profileEconomy;
  private JSONObject profileMissions;
  /**
   * Cached /lobby reply. handlePendingInvite searches its clubs array for invite codes and
   * roomOpened searches it for the return club; showClubDetail and the profile also use it. Its
   * user object feeds the avatar and the push account.
   */
  public JSONObject lobby;
  /**
   * Open tables from /my-tables, passed to the table view. It starts as an empty array, so a table
   * opened before the first reply still gets a list. refreshActiveTables keeps the old list when a
   * reply fails or lacks tables.
   */
  private JSONArray activeTables = new JSONArray();
  /**
   * Random id sent as the view parameter with room fetches. releaseRoomView sends a DELETE for it
   * and resets it to empty. pollRoom creates a fresh one when it finds it empty, for example after
   * a pause.
   */
  private String roomViewID = "";

  private ScrollView worldScroll;
  /**
   * World tab: 0 draws the tier chips and live rooms, 1 draws the ranking. The value survives
   * rebuilds, so a redraw triggered by a poll keeps the chosen tab.
   */
  private int worldSection;
  /**
   * Name of the current screen; in this class only setScreen assigns it. The names set here are
   * login, loading, world-error, world, clubs-loading, clubs, notifications, profile and table.
   * handleBack also recognises practice, rewards and club-detail.
   */
  public String screen = "";
  public String lobbyFocusedID = "";
  /**
   * selectedTier is the tier the hero button joins; filterTier only narrows the room list. A tier
   * chip sets both, while the Todas chip clears the filter and leaves the join tier as it was.
   */
  private String selectedTier = "";
  private String filterTier = "";
  /**
   * Invite targets waiting for the lobby: a room code, a numeric club invite code from a link, and
   * a club id from a notification. captureInvite fills them and handlePendingInvite consumes and
   * clears them.
   */
  private String pendingRoomCode = "";
  private String pendingClubCode = "";
  private String pendingNotificationClub = "";
  private String visibleClubID = "";
  /**
   * Club id to reopen when the player leaves a table. roomOpened sets it only for club tables
   * whose club appears in the cached lobby, and returnToWorld reads and clears it.
   */
  private String tableReturnClub = "";
  /**
   * Mission target handed over by the economy screen. loadClubs consumes it after the lobby loads,
   * to open the first club on a particular tab or editor.
   */
  private String pendingMissionDestination = "";
  private RoomTimer practice;

  private DominoTableView table;
  /**
   * Main-thread handler that carries the delayed world, club, room and message polls, the presence
   * tick and the copied-id label reset.
   */
  private final Handler main = new Handler(Looper.getMainLooper());
  private final Runnable presenceTick = this::tickPresence;
  /**
   * Screen and request epoch. Navigation bumps it. Callbacks and polls carry the value they
   * started with and stop when it no longer matches, so replies from an abandoned screen cannot
   * redraw the current one.
   */
  public int generation;
  /**
   * True between onResume and onPause. The room and message polls stop when it is false. The world
   * and club polls keep rescheduling without fetching.
   */
  private boolean foreground;
  private PushNotificationManager push;
  /**
   * Set when the launching intent carried a notification marker. handlePendingInvite uses it to
   * open the notification list or a club when no room code came with it.
   */
  private boolean pendingNotification;

  /**
   * Builds the long-lived helpers, records any invite from the launching intent, and then either
   * shows login or restores the stored session. Invites are captured before the token check, so
   * they wait through a login and are handled after the first lobby load.
   */
  @Override
  public void onCreate(Bundle saved) {
    super.onCreate(saved);
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // The store is created before the API client because the client takes it as a constructor
    // argument.
    vault = new SecureStore(this);
    api = new ApiClient(getString(R.string.api_root), vault);
    audio = new SoundManager(this);
    google = new CancellableRequest(this, api);
    location = new LocationFinder(this);
    proofs = new CommitmentStore(this);
    // The push manager's callback refreshes the inbox, but only while the inbox is on screen.
    push = new PushNotificationManager(this, api, () -> {
      if ("notifications".equals(screen)) loadNotifications();
    });
    account = new AccountScreen(this, api, audio, new ActionRouter(this));
    // The first callback reloads whichever of profile, world or clubs is showing after an economy
    // change. The second stores a mission destination and opens clubs, where loadClubs acts on it.
    rewards = new EconomyScreen(this, api, audio, () -> {
      if ("profile".equals(screen)) {
        loadProfile();
        return;
      }
      if ("world".equals(screen)) {
        loadWorld();
        return;
      }
      if ("clubs".equals(screen)) loadClubs();
    }, destination -> {
      pendingMissionDestination = destination;
      loadClubs();
    });
    // The lambda reads the nativeClub field when it runs, after the assignment has finished. It
    // therefore closes this same club screen before returning to the directory.
    nativeClub = new ClubScreen(this, api, new ActivityHolder(this, () -> {
      nativeClub.close();
      loadClubs();
    }));
    practice = new RoomTimer(this, audio, this::loadProfile);
    captureInvite(getIntent());
    // From Android 13, back is delivered through the dispatcher. On older versions onBackPressed
    // forwards to the same handleBack.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
          OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::handleBack);
    // No stored token means no session, so the login form is shown and the API client keeps no
    // token.
    String token = vault.readToken();
    if (token == null) {
      showLogin(false);
      return;
    }
    api.authToken = token;
    // Operations left unconfirmed by an earlier run are resent before anything else. The club
    // directory loads whether or not that succeeds, and an error is shown on top of it.
    api.resendPending((error, payload) -> {
      loadClubs();
      if (error != null) notice("Operação pendente", error);
    });
  }

  /**
   * setIntent keeps getIntent in step with the newest launch. The world is reloaded only when a
   * session exists and the intent left something pending, because loadWorld calls
   * handlePendingInvite once the lobby arrives.
   */
  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    captureInvite(intent);
    if ((!pendingRoomCode.isEmpty() || !pendingClubCode.isEmpty()
        || pendingNotification) && vault.readToken() != null) loadWorld();
  }

  /**
   * Request code 4072 is the one sendTableCommand uses for location. When a location callback is
   * waiting, a grant starts the fix. A refusal ends the request through finish, with an
   * explanatory message and no fix.
   */
  @Override public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] results) {
    super.onRequestPermissionsResult(requestCode, permissions, results);
    LocationFinder gps = location;
    if (gps != null && requestCode == 4072 && gps.pendingCallback != null) {
      if (gps.activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
          == PackageManager.PERMISSION_GRANTED) gps.requestLocation();
      else gps.finish("Autorize a localização precisa nos ajustes do Android para entrar nesta mesa protegida.",
          null);
    }
    // Code 4074 covers the notification permission. Below Android 13 there is no runtime
    // permission to check, so the else branch enables notifications directly. After either branch,
    // the inbox is redrawn if it is showing.
    PushNotificationManager notifications = push;
    if (notifications != null) {
      MainActivity activity = notifications.activity;
      if (requestCode == 4074) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
          UiBuilder.showMessageDialog(activity, "Notificações",
              "Permissão não concedida. A caixa de notificações continua disponível no app.",
              "Entendi", null, null, null);
        } else {
          notifications.enableNotifications();
        }
        if ("notifications".equals(screen)) loadNotifications();
      }
    }
  }

  /**
   * Handles the image picked for the club photo uploader under code 4073. The result is ignored
   * when the uploader is missing or closed, the pick was cancelled, or no URI came back. Otherwise
   * the uploader is marked as uploading and its button disabled before the upload runs on its
   * executor, off the main thread.
   */
  @Override public void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (nativeClub != null) {
      PhotoUploader uploader = nativeClub.photoUploader;
      if (uploader != null && requestCode == 4073 && !uploader.closed && resultCode == RESULT_OK
          && data != null && data.getData() != null) {
        Uri image = data.getData();
        uploader.uploading = true;
        uploader.uploadButton.setEnabled(false);
        uploader.executor.execute(() -> uploader.upload(image));
      }
    }
  }

  /**
   * Reads two invite sources. Notification extras give a room code of 6 to 16 letters or digits
   * and a club id of up to 80 letters, digits or hyphens; a value that fails its pattern leaves
   * the earlier pending value alone. The extras are then removed, so the same intent is not
   * treated as a new notification later.
   */
  private void captureInvite(Intent intent) {
    if (intent != null && intent.getStringExtra("galronor.notification") != null) {
      pendingNotification = true;
      String room = intent.getStringExtra("galronor.room");
      if (room != null && room.matches("[A-Za-z0-9]{6,16}")) pendingRoomCode = room;
      String club = intent.getStringExtra("galronor.club");
      if (club != null && club.matches("[A-Za-z0-9-]{1,80}")) pendingNotificationClub = club;
      intent.removeExtra("galronor.notification");
      intent.removeExtra("galronor.room");
      intent.removeExtra("galronor.club");
    }
    // Only https links on the app's own host, with or without www, get past this check. For those
    // links, mesa and clube overwrite the pending codes. For example, mesa=AB12CD with clube=4821
    // sets both, while clube=12 fails the 4-to-8-digit rule and clears the club code.
    Uri link = intent == null ? null : intent.getData();
    if (link == null || !"https".equalsIgnoreCase(link.getScheme())
        || !("tablegame.example".equalsIgnoreCase(link.getHost())
        || "www.tablegame.example".equalsIgnoreCase(link.getHost()))) return;
    String room = link.getQueryParameter("mesa");
    String club = link.getQueryParameter("clube");
    pendingRoomCode = room != null && room.matches("[A-Za-z0-9]{6,16}")
        ? room : "";
    pendingClubCode = club != null && club.matches("[0-9]{4,8}")
        ? club : "";
  }

  /**
   * A notification with no room opens its club or the inbox and stops there. Otherwise every
   * pending value is cleared before acting, so a later lobby reload cannot repeat the invite.
   */
  private void handlePendingInvite() {
    if (pendingNotification && pendingRoomCode.isEmpty()) {
      pendingNotification = false;
      String club = pendingNotificationClub;
      pendingNotificationClub = "";
      if (!club.isEmpty()) openNotificationClub(club);
      else loadNotifications();
      return;
    }
    if (pendingRoomCode.isEmpty() && pendingClubCode.isEmpty()) return;
    pendingNotification = false;
    pendingNotificationClub = "";
    String room = pendingRoomCode;
    String club = pendingClubCode;
    pendingClubCode = "";
    pendingRoomCode = "";
    // A club invite code counts as known only when one of the lobby clubs has the same code. An
    // unknown code stops here with a join offer prefilled with that code, so a room from the same
    // link is not opened yet.
    if (!club.isEmpty()) {
      boolean known = false;
      JSONArray clubs = lobby == null ? null : lobby.optJSONArray("clubs");
      if (clubs != null) for (int i = 0; i < clubs.length(); i++) {
        JSONObject entry = clubs.optJSONObject(i);
        if (entry != null && club.equals(entry.optString("code"))) {
          known = true;
          break;
        }
      }
      if (!known) {
        new AlertDialog.Builder(this)
            .setTitle("Convite para clube")
            .setMessage("Peça entrada no clube " + club + " para participar das mesas.")
            .setNegativeButton("Agora não", null)
            .setPositiveButton("Pedir entrada", (dialog, which) -> clubForm(false, club))
            .show();
        return;
      }
    }
    // A room code takes precedence. A known club code with no room just reopens the directory.
    if (!room.isEmpty()) openRoom(room);
    else if (!club.isEmpty()) loadClubs();
  }

  @Override public void onBackPressed() {
    handleBack();
  }

  @Override public void showHistory(String roomCode) {
    new HistoryPanel(this, api, proofs, roomCode).loadHistory();
  }

  @Override public void showRules() {
    UiBuilder.showGameGuide(this, room);
  }

  /**
   * Nothing opens for an empty seat, for a spectator (mySeat null), or for the player's own
   * seat.
   */
  @Override public void showReactions(int seat) {
    JSONObject r = room;
    if (r == null) return;
    ApiClient currentApi = api;
    JSONObject seatInfo = r.optJSONArray("seats") == null
        ? null : r.optJSONArray("seats").optJSONObject(seat);
    if (seatInfo == null || r.isNull("mySeat")
        || seat == r.optInt("mySeat")) return;
    // The reaction choices come from ShopRequestCallback, which receives the /economy reply
    // together with the seat and the room snapshot taken above.
    currentApi.fetch("/economy", new ShopRequestCallback(this, currentApi, seatInfo, r, seat));
  }

  /**
   * Back steps one level up. Table overlays close first, then the table returns to its club or the
   * world. Club detail goes to clubs; rewards and notifications go to profile; clubs and profile
   * go to world; world leaves through the default back action. Any other screen name, login and
   * loading included, falls through to the login form.
   */
  private void handleBack() {
    if ("practice".equals(screen)) practice.back();
    else if ("table".equals(screen)) {
      if (table == null || !table.clearOverlay()) returnToWorld();
    } else if ("club-detail".equals(screen)) { nativeClub.close(); loadClubs(); }
    else if ("rewards".equals(screen) || "notifications".equals(screen))
      loadProfile();
    else if ("clubs".equals(screen) || "profile".equals(screen)) loadWorld();
    else if ("world".equals(screen)) super.onBackPressed();
    else showLogin(false);
  }

  /**
   * Restarts the work that onPause stopped. presenceTick is removed before being posted, so a
   * repeated resume cannot queue two ticks. On the table, room and message polls restart under the
   * current generation, since onPause bumped it and ended their old loops.
   */
  @Override public void onResume() {
    super.onResume();
    foreground = true;
    main.removeCallbacks(presenceTick);
    main.post(presenceTick);
    if ("table".equals(screen) && room != null) {
      pollRoom(generation);
      pollTableMessages(generation);
    }
    if (audio != null) {
      audio.ready = true;
      audio.lastState = null;
    }
    if (table != null) table.setActive(true);
    if (practice != null && "practice".equals(screen)) practice.resumeTimer();
  }

  /**
   * Releases the room view and, on the table, bumps generation so the room and message polls end;
   * onResume restarts them. World and club polls are not ended here: they keep rescheduling and
   * skip their fetches while foreground is false.
   */
  @Override public void onPause() {
    foreground = false;
    releaseRoomView();
    main.removeCallbacks(presenceTick);
    if (rewards != null && rewards.rewardBurst != null) {
      rewards.rewardBurst.dismiss();
      rewards.rewardBurst = null;
    }
    if ("table".equals(screen)) generation++;
    if (practice != null && "practice".equals(screen)) practice.pauseTimer();
    if (audio != null) {
      audio.ready = false;
      audio.lastState = null;
      audio.stopAllSounds();
    }
    if (table != null) table.setActive(false);
    super.onPause();
  }

  private void tickPresence() {
  }

  /**
   * Tears down in order. The generation bump first makes late callbacks stale. Then the economy
   * dialogs, practice timer, club screen, location updates, Google request and sounds are stopped.
   * The API client is closed last, and shutdownNow interrupts its running tasks.
   */
  @Override public void onDestroy() {
    generation++;
    EconomyScreen shop = rewards;
    if (shop != null) {
      shop.needsReload = false;
      shop.busy = false;
      shop.requestCounter++;
      if (shop.rewardBurst != null) {
        shop.rewardBurst.dismiss();
        shop.rewardBurst = null;
      }
      Dialog open = shop.currentDialog;
      if (open != null) {
        open.dismiss();
        shop.currentDialog = null;
      }
    }
    RoomTimer training = practice;
    if (training != null) {
      if (training.active) training.pauseTimer();
      training.active = false;
      // The practice tick is removed from its handler after the timer is paused and marked
      // inactive.
      training.handler.removeCallbacks(training.tickRunnable);
      SoundManager trainingAudio = training.soundManager;
      trainingAudio.lastState = null;
      trainingAudio.stopAllSounds();
    }
    if (nativeClub != null) nativeClub.close();
    LocationFinder gps = location;
    if (gps != null) {
      gps.pendingCallback = null;
      gps.mainHandler.removeCallbacks(gps.timeoutTask);
      if (gps.locationManager != null) gps.locationManager.removeUpdates(gps);
    }
    if (google != null && google.signal != null) google.signal.cancel();
    SoundManager sound = audio;
    if (sound != null) {
      sound.ready = false;
      sound.lastState = null;
      sound.stopAllSounds();
      sound.soundPool.release();
    }
    api.closed = true;
    api.executor.shutdownNow();
    super.onDestroy();
  }

  /**
   * Rebuilds the sign-in form; the mode button switches between sign-in and account creation by
   * calling this method again. requestID guards the /auth/config reply, so a reply meant for a
   * replaced form cannot enable a Google button that is no longer shown.
   */
  public void showLogin(boolean register) {
    int requestID = ++generation;
    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    scroll.setBackgroundColor(CREAM);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(dp(24), dp(34), dp(24), dp(32));
    scroll.addView(root);

    add(root, text("◆  GALRONOR", 24, true), 10);
    add(root, text("Seu clube. Sua mesa.", 29, true), 42);
    add(root, text(register ? "Crie sua conta e encontre sua turma."
        : "Bom te ver de novo.", 16, false), 8);

    Button mode = button(register ? "Já tenho conta" : "Criar conta", false);
    add(root, mode, 35);
    mode.setOnClickListener(v -> showLogin(!register));

    // The name field is built in both modes because the click handler reads it, but it is added to
    // the layout only when registering.
    EditText name = field("Nome na mesa", InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    if (register) add(root, name, 25);
    EditText email = field("E-mail", InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    EditText password = field("Senha", InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    add(root, email, register ? 12 : 25);
    add(root, password, 12);

    Button action = button(register ? "Criar minha conta" : "Entrar",
        true);
    add(root, action, 24);

    if (!register) {
      Button reset = button("Esqueci minha senha", false);
      add(root, reset, 12);
      reset.setOnClickListener(view ->
          AccountScreen.showPasswordRecovery(this, api));
      Button googleButton = button("Entrar com Google", false);
      add(root, googleButton, 12);
      // Google sign-in stays disabled until the server's auth config reports googleAndroidNative
      // as true. An error or a missing payload leaves it off.
      googleButton.setEnabled(false);
      googleButton.setOnClickListener(view -> startGoogle(false,
          this::loadClubs));
      api.fetch("/auth/config", (error, payload) -> {
        if (requestID != generation || error != null || payload == null) return;
        googleButton.setEnabled(payload.optBoolean("googleAndroidNative"));
      });
    }

    add(root, text("Energia e diamantes são recursos do jogo, sem valor financeiro.", 13, false), 20);
    // Offline practice is reachable from this form without a session.
    add(root, UiBuilder.buildActionRow(this, "Treino offline", "Jogue neste celular sem internet",
        this::openPractice), 18);

    action.setOnClickListener(v -> {
      if (busy) return;
      // Switching accounts is refused while the API client holds an unconfirmed operation.
      if (api.hasPendingOperation()) {
        notice("Operação pendente", "Confirme a operação anterior na conta conectada antes de trocar de conta.");
        return;
      }
      String typedEmail = email.getText().toString().trim();
      String typedPassword = password.getText().toString();
      String typedName = name.getText().toString().trim();
      // Sign-in needs a non-empty e-mail and password. Registration also needs a password of at
      // least 10 characters and a trimmed name of at least 2. For example, a 9-character password
      // or a one-letter name is rejected before any request is sent.
      if (typedEmail.isEmpty() || typedPassword.isEmpty()
          || register && (typedPassword.length() < 10 || typedName.length() < 2)) {
        notice("Confira os dados", register
            ? "Informe e-mail, senha com pelo menos 10 caracteres e nome para jogar."
            : "Informe e-mail e senha para entrar.");
        return;
      }
      // busy and the disabled button block a second submission. onAuthResult undoes both when the
      // reply arrives.
      busy = true;
      action.setEnabled(false);
      JSONObject body = register ? ApiClient.jsonOf("name", typedName,
          "email", typedEmail, "password", typedPassword)
          : ApiClient.jsonOf("email", typedEmail, "password", typedPassword);
      api.sendSigned(register ? "/auth/register/native" : "/auth/login/native",
          body, (error, payload) -> onAuthResult(action, payload, error));
    });

    setScreen(scroll, "login", false);
  }

  /**
   * Re-enables the form before looking at the result, so a failure leaves the user free to retry.
   * On success acceptLogin runs, which then opens the club directory.
   */
  public void onAuthResult(Button primary, JSONObject payload, String error) {
    busy = false;
    primary.setEnabled(true);
    if (error != null) {
      notice("Não foi possível entrar", error);
      return;
    }
    acceptLogin(payload);
  }

  private void acceptLogin(JSONObject auth) {
    acceptLogin(auth, this::loadClubs);
  }

  /**
   * Starts Google sign-in or linking with a PKCE-style pair: a random verifier kept inside the
   * reply lambda, and its SHA-256 challenge sent to the server. It will not start while a flow is
   * in progress or while an API operation waits for confirmation. Success goes through acceptLogin
   * with the given completion.
   */
  public void startGoogle(boolean link, Runnable accepted) {
    CancellableRequest currentGoogle = google;
    MainActivity activity = currentGoogle.activity;
    ApiClient googleApi = currentGoogle.api;
    if (currentGoogle.inProgress) return;
    if (googleApi.hasPendingOperation()) {
      UiBuilder.showMessageDialog(activity, "Conta",
          "Confirme a operação pendente antes de entrar em uma conta.", "Entendi", null, null, null);
      return;
    }
    String verifier;
    String challenge;
    try {
      byte[] bytes = new byte[32];
      new SecureRandom().nextBytes(bytes);
      // Thirty-two random bytes encode to a 43-character URL-safe verifier with no padding. The
      // verifier stays on the device; only its hash leaves here.
      verifier = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
      // The challenge is the unpadded URL-safe Base64 of the SHA-256 of the verifier text. A
      // 32-byte digest encodes to 43 characters.
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      challenge = Base64.encodeToString(digest.digest(verifier.getBytes(StandardCharsets.UTF_8)),
          Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    } catch (Exception error) {
      UiBuilder.showMessageDialog(activity, "Conta", "Não foi possível preparar o acesso seguro.",
          "Entendi", null, null, null);
      return;
    }
    // Set before the request so a second tap returns at the check above instead of starting a
    // parallel flow with a different verifier.
    currentGoogle.inProgress = true;
    // mode tells the server whether to bind Google to the current account or to sign in. onBegin
    // receives the verifier so it can finish the exchange.
    googleApi.sendSigned("/auth/google/begin", ApiClient.jsonOf(
        "native", Boolean.TRUE, "platform", "android",
        "mode", link ? "link" : "login", "challenge", challenge),
        (error, payload) -> currentGoogle.onBegin(verifier,
            session -> acceptLogin(session, accepted), payload, error));
  }

  @Override public void showChat(String table) {
    ChatDialogController.open(this, api, table, true);
  }

  /**
   * World tables have no club and are shared with the room code alone. optString returns the text
   * null for a JSON null, hence the extra check. For a club table, the club's invite code is
   * looked up by id in a fresh /lobby reply; code stays null when no club matches.
   */
  @Override public void shareRoom(String table, String clubID) {
    if (clubID == null || clubID.isEmpty() || "null".equals(clubID)) {
      sendRoomInvite(table, null);
      return;
    }
    api.fetch("/lobby", (error, payload) -> {
      if (error != null) {
        notice("Convite", error);
        return;
      }
      String code = null;
      JSONArray clubs = payload == null ? null : payload.optJSONArray("clubs");
      if (clubs != null) for (int i = 0; i < clubs.length(); i++) {
        JSONObject club = clubs.optJSONObject(i);
        if (club != null && clubID.equals(club.optString("id"))) {
          code = club.optString("code");
          break;
        }
      }
      if (code == null) {
        notice("Convite", "Não foi possível obter o código deste clube.");
        return;
      }
      sendRoomInvite(table, code);
    });
  }

  /**
   * Builds the link shape that captureInvite parses, with mesa and an optional clube parameter,
   * and lets the user pick a sharing app.
   */
  private void sendRoomInvite(String table, String clubCode) {
    String url = "https://tablegame.example/jogar?mesa=" + table
        + (clubCode == null ? "" : "&clube=" + clubCode);
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, "Venha jogar comigo no Galronor: " + url);
    startActivity(Intent.createChooser(share, "Convidar para a mesa"));
  }

  @Override public void showSettings() {
    UiBuilder.showSoundSettings(this, audio);
  }

  /**
   * Shows a loading screen, then fetches the world and, after it, the lobby. A world error shows a
   * retry screen with account and offline exits. A lobby error is tolerated, and the world is
   * drawn with whatever lobby is cached. handlePendingInvite runs last, so an invite opens over
   * the world.
   */
  public void loadWorld() {
    final int requestID = ++generation;
    TextView loading = text("Conectando ao Mundo…", 20, true);
    loading.setGravity(Gravity.CENTER);
    loading.setBackgroundColor(CREAM);
    setScreen(loading, "loading", false);
    api.fetch("/world?catalog=all", (error, payload) -> {
      if (requestID != generation) return;
      if (error != null) {
        LinearLayout failure = new LinearLayout(this);
        failure.setOrientation(LinearLayout.VERTICAL);
        failure.setGravity(Gravity.CENTER);
        failure.setPadding(dp(24), dp(24), dp(24), dp(24));
        failure.setBackgroundColor(CREAM);
        add(failure, text("Não foi possível carregar o Mundo", 22, true), 0);
        add(failure, text(error, 15, false), 12);
        Button retry = button("Tentar novamente", true);
        add(failure, retry, 24);
        retry.setOnClickListener(view -> loadWorld());
        Button back = button("Voltar à conta", false);
        add(failure, back, 12);
        back.setOnClickListener(view -> showLogin(false));
        Button offline = button("Jogar treino offline", false);
        add(failure, offline, 12);
        offline.setOnClickListener(view -> openPractice());
        setScreen(failure, "world-error", false);
        return;
      }
      world = payload;
      api.fetch("/lobby", (lobbyError, lobbyPayload) -> {
        if (requestID != generation) return;
        if (lobbyError == null) {
          lobby = lobbyPayload;
          push.setAccount(lobbyPayload.optJSONObject("user"));
        }
        showWorld();
        handlePendingInvite();
      });
    });
  }

  /**
   * Refreshes the world every 3 seconds while the world screen from this generation is showing. In
   * the background or without window focus, as when a dialog is open, it skips the fetch but keeps
   * the loop going. A changed world redraws through showWorld, which starts its own loop, so this
   * one returns without rescheduling.
   */
  private void pollWorld(int requestID) {
    main.postDelayed(() -> {
      if (requestID != generation || !"world".equals(screen) || isDestroyed()) return;
      if (foreground && hasWindowFocus()) {
        api.fetch("/world?catalog=all", (error, payload) -> {
          if (requestID != generation || !"world".equals(screen)) return;
          if (error == null) {
            // serverTime is left out of the comparison, so a reply that differs only in the clock
            // does not rebuild the screen.
            boolean unchanged = worldSignature(payload).equals(worldSignature(world));
            world = payload;
            if (!unchanged) {
              showWorld();
              return;
            }
          }
          pollWorld(requestID);
        });
        return;
      }
      pollWorld(requestID);
    }, 3_000);
  }

  /**
   * Rebuilds the world screen from cached data. The scroll offset is kept only when the world is
   * redrawn over itself; arriving from another screen starts at the top. The generation bump ends
   * the previous poll loop and voids its pending wallet fetch.
   */
  private void showWorld() {
    if (world == null) { loadWorld(); return; }
    int restoredScroll = "world".equals(screen) && worldScroll != null
        ? worldScroll.getScrollY() : 0;
    generation++;
    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    scroll.setBackgroundColor(CREAM);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(0, dp(7), 0, dp(28));
    scroll.addView(root);
    worldScroll = scroll;

    LinearLayout header = UiBuilder.makeVerticalLayout(this, 0);
    header.setBackgroundColor(CREAM);
    WalletHeaderView wallet = new WalletHeaderView(this,
        profileEconomy, world.optLong("balance"), this::loadRewards);
    header.addView(wallet, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, dp(58)));
    // The wallet refresh is applied only if no newer rebuild has happened and the world is still
    // shown.
    int walletGeneration = generation;
    api.fetch("/economy", (error, payload) -> {
      if (error == null && walletGeneration == generation && "world".equals(screen)) {
        profileEconomy = payload;
        wallet.updateBalances(payload, null);
      }
    });

    LinearLayout top = new LinearLayout(this);
    top.setOrientation(LinearLayout.HORIZONTAL);
    top.setGravity(Gravity.CENTER_VERTICAL);
    top.setPadding(dp(18), dp(6), dp(18), dp(7));
    JSONObject profile = lobby == null ? null : lobby.optJSONObject("user");
    String name = profile == null ? "Jogador" : profile.optString("name", "Jogador");
    PlayerAvatarView avatar = new PlayerAvatarView(this,
        profile == null ? ApiClient.jsonOf("name", name) : profile, 0);
    avatar.setContentDescription("Perfil de " + name);
    avatar.setOnClickListener(view -> loadProfile());
    top.addView(avatar, new LinearLayout.LayoutParams(dp(36), dp(36)));
    TextView title = text("MUNDO", 18, true);
    title.setPadding(dp(7), 0, 0, 0);
    top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    TextView guide = text("▣", 24, true);
    guide.setTextColor(Color.rgb(177, 122, 19));
    guide.setContentDescription("Bônus diário");
    guide.setOnClickListener(view -> loadRewards(0));
    top.addView(guide, new LinearLayout.LayoutParams(dp(40), dp(44)));
    FrameLayout backpack = new FrameLayout(this);
    backpack.setContentDescription("Abrir minha mochila");
    backpack.setClickable(true);
    backpack.setFocusable(true);
    backpack.setOnClickListener(view -> rewards.setTab(5));
    backpack.addView(new NavTabView(this, "backpack", true),
        new FrameLayout.LayoutParams(dp(25), dp(25), Gravity.CENTER));
    top.addView(backpack, new LinearLayout.LayoutParams(dp(44), dp(44)));
    header.addView(top);
    header.addView(scroll, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

    // activeTier may replace selectedTier with the first tier when the stored id is unknown.
    JSONObject tier = activeTier();
    String currentRoom = world.optString("currentRoom", "");
    boolean inRoom = !currentRoom.isEmpty() && !"null".equals(currentRoom);
    // Without a tier, or when the tier has no minimum, entry defaults to 1,000,000 energy.
    long required = tier == null ? 1_000_000 : tier.optLong("minimumBalance", 1_000_000);
    // && binds tighter than ||. Claiming is therefore offered when the world is not yet
    // initialized, whatever the balance, or when the balance is below entry and the server allows
    // a claim. For example, an initialized world with 400,000 against an entry of 1,000,000 and
    // canClaim true gives REPOR ENERGIA.
    boolean canClaim = !world.optBoolean("initialized") || world.optLong("balance") < required
        && world.optBoolean("canClaim");

    LinearLayout hero = new LinearLayout(this);
    hero.setOrientation(LinearLayout.HORIZONTAL);
    hero.setGravity(Gravity.CENTER_VERTICAL);
    hero.setPadding(dp(18), dp(16), dp(18), dp(16));
    hero.setBackground(UiBuilder.tableBackground(this,
        Color.rgb(106, 73, 44), Color.rgb(55, 39, 28)));
    LinearLayout heroText = new LinearLayout(this);
    heroText.setOrientation(LinearLayout.VERTICAL);
    TextView heroLabel = text("SUA PRÓXIMA MESA", 10, true);
    heroLabel.setTextColor(GOLD);
    add(heroText, heroLabel, 0);
    LinearLayout heroAmount = new LinearLayout(this);
    heroAmount.setOrientation(LinearLayout.HORIZONTAL);
    heroAmount.setGravity(Gravity.CENTER_VERTICAL);
    heroAmount.addView(new EnergyBonusView(this), new LinearLayout.LayoutParams(dp(24), dp(24)));
    TextView heroAmountText = text(compactEnergy(tier == null ? 100_000 : tier.optLong("stake"))
        + " energia", 18, true);
    heroAmountText.setTextColor(CREAM);
    heroAmountText.setPadding(dp(4), 0, 0, 0);
    heroAmount.addView(heroAmountText);
    add(heroText, heroAmount, 5);
    TextView entry = text("Entrada " + energy(required), 11, false);
    entry.setTextColor(Color.rgb(230, 207, 167));
    add(heroText, entry, 3);
    hero.addView(heroText, new LinearLayout.LayoutParams(
        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    // Label priority: a current room wins, then a claim, then joining the selected tier.
    Button heroAction = button(inRoom ? "VOLTAR À MESA  →"
        : canClaim ? "REPOR ENERGIA" : "JOGAR AGORA  →", true);
    heroAction.setTextSize(12);
    hero.addView(heroAction, new LinearLayout.LayoutParams(dp(154), dp(44)));
    add(root, hero, 10);
    heroAction.setOnClickListener(view -> {
      if (inRoom) {
        openRoom(currentRoom);
        return;
      }
      if (canClaim) {
        api.sendSigned("/world/claim", ApiClient.jsonOf(), (error, payload) -> {
          if (error != null) {
            notice("Energia", error);
            return;
          }
          loadWorld();
        });
        return;
      }
      // A join reply with a room code opens that table. Without a code, the world is reloaded.
      api.sendSigned("/world/join", ApiClient.jsonOf("tierID", selectedTier), (error, payload) -> {
        if (error != null) {
          notice("Mundo", error);
          return;
        }
        String code = payload == null ? "" : payload.optString("code");
        if (!code.isEmpty()) {
          openRoom(code);
          return;
        }
        loadWorld();
      });
    });
    // When no other case applies and the balance is below entry, the button is disabled. Its
    // spoken description then states both amounts, for example an entry of 1,000,000 against a
    // balance of 400,000.
    if (!inRoom && !canClaim && world.optLong("balance") < required) {
      heroAction.setEnabled(false);
      heroAction.setText("ENERGIA INSUFICIENTE");
      heroAction.setAlpha(0.5f);
      heroAction.setContentDescription("Energia insuficiente. Entrada "
          + energy(required) + " energia; seu saldo "
          + energy(world.optLong("balance")) + " energia.");
    }

    LinearLayout segment = new LinearLayout(this);
    segment.setOrientation(LinearLayout.HORIZONTAL);
    segment.setBackground(bg(Color.rgb(82, 63, 48), Color.rgb(176, 145, 89), 40));
    segment.setPadding(dp(3), dp(3), dp(3), dp(3));
    Button salas = button("Salas", worldSection == 0);
    Button rank = button("Ranking", worldSection == 1);
    salas.setTextSize(14);
    rank.setTextSize(14);
    segment.addView(salas, new LinearLayout.LayoutParams(0, dp(42), 1));
    segment.addView(rank, new LinearLayout.LayoutParams(0, dp(42), 1));
    LinearLayout.LayoutParams segmentLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    segmentLp.setMargins(dp(18), dp(18), dp(18), 0);
    root.addView(segment, segmentLp);
    salas.setOnClickListener(view -> { worldSection = 0; showWorld(); });
    rank.setOnClickListener(view -> { worldSection = 1; showWorld(); });

    // The ranking tab returns before the tier chips and room list are built.
    if (worldSection == 1) {
      JSONObject stats = world.optJSONObject("stats");
      add(root, text((stats == null ? 0 : stats.optInt("wins"))
          + " vitórias   ·   " + (stats == null ? 0 : stats.optInt("score"))
          + " pontos", 17, true), 20);
      add(root, text("Vitória: 3 pontos · empate vencedor: 1 ponto", 12, false), 6);
      JSONArray ranking = world.optJSONArray("ranking");
      if (ranking == null || ranking.length() == 0) {
        add(root, text("O ranking começa com as primeiras partidas do Mundo.", 14, false), 24);
      } else for (int i = 0; i < ranking.length(); i++) {
        JSONObject item = ranking.optJSONObject(i);
        if (item == null) continue;
        TextView row = text(item.optInt("position") + "   " + item.optString("name")
            + "   ·   " + item.optInt("wins") + " vitórias   ·   "
            + item.optInt("score") + " pontos", 14, true);
        row.setPadding(dp(14), dp(14), dp(14), dp(14));
        row.setBackground(bg(Color.rgb(239, 227, 203), GOLD, 13));
        add(root, row, 10);
      }
      Button refresh = button("Atualizar Mundo", false);
      add(root, refresh, 24);
      refresh.setOnClickListener(view -> loadWorld());
      presentWorld(header, scroll, restoredScroll);
      return;
    }

    HorizontalScrollView tierScroll = new HorizontalScrollView(this);
    tierScroll.setHorizontalScrollBarEnabled(false);
    LinearLayout tiers = new LinearLayout(this);
    tiers.setOrientation(LinearLayout.HORIZONTAL);
    tierScroll.addView(tiers);
    // Todas clears only the filter, so the hero button still joins the last chosen tier.
    Button all = button("Todas", filterTier.isEmpty());
    tiers.addView(all, new LinearLayout.LayoutParams(dp(88), dp(42)));
    all.setOnClickListener(view -> { filterTier = ""; showWorld(); });
    JSONArray tierArray = world.optJSONArray("tiers");
    if (tierArray != null) for (int i = 0; i < tierArray.length(); i++) {
      JSONObject tierItem = tierArray.optJSONObject(i);
      if (tierItem == null) continue;
      String id = tierItem.optString("id");
      Button tierButton = button(compactEnergy(tierItem.optLong("stake")), id.equals(filterTier));
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(82), dp(42));
      lp.leftMargin = dp(6);
      tiers.addView(tierButton, lp);
      tierButton.setContentDescription(energy(tierItem.optLong("stake")) + " energia por passe. Entrada "
          + energy(tierItem.optLong("minimumBalance")) + " energia.");
      tierButton.setOnClickListener(view -> {
        selectedTier = id;
        filterTier = id;
        showWorld();
      });
    }
    LinearLayout.LayoutParams tierLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    tierLp.setMargins(dp(18), dp(18), dp(18), 0);
    root.addView(tierScroll, tierLp);

    LinearLayout liveHeader = new LinearLayout(this);
    liveHeader.setOrientation(LinearLayout.HORIZONTAL);
    liveHeader.setPadding(dp(18), 0, dp(18), 0);
    liveHeader.addView(text("MESAS AO VIVO", 15, true), new LinearLayout.LayoutParams(
        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    liveHeader.addView(text("2–4 jogadores", 12, false));
    add(root, liveHeader, 23);
    JSONArray rooms = world.optJSONArray("rooms");
    if (rooms != null) for (int i = 0; i < rooms.length(); i++) {
      JSONObject item = rooms.optJSONObject(i);
      if (item == null) continue;
      // With a filter set, rooms from other tiers are skipped.
      if (!filterTier.isEmpty() && !filterTier.equals(item.optString("worldTierID"))) continue;
      View card = worldRoomCard(item);
      LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      cardLp.setMargins(dp(18), dp(10), dp(18), 0);
      root.addView(card, cardLp);
      String code = item.optString("code");
      card.setClickable(true);
      card.setOnClickListener(view -> openRoom(code));
    }
    Button refresh = button("Atualizar salas", false);
    add(root, refresh, 24);
    refresh.setOnClickListener(view -> loadWorld());
    presentWorld(header, scroll, restoredScroll);
  }

  /**
   * Wraps the header, which already holds the scroll, in the bottom navigation and starts the poll
   * loop under the generation showWorld set. The scroll position is restored in a posted task so
   * it runs after the new view is laid out; before layout there is no content height to scroll
   * into.
   */
  private void presentWorld(View header, ScrollView scroll, int restoredScroll) {
    setScreen(homeShell(header, "world"), "world", false);
    scroll.post(() -> scroll.scrollTo(0, restoredScroll));
    pollWorld(generation);
  }

  /**
   * Returns the tier whose id matches selectedTier. When none matches, the first tier is returned
   * and its id adopted, so the first load after start picks the first tier. With no tiers, it
   * returns null.
   */
  private JSONObject activeTier() {
    JSONArray tiers = world == null ? null : world.optJSONArray("tiers");
    if (tiers == null || tiers.length() == 0) return null;
    for (int i = 0; i < tiers.length(); i++) {
      JSONObject tier = tiers.optJSONObject(i);
      if (tier != null && selectedTier.equals(tier.optString("id"))) return tier;
    }
    JSONObject first = tiers.optJSONObject(0);
    if (first != null) selectedTier = first.optString("id");
    return first;
  }

  /**
   * Builds one live-room card. Entry defaults to ten times the stake and is replaced by the tier
   * minimum when the room's tier is listed. For example, a stake of 50,000 shows an entry of
   * 500,000 unless the tier says otherwise.
   */
  private View worldRoomCard(JSONObject item) {
    long required = item.optLong("stake") * 10L;
    JSONArray tiers = world == null ? null : world.optJSONArray("tiers");
    if (tiers != null) for (int i = 0; i < tiers.length(); i++) {
      JSONObject tier = tiers.optJSONObject(i);
      if (tier != null && tier.optString("id").equals(item.optString("worldTierID"))) {
        required = tier.optLong("minimumBalance", required);
        break;
      }
    }
    LinearLayout card = new LinearLayout(this);
    card.setGravity(Gravity.CENTER_VERTICAL);
    card.setMinimumHeight(UiBuilder.dp(this, 106));
    card.setPadding(UiBuilder.dp(this, 8), UiBuilder.dp(this, 10), UiBuilder.dp(this, 11),
        UiBuilder.dp(this, 10));
    card.setBackground(UiBuilder.gradientBackground(this, -1039, -1516090, 6, -4615088));
    card.addView(new EnergyPassView(this, item.optLong("stake")),
        new LinearLayout.LayoutParams(UiBuilder.dp(this, 132), UiBuilder.dp(this, 68)));
    LinearLayout details = UiBuilder.makeVerticalLayout(this, 0);
    details.setPadding(UiBuilder.dp(this, 12), 0, UiBuilder.dp(this, 6), 0);
    boolean waiting = "waiting".equals(item.optString("phase"));
    TextView phase = UiBuilder.makeTextView(this, "● " + (waiting ? "AGUARDANDO" : "EM JOGO"), 8, true);
    phase.setTextColor(-10135221);
    details.addView(phase);
    LinearLayout entry = new LinearLayout(this);
    entry.setGravity(Gravity.CENTER_VERTICAL);
    TextView entryLabel = UiBuilder.makeTextView(this, "Entrada ", 9, false);
    entryLabel.setTextColor(-10135221);
    entry.addView(entryLabel);
    entry.addView(new EnergyBonusView(this),
        new LinearLayout.LayoutParams(UiBuilder.dp(this, 12), UiBuilder.dp(this, 12)));
    TextView entryValue = UiBuilder.makeTextView(this, " " + UiBuilder.formatAmount(required), 9, false);
    entryValue.setTextColor(-10135221);
    entry.addView(entryValue);
    UiBuilder.addWithTopMargin(details, entry, 5);
    TextView name = UiBuilder.makeTextView(this, item.optString("name"), 15, true);
    name.setMaxLines(2);
    UiBuilder.addWithTopMargin(details, name, 5);
    // The seat count is clamped to 0..4. Three seated reads 3/4 · 1 livres. A full table, or a
    // stray value of 7 clamped to 4, reads as watch or queue.
    int seated = Math.max(0, Math.min(4, item.optInt("seats")));
    TextView seats = UiBuilder.makeTextView(this, seated + "/4 · "
        + (seated == 4 ? "Observar / fila" : (4 - seated) + " livres"), 10, false);
    seats.setTextColor(-10135221);
    UiBuilder.addWithTopMargin(details, seats, 5);
    card.addView(details, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    card.addView(UiBuilder.makeTextView(this, "›", 17, false));
    card.setContentDescription(item.optString("name") + ", " + seated + " de 4 jogadores, "
        + (waiting ? "aguardando" : "em jogo") + ", "
        + UiBuilder.formatAmount(item.optLong("stake")) + " energia por passe, entrada "
        + UiBuilder.formatAmount(required) + " energia. Abrir mesa");
    return card;
  }

  private View walletPill(View icon, String value, String label) {
    LinearLayout pill = new LinearLayout(this);
    pill.setOrientation(LinearLayout.HORIZONTAL);
    pill.setGravity(Gravity.CENTER_VERTICAL);
    pill.setPadding(dp(5), dp(3), dp(4), dp(3));
    pill.setBackground(bg(Color.rgb(250, 245, 231), GOLD, 40));
    pill.addView(icon, new LinearLayout.LayoutParams(dp(34), dp(34)));
    TextView amount = text(value, 16, true);
    amount.setPadding(dp(4), 0, 0, 0);
    pill.addView(amount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    TextView plus = text("+", 23, true);
    plus.setGravity(Gravity.CENTER);
    plus.setBackground(oval(GOLD, Color.rgb(151,105,18)));
    pill.addView(plus, new LinearLayout.LayoutParams(dp(30), dp(30)));
    pill.setContentDescription(label + ": " + value);
    return pill;
  }

  /**
   * The club screen is closed first so its polls stop while practice runs.
   */
  private void openPractice() {
    if (nativeClub != null) nativeClub.close();
    practice.openSetup();
  }

  @Override public void showNotice(String title, String message) {
    notice(title, message);
  }

  /**
   * Single-button message dialog used for errors and confirmations across the screens.
   */
  public void notice(String title, String message) {
    UiBuilder.showMessageDialog(this, title, message, "Entendi", null,
        null, null);
  }

  /**
   * Entry point for table actions from the table view. Sit and queue without a chosen buy-in or
   * funding club, top-ups without an amount, and limit changes without a minimum first open a
   * dialog. The dialog's listener passes the completed body to sendTableCommand directly, so it
   * does not come back here. Anything else is sent as is.
   */
  @Override public void command(String path, JSONObject body) {
    if (busy || room == null) return;
    JSONArray clubs = room.optJSONArray("fundingClubs");
    // A sit or queue needs the dialog when the room allows choosing a buy-in and none is given, or
    // when funding clubs exist and none is chosen.
    if (("/rooms/sit".equals(path) || "/rooms/queue".equals(path))
        && (room.optBoolean("buyInEnabled") && !body.has("buyIn")
            || clubs != null && clubs.length() > 0
            && !body.has("fundingClubID"))) {
      JSONObject r = room;
      boolean canChoose = r.optBoolean("buyInEnabled");
      JSONArray funding = r.optJSONArray("fundingClubs");
      LinearLayout root = UiBuilder.makeVerticalLayout(this, 20);
      UiBuilder.addWithTopMargin(root, UiBuilder.buildGuideHeader(this, "SEU LUGAR NA MESA",
          "Escolha sua entrada", canChoose
              ? "A energia escolhida fica reservada nesta mesa."
              : "Escolha a carteira do clube usada nesta mesa."), 0);
      long minimum = r.optLong("minimumBalance");
      long maximum = r.optLong("maximumBalance");
      Spinner source = new Spinner(this);
      // One label per funding club, showing its name and balance. With no funding clubs, the club
      // wallet balance is shown in place of the spinner.
      String[] sourceNames = new String[funding == null ? 0 : funding.length()];
      for (int i = 0; i < sourceNames.length; i++) {
        JSONObject club = funding.optJSONObject(i);
        sourceNames[i] = club == null ? "Clube" : club.optString("name") + " · "
            + energy(club.optLong("balance")) + " energia";
      }
      if (sourceNames.length > 0) {
        source.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
            sourceNames));
        source.setContentDescription("Carteira de origem");
        UiBuilder.addWithTopMargin(root, source, 20);
      } else UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(this,
          "Carteira do clube: " + energy(r.optLong("walletBalance")) + " energia", 15, true), 20);
      // The amount field is created in both cases because the listener receives it, but it is
      // shown only when the buy-in can be chosen.
      EditText input = UiBuilder.makeAmountField(this, "Entrada em energia", minimum);
      if (canChoose) {
        UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(this, "Mínimo " + energy(minimum)
            + " · máximo " + energy(maximum), 14, false), 15);
        UiBuilder.addWithTopMargin(root, input, 15);
      }
      UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(this, "O saldo restante fica no clube. "
          + "Ao levantar, a energia que sobrar na mesa volta à carteira de origem após a mão.",
          13, false), 16);
      Button action = UiBuilder.makeButton(this, "Confirmar entrada", true);
      UiBuilder.addWithTopMargin(root, action, 24);
      Dialog entryDialog = UiBuilder.showContentDialog(this, "Entrada na mesa", root, true);
      action.setOnClickListener(new JoinTableClickListener(canChoose, input, body, minimum, maximum, r,
          sourceNames, funding, source, this, entryDialog, updated -> sendTableCommand(path, updated)));
      return;
    }
    if ("/rooms/top-up".equals(path) && !body.has("amount")) {
      JSONObject r = room;
      long available = r.optLong("walletBalance");
      long roomStackValue = r.optLong("viewerBalance");
      long maximum = r.optLong("maximumBalance");
      LinearLayout root = UiBuilder.makeVerticalLayout(this, 20);
      UiBuilder.addWithTopMargin(root, UiBuilder.buildGuideHeader(this, "CARTEIRA DO CLUBE",
          "Adicionar energia", "A reposição é confirmada pelo servidor."), 0);
      UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(this, "Na mesa: "
          + energy(roomStackValue) + "\nNo clube: " + energy(available)
          + "\nMáximo da mesa: " + energy(maximum), 15, true), 20);
      // The prefilled top-up is the table minimum, clamped to what fits. With a stack of 20, stake
      // 50, minimum 100, maximum 1,000 and 300 in the club, it is min(100, min(300, 980)) = 100.
      // With a stack of 950 only 50 fits, so it shows 50. At or above the stake the default is 1,
      // which the max lifts back to the minimum.
      long defaultTop = roomStackValue < r.optLong("stake")
          ? r.optLong("minimumBalance") : 1;
      EditText input = UiBuilder.makeAmountField(this, "Energia para adicionar",
          Math.min(Math.max(defaultTop, r.optLong("minimumBalance")),
          Math.max(0, Math.min(available, maximum - roomStackValue))));
      UiBuilder.addWithTopMargin(root, input, 20);
      Button action = UiBuilder.makeButton(this, "Adicionar energia", true);
      UiBuilder.addWithTopMargin(root, action, 24);
      Dialog topUpDialog = UiBuilder.showContentDialog(this, "Adicionar energia", root, true);
      action.setOnClickListener(new TransferClickListener2(input, defaultTop, available, maximum,
          roomStackValue, this, topUpDialog, updated -> sendTableCommand(path, updated), r));
      return;
    }
    if ("/rooms/buy-in-limits".equals(path) && !body.has("minimum")) {
      JSONObject r = room;
      LinearLayout root = UiBuilder.makeVerticalLayout(this, 20);
      UiBuilder.addWithTopMargin(root, UiBuilder.buildGuideHeader(this, "CONFIGURAÇÃO DA MESA",
          "Limites de entrada", "Disponível enquanto a mesa aguarda."), 0);
      EditText minimum = UiBuilder.makeAmountField(this, "Entrada mínima",
          r.optLong("minimumBalance"));
      EditText maximum = UiBuilder.makeAmountField(this, "Entrada máxima",
          r.optLong("maximumBalance"));
      UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(this, "Entrada mínima", 14, true), 20);
      UiBuilder.addWithTopMargin(root, minimum, 8);
      UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(this, "Entrada máxima", 14, true), 18);
      UiBuilder.addWithTopMargin(root, maximum, 8);
      Button action = UiBuilder.makeButton(this, "Salvar limites", true);
      UiBuilder.addWithTopMargin(root, action, 25);
      Dialog limitsDialog = UiBuilder.showContentDialog(this, "Limites da mesa", root, true);
      action.setOnClickListener(new DialogClickListener2(minimum, maximum, r, this, limitsDialog,
          updated -> sendTableCommand(path, updated)));
      return;
    }
    sendTableCommand(path, body);
  }

  /**
   * Leaving goes straight to /rooms/leave instead of through tableCommandFinished. On success,
   * returnToWorld picks the club or world to return to.
   */
  @Override public void leave() {
    if (busy || room == null) return;
    busy = true;
    api.sendSigned("/rooms/leave", ApiClient.jsonOf("code", room.optString("code")), (error, payload) -> {
      busy = false;
      if (error != null) {
        notice("Não foi possível sair", error);
        return;
      }
      returnToWorld();
    });
  }

  /**
   * Sends a table action. For sit or queue on proximity-restricted tables, it first attaches a
   * location; that step is skipped while the API client holds a pending operation. busy stays set
   * while the fix is awaited. continueWithLocation clears it and calls back in with the location
   * added, so the second pass goes straight to sending.
   */
  private void sendTableCommand(String path, JSONObject body) {
    if (busy || room == null) return;
    if (!api.hasPendingOperation() && room.optBoolean("proximityRestricted") && !body.has("location")
        && ("/rooms/sit".equals(path) || "/rooms/queue".equals(path))) {
      busy = true;
      String code = room.optString("code");
      LocationFinder gps = location;
      MainActivity activity = gps.activity;
      // Only one location request runs at a time. A second request is ended at once with an error
      // message, which also clears busy.
      if (gps.pendingCallback != null) {
        continueWithLocation(code, body, path, null, "Aguarde a localização anterior terminar.");
        return;
      }
      gps.pendingCallback = (fix, error) -> continueWithLocation(code, body, path, fix, error);
      // The timeout is posted before the fix or permission request starts, giving 12 seconds in
      // total.
      gps.mainHandler.postDelayed(gps.timeoutTask, 12_000);
      // Without fine location, the permission dialog opens under code 4072, and
      // onRequestPermissionsResult resumes or ends the request.
      if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
          == PackageManager.PERMISSION_GRANTED) gps.requestLocation();
      else activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION}, 4072);
      return;
    }
    busy = true;
    api.sendSigned(path, body, (error, payload) -> tableCommandFinished(path, payload, error));
  }

  /**
   * Ends the location step. The fix is dropped when the table was closed or switched while it was
   * awaited; this is detected by comparing against the room code captured at the start.
   */
  private void continueWithLocation(String code, JSONObject body, String path, JSONObject fix, String error) {
    busy = false;
    if (error != null) {
      notice("Mesa protegida", error);
      return;
    }
    if (room == null || !"table".equals(screen) || !code.equals(room.optString("code"))) return;
    // The fix is written into the same body object, so the retry sees location and skips this
    // step.
    try { body.put("location", fix); }
    catch (JSONException preparationError) {
      notice("Mesa protegida", "Não foi possível preparar a localização.");
      return;
    }
    sendTableCommand(path, body);
  }

  /**
   * Applies a table action's reply. An archived table sends the player back out.
   */
  private void tableCommandFinished(String path, JSONObject payload, String error) {
    busy = false;
    if (error != null) {
      notice("Não foi possível concluir", error);
      return;
    }
    if ("/rooms/archive".equals(path)) {
      returnToWorld();
      return;
    }
    // Leaving clears the table at once while the screen stays "table" until the next one loads; a
    // reply that arrives in between has no table to update.
    if (table == null) return;
    JSONObject response = payload == null ? null : payload.optJSONObject("room");
    // A leave reply updates the state but does not trigger the game sounds.
    if ("/rooms/leave".equals(path)) {
      if ("table".equals(screen) && response != null) {
        room = response;
        proofs.saveCommitment(response);
        table.updateState(response);
      }
      return;
    }
    if (response != null && "table".equals(screen)) {
      room = response;
      proofs.saveCommitment(response);
      table.updateState(response);
      audio.onGameState(response, table);
    }
  }

  /**
   * Opens a table by code. The old view is released and a new view id created. When started from a
   * club screen, that club is remembered as the place to return to. The generation bump stops the
   * previous screen's polls.
   */
  private void openRoom(String code) {
    releaseRoomView();
    roomViewID = UUID.randomUUID().toString();
    String currentClubID = "club-detail".equals(screen) ? visibleClubID : "";
    final int requestID = ++generation;
    api.fetch("/room?code=" + Uri.encode(code) + "&view=" + roomViewID,
        (error, payload) -> roomOpened(requestID, currentClubID, payload, error));
  }

  /**
   * Ignores replies overtaken by newer navigation. On success, it silences the previous table's
   * sounds, builds a fresh table view, and starts the room, open-table and message loops under
   * this request's generation.
   */
  private void roomOpened(int requestID, String currentClubID, JSONObject payload, String error) {
    if (requestID != generation) return;
    if (error == null) {
      audio.lastState = null;
      audio.stopAllSounds();
      room = payload;
      tableReturnClub = "";
      // Only club tables, which have no world tier, get a return club. It is the club being
      // viewed, else the funding club, else the table's club, and it is kept only when the lobby
      // lists it.
      if (payload.isNull("worldTierID")) {
        String ownerClubID = currentClubID.isEmpty() ? payload.optString(
            "fundingClubID", payload.optString("clubID", "")) : currentClubID;
        JSONArray clubList = lobby == null ? null : lobby.optJSONArray("clubs");
        if (clubList != null) for (int i = 0; i < clubList.length(); i++) {
          JSONObject club = clubList.optJSONObject(i);
          if (club != null && ownerClubID.equals(club.optString("id"))) {
            tableReturnClub = ownerClubID;
            break;
          }
        }
      }
      proofs.saveCommitment(payload);
      table = new DominoTableView(this, this);
      table.updateState(room);
      table.setOpenTables(activeTables);
      audio.onGameState(room, table);
      // The screen is switched before the loops start, because pollTableMessages checks for the
      // table screen immediately.
      setScreen(table, "table", true);
      pollRoom(requestID);
      refreshActiveTables(requestID);
      pollTableMessages(requestID);
    } else {
      notice("Mesa indisponível", error);
      // If a switch fails while another table is still shown, that table's room and message polls
      // are restarted. The generation bump in openRoom had stopped their old loops.
      if (room != null && "table".equals(screen)) {
        roomViewID = UUID.randomUUID().toString();
        pollRoom(requestID);
        pollTableMessages(requestID);
      } else if ("club-detail".equals(screen)) {
        // The club screen was closed before the open; it is shown again.
        showClubDetail(visibleClubID);
      } else if ("world".equals(screen)) {
        // The world poll ended with the same generation bump.
        pollWorld(requestID);
      }
    }
  }

  /**
   * Tells the server this view is gone. The DELETE is queued and its result ignored. The id is
   * cleared in every case, so the same view is not released twice.
   */
  private void releaseRoomView() {
    if (room != null && !roomViewID.isEmpty()) {
      String code = room.optString("code");
      String viewID = roomViewID;
      if (viewID != null && !viewID.isEmpty())
        api.enqueue("DELETE", "/room-view?code=" + Uri.encode(code) + "&view=" + Uri.encode(viewID),
            null, (status, payload, error) -> { });
    }
    roomViewID = "";
  }

  /**
   * Leaves the table for the club directory. It clears the room, view and sounds as returnToWorld
   * does, but without choosing a destination.
   */
  @Override public void browseAllClubs() {
    generation++;
    releaseRoomView();
    audio.lastState = null;
    audio.stopAllSounds();
    table = null;
    room = null;
    tableReturnClub = "";
    loadClubs();
  }

  /**
   * Leaves the table for wherever it came from: the recorded return club first, then the world for
   * a world table, otherwise the club directory. worldTable is computed before room is cleared
   * because it reads the room.
   */
  @Override public void returnToWorld() {
    generation++;
    releaseRoomView();
    audio.lastState = null;
    audio.stopAllSounds();
    table = null;
    String clubID = tableReturnClub;
    tableReturnClub = "";
    boolean worldTable = room != null && !room.isNull("worldTierID");
    room = null;
    if (!clubID.isEmpty()) openNotificationClub(clubID);
    else if (worldTable) loadWorld();
    else loadClubs();
  }

  @Override public void openTable(String code) {
    // room outlives the table screen when a link or notification loads the world over it.
    if (room == null || !"table".equals(screen) || !code.equals(room.optString("code"))) openRoom(code);
  }

  /**
   * Schedules one room fetch 1.2 seconds ahead; roomPolled schedules the next one. The loop ends
   * when the app is in the background, when a newer generation has replaced it, or when the screen
   * is no longer the table. A missing view id, as after onPause cleared it, is replaced with a new
   * one.
   */
  private void pollRoom(int requestID) {
    main.postDelayed(() -> {
      if (!foreground || requestID != generation || !"table".equals(screen)
          || room == null) return;
      if (roomViewID.isEmpty()) roomViewID = UUID.randomUUID().toString();
      api.enqueue("GET", "/room?code=" + Uri.encode(room.optString("code"))
          + "&view=" + roomViewID, null,
          (status, payload, error) -> roomPolled(requestID, payload, error, status));
    }, 1_200);
  }

  /**
   * A 404 means the table is gone, so the player is taken back out with a notice and the loop
   * ends. Other errors show a reconnecting state. The table is rebuilt only on the first failure,
   * while interaction was still enabled, and timers refresh on each such failure. Open tables
   * refresh and the loop continues either way.
   */
  private void roomPolled(int requestID, JSONObject payload, String error, int status) {
    if (requestID != generation || !"table".equals(screen)) return;
    if (error == null && payload != null) {
      room = payload;
      proofs.saveCommitment(payload);
      table.updateState(payload);
      audio.onGameState(payload, table);
    } else {
      if (status == HttpURLConnection.HTTP_NOT_FOUND) {
        returnToWorld();
        notice("Mesa encerrada",
            "A mesa foi encerrada. A mão concluída continua no histórico do clube.");
        return;
      }
      if (error != null) {
        boolean wasEnabled = table.interactionEnabled;
        table.interactionEnabled = false;
        table.statusMessage = "Reconectando…";
        if (wasEnabled) table.rebuildTable();
        table.updateTimers();
      }
    }
    refreshActiveTables(requestID);
    pollRoom(requestID);
  }

  /**
   * Updates the open-table list. A failed reply, or one without tables, keeps the previous list.
   */
  private void refreshActiveTables(int requestID) {
    api.fetch("/my-tables", (error, payload) -> {
      if (requestID != generation || error != null || payload == null) return;
      JSONArray tables = payload.optJSONArray("tables");
      if (tables == null) return;
      activeTables = tables;
      if ("table".equals(screen) && table != null) table.setOpenTables(tables);
    });
  }

  public void loadNotifications() {
    int requestID = ++generation;
    api.fetch("/notifications", (error, payload) -> {
      if (requestID != generation) return;
      if (error != null) {
        notice("Notificações", error);
        return;
      }
      showNotifications(payload);
    });
  }

  /**
   * Builds the inbox page. The disable row and the server-setup note depend on the enabled flag
   * stored in the push preferences file, which is read separately from push.isEnabled(). Mark as
   * read appears only when there are unread items, and it reloads the inbox afterwards.
   */
  private void showNotifications(JSONObject payload) {
    ++generation;
    LinearLayout[] holder = new LinearLayout[1];
    ScrollView scroll = page("NOTIFICAÇÕES", holder);
    LinearLayout root = holder[0];
    add(root, UiBuilder.buildActionRow(this, push.isEnabled()
        ? "Notificações neste aparelho: ativas"
        : "Ativar notificações neste aparelho",
        "Clubes, mensagens, torneios e avisos pessoais", () -> push.enableNotifications()), 10);
    if (getSharedPreferences("galronor.native.push.v1", MODE_PRIVATE)
        .getBoolean("enabled", false))
      add(root, UiBuilder.buildActionRow(this, "Desativar neste aparelho",
          "A caixa de notificações continua disponível", this::disablePushHere), 0);
    add(root, UiBuilder.buildActionRow(this, "Preferências de avisos",
        "Escolha as categorias que quer receber",
        () -> notificationPreferences(payload.optJSONObject("preferences"))), 0);
    if (getSharedPreferences("galronor.native.push.v1", MODE_PRIVATE)
        .getBoolean("enabled", false)
        && !payload.optBoolean("pushAvailableAndroid"))
      add(root, text("O envio de notificações Android do servidor ainda "
          + "está sendo configurado.", 13, false), 12);
    JSONArray items = payload.optJSONArray("items");
    if (items == null || items.length() == 0)
      add(root, text("Nenhuma notificação por enquanto.", 15, false), 20);
    else for (int i = 0; i < items.length(); i++) {
      JSONObject item = items.optJSONObject(i);
      if (item == null) continue;
      add(root, UiBuilder.buildActionRow(this, item.optString("title"),
          item.optString("text"), () -> openNotification(item)), 12);
    }
    if (payload.optInt("unread") > 0) {
      Button read = button("Marcar como lidas", true);
      add(root, read, 23);
      read.setOnClickListener(view -> {
        if (busy) return;
        busy = true;
        api.sendSigned("/notifications/read", ApiClient.jsonOf(), (error, next) -> {
          busy = false;
          if (error != null) {
            notice("Notificações", error);
            return;
          }
          loadNotifications();
        });
      });
    }
    Button back = button("Voltar ao perfil", false);
    add(root, back, 24);
    back.setOnClickListener(view -> loadProfile());
    setScreen(homeShell(scroll, "profile"), "notifications", false);
  }

  /**
   * Turns notifications off on the device first, then asks the server to remove this installation
   * id.
   */
  private void disablePushHere() {
    PushNotificationManager notifications = push;
    notifications.disableNotifications();
    notifications.api.sendSigned("/notifications/device/remove", ApiClient.jsonOf("installationID",
        PushNotificationManager.getInstallationId(notifications.activity)),
        new ReplyDispatcher(19, notifications));
  }

  /**
   * A room code takes precedence over a club id. Tapping a notification with neither does nothing.
   */
  private void openNotification(JSONObject notification) {
    String room = notification.optString("roomCode");
    if (!room.isEmpty() && !"null".equals(room)) {
      openRoom(room);
      return;
    }
    String club = notification.optString("clubID");
    if (!club.isEmpty() && !"null".equals(club)) openNotificationClub(club);
  }

  /**
   * The keys and labels arrays pair by index. Without stored preferences, every switch starts on,
   * and a key missing from the stored preferences also counts as on.
   */
  private void notificationPreferences(JSONObject current) {
    LinearLayout root = UiBuilder.makeVerticalLayout(this, 18);
    String[] keys = {"club", "messages", "tournaments", "personal"};
    String[] labels = {"Clubes", "Mensagens", "Torneios", "Avisos pessoais"};
    Switch[] switches = new Switch[4];
    for (int i = 0; i < 4; i++) {
      switches[i] = new Switch(this);
      switches[i].setText(labels[i]);
      switches[i].setTextColor(INK);
      switches[i].setChecked(current == null || current.optBoolean(keys[i], true));
      UiBuilder.addWithTopMargin(root, switches[i], 12);
    }
    Button save = UiBuilder.makeButton(this, "Salvar preferências", true);
    UiBuilder.addWithTopMargin(root, save, 22);
    Dialog dialog = UiBuilder.showContentDialog(this, "Preferências de avisos",
        root, true);
    save.setOnClickListener(view -> saveSwitchSettings(keys, switches, save, dialog, view));
  }

  /**
   * The save button stays disabled until the reply arrives. The dialog closes and the inbox
   * reloads only on success.
   */
  public void saveSwitchSettings(String[] keys, Switch[] switches, Button save, Dialog dialog, View view) {
    JSONObject preferences = ApiClient.jsonOf();
    try {
      for (int i = 0; i < 4; i++) preferences.put(keys[i], switches[i].isChecked());
    } catch (Exception invalid) {
      // Send the categories stored so far.
    }
    save.setEnabled(false);
    api.sendSigned("/notifications/preferences",
        ApiClient.jsonOf("preferences", preferences), (error, next) -> {
          save.setEnabled(true);
          if (error != null) {
            notice("Preferências", error);
            return;
          }
          dialog.dismiss();
          loadNotifications();
        });
  }

  /**
   * Loads the club directory. The connecting placeholder, with offline and account exits, appears
   * only when no lobby is cached; otherwise the current screen stays until the reply. An error
   * leaves the screen as it is and shows a notice.
   */
  public void loadClubs() {
    int requestID = ++generation;
    if (lobby == null) {
      LinearLayout loading = UiBuilder.makeVerticalLayout(this, 24);
      loading.setGravity(Gravity.CENTER);
      add(loading, text("Conectando ao Galronor…", 20, true), 0);
      Button retry = button("Tentar novamente", false);
      add(loading, retry, 18);
      retry.setOnClickListener(view -> loadClubs());
      Button offline = button("Treino offline", false);
      add(loading, offline, 12);
      offline.setOnClickListener(view -> openPractice());
      Button account = button("Acesso à conta", false);
      add(loading, account, 12);
      account.setOnClickListener(view -> showLogin(false));
      setScreen(loading, "clubs-loading", false);
    }
    api.fetch("/lobby", (error, payload) -> {
      if (requestID != generation) return;
      if (error != null) {
        notice("Clubes", error);
        return;
      }
      lobby = payload;
      push.setAccount(payload.optJSONObject("user"));
      // Without a mission target, the directory is shown and waiting invites are handled.
      if (pendingMissionDestination.isEmpty()) {
        showClubs();
        handlePendingInvite();
        return;
      }
      String destination = pendingMissionDestination;
      pendingMissionDestination = "";
      JSONArray clubs = payload.optJSONArray("clubs");
      // A mission with no clubs shows the directory and opens the join-by-code form. With clubs,
      // it opens the first club and then applies the destination.
      if (clubs == null || clubs.length() <= 0) {
        showClubs();
        clubForm(false);
        return;
      }
      showClubDetail(clubs.optJSONObject(0).optString("id"));
      ClubScreen club = nativeClub;
      if ("points".equals(destination)) {
        // "points" opens the tables tab with the points filter and redraws.
        club.tab = 0;
        club.filter = 3;
        club.renderClub();
        return;
      }
      // A tournament destination opens the club editor. Other destinations just leave the first
      // club open.
      if ("tournament".equals(destination)) club.showClubEditor();
    });
  }

  /**
   * The lobby is fetched again first, so a club joined since the last load can be found.
   */
  private void openNotificationClub(String clubID) {
    int requestID = ++generation;
    api.fetch("/lobby", (error, payload) -> {
      if (requestID != generation) return;
      if (error != null) {
        notice("Clube", error);
        return;
      }
      lobby = payload;
      showClubDetail(clubID);
    });
  }

  /**
   * Shows the directory from the cached lobby and starts its poll, then fills the wallet and
   * unread badge from separate requests. Both replies are dropped if another screen has replaced
   * this one in the meantime.
   */
  private void showClubs() {
    if (lobby == null) { loadClubs(); return; }
    int requestID = ++generation;
    LobbyView view = new LobbyView(this, api, lobby, profileEconomy, lobbyFocusedID, new ActionRouter(this));
    setScreen(homeShell(view, "clubs"), "clubs", false);
    pollClubDirectory(requestID, view);
    api.fetch("/economy", (error, payload) -> {
      if (requestID != generation || !"clubs".equals(screen) || error != null) return;
      profileEconomy = payload;
      view.roomState = payload;
      WalletHeaderView wallet = view.topBar;
      if (wallet != null) wallet.updateBalances(payload, null);
    });
    api.fetch("/notifications", (error, payload) -> {
      if (requestID != generation || !"clubs".equals(screen) || error != null) return;
      int unread = payload.optInt("unread");
      TextView badge = view.badge;
      if (badge != null) {
        badge.setText(unread > 0 ? "●" : "");
        view.badge.setContentDescription(unread + " notificações não lidas");
      }
    });
  }

  /**
   * Refreshes the directory every 5 seconds, skipping the fetch in the background or without
   * window focus. The cached lobby is updated on each success, but the view rebuilds only when the
   * JSON text differs.
   */
  private void pollClubDirectory(int requestID, LobbyView view) {
    main.postDelayed(() -> {
      if (requestID != generation || !"clubs".equals(screen) || isDestroyed()) return;
      if (foreground && hasWindowFocus()) {
        api.fetch("/lobby", (error, payload) -> {
          if (requestID != generation || !"clubs".equals(screen)) return;
          if (error == null) {
            lobby = payload;
            if (!payload.toString().equals(view.lobbyData.toString())) {
              view.lobbyData = payload;
              view.rebuild();
            }
          }
          pollClubDirectory(requestID, view);
        });
        return;
      }
      pollClubDirectory(requestID, view);
    }, 5_000);
  }

  /**
   * Opens the club screen for an id. Search, tab, selections and cached details are reset so
   * nothing carries over from another club. When the id is not in the lobby, the screen is closed
   * through its navigator instead. The club screen's own generation counter tags the tournaments
   * request and the first poll, 3 seconds later.
   */
  public void showClubDetail(String clubID) {
    if (lobby == null) { loadClubs(); return; }
    generation++;
    visibleClubID = clubID;
    ClubScreen club = nativeClub;
    club.clubId = clubID;
    club.clubsData = lobby;
    club.closed = false;
    club.query = "";
    club.tab = 0;
    club.tournaments = null;
    club.clubDetails = null;
    club.selectedIds.clear();
    club.findClub();
    if (club.club == null) {
      club.close();
      club.navigator.close();
      return;
    }
    club.renderClub();
    int request = ++club.generation;
    club.api.fetch("/tournaments?clubID=" + club.clubId, new ClubDataCallback(club, request, 0));
    club.handler.postDelayed(new RoomPoll(club, request, 0), 3_000);
  }

  public void clubForm(boolean create) { clubForm(create, ""); }

  /**
   * Shows a one-field dialog to create a club by name or join one by invite code. Values need at
   * least 2 characters, and invite codes are uppercased before sending. The dialog is dismissed
   * only on success.
   */
  private void clubForm(boolean create, String prefilledCode) {
    EditText input = field(create ? "Nome do clube" : "Código do clube",
        InputType.TYPE_CLASS_TEXT);
    input.setText(prefilledCode);
    input.setPadding(dp(16), dp(14), dp(16), dp(14));
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(create ? "Criar clube" : "Usar convite")
        .setView(input)
        .setNegativeButton("Cancelar", null)
        .setPositiveButton(create ? "Criar" : "Pedir entrada", null)
        .create();
    dialog.show();
    if (dialog.getWindow() != null)
      dialog.getWindow().setBackgroundDrawable(bg(CREAM, GOLD, 18));
    // Building with a null positive listener still creates the button, so getButton finds it after
    // show. This listener replaces the default one that would dismiss the dialog, which keeps it
    // open after a failed check or an error.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
      String value = input.getText().toString().trim();
      if (value.length() < 2) {
        notice("Confira o dado", create
            ? "Informe o nome do clube."
            : "Informe o código do convite.");
        return;
      }
      if (busy) return;
      busy = true;
      api.sendSigned(create ? "/clubs/create" : "/clubs/join",
          create ? ApiClient.jsonOf("name", value)
              : ApiClient.jsonOf("code", value.toUpperCase(Locale.ROOT)),
          (error, payload) -> {
            busy = false;
            if (error != null) {
              notice("Clube", error);
              return;
            }
            dialog.dismiss();
            loadClubs();
            if (!create && "pending".equals(payload.optString("status")))
              notice("Pedido enviado", "O dono do clube precisa aprovar sua entrada.");
          });
    });
  }

  /**
   * When the server refuses new requests, the notice explains why from requestStatus: pending,
   * rejected, or otherwise no free places.
   */
  public void requestPublicClub(JSONObject club) {
    if (!club.optBoolean("canRequest")) {
      String status = club.optString("requestStatus");
      notice("Clube", "pending".equals(status)
          ? "Sua solicitação aguarda aprovação do clube."
          : "rejected".equals(status)
          ? "Pedido recusado. Aguarde 24 horas para enviar outro."
          : "Este clube está sem vagas no momento.");
      return;
    }
    UiBuilder.showMessageDialog(this, "Pedir entrada",
        "Enviar solicitação para " + club.optString("name") + "? O clube precisa aprovar sua entrada.",
        "Solicitar", () -> api.sendSigned("/clubs/join", ApiClient.jsonOf("code", club.optString("code")),
            (error, payload) -> {
              if (error != null) {
                notice("Clube", error);
                return;
              }
              loadClubs();
              notice("Clube", "Solicitação enviada. Aguarde a aprovação do clube.");
            }), "Cancelar", null);
  }

  /**
   * labels and actions pair by index and must stay the same length and order; the loop takes its
   * count from actions. Each row dismisses the dialog before running its action. The league row
   * appears only when the player has a club, and it opens the first one.
   */
  public void lobbyOptions() {
    LinearLayout root = UiBuilder.makeVerticalLayout(this, 18);
    Dialog dialog = UiBuilder.showContentDialog(this, "Mais opções do lobby", root, true);
    String[] labels = {"Loja e bônus", "Itens da loja", "Missões", "Criar clube", "Usar convite", "Som do jogo",
        "Treino offline", "Atualizar clubes", "Dipix · painel web", "Vincular conta ao site"};
    Runnable[] actions = {() -> loadRewards(0), () -> loadRewards(3), () -> loadRewards(4), () -> clubForm(true),
        () -> clubForm(false), this::showSettings, this::openPractice, this::loadClubs,
        () -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tablegame.example/dipix"))),
        this::linkAccount};
    for (int i = 0; i < actions.length; i++) {
      Runnable action = actions[i];
      add(root, UiBuilder.buildActionRow(this, labels[i], "", () -> {
        dialog.dismiss();
        action.run();
      }), 6);
    }
    JSONArray clubs = lobby == null ? null : lobby.optJSONArray("clubs");
    if (clubs != null && clubs.length() > 0) {
      JSONObject first = clubs.optJSONObject(0);
      if (first != null) add(root, UiBuilder.buildActionRow(this, "Liga",
          "Abrir liga do clube", () -> {
            dialog.dismiss();
            new LeagueScreen(this, api, first, this::loadClubs).loadLeagues();
          }), 6);
    }
  }

  private void linkAccount() {
    if (busy) return;
    busy = true;
    api.sendSigned("/account/link", ApiClient.jsonOf(), this::showLinkCode);
  }

  /**
   * Shows the code returned by /account/link. The dialog window has FLAG_SECURE, which keeps it
   * out of screenshots and the recents preview. On Android 13 and later, the copied clip is marked
   * sensitive so the clipboard preview hides it.
   */
  private void showLinkCode(String error, JSONObject payload) {
    busy = false;
    if (error != null) {
      notice("Vincular conta", error);
      return;
    }
    String linkCode = payload.optString("linkCode");
    if (linkCode.isEmpty()) {
      notice("Vincular conta", "Não foi possível obter o código. Tente novamente.");
      return;
    }
    LinearLayout root = UiBuilder.makeVerticalLayout(this, 18);
    add(root, UiBuilder.buildGuideHeader(this, "MESMA CONTA", "Continue no site",
        "Leve seu usuário, clube e energia para o navegador"), 0);
    add(root, text("Seu código de vínculo", 13, true), 18);
    TextView code = text(linkCode, 27, true);
    code.setTypeface(Typeface.MONOSPACE);
    code.setTextIsSelectable(true);
    code.setGravity(Gravity.CENTER);
    code.setPadding(dp(8), dp(15), dp(8), dp(15));
    code.setBackground(bg(Color.WHITE, -3293272, 12));
    add(root, code, 10);
    add(root, text("Válido por 15 minutos. Não compartilhe este código.", 11, false), 10);
    add(root, text("COMO VINCULAR", 11, true), 22);
    add(root, text("Abra tablegame.example, toque em Criar conta e escolha a opção para quem já usa o "
        + "Galronor. Informe o código com seu e-mail e senha.", 13, false), 10);
    Button copy = UiBuilder.makeButton(this, "Copiar código", true);
    add(root, copy, 20);
    UiBuilder.showContentDialog(this, "Vincular conta", root, true).getWindow()
        .addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    copy.setOnClickListener(view -> {
      ClipData clip = ClipData.newPlainText("Código de vínculo", linkCode);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true);
        clip.getDescription().setExtras(extras);
      }
      getSystemService(ClipboardManager.class).setPrimaryClip(clip);
      notice("Vincular conta", "Código copiado. Não compartilhe este código.");
    });
  }

  /**
   * Fetches messages for the current table. It does not reschedule itself. tableMessagesPolled
   * posts the next call 3 seconds after each processed reply, and a reply for a stale generation,
   * another screen or no table ends the loop.
   */
  private void pollTableMessages(int requestID) {
    if (!foreground || requestID != generation || !"table".equals(screen)
        || room == null) return;
    String code = room.optString("code");
    api.fetch("/room-messages?code=" + Uri.encode(code),
        (error, payload) -> tableMessagesPolled(requestID, payload, error));
  }

  /**
   * Processes a batch of messages: it marks ids as seen, keeps the last message as the chat label,
   * and queues fresh emotes for animation.
   */
  private void tableMessagesPolled(int requestID, JSONObject payload, String error) {
    if (requestID != generation || !"table".equals(screen) || table == null) return;
    if (error == null && payload != null) {
      JSONArray messages = payload.optJSONArray("messages");
      ArrayDeque<JSONObject> emoteQueue = table.emoteQueue;
      Set<String> seenMessageIds = table.seenMessageIds;
      if (messages != null) {
        JSONObject snapshot = table.state;
        // Server time in milliseconds is estimated from the last state plus the time since that
        // state arrived. For example, serverTime 1000.5 with a state 800 ms old gives 1,001,300.
        // Without a state, the device clock is used.
        long serverMilliseconds = snapshot == null
            ? System.currentTimeMillis() : (long) (snapshot.optDouble("serverTime") * 1000)
            + Math.max(0, System.currentTimeMillis() - table.stateTimestamp);
        for (int i = 0; i < messages.length(); i++) {
          JSONObject message = messages.optJSONObject(i);
          if (message == null) continue;
          boolean fresh = seenMessageIds.add(message.optString("id"));
          table.chatLabel = message.optString("name") + ": "
              + message.optString("text");
          // Emotes are animated only when messagesPolledOnce is already true. It becomes true after
          // the first processed batch, so the backlog returned by the first poll only marks ids as
          // seen and is not replayed.
          if (table.messagesPolledOnce && fresh && table.active && !table.isRoundOver()) {
            String emoteID = message.optString("emote");
            int emoteIndex = -1;
            for (int candidate = 0; candidate < UiBuilder.reactionKeys.length; candidate++)
              if (UiBuilder.reactionKeys[candidate].equals(emoteID)) { emoteIndex = candidate; break; }
            long messageTime = message.optLong("at");
            // An emote is queued only if its key is a known reaction, it is less than 12 seconds
            // old and at most 2 seconds ahead of the estimated server time, and the table is
            // visible. The queue keeps the newest 8.
            if (emoteIndex >= 0 && serverMilliseconds - messageTime < 12_000
                && serverMilliseconds >= messageTime - 2_000
                && table.getWindowVisibility() == View.VISIBLE) {
              emoteQueue.addLast(message);
              while (emoteQueue.size() > 8)
                emoteQueue.removeFirst();
            }
          }
        }
        // After the batch, the first-poll flag is set. The seen set is then trimmed to 300 ids by
        // removing from the front of its iteration order.
        table.messagesPolledOnce = true;
        while (seenMessageIds.size() > 300) seenMessageIds.remove(seenMessageIds.iterator().next());
        if (table.chatButton != null) table.chatButton.setText(table.chatLabel);
        table.playNextEmote(audio);
      }
    }
    main.postDelayed(() -> pollTableMessages(requestID), 3_000);
  }

  private void loadRewards() {
    rewards.setTab(0);
  }

  public void loadRewards(int requestedTab) {
    rewards.setTab(requestedTab);
  }

  /**
   * Loads lobby, economy and missions in sequence under one request id, then draws the profile.
   * Only a lobby failure stops the chain; if economy or missions fail, the earlier cached values
   * are kept.
   */
  public void loadProfile() {
    int requestID = ++generation;
    api.fetch("/lobby", (error, payload) -> {
      if (requestID != generation) return;
      if (error != null) {
        notice("Perfil", error);
        return;
      }
      lobby = payload;
      push.setAccount(payload.optJSONObject("user"));
      api.fetch("/economy", (economyError, economyPayload) -> {
        if (requestID != generation) return;
        if (economyError == null) profileEconomy = economyPayload;
        api.fetch("/missions", (missionError, missionPayload) -> {
          if (requestID != generation) return;
          if (missionError == null) profileMissions = missionPayload;
          showProfile();
        });
      });
    });
  }

  /**
   * Single-element arrays hold the chosen avatar and the photo flag so the click lambdas can
   * change them. The photo starts selected when the account allows it and has a photo URL. An
   * avatar is drawn at full opacity only when it is chosen and no photo is in use.
   */
  private void editProfile(JSONObject user) {
    AccountScreen dialogs = account;
    MainActivity activity = dialogs.activity;
    LinearLayout root = UiBuilder.makeVerticalLayout(activity, 20);
    int[] avatar = {user.optInt("avatar")};
    boolean[] usePhoto = {user.optBoolean("useProfilePhoto", true) && !user.isNull("photoURL")};
    UiBuilder.addWithTopMargin(root, UiBuilder.buildGuideHeader(activity, "SEU JOGADOR", user.optString("name"),
        "Assim você aparece no clube, na mesa e no chat."), 0);
    UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(activity, "SEU NOME", 10, true), 22);
    EditText nameField = AccountScreen.createInputField(activity, "Nome (opcional)", user.optString("profileName"), false);
    nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
    UiBuilder.addWithTopMargin(root, nameField, 8);
    UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(activity, "Visível somente para você.", 11, false), 5);
    UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(activity, "NICK DO JOGADOR", 10, true), 20);
    EditText nickField = AccountScreen.createInputField(activity, "Seu apelido", user.optString("name"), false);
    nickField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(28)});
    UiBuilder.addWithTopMargin(root, nickField, 8);
    UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(activity,
        "É o nome exibido aos outros jogadores.", 11, false), 5);
    UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(activity, "FOTO OU AVATAR", 10, true), 24);
    LinearLayout avatars = new LinearLayout(activity);
    avatars.setGravity(Gravity.CENTER);
    UiBuilder.addWithTopMargin(root, avatars, 10);
    PlayerAvatarView[] choices = new PlayerAvatarView[4];
    for (int index = 0; index < 4; index++) {
      choices[index] = new PlayerAvatarView(activity,
          ApiClient.jsonOf("name", user.optString("name"), "avatar", index), index);
      avatars.addView(choices[index], new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 68), 1));
      choices[index].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      choices[index].setContentDescription("Avatar " + (index + 1));
      choices[index].setAlpha(usePhoto[0] || avatar[0] != index ? 0.5f : 1f);
      int chosen = index;
      choices[index].setOnClickListener(view -> {
        avatar[0] = chosen;
        usePhoto[0] = false;
        for (int other = 0; other < choices.length; other++)
          choices[other].setAlpha(other == chosen ? 1f : 0.5f);
      });
    }
    // The Google photo button appears only when the account has a Google photo. Choosing it dims
    // all four avatars.
    if (!user.isNull("googlePhotoURL")) {
      Button googlePhoto = UiBuilder.makeButton(activity, "Usar foto do Google", false);
      UiBuilder.addWithTopMargin(root, googlePhoto, 12);
      googlePhoto.setOnClickListener(view -> {
        usePhoto[0] = true;
        for (PlayerAvatarView choice : choices) choice.setAlpha(0.5f);
      });
    }
    Switch haptics = new Switch(activity);
    haptics.setText("Vibração ao jogar");
    haptics.setTextColor(-13228774);
    haptics.setChecked(dialogs.soundManager.prefs.getBoolean("haptics", true));
    UiBuilder.addWithTopMargin(root, haptics, 22);
    Button save = UiBuilder.makeButton(activity, "SALVAR PERFIL", true);
    UiBuilder.addWithTopMargin(root, save, 24);
    Dialog dialog = UiBuilder.showContentDialog(activity, "Editar perfil", root, true);
    save.setOnClickListener(new ProfileClickListener(dialogs, nickField, save, nameField, avatar, usePhoto,
        haptics, dialog));
  }

  /**
   * Builds the account access sheet. It contains a Google row that either offers linking or shows
   * the link, a row for the second provider when it is linked, and rows for protection, password
   * recovery and re-confirming access.
   */
  private void showAccountAccess(JSONObject user) {
    AccountScreen dialogs = account;
    MainActivity activity = dialogs.activity;
    LinearLayout root = UiBuilder.makeVerticalLayout(activity, 20);
    UiBuilder.addWithTopMargin(root, UiBuilder.buildGuideHeader(activity, "SUA IDENTIDADE", "Acesso à conta",
        "Seu ID, clubes e carteiras continuam na mesma conta."), 0);
    JSONObject providers = user.optJSONObject("providers");
    if (providers != null && providers.optBoolean("google")) {
      UiBuilder.addWithTopMargin(root, UiBuilder.buildActionRow(activity, "Google vinculado",
          "Acesso pela sua conta Google", null), 16);
    } else {
      UiBuilder.addWithTopMargin(root, UiBuilder.buildActionRow(activity, "Vincular Google",
          "Guardar este mesmo ID", new DispatchRunnable(dialogs, 1)), 16);
    }
    if (providers != null && providers.optBoolean("apple")) {
      UiBuilder.addWithTopMargin(root, UiBuilder.buildActionRow(activity, "Apple vinculada",
          "Conta vinculada pelo iPhone. Você também pode usar outro acesso deste ID.", null), 0);
    }
    UiBuilder.addWithTopMargin(root, UiBuilder.buildActionRow(activity, "Proteção do acesso",
        "E-mail, autenticador e códigos de recuperação", () -> dialogs.loadSecuritySettings(user)), 0);
    UiBuilder.addWithTopMargin(root, UiBuilder.buildActionRow(activity, "Recuperar senha",
        "Receber instruções por e-mail", new DispatchRunnable(dialogs, 2)), 0);
    UiBuilder.addWithTopMargin(root, UiBuilder.buildActionRow(activity, "Confirmar meu acesso",
        "Entrar novamente para alterar a proteção", new SafetyRunnable(dialogs, user, 1)), 0);
    UiBuilder.showContentDialog(activity, "Acesso à conta", root, true);
  }

  /**
   * Draws the profile from the cached lobby and missions; without a user, it reloads instead. VIP
   * avatars are drawn larger and without the gold ring.
   */
  private void showProfile() {
    JSONObject user = lobby == null ? null : lobby.optJSONObject("user");
    if (user == null) { loadProfile(); return; }
    generation++;
    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    scroll.setBackgroundColor(CREAM);
    LinearLayout root = UiBuilder.makeVerticalLayout(this, 0);
    scroll.addView(root);

    LinearLayout header = UiBuilder.makeVerticalLayout(this, 18);
    header.setPadding(dp(18), dp(7), dp(18), dp(12));
    header.setGravity(Gravity.CENTER_HORIZONTAL);
    header.setBackground(UiBuilder.tableBackground(this, -9877717, -13687524));
    LinearLayout heading = new LinearLayout(this);
    heading.setGravity(Gravity.CENTER_VERTICAL);
    TextView eyebrow = text("PERFIL", 10, true);
    eyebrow.setTextColor(-1520497);
    heading.addView(eyebrow, new LinearLayout.LayoutParams(
        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    Button edit = UiBuilder.makeButton(this, "Editar", true);
    heading.addView(edit, new LinearLayout.LayoutParams(dp(90), dp(44)));
    edit.setOnClickListener(view -> editProfile(user));
    add(header, heading, 0);

    FrameLayout avatarShell = new FrameLayout(this);
    if (!user.optBoolean("vip"))
      avatarShell.setBackground(oval(GOLD, -7249636));
    avatarShell.addView(new PlayerAvatarView(this, user, 0),
        new FrameLayout.LayoutParams(dp(user.optBoolean("vip") ? 112 : 102),
            dp(user.optBoolean("vip") ? 112 : 102), Gravity.CENTER));
    ImageView camera = new ImageView(this);
    camera.setImageResource(android.R.drawable.ic_menu_camera);
    camera.setColorFilter(-10272239);
    camera.setBackground(oval(GOLD, -3393));
    camera.setPadding(dp(5), dp(5), dp(5), dp(5));
    avatarShell.addView(camera, new FrameLayout.LayoutParams(dp(26), dp(26), Gravity.RIGHT | Gravity.BOTTOM));
    LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dp(112), dp(112));
    avatarLp.topMargin = dp(8);
    header.addView(avatarShell, avatarLp);
    avatarShell.setContentDescription("Foto de " + user.optString("name")
        + ". Editar foto e avatar");
    avatarShell.setClickable(true);
    avatarShell.setFocusable(true);
    avatarShell.setOnClickListener(view -> editProfile(user));

    TextView name = text(user.optString("name"), 25, true);
    name.setTextColor(-2597);
    name.setGravity(Gravity.CENTER);
    add(header, name, 9);
    if (!user.optString("profileName").isEmpty()
        && !user.optString("profileName").equals(user.optString("name"))) {
      TextView privateName = text("Seu nome: "
          + user.optString("profileName"), 11, false);
      privateName.setTextColor(-2702175);
      privateName.setGravity(Gravity.CENTER);
      add(header, privateName, 6);
    }
    Button playerId = UiBuilder.makeButton(this, "ID "
        + user.optString("playerID") + "   ⧉", false);
    LinearLayout.LayoutParams idLp = new LinearLayout.LayoutParams(dp(190), dp(44));
    idLp.topMargin = dp(6);
    header.addView(playerId, idLp);
    playerId.setTextSize(11);
    playerId.setTypeface(Typeface.MONOSPACE);
    playerId.setTextColor(-1059690);
    playerId.setBackground(bg(771751936, -1932349593, 25));
    playerId.setContentDescription("Copiar meu ID de jogador, "
        + user.optString("playerID"));
    // Copying the player id shows a confirmation label for 2 seconds, then restores the original
    // text.
    playerId.setOnClickListener(view -> {
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(ClipData.newPlainText(
          "ID de jogador", user.optString("playerID")));
      playerId.setText("ID COPIADO  ✓");
      main.postDelayed(() -> playerId.setText("ID " + user.optString("playerID") + "   ⧉"), 2_000);
    });
    add(root, header, 0);

    root.addView(new WalletHeaderView(this, profileEconomy, null, this::loadRewards),
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(58)));

    JSONArray clubs = lobby.optJSONArray("clubs");
    LinearLayout stats = new LinearLayout(this);
    stats.setPadding(dp(20), dp(14), dp(20), dp(14));
    stats.setBackground(new GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        new int[]{-1817, -1516871}));
    stats.addView(profileRecord(user.optInt("completed"), "RODADAS", "clubs"),
        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    View statsDivider = new View(this);
    statsDivider.setBackgroundColor(1084588090);
    stats.addView(statsDivider, new LinearLayout.LayoutParams(dp(1), dp(28)));
    stats.addView(profileRecord(clubs == null ? 0 : clubs.length(),
        "CLUBES", "members"),
        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    add(root, stats, 0);

    LinearLayout group = UiBuilder.makeVerticalLayout(this, 20);
    add(root, group, 0);
    AccountScreen dialogs = account;
    add(group, profileAction("Meu desempenho",
        "Vitórias, modos e evolução das mãos", "chart", new DispatchRunnable(dialogs, 0)), 0);
    JSONObject missionState = profileMissions;
    // The prestige row appears only when missions loaded. With no completed milestone the title
    // falls back to Iniciante; with no next milestone the progress line says the milestones are
    // done.
    if (missionState != null) {
      JSONObject completed = missionState.optJSONObject("milestone");
      JSONObject next = missionState.optJSONObject("nextMilestone");
      String prestigeTitle = (completed == null ? "Iniciante"
          : completed.optString("title")) + " · "
          + missionState.optInt("prestige") + " ★";
      String prestigeProgress = next == null ? "Todos os marcos de prestígio alcançados"
          : "Próximo marco: " + next.optString("title") + " em "
          + next.optInt("prestige") + " ★";
      LinearLayout prestigeRow = new LinearLayout(this);
      prestigeRow.setGravity(Gravity.CENTER_VERTICAL);
      prestigeRow.setPadding(UiBuilder.dp(this, 14), UiBuilder.dp(this, 10), UiBuilder.dp(this, 14),
          UiBuilder.dp(this, 10));
      prestigeRow.setMinimumHeight(UiBuilder.dp(this, 64));
      prestigeRow.setBackground(UiBuilder.gradientBackground(this, -1569, -990007, 10, -1986232));
      TextView star = UiBuilder.makeTextView(this, "★", 23, true);
      star.setGravity(Gravity.CENTER);
      star.setTextColor(-2599);
      star.setBackground(UiBuilder.roundedBackground(-1986232, 0, 18, this));
      prestigeRow.addView(star, new LinearLayout.LayoutParams(UiBuilder.dp(this, 30), UiBuilder.dp(this, 30)));
      LinearLayout prestigeText = UiBuilder.makeVerticalLayout(this, 0);
      prestigeText.setPadding(UiBuilder.dp(this, 12), 0, UiBuilder.dp(this, 6), 0);
      prestigeText.addView(UiBuilder.makeTextView(this, prestigeTitle.toUpperCase(new Locale("pt", "BR")),
          13, true));
      TextView progress = UiBuilder.makeTextView(this, prestigeProgress, 10, false);
      progress.setTextColor(-10135221);
      UiBuilder.addWithTopMargin(prestigeText, progress, 3);
      prestigeRow.addView(prestigeText, new LinearLayout.LayoutParams(
          0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
      prestigeRow.addView(UiBuilder.makeTextView(this, "›", 18, false));
      UiBuilder.makeAccessibleButton(prestigeRow, prestigeTitle + ". " + prestigeProgress, () -> loadRewards(4));
      add(group, prestigeRow, 12);
    }
    add(group, profileAction("Editar jogador",
        "Nome, nick, foto e avatar", "profile",
        () -> editProfile(user)), 0);
    add(group, profileAction("Acesso à conta",
        accessDescription(user), "members",
        () -> showAccountAccess(user)), 0);
    add(group, profileAction("Conta e segurança",
        "Privacidade e jogadores bloqueados", "settings",
        () -> dialogs.api.fetch("/safety", new SettingsCallback(dialogs, user, 0))), 0);
    add(group, profileAction("Regras do dominó",
        "Saída, passes, compras e vitória", "clubs", () -> UiBuilder.showGameGuide(this, null)), 0);
    add(group, profileAction("Som e vibração",
        "Preferências do jogo", "settings", this::showSettings), 0);
    add(group, profileAction("Treino offline",
        "Progresso local, separado das carteiras online", "clubs", this::openPractice), 0);
    add(group, profileAction("Notificações",
        "Mensagens e atividade da sua conta", "chat",
        this::loadNotifications), 0);

    add(group, text("ENERGIA POR CLUBE", 12, true), 24);
    if (clubs == null || clubs.length() == 0)
      add(group, text("Seus saldos aparecem aqui ao entrar em um clube.", 12, false), 14);
    else for (int i = 0; i < clubs.length(); i++) {
      // Each club row shows its balance and the player's role, with owner taking precedence over
      // admin.
      JSONObject c = clubs.optJSONObject(i);
      if (c == null) continue;
      add(group, UiBuilder.buildActionRow(this, c.optString("name"),
          energy(c.optLong("balance")) + " energia · "
              + (c.optBoolean("isOwner") ? "Dono do clube"
              : c.optBoolean("isAdmin") ? "Administrador" : "Membro"), null), 0);
    }
    Button logout = UiBuilder.makeButton(this, "Sair da conta", false);
    add(group, logout, 28);
    logout.setOnClickListener(view -> confirmLogout());
    setScreen(homeShell(scroll, "profile"), "profile", false);
  }

  /**
   * Places a screen above the wooden bottom bar with the profile, clubs and world tabs, and
   * highlights the active one.
   */
  private View homeShell(View content, String active) {
    LinearLayout shell = new LinearLayout(this);
    shell.setOrientation(LinearLayout.VERTICAL);
    shell.setBackgroundColor(CREAM);
    shell.addView(content, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    LinearLayout nav = new WoodTableView(this);
    homeTab(nav, "profile", "Perfil", "profile".equals(active), this::loadProfile);
    homeTab(nav, "clubs", "Clubes", "clubs".equals(active), this::loadClubs);
    homeTab(nav, "world", "Mundo", "world".equals(active), this::loadWorld);
    LinearLayout.LayoutParams navLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, dp(73));
    navLp.setMargins(dp(5), dp(3), dp(5), dp(2));
    shell.addView(nav, navLp);
    return shell;
  }

  private void homeTab(LinearLayout nav, String icon, String label, boolean selected, Runnable action) {
    LinearLayout tab = new LinearLayout(this);
    tab.setOrientation(LinearLayout.VERTICAL);
    tab.setGravity(Gravity.CENTER);
    tab.setClickable(true);
    NavTabView marker = new NavTabView(this, icon, selected);
    tab.addView(marker, new LinearLayout.LayoutParams(dp(38), dp(38)));
    TextView caption = text(label, 13, selected);
    caption.setGravity(Gravity.CENTER);
    caption.setTextColor(selected ? GOLD : CREAM);
    tab.addView(caption);
    nav.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    tab.setContentDescription(label + (selected ? ", selecionado" : ""));
    UiBuilder.addPressFeedback(tab);
    // The click handler receives the selected flag together with the action.
    tab.setOnClickListener(new ClickAction2(0, this, action, selected));
  }

  private View profileRecord(int value, String label, String iconName) {
    LinearLayout row = new LinearLayout(this);
    row.setGravity(Gravity.CENTER);
    row.addView(new NavTabView(this, iconName, true), new LinearLayout.LayoutParams(dp(27), dp(27)));
    LinearLayout values = UiBuilder.makeVerticalLayout(this, 0);
    LinearLayout.LayoutParams valuesLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    valuesLp.leftMargin = dp(9);
    row.addView(values, valuesLp);
    TextView number = text(Integer.toString(value), 20, true);
    number.setTextColor(-10338292);
    values.addView(number);
    TextView caption = text(label, 8, true);
    caption.setTextColor(-10135221);
    values.addView(caption);
    row.setContentDescription(value + " " + label.toLowerCase(Locale.ROOT));
    return row;
  }

  private String energy(long value) {
    return UiBuilder.formatAmount(value);
  }

  /**
   * compactEnergy supplies the short amounts on chips and the hero; energy supplies the full
   * figure.
   */
  private String compactEnergy(long value) {
    return UiBuilder.formatCompactAmount(value);
  }

  /**
   * Comparison key for pollWorld: the payload without serverTime. If the copy fails to parse, the
   * full text is returned, and the comparison then includes the clock.
   */
  private String worldSignature(JSONObject payload) {
    try {
      JSONObject copy = new JSONObject(payload.toString());
      copy.remove("serverTime");
      return copy.toString();
    } catch (Exception error) {
      return payload.toString();
    }
  }

  private void confirmLogout() {
    UiBuilder.showMessageDialog(this, "Sair da conta?",
        "Você poderá voltar usando o acesso vinculado ao seu ID.",
        "Sair", this::logoutConfirmed, "Cancelar", null);
  }

  /**
   * Logout runs in order. It is refused while an operation waits for confirmation. Otherwise
   * notifications are disabled, the device is removed from the server, and the dispatcher's
   * runnable then calls logout to end the session.
   */
  private void logoutConfirmed() {
    if (api.hasPendingOperation()) {
      notice("Operação pendente", "Confirme a operação anterior antes de sair da conta.");
      return;
    }
    PushNotificationManager notifications = push;
    notifications.disableNotifications();
    notifications.api.sendSigned("/notifications/device/remove", ApiClient.jsonOf("installationID",
        PushNotificationManager.getInstallationId(notifications.activity)),
        new ActionDispatcher(notifications, 19, (Runnable) this::logout));
  }

  /**
   * The logout request carries this installation's id; loggedOut handles the reply.
   */
  private void logout() {
    api.sendSigned("/auth/logout", ApiClient.jsonOf("installationID",
        PushNotificationManager.getInstallationId(this)),
        (error, payload) -> loggedOut(error));
  }

  /**
   * The local session is cleared only after the server confirms. On error the account stays signed
   * in and the cached data is kept.
   */
  public void loggedOut(String error) {
    if (error != null) {
      notice("Conta", error);
      return;
    }
    vault.clearSession();
    api.authToken = null;
    profileMissions = null;
    profileEconomy = null;
    room = null;
    world = null;
    lobby = null;
    activeTables = new JSONArray();
    showLogin(false);
  }

  private View profileAction(String title, String detail, String iconName, Runnable action) {
    LinearLayout shell = UiBuilder.makeVerticalLayout(this, 0);
    LinearLayout row = new LinearLayout(this);
    row.setPadding(dp(6), dp(11), dp(6), dp(11));
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setMinimumHeight(dp(64));
    FrameLayout icon = new FrameLayout(this);
    icon.setBackground(bg(-726577, -2110823, 24));
    icon.addView(new NavTabView(this, iconName, true),
        new FrameLayout.LayoutParams(dp(23), dp(23), Gravity.CENTER));
    row.addView(icon, new LinearLayout.LayoutParams(dp(42), dp(42)));
    LinearLayout copy = UiBuilder.makeVerticalLayout(this, 0);
    TextView t = text(title, 14, true);
    copy.addView(t);
    TextView d = text(detail, 10, false);
    d.setTextColor(-10135221);
    add(copy, d, 4);
    LinearLayout.LayoutParams copyLp = new LinearLayout.LayoutParams(
        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    copyLp.leftMargin = dp(12);
    row.addView(copy, copyLp);
    TextView chevron = text("›", 14, true);
    chevron.setTextColor(-6391243);
    row.addView(chevron);
    shell.addView(row);
    View separator = new View(this);
    separator.setBackgroundColor(-1999781976);
    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
    lineLp.leftMargin = dp(60);
    shell.addView(separator, lineLp);
    shell.setContentDescription(title + ". " + detail);
    shell.setClickable(true);
    shell.setFocusable(true);
    shell.setOnClickListener(view -> action.run());
    return shell;
  }

  /**
   * Joins the linked sign-in methods; for example, Google plus password gives Google · E-mail e
   * senha. A missing provider object and an object with no true flags each get their own hint.
   */
  private String accessDescription(JSONObject user) {
    JSONObject providers = user.optJSONObject("providers");
    if (providers == null) return "Login e vínculos do seu perfil";
    ArrayList<String> names = new ArrayList<>();
    if (providers.optBoolean("google")) names.add("Google");
    if (providers.optBoolean("apple")) names.add("Apple");
    if (providers.optBoolean("password")) names.add("E-mail e senha");
    if (names.isEmpty()) return "Vincule seu acesso para guardar o perfil";
    return String.join(" · ", names);
  }

  /**
   * Adds a full-width, wrap-height child with a top margin given in dp.
   */
  private void add(LinearLayout root, View view, int topDp) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.topMargin = dp(topDp);
    root.addView(view, lp);
  }

  /**
   * Primary buttons are gold with ink text; secondary buttons are ink with cream text. Both have a
   * gold border.
   */
  private Button button(String label, boolean primary) {
    Button button = new Button(this);
    button.setText(label);
    button.setAllCaps(false);
    button.setTextSize(16);
    button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    button.setTextColor(primary ? INK : CREAM);
    button.setBackground(bg(primary ? GOLD : INK, GOLD, 16));
    button.setMinHeight(dp(50));
    return button;
  }

  /**
   * The password transformation is applied whenever the input type includes the password
   * variation, which masks the text.
   */
  private EditText field(String hint, int type) {
    EditText edit = new EditText(this);
    edit.setHint(hint);
    edit.setInputType(type);
    edit.setSingleLine(true);
    edit.setTextSize(16);
    if ((type & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0)
      edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    edit.setTextColor(INK);
    edit.setPadding(dp(14), dp(12), dp(14), dp(12));
    edit.setBackground(bg(Color.WHITE,
        Color.rgb(197, 177, 140), 12));
    return edit;
  }

  private TextView text(String value, int sp, boolean bold) {
    TextView text = new TextView(this);
    text.setText(value);
    text.setTextSize(sp);
    text.setTextColor(INK);
    if (bold) text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    return text;
  }

  /**
   * A stroke of 0 means no border. The radius is given in dp.
   */
  private GradientDrawable bg(int fill, int stroke, float radius) {
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(fill);
    shape.setCornerRadius(dp(radius));
    if (stroke != 0) shape.setStroke(dp(1), stroke);
    return shape;
  }

  private GradientDrawable oval(int fill, int stroke) {
    GradientDrawable shape = new GradientDrawable(
        GradientDrawable.Orientation.TL_BR,
        new int[]{fill, Color.rgb(99, 54, 28)});
    shape.setShape(GradientDrawable.OVAL);
    shape.setStroke(dp(2), stroke);
    return shape;
  }

  private ImageView art(int resource, String description) {
    ImageView image = new ImageView(this);
    image.setImageResource(resource);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    image.setContentDescription(description);
    return image;
  }

  /**
   * The content layout is returned through the one-element array, while the method returns the
   * scroll view that wraps it.
   */
  private ScrollView page(String title, LinearLayout[] content) {
    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    scroll.setBackgroundColor(CREAM);
    LinearLayout page = new LinearLayout(this);
    page.setOrientation(LinearLayout.VERTICAL);
    page.setPadding(dp(18), dp(17), dp(18), dp(28));
    scroll.addView(page);
    add(page, text(title, 23, true), 5);
    content[0] = page;
    return scroll;
  }

  /**
   * Swaps in a new root view. Leaving the table releases its room view before the switch.
   * Fullscreen, used for the table, hides the status bar and lays the content out under the
   * navigation bar. Other screens get cream bars with dark icons.
   */
  public void setScreen(View screen, String name, boolean fullscreen) {
    if ("table".equals(this.screen) && !"table".equals(name))
      releaseRoomView();
    // Leaving the club screen for another one stops its polls, as its back key does.
    if ("club-detail".equals(this.screen) && !"club-detail".equals(name)) nativeClub.close();
    this.screen = name;
    if (fullscreen) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
      getWindow().setNavigationBarColor(0);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
              | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
      getWindow().setStatusBarColor(CREAM);
      getWindow().setNavigationBarColor(CREAM);
    }
    setContentView(screen);
    if (!fullscreen) {
      // Screens that are not fullscreen pad themselves by the system bar insets.
      // requestApplyInsets makes the listener run for the newly attached view.
      screen.setOnApplyWindowInsetsListener((view, insets) -> {
        view.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
        return insets;
      });
      screen.requestApplyInsets();
    }
  }

  /**
   * Converts dp to pixels with rounding; for example, 16 dp at density 2.75 gives 44 px.
   */
  private int dp(float value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  /**
   * Finishes a sign-in. A token is encrypted with AES-GCM under the store's key and saved with its
   * IV; if that fails, the session is cleared. Reading it back must return the same token before
   * it becomes the API token, so a failed save stops with a notice. Without a token, a challenge
   * id must be present.
   */
  public void acceptLogin(JSONObject auth, Runnable completion) {
    String token = auth == null ? "" : auth.optString("token", "");
    if (!token.isEmpty()) {
      SecureStore sessions = vault;
      try {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, SecureStore.loadSecretKey());
        String sealed = Base64.encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)),
            Base64.NO_WRAP);
        String nonce = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
        sessions.prefs.edit().putString("token", sealed).putString("nonce", nonce).apply();
      } catch (Exception error) {
        sessions.clearSession();
      }
      if (!token.equals(vault.readToken())) {
        notice("Conta", "Não foi possível guardar seu acesso com segurança. Tente novamente.");
        return;
      }
      api.authToken = token;
      profileMissions = null;
      profileEconomy = null;
      completion.run();
      return;
    }
    // A reply with neither a token nor a challenge id cannot continue.
    if ((auth == null ? "" : auth.optString("challengeID", "")).isEmpty()) {
      notice("Acesso incompleto", "O servidor não retornou uma sessão.");
      return;
    }
    ApiClient currentApi = api;
    // The challenge and the finished flag sit in one-element arrays shared with the confirm,
    // resend and dismiss listeners. A verified session re-enters acceptLogin with the same
    // completion.
    JSONObject[] challenge = {auth};
    boolean[] finished = {false};
    // verify means an e-mail code. Any other kind asks for an authenticator or recovery code.
    boolean verify = "verify".equals(auth.optString("challengeKind"));
    LinearLayout root = UiBuilder.makeVerticalLayout(this, 20);
    UiBuilder.addWithTopMargin(root, UiBuilder.buildGuideHeader(this, "PROTEÇÃO DO ACESSO",
        verify ? "Confirme seu e-mail" : "Confirme seu acesso",
        verify ? "Digite o código enviado para " + auth.optString("emailHint", "seu e-mail") + "."
            : "Use o aplicativo autenticador ou um código de recuperação guardado."), 0);
    EditText code = AccountScreen.createInputField(this,
        verify ? "Código de seis dígitos" : "Código do autenticador ou de recuperação", "", false);
    code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    UiBuilder.addWithTopMargin(root, code, 20);
    Button confirm = UiBuilder.makeButton(this, "Confirmar acesso", true);
    UiBuilder.addWithTopMargin(root, confirm, 20);
    Dialog dialog = UiBuilder.showContentDialog(this, verify ? "Confirme seu e-mail" : "Confirme seu acesso",
        root, true);
    if (dialog.getWindow() != null) {
      // FLAG_SECURE keeps the code dialog out of screenshots and the recents preview.
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
    confirm.setOnClickListener(new ProfileClickListener(code, confirm, currentApi, challenge, this, finished,
        dialog, session -> acceptLogin(session, completion)));
    // Only the e-mail variant offers to resend the code.
    if (verify) {
      UiBuilder.addWithTopMargin(root, UiBuilder.makeTextView(this,
          "Aguarde um minuto após o último envio para reenviar. O código anterior deixa de valer.",
          12, false), 17);
      Button resend = UiBuilder.makeButton(this, "Reenviar código", false);
      UiBuilder.addWithTopMargin(root, resend, 10);
      resend.setOnClickListener(new DialogClickListener(resend, currentApi, challenge, this, code));
    }
    dialog.setOnDismissListener(new ChallengeDismissListener(code, finished, currentApi, challenge));
  }
}
