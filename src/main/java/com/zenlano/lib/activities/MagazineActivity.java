/*
 * Shows the magazine screen: one or two cover images taken from the static magazine data in
 * BaseHomeActivity, plus a download or read action. The image layout depends on hasOneMag: one
 * large image, or a small and a large cover side by side. Tapping the download text hands off to
 * Utils.getMag, each resume sends a screen statistic, and the menu's close item finishes the
 * activity.
 */
package com.zenlano.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

public class MagazineActivity extends BaseActivity {

    public static final String TAG = MagazineActivity.class.getSimpleName();

    @BindView(R.id.mag_small)
    ImageView magSmall;
    @BindView(R.id.mag_large)
    ImageView magLarge;
    @BindView(R.id.mag_img)
    ImageView magImg;
    @BindView(R.id.mag_text1)
    TextView text1View;
    @BindView(R.id.mag_download)
    TextView downloadView;
    @BindView(R.id.mag_text2)
    TextView text2View;
    @BindView(R.id.mag_root)
    View viewRoot;

    /**
     * Starts with a bare intent and no extras; the screen reads its data from
     * BaseHomeActivity.mMag instead.
     */
    public static void displayMagazineActivity(Context context) {
        Intent detailIntent = new Intent(context, MagazineActivity.class);
        context.startActivity(detailIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up views inside
        // it.
        setContentView(com.zenlano.lib.R.layout.activity_magazine);
        ButterKnife.bind(this);
        Utils.lockScreen(this);

        // set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(com.zenlano.lib.R.drawable.logo_header);
        setSupportActionBar(toolbar);

        text2View.setText(com.zenlano.lib.R.string.mag_text2);

        // glide images
        RequestOptions options = new RequestOptions()
                .error(R.drawable.img_default);

        // set default status
        magSmall.setVisibility(View.INVISIBLE);
        // All three image views start hidden, and the branch below reveals either the single image
        // or the pair.
        magLarge.setVisibility(View.INVISIBLE);
        magImg.setVisibility(View.INVISIBLE);

      // When mMag is null, control falls to the else branch: the small and large views become
      // visible but no image is requested for them.
      if (BaseHomeActivity.mMag != null && BaseHomeActivity.mMag.hasOneMag()){
          viewRoot.setBackgroundResource(R.color.magazine_bg);
          magImg.setVisibility(View.VISIBLE);
          if (BaseHomeActivity.mMag != null)
            Glide.with(this).load(BaseHomeActivity.mMag.kiosque1)
              .apply(options)
              .transition(new DrawableTransitionOptions().crossFade()).into(magImg);
      } else {
          viewRoot.setBackgroundResource(R.color.magazine_bg);
          magSmall.setVisibility(View.VISIBLE);
          magLarge.setVisibility(View.VISIBLE);

          // The second cover goes into the small view and the first into the large one.
          if (BaseHomeActivity.mMag != null)
            Glide.with(this).load(BaseHomeActivity.mMag.kiosque2)
              .apply(options)
              .transition(new DrawableTransitionOptions().crossFade()).into(magSmall);
          if (BaseHomeActivity.mMag != null)
            Glide.with(this).load(BaseHomeActivity.mMag.kiosque1)
              .apply(options)
              .transition(new DrawableTransitionOptions().crossFade()).into(magLarge);
      }

        // The label changes to the read text only when Utils.doesMagExist reports true; otherwise
        // the layout's own text stays.
        if (Utils.doesMagExist(this))
            downloadView.setText(R.string.read_mag);

        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same call runs whichever label is shown.
                Utils.getMag(MagazineActivity.this);
            }
        });
    }

  @Override
  public void onResume() {
    super.onResume();

    // Sent on every resume, not only on creation, so returning to this screen counts as another
    // view.
    Xiti.getInstance(this).sendScreenOther("magazine");
  }

  @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.zenlano.lib.R.menu.mag, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;

        // Only the close item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_close) {
            // exit magazine
            finish();
            res = true;
        } else
            res = super.onOptionsItemSelected(item);
        return res;
    }
}
