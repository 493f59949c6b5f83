package app.wallpaper3;

import android.content.Context;

import app.content.HttpClientFactory;
import app.vfx.VfxEntry;

import ef.l_2;

import ii.z_2;

import java.util.List;

import ji.g_2;

import li.f_2;
import li.t_2;

import oh.x_2;

public class WallpaperApi {

    public static class CdnConfig {
        @ta.c_2("cdn.lw_community")
        public String cdnHost;
    }

    public interface WallpaperService2 {
        @f_2("configs")
        l_2<CdnConfig> fetchConfigs();

        @f_2("res/vfx")
        l_2<List<VfxEntry>> fetchVfxResources(@t_2("challenge") String challenge);
    }

    /**
     * Builds an implementation of {@code serviceClass} that talks to {@code baseUrl}
     * through the app's HTTP client.
     */
    public static <S> S createService(Context context, Class<S> serviceClass, String baseUrl) {
        // Passing the application context means the client never holds the caller's Activity.
        x_2 client = HttpClientFactory.createClient(context.getApplicationContext());

        z_2.b_2 builder = new z_2.b_2()
                .c(baseUrl)
                .b(ki.a_2.f())
                .a(g_2.e(zf.a_2.b()))
                .g(client);

        z_2 retrofit = builder.e();

        // Each call builds a new client and service, so callers should reuse the returned
        // instance.
        return retrofit.b(serviceClass);
    }
}
