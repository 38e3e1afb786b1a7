/*
 * Holds the app's device and audio settings for fragments, backing most of them with a private
 * SharedPreferences file named config and exposing them as LiveData kept in a SavedStateHandle.
 * Each get…ListData method seeds its handle key on its first call, usually from the matching
 * preference or a literal default, and then returns the handle's LiveData for that key. Each
 * setter writes the preference with apply() and then posts the value through that getter. Some
 * values live only in the handle, and the plain String and boolean getters read preferences
 * directly. Posting uses postValue, so setters may be called off the main thread.
 */
package com.valnera.app.dsp.fragment;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.valnera.bt.NoticeCharacteristicLiveData;
import com.valnera.database.entity.ServerResult;

import java.util.Arrays;

public class BaseViewModel extends AndroidViewModel {


    /**
     * Last mode passed to setMode, kept only in memory. It starts at 0 on every construction and
     * is not reloaded from MODE, so after recreation getmMode can return 0 while getModeListData
     * reports the saved mode.
     */
    private int mMode = 0;

    private SharedPreferences mSharedPreferences;
    private SavedStateHandle mSavedStateHandle;
    /**
     * Held by reference so screens that share this view model see the same object; it stays null
     * until setNoticeCharacteristicLiveData is called.
     */
    private NoticeCharacteristicLiveData mNoticeCharacteristicLiveData = null;


    public BaseViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application);
        this.mSavedStateHandle = handle;

        // Opened once here; every preference getter and setter below reads and writes this same
        // file.
        mSharedPreferences = application.getSharedPreferences("config", Context.MODE_PRIVATE);
    }


    public String getBleAddress() {
        // Returns the empty string when no address has been saved.
        return mSharedPreferences.getString("BLE_ADDRESS", "");
    }

    public void setBleAddress(String bleAddress) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // getBleAddress call made right afterwards already sees the new value.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("BLE_ADDRESS", bleAddress);
        editor.apply();
    }

    public String getManufactureData() {
        return mSharedPreferences.getString("MANUFACTURE_DATA", "");
    }

    public void setManufactureData(String manufactureData) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("MANUFACTURE_DATA", manufactureData);
        editor.apply();
    }

    public String getA2dpAddress() {
        return mSharedPreferences.getString("A2DP_ADDRESS", "");
    }

    public void setA2dpAddress(String a2dpAddress) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("A2DP_ADDRESS", a2dpAddress);
        editor.apply();
    }

    public boolean getAutoConnect() {
        // Defaults to true when the key has never been written.
        return mSharedPreferences.getBoolean("AUTO_CONNECT", true);
    }

    public void setAutoConnect(boolean isAutoConnect) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("AUTO_CONNECT", isAutoConnect);
        editor.apply();
    }

    public NoticeCharacteristicLiveData getNoticeCharacteristicLiveData() {
        return mNoticeCharacteristicLiveData;
    }

    public void setNoticeCharacteristicLiveData(NoticeCharacteristicLiveData mNoticeCharacteristicLiveData) {
        this.mNoticeCharacteristicLiveData = mNoticeCharacteristicLiveData;
    }

    //静音开关
    public MutableLiveData<Boolean> getMuteListData() {
        // Seeding happens only while the handle lacks the key. After that, preference changes made
        // anywhere other than setMute are not reflected in the LiveData.
        if (!mSavedStateHandle.contains("Mute")) {
            mSavedStateHandle.set("Mute", mSharedPreferences.getBoolean("MUTE", false));
        }
        // getLiveData returns the LiveData bound to this key, so values posted to it are also
        // stored in the handle and survive process recreation.
        return mSavedStateHandle.getLiveData("Mute");
    }

    public void setMute(boolean isMute) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("MUTE", isMute);
        editor.apply();
        // postValue is asynchronous: observers receive the value later on the main thread, and if
        // two posts arrive before dispatch only the last one is delivered. Going through the
        // getter first makes sure the key is seeded before the post.
        getMuteListData().postValue(isMute);
    }

    //音量
    public MutableLiveData<Integer> getVolumeListData() {
        if (!mSavedStateHandle.contains("Volume")) {
            // Falls back to 30 when VOLUME has never been saved.
            mSavedStateHandle.set("Volume", mSharedPreferences.getInt("VOLUME", 30));
        }
        return mSavedStateHandle.getLiveData("Volume");
    }

    public void setVolume(int iVolume) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("VOLUME", iVolume);
        editor.apply();
        // The preference is updated before the post, so an observer that reads VOLUME in its
        // callback sees the new value.
        getVolumeListData().postValue(iVolume);
    }

    //最大音量
    public MutableLiveData<Integer> getMaxVolumeListData() {
        if (!mSavedStateHandle.contains("MaxVolume")) {
            // Falls back to 63 when MAX_VOLUME is absent.
            mSavedStateHandle.set("MaxVolume", mSharedPreferences.getInt("MAX_VOLUME", 63));
        }
        return mSavedStateHandle.getLiveData("MaxVolume");
    }

    public void setMaxVolume(int iVolume) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("MAX_VOLUME", iVolume);
        editor.apply();
        getMaxVolumeListData().postValue(iVolume);
    }

    //系统模式
    public MutableLiveData<Integer> getModeListData() {
        if (!mSavedStateHandle.contains("Mode")) {
            mSavedStateHandle.set("Mode", mSharedPreferences.getInt("MODE", 0));
        }
        return mSavedStateHandle.getLiveData("Mode");
    }

    public void setMode(int iMode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("MODE", iMode);
        // mMode is set before apply(), so getmMode returns the new mode as soon as this call
        // returns.
        mMode = iMode;
        editor.apply();
        getModeListData().postValue(iMode);
    }

    public int getmMode() {
        return mMode;
    }

    //yong yu zhe xie mo shi shi fou cun zai
    public MutableLiveData<int[]> getModeExistLiveData() {
        if (!mSavedStateHandle.contains("ModeExist")) {
            // Ten zero flags with no backing preference and no setter in this class. Callers
            // change them by posting to the returned LiveData, and a handle without saved state
            // starts from zeros again.
            mSavedStateHandle.set("ModeExist", new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        return mSavedStateHandle.getLiveData("ModeExist");
    }

    //灯
    public MutableLiveData<Integer> getLightTypeListData() {
        if (!mSavedStateHandle.contains("LightType")) {
            mSavedStateHandle.set("LightType", mSharedPreferences.getInt("LIGHT_TYPE", 0));
        }
        return mSavedStateHandle.getLiveData("LightType");
    }

    public void setLightType(int iLightType) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("LIGHT_TYPE", iLightType);
        editor.apply();
        getLightTypeListData().postValue(iLightType);
    }

    //高音
    public MutableLiveData<Integer> getTrebleListData() {
        // TREBLE falls back to 0, although its maximum defaults to 14 like the bass, balance and
        // fade maxima, whose current values fall back to 7.
        if (!mSavedStateHandle.contains("Treble")) {
            mSavedStateHandle.set("Treble", mSharedPreferences.getInt("TREBLE", 0));
        }
        return mSavedStateHandle.getLiveData("Treble");
    }

    public void setTreble(int iTreble) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("TREBLE", iTreble);
        editor.apply();
        getTrebleListData().postValue(iTreble);
    }

    //高音最大
    public MutableLiveData<Integer> getTrebleMaxListData() {
        if (!mSavedStateHandle.contains("TrebleMax")) {
            mSavedStateHandle.set("TrebleMax", mSharedPreferences.getInt("TREBLE_MAX", 14));
        }
        return mSavedStateHandle.getLiveData("TrebleMax");
    }

    public void setTrebleMax(int iTreble) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("TREBLE_MAX", iTreble);
        editor.apply();
        getTrebleMaxListData().postValue(iTreble);
    }

    //低音
    public MutableLiveData<Integer> getBassListData() {
        if (!mSavedStateHandle.contains("Bass")) {
            mSavedStateHandle.set("Bass", mSharedPreferences.getInt("BASS", 7));
        }
        return mSavedStateHandle.getLiveData("Bass");
    }

    public void setBass(int iBass) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("BASS", iBass);
        editor.apply();
        getBassListData().postValue(iBass);
    }

    //低音最大
    public MutableLiveData<Integer> getBassMaxListData() {
        if (!mSavedStateHandle.contains("BassMax")) {
            mSavedStateHandle.set("BassMax", mSharedPreferences.getInt("BASS_MAX", 14));
        }
        return mSavedStateHandle.getLiveData("BassMax");
    }

    public void setBassMax(int iBass) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("BASS_MAX", iBass);
        editor.apply();
        getBassMaxListData().postValue(iBass);
    }

    //平衡
    public MutableLiveData<Integer> getBalanceListData() {
        if (!mSavedStateHandle.contains("Balance")) {
            mSavedStateHandle.set("Balance", mSharedPreferences.getInt("BALANCE", 7));
        }
        return mSavedStateHandle.getLiveData("Balance");
    }

    public void setBalance(int iBalance) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("BALANCE", iBalance);
        editor.apply();
        getBalanceListData().postValue(iBalance);
    }

    //平衡最大
    public MutableLiveData<Integer> getBalanceMaxListData() {
        if (!mSavedStateHandle.contains("BalanceMax")) {
            mSavedStateHandle.set("BalanceMax", mSharedPreferences.getInt("BALANCE_MAX", 14));
        }
        return mSavedStateHandle.getLiveData("BalanceMax");
    }

    public void setBalanceMax(int iBalance) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("BALANCE_MAX", iBalance);
        editor.apply();
        getBalanceMaxListData().postValue(iBalance);
    }

    //渐变
    public MutableLiveData<Integer> getFadeListData() {
        if (!mSavedStateHandle.contains("Fade")) {
            mSavedStateHandle.set("Fade", mSharedPreferences.getInt("FADE", 7));
        }
        return mSavedStateHandle.getLiveData("Fade");
    }

    public void setFade(int iFade) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("FADE", iFade);
        editor.apply();
        getFadeListData().postValue(iFade);
    }

    //渐变最大
    public MutableLiveData<Integer> getFadeMaxListData() {
        if (!mSavedStateHandle.contains("FadeMax")) {
            mSavedStateHandle.set("FadeMax", mSharedPreferences.getInt("FADE_MAX", 14));
        }
        return mSavedStateHandle.getLiveData("FadeMax");
    }

    public void setFadeMax(int iFade) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("FADE_MAX", iFade);
        editor.apply();
        getFadeMaxListData().postValue(iFade);
    }


    //eq值
    public MutableLiveData<int[]> getEqValueArrayListData() {
        if (!mSavedStateHandle.contains("EqValueArray")) {
            // Ten entries, the same length as the frequency array below.
            mSavedStateHandle.set("EqValueArray", new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        }
        return mSavedStateHandle.getLiveData("EqValueArray");
    }

    public void setEqValueArray(int[] pEqValue) {
        // Not written to preferences, so the value lasts only as long as the handle's saved state.
        getEqValueArrayListData().postValue(pEqValue);
    }

    //eq频率值
    public MutableLiveData<int[]> getEqFrequencyArrayListData() {
        if (!mSavedStateHandle.contains("EqFrequencyArray")) {
            // Ten ascending defaults, indexed in step with EqValueArray.
            mSavedStateHandle.set("EqFrequencyArray", new int[]{60, 100, 160, 300, 600, 1000, 3000, 5000, 10000, 15000});
        }
        return mSavedStateHandle.getLiveData("EqFrequencyArray");
    }

    public void setEqFrequencyArray(int[] pEqValue) {
        // Like setEqValueArray, this posts the array without persisting it.
        getEqFrequencyArrayListData().postValue(pEqValue);
    }

    //Eq风格
    public MutableLiveData<Integer> getEqStyleListData() {
        if (!mSavedStateHandle.contains("EQStyle")) {
            mSavedStateHandle.set("EQStyle", mSharedPreferences.getInt("EQ_STYLE", 0));
        }
        return mSavedStateHandle.getLiveData("EQStyle");
    }

    public void setEqStyle(int iEqStyle) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("EQ_STYLE", iEqStyle);
        editor.apply();
        getEqStyleListData().postValue(iEqStyle);
    }

    //EQ模式
    public MutableLiveData<Integer> getEQTypeListData() {
        if (!mSavedStateHandle.contains("EQType")) {
            mSavedStateHandle.set("EQType", mSharedPreferences.getInt("EQ_TYPE", 0));
        }
        return mSavedStateHandle.getLiveData("EQType");
    }

    public void setEqType(int iEqType) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("EQ_TYPE", iEqType);
        editor.apply();
        getEQTypeListData().postValue(iEqType);
    }

    //FmBand
    public MutableLiveData<Integer> getFmBandListData() {
        if (!mSavedStateHandle.contains("FmBand")) {
            // FM_BAND falls back to 1 when it has never been saved.
            mSavedStateHandle.set("FmBand", mSharedPreferences.getInt("FM_BAND", 1));
        }
        return mSavedStateHandle.getLiveData("FmBand");
    }

    public void setFmBand(int iBand) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("FM_BAND", iBand);
        editor.apply();
        getFmBandListData().postValue(iBand);
    }


    //Fm电台
    public MutableLiveData<Integer> getFmChannelListData() {
        if (!mSavedStateHandle.contains("FmChannel")) {
            // The preference key FM_Channel is in mixed case, and setFmChannel writes the same
            // spelling, so the two must change together.
            mSavedStateHandle.set("FmChannel", mSharedPreferences.getInt("FM_Channel", 8750));
        }
        return mSavedStateHandle.getLiveData("FmChannel");
    }

    public void setFmChannel(int iChannel) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("FM_Channel", iChannel);
        editor.apply();
        getFmChannelListData().postValue(iChannel);
    }

    //Am电台
    public MutableLiveData<Integer> getAmChannelListData() {
        if (!mSavedStateHandle.contains("AmChannel")) {
            // AM_Channel must likewise match the key written in setAmChannel.
            mSavedStateHandle.set("AmChannel", mSharedPreferences.getInt("AM_Channel", 522));
        }
        return mSavedStateHandle.getLiveData("AmChannel");
    }

    public void setAmChannel(int iChannel) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("AM_Channel", iChannel);
        editor.apply();
        getAmChannelListData().postValue(iChannel);
    }


    //6BandFM
    public MutableLiveData<String[]> getFmBandChannelArrayListData() {
        if (!mSavedStateHandle.contains("FmBandChannelArray")) {
            // Eighteen default entries, seeded from literals rather than from FM_Array, so what
            // setFmBandChannelArray saves is not read back here.
            mSavedStateHandle.set("FmBandChannelArray", new String[]{"87.5", "87.5", "87.5", "87.5", "87.5", "87.5",
                    "87.5", "87.5", "87.5", "87.5", "87.5", "87.5", "87.5", "87.5", "87.5", "87.5", "87.5", "87.5"});
        }
        return mSavedStateHandle.getLiveData("FmBandChannelArray");
    }

    public void setFmBandChannelArray(String[] pChannelArray) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Stored as one string through Arrays.toString; for example, {"87.5", "90.1"} becomes
        // "[87.5, 90.1]". No code in this class parses it back.
        editor.putString("FM_Array", Arrays.toString(pChannelArray));
        editor.apply();
        getFmBandChannelArrayListData().postValue(pChannelArray);
    }


    //6BandAM
    public MutableLiveData<String[]> getAmStationArrayListData() {
        if (!mSavedStateHandle.contains("AmStationArray")) {
            // Twelve default entries; this class has no setter and no preference key for them.
            mSavedStateHandle.set("AmStationArray", new String[]{"87.5", "87.5", "87.5", "87.5", "87.5", "87.5",
                    "87.5", "87.5", "87.5", "87.5", "87.5", "87.5"});
        }
        return mSavedStateHandle.getLiveData("AmStationArray");
    }



    //音乐播放状态
    public MutableLiveData<Boolean> getMusicStateListData() {
        if (!mSavedStateHandle.contains("MusicState")) {
            // Seeded with false, not from MUSIC_STATE. The same holds for the play mode, title,
            // duration and position below, whose setters write preferences that these getters
            // never read.
            mSavedStateHandle.set("MusicState", false);
        }
        return mSavedStateHandle.getLiveData("MusicState");
    }

    public void setMusicState(boolean iState) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("MUSIC_STATE", iState);
        editor.apply();
        getMusicStateListData().postValue(iState);
    }

    //播放模式
    public MutableLiveData<Integer> getMusicPlayModeListData() {
        if (!mSavedStateHandle.contains("MusicPlayMode")) {
            mSavedStateHandle.set("MusicPlayMode", 0);
        }
        return mSavedStateHandle.getLiveData("MusicPlayMode");
    }

    public void setMusicPlayMode(int iPlayMode) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("MUSIC_PLAY_MODE", iPlayMode);
        editor.apply();
        getMusicPlayModeListData().postValue(iPlayMode);
    }

    //音乐标题
    public MutableLiveData<String> getMusicTitleListData() {
        if (!mSavedStateHandle.contains("MusicTitle")) {
            mSavedStateHandle.set("MusicTitle", "");
        }
        return mSavedStateHandle.getLiveData("MusicTitle");
    }

    public void setMusicTitle(String sTitle) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("MUSIC_TITLE", sTitle);
        editor.apply();
        getMusicTitleListData().postValue(sTitle);
    }

    //音乐总时长
    public MutableLiveData<Integer> getMusicDurationListData() {
        if (!mSavedStateHandle.contains("MusicDuration")) {
            mSavedStateHandle.set("MusicDuration", 0);
        }
        return mSavedStateHandle.getLiveData("MusicDuration");
    }

    public void setMusicDuration(int iDuration) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("MUSIC_DURATION", iDuration);
        editor.apply();
        getMusicDurationListData().postValue(iDuration);
    }

    //音乐当前时长
    public MutableLiveData<Integer> getMusicPositionListData() {
        if (!mSavedStateHandle.contains("MusicPosition")) {
            mSavedStateHandle.set("MusicPosition", 0);
        }
        return mSavedStateHandle.getLiveData("MusicPosition");
    }

    public void setMusicPosition(int iPosition) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("MUSIC_POSITION", iPosition);
        editor.apply();
        getMusicPositionListData().postValue(iPosition);
    }

    //DAB
    public MutableLiveData<Integer> getDabChannelListData() {
        // This class has no setter for the DAB values; callers post to the returned LiveData
        // directly.
        if (!mSavedStateHandle.contains("DabChannel")) {
            mSavedStateHandle.set("DabChannel", 0);
        }
        return mSavedStateHandle.getLiveData("DabChannel");
    }

    public MutableLiveData<String> getDabNameListData() {
        if (!mSavedStateHandle.contains("DabName")) {
            mSavedStateHandle.set("DabName", "");
        }
        return mSavedStateHandle.getLiveData("DabName");
    }


    //DspEq风格
    public MutableLiveData<Integer> getDspEqStyleListData() {
        if (!mSavedStateHandle.contains("DspEqStyle")) {
            // Seeded with 0 and kept only in the handle.
            mSavedStateHandle.set("DspEqStyle", 0);
        }
        return mSavedStateHandle.getLiveData("DspEqStyle");
    }

    /**
     * Writes the payload under a key for each device (devId "7" gives DEV_DATA_7), and also stores
     * it as the current-device result.
     */
    public void setDevServerData(String data, String devId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("DEV_DATA_" + devId, data);
        // setCuDevServerResult opens and applies its own editor, so CU_DEV_DATA reaches memory
        // before this method's DEV_DATA_ key does.
        setCuDevServerResult(data);
        editor.apply();
        // The shared LiveData receives the string no matter which device it belongs to.
        getDevServerData().postValue(data);
    }

    public MutableLiveData<String> getDevServerData() {
        if (!mSavedStateHandle.contains("DevSetData")) {
            mSavedStateHandle.set("DevSetData", "");
        }
        return mSavedStateHandle.getLiveData("DevSetData");
    }

    public void setDevServerObj(ServerResult obj) {
        // Only posts the object; nothing is written to preferences.
        getDevServerObj().postValue(obj);
    }

    public MutableLiveData<ServerResult> getDevServerObj() {
        if (!mSavedStateHandle.contains("DevSetObj")) {
            // The LiveData starts out holding null, so observers must allow for a missing result.
            mSavedStateHandle.set("DevSetObj", null);
        }
        return mSavedStateHandle.getLiveData("DevSetObj");
    }

    public String getDevServerDataSP(String devId) {
        // Seeds the shared DevSetData key as a side effect only. The return value comes solely
        // from the device's own preference, or is the empty string if that device has none.
        if (!mSavedStateHandle.contains("DevSetData")) {
            mSavedStateHandle.set("DevSetData", "");
        }
        return mSharedPreferences.getString("DEV_DATA_" + devId, "");
    }

    public void setCuDevServerResult(String data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // A single slot that each call overwrites, whichever device the data came from.
        editor.putString("CU_DEV_DATA", data);
        editor.apply();
    }

    public String getCuDevServerResult() {
        // Returns the last data stored by setCuDevServerResult, whether called directly or through
        // setDevServerData, or the empty string if none was stored.
        return mSharedPreferences.getString("CU_DEV_DATA", "");
    }


}
