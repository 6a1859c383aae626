// Stand-in of the host's serialization Codec (not its code): only a marker that features are built with.
package com.mojang.serialization;

public interface Codec<A> {
    /**
     * This codec does nothing; the library's unit codec always decodes to the value.
     */
    static <A> Codec<A> unit(A value) { return new Codec<>() { }; }
}
