package quickmenu;

/**
 * Posted on the bus to put away an open quick menu dialog (QuickMenuDialog.onDialog hides it).
 */
public class DialogEvent {
}
