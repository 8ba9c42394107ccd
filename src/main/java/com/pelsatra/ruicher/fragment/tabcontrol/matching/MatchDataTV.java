/*
 * Scores stored codes against a learned code and returns the id of the closest one.
 * initHasMapTable queries rows by remote name and type and rebuilds the static map from id to
 * two-character hex pieces. matchingCode runs that query first, then compares each entry's pieces
 * with the learned code's pieces. The highest count wins, and 0 means no match or a failed search.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.matching;

import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.RcRemoteBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 电视控制集合算法
 */

public class MatchDataTV {

    /**
     * 数据转换的集合，从数据库取出，方便匹配
      */
    private static Map<Integer, List<String>> mapTable = new HashMap<Integer, List<String>>();

    /**从数据库中取出数据，并转换成Map集合存取
     *
     * @param name 品牌名称
     * @param type 红外类型
     */
    private static void initHasMapTable(String name, int type) {

        Map<String, Object> queryMaps = new HashMap<>();
        queryMaps.put("remote_name", name);
        queryMaps.put("remote_type", type);
        List<RcRemoteBean> rcRemoteBeanList = ManagerFactory.getRcRemoteManager().getListByParams(queryMaps);

        // Cleared so that rows loaded for a previous name or type drop out before this query's
        // rows go in.
        mapTable.clear();
        if (mapTable == null || mapTable.size() < 1) {
            //数据库中的全码拆分成16进制字符串列表
            for (RcRemoteBean mb : rcRemoteBeanList) {
                int key = mb.getId();
                List<String> value = listStr(mb.getRemoteValue());
                mapTable.put(key, value);
            }
        }
    }

    /**
     * @param code 学习的匹配码
     * @return 匹配到的Id号
     */
    public static int matchingCode(String code, String barnName, int type) {

        // lastMaxNo remains 0 if every count is 0 or an exception ends the loop early.
        int lastMaxNo = 0, lastMaxCount = 0;

        try {

            initHasMapTable(barnName, type);

            // 把学习码拆分成16进制字符串链表
            List<String> listCode = listStr(code);

            // 同时大循环mapTable，取出每组数据，与学习匹对
            for (Map.Entry<Integer, List<String>> entry : mapTable.entrySet()) {

                int count = 0;
                List<String> tmp = entry.getValue();

                //开始查找的顺标
                int startNo=0;
                // A single pass that checks byte 0 only. A match moves the start to 1 without
                // adding to count. If either list is empty, get(0) throws, and the catch returns
                // whatever best id was already found.
                for (int i = 0; i < 1; i++) {
                    if (tmp.get(0).equals(listCode.get(0))) {
                        startNo+=1;
                    } else {
                        break;
                    }
                }
                // 取出需要对比的数据集，同时大循环学习集
                int i = startNo;
                // After this loop, i is just past the first position where both codes hold f0, or
                // the length of the shorter list when there is none.
                for (; i < tmp.size(); i++) {
                    if (i < listCode.size()) {
                        int f0=Integer.parseInt("f0",16);
                        int compV1 = Integer.parseInt(tmp.get(i), 16);
                        int compV2 = Integer.parseInt(listCode.get(i), 16);

                        // "f0" parses to 240. The first position where both codes hold f0 is
                        // counted, and the scan moves on to the data after it.
                        if((compV1==f0)&&(compV2==f0)&&compV1==compV2){
                            count++;
                            i++;
                            break;
                        }

                    } else {
                        break;
                    }
                }
                // Adds one for each position where the bytes agree, passing over mismatches, until
                // either side holds f0 or the shorter list runs out. For example, stored 10 f0 aa
                // bb f0 and learned 10 f0 aa cc dd give 1 for the f0 and 1 for aa, so count is 2.
                for (int j = i; j < tmp.size(); j++) {
                    if (j < listCode.size()) {

                        int compV1 = Integer.parseInt(tmp.get(j), 16);
                        int compV2 = Integer.parseInt(listCode.get(j), 16);
                        int f0=Integer.parseInt("f0",16);
                        if((compV1==f0)||(compV2==f0)){

                            break;
                        }
                        else if (compV1 == compV2) {
                            count++;

                        }
                    } else {
                        break;
                    }
                }
                // Ties do not replace the leader, so the first of equal scores in iteration order
                // is returned.
                if (count > lastMaxCount) {
                    lastMaxNo = entry.getKey();
                    lastMaxCount = count;
                    System.out.println("lastMaxCount = " + lastMaxCount);
                }
            }

        } catch (Exception ex) {

            // NumberFormatException from a non-hex piece is also caught here.
            ex.printStackTrace();

        }
        return lastMaxNo;

    }


    /**
     * Splits into two-character pieces from the start; a trailing single character is left out, so
     * "0F1" yields [0F].
     */
    public static List<String> listStr(String code) {
        List<String> result = new ArrayList<String>();
        int iLen = code.length();
        while (iLen >= 2) {
            String tmp = code.substring(0, 2);
            result.add(tmp);
            code = code.substring(2);
            iLen = code.length();
        }
        return result;
    }

}
