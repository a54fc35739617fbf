/*
 * A TextView for the ad timer whose only setting-driven state is visibility, applied in configure
 * and ignored for a null setting.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.melsadex.adserver.adData.setting.components.TimerMelsadex;

public class TimerMelsadexView extends TextView {

    public TimerMelsadexView(Context context) {
        super(context);
    }

    public TimerMelsadexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerMelsadexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void configure(TimerMelsadex timerMelsadexDm){
        if(timerMelsadexDm != null) {
            // GONE rather than INVISIBLE means a hidden timer takes no layout space.
            setVisibility(timerMelsadexDm.isDisplay() ? VISIBLE : GONE);
        }
    }

}
