/*
 * Shows a music playback panel that mirrors player state from the shared view model and sends
 * transport commands back. onCreateView inflates the layout into mRootView, and onViewCreated then
 * finds every view in it, so the two must run in that order. Observers tied to the view's
 * lifecycle update the duration, position, play state, title, play mode and source section as
 * their LiveData values change. All buttons share one click listener, which either dismisses the
 * dialog or passes an OrderSet command to mIMain.writeData.
 */
package com.valnera.app.dsp.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.fragment.CarAudioModel;
import com.valnera.bt.Convert;
import com.valnera.widget.MarqueeTextView;
import com.valnera.widget.UIImageView;

public class MusicDialog extends BaseDialog {
	private TextView tv_title;
	private TextView tv_music_position;
	private SeekBar bar_time;
	private TextView tv_music_duration;
	private UIImageView uiv_back;
	private UIImageView uiv_last;
	private UIImageView uiv_play_pause;
	private UIImageView uiv_next;
	private UIImageView uiv_music_loop;
	private UIImageView uiv_music_random;
	private UIImageView uiv_music_single;

	private MarqueeTextView mtv_music_title;

	private LinearLayout ll_music_title;
	private LinearLayout ll_music_play_mode;
	private LinearLayout ll_music_time;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept in mRootView because onViewCreated looks up every view from this field rather than
		// from its view parameter.
		mRootView = inflater.inflate(R.layout.dialog_music, container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		uiv_back = mRootView.findViewById(R.id.uiv_back);
		uiv_back.setOnClickListener(mOnClickListener);
		tv_title = mRootView.findViewById(R.id.tv_title);
		tv_music_position = mRootView.findViewById(R.id.tv_music_position);
		bar_time = mRootView.findViewById(R.id.bar_time);
		// progress bar only displays the position; user touches are swallowed
		bar_time.setOnTouchListener((v, event) -> true);
		tv_music_duration = mRootView.findViewById(R.id.tv_music_duration);
		uiv_last = mRootView.findViewById(R.id.uiv_last);
		uiv_last.setOnClickListener(mOnClickListener);
		uiv_play_pause = mRootView.findViewById(R.id.uiv_play_pause);
		uiv_play_pause.setOnClickListener(mOnClickListener);
		uiv_next = mRootView.findViewById(R.id.uiv_next);
		uiv_next.setOnClickListener(mOnClickListener);
		uiv_music_loop = mRootView.findViewById(R.id.uiv_music_loop);
		uiv_music_loop.setOnClickListener(mOnClickListener);
		uiv_music_random = mRootView.findViewById(R.id.uiv_music_random);
		uiv_music_random.setOnClickListener(mOnClickListener);
		uiv_music_single = mRootView.findViewById(R.id.uiv_music_single);
		uiv_music_single.setOnClickListener(mOnClickListener);
		mtv_music_title = mRootView.findViewById(R.id.mtv_music_title);
		ll_music_title = mRootView.findViewById(R.id.ll_music_title);
		ll_music_play_mode = mRootView.findViewById(R.id.ll_music_play_mode);
		ll_music_time = mRootView.findViewById(R.id.ll_music_time);
		// Observers use getViewLifecycleOwner, so updates stop when this dialog's view is
		// destroyed, even if the dialog object lives on.
		mBaseViewModel.getMusicDurationListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer aInt) {
				// The duration sets both the label and the bar maximum, so later positions are
				// measured against it. For example, a duration of 240 with a position of 120
				// leaves the bar half full.
				tv_music_duration.setText(Convert.second2MMSS(aInt));
				bar_time.setMax(aInt);
			}
		});
		mBaseViewModel.getMusicPositionListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer aInt) {
				// Each emitted value must be non-null in this and the following observers, because
				// the Integer or Boolean is unboxed for setText, setProgress, the if test or the
				// switch.
				tv_music_position.setText(Convert.second2MMSS(aInt));
				bar_time.setProgress(aInt);
			}
		});
		mBaseViewModel.getMusicStateListData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean aBoolean) {
				// The play/pause state is carried by the drawable's level: 1 when the value is
				// true, 0 when it is false.
				if (aBoolean) {
					uiv_play_pause.getDrawable().setLevel(1);
				} else {
					uiv_play_pause.getDrawable().setLevel(0);
				}
			}
		});
		mBaseViewModel.getMusicTitleListData().observe(getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(String string) {
				mtv_music_title.setText(string);
			}
		});
		mBaseViewModel.getMusicPlayModeListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer anInt) {
				// SINGLE, LOOP and RANDOM each raise only their own icon to level 1, and BROWSE
				// sets all three to 0. A value matching none of the cases leaves the icons as they
				// were.
				switch (anInt) {
					case CarAudioModel.MUSIC_PLAY_MODE_SINGLE:
						uiv_music_loop.getDrawable().setLevel(0);
						uiv_music_random.getDrawable().setLevel(0);
						uiv_music_single.getDrawable().setLevel(1);
						break;
					case CarAudioModel.MUSIC_PLAY_MODE_LOOP:
						uiv_music_loop.getDrawable().setLevel(1);
						uiv_music_random.getDrawable().setLevel(0);
						uiv_music_single.getDrawable().setLevel(0);
						break;
					case CarAudioModel.MUSIC_PLAY_MODE_RANDOM:
						uiv_music_loop.getDrawable().setLevel(0);
						uiv_music_random.getDrawable().setLevel(1);
						uiv_music_single.getDrawable().setLevel(0);
						break;
					case CarAudioModel.MUSIC_PLAY_MODE_BROWSE:
						uiv_music_loop.getDrawable().setLevel(0);
						uiv_music_random.getDrawable().setLevel(0);
						uiv_music_single.getDrawable().setLevel(0);
						break;
				}
			}
		});
		mBaseViewModel.getModeListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer anInt) {
				// SD and USB show the title, time and play-mode rows, and BT hides them with GONE.
				// An unmatched mode changes neither the heading nor the rows.
				switch (anInt) {
					case CarAudioModel.MODE_SD:
						tv_title.setText(R.string.sd);
						ll_music_title.setVisibility(View.VISIBLE);
						ll_music_time.setVisibility(View.VISIBLE);
						ll_music_play_mode.setVisibility(View.VISIBLE);
						break;
					case CarAudioModel.MODE_USB:
						tv_title.setText(R.string.usb);
						ll_music_title.setVisibility(View.VISIBLE);
						ll_music_time.setVisibility(View.VISIBLE);
						ll_music_play_mode.setVisibility(View.VISIBLE);
						break;
					case CarAudioModel.MODE_BT:
						tv_title.setText(R.string.bt);
						ll_music_title.setVisibility(View.GONE);
						ll_music_time.setVisibility(View.GONE);
						ll_music_play_mode.setVisibility(View.GONE);
						break;
				}
			}
		});
	}

	/**
	 * A field initializer runs when the object is built, before onViewCreated, so the listener
	 * already exists when the buttons register it. The single handler tells views apart by their
	 * id.
	 */
	private View.OnClickListener mOnClickListener = view -> {
		switch (view.getId()) {
			case R.id.uiv_back:
				dismiss();
				break;
			case R.id.uiv_last:
				mIMain.writeData(OrderSet.write_last_click);
				break;
			case R.id.uiv_play_pause:
				mIMain.writeData(OrderSet.write_play_pause);
				break;
			case R.id.uiv_next:
				mIMain.writeData(OrderSet.write_next_click);
				break;
			case R.id.uiv_music_loop:
				mIMain.writeData(OrderSet.write_music_play_mode_loop);
				break;
			case R.id.uiv_music_random:
				mIMain.writeData(OrderSet.write_music_play_mode_random);
				break;
			case R.id.uiv_music_single:
				mIMain.writeData(OrderSet.write_music_play_mode_single);
				break;
		}
	};
}
