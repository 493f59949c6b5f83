/*
 * Implements Store and adds no members of its own.
 */
package app.keyboard;

public class DefaultStore implements Store {
}
