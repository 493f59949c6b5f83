/*
 * Writes a theme to its own directory under "customThemes/". Drawable resources are copied as
 * files, and the movie resource is copied only in video mode. All remaining resources are
 * collected into a ThemeResourceFile and written as resources.json with Gson. saveTheme wraps the
 * write in an Observable that emits the theme name once and completes, or reports an error when
 * the write throws.
 */
package theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privolor.data.theme.BaseThemeResource;
import com.privolor.data.theme.DrawableThemeResource;
import com.privolor.data.theme.MovieRawThemeResource;
import com.privolor.data.theme.ThemeResourceFile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.settings.ThemeDiskManager;
import app.theme.ThemeApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class CustomThemeSaver {

    /**
     * Observable.create runs the lambda on each subscription, so nothing is written until a
     * subscriber arrives and each subscriber writes again. An exception thrown inside the lambda
     * is routed to onError.
     */
    public static Observable<String> saveTheme(final Context context, final ThemeApp theme, final boolean videoMode, final Bitmap screenshot, final String packageName) {
        return Observable.create(emitter -> {
            writeThemeAndNotify(context, theme, videoMode, screenshot, packageName, emitter);
        });
    }

    /**
     * The name is emitted only after writeTheme returns, so any exception from writing skips
     * onNext and onComplete.
     */
    private static void writeThemeAndNotify(Context context, ThemeApp clone, boolean videoMode, Bitmap screenshot, String name, ObservableEmitter<String> emitter) throws Exception {
        writeTheme(context, clone, videoMode, screenshot, name);
        emitter.onNext(name);
        emitter.onComplete();
    }

    /**
     * A failure to write resources.json is logged and rethrown, so the stream reports an error.
     */
    private static void writeTheme(Context context, ThemeApp clone, boolean videoMode, Bitmap screenshot, String name) {
        // The result of mkdirs is not checked. A directory that cannot be made shows up later,
        // when resources.json fails to open and the error is rethrown.
        File dir = ThemeDiskManager.getThemeFile(context, "customThemes/", clone);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Resources targetResources = null;
        ThemeResourceFile resFile = new ThemeResourceFile().init();
        resFile.shortName = clone.shortName;
        // The package name is rebuilt from shortName, which matches the "CustomTheme_" + time name
        // the manager gives a new theme.
        resFile.packageName = "CustomTheme_" + clone.shortName;

        // In image mode the screenshot becomes the preview icon, stored as a 540x394 jpg. In video
        // mode it is handed to the movie copy instead.
        if (!videoMode) {
            targetResources = clone.getContext().getResources();
            BitmapDrawable bm = new BitmapDrawable(targetResources, screenshot);
            clone.getThemeResources().previewIcon.setDrawable(bm);
            clone.getThemeResources().previewIcon.setFileExtension("jpg");
            clone.getThemeResources().previewIcon.setSize(new Pair<>(540,394));
        }

        // A failed drawable copy is only logged and the loop goes on. A movie resource outside
        // video mode is added to the JSON like any non-drawable resource.
        for (BaseThemeResource resource:clone.getThemeResources().getAll()) {
            if (resource instanceof DrawableThemeResource) {
                DrawableThemeResource dt = (DrawableThemeResource) resource;
                if (dt.copyDrawable(dir)) {
                    Log.d("CustomThemeSaver", "copied " + dt.resourceName);
                } else {
                    Log.d("CustomThemeSaver", "could not copy " + dt.resourceName);
                }
            } else if (resource instanceof MovieRawThemeResource) {
                if (videoMode) {
                    MovieRawThemeResource movieRaw = (MovieRawThemeResource) resource;
                    if (movieRaw.copyMovieLocal(dir, context, screenshot)) {
                        Log.d("CustomThemeSaver", "copied " + movieRaw.resourceName);
                    }
                } else {
                    resource.addTo(resFile);
                }
            } else {
                resource.addTo(resFile);
            }
        }

        File resourceFile = new File(dir, "resources.json");

        String content;
        Gson gson = new GsonBuilder().create();

        Writer fileWriter = null;
        try {
            // Serialization and writing share one try, so a Gson failure is reported the same way
            // as an I/O failure.
            content = gson.toJson(resFile);
            fileWriter = new BufferedWriter(new FileWriter(resourceFile));
            fileWriter.write(content);
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CustomThemeSaver", "Couldn't write resources.json " + e.getMessage());
            // The wrap lets the error escape the non-throwing signature and reach the stream's
            // onError. The finally block still closes the writer and ignores errors from closing.
            throw new RuntimeException(e);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }

    }


}
