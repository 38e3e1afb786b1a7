package com.valnera.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnera.app.dsp.dsp.BandRecord;
import com.valnera.app.dsp.dsp.CutRecord;
import com.valnera.app.dsp.dsp.Wave31FilterRecord;
import com.valnera.crash.CrashRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The stored records the app looks up by LitePal conditions (the application initialises LitePal):
 * a found record saved again updates its row, a device address stays unique and required, and
 * findAll keeps the order the rows were first saved in.
 */
@RunWith(RobolectricTestRunner.class)
public class LitePalRecordTest {

    @Test
    public void deviceFoundByAddressUpdatedInPlaceAndKeptUnique() {
        assertTrue(new DeviceRecord("AA:BB:CC:00:11:22", "DSP-1", "5A44").save());
        assertTrue(new DeviceRecord("AA:BB:CC:00:11:33", "DSP-2", "5A45").save());

        DeviceRecord found = LitePal.where("address = ?", "AA:BB:CC:00:11:22").findFirst(DeviceRecord.class);
        assertEquals("DSP-1", found.name);
        assertEquals("5A44", found.manufacture_data);
        assertNull(LitePal.where("address = ?", "AA:BB:CC:00:11:44").findFirst(DeviceRecord.class));

        found.name = "DSP-renamed";
        assertTrue(found.save());
        assertEquals(2, LitePal.findAll(DeviceRecord.class).size());
        assertEquals("DSP-renamed",
                LitePal.where("address = ?", "AA:BB:CC:00:11:22").findFirst(DeviceRecord.class).name);

        // a second row for the same address, or one without an address, is refused
        assertFalse(new DeviceRecord("AA:BB:CC:00:11:22", "other", "").save());
        assertFalse(new DeviceRecord(null, "nameless", "").save());
        assertEquals(2, LitePal.findAll(DeviceRecord.class).size());
    }

    @Test
    public void bandAndCutFoundByGradeAndChannelAndResaved() {
        for (int grade = 0; grade < 13; grade++) {
            new BandRecord(grade).save();
        }
        new CutRecord("1").save();
        new CutRecord("2").save();

        // MainFragment looks bands up by String.valueOf(grade) and cuts by channel
        BandRecord band = LitePal.where("grade = ?", String.valueOf(7)).findFirst(BandRecord.class);
        assertEquals("1250", band.frequency);
        band.gain = 9;
        band.q_value = "300";
        band.save();
        BandRecord again = LitePal.where("grade = ?", "7").findFirst(BandRecord.class);
        assertEquals(9, again.gain);
        assertEquals("300", again.q_value);
        assertEquals(13, LitePal.findAll(BandRecord.class).size());

        CutRecord cut = LitePal.where("channel = ?", "2").findFirst(CutRecord.class);
        cut.delay = "120";
        cut.save();
        assertEquals("120", LitePal.where("channel = ?", "2").findFirst(CutRecord.class).delay);
        assertEquals("50", LitePal.where("channel = ?", "1").findFirst(CutRecord.class).delay);
    }

    @Test
    public void findAllKeepsInsertionOrderThroughUpdatesAndDelete() {
        for (int i = 1; i <= 31; i++) {
            new Wave31FilterRecord(String.valueOf(i)).save();
        }
        List<Wave31FilterRecord> bands = LitePal.findAll(Wave31FilterRecord.class);
        bands.get(0).gain = 5;
        bands.get(0).save();
        bands = LitePal.findAll(Wave31FilterRecord.class);
        assertEquals(31, bands.size());
        for (int i = 0; i < 31; i++) {
            assertEquals(String.valueOf(i + 1), bands.get(i).indexNum);
        }
        assertEquals(5, bands.get(0).gain);

        // CrashHandler matches a stored crash by its whole multi-line trace, then deletes sent ones
        String trace = "java.lang.IllegalStateException: x\n\tat a.B.c(B.java:1)\n";
        new CrashRecord("t1", "1.22", "old").save();
        new CrashRecord("t2", "1.23", trace).save();
        assertEquals("t2", LitePal.where("crash =?", trace).findFirst(CrashRecord.class).time);
        CrashRecord old = LitePal.findAll(CrashRecord.class).get(0);
        assertEquals(1, old.delete());
        List<CrashRecord> left = LitePal.findAll(CrashRecord.class);
        assertEquals(1, left.size());
        assertEquals("1.23", left.get(0).version_name);
    }
}
