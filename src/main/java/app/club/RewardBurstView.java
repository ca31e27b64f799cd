/*
 * Overlay that shows a short reward burst. showReward adds four coin or diamond icons and a
 * transparent "+amount" label, then posts TextPositionRunnable to place the label. The view is not
 * clickable and hides its children from accessibility. The dismissed flag and animator are shared
 * state: dismiss and onDetachedFromWindow both cancel the animator and set the flag, and losing
 * window focus dismisses the burst.
 */
package app.club;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galronor.app.MainActivity;
import com.galronor.app.R;

import java.util.ArrayList;

public final class RewardBurstView extends FrameLayout {
  public final Activity activity;
  public final long energy;
  public final long diamonds;
  /**
   * Holds every child added by showReward, the four icons first and then the label.
   */
  public final ArrayList<View> views = new ArrayList<>();
  /**
   * Cancelled and set to null on dismiss or detach so it stops driving a removed view.
   */
  public ValueAnimator animator;
  /**
   * Once true, dismiss returns at once; detaching also sets it, so a later dismiss does not try to
   * remove the view again.
   */
  public boolean dismissed;

  public RewardBurstView(MainActivity activity, long energy, long diamonds) {
    super(activity);
    this.activity = activity;
    this.energy = energy;
    this.diamonds = diamonds;
    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    setClickable(false);
  }

  /**
   * diamondReward picks diamond images and a plain number label. Otherwise it uses EnergyBonusView
   * coins and a formatted amount. amount is what the label shows after the "+".
   */
  public final void showReward(boolean diamondReward, long amount, float xFraction) {
    for (int index = 0; index < 4; index += 1) {
      View coin;
      if (diamondReward) {
        ImageView diamond = new ImageView(activity);
        diamond.setImageResource(R.drawable.diamond_gem);
        diamond.setScaleType(ImageView.ScaleType.FIT_CENTER);
        diamond.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        diamond.setMinimumHeight(UiBuilder.dp(activity, 28));
        coin = diamond;
      } else {
        coin = new EnergyBonusView(activity);
      }
      // Each icon is a 28dp square.
      addView(coin, new LayoutParams(UiBuilder.dp(activity, 28), UiBuilder.dp(activity, 28)));
      views.add(coin);
    }
    TextView label = UiBuilder.makeTextView(
        activity,
        "+" + (diamondReward ? Long.toString(amount) : UiBuilder.formatAmount(amount)),
        15,
        true);
    label.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
    label.setGravity(Gravity.CENTER);
    label.setIncludeFontPadding(false);
    label.setPadding(
        UiBuilder.dp(activity, 10), UiBuilder.dp(activity, 6), UiBuilder.dp(activity, 10), UiBuilder.dp(activity, 6));
    label.setBackground(
        UiBuilder.roundedBackground(
            0xFFFFF5DE,
            0,
            20,
            activity));
    // The label starts fully transparent.
    label.setAlpha(0);
    addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    views.add(label);
    // The post runs after the pending layout pass, so TextPositionRunnable sees the label's
    // measured size when applying xFraction.
    label.post(new TextPositionRunnable(this, label, xFraction));
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Losing window focus, for example when another window comes to the front, removes the burst.
    if (!hasFocus) {
      dismiss();
    }
  }

  @Override
  public final void onDetachedFromWindow() {
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
    dismissed = true;
    super.onDetachedFromWindow();
  }

  public final void dismiss() {
    if (dismissed) {
      return;
    }
    dismissed = true;
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
    // Removing the view triggers onDetachedFromWindow, which then finds animator already null.
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
  }
}
