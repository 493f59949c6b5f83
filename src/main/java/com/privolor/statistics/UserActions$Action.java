package com.privolor.statistics;

/**
 * Wraps one user action. The type is fixed at construction and has no setter.
 */
public class UserActions$Action {




    public enum Type
    {
        genericClick, // click on elements that don't have special implementation

        clickTheme,
        swipeTabs,
        scrollList,
        clickTabs,
        openDrawer,

        clickDrawer,
        touchNoResult,
        backPress
        ;
    }

    Type type;
    public UserActions$Action(Type type)
    {
        this.type = type;
    }

    public Type getType()
    {
        return type;
    }
}
