/*
 * Orders SortModel items by the natural string order of their sort letters; a null sort-letter
 * string throws.
 */
package com.calmeto.mpos.money.util;

import com.calmeto.mpos.money.bean.SortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }

}
