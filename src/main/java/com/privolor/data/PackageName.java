package com.privolor.data;

import app.util.AppUtils2;

/**
 * Class that represents a package name value.
 */
public class PackageName  {
  /**
   * Shared instance for an empty value. It compares equal to any PackageName built from "".
   */
  public static final PackageName EMPTY = PackageName.from("");

  public final String value;
  public final String shortName;


  /**
   * shortName is derived from value once, at construction.
   */
  private PackageName(String value) {
    super();
    this.value = value;
    shortName = AppUtils2.getLastSegment(value);
  }

  /**
   * Factory method where the package value is provided.
   * @param value The package value.
   * @return A new instance of PackageName.
   */
  public static PackageName from(String value) {
    return new PackageName(value);
  }

  /**
   * Equality and hash use value only. shortName follows from it and is not compared.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PackageName that = (PackageName) o;

    return value != null ? value.equals(that.value) : that.value == null;

  }

  @Override
  public int hashCode() {
    return value != null ? value.hashCode() : 0;
  }
}
