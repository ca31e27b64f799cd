/*
 * Builds a club lobby screen as a vertical stack of Android views made from JSON snapshots of
 * lobby and room state. The constructor stores its inputs and calls rebuild, which discards every
 * child and recreates the whole screen. The rebuilt screen holds a wallet header, an optional
 * announcement strip, a user and icon bar, and a scroll area. That scroll area holds a club
 * carousel or an empty card, three quick-action cards, join requests and archived clubs. Directory
 * clubs are merged with local clubs before cards are made, and selectedClubId picks the carousel's
 * starting page. onDraw paints a gradient and a faint wood texture behind all children.
 */
package app.club;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galronor.app.MainActivity;
import com.galronor.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field is public and mutable, but the child views only copy values out of lobbyData,
 * roomState and selectedClubId while rebuild runs. After changing any of these, rebuild must run
 * again for the screen to show it.
 */
public final class LobbyView extends LinearLayout {
    public final ApiClient api;
    public final ActionRouter router;
    public final Bitmap woodTexture;

    /**
     * Recreated on each rebuild. At the end of rebuild it is handed roomState through
     * updateBalances.
     */
    public WalletHeaderView topBar;
    public JSONObject lobbyData;
    public JSONObject roomState;
    public String selectedClubId;
    /**
     * Shared by onDraw for the gradient and the texture. onDraw resets its shader and alpha after
     * each use so the next frame starts from a plain paint.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Created empty in rebuild and pinned to the bell's top-right corner. It is public so its text
     * can be set from outside after each rebuild.
     */
    public TextView badge;
    /**
     * The view height recorded at the start of the last rebuild. onSizeChanged compares against
     * it, and rebuild falls back to the display height while it is 0.
     */
    public int lastHeight;
    /**
     * The scroll view from the last rebuild. The next rebuild reads its offset before the view is
     * thrown away.
     */
    public ScrollView scrollView;

    /**
     * The fields must be assigned before rebuild, because rebuild reads api, lobbyData, roomState
     * and selectedClubId. Because rebuild runs during construction, the view has no size yet, so
     * rebuild uses its display-metric fallbacks the first time.
     */
    public LobbyView(MainActivity activity, ApiClient api, JSONObject lobbyData, JSONObject roomState, String selectedClubId, ActionRouter router) {
        super(activity);
        this.selectedClubId = selectedClubId;
        this.api = api;
        this.lobbyData = lobbyData;
        this.roomState = roomState;
        this.router = router;
        setOrientation(VERTICAL);
        // ViewGroups skip onDraw unless this flag is cleared. Without it the gradient and texture
        // below would never be painted.
        setWillNotDraw(false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 4 decodes the texture at a quarter of its width and height, one
        // sixteenth of the pixels. That is enough for a texture drawn at low alpha and stretched
        // over the view.
        options.inSampleSize = 4;
        this.woodTexture = BitmapFactory.decodeResource(getResources(), R.drawable.table_wood, options);
        setBackgroundColor(-1121068);
        rebuild();
    }

    /**
     * The description doubles as the accessibility label for the control. The action runs through
     * a ClickAction wrapper, and UiBuilder adds the press feedback.
     */
    public static void setupClickable(View view, String description, Runnable action) {
        view.setContentDescription(description);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new ClickAction(action, 4));
        UiBuilder.addPressFeedback(view);
    }

    public final void rebuild() {
        // The offset must be read before removeAllViews, because the old ScrollView is discarded
        // with the other children.
        int scrollY = this.scrollView == null ? 0 : this.scrollView.getScrollY();
        removeAllViews();
        this.lastHeight = getHeight();
        // getWidth is 0 before the first layout, as when called from the constructor, so the
        // display width stands in. Cards take 91% of the width: on a 1080 px screen,
        // contentPageWidth is round(982.8) = 983.
        int screenWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int contentPageWidth = Math.round(screenWidth * 0.91f);

        // The header gets roomState now, and gets it again through updateBalances at the end of
        // this method.
        this.topBar = new WalletHeaderView(getContext(), this.roomState, null, new IntSelectorConsumer(this, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(58)));

        JSONArray announcements = this.lobbyData.optJSONArray("announcements");
        // Only the first announcement is shown, clipped to one line in a 32dp strip. Any later
        // entries are ignored.
        if (announcements != null && announcements.length() > 0) {
            JSONObject announcement = announcements.optJSONObject(0);
            if (announcement != null) {
                TextView announcementText = createText(announcement.optString("text"), 12, false);
                announcementText.setTextColor(-1);
                announcementText.setBackgroundColor(-15197403);
                announcementText.setPadding(dp(16), 0, dp(16), 0);
                announcementText.setGravity(Gravity.CENTER_VERTICAL);
                announcementText.setMaxLines(1);
                addView(announcementText, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
            }
        }

        LinearLayout utilityBar = new LinearLayout(getContext());
        utilityBar.setGravity(Gravity.CENTER_VERTICAL);
        utilityBar.setPadding(dp(18), 0, dp(7), 0);
        JSONObject userObj = this.lobbyData.optJSONObject("user");
        // A missing user object becomes an empty one, so the fallbacks "Jogador" and "—" are used
        // below.
        if (userObj == null) userObj = new JSONObject();

        LinearLayout userRow = new LinearLayout(getContext());
        userRow.setGravity(Gravity.CENTER_VERTICAL);
        userRow.addView(new PlayerAvatarView(getContext(), userObj, 0), new LayoutParams(dp(34), dp(34)));
        LinearLayout userInfo = UiBuilder.makeVerticalLayout(getContext(), 0);
        LayoutParams infoParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        infoParams.leftMargin = dp(7);
        TextView userName = createText(userObj.optString("name", "Jogador"), 13, true);
        userInfo.addView(userName);
        TextView playerId = createText("ID " + userObj.optString("playerID", "—"), 9, false);
        playerId.setTypeface(Typeface.MONOSPACE);
        playerId.setTextColor(-10135221);
        userInfo.addView(playerId);
        userRow.addView(userInfo, infoParams);
        utilityBar.addView(userRow, new LayoutParams(0, dp(44), 1));
        // The same name fallback feeds the accessibility label, so the label matches the visible
        // name.
        setupClickable(userRow, "Abrir perfil de " + userObj.optString("name", "Jogador"), new MenuAction(8, this));

        FrameLayout bellContainer = new FrameLayout(getContext());
        DrawableIconView bell = new DrawableIconView(getContext(), "bell");
        bellContainer.addView(bell, createFrameParams(44, 44, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
        this.badge = createText("", 10, true);
        this.badge.setTextColor(-3976393);
        bellContainer.addView(this.badge, createFrameParams(12, 12, Gravity.TOP | Gravity.RIGHT));
        setupClickable(bellContainer, "Notificações", new MenuAction(9, this));
        utilityBar.addView(bellContainer, new LayoutParams(dp(44), dp(44)));

        DrawableIconView sound = new DrawableIconView(getContext(), "sound");
        setupClickable(sound, "Som do jogo", new MenuAction(1, this));
        utilityBar.addView(sound, new LayoutParams(dp(44), dp(44)));

        TextView more = createText("•••", 20, true);
        more.setTextColor(-2314446);
        more.setGravity(Gravity.CENTER);
        setupClickable(more, "Mais opções do lobby", new MenuAction(2, this));
        utilityBar.addView(more, new LayoutParams(dp(44), dp(44)));
        addView(utilityBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(52)));

        ScrollView mainScrollView = new ScrollView(getContext());
        this.scrollView = mainScrollView;
        // The saved offset is given to a task posted on the new scroll view. Posting defers it
        // until after the fresh content has been laid out, where an immediate scroll would have
        // nothing to scroll.
        mainScrollView.post(new ScrollTask(mainScrollView, scrollY, 2));
        mainScrollView.setVerticalScrollBarEnabled(false);
        LinearLayout contentLayout = UiBuilder.makeVerticalLayout(getContext(), 0);
        contentLayout.setPadding(0, dp(8), 0, dp(22));
        mainScrollView.addView(contentLayout);
        // A height of 0 with weight 1 makes the scroll view take whatever height the fixed 58dp,
        // 32dp and 52dp bars leave.
        addView(mainScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // The confirmation button appears only while the API client reports a pending operation.
        // It is placed first in the scrolled content.
        if (this.api.hasPendingOperation()) {
            MenuAction confirmAction = new MenuAction(6, this);
            TextView confirmButton = createText("Confirmar operação pendente", 22, true);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setBackground(roundRect(-780, -1780817, 24));
            setupClickable(confirmButton, "Confirmar operação pendente", confirmAction);
            LayoutParams confirmParams = new LayoutParams(contentPageWidth, dp(48));
            confirmParams.gravity = Gravity.CENTER_HORIZONTAL;
            confirmParams.bottomMargin = dp(10);
            contentLayout.addView(confirmButton, confirmParams);
        }

        // When the view has no height yet, the display height minus 110dp is used as the page
        // height instead.
        int pageHeight = this.lastHeight <= 0 ? getResources().getDisplayMetrics().heightPixels - dp(110) : this.lastHeight;
        int quickBarHeight = Math.min(dp(116), Math.round(screenWidth * 0.255f));
        // Card height is the smaller of a near-square card and the space left after 185dp of
        // chrome and the quick bar, but never below 260dp. Example: width 1080 with dp(116) at 348
        // gives quickBarHeight min(348, 275) = 275. With pageHeight 2000, dp(185) = 555 and
        // dp(260) = 780, this gives min(1080, max(780, 1170)) = 1080.
        int clubCardHeight = Math.min(Math.round(contentPageWidth / 0.91f), Math.max(dp(260), pageHeight - dp(185) - quickBarHeight));

        // When a directory is present, it replaces the local list. Each directory club is matched
        // by id to a local club, and the directory's id, name, code, cover and appearance override
        // the local values. The raw directory entry is kept under "_discovery". Local clubs
        // missing from the directory are not shown.
        JSONArray discoverClubs = this.lobbyData.optJSONArray("clubDirectory");
        JSONArray localClubs = this.lobbyData.optJSONArray("clubs");
        // Without a directory, the local array is used as it is. If that array is also null,
        // clubsCount is 0 and the empty card is shown.
        JSONArray clubs = localClubs;
        if (discoverClubs != null) {
            clubs = new JSONArray();
            for (int i = 0; i < discoverClubs.length(); i++) {
                JSONObject discoverClub = discoverClubs.optJSONObject(i);
                if (discoverClub != null) {
                    JSONObject localClub = null;
                    if (localClubs != null) {
                        for (int j = 0; j < localClubs.length(); j++) {
                            JSONObject candidate = localClubs.optJSONObject(j);
                            if (candidate != null && candidate.optString("id").equals(discoverClub.optString("id"))) {
                                localClub = candidate;
                                break;
                            }
                        }
                    }
                    try {
                        // Round-tripping through toString gives an independent copy, so the puts
                        // below do not alter the entry inside lobbyData's "clubs".
                        // findSelectedClub still reads those original entries.
                        JSONObject merged = localClub == null
                                ? new JSONObject() : new JSONObject(localClub.toString());
                        merged.put("id", discoverClub.optString("id"));
                        merged.put("name", discoverClub.optString("name"));
                        merged.put("code", discoverClub.optString("code"));
                        merged.put("cover", discoverClub.opt("cover"));
                        merged.put("_discovery", discoverClub);
                        merged.put("appearance", discoverClub.opt("appearance"));
                        clubs.put(merged);
                    } catch (Exception ignored) { /* Malformed club — skip it. */ }
                }
            }
        }
        int clubsCount = clubs == null ? 0 : clubs.length();
        if (clubsCount != 0) {
            HorizontalScrollView pager = new HorizontalScrollView(getContext());
            pager.setHorizontalScrollBarEnabled(false);
            pager.setClipToPadding(false);
            // The side padding centres one page and lets neighbouring cards peek in, since padding
            // is not clipped. Example: (1080 − 983) / 2 = 48 px on each side.
            int horizontalPadding = (screenWidth - contentPageWidth) / 2;
            pager.setPadding(horizontalPadding, dp(5), horizontalPadding, dp(5));
            LinearLayout carousel = new LinearLayout(getContext());
            pager.addView(carousel);
            JSONArray serverRooms = this.lobbyData.optJSONArray("rooms");
            for (int i = 0; i < clubsCount; i++) {
                JSONObject club = clubs.optJSONObject(i);
                if (club != null) {
                    int roomCount = 0;
                    if (serverRooms != null) {
                        for (int j = 0; j < serverRooms.length(); j++) {
                            JSONObject room = serverRooms.optJSONObject(j);
                            // A room counts for a club when its clubID equals the club id. It also
                            // counts when the club has a non-null leagueID equal to the room's
                            // leagueID.
                            if (room != null && (club.optString("id").equals(room.optString("clubID")) || !club.isNull("leagueID") && club.optString("leagueID").equals(room.optString("leagueID")))) {
                                roomCount++;
                            }
                        }
                    }
                    JSONObject discovery = club.optJSONObject("_discovery");
                    if (discovery != null) {
                        // Directory clubs use the server's tableCount instead of the rooms counted
                        // above. If that key is absent, optInt makes the count 0.
                        roomCount = discovery.optInt("tableCount");
                    }
                    LinearLayout clubCard = createClubCard(club, roomCount, clubCardHeight);
                    LayoutParams cardParams = new LayoutParams(contentPageWidth, clubCardHeight);
                    // Only the gaps between cards get the 18dp margin, so the last card ends flush
                    // with the pager's right padding.
                    if (i < clubsCount - 1) cardParams.rightMargin = dp(18);
                    carousel.addView(clubCard, cardParams);
                }
            }
            // The 10dp extra matches the pager's 5dp top and bottom padding, so the card keeps its
            // full clubCardHeight.
            contentLayout.addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, dp(10) + clubCardHeight));
            TextView pageIndicator = createText("1/" + clubsCount, 10, false);
            pageIndicator.setGravity(Gravity.CENTER);
            pageIndicator.setTextColor(-10135221);
            contentLayout.addView(pageIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, dp(20)));
            // The start page is the first club whose id equals selectedClubId, or page 0 if none
            // matches. selectedClubId must not be null here, because equals is called on it.
            int currentIndex = 0;
            for (int i = 0; i < clubsCount; i++) {
                if (clubs.optJSONObject(i) != null && this.selectedClubId.equals(clubs.optJSONObject(i).optString("id"))) {
                    currentIndex = i;
                    break;
                }
            }
            JSONObject selectedClub = clubs.optJSONObject(currentIndex);
            // This rewrites a stale or unknown selection to the shown club's id. It has to happen
            // before findSelectedClub is consulted for the league button below.
            if (selectedClub != null) this.selectedClubId = selectedClub.optString("id");
            pageIndicator.setText((currentIndex + 1) + "/" + clubsCount);

            // Posted so the pager has laid out its carousel before it is scrolled to currentIndex
            // pages of contentPageWidth.
            pager.post(new PagerScrollTask(this, pager, currentIndex, contentPageWidth));
            TextView leagueButton = createText("Liga  ›", 14, true);
            leagueButton.setPadding(dp(15), dp(14), dp(15), dp(14));
            leagueButton.setBackground(roundRect(-527897, -527897, 12));
            LayoutParams leagueParams = new LayoutParams(contentPageWidth, LayoutParams.WRAP_CONTENT);
            leagueParams.gravity = Gravity.CENTER_HORIZONTAL;
            leagueParams.topMargin = dp(9);
            contentLayout.addView(leagueButton, leagueParams);
            // findSelectedClub searches only the local "clubs" array, not the merged list. The
            // league button is therefore gone for a directory-only club and visible otherwise.
            leagueButton.setVisibility(findSelectedClub() == null ? View.GONE : View.VISIBLE);
            setupClickable(leagueButton, "Abrir liga do clube", new MenuAction(7, this));

            // The listener is given the merged list, not the local array, along with the league
            // button and indicator it was built with.
            pager.setOnScrollChangeListener(new LeagueScrollListener(this, clubsCount, contentPageWidth, clubs, leagueButton, pageIndicator));
        } else {
            LinearLayout emptyCard = createClubCard(null, 0, clubCardHeight);
            LayoutParams cardParams = new LayoutParams(contentPageWidth, clubCardHeight);
            cardParams.gravity = Gravity.CENTER_HORIZONTAL;
            contentLayout.addView(emptyCard, cardParams);
        }

        LinearLayout quickActionsLayout = new LinearLayout(getContext());
        final String[] cardNames = {"MUNDO", "BÔNUS", "VIP"};
        final String[] cardActions = {"world", "bonus", "vip"};
        final int[] cardIcons = {R.drawable.world_globe, R.drawable.bonus_energy_v2, R.drawable.vip_crown};
        // The three arrays are parallel by index. An icon id of 0 would switch to an EnergyBonusView.
        for (int i = 0; i < 3; i++) {
            final String cardTitle = cardNames[i];
            final int iconRes = cardIcons[i];
            final String actionName = cardActions[i];
            FrameLayout cardFrame = new FrameLayout(getContext());
            cardFrame.setBackground(roundRect(-9678796, -14080993, 9));
            cardFrame.setClipToOutline(true);

            View iconView = iconRes == 0 ? new EnergyBonusView(getContext()) : new ImageView(getContext());
            if (iconRes != 0) {
                ImageView imageView = (ImageView) iconView;
                imageView.setImageResource(iconRes);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // This hides the icon from accessibility, because the frame carries the title
                // as its description.
                imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            FrameLayout.LayoutParams frameIconParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The icon fills the card except for 8dp sides and a 24dp bottom band. The 30dp title
            // strip is pinned over that bottom edge.
            frameIconParams.bottomMargin = dp(24); frameIconParams.leftMargin = dp(8); frameIconParams.rightMargin = dp(8);
            cardFrame.addView(iconView, frameIconParams);

            TextView cardTitleView = createText(cardTitle, 12, true);
            cardTitleView.setTextColor(-3906);
            cardTitleView.setGravity(Gravity.CENTER);
            cardFrame.addView(cardTitleView, createFrameParams(FrameLayout.LayoutParams.MATCH_PARENT, 30, Gravity.BOTTOM));
            // The action string at the same index ("world", "bonus" or "vip") is passed to
            // TaskRunnable. The visible title becomes the accessibility label.
            setupClickable(cardFrame, cardTitle, new TaskRunnable(this, 0, actionName));

            LayoutParams cardFrameParams = new LayoutParams(0, quickBarHeight, 1);
            if (i < 2) cardFrameParams.rightMargin = dp(9);
            quickActionsLayout.addView(cardFrame, cardFrameParams);
        }
        LayoutParams cardsParams = new LayoutParams(contentPageWidth, quickBarHeight);
        cardsParams.gravity = Gravity.CENTER_HORIZONTAL;
        cardsParams.topMargin = dp(13);
        contentLayout.addView(quickActionsLayout, cardsParams);

        JSONArray joinRequests = this.lobbyData.optJSONArray("joinRequests");
        if (joinRequests != null) {
            for (int i = 0; i < joinRequests.length(); i++) {
                JSONObject request = joinRequests.optJSONObject(i);
                // Approved requests are not listed. A status of "pending" reads "Aguardando", and
                // any other status reads "Recusado".
                if (request != null && !"approved".equals(request.optString("status"))) {
                    TextView requestText = createText(request.optString("name") + " · " + ("pending".equals(request.optString("status")) ? "Aguardando" : "Recusado"), 11, false);
                    requestText.setPadding(dp(22), dp(12), dp(22), 0);
                    contentLayout.addView(requestText);
                }
            }
        }
        JSONArray archivedClubs = this.lobbyData.optJSONArray("archivedClubs");
        // The heading appears only when at least one archived club exists. Null entries are
        // skipped without leaving a row.
        if (archivedClubs != null && archivedClubs.length() > 0) {
            TextView archivedTitle = createText("Clubes desfeitos", 12, true);
            archivedTitle.setPadding(dp(22), dp(20), dp(22), 0);
            contentLayout.addView(archivedTitle);
            for (int i = 0; i < archivedClubs.length(); i++) {
                final JSONObject club = archivedClubs.optJSONObject(i);
                if (club != null) {
                    TextView archivedRow = createText(club.optString("name") + " · Restaurar", 13, false);
                    archivedRow.setPadding(dp(22), dp(14), dp(22), dp(10));
                    // Archived rows pass mode 1 to ClubActionRunnable, while club cards below pass
                    // mode 0, with the same club object.
                    setupClickable(archivedRow, "Restaurar clube " + club.optString("name"), new ClubActionRunnable(this, club, 1));
                    contentLayout.addView(archivedRow);
                }
            }
        }
        if (this.topBar != null) {
            this.topBar.updateBalances(this.roomState, null);
        }
    }

    /**
     * This searches only lobbyData's "clubs" array, not the merged directory list. It returns null
     * when no entry's id matches, and selectedClubId must be non-null.
     */
    public final JSONObject findSelectedClub() {
        JSONArray clubs = this.lobbyData.optJSONArray("clubs");
        if (clubs != null) {
            for (int i = 0; i < clubs.length(); i++) {
                JSONObject club = clubs.optJSONObject(i);
                if (club != null && this.selectedClubId.equals(club.optString("id"))) {
                    return club;
                }
            }
        }
        return null;
    }

    /**
     * Builds one carousel page: a fixed 52dp header above a stack that fills the rest of cardH. A
     * null club yields the invite card. Otherwise the stack layers a cover or rotating badge, a
     * state label, optional stars, profile details and a pending count, and the whole stack is one
     * click target.
     */
    public final LinearLayout createClubCard(final JSONObject club, int roomCount, int cardH) {
        LinearLayout card = UiBuilder.makeVerticalLayout(getContext(), 0);
        card.setBackground(roundRect(-527897, -527897, 12));
        // Clipping to the rounded background's outline keeps full-bleed children, such as a cover
        // photo, inside the card's corners.
        card.setClipToOutline(true);
        card.setForeground(UiBuilder.roundedBackground(0, -2314446, 12, getContext()));
        card.setElevation(dp(3));

        LinearLayout headerRow = new LinearLayout(getContext());
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.setPadding(dp(16), dp(7), dp(7), 0);
        View accent = new View(getContext());
        accent.setBackgroundColor(-2314446);
        headerRow.addView(accent, new LayoutParams(dp(4), dp(27)));
        TextView headerTitle = createText("CLUBE", 29, true);
        LayoutParams headerTitleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        headerTitleParams.leftMargin = dp(8);
        headerRow.addView(headerTitle, headerTitleParams);
        // Every card, including the empty one, repeats the create and invite-search buttons in its
        // header.
        MenuAction createAction = new MenuAction(3, this);
        TextView createButton = createText("+", 22, true);
        createButton.setGravity(Gravity.CENTER);
        createButton.setBackground(roundRect(-780, -1780817, 24));
        setupClickable(createButton, "Criar clube", createAction);
        headerRow.addView(createButton, new LayoutParams(dp(34), dp(34)));
        DrawableIconView searchButton = new DrawableIconView(getContext(), "search");
        searchButton.setBackground(roundRect(-1, -1188418, 20));
        LayoutParams searchParams = new LayoutParams(dp(34), dp(34));
        searchParams.leftMargin = dp(8);
        headerRow.addView(searchButton, searchParams);
        setupClickable(searchButton, "Entrar em clube com convite", new MenuAction(4, this));
        card.addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(52)));

        FrameLayout cardStack = new FrameLayout(getContext());
        // Weight 1 gives the stack cardH minus the 52dp header. The badge sizing below relies on
        // that same cardH − dp(52).
        card.addView(cardStack, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // The empty state is returned early, so none of the club-specific layers below are built.
        if (club == null) {
            LinearLayout empty = UiBuilder.makeVerticalLayout(getContext(), 0);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(dp(18), dp(8), dp(18), dp(18));
            ImageView artwork = new ImageView(getContext());
            artwork.setImageResource(R.drawable.lobby_clubhouse);
            artwork.setScaleType(ImageView.ScaleType.FIT_CENTER);
            artwork.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            empty.addView(artwork, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            TextView prompt = createText("Sua próxima mesa começa aqui", 13, false);
            prompt.setGravity(Gravity.CENTER);
            empty.addView(prompt);
            TextView invite = createText("USAR CONVITE", 11, true);
            invite.setTextColor(-1121068);
            invite.setGravity(Gravity.CENTER);
            invite.setBackground(roundRect(-1788606, -5143519, 24));
            LayoutParams inviteParams = new LayoutParams(dp(180), dp(44));
            inviteParams.gravity = Gravity.CENTER_HORIZONTAL; inviteParams.topMargin = dp(12);
            empty.addView(invite, inviteParams);
            setupClickable(invite, "Usar convite", new MenuAction(5, this));
            cardStack.addView(empty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return card;
        }
        // Only a cover object whose kind is "photo" counts as custom. A missing cover or any other
        // kind uses the rotating badge instead.
        boolean custom = club.optJSONObject("cover") != null && "photo".equals(club.optJSONObject("cover").optString("kind"));
        if (custom) {
            cardStack.addView(new ClubCoverView(getContext(), club, this.api), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (!custom) {
            CardBadgeView badge = new CardBadgeView(getContext(), club);
            JSONObject discovery = club.optJSONObject("_discovery");
            // The badge cycles through four lines. Example: roomCount 1, onlineCount 5,
            // memberCount 20 gives the name, "1 mesa", "5 online" and "ID <code> · 20 jogadores".
            // Clubs without a discovery entry show 0 online and 0 players.
            badge.rotatingNames = new String[]{club.optString("name"), roomCount + (roomCount == 1 ? " mesa" : " mesas"), (discovery == null ? 0 : discovery.optInt("onlineCount")) + " online", "ID " + club.optString("code") + " · " + (discovery == null ? 0 : discovery.optInt("memberCount")) + " jogadores"};
            badge.nameIndex = 0;
            badge.layoutText();
            badge.scheduleRotation();
            // The badge takes 77% of the area under the 52dp header, pinned to the top, with
            // a 5.5% top margin. Example: cardH 1080 at density 3 leaves 924 px, giving 711 px
            // height and a 51 px margin.
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.round((cardH - dp(52)) * 0.77f), Gravity.TOP);
            badgeParams.topMargin = Math.round((cardH - dp(52)) * 0.055f);
            cardStack.addView(badge, badgeParams);
        }
        GradientView gradient = new GradientView(getContext());
        if (custom) cardStack.addView(gradient, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        JSONObject discovery = club.optJSONObject("_discovery");
        // Clubs without a discovery entry come only from the local list and are treated as joined.
        // Because of that, the discovery lookup in the next line is reached only when discovery is
        // non-null.
        boolean isMember = discovery == null || discovery.optBoolean("isMember");
        // The label is chosen in priority order: owner, member, a pending request, and otherwise a
        // prompt to request entry.
        TextView state = createText(club.optBoolean("isOwner") ? "SEU CLUBE" : isMember ? "MEMBRO" : "pending".equals(discovery.optString("requestStatus")) ? "SOLICITAÇÃO ENVIADA" : "SOLICITAR ENTRADA", 9, true);
        state.setTextColor(custom ? -1 : -10135221);
        // The shadow keeps the white label readable over a photo. Badge cards use the darker
        // colour with no shadow.
        if (custom) state.setShadowLayer(dp(2), 0, dp(1), 0xBB000000);
        state.setPadding(dp(15), dp(15), 0, 0);
        cardStack.addView(state, createFrameParams(FrameLayout.LayoutParams.MATCH_PARENT, 38, Gravity.TOP));

        if (discovery != null) {
            StringBuilder starsText = new StringBuilder();
            // There are always five symbols, with the first "stars" of them filled. Example: stars
            // 3 gives ★★★☆☆. A value above 5 fills all five.
            for (int i = 0; i < 5; i++) starsText.append(i < discovery.optInt("stars") ? "★" : "☆");
            ShimmerTextView stars = new ShimmerTextView(getContext());
            stars.shimmerPosition = -1f;
            stars.setText(starsText.toString());
            stars.setTextSize(17f);
            stars.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            stars.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            stars.setTextColor(-9647);
            stars.setShadowLayer(dp(4), 0, 0, -13261);
            stars.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams starsParams = createFrameParams(115, 32, Gravity.TOP | Gravity.RIGHT);
            starsParams.topMargin = dp(12);
            starsParams.rightMargin = dp(12);
            cardStack.addView(stars, starsParams);
        }

        LinearLayout profile = new LinearLayout(getContext());
        profile.setGravity(Gravity.CENTER_VERTICAL);
        profile.setPadding(dp(15), dp(12), dp(15), dp(17));
        FrameLayout logoContainer = new FrameLayout(getContext());
        CoverBadgeView logoBadge = new CoverBadgeView(getContext(), club);
        logoContainer.addView(logoBadge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        profile.addView(logoContainer, new LayoutParams(dp(48), dp(48)));
        LinearLayout identity = UiBuilder.makeVerticalLayout(getContext(), 0);
        LayoutParams identityParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        identityParams.leftMargin = dp(11);
        TextView clubName = createText(club.optString("name"), 16, true);
        clubName.setSingleLine();
        identity.addView(clubName);
        TextView clubCode = createText("ID " + club.optString("code"), 9, false);
        clubCode.setTextColor(-10135221);
        identity.addView(clubCode);
        if (discovery != null) {
            TextView clubStats = createText(discovery.optInt("onlineCount") + " online · " + discovery.optInt("memberCount") + " jogadores", 9, false);
            clubStats.setTextColor(-10135221);
            clubStats.setSingleLine();
            UiBuilder.addWithTopMargin(identity, clubStats, 3);
        }
        profile.addView(identity, identityParams);

        TextView roomCountButton = createText(roomCount + "\n" + (roomCount == 1 ? "MESA ›" : "MESAS ›"), 12, true);
        CharSequence roomButtonText = roomCountButton.getText();
        SpannableString styledText = new SpannableString(roomButtonText);
        int countLength = Integer.toString(roomCount).length();
        // The count is enlarged and the label shrunk, with the newline at index countLength left
        // unstyled. Example: "12\nMESAS ›" scales 0–2 by 1.58 and 3 to the end by 0.64.
        styledText.setSpan(new RelativeSizeSpan(1.58f), 0, countLength, 0);
        styledText.setSpan(new RelativeSizeSpan(0.64f), countLength + 1, styledText.length(), 0);
        roomCountButton.setText(styledText);
        roomCountButton.setGravity(Gravity.CENTER);
        roomCountButton.setBackground(roundRect(-1385275, -1846864, 24));
        profile.addView(roomCountButton, new LayoutParams(dp(66), dp(40)));
        // On photo covers, the profile row sits at the bottom over the gradient overlay. Badge
        // cards show only a chevron in the bottom-right corner.
        if (custom) cardStack.addView(profile, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        else {
            TextView chevron = createText("›", 22, true);
            chevron.setTextColor(-10135221);
            cardStack.addView(chevron, createFrameParams(44, 44, Gravity.BOTTOM | Gravity.RIGHT));
        }
        // The pending count sits at the top, and its 36dp top padding drops it below the 38dp
        // state label.
        if (club.optInt("pendingCount") > 0) {
            TextView pending = createText(club.optInt("pendingCount") + " pedidos", 10, true);
            pending.setPadding(dp(15), dp(36), 0, 0);
            cardStack.addView(pending, createFrameParams(FrameLayout.LayoutParams.MATCH_PARENT, 64, Gravity.TOP));
        }
        // The stack's accessibility label sums up the card, with stars and online shown as 0 when
        // there is no discovery entry. The final phrase follows isMember.
        setupClickable(cardStack, club.optString("name") + ", ID " + club.optString("code") + ", " + (discovery == null ? 0 : discovery.optInt("stars")) + " estrelas, " + (discovery == null ? 0 : discovery.optInt("onlineCount")) + " online, " + roomCount + " mesas. " + (isMember ? "Entrar no clube" : "Solicitar entrada"), new ClubActionRunnable(this, club, 0));
        return card;
    }

    /**
     * All sizes in this class go through UiBuilder's conversion, so they scale with the device
     * density.
     */
    public final int dp(float value) {
        return UiBuilder.dp(getContext(), value);
    }

    /**
     * Sets the default dark text colour after UiBuilder builds the view. Callers that want another
     * colour set it afterwards.
     */
    public final TextView createText(String text, int size, boolean bold) {
        TextView view = UiBuilder.makeTextView(getContext(), text, size, bold);
        view.setTextColor(-13622504);
        return view;
    }

    /**
     * A top-to-bottom two-colour gradient with the radius given in dp and a 1dp stroke in one
     * fixed colour. Passing the same colour twice gives a flat fill.
     */
    public final GradientDrawable roundRect(int startColor, int endColor, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
        drawable.setCornerRadius(dp(radiusDp));
        drawable.setStroke(dp(1), -2314446);
        return drawable;
    }

    public final FrameLayout.LayoutParams createFrameParams(int width, int height, int gravity) {
        // Negative sizes are the MATCH_PARENT and WRAP_CONTENT constants and pass through
        // unchanged. Only non-negative values are converted from dp.
        return new FrameLayout.LayoutParams(width < 0 ? width : dp(width), height < 0 ? height : dp(height), gravity);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The gradient is painted after super.onDraw, over the background colour set in the
        // constructor. It is rebuilt each frame from the current height, so it always spans the
        // full view.
        super.onDraw(canvas);
        LinearGradient gradient = new LinearGradient(0, 0, 0, getHeight(), new int[]{-527897, -1121068}, null, Shader.TileMode.CLAMP);
        this.paint.setShader(gradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), this.paint);
        // The shader must be cleared first, or the bitmap below would be drawn with the gradient
        // shader instead of its own pixels.
        this.paint.setShader(null);
        if (this.woodTexture != null) {
            this.paint.setAlpha(15);
            // The texture is stretched over the whole view at alpha 15 of 255, about 6%. The alpha
            // is restored afterwards so the gradient on the next frame is opaque.
            canvas.drawBitmap(this.woodTexture, null, new RectF(0, 0, getWidth(), getHeight()), this.paint);
            this.paint.setAlpha(255);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        // Only a real change from the height recorded by the last rebuild posts the action. A zero
        // height or an unchanged one does nothing.
        if (height > 0 && height != this.lastHeight) {
            // Posting defers the action until after the current layout pass, instead of running it
            // while the size is still being applied.
            post(new MenuAction(0, this));
        }
    }
}
