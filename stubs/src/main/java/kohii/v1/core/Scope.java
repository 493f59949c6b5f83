// Stand-in for Kohii (im.ene.kohii:kohii-core, not on Maven Central) kohii.v1.core.Scope.
package kohii.v1.core;

public enum Scope {
    PLAYBACK, BUCKET, MANAGER, ACTIVITY, GROUP, GLOBAL
}
