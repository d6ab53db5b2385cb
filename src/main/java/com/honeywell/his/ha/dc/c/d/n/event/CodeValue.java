package com.honeywell.his.ha.dc.c.d.n.event;

import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;

/**
 * Holds a code and its text.
 *
 */
public class CodeValue {

  /**
   * The code value.
   */
  private int code;
  /**
   * The text for the code.
   */
  private String text;

  /**
   * CodeValue Constructor
   *
   * @param code Code value used.
   * @param machine Not stored.
   * @param text The text for the code.
   */
  public CodeValue(int code, LegacyMeasureTable machine, String text) {
    this.code = code;
    this.text = text;
  }

  public String getText() {
    return text;
  }

  /**
   * Code and text are fixed at construction; there are no setters.
   */
  public int getCode() {
    return code;
  }
}
