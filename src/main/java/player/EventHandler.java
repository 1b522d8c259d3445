/*
 * Declares an empty class in the player package with no members.
 */
package player;

public class EventHandler {
}
