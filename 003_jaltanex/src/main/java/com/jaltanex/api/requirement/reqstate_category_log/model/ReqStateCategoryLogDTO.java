package com.jaltanex.api.requirement.reqstate_category_log.model;

import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The request values of a state category node; toString also prints the TreeBaseDTO fields.
 */
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class ReqStateCategoryLogDTO extends TreeBaseDTO {

    private String c_contents;
    private String c_desc;
    private String c_etc;
    private String c_category_icon;
    private String c_closed;
}
