/*
 * Shows a credits line as styled text built from the settings, with a default message and a link
 * color taken from resources.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tv.melsadex.adserver.adData.setting.components.Credits;
import tv.melsadex.utils.MelsadexRes;

public class CreditsView extends TextView {

    public CreditsView(Context context) {
        super(context);
    }

    public CreditsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void configure(Credits pCredits) {
        if (pCredits != null) {
            setVisibility(pCredits.isDisplay() ? View.VISIBLE : View.GONE);
            // Formatting happens only while the Credits object holds no spanned text.
            if (pCredits.mSpannedText == null) {
                if (pCredits.mText == null) {
                    // The default is written back into the passed Credits object, so it stays
                    // there.
                    pCredits.mText = "[inRead] invented by Acme Media";
                }
                //Convert color to HTML: #ffXXXXXX => #XXXXXX
                String lHTMLColor = getContext().getString(MelsadexRes.getResId(getContext(), "color", "melsadex_credit_link_color")).replace("#ff", "#");
                // replace acts on every "#ff" in the string, and a color without that prefix is
                // passed on unchanged.
                pCredits.formatSpannedText(pCredits.mText, lHTMLColor);
            }
            setText(pCredits.mSpannedText);
        }
    }

}
