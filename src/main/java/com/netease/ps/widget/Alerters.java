/*
 * Shows toasts and alert dialogs for a context, optionally applying a dialog theme through a
 * ContextThemeWrapper. Every alert and prompt overload funnels into the full alert method; they
 * differ only in cancelable (alert passes true, prompt false) and in the buttons they set. A
 * button without a listener cancels the dialog. showDialogCompat shows each dialog with focus held
 * back at first and copies the activity's system UI visibility onto it. TextDialogFragment is a
 * fragment dialog that inflates a given layout, fills one text view and takes its settings from an
 * arguments bundle.
 */
package com.netease.ps.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.DialogFragmentHarmonized;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class Alerters {
	private Context mContext;

	public Alerters(Context c) {
		this(c, null);
	}

	/**
	 * dialogTheme may be null, in which case dialogs use the context's own theme.
	 */
	public Alerters(Context c, Integer dialogTheme) {
		mContext = c;
		mDialogTheme = dialogTheme;
	}

	public void toast(CharSequence text, int duration) {
		Toast.makeText(mContext, text, duration).show();
	}
	
	public void toast(CharSequence text, int duration, int bgResId) {
		Toast toast = Toast.makeText(mContext, text, duration);
		// Restyles the toast's default view with the given background, black message text and a
		// translucent black shadow.
		View toastView = toast.getView();

		toastView.setBackgroundResource(bgResId);

		// Relies on the default toast view containing a TextView with id android.R.id.message.
		TextView tv = (android.widget.TextView) toastView.findViewById(android.R.id.message);
		tv.setTextColor(Color.BLACK);
		final int blackShadow = 0x60000000;
		tv.setShadowLayer(3f, 1.5f, 1.5f, blackShadow);
		toast.show();
	}

	public void alert(CharSequence message, CharSequence positiveButtonText) {
		// A cancelable dialog with one button; with no listener, the button just cancels it.
		alert(message, positiveButtonText, null, null, null, true);
	}

	public void alert(CharSequence message, CharSequence positiveButtonText,
			OnClickListener positiveButtonOnClickListener) {
		alert(message, positiveButtonText, positiveButtonOnClickListener, null, null, true);
	}

	public void prompt(CharSequence message, CharSequence positiveButtonText) {
		// Like alert, but back and outside touches do not cancel it; the button still closes it.
		alert(message, positiveButtonText, null, null, null, false);
	}

	public void prompt(CharSequence message, CharSequence positiveButtonText, OnClickListener positiveButtonOnClickListener) {
		alert(message, positiveButtonText, positiveButtonOnClickListener, null, null, false);
	}

	public void alert(CharSequence message,
			CharSequence positiveButtonText,
			OnClickListener positiveButtonOnClickListener,
			CharSequence negativeButtonText,
			OnClickListener negativeButtonOnClickListener,
			boolean cancelable) {
		// Delegates with no cancel listener.
		alert(message, positiveButtonText, positiveButtonOnClickListener, negativeButtonText, negativeButtonOnClickListener, cancelable, null);
	}

	/**
	 * The text will be put into the dialog as the message.
	 * 
	 * If you don't provide positive button's callback but provide the positive button, then the dialog will be canceled. Same
	 * for negative button.
	 * 
	 * @param message
	 *            the dialog text to display
	 * @param positiveButtonText
	 *            would be hidden if null. could be used with negative button simultaneously.
	 * @param positiveButtonOnClickListener
	 *            if null, the button would be "cancel"
	 * @param negativeButtonText
	 *            would be hidden if null. could be used with positive button simultaneously.
	 * @param negativeButtonOnClickListener
	 *            if null, the button would be "cancel"
	 * @param cancelable
	 *            if the dialog should be cancelable
	 * @param onCancelListener
	 *            a listener to be triggered when canceled by back or empty space touch
	 */
	public void alert(CharSequence message,
			CharSequence positiveButtonText,
			OnClickListener positiveButtonOnClickListener,
			CharSequence negativeButtonText,
			OnClickListener negativeButtonOnClickListener,
			boolean cancelable,
			OnCancelListener onCancelListener) {
		AlertDialog.Builder alertDialogBuilder;
		// Uses a themed builder when a theme id was given at construction.
		if (mDialogTheme != null) {
			alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, mDialogTheme));
		} else {
			alertDialogBuilder = new AlertDialog.Builder(mContext);
		}
		// Buttons whose text is null are left off, so with both texts null the dialog shows only
		// the message.
		alertDialogBuilder.setMessage(message).setCancelable(cancelable);
		if (positiveButtonText != null) {
			if (positiveButtonOnClickListener == null) {
				// The default handler cancels rather than dismisses, so any onCancelListener also
				// fires.
				alertDialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			} else {
				alertDialogBuilder.setPositiveButton(positiveButtonText, positiveButtonOnClickListener);
			}
		}
		if (negativeButtonText != null) {
			if (negativeButtonOnClickListener == null) {
				alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
			} else {
				alertDialogBuilder.setNegativeButton(negativeButtonText, negativeButtonOnClickListener);
			}
		}
		if (onCancelListener != null) {
			alertDialogBuilder.setOnCancelListener(onCancelListener);
		}
		showDialogCompat(alertDialogBuilder.create());
	}

	private Integer mDialogTheme;

	/**
	 * The dialog is shown with FLAG_NOT_FOCUSABLE set, the activity's system UI visibility is
	 * copied onto it, and only then is the flag cleared so the dialog can take focus.
	 */
	public void showDialogCompat(Dialog dialog) {
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.show();
		if (mContext instanceof Activity) {
			updateDialogSystemUiVisibility((Activity) mContext, dialog);
		}
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void updateDialogSystemUiVisibility(Activity activity, Dialog dialog) {
		// The flags are copied only on API 19 and later; on older versions this does nothing.
		if (Build.VERSION.SDK_INT >= 19) {
			dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
		}
	}

	public static class TextDialogFragment extends DialogFragmentHarmonized {
		public static class Args {
			public static final String LAYOUT = "layout";
			public static final String STYLE_ID = "style_id";
			public static final String TEXT_ID = "text_id";
			public static final String TEXT = "text";
			public static final String CANCELABLE = "cancelable";
		}
		/**
		 * These fields are filled from the arguments bundle in onCreate, which runs before
		 * onCreateView reads them.
		 */
		private int mLayout;
		private int mTextID;
		private CharSequence mText;
		private DialogInterface.OnCancelListener mOnCancelListener;

		public static TextDialogFragment newInstance(int layout, int textID, CharSequence text, boolean cancelable) {
			return newInstance(layout, textID, text, null, cancelable);
		}
		
		public static TextDialogFragment newInstance(int layout, int textID, CharSequence text, Integer styleID, boolean cancelable) {
			TextDialogFragment frag = new TextDialogFragment();
			Bundle args = new Bundle();
			args.putInt(Args.LAYOUT, layout);
			args.putInt(Args.TEXT_ID, textID);
			// A null style is stored as 0 and passed to setStyle in onCreate, where 0 selects the
			// default theme.
			args.putInt(Args.STYLE_ID, styleID == null ? 0 : styleID);
			args.putCharSequence(Args.TEXT, text);
			args.putBoolean(Args.CANCELABLE, cancelable);
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle args = getArguments();
			mLayout = args.getInt(Args.LAYOUT);
			mTextID = args.getInt(Args.TEXT_ID);
			mText = args.getCharSequence(Args.TEXT);
			setStyle(DialogFragment.STYLE_NO_TITLE, args.getInt(Args.STYLE_ID, 0));
			if (args.getBoolean(Args.CANCELABLE)) {
				setCancelable(true);
			} else {
				setCancelable(false);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// mTextID must name a TextView inside mLayout, or the cast or the findViewById result
			// fails.
			View v = inflater.inflate(mLayout, container, false);
			TextView text = (TextView) v.findViewById(mTextID);
			text.setText(mText);
			putFinalTouchesToTheCreatedView(v);
			return v;
		}
		
		/**
		 * Optional hook applied to the inflated view before onCreateView returns it.
		 */
		private ViewFinalToucher mViewFinalToucher = null;
		private void putFinalTouchesToTheCreatedView(View v) {
			if (mViewFinalToucher != null) {
				mViewFinalToucher.decView(v);
			}
		}
		
		public static interface ViewFinalToucher {
			/**
			 * The final touches to the view created in onCreateView, before it is returned.
			 */
			public void decView(View v);
		}
		
		public void setViewFinalToucher(ViewFinalToucher viewFinalToucher) {
			mViewFinalToucher = viewFinalToucher;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// The extra listener runs before the fragment's own cancel handling.
			if (mOnCancelListener != null) {
				mOnCancelListener.onCancel(dialog);
			}
			super.onCancel(dialog);
		}
		
		/**
		 * This listener, like the view hook, is not in the arguments bundle, so a fragment
		 * recreated by the framework starts without it.
		 */
		public void setOnCancelListener(DialogInterface.OnCancelListener l) {
			mOnCancelListener = l;
		}
	}
}
