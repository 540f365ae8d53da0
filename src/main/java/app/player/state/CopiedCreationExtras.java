/*
 * Starts from an empty LinkedHashMap and copies in every entry of initialExtras.
 */
package app.player.state;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class CopiedCreationExtras extends PlayerControls {
    public CopiedCreationExtras(PlayerControls initialExtras) {
        super(0);
        // initialExtras must hold a LinkedHashMap, or the cast throws ClassCastException; the copy
        // is shallow.
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        ((LinkedHashMap) this.state).putAll((LinkedHashMap) initialExtras.state);
    }
}
