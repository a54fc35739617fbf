/*
 * Names three container kinds: WebView, ScrollView and NestedScrollView.
 */
package tv.melsadex.sdk.adContainer;

public enum AdContainerType {WebView, ScrollView, NestedScrollView}
