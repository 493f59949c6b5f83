// Stand-in for Kohii's ExoPlayer flavour (im.ene.kohii:kohii-exoplayer, not on Maven Central)
// kohii.v1.exoplayer.Kohii: one instance per app; register() gives a fragment's Manager, setUp() a Binder for a
// video URL, which plays through the served ExoPlayer 2.14.2.
package kohii.v1.exoplayer;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import kohii.v1.core.Binder;
import kohii.v1.core.Manager;
import kohii.v1.core.Scope;
import kohii.v1.media.VolumeInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Kohii {

    private static Kohii instance;

    private final WeakHashMap<Fragment, Manager> managers = new WeakHashMap<>();
    private Manager current;

    private Kohii() {}

    public static synchronized Kohii get(Context context) {
        if (instance == null) instance = new Kohii();
        return instance;
    }

    public static Kohii get(Fragment fragment) {
        return get(fragment.requireContext());
    }

    public Manager register(Fragment fragment) {
        Manager manager = managers.get(fragment);
        if (manager == null) {
            manager = new Manager();
            managers.put(fragment, manager);
        }
        current = manager;
        return manager;
    }

    public Binder setUp(String url, Function1<Binder.Options, Unit> options) {
        Binder.Options opts = new Binder.Options();
        if (options != null) options.invoke(opts);
        if (current == null) current = new Manager();
        return new Binder(current, url, opts);
    }

    /** Applies the volume to the target manager's playbacks; a GLOBAL scope applies it to every manager. */
    public void applyVolumeInfo(VolumeInfo volumeInfo, Object target, Scope scope) {
        List<Manager> targets = new ArrayList<>();
        if (scope == Scope.GLOBAL) {
            targets.addAll(managers.values());
            if (target instanceof Manager && !targets.contains(target)) targets.add((Manager) target);
        } else if (target instanceof Manager) {
            targets.add((Manager) target);
        }
        for (Manager m : targets) m.applyVolumeInfo(volumeInfo);
    }
}
