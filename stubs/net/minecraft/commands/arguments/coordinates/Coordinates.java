// Stand-in of the host's Coordinates (not the game's code): three values, each absolute or "~" relative.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record Coordinates(double x, boolean relativeX, double y, boolean relativeY, double z, boolean relativeZ) {
    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 at = source.m_81371_();
        return BlockPos.m_274446_(new Vec3(relativeX ? at.f_82479_ + x : x, relativeY ? at.f_82480_ + y : y, relativeZ ? at.f_82481_ + z : z));
    }
}
