/*
 * Holds one record of a number, some text content and a timestamp. All three are set once in the
 * constructor and then only read; the boxed timestamp may be null.
 */
package com.quadalin.HDCallerID.util;

public final class ContactRecord {
  private String number;
  private String content;
  private Long timestamp;

  public ContactRecord(String number, String content, Long timestamp) {
    this.number = number;
    this.content = content;
    this.timestamp = timestamp;
  }

  public final String getNumber() {
    return number;
  }

  public final String getContent() {
    return content;
  }

  public final Long getTimestamp() {
    return timestamp;
  }
}
