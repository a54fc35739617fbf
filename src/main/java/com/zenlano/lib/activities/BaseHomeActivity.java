/*
 * Builds and runs the home screen: a toolbar, a navigation drawer of menu entries and a ViewPager
 * of list fragments, all taken from the static menu index mMenuIndex. onCreate calls setMenu
 * first, which can fall back once to a bundled JSON index, then setPager; if no index exists after
 * that, the activity closes. Drawer taps, link-listener callbacks and swipes all end on
 * mViewPager, and onPageSelected keeps the static mChannel/mSlug, the drawer highlight, analytics
 * and the subclass hook onRefreshPage in step. onStart registers with EventManager and onDestroy
 * unregisters, with update() refreshing the visible list fragment in between. When the insertion
 * config carries a newer election-zone version, it asks for storage permission and then starts
 * DownloadElectionZoneService.
 */
package com.zenlano.lib.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.crashlytics.android.Crashlytics;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.adapters.MenuAdapter;
import com.zenlano.lib.fragments.BaseFragment;
import com.zenlano.lib.fragments.BaseListFragment;
import com.zenlano.lib.fragments.ListFragment;
import com.zenlano.lib.managers.BookmarkManager;
import com.zenlano.lib.managers.EventManager;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.managers.ToasterManager;
import com.zenlano.lib.objects.Index;
import com.zenlano.lib.objects.Insertion;
import com.zenlano.lib.objects.Mag;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.services.DownloadElectionZoneService;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Default home page activity
 */
public abstract class BaseHomeActivity extends BaseActivity implements Observer {

    public static final String TAG = BaseHomeActivity.class.getSimpleName();

    /**
     * Static state shared by every instance: mChannel and mSlug hold the label and slug of the
     * current pager entry, written by setMenu and onPageSelected and restored around setMenu in
     * onStart.
     */
    public static String mChannel = null;
    public static String mSlug = null;
    public static Index mMenuIndex;
    public static Mag mMag;
    public static Insertion mInsertion;

    /**
     * Index into the pager entry list, read by setMenu, onResume, update(), the swipe hints and
     * sendStatsPage; onCreate resets it to 0.
     */
    protected int mCurrentPosition = 0;
    protected ViewPager mViewPager;
    private DrawerLayout mDrawer;
    protected Toolbar mToolbar;
    protected Menu mMenu;
    private MenuAdapter mMenuAdapter;
    protected SectionsPagerAdapter mAdapter;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the storage
     * prompt.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup is skipped when the activity is already finishing after super.onCreate.
        if(!this.isFinishing()) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            Utils.lockScreen(this);

            setContentView(R.layout.activity_home);
            mCurrentPosition = 0;

            mSchemeBundle = getIntent().getExtras();

            //Set toolbar
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // The empty title leaves only the logo visible in the toolbar.
            mToolbar.setLogo(R.drawable.logo_header);
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);

            mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the
            // icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawer.addDrawerListener(toggle);
            toggle.syncState();

            // setMenu runs before the null check because, with no index, it loads the local asset
            // index and assigns mMenuIndex; only when that also fails does the activity toast and
            // close along with the activities below it in its task.
            setMenu();

            if(mMenuIndex == null) {
                Toast.makeText(this, R.string.config_not_loaded, Toast.LENGTH_LONG).show();
                finishAffinity();
            } else {
                //Add slug of the first position on fabric logger
                if(mMenuIndex.getListEntry(this) != null && mMenuIndex.getListEntry(this).get(0) != null) {
                    Crashlytics.setString("elementId", mMenuIndex.getListEntry(this).get(0).mSlug);
                }

                // setPager needs a non-null mMenuIndex, because SectionsPagerAdapter reads the
                // pager entry list when it is constructed.
                setPager();


                mLinkListener = new Utils.LinkListener() {
                    @Override
                    public void onGotoMenu() {
                        mDrawer.openDrawer(GravityCompat.START);
                    }
                    @Override
                    public void onGotoSection(int position, int positionPager) {
                        // position indexes the drawer list and positionPager the pager list; both
                        // come from the caller. Direct-action entries open their link and never
                        // move the pager.
                        MenuEntry entryFound = mMenuIndex.getListEntry(BaseHomeActivity.this).get(position);

                        if(entryFound != null) {
                            if(entryFound.isDirectAction()) {
                                Utils.openLink(BaseHomeActivity.this, entryFound.mDirectAction);
                            } else {
                                mViewPager.setCurrentItem(positionPager);
                            }
                        }
                    }
                };

                checkScheme(false);

                // Any exception from the nested election config or the preference work is logged
                // and dropped, so the home screen still opens.
                try
                {
                    if(mInsertion != null && mInsertion.mElectionParam != null && mInsertion.mElectionParam.hasAreas())
                    {
                        verifyStoragePermissions(this);
                    }
                }
                catch(Exception ex)
                {
                    Log.e(TAG, "Erreur lors de la vérification de la MAJ des zones : " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Saves the zone url and file name to "app_prefs" on every call, then downloads only when the
     * config version is above the stored "version_zones". For example, stored 1 and config 3
     * writes temp_version_zones=3 and then either starts the service at once, if write permission
     * is already held, or prompts and waits for onRequestPermissionsResult.
     */
    private void verifyStoragePermissions(Activity activity) {
        // Store external : read and write permission needed
        SharedPreferences pref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        //Save temporaly url and name because it will be deleted
        pref.edit().putString("url_zones", mInsertion.mElectionParam.apis.areas.url).apply();
        pref.edit().putString("name_zones",mInsertion.mElectionParam.apis.areas.filename).apply();

        // With nothing stored the default is 1, so a config version of 1 never triggers a
        // download.
        int currentVersionZones = pref.getInt("version_zones", 1);

        if(currentVersionZones < mInsertion.mElectionParam.apis.areas.version)
        {
            //Save temporaly version to avoid to download again
            pref.edit().putInt("temp_version_zones", mInsertion.mElectionParam.apis.areas.version).apply();

            // Only WRITE_EXTERNAL_STORAGE is checked here, although the prompt asks for both
            // permissions in PERMISSIONS_STORAGE.
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
            else
            {
                startDownloadElectionZones();
            }
        }
    }

    private void startDownloadElectionZones() {
        Intent myIntent = new Intent(this, DownloadElectionZoneService.class);
        this.startService(myIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the order of PERMISSIONS_STORAGE, so index 0 is the
        // READ_EXTERNAL_STORAGE answer; an empty array, as after a cancelled prompt, counts as a
        // refusal.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Received permission result for storage permission.
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadElectionZones();
            }
            else
            {
                //Remove version because it has not been downloaded
                SharedPreferences pref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                // On refusal the pending version is dropped, so no temp_version_zones is left for
                // a download that never started.
                pref.edit().remove("temp_version_zones").apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
    	DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; otherwise the activity finishes without calling super.
        if(drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            finish();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Registration repeats on every start, but java.util.Observable ignores an observer that
        // is already registered. Removal happens only in onDestroy, so update() can still arrive
        // while the activity is stopped.
        EventManager.getInstance().addObserver(this);

        // The drawer list is taken before setMenu rebuilds the adapter. setMenu overwrites
        // mChannel and mSlug from mCurrentPosition, so the previous values are saved and put back,
        // and the drawer row whose slug matches is highlighted again.
        List<MenuEntry> menuList = mMenuIndex.getListEntry(this);
        if(mMenuIndex.hasNewListMenu) {
            String previousSlug = mSlug;
            String previousChannel = mChannel;
            setMenu();
            mSlug = previousSlug;
            mChannel = previousChannel;
            int entryPos = 0;
            for(MenuEntry me : menuList) {
                if(me.mSlug.equals(mSlug)) {
                    mMenuAdapter.mSelectedPosition = entryPos;
                    mMenuAdapter.notifyDataSetInvalidated();
                    break;
                }
                entryPos++;
            }
        }

        // Menu might be null depending on activity lifecycle life time
        if(mMenu != null) {
            // Re-running menu preparation refreshes the connection icon and the magazine and
            // subscribe items after state changed in another activity.
            onPrepareOptionsMenu(mMenu);
        }
    }

    /*
    Call another time refreshfeed index from menu listener
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // We need to verify if we changed a theme between the two activities
        if(mMenuIndex.hasNewListPager)
        {
            // The current slug must be read from the old adapter's list before setPager replaces
            // the adapter.
            String currentSlug = mAdapter.getMenuEntryList().get(mCurrentPosition).mSlug;

            // Force update pager and menu
            setPager();

            // Scroll back on theme that has been selected from menu
            final List<MenuEntry> listPagerEntry = mMenuIndex.getListPagerEntry(this);
            // Finds the same slug in the new pager list and defaults to 0 when it is absent. For
            // example, a page at index 3 whose slug now sits at index 5 is reopened at 5.
            int currentPosition = 0;
            for(int i = 0; i < listPagerEntry.size(); ++i)
            {
                if(currentSlug != null && currentSlug.equals(listPagerEntry.get(i).mSlug))
                {
                    currentPosition = i;
                    break;
                }
            }

            final int finalCurrentPosition = currentPosition;
            // The jump is delayed 100 ms so the new adapter is attached first; smooth scrolling is
            // off so pages are not animated past.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefreshPage(finalCurrentPosition);
                    mViewPager.setCurrentItem(finalCurrentPosition, false);
                }
            }, 100);
        }
        else
        {
            // TODO try to refresh only list that has been modified
            BaseFragment currentFrag = (BaseFragment)mAdapter.getItem(mCurrentPosition);
            if (currentFrag != null && currentFrag instanceof BaseListFragment) {

                ((BaseListFragment) currentFrag).updateReadList();
                ((BaseListFragment) currentFrag).updateAdList();
                ((BaseListFragment) currentFrag).updatePushModule();
            }
        }

        // The screen tag is sent on every resume once a channel is known; page 0 is tagged "home"
        // and any other page "list".
        if (mChannel != null) {
            Xiti.getInstance(BaseHomeActivity.this).sendScreenList(mMenuIndex.getListPagerEntry(BaseHomeActivity.this).get(mCurrentPosition).mXtn2, mMenuIndex.getListPagerEntry(BaseHomeActivity.this).get(mCurrentPosition).mSlug, "", mCurrentPosition == 0 ? "home" : "list");
        }

        sendStatsPage();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        SharedPreferences pref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        pref.edit().putInt("overlay_step", 1).apply();

        // Cleaning manager to prevent memory leaks
        ReadManager.getInstance().cleanRead(this);
        // The singleton managers are cleaned here, tied to this activity's destruction rather than
        // to stop.
        BookmarkManager.getInstance().onDestroy();
        ReadManager.getInstance().onDestroy();

        // TOASTER : cleaning manager to prevent memory leaks
        ToasterManager.getInstance().cleanRead(this);
        ToasterManager.getInstance().onDestroy();

        // Stop observing the event manager
        EventManager.getInstance().deleteObserver(this);
    }

	/**
     * EventManager observer refreshing the events of the current list fragment
     * @param observable : subject
     * @param arg : event from subject
     */
    @Override
    public void update(Observable observable, Object arg) {
        //refresh events if the current fragment is a list fragment
        final BaseFragment currentFrag= (BaseFragment)mAdapter.getItem(mCurrentPosition);
        if (currentFrag != null && currentFrag instanceof BaseListFragment) {
            ((BaseListFragment) currentFrag).updateEvenement();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemConnect = menu.findItem(R.id.action_connection);
        // The connection icon reflects the login state each time the menu is prepared.
        itemConnect.setIcon(Utils.isUserConnected(this)?R.drawable.icon_connected : R.drawable.icon_disconnected);

        MenuItem itemMagazine = menu.findItem(R.id.action_mag);
        // The magazine item is shown only when a Mag is loaded and it has magazines.
        itemMagazine.setVisible(mMag != null && !mMag.hasNoMag());

        MenuItem itemSubscription = menu.findItem(R.id.action_subscribe);
        // Subscribe is offered to non-premium users when there is no remote config or its
        // "and_premium_offers" flag is true.
        itemSubscription.setVisible(!Utils.isPremium(this) && (App.getRemoteConfig() == null || App.getRemoteConfig().getBoolean("and_premium_offers")));

        //Dialog management : hide connect icon (app bar or overflow)
        Fragment previousDialog = getFragmentManager().findFragmentByTag("one_article");
        // While the "one_article" dialog fragment is attached, the connection item stays hidden.
        if (previousDialog != null) {
            itemConnect.setVisible(false);
        }

        // The menu is kept so onStart can prepare it again.
        mMenu = menu;

        return super.onPrepareOptionsMenu(menu);
    }


    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name and returns 0 when the identifier is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // Initialize Menu
    public void setMenu() {
        // With no index, setMenu tries the local config once; getLocalConfig calls setMenu again,
        // and its flag stops a third attempt, so a failed parse leaves mMenuIndex null.
        if (mMenuIndex != null) {
            final List<MenuEntry> listPagerEntry = mMenuIndex.getListPagerEntry(BaseHomeActivity.this);
            if(listPagerEntry != null) {
                // Uses mCurrentPosition as given, which is 0 when called from onCreate.
                mChannel = listPagerEntry.get(mCurrentPosition).mLabel;
                mSlug = listPagerEntry.get(mCurrentPosition).mSlug;
            }

            // Add the status bar height as top padding of the header
            View headerView = findViewById(R.id.header_image);
            // Only the top padding changes, set to the status bar height; the other sides keep
            // their values.
            headerView.setPadding(headerView.getPaddingLeft(), getStatusBarHeight(), headerView.getPaddingRight(), headerView.getPaddingBottom());

            final List<MenuEntry> listEntry = mMenuIndex.getListEntry(BaseHomeActivity.this);
            mMenuAdapter = new MenuAdapter(BaseHomeActivity.this, listEntry);
            final ListView menuListView = (ListView) findViewById(R.id.menu_list);
            menuListView.setAdapter(mMenuAdapter);
            menuListView.setBackgroundColor(getResources().getColor(R.color.colorMenuListBg));
            // A tap highlights the row, tags the Batch user with the category slug, then opens a
            // direct-action link or moves the pager. Either way the drawer closes.
            menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mMenuAdapter.mSelectedPosition = position;
                    mMenuAdapter.notifyDataSetInvalidated();
                    MenuEntry menuEntry = listEntry.get(position);
                    Batch.User.editor().addTag("visited_categories", menuEntry.mSlug).save();

                    if(menuEntry.isDirectAction()) {
                        Utils.openLink(BaseHomeActivity.this, menuEntry.mDirectAction);
                    } else {
                        int index = 0;
                        // The scan does not break, so if several pager entries share the slug the
                        // last match is selected.
                        for (MenuEntry me : listPagerEntry) {
                            if (me.mSlug.equals(menuEntry.mSlug)) {
                                mViewPager.setCurrentItem(index);
                            }
                            index++;
                        }
                    }
                    mDrawer.closeDrawer(GravityCompat.START);
                }
            });
        }
        else if(!localConfigAlreadyCalled)
        {
            getLocalConfig();
        }
    }

    // Set up the ViewPager with the sections adapter.
    private boolean mPagerRTL = false;
    private boolean mPagerLTR = false;

    private int mPagerState = ViewPager.SCROLL_STATE_IDLE;

    private View mSwypeViewLeft;
    private View mSwypeViewRight;
    private TextView mSwypeText;

    private void setPager() {

        mSwypeViewLeft = findViewById(R.id.swype_view_left);
        // Both hint views start hidden every time the pager is rebuilt.
        mSwypeViewLeft.setVisibility(View.GONE);

        mSwypeViewRight = findViewById(R.id.swype_view_right);
        mSwypeViewRight.setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.home_pager);

        if (Constant.IS_TABLET) {
            mViewPager.setBackgroundColor(Color.argb(255, 226, 226, 226));
        }

        // The adapter snapshots the current pager list, and it is set only after the listener is
        // added.
        mAdapter = new SectionsPagerAdapter();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, final float positionOffset, int positionOffsetPixels) {
                // Swype Left/Right : Toaster swyping animation management

                final List<MenuEntry> listPagerEntry = mMenuIndex.getListPagerEntry(BaseHomeActivity.this);

                // Hints show only during a user drag. An offset in (0, 0.1) means leaving the
                // current page forward, showing the next label on the right. An offset in (0.9, 1)
                // means the pager sits one page back, showing the previous label on the left. For
                // example, on page 2, a drag forward gives position 2 with offset 0.05 and shows
                // entry 3's label; a drag back gives position 1 with offset 0.95 and shows entry
                // 1's label.
                if(mPagerState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if(!mPagerRTL && !mPagerLTR) {
                        if (positionOffset > 0F && positionOffset < 0.1f && mCurrentPosition < listPagerEntry.size() - 1) {
                            mPagerRTL = true;
                            mSwypeText = (TextView) mSwypeViewRight.findViewById(R.id.swype_text);
                            mSwypeText.setText(listPagerEntry.get(mCurrentPosition + 1).mLabel);
                            mSwypeViewRight.startAnimation(AnimationUtils.loadAnimation(BaseHomeActivity.this, R.anim.fade_in));
                            mSwypeViewRight.setVisibility(View.VISIBLE);
                        } else if (positionOffset < 1f && positionOffset > 0.9f && mCurrentPosition > 0) {
                            mPagerLTR = true;
                            mSwypeText = (TextView) mSwypeViewLeft.findViewById(R.id.swype_text);
                            mSwypeText.setText(listPagerEntry.get(mCurrentPosition - 1).mLabel);
                            mSwypeViewLeft.startAnimation(AnimationUtils.loadAnimation(BaseHomeActivity.this, R.anim.fade_in));
                            mSwypeViewLeft.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                final List<MenuEntry> listPagerEntry = mMenuIndex.getListPagerEntry(BaseHomeActivity.this);
                // The selected position updates the static channel and slug, Crashlytics, the Xiti
                // screen tag, the drawer highlight, the subclass hook and the stats call, in that
                // order.
                mChannel = listPagerEntry.get(position).mLabel;
                mSlug = listPagerEntry.get(position).mSlug;
                //send the new slug to fabric logger
                if(mSlug != null) {
                    Crashlytics.setString("elementId", mSlug);
                }
                Xiti.getInstance(BaseHomeActivity.this).sendScreenList(listPagerEntry.get(position).mXtn2, listPagerEntry.get(position).mSlug, "", (position == 0) ? "home" : "list");

                int entryPos = 0;
                for(MenuEntry me : mMenuIndex.getListEntry(BaseHomeActivity.this)) {
                    if(me.mSlug.equals(mSlug)) {
                        mMenuAdapter.mSelectedPosition = entryPos;
                        mMenuAdapter.notifyDataSetInvalidated();
                        break;
                    }
                    entryPos++;
                }

                onRefreshPage(position);

                sendStatsPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPagerState = state;
                // Settling or idle ends the drag, so the flags reset and any visible hint fades
                // out.
                if(state != ViewPager.SCROLL_STATE_DRAGGING) {
                    mPagerRTL = false;
                    mPagerLTR = false;
                    if(mSwypeViewLeft.isShown()) {
                        mSwypeViewLeft.startAnimation(AnimationUtils.loadAnimation(BaseHomeActivity.this, R.anim.fade_out));
                        mSwypeViewLeft.setVisibility(View.GONE);
                    }
                    if(mSwypeViewRight.isShown()) {
                        mSwypeViewRight.startAnimation(AnimationUtils.loadAnimation(BaseHomeActivity.this, R.anim.fade_out));
                        mSwypeViewRight.setVisibility(View.GONE);
                    }
                }
            }
        });
        mViewPager.setAdapter(mAdapter);

    }

    private void sendStatsPage() {
        // Call API mediametrie if position = 0
        if(mCurrentPosition == 0) {
            // Runs on every resume and every page selection, but it tests mCurrentPosition rather
            // than the selected position.
            Utils.launchMediametrie();
        }
    }

    /**
     * Call for local index feed if api call didn't work
     */
    private boolean localConfigAlreadyCalled = false;
    private void getLocalConfig()
    {
        // The flag is set before parsing so the nested setMenu call cannot come back here.
        localConfigAlreadyCalled = true;

        String json = Utils.loadJSONFromAsset(this, "feed_index_local.json");
        JSONArray indexObject = null;
        try
        {
            // If the asset is not a valid JSON array, mMenuIndex stays unchanged and the error is
            // only logged.
            indexObject = new JSONArray(json);
            mMenuIndex = new Index();
            mMenuIndex.fromJson(indexObject);

            setMenu();
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Erreur lors du parsing du fichier d'index local : " + e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        //Cleaning toaster to read and cancel timer toaster
        ToasterManager.getInstance().setToasterRead();
    }

    /**
     * Called when a user swipes to any new page
     *
     * @param position New position from tab
     */
    public abstract void onRefreshPage(int position);

    /**
     * Adapter
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages are tracked by position through weak references, so getItem returns only fragments
         * that still exist and never keeps them alive.
         */
        private SparseArray<WeakReference<Fragment>> mPageReferenceMap = new SparseArray<WeakReference<Fragment>>();
        /**
         * Only the first fragment ever instantiated by this adapter receives true as its
         * start-page flag.
         */
        private boolean mStartPage = true;
        /**
         * The list is captured once, at construction, which is why a changed pager list needs
         * setPager to build a new adapter.
         */
        private List<MenuEntry> menuEntryList = mMenuIndex.getListPagerEntry(BaseHomeActivity.this);

        public List<MenuEntry> getMenuEntryList() {
            return menuEntryList;
        }

        public SectionsPagerAdapter() {
            // Uses the framework fragment manager, matching the android.app.Fragment pages of the
            // v13 adapter.
            super(getFragmentManager());
        }

        @Override
        public Fragment getItem(int index) {
            return getFragment(index);
        }

        public Fragment getFragment(int key) {
            WeakReference<Fragment> weakReference = mPageReferenceMap.get(key);
            return weakReference != null ? weakReference.get() : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry keeps getItem from returning a page that has been destroyed.
            mPageReferenceMap.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page whenever the data set changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The new fragment is put in the map before super.instantiateItem. With no saved
            // fragment at that position, super calls getItem and receives it through the map,
            // while the local variable keeps the weak reference alive.
            MenuEntry menuEntry = menuEntryList.get(position);
            Fragment fragment = ListFragment.newInstance(menuEntry, mStartPage);
            if (mStartPage) { mStartPage = false; }
            mPageReferenceMap.put(position, new WeakReference<Fragment>(fragment));
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return menuEntryList.size();
        }
    }
}
