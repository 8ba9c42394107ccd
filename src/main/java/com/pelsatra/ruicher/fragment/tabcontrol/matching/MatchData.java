/*
 * Finds the entry of a code table that best resembles a given hex string and returns that entry's
 * integer key. Each table row is split once into two-character hex tokens and cached under the key
 * taken from its second column. matchingCode then splits the input the same way and scores every
 * cached row against it. From index 4, a token pair counts when Utils.lv of their difference and
 * the larger value is below 15; once either side holds ff, pairs count only when equal, until
 * either holds f0. The highest-scoring key wins, and 0 is returned when nothing scores or an
 * exception occurs.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.matching;

import com.pelsatra.ruicher.util.Utils;
import static com.pelsatra.ruicher.encryption.CodeTableAirCond.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchData {
    /**
     * Filled on first use by initHasMapTable and kept for the life of the class; a repeated key
     * keeps only the last row parsed for it.
     */
    private static Map<Integer, List<String>> mapTable = new HashMap<>();

    /**
     * Only a strictly greater count replaces the best, so on a tie the entry reached first in
     * HashMap iteration order wins.
     */
    public static int matchingCode(String code) {
        int lastMaxNo = 0;
        int lastMaxCount = 0;
        try {
            initHasMapTable();
            List<String> listCode = listStr(code);
            for (Map.Entry<Integer, List<String>> entry : mapTable.entrySet()) {
                List<String> tmp = entry.getValue();
                for (int c = 0; c < 4; c++) {
                    if (tmp.get(0).equals(listCode.get(0))) {
                    } else {
                        break;
                    }
                }
                int maxCount = 0;
                // Scoring starts at index 4, so the first four tokens never add to the count.
                int j = 4;
                // Compare bytes by relative difference until a 0xff marker is reached
                for (; j < tmp.size() && j < listCode.size(); j++) {
                    int a = Integer.parseInt(tmp.get(j), 16);
                    int b = Integer.parseInt(listCode.get(j), 16);
                    if (a == 255 || b == 255) {
                        break;
                    }
                    int max = a > b ? a : b;
                    // Here min is the absolute difference, e.g. a=0x20 (32) and b=0x1c (28) give
                    // max 32 and min 4 for Utils.lv.
                    int min = Math.abs(a - b);
                    boolean flag = Utils.lv(min, max) < 15;
                    if (flag) maxCount++;
                }
                // Remaining bytes must match exactly, up to a 0xf0 marker
                for (int i = j; i < tmp.size() && i < listCode.size(); i++) {
                    int a = Integer.parseInt(tmp.get(i), 16);
                    int b = Integer.parseInt(listCode.get(i), 16);
                    int c = Integer.parseInt("f0", 16);
                    if (a == c || b == c) {
                        break;
                    }
                    if (a == b) {
                        maxCount++;
                    }
                }
                if (maxCount > lastMaxCount) {
                    lastMaxNo = entry.getKey();
                    lastMaxCount = maxCount;
                    System.out.println("lastMaxCount = " + lastMaxCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastMaxNo;
    }

    private static void initHasMapTable() {
        // Builds only while the cache is empty, so later calls reuse the parsed rows.
        if (mapTable == null || mapTable.size() < 1) {
            for (String[] entry : table) {
                int key = Integer.parseInt(entry[1]);
                String str = entry[0];
                List<String> value = listStr(str);
                mapTable.put(key, value);
            }
        }
    }

    public static List<String> listStr(String code) {
        List<String> result = new ArrayList<>();
        int iLen = code.length();
        // Cuts two characters at a time and drops an odd trailing character, e.g. "abc" yields
        // only "ab".
        while (iLen >= 2) {
            String tmp = code.substring(0, 2);
            result.add(tmp);
            code = code.substring(2);
            iLen = code.length();
        }
        return result;
    }


    /**
     * Times one match of a sample code and prints the chosen key with the elapsed milliseconds.
     */
    public static void main(String[] args) {
        long time = System.currentTimeMillis();
        initHasMapTable();
        String ma = "0072c500336b001600e5001f00da041e0000001b00ffffffffffffffffffffffffffffffff000011111111011111111111110111102000100000000100000000000001000012000011111111011111111111110111103f0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000077500";
        int code = matchingCode(ma);
        System.out.println("no = " + code + " 耗时：" + (System.currentTimeMillis() - time) + "毫秒");
    }

}
