/*
 * Carries a product service's id and title together with its version entities, extending
 * TreeBaseDTO; the Lombok toString also prints the inherited fields.
 */
package com.jaltanex.api.product_service.pdservice.model;

import com.jaltanex.api.product_service.pdserviceversion.model.PdServiceVersionEntity;
import com.jaltanex.api.kafka.reqadd.model.TreeBaseDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class PdServiceAndVersionListDTO extends TreeBaseDTO {

    private Long c_id;
    private String c_title;
    /**
     * Holds whole version entities rather than ids; the Lombok builder fills only the three fields
     * declared here, not inherited ones.
     */
    private List<PdServiceVersionEntity> pdServiceVersionEntityList;

}
