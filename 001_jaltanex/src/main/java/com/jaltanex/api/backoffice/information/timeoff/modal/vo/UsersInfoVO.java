/*
 * User record with Lombok accessors, builder and toString, whose identity is its email address
 * plus server type.
 */
package com.jaltanex.api.backoffice.information.timeoff.modal.vo;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class UsersInfoVO {
    private String accountId;
    private String emailAddress;
    private String displayName;
    private String serverType;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UsersInfoVO that = (UsersInfoVO) o;
        // accountId and displayName are ignored, so records differing only there are equal and
        // collapse in a set; null fields equal null.
        return Objects.equals(emailAddress, that.emailAddress) &&
                Objects.equals(serverType, that.serverType);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal records always hash alike.
        return Objects.hash(emailAddress, serverType);
    }
}
