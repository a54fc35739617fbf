package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlano.lib.R;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.views.ValidTextInputEditText;

import java.io.Serializable;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backends;
import standin.CustomerRoute;
import standin.StandInServer;

/** The account screens against the customer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Started in start and stopped in stop; one test stops it early to make the request fail.
     */
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception { server = Backends.start(); }

    @After
    public void stop() { server.stop(); }

    @Test
    public void loginRefusesABadPasswordAndLogsInWithAGoodOne() {
        LoginActivity login = open(LoginActivity.class);
        fill(login, R.id.login_edit_text, CustomerRoute.TEST_EMAIL);
        fill(login, R.id.password_edit_text, "Mauvais1");
        click(login, R.id.login_validate);
        // A refused login ends with this snackbar text, and the user stays logged out.
        waitFor(() -> login.getString(R.string.error_ws_login_bad_credentials).equals(snackbar(login)));
        assertFalse(Utils.isUserConnected(app));

        fill(login, R.id.password_edit_text, CustomerRoute.TEST_PASSWORD);
        click(login, R.id.login_validate);
        // A good login finishes the screen.
        waitFor(login::isFinishing);
        assertTrue(Utils.isUserConnected(app));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        MyAccountActivity account = open(MyAccountActivity.class);
        assertEquals("jeantest", text(account, R.id.my_account_pseudo));
        assertEquals("Jean", text(account, R.id.my_account_firstname));
    }

    @Test
    public void signUpRefusesAnEmptyFieldThenRegistersLogsInAndConfirms() {
        SignInActivity signIn = open(SignInActivity.class);
        // Leaving the emptied field triggers its validation: an error on the field and a disabled
        // submit button.
        fill(signIn, R.id.last_name_edit_text, "");
        assertEquals(signIn.getString(R.string.empty_lastname), error(signIn, R.id.last_name_edit_text));
        assertFalse(signIn.findViewById(R.id.subscribe_validate).isEnabled());

        fillSignUp(signIn, R.id.radio_woman, "Martin", "Claire", "claire@news.example");
        click(signIn, R.id.subscribe_validate);
        // Waits for the screen the app starts after registering.
        Intent next = waitForNext(signIn);
        assertEquals(NoAboAccountCreationConfirmation.class.getName(), next.getComponent().getClassName());
        assertEquals("Claire", next.getStringExtra(AccountCreationConfirmationBase.USER_NAME));
        assertTrue(Utils.isUserConnected(app));
        // radio_woman is stored as gender "female".
        assertEquals("female", ProfilManager.getProfil(app).getGender());
    }

    @Test
    public void signUpTellsTheFailureWhenTheServerCannotBeReached() {
        SignInActivity signIn = open(SignInActivity.class);
        fillSignUp(signIn, R.id.radio_man, "Martin", "Luc", "luc@news.example");
        // Stopped after fillSignUp, which needs the server to accept the email, so only the
        // submission fails.
        server.stop();
        click(signIn, R.id.subscribe_validate);
        waitFor(() -> signIn.getString(R.string.error_ws).equals(snackbar(signIn)));
        assertFalse(Utils.isUserConnected(app));
    }

    @Test
    public void paperSignUpGoesOnToAttachThePrintSubscription() {
        // IS_PAPER changes the title and makes the next screen the print subscription one.
        SignInActivity signIn = open(SignInActivity.class, SignInActivity.IS_PAPER, true);
        assertEquals(signIn.getString(R.string.subscribe_title_paper), text(signIn, R.id.subscribe_title));
        fillSignUp(signIn, R.id.radio_man, "Durand", "Paul", "paul@news.example");
        click(signIn, R.id.subscribe_validate);
        assertEquals(PaperSignInActivity.class.getName(), waitForNext(signIn).getComponent().getClassName());
    }

    @Test
    public void passwordRequestShowsTheConfirmation() {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        fill(forgot, R.id.forgot_password_email, CustomerRoute.TEST_EMAIL);
        click(forgot, R.id.forgot_password_send);
        // The confirmation replaces the form once the server answers.
        waitFor(() -> forgot.findViewById(R.id.forgot_password_confirm).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.findViewById(R.id.forgot_password_form).getVisibility());
        assertEquals(CustomerRoute.TEST_EMAIL, text(forgot, R.id.forgot_password_confirm_email));
        // requests() lists "METHOD /host/path" strings.
        assertTrue(server.requests().contains("POST /api-customer.example/api/user/passwordRetrieval"));
    }

    @Test
    public void myAccountLogsOutThenSavesAnEditedPseudo() {
        // customerId is set here so logging out can be seen to clear it.
        logIn("{\"firstName\":\"Jean\",\"lastName\":\"Test\",\"pseudo\":\"jeantest\",\"customerId\":\"123456\"}");
        MyAccountActivity account = open(MyAccountActivity.class);
        click(account, R.id.top_bar_right_text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the logout dialog finishes the screen.
        waitFor(account::isFinishing);
        assertFalse(Utils.isUserConnected(app));
        assertNull(ProfilManager.getProfil(app).getPseudo());
        assertNull(ProfilManager.getProfil(app).getCustomerId());

        logIn("{\"firstName\":\"Jean\",\"lastName\":\"Test\",\"pseudo\":\"jeantest\"}");
        MyAccountActivity again = open(MyAccountActivity.class);
        fill(again, R.id.my_account_pseudo, "jeannot");
        click(again, R.id.my_account_validate);
        waitFor(() -> again.getString(R.string.my_account_snackarb_text_success_update).equals(snackbar(again)));
        assertEquals("jeannot", ProfilManager.getProfil(app).getPseudo());
        assertTrue(server.requests().contains("PUT /api-customer.magazine.example/api/user/profile/update"));
    }

    @Test
    public void paperAttachmentRefusesAnUnknownNumberAndAcceptsAKnownOne() {
        logIn("{\"firstName\":\"Jean\"}");
        PaperSignInActivity paper = open(PaperSignInActivity.class);
        // An unknown number leaves an error on the field and starts no screen.
        fill(paper, R.id.paperSignInId, "9/999999");
        fill(paper, R.id.paperSignInZipCode, "75001");
        click(paper, R.id.paperSignInValidate);
        waitFor(() -> error(paper, R.id.paperSignInId) != null);
        assertNull(shadowOf(paper).getNextStartedActivity());

        // The zip code filled above stays in place.
        fill(paper, R.id.paperSignInId, "1/234567");
        click(paper, R.id.paperSignInValidate);
        Intent next = waitForNext(paper);
        assertEquals(PaperAccountCreationConfirmation.class.getName(), next.getComponent().getClassName());
        assertEquals("1/234567", ProfilManager.getProfil(app).getCustomerId());
    }

    @Test
    public void confirmationGreetsTheUserAndItsButtonsGoWhereTheCodeSays() {
        // Logged out, each button leads to the class given last.
        assertNext(AboAccountCreationConfirmation.class, R.id.accountCreationButtonNeedMore, LoginActivity.class);
        assertNext(AboAccountCreationConfirmation.class, R.id.accountCreationButonConfirm, HomeActivity.class);
        assertNext(NoAboAccountCreationConfirmation.class, R.id.accountCreationButtonNeedMore, LandingPagerOffers.class);
        assertNext(PaperAccountCreationConfirmation.class, R.id.accountCreationButtonNeedMore, HomeActivity.class);

        ConfirmSubscribeActivity purchased = open(ConfirmSubscribeActivity.class);
        click(purchased, R.id.confirm_already);
        Intent toLogin = shadowOf(purchased).getNextStartedActivity();
        // Built from the intent the screen started, so its extras reach the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        fill(login, R.id.login_edit_text, CustomerRoute.TEST_EMAIL);
        fill(login, R.id.password_edit_text, CustomerRoute.TEST_PASSWORD);
        click(login, R.id.login_validate);
        Intent next = waitForNext(login);
        // Here a good login leads to the subscriber confirmation, where the login opened by open
        // led to HomeActivity.
        assertEquals(AboAccountCreationConfirmation.class.getName(), next.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(AboAccountCreationConfirmation.class, next).setup().get();
        assertTrue(text(welcome, R.id.accountCreationTitle).contains("Jean"));
        // Once logged in, the same buttons lead to MyAccountActivity instead.
        logIn("{\"firstName\":\"Jean\"}");
        assertNext(AboAccountCreationConfirmation.class, R.id.accountCreationButtonNeedMore, MyAccountActivity.class);
        assertNext(PaperAccountCreationConfirmation.class, R.id.accountCreationButonConfirm, MyAccountActivity.class);
    }

    @Test
    public void accountDeepLinkOpensLoginWhenLoggedOutAndMyAccountWhenLoggedIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The same link leads to LoginActivity while logged out and to MyAccountActivity after
        // logIn.
        Utils.manageUrlScheme(host, "gament://goto:user:account", null, false);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        logIn("{\"firstName\":\"Jean\"}");
        Utils.manageUrlScheme(host, "gament://goto:user:account", null, false);
        assertEquals(MyAccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logged in as the stand-in's test user, with this profile kept. */
    private void logIn(String profile) {
        // apply updates the preferences in memory at once, so the token is there before any screen
        // opens.
        app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("token_value", server.route(CustomerRoute.class).tokenFor(CustomerRoute.TEST_EMAIL)).apply();
        ProfilManager.refreshProfil(app, profile);
    }

    private void assertNext(Class<? extends Activity> screen, int button, Class<?> expected) {
        // USER_NAME "Jean" must appear in the title before the button is clicked.
        Activity confirmation = open(screen, AccountCreationConfirmationBase.USER_NAME, "Jean");
        assertTrue(text(confirmation, R.id.accountCreationTitle).contains("Jean"));
        click(confirmation, button);
        assertEquals(expected.getName(), shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
    }

    /** Started the way the app's deep links start the account screens. */
    private <T extends Activity> T open(Class<T> screen, Object... extras) {
        // Every screen is opened with HomeActivity as its entry point.
        Intent intent = new Intent(app, screen)
                .putExtra(ChBaseActivity.ANIMATION_TYPE, ChBaseActivity.ONE_SCREEN)
                .putExtra(ChBaseActivity.ENTRY_POINT, HomeActivity.class);
        // Extras come as key/value pairs, e.g. open(X, IS_PAPER, true); keys must be Strings and
        // values Serializable, and an odd count throws at the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Fills the sign-up form with a valid password, then waits until the server has accepted the email. */
    private static void fillSignUp(SignInActivity signIn, int gender, String lastName, String firstName, String email) {
        // The gender choice is made first; the email comes last, since its check with the server
        // is what waitFor awaits.
        click(signIn, gender);
        fill(signIn, R.id.last_name_edit_text, lastName);
        fill(signIn, R.id.first_name_edit_text, firstName);
        fill(signIn, R.id.password_edit_text, "Abcdefg1");
        fill(signIn, R.id.email_edit_text, email);
        waitFor(() -> signIn.findViewById(R.id.subscribe_validate).isEnabled());
    }

    /** Types into a field (its text replaced as the keyboard would), then leaves it (focus lost). */
    private static void fill(Activity a, int id, String value) {
        EditText field = a.findViewById(id);
        // Replacing the Editable's content fires the field's text watchers as typing would.
        field.getText().replace(0, field.length(), value);
        // The focus listener is called directly, as if focus left the field; fields without one
        // are only typed into.
        if (field.getOnFocusChangeListener() != null) {
            field.getOnFocusChangeListener().onFocusChange(field, false);
        }
        idle();
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener at once, and idle then runs what it posted.
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        // The error comes from the field's TextInputLayout; null when there is none.
        CharSequence error = ValidTextInputEditText.getTextInputLayout((ValidTextInputEditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static String snackbar(Activity a) {
        // Looked up from the decor view; null while no snackbar shows.
        TextView view = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    private static Intent waitForNext(Activity a) {
        // The one-element array lets the lambda keep the intent, since getNextStartedActivity
        // removes it from Robolectric's queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper (and its clock) until the backend's answer has done its work. */
    private static void waitFor(BooleanSupplier done) {
        // Checked once before any wait, so a condition that already holds costs no sleep.
        boolean ok = done.getAsBoolean();
        // At most 300 rounds of a 10 ms real sleep and 50 ms of looper clock, about 3 s real and
        // 15 s looper time, before the assertion fails.
        for (int i = 0; i < 300 && !ok; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }
}
