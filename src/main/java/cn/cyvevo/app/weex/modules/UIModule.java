/*
 * Exposes native toasts, dialogs and a floating view to Weex JavaScript. Most dialog methods take
 * a URL-encoded JSON string, decode and parse it, and show a dialog fragment on the current
 * activity's support fragment manager. They report the user's choice back through a JSCallback.
 * When parsing fails, the error is logged, and only showDialog still appears. The title, message
 * and button-label fields are shared across calls, so later dialogs can see values left by earlier
 * ones.
 */
package cn.cyvevo.app.weex.modules;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.cyvevo.app.R;
import cn.cyvevo.app.api.Api;
import cn.cyvevo.app.model.Result;
import cn.cyvevo.app.model.Task;
import cn.cyvevo.app.model.WalletAccount;
import cn.cyvevo.app.ui.activity.WeexDrawerActivity;
import cn.cyvevo.app.ui.dialog.BrandSwitchActivity;
import cn.cyvevo.app.ui.dialog.LHBAuditingDialog;
import cn.cyvevo.app.ui.dialog.LHBNewAlertDialog;
import cn.cyvevo.app.ui.dialog.LHBProgressDialog;
import cn.cyvevo.app.ui.dialog.LHBSingleInputDialog;
import cn.cyvevo.app.ui.dialog.LHBWalletWithDrawDialog;
import cn.cyvevo.app.utils.AppUtils;
import cn.cyvevo.app.utils.IntentBuilder;
import cn.cyvevo.app.utils.MyLog;
import cn.cyvevo.app.utils.StringUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModuleAnno;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UIModule extends BaseModule {

	/**
	 * JSON keys read from showDialog's decoded param; the title comes from the "name" key.
	 */
	public static final String MESSAGE = "message";
	public static final String TITLE = "name";

	/**
	 * A button is added in showDialog only when the label read under its key is non-empty.
	 */
	public static final String NEUTRAL_BUTTON_TEXT = "neutral";
	public static final String NEGATIVE_BUTTON_TEXT = "negative";
	public static final String POSITIVE_BUTTON_TEXT = "positive";

	/**
	 * Only one progress dialog is tracked; dismissDialogIfShown nulls it, so a repeated dismiss
	 * does nothing.
	 */
	private LHBProgressDialog mProgressDialog;

	/**
	 * These fields persist between calls; showSingleInputDialog also overwrites the button labels
	 * that showDialog falls back on.
	 */
	private String mTitle;
	private String mMessage;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private CharSequence mNeutralButtonText;

	@WXModuleAnno
	public void shortToast(String msg) {
		AppUtils.shortToast(getLHBApplication(), msg);
	}

	@WXModuleAnno
	public void longToast(String msg) {
		AppUtils.longToast(getLHBApplication(), msg);
	}

	@WXModuleAnno
	public void showProgressDialog(boolean cancelable) {
		// An earlier progress dialog is dismissed first, so it is not left on screen after its
		// reference is replaced.
		dismissDialogIfShown();
		mProgressDialog = LHBProgressDialog.build();
		mProgressDialog.setMessage(R.string.operating);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show(getActivity().getSupportFragmentManager());
	}

	@WXModuleAnno
	public void dismissDialogIfShown() {
		if (mProgressDialog != null) {
			// Dismissing while allowing state loss avoids an IllegalStateException if the activity
			// has already saved its state.
			mProgressDialog.dismissAllowingStateLoss();
			mProgressDialog = null;
		}
	}

	@WXModuleAnno
	public void showWalletWithDrawDialog(String param, final JSCallback jsCallback) {
		// An empty param shows nothing; any decode, JSON or Gson failure is caught below and only
		// logged.
		if (!TextUtils.isEmpty(param)) try {
			String decoded = URLDecoder.decode(param, "utf-8");
			JSONObject jsObj = new JSONObject(decoded);
			// money falls back to 0 when absent or not convertible; accounts is read as JSON text
			// and then parsed by Gson into a WalletAccount list.
			int money = jsObj.optInt("money", 0);
			String ac = jsObj.optString("accounts");

			Gson gson = new Gson();
			ArrayList<WalletAccount> accounts = gson.fromJson(ac, new TypeToken<ArrayList<WalletAccount>>() {
			}.getType());
			LHBWalletWithDrawDialog.build().setInfo(accounts, money)
					.setOnConfirmClickListener(new LHBWalletWithDrawDialog.OnConfirmClickListener() {
						@Override
						public void onResult(String aid, String amount) {
							// The chosen account id and entered amount go back to JS as a map with
							// keys account_id and money.
							Map<String, String> rst = new HashMap<>();
							rst.put("account_id", aid);
							rst.put("money", amount);
							jsCallback.invoke(rst);

						}
					}).show(getActivity().getSupportFragmentManager());

		} catch (Exception e) {
			MyLog.e("[UIModule] showWalletWithDrawDialog param parse error ", e);
		}
	}

	@WXModuleAnno
	public void recommendDialog() {
		IntentBuilder.from(getActivity()).recommendDialog();
	}

	@WXModuleAnno
	public void showSingleInputDialog(String param, final JSCallback callback) {
		if (!TextUtils.isEmpty(param)) {
			try {
				String decoded = URLDecoder.decode(param, "utf-8");
				JSONObject jsObj = new JSONObject(decoded);
				String label1 = jsObj.optString("label1");
				String value1 = jsObj.optString("value1");
				String hints = jsObj.optString("hints");
				String tips = jsObj.optString("tips");
				String label2 = jsObj.optString("label2");
				String value2 = jsObj.optString("value2");
				// These writes also change the labels a later showDialog call uses when its own
				// param is empty or unparseable.
				mPositiveButtonText = jsObj.optString(POSITIVE_BUTTON_TEXT);
				mNegativeButtonText = jsObj.optString(NEGATIVE_BUTTON_TEXT);

				LHBSingleInputDialog dialog = LHBSingleInputDialog.build();
				dialog.setInputLableView(label1);
				dialog.setInputViewHint(hints);
				dialog.setInputViewText(value1);
				dialog.setTipsBelow(tips);
				// A null listener is passed, so this module's callback is not invoked from the
				// negative button.
				dialog.setNegativeButton(mNegativeButtonText,null);

				// label2 and value2 are joined into one string, and value2 is passed as the part
				// to style; for example, "Balance: " and "50" display as "Balance: 50" with "50"
				// styled.
				dialog.setDisplayView(StringUtils.getSpannable(getContext(), R.style.LHBTextView_Medium_RedBold, label2 + value2, value2));
				dialog.setOnInputDialogListener(new LHBSingleInputDialog.OnInputDialogListener() {
					@Override
					public boolean onValidateInput(CharSequence input) {
						// Empty input fails validation.
						return !TextUtils.isEmpty(input);
					}

					@Override
					public void onResult(CharSequence result) {
						if (callback != null)
						callback.invoke(result);
					}
				});
				dialog.show(getActivity().getSupportFragmentManager());

			} catch (Exception e) {
				MyLog.e("[UIModule] showSingleInputDialog param parse error ", e);

			}

		}
	}

	/**
	 * Asks for a complaint reason and submits it as an appeal for the task given in param as Task
	 * JSON. It then returns the updated task JSON to JS. The OK button starts disabled and is
	 * enabled only while the text is non-empty. Unlike the other dialogs, param is not
	 * URL-decoded, and it is parsed only when OK is pressed.
	 */
	@WXModuleAnno
	public void showAuditDialog(final String param,
			final JSCallback jsCallback) {

		final LHBAuditingDialog dialog = LHBAuditingDialog.build(null, true);
		dialog.setTitle(R.string.complain_dialog_title);
		dialog.setEditHint(getContext().getString(R.string.apply_dialog_hint));
		dialog.setPositiveButtonEnabled(false);
		dialog.addTextWatcher(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				dialog.setPositiveButtonEnabled(!TextUtils.isEmpty(s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		dialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						String reason = dialog.getEditText();
						final Task task = new Gson().fromJson(
								param, Task.class);
						Api.get(getLHBApplication())
								.showProgressDlg(getActivity(),
										R.string.operating, false)
								.submitAppealing(
										task,
										reason,
										new Response.Listener<Result>() {
											@Override
											public void onResponse(
													Result response) {
												// Success marks the task COMPLAINING and failure
												// sets it to COMPLAIN, stored as the enum ordinal
												// rather than the name.
												task.complain_status = response
														.success() ? Task.ComplainStatus.COMPLAINING
														.ordinal() : Task.ComplainStatus.COMPLAIN
														.ordinal();
												jsCallback
														.invoke(new Gson()
																.toJson(task));
											}
										});
					}
				});
		dialog.show(getActivity().getSupportFragmentManager());

	}

	/**
	 * Shows an alert built from the shared fields and passes the which value received by the click
	 * listener back to JS.
	 */
	@WXModuleAnno
	public void showDialog(String param, final JSCallback callback) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null)
					callback.invoke(which);
			}
		};

		// A missing or unparseable param does not stop the dialog: it is shown with whatever the
		// fields held from earlier calls.
		if (!TextUtils.isEmpty(param))
			try {
				String decoded = URLDecoder.decode(param, "utf-8");
				JSONObject jsObj = new JSONObject(decoded);
				mMessage = jsObj.optString(MESSAGE);
				mTitle = jsObj.optString(TITLE);
				mPositiveButtonText = jsObj.optString(POSITIVE_BUTTON_TEXT);
				mNegativeButtonText = jsObj.optString(NEGATIVE_BUTTON_TEXT);
				mNeutralButtonText = jsObj.optString(NEUTRAL_BUTTON_TEXT);
			} catch (Exception e) {
				MyLog.e("[UIModule] showDialog param parse error ", e);
			}

		LHBNewAlertDialog dialog = LHBNewAlertDialog.build();
		dialog.setMessage(mMessage);
		dialog.setTitle(mTitle);
		// optString yields an empty string for a missing key, so an omitted label means that
		// button is not added.
		if (!TextUtils.isEmpty(mPositiveButtonText))
			dialog.setPositiveButton(mPositiveButtonText, onClickListener);
		if (!TextUtils.isEmpty(mNeutralButtonText))
			dialog.setNeutralButton(mNeutralButtonText, onClickListener);
		if (!TextUtils.isEmpty(mNegativeButtonText))
			dialog.setNegativeButton(mNegativeButtonText, onClickListener);
		dialog.show(getActivity().getSupportFragmentManager());

	}

	/**
	 * Builds menu items from param, then toggles the floating view, but only when hosted in a
	 * WeexDrawerActivity. When enabled, a click opens the brand-switch screen with title and those
	 * items.
	 */
	@WXModuleAnno
	public void initFloatView(boolean enabled,final String title, final String param) {
		// Items are built before the activity check, so this runs even when the host is not a
		// WeexDrawerActivity.
		final ArrayList<BrandSwitchActivity.MenuItem> items = getExpData().initFloatView(param);
		if (getActivity() instanceof WeexDrawerActivity) {
			final WeexDrawerActivity activity = (WeexDrawerActivity) getActivity();
			activity.getFloatViewManager().enabledFloatView(enabled);
			if (enabled) {
				activity.getFloatViewManager().setViewOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								IntentBuilder.from(activity)
										.buildBrandSwitchDialog(title, items)
										.startActivity();
							}
						});
			}

		}

	}

}
