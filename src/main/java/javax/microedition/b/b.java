package javax.microedition.b;

/** J2ME Controllable: the controls of a player, looked up by name. */
public interface b {
    Object eq(String controlType);
}
