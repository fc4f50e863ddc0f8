// Stand-in for the CityPicker library's ProvinceBean (com.lljjcoder.bean), written from
// this app's calls: a province of the picker's region data, with its name and id.
package com.lljjcoder.bean;

import java.util.List;

public class ProvinceBean {
    private final String id;
    private final String name;
    private final List<CityBean> cities;

    public ProvinceBean(String id, String name, List<CityBean> cities) {
        this.id = id;
        this.name = name;
        this.cities = cities;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCities() {
        return cities;
    }
}
