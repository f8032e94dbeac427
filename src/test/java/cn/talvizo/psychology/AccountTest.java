/*
 * Robolectric tests of login, registration, password reset and profile editing against the stub
 * account server. Each test first creates its own user with AccountApi.addUser or the register
 * screen, then drives the screens and waits on asynchronous replies with Host.waitFor. The logIn
 * helper is shared with other test classes.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.stubs.server.AccountApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String name;
    private String phone;

    @Before
    public void newUser() {
        Host.start();
        // Every test begins with the logged-in flag cleared.
        TalvizoContext.getInstance().setLoggedIn(false);
        // nanoTime keeps each test's user name and phone distinct from users added earlier on the
        // same server.
        name = "u" + System.nanoTime();
        // "139" plus eight digits makes an 11-digit phone number.
        phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
    }

    /**
     * Sets the text of the EditText found by id; the cast fails if the id belongs to some other
     * kind of view.
     */
    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen; gives the intent it started (or null). */
    static Intent logIn(String user, String password) throws InterruptedException {
        // Cleared so that the wait below only sees a toast from this attempt.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_btn).performClick();
        // Returns when the screen finishes (it moved on) or shows a toast (it stayed), whichever
        // happens first.
        Host.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        // Takes the next started intent off the application's queue; gives null when the login
        // started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMainScreenAsANewLogin() throws Exception {
        AccountApi.addUser(name, "password1", "张三", phone);
        Intent main = logIn(name, "password1");
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is told this is a fresh login through the is_new_login_user extra.
        assertTrue(main.getBooleanExtra("is_new_login_user", false));
        assertTrue(TalvizoContext.getInstance().isLoggedIn());
        // Both the user name and the session id must be saved in the "setting" preferences.
        assertEquals(name, app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("username", null));
        assertEquals(TalvizoContext.getInstance().getSessionId(),
                app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("sessionId", null));

        // a stored session goes straight on
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        // The login screen that finishes at once still starts the main screen itself.
        assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginKeepsTheUserHereOnAnEmptyFieldOrAWrongPassword() throws Exception {
        AccountApi.addUser(name, "password1", "张三", phone);
        // An empty password gives the app's password_empty text, while a wrong password gives a
        // fixed error message as the toast.
        assertNull(logIn(name, ""));
        assertEquals(app.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(logIn(name, "password2"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // Neither refusal may leave the logged-in flag set.
        assertFalse(TalvizoContext.getInstance().isLoggedIn());
    }

    @Test
    public void registrationStepsLogTheNewUserIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_agree).performClick();
        // Idling the main looper lets the work posted by the agree click run before the form's
        // fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        type(register, R.id.user_name_txt, name);
        type(register, R.id.password_txt, "password1");
        type(register, R.id.confirm_password, "password2");
        register.findViewById(R.id.next_step).performClick();
        // A mismatched confirmation keeps the user on the first step and shows this toast.
        assertEquals("密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(register, R.id.confirm_password, "password1");
        register.findViewById(R.id.next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        type(register, R.id.name_txt, "李四");
        type(register, R.id.tel_num_txt, phone);
        register.findViewById(R.id.next_step).performClick();
        // The second step checks the birthday before the gender, so each missing field is reported
        // in turn.
        assertEquals(app.getString(R.string.birthday_empty), ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.choose_birthday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the date dialog without changing it still sets a birthday.
        shadowOf(Looper.getMainLooper()).idle();
        register.findViewById(R.id.next_step).performClick();
        assertEquals(app.getString(R.string.gender_empty), ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.woman).performClick();
        register.findViewById(R.id.next_step).performClick();

        // Waits until the screen finishes before checking what it started.
        Host.waitFor(register::isFinishing);
        assertEquals(NewMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("李四", TalvizoContext.getInstance().getRealName());
        // The new user's details are on the shared context afterwards, with the woman button
        // stored as 女.
        assertEquals("女", TalvizoContext.getInstance().getGender());
    }

    @Test
    public void aPicturePickedOnTheSecondStepAfterARecreationIsShown() throws Exception {
        // The controller is kept so the activity can be recreated part way through.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        controller.get().findViewById(R.id.btn_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(controller.get(), R.id.user_name_txt, name);
        type(controller.get(), R.id.password_txt, "password1");
        type(controller.get(), R.id.confirm_password, "password1");
        controller.get().findViewById(R.id.next_step).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Recreation happens while the screen is on the second step; the picture view of the new
        // instance must still work.
        RegisterActivity register = controller.recreate().get();
        ImageView picture = register.findViewById(R.id.upload);
        Drawable unpicked = picture.getDrawable();
        picture.performClick();
        // Fifty milliseconds of looper time let the chooser come up, so its fragment has a view to
        // search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        register.getSupportFragmentManager().findFragmentByTag("select_image").getView().findViewById(R.id.choose_photo).performClick();
        // choose_photo starts an activity for a result; that request is answered with a file Uri
        // pointing at a bundled image.
        Intent picker = shadowOf(register).getNextStartedActivityForResult().intent;
        shadowOf(register).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/logo.png"))));
        // A different drawable shows that the picked picture replaced the placeholder.
        assertNotSame(unpicked, picture.getDrawable());
        // the upload it started ends here, its dialog closed, not during the next test's set-up
        Host.waitFor(() -> register.picturePath != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordResetWithTheSmsCodeLetsTheNewPasswordLogIn() throws Exception {
        AccountApi.addUser(name, "password1", "张三", phone);
        ForgetCodeActivity reset = Robolectric.buildActivity(ForgetCodeActivity.class).setup().get();
        TextView getCode = reset.findViewById(R.id.get_identify_code);
        // A seven-digit number is refused with this toast.
        type(reset, R.id.tel_num, "1390000");
        getCode.performClick();
        assertEquals("手机号输入不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.tel_num, phone);
        getCode.performClick();
        // The code button turns disabled once a code has been sent.
        Host.waitFor(() -> !getCode.isEnabled());

        // The x prefix makes a code that cannot equal the one the server sent.
        type(reset, R.id.identify_code, "x" + AccountApi.sentSmsCode());
        type(reset, R.id.new_code, "password9");
        reset.findViewById(R.id.submit).performClick();
        // The reply comes asynchronously, so the test waits for the toast instead of reading it at
        // once.
        Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.identify_code, AccountApi.sentSmsCode());
        reset.findViewById(R.id.submit).performClick();
        Host.waitFor(reset::isFinishing);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

        // Sixty seconds of looper time is enough for the get-code button to be enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        // The new password now logs in through to the main screen.
        assertEquals(NewMainActivity.class.getName(), logIn(name, "password9").getComponent().getClassName());
    }

    @Test
    public void aNameEditedOnTheProfileComesBackThroughBasicInfo() throws Exception {
        AccountApi.addUser(name, "password1", "张三", phone);
        logIn(name, "password1");
        ActivityController<UserSettingActivity> controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
        UserSettingActivity settings = controller.get();
        RecyclerView rows = settings.findViewById(R.id.user_info);
        // The list adapter is set only after the profile has loaded.
        Host.waitFor(() -> rows.getAdapter() != null);
        // Measuring and laying out makes the RecyclerView create rows, so getChildAt(0) returns
        // the name row.
        rows.measure(0, 0);
        rows.layout(0, 0, 360, 640);
        rows.getChildAt(0).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        // The editor is told which field it edits (姓名) and that field's current value.
        assertEquals("姓名", edit.getStringExtra("from"));
        assertEquals("张三", edit.getStringExtra("content"));
        // Pausing and stopping the settings screen puts it in the background, as happens when the
        // editor opens over it.
        controller.pause().stop();

        UserEditActivity editor = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
        type(editor, R.id.edit, "王五");
        shadowOf(editor).clickMenuItem(R.id.save);
        Host.waitFor(editor::isFinishing);
        // The result intent carries the new value back, and the shared context already holds it.
        assertEquals("王五", shadowOf(editor).getResultIntent().getStringExtra("content"));
        assertEquals("王五", TalvizoContext.getInstance().getRealName());

        UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        RecyclerView shown = again.findViewById(R.id.user_info);
        Host.waitFor(() -> shown.getAdapter() != null);
        // A fresh settings screen loads the edited name back as the first info value.
        assertEquals("王五", again.infoValues.get(0));

        // the birthday row takes a date from the picker and sends it at once; the age follows
        shown.measure(0, 0);
        shown.layout(0, 0, 360, 640);
        // Row 2 is the birthday row.
        shown.getChildAt(2).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date)).updateDate(2000, 5, 1);
        // Month 5 is zero-based, so the date chosen is the first of June 2000.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The age checked here is the current year minus the birth year alone.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, TalvizoContext.getInstance().getAge());

        // a gender opened with no value shows the woman's button checked, and a save sends that
        UserEditActivity gender = Robolectric.buildActivity(UserEditActivity.class,
                new Intent(app, UserEditActivity.class).putExtra("from", "性别")).setup().get();
        // With no content extra, saving sends the default choice, the woman's button.
        shadowOf(gender).clickMenuItem(R.id.save);
        Host.waitFor(gender::isFinishing);
        assertEquals("女", TalvizoContext.getInstance().getGender());
    }
}
