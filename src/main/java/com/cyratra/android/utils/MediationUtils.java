/*
 * Maps well-known command keys onto TaboolaWidget setters and strips them from the map, so
 * whatever is left can be passed on as free-form commands.
 */
package com.cyratra.android.utils;

import com.cyratra.android.TaboolaWidget;

import java.util.Map;

public class MediationUtils {

  /**
   * fills the {@link TaboolaWidget} properties from the command map and removes {@link TaboolaWidget} params from the command map
   *
   * @param map             the command map sent to Taboola mobile api
   * @param taboolaWidget   the {@link TaboolaWidget} to fill the parameters to.
   */
  public static void fillProperties(final TaboolaWidget taboolaWidget, final Map<String, String> map) {
    // Absent keys pass null to these setters, since Map.get returns null; the chain relies on each
    // setter returning the widget.
    taboolaWidget
        .setPublisher(map.get("publisher"))
        .setMode(map.get("mode"))
        .setPlacement(map.get("placement"))
        .setPageType(map.get("page_type"))
        .setTargetType(map.get("target_type"))
        .setPageUrl(map.get("url"));

    final String scrollEnabledString = map.get("scroll_enabled");
    final String autoResizeHeightString = map.get("auto_resize_height");
    final String enableItemClickString = map.get("item_click_enabled");

    // Boolean flags are applied only when present, and Boolean.parseBoolean gives true only for
    // "true" in any letter case, so "yes" or "1" set false.
    if (scrollEnabledString != null) {
      taboolaWidget.setScrollEnabled(Boolean.parseBoolean(scrollEnabledString));
    }

    if (autoResizeHeightString != null) {
      taboolaWidget.setAutoResizeHeight(Boolean.parseBoolean(autoResizeHeightString));
    }

    if (enableItemClickString != null) {
      taboolaWidget.setItemClickEnabled(Boolean.parseBoolean(enableItemClickString));
    }

    // Mutates the caller's map, which therefore must be modifiable.
    map.remove("publisher");
    map.remove("mode");
    map.remove("placement");
    map.remove("page_type");
    map.remove("target_type");
    map.remove("url");
    map.remove("scroll_enabled");
    map.remove("auto_resize_height");
    map.remove("item_click_enabled");
  }
}
