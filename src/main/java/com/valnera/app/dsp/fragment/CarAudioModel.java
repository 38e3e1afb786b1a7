/*
 * Holds the state of a car audio unit in public mutable fields, with int codes for source mode, EQ
 * type and style, light colour and music play mode. The constructor sets its fields to zero,
 * false, an empty list or an empty string, so a new instance starts in MODE_POWER_OFF with
 * EQ_STYLE_NORMAL, LIGHT_NORMAL and MUSIC_PLAY_MODE_LOOP. Callers read and write the fields
 * directly; the class has no methods that check or link them.
 */
package com.valnera.app.dsp.fragment;

import com.valnera.app.dsp.equtils.EQParameters;

import java.util.ArrayList;
import java.util.List;

public class CarAudioModel {

    /**
     * EQ type codes are declared out of value order: FOUR is 0, SIX 1, THIRTEEN 2 and TEN 6.
     */
    public static final int EQ_TYPE_CHANNEL = 3;
    public static final int EQ_TYPE_CHANNEL_FIVE = 4;
    public static final int EQ_TYPE_CHANNEL_SIX = 5;
    public static final int EQ_TYPE_FOUR = 0;
    public static final int EQ_TYPE_SIX = 1;
    public static final int EQ_TYPE_TEN = 6;
    public static final int EQ_TYPE_THIRTEEN = 2;
    /**
     * Light codes run from 0 to 4, and the constructor's default of 0 selects LIGHT_NORMAL.
     */
    public static final int LIGHT_GB = 3;
    public static final int LIGHT_NORMAL = 0;
    public static final int LIGHT_RB = 4;
    public static final int LIGHT_RG = 2;
    public static final int LIGHT_RGB = 1;
    /**
     * Mode codes run from 0 to 12, and the constructor's default of 0 selects MODE_POWER_OFF.
     */
    public static final int MODE_AM = 12;
    public static final int MODE_AUX = 6;
    public static final int MODE_BT = 5;
    public static final int MODE_DAB = 7;
    public static final int MODE_DISC = 8;
    public static final int MODE_FLASH = 10;
    public static final int MODE_FM = 4;
    public static final int MODE_FREE = 11;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_POWER_OFF = 0;
    public static final int MODE_SD = 3;
    public static final int MODE_SPDIF = 9;
    public static final int MODE_USB = 2;
    public List<EQParameters> mEQParametersList;
    public List<String> mFmStationList;
    /**
     * The constructor never assigns this field, so it keeps Java's default of false.
     */
    public boolean mPower;

    public CarAudioModel() {
        this.mMute = false;
        this.mVolume = 0;
        // Volume starts at 0 with a stored maximum of 63.
        this.mMaxVolume = 63;
        this.mMode = 0;
        this.mEQStyle = 0;
        this.mEQType = 0;
        this.mLightType = 0;
        this.mTreble = 0;
        this.mBass = 0;
        this.mBalance = 0;
        this.mFade = 0;
        // Both lists start empty rather than null, so callers can iterate them at once.
        this.mEQParametersList = new ArrayList();
        this.mFmBand = 0;
        this.mFmChannel = 0;
        this.mFmStationList = new ArrayList();
        this.mMusicPlayMode = 0;
        // The title starts as an empty string rather than null.
        this.mMusicTitle = "";
        this.mMusicDuration = 0;
        this.mMusicPosition = 0;
    }

    public static final int EQ_STYLE_CLASSIC = 4;
    public static final int EQ_STYLE_COUNTRY_OR_NEWS = 5;
    public static final int EQ_STYLE_CUSTOM = 6;
    public static final int EQ_STYLE_JAZZ = 3;
    public static final int EQ_STYLE_NORMAL = 0;
    public static final int EQ_STYLE_POPULAR = 1;
    public static final int EQ_STYLE_ROCK = 2;
    public static final int MUSIC_PLAY_MODE_BROWSE = 1;
    public static final int MUSIC_PLAY_MODE_LOOP = 0;
    public static final int MUSIC_PLAY_MODE_RANDOM = 3;
    public static final int MUSIC_PLAY_MODE_SINGLE = 2;
    public int mBalance;
    public int mBass;
    public int mEQStyle;
    public int mEQType;
    public int mFade;
    public int mFmBand;
    public int mFmChannel;
    public int mLightType;
    public int mMaxVolume;
    public int mMode;
    public boolean mMute;
    public int mMusicDuration;
    public int mMusicPlayMode;
    public int mMusicPosition;
    public String mMusicTitle;
    public int mTreble;
    public int mVolume;
}
