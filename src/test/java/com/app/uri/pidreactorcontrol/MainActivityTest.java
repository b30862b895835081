/*
 * Drives MainActivity under Robolectric with native graphics and checks what a user sees: the
 * simulation readouts and charts, reset, the controller and model dialogs, the back and help
 * flows, the sound setting and the explosion overlay. Each test calls start, which builds, resumes
 * and focuses the activity. It then advances the main looper a set number of tasks with step,
 * because the simulation keeps reposting itself. Model parameters live in static fields, so
 * saveParameters and restoreParameters bracket every test to keep one test's changes out of the
 * next. Private state such as the media player is read by reflection.
 */
package com.app.uri.pidreactorcontrol;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The screen's jobs, each through MainActivity as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    // MainActivity's model parameters are statics that outlive a test: each test gets them back.
    private final Map<Field, Object> parameters = new HashMap<>();
    /**
     * Kept so that restart can destroy the running activity before building a new one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void saveParameters() throws Exception {
        // Records every static double of MainActivity by reflection, since tests below change k0
        // both directly and through the dialog.
        for (Field field : MainActivity.class.getDeclaredFields())
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == double.class)
                parameters.put(field, field.get(null));
    }

    @After
    public void restoreParameters() throws Exception {
        // @After still runs when a test fails midway, so the values come back either way.
        for (Map.Entry<Field, Object> entry : parameters.entrySet())
            entry.getKey().set(null, entry.getValue());
    }

    /** MainActivity as Android starts it, given window focus, so that the simulation runs. */
    private MainActivity start() {
        // Every data source reports a 500 ms duration and no preparation delay, so the activity's
        // player can be prepared under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onWindowFocusChanged(true);
        return controller.get();
    }

    /** A new launch, after the running one is destroyed. */
    private MainActivity restart() {
        // Destroying first lets the tests check what a fresh launch reads back from saved
        // preferences.
        controller.destroy();
        return start();
    }

    /** The simulation reposts itself at once, so the looper is stepped rather than idled. */
    private static void step(int tasks) {
        // Each call runs exactly one queued task; idling the looper would keep running the
        // reposted simulation.
        for (int i = 0; i < tasks; i++)
            shadowOf(getMainLooper()).runOneTask();
    }

    private static double number(Activity activity, int id) {
        // Some readouts carry a " k" suffix, which is removed before parsing; any other
        // non-numeric text makes parseDouble throw.
        return Double.parseDouble(((TextView) activity.findViewById(id)).getText().toString().replace(" k", ""));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(MainActivity activity) throws Exception {
        // Reads the private field named player, so renaming it in MainActivity breaks these tests.
        Field field = MainActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    private static int paintedPixels(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        int painted = 0;
        // Samples every second pixel in each direction, so a 100 x 100 view gives 2500 samples;
        // any non-zero pixel counts, including partly transparent ones.
        for (int x = 0; x < bmp.getWidth(); x += 2)
            for (int y = 0; y < bmp.getHeight(); y += 2)
                if (bmp.getPixel(x, y) != 0)
                    painted++;
        return painted;
    }

    /** The help button shows the help; back then hides it first, and the dialog stays. */
    private static void assertBackHidesHelpFirst(Dialog dialog) {
        dialog.findViewById(R.id.helpBtn).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.helpFrm).getVisibility());
        dialog.onBackPressed();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.helpFrm).getVisibility());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void startRunsTheSimulation() {
        MainActivity activity = start();
        step(300);

        // 300 tasks are enough for the simulated clock to pass 100.
        assertTrue(number(activity, R.id.timeTv) > 100);
        double ca = number(activity, R.id.CaTv);
        assertTrue(ca > 0 && ca < 1);
        // Ca and Cb are expected to sum to 1 within 1e-4.
        assertEquals(1 - ca, number(activity, R.id.CbTv), 1e-4);
        assertEquals(280.0, number(activity, R.id.jacketintempTv), 1e-9);
        assertTrue(number(activity, R.id.jacketouttempTv) > 280);
        assertEquals("reactor temp", text(activity.reactortempfrm, R.id.nameTv));
        for (View block : new View[]{activity.reactorfeedfrm, activity.jacketfeedfrm, activity.reactortempfrm}) {
            // pv must start with a digit from 1 to 9, so a zero or empty reading fails.
            assertTrue(text(block, R.id.pvTv).matches("pv : [1-9][0-9.]*"));
            assertTrue(text(block, R.id.opTv).matches("op : [0-9.]+"));
        }
        for (int id : new int[]{R.id.trIv, R.id.tjIv, R.id.caIv, R.id.FeedAIv, R.id.JacketFeedIv})
            assertTrue(((ImageView) activity.findViewById(id)).getDrawable() instanceof BitmapDrawable);
        // Charts are drawn into bitmaps exactly as wide as their frame.
        assertEquals(activity.chartfrm.getWidth(),
                ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.trIv)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void resetStartsTheRunAgainWithOneStepChain() {
        MainActivity activity = start();
        step(200);
        double time = number(activity, R.id.timeTv);
        // A non-zero count shows that reset clears it.
        activity.runawaycount = 3;

        activity.findViewById(R.id.resetBtn).performClick();
        assertEquals(0, activity.runawaycount);
        assertEquals("0", text(activity.mainfrm, R.id.explodecounterTv));
        // Four tasks after reset leave the time below 5. After 200 tasks in all, the time is back
        // within 2 of its value before reset, which would not hold if a second step chain were
        // running alongside.
        step(4);
        assertTrue(number(activity, R.id.timeTv) < 5);
        step(196);
        assertEquals(time, number(activity, R.id.timeTv), 2);
    }

    @Test
    public void tappingABlockTunesItsController() {
        MainActivity activity = start();
        step(20);
        activity.reactorfeedfrm.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ControlDialog && dialog.isShowing());
        assertEquals("reactor feed", text(dialog.getWindow().getDecorView(), R.id.title));
        // Before any change, the t0p label reads 50.0.
        assertEquals("50.0", text(dialog.getWindow().getDecorView(), R.id.t0p));

        ((SeekBar) dialog.findViewById(R.id.sb0)).setProgress(20);
        dialog.findViewById(R.id.t0p).performClick();
        dialog.findViewById(R.id.t0p).performClick();
        // With the slider at 20, plus, plus, minus gives 20 + 1 + 1 - 1 = 21, the setpoint
        // asserted after OK.
        dialog.findViewById(R.id.t0m).performClick();
        dialog.findViewById(R.id.okbtn).performClick();
        assertEquals(21.0, activity.reactorfeedControler.setpoint, 1e-9);
        assertEquals("sp : 21.00", text(activity.reactorfeedfrm, R.id.spTv));

        // Ticking the mode box switches to manual, where sb4 sets the output; 40 tasks later it is
        // still 70, so the loop does not move it.
        dialog.findViewById(R.id.modeCb).performClick();
        ((SeekBar) dialog.findViewById(R.id.sb4)).setProgress(70);
        dialog.findViewById(R.id.okbtn).performClick();
        step(40);
        assertEquals("man", activity.reactorfeedControler.mode);
        assertEquals(70.0, activity.reactorfeedControler.op, 1e-9);

        assertBackHidesHelpFirst(dialog);
    }

    @Test
    public void parametersDialogSetsSavesAndRestoresTheModel() {
        MainActivity activity = start();
        step(10);
        activity.findViewById(R.id.settingBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ParametersSettingsDialog);

        // sb3 is k0, from 90 % to 110 % of 7.2e10.
        ((SeekBar) dialog.findViewById(R.id.sb3)).setProgress(100);
        dialog.findViewById(R.id.okbtn).performClick();
        assertEquals(7.92e10, MainActivity.k0, 1e3);
        // Preferences hold a float, so the saved value is compared with a looser tolerance.
        assertEquals(7.92e10, activity.getPreferences(Activity.MODE_PRIVATE).getFloat("k0", 0), 1e5);

        // Putting k0 back by hand shows that the value seen after restart comes from preferences.
        MainActivity.k0 = 7.2e10;
        restart();
        assertEquals(7.92e10, MainActivity.k0, 1e5);

        int[] sliders = {R.id.sb0, R.id.sb1, R.id.sb2, R.id.sb3, R.id.sb4, R.id.sb5};
        // The first dialog's sliders are still used after restart; all are set to the top, so
        // randomising must lower each one.
        for (int id : sliders)
            ((SeekBar) dialog.findViewById(id)).setProgress(100);
        dialog.findViewById(R.id.randomBtn).performClick();
        for (int id : sliders)
            assertTrue(((SeekBar) dialog.findViewById(id)).getProgress() < 100);

        assertTrue(text(dialog.getWindow().getDecorView(), R.id.helpTv).startsWith("model parameters"));
        assertBackHidesHelpFirst(dialog);
    }

    @Test
    public void backAsksToCloseOrContinue() {
        MainActivity activity = start();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Continue dismisses the dialog and leaves the activity running.
        dialog.findViewById(R.id.continueBtn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // Back on the dialog itself does not finish the activity either.
        dialog.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpButtonOpensTheHelpDocument() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.helpBtn).performClick();

        // The asset must be copied byte for byte into the app's files directory, and the viewer
        // intent points at that copy with a file URI.
        File copy = new File(activity.getFilesDir(), "helppdf.pdf");
        try (InputStream asset = activity.getAssets().open("helppdf.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("file://" + copy.getPath(), intent.getDataString());
    }

    @Test
    public void soundSettingIsKeptForTheNextStart() {
        MainActivity activity = start();
        assertTrue(activity.soundcb.isChecked());
        // Unticking writes soundOn = false at once, and the next launch starts unticked.
        activity.soundcb.performClick();
        assertFalse(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean("soundOn", true));
        assertFalse(restart().soundcb.isChecked());
    }

    @Test
    public void tappingTheExplosionImageExplodesItWithSound() throws Exception {
        MainActivity activity = start();
        step(20);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The explosion overlay is the last child of the content frame, as attach2Window adds it;
        // before any explosion it paints nothing.
        View field = content.getChildAt(content.getChildCount() - 1);
        assertEquals(0, paintedPixels(field));

        // As on a phone, a call in the wrong state throws.
        shadowOf(player(activity)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        activity.explosioniv.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(activity)).getState());
        // 200 ms into the 1000 ms animation, particles are still in flight at 80 % of their alpha,
        // so many sampled pixels are painted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        step(20);
        assertTrue(paintedPixels(field) > 50);
        // The tapped image itself stays visible while it explodes.
        assertEquals(View.VISIBLE, activity.explosioniv.getVisibility());

        // At 1700 ms the animation has ended, its burst is removed and the overlay is blank again.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        step(20);
        assertEquals(0, paintedPixels(field));
    }

    @Test
    public void runawayCountsExplodesAndSoundsOnlyWithSoundOn() throws Exception {
        MainActivity activity = start();
        step(200);
        // After 200 tasks the money total is below -11000, so a reset to about -10000 can be told
        // apart.
        assertTrue(activity.totalmoney < -11000);
        activity.soundcb.setChecked(false);
        // A hundredfold k0 is expected to bring on a runaway within the next 20 tasks.
        MainActivity.k0 *= 100;
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        step(20);
        assertTrue(Integer.parseInt(text(activity.mainfrm, R.id.explodecounterTv)) > 0);
        // A runaway starts the money total again at -10000.
        assertTrue(activity.totalmoney > -10500);
        // With sound off, the player is left prepared, not started.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player(activity)).getState());

        activity.soundcb.setChecked(true);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        step(20);
        // With sound back on, the next runaway starts the player.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(activity)).getState());
    }
}
