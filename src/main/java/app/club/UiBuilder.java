/*
 * Builds the Android views, drawables and dialogs for the app's screens in code, and converts
 * energy amounts between long cents and pt-BR text. The small factories (makeVerticalLayout,
 * makeTextView, makeButton, makeCard, addWithTopMargin) are combined by the dialog builders
 * showCardDialog, showSidePanel, showMessageDialog and showContentDialog. Each size passes through
 * dp, so layouts scale with screen density. Screens such as showSoundSettings and showGameGuide
 * fill a padded content column and hand it to showContentDialog. The only shared state is the
 * three parallel reaction arrays and the lazily decoded tableWoodBitmap.
 */
package app.club;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.galronor.app.MainActivity;
import com.galronor.app.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member shown here is static, so callers use the class only as a holder of helper methods.
 */
public abstract class UiBuilder {
    /**
     * The three reaction arrays are parallel: index i in each describes the same reaction, and
     * each holds 16 entries. makeReactionView finds a key's index here and reads reactionEmojis at
     * that index, so entries must be added or reordered in all arrays together.
     */
    public static final String[] reactionKeys = new String[]{"laugh", "clap", "thumbs", "banana", "confetti", "vip_wink", "vip_cool", "vip_royal", "vip_ghost", "vip_water", "vip_smoke", "vip_pumpkin", "vip_coconut", "vip_pig", "vip_donkey", "vip_bat"};
    public static final String[] reactionLabels = new String[]{"Rir", "Palmas", "Gostei", "Banana", "Confetes", "Piscadinha", "Estilo", "Realeza", "Fantasma", "Banho de água", "Fumaça", "Abóbora", "Férias", "Porquinho", "Burro", "Morcego"};
    public static final String[] reactionEmojis = new String[]{"😂", "👏", "👍", "🍌", "🎉", "😉", "😎", "👑", "👻", "💦", "💨", "🎃", "🥥", "🐷", "🫏", "🦇"};
    /**
     * Shared cache for tableBackground. It starts null, is decoded on the first call, and every
     * later drawable wraps the same Bitmap object.
     */
    public static Bitmap tableWoodBitmap;

    /**
     * Returns the dialog already shown. The content's own background is replaced with the card
     * gradient and stroke, so any background set by the caller is lost. The card sits in a
     * centred, scrollable column, with a 44dp close button laid over its top-end corner.
     */
    public static Dialog showCardDialog(MainActivity mainActivity, String title, LinearLayout content) {
        Dialog dialog = new Dialog(mainActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(mainActivity);
        root.setPadding(dp(mainActivity, 16.0f), dp(mainActivity, 20.0f), dp(mainActivity, 16.0f), dp(mainActivity, 20.0f));
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        // fillViewport below makes this column at least as tall as the scroll view, so
        // Gravity.CENTER can centre a short card vertically while a tall one still scrolls.
        LinearLayout column = makeVerticalLayout(mainActivity, 4);
        column.setGravity(Gravity.CENTER);
        scrollView.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout cardFrame = new FrameLayout(mainActivity);
        GradientDrawable cardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-2332, -1650262});
        cardBackground.setCornerRadius(dp(mainActivity, 20.0f));
        cardBackground.setStroke(dp(mainActivity, 1.5f), -1986232);
        content.setBackground(cardBackground);
        // The frame's top and end padding insets both children, the content and the close button,
        // since FrameLayout lays its children out inside its padding.
        cardFrame.setPadding(0, dp(mainActivity, 12.0f), dp(mainActivity, 8.0f), 0);
        cardFrame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        Button closeButton = makeButton(mainActivity, "×", false);
        closeButton.setTextColor(-6487);
        closeButton.setTextSize(19.0f);
        closeButton.setBackground(roundedBackground(-13098993, -1986232, 24, mainActivity));
        // The accessibility label repeats the dialog title, so screen readers say which card the
        // button closes.
        closeButton.setContentDescription("Fechar ".concat(title));
        closeButton.setOnClickListener(new DismissClickListener(dialog, 3));
        // The button is placed at top-end, so it follows layout direction.
        cardFrame.addView(closeButton, new FrameLayout.LayoutParams(dp(mainActivity, 44.0f), dp(mainActivity, 44.0f), Gravity.TOP | Gravity.END));
        // Card width is the screen minus 40dp, capped at 410dp. For example, 1080px at density
        // 2.75 gives min(1080 − 110, 1128) = 970px.
        int cardWidth = Math.min(mainActivity.getResources().getDisplayMetrics().widthPixels - dp(mainActivity, 40.0f), dp(mainActivity, 410.0f));
        column.addView(cardFrame, new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The insets listener is attached before the content is set, and requestApplyInsets after
        // show asks for a fresh insets pass once the window exists.
        root.setOnApplyWindowInsetsListener(new InsetsPaddingListener2(root, mainActivity));
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Window settings come after show(), and getWindow is null-checked before any of them is
        // used.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // MATCH_PARENT makes the transparent window cover the screen, so the root's padding
            // and centring decide where the card appears.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // FLAG_DIM_BEHIND dims what is behind the dialog, using the dimAmount set just below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0.65f;
            window.setAttributes(attributes);
        }
        root.requestApplyInsets();
        // Only the card frame animates in. The dimmed backdrop appears at once.
        animateEntrance(cardFrame);
        return dialog;
    }

    /**
     * Reads the "sound", "volume" (default 55) and "haptics" keys from soundManager.prefs to set
     * up the controls. Each listener is attached after its initial setChecked or setProgress, so
     * building the screen does not fire any of them.
     */
    public static void showSoundSettings(MainActivity mainActivity, SoundManager soundManager) {
        LinearLayout content = makeVerticalLayout(mainActivity, 18);
        addWithTopMargin(content, buildGuideHeader(mainActivity, "PREFERÊNCIAS", "Som do jogo", "Efeitos sonoros e vibração"), 0);
        LinearLayout card = makeCard(mainActivity);
        addWithTopMargin(content, card, 18);
        Switch soundSwitch = new Switch(mainActivity);
        soundSwitch.setText("Efeitos sonoros");
        soundSwitch.setTextColor(-13228774);
        soundSwitch.setChecked(soundManager.prefs.getBoolean("sound", true));
        addWithTopMargin(card, soundSwitch, 0);
        SharedPreferences prefs = soundManager.prefs;
        // The label shows the stored percent when the screen opens. From then on the seek listener
        // below is given this TextView.
        TextView volumeLabel = makeTextView(mainActivity, "Volume dos efeitos: " + prefs.getInt("volume", 55) + "%", 14, true);
        addWithTopMargin(card, volumeLabel, 18);
        SeekBar volumeBar = new SeekBar(mainActivity);
        // The bar runs from 0 to 100, the same percent scale the label shows.
        volumeBar.setMax(100);
        volumeBar.setProgress(prefs.getInt("volume", 55));
        volumeBar.setProgressTintList(ColorStateList.valueOf(-1986232));
        volumeBar.setThumbTintList(ColorStateList.valueOf(-1986232));
        volumeBar.setContentDescription("Volume dos efeitos");
        addWithTopMargin(card, volumeBar, 10);
        // The volume bar and the preview button start enabled only when sound is on. Both are
        // passed to the switch's listener below.
        volumeBar.setEnabled(soundSwitch.isChecked());
        Button previewButton = makeButton(mainActivity, "OUVIR UMA PEDRA", true);
        addWithTopMargin(card, previewButton, 15);
        previewButton.setEnabled(soundSwitch.isChecked());
        previewButton.setOnClickListener(new ClickDispatcher(3, soundManager));
        soundSwitch.setOnCheckedChangeListener(new SoundToggleListener(soundManager, volumeBar, previewButton));
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(volumeLabel, soundManager));
        Switch hapticsSwitch = new Switch(mainActivity);
        hapticsSwitch.setText("Vibração");
        hapticsSwitch.setTextColor(-13228774);
        hapticsSwitch.setChecked(prefs.getBoolean("haptics", true));
        addWithTopMargin(card, hapticsSwitch, 20);
        hapticsSwitch.setOnCheckedChangeListener(new SettingsToggleListener(2, soundManager));
        addWithTopMargin(content, makeTextView(mainActivity, "Os sons respeitam o modo silencioso e o volume do Android. A vibração segue esta preferência e as opções do sistema.", 12, false), 15);
        // The text is chosen once, from ValueAnimator.areAnimatorsEnabled() at build time. The
        // null action makes buildActionRow render a row that is not clickable.
        addWithTopMargin(content, buildActionRow(mainActivity, "Movimento da interface", ValueAnimator.areAnimatorsEnabled() ? "Animações breves ativas. A redução de movimento segue a configuração de animações do Android." : "Redução de movimento ativa no Android.", null), 12);
        // closable is true, so the title bar's close button shows and back cancels the dialog.
        showContentDialog(mainActivity, "Ajustes", content, true);
    }

    /**
     * amount is in cents. A value of 0 or more is prefilled through formatAmount, for example
     * 12345 shows "123,45" and 500 shows "5". A negative amount leaves the field empty.
     */
    public static EditText makeAmountField(MainActivity mainActivity, String hint, long amount) {
        EditText editText = new EditText(mainActivity);
        editText.setTextColor(-13228774);
        editText.setTextSize(20.0f);
        editText.setSingleLine(true);
        // The input is a number with decimals. With no signed flag, the keyboard offers no
        // minus key.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setHint(hint);
        editText.setContentDescription(hint);
        editText.setPadding(dp(mainActivity, 14.0f), dp(mainActivity, 12.0f), dp(mainActivity, 14.0f), dp(mainActivity, 12.0f));
        // Uses the roundedBackground argument order: fill, stroke, radius in dp, then context.
        editText.setBackground(roundedBackground(-1039, -3293272, 10, mainActivity));
        // A negative amount leaves the field empty so the hint shows. Only non-negative amounts
        // are prefilled.
        if (amount >= 0) {
            editText.setText(formatAmount(amount));
        }
        return editText;
    }

    /**
     * Makes any view act as a labelled button. setOnClickListener also marks the view clickable,
     * so only focusability needs setting here.
     */
    public static void makeAccessibleButton(View view, String description, Runnable action) {
        view.setContentDescription(description);
        view.setFocusable(true);
        view.setOnClickListener(new ClickAction(action, 3));
    }

    /**
     * Always uses full width and wrap-content height, replacing any layout params the child had.
     * The child must not already have a parent, or addView throws IllegalStateException.
     */
    public static void addWithTopMargin(LinearLayout parent, View child, int topMarginDp) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dp(parent.getContext(), topMarginDp);
        parent.addView(child, layoutParams);
    }

    /**
     * subtitle must be non-null because isEmpty() is called on it. An empty subtitle adds no
     * second line, but the content description still becomes "title. ".
     */
    public static LinearLayout makeMenuRow(MainActivity mainActivity, String title, String subtitle, Runnable action) {
        LinearLayout row = new LinearLayout(mainActivity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(mainActivity, 14.0f), dp(mainActivity, 8.0f), dp(mainActivity, 14.0f), dp(mainActivity, 8.0f));
        row.setMinimumHeight(dp(mainActivity, 54.0f));
        row.setBackground(gradientBackground(mainActivity, -780, -1055535, 14, -3293789));
        LinearLayout textColumn = makeVerticalLayout(mainActivity, 0);
        textColumn.addView(makeTextView(mainActivity, title, 13, true));
        if (!subtitle.isEmpty()) {
            TextView subtitleView = makeTextView(mainActivity, subtitle, 10, false);
            subtitleView.setTextColor(-10135221);
            addWithTopMargin(textColumn, subtitleView, 3);
        }
        // Zero width with weight 1 gives the text column all space left after the chevron, so long
        // titles wrap instead of pushing the chevron off.
        row.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        row.addView(makeTextView(mainActivity, "›", 18, true));
        // The whole row becomes the click target, with title and subtitle read as one label.
        makeAccessibleButton(row, title + ". " + subtitle, action);
        return row;
    }

    /**
     * primary picks the warmer gradient and darker stroke. Both kinds keep the 48dp minimum height
     * and the 25dp pill radius.
     */
    public static Button makeButton(Context context, String text, boolean primary) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(14.0f);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setTextColor(-13228774);
        button.setMinHeight(dp(context, 48.0f));
        int[] colors = new int[2];
        colors[0] = primary ? -3900 : -1039;
        colors[1] = primary ? -1986232 : -857897;
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        background.setCornerRadius(dp(context, 25.0f));
        background.setStroke(dp(context, 1.0f), primary ? -4683487 : -3293272);
        button.setBackground(background);
        // Installed last, after the background is set. The elevation captured inside is the
        // button's elevation at this point.
        addPressFeedback(button);
        return button;
    }

    /**
     * Captures the view's current elevation and gives it to both listeners. setOnTouchListener
     * replaces any touch listener the view already had, so this should be called before a custom
     * one is added, not after.
     */
    public static void addPressFeedback(View view) {
        float elevation = view.getElevation();
        view.setOnTouchListener(new PressFeedbackTouchListener(elevation));
        view.addOnAttachStateChangeListener(new ElevationAttachListener(elevation));
    }

    /**
     * Does nothing when system animations are off or the view is detached. Otherwise it grows the
     * view to 103.5% over 140 ms and runs UiTask(9, view) when that ends.
     */
    public static void pulse(View view) {
        if (ValueAnimator.areAnimatorsEnabled() && view.isAttachedToWindow()) {
            view.animate().scaleX(1.035f).scaleY(1.035f).setDuration(140).withEndAction(new UiTask(9, view)).start();
        }
    }

    /**
     * Moves the view to transparent and 8dp lower (in float px, not rounded like dp), then
     * animates it back to rest in 180 ms. With animations off, alpha and translation are left
     * untouched, so the view shows at once.
     */
    public static void animateEntrance(View view) {
        if (ValueAnimator.areAnimatorsEnabled()) {
            view.setAlpha(0.0f);
            view.setTranslationY(view.getResources().getDisplayMetrics().density * 8.0f);
            view.animate().alpha(1.0f).translationY(0.0f).setDuration(180).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Depth-first walk over the view tree. A NavTabView is handled itself and its children are not
     * visited.
     */
    public static void showMascotsRecursive(View view) {
        if (view instanceof NavTabView) {
            ((NavTabView) view).showMascotIfReady();
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                showMascotsRecursive(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * The pending animation is cancelled first. Otherwise a running pulse or entrance animation
     * would keep writing over the values reset below.
     */
    public static void resetView(View view) {
        view.animate().cancel();
        view.setAlpha(1.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationY(0.0f);
    }

    /**
     * The gradient runs top-left to bottom-right. A strokeColor of 0 means no border, so a fully
     * transparent stroke cannot be requested through this method.
     */
    public static GradientDrawable gradientBackground(Context context, int startColor, int endColor, int radiusDp, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
        gradientDrawable.setCornerRadius(dp(context, radiusDp));
        if (strokeColor != 0) {
            gradientDrawable.setStroke(dp(context, 1.0f), strokeColor);
        }
        return gradientDrawable;
    }

    /**
     * sizeSp goes to setTextSize(float), whose unit is sp. Every text starts in the same dark
     * colour, which callers override where needed.
     */
    public static TextView makeTextView(Context context, String text, int sizeSp, boolean bold) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(-13228774);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        return textView;
    }

    /**
     * The same dp padding is applied to all four sides. Callers that need other sides call
     * setPadding again afterwards.
     */
    public static LinearLayout makeVerticalLayout(Context context, int paddingDp) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dp(context, paddingDp), dp(context, paddingDp), dp(context, paddingDp), dp(context, paddingDp));
        return linearLayout;
    }

    /**
     * The standard content card, with 15dp padding, a diagonal light gradient, a 10dp radius and a
     * 1dp border.
     */
    public static LinearLayout makeCard(Context context) {
        LinearLayout card = makeVerticalLayout(context, 15);
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-1039, -858676});
        background.setCornerRadius(dp(context, 10.0f));
        background.setStroke(dp(context, 1.0f), -1986232);
        card.setBackground(background);
        return card;
    }

    /**
     * Unlike gradientBackground, this fills with a single colour and takes the context last. A
     * strokeColor of 0 again skips the border.
     */
    public static GradientDrawable roundedBackground(int fillColor, int strokeColor, int radiusDp, Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(dp(context, radiusDp));
        if (strokeColor != 0) {
            gradientDrawable.setStroke(dp(context, 1.0f), strokeColor);
        }
        return gradientDrawable;
    }

    /**
     * Three layers, drawn in order: a solid base, the face, and an inner highlight ring. small
     * gives the smaller variant; gold uses the shader-filled face and the stronger ring.
     */
    public static LayerDrawable headerBackground(Context context, boolean small, boolean gold) {
        // Layer geometry in dp: the face stops 4dp (small: 2dp) above the base's bottom, leaving a
        // lip. The ring is inset 4dp on three sides and 8dp (small: 6dp) at the bottom, so it
        // stays exactly 4dp inside the face on every side in both sizes.
        int faceBottomInset;
        int radius = small ? 22 : 24;
        // Both gradient colours are the same, so the base is a solid fill with no stroke.
        GradientDrawable base = gradientBackground(context, gold ? -7644392 : -14608625, gold ? -7644392 : -14608625, radius, 0);
        GradientDrawable plainFace = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{small ? -6390453 : -7377601, small ? -11519968 : -11716572, small ? -13294827 : -14410989});
        plainFace.setCornerRadius(dp(context, radius));
        plainFace.setStroke(dp(context, 1.0f), -2642075);
        Drawable face = gold ? makeRoundedShape(context, radius) : plainFace;
        GradientDrawable ring = new GradientDrawable();
        ring.setColor(0);
        // The ring radius is 4dp less than the face radius, matching its 4dp inset so the two
        // curves stay parallel.
        ring.setCornerRadius(dp(context, radius - 4));
        // The stroke is never thinner than 1px. At density 0.75, dp(0.6) rounds to 0 and max lifts
        // it to 1.
        ring.setStroke(Math.max(1, dp(context, 0.6f)), gold ? 1308622847 : 587202559);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{base, face, ring});
        if (small) {
            faceBottomInset = 2;
        } else {
            faceBottomInset = 4;
        }
        layerDrawable.setLayerInset(1, 0, 0, 0, dp(context, faceBottomInset));
        int ringBottomInset = small ? 6 : 8;
        layerDrawable.setLayerInset(2, dp(context, 4.0f), dp(context, 4.0f), dp(context, 4.0f), dp(context, ringBottomInset));
        return layerDrawable;
    }

    /**
     * The dark banner shown at the top of guide and settings content: a small label, a serif title
     * and a subtitle, stacked with 8dp and 7dp gaps.
     */
    public static LinearLayout buildGuideHeader(Context context, String label, String title, String subtitle) {
        LinearLayout header = makeVerticalLayout(context, 17);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{-9678796, -14080993});
        gradientDrawable.setCornerRadius(dp(context, 10.0f));
        gradientDrawable.setStroke(dp(context, 1.0f), -1986232);
        header.setBackground(gradientDrawable);
        TextView labelView = makeTextView(context, label, 10, true);
        labelView.setTextColor(-1986232);
        addWithTopMargin(header, labelView, 0);
        TextView titleView = makeTextView(context, title, 23, true);
        // Replaces the bold default typeface set by makeTextView with a bold serif.
        titleView.setTypeface(Typeface.create("serif", Typeface.BOLD));
        titleView.setTextColor(-3906);
        addWithTopMargin(header, titleView, 8);
        TextView subtitleView = makeTextView(context, subtitle, 12, false);
        subtitleView.setTextColor(-1780295);
        addWithTopMargin(header, subtitleView, 7);
        return header;
    }

    /**
     * The title "Sua mesa" alone switches to compact sizing: 32dp icon instead of 44dp, and title
     * and subtitle 2sp and 1sp smaller. All three header backgrounds are the gold variant.
     */
    public static LinearLayout buildHeader(Context context, String title, String subtitle, String iconName, final Runnable onClose) {
        boolean compact = "Sua mesa".equals(title);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(context, 12.0f), 0, dp(context, 12.0f), 0);
        header.setBackground(headerBackground(context, false, true));
        header.setElevation(dp(context, 4.0f));
        IconView iconView = new IconView(context, iconName);
        iconView.setTag("gold-header");
        iconView.setBackground(headerBackground(context, true, true));
        header.addView(iconView, new LinearLayout.LayoutParams(dp(context, compact ? 32.0f : 44.0f), dp(context, compact ? 32.0f : 44.0f)));
        // The icon is skipped by accessibility services. The title text and the labelled close
        // control carry the meaning.
        iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout textColumn = makeVerticalLayout(context, 0);
        textColumn.setPadding(dp(context, 10.0f), 0, dp(context, 6.0f), 0);
        TextView titleView = makeTextView(context, title, compact ? 16 : 18, true);
        titleView.setTypeface(Typeface.create("serif", Typeface.BOLD));
        titleView.setTextColor(-12178162);
        titleView.setIncludeFontPadding(false);
        titleView.setMaxLines(2);
        textColumn.addView(titleView);
        TextView subtitleView = makeTextView(context, subtitle, compact ? 9 : 10, false);
        subtitleView.setTextColor(-9154530);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setMaxLines(2);
        addWithTopMargin(textColumn, subtitleView, 4);
        // The text column takes the width left between the fixed 44dp icon and close control.
        header.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView closeView = makeTextView(context, "×", 20, true);
        closeView.setTextColor(-12178162);
        closeView.setGravity(Gravity.CENTER);
        closeView.setBackground(headerBackground(context, true, true));
        // onClose runs when the close control is clicked. It is labelled "Fechar" plus the title
        // for screen readers.
        makeAccessibleButton(closeView, "Fechar ".concat(title), onClose);
        header.addView(closeView, new LinearLayout.LayoutParams(dp(context, 44.0f), dp(context, 44.0f)));
        return header;
    }

    /**
     * Shows a full-screen, light-themed dialog with a rounded panel docked top-right. The panel
     * holds the header, a scrolling content area and an optional footer. Returns the dialog
     * already shown.
     */
    public static Dialog showSidePanel(Activity activity, String title, String subtitle, String iconName, LinearLayout content, LinearLayout footer, float widthFraction) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(activity);
        // A translucent root colour acts as the dim behind the panel, because the window
        // background is made transparent below.
        root.setBackgroundColor(855638016);
        root.setOnClickListener(new DismissClickListener(dialog, 2));
        LinearLayout panel = makeVerticalLayout(activity, 0);
        panel.setBackground(roundedBackground(-527897, -3626123, 24, activity));
        // Children are clipped to the panel's rounded outline, so scrolling content does not draw
        // past its corners.
        panel.setClipToOutline(true);
        // The panel has its own click listener, so a tap on the panel is consumed there and does
        // not reach the root's listener.
        panel.setOnClickListener(new IndexedClickListener(0));
        // The header has a fixed height of 76dp with 12dp margins all round.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(activity, 76.0f));
        headerParams.setMargins(dp(activity, 12.0f), dp(activity, 12.0f), dp(activity, 12.0f), dp(activity, 12.0f));
        // UiTask(14, dialog) is what the header's close control runs.
        panel.addView(buildHeader(activity, title, subtitle, iconName, new UiTask(14, dialog)), headerParams);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(content);
        // Zero height with weight 1 gives the scroll area all space between the header and the
        // footer, keeping the footer at the panel's bottom.
        panel.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        if (footer != null) {
            panel.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Panel width is screen × widthFraction, at least 280dp, but never wider than the screen
        // minus 24dp. For example, 1080px at density 2.75 with widthFraction = 0.4 gives
        // min(1014, max(770, 432)) = 770px.
        int panelWidth = Math.min(activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 24.0f), Math.max(dp(activity, 280.0f), Math.round(activity.getResources().getDisplayMetrics().widthPixels * widthFraction)));
        // The panel sits at the top right; the top margin leaves space above it.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(panelWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.RIGHT);
        panelParams.topMargin = dp(activity, 54.0f);
        panelParams.rightMargin = dp(activity, 12.0f);
        panelParams.bottomMargin = dp(activity, 12.0f);
        root.addView(panel, panelParams);
        // Layout changes of the root are passed to SheetHeightListener, together with the activity
        // and the panel.
        root.addOnLayoutChangeListener(new SheetHeightListener(activity, root, panel));
        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Zeroing the decor padding and the FULLSCREEN flag let the root reach the screen
            // edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // SOFT_INPUT_ADJUST_RESIZE resizes the window for the keyboard so fields in the panel
            // stay reachable.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        animateEntrance(panel);
        return dialog;
    }

    /**
     * Returns without showing anything when the activity is finishing or destroyed, since adding a
     * dialog window to a dead activity fails. effect, when non-null, becomes the text of a
     * FloatLabelView laid over the card.
     */
    public static void showMessageDialog(Activity activity, String title, String message, String confirmLabel, Runnable onConfirm, String cancelLabel, String effect) {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout content = makeVerticalLayout(activity, 20);
            content.setBackground(roundedBackground(-527897, -1986232, 18, activity));
            TextView titleView = makeTextView(activity, title, 21, true);
            addWithTopMargin(content, titleView, 0);
            ScrollView scrollView = new ScrollView(activity);
            TextView messageView = makeTextView(activity, message, 15, false);
            messageView.setLineSpacing(dp(activity, 3.0f), 1.0f);
            scrollView.addView(messageView);
            addWithTopMargin(content, scrollView, 13);
            Button confirmButton = makeButton(activity, confirmLabel, true);
            addWithTopMargin(content, confirmButton, 22);
            // The confirm button gets onConfirm, which showInfoDialog passes as null.
            confirmButton.setOnClickListener(new RunnableClick(dialog, 0, onConfirm));
            // A null cancelLabel means a single-button dialog.
            if (cancelLabel != null) {
                Button cancelButton = makeButton(activity, cancelLabel, false);
                addWithTopMargin(content, cancelButton, 9);
                cancelButton.setOnClickListener(new DismissClickListener(dialog, 0));
            }
            // The floating label overlay is added only when effect is given and system animations
            // are enabled.
            if (effect == null || !ValueAnimator.areAnimatorsEnabled()) {
                dialog.setContentView(content);
            } else {
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                frameLayout.addView(new FloatLabelView(activity, effect, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                dialog.setContentView(frameLayout);
            }
            // Outside taps do not close the dialog. Back still cancels it, because the dialog
            // stays cancelable.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is the screen minus 36dp, capped at 420dp, and height wraps the content.
                // At 1080px and density 2.75: min(981, 1155) = 981px.
                window.setLayout(Math.min(activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 36.0f), dp(activity, 420.0f)), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            // The card animates, not the overlay frame, so the effect label is not faded by it.
            animateEntrance(content);
            // The window-state-changed event makes accessibility services announce the title when
            // the dialog opens.
            titleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        }
    }

    /**
     * Builds one history card from a transaction JSON. kind decides direction, colour and label;
     * the card also shows name, signed amount, author, local time, an optional fee line and a
     * short ID. Missing fields fall back to optString/optLong defaults ("" and 0).
     */
    public static LinearLayout buildTransactionRow(MainActivity mainActivity, JSONObject transaction) {
        String kind = transaction.optString("kind");
        // Only these four kinds count as outgoing. Every other kind, including an unknown or
        // missing one, is shown as incoming.
        boolean outgoing = Arrays.asList(new String[]{"collect", "reclaim", "agent-return", "player-return-to-agent"}).contains(kind);
        int accentColor = outgoing ? -4895169 : -14452393;
        String playerReturnLabel = "Devolução ao agente";
        String reclaimLabel = "Recolhimento pelo dono";
        String agentFundLabel = "Repasse ao agente";
        String agentReturnLabel = "Devolução do agente";
        String agentSendLabel = "Envio pelo agente";
        String collectLabel = "Devolução à reserva";
        String reserveSendLabel = "Envio da reserva";
        String kindLabel;
        // Each known kind maps to its label. Any other value, including "", falls through to the
        // reserve-send label.
        if ("collect".equals(kind)) {
            kindLabel = collectLabel;
        } else if ("reclaim".equals(kind)) {
            kindLabel = reclaimLabel;
        } else if ("agent-fund".equals(kind)) {
            kindLabel = agentFundLabel;
        } else if ("agent-return".equals(kind)) {
            kindLabel = agentReturnLabel;
        } else if ("agent-send".equals(kind)) {
            kindLabel = agentSendLabel;
        } else if ("player-return-to-agent".equals(kind)) {
            kindLabel = playerReturnLabel;
        } else {
            kindLabel = reserveSendLabel;
        }
        LinearLayout card = makeVerticalLayout(mainActivity, 13);
        card.setBackground(gradientBackground(mainActivity, -781, -792624, 20, -2704249));
        card.setElevation(dp(mainActivity, 2.0f));
        LinearLayout mainRow = new LinearLayout(mainActivity);
        mainRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView arrowView = makeTextView(mainActivity, outgoing ? "↗" : "↙", 18, true);
        arrowView.setGravity(Gravity.CENTER);
        arrowView.setTextColor(accentColor);
        // The arrow's round backdrop uses a translucent tint of the same direction, and 0 means no
        // border.
        arrowView.setBackground(roundedBackground(outgoing ? 448089663 : 438532439, 0, 16, mainActivity));
        mainRow.addView(arrowView, new LinearLayout.LayoutParams(dp(mainActivity, 32.0f), dp(mainActivity, 32.0f)));
        LinearLayout textColumn = makeVerticalLayout(mainActivity, 0);
        textColumn.setPadding(dp(mainActivity, 9.0f), 0, dp(mainActivity, 6.0f), 0);
        TextView nameView = makeTextView(mainActivity, transaction.optString("name"), 14, true);
        nameView.setMaxLines(2);
        textColumn.addView(nameView);
        TextView kindView = makeTextView(mainActivity, kindLabel, 10, false);
        kindView.setTextColor(-10135221);
        addWithTopMargin(textColumn, kindView, 3);
        mainRow.addView(textColumn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        LinearLayout amountColumn = makeVerticalLayout(mainActivity, 0);
        amountColumn.setGravity(Gravity.RIGHT);
        LinearLayout amountRow = new LinearLayout(mainActivity);
        amountRow.setGravity(Gravity.CENTER_VERTICAL);
        amountRow.addView(new EnergyBonusView(mainActivity), new LinearLayout.LayoutParams(dp(mainActivity, 19.0f), dp(mainActivity, 19.0f)));
        // Outgoing amounts get a U+2212 minus and everything else a plus, so a missing amount
        // shows "+0".
        TextView amountView = makeTextView(mainActivity, (outgoing ? "−" : "+") + formatAmount(transaction.optLong("amount")), 20, true);
        amountView.setTextColor(accentColor);
        amountView.setSingleLine();
        // The amount shrinks from 20sp down to 12sp in 1sp steps so large values fit on one
        // line within 100dp.
        amountView.setAutoSizeTextTypeUniformWithConfiguration(12, 20, 1, TypedValue.COMPLEX_UNIT_SP);
        amountView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        amountView.setMaxWidth(dp(mainActivity, 100.0f));
        amountRow.addView(amountView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(mainActivity, 30.0f)));
        amountColumn.addView(amountRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView unitView = makeTextView(mainActivity, "energia", 9, false);
        unitView.setTextColor(-10135221);
        unitView.setGravity(Gravity.RIGHT);
        addWithTopMargin(amountColumn, unitView, 2);
        // The amount column has a fixed 124dp width, so the name column's width never depends on
        // the amount's digit count.
        mainRow.addView(amountColumn, new LinearLayout.LayoutParams(dp(mainActivity, 124.0f), LinearLayout.LayoutParams.WRAP_CONTENT));
        card.addView(mainRow);
        LinearLayout footerRow = new LinearLayout(mainActivity);
        // Without a byName field, the author falls back to "Dono do clube".
        TextView authorView = makeTextView(mainActivity, "Por " + transaction.optString("byName", "Dono do clube"), 10, false);
        authorView.setTextColor(-10135221);
        footerRow.addView(authorView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        // The format uses a fixed pt-BR locale and a fixed zone, so every device shows the same
        // wall-clock time for one record.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Manaus"));
        // at is read as seconds, possibly fractional, and turned into milliseconds: 1.5 becomes
        // 1500 ms. A missing at gives NaN from optDouble, which the long cast turns into 0.
        TextView timeView = makeTextView(mainActivity, simpleDateFormat.format(new Date((long) (transaction.optDouble("at") * 1000.0d))), 10, false);
        timeView.setTextColor(-10135221);
        timeView.setGravity(Gravity.RIGHT);
        footerRow.addView(timeView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        addWithTopMargin(card, footerRow, 9);
        // The fee line is added only for a positive fee.
        long fee = transaction.optLong("fee");
        if (fee > 0) {
            StringBuilder feeText = new StringBuilder();
            feeText.append("Taxa ");
            feeText.append(formatAmount(fee));
            // For these three kinds, the line shows what the reserve receives: the "received"
            // field if present, else amount − fee. For example, amount 10000 and fee 500 give
            // "Taxa 5 · reserva recebe 95 energia".
            if (Arrays.asList(new String[]{"collect", "reclaim", "agent-return"}).contains(kind)) {
                StringBuilder netText = new StringBuilder(" · reserva recebe ");
                netText.append(formatAmount(transaction.optLong("received", transaction.optLong("amount") - fee)));
                netText.append(" energia");
                // reserveSendLabel is reused as the fee suffix. The row label was already copied
                // into kindLabel, so this does not change it.
                reserveSendLabel = netText.toString();
            } else {
                // Any other kind with a fee says the fee was debited from the club.
                reserveSendLabel = " energia debitada do clube";
            }
            feeText.append(reserveSendLabel);
            TextView feeView = makeTextView(mainActivity, feeText.toString(), 10, true);
            feeView.setTextColor(-10135221);
            feeView.setPadding(dp(mainActivity, 9.0f), dp(mainActivity, 6.0f), dp(mainActivity, 9.0f), dp(mainActivity, 6.0f));
            feeView.setBackground(roundedBackground(-1494622778, 0, 8, mainActivity));
            addWithTopMargin(card, feeView, 9);
        }
        String id = transaction.optString("id");
        StringBuilder idText = new StringBuilder();
        idText.append("ID ");
        // Shows at most the first 8 characters of the id. Locale.ROOT keeps the uppercase mapping
        // the same on every device language, and an empty id gives just "ID ".
        idText.append(id.substring(0, Math.min(8, id.length())).toUpperCase(Locale.ROOT));
        TextView idView = makeTextView(mainActivity, idText.toString(), 8, false);
        idView.setTypeface(Typeface.MONOSPACE);
        idView.setTextColor(-10135221);
        addWithTopMargin(card, idView, 9);
        return card;
    }

    /**
     * Returns an ImageView only for a "vip_" key whose drawable exists; getIdentifier returns 0
     * when no resource matches. "vip_ghost" looks up "vip_ghost_v2" instead. size only affects the
     * emoji path; the image's size is left to the caller's layout params.
     */
    public static View makeReactionView(int size, Context context, String key) {
        int drawableId = context.getResources().getIdentifier("vip_ghost".equals(key) ? "vip_ghost_v2" : key, "drawable", context.getPackageName());
        if (key.startsWith("vip_") && drawableId != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(drawableId);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }
        // Falls back to the emoji with the same index as the reaction key.
        int index = -1;
        // The loop covers every entry of reactionKeys. An unknown key leaves index at -1.
        for (int i = 0; i < reactionKeys.length; i++) {
            if (reactionKeys[i].equals(key)) {
                index = i;
                break;
            }
        }
        // An unknown key gives an empty label. The emoji is drawn at 80% of size, so size = 40
        // gives a text size of 32.
        TextView emojiView = makeTextView(context, index < 0 ? "" : reactionEmojis[index], Math.round(size * 0.8f), false);
        emojiView.setGravity(Gravity.CENTER);
        return emojiView;
    }

    /**
     * Shows a full-screen sheet: a title bar with a 48dp close button above a scrolling content
     * area. The dialog is returned already shown.
     */
    public static Dialog showContentDialog(Activity activity, String title, LinearLayout content, boolean closable) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = makeVerticalLayout(activity, 0);
        sheet.setBackgroundColor(-527897);
        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(dp(activity, 18.0f), dp(activity, 10.0f), dp(activity, 10.0f), dp(activity, 10.0f));
        TextView titleView = makeTextView(activity, title, 20, true);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, dp(activity, 48.0f), 1.0f));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        Button closeButton = makeButton(activity, "×", false);
        closeButton.setContentDescription("Fechar " + title);
        titleBar.addView(closeButton, new LinearLayout.LayoutParams(dp(activity, 48.0f), dp(activity, 48.0f)));
        closeButton.setOnClickListener(new DismissClickListener(dialog, 1));
        // INVISIBLE still reserves the 48dp slot, so the title keeps its position whether or not
        // the dialog is closable.
        closeButton.setVisibility(closable ? View.VISIBLE : View.INVISIBLE);
        // A non-closable dialog also ignores the back button.
        dialog.setCancelable(closable);
        sheet.addView(titleBar);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.addView(content);
        sheet.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        dialog.setContentView(sheet);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The status and navigation bars take the sheet colour, so the sheet seems to run to
            // the screen edges.
            window.setStatusBarColor(-527897);
            window.setNavigationBarColor(-527897);
        }
        // Insets are handled on the sheet after show, and requestApplyInsets asks for them to be
        // delivered now.
        sheet.setOnApplyWindowInsetsListener(new InsetsPaddingListener(0));
        sheet.requestApplyInsets();
        animateEntrance(content);
        return dialog;
    }

    /**
     * A settings-style row with a bold title, an optional description and a 1dp divider
     * underneath. With a non-null action, the title gets a "  ›" suffix and the row becomes a
     * focusable, labelled click target. With null, it is a static text row. description must be
     * non-null.
     */
    public static LinearLayout buildActionRow(Context context, String title, String description, Runnable action) {
        LinearLayout row = makeVerticalLayout(context, 14);
        // Overrides the 14dp padding from makeVerticalLayout: vertical stays 14dp, and the sides
        // shrink to 6dp.
        row.setPadding(dp(context, 6.0f), dp(context, 14.0f), dp(context, 6.0f), dp(context, 14.0f));
        StringBuilder sb = new StringBuilder();
        sb.append(title);
        sb.append(action == null ? "" : "  ›");
        addWithTopMargin(row, makeTextView(context, sb.toString(), 16, true), 0);
        if (!description.isEmpty()) {
            TextView descriptionView = makeTextView(context, description, 12, false);
            descriptionView.setTextColor(-10135221);
            addWithTopMargin(row, descriptionView, 5);
        }
        View divider = new View(context);
        divider.setBackgroundColor(-3293272);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 1.0f));
        dividerParams.topMargin = dp(context, 14.0f);
        row.addView(divider, dividerParams);
        if (action != null) {
            row.setClickable(true);
            row.setFocusable(true);
            row.setOnClickListener(new ClickAction(action, 0));
            row.setContentDescription(title + ". " + description);
        }
        return row;
    }

    /**
     * RoundRectShape takes eight values, an x and y radius for each of the four corners, so all
     * corners get the same radius. With no inner rectangle the shape is solid. Its fill comes from
     * GradientShaderFactory rather than a flat colour.
     */
    public static ShapeDrawable makeRoundedShape(Context context, int radiusDp) {
        float radius = dp(context, radiusDp);
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        shapeDrawable.setShaderFactory(new GradientShaderFactory());
        return shapeDrawable;
    }

    /**
     * Converts dp to whole pixels by rounding to nearest. At density 2.75, 1.5dp gives 4.125 and
     * so 4px. At density 1.0 it gives 1.5, which rounds to 2px.
     */
    public static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Stacks the wood texture over a diagonal gradient of the two colours. The bitmap is decoded
     * once and shared. If decodeResource returns null, the null check lets the next call try
     * again.
     */
    public static LayerDrawable tableBackground(MainActivity mainActivity, int startColor, int endColor) {
        if (tableWoodBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of the width and height, about 1/16 of the
            // pixels, which is enough for a faint stretched texture.
            options.inSampleSize = 4;
            tableWoodBitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.table_wood, options);
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mainActivity.getResources(), tableWoodBitmap);
        // Gravity.FILL stretches the wood over the whole bounds. Alpha 41 of 255 lets the gradient
        // layer underneath show through.
        bitmapDrawable.setGravity(Gravity.FILL);
        // Alpha is set per BitmapDrawable, so it does not change the shared bitmap.
        bitmapDrawable.setAlpha(41);
        return new LayerDrawable(new Drawable[]{new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor}), bitmapDrawable});
    }

    /**
     * Adds "+" only for positive amounts. Zero stays "0", and negatives keep the U+2212 minus from
     * formatAmount. For example, 250 gives "+2,50" and −100 gives "−1".
     */
    public static String formatSignedAmount(long amount) {
        StringBuilder sb = new StringBuilder();
        sb.append(amount > 0 ? "+" : "");
        sb.append(formatAmount(amount));
        return sb.toString();
    }

    // Amounts are in cents, so the thresholds are 1 billion, 1 million and 1 thousand units.
    public static String formatCompactAmount(long amount) {
        // Thresholds are checked largest first and the first one met wins. The quotient keeps two
        // decimals, truncated, and trailing zeros are dropped. 123456789 cents gives 1.23456789,
        // then "1,23M". 150000 gives "1,5K", and 100000 gives "1K". Anything under 100000 cents
        // falls back to formatAmount.
        BigDecimal magnitude = BigDecimal.valueOf(amount).abs();
        long[] thresholds = {100000000000L, 100000000, 100000};
        String[] suffixes = {"B", "M", "K"};
        for (int i = 0; i < thresholds.length; i++) {
            BigDecimal threshold = BigDecimal.valueOf(thresholds[i]);
            if (magnitude.compareTo(threshold) >= 0) {
                BigDecimal quotient = magnitude.divide(threshold, 2, RoundingMode.DOWN);
                if (quotient.signum() == 0) {
                    quotient = new BigDecimal(BigInteger.ZERO, 0);
                } else {
                    // After stripTrailingZeros, a value like 1000.00 becomes 1E+3. toPlainString
                    // below turns it back into "1000" rather than exponent form.
                    quotient = quotient.stripTrailingZeros();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(amount < 0 ? "−" : "");
                sb.append(quotient.toPlainString().replace('.', ','));
                sb.append(suffixes[i]);
                return sb.toString();
            }
        }
        return formatAmount(amount);
    }

    /**
     * amount is in cents. Whole units print with no decimals, and others print exactly two, using
     * pt-BR "." grouping and "," decimals. 123456 gives "1.234,56", 100000 gives "1.000", and −5
     * gives "−0,05".
     */
    public static String formatAmount(long amount) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        numberFormat.setMinimumFractionDigits(amount % 100 == 0 ? 0 : 2);
        numberFormat.setMaximumFractionDigits(2);
        StringBuilder sb = new StringBuilder();
        sb.append(amount < 0 ? "−" : "");
        // The absolute value goes through BigDecimal, so Long.MIN_VALUE does not overflow as
        // Math.abs would. The sign comes from the U+2212 prefix above, not from NumberFormat.
        sb.append(numberFormat.format(BigDecimal.valueOf(amount).abs().movePointLeft(2)));
        return sb.toString();
    }

    // Parses a pt-BR amount ("1.234,56" or "1.234") into cents.
    public static long parseAmount(String text) {
        // Spaces are removed. With a comma present, dots are grouping and the comma is the decimal
        // point. With no comma, only a strictly grouped form like "1.234" or "12.345.678" drops
        // its dots; otherwise a dot is a decimal point, so "1.5" is 150 cents and "0.500" is 50
        // cents. longValueExact throws ArithmeticException for more than two significant decimals
        // ("1,234" gives 123.4). new BigDecimal throws NumberFormatException on empty or
        // non-numeric text.
        String normalized = text.trim().replace(" ", "");
        if (normalized.contains(",")) {
            normalized = normalized.replace(".", "").replace(',', '.');
        } else if (normalized.matches("-?[1-9][0-9]{0,2}(\\.[0-9]{3})+")) {
            normalized = normalized.replace(".", "");
        }
        return new BigDecimal(normalized).movePointRight(2).longValueExact();
    }

    /**
     * A single "Entendi" button, with no confirm action, no cancel button and no effect overlay.
     */
    public static void showInfoDialog(Activity activity, String title, String message) {
        showMessageDialog(activity, title, message, "Entendi", null, null, null);
    }

    /**
     * table may be null, which gives the standard guide. With passMode "plus", five fixed rules
     * are shown, with the table's stake and rakePercent (default 5) written into the text.
     * Otherwise, sections come from a raw JSON array of objects with title and description.
     */
    public static void showGameGuide(MainActivity mainActivity, JSONObject table) {
        LinearLayout content = makeVerticalLayout(mainActivity, 18);
        boolean passPlus = table != null && "plus".equals(table.optString("passMode"));
        addWithTopMargin(content, buildGuideHeader(mainActivity, "GUIA DO JOGO", passPlus ? "Passe+" : "Como jogar", passPlus ? "Sete peças por jogador, sem compra" : "Regras das mesas, pontuação e energia"), 0);
        try {
            if (passPlus) {
                String[] rules = {"Na primeira mão, começa quem recebeu o maior gabão. A saída pode ser com qualquer peça, inclusive uma que não seja gabão. Nas mãos seguintes, começa o último vencedor.", "Cada jogador recebe sete pedras. As restantes ficam fora da mão: não há compra. Na sua vez, encaixe em uma ponta ou passe. O passe custa " + formatAmount(table.optLong("stake")) + " energia e vai para quem jogou por último.", "Quem bate recebe energia de cada adversário conforme o valor da mesa. Na daboada, as duas pontas ficam iguais, todos os adversários passam em sequência e, na próxima vez, o jogador bate com o gabão daquele número. Com pontas 5 e 5 e batida com 5–5, ele recebe a energia dos passes de cada adversário mais 4× o valor da mesa em energia de cada um pela batida. Sem os passes de todos, bater nas duas pontas paga 2×. Cada cobrança respeita a energia disponível e a taxa da mesa.", "Se todos passarem ou a mesa trancar, vence a menor soma de pontos das pedras na mão; empatados dividem a cobrança dos demais.", "A taxa desta mesa é de " + table.optInt("rakePercent", 5) + "% sobre o valor efetivamente pago. Energia é um recurso virtual exclusivo do jogo."};
                for (int i = 0; i < rules.length; i++) {
                    String rule = rules[i];
                    LinearLayout card = makeCard(mainActivity);
                    addWithTopMargin(card, makeTextView(mainActivity, rule, 15, false), 0);
                    addWithTopMargin(content, card, 14);
                }
            } else {
                // Scanner with the "\A" delimiter reads the whole stream as one token. The
                // try-with-resources closes the stream even when parsing fails.
                try (InputStream rulesStream = mainActivity.getResources().openRawResource(R.raw.game_rules)) {
                    JSONArray sections = new JSONArray(new Scanner(rulesStream, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
                    for (int i = 0; i < sections.length(); i++) {
                        JSONObject section = sections.getJSONObject(i);
                        LinearLayout card = makeCard(mainActivity);
                        addWithTopMargin(card, makeTextView(mainActivity, section.getString("title"), 16, true), 0);
                        addWithTopMargin(card, makeTextView(mainActivity, section.getString("description"), 14, false), 9);
                        addWithTopMargin(content, card, 14);
                    }
                }
            }
        } catch (Exception unused) {
            addWithTopMargin(content, makeTextView(mainActivity, "Não foi possível carregar o guia.", 15, false), 18);
        }
        // The dialog title follows the same passPlus choice as the header.
        showContentDialog(mainActivity, passPlus ? "Passe+" : "Como jogar", content, true);
    }

    /**
     * Passes the same three arguments straight to headerBackground and returns its result.
     */
    public static LayerDrawable headerBackgroundFor(Context context, boolean small, boolean gold) {
        return headerBackground(context, small, gold);
    }
}
