/*
 * Carries one user action, whose Type is set when the Action is built and read back with getType.
 */
package com.privolor.statistics;

public class UserActions {

    public static class Action {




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
        public Action(Type type)
        {
            this.type = type;
        }

        public Type getType()
        {
            return type;
        }
    }
}
