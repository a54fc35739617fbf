/*
 * Builds a full-screen, untitled, white dialog that subclasses reuse, and passes on to the hosting
 * activity how the dialog closed. onAttach stores the activity, which onCreateDialog later uses as
 * the context for the dialog. onAttach also adopts the activity as the close listener when it
 * implements OnCloseDialogClickListener. close dismisses the dialog and reports the caller's
 * result, and every detach reports false. On tablets, onOrientationChanged resizes the window
 * after a rotation.
 */
package com.zenlano.lib.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.Utils;

public class BaseDialog extends DialogFragment {

	/** tag */
	public static final String TAG = BaseDialog.class.getSimpleName();
	/** bundle display_action_bar: id */
	public static final String BUNDLE_DISPLAY_ACTION_BAR = "action_bar";
	/** bundle tablet_gravity: id */
	public static final String BUNDLE_GRAVITY = "tablet_gravity";
	/** bundle layout_width: id */
	public static final String BUNDLE_LAYOUT_WIDTH = "layout_width";
	/** bundle layout_height: id */
	public static final String BUNDLE_LAYOUT_HEIGHT = "layout_height";
	/** bundle anim: id */
	public static final String BUNDLE_ANIM = "anim";
	
	/** Height of dialog */
	private static final int M_HEIGHT = WindowManager.LayoutParams.MATCH_PARENT;
	
	/**
	 * Set in onAttach, which the framework runs before onCreateDialog, so building the dialog can
	 * use it as the context.
	 */
	protected Activity mActivity;
	
	/** callback */
	private OnCloseDialogClickListener mCloseListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		RelativeLayout rl = new RelativeLayout(mActivity);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		Dialog dialog = new Dialog(mActivity, R.style.AppCompatDialogStyle);
		// The no-title feature has to be requested before setContentView, or the window throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rl);
		
		// params
		Window window = dialog.getWindow();
		
		// No dim behind on phones
		if(!Constant.IS_TABLET) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		
		window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
		
		// The window always starts at full width and height. Only onOrientationChanged narrows it,
		// and only on tablets.
		int width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setLayout(width, M_HEIGHT);

		// Keeps the soft keyboard hidden when the window gains focus, even if a field inside takes
		// focus.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		return dialog;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Only activities that implement the interface receive close results. For any other
		// activity the listener stays null and close just dismisses.
		if(activity instanceof OnCloseDialogClickListener) {
			mCloseListener = (OnCloseDialogClickListener) activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(mCloseListener != null) {
			// Reports false on every detach, so a listener can hear false here after close has
			// already reported a result.
			mCloseListener.onDialogEditClosed(false);
		}
	}
	
	/**
	 * Rotation of phone
	 */
	public void onOrientationChanged() {
		if(Constant.IS_TABLET) {
			// In landscape a tablet gets half the screen width, e.g. SCREEN_WIDTH 1920 gives 1920
			// >> 1 = 960; portrait uses the full width. The height stays MATCH_PARENT. getDialog
			// must be non-null, so call this only while the dialog exists.
			getDialog().getWindow().setLayout(Utils.isScreenLandscape(getActivity())? Constant.SCREEN_WIDTH >> 1 : Constant.SCREEN_WIDTH, M_HEIGHT);
		}
	}
	
	/**
	 * Close popup
	 * 
	 * @param result : type of button clicked in popup
	 */
	public void close(boolean result) {
		// Dismisses first, then passes the caller's result to the listener, if there is one.
		dismiss();
		if(mCloseListener != null) {
			mCloseListener.onDialogEditClosed(result);
		}
	}
	
	/**
	 * Interface to notify when dialog is fully dismissed 
	 */
	public interface OnCloseDialogClickListener {
		/**
		 * Called when dismissed
		 */
		void onDialogEditClosed(boolean result);
	}
}
