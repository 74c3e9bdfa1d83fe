/*
 * Shows one wallet account as a card with a name, an account number, a logo and a remove control.
 * The constructor inflates wallet_bankcard and sends remove clicks to whichever listener
 * setOnCloseListener last stored. setCardInfo(WalletAccount) feeds the int overload, which chooses
 * whether the remove control shows and which logo level is drawn.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvevo.app.R;
import cn.cyvevo.app.model.WalletAccount;

public class LHBBankCard extends RelativeLayout {
    private TextView mTvBankName;
    private TextView mTvCardNo;
    private ImageView mLogo;
    private View mRemove;
    private OnClickListener mOncloseClickListener;

    public LHBBankCard(Context context) {
        super(context);
        init(context);
    }

    public LHBBankCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnCloseListener(OnClickListener listener) {
        mOncloseClickListener = listener;
    }

    private void init(Context context) {
        inflate(context, R.layout.wallet_bankcard, this);
        this.mTvBankName = (TextView) findViewById(android.R.id.title);
        this.mTvCardNo = (TextView) findViewById(android.R.id.text1);
        this.mLogo = (ImageView) findViewById(android.R.id.icon);
        mRemove = findViewById(R.id.img_remove);
        mRemove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener stored yet, remove clicks are simply ignored.
                if (mOncloseClickListener != null) {
                    mOncloseClickListener.onClick(v);
                }
            }
        });
    }

    public void setCardInfo(int kind, String title, String detail) {
        // WECHAT accounts get no remove control; every other kind shows it.
        mRemove.setVisibility(kind == WalletAccount.Kind.WECHAT.value ? GONE : VISIBLE);
        int index = WalletAccount.Kind.indexOf(kind);
        // A kind that Kind.indexOf does not find (-1) falls back to level 0; a known kind uses the
        // kind value itself as the level, not its index.
        mLogo.setImageLevel(index == -1 ? 0 : kind);
        mTvBankName.setText(title);
        mTvCardNo.setText(detail);
    }

    public void setCardInfo(WalletAccount account) {
        setCardInfo(account.accountkind_id, account.getKindName(getContext()), account.account);
    }

}
