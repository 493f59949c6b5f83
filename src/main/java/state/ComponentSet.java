/*
 * Holds components keyed by their runtime class, built only through the varargs factory since the
 * constructor is private; a later component of an already present class replaces the earlier one.
 */
package state;

import com.privolor.feature.state.Component;

import java.util.HashMap;

public class ComponentSet {
    private HashMap<Class<? extends Component>, Component> components = new HashMap<>();

    @SafeVarargs
    public static <T extends Component> ComponentSet of(T... components) {
        ComponentSet set = new ComponentSet();
        for (T component : components) {
            set.components.put(component.getClass(), component);
        }
        return set;
    }

    private ComponentSet() {

    }
}
