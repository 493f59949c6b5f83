package com.privolor.keyboard.giphy;

import java.io.Serializable;
import java.util.List;

/**
 * Each field's annotation holds its snake_case response key, such as "mp4_size" for mp4Size.
 */
public class GiphyModel implements Serializable {

  @ta.c_2("data")
  private List<GifElement> data = null;
  @ta.c_2("meta")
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
   * Being non-static, instances of this class and of FixedWidthDownsampled, Images and Meta hold a
   * reference to an enclosing GiphyModel. For that reason GiphyModel must remain Serializable too.
   */
  public class FixedWidth implements Serializable {

    /**
     * Every value here, including height, width and sizes, is kept as a String; callers parse
     * numbers themselves.
     */
    @ta.c_2("height")
    private String height;
    @ta.c_2("mp4")
    private String mp4;
    @ta.c_2("mp4_size")
    private String mp4Size;
    @ta.c_2("size")
    private String size;
    @ta.c_2("url")
    private String url;
    @ta.c_2("webp")
    private String webp;
    @ta.c_2("webp_size")
    private String webpSize;
    @ta.c_2("width")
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

  public class FixedWidthDownsampled implements Serializable {

    @ta.c_2("height")
    private String height;
    @ta.c_2("size")
    private String size;
    @ta.c_2("url")
    private String url;
    @ta.c_2("webp")
    private String webp;
    @ta.c_2("webp_size")
    private String webpSize;
    @ta.c_2("width")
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
   * Static, unlike the other nested classes, so it can exist and be serialized without a
   * GiphyModel, as in SavedGiphyHolder.
   */
  public static class GifElement implements Serializable {

    /**
     * A gif's identity is its fixed_width_downsampled url: elements with different ids but the
     * same url are equal. Both sides need images with that rendition and url set, or a
     * NullPointerException is thrown.
     */
    @Override
    public boolean equals(Object obj) {
      if(obj instanceof GifElement){
        return getImages().getFixedWidthDownsampled().getUrl().equals(((GifElement) obj).getImages().getFixedWidthDownsampled().getUrl());
      }
      // Reached only for non-GifElement arguments, where Object.equals compares identity, so the
      // result is false.
      return super.equals(obj);
    }

    @Override
    public int hashCode() {
      // Keyed on the same url as equals. Keep the two in step, or sets and maps will hold
      // duplicate gifs.
      return getImages().getFixedWidthDownsampled().getUrl().hashCode();
    }
    @ta.c_2("type")
    private String type;
    @ta.c_2("id")
    private String id;
    @ta.c_2("slug")
    private String slug;
    @ta.c_2("url")
    private String url;
    @ta.c_2("bitly_gif_url")
    private String bitlyGifUrl;
    @ta.c_2("bitly_url")
    private String bitlyUrl;
    @ta.c_2("embed_url")
    private String embedUrl;
    @ta.c_2("username")
    private String username;
    @ta.c_2("source")
    private String source;
    @ta.c_2("rating")
    private String rating;
    @ta.c_2("content_url")
    private String contentUrl;
    @ta.c_2("source_tld")
    private String sourceTld;
    @ta.c_2("source_post_url")
    private String sourcePostUrl;
    /**
     * Boxed, so an absent value reads as null rather than 0.
     */
    @ta.c_2("is_indexable")
    private Integer isIndexable;
    @ta.c_2("import_datetime")
    private String importDatetime;
    @ta.c_2("trending_datetime")
    private String trendingDatetime;
    @ta.c_2("images")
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
   * Holds two renditions; equality and hashing of GifElement depend on fixedWidthDownsampled being
   * present.
   */
  public class Images implements Serializable {

    @ta.c_2("fixed_width_downsampled")
    private FixedWidthDownsampled fixedWidthDownsampled;
    @ta.c_2("fixed_width")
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

  public class Meta implements Serializable {

    /**
     * Boxed Integer, so a missing status is null.
     */
    @ta.c_2("status")
    private Integer status;
    @ta.c_2("msg")
    private String msg;
    @ta.c_2("response_id")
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
