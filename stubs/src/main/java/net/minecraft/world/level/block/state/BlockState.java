// Stand-in for Minecraft's BlockState: a block with the one property the stand-in needs, its age.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;
    private final int age;

    public BlockState(Block block, int age) {
        this.block = block;
        this.age = age;
    }

    public Block getBlock() {
        return block;
    }

    public int age() {
        return age;
    }
}
