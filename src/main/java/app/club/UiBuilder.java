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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public abstract class UiBuilder {
    /**
     * reactionKeys, reactionLabels and reactionEmojis are parallel arrays. Entries at the same
     * index belong together, so all three must keep the same order and length.
     */
    public static final String[] reactionKeys = new String[]{"laugh", "clap", "thumbs", "banana", "confetti", "vip_wink", "vip_cool", "vip_royal", "vip_ghost", "vip_water", "vip_smoke", "vip_pumpkin", "vip_coconut", "vip_pig", "vip_donkey", "vip_bat"};
    public static final String[] reactionLabels = new String[]{"Rir", "Palmas", "Gostei", "Banana", "Confetes", "Piscadinha", "Estilo", "Realeza", "Fantasma", "Banho de água", "Fumaça", "Abóbora", "Férias", "Porquinho", "Burro", "Morcego"};
    public static final String[] reactionEmojis = new String[]{"😂", "👏", "👍", "🍌", "🎉", "😉", "😎", "👑", "👻", "💦", "💨", "🎃", "🥥", "🐷", "🫏", "🦇"};
    public static Bitmap tableWoodBitmap;

    public static Dialog showCardDialog(MainActivity mainActivity, String str, LinearLayout linearLayout) {
        Dialog dialog = new Dialog(mainActivity);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        dialog.requestWindowFeature(1);
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        frameLayout.setPadding(dp(mainActivity, 16.0f), dp(mainActivity, 20.0f), dp(mainActivity, 16.0f), dp(mainActivity, 20.0f));
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout makeVerticalLayout = makeVerticalLayout(mainActivity, 4);
        makeVerticalLayout.setGravity(17);
        scrollView.addView(makeVerticalLayout, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout cardFrame = new FrameLayout(mainActivity);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-2332, -1650262});
        gradientDrawable.setCornerRadius((float) dp(mainActivity, 20.0f));
        gradientDrawable.setStroke(dp(mainActivity, 1.5f), -1986232);
        // The caller's layout gets the card gradient, which replaces any background it already
        // had.
        linearLayout.setBackground(gradientDrawable);
        // Top and right padding leave room for the close button to sit over the card's top-right
        // corner.
        cardFrame.setPadding(0, dp(mainActivity, 12.0f), dp(mainActivity, 8.0f), 0);
        cardFrame.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
        Button closeButton = makeButton(mainActivity, "×", false);
        closeButton.setTextColor(-6487);
        closeButton.setTextSize(19.0f);
        closeButton.setBackground(roundedBackground(-13098993, -1986232, 24, mainActivity));
        closeButton.setContentDescription("Fechar ".concat(str));
        closeButton.setOnClickListener(new DismissClickListener(dialog, 3));
        // Gravity 8388661 places the button at top-end, so it follows layout direction.
        cardFrame.addView(closeButton, new FrameLayout.LayoutParams(dp(mainActivity, 44.0f), dp(mainActivity, 44.0f), 8388661));
        // The card is the screen width minus 40dp, but no wider than 410dp.
        int min = Math.min(mainActivity.getResources().getDisplayMetrics().widthPixels - dp(mainActivity, 40.0f), dp(mainActivity, 410.0f));
        makeVerticalLayout.addView(cardFrame, new LinearLayout.LayoutParams(min, -2));
        frameLayout.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        frameLayout.setOnApplyWindowInsetsListener(new InsetsPaddingListener2(frameLayout, mainActivity));
        dialog.setContentView(frameLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(-1, -1);
            // Flag 2 dims what is behind the dialog, using the dimAmount set just below.
            window.addFlags(2);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0.65f;
            window.setAttributes(attributes);
        }
        // Insets are requested again after show() so the listener gets real values once the window
        // is attached.
        frameLayout.requestApplyInsets();
        animateEntrance(cardFrame);
        return dialog;
    }

    public static void showSoundSettings(MainActivity mainActivity, SoundManager feedback) {
        LinearLayout makeVerticalLayout = makeVerticalLayout(mainActivity, 18);
        addWithTopMargin(makeVerticalLayout, buildGuideHeader(mainActivity, "PREFERÊNCIAS", "Som do jogo", "Efeitos sonoros e vibração"), 0);
        LinearLayout makeCard = makeCard(mainActivity);
        addWithTopMargin(makeVerticalLayout, makeCard, 18);
        Switch soundSwitch = new Switch(mainActivity);
        soundSwitch.setText("Efeitos sonoros");
        soundSwitch.setTextColor(-13228774);
        // Each switch gets its saved state before any listener is attached, so that initial state
        // does not go through the listeners.
        soundSwitch.setChecked(feedback.prefs.getBoolean("sound", true));
        addWithTopMargin(makeCard, soundSwitch, 0);
        SharedPreferences prefs = feedback.prefs;
        // The default of 55 must match the default used for the SeekBar progress below, or the
        // label and the bar disagree.
        TextView volumeLabel = makeTextView(mainActivity, "Volume dos efeitos: " + prefs.getInt("volume", 55) + "%", 14, true);
        addWithTopMargin(makeCard, volumeLabel, 18);
        SeekBar volumeBar = new SeekBar(mainActivity);
        volumeBar.setMax(100);
        volumeBar.setProgress(prefs.getInt("volume", 55));
        volumeBar.setProgressTintList(ColorStateList.valueOf(-1986232));
        volumeBar.setThumbTintList(ColorStateList.valueOf(-1986232));
        volumeBar.setContentDescription("Volume dos efeitos");
        addWithTopMargin(makeCard, volumeBar, 10);
        // Volume and preview are enabled only while sound is on. The switch listener gets both
        // views so it can keep them in step.
        volumeBar.setEnabled(soundSwitch.isChecked());
        Button previewButton = makeButton(mainActivity, "OUVIR UMA PEDRA", true);
        addWithTopMargin(makeCard, previewButton, 15);
        previewButton.setEnabled(soundSwitch.isChecked());
        previewButton.setOnClickListener(new ClickDispatcher(3, feedback));
        soundSwitch.setOnCheckedChangeListener(new SoundToggleListener(feedback, volumeBar, previewButton));
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(volumeLabel, feedback));
        Switch hapticsSwitch = new Switch(mainActivity);
        hapticsSwitch.setText("Vibração");
        hapticsSwitch.setTextColor(-13228774);
        hapticsSwitch.setChecked(prefs.getBoolean("haptics", true));
        addWithTopMargin(makeCard, hapticsSwitch, 20);
        hapticsSwitch.setOnCheckedChangeListener(new SettingsToggleListener(2, feedback));
        addWithTopMargin(makeVerticalLayout, makeTextView(mainActivity, "Os sons respeitam o modo silencioso e o volume do Android. A vibração segue esta preferência e as opções do sistema.", 12, false), 15);
        // The text reflects the system animator setting when the dialog is built, not later
        // changes.
        addWithTopMargin(makeVerticalLayout, buildActionRow(mainActivity, "Movimento da interface", ValueAnimator.areAnimatorsEnabled() ? "Animações breves ativas. A redução de movimento segue a configuração de animações do Android." : "Redução de movimento ativa no Android.", null), 12);
        showContentDialog(mainActivity, "Ajustes", makeVerticalLayout, true);
    }

    public static EditText makeAmountField(MainActivity mainActivity, String str, long j) {
        EditText editText = new EditText(mainActivity);
        editText.setTextColor(-13228774);
        editText.setTextSize(20.0f);
        editText.setSingleLine(true);
        // Input type 8194 is number with decimals. With no signed flag, the keyboard offers no
        // minus key.
        editText.setInputType(8194);
        editText.setHint(str);
        editText.setContentDescription(str);
        editText.setPadding(dp(mainActivity, 14.0f), dp(mainActivity, 12.0f), dp(mainActivity, 14.0f), dp(mainActivity, 12.0f));
        editText.setBackground(roundedBackground(-1039, -3293272, 10, mainActivity));
        // A negative j leaves the field empty so the hint shows. Only non-negative amounts are
        // prefilled.
        if (j >= 0) {
            editText.setText(formatAmount(j));
        }
        return editText;
    }

    public static void makeAccessibleButton(View view, String str, Runnable runnable) {
        view.setContentDescription(str);
        view.setFocusable(true);
        view.setOnClickListener(new ClickAction(runnable, 3));
    }

    public static void addWithTopMargin(LinearLayout linearLayout, View view, int i) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dp(linearLayout.getContext(), (float) i);
        linearLayout.addView(view, layoutParams);
    }

    public static LinearLayout makeMenuRow(MainActivity mainActivity, String str, String str2, Runnable runnable) {
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setGravity(16);
        linearLayout.setPadding(dp(mainActivity, 14.0f), dp(mainActivity, 8.0f), dp(mainActivity, 14.0f), dp(mainActivity, 8.0f));
        linearLayout.setMinimumHeight(dp(mainActivity, 54.0f));
        linearLayout.setBackground(gradientBackground(mainActivity, -780, -1055535, 14, -3293789));
        LinearLayout makeVerticalLayout = makeVerticalLayout(mainActivity, 0);
        makeVerticalLayout.addView(makeTextView(mainActivity, str, 13, true));
        // An empty subtitle adds no line, but it still appears as an empty part after ". " in the
        // content description.
        if (!str2.isEmpty()) {
            TextView makeTextView = makeTextView(mainActivity, str2, 10, false);
            makeTextView.setTextColor(-10135221);
            addWithTopMargin(makeVerticalLayout, makeTextView, 3);
        }
        // Weight 1 with zero width gives the text block the leftover width, keeping the "›" at the
        // far edge.
        linearLayout.addView(makeVerticalLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout.addView(makeTextView(mainActivity, "›", 18, true));
        makeAccessibleButton(linearLayout, str + ". " + str2, runnable);
        return linearLayout;
    }

    public static Button makeButton(Context context, String str, boolean z) {
        Button button = new Button(context);
        button.setText(str);
        button.setAllCaps(false);
        button.setTextSize(14.0f);
        button.setTypeface(Typeface.DEFAULT, 1);
        button.setTextColor(-13228774);
        button.setMinHeight(dp(context, 48.0f));
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int[] iArr = new int[2];
        iArr[0] = z ? -3900 : -1039;
        iArr[1] = z ? -1986232 : -857897;
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, iArr);
        gradientDrawable.setCornerRadius(dp(context, 25.0f));
        gradientDrawable.setStroke(dp(context, 1.0f), z ? -4683487 : -3293272);
        button.setBackground(gradientDrawable);
        addPressFeedback(button);
        return button;
    }

    public static void addPressFeedback(View view) {
        // The starting elevation is captured once so both listeners can restore it after a press.
        float elevation = view.getElevation();
        view.setOnTouchListener(new PressFeedbackTouchListener(elevation));
        view.addOnAttachStateChangeListener(new ElevationAttachListener(elevation));
    }

    public static void pulse(View view) {
        // Skipped when animations are off or the view is detached. It scales up by 3.5% over
        // 140ms.
        if (ValueAnimator.areAnimatorsEnabled() && view.isAttachedToWindow()) {
            view.animate().scaleX(1.035f).scaleY(1.035f).setDuration(140).withEndAction(new UiTask(9, view)).start();
        }
    }

    public static void animateEntrance(View view) {
        // Alpha is set to 0 only when the animation will actually run, so with animations off the
        // view is never left invisible.
        if (ValueAnimator.areAnimatorsEnabled()) {
            view.setAlpha(0.0f);
            // The view starts 8dp low and rises into place while fading in over 180ms.
            view.setTranslationY(view.getResources().getDisplayMetrics().density * 8.0f);
            view.animate().alpha(1.0f).translationY(0.0f).setDuration(180).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    public static void releaseRecursive(View view) {
        // A NavTabView handles its own content, and its children are not visited. Other groups are
        // walked depth-first.
        if (view instanceof NavTabView) {
            ((NavTabView) view).showMascotIfReady();
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                releaseRecursive(viewGroup.getChildAt(i));
            }
        }
    }

    public static void resetView(View view) {
        // The running animation is cancelled first so it cannot overwrite the reset values on a
        // later frame.
        view.animate().cancel();
        view.setAlpha(1.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setTranslationY(0.0f);
    }

    public static GradientDrawable gradientBackground(Context context, int i, int i2, int i3, int i4) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{i, i2});
        gradientDrawable.setCornerRadius(dp(context, (float) i3));
        // A stroke colour of 0 means no border, so a fully transparent stroke cannot be requested.
        if (i4 != 0) {
            gradientDrawable.setStroke(dp(context, 1.0f), i4);
        }
        return gradientDrawable;
    }

    public static TextView makeTextView(Context context, String str, int i, boolean z) {
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextSize((float) i);
        textView.setTextColor(-13228774);
        if (z) {
            textView.setTypeface(Typeface.DEFAULT, 1);
        }
        return textView;
    }

    public static LinearLayout makeVerticalLayout(Context context, int i) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        float f = (float) i;
        linearLayout.setPadding(dp(context, f), dp(context, f), dp(context, f), dp(context, f));
        return linearLayout;
    }

    public static LinearLayout makeCard(Context context) {
        LinearLayout makeVerticalLayout = makeVerticalLayout(context, 15);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{-1039, -858676});
        gradientDrawable.setCornerRadius((float) dp(context, 10.0f));
        gradientDrawable.setStroke(dp(context, 1.0f), -1986232);
        makeVerticalLayout.setBackground(gradientDrawable);
        return makeVerticalLayout;
    }

    public static GradientDrawable roundedBackground(int i, int i2, int i3, Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(i);
        gradientDrawable.setCornerRadius((float) dp(context, (float) i3));
        // Same rule here: a stroke colour of 0 draws no border.
        if (i2 != 0) {
            gradientDrawable.setStroke(dp(context, 1.0f), i2);
        }
        return gradientDrawable;
    }

    /**
     * Three layers, drawn in order: a solid base, the face, and an inner highlight ring. z gives
     * the smaller variant; z2 uses the shader-filled face and the stronger ring.
     */
    public static LayerDrawable headerBackground(Context context, boolean z, boolean z2) {
        int i;
        int i3 = z ? 22 : 24;
        GradientDrawable gradientDrawable = gradientBackground(context, z2 ? -7644392 : -14608625, z2 ? -7644392 : -14608625, i3, 0);
        GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{z ? -6390453 : -7377601, z ? -11519968 : -11716572, z ? -13294827 : -14410989});
        gradientDrawable2.setCornerRadius((float) dp(context, (float) i3));
        gradientDrawable2.setStroke(dp(context, 1.0f), -2642075);
        Drawable drawable = z2 ? makeRoundedShape(context, i3) : gradientDrawable2;
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(0);
        // The ring radius is 4dp less than the outer radius, matching its 4dp side inset so it
        // follows the outer curve.
        gradientDrawable3.setCornerRadius((float) dp(context, (float) (i3 - 4)));
        Context context2 = context;
        // At low densities 0.6dp can round to 0px, which would remove the ring, so the stroke is
        // kept at least 1px.
        gradientDrawable3.setStroke(Math.max(1, dp(context2, 0.6f)), z2 ? 1308622847 : 587202559);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable, drawable, gradientDrawable3});
        if (z) {
            i = 2;
        } else {
            i = 4;
        }
        // The face stops 2dp or 4dp above the bottom, so the base shows below it as a lower edge.
        layerDrawable.setLayerInset(1, 0, 0, 0, dp(context2, (float) i));
        int i4 = 4;
        int i5 = z ? 6 : 8;
        layerDrawable.setLayerInset(2, dp(context2, 4.0f), dp(context2, (float) i4), dp(context2, 4.0f), dp(context2, (float) i5));
        return layerDrawable;
    }

    public static LinearLayout buildGuideHeader(Context context, String str, String str2, String str3) {
        LinearLayout makeVerticalLayout = makeVerticalLayout(context, 17);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{-9678796, -14080993});
        gradientDrawable.setCornerRadius((float) dp(context, 10.0f));
        gradientDrawable.setStroke(dp(context, 1.0f), -1986232);
        makeVerticalLayout.setBackground(gradientDrawable);
        TextView makeTextView = makeTextView(context, str, 10, true);
        makeTextView.setTextColor(-1986232);
        addWithTopMargin(makeVerticalLayout, makeTextView, 0);
        TextView makeTextView2 = makeTextView(context, str2, 23, true);
        makeTextView2.setTypeface(Typeface.create("serif", 1));
        makeTextView2.setTextColor(-3906);
        addWithTopMargin(makeVerticalLayout, makeTextView2, 8);
        TextView makeTextView3 = makeTextView(context, str3, 12, false);
        makeTextView3.setTextColor(-1780295);
        addWithTopMargin(makeVerticalLayout, makeTextView3, 7);
        return makeVerticalLayout;
    }

    public static LinearLayout buildHeader(Context context, String str, String str2, String str3, final Runnable runnable) {
        // The "Sua mesa" header is a compact variant with a 32dp icon and smaller text.
        boolean equals = "Sua mesa".equals(str);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(16);
        linearLayout.setPadding(dp(context, 12.0f), 0, dp(context, 12.0f), 0);
        linearLayout.setBackground(headerBackground(context, false, true));
        linearLayout.setElevation((float) dp(context, 4.0f));
        IconView iconView = new IconView(context, str3);
        iconView.setTag("gold-header");
        iconView.setBackground(headerBackground(context, true, true));
        linearLayout.addView(iconView, new LinearLayout.LayoutParams(dp(context, equals ? 32.0f : 44.0f), dp(context, equals ? 32.0f : 44.0f)));
        // The icon is decorative and hidden from accessibility; the title carries the meaning.
        iconView.setImportantForAccessibility(2);
        LinearLayout makeVerticalLayout = makeVerticalLayout(context, 0);
        makeVerticalLayout.setPadding(dp(context, 10.0f), 0, dp(context, 6.0f), 0);
        TextView makeTextView = makeTextView(context, str, equals ? 16 : 18, true);
        makeTextView.setTypeface(Typeface.create("serif", 1));
        makeTextView.setTextColor(-12178162);
        makeTextView.setIncludeFontPadding(false);
        makeTextView.setMaxLines(2);
        makeVerticalLayout.addView(makeTextView);
        TextView makeTextView2 = makeTextView(context, str2, equals ? 9 : 10, false);
        makeTextView2.setTextColor(-9154530);
        makeTextView2.setIncludeFontPadding(false);
        makeTextView2.setMaxLines(2);
        addWithTopMargin(makeVerticalLayout, makeTextView2, 4);
        linearLayout.addView(makeVerticalLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView makeTextView3 = makeTextView(context, "×", 20, true);
        makeTextView3.setTextColor(-12178162);
        makeTextView3.setGravity(17);
        makeTextView3.setBackground(headerBackground(context, true, true));
        // The close control is a TextView made focusable and clickable, with "Fechar" plus the
        // title read aloud.
        makeAccessibleButton(makeTextView3, "Fechar ".concat(str), runnable);
        linearLayout.addView(makeTextView3, new LinearLayout.LayoutParams(dp(context, 44.0f), dp(context, 44.0f)));
        return linearLayout;
    }

    public static Dialog showSidePanel(Activity activity, String str, String str2, String str3, LinearLayout linearLayout, LinearLayout linearLayout2, float f) {
        Activity activity2 = activity;
        float f2 = f;
        final Dialog dialog = new Dialog(activity2, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.requestWindowFeature(1);
        FrameLayout frameLayout = new FrameLayout(activity2);
        frameLayout.setBackgroundColor(855638016);
        // A tap on the dimmed area around the panel dismisses the dialog.
        frameLayout.setOnClickListener(new DismissClickListener(dialog, 2));
        LinearLayout makeVerticalLayout = makeVerticalLayout(activity2, 0);
        makeVerticalLayout.setBackground(roundedBackground(-527897, -3626123, 24, activity2));
        // Clipping to the outline keeps scrolled content inside the rounded corners.
        makeVerticalLayout.setClipToOutline(true);
        // The panel takes its own clicks so taps inside it do not reach the outer frame and
        // dismiss the dialog.
        makeVerticalLayout.setOnClickListener(new IndexedClickListener(0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dp(activity2, 76.0f));
        layoutParams.setMargins(dp(activity2, 12.0f), dp(activity2, 12.0f), dp(activity2, 12.0f), dp(activity2, 12.0f));
        makeVerticalLayout.addView(buildHeader(activity2, str, str2, str3, new UiTask(14, dialog)), layoutParams);
        ScrollView scrollView = new ScrollView(activity2);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(linearLayout);
        // Zero height with weight 1 makes the scroll area take the leftover height, so the
        // optional footer stays at the bottom.
        makeVerticalLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        if (linearLayout2 != null) {
            makeVerticalLayout.addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
        }
        // Panel width is screen × f, at least 280dp, but never wider than the screen minus 24dp.
        // For example, 1080px at density 2.75 with f = 0.4 gives min(1014, max(770, 432)) = 770px.
        int min = Math.min(activity.getResources().getDisplayMetrics().widthPixels - dp(activity2, 24.0f), Math.max(dp(activity2, 280.0f), Math.round(((float) activity.getResources().getDisplayMetrics().widthPixels) * f2)));
        // Gravity 53 is top and right; the top margin leaves space above the panel.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(min, -1, 53);
        layoutParams2.topMargin = dp(activity2, 54.0f);
        layoutParams2.rightMargin = dp(activity2, 12.0f);
        layoutParams2.bottomMargin = dp(activity2, 12.0f);
        frameLayout.addView(makeVerticalLayout, layoutParams2);
        frameLayout.addOnLayoutChangeListener(new SheetHeightListener(activity, frameLayout, makeVerticalLayout));
        dialog.setContentView(frameLayout);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setFlags(1024, 1024);
            window.setLayout(-1, -1);
            // Input mode 16 resizes the window for the keyboard so fields in the panel stay
            // reachable.
            window.setSoftInputMode(16);
        }
        animateEntrance(makeVerticalLayout);
        return dialog;
    }

    public static void showMessageDialog(Activity activity, String str, String str2, String str3, Runnable runnable, String str4, String str5) {
        String str6 = str;
        // A dialog cannot be shown on an activity that is finishing or destroyed, so nothing is
        // shown then.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(1);
            LinearLayout makeVerticalLayout = makeVerticalLayout(activity, 20);
            makeVerticalLayout.setBackground(roundedBackground(-527897, -1986232, 18, activity));
            TextView makeTextView = makeTextView(activity, str6, 21, true);
            addWithTopMargin(makeVerticalLayout, makeTextView, 0);
            ScrollView scrollView = new ScrollView(activity);
            TextView makeTextView2 = makeTextView(activity, str2, 15, false);
            makeTextView2.setLineSpacing((float) dp(activity, 3.0f), 1.0f);
            scrollView.addView(makeTextView2);
            addWithTopMargin(makeVerticalLayout, scrollView, 13);
            Button makeButton = makeButton(activity, str3, true);
            addWithTopMargin(makeVerticalLayout, makeButton, 22);
            makeButton.setOnClickListener(new RunnableClick(dialog, 0, runnable));
            // A null secondary label means only the main button is shown.
            if (str4 != null) {
                Button makeButton2 = makeButton(activity, str4, false);
                addWithTopMargin(makeVerticalLayout, makeButton2, 9);
                makeButton2.setOnClickListener(new DismissClickListener(dialog, 0));
            }
            String str7 = str5;
            // The floating label overlay is added only when str5 is given and system animations
            // are enabled.
            if (str7 == null || !ValueAnimator.areAnimatorsEnabled()) {
                dialog.setContentView(makeVerticalLayout);
            } else {
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.addView(makeVerticalLayout, new FrameLayout.LayoutParams(-1, -2));
                frameLayout.addView(new FloatLabelView(activity, str7, null), new FrameLayout.LayoutParams(-1, -1));
                dialog.setContentView(frameLayout);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is the screen minus 36dp, capped at 420dp; height wraps the content.
                window.setLayout(Math.min(activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 36.0f), dp(activity, 420.0f)), -2);
                window.setGravity(17);
            }
            animateEntrance(makeVerticalLayout);
            // Event 32 (window state changed) makes accessibility services announce the title when
            // the dialog opens.
            makeTextView.sendAccessibilityEvent(32);
        }
    }

    public static LinearLayout buildTransactionRow(MainActivity mainActivity, JSONObject jSONObject) {
        String optString = jSONObject.optString("kind");
        // These kinds move energy away from the row's subject. They get the "↗" arrow, the "−"
        // sign and the first colour; every other kind gets "↙" and "+".
        boolean contains = Arrays.asList(new String[]{"collect", "reclaim", "agent-return", "player-return-to-agent"}).contains(optString);
        int i = contains ? -4895169 : -14452393;
        String str = "Devolução ao agente";
        String str2 = "Recolhimento pelo dono";
        String str3 = "Repasse ao agente";
        String str4 = "Devolução do agente";
        String str5 = "Envio pelo agente";
        String str6 = "Devolução à reserva";
        String str7 = "Envio da reserva";
        String replace;
        if ("collect".equals(optString)) {
            replace = str6;
        } else if ("reclaim".equals(optString)) {
            replace = str2;
        } else if ("agent-fund".equals(optString)) {
            replace = str3;
        } else if ("agent-return".equals(optString)) {
            replace = str4;
        } else if ("agent-send".equals(optString)) {
            replace = str5;
        } else if ("player-return-to-agent".equals(optString)) {
            replace = str;
        } else {
            // Any kind not matched above, including a missing one, is labelled as a send from the
            // reserve.
            replace = str7;
        }
        LinearLayout makeVerticalLayout = makeVerticalLayout(mainActivity, 13);
        makeVerticalLayout.setBackground(gradientBackground(mainActivity, -781, -792624, 20, -2704249));
        makeVerticalLayout.setElevation((float) dp(mainActivity, 2.0f));
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setGravity(16);
        TextView makeTextView = makeTextView(mainActivity, contains ? "↗" : "↙", 18, true);
        makeTextView.setGravity(17);
        makeTextView.setTextColor(i);
        makeTextView.setBackground(roundedBackground(contains ? 448089663 : 438532439, 0, 16, mainActivity));
        linearLayout.addView(makeTextView, new LinearLayout.LayoutParams(dp(mainActivity, 32.0f), dp(mainActivity, 32.0f)));
        LinearLayout makeVerticalLayout2 = makeVerticalLayout(mainActivity, 0);
        makeVerticalLayout2.setPadding(dp(mainActivity, 9.0f), 0, dp(mainActivity, 6.0f), 0);
        TextView makeTextView2 = makeTextView(mainActivity, jSONObject.optString("name"), 14, true);
        makeTextView2.setMaxLines(2);
        makeVerticalLayout2.addView(makeTextView2);
        TextView makeTextView3 = makeTextView(mainActivity, replace, 10, false);
        makeTextView3.setTextColor(-10135221);
        addWithTopMargin(makeVerticalLayout2, makeTextView3, 3);
        linearLayout.addView(makeVerticalLayout2, new LinearLayout.LayoutParams(0, -2, 1.0f));
        LinearLayout makeVerticalLayout3 = makeVerticalLayout(mainActivity, 0);
        makeVerticalLayout3.setGravity(5);
        LinearLayout linearLayout2 = new LinearLayout(mainActivity);
        linearLayout2.setGravity(16);
        linearLayout2.addView(new EnergyBonusView(mainActivity), new LinearLayout.LayoutParams(dp(mainActivity, 19.0f), dp(mainActivity, 19.0f)));
        TextView makeTextView4 = makeTextView(mainActivity, (contains ? "−" : "+") + formatAmount(jSONObject.optLong("amount")), 20, true);
        makeTextView4.setTextColor(i);
        makeTextView4.setSingleLine();
        // The amount shrinks from 20sp down to 12sp in 1sp steps (unit 2 is SP) so large values
        // fit on one line within 100dp.
        makeTextView4.setAutoSizeTextTypeUniformWithConfiguration(12, 20, 1, 2);
        makeTextView4.setGravity(21);
        makeTextView4.setMaxWidth(dp(mainActivity, 100.0f));
        linearLayout2.addView(makeTextView4, new LinearLayout.LayoutParams(-2, dp(mainActivity, 30.0f)));
        makeVerticalLayout3.addView(linearLayout2, new LinearLayout.LayoutParams(-2, -2));
        TextView makeTextView5 = makeTextView(mainActivity, "energia", 9, false);
        makeTextView5.setTextColor(-10135221);
        makeTextView5.setGravity(5);
        addWithTopMargin(makeVerticalLayout3, makeTextView5, 2);
        linearLayout.addView(makeVerticalLayout3, new LinearLayout.LayoutParams(dp(mainActivity, 124.0f), -2));
        makeVerticalLayout.addView(linearLayout);
        LinearLayout linearLayout3 = new LinearLayout(mainActivity);
        TextView makeTextView6 = makeTextView(mainActivity, "Por " + jSONObject.optString("byName", "Dono do clube"), 10, false);
        makeTextView6.setTextColor(-10135221);
        linearLayout3.addView(makeTextView6, new LinearLayout.LayoutParams(0, -2, 1.0f));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("pt", "BR"));
        // The time zone is fixed, so every device prints the same clock time for a transaction.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Manaus"));
        // "at" is read as epoch seconds, possibly fractional, and scaled to milliseconds. If it is
        // missing, optDouble returns NaN, which casts to 0, so the epoch instant is shown.
        TextView makeTextView7 = makeTextView(mainActivity, simpleDateFormat.format(new Date((long) (jSONObject.optDouble("at") * 1000.0d))), 10, false);
        makeTextView7.setTextColor(-10135221);
        makeTextView7.setGravity(5);
        linearLayout3.addView(makeTextView7, new LinearLayout.LayoutParams(0, -2, 1.0f));
        addWithTopMargin(makeVerticalLayout, linearLayout3, 9);
        long optLong = jSONObject.optLong("fee");
        if (optLong > 0) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Taxa ");
            sb2.append(formatAmount(optLong));
            if (Arrays.asList(new String[]{"collect", "reclaim", "agent-return"}).contains(optString)) {
                StringBuilder sb3 = new StringBuilder(" · reserva recebe ");
                // For these kinds the net amount is "received" when present, otherwise amount
                // minus fee. For example, an amount of 10000 with a fee of 500 shows "Taxa 5 ·
                // reserva recebe 95 energia".
                sb3.append(formatAmount(jSONObject.optLong("received", jSONObject.optLong("amount") - optLong)));
                sb3.append(" energia");
                // str7 is reused as the fee suffix. The row label was already copied into replace,
                // so this does not change it.
                str7 = sb3.toString();
            } else {
                str7 = " energia debitada do clube";
            }
            sb2.append(str7);
            TextView makeTextView8 = makeTextView(mainActivity, sb2.toString(), 10, true);
            makeTextView8.setTextColor(-10135221);
            makeTextView8.setPadding(dp(mainActivity, 9.0f), dp(mainActivity, 6.0f), dp(mainActivity, 9.0f), dp(mainActivity, 6.0f));
            makeTextView8.setBackground(roundedBackground(-1494622778, 0, 8, mainActivity));
            addWithTopMargin(makeVerticalLayout, makeTextView8, 9);
        }
        String optString2 = jSONObject.optString("id");
        StringBuilder sb4 = new StringBuilder();
        sb4.append("ID ");
        // At most the first 8 characters are shown, upper-cased. A shorter id is shown whole, and
        // a missing id leaves just "ID ".
        sb4.append(optString2.substring(0, Math.min(8, optString2.length())).toUpperCase(Locale.ROOT));
        TextView makeTextView9 = makeTextView(mainActivity, sb4.toString(), 8, false);
        makeTextView9.setTypeface(Typeface.MONOSPACE);
        makeTextView9.setTextColor(-10135221);
        addWithTopMargin(makeVerticalLayout, makeTextView9, 9);
        return makeVerticalLayout;
    }

    public static View makeReactionView(int i, Context context, String str) {
        // "vip_ghost" is looked up under the "vip_ghost_v2" drawable name. getIdentifier returns 0
        // when no drawable matches.
        int identifier = context.getResources().getIdentifier("vip_ghost".equals(str) ? "vip_ghost_v2" : str, "drawable", context.getPackageName());
        // Only "vip_" keys with an existing drawable become images. Every other key uses the emoji
        // path.
        if (str.startsWith("vip_") && identifier != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(identifier);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return imageView;
        }
        // Falls back to the emoji with the same index as the reaction key.
        int index = -1;
        // The bound 16 is the length of reactionKeys and must change with it. An unknown key
        // leaves index at -1.
        for (int i2 = 0; i2 < 16; i2++) {
            if (reactionKeys[i2].equals(str)) {
                index = i2;
                break;
            }
        }
        // An unknown key gives an empty label. The emoji is drawn at 80% of i, so i = 40 gives a
        // text size of 32.
        TextView makeTextView = makeTextView(context, index < 0 ? "" : reactionEmojis[index], Math.round(((float) i) * 0.8f), false);
        makeTextView.setGravity(17);
        return makeTextView;
    }

    public static Dialog showContentDialog(Activity activity, String str, LinearLayout linearLayout, boolean z) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(1);
        LinearLayout makeVerticalLayout = makeVerticalLayout(activity, 0);
        makeVerticalLayout.setBackgroundColor(-527897);
        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(16);
        titleBar.setPadding(dp(activity, 18.0f), dp(activity, 10.0f), dp(activity, 10.0f), dp(activity, 10.0f));
        TextView titleView = makeTextView(activity, str, 20, true);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, dp(activity, 48.0f), 1.0f));
        titleView.setGravity(16);
        Button closeButton = makeButton(activity, "×", false);
        closeButton.setContentDescription("Fechar " + str);
        titleBar.addView(closeButton, new LinearLayout.LayoutParams(dp(activity, 48.0f), dp(activity, 48.0f)));
        closeButton.setOnClickListener(new DismissClickListener(dialog, 1));
        // When the dialog cannot be closed, the button becomes INVISIBLE rather than GONE. It
        // keeps its 48dp slot so the title does not shift.
        closeButton.setVisibility(z ? 0 : 4);
        // A non-closable dialog also ignores the back key.
        dialog.setCancelable(z);
        makeVerticalLayout.addView(titleBar);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.addView(linearLayout);
        makeVerticalLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        dialog.setContentView(makeVerticalLayout);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(-1, -1);
            // The system bars take the dialog background colour so the full-screen sheet looks
            // seamless.
            window.setStatusBarColor(-527897);
            window.setNavigationBarColor(-527897);
        }
        makeVerticalLayout.setOnApplyWindowInsetsListener(new InsetsPaddingListener(0));
        makeVerticalLayout.requestApplyInsets();
        animateEntrance(linearLayout);
        return dialog;
    }

    public static LinearLayout buildActionRow(Context context, String str, String str2, Runnable runnable) {
        LinearLayout makeVerticalLayout = makeVerticalLayout(context, 14);
        makeVerticalLayout.setPadding(dp(context, 6.0f), dp(context, 14.0f), dp(context, 6.0f), dp(context, 14.0f));
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        // The "›" hint and the click handling below appear only when there is an action.
        sb.append(runnable == null ? "" : "  ›");
        addWithTopMargin(makeVerticalLayout, makeTextView(context, sb.toString(), 16, true), 0);
        if (!str2.isEmpty()) {
            TextView makeTextView = makeTextView(context, str2, 12, false);
            makeTextView.setTextColor(-10135221);
            addWithTopMargin(makeVerticalLayout, makeTextView, 5);
        }
        View view = new View(context);
        view.setBackgroundColor(-3293272);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dp(context, 1.0f));
        layoutParams.topMargin = dp(context, 14.0f);
        makeVerticalLayout.addView(view, layoutParams);
        if (runnable != null) {
            makeVerticalLayout.setClickable(true);
            makeVerticalLayout.setFocusable(true);
            makeVerticalLayout.setOnClickListener(new ClickAction(runnable, 0));
            makeVerticalLayout.setContentDescription(str + ". " + str2);
        }
        return makeVerticalLayout;
    }

    public static ShapeDrawable makeRoundedShape(Context context, int i) {
        float dp = (float) dp(context, (float) i);
        // There are eight values, an x and a y radius for each of the four corners, all equal
        // here.
        float[] fArr = {dp, dp, dp, dp, dp, dp, dp, dp};
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(fArr, null, null));
        shapeDrawable.setShaderFactory(new GradientShaderFactory());
        return shapeDrawable;
    }

    /**
     * Rounds to the nearest pixel, so small values can become 0 on low-density screens.
     */
    public static int dp(Context context, float f) {
        return Math.round(f * context.getResources().getDisplayMetrics().density);
    }

    public static LayerDrawable tableBackground(MainActivity mainActivity, int i, int i2) {
        // The wood bitmap is decoded once and kept in a static field for all later tables.
        if (tableWoodBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 4 decodes at a quarter of the width and height, which is a sixteenth of
            // the pixels.
            options.inSampleSize = 4;
            tableWoodBitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.table_wood, options);
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(mainActivity.getResources(), tableWoodBitmap);
        // Gravity 119 stretches the wood over the whole bounds. Alpha 41 of 255 lets the gradient
        // layer underneath show through.
        bitmapDrawable.setGravity(119);
        bitmapDrawable.setAlpha(41);
        return new LayerDrawable(new Drawable[]{new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{i, i2}), bitmapDrawable});
    }

    public static String formatSignedAmount(long j) {
        StringBuilder sb = new StringBuilder();
        // Only positive values get "+". Zero has no sign, and negatives get "−" from formatAmount.
        sb.append(j > 0 ? "+" : "");
        sb.append(formatAmount(j));
        return sb.toString();
    }

    // Amounts are in cents, so the thresholds are 1 billion, 1 million and 1 thousand units.
    public static String formatCompactAmount(long j) {
        BigDecimal abs = BigDecimal.valueOf(j).abs();
        long[] jArr = {100000000000L, 100000000, 100000};
        String[] strArr = {"B", "M", "K"};
        for (int i = 0; i < 3; i++) {
            BigDecimal valueOf = BigDecimal.valueOf(jArr[i]);
            if (abs.compareTo(valueOf) >= 0) {
                // The quotient is truncated to two places, never rounded up. For example,
                // 123456789 cents gives 1.23456789, then 1.23, then "1,23M", and 150000000 gives
                // "1,5M".
                BigDecimal divide = abs.divide(valueOf, 2, RoundingMode.DOWN);
                if (divide.signum() == 0) {
                    divide = new BigDecimal(BigInteger.ZERO, 0);
                } else {
                    divide = divide.stripTrailingZeros();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(j < 0 ? "−" : "");
                // toPlainString keeps stripped values such as 100 from printing as "1E+2". The dot
                // is then swapped for the pt-BR decimal comma.
                sb.append(divide.toPlainString().replace('.', ','));
                sb.append(strArr[i]);
                return sb.toString();
            }
        }
        // Values under 100000 cents, including zero and negatives of the same size, keep the full
        // formatAmount form.
        return formatAmount(j);
    }

    public static String formatAmount(long j) {
        NumberFormat instance = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        // Whole amounts show no decimals; any other amount shows exactly two. So 150000 gives
        // "1.500", 150050 gives "1.500,50" and -250 gives "−2,50".
        instance.setMinimumFractionDigits(j % 100 == 0 ? 0 : 2);
        instance.setMaximumFractionDigits(2);
        StringBuilder sb = new StringBuilder();
        sb.append(j < 0 ? "−" : "");
        // abs() is taken on the BigDecimal, so Long.MIN_VALUE does not overflow. The sign is added
        // separately as U+2212, not an ASCII hyphen.
        sb.append(instance.format(BigDecimal.valueOf(j).abs().movePointLeft(2)));
        return sb.toString();
    }

    // Parses a pt-BR amount ("1.234,56" or "1.234") into cents.
    public static long parseAmount(String str) {
        // Spaces are removed first. A comma marks the pt-BR form: dots are thousands separators
        // and the comma is the decimal mark, so "1.234,56" becomes "1234.56" and then 123456
        // cents.
        String replace = str.trim().replace(" ", "");
        if (replace.contains(",")) {
            replace = replace.replace(".", "").replace(',', '.');
        } else if (replace.matches("-?[1-9][0-9]{0,2}(\\.[0-9]{3})+")) {
            replace = replace.replace(".", "");
        }
        // longValueExact throws ArithmeticException when more than two decimals remain, as in
        // "1,234", or when the value overflows a long. An empty or non-numeric string throws
        // NumberFormatException. Callers must catch both.
        return new BigDecimal(replace).movePointRight(2).longValueExact();
    }

    public static void showInfoDialog(Activity activity, String str, String str2) {
        showMessageDialog(activity, str, str2, "Entendi", (Runnable) null, (String) null, (String) null);
    }

    public static void showGameGuide(MainActivity mainActivity, JSONObject jSONObject) {
        LinearLayout makeVerticalLayout = makeVerticalLayout(mainActivity, 18);
        // A null table, or any passMode other than "plus", shows the general guide.
        boolean z2 = jSONObject != null && "plus".equals(jSONObject.optString("passMode"));
        String str = "Como jogar";
        addWithTopMargin(makeVerticalLayout, buildGuideHeader(mainActivity, "GUIA DO JOGO", z2 ? "Passe+" : "Como jogar", z2 ? "Sete peças por jogador, sem compra" : "Regras das mesas, pontuação e energia"), 0);
        try {
            if (z2) {
                // Stake and rake come from the table. rakePercent defaults to 5 when it is
                // missing.
                String[] strArr = {"Na primeira mão, começa quem recebeu o maior gabão. A saída pode ser com qualquer peça, inclusive uma que não seja gabão. Nas mãos seguintes, começa o último vencedor.", "Cada jogador recebe sete pedras. As restantes ficam fora da mão: não há compra. Na sua vez, encaixe em uma ponta ou passe. O passe custa " + formatAmount(jSONObject.optLong("stake")) + " energia e vai para quem jogou por último.", "Quem bate recebe energia de cada adversário conforme o valor da mesa. Na daboada, as duas pontas ficam iguais, todos os adversários passam em sequência e, na próxima vez, o jogador bate com o gabão daquele número. Com pontas 5 e 5 e batida com 5–5, ele recebe a energia dos passes de cada adversário mais 4× o valor da mesa em energia de cada um pela batida. Sem os passes de todos, bater nas duas pontas paga 2×. Cada cobrança respeita a energia disponível e a taxa da mesa.", "Se todos passarem ou a mesa trancar, vence a menor soma de pontos das pedras na mão; empatados dividem a cobrança dos demais.", "A taxa desta mesa é de " + jSONObject.optInt("rakePercent", 5) + "% sobre o valor efetivamente pago. Energia é um recurso virtual exclusivo do jogo."};
                for (int i2 = 0; i2 < 5; i2++) {
                    String str2 = strArr[i2];
                    LinearLayout makeCard = makeCard(mainActivity);
                    addWithTopMargin(makeCard, makeTextView(mainActivity, str2, 15, false), 0);
                    addWithTopMargin(makeVerticalLayout, makeCard, 14);
                }
            } else {
                try (InputStream openRawResource = mainActivity.getResources().openRawResource(R.raw.game_rules)) {
                    // The "\A" delimiter reads the whole resource as one token. An empty resource
                    // throws NoSuchElementException, which the catch below handles.
                    JSONArray jSONArray = new JSONArray(new Scanner(openRawResource, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
                    for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i3);
                        LinearLayout makeCard2 = makeCard(mainActivity);
                        addWithTopMargin(makeCard2, makeTextView(mainActivity, jSONObject2.getString("title"), 16, true), 0);
                        addWithTopMargin(makeCard2, makeTextView(mainActivity, jSONObject2.getString("description"), 14, false), 9);
                        addWithTopMargin(makeVerticalLayout, makeCard2, 14);
                    }
                }
            }
        } catch (Exception unused) {
            // Any failure, such as a missing "title" or malformed JSON, adds this notice after the
            // cards already added.
            addWithTopMargin(makeVerticalLayout, makeTextView(mainActivity, "Não foi possível carregar o guia.", 15, false), 18);
        }
        // The guide dialog can always be closed by its button or the back key.
        showContentDialog(mainActivity, z2 ? "Passe+" : str, makeVerticalLayout, true);
    }

    public static LayerDrawable headerBackgroundFor(Context context, boolean z, boolean z2) {
        return headerBackground(context, z, z2);
    }
}
