/*
 * Image view that shows a spinner drawable and runs a rotate animation while it is visible. The
 * animation starts once inflation finishes and is restarted or cleared on each visibility change,
 * so callers only need to toggle visibility.
 */
package com.renvaren.imps.uiutils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvaren.nagebabaimps.R;

public class LoadingSpinner extends AppCompatImageView {
  public LoadingSpinner(Context context) {
    super(context, null);
  }

  public LoadingSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LoadingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void startSpinning() {
    // A fresh animation is loaded on every call and replaces any animation already running.
    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
    startAnimation(animation);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    setImageResource(R.drawable.ic_spinner);
    startSpinning();
  }

  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);

    if (visibility == View.VISIBLE) {
      startSpinning();
    } else {
      clearAnimation();
    }
  }
}
