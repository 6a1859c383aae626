/*
 * Checks Rotations: a 90-degree Euler angle about one axis turns vectors the right-handed way, and
 * an X, Y, Z angle triple equals turning about X, then Y, then Z one at a time.
 */
package com.galbeza.rustnodes.visual;

import static com.galbeza.rustnodes.visual.Rotations.fromEulerDegrees;
import static com.galbeza.rustnodes.visual.Rotations.rotate;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class RotationsTest {

    private static void assertVector(float[] expected, float[] actual) {
        assertArrayEquals(expected, actual, 1e-5F);
    }

    @Test
    void quarterTurnAboutEachAxisIsRightHanded() {
        assertVector(new float[] {0, 0, 1}, rotate(fromEulerDegrees(90, 0, 0), new float[] {0, 1, 0}));
        assertVector(new float[] {1, 0, 0}, rotate(fromEulerDegrees(0, 90, 0), new float[] {0, 0, 1}));
        assertVector(new float[] {0, 1, 0}, rotate(fromEulerDegrees(0, 0, 90), new float[] {1, 0, 0}));
    }

    @Test
    void turnsAboutXThenYThenZ() {
        // X takes +Y to +Z, then Y takes +Z to +X. Turning about Y first would leave +Y at +Z.
        assertVector(new float[] {1, 0, 0}, rotate(fromEulerDegrees(90, 90, 0), new float[] {0, 1, 0}));
        float[] vector = {0.3F, -0.5F, 0.8F};
        // Applied innermost first: 10 about X, then 20 about Y, then 15 about Z must match the
        // single combined rotation.
        float[] stepwise = rotate(fromEulerDegrees(0, 0, 15),
                rotate(fromEulerDegrees(0, 20, 0), rotate(fromEulerDegrees(10, 0, 0), vector)));
        assertVector(stepwise, rotate(fromEulerDegrees(10, 20, 15), vector));
    }
}
