/*
 * A TextView that turns part of its text into a tappable link drawn in light blue with no
 * underline.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.cyvevo.app.R;

public class LinkTextView extends TextView {
    private String mLink;

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The link covers only the first occurrence of urlText within the text.
     * If urlText is not in text, indexOf returns -1 and setSpan throws.
     */
    public void setLinkText(String text, String urlText, String link) {
        SpannableString spStr = new SpannableString(text);
        // An empty urlText adds no span; the text stays plain but still gets the link movement
        // method.
        if (urlText.length() > 0) {
            spStr.setSpan(new NoUnderlineSpan(link), text.indexOf(urlText), text.indexOf(urlText) + urlText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what makes the URLSpan respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spStr);
        this.mLink = link;
    }

    public class NoUnderlineSpan extends URLSpan {
        public NoUnderlineSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.light_blue));
            // Replaces URLSpan's default drawing of link color plus underline.
            ds.setUnderlineText(false);
        }
    }

}
