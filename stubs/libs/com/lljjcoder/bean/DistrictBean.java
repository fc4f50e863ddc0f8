// Stand-in for the CityPicker library's DistrictBean (com.lljjcoder.bean), written from
// this app's calls: a district of the picker's region data, with its name and id.
package com.lljjcoder.bean;

public class DistrictBean {
    private final String id;
    private final String name;

    public DistrictBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
