/*
 * Plain holder of public string fields, all null until assigned, with no behaviour.
 */
package com.privolor.data;

public class WaveNativeAd
{
    public String cta;
    public String cover;
    public String preview_por;
    public String path;
    public String title;
    public String packageName;
    public String app_type;
    public String icon;
    public String preview;
}
