package pt.garsadex.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import pt.garsadex.service.BenefitEvents;

/** NeoForge has no food exhaustion event, so FEAST scales the amount as it enters the player. */
@Mixin(Player.class)
abstract class PlayerMixin {
    @ModifyVariable(method = "causeFoodExhaustion", at = @At("HEAD"), argsOnly = true)
    private float kingdomtreasury$feast(float amount) {
        return (Object) this instanceof ServerPlayer player ? BenefitEvents.exhaustion(player, amount) : amount;
    }
}
