package com.galbeza.rustnodes.visual;

/**
 * Cuaterniones {x, y, z, w} para las piezas de los diseños. Un giro se aplica a un vector como
 * q v q*, el mismo convenio que las rotaciones de las entidades display.
 */
final class Rotations {

    private Rotations() {
    }

    /**
     * Giro de "rotation": [x, y, z] en grados, primero sobre X, luego Y, luego Z (ejes fijos).
     */
    static float[] fromEulerDegrees(float x, float y, float z) {
        // The first turn is the rightmost factor: q = qZ * qY * qX.
        return multiply(multiply(axis(2, z), axis(1, y)), axis(0, x));
    }

    /** Gira un vector de 3 componentes con el cuaternión dado (unitario). */
    static float[] rotate(float[] quaternion, float[] vector) {
        float qx = quaternion[0];
        float qy = quaternion[1];
        float qz = quaternion[2];
        float qw = quaternion[3];
        // v' = v + w t + u x t with t = 2 (u x v), where u is the vector part of q.
        float tx = 2 * (qy * vector[2] - qz * vector[1]);
        float ty = 2 * (qz * vector[0] - qx * vector[2]);
        float tz = 2 * (qx * vector[1] - qy * vector[0]);
        return new float[] {
                vector[0] + qw * tx + (qy * tz - qz * ty),
                vector[1] + qw * ty + (qz * tx - qx * tz),
                vector[2] + qw * tz + (qx * ty - qy * tx) };
    }

    /** Turn of the given degrees about one axis: 0 = X, 1 = Y, 2 = Z. */
    private static float[] axis(int axis, float degrees) {
        // Uses half the angle, as a unit quaternion needs: 180° about Y gives {0, 1, 0, ~0}.
        double half = Math.toRadians(degrees) / 2;
        float[] result = { 0F, 0F, 0F, (float) Math.cos(half) };
        // axis must be 0, 1 or 2; a 3 would overwrite w.
        result[axis] = (float) Math.sin(half);
        return result;
    }

    /** Hamilton product a * b: turning by the result turns by b first, then by a. */
    private static float[] multiply(float[] a, float[] b) {
        // The product is not commutative, so swapping a and b changes the turn whenever the axes
        // differ.
        return new float[] {
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2] };
    }
}
