/*
 * Shows a static legal-mentions screen with a toolbar title, and reports a screen view to Xiti on
 * each resume.
 */
package com.zenlano.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

public class MentionActivity extends BaseActivity {

    public static final String TAG = MentionActivity.class.getSimpleName();

    /**
     * Takes an Activity rather than a Context, so it is started from an activity context.
     */
    public static void displayMentionActivity(Activity context) {
        Intent detailIntent = new Intent(context, MentionActivity.class);
        context.startActivity(detailIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the superclass setup, the layout and toolbar
        // are skipped.
        if (!isFinishing()) {
            Utils.lockScreen(this);
            setContentView(R.layout.activity_mention);
            setToolBar(R.string.mentions);
        }
    }

  @Override
  public void onResume() {
    super.onResume();

    // Sent on every resume, so returning to the screen counts again.
    Xiti.getInstance(this).sendScreenOther("mentions_legales");
  }
}
