package com.valnera.app.dsp.fragment;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.valnera.app.dsp.MainActivity;

import java.util.UUID;

/**
 * Base for the main screen pages. It supplies the host as IMain and the activity-scoped
 * BaseViewModel, and receives the device notifications MainFragment forwards.
 */
public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected BaseViewModel mBaseViewModel;
    protected IMain mIMain;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mIMain stays null when the host is not an IMain.
        if (context instanceof IMain) {
            mIMain = (IMain) context;
        }
        // Scoped to the activity, so every page reads what MainFragment decodes.
        mBaseViewModel = new ViewModelProvider(requireActivity()).get(BaseViewModel.class);
    }

    /**
     * One device notification. Pages that follow the device override this.
     */
    public void notice(String address, UUID uuid, byte[] data) {
    }

    /**
     * Shows the activity's loading panel for a moment; the next device packet hides it too.
     */
    protected void showActivityLoading() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showLoadingShort();
        }
    }
}
