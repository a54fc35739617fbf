/*
 * In-app browser for an ad's links. It finds the AdContent by the "adcontent_id" extra and loads
 * the "extra_url" into a WebView that keeps every navigation inside itself. A custom action bar
 * shows the page title, the current URL and the load progress, and a popup menu can open the URL
 * in the default browser or copy it. A ProgressEventHandler, started in onResume and stopped in
 * onPause, calls onSecondElapsed, which reports how long the browser has been open to display ad
 * data. Entry and exit animations follow the configuration's activityTransition, and finish tells
 * the ad content that the browser has closed.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import tv.melsadex.adserver.adData.DisplayAdContentData;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.AdContentRegistry;
import tv.melsadex.sdk.adContent.util.ProgressEventHandler;
import tv.melsadex.sdk.publisher.MelsadexConfiguration.ActivityTransition;
import tv.melsadex.sdk.util.ViewUtils;
import tv.melsadex.utils.MelsadexRes;

public class BrowserActivity extends Activity implements ProgressEventHandler.Listener {

  private WebView webView;
  private TextView titleView;
  private PopupMenu optionsMenu;
  private TextView subtitleView;
  /**
   * Computed in onCreate before setupActionBar, which uses it as the title of the "open in
   * browser" menu item.
   */
  private String browserOpenLabel;
  private ProgressBar progressBar;
  @Nullable
  private AdContent adContent;
  private ProgressEventHandler progressHandler;

  @Override
  @SuppressLint("SetJavaScriptEnabled")
  public void onCreate(Bundle savedInstanceState) {

    Intent intent = getIntent();

    // Created before the lookup so onResume and onPause find it even on the path that finishes at
    // once.
    this.progressHandler = new ProgressEventHandler(this, 200L);

    Integer adContentId = intent.getIntExtra("adcontent_id", 0);

    adContent = AdContentRegistry.get(adContentId);

    if (adContent == null) {
      new NullPointerException("Unable to get AdContent from Registry : null AdContent #" + Integer.toString(adContentId)).printStackTrace();
      // super.onCreate is still required before finish when the content is missing.
      super.onCreate(savedInstanceState);
      finish();
    } else {

      int noAnimationId = MelsadexRes.getResId(this, "anim", "hold");

      // SLIDE_HORIZONTAL slides in from the right, SLIDE_VERTICAL slides up from the bottom, and
      // any other value fades; the leaving screen uses "hold". finish plays the reverse.
      if (adContent.getConfiguration().activityTransition == ActivityTransition.SLIDE_HORIZONTAL) {
        overridePendingTransition(MelsadexRes.getResId(this, "anim", "slide_right_to_left"), noAnimationId);
      } else if (adContent.getConfiguration().activityTransition == ActivityTransition.SLIDE_VERTICAL) {
        overridePendingTransition(MelsadexRes.getResId(this, "anim", "slide_bottom_to_top"), noAnimationId);
      } else {
        overridePendingTransition(MelsadexRes.getResId(this, "anim", "fade_in"), noAnimationId);
      }

      // The transition is overridden before super.onCreate so it applies to this launch.
      super.onCreate(savedInstanceState);

      // Must come before setupActionBar, which reads browserOpenLabel.
      browserOpenLabel = getBrowserOpenLabel();

      setContentView(MelsadexRes.getResId(this, "layout", "melsadex_activity_browser"));

      setupActionBar();

      webView = (WebView) findViewById(MelsadexRes.getResId(this, "id", "melsadex_BrowserWebView"));

      CookieManager.getInstance().setAcceptCookie(true);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.loadUrl(getIntent().getStringExtra("extra_url"));

      webView.setWebViewClient(new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          view.loadUrl(url);
          return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
        }
      });

      webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          // On every progress tick the subtitle shows the current URL; below 100 the bar updates
          // and a loading string stands in for the title, and at 100 the page's real title
          // appears.
          updateSubtitle(view.getUrl());
          if (newProgress < 100) {
            updateProgress(newProgress);
            updateTitle(getString(MelsadexRes.getResId(BrowserActivity.this, "string", "melsadex_loading")));
          } else {
            updateTitle(view.getTitle());
          }
        }
      });
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (progressHandler != null) {
      progressHandler.stop();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (progressHandler != null) {
      progressHandler.start();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void finish() {

    // Runs on every close path, since a back press also ends in finish, so the ad content always
    // learns the browser closed.
    if (adContent != null) {
      adContent.notifyDidCloseBrowser();
    }

    super.finish();
    // The exit animation is set after super.finish. The fade_out path also covers a null adContent
    // and any transition value other than SLIDE_VERTICAL or SLIDE_HORIZONTAL.
    int noAnimationId = MelsadexRes.getResId(this, "anim", "hold");

    if (adContent != null && adContent.getConfiguration().activityTransition == ActivityTransition.SLIDE_HORIZONTAL) {
      overridePendingTransition(noAnimationId, MelsadexRes.getResId(this, "anim", "slide_left_to_right"));
    } else if (adContent != null && adContent.getConfiguration().activityTransition == ActivityTransition.SLIDE_VERTICAL) {
      overridePendingTransition(noAnimationId, MelsadexRes.getResId(this, "anim", "slide_top_to_bottom"));
    } else {
      overridePendingTransition(noAnimationId, MelsadexRes.getResId(this, "anim", "fade_out"));
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @SuppressWarnings("deprecation") //suppression of clipboard deprecation for older android versions
  private void copyToClipboard(String text) {
    // Below Honeycomb the older text ClipboardManager is used; otherwise a ClipData labelled with
    // the page title is used. Both paths show the same toast.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setText(text);
    } else {
      android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(webView.getTitle(), text);
      clipboard.setPrimaryClip(clip);
    }
    Toast.makeText(getApplicationContext(), getString(MelsadexRes.getResId(getApplicationContext(), "string", "melsadex_clipboard_toast")), Toast.LENGTH_SHORT).show();
  }

  private String getBrowserOpenLabel() {
    Intent defaultBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
    ResolveInfo resolveActivity = getPackageManager().resolveActivity(defaultBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY);
    String label;
    // No browser, or a null taskAffinity, is taken to mean there is no default browser, so a generic label is
    // used; otherwise the label is the "open" string followed by that app's name.
    if (resolveActivity == null || resolveActivity.activityInfo.taskAffinity == null) {
      label = getString(MelsadexRes.getResId(this, "string", "melsadex_action_browser_open_nodefault"));
    } else {
      label = getString(MelsadexRes.getResId(this, "string", "melsadex_action_browser_open")) + " " + resolveActivity.loadLabel(getPackageManager())
              .toString();
    }

    return label;
  }

  @SuppressLint("NewApi")
  private void setupActionBar() {
    ImageButton refreshButton = (ImageButton) findViewById(MelsadexRes.getResId(this, "id", "melsadex_ActionBarRefresh"));
    ImageButton backButton = (ImageButton) findViewById(MelsadexRes.getResId(this, "id", "melsadex_ActionBarBack"));
    ImageButton moreButton = (ImageButton) findViewById(MelsadexRes.getResId(this, "id", "melsadex_ActionBarMore"));
    titleView = (TextView) findViewById(MelsadexRes.getResId(this, "id", "melsadex_ActionBarTitle"));
    subtitleView = (TextView) findViewById(MelsadexRes.getResId(this, "id", "melsadex_ActionBarSubtitle"));
    progressBar = (ProgressBar) findViewById(MelsadexRes.getResId(this, "id", "melsadex_ActionBarProgress"));

    // The popup is anchored to the "more" button; below API 11 the copy item is hidden, and the
    // button then does not open the popup at all.
    optionsMenu = new PopupMenu(this, moreButton);
    optionsMenu.getMenuInflater().inflate(MelsadexRes.getResId(this, "menu", "melsadex_browser"),
            optionsMenu.getMenu());

    MenuItem openMI = optionsMenu.getMenu().findItem(MelsadexRes.getResId(this, "id", "action_browser_open"));
    MenuItem copyMI = optionsMenu.getMenu().findItem(MelsadexRes.getResId(this, "id", "action_copy"));
    if (Build.VERSION.SDK_INT < 11) {
      copyMI.setVisible(false);
    }
    if (browserOpenLabel == null) {
      openMI.setTitle(getString(MelsadexRes.getResId(this, "string", "melsadex_action_browser_open_nodefault")));
    } else {
      openMI.setTitle(browserOpenLabel);
    }
    optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();
        // Menu item ids are compared with ids resolved by resource name at click time. "Open"
        // starts an external view only for a non-null URL that matches Patterns.WEB_URL, and
        // otherwise shows a toast.
        if (itemId == MelsadexRes.getResId(BrowserActivity.this, "id", "action_browser_open")) {
          if (webView != null && webView.getUrl() != null && Patterns.WEB_URL.matcher(webView.getUrl())
                  .matches()) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
            startActivity(i);
          } else {
            Toast.makeText(getApplicationContext(), getString(MelsadexRes.getResId(BrowserActivity.this, "string", "melsadex_toast_openurl_malformated")), Toast.LENGTH_SHORT)
                    .show();
          }
        } else if (itemId == MelsadexRes.getResId(BrowserActivity.this, "id", "action_copy")) {
          copyToClipboard(webView.getUrl());
        }

        // Returning true marks every click as handled.
        return true;
      }
    });

    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        webView.reload();
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Behaves like the system back key, which ends in finish and its exit animation.
        onBackPressed();
      }
    });

    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @SuppressLint("NewApi")
      public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= 11) {
          optionsMenu.show();
        }
      }
    });
    // A value of -1 keeps the layout's own background; any other value becomes a solid
    // ColorDrawable behind the action bar.
    if (adContent != null && adContent.getConfiguration().actionBarBackgroundColor != -1) {
      ColorDrawable color = new ColorDrawable(adContent.getConfiguration().actionBarBackgroundColor);
      ViewUtils.setBackgroundCompat(
              findViewById(MelsadexRes.getResId(this, "id", "melsadex_ActionBar")), color);
    }

    // When the title is hidden, the subtitle is stretched to the full bar height and the parent is
    // asked to re-lay out; updateTitle then hides the title view.
    if (adContent != null && adContent.getConfiguration().isTitleHidden) {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subtitleView.getLayoutParams();
      layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
      subtitleView.setLayoutParams(layoutParams);
      subtitleView.getParent().requestLayout();
    }
  }

  private void updateTitle(String title) {
    // The activity's own title is always set, even when the title view is hidden.
    this.setTitle(title);
    if (adContent != null && adContent.getConfiguration().isTitleHidden) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setText(title);
    }
  }

  private void updateSubtitle(String url) {
    this.subtitleView.setText(url);
  }

  private void updateProgress(int progress) {
    // A value of 100 or more hides the bar; anything lower shows it with that value.
    if (progress >= 100) {
      progressBar.setVisibility(View.GONE);
    } else {
      progressBar.setProgress(progress);
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onSecondElapsed(int elapsedSeconds) {
    if (adContent != null && adContent.getContentData() != null && adContent.getContentData() instanceof DisplayAdContentData) {
      ((DisplayAdContentData) adContent.getContentData()).trackOpen(this, elapsedSeconds);
    }
  }
}
