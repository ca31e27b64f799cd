/*
 * A horizontal header bar with a VIP box and two balance tiles, one for diamonds and one for world
 * energy. Every tap calls the onOpen consumer through IntConsumerRunnable: the VIP box sends 1,
 * diamonds sends 2 and energy sends 0. The constructor builds the views, keeps the two labels and
 * the VIP dot in fields, and then calls updateBalances. Later calls to updateBalances can refresh
 * the texts, the accessibility descriptions and the VIP state.
 */
package app.club;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.app.R;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.IntConsumer;

import org.json.JSONObject;

public final class WalletHeaderView extends LinearLayout {
    public final TextView diamondsLabel;
    public final TextView energyLabel;
    public final FrameLayout vipContainer;
    public final View vipIndicator;

    /**
     * wallet and totalGold may be null; the tiles then show a dash and their descriptions say
     * loading.
     */
    public WalletHeaderView(Context context, JSONObject wallet, Long totalGold, IntConsumer onOpen) {
        super(context);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // LinearLayout defaults to horizontal, so the VIP box and both tiles sit in one row.
        this.setPadding(this.dp(16.0F), 0, this.dp(16.0F), 0);
        this.setMinimumHeight(this.dp(58.0F));
        this.vipContainer = new FrameLayout(context);
        ImageView crown = new ImageView(context);
        crown.setImageResource(R.drawable.vip_crown);
        crown.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The crown is centred in the VIP box.
        this.vipContainer.addView(crown, new FrameLayout.LayoutParams(this.dp(45.0F), this.dp(38.0F), Gravity.CENTER));
        TextView vipText = UiBuilder.makeTextView(context, "VIP", 9, true);
        vipText.setTextColor(-3920);
        vipText.setShadowLayer(this.dp(1.0F), 0.0F, this.dp(1.0F), -13229290);
        vipText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The VIP text spans the full width and sits bottom-centre under the crown.
        this.vipContainer.addView(vipText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.dp(45.0F), Gravity.CENTER));
        this.vipIndicator = new View(context);
        this.vipIndicator.setBackground(UiBuilder.roundedBackground(-1986232, -7973367, 4, context));
        // A 6dp dot pinned top-end. updateBalances shows it only while VIP is active.
        FrameLayout.LayoutParams vipDotParams = new FrameLayout.LayoutParams(this.dp(6.0F), this.dp(6.0F), Gravity.TOP | Gravity.END);
        vipDotParams.topMargin = this.dp(3.0F);
        this.vipContainer.addView(this.vipIndicator, vipDotParams);
        IntConsumerRunnable vipHandler = new IntConsumerRunnable(onOpen, 0);
        this.vipContainer.setClickable(true);
        this.vipContainer.setFocusable(true);
        // Taps go through ClickAction with code 5, the same wrapping the balance tiles use.
        this.vipContainer.setOnClickListener(new ClickAction(vipHandler, 5));
        this.addView(this.vipContainer, new LinearLayout.LayoutParams(this.dp(48.0F), this.dp(48.0F)));
        ImageView diamondIcon = new ImageView(context);
        diamondIcon.setImageResource(R.drawable.diamond_gem);
        diamondIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.diamondsLabel = this.addActionTile(diamondIcon, "Diamantes", new IntConsumerRunnable(onOpen, 1));
        this.energyLabel = this.addActionTile(new EnergyBonusView(context), "Energia do Mundo", new IntConsumerRunnable(onOpen, 2));
        // Runs last because it writes to diamondsLabel, energyLabel and vipIndicator, which must
        // already be assigned.
        this.updateBalances(wallet, totalGold);
    }

    /**
     * Builds one clickable tile holding a rounded pill of icon, label and plus sign, adds it to
     * this row, and returns the label for later updates. The tag is set on the tile, and
     * updateBalances finds the tile again by going two parents up from the label.
     */
    public final TextView addActionTile(final View iconView, String tag, final Runnable onClick) {
        FrameLayout tile = new FrameLayout(this.getContext());
        final LinearLayout pill = new LinearLayout(this.getContext());
        pill.setGravity(Gravity.CENTER_VERTICAL);
        pill.setPadding(this.dp(5.0F), 0, this.dp(5.0F), 0);
        GradientDrawable pillShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-780, -1780817});
        pillShape.setCornerRadius(this.dp(25.0F));
        pillShape.setStroke(this.dp(1.0F), -2314446);
        pill.setBackground(pillShape);
        pill.setForeground(UiBuilder.roundedBackground(0, -1275068417, 22, this.getContext()));
        pill.setElevation(this.dp(2.0F));
        // The icon is hidden from accessibility, so only the tile's own description is read.
        iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pill.addView(iconView, new LinearLayout.LayoutParams(this.dp(32.0F), this.dp(32.0F)));
        // Shows a dash until updateBalances writes a value.
        final TextView label = UiBuilder.makeTextView(this.getContext(), "—", 13, true);
        label.setSingleLine();
        // To stay on one line, the text shrinks from 13sp to 10sp in 1sp steps.
        label.setAutoSizeTextTypeUniformWithConfiguration(10, 13, 1, TypedValue.COMPLEX_UNIT_SP);
        label.setPadding(this.dp(4.0F), 0, 0, 0);
        // Zero width with weight 1 lets the label take the space left between the 32dp icon and
        // the 27dp plus sign.
        pill.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        TextView plus = UiBuilder.makeTextView(this.getContext(), "+", 20, true);
        plus.setGravity(Gravity.CENTER);
        plus.setTextColor(-10338292);
        GradientDrawable plusShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-6002, -3894491});
        plusShape.setCornerRadius(this.dp(25.0F));
        plusShape.setStroke(this.dp(1.0F), -6854382);
        plus.setBackground(plusShape);
        plus.setForeground(UiBuilder.roundedBackground(0, -855638017, 20, this.getContext()));
        plus.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        pill.addView(plus, new LinearLayout.LayoutParams(this.dp(27.0F), this.dp(27.0F)));
        tile.addView(pill, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.dp(38.0F), Gravity.CENTER));
        tile.setTag(tag);
        tile.setClickable(true);
        tile.setFocusable(true);
        tile.setOnClickListener(new ClickAction(onClick, 5));
        // Weight 1 on each tile splits the width left after the 48dp VIP box evenly, less each
        // tile's 10dp left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, this.dp(48.0F), 1.0F);
        params.leftMargin = this.dp(10.0F);
        this.addView(tile, params);
        return label;
    }

    public final void updateBalances(JSONObject wallet, Long totalGold) {
        // optLong returns 0 for a missing key, so a wallet without diamonds shows 0; only a null
        // wallet leaves the dash.
        Long diamonds = wallet == null ? null : wallet.optLong("diamonds");
        // totalGold takes precedence, and the wallet's gold is read only when totalGold is null.
        Long energy = totalGold != null ? totalGold : (wallet == null ? null : wallet.optLong("gold"));
        // The tile shows diamonds times 100 in compact form, so 25 diamonds formats 2500. The
        // description below reads the raw count with pt-BR grouping, so 1234 reads "1.234".
        String diamondsText = diamonds == null ? "—" : UiBuilder.formatCompactAmount(100L * diamonds);
        this.diamondsLabel.setText(diamondsText);
        String energyText = energy != null ? UiBuilder.formatCompactAmount(energy) : "—";
        this.energyLabel.setText(energyText);
        // The label sits inside the pill, which sits inside the clickable tile.
        ((View) this.diamondsLabel.getParent().getParent()).setContentDescription("Diamantes: " + (diamonds == null ? "carregando" : NumberFormat.getIntegerInstance(new Locale("pt", "BR")).format(diamonds)) + ". Abrir loja e bônus");
        ((View) this.energyLabel.getParent().getParent()).setContentDescription("Energia do Mundo: " + (energy != null ? UiBuilder.formatAmount(energy) : "carregando") + ". Abrir loja e bônus");
        // VIP counts as active only when the vip object exists and its active flag is true. A null
        // wallet or a missing flag leaves it inactive.
        JSONObject vip = wallet == null ? null : wallet.optJSONObject("vip");
        boolean active;
        if (vip != null && vip.optBoolean("active")) {
            active = true;
        } else {
            active = false;
        }

        // Hidden as INVISIBLE rather than GONE, so the dot keeps its place in the layout.
        this.vipIndicator.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        // The description doubles as the tap hint: it says the card is active, or otherwise offers
        // to view it.
        this.vipContainer.setContentDescription(active ? "Cartão VIP ativo" : "Ver cartão VIP");
    }

    /**
     * Converts dp to pixels through UiBuilder, using this view's context.
     */
    public final int dp(float value) {
        return UiBuilder.dp(this.getContext(), value);
    }

}
