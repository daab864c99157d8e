/*
 * Holds a board DTO together with a field name and value.
 */
package com.jaltanex.api.bbs.model.vo;

import com.jaltanex.api.bbs.model.dto.BbsDTO;

import lombok.Getter;

@Getter
public class SearchBbsVO {

    private BbsDTO bbsDTO;
    private String field;
    private String value;

}
