package javax.microedition.media;

/** J2ME Controllable: the controls of a player, looked up by name. */
public interface Controllable {
    Object getControl(String controlType);
}
