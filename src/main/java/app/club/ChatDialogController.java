/*
 * Runs one chat window for either a club or a table (room), chosen by the table flag. The static
 * open method builds the controller and its views, shows them as a side panel for a table or as a
 * content dialog for a club, hooks dismiss and window-focus listeners, requests /lobby and then
 * the newest page of messages. Fetched messages live in messagesById and are turned into cards by
 * renderMessages, which rebuilds the list only when the sorted content changed. Long-pressing
 * another player's message opens report and block options, and sendReport posts the chosen report
 * as a signed event. The public fields are state this controller shares with the listener and
 * callback objects it passes itself to.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.dispatch.ActionDispatcher;

public final class ChatDialogController {
    public final Activity activity;
    public final ApiClient api;
    public final String code;
    public final boolean table;
    public Dialog chatDialog;
    public LinearLayout messageList;
    public TextView loadingText;
    public Button loadMoreButton;
    public EditText messageInput;
    public Button sendButton;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Messages keyed by id; insertion order matters only for ties, since renderMessages re-sorts
     * by timestamp.
     */
    public final LinkedHashMap<String, JSONObject> messagesById = new LinkedHashMap<>();
    public final HashSet<String> pendingIds = new HashSet<>();
    public final HashSet<String> reportedIds = new HashSet<>();
    public String oldestId = "";
    /**
     * Set by loadMessages before each request; while it stays true, further loadMessages calls
     * return without fetching.
     */
    public boolean loading;
    public boolean sending;
	/**
	 * Compared with each message's "by" field to mark own messages; while it is empty,
	 * showReportOptions does nothing.
	 */
	public String myPlayerId = "";
	/**
	 * String form of the last rendered sorted list, used by renderMessages to skip identical
	 * rebuilds.
	 */
	public String lastRendered = "";
	public boolean autoScroll = true;
	
    /**
     * loadMessages removes any queued run of this task from the handler before deciding whether to
     * fetch.
     */
    public final UiTask pollRunnable = new UiTask(12, this);

	public ChatDialogController(Activity activity, ApiClient api, String code, boolean table) {
		this.activity = activity;
		this.api = api;
		this.code = code;
		this.table = table;
	}

    public static void open(Activity activity, ApiClient api, String code, boolean table) {
        ChatDialogController controller = new ChatDialogController(activity, api, code, table);
        // Table panels use 12 padding, club dialogs 18.
        int pad = controller.table ? 12 : 18;
        LinearLayout content = UiBuilder.makeVerticalLayout(activity, pad);
        controller.loadingText = UiBuilder.makeTextView(activity, "Carregando mensagens…", 11, false);
        UiBuilder.addWithTopMargin(content, controller.loadingText, 0);
        controller.loadMoreButton = UiBuilder.makeButton(activity, "Carregar anteriores", false);
		// The load-more button starts disabled and loadMessages disables it again for every
		// request; a table never shows it.
		controller.loadMoreButton.setEnabled(false);
		if (table) {
			controller.loadMoreButton.setVisibility(View.GONE);
		}
		// One listener class serves both buttons, told apart by its second argument: 0 here, 1 on
		// the send button.
		controller.loadMoreButton.setOnClickListener(new SendClickListener(controller, 0));
		UiBuilder.addWithTopMargin(content, controller.loadMoreButton, 12);
		controller.messageList = UiBuilder.makeVerticalLayout(activity, 0);
		UiBuilder.addWithTopMargin(content, controller.messageList, 12);
        controller.messageInput = new EditText(activity);
        controller.messageInput.setHint(controller.table ? "Mensagem à mesa" : "Mensagem ao clube");
        controller.messageInput.setTextColor(0xFF36251A);
        controller.messageInput.setMinLines(1);
        controller.messageInput.setMaxLines(3);
        controller.messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Caps typed or pasted text at 500 characters.
		controller.messageInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
        controller.messageInput.setContentDescription(controller.table ? "Mensagem à mesa" : "Mensagem ao clube");
        controller.sendButton = UiBuilder.makeButton(activity, controller.table ? "↑" : "Enviar", true);
        controller.sendButton.setContentDescription("Enviar mensagem");
        controller.sendButton.setOnClickListener(new SendClickListener(controller, 1));
        // For a table the input and a round 48dp send button share a bottom row handed to the side
        // panel; for a club both are stacked under the message list.
        if (controller.table) {
            controller.messageInput.setBackground(UiBuilder.roundedBackground(0xFFFFFFFF, 0xFFCDBFA8, 12, activity));
			controller.messageInput.setPadding(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 10), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 10));
            LinearLayout row = new LinearLayout(activity);
            row.setPadding(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12));
            row.setGravity(Gravity.CENTER_VERTICAL);
			row.setBackgroundColor(0xFFF7F1E7);
            // Zero width with weight 1 lets the input take whatever width the button leaves.
            row.addView(controller.messageInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(UiBuilder.dp(activity, 48), UiBuilder.dp(activity, 48));
            buttonParams.leftMargin = UiBuilder.dp(activity, 10);
			controller.sendButton.setBackground(UiBuilder.makeRoundedShape(activity, 24));
            row.addView(controller.sendButton, buttonParams);
            controller.chatDialog = UiBuilder.showSidePanel(controller.activity, "Chat da mesa", "Conversa da mesa", "chat", content, row, 0.8666667f);
        } else {
            UiBuilder.addWithTopMargin(content, controller.messageInput, 18);
            UiBuilder.addWithTopMargin(content, controller.sendButton, 14);
            controller.chatDialog = UiBuilder.showContentDialog(activity, "Chat do clube", content, true);
        }
		// These hooks need chatDialog, so they can only be attached after one of the branches
		// above has shown it.
		controller.chatDialog.setOnDismissListener(new DismissCleanupListener(0, controller));
		content.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(0, controller));
		ResponseHandler lobbyCallback = new ResponseHandler(controller, 0);
		controller.api.fetch("/lobby", lobbyCallback);
        // Called last because isChatOpen needs the shown dialog; a null id asks for the newest
        // page, with no before parameter.
        controller.loadMessages(null);
    }

    /**
     * Fetches one page of messages: the newest when id is null, otherwise those before that id.
     * The response goes to an ActionDispatcher built with this controller, kind 8 and the same id.
     */
    public final void loadMessages(String id) {
		handler.removeCallbacks(pollRunnable);
        // Because the poll task was already removed, a closed dialog stops here with nothing
        // rescheduled by this method; a request already in flight also blocks a second one.
        if (!isChatOpen() || loading) return;
		loading = true;
        loadMoreButton.setEnabled(false);
        // For example a table code "ab c" with id "m1" gives /room-messages?code=ab%20c&before=m1,
        // while a club uses /messages?clubID= with the same kind of suffix.
        String endpoint = (table ? "/room-messages?code=" : "/messages?clubID=") + Uri.encode(code) + (id == null ? "" : "&before=" + Uri.encode(id));
        ActionDispatcher messagesCallback = new ActionDispatcher(this, 8, id);
        api.fetch(endpoint, messagesCallback);
    }

    /**
     * Counts as open only when the dialog exists and is showing and its activity is neither
     * finishing nor destroyed.
     */
    public final boolean isChatOpen() {
		return chatDialog != null && chatDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Rebuilds every card from scratch; callers can invoke it freely because an unchanged message
     * set returns before touching any view.
     */
    public final void renderMessages() {
		ArrayList<JSONObject> sorted = new ArrayList<>(messagesById.values());
		// List.sort is stable, so messages with equal timestamps keep their map insertion order.
		sorted.sort(Comparator.comparingLong(new TimestampExtractor()));
		// The snapshot holds the full JSON text of every message, so a changed field forces a
		// rebuild, not only an added or removed message.
		String snapshot = sorted.toString();
		if (snapshot.equals(lastRendered)) return;
		lastRendered = snapshot;
		messageList.removeAllViews();
		for (JSONObject message : sorted) {
			// With myPlayerId still empty, a message lacking "by" also counts as mine, since
			// optString returns an empty string.
			boolean mine = myPlayerId.equals(message.optString("by"));
			LinearLayout card = UiBuilder.makeCard(activity);
			if (table) {
				// Table bubbles use a gold gradient for own messages and a cream one for others.
				GradientDrawable bubble = new GradientDrawable(GradientDrawable.Orientation.TL_BR, mine ? new int[] { 0xFFFFEDAC, 0xFFE5BD61 } : new int[] { 0xFFFFFCF3, 0xFFF3E7D0 } );
				bubble.setCornerRadius(UiBuilder.dp(activity, 18));
				bubble.setStroke(UiBuilder.dp(activity, 1), 0xFFD6BC87);
				card.setBackground(bubble);
				card.setElevation(UiBuilder.dp(activity, 2));
			}
			// Short pt-BR time from the "at" millis; a missing "at" reads as 0.
			String time = DateFormat.getTimeInstance(DateFormat.SHORT, new Locale("pt", "BR")).format(new Date(message.optLong("at")));
			// At a table own messages are headed "Você"; otherwise the sender's name, or "Jogador"
			// when absent.
			UiBuilder.addWithTopMargin(card, UiBuilder.makeTextView(activity, (table && mine ? "Você" : message.optString("name", "Jogador")) + " · " + time, 12, true), 0);
			TextView text = UiBuilder.makeTextView(activity, message.optString("text"), 16, false);
			text.setTextIsSelectable(true);
			UiBuilder.addWithTopMargin(card, text, 7);
			// The text is selectable, so it gets its own long-click listener beside the card's;
			// the last argument, 1 for the card and 0 for the text, tells them apart.
			card.setOnLongClickListener(new TableLongClickListener(this, message, 1));
			text.setOnLongClickListener(new TableLongClickListener(this, message, 0));
			if (table) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.topMargin = UiBuilder.dp(activity, 10);
				// Own cards are indented 24dp from the left and others 24dp from the right, so the
				// two sides lean apart.
				params.leftMargin = mine ? UiBuilder.dp(activity, 24) : 0;
				params.rightMargin = mine ? 0 : UiBuilder.dp(activity, 24);
				messageList.addView(card, params);
			} else UiBuilder.addWithTopMargin(messageList, card, 10);
		}
    }

    public final void showReportOptions(JSONObject message) {
        // No options for own messages or while the player's id is unknown.
        if (myPlayerId.isEmpty() || myPlayerId.equals(message.optString("by"))) return;
        LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
        UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, message.optString("name") + ": " + message.optString("text"), 16, false), 0);
        // Codes and labels are paired by index, so both arrays must keep the same length and
        // order.
        String[] codes = { "abuse", "offensive", "spam", "other" };
		String[] reasons = { "Abuso ou assédio", "Conteúdo ofensivo", "Spam", "Outro motivo" };
        // The dialog is shown before its rows are added so every row's task can hold it.
        Dialog dialog = UiBuilder.showContentDialog(activity, "Segurança da mensagem", content, true);
        for (int index = 0; index < codes.length; index++) {
            String reasonCode = codes[index];
            String reason = reasons[index];
			View report = UiBuilder.buildActionRow(activity, "Denunciar: " + reason, "A mensagem será ocultada para você após a confirmação.", new BackgroundActionTask(this, reason, message, reasonCode, dialog));
			UiBuilder.addWithTopMargin(content, report, 12);
        }
		UiBuilder.addWithTopMargin(content, UiBuilder.buildActionRow(activity, "Bloquear jogador", "Ocultar mensagens deste jogador para você.", new BlockConfirmRunnable(this, message, dialog, 0)), 14);
    }

    public final void sendReport(String eventType, JSONObject message, String reason, Dialog dialog) {
        JSONObject fields = ApiClient.jsonOf("scope", table ? "room" : "club", "ref", code, "messageID", message.optString("id"));
        // A null reason is simply left out; JSONObject.put declares a checked exception, and if it
        // fails the report goes out without a reason.
        if (reason != null) try { fields.put("reason", reason); } catch (Exception ignored) {}
        // The callback receives the dialog, reason and message so it can act on them once the
        // signed request answers.
        app.credential.ResponseHandler callback = new app.credential.ResponseHandler(this, dialog, reason, message, 4);
		api.sendSigned(eventType, fields, callback);
    }
}
