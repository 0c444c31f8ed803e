/*
 * Reuses all of the floating-ball settings behaviour and changes only the layout it inflates.
 */
package com.android.recorder.activity;

import tool.video.screen.recorder.R;

public class CustomFloatBallActivity5 extends CustomFloatBallActivity4 {

  @Override
  protected int getLayoutId() {
    return R.layout.activity_custom_float_ball_5;
  }
}
