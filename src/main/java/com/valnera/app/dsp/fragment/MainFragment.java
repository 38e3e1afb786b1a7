/*
 * Hosts the main screen: a six-page ViewPager2 under a header bar, three tab toggles, and power
 * and setup buttons. Every device notification that reaches notice is first passed to each child
 * page. Its hex form is then matched by prefix against OrderSet constants and decoded into the
 * shared view model, or into LitePal BandRecord and CutRecord rows. mDevType is set by
 * noticeMenuShow from one digit in an advertised string, and decides which page the loudness and
 * EQ tabs open. onCreateView builds the view tree once and returns the cached root on later calls.
 */
package com.valnera.app.dsp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.dialog.SetupAlertDialog;
import com.valnera.app.dsp.dsp.BandRecord;
import com.valnera.app.dsp.dsp.CutRecord;
import com.valnera.bt.Convert;
import com.valnera.widget.UIImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

public class MainFragment extends BaseFragment{
    /**
     * Header bar (rl_top), shown for pages 0 to 2 and hidden for pages 3 to 5 by the page
     * callback.
     */
    private RelativeLayout vlHeadView;
    /**
     * Pager holding six pages; user swiping is turned off, so pages change only through tab clicks
     * or code in notice.
     */
    private ViewPager2 vp_content;

    private UIImageView uiv_power;
    private UIImageView uiv_setup;
    private TextView tv_data;

    /**
     * Tab toggles whose checked state is set only by onPageSelected, never by the click handler,
     * so clicks and programmatic page changes mark the tabs the same way.
     */
    private CheckedTextView ctv_tab_home;
    private CheckedTextView ctv_tab_loudness;
    private CheckedTextView ctv_tab_eq;

    /**
     * References to the pages, kept so notice can forward packets to them; they stay null until
     * onCreateView first runs, which is why notice tests each one.
     */
    private EQFragment mEQFragment;
    private Loudness31And5Fragment mLoudness31Fragment;
    private LoudnessFragment mLoudnessFragment;
    private HomeFragment mHomeFragment;
    private EQ31Fragment mEQ31Fragment;
    private Loudness31And8Fragment mLd31And8Fragment;

    /**
     * Cleared on the first EQ tab click, so the loading indicator appears once per fragment
     * instance.
     */
    private boolean isFirstClickTab = true;

    /**
     * GONE rather than INVISIBLE, so the pager takes over the space the header used.
     */
    private void setHeadViewShow(boolean isShow){
        vlHeadView.setVisibility(isShow?View.VISIBLE:View.GONE);
    }


    /**
     * One listener shared by the five clickable views and dispatched on view id; page numbers
     * match the order pages are added in onCreateView.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ctv_tab_home:
                    {
                        // smoothScroll false jumps straight to the page without animating through
                        // the pages in between.
                        vp_content.setCurrentItem(0,false);
                    }
                    break;
                case R.id.ctv_tab_loudness:
                    {
                        // Chooses the loudness page by device type: 5 opens page 3
                        // (Loudness31And5Fragment), 6 opens page 5 (Loudness31And8Fragment), any
                        // other value opens page 1 (LoudnessFragment). With the default mDevType
                        // of 6 the tab opens page 5 until noticeMenuShow changes it.
                        if (mDevType == 5)
                            vp_content.setCurrentItem(3,false);
                        else if (mDevType == 6)
                            vp_content.setCurrentItem(5,false);
                        else
                            vp_content.setCurrentItem(1,false);
                    }
                    break;
                case R.id.ctv_tab_eq:
                    {
                        // Shows the activity's loading indicator only on the first click; later
                        // clicks skip it because the flag is cleared here.
                        if (isFirstClickTab) {
                            showActivityLoading();
                            isFirstClickTab = false;
                        }
                        // Device types 5 and 6 share EQ31Fragment at page 4; every other type uses
                        // EQFragment at page 2.
                        if (mDevType == 5 || mDevType == 6)
                        vp_content.setCurrentItem(4,false);
                        else
                            vp_content.setCurrentItem(2,false);
                    }
                    break;
                case R.id.uiv_power:
                    {
                        // Only sends the power command; the icon changes later, when notice
                        // receives a power-off or mode packet.
                        mIMain.writeData(OrderSet.write_power);
                    }
                    break;
                case R.id.uiv_setup:
                {
                    // A new dialog is built on each click and given mIMain so it can send its own
                    // commands.
                    new SetupAlertDialog(getContext(),mIMain).show();
                }
                break;
            }
        }
    };

    /**
     * Builds the views only when mRootView is null; on later calls the same view tree and pages
     * are returned, so state set by notice survives view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_main, container, false);

            vp_content = mRootView.findViewById(R.id.vp_content);
            vlHeadView = mRootView.findViewById(R.id.rl_top);

            // Keeps one page on each side of the current one alive, so neighbouring pages are not
            // rebuilt on every tab switch.
            vp_content.setOffscreenPageLimit(1);
            vp_content.setUserInputEnabled(false);

            // The order of adds fixes page indices: 0 home, 1 loudness, 2 EQ, 3 Loudness31And5, 4
            // EQ31, 5 Loudness31And8. The click handler, onPageSelected and notice all rely on
            // these numbers.
            List<BaseFragment> items = new ArrayList<>();
            FragmentAdapter adapter;

            // Each page is stored in its field as it is added, so notice forwards to the same
            // instances the adapter shows.
            items.add(mHomeFragment = new HomeFragment());
            items.add(mLoudnessFragment = new LoudnessFragment());
            items.add(mEQFragment = new EQFragment());
            items.add(mLoudness31Fragment = new Loudness31And5Fragment());
            items.add(mEQ31Fragment = new EQ31Fragment());
            items.add(mLd31And8Fragment = new Loudness31And8Fragment());
            // initDataList is called on this page only, before the adapter is attached.
            mLd31And8Fragment.initDataList();

            // Using the child fragment manager and this fragment's lifecycle ties the pages to
            // this fragment rather than to the activity.
            adapter = new FragmentAdapter(getChildFragmentManager(), getLifecycle(), items);
            vp_content.setAdapter(adapter);
            // Keeps header visibility and tab checks in line with the shown page. This runs for
            // both tab clicks and setCurrentItem calls made in notice.
            vp_content.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // Pages 3 and 5 check the loudness tab and page 4 checks the EQ tab, like
                    // their standard pages 1 and 2, but they hide the header.
                    switch (position){
                        case 0:
                            {
                                setHeadViewShow(true);
                                ctv_tab_home.setChecked(true);
                                ctv_tab_loudness.setChecked(false);
                                ctv_tab_eq.setChecked(false);
                            }
                            break;
                        case 1:
                            {
                                setHeadViewShow(true);
                                ctv_tab_home.setChecked(false);
                                ctv_tab_loudness.setChecked(true);
                                ctv_tab_eq.setChecked(false);
                            }
                            break;
                        case 2:
                            {
                                setHeadViewShow(true);
                                ctv_tab_home.setChecked(false);
                                ctv_tab_loudness.setChecked(false);
                                ctv_tab_eq.setChecked(true);
                            }
                            break;
                        case 3:
                            {
                                setHeadViewShow(false);
                                ctv_tab_home.setChecked(false);
                                ctv_tab_loudness.setChecked(true);
                                ctv_tab_eq.setChecked(false);
                            }
                            break;
                        case 4:
                            {
                                setHeadViewShow(false);
                                ctv_tab_home.setChecked(false);
                                ctv_tab_loudness.setChecked(false);
                                ctv_tab_eq.setChecked(true);
                            }
                            break;
                        case 5:
                            {
                                setHeadViewShow(false);
                                ctv_tab_home.setChecked(false);
                                ctv_tab_loudness.setChecked(true);
                                ctv_tab_eq.setChecked(false);
                            }
                            break;
                    }
                }
            });

            // The callback above reads these three tab fields when it fires, so they must be
            // assigned before any page selection reaches it.
            ctv_tab_home = mRootView.findViewById(R.id.ctv_tab_home);
            ctv_tab_home.setOnClickListener(mOnClickListener);

            ctv_tab_loudness = mRootView.findViewById(R.id.ctv_tab_loudness);
            ctv_tab_loudness.setOnClickListener(mOnClickListener);

            ctv_tab_eq = mRootView.findViewById(R.id.ctv_tab_eq);
            ctv_tab_eq.setOnClickListener(mOnClickListener);

            uiv_power = mRootView.findViewById(R.id.uiv_power);
            uiv_power.setOnClickListener(mOnClickListener);

            uiv_setup = mRootView.findViewById(R.id.uiv_setup);
            uiv_setup.setOnClickListener(mOnClickListener);

            tv_data = mRootView.findViewById(R.id.tv_data);
            // tv_data is hidden as soon as it is found.
            tv_data.setVisibility(View.GONE);
        }


        // A reused root may still be attached to a previous container; a View can have only one
        // parent, and adding it again would throw IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * Collects hex chunks of a music title across several packets until a stop chunk arrives.
     */
    private String name_unicode_hex = "";


    /**
     * Device type chosen by noticeMenuShow; only 5 and 6 get their own pages. It starts at 6.
     */
    private int mDevType = 6;

    /**
     * Every child page gets every packet before any prefix is tested, so pages see packets whether
     * or not this method also handles them. Any exception thrown while decoding (a payload too
     * short for a substring, a bad number) is caught at the end, which drops only the rest of this
     * packet's handling.
     */
    @Override
    public void notice(String address, UUID uuid, byte[] data) {
        try {
            if (mEQ31Fragment != null)
                mEQ31Fragment.notice(address, uuid, data);
            if (mHomeFragment != null){
                mHomeFragment.notice(address, uuid, data);
            }
            if (mLoudnessFragment != null){
                mLoudnessFragment.notice(address, uuid, data);
            }
            if (mEQFragment != null)
                mEQFragment.notice(address, uuid, data);
            if (mLoudness31Fragment != null)
                mLoudness31Fragment.notice(address, uuid, data);
            if (mLd31And8Fragment != null)
                mLd31And8Fragment.notice(address, uuid, data);
            // Two hex characters per byte, so characters 4 to 6 are data[2], 6 to 8 are data[3],
            // and so on. Upper case means the OrderSet prefixes must be written in upper case to
            // match.
            String value = Convert.bytesToHexString(data).toUpperCase();

            // An else-if chain where the first matching prefix wins; if one constant were a prefix
            // of another, the longer one would have to be tested first.
            if (value.startsWith(OrderSet.notice_no_light)) {
                mBaseViewModel.setLightType(CarAudioModel.LIGHT_NORMAL);
            } else if (value.startsWith(OrderSet.notice_rgb)) {
                mBaseViewModel.setLightType(CarAudioModel.LIGHT_RGB);
            } else if (value.startsWith(OrderSet.notice_rg)) {
                mBaseViewModel.setLightType(CarAudioModel.LIGHT_RG);
            } else if (value.startsWith(OrderSet.notice_gb)) {
                mBaseViewModel.setLightType(CarAudioModel.LIGHT_GB);
            } else if (value.startsWith(OrderSet.notice_rb)) {
                mBaseViewModel.setLightType(CarAudioModel.LIGHT_RB);
            } else if (value.startsWith(OrderSet.notice_power_off)) {
                // Drawable level 0 follows power-off and level 1 follows any source-mode packet
                // below, so the icon shows on whenever a mode is reported.
                uiv_power.getDrawable().setLevel(0);
                mBaseViewModel.setMode(CarAudioModel.MODE_POWER_OFF);
            } else if (value.startsWith(OrderSet.notice_mode)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_NORMAL);
            } else if (value.startsWith(OrderSet.notice_usb)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_USB);
            } else if (value.startsWith(OrderSet.notice_sd)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_SD);
            } else if (value.startsWith(OrderSet.notice_fm)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_FM);
            } else if (value.startsWith(OrderSet.notice_bt)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_BT);
            } else if (value.startsWith(OrderSet.notice_aux)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_AUX);
            } else if (value.startsWith(OrderSet.notice_dab)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_DAB);
            } else if (value.startsWith(OrderSet.notice_disc)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_DISC);
            } else if (value.startsWith(OrderSet.notice_spdif)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_SPDIF);
            } else if (value.startsWith(OrderSet.notice_flash)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_FLASH);
            } else if (value.startsWith(OrderSet.notice_free)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_FREE);
            } else if (value.startsWith(OrderSet.notice_am)) {
                uiv_power.getDrawable().setLevel(1);
                mBaseViewModel.setMode(CarAudioModel.MODE_AM);
            } else if (value.startsWith(OrderSet.notice_volume)) {
                // Volume is data[2]; the maximum is data[3], read only when the hex string has at
                // least 8 characters (4 bytes). For example, bytes 0F 1E in positions 2 and 3 give
                // volume 15 and maximum 30.
                mBaseViewModel.setVolume(Integer.valueOf(value.substring(4, 6), 16));
                if (value.length() >= 8)
                    mBaseViewModel.setMaxVolume(Integer.valueOf(value.substring(6, 8), 16));
            }else if (value.startsWith(OrderSet.notice_current_music_name_unicode_stop)) {
                // The final chunk appends its hex from byte 4 on, converts the whole buffer to
                // text, publishes the title and clears the buffer for the next title.
                name_unicode_hex = name_unicode_hex + value.substring(8);
                String name = Convert.notice2unicode(name_unicode_hex);
                mBaseViewModel.setMusicTitle(Convert.unicodeToString(name));
                name_unicode_hex = "";
            } else if (value.startsWith(OrderSet.notice_current_music_name_unicode)){
                // Middle chunks only append their hex from byte 4 on; nothing is published until
                // the stop chunk.
                name_unicode_hex = name_unicode_hex + value.substring(8);
            } else if (value.startsWith(OrderSet.notice_current_music)){
                // A current-music packet throws away any half-built title.
                name_unicode_hex = "";
            } else if (value.startsWith(OrderSet.notice_music_current_position)){
                // Position is bytes 2 and 3 and duration bytes 4 and 5, both big-endian. For
                // example, 00 3C 01 2C gives position 60 and duration 300.
                mBaseViewModel.setMusicPosition(Integer.valueOf(value.substring(4,8),16));
                mBaseViewModel.setMusicDuration(Integer.valueOf(value.substring(8,12),16));
            } else if (value.startsWith(OrderSet.notice_fm_channel)){
                // Channel is bytes 2 and 3 big-endian; the band byte 4 is read only when the hex
                // string has at least 10 characters.
                mBaseViewModel.setFmChannel(Integer.valueOf(value.substring(4,8),16));
                if (value.length() >= 10)
                    mBaseViewModel.setFmBand(Integer.valueOf(value.substring(8,10),16));
            } else if (value.startsWith(OrderSet.notice_fm_band_channel_array)) {
                // each channel is two bytes, low byte first
                mBaseViewModel.setFmBand(Integer.valueOf(value.substring(4,6),16));
                // Band is byte 2; six channels follow in bytes 3 to 14, so at least 15 bytes are
                // needed. For example, bytes 2A 22 form "222A" = 8746, shown as "87.46".
                // String.format uses the default locale, so the separator may be a comma.
                String[]  fmChannelArray = new String[6];
                fmChannelArray[0] = String.format("%.2f", Integer.parseInt(value.substring(8, 10) + value.substring(6, 8), 16) / 100f);
                fmChannelArray[1] = String.format("%.2f", Integer.parseInt(value.substring(12, 14) + value.substring(10, 12), 16) / 100f);
                fmChannelArray[2] = String.format("%.2f", Integer.parseInt(value.substring(16, 18) + value.substring(14, 16), 16) / 100f);
                fmChannelArray[3] = String.format("%.2f", Integer.parseInt(value.substring(20, 22) + value.substring(18, 20), 16) / 100f);
                fmChannelArray[4] = String.format("%.2f", Integer.parseInt(value.substring(24, 26) + value.substring(22, 24), 16) / 100f);
                fmChannelArray[5] = String.format("%.2f", Integer.parseInt(value.substring(28, 30) + value.substring(26, 28), 16) / 100f);
                mBaseViewModel.setFmBandChannelArray(fmChannelArray);
            } else if (value.startsWith(OrderSet.notice_bass)) {
                // Maximum is data[3] and is written only when it differs from the current value,
                // which avoids republishing an unchanged maximum; the value itself is data[2].
                if (data.length >= 4) {
                    int max = data[3] & 0xFF;
                    if (mBaseViewModel.getBassMaxListData().getValue() != max)
                        mBaseViewModel.setBassMax(max);
                }
                mBaseViewModel.setBass(Integer.valueOf(value.substring(4, 6), 16));
            } else if (value.startsWith(OrderSet.notice_treble)) {
                if (data.length >= 4) {
                    int max = data[3] & 0xFF;
                    if (mBaseViewModel.getTrebleMaxListData().getValue() != max)
                        mBaseViewModel.setTrebleMax(max);
                }
                mBaseViewModel.setTreble(Integer.valueOf(value.substring(4, 6), 16));
            } else if (value.startsWith(OrderSet.notice_bal)) {
                if (data.length >= 4) {
                    int max = data[3] & 0xFF;
                    if (mBaseViewModel.getBalanceMaxListData().getValue() != max)
                        mBaseViewModel.setBalanceMax(max);
                }
                mBaseViewModel.setBalance(Integer.valueOf(value.substring(4, 6), 16));
            } else if (value.startsWith(OrderSet.notice_fad)) {
                if (data.length >= 4) {
                    int max = data[3] & 0xFF;
                    if (mBaseViewModel.getFadeMaxListData().getValue() != max)
                        mBaseViewModel.setFadeMax(max);
                }
                mBaseViewModel.setFade(Integer.valueOf(value.substring(4, 6), 16));
            } else if (value.startsWith(OrderSet.notice_eq_value)) {
                int[] eqValues = mBaseViewModel.getEqValueArrayListData().getValue();
                // The band index in bytes 2 and 3 is parsed as decimal digits, not hex, so "0009"
                // gives 9, while "000A" throws and ends handling of the packet.
                int position = Integer.parseInt(value.substring(4, 8));

                // Updates one band only when the array exists and the index is in range. The array
                // from the LiveData is changed in place and set again so observers are notified.
                if (eqValues != null && eqValues.length > position) {
                    eqValues[position] = Integer.valueOf(value.substring(8, 10), 16);
                    mBaseViewModel.setEqValueArray(eqValues);
                }
            } else if (value.startsWith(OrderSet.notice_eq_reset)) {
                // A reset publishes ten zero bands, whatever length the current array has.
                mBaseViewModel.setEqValueArray(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            }  else if (value.startsWith(OrderSet.notice_ten_eq_value)) {
                // Ten band levels come from bytes 2 to 11, each shifted by 7, so raw 0x00 gives
                // -7, 0x07 gives 0 and 0x0E gives 7.
                int[] eqValues = new int[10];
                eqValues[0] = Integer.parseInt(value.substring(4, 6),16) - 7;
                eqValues[1] = Integer.parseInt(value.substring(6, 8),16) - 7;
                eqValues[2] = Integer.parseInt(value.substring(8, 10),16) - 7;
                eqValues[3] = Integer.parseInt(value.substring(10, 12),16) - 7;
                eqValues[4] = Integer.parseInt(value.substring(12, 14),16) - 7;
                eqValues[5] = Integer.parseInt(value.substring(14, 16),16) - 7;
                eqValues[6] = Integer.parseInt(value.substring(16, 18),16) - 7;
                eqValues[7] = Integer.parseInt(value.substring(18, 20),16) - 7;
                eqValues[8] = Integer.parseInt(value.substring(20, 22),16) - 7;
                eqValues[9] = Integer.parseInt(value.substring(22, 24),16) - 7;

                mBaseViewModel.setEqValueArray(eqValues);
            } else if (value.startsWith(OrderSet.notice_ten_eq_title_one)) {
                // The first half of the band frequencies: indices 0 to 4 from bytes 3 to 12, two
                // bytes each big-endian, with byte 2 skipped. For example, "0064" gives 100. An
                // array of six or more entries must already exist.
                int[] eqFrequencyValues = mBaseViewModel.getEqFrequencyArrayListData().getValue();
                if (eqFrequencyValues != null && eqFrequencyValues.length > 5) {
                    eqFrequencyValues[0] = Integer.parseInt(value.substring(6, 10),16);
                    eqFrequencyValues[1] = Integer.parseInt(value.substring(10, 14),16);
                    eqFrequencyValues[2] = Integer.parseInt(value.substring(14, 18),16);
                    eqFrequencyValues[3] = Integer.parseInt(value.substring(18, 22),16);
                    eqFrequencyValues[4] = Integer.parseInt(value.substring(22, 26),16);
                    mBaseViewModel.setEqFrequencyArray(eqFrequencyValues);
                }
            } else if (value.startsWith(OrderSet.notice_ten_eq_title_two)) {
                // The second half fills indices 5 to 9 from the same byte positions, so both
                // halves are needed for a full set of ten.
                int[] eqFrequencyValues = mBaseViewModel.getEqFrequencyArrayListData().getValue();
                if (eqFrequencyValues != null && eqFrequencyValues.length > 5) {
                    eqFrequencyValues[5] = Integer.parseInt(value.substring(6, 10),16);
                    eqFrequencyValues[6] = Integer.parseInt(value.substring(10, 14),16);
                    eqFrequencyValues[7] = Integer.parseInt(value.substring(14, 18),16);
                    eqFrequencyValues[8] = Integer.parseInt(value.substring(18, 22),16);
                    eqFrequencyValues[9] = Integer.parseInt(value.substring(22, 26),16);
                    mBaseViewModel.setEqFrequencyArray(eqFrequencyValues);
                }
            } else if (value.startsWith(OrderSet.notice_eq_normal)) {
                // Each preset packet maps to one style constant; any payload after the prefix is
                // ignored.
                mBaseViewModel.setEqStyle(CarAudioModel.EQ_STYLE_NORMAL);
            } else if (value.startsWith(OrderSet.notice_eq_popular)) {
                mBaseViewModel.setEqStyle(CarAudioModel.EQ_STYLE_POPULAR);
            } else if (value.startsWith(OrderSet.notice_eq_rock)) {
                mBaseViewModel.setEqStyle(CarAudioModel.EQ_STYLE_ROCK);
            } else if (value.startsWith(OrderSet.notice_eq_jazz)) {
                mBaseViewModel.setEqStyle(CarAudioModel.EQ_STYLE_JAZZ);
            } else if (value.startsWith(OrderSet.notice_eq_classic)) {
                mBaseViewModel.setEqStyle(CarAudioModel.EQ_STYLE_CLASSIC);
            } else if (value.startsWith(OrderSet.notice_eq_country_or_news)) {
                mBaseViewModel.setEqStyle(CarAudioModel.EQ_STYLE_COUNTRY_OR_NEWS);
            } else if (value.startsWith(OrderSet.notice_eq_user)) {
                mBaseViewModel.setEqStyle(CarAudioModel.EQ_STYLE_CUSTOM);
            } else if (value.startsWith(OrderSet.notice_mute_on)) {
                // Mute on goes through setMute, while mute off writes the LiveData directly.
                mBaseViewModel.setMute(true);
            } else if (value.startsWith(OrderSet.notice_mute_off)) {
                mBaseViewModel.getMuteListData().setValue(false);
            } else if (value.startsWith(OrderSet.notice_band)) {
                // Band is byte 2, stored in the same field the FM channel packets fill.
                mBaseViewModel.setFmBand(Integer.valueOf(value.substring(4,6),16));
            } else if (value.startsWith(OrderSet.notice_dab_frequency_station)) {
                // DAB channel is bytes 2 to 4 read as one 24-bit big-endian value.
                mBaseViewModel.getDabChannelListData().setValue(Integer.valueOf(value.substring(4,10), 16));
            } else if (value.startsWith(OrderSet.notice_dab_name)) {
                // The station name is every byte after the first two, decoded with the platform
                // default charset; a two-byte packet gives an empty name.
                byte[] nameBytes = new byte[data.length - 2];
                System.arraycopy(data, 2, nameBytes, 0, data.length - 2);
                mBaseViewModel.getDabNameListData().setValue(new String(nameBytes));
            } else if (value.startsWith(OrderSet.notice_dsp_eq_style)) {
                // Style index comes from byte 3; byte 2 is skipped.
                mBaseViewModel.getDspEqStyleListData().setValue(Integer.valueOf(value.substring(6,8), 16));
            } else if (value.startsWith(OrderSet.notice_channel_band_gain_q) && data.length >= 6) {
                int grade = data[3] & 0xFF;
                BandRecord bandRecord = LitePal.where("grade = ?", String.valueOf(grade)).findFirst(BandRecord.class);
                if (bandRecord != null) {
                    bandRecord.q_value = String.valueOf(data[4] & 0xFF);
                    bandRecord.gain = data[5] & 0xFF;
                } else {
                    bandRecord = new BandRecord(grade, String.valueOf(data[4] & 0xFF), data[5] & 0xFF);
                }
                Log.d("MainFragment", bandRecord.q_value + "-" + bandRecord.gain + ":" + grade);
                bandRecord.save();
            } else if (value.startsWith(OrderSet.notice_channel_band_name)) {
                // Byte 2 is a 1-based group number and byte 3 the total band count. Each group
                // carries up to 8 frequencies, two bytes each from byte 4. For group 2 of 12
                // bands, count starts at 8 and the loop fills grades 8 to 11, then stops.
                int total_group = data[2] & 0xFF;
                int total_count = data[3] & 0xFF;

                int count = ((total_group - 1) * 8);
                for (int i = 0; i < 8 && count < total_count; i++, count++) {
                    BandRecord bandRecord = LitePal.where("grade = ?", String.valueOf(count)).findFirst(BandRecord.class);
                    if (bandRecord == null)
                        bandRecord = new BandRecord(count);
                    bandRecord.frequency = String.valueOf(Integer.valueOf(value.substring(8 + i * 4, 8 + (i + 1) * 4), 16));
                    bandRecord.save();
                    // The log shows a 1-based band number, while the stored grade is 0-based.
                    Log.d("MainFragment", bandRecord.frequency + ":" + (count + 1));
                }
            } else if (value.startsWith(OrderSet.notice_channel_high_wave_filter) && data.length >= 6) {
                // Channel is byte 2, slope byte 3 and frequency bytes 4 and 5 big-endian; the row
                // for that channel is updated or created, then saved.
                String channel = String.valueOf(data[2] & 0xFF);
                CutRecord cutRecord = LitePal.where("channel = ?", channel).findFirst(CutRecord.class);
                if (cutRecord == null)
                    cutRecord = new CutRecord(channel);
                cutRecord.high_slope = data[3] & 0xFF;
                cutRecord.high_frequency = Integer.valueOf(value.substring(8, 12), 16);
                cutRecord.save();
            } else if (value.startsWith(OrderSet.notice_channel_low_wave_filter) && data.length >= 5) {
                // The low-cut fields are read from the same layout as the high-cut packet.
                String channel = String.valueOf(data[2] & 0xFF);
                CutRecord cutRecord = LitePal.where("channel = ?", channel).findFirst(CutRecord.class);
                if (cutRecord == null)
                    cutRecord = new CutRecord(channel);
                cutRecord.low_slope = data[3] & 0xFF;
                cutRecord.low_frequency = Integer.valueOf(value.substring(8, 12), 16);
                cutRecord.save();
            } else if (value.startsWith(OrderSet.notice_channel_wave_filter_switch) && data.length >= 4) {
                // Filter on/off state is byte 3 for the channel in byte 2.
                String channel = String.valueOf(data[2] & 0xFF);
                CutRecord cutRecord = LitePal.where("channel = ?", channel).findFirst(CutRecord.class);
                if (cutRecord == null)
                    cutRecord = new CutRecord(channel);
                cutRecord.on_off = data[3] & 0xFF;
                cutRecord.save();
            } else if (value.startsWith(OrderSet.notice_channel_delay) && data.length >= 4) {
                // Delay is byte 3, stored as text.
                String channel = String.valueOf(data[2] & 0xFF);
                CutRecord cutRecord = LitePal.where("channel = ?", channel).findFirst(CutRecord.class);
                if (cutRecord == null)
                    cutRecord = new CutRecord(channel);
                cutRecord.delay = String.valueOf(data[3] & 0xFF);
                cutRecord.save();
            } else if (value.startsWith(OrderSet.notice_channel_gain_out) && data.length >= 5) {
                // Phase is byte 3 and output gain byte 4.
                String channel = String.valueOf(data[2] & 0xFF);
                CutRecord cutRecord = LitePal.where("channel = ?",channel).findFirst(CutRecord.class);
                if (cutRecord == null)
                    cutRecord = new CutRecord(channel);
                cutRecord.phase = data[3] & 0xFF;
                cutRecord.gain_out = data[4] & 0xFF;
                cutRecord.save();
            } else if (value.startsWith(OrderSet.notice_music_play_mode_loop)) {
                // Loop, single and random go through setMusicPlayMode; browse is posted straight
                // to the LiveData.
                mBaseViewModel.setMusicPlayMode(CarAudioModel.MUSIC_PLAY_MODE_LOOP);
            } else if (value.startsWith(OrderSet.notice_music_play_mode_browse)) {
                mBaseViewModel.getMusicPlayModeListData().postValue(CarAudioModel.MUSIC_PLAY_MODE_BROWSE);
            } else if (value.startsWith(OrderSet.notice_music_play_mode_single)) {
                mBaseViewModel.setMusicPlayMode(CarAudioModel.MUSIC_PLAY_MODE_SINGLE);
            } else if (value.startsWith(OrderSet.notice_music_play_mode_random)) {
                mBaseViewModel.setMusicPlayMode(CarAudioModel.MUSIC_PLAY_MODE_RANDOM);
            } else if (value.startsWith(OrderSet.notice_version_eq_default)) {
                // Version packets below hide the loudness tab and leave page 1 if it is showing;
                // pages 3 and 5 are not moved. Each one then sets its EQ type.
                ctv_tab_loudness.setVisibility(View.GONE);
                if (vp_content.getCurrentItem() ==1)
                    vp_content.setCurrentItem(0,false);
                mBaseViewModel.setEqType(CarAudioModel.EQ_TYPE_FOUR);
            } else if (value.startsWith(OrderSet.notice_version_eq_dsp)) {
                ctv_tab_loudness.setVisibility(View.GONE);
                if (vp_content.getCurrentItem() ==1)
                    vp_content.setCurrentItem(0,false);
                mBaseViewModel.setEqType(CarAudioModel.EQ_TYPE_SIX);//dsp
            } else if (value.startsWith(OrderSet.notice_version_eq_aoveise)) {
                ctv_tab_loudness.setVisibility(View.GONE);
                if (vp_content.getCurrentItem() ==1)
                    vp_content.setCurrentItem(0,false);
                mBaseViewModel.setEqType(CarAudioModel.EQ_TYPE_THIRTEEN);//aoveise
            } else if (value.startsWith(OrderSet.notice_version_eq_channel) || value.startsWith(OrderSet.notice_version_location)) {
                ctv_tab_loudness.setVisibility(View.GONE);
                if (vp_content.getCurrentItem() ==1)
                    vp_content.setCurrentItem(0,false);
                mBaseViewModel.setEqType(CarAudioModel.EQ_TYPE_CHANNEL);
            } else if (value.startsWith(OrderSet.notice_version_eq_five_channel)){
                ctv_tab_loudness.setVisibility(View.GONE);
                if (vp_content.getCurrentItem() ==1)
                    vp_content.setCurrentItem(0,false);
                mBaseViewModel.setEqType(CarAudioModel.EQ_TYPE_CHANNEL_FIVE);
            } else if (value.startsWith(OrderSet.notice_version_eq_six_channel)){
                ctv_tab_loudness.setVisibility(View.GONE);
                if (vp_content.getCurrentItem() ==1)
                    vp_content.setCurrentItem(0,false);
                mBaseViewModel.setEqType(CarAudioModel.EQ_TYPE_CHANNEL_SIX);
            } else if (value.startsWith(OrderSet.notice_version_eq_ten_eq)){
                // Only the ten-band version shows the loudness tab again; it does not change the
                // current page.
                ctv_tab_loudness.setVisibility(View.VISIBLE);
                mBaseViewModel.setEqType(CarAudioModel.EQ_TYPE_TEN);//10段eq
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDefaultEQView(){

    }

    /**
     * Reads one character 11 places after the start of the OrderSet.mManufactureData marker and,
     * if it is a digit, stores it as the device type. For example, a marker at index 3 means the
     * character at index 14 is read. The string must reach at least 12 characters past the marker
     * start, or substring throws. The new type takes effect on the next tab click; the current
     * page does not change.
     */
    public void noticeMenuShow(final String value) {
        int startIndexFh = value.indexOf(OrderSet.mManufactureData);
        if (-1 != startIndexFh) {
            if (isNumeric(value.substring(startIndexFh + 11, startIndexFh + 12))) {
                mDevType = Integer.valueOf(value.substring(startIndexFh + 11, startIndexFh + 12));
            }
        }
    }

    /**
     * Returns true only when the whole string is one or more ASCII digits; null and the empty
     * string give false.
     */
    public static boolean isNumeric(String str) {
        if (str == null)
            return false;
        return str.matches("\\d+");
    }
}
