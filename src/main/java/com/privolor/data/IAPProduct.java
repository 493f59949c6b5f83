/*
 * Describes an in-app purchase product: its sku, gem amount, labels, price and whether it removes
 * ads. The sku-only constructor derives the gem amount from the third underscore-separated part of
 * the sku, and the getters format the price for display.
 */
package com.privolor.data;

import app.logging.CrashLogger;

public class IAPProduct {

  public String sku;

  public int gemAmmount;

  public String promotionalLabel;

  public String label;

  public String displayPrice;
  public boolean removesAds;
  public String mPublicKey;
  public String currencyCode;
  public long priceMicro;


  public IAPProduct(){};

  public IAPProduct(String displayPrice, int gemAmmount, String sku) {
    this.displayPrice = displayPrice;
    this.gemAmmount = gemAmmount;
    this.sku = sku;
  }

  public IAPProduct(String sku) {
    this.sku = sku;
    this.gemAmmount = getAmmount(sku);
    mPublicKey = "YOUR_LICENSE_PUBLIC_KEY";
  };

  /**
   * Splits on underscores and parses the third part, so "gems_pack_500" gives 500. With fewer than
   * three parts, or a non-numeric third part, the exception is recorded through CrashLogger and
   * the default of 200 is returned.
   */
  private int getAmmount(String sku) {
    String split[] = sku.split("_");
    int ammount = 200;//default ammount
    if(split == null || split.length ==0)
      return ammount;
    try {
      ammount = Integer.parseInt(split[2]);
    } catch (Exception e) {
      CrashLogger.recordException(e);
    }
    return ammount;
  }



  public String getCurrencyCode() {
    return currencyCode;
  }

  /**
   * Moves the currency code in front of the number: displayPrice "4.99 USD" with currencyCode
   * "USD" becomes "USD 4.99". If the code is null or does not appear in the string, displayPrice
   * is returned unchanged.
   */
  public String getDisplayPrice() {
    if(currencyCode != null && displayPrice.contains(currencyCode)) {
      String amount = displayPrice.replace(currencyCode, "").trim();
      return  currencyCode+ " "+ amount ;
    }
    return displayPrice;
  }

  public int getGemAmmount() {
    return gemAmmount;
  }

  /**
   * Returns promotionalLabel, not the label field.
   */
  public String getLabel() {
    return promotionalLabel;
  }

  public double getPriceDouble() {
    // Converts micro-units to units by dividing by one million as a float, so 4990000 gives about
    // 4.99.
    return getPriceMicro() / 1000000f;
  }
  public long getPriceMicro() {
    return priceMicro;
  }

  public String getSku() {
    return sku;
  }

  public void setCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
  }

  public void setDisplayPrice(String displayPrice) {
    this.displayPrice = displayPrice;
  }

  public void setGemAmmount(int gemAmmount) {
    this.gemAmmount = gemAmmount;
  }


  /**
   * Returns this so that calls can be chained.
   */
  public IAPProduct setLabel(String promotionalLabel) {
    this.promotionalLabel = promotionalLabel;
    return this;
  }

  public void setPriceMicro(long priceMicro) {
    this.priceMicro = priceMicro;
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  @Override public String toString() {
    return sku +" removesAds " +removesAds+ " price "+ displayPrice;
  }

  public boolean removesAds() {
    return removesAds;
  }

  public void setRemovesAds(boolean removesAds) {
    this.removesAds = removesAds;
  }
}
