/*
 * Serializable id-and-name pair with getters only, made empty by the no-argument constructor or
 * filled through the Lombok builder.
 */
package com.jaltanex.api.util.communicate.external.request.redis;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Getter
@NoArgsConstructor
public class ArmsStateCategoryDTO implements Serializable {
    private String id;
    private String name;

    @Builder
    public ArmsStateCategoryDTO(final String id,
                          final String name)
    {
        this.id=id;
        this.name=name;
    }
}
