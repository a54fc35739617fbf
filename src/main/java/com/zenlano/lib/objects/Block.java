/*
 * Holds an ordered list of items with format, label and size fields; articles are appended and
 * read back by their position.
 */
package com.zenlano.lib.objects;

import java.util.ArrayList;

public class Block {
    public final static String TAG = Block.class.getSimpleName();

    public ArrayList<Object> mItems;
    public int mFormat;
    public String mLabel;
    public int mMaxItems;

    public Block() {
        mItems = new ArrayList<>();
    }

    public void addArticle(Article item) {
        mItems.add(item);
    }

    /**
     * Returns null for an index at or past the end, but a negative index is passed on to get,
     * which throws.
     */
    public Article getArticle(int index) {
        return index < mItems.size() ? (Article)mItems.get(index)  : null;
    }
}
