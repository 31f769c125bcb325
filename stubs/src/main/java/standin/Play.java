// The one short example: plays the stand-in game from commands on standard input, one a line (see the README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/**
 * Reads commands line by line until end of input or quit and hands each, by its first word, to the
 * Host or to a posted event. A failing command prints its error and does not stop the loop. After
 * every line the packet log is printed, with entries cut at 200 characters, and then cleared. The
 * host is stopped on exit.
 */
public final class Play {
    private static final ResourceLocation REQUEST = ResourceLocation.fromNamespaceAndPath("kingdomtreasury", "governance_request");

    public static void main(String[] args) throws IOException {
        Host host = new Host(Path.of(args[0]));
        Minecraft client = Minecraft.getInstance();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.strip().equals("quit"); ) {
            String[] word = line.strip().split(" ", 4);
            System.out.println("> " + line);
            try {
                switch (word[0]) {
                    case "join" -> host.join(word[1], word.length > 2 && word[2].equals("op"));
                    case "leave" -> host.leave(word[1]);
                    case "key" -> host.key(word[1]);
                    case "click" -> host.click(line.strip().substring(6));
                    case "type" -> host.type(line.substring(line.indexOf("type ") + 5));
                    // Because of the split limit of 4, the request's second field is the whole
                    // rest of the line, or {} when the line has no third word.
                    case "as" -> host.request(word[1], REQUEST, word[2], word.length > 3 ? word[3] : "{}");
                    case "tick" -> host.tick(Integer.parseInt(word[1]));
                    case "wait" -> host.waitSeconds(Double.parseDouble(word[1]));
                    case "config" -> host.config(word[1], word[2]);
                    case "restart" -> host.restart();
                    case "frame" -> {
                        GuiGraphics frame = host.frame();
                        frame.strings.forEach(text -> System.out.println("  " + text));
                        if (client.screen != null) for (AbstractWidget widget : client.screen.children()) {
                            System.out.println("  [" + widget.getMessage().getString() + "]" + (widget.active ? "" : " (inactive)"));
                        }
                        if (word.length > 1) ImageIO.write(frame.image, "png", new File(word[1]));
                    }
                    case "mine" -> {
                        float speed = Float.parseFloat(word[2]);
                        System.out.println("server speed " + NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(host.player(word[1]), speed)).getNewSpeed());
                        if (client.player != null && client.player.getScoreboardName().equals(word[1])) {
                            System.out.println("client speed " + NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(client.player, speed)).getNewSpeed());
                        }
                    }
                    case "xp" -> System.out.println("xp " + NeoForge.EVENT_BUS.post(
                            new PlayerXpEvent.XpChange(host.player(word[1]), Integer.parseInt(word[2]))).getAmount());
                    case "crop" -> {
                        int grown = 0, tries = Integer.parseInt(word[1]);
                        for (int i = 0; i < tries; i++) {
                            var event = NeoForge.EVENT_BUS.post(new CropGrowEvent.Pre(host.server.overworld(), new BlockState(new CropBlock(), 0)));
                            if (event.getResult() == CropGrowEvent.Pre.Result.GROW) grown++;
                        }
                        System.out.println("forced growth " + grown + " of " + tries);
                    }
                    default -> {
                        if (!line.isBlank() && !line.startsWith("#")) System.out.println("? unknown command");
                    }
                }
            } catch (RuntimeException error) {
                System.out.println("! " + error);
            }
            for (String entry : host.log) System.out.println("  " + (entry.length() > 200 ? entry.substring(0, 200) + "..." : entry));
            host.log.clear();
        }
        host.stop();
    }
}
