/*
 * Shows and edits audio equalizer settings in one of two layouts, chosen by the EQ type value from
 * mBaseViewModel. The first is a band equalizer: a chart above a horizontal list of per-band gain
 * sliders, with preset and reset/save buttons. The second is four vertical seek bars for bass,
 * treble, balance and fade. User actions become byte commands passed to mIMain.writeData, while
 * values observed from mBaseViewModel's LiveData are pushed back into the widgets. Each control
 * pairs a FromUser flag with a Move flag, so observed values do not overwrite a control while it
 * is dragged or right after the user changed it. While a control is held, a Runnable on mHandler
 * resends its value every 200 ms; on release that Runnable is removed and one last write is posted
 * 300 ms later.
 */
package com.valnera.app.dsp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lihang.ShadowLayout;
import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.adapter.EQParametersRAdapter;
import com.valnera.app.dsp.equtils.EQParameters;
import com.valnera.bt.Convert;
import com.valnera.widget.EqualizerCustomChart;
import com.valnera.widget.ScrollLinearLayoutManager;
import com.valnera.widget.VerticalSeekBar;

import java.util.UUID;

public class EQFragment extends BaseFragment {
    /**
     * Created on the thread running onCreateView, normally the main thread, so every Runnable
     * posted on it, including the repeated sends, runs there and may touch views directly.
     */
    private Handler mHandler;

    private LinearLayout ll_style;
    private CheckedTextView ctv_normal;
    private CheckedTextView ctv_popular;
    private CheckedTextView ctv_rock;
    private CheckedTextView ctv_jazz;
    private CheckedTextView ctv_classic;
    private CheckedTextView ctv_country;
    private CheckedTextView ctv_custom;

    private RecyclerView rv_gain;
    private ShadowLayout view_move;
    private RelativeLayout fl_move;
    private EQParametersRAdapter mEQParametersRAdapter;
    private ScrollLinearLayoutManager mLayoutManager;
    private EqualizerCustomChart eq_chart;

    private RelativeLayout rl_button;

    private GridLayout gl_four_eq;

    private TextView tv_bas_value;
    private TextView tv_tre_value;
    private TextView tv_bal_value;
    private TextView tv_fad_value;

    private VerticalSeekBar vsb_bas;
    private VerticalSeekBar vsb_tre;
    private VerticalSeekBar vsb_bal;
    private VerticalSeekBar vsb_fad;

    private LinearLayout ll_four_style;
    private TextView tv_eq_style;

    public EQFragment() {
    }

    /**
     * Running total of the dx values reported by onScrolled, that is how far rv_gain has scrolled
     * horizontally; it is used only to place the scroll indicator view_move.
     */
    private float mEndX = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and wired only on the first call and is reused after that; the
        // observers below are registered for each view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_eq, container, false);

            mHandler = new Handler();

            ll_style = mRootView.findViewById(R.id.ll_style);
            ctv_normal = mRootView.findViewById(R.id.ctv_normal);
            ctv_popular = mRootView.findViewById(R.id.ctv_popular);
            ctv_rock = mRootView.findViewById(R.id.ctv_rock);
            ctv_jazz = mRootView.findViewById(R.id.ctv_jazz);
            ctv_classic = mRootView.findViewById(R.id.ctv_classic);
            ctv_country = mRootView.findViewById(R.id.ctv_country);
            ctv_custom = mRootView.findViewById(R.id.ctv_custom);

            ctv_normal.setOnClickListener(mOnClickListener);
            ctv_popular.setOnClickListener(mOnClickListener);
            ctv_rock.setOnClickListener(mOnClickListener);
            ctv_jazz.setOnClickListener(mOnClickListener);
            ctv_classic.setOnClickListener(mOnClickListener);
            ctv_country.setOnClickListener(mOnClickListener);
            ctv_custom.setOnClickListener(mOnClickListener);

            rv_gain = mRootView.findViewById(R.id.rv_gain);
            // Makes a drag or fling on the gain list settle with a single item snapped into place
            // rather than stopping between items.
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(rv_gain);
            view_move = mRootView.findViewById(R.id.view_move);
            fl_move = mRootView.findViewById(R.id.fl_move);

            // This layout manager can have horizontal scrolling switched off; the touch listener
            // below uses that to keep a slider drag from moving the list.
            mLayoutManager = new ScrollLinearLayoutManager(getContext());
            mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            rv_gain.setLayoutManager(mLayoutManager);
            rv_gain.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Maps the list's scroll position onto the indicator's track: the range is the
                    // scrollable width, x is the fraction scrolled, and the indicator moves by
                    // that fraction of the free space in its parent. Example: a scroll range of
                    // 1200 px and a width of 1000 px give 200; when mEndX reaches 50, x is 0.25,
                    // and with a 300 px parent and a 100 px indicator the indicator is moved 0.25
                    // × 200 = 50 px.
                    int recyclerViewRange = rv_gain.computeHorizontalScrollRange() - rv_gain.getMeasuredWidth();
                    mEndX += dx;
                    float x = mEndX / recyclerViewRange;
                    int xViewRange = ((ViewGroup) view_move.getParent()).getWidth() - view_move.getWidth();
                    view_move.setTranslationX(xViewRange * x);
                }
            });
            rv_gain.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                    // Runs for every touch the list sees before its children. If the gain slider
                    // in the row under the finger reports it is pressed, the parent is asked not
                    // to intercept and list scrolling is turned off, so the vertical drag moves
                    // the slider. Otherwise scrolling is turned back on. Returning false never
                    // takes the gesture away from the children.
                    if (e != null) {
                        View view = rv.findChildViewUnder(e.getX(), e.getY());
                        if (view != null) {

                            // The cast relies on every child of rv_gain being bound by
                            // EQParametersRAdapter, the adapter set on it below.
                            EQParametersRAdapter.EQParametersViewHolder holder = (EQParametersRAdapter.EQParametersViewHolder) rv.getChildViewHolder(view);
                            boolean down = holder.vsb_gain.getDown();
                            rv.requestDisallowInterceptTouchEvent(down);
                            if (down) {
                                mLayoutManager.setCanHorizontalScroll(false);
                            } else {
                                mLayoutManager.setCanHorizontalScroll(true);
                            }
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
            eq_chart = mRootView.findViewById(R.id.eq_chart);
            mEQParametersRAdapter = new EQParametersRAdapter();
            // The adapter is given the chart's parameter list, so the rows and the chart show the
            // same EQParameters items, and each side refreshes the other after a change.
            mEQParametersRAdapter.setList(eq_chart.getEQParametersList());
            mEQParametersRAdapter.setListener(new EQParametersRAdapter.OnInnerItemListener() {
                @Override
                public void onProgressChanged(EQParameters pItem, boolean fromUser) {
                    // A slider change only redraws the chart; nothing is sent here, since sending
                    // is left to mEqRunnable while the slider is held and to the release handler.
                    eq_chart.invalidate();
                    // Remembers whether the last change came from the user, so the gain observer
                    // skips the next observed array instead of pushing it back into the list.
                    mEqFromUser = fromUser;
                }

                @Override
                public void onStartTrackingTouch(EQParameters pItem) {
                    // Sets the state read by mEqRunnable before posting it; the first send happens
                    // 200 ms after the touch starts and then repeats every 200 ms until mEqMove is
                    // cleared.
                    mEqMove = true;
                    mCurrentEQParameters = pItem;
                    mHandler.postDelayed(mEqRunnable, 200);
                }

                @Override
                public void onStopTrackingTouch(EQParameters pItem) {
                    mEqMove = false;
                    mCurrentEQParameters = null;
                    try {
                        // The pending repeat is removed first, so no periodic send follows the
                        // final one. The final write is delayed 300 ms and uses the captured
                        // pItem, because mCurrentEQParameters has just been cleared.
                        mHandler.removeCallbacks(mEqRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing mEqFromUser here lets observed gain arrays update the
                                // list again once the final value has been sent.
                                mEqFromUser = false;
                                byte[] bytes = OrderSet.write_eq_value;
                                // The band number goes in byte 2 and the gain, shifted up by 7, in
                                // byte 3; for example band 4 with gain -3 writes 4 and 4. The
                                // array from OrderSet is itself written into, so each send leaves
                                // these two bytes set in it.
                                bytes[2] = (byte) pItem.mNumber;
                                bytes[3] = (byte) (pItem.mGain + 7);
                                mIMain.writeData(bytes);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rv_gain.setAdapter(mEQParametersRAdapter);
            eq_chart.setOnChangeListener(new EqualizerCustomChart.OnChangeListener() {

                @Override
                public void onChanged(EqualizerCustomChart pEqualizerCustomChart, EQParameters pItem, boolean fromUser) {
                    // A drag on the chart changes the shared items, so the whole list is rebound
                    // to show the new gains.
                    mEQParametersRAdapter.notifyDataSetChanged();
                    mEqFromUser = fromUser;
                }

                @Override
                public void onStartTrackingTouch(EqualizerCustomChart pEqualizerCustomChart, EQParameters pItem) {
                    mEqMove = true;
                    mCurrentEQParameters = pItem;
                    mHandler.postDelayed(mEqRunnable, 200);
                }

                @Override
                public void onStopTrackingTouch(EqualizerCustomChart pEqualizerCustomChart, EQParameters pItem) {
                    // Release handling matches the slider rows, except that pItem is null-checked
                    // before sending and mCurrentEQParameters is cleared after the final write is
                    // posted; that write reads the captured pItem, not the field.
                    mEqMove = false;
                    try {
                        mHandler.removeCallbacks(mEqRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEqFromUser = false;
                                if (pItem != null) {
                                    byte[] bytes = OrderSet.write_eq_value;
                                    bytes[2] = (byte) pItem.mNumber;
                                    bytes[3] = (byte) (pItem.mGain + 7);
                                    mIMain.writeData(bytes);
                                }
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCurrentEQParameters = null;
                }
            });

            rl_button = mRootView.findViewById(R.id.rl_button);
            // Reset and save, like the preset buttons and the previous/next arrows, share
            // mOnClickListener, which picks the command by view id.
            mRootView.findViewById(R.id.bt_reset).setOnClickListener(mOnClickListener);
            mRootView.findViewById(R.id.bt_save).setOnClickListener(mOnClickListener);

            gl_four_eq = mRootView.findViewById(R.id.gl_four_eq);
            tv_bas_value = mRootView.findViewById(R.id.tv_bas_value);
            tv_tre_value = mRootView.findViewById(R.id.tv_tre_value);
            tv_bal_value = mRootView.findViewById(R.id.tv_bal_value);
            tv_fad_value = mRootView.findViewById(R.id.tv_fad_value);
            vsb_bas = mRootView.findViewById(R.id.vsb_bas);
            // All four seek bars share mOnChangeListener, which tells them apart by view id.
            vsb_bas.setOnChangeListener(mOnChangeListener);
            vsb_tre = mRootView.findViewById(R.id.vsb_tre);
            vsb_tre.setOnChangeListener(mOnChangeListener);
            vsb_bal = mRootView.findViewById(R.id.vsb_bal);
            vsb_bal.setOnChangeListener(mOnChangeListener);
            vsb_fad = mRootView.findViewById(R.id.vsb_fad);
            vsb_fad.setOnChangeListener(mOnChangeListener);

            ll_four_style = mRootView.findViewById(R.id.ll_four_style);
            tv_eq_style = mRootView.findViewById(R.id.tv_eq_style);
            mRootView.findViewById(R.id.uiv_last).setOnClickListener(mOnClickListener);
            mRootView.findViewById(R.id.uiv_next).setOnClickListener(mOnClickListener);
        }

        // The observers end with each view (onDestroyView), so every new view registers them
        // again.
        //eq
        mBaseViewModel.getEqStyleListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Checks only the preset button matching the observed style, unchecks the rest and
                // sets the style name in tv_eq_style; a value matching no case leaves both
                // unchanged.
                switch (integer) {
                    case CarAudioModel.EQ_STYLE_NORMAL:
                        ctv_normal.setChecked(true);
                        ctv_popular.setChecked(false);
                        ctv_rock.setChecked(false);
                        ctv_jazz.setChecked(false);
                        ctv_classic.setChecked(false);
                        ctv_country.setChecked(false);
                        ctv_custom.setChecked(false);

                        tv_eq_style.setText(R.string.normal);

                        break;
                    case CarAudioModel.EQ_STYLE_POPULAR:
                        ctv_normal.setChecked(false);
                        ctv_popular.setChecked(true);
                        ctv_rock.setChecked(false);
                        ctv_jazz.setChecked(false);
                        ctv_classic.setChecked(false);
                        ctv_country.setChecked(false);
                        ctv_custom.setChecked(false);

                        tv_eq_style.setText(R.string.popular);
                        break;
                    case CarAudioModel.EQ_STYLE_ROCK:
                        ctv_normal.setChecked(false);
                        ctv_popular.setChecked(false);
                        ctv_rock.setChecked(true);
                        ctv_jazz.setChecked(false);
                        ctv_classic.setChecked(false);
                        ctv_country.setChecked(false);
                        ctv_custom.setChecked(false);

                        tv_eq_style.setText(R.string.rock);
                        break;
                    case CarAudioModel.EQ_STYLE_JAZZ:
                        ctv_normal.setChecked(false);
                        ctv_popular.setChecked(false);
                        ctv_rock.setChecked(false);
                        ctv_jazz.setChecked(true);
                        ctv_classic.setChecked(false);
                        ctv_country.setChecked(false);
                        ctv_custom.setChecked(false);

                        tv_eq_style.setText(R.string.jazz);
                        break;
                    case CarAudioModel.EQ_STYLE_CLASSIC:
                        ctv_normal.setChecked(false);
                        ctv_popular.setChecked(false);
                        ctv_rock.setChecked(false);
                        ctv_jazz.setChecked(false);
                        ctv_classic.setChecked(true);
                        ctv_country.setChecked(false);
                        ctv_custom.setChecked(false);

                        tv_eq_style.setText(R.string.classic);
                        break;
                    case CarAudioModel.EQ_STYLE_COUNTRY_OR_NEWS:
                        ctv_normal.setChecked(false);
                        ctv_popular.setChecked(false);
                        ctv_rock.setChecked(false);
                        ctv_jazz.setChecked(false);
                        ctv_classic.setChecked(false);
                        ctv_country.setChecked(true);
                        ctv_custom.setChecked(false);

                        tv_eq_style.setText(R.string.country);
                        break;
                    case CarAudioModel.EQ_STYLE_CUSTOM:
                        ctv_normal.setChecked(false);
                        ctv_popular.setChecked(false);
                        ctv_rock.setChecked(false);
                        ctv_jazz.setChecked(false);
                        ctv_classic.setChecked(false);
                        ctv_country.setChecked(false);
                        ctv_custom.setChecked(true);

                        tv_eq_style.setText(R.string.custom);
                        break;
                }
            }
        });
        mBaseViewModel.getEqValueArrayListData().observe(getViewLifecycleOwner(), new Observer<int[]>() {
            @Override
            public void onChanged(int[] pInts) {
                try {
                    // Observed gains are copied into the items only when neither flag is set. If
                    // the user made the last change, one array is skipped, and the flag is cleared
                    // when no drag is in progress so the following array is applied; during a drag
                    // every array is ignored. If pInts is shorter than the item count, the index
                    // exception is caught after the earlier items were updated, and the list is
                    // not refreshed.
                    if (mEqFromUser == false) {
                        if (mEqMove == false) {
                            for (int i = 0; i < mEQParametersRAdapter.getItemCount(); i++) {
                                EQParameters item = mEQParametersRAdapter.getItem(i);
                                item.mGain = pInts[i];
                            }
                            mEQParametersRAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (mEqMove == false) {
                            mEqFromUser = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBaseViewModel.getEqFrequencyArrayListData().observe(getViewLifecycleOwner(), new Observer<int[]>() {
            @Override
            public void onChanged(int[] pInts) {
                try {
                    // Band frequencies are applied on every change, whether or not a band is being
                    // dragged, matched to items by index.
                    for (int i = 0; i < mEQParametersRAdapter.getItemCount(); i++) {
                        EQParameters item = mEQParametersRAdapter.getItem(i);
                        item.mFrequency = pInts[i];
                    }
                    mEQParametersRAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBaseViewModel.getBassListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The bar is set only when it is not held and the user did not make the last
                // change. After a user change, one observed value is dropped and the flag is
                // cleared, provided the bar is not held.
                if (mBasFromUser == false) {
                    if (mBasBarMove == false)
                        vsb_bas.setProgress(integer);
                } else {
                    if (mBasBarMove == false) {
                        mBasFromUser = false;
                    }
                }
            }
        });
        mBaseViewModel.getTrebleListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Treble follows the same skip rule as bass.
                if (!mTreFromUser) {
                    if (!mTreBarMove)
                        vsb_tre.setProgress(integer);
                } else {
                    if (!mTreBarMove) {
                        mTreFromUser = false;
                    }
                }
            }
        });
        mBaseViewModel.getBalanceListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Balance follows the same skip rule as bass.
                if (!mBalFromUser) {
                    if (!mBalBarMove)
                        vsb_bal.setProgress(integer);
                } else {
                    if (!mBalBarMove) {
                        mBalFromUser = false;
                    }
                }
            }
        });
        mBaseViewModel.getFadeListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Fade follows the same skip rule as bass.
                if (!mFadFromUser) {
                    if (!mFadBarMove)
                        vsb_fad.setProgress(integer);
                } else {
                    if (!mFadBarMove) {
                        mFadFromUser = false;
                    }
                }
            }
        });
        mBaseViewModel.getBassMaxListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The bar runs from 0 to twice the observed maximum, so its midpoint, progress
                // equal to mBasMax, is shown as 0 in the value label; for a maximum of 7 the bar
                // spans 0 to 14.
                mBasMax = integer;
                vsb_bas.setMax(integer * 2);
            }
        });
        mBaseViewModel.getTrebleMaxListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Treble maximum, applied the same way as bass.
                mTreMax = integer;
                vsb_tre.setMax(integer * 2);
            }
        });
        mBaseViewModel.getBalanceMaxListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Balance maximum, applied the same way as bass.
                mBalMax = integer;
                vsb_bal.setMax(integer * 2);
            }
        });
        mBaseViewModel.getFadeMaxListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Fade maximum, applied the same way as bass.
                mFadMax = integer;
                vsb_fad.setMax(integer * 2);
            }
        });

        mBaseViewModel.getEQTypeListData().observe(this.getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // EQ_TYPE_TEN shows the style buttons, chart, gain list, scroll indicator and
                // reset/save buttons; any other type shows the four seek bars and ll_four_style
                // instead. ll_style is made INVISIBLE rather than GONE, so it keeps its space in
                // the layout.
                if (integer == CarAudioModel.EQ_TYPE_TEN) {
                    ll_style.setVisibility(View.VISIBLE);
                    eq_chart.setVisibility(View.VISIBLE);
                    rv_gain.setVisibility(View.VISIBLE);
                    fl_move.setVisibility(View.VISIBLE);
                    rl_button.setVisibility(View.VISIBLE);
                    gl_four_eq.setVisibility(View.GONE);
                    ll_four_style.setVisibility(View.GONE);
                } else {
                    ll_style.setVisibility(View.INVISIBLE);
                    eq_chart.setVisibility(View.GONE);
                    rv_gain.setVisibility(View.GONE);
                    fl_move.setVisibility(View.GONE);
                    rl_button.setVisibility(View.GONE);
                    gl_four_eq.setVisibility(View.VISIBLE);
                    ll_four_style.setVisibility(View.VISIBLE);
                }
            }
        });

        // The same root view is returned again after an earlier view was destroyed, so it may
        // still be attached to its old parent; detaching it avoids the exception a ViewGroup
        // throws when adding a child that already has a parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Preset buttons and reset/save send fixed commands from OrderSet; the checked state
            // is not changed here but follows the style value observed afterwards.
            switch (v.getId()) {
                case R.id.ctv_normal:
                    mIMain.writeData(OrderSet.write_eq_normal);
                    break;
                case R.id.ctv_popular:
                    mIMain.writeData(OrderSet.write_eq_popular);
                    break;
                case R.id.ctv_rock:
                    mIMain.writeData(OrderSet.write_eq_rock);
                    break;
                case R.id.ctv_jazz:
                    mIMain.writeData(OrderSet.write_eq_jazz);
                    break;
                case R.id.ctv_classic:
                    mIMain.writeData(OrderSet.write_eq_classic);
                    break;
                case R.id.ctv_country:
                    mIMain.writeData(OrderSet.write_eq_country);
                    break;
                case R.id.ctv_custom:
                    mIMain.writeData(OrderSet.write_eq_custom);
                    break;
                case R.id.bt_reset:
                    mIMain.writeData(OrderSet.write_eq_reset);
                    break;
                case R.id.bt_save:
                    mIMain.writeData(OrderSet.write_eq_save_user);
                    break;
                case R.id.uiv_last:
                    // Steps back one style by sending a command built from 0x0B and the new index,
                    // and wraps from EQ_STYLE_NORMAL to the country preset; for example a current
                    // value of 3 sends {0x0B, 2}. The style value is unboxed, so it must already
                    // be set when the arrow is pressed.
                    int current = mBaseViewModel.getEqStyleListData().getValue();
                    if (current == CarAudioModel.EQ_STYLE_NORMAL) {
                        mIMain.writeData(OrderSet.write_eq_country);
                    } else {
                        byte[] bytes = new byte[]{0x0B, 0x00};
                        bytes[1] = (byte) (current - 1);
                        mIMain.writeData(bytes);
                    }
                    break;
                case R.id.uiv_next:
                    // Steps forward the same way and wraps to the normal preset once the current
                    // value is 5 or more; for example a current value of 2 sends {0x0B, 3}.
                    int next = mBaseViewModel.getEqStyleListData().getValue();
                    if (next >= 5) {
                        mIMain.writeData(OrderSet.write_eq_normal);
                    } else {
                        byte[] bytes = new byte[]{0x0B, 0x00};
                        bytes[1] = (byte) (next + 1);
                        mIMain.writeData(bytes);
                    }
                    break;
            }
        }
    };

    //-------------------------------------四条件-------------------------------------

    private int mBasMax = 7;
    /**
     * mBasMax holds the observed bass maximum and is 7 until the first value arrives. mBasFromUser
     * marks that the last change came from the user, so the observer skips one incoming value.
     * mBasBarMove is true while the bar is held.
     */
    private boolean mBasFromUser = false;
    private boolean mBasBarMove = false;

    /**
     * Sends the bar's current progress every 200 ms while the bar is held; once mBasBarMove is
     * false, a pending run sends nothing and stops rescheduling itself. Byte 2 gets the raw
     * progress, not the centred value shown in the label.
     */
    private final Runnable mBasRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBasBarMove) {
                byte[] bytes = OrderSet.write_bass;
                bytes[2] = (byte) vsb_bas.getProgress();
                mIMain.writeData(bytes);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private int mTreMax = 7;
    /**
     * Treble state, used exactly like the bass fields above.
     */
    private boolean mTreFromUser = false;
    private boolean mTreBarMove = false;

    /**
     * Repeating treble send, with the same timing and stop rule as mBasRunnable.
     */
    private final Runnable mTreRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTreBarMove) {
                byte[] bytes = OrderSet.write_treble;
                bytes[2] = (byte) vsb_tre.getProgress();
                mIMain.writeData(bytes);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private int mBalMax = 7;
    /**
     * Balance state, used exactly like the bass fields above.
     */
    private boolean mBalFromUser = false;
    private boolean mBalBarMove = false;

    /**
     * Repeating balance send, with the same timing and stop rule as mBasRunnable.
     */
    private final Runnable mBalRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBalBarMove) {
                byte[] bytes = OrderSet.write_bal;
                bytes[2] = (byte) vsb_bal.getProgress();
                mIMain.writeData(bytes);
                mHandler.postDelayed(this, 200);
            }
        }
    };

    private int mFadMax = 7;
    /**
     * Fade state, used exactly like the bass fields above.
     */
    private boolean mFadFromUser = false;
    private boolean mFadBarMove = false;

    /**
     * Repeating fade send, with the same timing and stop rule as mBasRunnable.
     */
    private final Runnable mFadRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFadBarMove) {
                byte[] bytes = OrderSet.write_fad;
                bytes[2] = (byte) vsb_fad.getProgress();
                mIMain.writeData(bytes);
                mHandler.postDelayed(this, 200);
            }
        }
    };
    private VerticalSeekBar.OnChangeListener mOnChangeListener = new VerticalSeekBar.OnChangeListener() {
        @Override
        public void onChanged(VerticalSeekBar pVerticalSeekBar, boolean fromUser) {
            // The label shows progress minus the maximum, so the bar's midpoint reads 0; with a
            // maximum of 7, progress 3 shows -4 and 14 shows 7. The fromUser flag is stored so the
            // observer skips the next incoming value after a user change.
            int progress = pVerticalSeekBar.getProgress();
            switch (pVerticalSeekBar.getId()) {
                case R.id.vsb_bas:
                    mBasFromUser = fromUser;
                    tv_bas_value.setText(String.valueOf(progress - mBasMax));
                    break;
                case R.id.vsb_tre:
                    mTreFromUser = fromUser;
                    tv_tre_value.setText(String.valueOf(progress - mTreMax));
                    break;
                case R.id.vsb_bal:
                    mBalFromUser = fromUser;
                    tv_bal_value.setText(String.valueOf(progress - mBalMax));
                    break;
                case R.id.vsb_fad:
                    mFadFromUser = fromUser;
                    tv_fad_value.setText(String.valueOf(progress - mFadMax));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar pVerticalSeekBar) {
            // Marks the bar as held and schedules its repeating send, first run after 200 ms; a
            // touch shorter than that is released before any repeat runs, so only the final write
            // on release is sent.
            switch (pVerticalSeekBar.getId()) {
                case R.id.vsb_bas:
                    mBasBarMove = true;
                    mHandler.postDelayed(mBasRunnable, 200);
                    break;
                case R.id.vsb_tre:
                    mTreBarMove = true;
                    mHandler.postDelayed(mTreRunnable, 200);
                    break;
                case R.id.vsb_bal:
                    mBalBarMove = true;
                    mHandler.postDelayed(mBalRunnable, 200);
                    break;
                case R.id.vsb_fad:
                    mFadBarMove = true;
                    mHandler.postDelayed(mFadRunnable, 200);
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar pVerticalSeekBar) {
            // On release each bar stops its repeating send, then posts one final write 300 ms
            // later that also clears its FromUser flag, so observed values can move the bar again
            // afterwards. The final write reads the bar's progress at the moment it runs, not at
            // release.
            switch (pVerticalSeekBar.getId()) {
                case R.id.vsb_bas:
                    mBasBarMove = false;
                    try {
                        mHandler.removeCallbacks(mBasRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBasFromUser = false;
                                byte[] bytes = OrderSet.write_bass;
                                bytes[2] = (byte) vsb_bas.getProgress();
                                mIMain.writeData(bytes);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.vsb_tre:
                    mTreBarMove = false;
                    try {
                        mHandler.removeCallbacks(mTreRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTreFromUser = false;
                                byte[] bytes = OrderSet.write_treble;
                                bytes[2] = (byte) vsb_tre.getProgress();
                                mIMain.writeData(bytes);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.vsb_bal:
                    mBalBarMove = false;
                    try {
                        mHandler.removeCallbacks(mBalRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBalFromUser = false;
                                byte[] bytes = OrderSet.write_bal;
                                bytes[2] = (byte) vsb_bal.getProgress();
                                mIMain.writeData(bytes);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.vsb_fad:
                    mFadBarMove = false;
                    try {
                        mHandler.removeCallbacks(mFadRunnable);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mFadFromUser = false;
                                byte[] bytes = OrderSet.write_fad;
                                bytes[2] = (byte) vsb_fad.getProgress();
                                mIMain.writeData(bytes);
                            }
                        }, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the chart and the gain rows: mEqFromUser makes the gain observer skip values after
     * a user change, and mEqMove is true while either of them is being dragged.
     */
    private boolean mEqFromUser = false;
    private boolean mEqMove = false;

    /**
     * The band currently being dragged, read by mEqRunnable, and null when no drag is in progress.
     */
    private EQParameters mCurrentEQParameters = null;
    /**
     * Repeats every 200 ms while a band is held, sending its number and its gain plus 7 the same
     * way as the final write; it stops once mEqMove is false or no band is set.
     */
    private final Runnable mEqRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEqMove && mCurrentEQParameters != null) {
                byte[] bytes = OrderSet.write_eq_value;
                bytes[2] = (byte) mCurrentEQParameters.mNumber;
                bytes[3] = (byte) (mCurrentEQParameters.mGain + 7);
                mIMain.writeData(bytes);

                mHandler.postDelayed(this, 200);
            }
        }
    };

    @Override
    public void notice(String address, UUID uuid, byte[] data) {
        try {
            Convert.bytesToHexString(data).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
