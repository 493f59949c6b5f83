/*
 * Throws an unchecked RuntimeException carrying the message whenever the given expression is
 * false.
 */
package app.util;

public class Preconditions {
    public static void checkArgument(boolean expression, String message){
        if(!expression) throw new RuntimeException(message);
    }

}
