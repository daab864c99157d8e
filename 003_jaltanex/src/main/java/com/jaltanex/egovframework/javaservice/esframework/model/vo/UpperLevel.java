/*
 * Names three hierarchy levels, each exposing its numeric depth from 1 to 3 through getLevel.
 */
package com.jaltanex.egovframework.javaservice.esframework.model.vo;

/**
 * Document 계층 레벨
 */
public enum UpperLevel {

  ONE(1),
  TWO(2),
  THREE(3);


  /**
   * 레벨 값
   */
  private int level;

  UpperLevel(int level) {
    this.level = level;
  }

  public int getLevel() {
    return this.level;
  }
}
