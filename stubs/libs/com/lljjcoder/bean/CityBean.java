// Stand-in for the CityPicker library's CityBean (com.lljjcoder.bean), written from
// this app's calls: a city of the picker's region data, with its name and id.
package com.lljjcoder.bean;

import java.util.List;

public class CityBean {
    private final String id;
    private final String name;
    private final List<DistrictBean> districts;

    public CityBean(String id, String name, List<DistrictBean> districts) {
        this.id = id;
        this.name = name;
        this.districts = districts;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<DistrictBean> getDistricts() {
        return districts;
    }
}
