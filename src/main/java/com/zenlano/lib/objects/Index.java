/*
 * Holds the menu entries parsed from a JSON array and returns them filtered by the user rights
 * valid for a Context. fromJson fills two raw lists, all entries and only those that are not
 * direct actions, and must run before either getter returns anything. Each getter filters its raw
 * list, compares the result slug by slug with the list it returned last time, sets the matching
 * public flag, then keeps the new list for the next comparison. Callers read hasNewListMenu or
 * hasNewListPager only after the getter call that set it.
 */
package com.zenlano.lib.objects;

import android.content.Context;

import com.google.gson.Gson;
import com.zenlano.lib.enums.UserRight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Index {
    public static final String TAG = Index.class.getSimpleName();

    /**
     * Every parsed entry in JSON order; the pager list below is the subset that are not direct
     * actions.
     */
    private List<MenuEntry>             mRawListEntry = new ArrayList<>();
    private List<MenuEntry>             mRawListPagerEntry = new ArrayList<>();
    /**
     * Last filtered pager list returned, kept only to detect changes on the next call.
     */
    private List<MenuEntry>             currentPagerEntry = new ArrayList<>();
    public boolean                      hasNewListPager = false;
    private List<MenuEntry>             currentMenuEntry = new ArrayList<>();
    public boolean                      hasNewListMenu = false;

    /**
     * Replaces the previous content rather than appending, so calling it twice with the same array
     * leaves one copy of each entry.
     */
    public void fromJson(JSONArray json) {
        mRawListEntry.clear();
        mRawListPagerEntry.clear();

        Gson gson = new Gson();

        for(int i = 0; i < json.length(); i++) {
            // Each element is read as a string and parsed by Gson into a MenuEntry.
            MenuEntry menuEntry = gson.fromJson(json.optString(i), MenuEntry.class);
            mRawListEntry.add(menuEntry);
            if(!menuEntry.isDirectAction()) {
                mRawListPagerEntry.add(menuEntry);
            }
        }
    }

    /**
     * An entry with null rights is always kept; otherwise it is kept once any of its rights names
     * resolves to a UserRight that is valid for the context. A non-null but empty rights list
     * therefore drops the entry.
     */
    public List<MenuEntry> getListEntry(Context context) {
        List<MenuEntry> cleanMenuEntryList = new ArrayList<>();

        for(MenuEntry menu : mRawListEntry) {
            if(menu.mUser_rights == null) {
                cleanMenuEntryList.add(menu);
            }else {
                for(String user_right : menu.mUser_rights) {
                    // Unknown names resolve to null and are skipped, so one bad name does not hide
                    // an entry that has another valid right.
                    UserRight UserRight = com.zenlano.lib.enums.UserRight.getUserRight(user_right);
                    if((UserRight != null) && (UserRight.isValid(context))) {
                        cleanMenuEntryList.add(menu);
                        break;
                    }

                }
            }
        }

        // If all propositions modules list have the same size, check if each element of the list is the same
        if (!currentMenuEntry.isEmpty() && (currentMenuEntry.size() == cleanMenuEntryList.size())) {
            // Same size: the list is new only if a slug differs at some index, so the same entries
            // in another order still count as new.
            hasNewListMenu = false;
            for (int i = 0; i < currentMenuEntry.size(); i++) {
                if (!currentMenuEntry.get(i).mSlug.equals(cleanMenuEntryList.get(i).mSlug)) {
                    hasNewListMenu = true;
                    break;
                }
            }
        } else {
            // Reached on the first call, on a size change, and whenever the previous list was
            // empty, so two empty results in a row still report a new list.
            hasNewListMenu = true;
        }

        // Save new list modules
        currentMenuEntry = cleanMenuEntryList;

        return cleanMenuEntryList;
    }

    /**
     * Same filtering and change detection as getListEntry, applied to the entries that are not
     * direct actions and tracked in its own state and flag.
     */
    public List<MenuEntry> getListPagerEntry(Context context) {
        List<MenuEntry> cleanMenuPagerEntryList = new ArrayList<>();

        for(MenuEntry menu : mRawListPagerEntry) {
            if(menu.mUser_rights == null) {
                cleanMenuPagerEntryList.add(menu);
            }else {
                for(String user_right : menu.mUser_rights) {
                    UserRight UserRight = com.zenlano.lib.enums.UserRight.getUserRight(user_right);
                    if((UserRight != null) && (UserRight.isValid(context))) {
                        cleanMenuPagerEntryList.add(menu);
                        break;
                    }

                }
            }
        }

        // If all propositions modules list have the same size, check if each element of the list is the same
        if (!currentPagerEntry.isEmpty() && (currentPagerEntry.size() == cleanMenuPagerEntryList.size())) {
            hasNewListPager = false;
            for (int i = 0; i < currentPagerEntry.size(); i++) {
                if (!currentPagerEntry.get(i).mSlug.equals(cleanMenuPagerEntryList.get(i).mSlug)) {
                    hasNewListPager = true;
                    break;
                }
            }
        } else {
            hasNewListPager = true;
        }

        // Save new list modules
        currentPagerEntry = cleanMenuPagerEntryList;

        return cleanMenuPagerEntryList;
    }
}
