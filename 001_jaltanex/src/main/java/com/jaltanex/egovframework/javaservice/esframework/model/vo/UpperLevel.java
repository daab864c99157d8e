/*
 * Three levels, each returning its number 1 to 3 from getLevel.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.vo;

public enum UpperLevel {
  ONE(1),TWO(2),THREE(3);
  private int level;
  UpperLevel(int level){this.level = level;}

  public int getLevel() {
    return level;
  }
}
