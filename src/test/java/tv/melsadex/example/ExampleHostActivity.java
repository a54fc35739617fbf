/*
 * The host app's part for the ad SDK (README, "Examples"): an article page with one ad placement,
 * built for the container it is told (extra "container": scroll, list, top or custom) and the
 * placement id of extra "pid" (and the SDK's log level of extra "log"). ExampleHostTest runs it against the ad stand-in server.
 */
package tv.melsadex.example;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import tv.melsadex.sdk.publisher.InReadTopAdView;
import tv.melsadex.sdk.publisher.MelsadexAd;
import tv.melsadex.sdk.publisher.MelsadexAdListener;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexContainerType;
import tv.melsadex.sdk.publisher.MelsadexLog;
import tv.melsadex.sdk.publisher.MelsadexView;

/**
 * Builds one page per launch and keeps its views and the ad in public fields so tests can read
 * them; which fields get set depends on the container extra, and the others stay null.
 */
public class ExampleHostActivity extends Activity {

    /**
     * With 12 paragraphs and the ad at 5, the scroll page holds paragraphs 0 to 4, then the
     * placement, then 5 to 11.
     */
    public static final int PARAGRAPHS = 12;
    public static final int AD_POSITION = 5;

    public MelsadexAd melsadexAd;
    public ScrollView article;
    public FrameLayout slot;
    public RecyclerView list;
    public InReadTopAdView topView;
    public MelsadexView customView;
    /** The listener callbacks received, in order */
    public final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give null; an unknown or missing container falls through to the scroll
        // layout with a plain FrameLayout slot.
        String pid = getIntent().getStringExtra("pid");
        String container = getIntent().getStringExtra("container");
        if (getIntent().hasExtra("log")) {
            // valueOf needs the exact constant name; any other text throws
            // IllegalArgumentException and stops onCreate.
            MelsadexLog.setLogLevel(MelsadexLog.LogLevel.valueOf(getIntent().getStringExtra("log")));
        }
        MelsadexConfiguration configuration = new MelsadexConfiguration();
        // Every container starts from this in-read builder with the listener below; each branch
        // adds its own container, and the custom branch overrides the type.
        MelsadexAd.MelsadexAdBuilder builder = new MelsadexAd.MelsadexAdBuilder(this, pid).eventListener(listener())
                .configuration(configuration).containerType(MelsadexContainerType.inRead);

        if ("list".equals(container)) {
            list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(new Rows());
            setContentView(list);
            // Set on the configuration object the builder was given, before build; the test then
            // finds the ad row at adapter position 5.
            configuration.adPosition = AD_POSITION;
            // The RecyclerView itself is the container here, with no slot view.
            melsadexAd = builder.viewGroup(list).build();
        } else {
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            article = new ScrollView(this);
            article.addView(page);
            setContentView(article);
            // On pass 5 the placement view is added before the paragraph, so it sits right before
            // paragraph 5.
            for (int i = 0; i < PARAGRAPHS; i++) {
                if (i == AD_POSITION) {
                    if ("top".equals(container)) {
                        // an XML widget in the host's layout: the ad loads when it is attached
                        topView = new InReadTopAdView(this);
                        topView.setViewHierarchy();
                        topView.setPid(pid);
                        // Index 0 puts the widget at the top of the page; no ad object is built
                        // for this container, so melsadexAd stays null.
                        page.addView(topView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else if ("custom".equals(container)) {
                        customView = new MelsadexView(this);
                        page.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        slot = new FrameLayout(this);
                        // The slot is empty until the SDK fills it; its height is what the tests
                        // measure.
                        page.addView(slot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                page.addView(paragraph(i));
            }
            if ("custom".equals(container)) {
                // Replaces the in-read type; no viewGroup is given, because the view is attached
                // after build.
                melsadexAd = builder.containerType(MelsadexContainerType.custom).build();
                // Hands the SDK the host's own view to draw the ad into.
                melsadexAd.attachView(customView);
                // the host tells a custom container when it moves
                article.setOnScrollChangeListener((view, x, y, oldX, oldY) -> melsadexAd.containerDidMove());
            } else if (slot != null) {
                melsadexAd = builder.viewGroup(slot).build();
            }
        }
        if (melsadexAd != null) {
            // Reached with an ad object for list, custom and scroll; the top widget starts its own
            // load.
            melsadexAd.load();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (melsadexAd != null) {
            // The ad resumes after the activity, and below it pauses and is cleaned before the
            // activity does the same.
            melsadexAd.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (melsadexAd != null) {
            melsadexAd.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (melsadexAd != null) {
            melsadexAd.clean();
        }
        super.onDestroy();
    }

    private TextView paragraph(int i) {
        TextView text = new TextView(this);
        text.setText("Paragraphe " + i + " de l'article. Le texte continue sur plusieurs lignes pour occuper l'écran.");
        // At least 120 px per paragraph puts the slot at least 600 px down the page.
        text.setMinHeight(120);
        return text;
    }

    /** Records every callback; a custom container is expanded and collapsed by its host. */
    private MelsadexAdListener listener() {
        // One proxy answers every listener method: each call appends the method's name to events
        // and returns null.
        return (MelsadexAdListener) Proxy.newProxyInstance(getClassLoader(), new Class[]{MelsadexAdListener.class}, (proxy, method, args) -> {
            events.add(method.getName());
            // Only with a custom container does the host answer will-expand and will-collapse with
            // the matching did calls; other containers just record them.
            if (customView != null && method.getName().equals("melsadexAdWillExpand")) {
                melsadexAd.adViewDidExpand();
            } else if (customView != null && method.getName().equals("melsadexAdWillCollapse")) {
                melsadexAd.adViewDidClose();
            }
            return null;
        });
    }

    /** The host's own list: one text row per paragraph */
    private class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; every row is a bare
            // TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("Paragraphe " + position);
            ((TextView) holder.itemView).setMinHeight(120);
        }

        @Override
        public int getItemCount() {
            // Twelve host rows; the list's adapter reports 13 once the SDK's row is in.
            return PARAGRAPHS;
        }
    }
}
