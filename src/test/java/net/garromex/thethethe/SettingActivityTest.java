/*
 * Tests the settings screen against Common's stored options. Each checkbox must mirror and flip
 * its option, and the size radio buttons must store exactly one size. The custom notification text
 * and the termination hours must be checked and saved, and the link button must open a page.
 */
package net.garromex.thethethe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.view.View;

import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestBase {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachCheckboxShowsAndFlipsItsStoredOption() {
        // Cat is turned on before opening, so its box must start checked.
        Common.toggleCat(app);
        SettingActivity s = open();
        assertEquals(View.GONE, s.findViewById(R.id.ll_custom_noti).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.tv_today_quote).getVisibility());
        // Common's methods take a Context, so they fit Predicate<SettingActivity>, since the
        // activity is a Context.
        Object[][] boxes = {
                {R.id.ct_hiding_quote, (Predicate<SettingActivity>) Common::isHidingTodayQuotePref},
                {R.id.ct_hiding_anim, (Predicate<SettingActivity>) Common::getHidePref},
                {R.id.ct_double_tap_hide, (Predicate<SettingActivity>) Common::isDoubleTapHidePref},
                {R.id.ct_phone_touchable, (Predicate<SettingActivity>) Common::getPhoneTouchablePref},
                {R.id.ct_click_to_center, (Predicate<SettingActivity>) Common::getClickToCenter},
                {R.id.ct_use_cat, (Predicate<SettingActivity>) Common::isCat},
                {R.id.ct_terminate_after, (Predicate<SettingActivity>) Common::isAutoTermination},
        };
        for (Object[] box : boxes) {
            CheckBox checkBox = s.findViewById((int) box[0]);
            Predicate<SettingActivity> stored = (Predicate<SettingActivity>) box[1];
            // Each box must first match its stored value; then one click must flip both the box
            // and the store.
            boolean before = stored.test(s);
            assertEquals(before, checkBox.isChecked());
            checkBox.performClick();
            assertEquals(!before, stored.test(s));
            assertEquals(!before, checkBox.isChecked());
        }
        // Flipping the hiding-quote box brought the custom-notification block into view.
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_custom_noti).getVisibility());

        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.KOREAN);
        try {
            // The today-quote line is shown only in Korean.
            assertEquals(View.VISIBLE, open().findViewById(R.id.tv_today_quote).getVisibility());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void sizeRadioButtonsStoreOneSize() {
        SettingActivity s = open();
        // Large starts checked on a fresh install because of its true default.
        assertTrue(((RadioButton) s.findViewById(R.id.radio_large)).isChecked());
        // Each click must also clear the size chosen before.
        s.findViewById(R.id.radio_small).performClick();
        assertTrue(Common.isSmall(s));
        assertFalse(Common.isLarge(s));
        s.findViewById(R.id.radio_normal).performClick();
        assertTrue(Common.isNormal(s));
        assertFalse(Common.isSmall(s));
        s.findViewById(R.id.radio_large).performClick();
        assertTrue(Common.isLarge(s));
        assertFalse(Common.isNormal(s));
    }

    @Test
    public void customNotificationTextIsStoredAndKeptWhenEmptied() {
        Common.toggleHideQuote(app);
        SettingActivity s = open();
        EditText text = s.findViewById(R.id.et_today_quote);
        assertEquals(app.getString(R.string.noti_content), text.getText().toString());
        // Text is stored as it is typed, with no save button.
        text.setText("Good night");
        assertEquals("Good night", Common.getCustomNotiContent(s));
        // An empty field leaves the stored text as it was.
        text.setText("");
        assertEquals("Good night", Common.getCustomNotiContent(s));
    }

    @Test
    public void changedHoursOnBackToastAndStopRunningDimmer() {
        Common.toggleAutoTermination(app);
        Common.isRunning = true;
        SettingActivity s = open();
        EditText hours = s.findViewById(R.id.et_terminate_time);
        // The field starts with the default of 24 hours.
        assertEquals("24", hours.getText().toString());
        hours.setText("5");
        // The hours are applied on back: saved, shown in a toast, and a running dimmer is stopped.
        s.onBackPressed();

        assertEquals(5, Common.getAutoTerminationTime(s));
        // Here the hours fill the format as the text "5", whereas the main screen passes the
        // integer 3.
        assertEquals(String.format(s.getString(R.string.auto_termination), "5"), ShadowToast.getTextOfLatestToast());
        assertFalse(Common.isRunning);
        assertEquals(BackGroundDarkerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void hoursOutsideOneToTwentyFourEmptyTheFieldAndEmptyTurnsItOff() {
        Common.toggleAutoTermination(app);
        SettingActivity s = open();
        EditText hours = s.findViewById(R.id.et_terminate_time);
        for (String wrong : new String[] {"0", "25"}) {
            // Values outside 1..24 are cleared from the field at once and never stored.
            hours.setText(wrong);
            assertEquals("", hours.getText().toString());
            assertEquals(24, Common.getAutoTerminationTime(s));
        }
        // Leaving with the field empty turns auto termination off.
        s.onBackPressed();
        assertFalse(Common.isAutoTermination(s));
    }

    @Test
    public void facebookLinkOpensTheAppPage() {
        SettingActivity s = open();
        // The link opens the app's page through ACTION_VIEW.
        s.findViewById(R.id.tv_go_to_facebook).performClick();

        Intent page = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://social.example/app-page", page.getDataString());
    }
}
