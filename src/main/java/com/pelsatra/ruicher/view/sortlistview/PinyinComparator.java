/*
 * Orders strings by their lower-cased pinyin spelling, so Chinese names sort alphabetically among
 * Latin ones.
 */
package com.pelsatra.ruicher.view.sortlistview;

import java.util.Comparator;

/** Orders names by their pinyin spelling. */
public class PinyinComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1).toLowerCase().compareTo(parser.getSelling(o2).toLowerCase());
    }
}
