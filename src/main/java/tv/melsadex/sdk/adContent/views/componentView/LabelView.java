/*
 * A TextView that takes its visibility and text from a Label setting in configure. A null setting
 * leaves it unchanged.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.melsadex.adserver.adData.setting.components.Label;

public class LabelView extends TextView {

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void configure(Label labelDm){
        if(labelDm != null){
            // GONE rather than INVISIBLE frees the label's layout space. The text is set even when
            // the label is hidden.
            setVisibility(labelDm.isDisplay() ? VISIBLE : GONE);
            setText(labelDm.getText());
        }
    }
}
