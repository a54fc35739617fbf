/*
 * Base for screens that pick their enter and exit animations from an ANIMATION_TYPE intent extra,
 * defaulting to ONE_SCREEN when it is absent. onCreate(Bundle) reads the extras and plays the
 * entry transition; subclasses then call onCreate(int, boolean) to set the layout, optionally bind
 * views, and run init. That second step clears ONE_SCREEN so a later back press falls to the
 * default exit animation: a screen opened with ONE_SCREEN slides up on entry and slides down on
 * back. Each resume reports the subclass's screenName to Xiti.
 */
package com.zenlano.lib.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

public abstract class ChBaseActivity extends AppCompatActivity {

    /**
     * Reference to this activity, set in onCreate.
     */
    protected Activity mActivity;

    public static final String EXIT = "EXIT";

    public static final String BACK_TO_ALREADY_EXIST_SCREEN = "BACK_TO_ALREADY_EXIST_SCREEN";
    public static final String FROM_PROCESS = "FROM_PROCESS";
    public static final String EXIT_FROM_PROCESS = "EXIT_FROM_PROCESS";
    public static final String ONE_SCREEN = "ONE_SCREEN";

    public static final String ANIMATION_TYPE = "ANIMATION_TYPE";
    public static final String ENTRY_POINT = "ENTRY_POINT";

    protected String animationType;
    /**
     * Class passed in the ENTRY_POINT extra; left null when the extra is missing.
     */
    protected Class<?> entryPoint;

    /**
     * Fonts
     */
    public static final String PROXIMA_NOVA_BOLD = "fonts/Proximanova-bold.ttf";
    public static final String PROXIMA_NOVA_LIGHT = "fonts/Proximanova-light.ttf";
    public static final String PROXIMA_NOVA_REGULAR = "fonts/Proximanova-regular.ttf";
    public static final String PROXIMA_NOVA_SEMIBOLD = "fonts/Proximanova-semibold.ttf";
    public static final String PROXIMA_NOVA_SEMIBOLD_ITALIC = "fonts/ProximaNova-SemiboldItalic.otf";
    public static final String HEVLVETICA_NEUE = "fonts/HelveticaNeue-Light.otf";
    public static final String ROBOTO_REGULAR = "fonts/roboto/Roboto-Regular.ttf";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        Utils.lockScreen(this);
        getExtras();
        // The default must be applied before overridePendingTransition, whose string switch needs
        // a non-null value.
        animationType = animationType == null ? ONE_SCREEN : animationType;
        Log.e(ChBaseActivity.class.getSimpleName(), "onCreate: animation: " + animationType);
        overridePendingTransition();
    }

    /**
     * Must be called by subclasses after super.onCreate(Bundle), since it relies on animationType
     * already being read and defaulted.
     */
    protected void onCreate(int idLayout, boolean useButterKnife) {
        setContentView(idLayout);
        if (useButterKnife) {
            ButterKnife.bind(this);
        }
        init();


        // Screens reached from within a process show a back arrow instead of the close icon.
        if (FROM_PROCESS.equalsIgnoreCase(animationType) || EXIT_FROM_PROCESS.equalsIgnoreCase(animationType)) {
            setBackTopBar();
        }
        // Clearing ONE_SCREEN makes onBackPressed use the default case (hold, slide down) instead
        // of replaying the slide-up entry.
        if (ONE_SCREEN.equalsIgnoreCase(animationType)) {
            animationType = "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Xiti.getInstance(this).sendScreen("Abonnement", screenName());
    }

    protected void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An absent ANIMATION_TYPE yields null here, which onCreate then replaces with
            // ONE_SCREEN.
            animationType = extras.getString(ANIMATION_TYPE);
            if (extras.get(ENTRY_POINT) != null) {
                // The extra is cast back to a Class, so callers must store a Class object under
                // ENTRY_POINT.
                entryPoint = (Class<?>) extras.get(ENTRY_POINT);
            }
        }
    }

    protected void overridePendingTransition() {
        // The same mapping serves entry in onCreate and exit in onBackPressed; the value is the
        // only thing that differs between the two calls.
        switch (animationType) {
            case ONE_SCREEN:
                overridePendingTransition(R.anim.activity_slide_up, R.anim.hold);
                break;
            case BACK_TO_ALREADY_EXIST_SCREEN:
                overridePendingTransition(R.anim.hold, R.anim.activity_fade_out);
                break;
            case FROM_PROCESS:
            case EXIT:
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;
            case EXIT_FROM_PROCESS:
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_slide_down);
                break;
            default:
                overridePendingTransition(R.anim.hold, R.anim.activity_slide_down);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the finish started by super so the chosen exit animation replaces the system
        // one.
        overridePendingTransition();
    }

    protected void setFont(TextView tv, String font) {
        // The typeface is loaded from the asset path on every call; the path must name a font file
        // in the app's assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), font);
        tv.setTypeface(typeface);
    }

    public void setBackTopBar() {
        ImageView iv = findViewById(R.id.close_top_bar);
        // Screens whose layout lacks the close view are left unchanged.
        if (iv != null) {
            iv.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black_24dp, null));
        }
    }

    /**
     * Called from onCreate(int, boolean) once the layout is set and views are bound.
     */
    abstract void init();

    abstract String screenName();

    abstract void setTypeFace();
}
