/*
 * Ad item holding no ad; EMPTY is one shared instance.
 */
package ads.nativead;

public class EmptyAdItem extends AdItem {

    public static final EmptyAdItem EMPTY = new EmptyAdItem();

}
