/*
 * Opens the election results screen through the app's goto:results link handler. It checks the
 * round pages, the zone search and the result pages the search swaps in, for a presidential and a
 * legislative election. setUp starts the server and builds the static BaseHomeActivity.mInsertion
 * from the remote config. The legislative tests then rewrite its ElectionParam from the
 * all_results config text before the screen opens. Pages are fragments found by their "position"
 * argument, and texts are read row by row from container views. The local await drains the main
 * looper between 20 ms sleeps, and tearDown clears the server address property that one test sets.
 */
package com.zenlano.lib.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.fragments.BaseElectionFragment;
import com.zenlano.lib.fragments.ElectionFragment;
import com.zenlano.lib.fragments.LegislativeCityFragment;
import com.zenlano.lib.fragments.LegislativeDepartmentalFragment;
import com.zenlano.lib.fragments.LegislativeFragment;
import com.zenlano.lib.objects.ElectionParam;
import com.zenlano.lib.objects.Insertion;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Backends;
import standin.StandInServer;

/** `goto:results` → ElectionActivity, its rounds, the zone search and the zone results, presidential and legislative. */
@RunWith(RobolectricTestRunner.class)
public class ElectionActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Backends.start();
        // The election settings are read from this insertion, so it must exist before goto:results
        // is handled; rebuilding it for each test drops any change a legislative test made.
        BaseHomeActivity.mInsertion = new Insertion(App.getRemoteConfig());
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the cache test sets this property; clearing it keeps a stopped server's address
        // from reaching later tests.
        System.clearProperty(StandInServer.SETTING);
    }

    @Test
    public void resultsLinkShowsTheRoundsAndTheResultsOfAZoneFoundBySearch() throws Exception {
        ElectionActivity activity = openResults();
        ElectionFragment round1 = page(activity, ElectionFragment.class, 0);
        assertEquals(asList("Marc Petit", "Claire Bernard", "Henri Roux", "Anne Girard", "Lucie Moreau"),
                texts(round1, R.id.election_candidat_container, R.id.candidat_name));

        ViewPager pager = activity.findViewById(R.id.election_pager);
        // The first child of the header holds the tab views, one per round.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.election_pager_header)).getChildAt(0);
        assertEquals("2nd TOUR", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Tapping the first tab and then the second, then draining the looper, must leave the
        // pager on the second round.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        ElectionFragment round2 = page(activity, ElectionFragment.class, 1);
        assertEquals(asList("Marc Petit", "Claire Bernard"), texts(round2, R.id.election_candidat_container, R.id.candidat_name));
        // The first candidate of the second round shows the check mark.
        assertEquals(View.VISIBLE, ((ViewGroup) round2.getView().findViewById(R.id.election_candidat_container)).getChildAt(0)
                .findViewById(R.id.candidat_check).getVisibility());

        TextView search = activity.findViewById(R.id.election_search_edit);
        ListView suggestions = activity.findViewById(R.id.election_suggestion_lv);
        // Each text change makes a suggestion request; row 0 is a header, so two rows mean one
        // match.
        search.setText("ile");
        await(() -> suggestions.getCount() == 2);
        assertEquals("Île-de-France", suggestions.getItemAtPosition(1).toString());
        search.setText("Ren");
        // The row text is checked too, since the count may still be 2 from the previous query
        // while the new one loads.
        await(() -> suggestions.getCount() == 2 && suggestions.getItemAtPosition(1).toString().equals("35000 - Rennes"));
        // Picking row 1 loads that town's results into both round pages, which then show its name
        // as their title.
        suggestions.performItemClick(null, 1, 0);
        await(() -> "Rennes".equals(round1.mTitle.getText().toString()) && "Rennes".equals(round2.mTitle.getText().toString()));
        // The pick requested the town's presidential results, and the latest dialog is no longer
        // showing once they arrive.
        assertTrue(server.requests().contains("GET /api.news.example/api/elections/presidential/town/35238"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A tap 5 pixels in from the field's right edge and 5 from its top must clear the text and
        // restore the first round's event_result title.
        long now = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, search.getWidth() - 5, 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getWidth() - 5, 5, 0));
        assertEquals("", search.getText().toString());
        assertEquals(activity.getString(R.string.event_result), round1.mTitle.getText().toString());
    }

    @Test
    public void legislativeResultsOfTheCountryADepartmentItsCirconscriptionAndATown() throws Exception {
        useLegislativeResults();
        ElectionActivity activity = openResults();
        // Position 1 is the country's second-round page, whose rows show seats per party.
        LegislativeFragment country2 = page(activity, LegislativeFragment.class, 1);
        assertEquals(asList("249 sièges", "161 sièges", "167 sièges"), texts(country2, R.id.legislative_candidat_container, R.id.party_chair));

        // Row 1 for "Ille" is a department, so page 0 becomes a departmental page with one child
        // view per circonscription.
        search(activity, "Ille", 1);
        LegislativeDepartmentalFragment department1 = page(activity, LegislativeDepartmentalFragment.class, 0);
        ViewGroup circonscriptions = department1.getView().findViewById(R.id.legislative_departmental_candidat_container);
        assertEquals(2, circonscriptions.getChildCount());
        View first = circonscriptions.getChildAt(0);
        assertEquals("1re circonscription d'Ille-et-Vilaine: Rennes (centre et nord)",
                ((TextView) first.findViewById(R.id.circonscriptionCities)).getText().toString());
        assertEquals(asList("Thomas Faure,", "Nadia Blanc,", "Sophie Lambert,"),
                texts(first, R.id.legislative_departmental_candidate_result_container, R.id.departmental_party_name));

        // Opening a circonscription replaces page 0 with a LegislativeFragment flagged
        // mIsCirconscription; the lookup is repeated in the wait because the old fragment holds
        // position 0 until the swap.
        first.findViewById(R.id.goToCirconscription).performClick();
        await(() -> page(activity, LegislativeFragment.class, 0) != null && page(activity, LegislativeFragment.class, 0).mIsCirconscription);
        LegislativeFragment circonscription1 = page(activity, LegislativeFragment.class, 0);
        assertEquals(asList("Thomas Faure,", "Nadia Blanc,", "Sophie Lambert,", "Yves Leroy,"),
                texts(circonscription1, R.id.legislative_candidat_container, R.id.party_name));
        TextView back = circonscription1.getView().findViewById(R.id.backButton);
        assertEquals(activity.getString(R.string.event_legislative_department_back_button), back.getText().toString());
        // Back puts the departmental page at position 0 again.
        back.performClick();
        await(() -> page(activity, LegislativeDepartmentalFragment.class, 0) != null);

        // Row 2 for "Par" is a town; a town with two circonscriptions gets a spinner with one
        // entry per circonscription.
        search(activity, "Par", 2);
        LegislativeCityFragment town1 = page(activity, LegislativeCityFragment.class, 0);
        assertEquals(2, ((Spinner) town1.getView().findViewById(R.id.circonscriptions_spinner)).getCount());
        assertTrue(((TextView) town1.getView().findViewById(R.id.head_text)).getText().toString().startsWith("Paris compte 2 circonscriptions"));
        assertEquals(asList("Camille Durand,", "Julien Mercier,", "Léa Fontaine,", "Hugo Garnier,"),
                texts(town1, R.id.legislative_city_candidate_result_container, R.id.city_party_name));

        // A town with a single circonscription; its second-round page at position 1 lists two
        // candidates.
        search(activity, "Ren", 1);
        assertEquals(asList("Thomas Faure,", "Nadia Blanc,"),
                texts(page(activity, LegislativeCityFragment.class, 1), R.id.legislative_city_candidate_result_container, R.id.city_party_name));
    }

    @Test
    public void legislativeResultsOpenFromTheCacheWhenTheServerIsDown() throws Exception {
        useLegislativeResults();
        // The first open runs while the server is up and fills the cache.
        openResults().finish();
        // The address is kept in StandInServer.SETTING after the server stops, so requests of the
        // next open go to a server that is down.
        String url = server.url();
        server.stop();
        System.setProperty(StandInServer.SETTING, url);

        LegislativeFragment country1 = page(openResults(), LegislativeFragment.class, 0);
        assertEquals(asList("PO", "PB", "PR", "PV"), texts(country1, R.id.legislative_candidat_container, R.id.party_name));
    }

    @Test
    public void aLegislativeElectionWithABlankTitleShowsItsLegislativeResults() throws Exception {
        useLegislativeResults();
        // A blank title must still lead to the legislative pages.
        BaseHomeActivity.mInsertion.mElectionParam.title = "";
        LegislativeFragment country1 = page(openResults(), LegislativeFragment.class, 0);
        assertEquals(asList("PO", "PB", "PR", "PV"), texts(country1, R.id.legislative_candidat_container, R.id.party_name));
    }

    /** The remote config of a legislative election: type "legislatives" and the legislative result APIs. */
    private static void useLegislativeResults() {
        // Turns the presidential config into a legislative one by text replacement: the
        // /presidential/ API paths, the "presidential" type and the displayed name; Gson then
        // parses the result into a new ElectionParam.
        String param = App.getRemoteConfig().getString("all_results").replace("/presidential/", "/legislative/")
                .replace("\"presidential\"", "\"legislatives\"").replace("Présidentielle", "Législatives");
        BaseHomeActivity.mInsertion.mElectionParam = new Gson().fromJson(param, ElectionParam.class);
    }

    /** Opens `goto:results` from a screen of the app, the way the deep-link router does, and returns the screen it starts. */
    private static ElectionActivity openResults() throws Exception {
        // A BaseActivity host, so Utils.manageUrlScheme runs from a screen of the app; its shadow
        // records the intent it starts.
        Activity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Utils.manageUrlScheme(host, "gament://goto:results", null, false);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ElectionActivity activity = Robolectric.buildActivity(ElectionActivity.class, intent).setup().get();
        // mLocalization is static on ElectionActivity; both it and the first page's view must be
        // ready before a test reads pages.
        await(() -> ElectionActivity.mLocalization != null && page(activity, BaseElectionFragment.class, 0) != null);
        return activity;
    }

    /** Types in the search field and picks the suggestion at that row (the header is row 0). */
    private static void search(ElectionActivity activity, String text, int row) throws Exception {
        ListView suggestions = activity.findViewById(R.id.election_suggestion_lv);
        // The current page 0 fragment is kept; the search is done once a different fragment holds
        // position 0.
        Fragment before = page(activity, BaseElectionFragment.class, 0);
        ((TextView) activity.findViewById(R.id.election_search_edit)).setText(text);
        // At least row + 1 rows are needed, since row 0 is the header.
        await(() -> suggestions.getCount() > row);
        suggestions.performItemClick(null, row, 0);
        await(() -> page(activity, BaseElectionFragment.class, 0) != before);
    }

    private static <T extends Fragment> T page(Activity activity, Class<T> type, int position) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            // A page matches on type, a created view and its "position" argument, so every
            // fragment checked must carry arguments.
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getArguments().getInt("position") == position) {
                return type.cast(fragment);
            }
        }
        // Null while no page of that type is created at that position, which the waits rely on.
        return null;
    }

    private static List<String> texts(Fragment page, int containerId, int textId) {
        return texts(page.getView(), containerId, textId);
    }

    /**
     * One text per child of the container, in child order, read from the textId view inside each
     * child.
     */
    private static List<String> texts(View root, int containerId, int textId) {
        ViewGroup container = root.findViewById(containerId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            texts.add(((TextView) container.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * At most 300 rounds of draining the main looper and sleeping 20 ms, about 6 s, so replies
     * from other threads can post back; the final idle and check let a condition met on the last
     * round still pass.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
