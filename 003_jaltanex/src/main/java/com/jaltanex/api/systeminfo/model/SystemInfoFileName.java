/*
 * Names the two properties files, each exposed as its nameType string through the Lombok getter on
 * the private final field.
 */
package com.jaltanex.api.systeminfo.model;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

/**
 * properties 파일 명 enum
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
public enum SystemInfoFileName {
  PREFIX("system-info_org"),
  BASE("system-info_base");

  final String nameType;

  SystemInfoFileName(final String nameType) {
    this.nameType = nameType;
  }
}
