/*
 * Binds a JSON document whose root key "system-info" holds four sections (general settings,
 * internalization, server config, license info) to nested static classes, with Jackson property
 * names mapping hyphenated keys onto the fields. Only the root class and LicenseInfo declare
 * ignoreUnknown. isExistLicenseNumber walks from the root through the details to the license
 * section and reports whether a license number is set.
 */
package com.jaltanex.api.systeminfo.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.springframework.util.ObjectUtils;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true) // 알 수 없는 속성 무시
public class SystemInfoVO {

  @JsonProperty("system-info")
  private SystemInfoDetails systemInfoDetails;

  /**
   * licenseNumber 존재 여부
   *
   * @return licenseNumber 가 있으면 true, 아니면 false
   */
  public boolean isExistLicenseNumber() {
    // A missing details section or license section gives false rather than a NullPointerException.
    if (systemInfoDetails != null) {
      final LicenseInfo licenseInfo = systemInfoDetails.getLicenseInformation();
      if (licenseInfo != null) {
        // Spring's ObjectUtils.isEmpty counts both null and "" as empty, so either gives false,
        // while a blank " " has length one and gives true.
        return !ObjectUtils.isEmpty(licenseInfo.getLicense_number());
      }
    }
    return false;
  }

  @Getter
  @Setter
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  public static class SystemInfoDetails {
    @JsonProperty("general-settings")
    private GeneralSettings generalSettings;

    private Internalization internalization;

    @JsonProperty("server-config")
    private ServerConfig serverConfig;

    @JsonProperty("license-info")
    private LicenseInfo licenseInformation;
  }
  @Getter
  @Setter
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  public static class GeneralSettings {
    @JsonProperty("product-name")
    private String product_name;

    @JsonProperty("product-version")
    private String product_version;

    @JsonProperty("base-url")
    private String base_url;

    @JsonProperty("service-status")
    private String service_status;
  }
  @Getter
  @Setter
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  public static class Internalization {
    @JsonProperty("default-language")
    private String default_language;

    @JsonProperty("time-zone")
    private String time_zone;
  }

  @Getter
  @Setter
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  public static class ServerConfig {
    /**
     * Boxed Long keeps an absent key as null, not zero.
     */
    @JsonProperty("connection-timeout")
    private Long connection_timeout;

    @JsonProperty("socket-timeout")
    private Long socket_timeout;
  }

  /**
   * JSON 매핑을 위한 LicenseInfo 클래스
   */
  @Getter
  @Setter
  @NoArgsConstructor
  @AllArgsConstructor
  @ToString
  @JsonIgnoreProperties(ignoreUnknown = true) // 알 수 없는 속성 무시
  public static class LicenseInfo {
    private Long org_link;

    @JsonProperty("org-name")
    private String org_name;

    /**
     * The value must be a string in yyyy-MM-dd form, or deserialization fails; with no timezone
     * given here, the ObjectMapper's default zone is used.
     */
    @JsonProperty("purchase-date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date purchase_date;

    @JsonProperty("expiration-date")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    private Date expiration_date;

    @JsonProperty("license-type")
    private String license_type;

    @JsonProperty("license-update")
    private String license_update;

    @JsonProperty("license-number")
    private String license_number;

    @JsonProperty("server-id")
    private String server_id;

    @JsonProperty("host-limit")
    private Long host_limit;

    private String note;
  }

}
