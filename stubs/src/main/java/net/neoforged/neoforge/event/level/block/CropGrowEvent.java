// Stand-in for NeoForge's CropGrowEvent.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

public abstract class CropGrowEvent extends Event {
    private final LevelAccessor level;
    private final BlockState state;

    /**
     * No block position is kept, unlike NeoForge's, whose events also carry a BlockPos.
     */
    protected CropGrowEvent(LevelAccessor level, BlockState state) {
        this.level = level;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockState getState() {
        return state;
    }

    public static class Pre extends CropGrowEvent {
        private Result result = Result.DEFAULT;

        public Pre(LevelAccessor level, BlockState state) {
            super(level, state);
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public enum Result {
            GROW, DEFAULT, DO_NOT_GROW
        }
    }
}
