/*
 * Builds and shows an alert dialog as a support DialogFragment, holding its title, message, custom
 * view and up to three buttons. The setters only record values and, for buttons, prepare a
 * template Message for the inner ButtonHandler. onViewCreated later copies that state into the
 * inflated dialog_alert layout and wires each visible button to one shared click listener. A click
 * queues the button's listener message and then a dismiss message on the same Handler, so the
 * listener always runs before the dialog closes.
 */
package cn.cyvevo.app.ui.dialog;

import android.content.Context;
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

public class LHBAlertDialog extends DialogFragment {

    public CharSequence mTitle;
    public CharSequence mMessage;
    public CharSequence mPositiveButtonText;
    public CharSequence mNegativeButtonText;
    public CharSequence mNeutralButtonText;
    public int mIconId = 0;
    public int mIconAttrId = 0;
    public DialogInterface.OnKeyListener mOnKeyListener;
    public View mView;
    public int mViewLayoutResId = 0;
    /**
     * Used by the resource-id setters and to inflate a custom layout; it is null after the
     * no-argument constructor, so those calls then need a context-built instance.
     */
    private Context mContext;
    public DialogInterface.OnClickListener mPositiveButtonListener;
    public DialogInterface.OnClickListener mNegativeButtonListener;
    public DialogInterface.OnClickListener mNeutralButtonListener;
    
    public View mCustomTitleView;
    
    private TextView mMessageView; 
    
    private TextView mTitleView;
    
    private ScrollView mScrollView;
    
    public boolean mCancelable;
    public boolean mViewSpacingSpecified = false;

    public DialogInterface.OnCancelListener mOnCancelListener;

    public DialogInterface.OnDismissListener mOnDismissListener;
    
    /**
     * Created with the default Handler constructor, so it binds to the Looper of the thread that
     * constructs the dialog; construction therefore needs a thread with a Looper, normally the
     * main thread.
     */
    private Handler mHandler;
    
    private Button mButtonNeutral;
    
    private Button mButtonNegative;
    
    private Button mButtonPositive;
    
    
    /**
     * Template messages built by the button setters; each click sends a copy, never the template
     * itself, so the same button can fire again.
     */
    private Message mButtonNeutralMessage;
    
    private Message mButtonNegativeMessage;

    private Message mButtonPositiveMessage;
    
    private static final int MSG_DISMISS_DIALOG = 1;
    
    /**
     * Applied in onCreate, not in the constructor, because setStyle must run before the fragment
     * builds its Dialog.
     */
    private int mTheme;
    
    public static LHBAlertDialog build(Context context){
        return new LHBAlertDialog(context);
    }
    public static LHBAlertDialog build(Context context,int theme){
        return new LHBAlertDialog(context,theme);
    }
    public LHBAlertDialog(){
        this(null,R.style.LHBAlertDialog);
    }
    
    public LHBAlertDialog(Context context){
        this(context,R.style.LHBAlertDialog);
    }
    
    public LHBAlertDialog(Context context,int theme){
        mContext = context;
        // getDialog() is read before the fragment is attached, so this reference is only a
        // starting value; the click listener replaces it before every button message is sent.
        mHandler = new ButtonHandler(getDialog());
        mTheme = theme;
    }
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the window's own title bar, leaving the layout's
        // android.R.id.title view as the only title shown.
        super.setStyle(DialogFragment.STYLE_NO_TITLE, mTheme);
    }
    public LHBAlertDialog setTitle(int titleId){
        return setTitle(mContext.getString(titleId));
    }
    
    /**
     * Before onViewCreated the text is only stored and applied later by setupContent; afterwards
     * it also updates the visible title at once.
     */
    public LHBAlertDialog setTitle(CharSequence title){
        this.mTitle = title;
        if(mTitleView!=null)
            mTitleView.setText(title);
        return this;
    }
    
    public LHBAlertDialog setMessage(int msgId){
        return setMessage(mContext.getText(msgId));
    }
    
    public LHBAlertDialog setMessage(CharSequence message){
        this.mMessage = message;
        if(mMessageView!=null)
            mMessageView.setText(message);
        return this;
    }

    /**
     * Clearing mView makes the layout id take effect, since setupContent prefers an existing mView
     * over mViewLayoutResId.
     */
    public LHBAlertDialog setView(int layoutResId) {
        mView = null;
        mViewLayoutResId = layoutResId;
        mViewSpacingSpecified = false;
         return this;
    }
    
    public LHBAlertDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        this.setPositiveButton(mContext.getString(textId), listener);
        return this;
    }
    
    /**
     * A null listener stores no new message; if none was stored earlier, a click on this button
     * only dismisses the dialog.
     */
    public LHBAlertDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
        if(listener!=null)
            mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, listener);
        return this;    
    }
    
    public LHBAlertDialog setNegativeButton(int textId, final DialogInterface.OnClickListener listener){
        this.setNegativeButton(mContext.getText(textId), listener);
        return this;
    }
    
    public LHBAlertDialog setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
        if(listener!=null)
            mButtonNegativeMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, listener);
        return this;    
    }
    
    public LHBAlertDialog setNeutralButton(int textId, final DialogInterface.OnClickListener listener){
        this.setNeutralButton(mContext.getText(textId), listener);
        return this;
    }
    
    public LHBAlertDialog setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        mNeutralButtonText = text;
        mNeutralButtonListener = listener;
        if(listener!=null)
            mButtonNeutralMessage = mHandler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, listener);
        return this;    
    }
    
    /**
     * Returns null before onViewCreated has looked the buttons up, and for any value other than
     * the three DialogInterface.BUTTON_* constants.
     */
    public Button getButton(int which){
        Button button = null;
        switch(which){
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
    
    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        mOnDismissListener = listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_alert, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupContent(view);
        setupButtons(view);
    }
    
    /**
     * Shows the title and message views only when their text is non-null, and shows the custom
     * panel only when a view or layout id was supplied.
     */
    private void setupContent(View view) {
        mScrollView = (ScrollView) view.findViewById(R.id.msgPanel);
        if(mScrollView!=null)
            mScrollView.setFocusable(false);
        mMessageView = (TextView) view.findViewById(android.R.id.message);
        mTitleView = (TextView) view.findViewById(android.R.id.title);
        if(mTitleView!=null){
               if (mTitle != null) {
                   mTitleView.setText(mTitle);
                   mTitleView.setVisibility(View.VISIBLE);
               } else {
                   // No title. Hide the title frame.
                   mTitleView.setVisibility(View.GONE);
               }
        }
        
        if(mMessageView!=null){
            if (mMessage != null) {
                mMessageView.setText(mMessage);
                mMessageView.setVisibility(View.VISIBLE);
            } else {
                mMessageView.setVisibility(View.GONE);
                if(mScrollView!=null)
                    mScrollView.removeView(mMessageView);
            }
            
        }
        
        // customPanel view
        FrameLayout customPanel = (FrameLayout) view.findViewById(R.id.customPanel);
        if (customPanel != null) {
            View customView = null;
            if (mView != null) {
                customView = mView;
            } else if (mViewLayoutResId != 0) {
                final LayoutInflater inflater = LayoutInflater.from(mContext);
                // Passing customPanel as parent with attach set to false gives the inflated root
                // its layout params without adding it; it is added to the inner custom frame
                // below.
                customView = inflater.inflate(mViewLayoutResId, customPanel, false);
            }

            boolean hasCustomView = customView != null;
            if (hasCustomView) {
                // Add the custom view to the customView frame area
                FrameLayout custom = (FrameLayout) view.findViewById(R.id.custom);
                // The inner R.id.custom frame is assumed to exist whenever customPanel does; the
                // custom view fills it in both directions.
                custom.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                    // No custom panel needed. Hide it
                customPanel.setVisibility(View.GONE);
            }
        }     
    }
    
    public void setContentView (int layoutResID){
        this.getDialog().setContentView(layoutResID);
    }
    
    /**
     * A button stays visible only when its text is non-empty, whatever its listener; each visible
     * button sets one bit, for example negative and neutral give 2 | 4 = 6.
     */
    private boolean setupButtons(View view) {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        
        // The layout's button1 serves as negative, button2 as neutral and button3 as positive, so
        // the positive button sits in the button3 slot.
        mButtonNegative = (Button) view.findViewById(android.R.id.button1);
        mButtonNeutral = (Button) view.findViewById(android.R.id.button2);
        mButtonPositive = (Button) view.findViewById(android.R.id.button3);
        
        if(mButtonNegative!=null){
            if (TextUtils.isEmpty(mNegativeButtonText)) {
                mButtonNegative.setVisibility(View.GONE);
            } else {
                mButtonNegative.setText(mNegativeButtonText);
                mButtonNegative.setVisibility(View.VISIBLE);
                mButtonNegative.setOnClickListener(mButtonHandler);
                whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
            }
        }
        
        if(mButtonPositive!=null){
            if (TextUtils.isEmpty(mPositiveButtonText)) {
                mButtonPositive.setVisibility(View.GONE);
            } else {
                mButtonPositive.setText(mPositiveButtonText);
                mButtonPositive.setVisibility(View.VISIBLE);
                mButtonPositive.setOnClickListener(mButtonHandler);
                whichButtons = whichButtons | BIT_BUTTON_POSITIVE;    
            }
        }
        if(mButtonNeutral!=null){
            if (TextUtils.isEmpty(mNeutralButtonText)) {
                mButtonNeutral.setVisibility(View.GONE);
            } else {
                mButtonNeutral.setText(mNeutralButtonText);
                mButtonNeutral.setVisibility(View.VISIBLE);
                mButtonNeutral.setOnClickListener(mButtonHandler);
                whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;      
            }
        }
        // True when at least one button is shown, 0 meaning every button was hidden or missing
        // from the layout.
        return whichButtons != 0;
    }
    
    /**
     * Shared by all three buttons; it tells them apart by comparing the clicked view with the
     * stored button fields.
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ButtonHandler) mHandler).mDialog = new WeakReference<DialogInterface>(getDialog());
            final Message m;
            if (v == mButtonPositive && mButtonPositiveMessage != null) {
                // Message.obtain(Message) makes a fresh copy with the same what, obj and target;
                // the copy is recycled after dispatch while the template survives for later
                // clicks.
                m = Message.obtain( mButtonPositiveMessage);
            } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                m = Message.obtain(mButtonNegativeMessage);
            } else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
                m = Message.obtain( mButtonNeutralMessage);
            } else {
                m = null;
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            mHandler.obtainMessage(MSG_DISMISS_DIALOG, getDialog())
                    .sendToTarget();
        }
    };
    
    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        if(mOnDismissListener!=null)
            mOnDismissListener.onDismiss(dialog);
    }
    
    /**
     * Uses the class name as the fragment tag, so every dialog shown this way shares one tag.
     */
    public void show(FragmentManager fm) {
        show(fm, getClass().getName());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows showing after the activity has saved its state, at the cost that the transaction
        // may be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Static and holding the dialog only weakly, so queued messages do not keep the fragment or
     * its Dialog in memory.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the DialogInterface.BUTTON_* constant
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    MyLog.d(this, msg.toString());
                    break;

                case MSG_DISMISS_DIALOG:
                	((DialogInterface) msg.obj).dismiss();
            }
        }
    }
}
