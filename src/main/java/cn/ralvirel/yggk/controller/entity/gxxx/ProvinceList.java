/*
 * Builds, on first request, one shared static list of province items by pairing the code and name
 * arrays index by index, then hands that same list object to every later caller.
 */
package cn.ralvirel.yggk.controller.entity.gxxx;

import java.util.ArrayList;

public class ProvinceList {

    static ArrayList<ProvinceItem> provinceList = new ArrayList<ProvinceItem>();

    // 34个省份编码，0豫 1京，2皖，3鲁，4苏，5沪，6粤，7浙，8闽，9渝，10甘，11桂，12黔，13琼，14冀，15黑，16鄂，17湘、18赣，19吉，20辽，21蒙，22宁，23青，24晋，25陕，26川，27津，28新，29藏，30滇，31港，32澳，33台
    private static String[] provincd_id = {"豫", "京", "皖", "鲁", "苏", "沪", "粤", "浙", "闽", "渝", "甘", "桂", "黔", "琼", "冀",
            "黑", "鄂", "湘", "赣", "吉", "辽", "蒙", "宁", "青", "晋", "陕", "川", "津", "新", "藏", "滇", "港",
            "澳", "台"};
    /**
     * Must keep the same length and order as the code array, because entry i of each array forms
     * one item.
     */
    private static String[] provincd_name = {"河南", "北京", "安徽", "山东", "江苏", "上海", "广东", "浙江", "福建", "重庆",
            "甘肃", "广西", "贵州", "海南", "河北", "黑龙江", "湖北", "湖南", "江西", "吉林", "辽宁", "内蒙古", "宁夏", "青海", "山西", "陕西", "四川",
            "天津", "新疆", "西藏", "云南", "香港", "澳门", "台湾"};

    public static ArrayList<ProvinceItem> getProvinceList() {
        // An empty list triggers the fill; once filled, the cached list is returned without
        // rebuilding.
        if (provinceList.size() == 0) {
            for (int i = 0; i < provincd_id.length; i++) {
                ProvinceItem provinceItem = new ProvinceItem();
                provinceItem.province_id = provincd_id[i];
                provinceItem.province_name = provincd_name[i];
                provinceList.add(provinceItem);
            }
            return provinceList;
        } else {
            return provinceList;
        }
    }
}
