/*
 * Board categories for the board_type keyword; LANDING is the only one.
 */
package com.jaltanex.api.bbs.model.enums;

public enum BoardType {
    LANDING
}
