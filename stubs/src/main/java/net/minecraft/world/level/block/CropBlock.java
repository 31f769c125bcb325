// Stand-in for Minecraft's CropBlock: wheat and its kin, ripe at age 7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    public boolean isMaxAge(BlockState state) {
        return state.age() >= 7;
    }
}
