/*
 * Shows and edits a 31-band equalizer for a connected device. Seven mode buttons or a header list
 * pick a preset, and a row of vertical gain sliders and a Q list edit single bands; each edit
 * becomes a byte frame passed to mIMain.writeData. Five horizontal band lists (sliders, band
 * numbers, band names, gains, Q values) share one static list of 31 band items. Scroll listeners
 * keep these lists aligned, and an indicator follows the band-number list. Device replies arrive
 * through notice as hex text, and their prefix decides whether they fill gains, Q values, a Q
 * minimum or a single band before the lists redraw. A server definition observed in onCreateView
 * can replace the preset commands, titles, band names and Q limits.
 */
package com.valnera.app.dsp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.adapter.WaveFilterRAdapter;
import com.valnera.app.dsp.adapter.eq31.GainAdapter;
import com.valnera.app.dsp.adapter.eq31.HeadTitleAdapter;
import com.valnera.app.dsp.adapter.eq31.IndexAdapter;
import com.valnera.app.dsp.adapter.eq31.PLAdapter;
import com.valnera.app.dsp.adapter.eq31.QAdapter;
import com.valnera.app.dsp.adapter.eq31.SeekbarAdapter;
import com.valnera.app.dsp.adapter.eq31.bean.Title;
import com.valnera.app.dsp.dsp.Wave31FilterItem;
import com.valnera.app.dsp.dsp.Wave31FilterRecord;
import com.valnera.bt.Convert;
import com.valnera.database.entity.Eq;
import com.valnera.database.entity.Model;
import com.valnera.database.entity.QLimit;
import com.valnera.database.entity.ServerResult;
import com.valnera.widget.AccSetFrequencyDialog;
import com.valnera.widget.RecyclerViewCornerRadius;
import com.valnera.widget.ScrollLinearLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

public class EQ31Fragment extends BaseFragment {
    /**
     * Passed to the Q dialog as its dialog type; the dialog's callbacks receive it back as
     * dialogType.
     */
    public static int TYPE_31EQ_QVALUE = 0x03;  //31段EQ q值范围 ；
    private ScrollLinearLayoutManager mLayoutManager;
    private WaveFilterRAdapter mWaveFilterRAdapter;
    /**
     * Static, so the band items outlive a fragment instance; only onCreateView creates it, and
     * only when it builds a new root view. Every band list adapter receives this same list, so a
     * value set on one item appears in all rows once they are notified.
     */
    private static ArrayList<Wave31FilterItem> mDalist;
    private SeekbarAdapter mSBAdapter;
    private IndexAdapter mIndexAdapter;
    private PLAdapter mPLAdapter;
    private GainAdapter mGainAdapter;
    private QAdapter mQAdapter;
    /**
     * Copied from the latest slider or dialog change flag; notice uses it to drop the single-band
     * echo that arrives right after a user change.
     */
    private boolean mWaveFilterFromUser = false;
    /**
     * True while a slider or the Q dialog seekbar is dragged. The repeating runnables repost
     * themselves only while it holds, and notice ignores single-band replies during that time.
     */
    private boolean mWaveFilterMove = false;
    /**
     * Band whose slider is being dragged; mEqRunnable reads it on every run and stops sending once
     * it is null.
     */
    private Wave31FilterItem mCuItem = null;
    private Handler mHandler;
    /**
     * Zero-based band index, gain and live Q of the open Q dialog. The first two are captured when
     * the dialog opens; mQDiaLogVlue follows its seekbar.
     */
    private int mQindex;
    private int mGain;
    private int mQDiaLogVlue;
    /**
     * Q bounds handed to the Q dialog. Server limits replace both, and a reply starting with 8908
     * replaces mQMin.
     */
    private int mQMin = 100;
    private int mQMax = 5000;
    private RecyclerView mRViewSeekBar, mRViewIndex, mRViewPL, mRViewGain, mRViewQ;
    private AccSetFrequencyDialog mDialog;
    private View view_move;
    /**
     * Running sum of the horizontal offsets seen by the band-number list, used by moveProShow as
     * the current scroll position.
     */
    private float mEndX = 0;
    private TextView tv_31eq_normal, tv_31eq_pop, tv_31eq_rock,
            tv_31eq_class, tv_31eq_jazz, tv_31eq_country,
            tv_31eq_user;

    private TextView btReset, btSave;


    private final Runnable mVolumeRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * While a slider is dragged, sends the current band's Q and gain every 200 ms and reposts
     * itself. It stops when mWaveFilterMove turns false, when mCuItem is cleared, or when
     * onStopTrackingTouch removes it.
     */
    private final Runnable mEqRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWaveFilterMove) {
                if (mCuItem != null) {
                    // The local refers to the shared frame array in OrderSet, not a copy, so bytes
                    // 2 to 5 are overwritten in place on every send. Byte 2 is the zero-based
                    // band, bytes 3 and 4 are the Q high and low bytes, and byte 5 is the gain.
                    // Band "7" with Q 1200 (0x04B0) and gain 12 gives 6, 0x04, 0xB0, 0x0C.
                    byte[] write_31eq_q_gain = OrderSet.write_31eq_q_gain;
                    write_31eq_q_gain[2] = (byte) (Integer.parseInt(mCuItem.getIndexNum()) - 1);
                    if (mCuItem != null) {
                        write_31eq_q_gain[3] = (byte) ((mCuItem.getqValue() & 0xff00) >> 8);
                        write_31eq_q_gain[4] = (byte) (mCuItem.getqValue() & 0xFF);
                    }
                    // The cast keeps only the low eight bits of the gain.
                    write_31eq_q_gain[5] = (byte) mCuItem.getGain();
                    mIMain.writeData(write_31eq_q_gain);
                    mHandler.postDelayed(this, 200);
                }
            }
        }
    };

    /**
     * Same repeating send as mEqRunnable, but it takes the band and gain captured when the dialog
     * opened, and the dialog seekbar's live progress as the Q.
     */
    private final Runnable mEqDialogQRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWaveFilterMove) {
                if (mCuItem != null) {

                    byte[] write_31eq_q_gain = OrderSet.write_31eq_q_gain;
                    write_31eq_q_gain[2] = (byte) mQindex;
                    write_31eq_q_gain[3] = (byte) ((mQDiaLogVlue & 0xff00) >> 8);
                    write_31eq_q_gain[4] = (byte) (mQDiaLogVlue & 0xFF);
                    write_31eq_q_gain[5] = (byte) mGain;
                    mIMain.writeData(write_31eq_q_gain);
                    mHandler.postDelayed(this, 200);
                }
            }
        }
    };


    /**
     * Maps each mode button to a mode number. Classic sends 4 and jazz sends 3, which matches the
     * built-in title order where 3 is jazz and 4 is classic.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_31eq_normal:  //正常
                    sendEQModel(0);
                    break;
                case R.id.tv_31eq_pop:   //流行
                    sendEQModel(1);
                    break;
                case R.id.tv_31eq_rock:  //摇滚
                    sendEQModel(2);
                    break;
                case R.id.tv_31eq_class: //经典
                    sendEQModel(4);
                    break;
                case R.id.tv_31eq_jazz:  //爵士
                    sendEQModel(3);
                    break;
                case R.id.tv_31eq_country: //乡村
                    sendEQModel(5);
                    break;
                case R.id.tv_31eq_user:  //用户
                    sendEQModel(6);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * With a server definition, the mode's command comes from its Model list. Otherwise the mode
     * number is written into byte 2 of the shared mode frame. The header selection is updated
     * either way, but that has an effect only with a server definition.
     */
    private void sendEQModel(int i) {
        if (clientItem != null) {
            sendClientModel(i);
        } else {
            byte[] write_31eq_mode = OrderSet.write_31eq_mode;
            write_31eq_mode[2] = (byte) i;
            mIMain.writeData(write_31eq_mode);
        }
        setModelBottomShow(i);
    }

    /**
     * Sends the server command stored at the same position as the mode number, converted from hex
     * text to bytes. The Model list needs at least i + 1 entries. For mode 0 the command text is
     * also shown as a toast.
     */
    private void sendClientModel(int i) {
        Eq eq = clientItem.getResult().getDataDefinition().getEq();
        List<Model> model = eq.getModel();
        switch (i) {
            case 0:
                Model model1 = model.get(0);
                String command1 = model1.getCommand();
                byte[] cmd0 = Convert.hexStringToBytes(command1);
                ToastUtils.show(command1);
                mIMain.writeData(cmd0);
                break;
            case 1:
                mIMain.writeData(Convert.hexStringToBytes(model.get(1).getCommand()));
                break;
            case 2:
                mIMain.writeData(Convert.hexStringToBytes(model.get(2).getCommand()));
                break;
            case 3:
                mIMain.writeData(Convert.hexStringToBytes(model.get(3).getCommand()));
                break;
            case 4:
                mIMain.writeData(Convert.hexStringToBytes(model.get(4).getCommand()));
                break;
            case 5:
                mIMain.writeData(Convert.hexStringToBytes(model.get(5).getCommand()));
                break;
            case 6:
                mIMain.writeData(Convert.hexStringToBytes(model.get(6).getCommand()));
                break;
            default:
                break;

        }
    }

    /**
     * Marks the title at position i as selected and hands it to the adapter. Nothing happens while
     * the built-in commands are in use.
     */
    private void setModelBottomShow(int i) {
        if (clientItem != null) {
            Title item = mEQ31TitleAdapter.getItem(i);
            item.setSelect(true);
            mEQ31TitleAdapter.updateItem(item);
        }
    }

    View view_cla_bottom, view_jazz_bottom, view_coun_bottom, view_user_bottom, view_nor_bottom,
            view_pop_bottom, view_rock_bottom;

    /**
     * The root view is built once and cached. Later calls return the same view after detaching it
     * from any earlier parent, so it can be attached again.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            // The only place a new band list is made, so a cached root keeps the list its adapters
            // already hold.
            mDalist = new ArrayList<Wave31FilterItem>();
            createEQDataList();
            mRootView = inflater.inflate(R.layout.fragment_31eq, container, false);//第二个参数一定要填false ,！！！important

            // A handler created without a looper binds to the creating thread, here the main
            // thread, so every posted runnable runs on it.
            mHandler = new Handler();
            view_move = mRootView.findViewById(R.id.view_move);
            btReset = mRootView.findViewById(R.id.bt_31eq_reset);
            btSave = mRootView.findViewById(R.id.bt_31eq_save);

            rv_head_title = mRootView.findViewById(R.id.rv_head_title);
            initHeadTitleList();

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


            // The reset command is written before the local values change, and the local reset
            // runs only once the three adapters exist.
            btReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIMain.writeData(OrderSet.write_eq_31_reset);
                    if (mSBAdapter != null && mGainAdapter != null && mQAdapter != null) {
                        reset();
                    }
                }
            });

            // Save only sends the save command and changes nothing locally.
            btSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIMain.writeData(OrderSet.write_eq_31_save);

                }
            });


            // All five band lists must exist before initTogetherMove attaches a listener to each
            // of them.
            initListSeekBar(mRootView);
            initListIndex(mRootView);
            initListPL(mRootView);
            initListGain(mRootView);
            initListQ(mRootView);

            initTogetherMove();

        }

        // A server result with a non-empty data key switches the screen to the server
        // definition, which supplies band names, mode titles and Q limits. An empty key drops
        // back to the built-in commands. Each view the cached root is handed to observes it
        // again, since an observer ends with its view.
        mBaseViewModel.getDevServerObj().observe(getViewLifecycleOwner(), new Observer<ServerResult>() {
            @Override
            public void onChanged(ServerResult serverResult) {
                if (serverResult != null) {
                    serverResult.getVersion();
                    String cmdkey = serverResult.getResult().getDataKey();
                    // Only a key with at least one character switches to the server definition.
                    if (!cmdkey.isEmpty() && cmdkey.length() > 0) {
                        hasClienCmd = true;
                        clientItem = serverResult;
                        Eq eq = clientItem.getResult().getDataDefinition().getEq();

                        List<Model> model = eq.getModel();

                        // Band names are applied only when the server sends some; otherwise the
                        // names already in the items stay.
                        if (eq.getNameArray() != null && eq.getNameArray().size() > 0) {
                            refshPlDataList(eq.getNameArray());
                        }
                        initServerTitleData(model);

                        QLimit qLimit = serverResult.getResult().getDataDefinition().getEq().getQLimit();
                        // The limits arrive as text and are parsed as decimal integers.
                        mQMin = Integer.valueOf(qLimit.getMin());
                        mQMax = Integer.valueOf(qLimit.getMax());

                    } else {
                        clientItem = null;
                        hasClienCmd = false;
                    }

                }

            }
        });

        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;

    }

    /**
     * Copies the server band names onto the items in order, name i onto item i, then redraws the
     * name list. Expects no more names than there are bands.
     */
    private void refshPlDataList(List<String> nameArray) {
        if (mDalist != null) {
            if (mDalist.size() > 0) {
                for (int i = 0; i < nameArray.size(); i++) {
                    Wave31FilterItem wave31FilterItem = mDalist.get(i);
                    wave31FilterItem.setPlString(nameArray.get(i));
                }
                mPLAdapter.notifyDataSetChanged();

            }

        }
    }

    /**
     * Replaces every header title with the server's models, keeping each model's number, name and
     * command, then redraws the header list.
     */
    private void initServerTitleData(List<Model> model) {
        mHeadTitleDalist.clear();
        for (int i = 0; i < model.size(); i++) {
            Model model1 = model.get(i);
            Title title = Title.getTitle(model1.getNumber(), model1.getName(), model1.getCommand());
            mHeadTitleDalist.add(title);
        }
        mEQ31TitleAdapter.notifyDataSetChanged();
    }

    /**
     * Static, so a later instance shares it; initHeatTitleData clears and refills it.
     */
    private static ArrayList<Title> mHeadTitleDalist;
    private HeadTitleAdapter mEQ31TitleAdapter;
    private RecyclerView rv_head_title;
    /**
     * Both are set together when a server result arrives. clientItem holds the definition used for
     * mode commands, and hasClienCmd only mirrors whether it is set.
     */
    boolean hasClienCmd = false;
    ServerResult clientItem = null;

    /**
     * Builds the header list from the built-in titles. A tap passes the tapped title to the
     * adapter and sends that title's command, converted from hex text to bytes.
     */
    private void initHeadTitleList() {

        initHeatTitleData();

        ScrollLinearLayoutManager linearLayoutManager = new ScrollLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rv_head_title.setLayoutManager(linearLayoutManager);
        mEQ31TitleAdapter = new HeadTitleAdapter();
        mEQ31TitleAdapter.setDataList(mHeadTitleDalist);
        rv_head_title.setAdapter(mEQ31TitleAdapter);
        mEQ31TitleAdapter.notifyDataSetChanged();
        mEQ31TitleAdapter.setOnItemClickListener(new HeadTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Title title = mHeadTitleDalist.get(position);
                mEQ31TitleAdapter.updateItem(title);
                mIMain.writeData(Convert.hexStringToBytes(title.getCmd()));
            }
        });
    }

    /**
     * Fills the list with the seven built-in modes, "Normal" selected, dropping what an earlier
     * instance left in it. Each command string is the hex of the bytes sent, ending in the mode
     * number.
     */
    private void initHeatTitleData() {
        if (mHeadTitleDalist == null) {
            mHeadTitleDalist = new ArrayList<>();
        }
        mHeadTitleDalist.clear();
        Title title = Title.getTitle("0", "正常", "890000");
        title.setSelect(true);
        mHeadTitleDalist.add(title);
        mHeadTitleDalist.add(Title.getTitle("1", "流行", "890001"));
        mHeadTitleDalist.add(Title.getTitle("2", "摇滚", "890002"));
        mHeadTitleDalist.add(Title.getTitle("3", "爵士", "890003"));
        mHeadTitleDalist.add(Title.getTitle("4", "经典", "890004"));
        mHeadTitleDalist.add(Title.getTitle("5", "乡村", "890005"));
        mHeadTitleDalist.add(Title.getTitle("6", "自定义", "890006"));
    }


    /**
     * Sets every band locally to Q 1200 (shown as "1.2") and gain 12, then redraws the slider,
     * gain and Q lists. It sends nothing itself.
     */
    public void reset() {
        for (Wave31FilterItem item :
                mDalist) {
            item.setqValue(1200);
            item.setqValueStr("1.2");
            item.setGain(12);
        }
        mSBAdapter.notifyDataSetChanged();
        mGainAdapter.notifyDataSetChanged();
        mQAdapter.notifyDataSetChanged();
    }


    /**
     * 绑定各个RecyclerView 的移动监听器
     */
    private void initTogetherMove() {
        mRViewSeekBar.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // Only a list moved by the user's drag or fling passes its offset on. The other
                // lists move through scrollBy and stay idle, so they do not pass the offset back
                // and start a loop.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mRViewIndex.scrollBy(dx, dy);
                    mRViewPL.scrollBy(dx, dy);
                    mRViewGain.scrollBy(dx, dy);
                    mRViewQ.scrollBy(dx, dy);
                }
            }
        });

        mRViewIndex.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mRViewSeekBar.scrollBy(dx, dy);
                    mRViewPL.scrollBy(dx, dy);
                    mRViewGain.scrollBy(dx, dy);
                    mRViewQ.scrollBy(dx, dy);
                }
                // Called outside the idle check, so the indicator also follows when another list
                // moves this one.
                moveProShow(dx);
            }
        });

        mRViewPL.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mRViewIndex.scrollBy(dx, dy);
                    mRViewSeekBar.scrollBy(dx, dy);
                    mRViewGain.scrollBy(dx, dy);
                    mRViewQ.scrollBy(dx, dy);
                }
            }
        });

        mRViewGain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mRViewIndex.scrollBy(dx, dy);
                    mRViewPL.scrollBy(dx, dy);
                    mRViewSeekBar.scrollBy(dx, dy);
                    mRViewQ.scrollBy(dx, dy);
                }
            }
        });

        mRViewQ.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    mRViewIndex.scrollBy(dx, dy);
                    mRViewPL.scrollBy(dx, dy);
                    mRViewGain.scrollBy(dx, dy);
                    mRViewSeekBar.scrollBy(dx, dy);
                }
            }
        });

    }

    /**
     * Places the indicator at the same fraction of its parent's free width as mEndX is of the
     * list's scrollable width.
     */
    private void moveProShow(int dx) {
        int scrollXDis = mRViewIndex.computeHorizontalScrollRange() - mRViewIndex.getMeasuredWidth();
        mEndX += dx;
        // Example: a range of 3100 and a width of 1000 give 2100; after 1050 px scrolled, y is
        // 0.5. With a 400-wide parent and a 100-wide indicator, maxX is 300 and the indicator
        // moves 150 px.
        float y = mEndX / scrollXDis;
        ViewGroup viewGroup = (ViewGroup) view_move.getParent();
        int maxX = viewGroup.getWidth() - view_move.getWidth();
        view_move.setTranslationX(maxX * y);

    }

    /**
     * Q list. Tapping a band's Q opens a dialog whose seekbar streams Q frames while dragged and
     * whose text field sends a typed value on confirm.
     */
    private void initListQ(View view) {
        mRViewQ = view.findViewById(R.id.rv_qlist);
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRViewQ.setLayoutManager(layoutManager);
        mQAdapter = new QAdapter();
        mQAdapter.setDataList(mDalist);
        mQAdapter.setListener(new QAdapter.OnInnerItemListener() {
            @Override
            public void clickQV(Wave31FilterItem item) {
                mCuItem = item;
                // Band number text is one-based but the frame wants zero-based, so "7" becomes 6.
                mQindex = Integer.parseInt(item.getIndexNum()) - 1;
                mGain = item.getGain();
                // The dialog starts at the band's current Q, with mQMax as its maximum and
                // TYPE_31EQ_QVALUE as its type.
                AccSetFrequencyDialog.Builder builder = new AccSetFrequencyDialog.Builder(getContext(), new AccSetFrequencyDialog.Builder.SeekBarCallBack() {
                    @Override
                    public void add(int progress, int dialogType) {

                    }

                    @Override
                    public void less(int progress, int dialogType) {

                    }

                    @Override
                    public void SeekBarkChange(SeekBar seekBar, int progress, boolean fromUser, int dialogType) {

                        mWaveFilterFromUser = fromUser;
                        mQDiaLogVlue = progress;
                    }

                    @Override
                    public void SeekBarkStart(int progress, int itemPos, int dialogType) {

                        // Starts streaming; the first frame goes out 200 ms after the drag begins.
                        mWaveFilterMove = true;
                        mQDiaLogVlue = progress;
                        mHandler.postDelayed(mEqDialogQRunnable, 200);
                    }

                    @Override
                    public void SeekBarkStop(int progress, int itemPos, int dialogType) {
                        // Ends the stream and sends one more frame 300 ms later with the progress
                        // at release. Removing the queued repeat first makes the release value the
                        // last one sent.
                        mWaveFilterMove = false;
                        try {
                            mHandler.removeCallbacks(mEqDialogQRunnable);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWaveFilterFromUser = false;
                                    byte[] write_31eq_q_gain = OrderSet.write_31eq_q_gain;
                                    write_31eq_q_gain[2] = (byte) mQindex;
                                    write_31eq_q_gain[3] = (byte) ((progress & 0xff00) >> 8);
                                    write_31eq_q_gain[4] = (byte) (progress & 0xFF);
                                    write_31eq_q_gain[5] = (byte) mGain;
                                    mIMain.writeData(write_31eq_q_gain);
                                }
                            }, 300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void CanCle() {
                        mDialog.dismiss();
                    }

                    @Override
                    public void Confirm(String editText, int dialogType) {
                        // The text must parse as a decimal number. It is scaled to thousandths, so
                        // "1.2" sends Q 1200 as bytes 0x04, 0xB0. The band item itself is not
                        // updated here.
                        Float i = Float.valueOf(editText);
                        int qValue = (int) (i * 1000);
                        byte[] write_31eq_q_gain = OrderSet.write_31eq_q_gain;
                        write_31eq_q_gain[2] = (byte) mQindex;
                        write_31eq_q_gain[3] = (byte) ((qValue & 0xff00) >> 8);
                        write_31eq_q_gain[4] = (byte) (qValue & 0xFF);
                        write_31eq_q_gain[5] = (byte) mGain;
                        mIMain.writeData(write_31eq_q_gain);
                        mDialog.dismiss();
                    }
                }, getString(R.string.eq31_q_value_str), mQMax, TYPE_31EQ_QVALUE, item.getqValue());
                // Applied after construction, so the dialog uses the limits current at the moment
                // it opens.
                builder.setQValueRange(mQMin, mQMax);
                mDialog = builder.create();
                mDialog.show();
            }
        });
        mRViewQ.setAdapter(mQAdapter);
        // Each band list gets the same corner decoration, with a radius of 6 dp converted by
        // dpTopx.
        RecyclerViewCornerRadius rvCorner = new RecyclerViewCornerRadius(mRViewQ);
        rvCorner.setCornerRadius(dpTopx(getActivity(), 6));
        mRViewQ.addItemDecoration(rvCorner);
        mQAdapter.notifyDataSetChanged();
    }

    /**
     * Gain list for display only; its values change through the sliders, reset and device replies.
     */
    private void initListGain(View view) {
        mRViewGain = view.findViewById(R.id.rv_gainlist);
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRViewGain.setLayoutManager(layoutManager);
        mGainAdapter = new GainAdapter();
        mGainAdapter.setDataList(mDalist);
        mRViewGain.setAdapter(mGainAdapter);
        RecyclerViewCornerRadius rvCorner = new RecyclerViewCornerRadius(mRViewGain);
        rvCorner.setCornerRadius(dpTopx(getActivity(), 6));
        mRViewGain.addItemDecoration(rvCorner);
        mGainAdapter.notifyDataSetChanged();
    }

    /**
     * Band-name list; refshPlDataList writes server names into the same items it shows.
     */
    private void initListPL(View view) {
        mRViewPL = view.findViewById(R.id.rv_pllist);
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRViewPL.setLayoutManager(layoutManager);
        mPLAdapter = new PLAdapter();
        mPLAdapter.setDataList(mDalist);
        mRViewPL.setAdapter(mPLAdapter);
        RecyclerViewCornerRadius rvCorner = new RecyclerViewCornerRadius(mRViewPL);
        rvCorner.setCornerRadius(dpTopx(getActivity(), 6));
        mRViewPL.addItemDecoration(rvCorner);
        mPLAdapter.notifyDataSetChanged();
    }

    /**
     * Band-number list; its scroll also drives the position indicator through moveProShow.
     */
    private void initListIndex(View view) {
        mRViewIndex = view.findViewById(R.id.rv_indexlist);
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRViewIndex.setLayoutManager(layoutManager);
        mIndexAdapter = new IndexAdapter();
        mIndexAdapter.setDataList(mDalist);
        mRViewIndex.setAdapter(mIndexAdapter);
        RecyclerViewCornerRadius rvCorner = new RecyclerViewCornerRadius(mRViewIndex);
        rvCorner.setCornerRadius(dpTopx(getActivity(), 6));
        mRViewIndex.addItemDecoration(rvCorner);
        mIndexAdapter.notifyDataSetChanged();
    }

    /**
     * Slider list. Dragging a slider streams its band's frame through mEqRunnable, releasing it
     * sends one final frame, and a pressed slider stops the list from scrolling sideways.
     */
    private void initListSeekBar(View view) {
        mRViewSeekBar = view.findViewById(R.id.rv_seekbarlist);
        mLayoutManager = new ScrollLinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRViewSeekBar.setLayoutManager(mLayoutManager);
        mSBAdapter = new SeekbarAdapter();
        mSBAdapter.setDataList(mDalist);
        mSBAdapter.setListener(new SeekbarAdapter.OnInnerItemListener() {
            @Override
            public void onProgressChanged(Wave31FilterItem item, boolean fromUser) {
                mWaveFilterFromUser = fromUser;
                if (mCuItem != null) {
                    // mCuItem is the item set at drag start, so this keeps its gain in step with
                    // the reported item.
                    mCuItem.setGain(item.getGain());
                }
            }

            @Override
            public void onStartTrackingTouch(Wave31FilterItem item) {
                mWaveFilterMove = true;
                mCuItem = item;
                mHandler.postDelayed(mEqRunnable, 200);
            }

            @Override
            public void onStopTrackingTouch(Wave31FilterItem item) {
                // Horizontal scrolling is switched back on here too, since the touch listener may
                // have left it off.
                mLayoutManager.setCanHorizontalScroll(true);
                mWaveFilterMove = false;
                // Clearing mCuItem also stops any mEqRunnable run still queued. The final frame
                // uses the item the listener received instead.
                mCuItem = null;
                try {
                    mHandler.removeCallbacks(mEqRunnable);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mWaveFilterFromUser = false;
                            byte[] write_31eq_q_gain = OrderSet.write_31eq_q_gain;
                            write_31eq_q_gain[2] = (byte) (Integer.parseInt(item.getIndexNum()) - 1);
                            write_31eq_q_gain[3] = (byte) ((item.getqValue() & 0xff00) >> 8);
                            write_31eq_q_gain[4] = (byte) (item.getqValue() & 0xFF);
                            write_31eq_q_gain[5] = (byte) item.getGain();
                            mIMain.writeData(write_31eq_q_gain);

                        }
                    }, 300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        mRViewSeekBar.setAdapter(mSBAdapter);
        mRViewSeekBar.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Finds the cell under the touch. If its slider reports being pressed, the list
                // and its parents are told not to take the gesture and horizontal scrolling is
                // switched off; otherwise scrolling is switched back on.
                if (e != null) {
                    View childViewUnder = rv.findChildViewUnder(e.getX(), e.getY());
                    if (childViewUnder != null) {
                        SeekbarAdapter.SeekbarViewHolder viewHolder = (SeekbarAdapter.SeekbarViewHolder) rv.getChildViewHolder(childViewUnder);
                        boolean down = viewHolder.vsb_gain.getDown();
                        rv.requestDisallowInterceptTouchEvent(down);
                        if (down) {
                            mLayoutManager.setCanHorizontalScroll(false);
                        } else {
                            mLayoutManager.setCanHorizontalScroll(true);
                        }
                    }

                }


                // Never takes over the touch, so the slider still receives it.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });


        mSBAdapter.notifyDataSetChanged();
    }

    /**
     * Converts dp to whole pixels by truncation: 6 dp at density 2.75 is 16.5, which gives 16.
     */
    public static int dpTopx(Context context, float values) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (values * density);
    }


    private Runnable mMusicRun = null;

    /**
     * Listener for the wave-filter adapter. It follows the same drag, stream and final-send steps
     * as the slider list, and its onGainChanged sends one band's frame at once.
     */
    private WaveFilterRAdapter.OnInnerItemListener mListenner = new WaveFilterRAdapter.OnInnerItemListener() {
        private AccSetFrequencyDialog mDialog;

        @Override
        public void clickQV(Wave31FilterItem item) {

        }

        @Override
        public void onProgressChanged(Wave31FilterItem item, boolean fromUser) {
            mWaveFilterFromUser = fromUser;
            if (mCuItem != null) {
                mCuItem.setGain(item.getGain());
            }
        }

        @Override
        public void onStartTrackingTouch(Wave31FilterItem item) {
            mWaveFilterMove = true;
            mCuItem = item;
            mHandler.postDelayed(mEqRunnable, 200);

        }

        @Override
        public void onStopTrackingTouch(Wave31FilterItem item) {
            mWaveFilterMove = false;
            mCuItem = null;

            try {
                mHandler.removeCallbacks(mEqRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWaveFilterFromUser = false;
                        byte[] write_31eq_q_gain = OrderSet.write_31eq_q_gain;
                        write_31eq_q_gain[2] = (byte) (Integer.parseInt(item.getIndexNum()) - 1);
                        write_31eq_q_gain[3] = (byte) ((item.getqValue() & 0xff00) >> 8);
                        write_31eq_q_gain[4] = (byte) (item.getqValue() & 0xFF);
                        write_31eq_q_gain[5] = (byte) item.getGain();
                        mIMain.writeData(write_31eq_q_gain);
                    }
                }, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onGainChanged(Wave31FilterItem item) {
            byte[] write_31eq_q_gain = OrderSet.write_31eq_q_gain;
            write_31eq_q_gain[2] = (byte) (Integer.parseInt(item.getIndexNum()) - 1);
            write_31eq_q_gain[3] = (byte) ((item.getqValue() & 0xff00) >> 8);
            write_31eq_q_gain[4] = (byte) (item.getqValue() & 0xFF);
            write_31eq_q_gain[5] = (byte) item.getGain();
            mIMain.writeData(write_31eq_q_gain);
        }

        @Override
        public void clickGain(Wave31FilterItem item) {


        }
    };

    /**
     * Emptied after every reply in notice, whether or not the reply parsed.
     */
    String Cmd_0X8907_RevData_All = "";

    private boolean isScoll = false;

    private boolean getAgain = true;

    /**
     * Converts a device reply to upper-case hex text and dispatches on its first four characters.
     * Any parse error, or an index past the band list, is caught and printed, and the rest of that
     * reply is dropped.
     */
    @Override
    public void notice(String address, UUID uuid, byte[] data) {
        try {

            String Cmd_Rev = Convert.bytesToHexString(data).toUpperCase();
            if (Cmd_Rev.startsWith("8900")) {
                if (mDalist == null) {
                    return;
                }

                // Characters 4 to 6 hold the mode number, parsed as decimal; it selects the header
                // title when a server definition is active.
                setModelBottomShow(Integer.valueOf(Cmd_Rev.substring(4, 6)));

                String last = Cmd_Rev.substring(6, 8);
                // Characters 6 to 8 number the packet, and "03" marks the last one, which triggers
                // the redraw.
                boolean isLastPacket = last.equals("03");

                int indexRev = Integer.parseInt(Cmd_Rev.substring(6, 8));
                int index = indexRev - 1;
                // Each packet covers ten bands, so packet "02" starts at item 10, the eleventh
                // band.
                int filterIndex = index * 10;
                String substring = Cmd_Rev.substring(8);
                if (substring != null) {
                    int length = substring.trim().length();
                    for (int i = 0; i < length; i += 2) {
                        String s = substring.substring(i, i + 2);
                        // Each gain is one byte, two hex characters, so "0C" sets gain 12.
                        int gain_data = (int) Long.parseLong(s, 16);
                        mDalist.get(filterIndex).setGain(gain_data);
                        filterIndex++;
                    }
                    if (mGainAdapter != null && isLastPacket) {
                        mGainAdapter.notifyDataSetChanged();
                        mSBAdapter.notifyDataSetChanged();
                    }
                }

            } else if (Cmd_Rev.startsWith("8908")) {

                // Characters 6 to 10, four hex digits, give the new Q minimum: "0064" is 100.
                String substringq = Cmd_Rev.substring(6, 10);
                mQMin = Integer.parseInt(substringq, 16);

            } else if (Cmd_Rev.startsWith("8907")) {
                if (mDalist != null) {
                    String substring = Cmd_Rev.substring(6);
                    int indexRev = Integer.parseInt(Cmd_Rev.substring(4, 6));
                    // The packet number sits in characters 4 to 6 and is parsed as decimal. Each
                    // packet carries seven Q values of four hex digits, so packet 2 starts at item
                    // 7, and "04B0" gives Q 1200, shown as "1.2". Packet 4 triggers the redraw.
                    int index = (indexRev - 1) * 7;
                    if (substring != null) {
                        int length = substring.trim().length();
                        for (int i = 0; i < length; i += 4) {
                            String s = substring.substring(i, i + 4);
                            int qValue = (int) Long.parseLong(s, 16);
                            Wave31FilterItem wave31FilterItem = mDalist.get(index);
                            wave31FilterItem.setqValue(qValue);
                            wave31FilterItem.setqValueStr(new DecimalFormat("#0.0").format(qValue / 1000f));
                            index++;
                        }
                        if (mQAdapter != null && indexRev == 4) {
                            mQAdapter.notifyDataSetChanged();
                        }
                    }

                }

            } else if (Cmd_Rev.startsWith("8901")) {

                // Single-band reply. Characters 4 to 6 hold the zero-based band in hex, so 1 is
                // added to match the one-based band numbers; four hex digits of Q and two of gain
                // follow. Example: 06, 04B0, 0C means band "7", Q 1.2, gain 12.
                int index = Integer.valueOf(Cmd_Rev.substring(4, 6), 16) + 1;
                int qValue = Integer.valueOf(Cmd_Rev.substring(6, 10), 16);
                int gain_data = Integer.valueOf(Cmd_Rev.substring(10, 12), 16);

                DecimalFormat df = new DecimalFormat("#0.0");
                String s = df.format(qValue / 1000f);
                // A reply right after a user change is ignored. The user flag is cleared only once
                // no drag is active, so the following reply applies. During a drag every reply is
                // ignored.
                if (mWaveFilterFromUser) {
                    if (!mWaveFilterMove) {
                        mWaveFilterFromUser = false;
                    }
                    return;
                }
                if (mWaveFilterMove) {
                    return;
                }
                // Finds the item by band number. The Q is always applied, while the gain is kept
                // unchanged when the item itself has a user change or drag pending.
                for (int i = 0; i < mQAdapter.getItemCount(); i++) {
                    if (mDalist.get(i).getIndexNum().equals(String.valueOf(index))) {
                        Wave31FilterItem item = mDalist.get(i);
                        item.setqValue(qValue);
                        item.setqValueStr(s);
                        if (item.mGainFromUser) {
                            if (!item.mGainMove) {
                                item.mGainFromUser = false;
                            }
                        } else {
                            if (!item.mGainMove) {
                                item.setGain(gain_data);

                            }
                        }

                        // Only that band's Q and gain cells are redrawn.
                        mQAdapter.notifyItemChanged(i, item);
                        mGainAdapter.notifyItemChanged(i, item);
                        break;
                    }
                }

            } else {

                if (Cmd_Rev.startsWith("8901")) {
                    ToastUtils.show(Cmd_Rev);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Cmd_0X8907_RevData_All = "";
        }

    }


    /**
     * Loads the stored band records when exactly 31 exist. Any other count makes 31 new records
     * numbered "1" to "31" and saves each one. Q text starts as "0.0" until a reply supplies
     * values.
     */
    private static void createEQDataList() {

        List<Wave31FilterRecord> wave31FilterRecords = LitePal.findAll(Wave31FilterRecord.class);

        if (wave31FilterRecords.size() == 31) {

            for (Wave31FilterRecord wave31FilterRecord : wave31FilterRecords) {
                Wave31FilterItem e = new Wave31FilterItem(wave31FilterRecord);
                e.setqValueStr("0.0");
                mDalist.add(e);
            }

        } else {


            for (int i = 1; i <= 31; i++) {

                Wave31FilterRecord record = new Wave31FilterRecord(String.valueOf(i));
                Wave31FilterItem e = new Wave31FilterItem(record);
                e.setqValueStr("0.0");
                record.save();
                mDalist.add(e);
            }
        }

    }


    @Override
    public void onResume() {

        // Asks the device to synchronize whenever mIMain is set; the replies are handled by
        // notice.
        getAgain = true;

        if (mIMain != null) {
            mIMain.writeData(OrderSet.write_synchronize);//synchronize
            if (mWaveFilterRAdapter != null) {
                mWaveFilterRAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();


    }

}
