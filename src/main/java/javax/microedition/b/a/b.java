package javax.microedition.b.a;

/** J2ME VolumeControl: the level is 0 to 100. */
public interface b {
    void hk(int level);

    int getLevel();
}
