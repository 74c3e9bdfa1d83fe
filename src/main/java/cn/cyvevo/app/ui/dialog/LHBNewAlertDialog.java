/*
 * Rebuilds an alert-style dialog as a DialogFragment, with a title, a message, an optional custom
 * view and up to three buttons on a shared dialog_alert layout. Callers chain the setters, which
 * mostly just store values in fields. onCreate applies the theme from the arguments, onCreateView
 * inflates the frame, and onViewCreated fills the title, message and custom panel and then wires
 * the buttons. A button tap goes through ButtonHandler: the listener message is sent first and a
 * dismiss message second, so the listener runs before the dialog closes. The fields are not saved,
 * so anything set through setters is not restored if the fragment is recreated.
 */
package cn.cyvevo.app.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.utils.MyLog;

import java.lang.ref.WeakReference;

public class LHBNewAlertDialog extends DialogFragment {

    /**
     * DialogInterface's button constants are negative, so this value of 1 cannot clash with them
     * in ButtonHandler's switch.
     */
    private static final int MSG_DISMISS_DIALOG = 1;
    protected static final String EXTRA_THEME = "extra_theme";

    public boolean mCancelable;
    public DialogInterface.OnKeyListener mOnKeyListener;
    public DialogInterface.OnCancelListener mOnCancelListener;
    public DialogInterface.OnDismissListener mOnDismissListener;

    public int mIconId = 0;
    public int mIconAttrId = 0;
    public CharSequence mTitle;
    public View mCustomTitleView;
    public CharSequence mMessage;
    public int mTitleId;
    public int mMessageId;
    public int mViewLayoutResId;
    public View mView;
    public int mPositiveButtonTextId;
    public CharSequence mPositiveButtonText;
    public DialogInterface.OnClickListener mPositiveButtonListener;
    public int mNegativeButtonTextId;
    public CharSequence mNegativeButtonText;
    public DialogInterface.OnClickListener mNegativeButtonListener;
    public int mNeutralButtonTextId;
    public CharSequence mNeutralButtonText;
    public DialogInterface.OnClickListener mNeutralButtonListener;

    /**
     * Template messages, with what set to the button constant and obj set to its listener.
     * setupButtons builds them once, and each click sends a copy.
     */
    private Message mButtonPositiveMessage;
    private Message mButtonNegativeMessage;
    private Message mButtonNeutralMessage;

    private TextView mMessageView;
    private ScrollView mScrollView;
    private TextView mTitleView;
    public boolean mViewSpacingSpecified;
    private Button mButtonPositive;
    private Button mButtonNegative;
    private Button mButtonNeutral;

    private int mTheme;

    private Handler mHandler;

    public static LHBNewAlertDialog build() {
        return build(R.style.LHBAlertDialog);
    }

    public static LHBNewAlertDialog build(int theme) {
        LHBNewAlertDialog dialog = new LHBNewAlertDialog();
        Bundle args = new Bundle();
        args.putInt(EXTRA_THEME, theme);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 if no theme was stored. STYLE_NO_TITLE drops the window's own title
        // because the layout supplies one.
        mTheme = getArguments().getInt(EXTRA_THEME);
        super.setStyle(DialogFragment.STYLE_NO_TITLE, mTheme);
    }

    /**
     * Stores only the id. Unlike setTitle(CharSequence), it does not update a view that already
     * exists, and a non-null CharSequence title takes priority over it in setupContent.
     */
    public LHBNewAlertDialog setTitle(int titleId) {
        mTitleId = titleId;
        return this;
    }

    public LHBNewAlertDialog setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        return this;
    }

    public LHBNewAlertDialog setMessage(int msgId) {
        mMessageId = msgId;
        return this;
    }

    public LHBNewAlertDialog setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
        return this;
    }

    /**
     * Clears any View set earlier so that setupContent inflates this layout, because setupContent
     * checks mView first.
     */
    public LHBNewAlertDialog setView(int layoutResId) {
        mView = null;
        mViewLayoutResId = layoutResId;
        mViewSpacingSpecified = false;
        return this;
    }

    public LHBNewAlertDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        mPositiveButtonTextId = textId;
        mPositiveButtonListener = listener;
        return this;
    }

    public LHBNewAlertDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
        return this;
    }

    public LHBNewAlertDialog setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        mNegativeButtonTextId = textId;
        mNegativeButtonListener = listener;
        return this;
    }

    public LHBNewAlertDialog setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
        return this;
    }

    public LHBNewAlertDialog setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
        mNeutralButtonTextId = textId;
        mNeutralButtonListener = listener;
        return this;
    }

    public LHBNewAlertDialog setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mNeutralButtonText = text;
        mNeutralButtonListener = listener;
        return this;
    }

    private boolean mButtonPositiveEnabled = true;

    /**
     * Stored so that setupButtons applies it to a button created later, and also applied at once
     * if the button already exists.
     */
    public LHBNewAlertDialog setPositiveButtonEnabled(boolean enabled) {
        mButtonPositiveEnabled = enabled;
        if (mButtonPositive != null) {
            mButtonPositive.setEnabled(enabled);
        }
        return this;
    }

    /**
     * Returns null before onViewCreated has run, or for any value other than the three button
     * constants.
     */
    public Button getButton(int whichButton) {
        Button button = null;
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                button = mButtonPositive;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                button = mButtonNegative;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                button = mButtonNeutral;
                break;
        }
        return button;
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog exists by now, so the handler can hold it for the button listeners. A Handler
        // made with no Looper argument binds to the calling thread's Looper, here the main thread.
        mHandler = new ButtonHandler(getDialog());
        setupContent(view);
        setupButtons(view);
    }

    /**
     * Title and message each fall back in the same order: a CharSequence first, then a resource
     * id, and otherwise the view is hidden.
     */
    private void setupContent(View view) {
        mScrollView = (ScrollView) view.findViewById(R.id.msgPanel);
        if (mScrollView != null) {
            mScrollView.setFocusable(false);
        }
        mMessageView = (TextView) view.findViewById(android.R.id.message);

        // Title
        mTitleView = (TextView) view.findViewById(android.R.id.title);

        if (mTitleView != null) {
            if (mTitle != null) {
                mTitleView.setText(mTitle);
                mTitleView.setVisibility(View.VISIBLE);
            } else if (mTitleId != 0) {
                mTitleView.setText(getString(mTitleId));
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
            }
        }
        // Message
        if (mMessageView != null) {
            if (mMessage != null) {
                mMessageView.setText(mMessage);
                mMessageView.setVisibility(View.VISIBLE);
            } else if (mMessageId != 0) {
                mMessageView.setText(getString(mMessageId));
                mMessageView.setVisibility(View.VISIBLE);
            } else {
                // With no message, the TextView is detached from the scroll view as well as
                // hidden.
                mMessageView.setVisibility(View.GONE);
                if (mScrollView != null) {
                    mScrollView.removeView(mMessageView);
                }
            }
        }

        // CustomView
        FrameLayout customPanel = (FrameLayout) view.findViewById(R.id.customPanel);
        if (customPanel != null) {
            View customView = null;
            if (mView != null) {
                customView = mView;
            } else if (mViewLayoutResId != 0) {
                // The parent passed here only resolves layout attributes. The view is then added
                // to the inner custom frame with MATCH_PARENT params that replace them.
                LayoutInflater inflater = LayoutInflater.from(getContext());
                customView = inflater.inflate(mViewLayoutResId, customPanel, false);
            }
            boolean hasCustomView = customView != null;
            if (hasCustomView) {
                FrameLayout custom = (FrameLayout) view.findViewById(R.id.custom);
                custom.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // Without a custom view, the whole panel is hidden.
                customPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the content of the window held by getDialog, outside the layout that this class
     * inflates and fills.
     */
    public void setContentView(int layoutResId) {
        getDialog().setContentView(layoutResId);
    }

    /**
     * Returns true when the layout contains at least one button view, shown or not; for example,
     * all three present gives 1|2|4 = 7.
     */
    private boolean setupButtons(View parent) {
        final int BIT_BUTTON_POSITIVE = 1;
        final int BIT_BUTTON_NEGATIVE = 2;
        final int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        // The layout's button1 serves as the negative button and button3 as the positive one, so
        // any replacement layout must keep this mapping.
        mButtonNegative = (Button) parent.findViewById(android.R.id.button1);
        mButtonNeutral = (Button) parent.findViewById(android.R.id.button2);
        mButtonPositive = (Button) parent.findViewById(android.R.id.button3);

        if (mButtonNegative != null) {
            if (mNegativeButtonListener != null) {
                // A template is made only when a listener exists, but the click listener is set
                // either way.
                mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonListener);
            }
            mButtonNegative.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
            // Non-empty text takes priority over the id; with neither, the button is hidden.
            if (!TextUtils.isEmpty(mNegativeButtonText)) {
                mButtonNegative.setText(mNegativeButtonText);
                mButtonNegative.setVisibility(View.VISIBLE);
            } else if (mNegativeButtonTextId != 0) {
                mButtonNegative.setText(mNegativeButtonTextId);
                mButtonNegative.setVisibility(View.VISIBLE);
            } else {
                mButtonNegative.setVisibility(View.GONE);
            }
        }

        if (mButtonPositive != null) {
            // Applies a disable that was requested before the view existed.
            mButtonPositive.setEnabled(mButtonPositiveEnabled);
            if (mPositiveButtonListener != null) {
                mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mPositiveButtonListener);
            }
            mButtonPositive.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
            if (!TextUtils.isEmpty(mPositiveButtonText)) {
                mButtonPositive.setText(mPositiveButtonText);
                mButtonPositive.setVisibility(View.VISIBLE);
            } else if (mPositiveButtonTextId != 0) {
                mButtonPositive.setText(mPositiveButtonTextId);
                mButtonPositive.setVisibility(View.VISIBLE);
            } else {
                mButtonPositive.setVisibility(View.GONE);
            }
        }

        if (mButtonNeutral != null) {
            if (mNeutralButtonListener != null) {
                mButtonNeutralMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonListener);
            }
            mButtonNeutral.setOnClickListener(mButtonHandler);
            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
            if (!TextUtils.isEmpty(mNeutralButtonText)) {
                mButtonNeutral.setText(mNeutralButtonText);
                mButtonNeutral.setVisibility(View.VISIBLE);
            } else if (mNeutralButtonTextId != 0) {
                mButtonNeutral.setText(mNeutralButtonTextId);
                mButtonNeutral.setVisibility(View.VISIBLE);
            } else {
                mButtonNeutral.setVisibility(View.GONE);
            }
        }

        boolean hasButtons = whichButtons != 0;
        return hasButtons;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super lets the DialogFragment handle its own dismissal first; the caller's listener is
        // told afterwards.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * The class name serves as the tag, so each subclass is shown under its own tag.
     */
    public void show(FragmentManager manager) {
        show(manager, getClass().getName());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing with state loss allowed avoids the exception that a plain commit throws after
        // the activity has saved its state, at the cost that the dialog may not be restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private static final class ButtonHandler extends Handler {

        /**
         * Weak, so a queued message does not keep a closed dialog alive; being static, the class
         * also holds no reference to the fragment.
         */
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // All three button constants are handled alike, and msg.what is passed as the which
            // argument so that one listener can tell the buttons apart.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    MyLog.d(this, msg.toString());
                    break;
                // Here obj is the dialog itself, taken from getDialog at click time.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * Shared by all three buttons; it tells them apart by identity against the button fields set
     * in setupButtons.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        public void onClick(View v) {
            final Message m;
            // Message.obtain copies the template because a dispatched message is recycled and
            // cannot be sent again, so the template stays reusable for later taps.
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                m = Message.obtain(mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            } else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
                m = Message.obtain(mButtonNeutralMessage);
            } else {
                // A tap on a button with no listener sends nothing here, but the dialog is still
                // dismissed below.
                m = null;
            }

            if (m != null) {
                m.sendToTarget();
            }
            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(MSG_DISMISS_DIALOG, getDialog()).sendToTarget();
        }
    };

}
