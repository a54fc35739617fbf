package tv.melsadex.sdk.adContainer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.WindowManager;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.AdContentRegistry;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

public abstract class AdContainer implements AdContainerInterface, TouchEventListener {

	protected Context context;
	protected boolean visible = false;
	protected WindowManager windowManager;
	protected Display display;
	protected int slotIndex;
	protected Integer adContentId;
	protected boolean isMuted;
	protected boolean wasVisible;

	@NonNull protected AdContainerCallbacks callbacks;
	@NonNull protected MelsadexConfiguration configuration;

	private AdContent adContent;
	private boolean active = false;

	/**
	 * Creates the ad container
	 *
	 * @param context
	 * 		App context
	 * @param callbacks
	 * 		The callback methods class
	 * @param configuration
	 * 		The Melsadex configuration
	 */
	protected AdContainer(@NonNull Context context, @NonNull AdContainerCallbacks callbacks, @NonNull MelsadexConfiguration configuration) {
		this.context = context;
		this.callbacks = callbacks;
		this.configuration = configuration;
	}

	/**
	 * Called when the ad content is ready to be used */
	public abstract void onReady();

	public void setAdContent(@NonNull AdContent adContent) {
		adContentId = AdContentRegistry.register(adContent);
		adContent.setContentId(adContentId);
		this.adContent = adContent;
		visible = false;
		if (active) {
			this.adContent.onAdHidden();
		}
	}

	@Nullable
	public AdContent getAdContent() {
		return adContent;
	}

	public void removeAdContent() {
		if (adContentId != null) {
			ConsoleLog.d("AdContainer", "registry removeAdContent #" + Integer.toString(adContentId));
			AdContentRegistry.unregister(adContentId);
		} else {
			ConsoleLog.d("AdContainer", "registry removeAdContent null mAdContentId. mAdContent:" + adContent);
		}
		adContent = null;
	}

	public Integer getAdContentId() {
		return adContentId;
	}

	private boolean isStateChanged(boolean bStates) {
		return visible != bStates;
	}

	protected void setVisible(boolean bState, boolean force) {
		boolean isStateChanged = isStateChanged(bState);

		if ((isStateChanged || force) && getAdContent() != null) {
			getAdContent().setSoundEnabled(bState);
			visible = bState;
		}
	}

	public void onResume() {
		active = true;
		if(getAdContent() != null){
			adContent.onAdHidden();
		}
	}

	public void onPause() {
		active = false;
		if (getAdContent() != null) {
			setVisible(visible, true);
		}
	}

	@Override
	public void onSlotChanged() {
		// Nothing to do here
	}
}
