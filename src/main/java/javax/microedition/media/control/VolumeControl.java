package javax.microedition.media.control;

/** J2ME VolumeControl: the level is 0 to 100. */
public interface VolumeControl {
    void setLevel(int level);

    int getLevel();
}
