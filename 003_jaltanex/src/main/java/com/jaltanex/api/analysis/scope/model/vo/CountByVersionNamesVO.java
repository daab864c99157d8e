/*
 * Holds a name and count pair, built from explicit values, from the builder, or from a Map.Entry
 * whose key and value are copied. For example, entry "v2"=4 yields name "v2" and value 4.
 */
package com.jaltanex.api.analysis.scope.model.vo;

import lombok.Builder;
import lombok.Getter;

import java.util.Map;

@Getter
@Builder
public class CountByVersionNamesVO{

    private String name;

    private Long value;

    public CountByVersionNamesVO(Map.Entry<String,Long> map){

        this.name = map.getKey();
        this.value = map.getValue();
    }

    public CountByVersionNamesVO(){

    }

    public CountByVersionNamesVO(String name, Long value){
        this.name = name;
        this.value = value;
    }
}
