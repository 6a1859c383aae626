package com.galbeza.rustnodes.task;

/**
 * Rango de chunks de una tarea, en coordenadas de chunk (ambos extremos
 * inclusivos).
 */
public record Area(int minX, int maxX, int minZ, int maxZ) {

    /** El cuadrado de {@code radius} chunks alrededor de ({@code chunkX}, {@code chunkZ}). */
    public static Area around(int chunkX, int chunkZ, int radius) {
        // A negative radius yields an area whose minimum exceeds its maximum, which isValid
        // rejects.
        return new Area(chunkX - radius, chunkX + radius, chunkZ - radius, chunkZ + radius);
    }

    public boolean isValid() {
        return minX <= maxX && minZ <= maxZ;
    }

    /**
     * Widened to long before the arithmetic so a very wide area cannot overflow int; for example
     * minX -2, maxX 2 with minZ 0, maxZ 0 gives 5 chunks.
     */
    public long chunkCount() {
        return ((long) maxX - minX + 1L) * ((long) maxZ - minZ + 1L);
    }

    @Override
    public String toString() {
        return "[" + minX + ", " + minZ + "] → [" + maxX + ", " + maxZ + "]";
    }
}
