package com.quadalin.HDCallerID.util;

public final class ContactRecord {
  private String name;
  private String number;
  /**
   * Boxed, so it may be null. Passing a null timestamp to DateFormatter would throw when it is
   * unboxed.
   */
  private Long timestamp;

  public ContactRecord(String name, String number, Long timestamp) {
    this.name = name;
    this.number = number;
    this.timestamp = timestamp;
  }

  public final String getName() {
    return name;
  }

  public final String getNumber() {
    return number;
  }

  public final Long getTimestamp() {
    return timestamp;
  }
}
