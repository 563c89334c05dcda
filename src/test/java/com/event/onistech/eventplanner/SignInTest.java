/*
 * Covers getting into the app: password login, the profile check after it, a stored session,
 * logout, sign-up, and login by SMS code. The signIn helper here types credentials and calls
 * login. It differs from AppTest's static signIn, which stores a session without the UI. Success
 * is judged by the activity finishing, the next started activity and the session's values; failure
 * by toasts, cleared fields and an empty session.
 */
package com.event.onistech.eventplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import backend.Backend;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    private SignIn signIn(String mobile, String pass) {
        SignIn a = Robolectric.setupActivity(SignIn.class);
        ((EditText) view(a, R.id.et23)).setText(mobile);
        ((EditText) view(a, R.id.et24)).setText(pass);
        // Calls the click handler directly with a null view.
        a.login(null);
        return a;
    }

    private SessionManager session() {
        // A fresh SessionManager over the application reads the same session the app wrote.
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showPasswordBoxTogglesTheTransformation() {
        SignIn a = Robolectric.setupActivity(SignIn.class);
        EditText pass = view(a, R.id.et24);
        CheckBox box = view(a, R.id.check);
        // Hidden by default; each click on the box toggles between no transformation and the
        // password one.
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        box.performClick();
        assertNull(pass.getTransformationMethod());
        box.performClick();
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void userWithProfileReachesMainScreen() throws Exception {
        String[] u = user("Music", "Goa");
        SignIn a = signIn(u[2], "secret");
        waitFor(a::isFinishing);
        next(a, NavigationViewActivity.class);
        // The session's KEY_ID must be the id that login returned.
        assertEquals(u[0], session().getUserDetails().get(SessionManager.KEY_ID));
    }

    @Test
    public void userWithoutProfileIsSentToCompleteIt() throws Exception {
        String[] u = user(null, null);
        // Only about is filled, so the profile lacks a service, and login must send the user to
        // UpdatePro prefilled with "Hi".
        api("updateprofile.php", "id", u[0], "u_about", "Hi");
        SignIn a = signIn(u[2], "secret");
        waitFor(a::isFinishing);
        UpdatePro pro = next(a, UpdatePro.class);
        waitFor(() -> ((EditText) view(pro, R.id.up_about)).getText().toString().equals("Hi"));
        view(pro, R.id.up_save).performClick();
        // Saving without a service is refused before anything is sent.
        assertEquals("Please fill Service", ShadowToast.getTextOfLatestToast());
        ((EditText) view(pro, R.id.up_service)).setText("Catering");
        ((EditText) view(pro, R.id.up_city)).setText("Agra");
        view(pro, R.id.up_save).performClick();
        waitFor(pro::isFinishing);
        next(pro, NavigationViewActivity.class);
        // After saving, login.php reports check "fill", and profile.php has the new city.
        assertEquals("fill", row("login.php", "u_mobile", u[2], "u_pass", "secret").getString("check"));
        assertEquals("Agra", row("profile.php", "id", u[0]).getString("city"));
    }

    @Test
    public void wrongPasswordClearsInputs() throws Exception {
        String[] u = user("Music", "Goa");
        SignIn a = signIn(u[2], "wrong");
        waitForToast("login_failed");
        // A failed login clears both fields.
        assertEquals("", ((EditText) view(a, R.id.et23)).getText().toString());
        assertEquals("", ((EditText) view(a, R.id.et24)).getText().toString());
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void storedSessionSkipsSignIn() throws Exception {
        signIn(user("Music", "Goa"));
        // With a stored session, SignIn finishes during setup and starts the main screen at once.
        SignIn a = Robolectric.setupActivity(SignIn.class);
        assertTrue(a.isFinishing());
        assertEquals(NavigationViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsSessionAndReturnsToSignIn() throws Exception {
        signIn(user("Music", "Goa"));
        NavigationViewActivity a = Robolectric.setupActivity(NavigationViewActivity.class);
        // Opened without animation, so the drawer is already open when back is pressed.
        a.drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        a.onBackPressed();
        assertFalse(a.isFinishing()); // back closes the open drawer first
        menu(a, R.id.nav_logout);
        assertFalse(session().isLoggedIn());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignIn.class.getName(), intent.getComponent().getClassName());
    }

    private SignUp signUp(String mobile, String email) {
        SignIn in = Robolectric.setupActivity(SignIn.class);
        view(in, R.id.sign).performClick();
        // The sign view on SignIn starts SignUp, and next starts it with that intent.
        SignUp a = next(in, SignUp.class);
        ((EditText) view(a, R.id.su_name)).setText("Neha");
        ((EditText) view(a, R.id.su_email)).setText(email);
        ((EditText) view(a, R.id.su_mobile)).setText(mobile);
        ((EditText) view(a, R.id.su_pass)).setText("pw1");
        view(a, R.id.su_button).performClick();
        return a;
    }

    @Test
    public void signUpThenSignIn() throws Exception {
        // The "97" prefix keeps these mobiles apart from the "98" ones made by user.
        String mobile = "97" + (users++);
        SignUp a = signUp(mobile, "neha@mail.example");
        waitFor(a::isFinishing);
        next(a, SignIn.class);
        // The new account logs in with "pw1".
        assertEquals("login_success", row("login.php", "u_mobile", mobile, "u_pass", "pw1").getString("code"));

        SignUp again = signUp(mobile, "neha@mail.example");
        // Signing up again with the same mobile and email fails, and SignUp stays open.
        waitForToast("signup_failed");
        assertFalse(again.isFinishing());
    }

    @Test
    public void signUpWithEmptyFieldSendsNothing() throws Exception {
        String mobile = "97" + (users++);
        SignUp a = signUp(mobile, "");
        // The empty email is refused locally with a toast.
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        // The pause gives any wrongly sent signup time to land. A failed login then shows no
        // account was made.
        Thread.sleep(300);
        assertEquals("login_failed", row("login.php", "u_mobile", mobile, "u_pass", "pw1").getString("code"));
        assertFalse(a.isFinishing());
    }

    private LoginOtp sendCode(String mobile) throws Exception {
        SignIn in = Robolectric.setupActivity(SignIn.class);
        // otplogin is called directly with a null view and must start LoginOtp.
        in.otplogin(null);
        LoginOtp a = next(in, LoginOtp.class);
        ((EditText) view(a, R.id.otp_mobile)).setText(mobile);
        view(a, R.id.otp_send).performClick();
        waitForToast("OTP Sent");
        return a;
    }

    @Test
    public void codeFromSmsSignsIn() throws Exception {
        String[] u = user("Music", "Goa");
        LoginOtp a = sendCode(u[2]);
        // The code text is the last one in OUTBOX, sent to "+91" plus the mobile.
        String[] sms = Backend.OUTBOX.get(Backend.OUTBOX.size() - 1);
        assertEquals("+91" + u[2], sms[0]);
        // Keeps only the digits of the message as the code.
        String code = sms[1].replaceAll("\\D", "");
        ((EditText) view(a, R.id.otp_code)).setText(code);
        view(a, R.id.otp_verify).performClick();
        waitFor(a::isFinishing);
        next(a, NavigationViewActivity.class);
        assertEquals(u[0], session().getUserDetails().get(SessionManager.KEY_ID));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginOtp a = sendCode(user("Music", "Goa")[2]);
        ((EditText) view(a, R.id.otp_code)).setText("12345");
        view(a, R.id.otp_verify).performClick();
        // The toast is read without waiting, so the code is checked when the button is clicked.
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(session().isLoggedIn());
    }
}
