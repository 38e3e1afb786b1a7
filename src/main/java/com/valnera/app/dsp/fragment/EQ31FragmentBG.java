/*
 * Drives a 31-band equalizer screen made of a horizontal list of band items, seven preset buttons,
 * a reset button and a Q-value dialog, and writes each change as a command through mIMain. A drag
 * on a gain slider or in the Q dialog starts a sender that repeats every 200 ms while
 * mWaveFilterMove is set. Ending the drag cancels that sender and sends the final value once, 300
 * ms later. Device replies reach notice as hex text and fill the band list by prefix: preset and
 * gains in groups of ten, Q values in groups of seven, and single-band echoes that are ignored
 * while the user is changing a value. The band list comes from saved LitePal records, or 31 new
 * records are created and saved when the stored count is not 31.
 */
package com.valnera.app.dsp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.adapter.WaveFilterRAdapter;
import com.valnera.app.dsp.dsp.Wave31FilterItem;
import com.valnera.app.dsp.dsp.Wave31FilterRecord;
import com.valnera.bt.Convert;
import com.valnera.widget.AccSetFrequencyDialog;
import com.valnera.widget.ScrollLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

/**
 * Caches its root view across onCreateView calls, so the views, handler, list and adapter are
 * built once per instance.
 */
public class EQ31FragmentBG extends BaseFragment {
    private View view_move;
    private RecyclerView rv_wave_filter;
    private WaveFilterRAdapter mWaveFilterRAdapter;
    private ScrollLinearLayoutManager mLayoutManager;
    /**
     * Static, so every instance of this fragment shares one band list; onCreateView replaces it on
     * first inflation, and notice indexes into it by position.
     */
    private static ArrayList<Wave31FilterItem> mDalist;
    /**
     * Running sum of the horizontal dx values seen by the scroll listener, used as the scroll
     * offset for the indicator; it is never read back from the RecyclerView.
     */
    private float mEndX = 0;

    private TextView tv_31eq_normal,tv_31eq_pop,tv_31eq_rock,tv_31eq_class,tv_31eq_jazz,tv_31eq_country,tv_31eq_user;
    private TextView btReset;

    /**
     * Type code handed to the Q dialog, which passes it back in its callbacks.
     */
    public static int TYPE_31EQ_QVALUE = 3;
    /**
     * Set while the latest slider or dialog change came from the user; notice ignores single-band
     * echoes while it is set, and the final delayed send clears it.
     */
    private boolean mWaveFilterFromUser = false;
    /**
     * Set during a drag on a gain slider or in the Q dialog; it keeps the 200 ms senders reposting
     * and makes notice ignore echoes.
     */
    private boolean mWaveFilterMove = false;
    /**
     * Band being dragged or edited in the Q dialog; the end of a slider drag sets it to null, and
     * that also stops mEqRunnable from reposting.
     */
    private Wave31FilterItem mCuItem = null;
    private Handler mHandler = null;
    private final Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Sends mCuItem's band, Q and gain, then reposts itself every 200 ms while the drag flag stays
     * set and mCuItem is not null, so a held slider keeps the device updated.
     */
    private final Runnable mEqRunnable = new Runnable() {
        @Override
        public void run() {
            if(mWaveFilterMove){
                if(mCuItem != null ){
                    // The bytes go into the OrderSet array itself, so every q/gain command in this
                    // class fills the same buffer.
                    byte[] send = OrderSet.write_31eq_q_gain;
                    // Band numbers are one-based strings and the command takes a zero-based index,
                    // so band "6" goes out as 5.
                    send[2] = (byte)(Integer.parseInt(mCuItem.getIndexNum())-1);
                    if(mCuItem != null){
                        // Q goes out as two bytes, high byte first: 1414 (0x0586) becomes 0x05,
                        // then 0x86.
                        send[3] = (byte)((mCuItem.getqValue() & 0xFF00) >> 8);
                        send[4] = (byte)((mCuItem.getqValue() & 0xFF));
                    }
                    // The cast keeps only the low 8 bits of the gain.
                    send[5] = (byte) mCuItem.getGain();
                    mIMain.writeData(send);
                    mHandler.postDelayed(this,200);
                }
            }
        }
    };

    /**
     * Band index, gain and Q last set through the Q dialog; the dialog's repeating sender and its
     * final send read these instead of mCuItem.
     */
    private int mGain;
    private int mQindex;
    private int mQDiaLogVlue;
    /**
     * Follows the same repeating pattern as mEqRunnable but sends mQindex, mQDiaLogVlue and mGain;
     * mCuItem only has to be non-null for it to run.
     */
    private final Runnable mEqDialogQRunnable = new Runnable() {
        @Override
        public void run() {
            if(mWaveFilterMove){
                if ( mCuItem != null) {
                    byte[] send = OrderSet.write_31eq_q_gain;
                    send[2] = (byte)mQindex;
                    send[3] = (byte)((mQDiaLogVlue & 0xFF00) >> 8);
                    send[4] = (byte)((mQDiaLogVlue & 0xFF));
                    send[5] = (byte) mGain;
                    mIMain.writeData(send);
                    mHandler.postDelayed(this,200);
                }
            }
        }
    };

    /**
     * Sends the preset number and moves the underline at once, without waiting for the device
     * reply, which notice also uses to move it.
     */
    private void sendEQModel(int position){
        byte[] send = OrderSet.write_31eq_mode;
        send[2] = (byte)position;
        mIMain.writeData(send);
        setModelBottomShow(position);
    }

    /**
     * Preset numbers are normal 0, pop 1, rock 2, jazz 3, class 4, country 5 and user 6;
     * setModelBottomShow uses the same numbering.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_31eq_normal:
                    sendEQModel(0);
                    break;
                case R.id.tv_31eq_pop:
                    sendEQModel(1);
                    break;
                case R.id.tv_31eq_rock:
                    sendEQModel(2);
                    break;
                case R.id.tv_31eq_jazz:
                    sendEQModel(3);
                    break;
                case R.id.tv_31eq_class:
                    sendEQModel(4);
                    break;
                case R.id.tv_31eq_country:
                    sendEQModel(5);
                    break;
                case R.id.tv_31eq_user:
                    sendEQModel(6);
                    break;
            }
        }
    };

    private Runnable mMusicRun = null;

    /**
     * Callbacks from the band adapter; they share mCuItem, the two flags and mHandler with the
     * senders above.
     */
    private WaveFilterRAdapter.OnInnerItemListener mListenner = new WaveFilterRAdapter.OnInnerItemListener() {
        private AccSetFrequencyDialog mDialog;
        @Override
        public void clickQV(Wave31FilterItem item) {
            // Opens the Q dialog for one band, starting from its current Q. The band index and
            // gain are taken at this point, so the dialog's sends keep this gain even if the
            // slider changes it later.
            mCuItem = item;
            mQindex = (Integer.parseInt(item.getIndexNum())-1);
            mGain = item.getGain();
            mDialog = new AccSetFrequencyDialog.Builder(getContext(),new AccSetFrequencyDialog.Builder.SeekBarCallBack(){

                @Override
                public void SeekBarkStart(int progress, int itemPos, int type) {
                    // Starts the dialog's repeating sender 200 ms after the drag begins, using the
                    // starting progress as the Q.
                    mWaveFilterMove = true;
                    mQDiaLogVlue = progress;
                    mHandler.postDelayed(mEqDialogQRunnable,200);
                }

                @Override
                public void SeekBarkChange(SeekBar seekBar, int progress, boolean fromuser, int type) {
                    // Only records the value; the repeating sender picks it up on its next run.
                    mWaveFilterFromUser = fromuser;
                    mQDiaLogVlue = progress;
                }

                @Override
                public void SeekBarkStop(int progress, int itemPos, int type) {
                    // Clearing the flag stops the repeating sender, and any repeat already queued
                    // is removed. The final value is then sent once, 300 ms later.
                    mWaveFilterMove = false;
                    try {
                        mHandler.removeCallbacks(mEqDialogQRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWaveFilterFromUser = false;
                                byte[] send = OrderSet.write_31eq_q_gain;
                                send[2] = (byte)mQindex;
                                // This is the progress at release, not mQDiaLogVlue, so the final
                                // position is what reaches the device.
                                send[3] = (byte)((progress & 0xFF00) >> 8);
                                send[4] = (byte)((progress & 0xFF));
                                send[5] = (byte) mGain;
                                mIMain.writeData(send);
                            }
                        },300);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void CanCle() {
                    mDialog.dismiss();
                }

                @Override
                public void Confirm(String ed,int type) {
                    // Typed Q uses the same thousandths scale that notice divides by: "2.5" gives
                    // 2500, sent as 0x09, then 0xC4.
                    int fc = (int) (Float.valueOf(ed) * 1000);
                    byte[] send = OrderSet.write_31eq_q_gain;
                    send[2] = (byte)mQindex;
                    send[3] = (byte)((fc & 0xFF00) >> 8);
                    send[4] = (byte)((fc & 0xFF));
                    send[5] = (byte) mGain;
                    mIMain.writeData(send);
                    mDialog.dismiss();
                }

                @Override
                public void less(int progress, int type) {
                }

                @Override
                public void add(int progress, int type) {

                }
            },getString(R.string.eq31_q_value_str),5000,TYPE_31EQ_QVALUE,item.getqValue()).create();
            mDialog.show();
        }

        @Override
        public void onProgressChanged(Wave31FilterItem item, boolean fromUser) {
            // This keeps mCuItem's gain in step so the 200 ms repeat sends the latest gain. Only
            // the user's changes count: mCuItem may still be the Q dialog's band when an echo or
            // a rebind moves another band.
            mWaveFilterFromUser = fromUser;
            if(mCuItem != null && fromUser) mCuItem.setGain(item.getGain());
        }

        @Override
        public void onGainChanged(Wave31FilterItem item) {
            // Sends one band's current Q and gain straight away, with no repeat and no change to
            // the drag flags.
            byte[] send = OrderSet.write_31eq_q_gain;
            send[2] = (byte) (Integer.parseInt(item.getIndexNum())-1);
            send[3] = (byte) ((item.getqValue() & 0xFF00) >>8);
            send[4] = (byte) (item.getqValue() & 0xFF);
            send[5] = (byte) item.getGain();
            mIMain.writeData(send);
        }

        @Override
        public void clickGain(Wave31FilterItem item) {
        }

        @Override
        public void onStartTrackingTouch(Wave31FilterItem item) {
            // Starts the slider's repeating sender for this band; the first send happens 200 ms
            // after the touch starts.
            mWaveFilterMove = true;
            mCuItem = item;
            mHandler.postDelayed(mEqRunnable,200);
        }

        @Override
        public void onStopTrackingTouch(Wave31FilterItem item) {
            // Stops the repeat and cancels any run already queued. The final values are sent 300
            // ms later from item, because mCuItem is already null by then.
            mWaveFilterMove = false;
            //更新Q值 增益
            mCuItem = null;
            try {
                mHandler.removeCallbacks(mEqRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the user flag lets notice apply echoes again once the final
                        // value has gone out.
                        mWaveFilterFromUser = false;
                        byte[] send = OrderSet.write_31eq_q_gain;
                        send[2] = (byte)(Integer.parseInt(item.getIndexNum())-1);
                        send[3] = (byte) ((item.getqValue() & 0xFF00) >>8);
                        send[4] = (byte) (item.getqValue() & 0xFF);
                        send[5] = (byte) item.getGain();
                        mIMain.writeData(send);
                    }
                },300);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vp;
        // Builds everything only while mRootView is null; later calls reuse the cached view tree.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_31eq, container, false);
            mHandler = new Handler();
            view_move = mRootView.findViewById(R.id.view_move);

            btReset = mRootView.findViewById(R.id.bt_31eq_reset);

            tv_31eq_normal = mRootView.findViewById(R.id.tv_31eq_normal);
            tv_31eq_pop = mRootView.findViewById(R.id.tv_31eq_pop);
            tv_31eq_rock = mRootView.findViewById(R.id.tv_31eq_rock);
            tv_31eq_class = mRootView.findViewById(R.id.tv_31eq_class);
            tv_31eq_jazz = mRootView.findViewById(R.id.tv_31eq_jazz);
            tv_31eq_country = mRootView.findViewById(R.id.tv_31eq_country);
            tv_31eq_user = mRootView.findViewById(R.id.tv_31eq_user);

            view_nor_bottom = mRootView.findViewById(R.id.view_nor_bottom);
            view_pop_bottom = mRootView.findViewById(R.id.view_pop_bottom);
            view_rock_bottom = mRootView.findViewById(R.id.view_rock_bottom);
            view_cla_bottom = mRootView.findViewById(R.id.view_cla_bottom);
            view_jazz_bottom = mRootView.findViewById(R.id.view_jazz_bottom);
            view_coun_bottom = mRootView.findViewById(R.id.view_coun_bottom);
            view_user_bottom = mRootView.findViewById(R.id.view_user_bottom);


            tv_31eq_normal.setOnClickListener(mOnClickListener);
            tv_31eq_pop.setOnClickListener(mOnClickListener);
            tv_31eq_rock.setOnClickListener(mOnClickListener);
            tv_31eq_class.setOnClickListener(mOnClickListener);
            tv_31eq_jazz.setOnClickListener(mOnClickListener);
            tv_31eq_country.setOnClickListener(mOnClickListener);
            tv_31eq_user.setOnClickListener(mOnClickListener);

            // Sends the reset command and resets the adapter's bands locally, without waiting for
            // a reply.
            btReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIMain.writeData(OrderSet.write_eq_31_reset);
                    if(null != mWaveFilterRAdapter){
                        mWaveFilterRAdapter.reset();
                    }
                }
            });
            rv_wave_filter = mRootView.findViewById(R.id.rv_wave_filter);
            rv_wave_filter.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The indicator moves in proportion to the scroll. With a scroll range of 3100
                    // px, a list 1000 px wide and mEndX at 1050, rate is 0.5, so in a 400 px track
                    // with a 100 px indicator it sits at 150 px.
                    int totalLength = rv_wave_filter.computeHorizontalScrollRange()-rv_wave_filter.getMeasuredWidth() ;
                    mEndX = mEndX + dx;
                    float rate = mEndX/totalLength;
                    int width = ((ViewGroup)view_move.getParent()).getWidth() - view_move.getWidth();
                    view_move.setTranslationX(width*rate);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
            rv_wave_filter.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    // While the touched band's gain slider reports a press, the parent may not
                    // intercept and horizontal scrolling is off, so a vertical drag changes the
                    // gain instead of scrolling the list; returning false lets the RecyclerView
                    // handle the event as usual.
                    if(e!=null){
                        View child = rv.findChildViewUnder(e.getX(), e.getY());
                        if(child!=null){
                            boolean down = ((WaveFilterRAdapter.EQParametersViewHolder) rv.getChildViewHolder(child)).vsb_gain.getDown();
                            rv.requestDisallowInterceptTouchEvent(down);
                            if(down) mLayoutManager.setCanHorizontalScroll(false);
                            else mLayoutManager.setCanHorizontalScroll(true);
                        }
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });
            // ScrollLinearLayoutManager gives the horizontal layout, and the touch listener above
            // switches its horizontal scrolling on and off.
            mLayoutManager = new ScrollLinearLayoutManager(getContext());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv_wave_filter.setLayoutManager(mLayoutManager);
            // The list is filled before the adapter receives it; notice later indexes the same
            // list by position.
            mDalist = new ArrayList<>();
            createEQDataList();
            mWaveFilterRAdapter = new WaveFilterRAdapter(getActivity());
            mWaveFilterRAdapter.setDataList(mDalist);
            mWaveFilterRAdapter.setListener(mListenner);
            rv_wave_filter.setAdapter(mWaveFilterRAdapter);
            mWaveFilterRAdapter.notifyDataSetChanged();

            // Asks the device to synchronize 50 ms after the screen is built; the replies arrive
            // through notice and fill the bands.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIMain.writeData(OrderSet.write_synchronize);
                }
            },50);
        }
        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootView已经有parent的错误。
        vp = (ViewGroup) mRootView.getParent();
        if (vp != null) {
            vp.removeView(mRootView);
        }
        return mRootView;
    }

    private boolean getAgain = true;


    View view_nor_bottom, view_pop_bottom, view_rock_bottom, view_cla_bottom, view_jazz_bottom, view_coun_bottom, view_user_bottom;

    /**
     * Hides all seven underlines, then shows the one for the given preset; a number outside 0 to 6
     * leaves them all hidden.
     */
    private void setModelBottomShow(int position){

        view_nor_bottom.setVisibility(View.INVISIBLE);
        view_pop_bottom.setVisibility(View.INVISIBLE);
        view_rock_bottom.setVisibility(View.INVISIBLE);
        view_cla_bottom.setVisibility(View.INVISIBLE);
        view_jazz_bottom.setVisibility(View.INVISIBLE);
        view_coun_bottom.setVisibility(View.INVISIBLE);
        view_user_bottom.setVisibility(View.INVISIBLE);

        switch (position){
            case 0:
                view_nor_bottom.setVisibility(View.VISIBLE);
                break;
            case 1:
                view_pop_bottom.setVisibility(View.VISIBLE);
                break;
            case 2:
                view_rock_bottom.setVisibility(View.VISIBLE);
                break;
            case 3:
                view_jazz_bottom.setVisibility(View.VISIBLE);
                break;
            case 4:
                view_cla_bottom.setVisibility(View.VISIBLE);
                break;
            case 5:
                view_coun_bottom.setVisibility(View.VISIBLE);
                break;
            case 6:
                view_user_bottom.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void notice(String address, UUID uuid, byte[] data) {
        // Handles a device reply as uppercase hex text, and the first four characters choose the
        // kind. Any exception is printed, so a short or malformed reply leaves the bands updated
        // only up to the point where parsing failed.
        try {
            String revEQData = Convert.bytesToHexString(data).toUpperCase();
            int mBandRow2_int = 0,mBandColumn2_int = 0,mGain_int = 0;
            if (revEQData.startsWith("8900")) {
                if (mDalist != null) {
                    // Characters 4-6 are the preset number, read as a two-digit decimal value; for
                    // example, "02" underlines rock.
                    setModelBottomShow(Integer.valueOf(revEQData.substring(4, 6)));
                    // The adapter refreshes only when group 03 arrives, so earlier groups change
                    // the data without redrawing.
                    boolean isFinishCal = revEQData.substring(6, 8).equals("03");
                    String Cmd_0X8900_RevData = revEQData.substring(8);
                    int revStringBand2 = Integer.parseInt(revEQData.substring(6, 8));

                    // Characters 6-8 give the group. Each group fills gains from band (group-1)*10
                    // onward, one unsigned byte per band, so group 2 writes bands 10 to 19 in
                    // order.
                    mBandRow2_int = (revStringBand2 - 1) * 10;
                    mBandColumn2_int = 0;
                    for (int i = 0; i < Cmd_0X8900_RevData.trim().length(); i = i + 2) {
                        String mGain_Temp = Cmd_0X8900_RevData.substring(i, i + 2);
                        mGain_int = (int) Long.parseLong(mGain_Temp, 16);
                        mDalist.get(mBandRow2_int + mBandColumn2_int).setGain(mGain_int);
                        mBandColumn2_int++;
                    }

                    if (mWaveFilterRAdapter != null && isFinishCal) {
                        mWaveFilterRAdapter.notifyDataSetChanged();
                    }
                }
            } else if(revEQData.startsWith("8907")){
                //获取 31 段数据的Q值
                if (mDalist != null) {
                    String Cmd_0X8907_RevData = revEQData.substring(6);
                    // Characters 4-6 give the group, and each following four hex characters hold
                    // one Q. A group starts at band (group-1)*7, so group 4 starts at index 21.
                    // The text shown is Q/1000 to one decimal place: 0x0586 = 1414 shows "1.4".
                    int revStringBand2 = Integer.parseInt(revEQData.substring(4, 6));
                    mBandRow2_int = (revStringBand2 - 1) * 7;
                    mBandColumn2_int = 0;
                    for (int i = 0; i < Cmd_0X8907_RevData.trim().length(); i = i + 4) {
                        String mQ_Gain_Temp2 = Cmd_0X8907_RevData.substring(i, i + 4);
                        int mBandQ_int = (int) Long.parseLong(mQ_Gain_Temp2, 16);
                        Wave31FilterItem item = mDalist.get(mBandRow2_int + mBandColumn2_int);
                        item.setqValue(mBandQ_int);
                        item.setqValueStr((new DecimalFormat("#0.0")).format(mBandQ_int / 1000f));
                        mBandColumn2_int++;
                    }
                    Cmd_0X8907_RevData_All = "";
                    // Refreshing waits for group 4.
                    if (mWaveFilterRAdapter != null && revStringBand2 == 4) {
                        mWaveFilterRAdapter.notifyDataSetChanged();
                    }
                }
            } else if(revEQData.startsWith("8901")){
                // Single-band echo: characters 4-6 hold the zero-based band in hex, raised by one
                // to match indexNum; characters 6-10 hold the Q and 10-12 the gain. For example,
                // 05 0578 0C is band "6" with Q 1400, shown as "1.4", and gain 12.
                int indexNUM = Integer.valueOf(revEQData.substring(4,6),16);
                indexNUM++;
                int qvalue = Integer.valueOf(revEQData.substring(6,10),16);
                int gain = Integer.valueOf(revEQData.substring(10,12),16);
                String q ;
                DecimalFormat df = new DecimalFormat("#0.0");
                q =  df.format(qvalue/1000f);
                // Echoes are dropped while a user change or drag is in progress, so they cannot
                // pull a slider back. Once no drag is active, the first echo after a user change
                // only clears the user flag.
                if( !mWaveFilterFromUser){
                    if(  !mWaveFilterMove){
                        for(int i=0;i<mWaveFilterRAdapter.getItemCount();i++){
                            if(mDalist.get(i).getIndexNum().equals(String.valueOf(indexNUM))){
                                Wave31FilterItem item = mDalist.get(i);
                                item.setqValue(qvalue);
                                item.setqValueStr(q);
                                // The Q always comes from the echo. The gain is applied only when
                                // the band has no user change or move of its own, and an echo that
                                // arrives after a finished user change on that band only clears
                                // the band's flag.
                                if(!item.mGainFromUser){
                                    if(!item.mGainMove){
                                        item.setGain(gain);
                                    }
                                }else{
                                    if(!item.mGainMove){
                                        item.mGainFromUser = false;
                                    }
                                }
                                // Passing the item as the payload refreshes only that row.
                                mWaveFilterRAdapter.notifyItemChanged(i,item);
                                break;
                            }
                        }

                    }
                }else{
                    if( !mWaveFilterMove ){
                        mWaveFilterFromUser = false;
                    }
                }
            } else if(revEQData.startsWith("8901")){
                ToastUtils.show(revEQData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared after every reply, whether or not parsing succeeded.
            Cmd_0X8907_RevData_All = "";
        }


    }

    /**
     * Appends to mDalist, so a list must be assigned first. Exactly 31 saved records are wrapped
     * as they are; any other count creates records "1" to "31" and saves each one. Q text starts
     * as "0.0" until a Q reply arrives.
     */
    private static void createEQDataList() {
        List<Wave31FilterRecord> list = LitePal.findAll(Wave31FilterRecord.class);
        if(list.size() == 31){
            for (Wave31FilterRecord record : list){
                Wave31FilterItem item = new Wave31FilterItem(record);
                item.setqValueStr("0.0");
                mDalist.add(item);
            }
        }else{
            for(int i=1;i<=31;i++){
                Wave31FilterRecord record = new Wave31FilterRecord(String.valueOf(i));
                Wave31FilterItem item = new Wave31FilterItem(record);
                item.setqValueStr("0.0");
                record.save();
                mDalist.add(item);
            }
        }
    }

    String Cmd_0X8907_RevData_All = "";
    @Override
    public void onResume() {
        // On each resume, when mIMain is set, asks the device to synchronize again and redraws the
        // list from the current data.
        getAgain = true;
        if(mIMain != null) {
            mIMain.writeData(OrderSet.write_synchronize);
            if(mWaveFilterRAdapter != null){
                mWaveFilterRAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }
}
