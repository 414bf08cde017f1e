/*
 * Default base for stored models: getID gives 0 and getN an empty string until a subclass
 * overrides them, and Jackson leaves both getters out of JSON.
 */
package com.evvavik.alqalam.data.persistor.database;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseTable {

    @JsonIgnore
    public Integer getID(){
        return 0 ;
    }

    @JsonIgnore
    public String getN(){
        return "";
    }


}
