/*
 * Checks the source screens the home page opens (FM and AM, aux, DAB, music and lights) by the hex
 * commands their controls write and by how they follow FakeDsp's replies. One connected
 * MainActivity serves each test: open() starts a screen from it and back() returns to it. That
 * lets a test open several screens and then check the home page on the same link. drag(), touch
 * and the idle waits stand in for the finger and for the delays the bars wait before sending, and
 * drawnTexts reads the labels a custom bar paints.
 */
package com.valnera.app.dsp.activity;

import static com.valnera.bt.FakeDsp.level;
import static com.valnera.bt.FakeDsp.tap;
import static com.valnera.bt.FakeDsp.text;
import static com.valnera.bt.FakeDsp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.valnera.app.dsp.MainActivity;
import com.valnera.app.dsp.R;
import com.valnera.bt.FakeDsp;
import com.valnera.widget.AMChannelScrollBar;
import com.valnera.widget.ChannelScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The source screens as the home page opens them, with the connected device played by FakeDsp.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceScreensTest {
    private final FakeDsp dsp = FakeDsp.install();
    /**
     * Set on first use and kept for the whole test, so a test that opens several screens in turn
     * keeps one home page and one link.
     */
    private ActivityController<MainActivity> main;

    /**
     * Lets the device report the packets (hex), taps the home page's view and starts the screen
     * that tap opened over it; what was written before is dropped. Connects first if needed.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> cls, int viewId, String... notices) {
        if (main == null) main = dsp.startConnected();
        for (String notice : notices) dsp.reply(notice);
        dsp.writes();
        // Dropping the writes here means a test's first writes() shows only what the new screen
        // sends.
        return FakeDsp.open(main, main.get().findViewById(viewId), cls);
    }

    /** Back from the screen to the home page, which takes the device's packets again. */
    private void back(ActivityController<?> screen) {
        // The screen pauses, the home page restarts, resumes and gets focus, and only then does
        // the screen stop and get destroyed; this is the order Android uses when Back returns to
        // the activity below.
        screen.pause();
        main.restart().resume().windowFocusChanged(true);
        screen.stop().destroy();
        FakeDsp.idle();
    }

    /** A finger put down at x (a fraction of the width) and lifted; then the 300 ms send delay. */
    static void drag(View view, float fraction) {
        // A zero width would put every touch at x 0, so the view must already be laid out.
        assertTrue(view.getWidth() > 0);
        // For a 300 px wide bar and a fraction of 0.5, the finger goes down and up at x 150,
        // halfway up the view.
        float x = view.getWidth() * fraction, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // 400 ms outlasts the 300 ms delay, so the command has been written by the time the caller
        // reads the writes.
        FakeDsp.idleFor(400);
    }

    /** The texts a view draws. */
    static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // The Canvas subclass records each drawText(String, float, float, Paint) call instead of
        // drawing it; lines and scaled bitmaps are skipped, and other drawText overloads are not
        // collected.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            }
        });
        return texts;
    }

    @Test
    public void fmControlsWriteTheirCommands() {
        // The device reports AM among its modes (byte 9 of the 0F packet) and FM as the current one.
        FmActivity fm = open(FmActivity.class, R.id.uiv_mode, "0F000000000000000001", "0804").get();
        assertEquals(Arrays.asList("0103"), dsp.writes()); // synchronize once bound
        // This is the range packet the next test explains: 222E = 8750 gives 87.50 MHz, 2A30 =
        // 10800 gives 108.00 MHz and 0A = 10 gives the 0.10 step. 0213, 0642 and 09 give AM from
        // 531 to 1602 kHz in 9 kHz steps.
        dsp.reply("0D04" + "222E" + "2A30" + "0A" + "0213" + "0642" + "09");

        tap(fm.findViewById(R.id.ctv_fm_two));
        drag(fm.findViewById(R.id.channel_bar), 1f); // the right end: 108.00 MHz
        tap(fm.findViewById(R.id.ctv_am_one));
        drag(fm.findViewById(R.id.channel_bar_am), 0.5f); // 1072 kHz, down to the 9 kHz step
        // The channel is sent in hundredths of MHz with the band last: 2A30 = 10800 is 108.00 MHz
        // on band 02, FM2 as in the next test's reply. The AM middle, 1072 kHz, lies 541 above
        // 531, which is 60 whole steps of 9, so 531 + 540 = 1071 = 042F goes out on band 04.
        assertEquals(Arrays.asList("070102", "0D012A3002", "070104", "0D01042F04"), dsp.writes());

        tap(fm.findViewById(R.id.uiv_last));
        tap(fm.findViewById(R.id.uiv_next));
        tap(fm.findViewById(R.id.ctv_fm_ams));
        fm.findViewById(R.id.ctv_fm_ams).performLongClick();
        tap(fm.findViewById(R.id.ctv_fm_band));
        tap(fm.findViewById(R.id.ctv_fm_channel3));
        fm.findViewById(R.id.ctv_fm_channel3).performLongClick();
        FakeDsp.idle();
        // Seven actions and seven expected writes, read in the same order: previous, next, the ams
        // tap and long click, band, then preset 3 tapped and held.
        assertEquals(Arrays.asList("030100", "030200", "0704", "0702", "0701", "0203", "020301"), dsp.writes());
    }

    @Test
    public void fmFollowsTheDevicesReplies() {
        FmActivity fm = open(FmActivity.class, R.id.uiv_mode, "0F000000000000000001", "0804").get();
        dsp.reply("0D01" + "2652" + "02"); // 98.10 MHz on FM2
        // The preset list is band 02 followed by six channels in hundredths of MHz, so the sixth,
        // 251C = 9500, shows as P6 95.00.
        dsp.reply("0D02" + "02" + "2652" + "2710" + "22C4" + "2A30" + "2328" + "251C");
        assertEquals("FM2", text(fm.findViewById(R.id.tv_fm_msg)));
        assertEquals(98.1f, ((ChannelScrollBar) fm.findViewById(R.id.channel_bar)).getChannel(), 0.001f);
        assertEquals("P1\n98.10", text(fm.findViewById(R.id.ctv_fm_channel1)));
        assertEquals("P6\n95.00", text(fm.findViewById(R.id.ctv_fm_channel6)));

        // 0423 = 1059 kHz on band 04 switches the screen to its AM title and bar.
        dsp.reply("0D01" + "0423" + "04"); // 1059 kHz on AM1
        AMChannelScrollBar am = fm.findViewById(R.id.channel_bar_am);
        assertEquals("AM", text(fm.findViewById(R.id.tv_fm_activity_title)));
        assertEquals(View.VISIBLE, am.getVisibility());
        assertEquals(1059f, am.getChannel(), 0f);

        // Range FM 87.50-108.00 step 0.10, AM 531-1602 step 9: the AM scale reads upwards.
        dsp.reply("0D04" + "222E" + "2A30" + "0A" + "0213" + "0642" + "09");
        // The expected labels fit five equal steps of (1602 - 531) / 5 = 214.2 kHz with the
        // fraction cut off: 531 + 3 × 214.2 = 1173.6 reads 1173.
        assertEquals(Arrays.asList("531", "745", "959", "1173", "1387", "1602"), drawnTexts(am));
    }

    @Test
    public void fmBarsSendTheChannelWithADecimalCommaAndBeforeTheRangeIsKnown() {
        Locale old = Locale.getDefault();
        // The default locale becomes German so the channel is shown with a decimal comma; the
        // finally block puts the old one back so later tests in the same JVM are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            FmActivity fm = open(FmActivity.class, R.id.uiv_mode, "0F000000000000000001", "0804").get();
            dsp.writes();
            tap(fm.findViewById(R.id.ctv_fm_two));
            drag(fm.findViewById(R.id.channel_bar), 1f); // 108.00 MHz, shown as "108,00"
            tap(fm.findViewById(R.id.ctv_am_one));
            View am = fm.findViewById(R.id.channel_bar_am); // held at 1072 kHz, no AM step reported yet
            // The held bar is expected to send once while held and once after the lift, so 0430 =
            // 1072 kHz appears twice. It is not snapped to a step because no 0D04 range reply came
            // in this test.
            touch(am, MotionEvent.ACTION_DOWN, am.getWidth() / 2f, am.getHeight() / 2f);
            FakeDsp.idleFor(250);
            touch(am, MotionEvent.ACTION_UP, am.getWidth() / 2f, am.getHeight() / 2f);
            FakeDsp.idleFor(400);
            // The FM write matches the one in fmControlsWriteTheirCommands, so the comma in the
            // shown 108,00 never reaches the command.
            assertEquals(Arrays.asList("070102", "0D012A3002", "070104", "0D01043004", "0D01043004"), dsp.writes());
        } finally {
            Locale.setDefault(old);
        }
    }

    /** With a finger on the volume bar, a device report leaves it where the finger holds it. */
    private void volumeFollowsTheDeviceUnlessHeld(Activity screen) {
        SeekBar bar = screen.findViewById(R.id.bar_volume);
        dsp.reply("040314");
        assertEquals(20, bar.getProgress());
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth(), bar.getHeight() / 2f);
        dsp.reply("040305");
        // The bar stays at 63, its value under the finger at the right end, and ignores the
        // reported 5.
        assertEquals(63, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f);
        FakeDsp.idleFor(400);
        assertEquals("63", text(screen.findViewById(R.id.tv_volume)));
    }

    @Test
    public void auxVolumeBarWritesTheVolumeAndFollowsTheDevice() {
        ActivityController<AuxActivity> aux = open(AuxActivity.class, R.id.uiv_mode, "0806");
        assertEquals(Arrays.asList("0103"), dsp.writes()); // synchronize once bound
        volumeFollowsTheDeviceUnlessHeld(aux.get());
        // 3F = 63, the held value, is written once after the lift.
        assertEquals(Arrays.asList("04033F"), dsp.writes());
        back(aux);
        // Back on the home page, the volume report reaches the home page's own label.
        dsp.reply("040314");
        assertEquals("20", text(main.get().findViewById(R.id.tv_volume)));
    }

    @Test
    public void dabWritesVolumePreviousAndNextAndShowsTheStationName() {
        ActivityController<DabActivity> screen = open(DabActivity.class, R.id.uiv_mode, "0807");
        DabActivity dab = screen.get();
        assertEquals(Arrays.asList("0103"), dsp.writes());
        tap(dab.findViewById(R.id.uiv_last));
        tap(dab.findViewById(R.id.uiv_next));
        assertEquals(Arrays.asList("030100", "030200"), dsp.writes());
        volumeFollowsTheDeviceUnlessHeld(dab);
        dsp.reply("1002" + "526164696F2034"); // "Radio 4"
        assertEquals("Radio 4", text(dab.findViewById(R.id.mtv_content)));
        back(screen);
        dsp.reply("040314");
        assertEquals("20", text(main.get().findViewById(R.id.tv_volume)));
    }

    @Test
    public void musicControlsWriteAndTheScreenFollowsTheReplies() {
        MusicActivity music = open(MusicActivity.class, R.id.uiv_mode, "0802").get();
        dsp.writes(); // the synchronize every screen sends once bound (see fmControlsWriteTheirCommands)
        // Six taps give six writes in tap order: play/pause, previous, next, then the loop, random
        // and single play modes.
        for (int id : new int[]{R.id.uiv_play_pause, R.id.uiv_last, R.id.uiv_next, R.id.uiv_music_loop,
                R.id.uiv_music_random, R.id.uiv_music_single}) {
            tap(music.findViewById(id));
        }
        assertEquals(Arrays.asList("0102", "030100", "030200", "040600", "040603", "040602"), dsp.writes());

        dsp.reply("010201"); // playing
        // 005A = 90 s and 012C = 300 s, shown as 01:30 and 05:00.
        dsp.reply("0405" + "005A" + "012C"); // at 1:30 of 5:00
        dsp.reply("040603"); // random
        dsp.reply("0C010001" + "48006900"); // title in two packets, 16-bit units low byte first
        // 2100 is '!' and 0000 follows, so the joined title reads Hi!.
        dsp.reply("0C010000" + "21000000");
        assertEquals("01:30", text(music.findViewById(R.id.tv_music_position)));
        assertEquals("05:00", text(music.findViewById(R.id.tv_music_duration)));
        assertEquals("Hi!", text(music.findViewById(R.id.mtv_music_title)));
        assertEquals(1, level(music.findViewById(R.id.uiv_play_pause)));
        assertEquals(1, level(music.findViewById(R.id.uiv_music_random)));
        assertEquals(0, level(music.findViewById(R.id.uiv_music_loop)));
        FakeDsp.idleFor(1000); // the position runs on between reports while playing
        assertEquals("01:31", text(music.findViewById(R.id.tv_music_position)));
        // After the pause report the position stops running: two seconds later it still reads
        // 01:31.
        dsp.reply("010202");
        FakeDsp.idleFor(2000);
        assertEquals(0, level(music.findViewById(R.id.uiv_play_pause)));
        assertEquals("01:31", text(music.findViewById(R.id.tv_music_position)));
    }

    @Test
    public void musicPositionStopsRunningOnceTheScreenIsClosed() {
        ActivityController<MusicActivity> screen = open(MusicActivity.class, R.id.uiv_mode, "0802");
        dsp.reply("010201"); // playing
        dsp.reply("0405" + "005A" + "012C");
        back(screen);
        dsp.reply("010202"); // paused, reported to the home page
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        // The MUSIC_POSITION entry in the config preferences is read now and again after three
        // seconds; an equal value shows that nothing from the closed screen kept updating it.
        int position = config.getInt("MUSIC_POSITION", -1);
        FakeDsp.idleFor(3000);
        assertEquals(position, config.getInt("MUSIC_POSITION", -1));
    }

    @Test
    public void musicShowsItsRowsForUsbAndSdButNotForBt() {
        String[] modes = {"0802", "0803", "0805"};
        String[] titles = {"USB", "SD", "BT"};
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE};
        // Each mode opens the music screen from the same home page and goes back before the next
        // one. The mode's title is the assertion message, so a failure names the mode.
        for (int i = 0; i < modes.length; i++) {
            ActivityController<MusicActivity> screen = open(MusicActivity.class, R.id.uiv_mode, modes[i]);
            MusicActivity music = screen.get();
            assertEquals(titles[i], text(music.findViewById(R.id.tv_title)));
            for (int row : new int[]{R.id.ll_music_title, R.id.ll_music_time, R.id.ll_music_play_mode}) {
                assertEquals(titles[i], shown[i], music.findViewById(row).getVisibility());
            }
            back(screen);
        }
    }

    @Test
    public void lightColoursWriteTheirCommandsAndTheLightTypeChoosesTheButtons() {
        int[] colours = {R.id.tv_red, R.id.tv_green, R.id.tv_blue, R.id.tv_yellow, R.id.tv_cyan,
                R.id.tv_purple, R.id.tv_white, R.id.tv_auto};
        ActivityController<RgbActivity> screen = open(RgbActivity.class, R.id.uiv_color, "0E01");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            assertEquals(View.VISIBLE, screen.get().findViewById(colours[i]).getVisibility());
            tap(screen.get().findViewById(colours[i]));
            // Colour i writes 0E00 followed by its number counted from 1: red gives 0E0001, and
            // auto, the eighth, gives 0E0008.
            expected.add("0E000" + (i + 1));
        }
        assertEquals(expected, dsp.writes());
        back(screen);

        // Type 4, red and blue (RB): red, blue, purple and white stay.
        RgbActivity rgb = open(RgbActivity.class, R.id.uiv_color, "0E04").get();
        StringBuilder visible = new StringBuilder();
        for (int id : colours) {
            // Each shown button's text is followed by a space, which is why the expected string
            // ends in one.
            if (rgb.findViewById(id).getVisibility() == View.VISIBLE) visible.append(text(rgb.findViewById(id))).append(' ');
        }
        assertEquals("Red Blue Purple White ", visible.toString());
    }

    @Test
    public void lightColoursStillWriteAfterTheUserLeavesAndComesBack() {
        ActivityController<RgbActivity> screen = open(RgbActivity.class, R.id.uiv_color, "0E01");
        screen.pause().stop(); // the Home key
        FakeDsp.idle();
        screen.restart().resume();
        FakeDsp.idle();
        tap(screen.get().findViewById(R.id.tv_red));
        assertEquals(Arrays.asList("0E0001"), dsp.writes());
    }

    /**
     * Opens the screen as open() does, taps its control once it has resumed but before the service
     * connection arrives, and once more after.
     */
    private void tapBeforeTheServiceConnects(Class<? extends Activity> cls, int viewId, String notice, int control, String command) {
        if (main == null) main = dsp.startConnected();
        dsp.reply(notice);
        tap(main.get().findViewById(viewId));
        main.pause();
        // The screen is built from the intent the home page's tap started, without visible() or an
        // idle looper, so its service connection has not arrived yet.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, FakeDsp.started(cls))
                .create().start().postCreate(null).resume();
        dsp.writes();
        screen.get().findViewById(control).performClick();
        // Making the screen visible and running the looper lets the binding arrive; the writes
        // that follow are then dropped without being checked.
        screen.visible();
        main.stop();
        FakeDsp.idle();
        dsp.writes(); // only the synchronize once bound
        tap(screen.get().findViewById(control));
        assertEquals(cls.getSimpleName(), Arrays.asList(command), dsp.writes());
        back(screen);
    }

    @Test
    public void aTapBeforeTheServiceConnectsIsDroppedAndTheScreenWorksOnceItDoes() {
        // Each screen gets the packet that selects its source, plus one control and the command
        // that control should write.
        tapBeforeTheServiceConnects(FmActivity.class, R.id.uiv_mode, "0804", R.id.uiv_next, "030200");
        tapBeforeTheServiceConnects(DabActivity.class, R.id.uiv_mode, "0807", R.id.uiv_next, "030200");
        tapBeforeTheServiceConnects(MusicActivity.class, R.id.uiv_mode, "0802", R.id.uiv_next, "030200");
        tapBeforeTheServiceConnects(RgbActivity.class, R.id.uiv_color, "0E01", R.id.tv_red, "0E0001");
    }
}
