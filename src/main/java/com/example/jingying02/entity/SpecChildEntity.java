/*
 * Serializable holder for one option of a spec: its name, a selection id and a price, all kept as
 * strings and set through the constructor or setters.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class SpecChildEntity implements Serializable {

    String name;
    String selectid;
    /**
     * Price is held as text, so any arithmetic on it needs parsing by the caller.
     */
    String price;

    public SpecChildEntity() {
    }

    public SpecChildEntity(String name, String selectid, String price) {
        this.name = name;
        this.selectid = selectid;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelectid() {
        return selectid;
    }

    public void setSelectid(String selectid) {
        this.selectid = selectid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
