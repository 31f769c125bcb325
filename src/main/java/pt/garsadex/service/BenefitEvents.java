/*
 * Applies active governance benefits to gameplay: faster block breaking, extra experience, extra
 * crop growth and reduced exhaustion. Each benefit's strength is a percentage read from governance
 * state at the current server time. The three handlers run at lowest priority, so they scale
 * whatever value earlier listeners left. exhaustion is a plain helper without a subscription and
 * takes the amount from its caller.
 */
package pt.garsadex.service;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

import pt.garsadex.data.TreasuryData;
import pt.garsadex.domain.Governance;

@EventBusSubscriber(modid = "kingdomtreasury")
public final class BenefitEvents {
    private BenefitEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void mining(PlayerEvent.BreakSpeed event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int strength = GovernanceService.strength(player, Governance.Benefit.WORKS);
            // Strength is a percent bonus: at 25 a speed of 2.0 becomes 2.0 × 1.25 = 2.5, and a
            // speed of zero is left alone.
            if (strength > 0 && event.getNewSpeed() > 0) event.setNewSpeed(event.getNewSpeed() * (1 + strength / 100f));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void experience(PlayerXpEvent.XpChange event) {
        if (event.getAmount() <= 0 || !(event.getEntity() instanceof ServerPlayer player)) return;
        int percent = GovernanceService.strength(player, Governance.Benefit.KNOWLEDGE);
        if (percent <= 0) return;
        // Multiplies in long to avoid int overflow, then turns the fractional part into a random
        // extra point. For example, 7 XP at 30% gives 210, so the bonus is 2, plus 1 with a 10%
        // chance.
        long scaled = (long) event.getAmount() * percent;
        long bonus = scaled / 100L + (player.getRandom().nextInt(100) < scaled % 100L ? 1 : 0);
        event.setAmount((int) Math.min(Integer.MAX_VALUE, event.getAmount() + bonus));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void crops(CropGrowEvent.Pre event) {
        if (event.getLevel() instanceof ServerLevel level
                && event.getResult() == CropGrowEvent.Pre.Result.DEFAULT
                && event.getState().getBlock() instanceof CropBlock crop && !crop.isMaxAge(event.getState())) {
            // Reads strength straight from stored state, without the player-mode checks in
            // GovernanceService.strength. Only unfinished crops left at DEFAULT qualify, and at
            // 20% each growth check has a one-in-five chance of forcing GROW.
            int percent = TreasuryData.get(level.getServer()).governance
                    .strength(Governance.Benefit.HARVEST, GovernanceService.now(level.getServer()));
            if (percent > 0 && level.random.nextInt(100) < percent) event.setResult(CropGrowEvent.Pre.Result.GROW);
        }
    }

    public static float exhaustion(ServerPlayer player, float amount) {
        int percent = GovernanceService.strength(player, Governance.Benefit.FEAST);
        // Reduces positive amounts by the FEAST percentage, so at 40% an amount of 0.5 becomes
        // 0.3.
        return amount > 0 && percent > 0 ? amount * (1 - percent / 100f) : amount;
    }
}
