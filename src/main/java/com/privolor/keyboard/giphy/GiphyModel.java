/*
 * Gson-mapped shape of a GIPHY API response: a list of GifElement entries plus a Meta block. Each
 * element carries metadata and an Images block with two renditions, fixed_width and
 * fixed_width_downsampled, whose URLs and dimensions are kept as strings. Element equality and
 * hashing rest on the downsampled rendition's URL, so hash-based collections treat two entries
 * with that URL as one gif. Every type implements Serializable, including the element lists held
 * by SavedGiphyHolder.
 */
package com.privolor.keyboard.giphy;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GiphyModel implements Serializable {

  /**
   * Stays null when the JSON has no "data" key, since Gson leaves absent fields untouched.
   */
  @SerializedName("data")
  private List<GifElement> data = null;
  @SerializedName("meta")
  private Meta meta;

  public List<GifElement> getData() {
    return data;
  }

  public Meta getMeta() {
    return meta;
  }

  public void setData(List<GifElement> data) {
    this.data = data;
  }

  public void setMeta(Meta meta) {
    this.meta = meta;
  }

  /**
   * Non-static inner class, so each instance keeps a reference to an enclosing GiphyModel; maps
   * the "fixed_width" rendition, with mp4 and webp variants besides url.
   */
  public class FixedWidth implements Serializable {

    /**
     * Dimensions and sizes are strings, so callers must parse them before any arithmetic.
     */
    @SerializedName("height")
    private String height;
    @SerializedName("mp4")
    private String mp4;
    @SerializedName("mp4_size")
    private String mp4Size;
    @SerializedName("size")
    private String size;
    @SerializedName("url")
    private String url;
    @SerializedName("webp")
    private String webp;
    @SerializedName("webp_size")
    private String webpSize;
    @SerializedName("width")
    private String width;

    public String getHeight() {
      return height;
    }

    public String getMp4() {
      return mp4;
    }

    public String getMp4Size() {
      return mp4Size;
    }

    public String getSize() {
      return size;
    }

    public String getUrl() {
      return url;
    }

    public String getWebp() {
      return webp;
    }

    public String getWebpSize() {
      return webpSize;
    }

    public String getWidth() {
      return width;
    }

    public void setHeight(String height) {
      this.height = height;
    }

    public void setMp4(String mp4) {
      this.mp4 = mp4;
    }

    public void setMp4Size(String mp4Size) {
      this.mp4Size = mp4Size;
    }

    public void setSize(String size) {
      this.size = size;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public void setWebp(String webp) {
      this.webp = webp;
    }

    public void setWebpSize(String webpSize) {
      this.webpSize = webpSize;
    }

    public void setWidth(String width) {
      this.width = width;
    }

  }

  /**
   * Maps the "fixed_width_downsampled" rendition; its url is the key for GifElement equality and
   * hashing, so it must be present on any element that is compared or hashed.
   */
  public class FixedWidthDownsampled implements Serializable {

    @SerializedName("height")
    private String height;
    @SerializedName("size")
    private String size;
    @SerializedName("url")
    private String url;
    @SerializedName("webp")
    private String webp;
    @SerializedName("webp_size")
    private String webpSize;
    @SerializedName("width")
    private String width;

    public String getHeight() {
      return height;
    }

    public String getSize() {
      return size;
    }

    public String getUrl() {
      return url;
    }

    public String getWebp() {
      return webp;
    }

    public String getWebpSize() {
      return webpSize;
    }

    public String getWidth() {
      return width;
    }

    public void setHeight(String height) {
      this.height = height;
    }

    public void setSize(String size) {
      this.size = size;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public void setWebp(String webp) {
      this.webp = webp;
    }

    public void setWebpSize(String webpSize) {
      this.webpSize = webpSize;
    }

    public void setWidth(String width) {
      this.width = width;
    }

  }

  /**
   * Static, unlike the other nested types, so it can be created without a GiphyModel instance.
   */
  public static class GifElement implements Serializable {

    /**
     * Two elements are equal when their downsampled URLs match, whatever their ids or other
     * fields. The call chain throws NullPointerException if images, the downsampled rendition or
     * its url is null on either side.
     */
    @Override
    public boolean equals(Object obj) {
      if(obj instanceof GifElement){
        return getImages().getFixedWidthDownsampled().getUrl().equals(((GifElement) obj).getImages().getFixedWidthDownsampled().getUrl());
      }
      // For anything not a GifElement, Object.equals compares identity, which is false here.
      return super.equals(obj);
    }

    @Override
    public int hashCode() {
      return getImages().getFixedWidthDownsampled().getUrl().hashCode();
    }
    @SerializedName("type")
    private String type;
    @SerializedName("id")
    private String id;
    @SerializedName("slug")
    private String slug;
    @SerializedName("url")
    private String url;
    @SerializedName("bitly_gif_url")
    private String bitlyGifUrl;
    @SerializedName("bitly_url")
    private String bitlyUrl;
    @SerializedName("embed_url")
    private String embedUrl;
    @SerializedName("username")
    private String username;
    @SerializedName("source")
    private String source;
    @SerializedName("rating")
    private String rating;
    @SerializedName("content_url")
    private String contentUrl;
    @SerializedName("source_tld")
    private String sourceTld;
    @SerializedName("source_post_url")
    private String sourcePostUrl;
    /**
     * Held as Integer, so it is null when the key is absent rather than 0.
     */
    @SerializedName("is_indexable")
    private Integer isIndexable;
    /**
     * Timestamps stay raw, unparsed strings.
     */
    @SerializedName("import_datetime")
    private String importDatetime;
    @SerializedName("trending_datetime")
    private String trendingDatetime;
    /**
     * Must be non-null for equals and hashCode to work.
     */
    @SerializedName("images")
    private Images images;

    public String getBitlyGifUrl() {
      return bitlyGifUrl;
    }

    public String getBitlyUrl() {
      return bitlyUrl;
    }

    public String getContentUrl() {
      return contentUrl;
    }

    public String getEmbedUrl() {
      return embedUrl;
    }

    public String getId() {
      return id;
    }

    public Images getImages() {
      return images;
    }

    public String getImportDatetime() {
      return importDatetime;
    }

    public Integer getIsIndexable() {
      return isIndexable;
    }

    public String getRating() {
      return rating;
    }

    public String getSlug() {
      return slug;
    }

    public String getSource() {
      return source;
    }

    public String getSourcePostUrl() {
      return sourcePostUrl;
    }

    public String getSourceTld() {
      return sourceTld;
    }

    public String getTrendingDatetime() {
      return trendingDatetime;
    }

    public String getType() {
      return type;
    }

    public String getUrl() {
      return url;
    }

    public String getUsername() {
      return username;
    }

    public void setBitlyGifUrl(String bitlyGifUrl) {
      this.bitlyGifUrl = bitlyGifUrl;
    }

    public void setBitlyUrl(String bitlyUrl) {
      this.bitlyUrl = bitlyUrl;
    }

    public void setContentUrl(String contentUrl) {
      this.contentUrl = contentUrl;
    }

    public void setEmbedUrl(String embedUrl) {
      this.embedUrl = embedUrl;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setImportDatetime(String importDatetime) {
      this.importDatetime = importDatetime;
    }

    public void setIsIndexable(Integer isIndexable) {
      this.isIndexable = isIndexable;
    }

    public void setRating(String rating) {
      this.rating = rating;
    }

    public void setSlug(String slug) {
      this.slug = slug;
    }

    public void setSource(String source) {
      this.source = source;
    }

    public void setSourcePostUrl(String sourcePostUrl) {
      this.sourcePostUrl = sourcePostUrl;
    }

    public void setSourceTld(String sourceTld) {
      this.sourceTld = sourceTld;
    }

    public void setTrendingDatetime(String trendingDatetime) {
      this.trendingDatetime = trendingDatetime;
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public void setUsername(String username) {
      this.username = username;
    }

  }

  /**
   * Only these two rendition keys are mapped; Gson skips any other keys under "images".
   */
  public class Images implements Serializable {

    @SerializedName("fixed_width_downsampled")
    private FixedWidthDownsampled fixedWidthDownsampled;
    @SerializedName("fixed_width")
    private FixedWidth fixedWidth;

    public FixedWidth getFixedWidth() {
      return fixedWidth;
    }

    public FixedWidthDownsampled getFixedWidthDownsampled() {
      return fixedWidthDownsampled;
    }

    public void setFixedWidth(FixedWidth fixedWidth) {
      this.fixedWidth = fixedWidth;
    }

    public void setFixedWidthDownsampled(FixedWidthDownsampled fixedWidthDownsampled) {
      this.fixedWidthDownsampled = fixedWidthDownsampled;
    }

  }

  /**
   * Maps the response's "meta" block: status as a nullable Integer, a message and a response id.
   */
  public class Meta implements Serializable {

    @SerializedName("status")
    private Integer status;
    @SerializedName("msg")
    private String msg;
    @SerializedName("response_id")
    private String responseId;

    public String getMsg() {
      return msg;
    }

    public String getResponseId() {
      return responseId;
    }

    public Integer getStatus() {
      return status;
    }

    public void setMsg(String msg) {
      this.msg = msg;
    }

    public void setResponseId(String responseId) {
      this.responseId = responseId;
    }

    public void setStatus(Integer status) {
      this.status = status;
    }

  }

}
