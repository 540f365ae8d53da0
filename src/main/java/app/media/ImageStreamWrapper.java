/*
 * Wraps one n_2 reader chosen at construction and forwards c, e, h and k to it unchanged, whatever
 * kind holds. The two-argument constructor picks a B_2 built for BMP when kind is 1, or for PNG
 * otherwise. The one-argument constructor sets kind to 2 and picks either a B_2 for JPEG or a
 * z0.a_2. kind changes behaviour only in a(), and both fields are final, so the delegate is fixed
 * for the wrapper's lifetime.
 */
package app.media;

import R.r_2;

import java.io.IOException;

import r0.B_2;
import r0.n_2;
import r0.o_2;
import r0.p_2;

public final class ImageStreamWrapper implements n_2 {
    public final n_2 delegate;

    public final int kind;

    private final void reset() {
    }

    private final void markDone() {
    }

    @Override
    public void a() {
        // Kinds 0 and 1, the BMP and PNG readers, return without calling the delegate's a(); kind
        // 2 and any other value forward the call.
        switch (this.kind) {
            case 0:
            case 1:
                return;
            default:
                this.delegate.a();
                return;
        }
    }

    @Override
    public int c(o_2 input, r_2 positionHolder) throws IOException {
        // Every branch forwards in the same way, so the result and any IOException come straight
        // from the delegate.
        switch (this.kind) {
            case 0:
                return this.delegate.c(input, positionHolder);
            case 1:
                return this.delegate.c(input, positionHolder);
            case 2:
                return this.delegate.c(input, positionHolder);
            default:
                return this.delegate.c(input, positionHolder);
        }
    }

    @Override
    public boolean e(o_2 input) {
        switch (this.kind) {
            case 0:
                return this.delegate.e(input);
            case 1:
                return this.delegate.e(input);
            case 2:
                return this.delegate.e(input);
            default:
                return this.delegate.e(input);
        }
    }

    @Override
    public void h(long position, long timeUs) {
        switch (this.kind) {
            case 0:
                this.delegate.h(position, timeUs);
                return;
            case 1:
                this.delegate.h(position, timeUs);
                return;
            case 2:
                this.delegate.h(position, timeUs);
                return;
            default:
                this.delegate.h(position, timeUs);
                return;
        }
    }

    @Override
    public void k(p_2 output) {
        switch (this.kind) {
            case 0:
                this.delegate.k(output);
                return;
            case 1:
                this.delegate.k(output);
                return;
            case 2:
                this.delegate.k(output);
                return;
            default:
                this.delegate.k(output);
                return;
        }
    }

    // kind 1 reads BMP, any other kind PNG
    public ImageStreamWrapper(int i, byte b) {
        // kind keeps the value passed in, and only 1 selects BMP; for example, i = 0 gives a PNG
        // reader whose a() is skipped.
        this.kind = i;
        switch (i) {
            case 1:
                this.delegate = new B_2(16973, 2, "image/bmp");
                return;
            default:
                this.delegate = new B_2(35152, 2, "image/png");
                return;
        }
    }

    // JPEG: bit 1 of flags selects the plain single-image reader
    public ImageStreamWrapper(int flags) {
        // kind is always 2 here, so a() is forwarded. A set lowest bit of flags picks a B_2 for
        // JPEG, and a clear bit picks z0.a_2.
        this.kind = 2;
        if ((flags & 1) != 0) {
            this.delegate = new B_2(65496, 2, "image/jpeg");
        } else {
            this.delegate = new z0.a_2();
        }
    }
}
