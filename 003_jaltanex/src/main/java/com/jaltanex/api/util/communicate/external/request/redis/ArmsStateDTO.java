/*
 * Serializable, getter-only state record of id, name and categoryMappingId, filled through the
 * Lombok builder; the no-argument constructor leaves all three fields null.
 */
package com.jaltanex.api.util.communicate.external.request.redis;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Getter
@NoArgsConstructor
public class ArmsStateDTO implements Serializable {
    private String id;
    private String name;
    private String categoryMappingId;

    @Builder
    public ArmsStateDTO(final String id,
                        final String name,
                        final String categoryMappingId)
    {
        this.id=id;
        this.name=name;
        this.categoryMappingId=categoryMappingId;
    }
}
