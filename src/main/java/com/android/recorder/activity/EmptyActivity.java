/*
 * Blank activity that closes itself half a second after its views are set up.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lb.library.LogUtil;
import com.lb.library.MainHandler;

import tool.video.screen.recorder.R;

public class EmptyActivity extends BaseActivity {

  /**
   * FLAG_ACTIVITY_NEW_TASK lets the call come from a Context that is not an activity.
   */
  public static void start(Context context){
    Intent intent = new Intent(context, EmptyActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected boolean interceptCreate(Bundle bundle) {
    // Bars are made transparent before the base class goes on with creation.
    this.makeBarsTransparent();
    return super.interceptCreate(bundle);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.screen_record_activity;
  }

  @Override protected void setupViews(View contentView, Bundle savedInstanceState) {
    LogUtil.debug("AlexLog","空白Activity启动");
    // Waits 500 ms. The isDestroyed check skips finish if the activity was already torn down by
    // then.
    MainHandler.getInstance().postDelayed(new Runnable() {
      @Override public void run() {
        if (!isDestroyed()){
          finish();
        }
      }
    }, 500);
  }
}
