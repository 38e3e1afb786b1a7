/*
 * Lets the user pick a light color and sends the choice as a command. onViewCreated wires eight
 * color buttons and a back button to one listener. It also observes the light type in the shared
 * view model, which decides which colors are offered. The NORMAL type closes the dialog. A click
 * copies the second field into index 1 of the static OrderSet array for that color, then passes
 * the array to mIMain.writeData.
 */
package com.valnera.app.dsp.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.valnera.app.dsp.OrderSet;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.fragment.CarAudioModel;
import com.valnera.widget.UIImageView;

public class RgbDialog extends BaseDialog {
	private TextView tv_red;
	private TextView tv_blue;
	private TextView tv_green;
	private TextView tv_white;
	private TextView tv_yellow;
	private TextView tv_cyan;
	private TextView tv_purple;
	private TextView tv_auto;
	private UIImageView uiv_back;
	/**
	 * Copied into index 1 of every color command just before it is sent. It starts at 0, and the
	 * shown code never assigns it again.
	 */
	private byte second = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.dialog_rgb, container, false);
		return mRootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_red = mRootView.findViewById(R.id.tv_red);
		tv_red.setOnClickListener(mOnClickListener);
		tv_blue = mRootView.findViewById(R.id.tv_blue);
		tv_blue.setOnClickListener(mOnClickListener);
		tv_green = mRootView.findViewById(R.id.tv_green);
		tv_green.setOnClickListener(mOnClickListener);
		tv_white = mRootView.findViewById(R.id.tv_white);
		tv_white.setOnClickListener(mOnClickListener);
		tv_yellow = mRootView.findViewById(R.id.tv_yellow);
		tv_yellow.setOnClickListener(mOnClickListener);
		tv_cyan = mRootView.findViewById(R.id.tv_cyan);
		tv_cyan.setOnClickListener(mOnClickListener);
		tv_purple = mRootView.findViewById(R.id.tv_purple);
		tv_purple.setOnClickListener(mOnClickListener);
		tv_auto = mRootView.findViewById(R.id.tv_auto);
		tv_auto.setOnClickListener(mOnClickListener);
		uiv_back = mRootView.findViewById(R.id.uiv_back);
		uiv_back.setOnClickListener(mOnClickListener);
		mBaseViewModel.getLightTypeListData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer anInt) {
				// The white option is not touched in any case, so it keeps the visibility set in
				// the layout. A type that matches no case leaves every option as it was.
				switch (anInt) {
					case CarAudioModel.LIGHT_NORMAL:
						dismiss();
						// falls through: all colors are shown
					case CarAudioModel.LIGHT_RGB:
						tv_red.setVisibility(View.VISIBLE);
						tv_green.setVisibility(View.VISIBLE);
						tv_blue.setVisibility(View.VISIBLE);
						tv_yellow.setVisibility(View.VISIBLE);
						tv_cyan.setVisibility(View.VISIBLE);
						tv_purple.setVisibility(View.VISIBLE);
						tv_auto.setVisibility(View.VISIBLE);
						break;
					// Two-channel types hide colors with INVISIBLE rather than GONE, so the hidden
					// options keep their place in the layout. For example, LIGHT_RB leaves red,
					// blue and purple visible.
					case CarAudioModel.LIGHT_RB:
						tv_red.setVisibility(View.VISIBLE);
						tv_green.setVisibility(View.INVISIBLE);
						tv_blue.setVisibility(View.VISIBLE);
						tv_yellow.setVisibility(View.INVISIBLE);
						tv_cyan.setVisibility(View.INVISIBLE);
						tv_purple.setVisibility(View.VISIBLE);
						tv_auto.setVisibility(View.INVISIBLE);
						break;
					case CarAudioModel.LIGHT_RG:
						tv_red.setVisibility(View.VISIBLE);
						tv_green.setVisibility(View.VISIBLE);
						tv_blue.setVisibility(View.INVISIBLE);
						tv_yellow.setVisibility(View.VISIBLE);
						tv_cyan.setVisibility(View.INVISIBLE);
						tv_purple.setVisibility(View.INVISIBLE);
						tv_auto.setVisibility(View.INVISIBLE);
						break;
					case CarAudioModel.LIGHT_GB:
						tv_red.setVisibility(View.INVISIBLE);
						tv_green.setVisibility(View.VISIBLE);
						tv_blue.setVisibility(View.VISIBLE);
						tv_yellow.setVisibility(View.INVISIBLE);
						tv_cyan.setVisibility(View.VISIBLE);
						tv_purple.setVisibility(View.INVISIBLE);
						tv_auto.setVisibility(View.INVISIBLE);
						break;
				}
			}
		});
	}

	/**
	 * Built when the object is created, before onViewCreated attaches it to the nine views.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.tv_red:
					// The OrderSet arrays are static and shared, so the byte written here stays in
					// the array for any later code that reads or sends it.
					OrderSet.write_red[1] = second;
					mIMain.writeData(OrderSet.write_red);
					break;
				case R.id.tv_blue:
					OrderSet.write_blue[1] = second;
					mIMain.writeData(OrderSet.write_blue);
					break;
				case R.id.tv_green:
					OrderSet.write_green[1] = second;
					mIMain.writeData(OrderSet.write_green);
					break;
				case R.id.tv_white:
					OrderSet.write_white[1] = second;
					mIMain.writeData(OrderSet.write_white);
					break;
				case R.id.tv_yellow:
					OrderSet.write_yellow[1] = second;
					mIMain.writeData(OrderSet.write_yellow);
					break;
				case R.id.tv_cyan:
					OrderSet.write_cyan[1] = second;
					mIMain.writeData(OrderSet.write_cyan);
					break;
				case R.id.tv_purple:
					OrderSet.write_purple[1] = second;
					mIMain.writeData(OrderSet.write_purple);
					break;
				case R.id.tv_auto:
					OrderSet.write_auto[1] = second;
					mIMain.writeData(OrderSet.write_auto);
					break;
				case R.id.uiv_back:
					dismiss();
					break;
			}
		}
	};
}
