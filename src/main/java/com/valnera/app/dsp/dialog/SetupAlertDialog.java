/*
 * A settings popup that sits in the top-end corner of the window. The constructor inflates the
 * layout, shows the build version and connects every option to one click listener. onCreate makes
 * the dialog impossible to cancel by touch or back and sets its position. onStart decides whether
 * to show the update notice each time the dialog appears. Each option opens an activity or another
 * dialog and then dismisses this one.
 */
package com.valnera.app.dsp.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valnera.app.dsp.BuildConfig;
import com.valnera.app.dsp.R;
import com.valnera.app.dsp.activity.ScanActivity;
import com.valnera.app.dsp.fragment.IMain;
import com.valnera.permission.PermissionSp;
import com.valnera.ui.DisplayUtil;
import com.valnera.update.AskUpdateActivity;
import com.valnera.update.PrivacyPolicyDialog;
import com.valnera.update.UpdateHelper;
import com.valnera.update.UpdateSp;

public class SetupAlertDialog extends AlertDialog {
	private View mRootView;
	private TextView tv_version;
	private final ImageView iv_update_notice;
	private IMain mMainListener;

	public SetupAlertDialog(Context context, IMain mainListener) {
		super(context);
		mPermissionSp = PermissionSp.getInstance(context);
		mUpdateSp = UpdateSp.getInstance(context);
		mMainListener = mainListener;
		// Inflated with no parent, so the root view gets its layout params only when
		// setContentView adds it in onCreate.
		mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_set_up, null);
		RelativeLayout rl_version = mRootView.findViewById(R.id.rl_version);
		// mOnClickListener is declared further down but is already set here, because field
		// initializers run before the constructor body.
		rl_version.setOnClickListener(mOnClickListener);
		tv_version = mRootView.findViewById(R.id.tv_version);
		tv_version.setOnClickListener(mOnClickListener);
		iv_update_notice = mRootView.findViewById(R.id.iv_update_notice);
		iv_update_notice.setVisibility(View.GONE);
		TextView tv_close = mRootView.findViewById(R.id.tv_close);
		tv_close.setOnClickListener(mOnClickListener);
		// The same version is compared against the stored latest version in onStart.
		String localVersion = BuildConfig.VERSION_NAME;
		tv_version.setText(localVersion);
		TextView tv_privacy_policy = mRootView.findViewById(R.id.tv_privacy_policy);
		tv_privacy_policy.setOnClickListener(mOnClickListener);
		TextView tv_instructions = mRootView.findViewById(R.id.tv_instructions);
		tv_instructions.setOnClickListener(mOnClickListener);
		TextView tv_device_list = mRootView.findViewById(R.id.tv_device_list);
		tv_device_list.setOnClickListener(mOnClickListener);
	}

	@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setContentView(mRootView);
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(0));
			// This read has to follow setContentView, since before that the parentless root has no
			// layout params. The cast expects the view's content parent to be a FrameLayout.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
			window.setGravity(Gravity.TOP | Gravity.END);
			// The top offset is 45 dp converted to pixels, while the right margin of 10 is used as
			// raw pixels.
			lp.setMargins(0, DisplayUtil.dpToPx(getContext(), 45), 10, 0);
		}
	}

	@Override
	protected void onStart() {
		// The stored latest version is checked on every start, so the notice follows the current
		// value each time the dialog is shown. A negative comparison shows the notice; any other
		// result hides it.
		if (UpdateHelper.compareVersion(BuildConfig.VERSION_NAME, mUpdateSp.getLatestVersion()) < 0) {
			iv_update_notice.setVisibility(View.VISIBLE);
		} else {
			iv_update_notice.setVisibility(View.GONE);
		}
		super.onStart();
	}

	private PermissionSp mPermissionSp;
	private UpdateSp mUpdateSp;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				// The version row and the version text both open the update screen.
				case R.id.rl_version:
				case R.id.tv_version:
					intent = new Intent(getContext(), AskUpdateActivity.class);
					// NEW_TASK lets startActivity succeed when the dialog's context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Tells the update screen whether the notice was showing when the option was
					// clicked.
					intent.putExtra("SHOW_UPDATE", iv_update_notice.getVisibility() == View.VISIBLE);
					getContext().startActivity(intent);
					dismiss();
					break;
				case R.id.tv_close:
					dismiss();
					break;
				case R.id.tv_privacy_policy:
					PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(getContext());
					dialog.show();
					dismiss();
					break;
				case R.id.tv_instructions:
					InstructionsDialog iDialog = new InstructionsDialog(getContext());
					iDialog.show();
					dismiss();
					break;
				case R.id.tv_device_list:
					intent = new Intent(getContext(), ScanActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
					dismiss();
					break;
			}
		}
	};
}
