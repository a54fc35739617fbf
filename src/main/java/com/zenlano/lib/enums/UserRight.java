package com.zenlano.lib.enums;

import android.content.Context;

import com.zenlano.lib.App;
import com.zenlano.lib.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The Enum UserRight.
 */
public enum UserRight {

	/** The not premium. */
	NOT_PREMIUM("not_premium") {
		@Override
		public boolean isValid(Context context) {
			return App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_premium_offers") && !Utils.isPremium(context);
		}
	},
	/** The only premium. */
	ONLY_PREMIUM("only_premium") {
		@Override
		public boolean isValid(Context context) {
			return App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_premium_offers") && Utils.isPremium(context);
		}
	},
	/** The all. */
	ALL("all") {
		@Override
		public boolean isValid(Context context) {
			return true;
		}
	};

	/** The Constant KEY_MAP. */
	protected final static Map<String, UserRight> KEY_MAP = new HashMap<>();

	static {
		for (UserRight userRight : values()) {
			KEY_MAP.put(userRight.key, userRight);
		}
	}

	/**
	 * Gets the user right.
	 * 
	 * @param key
	 *            the key
	 * @return the user right
	 */
	public static UserRight getUserRight(final String key) {
		return KEY_MAP.get(key);
	}

	/** The key. */
	private final String key;

	/**
	 * Instantiates a new user right.
	 * 
	 * @param key
	 *            the key
	 */
	UserRight(String key) {
		this.key = key;
	}

	/**
	 * Checks if is valid.
	 * 
	 * @return true, if is valid
	 */
	public abstract boolean isValid(Context context);
}
