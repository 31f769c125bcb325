// Stand-in for NeoForge's PlayerXpEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public abstract class PlayerXpEvent extends PlayerEvent {
    protected PlayerXpEvent(Player player) {
        super(player);
    }

    /**
     * Not cancellable here, unlike NeoForge's XpChange.
     */
    public static class XpChange extends PlayerXpEvent {
        private int amount;

        public XpChange(Player player, int amount) {
            super(player);
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
