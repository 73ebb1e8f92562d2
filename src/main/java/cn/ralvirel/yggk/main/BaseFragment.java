package cn.ralvirel.yggk.main;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's fragments. One Toast is reused, as in BaseActivity, so a new message replaces
 * the current one instead of queuing.
 */
public class BaseFragment extends Fragment {
	private Toast mToast;

	protected void showToast(String message) {
		// A reply that comes after the user left this fragment has no screen to show on.
		if (getActivity() == null) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
