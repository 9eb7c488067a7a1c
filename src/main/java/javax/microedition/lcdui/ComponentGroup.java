package javax.microedition.lcdui;

/**
 * The root of a screen's components; a Displayable holds one once set.
 */
public class ComponentGroup {
}
