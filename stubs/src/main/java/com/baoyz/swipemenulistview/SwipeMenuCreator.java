/*
 * Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by the registry):
 * the host fills each row's menu here.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
