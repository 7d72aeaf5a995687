/*
 * Serializable group that pairs a spec name with the list of its options; the list reference is
 * stored as given, not copied, so later changes to the caller's list show through
 * getSpecChildEntities.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

public class SpecEntity implements Serializable{
    String name;
    List<SpecChildEntity> specChildEntities;

    public SpecEntity() {
    }

    public SpecEntity(String name, List<SpecChildEntity> specChildEntities) {
        this.name = name;
        this.specChildEntities = specChildEntities;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SpecChildEntity> getSpecChildEntities() {
        return specChildEntities;
    }

    public void setSpecChildEntities(List<SpecChildEntity> specChildEntities) {
        this.specChildEntities = specChildEntities;
    }
}
