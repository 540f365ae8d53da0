/*
 * Kind 0 gives this type an empty LinkedHashMap as its state; EMPTY is one shared instance.
 */
package app.player.state;

public final class EmptyCreationExtras extends PlayerControls {
    public static final EmptyCreationExtras EMPTY = new EmptyCreationExtras(0);

    public EmptyCreationExtras(int kind) {
        super(kind);
    }
}
